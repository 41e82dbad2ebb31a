// Stand-in for the AppLovin SDK (not served): the privacy flags (user consent, do not sell), kept as set; no additional-consent string exists.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings
{
	private static boolean sHasUserConsent;
	private static boolean sDoNotSell;

	public static void setHasUserConsent(boolean hasUserConsent, Context context)
	{
		sHasUserConsent = hasUserConsent;
	}

	public static void setDoNotSell(boolean doNotSell, Context context)
	{
		sDoNotSell = doNotSell;
	}

	/** The vendor's consent from the CMP's additional-consent string: none was given by any CMP here, so null. */
	public static Boolean getAdditionalConsentStatus(int vendorId)
	{
		return null;
	}
}
