// Stand-in for the AppLovin SDK (not served): the configuration handed to onSdkInitialized (nothing was fetched).
package com.applovin.sdk;

public class AppLovinSdkConfiguration
{
}
