// Stand-in for the AppLovin MAX SDK (not served): the networks tried for one load (type only; MaxError.getWaterfall() gives none).
package com.applovin.mediation;

public interface MaxAdWaterfallInfo
{
}
