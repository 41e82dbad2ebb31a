// Stand-in for the AppLovin MAX SDK (not served): an empty banner view; every load fails with no fill through its listener.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends View
{
	private final String mAdUnitId;
	private MaxAdViewAdListener mListener;

	public MaxAdView(String adUnitId, Context context)
	{
		super(context);
		mAdUnitId = adUnitId;
	}

	public void setListener(MaxAdViewAdListener listener)
	{
		mListener = listener;
	}

	/** Extra parameters (e.g. "force_banner") would only matter to an ad server. */
	public void setExtraParameter(String key, String value)
	{
	}

	public void loadAd()
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (mListener != null)
				mListener.onAdLoadFailed(mAdUnitId, new MaxError(204, "No fill: no ad service on this device"));
		});
	}

	/** Nothing loads, so there is nothing to refresh. */
	public void startAutoRefresh()
	{
	}

	public void stopAutoRefresh()
	{
	}

	/** A destroyed banner reports nothing more. */
	public void destroy()
	{
		mListener = null;
	}
}
