// Stand-in for Meta Audience Network (not served): keeps the data processing options (e.g. "LDU" for a US opt-out) as set.
package com.facebook.ads;

public class AdSettings
{
	private static String[] sDataProcessingOptions;
	private static int sCountry;
	private static int sState;

	public static void setDataProcessingOptions(String[] dataProcessingOptions, int country, int state)
	{
		sDataProcessingOptions = dataProcessingOptions;
		sCountry = country;
		sState = state;
	}
}
