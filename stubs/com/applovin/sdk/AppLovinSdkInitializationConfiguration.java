// Stand-in for the AppLovin SDK (not served): what initialize() is given; with no ad service, the key and provider go nowhere.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration
{
	public static Builder builder(String sdkKey, Context context)
	{
		return new Builder();
	}

	public static class Builder
	{
		public Builder setMediationProvider(String mediationProvider)
		{
			return this;
		}

		public AppLovinSdkInitializationConfiguration build()
		{
			return new AppLovinSdkInitializationConfiguration();
		}
	}
}
