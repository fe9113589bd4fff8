/*
 * Stand-in for InterstitialAd of Google Mobile Ads (an ad service is not rebuilt): loading
 * finishes at once and reports the ad loaded; showing it displays nothing and reports it closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener oyente = new AdListener();

	public InterstitialAd(Context contexto) {
	}

	public void setAdListener(AdListener oyente) {
		this.oyente = oyente;
	}

	/**
	 * Reports the ad loaded at once, unlike Google's asynchronous load.
	 */
	public void loadAd(AdRequest peticion) {
		oyente.onAdLoaded();
	}

	public void show() {
		oyente.onAdClosed();
	}
}
