/*
 * Stand-in for AdListener of Google Mobile Ads (an ad service is not rebuilt): what the ad tells
 * the app.
 */
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
