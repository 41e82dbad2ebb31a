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

/**
 * Ad and cross-promotion layer over AIFBase_Core. It holds the MAX and AdMob banner and
 * interstitial objects, the house-ad image tables, and the Handler.Callback message and dialog
 * codes.
 */
public abstract class AIFBase extends AIFBase_Core implements Handler.Callback {


    protected String mLastInterShownID = null;
    protected String mLastInterShownID2 = null;
    protected String mLastInterShownNetwork = null;

    public static final String ACTION_PING = "uk.co.zalnovik.ACTION_PING";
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
     * DATA_CHECK_PERIOD is 900000 ms (15 min), so DATA_PERIODS_LOGGED of 96 periods covers 96 × 15
     * min = 24 h. The 96-period threshold is 50 times the single-period one.
     */
    protected static final long DATA_96_THRESHOLD_BACKGROUND = 5000000L;
    protected static final int DATA_CHECK_PERIOD = 900000;
    protected static final int DATA_PERIODS_LOGGED = 96;
    protected static final long DATA_SINGLE_THRESHOLD_BACKGROUND = 100000L;
    public static final String DEBUG_TAG = "PingMe";
    public static final int DEFAULT_TIMER_DURATION = 1000;
    public static final String EXTRA_MESSAGE = "uk.co.zalnovik.EXTRA_MESSAGE";
    public static final String EXTRA_TIMER = "uk.co.zalnovik.EXTRA_TIMER";
    protected static final boolean FORCE_NO_INTERSTITIALS = false;
    /**
     * 120000 ms is 2 min offline; 20000 ms is 20 s online.
     */
    protected static final int HOUSE_BANNER_REFRESH_TIME_OFFLINE = 120000;
    protected static final int HOUSE_BANNER_REFRESH_TIME_ONLINE = 20000;
    protected static final int MAX_RECENT_ADS = 3;
    /**
     * Handler message codes sit in the 5000s, apart from the 700s dialog IDs. Keep each new code
     * unique within its group.
     */
    protected static final int MESSAGE_INIT_AIFNET = 5008;
    protected static final int MESSAGE_PROCEED_TO_UNLOCK_GAME = 5010;
    protected static final int MESSAGE_SHOW_AIFNET_POPUP = 5003;
    protected static final int MESSAGE_SHOW_HOUSE_INTERSTITIAL = 5009;
    protected static final int MESSAGE_SHOW_INTERSTITIAL = 5001;
    protected static final int MESSAGE_SHOW_NEW_VERSION_POPUP = 5005;
    protected static final int MESSAGE_SHOW_PAID_PROMO_POPUP = 5004;
    protected static final int MESSAGE_SHOW_PRIVACY_US = 5007;
    protected static final int NETWORK_MOBILE = 2;
    protected static final int NETWORK_NONE = 0;
    protected static final int NETWORK_WIFI = 1;
    public static final int NOTIFICATION_ID = 1;
    protected static final boolean SHOW_DATA_LOGGING = false;
    /**
     * 300000 ms is 5 minutes. The first-interstitial and between-interstitials minimums start at
     * the same value.
     */
    private static final long TIME_BETWEEN_INTERSTITIALS_DEFAULT = 300000L;
    protected static final boolean VERSION_PAID = false;
    private static long mMinimumTimeBeforeFirstInterstitial = 300000L;
    private static long mMinimumTimeBetweenInterstitial = 300000L;
    /**
     * Ascending counts: 4, 12, 40, 100.
     */
    private static final int[] showPaidPromotionIntervals = {4, 12, 40, 100};

    protected int mAgeSelected;
    protected boolean mPrivacyShown_US;

    private ConsentInformation mConsentInformation;
    private ConsentForm mConsentForm_Activity;

    private boolean mLongClickPrivacy = false;
    private View.OnClickListener mClickListenerPrivacy = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // network 3 is MAX: open its mediation debugger in debug builds
            if ((isInDebugMode()) && (mAdNetworkInUse == 3)) {
                AppLovinSdk.getInstance(mActivityContext).showMediationDebugger();
            }
            // Cleared on a normal tap so the popup can tell a tap from a long press.
            mLongClickPrivacy = false;
            launchPrivacyPopup();
        }
    };

    /**
     * Returning true consumes the long press, so the click listener does not also fire. That keeps
     * mLongClickPrivacy true for the popup.
     */
    private View.OnLongClickListener mLongClickListenerPrivacy = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The interstitial timer is reset before the popup opens.
            resetTimeOfLastInterstitial();
            mLongClickPrivacy = true;
            launchPrivacyPopup();
            return true;
        }
    };

    
    
    protected int mAdNetworkInUse;
    protected int mAdNetworkMode;
    protected int mAdNetworkToInitialise;

    protected int mShowPopupAdCount;
    protected int mGamesSinceLastAd;

    protected MaxAdView mBannerAdView_MAX = null;
    protected MaxInterstitialAd mInterstitial_MAX = null;

    protected AdView mBannerAdView_Admob = null;
    protected InterstitialAd mInterstitial_Admob = null;

    /**
     * In the code here, only the interstitial listener reads or writes this counter.
     */
    protected int retryAttempt = 0; // MAX SPECIFIC ATM
    public boolean mFullScreenAdShowing = false;
    protected int mAdHeight = 0;    
    protected int mBannerSpecialTreatment = 0; 
    protected int mInterSpecialTreatment = 0; 

    protected ImageView mHouseAdView = null;
    protected int mHouseAdCounter = 0;
    protected int mHouseAdCounter_Inter = 0;
    private int mMightBeAChildPlaying_InitValue = -1;


    // banner check logic
    private final Runnable mHouseAdRunnable = new Runnable() {
        public void run() {
            loadBannerAd();
        }
    };

    protected boolean mBannerLoaded = false;
    
    
    
    public boolean mWasIntroInterstitial = false;    
    public long mTimeInterstitialCached = 0; 
    /**
     * Starts at -3,000,000 ms, which is 50 minutes before zero, rather than at zero.
     */
    private long mTimeOfLastInterstitial = -3000000;
    public boolean mShownSamsungBugPopup = false;
    public boolean aStartInterstitialAttempted = false;

    protected int mBannerCounter = 0;

    public List<Integer> mRecentAds_AdCounter = new ArrayList<Integer>();
    public List<String> mRecentAds_AdReviewId = new ArrayList<String>();
    public List<String> mRecentAds_Id = new ArrayList<String>();
    public List<String> mRecentAds_Network = new ArrayList<String>();
    public List<Integer> mRecentAds_Actions = new ArrayList<Integer>();

    private MaxAdViewAdListener mMAXBannerListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            logDebugOnly_i("AIFACTORYLOG_BANNER", "Banner loaded");
            // Any successful network banner resets this counter, not just an interstitial.
            mGamesSinceLastAd = 0;
            mBannerLoaded = true;
            // The subclass hook runs before the ad is added to the recent list and before the
            // house banner is hidden.
            BannerAdLoaded_Specific();
            if (ad != null) {
                addAdToRecentBannerList(ad);
            }
            // A real banner replaces the house fallback that was shown after a failed load.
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
            // Records action code 10 against the recent-banner entry.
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
            // A failed network banner falls back to the house banner, which refreshes after 20000
            // ms (20 s) while online.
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
     * The field is typed as the base MaxAdListener but built from MaxAdViewAdListener, which is
     * why the expand and collapse callbacks must be implemented here even though they do nothing.
     */
    private MaxAdListener mInterstitialListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
            
            logDebugOnly_i("AIFACTORYLOG_INTER", "MAX DID CACHE INTERSTITIAL");

            // onAdDisplayed measures the time since this stamp to work out how long the cached
            // interstitial waited.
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
                    // These are stored in the default preferences so the last displayed creative
                    // can still be read after the process restarts. commit() blocks until the
                    // write finishes.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivityContext).edit();
                    editor.putString("mLastInterShownID", mLastInterShownID);
                    editor.putString("mLastInterShownID2", mLastInterShownID2);
                    editor.putString("mLastInterShownNetwork", mLastInterShownNetwork);
                    editor.commit();
                }
            }
            // Set only when an interstitial actually displays and cleared in onAdHidden. A display
            // failure leaves it unchanged.
            mFullScreenAdShowing = true;
            HideActionBar();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            logDebugOnly_i("AIFACTORYLOG_INTER", "MAX DID DISMISS INTERSTITIAL");
            mFullScreenAdShowing = false;
            ShowActionBar(true);
            // Requesting the next interstitial as soon as this one closes keeps one ready for the
            // next opportunity.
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
            // Worked delays: retryAttempt 1 waits 2000 ms, 3 waits 8000 ms, and 6 or more waits
            // 64000 ms. The counter only returns to 0 when a load succeeds, so repeated failures
            // settle at one retry a minute.
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

            // The no-argument Handler binds to the calling thread's Looper, so the retry runs on
            // the thread that delivered this failure callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    attemptCacheInterstitial();
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // A failed display still consumes the cached ad, so a fresh load is requested straight
            // away.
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
     * This array and the banner, large banner, landscape and package arrays are parallel. Index i
     * must name the same title in all five, so add or remove entries at the same position in each.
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
     * Each entry is an index into the five 15-entry arrays above (0 to 14). Every entry must stay
     * below that length. Entries 8, 2, 0, 9, 10 and 12 recur in each block of the 33-step cycle,
     * so those titles come up more often than the rest.
     */
    protected int[] inter_order_ = {14,8,2,0,9,10,12,7,4,8,2,0,9,10,12,1,6,8,2,0,9,10,12,5,3,8,2,0,9,10,12,11,13};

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
     * This is the "_a" set. It has 12 entries, without stickyblocks, xox and gomoku, so its
     * indices do not line up with the 15-entry set above. Keep the four image arrays and
     * crossProm_Packages_a aligned with each other.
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
     * Indexes the 12-entry "_a" arrays, so every value must stay in 0 to 11. Over the 27 steps, 7,
     * 2, 0, 8 and 9 repeat in each block.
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

    protected int[] crossProm_Special_Random_GP = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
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

    protected boolean mQuickHouseInter = true;



    protected Dialog mInterstitalDialog_Final = null;

    
    
}
