// Stand-in for the ad SDK's AdListener, which no registry here serves; it serves no ad.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
