// Stand-in for the AppLovin SDK (not served): initialisation calls back with the (empty) configuration; settings keep what is set.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk
{
	private static AppLovinSdk sInstance;

	private final AppLovinSdkSettings mSettings = new AppLovinSdkSettings();

	public interface SdkInitializationListener
	{
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	private AppLovinSdk()
	{
	}

	public static synchronized AppLovinSdk getInstance(Context context)
	{
		if (sInstance == null)
			sInstance = new AppLovinSdk();
		return sInstance;
	}

	public AppLovinSdkSettings getSettings()
	{
		return mSettings;
	}

	public void initialize(AppLovinSdkInitializationConfiguration configuration, final SdkInitializationListener listener)
	{
		new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
	}

	/** There are no mediated networks to debug. */
	public void showMediationDebugger()
	{
	}
}
