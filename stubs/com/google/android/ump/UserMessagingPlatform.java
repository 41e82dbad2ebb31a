// Stand-in for Google's User Messaging Platform (not served): the consent information, and a form load that fails, as no form exists.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform
{
	public interface OnConsentFormLoadSuccessListener
	{
		void onConsentFormLoadSuccess(ConsentForm consentForm);
	}

	public interface OnConsentFormLoadFailureListener
	{
		void onConsentFormLoadFailure(FormError formError);
	}

	public static ConsentInformation getConsentInformation(Context context)
	{
		return new ConsentInformation();
	}

	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener, final OnConsentFormLoadFailureListener failureListener)
	{
		// 3: invalid operation, no form is available to load
		new Handler(Looper.getMainLooper()).post(() -> failureListener.onConsentFormLoadFailure(new FormError(3, "No consent form is available")));
	}
}
