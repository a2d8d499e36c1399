/*
 * Robolectric tests that drive MainActivity by sending touches to the scanner view in
 * bottomImageHolder and reading the result panel in topImageHolder. scan() presses, waits for the
 * panel to hide, advances the main looper's clock by the scan duration, waits for the panel to
 * show, and then lifts. waitForPanel alternates real sleeps with idling the main looper, because
 * the app's threads poll in real time and post their work to the main thread. The assertions read
 * log lines tagged "Ads", the titles.txt asset and TextParser titles, and each test gets a fresh
 * activity from setUp.
 */
package com.example.FingerScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avyapps.nextlifeamz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Launches MainActivity as the launcher does. The app's classes read Robolectric's clock, so the
 * 7 s scans pass at once; its own threads still poll in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.example.FingerScanner")
public class MainActivityTest {

	/**
	 * Used with matches(), so the whole string must be a month name, a space and digits; group 2
	 * holds the digits, which are checked as a year.
	 */
	private static final Pattern DATE = Pattern.compile("(January|February|March|April|May|June|July|August|September|October|November|December) (\\d+)");

	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;

	@Before
	public void setUp() {
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
	}

	@After
	public void tearDown() {
		// Takes the activity through the rest of its lifecycle, so each test ends with its
		// activity destroyed.
		mController.pause().stop().destroy();
	}

	@Test
	public void startShowsScannerBannerAndHiddenResult() {
		ViewGroup holder = mActivity.findViewById(R.id.bottomImageHolder);
		assertTrue(holder.getChildAt(0) instanceof AnimatedImageView);
		assertEquals(View.INVISIBLE, panel().getVisibility());
		assertTrue(((ImageView) mActivity.findViewById(R.id.progressImage)).getDrawable() instanceof AnimationDrawable);

		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		int side = Math.min(metrics.widthPixels, metrics.heightPixels);
		ViewGroup.LayoutParams banner = mActivity.findViewById(R.id.adview).getLayoutParams();
		assertEquals(side, banner.width);
		// Integer division truncates, so a 480 px side gives 480 * 50 / 320 = 75.
		assertEquals(side * 50 / 320, banner.height);
		// At start the only "Ads" entry is the banner request.
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
	}

	@Test
	public void heldScanShowsPictureDateAndPlace() throws Exception {
		scan();
		assertNotNull(((ImageView) mActivity.findViewById(R.id.resultView)).getDrawable());
		Matcher date = DATE.matcher(text(R.id.dateText));
		assertTrue(text(R.id.dateText), date.matches());
		assertYearAhead(Integer.parseInt(date.group(2)));
		assertTrue(text(R.id.placeText), places().contains(text(R.id.placeText)));
	}

	@Test
	public void pressLiftedEarlyHidesAndShowsNothing() throws Exception {
		scan();
		// After a full scan this second press lasts only 1000 ms, which is shorter than the scan
		// duration.
		press(1000);
		touch(MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.SCAN_DURATION));
		// Gives the real-time polling thread time to act before the main looper runs what it
		// posted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, panel().getVisibility());
		// An early lift must leave the panel hidden and set the scanner to the error code.
		assertEquals(Constants.OUTPUT_CODE_ERROR, scanner().getCurrentState());
	}

	@Test
	public void titlesHoldMonthFutureYearAndTheLinesPlace() throws Exception {
		List<String> places = places();
		assertEquals(Constants.PHOTOS_NUMBER, places.size());
		for(int i = 1; i <= Constants.PHOTOS_NUMBER; i++) {
			// Titles are numbered from 1: the text before the first dot must match DATE, and the
			// second piece must equal line i - 1 of titles.txt.
			String[] title = TextParser.getInstance().getTitle(i).split("\\.");
			Matcher date = DATE.matcher(title[0]);
			assertTrue(title[0], date.matches());
			assertYearAhead(Integer.parseInt(date.group(2)));
			assertEquals(places.get(i - 1), title[1]);
		}
	}

	@Test
	public void fixedTextShrinksUntilItFits() {
		AutoResizeTextView view = mActivity.findViewById(R.id.placeText);
		view.setFixedText("Oslo, Norway");
		float fitting = view.getTextSize();
		// Forty copies cannot fit at the size the short text used, so the loop must go below that
		// size.
		view.setFixedText("Lisbon, Portugal ".repeat(40));
		assertTrue(view.getTextSize() < fitting);
	}

	@Test
	public void everyFifthResultShowsAnInterstitial() throws Exception {
		for(int i = 1; i <= 5; i++) {
			scan();
			// The count stays at 1, the banner, until the fifth result adds a second entry for the
			// interstitial.
			assertEquals(i == 5 ? 2 : 1, ShadowLog.getLogsForTag("Ads").size());
		}
		String adUnitId = mActivity.getString(R.string.interstitial_ad_unit_id);
		assertTrue(ShadowLog.getLogsForTag("Ads").get(1).msg.endsWith(adUnitId));
	}

	@Test
	public void anotherAppOpensStoreOrWebLink() {
		mActivity.findViewById(R.id.anotherAppButton).performClick();
		// With no activity check in place, the first click's store link is recorded as started.
		assertEquals("amzn://apps/android?asin=B00SWWNB7W", shadowOf(mActivity).getNextStartedActivity().getDataString());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?asin=B00SWWNB7W"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// Only the web intent resolves now, so the store link can no longer start, and the test
		// expects the web link to be started instead.
		shadowOf(mActivity.getApplication()).checkActivities(true);
		mActivity.findViewById(R.id.anotherAppButton).performClick();
		assertEquals(web.getData(), shadowOf(mActivity).getNextStartedActivity().getData());
	}

	@Test
	public void recreateLeavesOnePollingThread() throws Exception {
		mController.recreate();
		// Gives the replaced activity's thread time to end before the stacks are read.
		Thread.sleep(200);
		int polling = 0;
		for(StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for(StackTraceElement frame : stack) {
				// Counts each thread once if any of its frames belongs to MainActivity's first
				// anonymous class.
				if(frame.getClassName().equals(MainActivity.class.getName() + "$1")) {
					polling++;
					break;
				}
			}
		}
		assertEquals(1, polling);
	}

	private View panel() {
		return mActivity.findViewById(R.id.topImageHolder);
	}

	private AnimatedImageView scanner() {
		return (AnimatedImageView) ((ViewGroup) mActivity.findViewById(R.id.bottomImageHolder)).getChildAt(0);
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private void touch(int action) {
		// Down and event times are both 0, and the point (10, 10) lies inside the view.
		scanner().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	/** Presses, waits until the last result is hidden, then holds for the given time. */
	private void press(long millis) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN);
		// A result from an earlier scan may still be shown, so the hold starts only once it is
		// hidden.
		waitForPanel(View.INVISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void scan() throws InterruptedException {
		press(Constants.SCAN_DURATION);
		waitForPanel(View.VISIBLE);
		touch(MotionEvent.ACTION_UP);
	}

	private void waitForPanel(int visibility) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about 5 seconds in real time, before the assertion fails.
		for(int i = 0; i < 100 && panel().getVisibility() != visibility; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(visibility, panel().getVisibility());
	}

	private List<String> places() throws Exception {
		List<String> places = new ArrayList<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(mActivity.getAssets().open("titles.txt"), "UTF-8"));
		for(String line; (line = reader.readLine()) != null; ) {
			// Keeps the trimmed text between the first and second dot; a line with no dot throws
			// ArrayIndexOutOfBoundsException.
			places.add(line.split("\\.")[1].trim());
		}
		reader.close();
		return places;
	}

	private static void assertYearAhead(int year) {
		int now = Calendar.getInstance().get(Calendar.YEAR);
		// The bounds are inclusive, so 50 years are accepted, from 100 through 149 years after the
		// current one.
		assertTrue(String.valueOf(year), year >= now + 100 && year <= now + 149);
	}
}
