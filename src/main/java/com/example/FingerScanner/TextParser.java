/*
 * Reads one title per photo from a text asset into a single shared instance; readTitles must run
 * before getTitle. Each title fills the resource format string with a random month, a year 100 to
 * 149 past the current one, and the place text from the line.
 */
package com.example.FingerScanner;

import android.content.Context;

import com.avyapps.nextlifeamz.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Random;

public class TextParser {
	
	/**
	 * Line n of the asset fills slot n-1, one slot per photo.
	 */
	private String[] mTitles = new String[Constants.PHOTOS_NUMBER];
	private static String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
	private static TextParser instance;
	
	private TextParser() {
	}
	
	public static TextParser getInstance() {
		if(instance == null) {
			instance = new TextParser();
		}
		return instance;
	}

	public void readTitles(Context context) {

		BufferedReader reader = null;
		
		Random rand = new Random();
		
		try {
			/* Read the titles file line by line */
			reader = new BufferedReader(
					new InputStreamReader(context.getAssets().open(context.getString(R.string.text_filename)), "UTF-8"));

			String line = "";
			int i = 0;

			while ((line = reader.readLine()) != null) {
				String[] parts = line.split("\\.");
				
				
				// nextInt(50) gives 0 to 49, so the year lies between current+100 and current+149;
				// parts[1] is the trimmed text between the line's first and second periods.
				mTitles[i] = String.format(context.getString(R.string.title_format), months[rand.nextInt(12)], rand.nextInt(50) + 100 + Calendar.getInstance().get(Calendar.YEAR), parts[1].trim());
				
				i++;
			}

		} catch (IOException e) {
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
			}
		}
	}
	
	public String getTitle(int i) {
		// Photo numbers start at 1, so the number is shifted down by one to index the array.
		return mTitles[i - 1];
	}
	
}
