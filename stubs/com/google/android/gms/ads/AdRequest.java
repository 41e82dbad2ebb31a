// Stand-in for the Google Mobile Ads SDK (not served): an ad request; no ad service is present to receive it.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest
{
	public static class Builder
	{
		/** The extras (e.g. "npa") would only matter to an ad server. */
		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
