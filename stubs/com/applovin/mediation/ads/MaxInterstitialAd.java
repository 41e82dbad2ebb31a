// Stand-in for the AppLovin MAX SDK (not served): every load fails with no fill through its listener; never ready to show.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd
{
	private final String mAdUnitId;
	private MaxAdListener mListener;

	public MaxInterstitialAd(String adUnitId, Context context)
	{
		mAdUnitId = adUnitId;
	}

	public void setListener(MaxAdListener listener)
	{
		mListener = listener;
	}

	public void loadAd()
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (mListener != null)
				mListener.onAdLoadFailed(mAdUnitId, new MaxError(204, "No fill: no ad service on this device"));
		});
	}

	public boolean isReady()
	{
		return false;
	}

	/** Nothing is ever ready, so there is nothing to show. */
	public void showAd()
	{
	}

	/** A destroyed ad reports nothing more. */
	public void destroy()
	{
		mListener = null;
	}
}
