// Stand-in for Google's User Messaging Platform (not served): the parameters of a consent update (under-age tag, debug settings).
package com.google.android.ump;

public class ConsentRequestParameters
{
	public static class Builder
	{
		/** The tag would only matter to a consent server. */
		public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent)
		{
			return this;
		}

		public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings)
		{
			return this;
		}

		public ConsentRequestParameters build()
		{
			return new ConsentRequestParameters();
		}
	}
}
