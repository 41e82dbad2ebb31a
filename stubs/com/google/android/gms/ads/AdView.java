// Stand-in for the Google Mobile Ads SDK (not served): an empty banner view; every load answers no fill (code 3) through its AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
	private AdListener mAdListener;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener adListener)
	{
		mAdListener = adListener;
	}

	public void loadAd(AdRequest adRequest)
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (mAdListener != null)
				mAdListener.onAdFailedToLoad(new LoadAdError(3, "No fill: no ad service on this device"));
		});
	}

	/** A destroyed banner reports nothing more. */
	public void destroy()
	{
		mAdListener = null;
	}
}
