// Stand-in for Google Play Age Signals (not served): an age-signals request (no options).
package com.google.android.play.agesignals;

public class AgeSignalsRequest
{
	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{
		public AgeSignalsRequest build()
		{
			return new AgeSignalsRequest();
		}
	}
}
