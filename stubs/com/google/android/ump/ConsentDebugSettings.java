// Stand-in for Google's User Messaging Platform (not served): debug settings for a consent update (test devices).
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings
{
	public static class Builder
	{
		public Builder(Context context)
		{
		}

		/** Test devices would only matter to a consent server. */
		public Builder addTestDeviceHashedId(String hashedDeviceId)
		{
			return this;
		}

		public ConsentDebugSettings build()
		{
			return new ConsentDebugSettings();
		}
	}
}
