// Stand-in for the Google Mobile Ads SDK (not served): initialisation completes with no adapters; the request configuration keeps what is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds
{
	private static RequestConfiguration sRequestConfiguration = new RequestConfiguration.Builder().build();

	public static void initialize(Context context, final OnInitializationCompleteListener listener)
	{
		final InitializationStatus status = Collections::emptyMap;
		new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
	}

	/** No mediation adapters are present, so there is nothing to keep from starting. */
	public static void disableMediationAdapterInitialization(Context context)
	{
	}

	/** No ad ever plays, so there is no sound to mute. */
	public static void setAppMuted(boolean muted)
	{
	}

	public static RequestConfiguration getRequestConfiguration()
	{
		return sRequestConfiguration;
	}

	public static void setRequestConfiguration(RequestConfiguration requestConfiguration)
	{
		sRequestConfiguration = requestConfiguration;
	}
}
