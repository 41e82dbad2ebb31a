// Stand-in for the Google Mobile Ads SDK (not served): one mediation adapter's initialisation state.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus
{
	String getDescription();

	int getLatency();
}
