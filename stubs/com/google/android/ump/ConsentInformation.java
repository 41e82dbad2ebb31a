// Stand-in for Google's User Messaging Platform (not served): the update succeeds with NOT_REQUIRED (no consent region), no form, ads allowed.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation
{
	public static final class ConsentStatus
	{
		public static final int UNKNOWN = 0;
		public static final int NOT_REQUIRED = 1;
		public static final int REQUIRED = 2;
		public static final int OBTAINED = 3;
	}

	public interface OnConsentInfoUpdateSuccessListener
	{
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener
	{
		void onConsentInfoUpdateFailure(FormError formError);
	}

	// UNKNOWN until an update has answered
	private int mConsentStatus = ConsentStatus.UNKNOWN;

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, final OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener)
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			mConsentStatus = ConsentStatus.NOT_REQUIRED;
			successListener.onConsentInfoUpdateSuccess();
		});
	}

	public int getConsentStatus()
	{
		return mConsentStatus;
	}

	public boolean isConsentFormAvailable()
	{
		return false;
	}

	public boolean canRequestAds()
	{
		return mConsentStatus == ConsentStatus.NOT_REQUIRED || mConsentStatus == ConsentStatus.OBTAINED;
	}
}
