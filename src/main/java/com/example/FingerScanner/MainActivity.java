/*
 * Runs a simulated scan screen in which an AnimatedImageView in the bottom holder reports a state,
 * and a background thread polls that state and updates the top result area on the UI thread
 * whenever it changes. When the state becomes a result, a random picture asset (pic1.jpg up to
 * picN.jpg, N being PHOTOS_NUMBER) is shown with the matching TextParser title, split into a date
 * line and a place line. onCreate loads the titles before the polling thread starts, so they exist
 * when a result arrives. The loop runs until onDestroy clears mIsRunning.
 */
package com.example.FingerScanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avyapps.nextlifeamz.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class MainActivity extends Activity {
	
	private AnimatedImageView mScannerView;
	private ImageView mScanLine;
	private ImageView mResultView;
	private AutoResizeTextView mDateText;
	private AutoResizeTextView mPlaceText;
	private int mScanCounter = 0;
	private ImageView mProgressImage;
	private boolean mAdLoaded = false;
	/**
	 * Volatile so the polling thread sees the false written by onDestroy and leaves its loop.
	 */
	private volatile boolean mIsRunning = false;
	/**
	 * Last state the polling loop acted on; comparing against it makes each state change trigger
	 * UI work once instead of on every pass.
	 */
	private int mDisplayedState = Constants.OUTPUT_CODE_NOTHING;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setupAdHolder();
        
        // Must precede the polling thread, because result handling calls getTitle on the titles
        // read here.
        TextParser.getInstance().readTitles(this);
        
        mScanLine = (ImageView) findViewById(R.id.scanLine);
        mResultView = (ImageView) findViewById(R.id.resultView);
        
        // The result area stays hidden until the first result state arrives.
        findViewById(R.id.topImageHolder).setVisibility(View.INVISIBLE);
        
        mProgressImage = (ImageView) findViewById(R.id.progressImage);
        mProgressImage.setVisibility(View.VISIBLE);
        
        mDateText = (AutoResizeTextView) findViewById(R.id.dateText);
        mPlaceText = (AutoResizeTextView) findViewById(R.id.placeText);
        
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("YOUR_TEST_DEVICE_ID")
        .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);    
        
        // The scanner view is handed the scan line and progress views and fills the bottom holder
        // through the MATCH_PARENT params set below.
        mScannerView = new AnimatedImageView(this, mScanLine, mProgressImage);
        ((RelativeLayout)findViewById(R.id.bottomImageHolder)).addView(mScannerView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mScannerView.setLayoutParams(lp);
        
        // Set before the thread starts, otherwise the while condition would be false on its first
        // check and the loop would end at once.
        mIsRunning = true;

        // Busy-polls the scanner state; view changes are posted with runOnUiThread because views
        // may only be touched on the main thread.
        Thread stateChangeListener = new Thread(new Runnable() {
			@Override
			public void run() {
				while(mIsRunning) {
					int currentState = mScannerView.getCurrentState();
					if(currentState != mDisplayedState) {
						mDisplayedState = currentState;

						switch(currentState) {
							
							case Constants.OUTPUT_CODE_NOTHING:
								runOnUiThread(new Runnable() {	
									@Override
									public void run() {
										findViewById(R.id.topImageHolder).setVisibility(View.INVISIBLE);
										
									}
								});
								break;
							case Constants.OUTPUT_CODE_ERROR:
								
								runOnUiThread(new Runnable() {	
									@Override
									public void run() {
										findViewById(R.id.topImageHolder).setVisibility(View.INVISIBLE);
									}
								});
								break;
							case Constants.OUTPUT_CODE_RESULT:

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mScanCounter++;
										findViewById(R.id.topImageHolder).setVisibility(View.VISIBLE);
						        		// nextInt gives 0 to PHOTOS_NUMBER-1, so adding 1 yields 1
						        		// to PHOTOS_NUMBER, matching the pic file names and
						        		// getTitle's 1-based index.
						        		int randomNum = (new Random()).nextInt(Constants.PHOTOS_NUMBER) + 1;
						    			try {
											InputStream picture = getAssets().open("pic" + randomNum + ".jpg");
											mResultView.setImageDrawable(Drawable.createFromStream(picture, null));
											picture.close();
										} catch (IOException e) {}
						    			// The formatted title is cut at periods; piece 0 becomes
						    			// the date text and piece 1 the place text.
						    			String[] title = TextParser.getInstance().getTitle(randomNum).split("\\.");
						    			mDateText.setFixedText(title[0]);
						    			mPlaceText.setFixedText(title[1]);
						    			// Counts only result states, so the interstitial appears
						    			// on the 5th, 10th, 15th result and so on.
						    			if(mScanCounter % 5 == 0) {
						    				showInterstitialAd();
						    			}
									}
								});
								
								break;
						}
					}
				}
			}
		});
        
        stateChangeListener.start();
    }

	@Override
	protected void onDestroy() {
		mIsRunning = false;
		super.onDestroy();
	}
    
	/**
	 * Tries the store's own URI scheme first and falls back to a web address when no installed
	 * activity handles that scheme.
	 */
	public void checkAnotherApp(View v) {
		 try {
			 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?asin=B00SWWNB7W")));
		    } catch (ActivityNotFoundException anfe) {
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?asin=B00SWWNB7W")));
		}
	}
	
	/**
	 * Builds a fresh interstitial on each call and shows it from onAdLoaded, so it appears only
	 * after loading finishes.
	 */
	public void showInterstitialAd() {
		final InterstitialAd interstitial = new InterstitialAd(this);
    	interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
    	
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("YOUR_TEST_DEVICE_ID")
        .build();
		
    	interstitial.setAdListener(new AdListener() {
    		
    		@Override
    		public void onAdLoaded() {
    			super.onAdLoaded();
    			interstitial.show();
    		}
    	});
        interstitial.loadAd(adRequest);
        
	}  
	
    private void setupAdHolder() {
        LinearLayout ad = (LinearLayout) findViewById(R.id.adview);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Portrait 720x1280 keeps width 720 and sets height 720*50/320 = 112 by integer division;
        // landscape 1280x720 uses the shorter side, giving 720 wide and 112 high.
        if (width <= height) {
                height = width * 50 / 320;
        } else {
                width = height;
                height = height * 50 / 320;
        }

        ad.getLayoutParams().width = width;
        ad.getLayoutParams().height = height;

        ad.requestLayout();
}

}
