/*
 * Runs the advertising, consent, data-use and cross-promotion layer that free games build on top
 * of AIFBase_Core. Startup runs from AfterOnCreate through binding HelperService, the AIFNET ready
 * or failed message, an optional age gate and the UMP consent request. Three startup tasks must
 * then report done before checkConsentStatus, the unlock message, InitAdSDKs and LoadAllAds run in
 * turn. Banners come from an AdMob or MAX view, with rotating house images as the fallback.
 * Interstitials are gated by a shared last-shown time, a popup counter and server parameters. A
 * 15-minute sampler logs this app's traffic in a 96-slot ring and can pause interstitials or
 * finish the activity.
 */
package uk.co.zalnovik.aifbase;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.concurrent.atomic.AtomicBoolean;
import uk.co.zalnovik.onlinepromo.HelperService;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewParent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import android.os.Message;
import uk.co.zalnovik.fireballUI.HelperAPIs;
import android.graphics.Typeface;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import java.util.Random;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.SeekBar;
import androidx.annotation.NonNull;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import java.io.File;
import android.content.pm.PackageManager;
import android.widget.Toast;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.ads.metadata.MetaData;
import java.util.Map;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.provider.Settings;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.safedk.android.utils.Logger;
import java.io.IOException;

public abstract class AIFBase extends AIFBase_Core implements Handler.Callback {


    /**
     * Creative IDs and network name of the last interstitial that MAX displayed. onAdDisplayed
     * writes them to the default SharedPreferences and loadSettings_Base restores them. The
     * ad-information email offered on the long-press privacy screen includes them.
     */
    protected String mLastInterShownID = null;
    protected String mLastInterShownID2 = null;
    protected String mLastInterShownNetwork = null;

    public static final String ACTION_PING = "uk.co.zalnovik.ACTION_PING";
    /**
     * Dialog IDs passed to showDialog. onCreateDialog_Base builds one of these only after the core
     * class returns null for that ID, so a value the core class already handles would never reach
     * this class's version.
     */
    protected static final int BASE_DIALOG_AGE_GATE = 758;
    protected static final int BASE_DIALOG_CCPA_1 = 714;
    protected static final int BASE_DIALOG_CCPA_2 = 715;
    protected static final int BASE_DIALOG_FIREBASE_DELETE = 754;
    protected static final int BASE_DIALOG_FIREBASE_DELETE_FAIL = 756;
    protected static final int BASE_DIALOG_FIREBASE_DELETE_SUCCESS = 755;
    protected static final int BASE_DIALOG_HOUSE_INTERSTITIAL = 757;
    protected static final int BASE_DIALOG_NON_PERSONALISED_ADS = 713;
    protected static final int BASE_DIALOG_PAID_PROMO = 707;
    protected static final int BASE_DIALOG_PAID_VERSION_INSTALLED = 750;
    protected static final int BASE_DIALOG_PRIVACY_AND_ADS_LINK_CCPA = 712;
    protected static final int BASE_DIALOG_PRIVACY_BASIC = 711;
    public static final String CHANNEL_ID_REMINDER = "AIF_REMINDERS";
    private static final String CONFIG_URL = "https://www.studio.example/nethost/network.txt";
    /**
     * Bytes used over the whole logged day that finish the activity. It applies only when every
     * one of the 96 slots was recorded in the background; 5,000,000 bytes reads as 5 in the
     * runnable's division by 1,000,000.
     */
    protected static final long DATA_96_THRESHOLD_BACKGROUND = 5000000L;
    /**
     * Sampling interval of the data monitor in milliseconds. 900,000 ms is 15 minutes, so 96 slots
     * cover 24 hours.
     */
    protected static final int DATA_CHECK_PERIOD = 900000;
    protected static final int DATA_PERIODS_LOGGED = 96;
    /**
     * Per-sample byte limit that replaces the hourly foreground limit when this sample and the
     * previous one were both in the background. 100,000 bytes is a tenth of a megabyte in 15
     * minutes.
     */
    protected static final long DATA_SINGLE_THRESHOLD_BACKGROUND = 100000L;
    public static final String DEBUG_TAG = "PingMe";
    public static final int DEFAULT_TIMER_DURATION = 1000;
    public static final String EXTRA_MESSAGE = "uk.co.zalnovik.EXTRA_MESSAGE";
    public static final String EXTRA_TIMER = "uk.co.zalnovik.EXTRA_TIMER";
    protected static final boolean FORCE_NO_INTERSTITIALS = false;
    protected static final int HOUSE_BANNER_REFRESH_TIME_OFFLINE = 120000;
    /**
     * Delay after a failed MAX banner load or an AdMob no-fill before the house banner's runnable
     * asks for a network banner again.
     */
    protected static final int HOUSE_BANNER_REFRESH_TIME_ONLINE = 20000;
    /**
     * Capacity of the recent-banner history. addAdToRecentBannerList removes index 2 when the list
     * is full, and the save, load and email code use index suffixes 0 to 2, so those literals
     * depend on this staying 3.
     */
    protected static final int MAX_RECENT_ADS = 3;
    /**
     * Message codes handled by handleMessage on mActivityHandler. Popups are posted with a short
     * delay rather than shown directly, which lets them wait out a screen transition; onStop
     * removes three of them.
     */
    protected static final int MESSAGE_INIT_AIFNET = 5008;
    protected static final int MESSAGE_PROCEED_TO_UNLOCK_GAME = 5010;
    protected static final int MESSAGE_SHOW_AIFNET_POPUP = 5003;
    protected static final int MESSAGE_SHOW_HOUSE_INTERSTITIAL = 5009;
    protected static final int MESSAGE_SHOW_INTERSTITIAL = 5001;
    protected static final int MESSAGE_SHOW_NEW_VERSION_POPUP = 5005;
    protected static final int MESSAGE_SHOW_PAID_PROMO_POPUP = 5004;
    protected static final int MESSAGE_SHOW_PRIVACY_US = 5007;
    /**
     * Values returned by getNetworkConnection and stored per slot in mNetworkLog. The data monitor
     * treats a sample as mobile only when both it and the previous slot hold NETWORK_MOBILE.
     */
    protected static final int NETWORK_MOBILE = 2;
    protected static final int NETWORK_NONE = 0;
    protected static final int NETWORK_WIFI = 1;
    public static final int NOTIFICATION_ID = 1;
    protected static final boolean SHOW_DATA_LOGGING = false;
    /**
     * Five minutes. This is the starting gap between interstitials until the AIFNET ready message
     * replaces it with the server value.
     */
    private static final long TIME_BETWEEN_INTERSTITIALS_DEFAULT = 300000L;
    protected static final boolean VERSION_PAID = false;
    /**
     * These are static, so the timings set on AIFNET ready are shared by every instance in the
     * process. In debug mode the gap between interstitials becomes 0.
     */
    private static long mMinimumTimeBeforeFirstInterstitial = 300000L;
    private static long mMinimumTimeBetweenInterstitial = TIME_BETWEEN_INTERSTITIALS_DEFAULT;
    /**
     * Popup counts checked by needToShowPaidPromotionDialog. A count above 100 never matches
     * again, so the promotion stops after the last entry.
     */
    private static final int[] showPaidPromotionIntervals = {4, 12, 40, 100};

    /**
     * Age picked on the age gate, -1 until chosen. A value from 0 to 17 marks a possible child in
     * getMightBeAChildPlaying, and a value below 16 tags the consent request as under age.
     */
    protected int mAgeSelected;
    /**
     * Set when the basic privacy dialog is accepted. GetOkToPlayGame uses it as the gate whenever
     * the consent region is not 1.
     */
    protected boolean mPrivacyShown_US;

    /**
     * UMP consent state, created in requestGoogleCMP. While it is null, AdmobGDPRRegion returns
     * -1, which forces ads off and leaves play depending on mPrivacyShown_US.
     */
    private ConsentInformation mConsentInformation;
    private ConsentForm mConsentForm_Activity;

    /**
     * True when the privacy dialog was opened by a long press. It hides the personalised ads
     * button and makes addFirebaseDeleteLink add the extra options.
     */
    private boolean mLongClickPrivacy = false;
    /**
     * Short tap on the version or privacy text. It clears the long-press flag before opening the
     * dialog, so the dialog is built without the extra options.
     */
    private View.OnClickListener mClickListenerPrivacy = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // network 3 is MAX: open its mediation debugger in debug builds
            if ((isInDebugMode()) && (mAdNetworkInUse == 3)) {
                AppLovinSdk.getInstance(mActivityContext).showMediationDebugger();
            }
            mLongClickPrivacy = false;
            launchPrivacyPopup();
        }
    };

    /**
     * A long press resets the interstitial clock, so the next eligible popup is not held back by
     * the minimum gap. It then opens the privacy dialog with the extra options.
     */
    private View.OnLongClickListener mLongClickListenerPrivacy = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            resetTimeOfLastInterstitial();
            mLongClickPrivacy = true;
            launchPrivacyPopup();
            return true;
        }
    };

    
    
    /**
     * mAdNetworkInUse is the network actually initialised and is read by every banner and
     * interstitial path: 0 means none, 3 means MAX, and 2, 4 and 7 mean AdMob. mAdNetworkMode is
     * the server's mode, and mAdNetworkToInitialise is the choice GetAdNetworkToInitialise derives
     * from it.
     */
    protected int mAdNetworkInUse;
    protected int mAdNetworkMode;
    protected int mAdNetworkToInitialise;

    /**
     * mShowPopupAdCount counts the popups offered by attemptShowInterstitial and drives the
     * paid-promotion schedule. mGamesSinceLastAd is zeroed when a MAX banner loads. Both are
     * persisted.
     */
    protected int mShowPopupAdCount;
    protected int mGamesSinceLastAd;

    protected MaxAdView mBannerAdView_MAX = null;
    protected MaxInterstitialAd mInterstitial_MAX = null;

    protected AdView mBannerAdView_Admob = null;
    protected InterstitialAd mInterstitial_Admob = null;

    /**
     * Number of consecutive MAX interstitial load failures. It sets the back-off delay and returns
     * to 0 on a successful load.
     */
    protected int retryAttempt = 0; // MAX SPECIFIC ATM
    /**
     * True from an interstitial's display callback until its dismissal or show-failure callback,
     * for either network.
     */
    public boolean mFullScreenAdShowing = false;
    protected int mAdHeight = 0;    
    /**
     * Server ad modes, set on AIFNET ready. A banner value of 1 forces house banners, and an
     * interstitial value of 1 stops interstitial caching.
     */
    protected int mBannerSpecialTreatment = 0; 
    protected int mInterSpecialTreatment = 0; 

    /**
     * Image view that shows rotating house banners inside the ad container. It is created lazily
     * and dropped by stopHouseAds. mHouseAdCounter indexes the banner images and package stems,
     * while mHouseAdCounter_Inter indexes the interstitial order array; both counters are
     * persisted.
     */
    protected ImageView mHouseAdView = null;
    protected int mHouseAdCounter = 0;
    protected int mHouseAdCounter_Inter = 0;
    /**
     * -1 until InitAdSDKs runs, then 1 or 0 for whether a child might be playing at that moment.
     * PreAdSDKInitOrPrivacyPopups compares it with the current value to detect a change after
     * initialisation.
     */
    private int mMightBeAChildPlaying_InitValue = -1;


    // banner check logic
    private final Runnable mHouseAdRunnable = new Runnable() {
        // Fires when a house banner's display time ends and tries a network banner again, so house
        // banners and real banners alternate.
        public void run() {
            loadBannerAd();
        }
    };

    /**
     * Set by the banner load callbacks. When SetupBannerAd reuses an existing view, it skips a new
     * request only if this is true.
     */
    protected boolean mBannerLoaded = false;
    
    
    
    /**
     * Records whether the most recent cache attempt happened while the app was at its start.
     */
    public boolean mWasIntroInterstitial = false;    
    /**
     * Time of the last successful interstitial cache, written by the load callbacks of both
     * networks.
     */
    public long mTimeInterstitialCached = 0; 
    /**
     * -3,000,000 ms puts the last interstitial far in the past, so the first gap check passes.
     * loadSettings_Base replaces it with the saved value, which defaults to 0.
     */
    private long mTimeOfLastInterstitial = -3000000;
    public boolean mShownSamsungBugPopup = false;
    /**
     * Set by the first attemptShowInterstitial call that passes the foreground and round checks,
     * and by prepareMoreGamesLayout. Once it is set, calls with includeMinimisedAds true are
     * cancelled.
     */
    public boolean aStartInterstitialAttempted = false;

    /**
     * Number of MAX banner loads across runs, persisted. Each history entry stores the value it
     * had when that banner loaded.
     */
    protected int mBannerCounter = 0;

    /**
     * Five parallel lists with the newest banner at index 0. Entries are inserted and removed
     * together, so one index always describes one ad. The action code adds 10 per click and 1 per
     * pause.
     */
    public List<Integer> mRecentAds_AdCounter = new ArrayList<Integer>();
    public List<String> mRecentAds_AdReviewId = new ArrayList<String>();
    public List<String> mRecentAds_Id = new ArrayList<String>();
    public List<String> mRecentAds_Network = new ArrayList<String>();
    public List<Integer> mRecentAds_Actions = new ArrayList<Integer>();

    /**
     * MAX banner callbacks. A load hides the house banner and records the ad in the history. A
     * failure shows a house banner that retries after 20 seconds. A click adds 10 to the newest
     * entry's action code.
     */
    private MaxAdViewAdListener mMAXBannerListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            logDebugOnly_i("AIFACTORYLOG_BANNER", "Banner loaded");
            mGamesSinceLastAd = 0;
            mBannerLoaded = true;
            BannerAdLoaded_Specific();
            if (ad != null) {
                addAdToRecentBannerList(ad);
            }
            hideHouseAd_Banner();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
        }

        @Override
        public void onAdHidden(MaxAd ad) {
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            // updateRecentBannerAction assumes index 0 exists. loadRecentBannerList guarantees
            // this by always filling three entries.
            updateRecentBannerAction(10);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (error != null) {
                logDebugOnly_i("AIFACTORYLOG_BANNER", "Banner load failed:" + error.getMessage());
                MaxAdWaterfallInfo waterfallInfo = error.getWaterfall();
                if (waterfallInfo != null) {
                     logDebugOnly_i("AIFACTORYLOG_BANNER", "Banner load failed waterfall:" + waterfallInfo.toString());
                }
            }
            mBannerLoaded = false;
            // Shows a house banner at once; its runnable calls loadBannerAd again after 20,000 ms.
            showHouseAd_Banner(HOUSE_BANNER_REFRESH_TIME_ONLINE);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (error != null) {
                logDebugOnly_i("AIFACTORYLOG_BANNER", "Banner display failed:" + error.getMessage());
            }
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
            // Banner ad expanded to a full-screen experience.
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            // Banner ad collapsed from the full-screen experience.
        }
    };

    /**
     * MAX interstitial callbacks. A load stamps the cache time. A display persists the creative
     * IDs and hides the action bar. Hiding the ad or failing to display it starts the next cache,
     * and a load failure retries with a growing delay.
     */
    private MaxAdListener mInterstitialListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
            
            logDebugOnly_i("AIFACTORYLOG_INTER", "MAX DID CACHE INTERSTITIAL");

            mTimeInterstitialCached = System.currentTimeMillis();
            
            // Reset retry attempt
            retryAttempt = 0;
            
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {   
            logDebugOnly_i("AIFACTORYLOG_INTER", "MAX DID DISPLAY INTERSTITIAL");
            int minutesSinceLoad = (int) (((System.currentTimeMillis() - mTimeInterstitialCached) / (1000 * 60)) / 5);
            if (ad != null) {
                mLastInterShownID = ad.getAdReviewCreativeId();
                mLastInterShownID2 = ad.getCreativeId();
                mLastInterShownNetwork = ad.getNetworkName();
                if (mActivityContext != null) {
                    // commit writes the three values to the default preferences synchronously,
                    // under the same keys that loadSettings_Base reads.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivityContext).edit();
                    editor.putString("mLastInterShownID", mLastInterShownID);
                    editor.putString("mLastInterShownID2", mLastInterShownID2);
                    editor.putString("mLastInterShownNetwork", mLastInterShownNetwork);
                    editor.commit();
                }
            }
            mFullScreenAdShowing = true;
            HideActionBar();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            logDebugOnly_i("AIFACTORYLOG_INTER", "MAX DID DISMISS INTERSTITIAL");
            mFullScreenAdShowing = false;
            ShowActionBar(true);
            // Caching of the next interstitial starts as soon as the current one closes.
            attemptCacheInterstitial();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {

            logDebugOnly_i("AIFACTORYLOG_INTER", "MAX DID FAIL TO LOAD INTERSTITIAL: " + error.toString());

            // exponential back-off, capped at 2^6 seconds
            retryAttempt++;
            // The delay in seconds is 2 raised to the failure count, with the exponent capped at
            // 6. The first failure waits 2 s, the third waits 8 s, and the sixth or any later one
            // waits 64 s.
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

            // Handler() binds to the calling thread's looper. The retry goes through
            // attemptCacheInterstitial, so every gate there (readiness, pause, special mode) is
            // checked again before loading.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    attemptCacheInterstitial();
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            attemptCacheInterstitial();            
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
        }
    };

    

    // LOCAL IMAGES A

    protected int[] banner_Images_ = {
            R.drawable.house_ad_320x50_chess,
            R.drawable.house_ad_320x50_checkers,
            R.drawable.house_ad_320x50_backgammon,
            R.drawable.house_ad_320x50_fial,
            R.drawable.house_ad_320x50_reversi,
            R.drawable.house_ad_320x50_moveit,
            R.drawable.house_ad_320x50_stickyblocks,
            R.drawable.house_ad_320x50_sudoku,
            R.drawable.house_ad_320x50_spades,
            R.drawable.house_ad_320x50_hearts,
            R.drawable.house_ad_320x50_ginrummy,
            R.drawable.house_ad_320x50_go,
            R.drawable.house_ad_320x50_euchre,
            R.drawable.house_ad_320x50_xox,
            R.drawable.house_ad_320x50_gomoku};

    /**
     * House banner images, small and large, in the same order as crossProm_Packages_, so one index
     * picks both the picture and the store package. The large set is used when GetLargeAdsOk is
     * true.
     */
    protected int[] banner_Images_Large_ = {
            R.drawable.house_ad_728x90_chess,
            R.drawable.house_ad_728x90_checkers,
            R.drawable.house_ad_728x90_backgammon,
            R.drawable.house_ad_728x90_fial,
            R.drawable.house_ad_728x90_reversi,
            R.drawable.house_ad_728x90_moveit,
            R.drawable.house_ad_728x90_stickyblocks,
            R.drawable.house_ad_728x90_sudoku,
            R.drawable.house_ad_728x90_spades,
            R.drawable.house_ad_728x90_hearts,
            R.drawable.house_ad_728x90_ginrummy,
            R.drawable.house_ad_728x90_go,
            R.drawable.house_ad_728x90_euchre,
            R.drawable.house_ad_728x90_xox,
            R.drawable.house_ad_728x90_gomoku
    };

    /**
     * Portrait house interstitial images, with the landscape set below, both in
     * crossProm_Packages_ order. onPrepareDialog_Base picks one through inter_order_.
     */
    protected int[] inter_Images_ = {
            R.drawable.house_ad_320x480_chess,
            R.drawable.house_ad_320x480_checkers,
            R.drawable.house_ad_320x480_backgammon,
            R.drawable.house_ad_320x480_fial,
            R.drawable.house_ad_320x480_reversi,
            R.drawable.house_ad_320x480_moveit,
            R.drawable.house_ad_320x480_stickyblocks,
            R.drawable.house_ad_320x480_sudoku,
            R.drawable.house_ad_320x480_spades,
            R.drawable.house_ad_320x480_hearts,
            R.drawable.house_ad_320x480_ginrummy,
            R.drawable.house_ad_320x480_go,
            R.drawable.house_ad_320x480_euchre,
            R.drawable.house_ad_320x480_xox,
            R.drawable.house_ad_320x480_gomoku

    };


    protected int[] inter_Images_Landscape_ = {		
        R.drawable.house_ad_480x320_chess,
        R.drawable.house_ad_480x320_checkers,
        R.drawable.house_ad_480x320_backgammon,
        R.drawable.house_ad_480x320_fial,
        R.drawable.house_ad_480x320_reversi,
        R.drawable.house_ad_480x320_moveit,
        R.drawable.house_ad_480x320_stickyblocks,
        R.drawable.house_ad_480x320_sudoku,
        R.drawable.house_ad_480x320_spades,
        R.drawable.house_ad_480x320_hearts,
        R.drawable.house_ad_480x320_ginrummy,
        R.drawable.house_ad_480x320_go,
        R.drawable.house_ad_480x320_euchre,
        R.drawable.house_ad_480x320_xox,
        R.drawable.house_ad_480x320_gomoku

};



    /**
     * Rotation of house interstitials. Each value indexes the interstitial image arrays and
     * crossProm_Packages_, so a game listed more often here is shown more often. Every value must
     * stay below 15, the length of those arrays.
     */
    protected int[] inter_order_ = {14,8,2,0,9,10,12,7,4,8,2,0,9,10,12,1,6,8,2,0,9,10,12,5,3,8,2,0,9,10,12,11,13};

    /**
     * Package stems placed between the studio prefix and the free suffix. They build store links
     * and detect this app's own entry in a rotation.
     */
    protected String[] crossProm_Packages_ = {
        "chess",
            "checkers",
            "backgammon",
            "fial",
            "rr",
            "moveit",
            "stickyblocks",
            "sudoku",
            "spades",
            "hearts",
            "ginrummy",
            "go",
            "euchre",
            "tictactoe",
            "gomoku",    
    };

    /**
     * Amazon image sets, with 12 entries each, aligned to crossProm_Packages_a. The two games
     * missing here are missing from every _a array, which keeps the indexes aligned.
     */
    protected int[] banner_Images_a = {					
        R.drawable.house_ad_320x50_chess_a,
            R.drawable.house_ad_320x50_checkers_a,
            R.drawable.house_ad_320x50_backgammon_a,
            R.drawable.house_ad_320x50_fial_a,
            R.drawable.house_ad_320x50_reversi_a,
            R.drawable.house_ad_320x50_moveit_a,
            R.drawable.house_ad_320x50_sudoku_a,
            R.drawable.house_ad_320x50_spades_a,
            R.drawable.house_ad_320x50_hearts_a,
            R.drawable.house_ad_320x50_ginrummy_a,
            R.drawable.house_ad_320x50_go_a,
            R.drawable.house_ad_320x50_euchre_a
    };

    protected int[] banner_Images_Large_a = {
            R.drawable.house_ad_728x90_chess_a,
            R.drawable.house_ad_728x90_checkers_a,
            R.drawable.house_ad_728x90_backgammon_a,
            R.drawable.house_ad_728x90_fial_a,
            R.drawable.house_ad_728x90_reversi_a,
            R.drawable.house_ad_728x90_moveit_a,
            R.drawable.house_ad_728x90_sudoku_a,
            R.drawable.house_ad_728x90_spades_a,
            R.drawable.house_ad_728x90_hearts_a,
            R.drawable.house_ad_728x90_ginrummy_a,
            R.drawable.house_ad_728x90_go_a,
            R.drawable.house_ad_728x90_euchre_a
    };

    protected int[] inter_Images_a = {					
        R.drawable.house_ad_320x480_chess_a,
            R.drawable.house_ad_320x480_checkers_a,
            R.drawable.house_ad_320x480_backgammon_a,
            R.drawable.house_ad_320x480_fial_a,
            R.drawable.house_ad_320x480_reversi_a,
            R.drawable.house_ad_320x480_moveit_a,
            R.drawable.house_ad_320x480_sudoku_a,
            R.drawable.house_ad_320x480_spades_a,
            R.drawable.house_ad_320x480_hearts_a,
            R.drawable.house_ad_320x480_ginrummy_a,
            R.drawable.house_ad_320x480_go_a,
            R.drawable.house_ad_320x480_euchre_a
    };

    protected int[] inter_Images_Landscape_a = {
        R.drawable.house_ad_480x320_chess_a,
            R.drawable.house_ad_480x320_checkers_a,
            R.drawable.house_ad_480x320_backgammon_a,
            R.drawable.house_ad_480x320_fial_a,
            R.drawable.house_ad_480x320_reversi_a,
            R.drawable.house_ad_480x320_moveit_a,
            R.drawable.house_ad_480x320_sudoku_a,
            R.drawable.house_ad_480x320_spades_a,
            R.drawable.house_ad_480x320_hearts_a,
            R.drawable.house_ad_480x320_ginrummy_a,
            R.drawable.house_ad_480x320_go_a,
            R.drawable.house_ad_480x320_euchre_a
    };


    /**
     * Amazon interstitial rotation. Its values index the 12-entry _a arrays and must stay below
     * 12.
     */
    protected int[] inter_order_a = {7,2,0,8,9,6,4,7,2,0,8,9,1,5,7,2,0,8,9,10,3,7,2,0,8,9,11};

    protected String[] crossProm_Packages_a = {
        "chess",
            "checkers",
            "backgammon",
            "fial",
            "rr",
            "moveit",
            "sudoku",
            "spades",
            "hearts",
            "ginrummy",
            "go",
            "euchre"
    };



    // INTERNAL RANDOM PROMOTION
    protected int[] crossProm_Images_Random_GP = {
        R.drawable.chess_384,
            R.drawable.checkers_384,
            R.drawable.backgammon_384,
            R.drawable.fourinaline_384,
            R.drawable.reversi_384,
            R.drawable.solitaire_384,
            R.drawable.moveit_384,
            R.drawable.stickyblocks_384,    
            R.drawable.sudoku_384,
            R.drawable.spades_384,
            R.drawable.hearts_384,
            R.drawable.ginrummy_384,
            R.drawable.go_384,
            R.drawable.euchre_384,

            R.drawable.xox_384,
            R.drawable.gomoku_384
    };

    /**
     * Each more-games tile is described by five parallel arrays: image, name, package stem,
     * special code and installed flag. swapIcon keeps them aligned while prepareMoreGamesLayout
     * shuffles them.
     */
    protected String[] crossProm_Name_Random_GP = {
        "Chess",
            "Checkers",
            "Backgammon",
            "Four in a Line",
            "Reversi",
            "Solitaire",
            "Move it!",
            "Sticky Blocks",
            "Sudoku",
            "Spades",    
            "Hearts",
            "Gin Rummy",
            "Go",
            "Euchre",

            "Tic Tac Toe",
            "Gomoku"
    };

    protected String[] crossProm_Package_Random_GP = {
        "chess",
            "checkers",
            "backgammon",
            "fial",
            "rr",
            "solitaire",
            "moveit",
            "stickyblocks",
            "sudoku",
            "spades",
            "hearts",
            "ginrummy",
            "go",
            "euchre",
            "tictactoe",
            "gomoku"
    };

    /**
     * Special code per tile. 1 shows a pulsing new overlay and 2 a pulsing new-version overlay,
     * while 3 marks a pushed game or this app itself; any value above 0 is pulled into the visible
     * slots.
     */
    protected int[] crossProm_Special_Random_GP = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * Recomputed for every tile on each prepareMoreGamesLayout call.
     */
    protected boolean[] crossProm_Installed_Random_GP = {false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false};

    // AMAZON RANDOM PROMOTION
    protected int[] crossProm_Images_Random_Amazon = {
        R.drawable.chess_384,
            R.drawable.checkers_384,
            R.drawable.backgammon_384,
            R.drawable.fourinaline_384,
            R.drawable.reversi_384,
            R.drawable.solitaire_384,		
            R.drawable.moveit_384,  
            R.drawable.sudoku_384,
            R.drawable.spades_384,
            R.drawable.hearts_384,
            R.drawable.ginrummy_384,
            R.drawable.go_384,
            R.drawable.euchre_384
    };

    /**
     * Amazon copies of the parallel tile arrays, 13 entries each, used when IsAmazonVersion is
     * true.
     */
    protected String[] crossProm_Name_Random_Amazon = {
        "Chess",
            "Checkers",
            "Backgammon",
            "Four in a Line",
            "Reversi",
            "Solitaire",
            "Move it!",
            "Sudoku",
            "Spades",    
            "Hearts",
            "Gin Rummy",
            "Go",
            "Euchre"
    };

    protected String[] crossProm_Package_Random_Amazon = {
        "chess",
            "checkers",
            "backgammon",
            "fial",
            "rr",
            "solitaire",
            "moveit",
            "sudoku",
            "spades",
            "hearts",
            "ginrummy",
            "go",
            "euchre"
    };

    protected int[] crossProm_Special_Random_Amazon = {0,0,0,0,0,0,0,0,0,0,0,0,0};
    protected boolean[] crossProm_Installed_Random_Amazon = {false,false,false,false,false,false,false,false,false,false,false,false,false};

    /**
     * When true, which is the default, the house interstitial's close icon shows at once. When
     * false, a five-second countdown comes first.
     */
    protected boolean mQuickHouseInter = true;



    /**
     * Dialog currently prepared as the house interstitial. The countdown timer updates its views
     * through this reference.
     */
    protected Dialog mInterstitalDialog_Final = null;

    
    


	/**
	 * Runs mHouseAdRunnable on the thread that created the activity; onDestroy sets it to null.
	 */
	private Handler mHouseAdsHandler = new Handler();

	/**
	 * Countdown before the close icon appears. It is cancelled before a new one starts and
	 * whenever the ad or the close icon is tapped.
	 */
	protected CountDownTimer mInterstitialDialog_CountDownTimer = null;
	
	// bound HelperService
	protected boolean mIsBound = false;
	/**
	 * Set in onServiceConnected and cleared on disconnect or unbind. Almost every server-parameter
	 * getter below returns a fallback value while it is null.
	 */
	protected HelperService mBoundService = null;
	/**
	 * On connection, the service is given mActivityHandler, the handler whose messages
	 * handleMessage processes, and is then told to start processing its file.
	 */
	protected ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			mBoundService = ((HelperService.LocalBinder)service).getService();
			mBoundService.setActivityHandler(mActivityHandler);
			mBoundService.startProcessAIFNETFile();
		}
		public void onServiceDisconnected(ComponentName className)
		{
			mBoundService = null;
		}
	};
	
	// hack for crashing webviews
	public boolean mBlockBannersDueToWebViewBug = false;

	// samples this app's traffic every 15 minutes into a 96 slot (24 hour) log and acts when usage exceeds the limits
	private final Runnable mRunnable = new Runnable() {

		// Each run stores the cumulative byte count, network type and foreground flag in slot
		// mDataUsageIndex. Usage is then measured as differences against older slots of the ring.
		// The run ends without rescheduling when stats are unsupported or the activity is being
		// finished.
		public void run() {
			long rxBytes = TrafficStats.getUidRxBytes(m_pInfo.applicationInfo.uid);
			long txBytes = TrafficStats.getUidTxBytes(m_pInfo.applicationInfo.uid);
			// -1 is TrafficStats.UNSUPPORTED. Returning here ends the sampling for good, because
			// the reschedule is at the bottom of the run.
			if (rxBytes == -1L || txBytes == -1L){
				return; // traffic stats unsupported
			}

			// Cleared on every sample, so a pause lasts only until a later 15-minute check finds
			// usage back under the limit.
			mPauseInterstitials = false;
			int connection = getNetworkConnection();
			mNetworkLog[mDataUsageIndex] = connection;
			mRunningLog[mDataUsageIndex] = mRunningForeground;
			mDataUsage[mDataUsageIndex] = rxBytes + txBytes;

			// Ring neighbours: with index 0, previous is 95, an hour ago (four slots back) is 92,
			// and a day ago is 1. Slot 1 is the next one to be overwritten and holds the oldest
			// sample.
			int current = mDataUsageIndex;
			int previous = mDataUsageIndex - 1;
			if (previous < 0){previous = mDataUsageIndex + 95;}
			int hourAgo = mDataUsageIndex - 4;
			if (hourAgo < 0){hourAgo = mDataUsageIndex + 92;}
			int dayAgo = mDataUsageIndex + 1;
			if (dayAgo > 95){dayAgo = 0;}

			// Slots hold cumulative counters, so a difference gives the bytes used between two
			// samples. For example, 48,000,000 now minus 42,000,000 an hour ago is 6,000,000
			// bytes.
			long usedLast15Mins = mDataUsage[current] - mDataUsage[previous];
			long usedLastHour = mDataUsage[current] - mDataUsage[hourAgo];
			long usedLastDay = mDataUsage[current] - mDataUsage[dayAgo];
			// The server value is in megabytes with a default of 60, so the default hourly
			// foreground limit is 60,000,000 bytes.
			long limit = GetDataLimitForHourInFocus() * 1000000;

			boolean inBackground;
			// The app counts as in the background only when neither this sample nor the previous
			// one saw it running. In that case the limit drops to 100,000 bytes per 15 minutes.
			if (!mRunningLog[current] && !mRunningLog[previous]){
				limit = DATA_SINGLE_THRESHOLD_BACKGROUND;
				inBackground = true;
			} else{
				inBackground = false;
			}

			boolean onMobile;
			if (mNetworkLog[current] == NETWORK_MOBILE && mNetworkLog[previous] == NETWORK_MOBILE){
				onMobile = true;
			} else{
				onMobile = false;
			}

			// In the background, going over the limit in 15 minutes finishes the activity, because
			// KillAppDueToDataUsage always finishes when given background true. Otherwise any ad
			// views are removed from the container and MAX refresh is stopped.
			if (inBackground){
				if (usedLast15Mins >= limit && KillAppDueToDataUsage(inBackground, (int) (usedLast15Mins / 1000000L), 15, onMobile)){
					return;
				}
				if (mBannerAdView_MAX != null || mBannerAdView_Admob != null){
					logDebugOnly_i("AIFACTORYLOG_DATAUSE", "Kill Ad Views due to app in background");
					killAdViews(false);
				}
			} else if (usedLastHour >= limit){
				if (KillAppDueToDataUsage(inBackground, (int) (usedLastHour / 1000000L), 60, onMobile)){
					return;
				}
			} else if (usedLast15Mins >= limit / 3L){
				String country = mSimCountry + "_" + mNetworkCountry + "_";
				trackerSend("AdsPausedForDataLimit", country + "Foreground", onMobile ? "Mobile" : "Wifi", (int) (usedLast15Mins / 1000000L));
				mPauseInterstitials = true;
			}

			// only check the daily usage if the app was never in the foreground during the logged day
			boolean mEverRunning = false;
			// LoadAllAds marks every slot as running, so the daily check can only fire after 96
			// background samples in a row.
			for (int i = 0; i < DATA_PERIODS_LOGGED; ++i){
				if (mRunningLog[i]){
					mEverRunning = true;
					break;
				}
			}
			if (!mEverRunning && usedLastDay >= DATA_96_THRESHOLD_BACKGROUND && KillAppDueToDataUsage(true, (int) (usedLastDay / 1000000L), 1440, onMobile)){
				return;
			}

			// Advances the ring index and wraps it, so 95 becomes 0.
			mDataUsageIndex++;
			if (mDataUsageIndex >= DATA_PERIODS_LOGGED){mDataUsageIndex = 0;}

			// Reschedules itself only while the server tracker setting stays above 0 and the
			// handler still exists. onDestroy sets the handler to null, which ends the chain.
			if (GetRunningDataTracker() > 0 && mDataMonitorHandler != null && AIFBase.this.mRunnable != null){
				mDataMonitorHandler.postDelayed(AIFBase.this.mRunnable, DATA_CHECK_PERIOD);
			}
		}
	};
	
	// ads and privacy CMP / consent / age signal stuff
	private boolean    mStartupTaskCompleted_AdID = false;					// has this successfully completed ?
	private boolean    mStartupTaskCompleted_AgeSignal = false;				// has this successfully completed ?
	private boolean    mStartupTaskCompleted_CMP = false;					// has this successfully completed ?
	private boolean    mNullAdvertisingID_UseRestrictedAds = false;			// forces non personalised ads
	private boolean	   mHasOptOutSettingChanged = false;
	private final AtomicBoolean PreAdSDKInitOrPrivacyPopups_Called = new AtomicBoolean(false); // has this section been called 
	private final AtomicBoolean InitAdSDKs_Called = new AtomicBoolean(false);	// is this called ?
	/**
	 * Only LoadAllAds sets this. Until then SetupBannerAd, loadBannerAd, attemptCacheInterstitial
	 * and initInterstitials return without requesting anything.
	 */
	private boolean	   mReadyToGetAds = false; 								// are all tasks completed ?
	/**
	 * Set by StartAppWithHouseAds. It makes GetForced_ADNETWORK_OFF true, so no ad network is
	 * chosen.
	 */
	protected boolean  mOnceOnlyHouseAdsOnlyOverride = false; 
	/**
	 * CCPA opt-out. It is set by the CCPA dialog or by a limited or zero advertising ID,
	 * persisted, and pushed to the SDKs in setCCPAFlags.
	 */
	protected boolean mUserHasOptedOut_CCPA = false;
	protected int mGDPRConsentGiven_Old = -1;									// -1 = not set
	/**
	 * Gates InitAdSDKs. The privacy dialog and the unlock message initialise ads only after the
	 * intro screen has been left once; before that, AfterIntroScreenExit does it.
	 */
	protected boolean mIntroScreenExitedOnce = false;
	protected String mLastBannerLoadedNetwork = null;
	private int mCachedConsentStatus = -1; 										// cached consent status, -1 = unknown

	// data usage monitoring
	private Handler mDataMonitorHandler = new Handler();
	/**
	 * Three parallel 96-slot rings indexed by mDataUsageIndex: cumulative bytes, foreground flag
	 * and network type for each sample.
	 */
	private long[] mDataUsage = new long[DATA_PERIODS_LOGGED];
	private boolean[] mRunningLog = new boolean[DATA_PERIODS_LOGGED];
	private int[] mNetworkLog = new int[DATA_PERIODS_LOGGED];
	private int mDataUsageIndex = 0;
	/**
	 * Package info for this app, loaded in LoadAllAds. Its uid keys the TrafficStats calls, and
	 * the data getters return 0 while it is null.
	 */
	private PackageInfo m_pInfo = null;
	/**
	 * Set by the data monitor when foreground use is high. attemptCacheInterstitial refuses to
	 * cache while it is true.
	 */
	protected boolean mPauseInterstitials = false;
	protected boolean mFirstStartup = false;
	/**
	 * Stage passed to attemptShowInterstitial. 0 selects the startup moment for AIFNET, and 1 or 2
	 * the end-of-win moment.
	 */
	protected int mAIFNETGameStage = 0;
	private boolean mPrivacy_WarnedOnce = false;
	/**
	 * Age shown on the slider before Continue is pressed; -1 means the slider has not been moved
	 * yet.
	 */
	private int mAgeSelected_temp = -1;
    
	public AIFBase(){super();}
	public AIFBase(int style) { super(style);}
	
	/**
	 * Picks the AdMob banner unit for the network in use. Networks 4 and 7 have their own units,
	 * and any other value uses the mediation unit.
	 */
	public String Get_AdmobBannerID_Dual(){
		if(mAdNetworkInUse == 4)
			return Get_AdmobBannerID_AdmobOnly();
		else if(mAdNetworkInUse == 7)
			return Get_AdmobBannerID_AdmobGDPRSubset();
		
		return Get_AdmobBannerID_Mediation();
	}
	
	/**
	 * Same choice as the banner version, for the interstitial unit.
	 */
	public String Get_AdmobInterstitialID_Dual(){
		if(mAdNetworkInUse == 4)
			return Get_AdmobInterstitialID_AdmobOnly();
		else if(mAdNetworkInUse == 7)
			return Get_AdmobInterstitialID_AdmobGDPRSubset();
		
		return Get_AdmobInterstitialID_Mediation();
	}

	/**
	 * Subclasses can override this to change the text of the paid-promotion dialog.
	 */
	public String getPaidPromoText() {
		return getString(R.string.paid_version_promo_2);
	}


	/**
	 * The age gate is shown exactly when the app forces non-personalised ads.
	 */
	public boolean UseAgeGate(){
		return ThisAppForcesNonPersonalisedAds();
	}

	// true if this is the free version and the paid version is also installed
	protected boolean checkIfUserNotRunningPaidVersion(){
		String mPackageName = getPackageName();

		if (mPackageName.contains("free")){
			// Removes every "free" in the name, so a package such as uk.co.zalnovik.chessfree is
			// checked as uk.co.zalnovik.chess.
			boolean mUserHasPurchasedFull = packageIsInstalled(mPackageName.replace("free", ""), AIFBase.this);

			return mUserHasPurchasedFull;
		} else{
			return false;
		}
	}

	/**
	 * Adds a bottom-right row holding the version text and, in free builds, a privacy-and-ads
	 * link; a tap or long press on either opens the privacy dialog. Text is 1.2 times
	 * versionInfo's size. Padding is 5 dp rounded: at density 2.0 it is 10 px, giving a right
	 * padding of 20 px and a bottom padding of 20 px or 3 px depending on targetVersionNotPaid.
	 */
	@Override
	protected void createPrivacyLink(ViewGroup container, TextView versionInfo, boolean targetVersionNotPaid, boolean inFrameLayout, boolean showenginetext) {

    	// Enlarges versionInfo in place as well. Calling this twice on the same view compounds the
    	// scale, first to 1.2 and then to 1.44.
    	float oldSize = (versionInfo.getTextSize()*1.2f);
    	versionInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldSize);
    	versionInfo.setClickable(true);
		int oldColour = versionInfo.getCurrentTextColor();
		float scale = getResources().getDisplayMetrics().density;
		int padding = (int) (5 * scale + 0.5f);

		LinearLayout layout = new LinearLayout(this);
		if (inFrameLayout){
			FrameLayout.LayoutParams lLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lLP.gravity = Gravity.BOTTOM | Gravity.RIGHT; 
			layout.setLayoutParams(lLP);
		} else{
			LinearLayout.LayoutParams lLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lLP.gravity = Gravity.BOTTOM | Gravity.RIGHT; 
			layout.setLayoutParams(lLP);
		}
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

		TextView versionText = new TextView(this);
		LinearLayout.LayoutParams lLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lLP.gravity = Gravity.BOTTOM | Gravity.RIGHT; 

		versionText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		versionText.setClickable(true);
		versionText.setLongClickable(true);
		if (!IsVersionPaid()){
			versionText.setOnClickListener(mClickListenerPrivacy);
			versionText.setOnLongClickListener(mLongClickListenerPrivacy);
		}

		versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldSize);
		versionText.setTextColor(oldColour);
		versionText.setLayoutParams(lLP);

		if (targetVersionNotPaid){
			versionText.setPadding(0, 0, padding*2, padding*2);
		} else{
			versionText.setPadding(0, 0, padding*2, padding/3);
		}

		// The engine version is appended only in debug mode or when showenginetext is set, and
		// only when it is not null.
		if(!showenginetext && !isInDebugMode()){
			versionText.setText("v " + mVersionName);
    	}
    	else if (mEngineVersion != null){
    		versionText.setText("v " + mVersionName + " (" + mEngineVersion + ")");
    	} else{
    		versionText.setText("v " + mVersionName);
    	}

		layout.addView(versionText);

		if (!IsVersionPaid()){

			TextView optionsText = new TextView(this);
			LinearLayout.LayoutParams lLP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lLP2.gravity = Gravity.BOTTOM | Gravity.RIGHT; 

			optionsText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			optionsText.setClickable(true);
			optionsText.setLongClickable(true);
			if (!IsVersionPaid()){
				optionsText.setOnClickListener(mClickListenerPrivacy);
				optionsText.setOnLongClickListener(mLongClickListenerPrivacy);
			}

			optionsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldSize);
			optionsText.setTextColor(oldColour);
			optionsText.setLayoutParams(lLP2);
			if (targetVersionNotPaid){
				optionsText.setPadding(0, 0, padding, padding*2);
			} else{
				optionsText.setPadding(0, 0, padding, padding/3);
			}
			optionsText.setText(R.string.privacy_policy_and_ads);

			layout.addView(optionsText);
		}
		container.addView(layout);
	}

	/**
	 * Builds the same row as createPrivacyLink, but the link is a button with a drawable
	 * background in the given colour, and the row itself carries the margins. The button is 2.5
	 * times the already enlarged text size tall. A 20 px versionInfo becomes 24 px, which gives a
	 * 60 px button with 24 px text.
	 */
	protected void createPrivacyLink_Button(ViewGroup container, TextView versionInfo, boolean targetVersionNotPaid, boolean inFrameLayout, boolean showenginetext, int colour) {

    	float oldSize = (versionInfo.getTextSize()*1.2f);
    	versionInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldSize);
    	versionInfo.setClickable(true);
		int oldColour = versionInfo.getCurrentTextColor();
		float scale = getResources().getDisplayMetrics().density;
		int padding = (int) (5 * scale + 0.5f);

		LinearLayout layout = new LinearLayout(this);
		if (inFrameLayout){
			FrameLayout.LayoutParams lLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lLP.gravity = Gravity.BOTTOM | Gravity.RIGHT; 
			lLP.setMargins(0, 0, padding*2, padding/3);
			layout.setLayoutParams(lLP);
		} else{
			LinearLayout.LayoutParams lLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lLP.gravity = Gravity.BOTTOM | Gravity.RIGHT; 
			lLP.setMargins(0, 0, padding*2, padding/3);
			layout.setLayoutParams(lLP);
		}
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

		TextView versionText = new TextView(this);
		LinearLayout.LayoutParams lLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lLP.gravity = Gravity.BOTTOM | Gravity.RIGHT; 

		versionText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		versionText.setClickable(true);
		versionText.setLongClickable(true);
		if (!IsVersionPaid()){
			versionText.setOnClickListener(mClickListenerPrivacy);
			versionText.setOnLongClickListener(mLongClickListenerPrivacy);
		}

		versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldSize);
		versionText.setTextColor(oldColour);
		versionText.setLayoutParams(lLP);

		versionText.setPadding(0, 0, padding*2, padding/3);

		if(!showenginetext && !isInDebugMode()){
			versionText.setText("v " + mVersionName);
    	}
    	else if (mEngineVersion != null){
    		versionText.setText("v " + mVersionName + " (" + mEngineVersion + ")");
    	} else{
    		versionText.setText("v " + mVersionName);
    	}

		layout.addView(versionText);

		if (!IsVersionPaid()){

			Button optionsText = new Button(this);
			LinearLayout.LayoutParams lLP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (versionInfo.getTextSize()*2.5f));
			lLP2.gravity = Gravity.BOTTOM | Gravity.RIGHT; 

			optionsText.setGravity(Gravity.CENTER);
			optionsText.setClickable(true);
			optionsText.setLongClickable(true);
			if (!IsVersionPaid()){
				optionsText.setOnClickListener(mClickListenerPrivacy);
				optionsText.setOnLongClickListener(mLongClickListenerPrivacy);
			}

			optionsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, versionInfo.getTextSize());
			optionsText.setTextColor(colour);
			optionsText.setBackgroundResource(R.drawable.privacy_ads);
			optionsText.setAllCaps(false);
			optionsText.setLayoutParams(lLP2);

			optionsText.setText(R.string.privacy_policy_and_ads_no_underline);

			layout.addView(optionsText);
		}
		container.addView(layout);
	}

	/**
	 * Which extras the privacy dialog shows depends on mLongClickPrivacy, which the click
	 * listeners set just before calling this.
	 */
	@SuppressWarnings("deprecation")
	private void launchPrivacyPopup() {

		showDialog(BASE_DIALOG_PRIVACY_AND_ADS_LINK_CCPA); // privacy dialog
    }

	/**
	 * Advances the house interstitial position, skips one step if that entry is this app's own
	 * free package, and shows the house interstitial dialog. onPrepareDialog_Base then picks the
	 * image from the same counter. For example, with the counter on the last of 33 entries, the
	 * next call wraps to 0 and picks entry 14.
	 */
	protected void showHouseAd_Inter(){

		int mArray[] = inter_order_;
		if (IsAmazonVersion()){
			mArray = inter_order_a;
		}

		String[] mPackages = crossProm_Packages_;
		if (IsAmazonVersion()){
			mPackages = crossProm_Packages_a;
		}

		mHouseAdCounter_Inter++;
		if (mHouseAdCounter_Inter == mArray.length){mHouseAdCounter_Inter = 0;}
		
		if (mArray[mHouseAdCounter_Inter] < mPackages.length){
			
			// check not current app
			String mPackageName = getPackageName();
			String mCheck = "uk.co.zalnovik." + mPackages[mArray[mHouseAdCounter_Inter]] + "free";
			// Only one step is skipped. Neither order array lists the same stem twice in a row,
			// even across the wrap, so the next entry is always a different game.
			if (mPackageName.contentEquals(mCheck)){
				mHouseAdCounter_Inter++;
				if (mHouseAdCounter_Inter == mArray.length){mHouseAdCounter_Inter = 0;}
			}
			
			if (mArray[mHouseAdCounter_Inter] < mPackages.length){
				logDebugOnly_i("AIFACTORYLOG_INTER", "Show HouseAd INTER: " + mPackages[mArray[mHouseAdCounter_Inter]]);
				showDialog(BASE_DIALOG_HOUSE_INTERSTITIAL); // house ad interstitial dialog
			}
		}
	}
	
	/**
	 * Opens the store page of the free edition of the game at index count, with a referrer naming
	 * this app and the backfill campaign. The Amazon build uses the Amazon store scheme instead,
	 * and any failure to start the activity is ignored.
	 */
	protected void houseAdClick(int count)
	{
		String[] mPackages = crossProm_Packages_;
		if (IsAmazonVersion()){
			mPackages = crossProm_Packages_a;
		}

		String gotoMarket = "market://details?id=uk.co.zalnovik." + mPackages[count] + "free";
		if (IsAmazonVersion()){
			gotoMarket = "amzn://apps/android?p=uk.co.zalnovik." + mPackages[count] + "free";
		}
		gotoMarket += "&referrer=utm_source%3D" + Get_AppName() + "%26utm_campaign%3Dbackfill";

		Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse(gotoMarket));
		marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			safedk_AIFBase_startActivity_da965a986d77db4f6ec6d640d6333a47(this, marketIntent);
		} catch (Exception e) {}}	

	/**
	 * Shows the next house banner in the ad container and schedules loadBannerAd after millisecs,
	 * so a network banner is tried again later. Nothing happens until the container exists. The
	 * view is created once, attached only when it has no parent, and the network ad views are
	 * hidden while it shows.
	 */
	protected void showHouseAd_Banner(int millisecs)
	{	
		// if not rdy, exit
		if (findViewById(Get_AdContainerID()) == null){
			return;
		}

		// pick the next one
		if(this.mHouseAdView == null){
			logDebugOnly_i("AIFACTORYLOG_BANNER", "Create HouseAd");
			this.mHouseAdView = new ImageView(this);
			this.mHouseAdView.setClickable(true);
			this.mHouseAdView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)	{
					houseAdClick(mHouseAdCounter);
				}
			});
		}

		if (this.mHouseAdView != null){

			if(this.mHouseAdView.getParent() == null){
				logDebugOnly_i("AIFACTORYLOG_BANNER", "Attach HouseAd");
				ViewGroup parent = findViewById(Get_AdContainerID());
				if(parent != null)
				{
					android.widget.FrameLayout.LayoutParams mFramey2 = new android.widget.FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					parent.addView(this.mHouseAdView,mFramey2);
				}
			}

			int mArray[] = banner_Images_;
			if (IsAmazonVersion()){
				mArray = banner_Images_a;
			}

			// The counter wraps at the image array length, which is 15, or 12 for Amazon. On
			// Google Play builds, 14 becomes 0.
			this.mHouseAdCounter++;
			if (this.mHouseAdCounter == mArray.length){this.mHouseAdCounter = 0;}

			String[] mPackages = crossProm_Packages_;
			if (IsAmazonVersion()){
				mPackages = crossProm_Packages_a;
			}

			// check not current app
			String mPackageName = getPackageName();
			String mCheck = "uk.co.zalnovik." + mPackages[this.mHouseAdCounter] + "free";
			// This app's own entry is skipped once, wrapping again if needed.
			if (mPackageName.contentEquals(mCheck)){
				this.mHouseAdCounter++;
				if (this.mHouseAdCounter == mArray.length){this.mHouseAdCounter = 0;}
			}

			// double check if AdView not set to visible
			if (mBannerAdView_Admob != null) {this.mBannerAdView_Admob.setVisibility(View.GONE);}
			if (mBannerAdView_MAX != null) {this.mBannerAdView_MAX.setVisibility(View.GONE);}

			this.mHouseAdView.setVisibility(View.VISIBLE);

			if (IsAmazonVersion()){
				if (GetLargeAdsOk()){
					// use large
					this.mHouseAdView.setImageResource(banner_Images_Large_a[this.mHouseAdCounter]);
				} else{
					this.mHouseAdView.setImageResource(banner_Images_a[this.mHouseAdCounter]);
				}
			} else {
				if (GetLargeAdsOk()){
					this.mHouseAdView.setImageResource(banner_Images_Large_[this.mHouseAdCounter]);
				} else{
					this.mHouseAdView.setImageResource(banner_Images_[this.mHouseAdCounter]);
				}
			}

			logDebugOnly_i("AIFACTORYLOG_BANNER", "Show HouseAd: " + mPackages[this.mHouseAdCounter]);

			// Removing the runnable before posting keeps at most one refresh pending, so repeated
			// calls do not stack retries.
			if (this.mHouseAdsHandler != null && this.mHouseAdRunnable != null){
				this.mHouseAdsHandler.removeCallbacks(this.mHouseAdRunnable);
				this.mHouseAdsHandler.postDelayed(this.mHouseAdRunnable, millisecs);
			}

			BannerAdLoaded_Specific();
		}
	}
	
	/**
	 * Non-personalised ads are forced when the app always requires them or when a child might be
	 * playing.
	 */
	private boolean getForceNonPersonalisedAds(){
		return (ThisAppForcesNonPersonalisedAds() || getMightBeAChildPlaying());
	}
	
	/**
	 * A possible child means an age from 0 to 17 chosen on the gate, the core age-signal flag, or
	 * a limited or zero advertising ID. An unset age of -1 does not count.
	 */
	private boolean getMightBeAChildPlaying(){
		return ((mAgeSelected < 18 && mAgeSelected >= 0) || mAgeSignals_UseRestrictedAds || mNullAdvertisingID_UseRestrictedAds);
	}


    //--------------------------------
    // Private Types & Constants
    //--------------------------------

    private void loadBannerAd() {

        // Requests a banner from whichever view exists, trying AdMob first, then MAX, then a house
        // banner. Before LoadAllAds it only logs, and when ad requests are barred it shows a house
        // banner for 120 s. AdMob requests carry npa=1 when non-personalised ads are forced, while
        // MAX requests are skipped entirely in that case.
        if (mReadyToGetAds == false) {
            logDebugOnly_i("AIFACTORYLOG_BANNER", "loadBannerAd: Not ready for ads");
        } else if (AllowedToRequestAdsNow() == false) {

            Log.e("AIFACTORYLOG_BANNER", "loadBannerAd AllowedToRequestAdsNow false");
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

            // Returning here schedules no house banner, so the MAX slot stays empty until
            // SetupBannerAd runs again.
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

    /**
     * Hides the house banner and makes any network view visible again. With no house view, all
     * visibilities stay as they are.
     */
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
     * Places the banner for the network in use into container, creating its view on first use and
     * reusing it afterwards, then starts interstitial caching. It falls back to house banners for
     * network 0, banner special mode 1, the webview block, barred ad requests, or the
     * medium-tablet house case.
     */
    protected void SetupBannerAd(ViewGroup container, boolean largeAds) {

        logDebugOnly_i("AIFACTORYLOG_BANNER", "SetupBannerAd");

        if(mReadyToGetAds == false) {
            Log.e("AIFACTORYLOG_BANNER", "SetupBannerAd: Not Ready For Ads");
            return;
        }

        // With no container, only interstitial caching is attempted.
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
            int bucket = getResources().getInteger(R.integer.bucket);
            if (bannerAdInOrientation == false) {
                if(bucket >= 2) {
                    useMediumTablet = true;
                } else if(bucket == 1) {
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
            // The container is cleared and stopHouseAds drops the old house view, so
            // showHouseAd_Banner creates and attaches a fresh one.
            container.removeAllViews();

            // stop house ads, so it refresh
            stopHouseAds();

            // get a new house ad
            showHouseAd_Banner(120000);

        } else if (getNetworkInUseIsAdmob() == true) {

            logDebugOnly_i("AIFACTORYLOG_BANNER", "SetupBannerAd: Admob Banner Setup");
            boolean needToLoadAdmobAd = false;

            // The AdMob view is built once, at leaderboard or standard size, and kept across
            // calls. Later calls only make it visible again.
            if (mBannerAdView_Admob == null) {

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
                        if ((errcode == 3) || (errcode == 9)) {
                            // no fill, try again sooner
                            showHouseAd_Banner(HOUSE_BANNER_REFRESH_TIME_ONLINE); // shorter 20 seconds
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

            // A view can have only one parent, so it is detached from any previous container
            // before being added here.
            ViewParent parent = mBannerAdView_Admob.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mBannerAdView_Admob);
            }
            FrameLayout.LayoutParams adviewparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container.addView(mBannerAdView_Admob, adviewparams);

            // A new view always requests an ad. A reused view requests one only when its last load
            // did not succeed.
            if(needToLoadAdmobAd) {
                loadBannerAd();
            } else {
                if(mBannerLoaded == false) {
                    loadBannerAd();
                }
            }

        } else if(mAdNetworkInUse == 3) {

            if(getForceNonPersonalisedAds() == true) {
                // we are not allowed to request ads
                return;
            }

            logDebugOnly_i("AIFACTORYLOG_BANNER", "SetupBannerAd: MAX Banner Setup");
            boolean needToLoadMaxBannerAd = false;

            // The MAX banner is created once. Its unit is the Amazon unit on Amazon devices,
            // otherwise the medium-tablet unit when chosen above, otherwise the default unit.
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
                // A reused view restarts auto refresh, which pauseBannerAds stops.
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

        // Every path that gets this far also tries to cache an interstitial.
        attemptCacheInterstitial();
    }

    /**
     * Network codes 2, 4 and 7 are served through AdMob.
     */
    protected boolean getNetworkInUseIsAdmob() {
        if((mAdNetworkInUse == 2) || (mAdNetworkInUse == 4) || (mAdNetworkInUse == 7)){
            return true;
        }

        return false;
    }

    /**
     * True when there is no interstitial object to work with. AdMob is never null here because
     * each request loads a new ad. MAX depends on initInterstitials having created
     * mInterstitial_MAX, and any other network counts as null.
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
     * AdMob counts as ready while a loaded ad is held, since mInterstitial_Admob is set on load
     * and cleared on show, dismissal and failure. MAX asks its own object.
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
            if(mInterstitial_MAX.isReady() == true) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts one interstitial load. AdMob builds a request, with npa=1 when non-personalised ads
     * are forced, and on success stores the ad with its full-screen callbacks. MAX calls loadAd,
     * whose result arrives in mInterstitialListener, and is skipped when non-personalised ads are
     * forced.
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

                            // The callbacks clear the reference on show, dismissal and show
                            // failure, so one ad is never shown twice and the next cache attempt
                            // finds nothing ready.
                            mInterstitial_Admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    logDebugOnly_i("AIFACTORYLOG_INTER", "ADMOB DID DISMISS INTERSTITIAL");
                                    mFullScreenAdShowing = false;
                                    ShowActionBar(true);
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
     * Shows a cached interstitial only in the foreground and while ad requests are allowed. The
     * last-interstitial time is set before showing, so the gap counts from the attempt even if the
     * display fails.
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
                        mInterstitial_Admob.show(this);
                    } else if(mAdNetworkInUse == 3) {
                        mInterstitial_MAX.showAd();
                    }
                }
            }
        }
    }

    /**
     * Caches the next interstitial unless something else will fill the next popup. It stops for
     * paid builds, before LoadAllAds, when requests are barred, with no interstitial object, for
     * forced-off or special-mode interstitials, while paused, or when an ad is already cached. It
     * also skips loading if the paid promotion comes next, on the first start at app start, before
     * a cross-promotion screen, or when the bound service has an AIFNET banner for the current
     * moment.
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
            // The counter is raised only for this test and restored just after. With a count of
            // 11, the next popup would be 12, a promotion slot, so nothing is cached.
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
                display = false;
            }

            if (display) {

                // ask AIFNET whether it will show its own banner in this window
                if (mBoundService != null) {

                    // network type: 1 == Google, 2 == Amazon; window type: 1 == startup, 2 == end of win
                    if (GetAIFNET_AreWeAtStartOfApp() == true) {

                        int maxPoints =  mBoundService.TestGetBanner((IsAmazonVersion() == false) ? HelperService.STORE_GOOGLEPLAY : HelperService.STORE_AMAZON, HelperService.MOMENT_STARTUP);
                        if (maxPoints > 0) {
                            logDebugOnly_i("AIFACTORYLOG_INTER", "DONT CACHE INTERSTITIAL, AIFNET COMING (STARTUP)");
                            display = false;
                        } else {
                            logDebugOnly_i("AIFACTORYLOG_INTER", "NO AIFNET THIS TIME (STARTUP)");
                        }

                    } else {

                        int maxPoints = mBoundService.TestGetBanner((IsAmazonVersion() == false) ? HelperService.STORE_GOOGLEPLAY : HelperService.STORE_AMAZON, HelperService.MOMENT_ENDOFWIN);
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

    /**
     * Puts the last interstitial far in the past, so the next gap check passes unless the minimum
     * gap exceeds the current epoch time plus 3,000,000 ms.
     */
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

    /**
     * Stores an explicit time. Callers pass back-dated values to shorten the next wait.
     */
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
     * True only with the Play Store installed, a non-Amazon build, a popup count listed in
     * showPaidPromotionIntervals, and the app agreeing to promote its paid version.
     */
    protected boolean needToShowPaidPromotionDialog() {

        // only show promotion dialogs if they have play store installed
        // and its not the amazon version.
        if(mGooglePlayStoreInstalled == false) return false;
        if(IsAmazonVersion() == true) return false;

        // only on the 4th, 12th, 40th and 100th popup
        boolean show = false;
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



    /**
     * Picks which popup, if any, follows a round, in this priority: paid promotion, minimum-gap
     * check, new-version popup, AIFNET banner, then a network or house interstitial. Each choice
     * is posted to mActivityHandler with a short delay, 1800 ms after a swipe transition, instead
     * of being shown directly. The popup counter rises on every call that passes the early checks,
     * which drives the promotion schedule.
     */
    protected void attemptShowInterstitial(boolean FromScreenSwipe, boolean includeMinimisedAds, boolean betweenRounds, int stage) {

        logDebugOnly_i("AIFACTORYLOG_INTER", "ShowPopupAd called");

        //never show any ads in the paid version
        if (IsVersionPaid())
            return;

        if (!mRunningForeground) {
            logDebugOnly_i("AIFACTORYLOG_INTER", "Cancel ad, not in foreground");
            return;
        }

        if (!betweenRounds) {
            logDebugOnly_i("AIFACTORYLOG_INTER", "Cancel ad, not between rounds");
            return;
        }

        // The startup attempt happens once per activity, because the flag below is set by the
        // first call that gets past the foreground and round checks.
        if (includeMinimisedAds && aStartInterstitialAttempted) {
            logDebugOnly_i("AIFACTORYLOG_INTER", "Cancel ad, we've already done the startup interstitial");
            return;
        }
        aStartInterstitialAttempted = true;

        mShowPopupAdCount++;

        //Special check for paid promotion dialog
        boolean paidPromoDialog = needToShowPaidPromotionDialog();
        if (paidPromoDialog) {
            logDebugOnly_i("AIFACTORYLOG_INTER", "Show PAID PROMO");
            if (mActivityHandler != null) {
                int delay = 20;

                if (FromScreenSwipe && Get_ScreenTransitions())
                    delay = 1800; //delay the popup until the transition is over
                Message msg = mActivityHandler.obtainMessage(MESSAGE_SHOW_PAID_PROMO_POPUP); //this is the special paid promotion message
                mActivityHandler.sendMessageDelayed(msg, delay);
            }
            return;
        }

        //otherwise, we should make sure that our ads have not appeared too recently
        long currenttime = System.currentTimeMillis();

        //if the clock has gone backwards, reset the time of the last interstitial
        if (currenttime < mTimeOfLastInterstitial) {
            resetTimeOfLastInterstitial();
        }

        // For example, with a 300,000 ms gap and the last popup 200 s ago, 200,000 is less than
        // 300,000, so nothing is shown.
        if (currenttime - mTimeOfLastInterstitial < mMinimumTimeBetweenInterstitial) {
            logDebugOnly_i("AIFACTORYLOG_INTER", "LAST POPUP SHOWN TOO RECENTLY: " + String.valueOf((currenttime - mTimeOfLastInterstitial) / 1000) + " seconds ago (" + String.valueOf(mMinimumTimeBetweenInterstitial / 1000) + " sec wait)");
            return;
        }

        //remember the game stage
        mAIFNETGameStage = stage;

        //no popup on the very first startup
        if (mAIFNETGameStage == 0 && mFirstStartup) {
            logDebugOnly_i("AIFACTORYLOG_INTER", "FIRST EVER STARTUP, SO NO POPUP");
            return;
        }

        //Special checks for VERY new version
        boolean needToShowNewVersionPopup = false;
        // The new-version popup counts as this round's popup and resets the gap, but processing
        // continues. It only suppresses the AIFNET and interstitial choices below.
        if (mBoundService != null) {
            needToShowNewVersionPopup = mBoundService.needToShowNewVersionPopup(GetRunCounter(), IsAmazonVersion(), HelperAPIs.getAndroidVersion());
            if (needToShowNewVersionPopup) {
                logDebugOnly_i("AIFACTORYLOG_INTER", "SHOW NEW VERSION POPUP");
                if (mActivityHandler != null) {
                    int delay = 20;

                    if (FromScreenSwipe && Get_ScreenTransitions())
                        delay = 1800; //delay the popup until the transition is over (in a few seconds)
                    Message msg = mActivityHandler.obtainMessage(MESSAGE_SHOW_NEW_VERSION_POPUP); //this is the new version popup message
                    mActivityHandler.sendMessageDelayed(msg, delay);
                }
                setTimeOfLastInterstitial();
            }
        }

        //no interstitials at all when they are forced off
        if (Get_ForceNoInterstitials())
            return;

        //Can we show one of our own adverts right now?
        int chosenInstallable = 0;

        //Special checks for very new version - if chosen then don't
        if (!needToShowNewVersionPopup) {
            if (mBoundService != null) {

                // A stage other than 0, 1 or 2 leaves chosenInstallable at 0, so no AIFNET popup
                // is considered.
                if (mAIFNETGameStage == 0) {
                    chosenInstallable = mBoundService.TestGetBanner(IsAmazonVersion() ? HelperService.STORE_AMAZON : HelperService.STORE_GOOGLEPLAY, HelperService.MOMENT_STARTUP);
                } else if (mAIFNETGameStage == 1 || mAIFNETGameStage == 2) {
                    chosenInstallable = mBoundService.TestGetBanner(IsAmazonVersion() ? HelperService.STORE_AMAZON : HelperService.STORE_GOOGLEPLAY, HelperService.MOMENT_ENDOFWIN);
                }

                if (chosenInstallable >= 1) {
                    logDebugOnly_i("AIFACTORYLOG_INTER", "AIFNET READY, SO SHOW AIFNET NOW");
                    if (mActivityHandler != null) {
                        int delay = 20;

                        if (FromScreenSwipe && Get_ScreenTransitions())
                            delay = 1800; //delay the popup until the transition is over (in a few seconds)
                        Message msg = mActivityHandler.obtainMessage(MESSAGE_SHOW_AIFNET_POPUP); //this is the special AIFNET message
                        mActivityHandler.sendMessageDelayed(msg, delay);
                    }
                    setTimeOfLastInterstitial();
                } else {
                    //request a fresh banner for next time
                    if (mAIFNETGameStage == 0) {
                        mBoundService.GetBanner(IsAmazonVersion() ? HelperService.STORE_AMAZON : HelperService.STORE_GOOGLEPLAY, HelperService.MOMENT_STARTUP, true);
                    } else if (mAIFNETGameStage == 1 || mAIFNETGameStage == 2) {
                        mBoundService.GetBanner(IsAmazonVersion() ? HelperService.STORE_AMAZON : HelperService.STORE_GOOGLEPLAY, HelperService.MOMENT_ENDOFWIN, true);
                    }
                    logDebugOnly_i("AIFACTORYLOG_INTER", "NOT SHOWING AIFNET AT THIS TIME");
                }
            }

            //Are we already showing AIFNET right now?
            if (chosenInstallable == 0 && !needToShowNewVersionPopup && mRunningForeground) {

                //only house ads if ad requests aren't allowed right now
                boolean onlyHouseAds = !AllowedToRequestAdsNow();
                if (onlyHouseAds)
                    Log.e("AIFACTORYLOG_BANNER", "initInterstitials AllowedToRequestAdsNow false");

                if (mAdNetworkInUse == 0) {
                    //Interstitials turned off
                    logDebugOnly_i("AIFACTORYLOG_INTER", "ADNETWORK_OFF, SO HOUSE ADS ONLY");
                    onlyHouseAds = true;
                }

                //See whether we can show a prepared Interstitial right now, if not, show house ad
                boolean housead = true;
                boolean fullWait = false;
                // A cached network ad is used unless only house ads are allowed. Either way, the
                // full gap is charged.
                if (!isInterstitialNull() && isInterstitialReadyToShow()) {
                    fullWait = true;
                    housead = onlyHouseAds;
                } else {
                    logDebugOnly_i("AIFACTORYLOG_INTER", "INTERSTITIAL NOT CACHED YET, SO TRY HOUSE AD");
                    //start caching an interstitial for next time
                    attemptCacheInterstitial();
                    // On MAX with minimised ads allowed, a missing cached ad means no popup at all
                    // this time.
                    if (mAdNetworkInUse == 3 && includeMinimisedAds)
                        return;
                    if (!includeMinimisedAds)
                        fullWait = true;
                }

                if (housead) {
                    //a startup house ad only uses up part of the waiting time
                    if (fullWait) {
                        setTimeOfLastInterstitial();
                    } else {
                        // Back-dating by three fifths leaves two fifths of the gap. With a 300,000
                        // ms gap, the next popup may come 120,000 ms later.
                        setTimeOfLastInterstitial(System.currentTimeMillis() - (mMinimumTimeBetweenInterstitial * 3 / 5));
                    }
                    logDebugOnly_i("AIFACTORYLOG_INTER", "SENT HOUSE INTERSTITIAL MESSAGE TO UI");

                    if (mActivityHandler != null) {
                        int delay = Get_ShortInterstitialDelay();
                        if (FromScreenSwipe && Get_ScreenTransitions())
                            delay = 1800; //delay the popup until the transition is over (in a few seconds)

                        Message msg = mActivityHandler.obtainMessage(MESSAGE_SHOW_HOUSE_INTERSTITIAL);
                        mActivityHandler.sendMessageDelayed(msg, delay);
                    }
                } else {
                    logDebugOnly_i("AIFACTORYLOG_INTER", "SENT INTERSTITIAL MESSAGE TO UI");
                    if (mActivityHandler != null) {
                        int delay = Get_ShortInterstitialDelay();
                        if (FromScreenSwipe && Get_ScreenTransitions())
                            delay = 1800; //delay the popup until the transition is over (in a few seconds)

                        Message msg = mActivityHandler.obtainMessage(MESSAGE_SHOW_INTERSTITIAL);
                        mActivityHandler.sendMessageDelayed(msg, delay);
                    }
                }
            }
        }
    }

    /**
     * Cancels the pending banner refresh and forgets the house view. The view stays in its parent
     * until the container is cleared.
     */
    protected void stopHouseAds() {
        if (mHouseAdsHandler != null && mHouseAdRunnable != null)
            mHouseAdsHandler.removeCallbacks(mHouseAdRunnable);
        mHouseAdView = null;
    }

    /**
     * Stops MAX auto refresh only; AdMob views are left alone.
     */
    protected void pauseBannerAds() {

        logDebugOnly_i("AIFACTORYLOG_BANNER", "Pause Banner Ad Views");

        if (mBannerAdView_MAX != null)
            mBannerAdView_MAX.stopAutoRefresh();
    }
    
    /**
     * Empties the ad container and stops house banners. With destroyAll, every banner and
     * interstitial object is also destroyed and forgotten so it is rebuilt later; otherwise only
     * MAX refresh is paused.
     */
    protected void killAdViews(boolean destroyAll) {

        logDebugOnly_i("AIFACTORYLOG", "killAdViews");
        final ViewGroup TheViewGroup = findViewById(Get_AdContainerID());
        if (TheViewGroup != null)
            TheViewGroup.removeAllViews();
        
        stopHouseAds();

        if (destroyAll) {
            logDebugOnly_i("AIFACTORYLOG_BANNER", "Kill Banner Ad Views");
            if (mBannerAdView_MAX != null) {
                mBannerAdView_MAX.destroy();
                mBannerAdView_MAX = null;
            }

            if (mBannerAdView_Admob != null) {
                mBannerAdView_Admob.destroy();
                mBannerAdView_Admob = null;
            }

            logDebugOnly_i("AIFACTORYLOG_INTER", "Kill Inter Ad Views");
            if (mInterstitial_Admob != null) {
                mInterstitial_Admob = null;
            }

            if (mInterstitial_MAX != null) {
                mInterstitial_MAX.destroy();
                mInterstitial_MAX = null;
            }


        } else {
            pauseBannerAds();
        }
    }

    /**
     * Creates the MAX interstitial object, using the Amazon unit on Amazon devices, and attaches
     * the listener. AdMob needs no object here because loadInterstitial loads one per request.
     * LoadAllAds must have set mReadyToGetAds first.
     */
    protected void initInterstitials() {

        if (!mReadyToGetAds || Get_ForceNoInterstitials())
            return;

        //don't load interstitials if ad requests aren't allowed right now
        if (!AllowedToRequestAdsNow()) {
            Log.e("AIFACTORYLOG_BANNER", "initInterstitials AllowedToRequestAdsNow false");
            return;
        }

        if (!getNetworkInUseIsAdmob()) {

            // Application Lovin Max
            if (mAdNetworkInUse == 3) {
                String interstitialId = Get_InterstitialID();
                if (IsAmazonDevice())
                    interstitialId = Get_InterstitialID_Amazon();
                if (interstitialId != null )
                    mInterstitial_MAX = new MaxInterstitialAd( interstitialId, this );

                //set events for listener
                if (mInterstitial_MAX != null)
                    mInterstitial_MAX.setListener( mInterstitialListener );
            }
        }
    }

    //----------------------------------------------------------------------
    // BANNER AD RECENT HISTORY
    //----------------------------------------------------------------------
    public void addAdToRecentBannerList(final MaxAd ad) {

        // Puts the ad at the front of the history, dropping the oldest when three are held, then
        // saves. Entries [A, B, C] plus D become [D, A, B]. The banner counter advances even for a
        // null ad.
        if (ad != null) {
            if (mRecentAds_AdReviewId.size() >= MAX_RECENT_ADS) {
                mRecentAds_AdCounter.remove(2);
                mRecentAds_AdReviewId.remove(2);
                mRecentAds_Id.remove(2);
                mRecentAds_Network.remove(2);
                mRecentAds_Actions.remove(2);
            }
            mRecentAds_AdCounter.add(0, mBannerCounter);
            mRecentAds_AdReviewId.add(0, ad.getAdReviewCreativeId());
            mRecentAds_Id.add(0, ad.getCreativeId());
            mRecentAds_Network.add(0, ad.getNetworkName());
            mRecentAds_Actions.add(0, 0);
        }
        mBannerCounter++;    //add and increment

        saveRecentBannerList();
    }

    /**
     * Adds counter to the newest entry's action code and saves. Clicks add 10 and pauses add 1, so
     * one click and two pauses give 12.
     */
    public void updateRecentBannerAction(int counter) {

        int newCode = mRecentAds_Actions.get(0);
        newCode += counter;
        mRecentAds_Actions.set(0, newCode);

        saveRecentBannerList();
    }

    /**
     * Each entry is written under keys suffixed with its index, along with the banner counter.
     * Indexes beyond the list size keep whatever was saved before.
     */
    public void saveRecentBannerList() { //count back down from 2 to 0
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
        SharedPreferences.Editor edit = SP.edit();
        for (int i = 2; i >= 0; i--) {
            if (i < mRecentAds_AdReviewId.size()) {
                edit.putInt("mRecentAds_AdCounter_" + String.valueOf(i), mRecentAds_AdCounter.get(i));
                edit.putString("mRecentAds_AdReviewId_" + String.valueOf(i), mRecentAds_AdReviewId.get(i));
                edit.putString("mRecentAds_Id_" + String.valueOf(i), mRecentAds_Id.get(i));
                edit.putString("mRecentAds_Network_" + String.valueOf(i), mRecentAds_Network.get(i));
                edit.putInt("mRecentAds_Actions_" + String.valueOf(i), mRecentAds_Actions.get(i));
            }
        }
        edit.putInt("mBannerCounter", mBannerCounter);
        edit.commit();
    }

    /**
     * Rebuilds all five lists with exactly three entries from the saved keys, defaulting missing
     * values to 0 or null. This is what lets the click and email paths read indexes 0 to 2.
     */
    protected void loadRecentBannerList() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
        mBannerCounter = SP.getInt("mBannerCounter", 0);

        mRecentAds_AdCounter.clear();
        mRecentAds_AdReviewId.clear();
        mRecentAds_Id.clear();
        mRecentAds_Network.clear();
        mRecentAds_Actions.clear();

        for (int i = 0; i < MAX_RECENT_ADS; i++) {
            mRecentAds_AdCounter.add(SP.getInt("mRecentAds_AdCounter_" + String.valueOf(i), 0));
            mRecentAds_AdReviewId.add(SP.getString("mRecentAds_AdReviewId_" + String.valueOf(i), null));
            mRecentAds_Id.add(SP.getString("mRecentAds_Id_" + String.valueOf(i), null));
            mRecentAds_Network.add(SP.getString("mRecentAds_Network_" + String.valueOf(i), null));
            mRecentAds_Actions.add(SP.getInt("mRecentAds_Actions_" + String.valueOf(i), 0));
        }
    }

    //swap two entries of the cross promotion lists
    public void swapIcon(final int from, final int to) {
        // Swaps the same two positions in all five arrays of the current store, so each tile's
        // image, name, package, special code and installed flag stay together. Passing the same
        // index twice changes nothing.
        if (IsAmazonVersion()) {
            int tempValueIn = crossProm_Images_Random_Amazon[from];
            crossProm_Images_Random_Amazon[from] = crossProm_Images_Random_Amazon[to];
            crossProm_Images_Random_Amazon[to] = tempValueIn;

            String tempString = crossProm_Name_Random_Amazon[from];
            crossProm_Name_Random_Amazon[from] = crossProm_Name_Random_Amazon[to];
            crossProm_Name_Random_Amazon[to] = tempString;

            String tempString2 = crossProm_Package_Random_Amazon[from];
            crossProm_Package_Random_Amazon[from] = crossProm_Package_Random_Amazon[to];
            crossProm_Package_Random_Amazon[to] = tempString2;

            int tempValueIn2 = crossProm_Special_Random_Amazon[from];
            crossProm_Special_Random_Amazon[from] = crossProm_Special_Random_Amazon[to];
            crossProm_Special_Random_Amazon[to] = tempValueIn2;

            boolean tempBool = crossProm_Installed_Random_Amazon[from];
            crossProm_Installed_Random_Amazon[from] = crossProm_Installed_Random_Amazon[to];
            crossProm_Installed_Random_Amazon[to] = tempBool;

        } else {
            int tempValueIn = crossProm_Images_Random_GP[from];
            crossProm_Images_Random_GP[from] = crossProm_Images_Random_GP[to];
            crossProm_Images_Random_GP[to] = tempValueIn;

            String tempString = crossProm_Name_Random_GP[from];
            crossProm_Name_Random_GP[from] = crossProm_Name_Random_GP[to];
            crossProm_Name_Random_GP[to] = tempString;

            String tempString2 = crossProm_Package_Random_GP[from];
            crossProm_Package_Random_GP[from] = crossProm_Package_Random_GP[to];
            crossProm_Package_Random_GP[to] = tempString2;

            int tempValueIn2 = crossProm_Special_Random_GP[from];
            crossProm_Special_Random_GP[from] = crossProm_Special_Random_GP[to];
            crossProm_Special_Random_GP[to] = tempValueIn2;

            boolean tempBool = crossProm_Installed_Random_GP[from];
            crossProm_Installed_Random_GP[from] = crossProm_Installed_Random_GP[to];
            crossProm_Installed_Random_GP[to] = tempBool;
        }
    }
    

	//Internal state

	@Override
	protected void prepareMoreGamesLayout() {	
		// Fills the more-games tiles: it marks each game installed or not, computes special codes,
		// shuffles, pulls special entries into the visible slots and then draws the first
		// mTotalCrossPromAds tiles. Setting the flag here cancels any later startup interstitial.
		aStartInterstitialAttempted = true;
        int[] cross_images = crossProm_Images_Random_GP;
        String[] cross_packages = crossProm_Package_Random_GP;
        String[] cross_names = crossProm_Name_Random_GP;
        boolean[] cross_installed = crossProm_Installed_Random_GP;
        int[] cross_special = crossProm_Special_Random_GP;
		if (IsAmazonVersion()) {
			cross_images = crossProm_Images_Random_Amazon;
			cross_packages = crossProm_Package_Random_Amazon;
			cross_names = crossProm_Name_Random_Amazon;
			cross_installed = crossProm_Installed_Random_Amazon;
			cross_special = crossProm_Special_Random_Amazon;
		}
			
		for (int i = 0; i < cross_images.length; ++i)
		{
			// A game counts as installed when its full or free package is present, or its
			// underground variant on that store. Only games that are not installed get a new
			// special code.
			String candidate = "uk.co.zalnovik." + cross_packages[i];
			cross_installed[i] = false;
			
			if (IsAmazonUnderground()) {
				if(packageIsInstalled(candidate + "ultimata", this)) {
					cross_installed[i] = true;
				}
			} else if(packageIsInstalled(candidate, this)) {
				cross_installed[i] = true;	
			} else if(packageIsInstalled(candidate + "free" , this)) {
				cross_installed[i] = true;
			} else {
				cross_special[i] = getGameSpecificHardcodedPushes(candidate);
				// A positive value from the service overrides the hard-coded push.
				int androidSpecialPush = GetSpecialMoreGamesTreatment(candidate + "free");				
				if (androidSpecialPush > 0) {
					cross_special[i] = androidSpecialPush;
				}
			}
			
			// This app's own tile always gets code 3, which also pulls it into the visible slots.
			if (getPackageName().contentEquals(candidate)) {
				cross_special[i] = 3;
			} else if (getPackageName().contentEquals(candidate + "free")) {
				cross_special[i] = 3;				
			}
			
			
		}
	
			Random random = new Random();
			// 2n random swaps: 32 for the 16 Google Play tiles and 26 for the 13 Amazon tiles.
			for(int i=0;i<(cross_images.length * 2);++i)
			{
				swapIcon(random.nextInt(cross_images.length), random.nextInt(cross_images.length));
			}
		
			//ensure existing+new are at the front of the queue
			for (int i = mTotalCrossPromAds; i < cross_images.length; ++i) {
				if (cross_special[i] > 0) {
					for (int j = 0; j < mTotalCrossPromAds; ++j) {
						if (cross_special[j]  == 0) {
							swapIcon(i, j);
							break;
						}
					}
				}
			}
		
		for (int k = 0; k < mTotalCrossPromAds; ++k)
		{				
			ImageButton button = findViewById(crossPromButtons[k]);
			
			button.setImageResource(cross_images[k]);
			button.setOnClickListener(getOnClickListener());

			((TextView) findViewById(crossPromText[k]))
			.setText(cross_names[k]);
			
			if(GetFont() != null)
				((TextView) findViewById(crossPromText[k])).setTypeface(GetFont(), Typeface.BOLD);
		
			
			if (cross_installed[k]) {
				findViewById(crossPromTick[k]).setVisibility(View.VISIBLE);
				// Installed games are drawn faded, at alpha 70 out of 255, with the tick shown.
				button.setAlpha(70);
			}
			else if (cross_special[k] == 1) {
				findViewById(crossPromTick[k]).setVisibility(View.VISIBLE);
				((ImageView) findViewById(crossPromTick[k])).setImageResource(R.drawable.icon_overlay_new);
				button.setAlpha(255);
				
				// Pulsing effect: alpha goes from 1 to 0 while scale goes from 1.0 to 0.9 about
				// the centre, each over 1000 ms, reversing and repeating forever.
				AnimationSet newAnimSet = new AnimationSet(true);
				
				Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
				fadeAnim.setDuration(1000);
				fadeAnim.setStartTime(0);
				fadeAnim.setStartOffset(0);
				fadeAnim.setFillBefore(false);
				fadeAnim.setFillAfter(false);
				fadeAnim.setRepeatCount(Animation.INFINITE);
				fadeAnim.setRepeatMode(Animation.REVERSE);
				
				newAnimSet.addAnimation(fadeAnim);
				
				Animation scaleAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(1000);
				scaleAnim.setStartTime(0);
				scaleAnim.setStartOffset(0);
				scaleAnim.setFillBefore(false);
				scaleAnim.setFillAfter(false);
				scaleAnim.setRepeatCount(Animation.INFINITE);
				scaleAnim.setRepeatMode(Animation.REVERSE);		
				
				newAnimSet.addAnimation(scaleAnim);
				
				scaleAnim.setRepeatCount(Animation.INFINITE);
	   			scaleAnim.setRepeatMode(Animation.REVERSE);

	   			newAnimSet.setStartTime(0);
				
				findViewById(crossPromTick[k]).startAnimation(newAnimSet);
				
			}
			else if (cross_special[k] == 2) {
				findViewById(crossPromTick[k]).setVisibility(View.VISIBLE);
				((ImageView) findViewById(crossPromTick[k])).setImageResource(R.drawable.icon_overlay_new_version);
				button.setAlpha(255);
				
				AnimationSet newAnimSet = new AnimationSet(true);
				
				Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
				fadeAnim.setDuration(1000);
				fadeAnim.setStartTime(0);
				fadeAnim.setStartOffset(0);
				fadeAnim.setFillBefore(false);
				fadeAnim.setFillAfter(false);
				fadeAnim.setRepeatCount(Animation.INFINITE);
				fadeAnim.setRepeatMode(Animation.REVERSE);
				
				newAnimSet.addAnimation(fadeAnim);
				
				Animation scaleAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(1000);
				scaleAnim.setStartTime(0);
				scaleAnim.setStartOffset(0);
				scaleAnim.setFillBefore(false);
				scaleAnim.setFillAfter(false);
				scaleAnim.setRepeatCount(Animation.INFINITE);
				scaleAnim.setRepeatMode(Animation.REVERSE);		
				
				newAnimSet.addAnimation(scaleAnim);
				
				scaleAnim.setRepeatCount(Animation.INFINITE);
	   			scaleAnim.setRepeatMode(Animation.REVERSE);

	   			newAnimSet.setStartTime(0);
				
				findViewById(crossPromTick[k]).startAnimation(newAnimSet);				
			}
			else {
				
				findViewById(crossPromTick[k]).setVisibility(View.INVISIBLE);

				button.setAlpha(255);
				
			}
		}
		
		// The new-version popup can also fire from this screen. Setting the gap here stops an
		// interstitial from following right after it.
		if (mBoundService != null) {
		if ((mBoundService.needToShowNewVersionPopup(GetRunCounter(), IsAmazonVersion(), HelperAPIs.getAndroidVersion()))) {
				logDebugOnly_i("AIFACTORYLOG", "SHOW NEW VERSION POPUP");
				if (mActivityHandler != null) {
					mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_NEW_VERSION_POPUP), Get_ScreenTransitions() ? 800 : 20);
				}
				setTimeOfLastInterstitial();
			};	
		}
		
	}
	
	/**
	 * Maps a tapped button id to its tile slot, 0 when no later slot matches, and opens the store
	 * page for that tile. It links the free edition unless the full one is installed, uses the
	 * underground package on that store, and pins Google Play links to the Play Store app. Nothing
	 * opens when the tile is this app itself.
	 */
	@Override
	protected void processMoreGamesIconClick(int aButtonID) {
		int i = 0;
		if (aButtonID == crossPromButtons[1])
			i = 1;
		else if (aButtonID == crossPromButtons[2])
			i = 2;
		else if (aButtonID == crossPromButtons[3])
			i = 3;
		else if (aButtonID == crossPromButtons[4])
			i = 4;
		else if (aButtonID == crossPromButtons[5])
			i = 5;
		else if (aButtonID == crossPromButtons[6])
			i = 6;
		else if (aButtonID == crossPromButtons[7])
			i = 7;
		else if (aButtonID == crossPromButtons[8])
			i = 8;
		else if (aButtonID == crossPromButtons[9])
			i = 9;
		else if (aButtonID == crossPromButtons[10])
			i = 10;
		else if (aButtonID == crossPromButtons[11])
			i = 11;					
	
		
        String[] cross_packages = crossProm_Package_Random_GP;
		if (IsAmazonVersion())
			cross_packages = crossProm_Package_Random_Amazon;

		Intent fbIntent = new Intent(Intent.ACTION_VIEW);
		String candidateFF = "uk.co.zalnovik." + cross_packages[i] + "free";
		String candidateF = "uk.co.zalnovik." + cross_packages[i];
		String candidateMarket = "market://details?id=uk.co.zalnovik."
				+ cross_packages[i] + "free";
		if (IsAmazonVersion()) {
			candidateMarket = "amzn://apps/android?p=uk.co.zalnovik."
					+ cross_packages[i] + "free";
		}
		else {
			fbIntent.setPackage("com.android.vending");
		}
		
		if (IsAmazonUnderground()) {
			candidateFF = "uk.co.zalnovik." + cross_packages[i] + "ultimata";
			candidateF = "uk.co.zalnovik." + cross_packages[i] + "ultimata";
		}

		boolean installedAlready = false;
		// Compares against this app's own package, so tapping its own tile opens nothing.
		if ((candidateFF.contentEquals(mActivityContext.getPackageName())) || (candidateF.contentEquals(mActivityContext.getPackageName()))) {
			installedAlready = true;
		}
		
		if(packageIsInstalled(candidateF, mActivityContext)) {
			candidateMarket = "market://details?id=uk.co.zalnovik."
					+ cross_packages[i];
			if (IsAmazonVersion()) {
				candidateMarket = "amzn://apps/android?p=uk.co.zalnovik."
						+ cross_packages[i];
			}
			else {
				fbIntent.setPackage("com.android.vending");
			}
		}
		
		if (IsAmazonUnderground()) {
			candidateMarket = "amzn://apps/android?p=uk.co.zalnovik."
					+ cross_packages[i] + "ultimata";
		}

		if (!installedAlready) {
			fbIntent.setData(Uri.parse(candidateMarket + "&referrer=utm_source%3D"
					+ Get_AppName() + "%26utm_campaign%3Dmoregames"));
			fbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
			safedk_AIFBase_startActivity_da965a986d77db4f6ec6d640d6333a47(this, fbIntent);
			} catch (Exception e) {}
			
		}
	}

	/**
	 * Adds the long-press options to the privacy dialog: forcing floating dialogs on or off,
	 * deleting Firebase data, and emailing the recent ad history. A banner-height square spacer is
	 * added in every case. The floating toggles override getUsingNonFloatingDialogs and dismiss
	 * the dialog.
	 */
	private void addFirebaseDeleteLink(float aTextScale, LinearLayout layout, final int index) {
		if (mLongClickPrivacy) {
			TextView floatingOnText = new TextView(this);
			LinearLayout.LayoutParams floatingOnParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			floatingOnParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			floatingOnText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			floatingOnText.setClickable(true);
			floatingOnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, aTextScale);
			floatingOnText.setTextColor(Color.BLACK);
			floatingOnText.setLayoutParams(floatingOnParams);
			// Padding is half the text size, so 30 px text gets 15 px above and below.
			int padding = ((int) aTextScale) / 2;
			floatingOnText.setPadding(0, padding, 0, padding);
			floatingOnText.setText(R.string.force_floating_dialog_on);
			OnClickListener onClickListener = new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					PlayButtonSFX();
					mForceFloatingDialogsOff = false;
					mForceFloatingDialogsOn = true;
					removeDialog(index);
				}	
			};
			floatingOnText.setOnClickListener(onClickListener);
			
			layout.addView(floatingOnText);		
			
			TextView floatingOffText = new TextView(this);
			LinearLayout.LayoutParams floatingOffParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			floatingOffParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			floatingOffText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			floatingOffText.setClickable(true);
			floatingOffText.setTextSize(TypedValue.COMPLEX_UNIT_PX, aTextScale);
			floatingOffText.setTextColor(Color.BLACK);
			floatingOffText.setLayoutParams(floatingOffParams);
			floatingOffText.setPadding(0, 0, 0, padding);
			floatingOffText.setText(R.string.force_floating_dialog_off);
			OnClickListener onClickListener2 = new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					PlayButtonSFX();
					mForceFloatingDialogsOff = true;
					mForceFloatingDialogsOn = false;
					removeDialog(index);
				}	
			};
			floatingOffText.setOnClickListener(onClickListener2);
			
			layout.addView(floatingOffText);
		}
		
		if ((IsVersionPaid() == false) && (mLongClickPrivacy)) {


			TextView deleteFirebaseText = new TextView(this);
			LinearLayout.LayoutParams deleteFirebaseParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			deleteFirebaseParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			deleteFirebaseText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			deleteFirebaseText.setClickable(true);
			deleteFirebaseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, aTextScale);
			deleteFirebaseText.setTextColor(Color.BLACK);
			deleteFirebaseText.setLayoutParams(deleteFirebaseParams);
			int padding2 = ((int) aTextScale) / 2;
			deleteFirebaseText.setPadding(0, padding2, 0, padding2);
			deleteFirebaseText.setText(R.string.delete_firebase_data);
			OnClickListener onClickListener3 = new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					PlayButtonSFX();
					showDialog(BASE_DIALOG_FIREBASE_DELETE);
				}	
			};
			deleteFirebaseText.setOnClickListener(onClickListener3);
			
			layout.addView(deleteFirebaseText);
		}
		
		if ((IsVersionPaid() == false) && (mLongClickPrivacy)) {


			TextView emailText = new TextView(this);
			LinearLayout.LayoutParams emailClearParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			emailClearParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			emailText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			emailText.setClickable(true);
			emailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, aTextScale);
			emailText.setTextColor(Color.BLACK);
			emailText.setLayoutParams(emailClearParams);
			emailText.setPadding(0, 0, 0, 0);
			emailText.setText(R.string.email_last_ad_data);
			OnClickListener onClickListener4 = new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					PlayButtonSFX();
					
					Intent intent=new Intent(Intent.ACTION_SEND);
			        intent.setData(Uri.parse("mailto:"));

			        // The dump covers three banner entries plus the last interstitial. It reads
			        // indexes 0 to 2, which loadRecentBannerList guarantees exist.
			        String fullDump = "";
			        for (int i = 0; i < MAX_RECENT_ADS; ++i) {
			        	fullDump += "[[\n";
			        	fullDump += "<<! " + mRecentAds_AdCounter.get(i).toString() + " !>>\n";
			        	fullDump += "<<! " + mRecentAds_AdReviewId.get(i) + " !>>\n";
			        	fullDump += "<<! " + mRecentAds_Id.get(i) + " !>>\n";
			        	fullDump += "<<! " + mRecentAds_Network.get(i) + " !>>\n";
			        	fullDump += "<<! " + mRecentAds_Actions.get(i).toString() + " !>>\n";			        	
			        	fullDump += "]]\n\n\n";
			        	
			        }
			        fullDump += "Inter:\n\n <<! " + mLastInterShownNetwork + " !>>\n<<! " + mLastInterShownID + " !>>\n<<! " + mLastInterShownID2 + " !>>\n";
			        
			        intent.putExtra(Intent.EXTRA_TEXT, fullDump);
			        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@gamestudio.example"});
			        intent.putExtra(Intent.EXTRA_SUBJECT, "Ad Information");
			        
			        intent.setType("text/plain");
			        safedk_AIFBase_startActivity_da965a986d77db4f6ec6d640d6333a47(AIFBase.this, Intent.createChooser(intent, "Send email..."));
				}	
			};
			emailText.setOnClickListener(onClickListener4);
			
			layout.addView(emailText);
		}
		
		int height =  getResources().getDimensionPixelSize(R.dimen.banner_height);        
		final FrameLayout.LayoutParams aParams = new FrameLayout.LayoutParams(
				height, height);
		
		aParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		FrameLayout bannerFrame = new FrameLayout(AIFBase.this);	
		
		bannerFrame.setLayoutParams(aParams);
		layout.addView(bannerFrame);
	}
	
	/**
	 * Runs each time the house interstitial dialog is shown. It restarts the close control and
	 * sets the image for the current rotation position, in landscape or portrait.
	 */
	protected void onPrepareDialog_Base(int aID, Dialog aDialog) {
		switch(aID)
		{
			case BASE_DIALOG_HOUSE_INTERSTITIAL:
			{

				if (mInterstitialDialog_CountDownTimer != null) {
					mInterstitialDialog_CountDownTimer.cancel();
				}
				mInterstitalDialog_Final = aDialog;
									
				aDialog.findViewById(R.id.close_text).setVisibility(View.VISIBLE);
				aDialog.findViewById(R.id.close).setVisibility(View.INVISIBLE);
				
				if (mQuickHouseInter) {
					((TextView) mInterstitalDialog_Final.findViewById(R.id.close_text))
					.setVisibility(View.INVISIBLE);
					((ImageView) mInterstitalDialog_Final.findViewById(R.id.close))
					.setVisibility(View.VISIBLE);
				} else {
					// Five seconds with one-second ticks. (millisUntilFinished + 999) / 1000
					// rounds up, so 4,999 ms shows 5 and 3,001 ms shows 4. The close icon appears
					// on finish.
					mInterstitialDialog_CountDownTimer = new CountDownTimer(5000, 1000) {
						public void onTick(long millisUntilFinished) {
							if(mInterstitalDialog_Final != null )
							{
								((TextView) mInterstitalDialog_Final.findViewById(R.id.close_text))
								.setText(String.valueOf((millisUntilFinished + 999) / 1000));
							}
						}
	
						public void onFinish() {
							if(mInterstitalDialog_Final != null )
							{
								((TextView) mInterstitalDialog_Final.findViewById(R.id.close_text))
								.setVisibility(View.INVISIBLE);
								((ImageView) mInterstitalDialog_Final.findViewById(R.id.close))
								.setVisibility(View.VISIBLE);
							}
						}
					}.start();		
				}
				
				
				// The image index takes two steps, from counter to order array to image array,
				// matching the package that houseAdClick opens for the same counter.
				if (IsAmazonVersion()) {
					if (mInLandscape) {
						((ImageView) aDialog.findViewById(R.id.ad)).
						setImageResource(inter_Images_Landscape_a[inter_order_a[mHouseAdCounter_Inter]]);
					}
					else {
						((ImageView) aDialog.findViewById(R.id.ad)).
						setImageResource(inter_Images_a[inter_order_a[mHouseAdCounter_Inter]]);
					}
				} else {
					if (mInLandscape) {
						((ImageView) aDialog.findViewById(R.id.ad)).
						setImageResource(inter_Images_Landscape_[inter_order_[mHouseAdCounter_Inter]]);
					}
					else {
						((ImageView) aDialog.findViewById(R.id.ad)).
						setImageResource(inter_Images_[inter_order_[mHouseAdCounter_Inter]]);
					}
				}	
				
				break;
			}		            
		}
	}
	


    //order of house ads.


    @Override
    protected Dialog onCreateDialog_Base (final int dialogID) {

        //If the base version has the dialog ID return it. Otherwise, move on to checking this class.
        final Dialog last_dialog = super.onCreateDialog_Base(dialogID);
        // Core dialogs take precedence, so this method only builds IDs the core class returns null
        // for. It works in two passes: first layout, background and font for each ID, then click
        // handlers. Every dialog is removed on cancel, so it is rebuilt fresh next time.
        if (last_dialog != null) {
            return last_dialog;
        }

        Dialog dialog = null;

        switch (dialogID) {

            case BASE_DIALOG_PRIVACY_BASIC: {
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_privacy_basic);
                dialog.setCancelable(false);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());


                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.YesButton)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.Text_Privacy)).setTypeface(GetFont(), Typeface.BOLD);
                }

                ((TextView) dialog.findViewById(R.id.Text_Privacy)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) dialog.findViewById(R.id.Text_Privacy)).setLinkTextColor(Color.BLUE);
            }
            break;

            case BASE_DIALOG_PRIVACY_AND_ADS_LINK_CCPA: {

                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_privacy_ads_ccpa_link);
                dialog.setCancelable(false);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());

                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text1)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.Text_Privacy)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.CCPA)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.PersonalisedAds)).setTypeface(GetFont(), Typeface.BOLD);
                }

                //hide the CCPA button for non US players when the CMP area is hidden
                if (AdmobGDPRRegion() == 1 && GetCCPAHideCMPArea() == 1 && isInUSA() == false) {
                    dialog.findViewById(R.id.CCPA).setVisibility(View.GONE);
                }

                ((TextView) dialog.findViewById(R.id.Text_Privacy)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) dialog.findViewById(R.id.Text_Privacy)).setLinkTextColor(Color.BLUE);

                if (mLongClickPrivacy) {
                    dialog.findViewById(R.id.PersonalisedAds).setVisibility(View.GONE);
                }


                if (mLongClickPrivacy) {//tap and hold privacy
                    addFirebaseDeleteLink(((TextView) dialog.findViewById(R.id.Text1)).getTextSize(),dialog.findViewById(R.id.RootView), BASE_DIALOG_PRIVACY_AND_ADS_LINK_CCPA);
                }


            }
            break;

            case BASE_DIALOG_CCPA_1: {
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_ccpa_explain);


                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());

                dialog.setCancelable(true);

                //keep the scroll bar always visible
                if (dialog.findViewById(R.id.ScrollView) != null) {
                    dialog.findViewById(R.id.ScrollView).setScrollbarFadingEnabled(false);
                }

                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.TextTitle)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.Text_Privacy)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.Text_CCPA_Opt_Out)).setTypeface(GetFont(), Typeface.BOLD);
                }

                //Make Text_Privacy into a link.
                ((TextView) dialog.findViewById(R.id.Text_Privacy)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) dialog.findViewById(R.id.Text_Privacy)).setLinkTextColor(Color.BLUE);
            }
            break;

            case BASE_DIALOG_NON_PERSONALISED_ADS:
            case BASE_DIALOG_CCPA_2: {
                //generic dialog for CCPA footer.
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_base_prompt);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());


                dialog.setCancelable(false);

                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(), Typeface.BOLD);
                }
            }
            break;
            case BASE_DIALOG_PAID_VERSION_INSTALLED: {
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_base_prompt);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());


                dialog.setCancelable(false);

                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(), Typeface.BOLD);
                }
            }
            break;

            case BASE_DIALOG_PAID_PROMO:
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_paid_promo);
                dialog.setCancelable(true);

                ((TextView) dialog.findViewById(R.id.Text)).setText(getPaidPromoText());

                String t_for_promo = getApplicationContext().getPackageName();
                // Takes the package name minus its first 16 and last 4 characters. A 25-character
                // name such as "uk.co.zalnovik." plus nine more characters yields characters 16
                // to 20. Names shorter than 20 characters make substring throw.
                String t_package_ = t_for_promo.substring(16, t_for_promo.length() - 4);

                //set to amzn image, or use the google one, depending on version
                if (IsAmazonVersion()) {

                    for (int i = 0; i < crossProm_Package_Random_Amazon.length; i++) {
                        if (t_package_.contentEquals(crossProm_Package_Random_Amazon[i])) {
                            ((ImageView) dialog.findViewById(R.id.ImageView01)).setImageResource(crossProm_Images_Random_Amazon[i]);
                            break;
                        }
                    }

                } else {

                    for (int i = 0; i < crossProm_Package_Random_GP.length; i++) {
                        if (t_package_.contentEquals(crossProm_Package_Random_GP[i])) {
                            ((ImageView) dialog.findViewById(R.id.ImageView01)).setImageResource(crossProm_Images_Random_GP[i]);
                            break;
                        }
                    }

                }


                //CLICK THE BUTTON, handled in code below.
                LinearLayout parent3 = dialog.findViewById(R.id.RootView);
                parent3.setBackgroundResource(GetDialogBackground());


                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.PaidButton)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.NoButton)).setTypeface(GetFont(), Typeface.BOLD);
                }


                break;

            case BASE_DIALOG_AGE_GATE: {
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_age_gate);
                dialog.setCancelable(false);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());


                ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                ((TextView) dialog.findViewById(R.id.Text2)).setTypeface(GetFont(), Typeface.BOLD);
                ((TextView) dialog.findViewById(R.id.Age)).setTypeface(GetFont(), Typeface.BOLD);
                ((TextView) dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(), Typeface.BOLD);

                ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(10);

                ((TextView) dialog.findViewById(R.id.Age)).setText(R.string.how_old_are_you_slider);
                ((TextView) dialog.findViewById(R.id.Age)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) dialog.findViewById(R.id.Text)).getTextSize());
                dialog.findViewById(R.id.ContinueButton).setVisibility(View.INVISIBLE);
            }
            break;

            case BASE_DIALOG_HOUSE_INTERSTITIAL: {
                dialog = new Dialog(this, GetDialogStyle());
                if (mInLandscape) {
                    dialog.setContentView(R.layout.dialog_house_interstitial_landscape);
                } else {
                    dialog.setContentView(R.layout.dialog_house_interstitial);
                }

                dialog.setCancelable(false);
            }
            break;
            case BASE_DIALOG_FIREBASE_DELETE: {
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_base_yesno);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());

                ((TextView) dialog.findViewById(R.id.Text)).setText(R.string.delete_firebase_data_body);

                dialog.setCancelable(true);

                //font
                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.YesButton)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.NoButton)).setTypeface(GetFont(), Typeface.BOLD);
                }
            }
            break;
            case BASE_DIALOG_FIREBASE_DELETE_FAIL:
            case BASE_DIALOG_FIREBASE_DELETE_SUCCESS: {
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_base_prompt);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());

                dialog.setCancelable(false);

                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(), Typeface.BOLD);
                }
            }
            break;


        }//switch(dialogID)


        // Removing the dialog on cancel makes the next showDialog recreate it instead of reusing a
        // stale instance.
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    removeDialog(dialogID);
                }
            });


            //ACTION BUTTONS
            switch (dialogID) {
                case BASE_DIALOG_PAID_PROMO:
                    dialog.findViewById(R.id.PaidButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            openStoreURLForPaidApp();
                        }
                    });

                    dialog.findViewById(R.id.NoButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();

                            removeDialog(dialogID);
                            // Declining the promotion starts caching the interstitial that the
                            // promotion held back.
                            attemptCacheInterstitial();
                        }
                    });
                    break;

                // Accepting the basic privacy notice unlocks the game and saves the choice. Ads
                // start here only if the intro screen has already been left; otherwise
                // AfterIntroScreenExit starts them.
                case BASE_DIALOG_PRIVACY_BASIC: {
                    dialog.findViewById(R.id.YesButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                            mPrivacyShown_US = true;
                            UnlockGame();

                            SaveAppSettings();

                            mOrientationChange = false;

                            if (mIntroScreenExitedOnce) {
                                InitAdSDKs();
                            }
                        }
                    });
                }
                break;

                case BASE_DIALOG_PRIVACY_AND_ADS_LINK_CCPA:
                    //link to CCPA explain
                    dialog.findViewById(R.id.CCPA).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();

                            showDialog(BASE_DIALOG_CCPA_1);
                        }
                    });

                    //Show Google CMP
                    dialog.findViewById(R.id.PersonalisedAds).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();

                            // In region 1, the current ad views are destroyed and the UMP form is
                            // opened. In any other region, including unknown, the non-personalised
                            // ads notice is shown.
                            if (AdmobGDPRRegion() == 1) {
                                if (mConsentInformation != null && mConsentInformation.isConsentFormAvailable()) {
                                    killAdViews(true);

                                    //bring up CMP form.
                                    loadForm(false);
                                } else {
                                    showConsentFormNotAvailableToast();
                                }
                            } else {
                                //US: PRIVACY_SCREEN_CCPA
                                showDialog(BASE_DIALOG_NON_PERSONALISED_ADS);
                            }
                        }
                    });

                    //DISMISS
                    dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                            SaveAppSettings();
                        }
                    });

                    break;

                case BASE_DIALOG_NON_PERSONALISED_ADS: {
                    String m = getString(R.string.privacy_and_ads_text_3_usa);
                    ((TextView) dialog.findViewById(R.id.Text)).setText(m);

                    dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                        }
                    });
                }
                break;

                case BASE_DIALOG_CCPA_2: {
                    String m = getString(R.string.ccpa_explain_2_new);
                    m = m + getString(R.string.ccpa_explain_3_new);

                    ((TextView) dialog.findViewById(R.id.Text)).setText(m);

                    dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                        }
                    });
                }
                break;

                case BASE_DIALOG_CCPA_1: {

                    dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                        }
                    });

                    //No Thanks, Privacy Protected
                    dialog.findViewById(R.id.Text_CCPA_Opt_Out).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();

                            // The opt-out is saved and pushed to the SDKs at once through
                            // setCCPAFlags, before the footer is shown.
                            mUserHasOptedOut_CCPA = true;
                            SaveAppSettings();
                            setCCPAFlags();

                            //show CCPA Fotter
                            showDialog(BASE_DIALOG_CCPA_2);

                        }
                    });

                }
                break;


                case BASE_DIALOG_AGE_GATE:
                    final Dialog final_dialog_age = dialog;
                    ((SeekBar) dialog.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only user moves count, so the starting progress of 10 set at
                            // creation is never taken as an answer.
                            if (fromUser) {

                                mAgeSelected_temp = progress;

                                String s = String.valueOf(progress);
                                s = s + " " + getString(R.string.years);

                                // Label: 12 or under shows a fixed phrase, 60 or more shows 60+,
                                // and anything else shows the number, so 25 reads as 25 years.
                                if (progress <= 12) {
                                    s = getString(R.string.how_old_are_you_12orunder);
                                } else if (progress >= 60) {
                                    s = "60+ " + getString(R.string.years);
                                }

                                ((TextView) final_dialog_age.findViewById(R.id.Age)).setText(s);
                                ((TextView) final_dialog_age.findViewById(R.id.Age)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.0f * ((TextView) final_dialog_age.findViewById(R.id.Text)).getTextSize() / 2.0f);
                                final_dialog_age.findViewById(R.id.ContinueButton).setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });


                    dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Continue does nothing until the slider has been moved; the chosen
                            // age then shapes the consent request. An age of 15 marks a possible
                            // child and tags the request as under 16, while 17 marks a possible
                            // child only.
                            if (mAgeSelected_temp >= 0) {
                                mAgeSelected = mAgeSelected_temp;
                                removeDialog(dialogID);
                                PlayButtonSFX();
                                requestGoogleCMP();
                            }
                        }
                    });
                    break;

                case BASE_DIALOG_HOUSE_INTERSTITIAL:
                    dialog.findViewById(R.id.ad).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (IsAmazonVersion()) {
                                houseAdClick(inter_order_a[mHouseAdCounter_Inter]);
                            } else {
                                houseAdClick(inter_order_[mHouseAdCounter_Inter]);
                            }

                            if (mInterstitialDialog_CountDownTimer != null) {
                                mInterstitialDialog_CountDownTimer.cancel();
                            }
                        }

                    });

                    dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeDialog(dialogID);

                            if (mInterstitialDialog_CountDownTimer != null) {
                                mInterstitialDialog_CountDownTimer.cancel();
                            }
                        }

                    });

                    break;


                case BASE_DIALOG_FIREBASE_DELETE:
                    dialog.findViewById(R.id.YesButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //Privacy - Clear Firebase data
                            PlayButtonSFX();
                            // Crashlytics collection is turned off first. The installation
                            // deletion runs asynchronously and shows the success or failure dialog
                            // when it completes, while the yes/no dialog closes at once.
                            if (FirebaseCrashlytics.getInstance() != null) {

                                //disable firebase crashlytics
                                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);

                                FirebaseInstallations.getInstance().delete()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    //show ok dialog
                                                    showDialog(BASE_DIALOG_FIREBASE_DELETE_SUCCESS);
                                                } else {
                                                    //show BAD dialog
                                                    showDialog(BASE_DIALOG_FIREBASE_DELETE_FAIL);
                                                }
                                            }
                                        });
                            }

                            removeDialog(dialogID);//remove yes/no
                        }
                    });
                    dialog.findViewById(R.id.NoButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                        }
                    });

                    break;

                case BASE_DIALOG_FIREBASE_DELETE_SUCCESS:
                    ((TextView) dialog.findViewById(R.id.Text)).setText(R.string.delete_firebase_data_success);

                    dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                        }
                    });
                    break;

                case BASE_DIALOG_FIREBASE_DELETE_FAIL:
                    ((TextView) dialog.findViewById(R.id.Text)).setText(R.string.delete_firebase_data_fail);

                    dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                        }
                    });

                    break;


                case BASE_DIALOG_PAID_VERSION_INSTALLED:
                    ((TextView) dialog.findViewById(R.id.Text)).setText(R.string.paid_version_installed);

                    dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);

                            showNewNamePopup();

                        }
                    });

                    break;

            }


        }

        return dialog;
    }




	/**
	 * Handles popups and startup steps posted to mActivityHandler, after the core class has seen
	 * the message. It always returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		super.handleMessage(msg);

		switch (msg.what) {
		case MESSAGE_SHOW_AIFNET_POPUP:
			// show house ad banner
			if(mBoundService!=null){
				if(mRunningForeground){

					if(mAIFNETGameStage==0){
						mBoundService.GetBanner((!IsAmazonVersion() ? HelperService.STORE_GOOGLEPLAY : HelperService.STORE_AMAZON), HelperService.MOMENT_STARTUP, false);
					}
					else if(mAIFNETGameStage==1 || mAIFNETGameStage==2){
						mBoundService.GetBanner((IsAmazonVersion() ? HelperService.STORE_AMAZON : HelperService.STORE_GOOGLEPLAY), HelperService.MOMENT_ENDOFWIN, false);

					}

				}
			}
			// After an AIFNET or new-version popup, the next interstitial is cached.
			attemptCacheInterstitial();
			break;
		case MESSAGE_SHOW_PAID_PROMO_POPUP:
			showDialog(BASE_DIALOG_PAID_PROMO);
			break;
		case MESSAGE_SHOW_NEW_VERSION_POPUP:
			// new version popup
			if(mBoundService!=null){
				if(mRunningForeground){

					mBoundService.showNewVersionPopup(GetRunCounter(), IsAmazonVersion(), HelperAPIs.getAndroidVersion());
				}
			}
			attemptCacheInterstitial();
			break;
 		case MESSAGE_SHOW_INTERSTITIAL:
			showInterstitial();
			break;
		case HelperService.MESSAGE_AIFNET_READY:
			logDebugOnly_i("AIFACTORYLOG_AIFNET", "AIFNET READY");

			// On AIFNET ready the server settings take over: the ad modes, the webview block on
			// Android P, and the interstitial timings. afterAIFNETInit then continues startup,
			// whether AIFNET succeeded or failed.
			mBannerSpecialTreatment = GetSpecialAdMode(true);
			mInterSpecialTreatment = GetSpecialAdMode(false);

			if(HelperAPIs.getAndroidVersion()==Build.VERSION_CODES.P){
				if(GetAIFNETParameter(33)>0){
					File file = this.getDir("webview", MODE_PRIVATE);
					if(file!=null){
						String variationFilePath = file.getPath() + "/variations_seed";
						File f = new File(variationFilePath);
						if(f.exists())mBlockBannersDueToWebViewBug = true;

						String variationFilePath2 = file.getPath() + "/variations_seed_new";
						File f2 = new File(variationFilePath2);
						if(f2.exists())mBlockBannersDueToWebViewBug = true;
					}
				}
			}

			// The getters convert server seconds to milliseconds, so 180 becomes 180,000.
			mMinimumTimeBeforeFirstInterstitial = GetAIFNET_AdStart();
			mMinimumTimeBetweenInterstitial = GetAIFNET_AdRepeat();

			if(isInDebugMode()){
				mMinimumTimeBetweenInterstitial = 0;
			}

			logDebugOnly_i("AIFACTORYLOG_AIFNET", "INTERSTITIAL TIMES: "+String.valueOf(mMinimumTimeBeforeFirstInterstitial)+" / "+String.valueOf(mMinimumTimeBetweenInterstitial));

			afterAIFNETInit();
			break;


		case HelperService.MESSAGE_AIFNET_FAILED:
			logDebugOnly_i("AIFACTORYLOG_AIFNET", "AIFNET FAILED");

			afterAIFNETInit();
			break;


			case MESSAGE_INIT_AIFNET:
				initAIFNET();
				break;

			case MESSAGE_SHOW_HOUSE_INTERSTITIAL:
				showHouseAd_Inter();
				break;

			// Unlocks the game when consent or the privacy notice allows play. Otherwise it locks
			// the game and asks for the basic privacy dialog.
			case MESSAGE_PROCEED_TO_UNLOCK_GAME:
				if(isInDebugMode()){
					logDebugOnly_v("AIFACTORYLOG_INIT", "MESSAGE_PROCEED_TO_UNLOCK_GAME: Cached consent status = "+String.valueOf(mCachedConsentStatus));
				}
				if(GetOkToPlayGame()){
					UnlockGame();
					if(mIntroScreenExitedOnce){
						InitAdSDKs();
					}
				}
				else {
					LockGame();
					if(mActivityHandler!=null)mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_SHOW_PRIVACY_US));
				}
				break;

			case MESSAGE_SHOW_PRIVACY_US:
				showDialog(BASE_DIALOG_PRIVACY_BASIC);
				break;
			default:

		}

		return false;
	}


	/**
	 * Returns 3 for related games this app should push in the more-games grid, decided by
	 * substrings of this app's package, and 0 otherwise. Branches are checked in order, so a
	 * package containing several names uses the first one that matches.
	 */
	public int getGameSpecificHardcodedPushes(String packageName){
		String strPackageName = getPackageName();

		if(strPackageName.contains("spades")){
			if(packageName.contentEquals("uk.co.zalnovik.hearts"))return 3;
			if(packageName.contentEquals("uk.co.zalnovik.euchre"))return 3;
			if(packageName.contentEquals("uk.co.zalnovik.ginrummy"))return 3;
			if(packageName.contentEquals("uk.co.zalnovik.solitaire"))return 3;

		}
		else if(strPackageName.contains("backgammon")){

			if(packageName.contentEquals("uk.co.zalnovik.solitaire"))return 3;
		}
		else if(strPackageName.contains("euchre")){
			if(packageName.contentEquals("uk.co.zalnovik.ginrummy"))return 3;
			if(packageName.contentEquals("uk.co.zalnovik.spades"))return 3;
			if(packageName.contentEquals("uk.co.zalnovik.hearts"))return 3;
			if(packageName.contentEquals("uk.co.zalnovik.solitaire"))return 3;
		}
		else if(strPackageName.contains("ginrummy")){
			if(packageName.contentEquals("uk.co.zalnovik.hearts"))return 3;
			if(packageName.contentEquals("uk.co.zalnovik.spades"))return 3;
			if(packageName.contentEquals("uk.co.zalnovik.euchre"))return 3;
			if(packageName.contentEquals("uk.co.zalnovik.solitaire"))return 3;
		}
		else if(strPackageName.contains("hearts")){
			if(packageName.contentEquals("uk.co.zalnovik.spades"))return 3;
			if(packageName.contentEquals("uk.co.zalnovik.ginrummy"))return 3;
			if(packageName.contentEquals("uk.co.zalnovik.euchre"))return 3;
			if(packageName.contentEquals("uk.co.zalnovik.solitaire"))return 3;
		}
		return 0;
	}



	/**
	 * Returns 100 when banners don't fit and -1 without the service. Otherwise it returns the
	 * server parameter chosen by the first matching package substring, or the subclass default
	 * when the server value is -1.
	 */
	protected int GetPopupAdPercentage_Start(){
		if(isTooSmallForBannerAds()){
			return 100;
		}
		else if(mBoundService!=null){

			int nResult = -1;

			String strPackageName = getPackageName();
			int nAIFNETQuery;
			if(strPackageName.contains("chess")){
				nAIFNETQuery = 20;
			}
			else if(strPackageName.contains("checkers")){
				nAIFNETQuery = 22;
			}
			else if(strPackageName.contains("spades")){
				nAIFNETQuery = 6;
			}
			else if(strPackageName.contains("ginrummy")){
				nAIFNETQuery = 10;
			}
			else if(strPackageName.contains("hearts")){
				nAIFNETQuery = 26;
			}
			else if(strPackageName.contains("backgammon")){
				nAIFNETQuery = 25;
			}
			else if(strPackageName.contains("euchre")){
				nAIFNETQuery = 29;
			}
			else if(strPackageName.contains("solitaire")){
				nAIFNETQuery = 21;
			}
			else if(strPackageName.contains("zalnovik.rr")){
				nAIFNETQuery = 24;
			}
			else if(strPackageName.contains("sudoku")){
				nAIFNETQuery = 28;
			}
			else {
				nAIFNETQuery = GetAIFNET_StartPop();
			}

			nResult = mBoundService.GetAIFNETParameter(nAIFNETQuery);

			if(nResult==-1)nResult = GetAIFNET_Default_StartPop();

			return nResult;
		}
		return -1;

	}


	/**
	 * Same structure as the start version, with different parameter indexes and the GetAIFNET_Pop
	 * and Default_Pop fallbacks.
	 */
	protected int GetPopupAdPercentage(){

		if(isTooSmallForBannerAds()){
			return 100;
		}
		else if(mBoundService!=null){


			int nResult = -1;

			String strPackageName = getPackageName();
			int nAIFNETQuery;
			if(strPackageName.contains("chess")){
				nAIFNETQuery = 5;
			}
			else if(strPackageName.contains("checkers")){
				nAIFNETQuery = 4;
			}
			else if(strPackageName.contains("spades")){
				nAIFNETQuery = 6;
			}
			else if(strPackageName.contains("ginrummy")){
				nAIFNETQuery = 10;
			}
			else if(strPackageName.contains("hearts")){
				nAIFNETQuery = 9;
			}
			else if(strPackageName.contains("backgammon")){
				nAIFNETQuery = 8;
			}
			else if(strPackageName.contains("euchre")){
				nAIFNETQuery = 12;
			}
			else if(strPackageName.contains("solitaire")){
				nAIFNETQuery = 3;
			}
			else if(strPackageName.contains("zalnovik.rr")){
				nAIFNETQuery = 7;

			}
			else if(strPackageName.contains("sudoku")){
				nAIFNETQuery = 11;

			}
			else {
				nAIFNETQuery = GetAIFNET_Pop();
			}

			nResult = mBoundService.GetAIFNETParameter(nAIFNETQuery);

			if(nResult==-1)nResult = GetAIFNET_Default_Pop();


			return nResult;

		}

		return -1;

	}

	/**
	 * Unlike GetPopupAdPercentage, there is no small-screen override and the default is 0. A
	 * package matching none of the names uses parameter 3.
	 */
	protected int GetPopupAdPercentage_AfterHand(){

		if(mBoundService!=null){


			int nResult = -1;

			String strPackageName = getPackageName();
			int nAIFNETQuery = 3;
			if(strPackageName.contains("chess")){
				nAIFNETQuery = 5;
			}
			else if(strPackageName.contains("checkers")){
				nAIFNETQuery = 4;
			}
			else if(strPackageName.contains("spades")){
				nAIFNETQuery = 23;
			}
			else if(strPackageName.contains("ginrummy")){
				nAIFNETQuery = 27;
			}
			else if(strPackageName.contains("hearts")){
				nAIFNETQuery = 17;
			}
			else if(strPackageName.contains("backgammon")){
				nAIFNETQuery = 8;
			}
			else if(strPackageName.contains("euchre")){
				nAIFNETQuery = 12;
			}
			else if(strPackageName.contains("zalnovik.rr")){
				nAIFNETQuery = 7;

			}
			else if(strPackageName.contains("sudoku")){
				nAIFNETQuery = 11;

			}

			nResult = mBoundService.GetAIFNETParameter(nAIFNETQuery);

			if(nResult==-1)nResult = 0;

			return nResult;

		}

		return -1;

	}

	/**
	 * True exactly when the service is bound.
	 */
	protected boolean GetShowPopupNow(boolean bLeavingScreen, boolean bPostAdDialog){


		if(mBoundService!=null){
			return true;
		}

		return false;
	}


	/**
	 * The manufacturer checks compare Build.MANUFACTURER, lower-cased, against a fixed name. The
	 * third check also needs one of two model substrings.
	 */
	protected boolean IsAmazonDevice(){
		return Build.MANUFACTURER.toLowerCase().equals("amazon");
	}

	protected boolean IsSamsungDevice(){
		return Build.MANUFACTURER.toLowerCase().equals("samsung");
	}

	protected boolean IsMotorolaPureDevice(){
		return(Build.MANUFACTURER.toLowerCase().equals("motorola") && (Build.MODEL.toLowerCase().contains("ellis") || Build.MODEL.toLowerCase().contains("pure")));
	}

	/**
	 * Non-Amazon builds report true without checking; Amazon builds ask GoogleApiAvailability.
	 */
	public boolean isGooglePlayServicesAvailable(Activity activity) {

		if(!IsAmazonVersion())return true;

		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
		if(status != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}



	/**
	 * Ads are forced off for the house-only override, for an unknown consent region, or for a
	 * region that requires consent when consent has not been obtained.
	 */
	protected boolean GetForced_ADNETWORK_OFF(){

		if(mOnceOnlyHouseAdsOnlyOverride)return true;
		if(AdmobGDPRRegion()==-1)return true;

		if(AdmobGDPRRegion()==1 ){
			if(mConsentInformation==null)return true;
			if(mConsentInformation.getConsentStatus()!=ConsentInformation.ConsentStatus.OBTAINED)return true;
		}
		return false;

	}

	/**
	 * Maps the UMP consent status to a region. Obtained or required gives 1, not required gives 0,
	 * and unknown status or missing consent information gives -1.
	 */
	protected int AdmobGDPRRegion(){

		if(mConsentInformation==null) return -1;
		int geo = mConsentInformation.getConsentStatus();
		switch (geo){
			case ConsentInformation.ConsentStatus.OBTAINED:
			case ConsentInformation.ConsentStatus.REQUIRED:
				return 1;
			case ConsentInformation.ConsentStatus.NOT_REQUIRED:
				return 0;

			default:
				break;

		}


		return -1;
	}

	protected int GetCCPAHideCMPArea(){


		if(mBoundService!=null){
			return mBoundService.GetCCPAHideCMPArea();
		}
		return 0;
	}

	/**
	 * Turns the server ad mode into the network to initialise. Forced off sets both values to 0.
	 * Otherwise mode 1 is read as 5, and forced non-personalised ads or the named device give 4.
	 * Modes 5, 8 and 6 split by region: region 0 gives 3, 2 and 3, other regions 4, 7 and 7. Other
	 * modes pass through unchanged, and without the service the saved values stay as loaded.
	 */
	protected void GetAdNetworkToInitialise(){
		if(GetForced_ADNETWORK_OFF()){
			mAdNetworkToInitialise = 0;
			mAdNetworkMode = 0;
			logDebugOnly_i("AIFACTORYLOG_INIT", "GetAdNetworkToInitialise: Ads Off, location unknown");

			return;
		}

		if(mBoundService!=null){
			mAdNetworkMode = mBoundService.GetAdNetwork();


			if(mAdNetworkMode ==1){
				mAdNetworkMode =5;
			}

			// non-personalised ads forced
			if(getForceNonPersonalisedAds()){
				mAdNetworkToInitialise =4;
				return;
			}


			if(IsMotorolaPureDevice()) {
				mAdNetworkToInitialise =4;
				return;
			}

			logDebugOnly_i("AIFACTORYLOG_INIT", "GetAdNetworkToInitialise: mAdNetworkMode = "+String.valueOf(mAdNetworkMode));
			// default to promo mode
			mAdNetworkToInitialise = mAdNetworkMode;

			if(mAdNetworkMode == 5){
				if(AdmobGDPRRegion()==0){
					mAdNetworkToInitialise = 3;
				}
				else{
					mAdNetworkToInitialise = 4;
				}
			}
			else if(mAdNetworkMode == 8){
				if(AdmobGDPRRegion()==0){
					mAdNetworkToInitialise = 2;
				}
				else{
					mAdNetworkToInitialise = 7;
				}
			}
			else if(mAdNetworkMode == 6){
				if(AdmobGDPRRegion()==0){
					mAdNetworkToInitialise = 3;
				}
				else{
					mAdNetworkToInitialise = 7;
				}
			}
			else if(mAdNetworkMode == 1){
				mAdNetworkToInitialise = 3;
			}



			logDebugOnly_i("AIFACTORYLOG_INIT", "GetAdNetworkToInitialise: mAdNetworkToInitialise = "+String.valueOf(mAdNetworkToInitialise));

			return;


		}

		logDebugOnly_i("AIFACTORYLOG_INIT", "GetAdNetworkToInitialise: No AIFNET");

	}

	/**
	 * Server special treatment for a more-games icon, or 0 without the service.
	 */
	protected int GetSpecialMoreGamesTreatment(String strIconName){
		if(mBoundService!=null){
			return mBoundService.getMoreGamesSpecialTreatment(strIconName);
		}
		return 0;
	}

	/**
	 * Server ad mode for banners or interstitials at the current Android version, or 0 without the
	 * service.
	 */
	protected int GetSpecialAdMode(boolean bBanner){
		if(mBoundService!=null){

			int version = HelperAPIs.getAndroidVersion();
			return mBoundService.getSpecialAdMode(bBanner, version);
		}
		return 0;
	}



	/**
	 * Falls back to 4 when the service or the parameter is missing.
	 */
	protected int GetMoreGamesFrequency(){

		if(mBoundService!=null){
			int result = mBoundService.GetAIFNETParameter(15);
			if(result!=-1)return result;
		}


		return 4;
	}

	/**
	 * True only when the server parameter is above 0. The same pattern appears in GetShowPaidLink.
	 */
	protected boolean GetStopAdBlocking(){

		if (mBoundService != null) {

			int nResult = -1;
			nResult = mBoundService.GetAIFNETParameter(19);
			if (nResult > 0) {
				return true;
			}
		}
		return false;
	}



	/**
	 * Megabytes per hour; the data monitor multiplies it by 1,000,000.
	 */
	protected int GetDataLimitForHourInFocus(){

		if(mBoundService!=null){
			int result = mBoundService.GetAIFNETParameter(31);
			if(result!=-1){
				return result;
			}
		}


		return 60;

	}


	protected boolean GetShowPaidLink(){
		if (mBoundService != null) {

			int nResult = -1;

			nResult = mBoundService.GetAIFNETParameter(30);
			if (nResult > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The default of 1 keeps the data monitor running. A server value of 0 stops it from
	 * rescheduling.
	 */
	protected int GetRunningDataTracker(){
		if(mBoundService!=null){
			int result = mBoundService.GetAIFNETParameter(32);
			if(result!=-1)return result;
		}
		return 1;
	}

	/**
	 * Minimum Android versions for the dialog workaround, per screen size, or -1 without the
	 * service. getAIFNETNonFloatingDialogs treats 0 or less as off.
	 */
	protected int GetSamsungDialogBug_SmallTabletFix(){
		if(mBoundService!=null){
			return mBoundService.GetAIFNETParameter(36);
		}
		return -1;
	}

	protected int GetSamsungDialogBug_LargeTabletFix(){
		if(mBoundService!=null){
			return mBoundService.GetAIFNETParameter(38);
		}
		return -1;
	}

	protected int GetSamsungDialogBug_AllFix(){
		if(mBoundService!=null){
			return mBoundService.GetAIFNETParameter(37);
		}
		return -1;
	}

	protected int GetMETA_USLAW(){
		if(mBoundService!=null){
			return mBoundService.GetAIFNETParameter(39);
		}
		return -1;
	}

	/**
	 * Manual overrides win. Forced off means non-floating (true), forced on means floating
	 * (false), and otherwise the server rule decides.
	 */
	public boolean getUsingNonFloatingDialogs(){
		if(mForceFloatingDialogsOff)return true;
		if(mForceFloatingDialogsOn)return false;
		return getAIFNETNonFloatingDialogs();
	}

	// Samsung dialog workaround, enabled per screen bucket from a minimum Android version
	public boolean getAIFNETNonFloatingDialogs(){
		// A bucket-2 device on API 30 with a small-tablet value of 29 returns true. A value of 0
		// or -1 disables that rule.
		if(IsSamsungDevice()){
			int nBucket = getResources().getInteger(R.integer.bucket);
			int nSmallTabletFix = GetSamsungDialogBug_SmallTabletFix();
			int nLargeTabletFix = GetSamsungDialogBug_LargeTabletFix();
			int nAllFix = GetSamsungDialogBug_AllFix();

			if(nSmallTabletFix>0 && HelperAPIs.getAndroidVersion()>=nSmallTabletFix && nBucket==2)return true;
			if(nLargeTabletFix>0 && HelperAPIs.getAndroidVersion()>=nLargeTabletFix && nBucket>=3)return true;
			if(nAllFix>0 && HelperAPIs.getAndroidVersion()>=nAllFix)return true;
		}
		return false;
	}


	/**
	 * Cumulative bytes sent by this app's uid, as TrafficStats counts them, or 0 before LoadAllAds
	 * loads the package info.
	 */
	public long getCurrentDataUsage_Sent() {
		if (m_pInfo == null) return 0;
		return TrafficStats.getUidTxBytes(m_pInfo.applicationInfo.uid);
	}

	public long getCurrentDataUsage_Received() {
		if( m_pInfo ==null) return 0;
		return TrafficStats.getUidRxBytes(m_pInfo.applicationInfo.uid);
	}




	/**
	 * Reports the event with the country codes, window and megabytes, then finishes the activity
	 * only when on mobile or in the background. The return value tells the monitor whether to
	 * stop. In the foreground on wifi it is tracked as HighDataUsage and returns false.
	 */
	protected boolean KillAppDueToDataUsage(boolean bBackground, int nMegabytesUsed, int nWindowMinutes, boolean bMobile){
		String strGoogleCountry = mSimCountry+"_"+mNetworkCountry+"_";

		String strCategory = "KilledDueToDataUsage";
		String strSIM = "Mobile";
		if(!bMobile){
			strSIM = "NotMobile";
			strCategory = "HighDataUsage";
		}

		if(bBackground){
			trackerSend(strCategory, strGoogleCountry+"Back_"+strSIM, String.valueOf(nWindowMinutes), nMegabytesUsed);
		}
		else{
			trackerSend(strCategory, strGoogleCountry+"Fore_"+strSIM, String.valueOf(nWindowMinutes), nMegabytesUsed);
		}


		if(bMobile || bBackground){

			finish();
			return true;
		}
		return false;
	}




	/**
	 * Wifi takes precedence when both connections are up; with neither connected, the result is
	 * NETWORK_NONE.
	 */
	protected int getNetworkConnection(){
		boolean wifiConnected = false;
		boolean mobileConnected = false;
		ConnectivityManager connMgr =  (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		if(connMgr!=null){
			NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null) {
				wifiConnected = networkInfo.isConnected();
			}
			networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo != null) {
				mobileConnected = networkInfo.isConnected();
			}
		}


		if (wifiConnected) {
			return NETWORK_WIFI;
		}
		else if (mobileConnected) {
			return NETWORK_MOBILE;
		}
		return NETWORK_NONE;	

	}

	/**
	 * Collects the completion of the three startup tasks: 1 is the ad-ID check, 2 the age signal,
	 * and any other id the consent step. Once all three are set, every later call runs
	 * checkConsentStatus(false) again, for example when a form opened from the privacy dialog is
	 * dismissed. The synchronized method makes the flag update and the all-done check a single
	 * step.
	 */
	@Override
	public synchronized void startupTaskDone(int nTaskID){
		if(nTaskID==1){
			mStartupTaskCompleted_AdID = true;
			logDebugOnly_i("AIFACTORYLOG_TRACK", "startupTaskDone: mStartupTaskCompleted_AdID");
		}
		else if(nTaskID==2){
			mStartupTaskCompleted_AgeSignal = true;
			logDebugOnly_i("AIFACTORYLOG_TRACK", "startupTaskDone: mStartupTaskCompleted_AgeSignal");
		}
		else {
			mStartupTaskCompleted_CMP = true;
			logDebugOnly_i("AIFACTORYLOG_TRACK", "startupTaskDone: mStartupTaskCompleted_CMP");
		}

		if(mStartupTaskCompleted_AdID && mStartupTaskCompleted_AgeSignal && mStartupTaskCompleted_CMP){
			logDebugOnly_i("AIFACTORYLOG_TRACK", "startupTaskDone: all tasks completed");
			checkConsentStatus(false);


		}
	}

	/**
	 * Runs GetAdTrackingTask, which reports task 1 when it finishes.
	 */
	protected void CheckAdTrackingOptOuts(){
		new GetAdTrackingTask().execute();
	}


	/**
	 * The server value is in seconds and is converted to milliseconds. -1 or a missing service
	 * gives 300,000 ms.
	 */
	protected long GetAIFNET_AdStart(){

		int nResult = -1;

		if(mBoundService!=null){
			nResult = mBoundService.GetAIFNETParameter_AdStart();
		}
		if(nResult==-1){
			return 5*60*1000;
		}
		return (long)(1000*nResult);

	}


	/**
	 * Same conversion as GetAIFNET_AdStart, for the gap between interstitials.
	 */
	protected long GetAIFNET_AdRepeat(){

		int nResult = -1;

		if(mBoundService!=null){
			nResult = mBoundService.GetAIFNETParameter_AdRepeat();
		}
		if(nResult==-1){
			return 5*60*1000;
		}
		return (long)(1000*nResult);

	}

	protected boolean GetAIFNETDownloadedThisSession(){

		if(mBoundService!=null){
			return mBoundService.GetAIFNETDownloadedThisSession();
		}
		return false;
	}


	protected int GetAIFNETParameter(int nWhichParameter){

		if(mBoundService!=null){
			return mBoundService.GetAIFNETParameter(nWhichParameter);

		}
		return -1;
	}

	protected String GetAIFNETStringParameter(int nWhichParameter){

		if(mBoundService!=null){
			return mBoundService.GetAIFNETStringParameter(nWhichParameter);

		}
		return null;
	}

	/**
	 * Binds with BIND_AUTO_CREATE. mIsBound lets doUnbindService skip the unbind when no bind was
	 * made.
	 */
	protected void doBindService(Intent aNetIntent) {
		bindService(aNetIntent, mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	protected void doUnbindService() {


		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
			mBoundService = null;
		}
	}


	/**
	 * Starts the startup chain with the game locked: the ad-ID task, the age-signal check, the
	 * saved CCPA flags and Crashlytics off. It then posts MESSAGE_INIT_AIFNET after 50 ms, so the
	 * service starts from the handler. Without a handler, nothing further starts.
	 */
	@Override
	protected void AfterOnCreate(boolean firstStartup, boolean xmlStuffSavedSecuredAlready)
	{
		super.AfterOnCreate(firstStartup, xmlStuffSavedSecuredAlready);
		
		if (isInDebugMode())
			logDebugOnly_v("AIFACTORYLOG_INIT", "-------- AfterOnCreate ---------");
		
		LockGame();
		
		mFirstStartup = firstStartup;
		
		CheckAdTrackingOptOuts();
		
		CheckAgeSignals();
		
		setCCPAFlags();
		
		setCrashlyticsEnabled(false);
		
		if (mActivityHandler != null)
		{
			if (isInDebugMode())
				logDebugOnly_v("AIFACTORYLOG_INIT", "-------- AfterOnCreate: mActivityHandler.obtainMessage(MESSAGE_INIT_AIFNET) ---------");
			
			mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_INIT_AIFNET), 50);
		}
		else
		{
			if (isInDebugMode())
				logDebugOnly_v("AIFACTORYLOG_INIT", "-------- AfterOnCreate: mActivityHandler == null ---------");
		}
	}
	
	/**
	 * Shows the age gate first when the app requires it and no age has been saved. Otherwise it
	 * goes straight to the consent request, which the age gate's Continue button also calls.
	 */
	public void afterAIFNETInit()
	{
		 if (UseAgeGate())
		 {
			if (mAgeSelected == -1)
			{
				mAgeSelected_temp = -1;
				
				// age select dialog
				showDialog(BASE_DIALOG_AGE_GATE);
			}
			else
				requestGoogleCMP();
		 }
		 else
			 requestGoogleCMP();
	}
	
	/**
	 * Requests fresh UMP consent information, tagged as under the age of consent when a chosen age
	 * is below 16, with test-device settings in debug mode. On success a required form is loaded;
	 * otherwise, and on any error, the consent task is reported done. checkConsentStatus(true)
	 * runs at once on the cached status, so a returning user with valid consent can proceed before
	 * the update arrives.
	 */
	public void requestGoogleCMP()
	{
		if (isInDebugMode())
			logDebugOnly_v("AIFACTORYLOG_INIT", "-------- requestGoogleCMP ---------");
		
		ConsentDebugSettings debugSettings = (new ConsentDebugSettings.Builder(this)).addTestDeviceHashedId("A88A496BA2C23FC2F9ED0B4C42698295").build();
		
		ConsentRequestParameters params;
		
		if (isInDebugMode())
		{
			if (mAgeSelected >= 0)
				params = (new ConsentRequestParameters.Builder()).setTagForUnderAgeOfConsent(mAgeSelected < 16).setConsentDebugSettings(debugSettings).build();
			else
				params = (new ConsentRequestParameters.Builder()).setConsentDebugSettings(debugSettings).build();
		}
		else
		{
			if (mAgeSelected >= 0)
				params = (new ConsentRequestParameters.Builder()).setTagForUnderAgeOfConsent(mAgeSelected < 16).build();
			else
				params = (new ConsentRequestParameters.Builder()).build();
		}
		
		mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
		
		TriggerWaitTextChangeTimer();
		
		mConsentInformation.requestConsentInfoUpdate(
				this,
				params,
				() ->
				{
					if (mConsentInformation != null)
					{
						boolean isConsentFormAvailable = mConsentInformation.isConsentFormAvailable();
						
						int consentStatus = mConsentInformation.getConsentStatus();
						
						if (isConsentFormAvailable && consentStatus == ConsentInformation.ConsentStatus.REQUIRED)
						{
							loadForm(true);
						}
						else
						{
							startupTaskDone(3);		
						}
					}
				},
				e ->
				{
					logDebugOnly_w("AIFACTORYLOG_INIT", String.format("%s: %s", e.getErrorCode(), e.getMessage()));
					
					startupTaskDone(3);
				});
		
		checkConsentStatus(true);
	}
	
	public void showConsentFormNotAvailableToast()
	{
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, R.string.consent_form_not_available, duration);
		toast.show();
	}
	
	/**
	 * Loads the UMP form and shows it when needed; dismissal or a load failure reports the consent
	 * task done. At startup it shows only when consent is required. From the privacy dialog it
	 * also shows when consent was already obtained, so the user can change it.
	 */
	public void loadForm(boolean aOnStartup)
	{
		UserMessagingPlatform.loadConsentForm(
				this,
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener()
				{
					@Override
					public void onConsentFormLoadSuccess(ConsentForm consentForm)
					{
						CancelWaitTextTimers();
						
						if (mConsentInformation != null)
						{
							mConsentForm_Activity = consentForm;
							
							if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED && !aOnStartup))
							{
								consentForm.show(mActivityContext, new ConsentForm.OnConsentFormDismissedListener()
								{
									@Override
									public void onConsentFormDismissed(FormError formError)
									{
										if (formError != null)
											logDebugOnly_w("AIFACTORYLOG_INIT", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
										
										if (isInDebugMode())
											logDebugOnly_v("AIFACTORYLOG_INIT", "onConsentFormDismissed");
										
										startupTaskDone(3);
									}
								});
							}
						}
					}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener()
				{
					@Override
					public void onConsentFormLoadFailure(FormError formError)
					{
						if (formError != null)
							logDebugOnly_w("AIFACTORYLOG_INIT", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
						
						showConsentFormNotAvailableToast();
						
						startupTaskDone(3);
					}
				});
	}
	
	/**
	 * Lets the app go ahead with house ads only, once, before any normal start; the override
	 * forces the network off. PreAdSDKInitOrPrivacyPopups still needs consent information, so
	 * nothing further happens if requestGoogleCMP has not run yet.
	 */
	@Override
	public void StartAppWithHouseAds()
	{
		if (!InitAdSDKs_Called.get() && !PreAdSDKInitOrPrivacyPopups_Called.get())
		{
			if (isInDebugMode())
				logDebugOnly_v("AIFACTORYLOG_INIT", "-------- StartAppWithHouseAds ---------");
			
			mOnceOnlyHouseAdsOnlyOverride = true;
			
			PreAdSDKInitOrPrivacyPopups(false);
		}
	}
	
	/**
	 * Proceeds when ads may be requested. With an unknown status it proceeds only on the live
	 * check, not the cached one, and otherwise waits. A cached check that proceeds claims the
	 * one-time path, so the later live check only refreshes flags.
	 */
	public void checkConsentStatus(boolean aCached)
	{
		if (mConsentInformation == null)
    	{
    		if (aCached)
    			logDebugOnly_v("AIFACTORYLOG_INIT", "No Cached Consent Information");
    	}
    	else
		{
    		if (!aCached)
    			CancelWaitTextTimers();
    		
    		logDebugOnly_v("AIFACTORYLOG_INIT", "--------------------------");
    		logDebugOnly_v("AIFACTORYLOG_INIT", "checkConsentStatus: aCached = " + String.valueOf(aCached));
    		logDebugOnly_v("AIFACTORYLOG_INIT", "checkConsentStatus: ConsentStatus = " + String.valueOf(mConsentInformation.getConsentStatus()));
    		logDebugOnly_v("AIFACTORYLOG_INIT", "checkConsentStatus: canRequestAds = " + String.valueOf(mConsentInformation.canRequestAds()));
    		logDebugOnly_v("AIFACTORYLOG_INIT", "--------------------------");
    		
			setGDPRFlags();
			
			if (mConsentInformation.canRequestAds())
			{
				// All good, allowed to initialise AdSDKs
				
				PreAdSDKInitOrPrivacyPopups(aCached);
			}
			else if(mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN)
			{		
				if (!aCached)
					PreAdSDKInitOrPrivacyPopups(aCached);
			}
		}
	}
	
	/**
	 * Records the cached status, turns Crashlytics off if the region went from not required to
	 * required, and resets the ad network if a child may now be playing although ads were set up
	 * for an adult. Only the first call that gets past these steps posts
	 * MESSAGE_PROCEED_TO_UNLOCK_GAME; later calls stop at the guard.
	 */
	public void PreAdSDKInitOrPrivacyPopups(boolean aCached)
	{
		if (isInDebugMode())
			logDebugOnly_v("AIFACTORYLOG_INIT", "PreAdSDKInitOrPrivacyPopups");
		
		if (mConsentInformation == null)
		{
			Log.e("AIFACTORYLOG_INIT", "mConsentInformation null");
			return;
		}
		
		if (aCached)
			mCachedConsentStatus = mConsentInformation.getConsentStatus();
		else if (mCachedConsentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED && (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED))
			setCrashlyticsEnabled(false);
		
		// The child check changed since the ad SDKs were initialised: reset the ad network state
		if (mMightBeAChildPlaying_InitValue == 0 && getMightBeAChildPlaying())
		{
			logDebugOnly_w("AIFACTORYLOG_INIT", "getMightBeAChildPlaying returned different value to when ads were initialised");
			
			mAdNetworkToInitialise = 0;
			mAdNetworkMode = 0;
			mAdNetworkInUse = 0;
			
			setCrashlyticsEnabled(false);
		}
		
		CancelWaitTextTimers();
		
		if (PreAdSDKInitOrPrivacyPopups_Called.getAndSet(true))
		{
			logDebugOnly_w("AIFACTORYLOG_INIT", "PreAdSDKInitOrPrivacyPopups called again - do not allow rest of the function to run");
			return;
		}
		
		if (mActivityHandler != null)
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_PROCEED_TO_UNLOCK_GAME));
	}
	
	/**
	 * Ads are initialised on the first exit from the intro screen, if the game is unlocked; later
	 * exits only save settings.
	 */
	protected void AfterIntroScreenExit()
	{
		mOrientationChange = false;
		
		if (!mGameLocked && !mIntroScreenExitedOnce)
			InitAdSDKs();
		
		mIntroScreenExitedOnce = true;
		
		SaveAppSettings();
	}
	
	/**
	 * Applies the CCPA opt-out to each ad SDK: AppLovin do-not-sell, Facebook limited data use per
	 * state value, and Unity consent false. The IAB US privacy string is written whether or not
	 * the user opted out.
	 */
	protected void setCCPAFlags()
	{
		if (mUserHasOptedOut_CCPA)
        {
        	AppLovinPrivacySettings.setDoNotSell(true, this);
        	
        	 int metaPrivacyVersion = 1006;
        	 int metaUSLAW = GetMETA_USLAW();
        	 if (metaUSLAW > metaPrivacyVersion)
        		 metaPrivacyVersion = metaUSLAW;
        	 
        	// One call per value from 1000 up to 1006, or up to the server value when it is
        	// larger, so a server value of 1010 gives 11 calls before the final 0, 0 call.
        	for (int versionIndex = 1000; versionIndex <= metaPrivacyVersion; versionIndex ++)
        	{
        		AdSettings.setDataProcessingOptions(
        			    new String[] { "LDU" }, 1, versionIndex);
        	}
        	
        	AdSettings.setDataProcessingOptions(
        			    new String[] { "LDU" }, 0, 0);
        	
        	MetaData metaData = new MetaData(this);

        	metaData.set("privacy.consent", false);
        	metaData.commit();	
        }
        
        setIABConsent_CCPA(mUserHasOptedOut_CCPA);
	}
	
	/**
	 * Tells AppLovin that the user has not given consent, whatever the UMP status.
	 */
	protected void setGDPRFlags()
	{
		AppLovinPrivacySettings.setHasUserConsent(false, getApplicationContext());
	}
	
	/**
	 * Initialises at most one ad SDK per activity, and only after the game is unlocked; calls made
	 * while locked do not use up the once-guard. It records the child flag, picks the network,
	 * saves settings, then starts AdMob (with mediation adapters disabled for network 4), MAX, or
	 * nothing. Each path ends in InitAdAndAnalyticsStuff_AfterAdSDKsInit, called from the SDK
	 * callback for AdMob and MAX.
	 */
	protected void InitAdSDKs()
	{
		if (isInDebugMode())
			logDebugOnly_v("AIFACTORYLOG_INIT", "InitAdSDKs");
		
		if (mGameLocked)
		{
			Log.e("AIFACTORYLOG_INIT", "mGameLocked failed in InitAdSDKs");
			return;
		}
		
		if (InitAdSDKs_Called.getAndSet(true))
		{
			logDebugOnly_w("AIFACTORYLOG_INIT", "InitAdSDKs called again");
			return;
		}
    	
    	logDebugOnly_v("AIFACTORYLOG_AGE",
				"Values before SDK init:\n\n" +
				"ThisAppForcesNonPersonalisedAds: " + String.valueOf(ThisAppForcesNonPersonalisedAds()) + "\n" +
				"mAgeSelected: " + String.valueOf(mAgeSelected) + "\n" +
				"mAgeSignals_UseRestrictedAds: " + String.valueOf(mAgeSignals_UseRestrictedAds) + "\n" +
				"mNullAdvertisingID_UseRestrictedAds: " + String.valueOf(mNullAdvertisingID_UseRestrictedAds) + "\n\n"
		);
    	
    	mMightBeAChildPlaying_InitValue = getMightBeAChildPlaying() ? 1 : 0;
    	
    	GetAdNetworkToInitialise();
    	
    	SaveAppSettings();
		
    	// 2, 4 and 7 are the AdMob networks, 3 is AppLovin MAX
    	if (mAdNetworkToInitialise == 2 || mAdNetworkToInitialise == 4 || mAdNetworkToInitialise == 7)
    	{
    		logDebugOnly_v("AIFACTORYLOG_INIT", "InitAdSDKs ADMOB CHOSEN");
    		
    		mAdNetworkInUse = mAdNetworkToInitialise;
    		
    		if (mAdNetworkToInitialise == 4)
    			MobileAds.disableMediationAdapterInitialization(this);
    		
	    	MobileAds.initialize(this, new OnInitializationCompleteListener()
			{
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus)
				{
					Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
					for (String adapterClass : statusMap.keySet())
					{
						AdapterStatus status = statusMap.get(adapterClass);
						logDebugOnly_i(
								"MyApp",
								String.format(
										"Adapter name: %s, Description: %s, Latency: %d",
										adapterClass, status.getDescription(), status.getLatency()));
					}
					
					MobileAds.setAppMuted(true);
					
					InitAdAndAnalyticsStuff_AfterAdSDKsInit();
				}
			});
    	}
    	else if (mAdNetworkToInitialise == 3)
    	{
    		logDebugOnly_v("AIFACTORYLOG_INIT", "InitAdSDKs MAX CHOSEN");
    		
    		mAdNetworkInUse = mAdNetworkToInitialise;
    		
    		AppLovinPrivacySettings.setHasUserConsent(false, getApplicationContext());
    		
            final AppLovinSdkInitializationConfiguration configuration = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", this)
                    .setMediationProvider("max")
                    .build();
            
            AppLovinSdk.getInstance(this).getSettings().setMuted(true);
            
            AppLovinSdk.getInstance( this ).initialize(configuration, new AppLovinSdk.SdkInitializationListener()
            {
			    @Override
			    public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
			    {
			    	// When that additional consent entry exists and is false, the limited data use
			    	// option is cleared.
			    	Boolean userHasOptedOut = AppLovinPrivacySettings.getAdditionalConsentStatus(89);
			    	if (userHasOptedOut != null && userHasOptedOut == false)
			    	{
			    		AdSettings.setDataProcessingOptions(
							    new String[] { "LDU" }, 0, 0);
			    	}
			    	
			    	InitAdAndAnalyticsStuff_AfterAdSDKsInit();
			    }
            });
    	}
    	else
    	{
    		logDebugOnly_v("AIFACTORYLOG_INIT", "InitAdSDKs ADS OFF");
    		
    		mAdNetworkInUse = 0;
    		
    		InitAdAndAnalyticsStuff_AfterAdSDKsInit();
    	}
	}

	protected void setIABConsent_SubjectToGDPR(boolean aSubjectToGDPR)
	{
	    // Getting an editor ...
	    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

	    // Setting the values ...
	    editor.putString("IABConsent_SubjectToGDPR", aSubjectToGDPR ? "1" : "0");

	    editor.commit();
	}
	
	protected void setIABConsent_CCPA(boolean aOptedOut)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

	    editor.putString("IABUSPrivacy_String", aOptedOut ? "1YYN" : "1YNN");

	    editor.commit();
	}
	
	protected void setCrashlyticsEnabled(boolean aAnalyticsAllowed)
	{
		if (!getForceNonPersonalisedAds() && FirebaseCrashlytics.getInstance() != null)
		{
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(aAnalyticsAllowed);
		}
	}

	/**
	 * Finishes startup once the SDKs are ready. It mutes MAX, sets Crashlytics by region, applies
	 * the AdMob child or under-age request configuration, unlocks the game and loads all ads. The
	 * final startup popups show only when this is not an orientation change.
	 */
	protected void InitAdAndAnalyticsStuff_AfterAdSDKsInit()
	{
		if (mActivityHandler == null)
			return;
		
		if (mAdNetworkInUse == 3)
		{
			AppLovinSdk.getInstance(this).getSettings().setMuted(true);
		}
		
		if (isInDebugMode() && mAdNetworkInUse == 3)
			AppLovinSdk.getInstance(mActivityContext).getSettings().setVerboseLogging(true);
		
		// Crashlytics is enabled only in region 0 without forced non-personalised ads, and
		// setCrashlyticsEnabled ignores the call in the forced case anyway.
		if (AdmobGDPRRegion() != 0 || getForceNonPersonalisedAds())
		{
			setCrashlyticsEnabled(false);
		}
		else
		{
			setCrashlyticsEnabled(true);
		}
		
		if (getNetworkInUseIsAdmob())
		{
			// Forced apps get a G rating and under-age tagging. A possible child gets under-age
			// tagging in region 1 and child-directed treatment in any other region.
			if (ThisAppForcesNonPersonalisedAds())
			{
				MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE).build());
				
				logDebugOnly_v("AIFACTORYLOG_INIT", "-------- TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, forced ---------");
			}
			else if (getMightBeAChildPlaying())
			{
				if (AdmobGDPRRegion() == 1)
				{
					MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE).build());
					
					logDebugOnly_v("AIFACTORYLOG_INIT", "-------- TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, by age ---------");
				}
				else
				{
					MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build());
					
					logDebugOnly_v("AIFACTORYLOG_INIT", "-------- TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, by age ---------");
				}
			}
		}
		
		UnlockGame();
		
		if (!mOrientationChange)
		{
			LoadAllAds();
			
			showFinalStartupPopups();
		}
		else
			LoadAllAds();
	}
	
	/**
	 * Shows the dialog telling a free user that the paid edition is installed; otherwise shows the
	 * new-name popup.
	 */
	private void showFinalStartupPopups()
	{
		if (checkIfUserNotRunningPaidVersion())
			showDialog(BASE_DIALOG_PAID_VERSION_INSTALLED); // not the paid version dialog
		else
			showNewNamePopup();
	}
	
	/**
	 * Ads may be requested only after LoadAllAds, and only while the region's consent or the
	 * privacy notice allows play.
	 */
	private boolean AllowedToRequestAdsNow()
	{
		return (mReadyToGetAds && GetOkToPlayGame());
	}
	
	/**
	 * Enables ad requests, sets up the banner and interstitial, and on free builds starts the data
	 * monitor. On a first start the last-interstitial time is back-dated so the first popup waits
	 * mMinimumTimeBeforeFirstInterstitial. With gaps of 300,000 and 120,000 ms, the last time
	 * becomes now minus 180,000, leaving a 120,000 ms wait.
	 */
	protected void LoadAllAds()
	{
		if (mGameLocked)
		{
			Log.e("AIFACTORYLOG_INIT", "mGameLocked failed in LoadAllAds");
			finish();
		}
		
		if (mActivityHandler == null)
			return;
		
		if (mFirstStartup && !mOrientationChange)
		{
			setTimeOfLastInterstitial(System.currentTimeMillis() - mMinimumTimeBetweenInterstitial + mMinimumTimeBeforeFirstInterstitial);
			if (isInDebugMode())
				logDebugOnly_i("AIFACTORYLOG_INTER", "setTimeOfLastInterstitial: FIRST STARTUP");
		}
		
		mReadyToGetAds = true;
		
		View pAdContainer = findViewById(Get_AdContainerID());
		if (pAdContainer != null)
			SetupBannerAd(findViewById(Get_AdContainerID()), false);
		
		initInterstitials();
		
		attemptCacheInterstitial();
		
		if (!IsVersionPaid())
		{
			try
			{
				boolean canContinue = true;
				
				m_pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				
				long bytesRx = TrafficStats.getUidRxBytes(m_pInfo.applicationInfo.uid);
				long bytesTx = TrafficStats.getUidTxBytes(m_pInfo.applicationInfo.uid);
				
				// Every slot starts at the current counters, marked running on the current
				// network, so the first differences are measured from now. The index then moves
				// forward by one, to 1 on the first call.
				if (bytesTx != -1L && bytesRx != -1L)
				{
					int network = getNetworkConnection();
					
					for (int index = 0; index < DATA_PERIODS_LOGGED; index ++)
					{
						mNetworkLog[index] = network;
						
						mRunningLog[index] = true;
						
						mDataUsage[index] = bytesTx + bytesRx;
					}
					
					mDataUsageIndex ++;
				}
				else
					canContinue = false;
				
				if (canContinue && GetRunningDataTracker() > 0)
				{
					if (mDataMonitorHandler != null)
					{
						if (mRunnable != null)
							mDataMonitorHandler.postDelayed(mRunnable, DATA_CHECK_PERIOD); // 15mins
					}
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				logDebugOnly_w("AIFACTORYLOG_DATAUSE", e.getMessage());
			}
			
		}
	}



    /**
     * Subclass hooks for settings persistence, ad unit IDs, the ad container layout ID and the
     * defaults for server parameters.
     */
    public abstract void SaveAppSettings();
    public abstract boolean GetAppAboutToShowCrossPromotionScreen();

    public abstract boolean GetLargeAdsOk();

    public abstract boolean NeedsLicenceCheck();
    public abstract boolean ThisAppForcesNonPersonalisedAds();
    public abstract int Get_AdContainerID();
    public abstract int GetAIFNET_Default_StartPop();
    public abstract int GetAIFNET_Default_Pop();
    public abstract boolean GetAIFNET_AreWeAtStartOfApp();
    public abstract void PrepareDialogReminder();

    public abstract String Get_BannerID();
    public abstract String Get_InterstitialID();
    public abstract String Get_BannerID_Amazon();
    public abstract String Get_InterstitialID_Amazon();
    public abstract String Get_BannerID_GP_MediumTablet();

    public abstract String Get_AdmobBannerID_Mediation();
    public abstract String Get_AdmobInterstitialID_Mediation();
    public abstract String Get_AdmobBannerID_AdmobOnly();
    public abstract String Get_AdmobInterstitialID_AdmobOnly();
    public abstract String Get_AdmobBannerID_AdmobGDPRSubset();
    public abstract String Get_AdmobInterstitialID_AdmobGDPRSubset();
    public abstract String Get_VungleAppID();
    public abstract String Get_Analytics_TrackingID();
    public abstract String Get_Analytics_SampleRate();

    /**
     * Defaults that subclasses can override.
     */
    public String Get_SmaatoUnifiedBiddingID_Banner() { return null; }
    public String Get_SmaatoUnifiedBiddingID_Interstitial() { return null; }

    public boolean Get_ForceNoInterstitials() { return false; } // Override for unmonetised apps to ensure no ads

    public int Get_ShortInterstitialDelay() { return 100; }

    public int GetAIFNET_MidPop() { return 100; }
    public int GetAIFNET_Pop() { return 100; }
    public int GetAIFNET_StartPop() { return 100; }

    public void runAfterAIFNETConnect() {}

    public boolean shouldAppPromotePaidVersion() { return true; }

    /** Whether hosting app is free or paid */
    @Override
    public boolean IsVersionPaid() { return false; }
    protected boolean isTooSmallForBannerAds() { return false; }
    protected boolean BannerAdsReady() { return false; }

    public ViewGroup GetBaseLayoutForAdWarning() { return null; }



    /**
     * Starts and binds HelperService once, in free builds and while in the foreground. It passes
     * the package name, support level, default file location, tracker ID and sample rate; the
     * sample rate string must parse as a double.
     */
    protected void initAIFNET() {

        if (IsVersionPaid()) return; // We won't use online promotion if we are paid version
        if (!mRunningForeground) return; // The app was backgrounded while in the splash screen

        if (mBoundService != null) return; // Connection is already set up

        Intent aIFSTARTINTENT = new Intent(getApplicationContext(), HelperService.class);
        aIFSTARTINTENT.putExtra("uk.co.zalnovik.onlinepromo.PackageName", this.getPackageName());
        aIFSTARTINTENT.putExtra("uk.co.zalnovik.onlinepromo.AdSupport", 6);
        aIFSTARTINTENT.putExtra("uk.co.zalnovik.onlinepromo.DefaultURL", "https://www.promo-host.example/nethost/AIFNET.txt");
        aIFSTARTINTENT.putExtra("uk.co.zalnovik.onlinepromo.TrackerID", Get_Analytics_TrackingID());
        aIFSTARTINTENT.putExtra("uk.co.zalnovik.onlinepromo.SampleRate", Double.parseDouble(Get_Analytics_SampleRate()));
        startService(aIFSTARTINTENT);

        doBindService(aIFSTARTINTENT);
    }




    /**
     * Restores this class's saved fields, including the banner history, before the core class
     * loads its own. The defaults are mode 5, network 4 for both the choice and the one in use,
     * and an age of -1.
     */
    @Override
    public void loadSettings_Base(SharedPreferences sp) {
        mPrivacyShown_US = sp.getBoolean("mPrivacyShown_US", false);

        mAdNetworkMode = sp.getInt("mAdNetworkMode", 5);
        mAdNetworkToInitialise = sp.getInt("mAdNetworkToInitialise", 4);
        mAdNetworkInUse = sp.getInt("mAdNetworkInUse", 4);

        mAgeSelected = sp.getInt("mAgeSelected", -1);
        mGamesSinceLastAd = sp.getInt("mGamesSinceLastAd", 0);
        mShowPopupAdCount = sp.getInt("mShowPopupAdCount", 0);
        mUserHasOptedOut_CCPA = sp.getBoolean("mUserHasOptedOut_CCPA", false);
        mGDPRConsentGiven_Old = sp.getInt("mGDPRConsentGiven", -1);
        mNullAdvertisingID_UseRestrictedAds = sp.getBoolean("mNullAdvertisingID_UseRestrictedAds", false);

        mLastBannerLoadedNetwork = sp.getString("mLastBannerLoadedNetwork", null);
        mLastInterShownID = sp.getString("mLastInterShownID", null);
        mLastInterShownID2 = sp.getString("mLastInterShownID2", null);
        mLastInterShownNetwork = sp.getString("mLastInterShownNetwork", null);
        mHouseAdCounter = sp.getInt("mHouseAdCounter", 0);
        mHouseAdCounter_Inter = sp.getInt("mHouseAdCounter_Inter", 0);
        // Defaults to 0 when nothing is saved, unlike the field's own starting value.
        mTimeOfLastInterstitial = sp.getLong("mTimeOfLastInterstitial", 0L);

        mIntroScreenExitedOnce = sp.getBoolean("mIntroScreenExitedOnce", GetRunCounter() >= -1); // Default depends on the run counter when the flag has not been saved yet

        loadRecentBannerList();

        super.loadSettings_Base(sp);
    }

    /**
     * Mirrors loadSettings_Base key for key. saveRecentBannerList writes the banner history under
     * its own keys.
     */
    @Override
    public void saveSettings_Base(SharedPreferences.Editor editor) {
        editor.putInt("mAdNetworkToInitialise", mAdNetworkToInitialise);
        editor.putInt("mAdNetworkMode", mAdNetworkMode);
        editor.putInt("mAdNetworkInUse", mAdNetworkInUse);
        editor.putInt("mAgeSelected", mAgeSelected);
        editor.putBoolean("mPrivacyShown_US", mPrivacyShown_US);
        editor.putInt("mGamesSinceLastAd", mGamesSinceLastAd);
        editor.putInt("mShowPopupAdCount", mShowPopupAdCount);
        editor.putBoolean("mUserHasOptedOut_CCPA", mUserHasOptedOut_CCPA);
        editor.putInt("mGDPRConsentGiven", mGDPRConsentGiven_Old);
        editor.putBoolean("mNullAdvertisingID_UseRestrictedAds", mNullAdvertisingID_UseRestrictedAds);

        editor.putString("mLastBannerLoadedNetwork", mLastBannerLoadedNetwork);
        editor.putString("mLastInterShownID", mLastInterShownID);
        editor.putString("mLastInterShownID2", mLastInterShownID2);
        editor.putString("mLastInterShownNetwork", mLastInterShownNetwork);
        editor.putInt("mHouseAdCounter", mHouseAdCounter);
        editor.putInt("mHouseAdCounter_Inter", mHouseAdCounter_Inter);
        editor.putLong("mTimeOfLastInterstitial", mTimeOfLastInterstitial);

        editor.putBoolean("mIntroScreenExitedOnce", mIntroScreenExitedOnce);
        super.saveSettings_Base(editor);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates the low-importance reminder channel on Android O and later; earlier versions need
     * none.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.reminders);
            String description = getString(R.string.reminders_desc);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_REMINDER, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override protected void onStart() {
        super.onStart();
    }


    /**
     * Drops the pending AIFNET, interstitial and house interstitial messages so they do not appear
     * after the activity stops. Paid-promotion and new-version messages stay queued.
     */
    @Override protected void onStop() {

        logDebugOnly_i("AIFACTORYLOG", "ON STOP");

        if (mActivityHandler != null) {
            mActivityHandler.removeMessages(MESSAGE_SHOW_AIFNET_POPUP);
            mActivityHandler.removeMessages(MESSAGE_SHOW_INTERSTITIAL);
            mActivityHandler.removeMessages(MESSAGE_SHOW_HOUSE_INTERSTITIAL);
        }


        super.onStop();
    }

    /**
     * Adds 1 to the newest banner entry's action code when a MAX banner exists, and stops the
     * house banner refresh.
     */
    @Override protected void onPause() {

        logDebugOnly_i("AIFACTORYLOG", "ON PAUSE");

        if (mBannerAdView_MAX != null) updateRecentBannerAction(1);

        stopHouseAds();

        super.onPause();
    }


    /**
     * Marks the previous data slot with the current foreground flag, then rebuilds the banner in
     * free builds before the core class resumes.
     */
    @Override
    protected void onResume() {
        logDebugOnly_i("AIFACTORYLOG", "ON RESUME");

        // Record the current foreground state in the previous sample slot
        int aDIndex = mDataUsageIndex - 1;
        if (aDIndex < 0) aDIndex = 95;
        mRunningLog[aDIndex] = mRunningForeground;

        if (!IsVersionPaid()) {
            if (findViewById(Get_AdContainerID()) != null) {
                logDebugOnly_i("AIFACTORYLOG", "SetupBannerAd on restore");
                SetupBannerAd(findViewById(Get_AdContainerID()), true);
            }
        }

        super.onResume();
    }

    /**
     * Tears down after the core class: stops the data monitor, forgets the consent information,
     * destroys the ad objects, and removes the webview seed files on Android P when the server
     * parameter is set. In free builds it also unbinds and stops HelperService.
     */
    @Override protected void onDestroy() {
        logDebugOnly_i("AIFACTORYLOG", "ON DESTROY");

        super.onDestroy();

        if (mDataMonitorHandler != null)
            if (mRunnable != null)
                mDataMonitorHandler.removeCallbacks(mRunnable);
        mDataMonitorHandler = null;



        if (mConsentInformation != null) {
            mConsentInformation = null;
        }

        killAdViews(true);

        mHouseAdsHandler = null;


        // Clear out the webview variations seed files on Android API 28
        if (HelperAPIs.getAndroidVersion() == Build.VERSION_CODES.P && GetAIFNETParameter(33) > 0) {
            File webviewDataDir = this.getDir("webview", Context.MODE_PRIVATE);
            if (webviewDataDir != null) {
                String variationsSeedpath = webviewDataDir.getPath() + "/variations_seed";
                File variationsSeedFile = new File(variationsSeedpath);
                if (variationsSeedFile.exists()) variationsSeedFile.delete();
                variationsSeedpath = webviewDataDir.getPath() + "/variations_seed_new";
                variationsSeedFile = new File(variationsSeedpath);
                if (variationsSeedFile.exists()) variationsSeedFile.delete();
            }
        }

        if (!IsVersionPaid() && HelperAPIs.getAndroidVersion() >= 8) {
            doUnbindService();
            Intent aIFSTARTINTENT = new Intent(getApplicationContext(), HelperService.class);
            stopService(aIFSTARTINTENT);
        }
    }

    /**
     * Whether the privacy/consent requirements for the current region are met
     */
    protected boolean GetOkToPlayGame() {
        // Region 1 requires obtained consent. Regions 0 and -1 rely on the basic privacy notice
        // having been accepted.
        if (AdmobGDPRRegion() == 1) {
            if (mConsentInformation != null) {
                return mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED;
            }
        } else if (AdmobGDPRRegion() <= 0) {
            return mPrivacyShown_US;
        }
        return false;
    }

    /**
     * Logs the call and starts the activity, ignoring a null intent; exceptions from startActivity
     * reach the caller.
     */
    public static void safedk_AIFBase_startActivity_da965a986d77db4f6ec6d640d6333a47(AIFBase aIFBase, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Luk/co/zalnovik/aifbase/AIFBase;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        aIFBase.startActivity(intent);
    }


    public abstract boolean DoPrivacyPolicy();



    /**
     * Reads the advertising ID off the main thread, using the secure settings on Amazon devices
     * and the Google advertising ID client elsewhere. Limited tracking or an all-zero ID sets
     * restricted ads and, if not already set, the CCPA opt-out, and records that the setting
     * changed. onPostExecute reports task 1 and, after a change, saves settings and applies the
     * CCPA flags again.
     */
    private class GetAdTrackingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                if (IsAmazonDevice()) {
                    try {
                        ContentResolver cr = getContentResolver();

                        boolean isLATEnabled = Settings.Secure.getInt(cr, "limit_ad_tracking") != 0;
                        String amazonAdId = Settings.Secure.getString(cr, "advertising_id");

                        if (isLATEnabled)
                            logDebugOnly_i("AIFACTORYLOG_TRACK", "AMAZON: limit_ad_tracking = true");

                        if (amazonAdId == null) {
                            logDebugOnly_i("AIFACTORYLOG_TRACK", "AMAZON: advertising_id is null");
                        } else if (amazonAdId.replace("-", "").matches("^0+$")) {
                            isLATEnabled = true;
                            logDebugOnly_i("AIFACTORYLOG_TRACK", "AMAZON: ad ID is zeros");
                        }

                        if (isLATEnabled) {
                            mNullAdvertisingID_UseRestrictedAds = true;
                            // Only flag a change when the opt-out was not already set
                            if (!mUserHasOptedOut_CCPA) {
                                mHasOptOutSettingChanged = true;
                                mUserHasOptedOut_CCPA = true;
                            }
                        } else {
                            mNullAdvertisingID_UseRestrictedAds = false;
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        logDebugOnly_i("AIFACTORYLOG_TRACK", "AMAZON: SettingNotFoundException");
                    }
                } else {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());

                    if (adInfo == null) {
                        logDebugOnly_i("AIFACTORYLOG_TRACK", "ANDROID: Google getAdvertisingIdInfo returns null");
                    } else {
                        String advertID = adInfo.getId();

                        boolean isLATEnabled = false;
                        if (advertID == null)
                            logDebugOnly_i("AIFACTORYLOG_TRACK", "ANDROID: Google adInfo.getId() returns null");
                        else if (advertID.replace("-", "").matches("^0+$")) {
                            logDebugOnly_i("AIFACTORYLOG_TRACK", "ANDROID: Google ad ID is zeros");
                            isLATEnabled = true;
                        }

                        if (adInfo.isLimitAdTrackingEnabled()) {
                            logDebugOnly_i("AIFACTORYLOG_TRACK", "ANDROID: adInfo.isLimitAdTrackingEnabled() is true");
                            isLATEnabled = true;
                        }

                        if (isLATEnabled) {
                            mNullAdvertisingID_UseRestrictedAds = true;
                            // Only flag a change when the opt-out was not already set
                            if (!mUserHasOptedOut_CCPA) {
                                mHasOptOutSettingChanged = true;
                                mUserHasOptedOut_CCPA = true;
                            }
                        } else {
                            mNullAdvertisingID_UseRestrictedAds = false;
                        }
                    }
                }
            } catch (IOException e) {
                logDebugOnly_e("AIFACTORYLOG_TRACK", e.getMessage());
            } catch (GooglePlayServicesNotAvailableException e) {
                if (!IsAmazonVersion())
                    logDebugOnly_e("AIFACTORYLOG_TRACK", e.getMessage());
            } catch (GooglePlayServicesRepairableException e) {
                logDebugOnly_e("AIFACTORYLOG_TRACK", e.getMessage());
            }

            return " ";
        }

        @Override
        protected void onPostExecute(String what) {
            startupTaskDone(1);
            if (mHasOptOutSettingChanged) {
                SaveAppSettings();
                setCCPAFlags();
            }
        }
    }
}
