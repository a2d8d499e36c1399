// Stand-in for the ad SDK's InterstitialAd, which no registry here serves; it serves no ad, and
// loadAd tells its listener that the ad has loaded at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String mAdUnitId;
	private AdListener mAdListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		if(mAdListener != null) {
			mAdListener.onAdLoaded();
		}
	}

	public void show() {
		Log.i("Ads", "interstitial shown: " + mAdUnitId);
	}
}
