// Stand-in for the Google Mobile Ads SDK (not served): every interstitial load answers no fill (code 3) through its callback.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd
{
	public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback loadCallback)
	{
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill: no ad service on this device")));
	}

	public abstract void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback);

	public abstract void show(Activity activity);
}
