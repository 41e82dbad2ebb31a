// Stand-in for the AppLovin MAX SDK (not served): why a load failed; here always no fill (204), as no ad service is present.
package com.applovin.mediation;

public class MaxError
{
	private final int mCode;
	private final String mMessage;

	public MaxError(int code, String message)
	{
		mCode = code;
		mMessage = message;
	}

	public String getMessage() { return mMessage; }

	/** No network was asked, so there is no waterfall to report. */
	public MaxAdWaterfallInfo getWaterfall() { return null; }

	@Override
	public String toString()
	{
		return "MaxError{code=" + mCode + ", message=" + mMessage + "}";
	}
}
