// Stand-in for the AppLovin SDK (not served): the SDK settings (muted, verbose logging), kept as set.
package com.applovin.sdk;

public class AppLovinSdkSettings
{
	private boolean mMuted;
	private boolean mVerboseLogging;

	public void setMuted(boolean muted)
	{
		mMuted = muted;
	}

	public void setVerboseLogging(boolean verboseLogging)
	{
		mVerboseLogging = verboseLogging;
	}
}
