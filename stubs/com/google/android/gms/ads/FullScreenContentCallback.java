// Stand-in for the Google Mobile Ads SDK (not served): the full-screen ad events the game listens to (never raised: no interstitial loads).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback
{
	public void onAdDismissedFullScreenContent() {}
	public void onAdFailedToShowFullScreenContent(AdError adError) {}
	public void onAdShowedFullScreenContent() {}
}
