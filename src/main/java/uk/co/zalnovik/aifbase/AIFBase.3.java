package uk.co.zalnovik.aifbase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.onlinepromo.HelperService;

/**
 * Base activity that runs banner and interstitial ads over AdMob or MAX, and falls back to house
 * banners when no network may be used or a request is not allowed.
 */
public abstract class AIFBase extends AIFBase_Core implements Handler.Callback {

    //--------------------------------
    // Private Types & Constants
    //--------------------------------

    // popup counts at which the paid version gets promoted
    private static final int[] showPaidPromotionIntervals = {4, 12, 40, 100};

    //--------------------------------
    // Protected Member Vars
    //--------------------------------
    protected int mAdNetworkInUse;// 0 == no ads, 2, 4 & 7 == Admob, 3 == MAX

    /**
     * Compared exactly against showPaidPromotionIntervals by needToShowPaidPromotionDialog.
     */
    protected int mShowPopupAdCount;

    protected MaxAdView mBannerAdView_MAX = null;
    protected MaxInterstitialAd mInterstitial_MAX = null;
    protected AdView mBannerAdView_Admob = null;
    protected InterstitialAd mInterstitial_Admob = null;

    public boolean mFullScreenAdShowing = false;

    protected int mBannerSpecialTreatment = 0; // 1 == only show house banners
    protected int mInterSpecialTreatment = 0;  // 1 == do not cache interstitials

    protected ImageView mHouseAdView = null;
    /**
     * Read by SetupBannerAd to decide whether a reused banner must be loaded again.
     */
    protected boolean mBannerLoaded = false;
    public boolean mWasIntroInterstitial = false;
    public long mTimeInterstitialCached = 0;
    /**
     * In milliseconds, like System.currentTimeMillis. This is the same value that
     * resetTimeOfLastInterstitial restores.
     */
    private long mTimeOfLastInterstitial = -3000000L;
    protected HelperService mBoundService = null;

    // when set, only house banners are shown
    public boolean mBlockBannersDueToWebViewBug = false;

    //--------------------------------
    // Private Member Vars
    //--------------------------------
    private boolean mReadyToGetAds = false;
    /**
     * While true, attemptCacheInterstitial returns before loading anything.
     */
    protected boolean mPauseInterstitials = false;

    protected boolean mFirstStartup = false;

    /**
     * Branches are checked in order. Not ready means nothing happens, a blocked request shows a
     * house banner, and otherwise AdMob is tried before MAX, with house banners last.
     */
    private void loadBannerAd() {

        if (mReadyToGetAds == false) {
            logDebugOnly_i("AIFACTORYLOG_BANNER", "loadBannerAd: Not ready for ads");
        } else if (AllowedToRequestAdsNow() == false) {

            Log.e("AIFACTORYLOG_BANNER", "loadBannerAd AllowedToRequestAdsNow false");
            // 120000 ms is the same two-minute value used by the other house-banner fallbacks.
            showHouseAd_Banner(120000);

        } else if (mBannerAdView_Admob != null){

            logDebugOnly_i("AIFACTORYLOG_BANNER", "loadBannerAd Admob");

            Bundle extras = new Bundle();
            if (getForceNonPersonalisedAds()){
                extras.putString("npa", "1");
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            mBannerAdView_Admob.loadAd(adRequest);

        } else if (mBannerAdView_MAX != null) {

            // MAX is never asked for a banner when non-personalised ads are forced, and no house
            // banner is shown in its place.
            if(getForceNonPersonalisedAds() == true) {
                return;
            } else {
                logDebugOnly_i("AIFACTORYLOG_BANNER", "loadBannerAd MAX");
                hideHouseAd_Banner();
                mBannerAdView_MAX.loadAd();
            }

        } else {
            logDebugOnly_i("AIFACTORYLOG_BANNER", "loadBannerAd House");
            showHouseAd_Banner(120000);
        }
    }

    protected void hideHouseAd_Banner()
    {
        if(mHouseAdView != null) {
            mHouseAdView.setVisibility(View.GONE);
            if(mBannerAdView_Admob != null) {
                mBannerAdView_Admob.setVisibility(View.VISIBLE);
            }
            if(mBannerAdView_MAX != null) {
                mBannerAdView_MAX.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Places the banner for the current network into container, reusing an already created ad
     * view. It returns early when ads are not ready yet.
     */
    protected void SetupBannerAd(ViewGroup container, boolean largeAds) {

        logDebugOnly_i("AIFACTORYLOG_BANNER", "SetupBannerAd");

        if(mReadyToGetAds == false) {
            Log.e("AIFACTORYLOG_BANNER", "SetupBannerAd: Not Ready For Ads");
            return;
        }

        // Even without a container, interstitial caching is still attempted.
        if (container == null) {
            Log.e("AIFACTORYLOG_BANNER", "SetupBannerAd: ad container not found");
            attemptCacheInterstitial();
            return;
        }

        boolean bannerAdInOrientation = GetLargeAdsOk();
        boolean useMediumTablet = false;
        boolean showHouseAds = false;

        // Medium Size Tablets
        // --------------------
        if(mAdNetworkInUse == 3) {
            // Bucket 2 or above always uses the medium-tablet banner. Bucket 1 uses it only when
            // the smaller screen side exceeds 500dp, e.g. 600x960dp gives 600 and forces house
            // banners.
            int aspectRatio = getResources().getInteger(R.integer.bucket);
            if (bannerAdInOrientation == false) {
                if(aspectRatio >= 2) {
                    useMediumTablet = true;
                } else if(aspectRatio == 1) {
                    float smallestDP = mDpWidth_Core;
                    if(mDpWidth_Core > mDpHeight_Core) {
                        smallestDP = mDpHeight_Core;
                    }
                    // wider than 500dp on the smallest side: house banners only
                    if (smallestDP > 500) {
                        useMediumTablet = true;
                        showHouseAds = true;
                    }
                }
            }
        }

        if(AllowedToRequestAdsNow() == false) {
            Log.e("AIFACTORYLOG_BANNER", "SetupBannerAd AllowedToRequestAdsNow false");
            showHouseAds = true;
        }

        // fall back to house banners when no ad network may be used
        if ((mAdNetworkInUse == 0) || (mBannerSpecialTreatment == 1) || (mBlockBannersDueToWebViewBug == true) || (showHouseAds == true)) {

            logDebugOnly_i("AIFACTORYLOG_BANNER", "SetupBannerAd: Forced Show House Banners");
            container.removeAllViews();

            // stop house ads, so it refresh
            stopHouseAds();

            // get a new house ad
            showHouseAd_Banner(120000);

        } else if (getNetworkInUseIsAdmob() == true) {

            logDebugOnly_i("AIFACTORYLOG_BANNER", "SetupBannerAd: Admob Banner Setup");
            boolean needToLoadAdmobAd = false;

            if (mBannerAdView_Admob == null) {

                // The banner is created once and reused. Its size is fixed at creation, so later
                // calls with a different orientation keep the first size.
                mBannerAdView_Admob = new AdView(this);
                needToLoadAdmobAd = true;

                if (bannerAdInOrientation) {
                    mBannerAdView_Admob.setAdSize(AdSize.LEADERBOARD);
                } else {
                    mBannerAdView_Admob.setAdSize(AdSize.BANNER);
                }

                if(isInDebugMode()) {
                    mBannerAdView_Admob.setAdUnitId("ca-app-pub-3940256099942544/6300978111"); // test banner address
                } else {
                    mBannerAdView_Admob.setAdUnitId(Get_AdmobBannerID_Dual());
                }

                mBannerAdView_Admob.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        logDebugOnly_i("AIFACTORYLOG_BANNER", "Banner onAdLoaded");
                        mBannerLoaded = true;
                        hideHouseAd_Banner();
                        BannerAdLoaded_Specific();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        logDebugOnly_i("AIFACTORYLOG_BANNER", "Banner onAdFailedToLoad: " + loadAdError.toString());

                        mBannerLoaded = false;

                        int errcode = loadAdError.getCode();
                        // AdMob codes 3 and 9 are the no-fill errors. Every other failure waits
                        // the longer 2000 * 60 = 120000 ms before the house banner gives way.
                        if ((errcode == 3) || (errcode == 9)) {
                            // no fill, try again sooner
                            showHouseAd_Banner(20000); // shorter 20 seconds
                        } else {
                            showHouseAd_Banner(2000 * 60);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        logDebugOnly_i("AIFACTORYLOG_BANNER", "Banner onAdOpened");
                    }

                    @Override
                    public void onAdClicked() {
                        logDebugOnly_i("AIFACTORYLOG_BANNER", "Banner onAdClicked");
                    }

                    @Override
                    public void onAdClosed() {
                        logDebugOnly_i("AIFACTORYLOG_BANNER", "Banner onAdClosed");
                    }
                });

            } else {
                mBannerAdView_Admob.setVisibility(AdView.VISIBLE);
                BannerAdLoaded_Specific();
            }

            container.removeAllViews();

            // A view can have only one parent. Adding the reused banner while it is still attached
            // elsewhere would throw.
            ViewParent parent = mBannerAdView_Admob.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mBannerAdView_Admob);
            }
            FrameLayout.LayoutParams adviewparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container.addView(mBannerAdView_Admob, adviewparams);

            // Load a new banner, or reload an existing one whose last load did not succeed. A
            // banner that already loaded is only made visible.
            if(needToLoadAdmobAd) {
                loadBannerAd();
            } else {
                if(mBannerLoaded == false) {
                    loadBannerAd();
                }
            }

        } else if(mAdNetworkInUse == 3) {

            // With non-personalised ads forced, MAX gets no banner. This return also skips the
            // interstitial caching at the end.
            if(getForceNonPersonalisedAds() == true) {
                // we are not allowed to request ads
                return;
            }

            logDebugOnly_i("AIFACTORYLOG_BANNER", "SetupBannerAd: MAX Banner Setup");
            boolean needToLoadMaxBannerAd = false;

            if (mBannerAdView_MAX == null) {

                needToLoadMaxBannerAd = true;

                // Banner Ads
                // -------------
                String unitID_Banner = Get_BannerID();

                if(IsAmazonDevice() == true) {
                    unitID_Banner = Get_BannerID_Amazon();
                } else {
                    if(useMediumTablet) {
                        unitID_Banner = Get_BannerID_GP_MediumTablet();
                    }
                }

                // Banner Ads
                // ------------
                mBannerAdView_MAX = new MaxAdView(unitID_Banner, this);

                getString(R.dimen.banner_height);
                int height_px = getResources().getDimensionPixelSize(R.dimen.banner_height);
                FrameLayout.LayoutParams adviewparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height_px);
                adviewparams.gravity = Gravity.CENTER;
                mBannerAdView_MAX.setLayoutParams(adviewparams);
                mBannerAdView_MAX.setBackgroundColor(Color.TRANSPARENT);
                mBannerAdView_MAX.setListener(mMAXBannerListener);

                if (bannerAdInOrientation == false) {
                    // small devices get the standard banner size
                    mBannerAdView_MAX.setExtraParameter("force_banner", "true");
                }

            } else {
                // A reused MAX banner has its auto refresh restarted before it is shown again.
                mBannerAdView_MAX.setVisibility(MaxAdView.VISIBLE);
                mBannerAdView_MAX.startAutoRefresh();
                BannerAdLoaded_Specific();
            }

            container.removeAllViews();

            ViewParent parent = mBannerAdView_MAX.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mBannerAdView_MAX);
            }
            FrameLayout.LayoutParams adviewparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container.addView(mBannerAdView_MAX, adviewparams);

            if(needToLoadMaxBannerAd) {
                loadBannerAd();
            } else {
                if(mBannerLoaded == false) {
                    loadBannerAd();
                }
            }
        }

        // Reached after every branch except the early returns, so each banner setup also tries to
        // cache an interstitial.
        attemptCacheInterstitial();
    }

    /**
     * Codes 2, 4 and 7 all select AdMob.
     */
    protected boolean getNetworkInUseIsAdmob() {
        if((mAdNetworkInUse == 2) || (mAdNetworkInUse == 4) || (mAdNetworkInUse == 7)){
            return true;
        }

        return false;
    }

    /**
     * Returns true for network 0 or any unlisted code, which blocks both loading and showing
     * interstitials.
     */
    protected boolean isInterstitialNull()
    {
        if(getNetworkInUseIsAdmob() == true) {
            // Admob interstitials are loaded on demand, so there is always an instance to load
            return false;
        } else if(mAdNetworkInUse == 3) {
            if(mInterstitial_MAX != null) {
                return false;
            }
            return true;
        }

        return true;
    }

    /**
     * Ready means an AdMob interstitial has been delivered, or the MAX instance reports isReady.
     */
    protected boolean isInterstitialReadyToShow() {
        if (isInterstitialNull()) {
            return false;
        }

        if(getNetworkInUseIsAdmob() == true) {
            if(mInterstitial_Admob != null) {
                return true;
            }
        } else if(mAdNetworkInUse == 3) {
            // Cannot be null here, because isInterstitialNull above returned false for network 3
            // only when mInterstitial_MAX is set.
            if(mInterstitial_MAX.isReady() == true) {
                return true;
            }
        }

        return false;
    }

    /**
     * For AdMob, mInterstitial_Admob is set only in the asynchronous load callback, so it stays
     * null until the load completes.
     */
    protected void loadInterstitial()
    {
        if (isInterstitialNull()) {
            return;
        }

        if (getNetworkInUseIsAdmob() == true){

            Bundle extras = new Bundle();
            if (getForceNonPersonalisedAds()){
                extras.putString("npa", "1");
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            String unitIDInterstitial = Get_AdmobInterstitialID_Dual();

            if(isInDebugMode()) {
                unitIDInterstitial = "ca-app-pub-3940256099942544/1033173712";
            }

            InterstitialAd.load(this,unitIDInterstitial, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            mInterstitial_Admob = interstitialAd;

                            // remember when this interstitial was cached
                            mTimeInterstitialCached = System.currentTimeMillis();
                            logDebugOnly_i("AIFACTORYLOG_INTER", "ADMOB DID CACHE INTERSTITIAL");

                            mInterstitial_Admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    logDebugOnly_i("AIFACTORYLOG_INTER", "ADMOB DID DISMISS INTERSTITIAL");
                                    mFullScreenAdShowing = false;
                                    ShowActionBar(true);
                                    // Dismissal frees the slot and immediately tries to cache the
                                    // next interstitial.
                                    mInterstitial_Admob = null;
                                    attemptCacheInterstitial();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.

                                    logDebugOnly_i("TAG", "ADMOB The ad failed to show.");
                                    mFullScreenAdShowing = false;
                                    ShowActionBar(true);
                                    mInterstitial_Admob = null;
                                    attemptCacheInterstitial();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    logDebugOnly_i("AIFACTORYLOG_INTER", "ADMOB DID DISPLAY INTERSTITIAL");

                                    int diffMins = (int) ((System.currentTimeMillis() - mTimeInterstitialCached) / 60000L) / 5;

                                    mFullScreenAdShowing = true;
                                    HideActionBar();
                                    // Clearing the reference once shown stops the same AdMob
                                    // interstitial from being shown a second time. A new one is
                                    // only requested after dismissal.
                                    mInterstitial_Admob = null;
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            logDebugOnly_i("AIFACTORYLOG_INTER", "INTERSTITIAL FAILED TO LOAD: " + loadAdError.getMessage());
                            mInterstitial_Admob = null;
                        }
                    });

        } else if (mAdNetworkInUse == 3) {

            if(getForceNonPersonalisedAds() == true) {
                // we are not allowed to request ads
                return;
            }

            mInterstitial_MAX.loadAd();
        }

    }

    /**
     * Shows only while running in the foreground. The timestamp is written before show is called,
     * so an interstitial that then fails to show still counts as shown.
     */
    protected void showInterstitial(){

        if (mRunningForeground == true) {

            if(AllowedToRequestAdsNow() == false) {
                return;
            }

            // Ensure we have instance of interstitial
            if(isInterstitialNull() != true) {

                if(isInterstitialReadyToShow() == true) {
                    logDebugOnly_i("AIFACTORYLOG_INTER","INTERSTITIAL CACHED, SO SHOW");

                    // record when this interstitial was shown
                    setTimeOfLastInterstitial();
                    if(getNetworkInUseIsAdmob() == true) {
                        // Non-null here, because isInterstitialReadyToShow returned true only when
                        // mInterstitial_Admob was set.
                        mInterstitial_Admob.show(this);
                    } else if(mAdNetworkInUse == 3) {
                        mInterstitial_MAX.showAd();
                    }
                }
            }
        }
    }

    /**
     * Each guard below stops caching on its own. A paid version never caches, and neither does one
     * whose interstitial is already ready.
     */
    protected void attemptCacheInterstitial() {

        if(IsVersionPaid() == true) return;
        if(mReadyToGetAds == false) return;

        if(AllowedToRequestAdsNow() == false) {
            Log.e("AIFACTORYLOG_BANNER", "attemptCacheInterstitial AllowedToRequestAdsNow false");
            return;
        }

        if (isInterstitialNull() == true) {
            return;
        }

        if (Get_ForceNoInterstitials() == true) {
            return;
        }

        if (mInterSpecialTreatment == 1) {
            return;
        }

        if(mPauseInterstitials == true) {
            return;
        }

        if(isInterstitialReadyToShow() == false) {

            // Determine if we should cache an interstitial ad
            // ------------------------------
            boolean display = true;

            // test the paid promotion against the next popup count
            mShowPopupAdCount++;
            if(needToShowPaidPromotionDialog() == true) {
                logDebugOnly_i("AIFACTORYLOG_INTER", "DONT CACHE INTERSTITIAL, PAID PROMO COMING");
                display = false;
            }
            mShowPopupAdCount--;

            if ((display == true) && (GetAIFNET_AreWeAtStartOfApp() == true) && (mFirstStartup == true)) {
                logDebugOnly_i("AIFACTORYLOG_INTER","DONT CACHE INTERSTITIAL, FIRST EVER STARTUP");
                display = false;
            }
            if ((display == true) && (GetAppAboutToShowCrossPromotionScreen() == true)){
                logDebugOnly_i("AIFACTORYLOG_INTER","DONT CACHE INTERSTITIAL, CROSS PROM SCREEN COMING");
                // This check is skipped once an earlier check has already cleared display, so the
                // cheapest reason wins.
                display = false;
            }

            if (display) {

                // ask AIFNET whether it will show its own banner in this window
                if (mBoundService != null) {

                    // network type: 1 == Google, 2 == Amazon; window type: 1 == startup, 2 == end of win
                    if (GetAIFNET_AreWeAtStartOfApp() == true) {

                        // A positive return means AIFNET will fill this window with its own
                        // banner. The interstitial is not cached, so the two never compete.
                        int maxPoints =  mBoundService.TestGetBanner((IsAmazonVersion() == false) ? 1 : 2, 1);
                        if (maxPoints > 0) {
                            logDebugOnly_i("AIFACTORYLOG_INTER", "DONT CACHE INTERSTITIAL, AIFNET COMING (STARTUP)");
                            display = false;
                        } else {
                            logDebugOnly_i("AIFACTORYLOG_INTER", "NO AIFNET THIS TIME (STARTUP)");
                        }

                    } else {

                        int maxPoints = mBoundService.TestGetBanner((IsAmazonVersion() == false) ? 1 : 2, 2);
                        if (maxPoints > 0) {
                            logDebugOnly_i("AIFACTORYLOG_INTER", "DONT CACHE INTERSTITIAL, AIFNET COMING (ENDOFWIN)");
                            display = false;
                        } else {
                            logDebugOnly_i("AIFACTORYLOG_INTER", "NO AIFNET THIS TIME (ENDOFWIN)");
                        }
                    }
                } else {

                    logDebugOnly_i("AIFACTORYLOG_INTER", "AIFNET NOT RUNNING, SO CACHE AD");
                }
            }

            if (display) {

                logDebugOnly_i("AIFACTORYLOG_INTER", "NEXT POPUP WILL BE INTERSTITIAL, SO TRY TO CACHE INTERSTITIAL");

                // remember whether this interstitial was cached at the start of the app
                mWasIntroInterstitial = GetAIFNET_AreWeAtStartOfApp();

                loadInterstitial();
            }
        } else {
            logDebugOnly_i("AIFACTORYLOG_INTER", "INTERSTITIAL ALREADY CACHED, NO NEED TO TEST AGAIN");
        }
    }

    public void resetTimeOfLastInterstitial()
    {
        mTimeOfLastInterstitial = -3000000L;

        if(isInDebugMode())
            logDebugOnly_i("AIFACTORYLOG_INTER", "resetTimeOfLastInterstitial: "+String.valueOf(mTimeOfLastInterstitial));
    }

    public long getTimeOfLastInterstitial()
    {
        if(isInDebugMode())
            logDebugOnly_i("AIFACTORYLOG_INTER", "getTimeOfLastInterstitial ("+String.valueOf(mTimeOfLastInterstitial)+")");
        return mTimeOfLastInterstitial;
    }

    public void setTimeOfLastInterstitial(long timeOfLastInterstitial)
    {
        mTimeOfLastInterstitial = timeOfLastInterstitial;

        if(isInDebugMode())
            logDebugOnly_i("AIFACTORYLOG_INTER", "setTimeOfLastInterstitial: "+String.valueOf(mTimeOfLastInterstitial));
    }

    public void setTimeOfLastInterstitial()
    {
        mTimeOfLastInterstitial = System.currentTimeMillis();

        if(isInDebugMode())
            logDebugOnly_i("AIFACTORYLOG_INTER", "setTimeOfLastInterstitial: "+String.valueOf(mTimeOfLastInterstitial));
    }

    /**
     * True only on an exact interval match, e.g. count 12, and only if shouldAppPromotePaidVersion
     * also agrees. Counts 13 to 39 never trigger it.
     */
    protected boolean needToShowPaidPromotionDialog() {

        // only show promotion dialogs if they have play store installed
        // and its not the amazon version.
        if(mGooglePlayStoreInstalled == false) return false;
        if(IsAmazonVersion() == true) return false;

        // only on the 4th, 12th, 40th and 100th popup
        boolean show = false;
        // The loop does not stop at the first match. Each interval can match only one count.
        for (int i = 0; i < showPaidPromotionIntervals.length; i++) {
            if (mShowPopupAdCount == showPaidPromotionIntervals[i]) {
                show = true;
            }
        }

        if ((show == true) && (shouldAppPromotePaidVersion() == true)) {
            return true;
        }

        return false;
    }

}
