/*
 * Timing in milliseconds, scan-line travel in dp, picture count, and the three state codes shared
 * by the scanner view and the activity.
 */
package com.example.FingerScanner;

public class Constants {
	
	public static final long SCAN_DURATION = 7000;
	public static final int SCAN_LINE_ANIM_DURATION = 2000; 
	public static final int SCAN_LINE_DISTANCE = 130;
	public static final int PHOTOS_NUMBER = 68;
	
	public static final int OUTPUT_CODE_NOTHING = 0;
	public static final int OUTPUT_CODE_ERROR = 1;
	public static final int OUTPUT_CODE_RESULT = 2;
	
}
