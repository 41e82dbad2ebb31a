// Stand-in for SafeDK's Logger (not a public package): d() writes the message to the debug log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger
{
	public static void d(String message)
	{
		Log.d("SafeDK", message);
	}
}
