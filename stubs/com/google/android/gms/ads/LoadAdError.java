// Stand-in for the Google Mobile Ads SDK (not served): a failed ad load; here always no fill, as no ad service is present.
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
	public LoadAdError(int code, String message)
	{
		super(code, message);
	}
}
