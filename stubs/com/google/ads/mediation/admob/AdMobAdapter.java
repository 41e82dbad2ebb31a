// Stand-in for the Google Mobile Ads SDK (not served): the key under which a request carries AdMob's own extras (e.g. "npa").
package com.google.ads.mediation.admob;

public final class AdMobAdapter
{
}
