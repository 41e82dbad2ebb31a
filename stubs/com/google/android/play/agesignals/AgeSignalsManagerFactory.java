// Stand-in for Google Play Age Signals (not served): makes the manager whose check fails, as the service is absent.
package com.google.android.play.agesignals;

import android.content.Context;

public class AgeSignalsManagerFactory
{
	public static AgeSignalsManager create(Context context)
	{
		return new AgeSignalsManager();
	}
}
