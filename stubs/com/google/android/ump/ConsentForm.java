// Stand-in for Google's User Messaging Platform (not served): a consent form (type only; none ever loads).
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm
{
	interface OnConsentFormDismissedListener
	{
		void onConsentFormDismissed(FormError formError);
	}

	void show(Activity activity, OnConsentFormDismissedListener dismissedListener);
}
