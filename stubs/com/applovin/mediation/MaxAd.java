// Stand-in for the AppLovin MAX SDK (not served): a served ad's ids and network (none is ever served here).
package com.applovin.mediation;

public interface MaxAd
{
	String getAdReviewCreativeId();

	String getCreativeId();

	String getNetworkName();
}
