/*
 * A touch-driven fingerprint view that plays a scan animation while a finger is held and publishes
 * the outcome as a state code. On ACTION_DOWN it records the press time, starts the sliding scan
 * line and the frame animation, and starts a worker thread that wakes every 200 ms. Once the press
 * has lasted SCAN_DURATION, the worker hides the animations on the UI thread and sets the result
 * state. On ACTION_UP it stops the animations and sets the error state unless the scan had already
 * finished. The volatile flags are shared between the UI thread and the worker, and
 * getCurrentState is read from another thread.
 */
package com.example.FingerScanner;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.avyapps.nextlifeamz.R;

public class AnimatedImageView extends ImageView {

	private ImageView mTopImage;
	private ImageView mScanLine;
	private AnimationDrawable mTopImageAnim;
	private TranslateAnimation mOnTouchAnim;
	private long mPressTime = -1;
	private volatile int mCurrentState = Constants.OUTPUT_CODE_NOTHING;
	private volatile boolean mIsFinishedScanning = false;
	private volatile boolean mIsPressed = false;
	
	public AnimatedImageView(MainActivity context, ImageView scanImage, ImageView changingImage) {
        super(context);
		setBackgroundResource(R.drawable.fingerprint);
        mScanLine = scanImage;
        mTopImage = changingImage;
        
        // Slides the scan line vertically from 0 to SCAN_LINE_DISTANCE dp converted to pixels and
        // reverses forever; for example, 130 dp at density 2 moves it 260 px.
        mOnTouchAnim = 
		        new TranslateAnimation(
		                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
		                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		                		Constants.SCAN_LINE_DISTANCE, getResources().getDisplayMetrics()) );
		mOnTouchAnim.setDuration(Constants.SCAN_LINE_ANIM_DURATION);
		mOnTouchAnim.setRepeatCount(Animation.INFINITE);
		mOnTouchAnim.setRepeatMode(Animation.REVERSE);
	
        // The cast requires the changing image to hold an AnimationDrawable; stopping it and
        // selecting frame 0 leaves the first frame showing at rest.
        mTopImageAnim = (AnimationDrawable) mTopImage.getDrawable();
		mTopImageAnim.stop();
		mTopImageAnim.selectDrawable(0);
		mScanLine.setVisibility(View.INVISIBLE);
		
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					
					mPressTime = System.currentTimeMillis();
					
					mScanLine.setVisibility(View.VISIBLE);
					// These three fields are reset on every press, so a new touch starts from the
					// nothing state even after an earlier result or error.
					mCurrentState = Constants.OUTPUT_CODE_NOTHING;
					mIsFinishedScanning = false;
					mIsPressed = true;
			
					// A new worker is started for each press and ends when its loop condition
					// fails.
					new Thread( new Runnable() {
						
						@Override
						public void run() {
							while(mIsPressed && ! mIsFinishedScanning) {
							
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
								
								}
								
								// With a press at time t, checks before t+7000 ms skip ahead, so
								// the result lands within about 200 ms after seven seconds of
								// holding.
								if(! mIsPressed || System.currentTimeMillis() - mPressTime < Constants.SCAN_DURATION) {
									continue;
								}
							
								((Activity) getContext()).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Scan completed: stop the touch animation
										mScanLine.clearAnimation();
										mScanLine.setVisibility(View.INVISIBLE);
										mTopImageAnim.stop();
										mTopImageAnim.selectDrawable(0);
										mTopImage.setVisibility(View.INVISIBLE);
									}
								});
								
								// Setting this flag ends the loop; the state change is what the
								// activity's polling thread reacts to.
								mIsFinishedScanning = true;
								mCurrentState = Constants.OUTPUT_CODE_RESULT;
							}
						}
					}).start();
				
					// Start animation
					mScanLine.setVisibility(View.VISIBLE);
					mScanLine.startAnimation(mOnTouchAnim);
					mTopImageAnim.start();
					mTopImage.setVisibility(View.VISIBLE);
							
				}
			
				if(event.getAction() == MotionEvent.ACTION_UP) {
					// Finger lifted: stop the touch animation
					mScanLine.clearAnimation();
					mScanLine.setVisibility(View.INVISIBLE);
					mTopImageAnim.stop();
					mTopImageAnim.selectDrawable(0);
					mIsPressed = false;
					// Only a lift before the scan completes counts as an error; a lift after the
					// result leaves the result state in place.
					if(! mIsFinishedScanning) {
						mCurrentState = Constants.OUTPUT_CODE_ERROR;
					}
				}
			
				// Consuming ACTION_DOWN is what makes the later ACTION_UP arrive at this listener.
				return true;
			}
		});
	}
	
	/**
	 * Polled continuously by the activity's background thread; the value is one of the OUTPUT_CODE
	 * constants.
	 */
	public int getCurrentState() {
		return mCurrentState;
	}
}
