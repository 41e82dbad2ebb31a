package uk.co.zalnovik.aifbase;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import java.util.ArrayList;
import java.util.List;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.fireballUI.HelperAPIs;
import uk.co.zalnovik.onlinepromo.HelperService;

/**
 * Base for the app's screens that picks which interstitial or promotion to show, keeps a short
 * banner history in shared preferences and holds the cross promotion lists.
 */
public abstract class AIFBase extends AIFBase_Core implements Handler.Callback {

    // Banner ads
    protected MaxAdView mBannerAdView_MAX = null;
    protected MaxInterstitialAd mInterstitial_MAX = null;
    protected AdView mBannerAdView_Admob = null;
    protected InterstitialAd mInterstitial_Admob = null;

    //House ads
    protected ImageView mHouseAdView = null;
    private final Runnable mHouseAdRunnable = new Runnable() {
        public void run() {
            loadBannerAd();
        }
    };

    /**
     * 1000 * 60 * 5 = 300000 ms, 5 minutes between interstitials; static, so every instance shares
     * it.
     */
    private static long mMinimumTimeBetweenInterstitial = (1000 * 60 * 5);
    /**
     * Starts far in the past so the first call passes the gap check: now minus -3000000 is far
     * above the 300000 ms minimum.
     */
    private long mTimeOfLastInterstitial = -3000000L;
    protected int mShowPopupAdCount;
    public boolean aStartInterstitialAttempted = false;  //record whether we've already attempted to show an interstitial

    protected int mAdNetworkInUse;
    protected int mBannerCounter = 0;

    //Recent banner ad information, newest first
    public List<Integer> mRecentAds_AdCounter = new ArrayList<Integer>();
    public List<String> mRecentAds_AdReviewId = new ArrayList<String>();
    public List<String> mRecentAds_Id = new ArrayList<String>();
    public List<String> mRecentAds_Network = new ArrayList<String>();
    public List<Integer> mRecentAds_Actions = new ArrayList<Integer>();

    //Google Play cross promotion
    protected String[] crossProm_Name_Random_GP = {"Chess", "Checkers", "Backgammon", "Four in a Line", "Reversi", "Solitaire", "Move it!", "Sticky Blocks", "Sudoku",
            "Spades", "Hearts", "Gin Rummy", "Go", "Euchre", "Tic Tac Toe", "Gomoku"};
    /**
     * Parallel to the name array by index; every Google Play array has 16 entries.
     */
    protected String[] crossProm_Package_Random_GP = {"chess", "checkers", "backgammon", "fial", "rr", "solitaire", "moveit", "stickyblocks", "sudoku",
            "spades", "hearts", "ginrummy", "go", "euchre", "tictactoe", "gomoku"};
    protected int[] crossProm_Special_Random_GP = {0,0,0,0,0,0,0,0,0,
            0,0,0,0,0,0,0};
    protected boolean[] crossProm_Installed_Random_GP = {false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false};

    //Amazon cross promotion
    protected String[] crossProm_Name_Random_Amazon = {"Chess", "Checkers", "Backgammon", "Four in a Line", "Reversi", "Solitaire", "Move it!", "Sudoku",
            "Spades", "Hearts", "Gin Rummy", "Go", "Euchre"};
    /**
     * Amazon arrays have 13 entries and must stay the same length as each other.
     */
    protected String[] crossProm_Package_Random_Amazon = {"chess", "checkers", "backgammon", "fial", "rr", "solitaire", "moveit", "sudoku",
            "spades", "hearts", "ginrummy", "go", "euchre"};
    protected int[] crossProm_Special_Random_Amazon = {0,0,0,0,0,0,0,0,
            0,0,0,0,0};
    protected boolean[] crossProm_Installed_Random_Amazon = {false, false, false, false, false, false, false, false,
            false, false, false, false, false};

    protected HelperService mBoundService = null;

    private boolean mReadyToGetAds = false;

    /**
     * A Handler made with no arguments is bound to the looper of the thread that builds this
     * object.
     */
    private Handler mHouseAdsHandler = new Handler();
    protected boolean mFirstStartup = false;

    protected int mAIFNETGameStage = 0;

    /**
     * Decides which popup to send to mActivityHandler, in priority order: paid promotion, new
     * version popup, AIFNET banner, then a network or house interstitial. Every path except the
     * paid promotion is limited to one popup per mMinimumTimeBetweenInterstitial.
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

        if (betweenRounds) {
            logDebugOnly_i("AIFACTORYLOG_INTER", "Cancel ad, not between rounds");
            return;
        }

        if (includeMinimisedAds && aStartInterstitialAttempted) {
            logDebugOnly_i("AIFACTORYLOG_INTER", "Cancel ad, we've already done the startup interstitial");
            return;
        }
        // Set before any later check, so a call cancelled further down still uses up the one
        // startup attempt.
        aStartInterstitialAttempted = true;

        // Counts every call that gets this far, whether or not anything is shown afterwards.
        mShowPopupAdCount++;

        //Special check for paid promotion dialog
        boolean paidPromoDialog = needToShowPaidPromotionDialog();
        // The paid promotion skips the rate limit and leaves the last interstitial time untouched.
        if (paidPromoDialog) {
            logDebugOnly_i("AIFACTORYLOG_INTER", "Show PAID PROMO");
            if (mActivityHandler != null) {
                int delay = 20;

                if (FromScreenSwipe && Get_ScreenTransitions())
                    delay = 1800; //delay the popup until the transition is over
                Message msg = mActivityHandler.obtainMessage(5004); //this is the special paid promotion message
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
        if (mBoundService != null) {
            needToShowNewVersionPopup = mBoundService.needToShowNewVersionPopup(GetRunCounter(), IsAmazonVersion(), HelperAPIs.getAndroidVersion());
            if (needToShowNewVersionPopup) {
                logDebugOnly_i("AIFACTORYLOG_INTER", "SHOW NEW VERSION POPUP");
                if (mActivityHandler != null) {
                    int delay = 20;

                    if (FromScreenSwipe && Get_ScreenTransitions())
                        delay = 1800; //delay the popup until the transition is over (in a few seconds)
                    Message msg = mActivityHandler.obtainMessage(5005); //this is the new version popup message
                    mActivityHandler.sendMessageDelayed(msg, delay);
                }
                // The new version popup starts the full wait, and needToShowNewVersionPopup then
                // skips the whole AIFNET and network section below.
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

                // Stage 0 uses slot 1, stages 1 and 2 use slot 2; any other stage leaves
                // chosenInstallable at 0 and requests no banner. The first argument is 2 for
                // Amazon builds and 1 otherwise.
                if (mAIFNETGameStage == 0) {
                    chosenInstallable = mBoundService.TestGetBanner(IsAmazonVersion() ? 2 : 1, 1);
                } else if (mAIFNETGameStage == 1 || mAIFNETGameStage == 2) {
                    chosenInstallable = mBoundService.TestGetBanner(IsAmazonVersion() ? 2 : 1, 2);
                }

                if (chosenInstallable >= 1) {
                    logDebugOnly_i("AIFACTORYLOG_INTER", "AIFNET READY, SO SHOW AIFNET NOW");
                    if (mActivityHandler != null) {
                        int delay = 20;

                        if (FromScreenSwipe && Get_ScreenTransitions())
                            delay = 1800; //delay the popup until the transition is over (in a few seconds)
                        Message msg = mActivityHandler.obtainMessage(5003); //this is the special AIFNET message
                        mActivityHandler.sendMessageDelayed(msg, delay);
                    }
                    setTimeOfLastInterstitial();
                } else {
                    //request a fresh banner for next time
                    if (mAIFNETGameStage == 0) {
                        mBoundService.GetBanner(IsAmazonVersion() ? 2 : 1, 1, true);
                    } else if (mAIFNETGameStage == 1 || mAIFNETGameStage == 2) {
                        mBoundService.GetBanner(IsAmazonVersion() ? 2 : 1, 2, true);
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
                // The ready check only runs when an interstitial object exists; a ready one always
                // takes the full wait, even when onlyHouseAds turns it into a house ad.
                if (!isInterstitialNull() && isInterstitialReadyToShow()) {
                    fullWait = true;
                    housead = onlyHouseAds;
                } else {
                    logDebugOnly_i("AIFACTORYLOG_INTER", "INTERSTITIAL NOT CACHED YET, SO TRY HOUSE AD");
                    //start caching an interstitial for next time
                    attemptCacheInterstitial();
                    // With the MAX network, a minimised-ad call with nothing cached ends here with
                    // no house ad and no timestamp update, but the startup attempt flag is already
                    // set.
                    if (mAdNetworkInUse == 3 && includeMinimisedAds)
                        return;
                    // Not cached and not a minimised-ad call: the house ad shown instead takes the
                    // full wait.
                    if (!includeMinimisedAds)
                        fullWait = true;
                }

                if (housead) {
                    //a startup house ad only uses up part of the waiting time
                    if (fullWait) {
                        setTimeOfLastInterstitial();
                    } else {
                        // A startup house ad counts as shown 180000 ms ago (300000 * 3 / 5), so
                        // the next interstitial is allowed after 2 more minutes instead of the
                        // full 5.
                        setTimeOfLastInterstitial(System.currentTimeMillis() - (mMinimumTimeBetweenInterstitial * 3 / 5));
                    }
                    logDebugOnly_i("AIFACTORYLOG_INTER", "SENT HOUSE INTERSTITIAL MESSAGE TO UI");

                    if (mActivityHandler != null) {
                        int delay = Get_ShortInterstitialDelay();
                        if (FromScreenSwipe && Get_ScreenTransitions())
                            delay = 1800; //delay the popup until the transition is over (in a few seconds)

                        // 5009 is the house interstitial message and 5001 below the network one;
                        // both are handled by mActivityHandler.
                        Message msg = mActivityHandler.obtainMessage(5009);
                        mActivityHandler.sendMessageDelayed(msg, delay);
                    }
                } else {
                    logDebugOnly_i("AIFACTORYLOG_INTER", "SENT INTERSTITIAL MESSAGE TO UI");
                    if (mActivityHandler != null) {
                        int delay = Get_ShortInterstitialDelay();
                        if (FromScreenSwipe && Get_ScreenTransitions())
                            delay = 1800; //delay the popup until the transition is over (in a few seconds)

                        Message msg = mActivityHandler.obtainMessage(5001);
                        mActivityHandler.sendMessageDelayed(msg, delay);
                    }
                }
            }
        }
    }

    /**
     * Removes the pending reload of the house banner and drops the house view reference.
     */
    protected void stopHouseAds() {
        if (mHouseAdsHandler != null && mHouseAdRunnable != null)
            mHouseAdsHandler.removeCallbacks(mHouseAdRunnable);
        mHouseAdView = null;
    }

    protected void pauseBannerAds() {

        logDebugOnly_i("AIFACTORYLOG_BANNER", "Pause Banner Ad Views");

        if (mBannerAdView_MAX != null)
            mBannerAdView_MAX.stopAutoRefresh();
    }
    
    /**
     * The ad container is emptied and house ads stopped in every case; only destroyAll releases
     * the ad objects, otherwise MAX refresh is just paused.
     */
    protected void killAdViews(boolean destroyAll) {

        logDebugOnly_i("AIFACTORYLOG", "killAdViews");
        final ViewGroup TheViewGroup = (ViewGroup) findViewById(Get_AdContainerID());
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
            // The Admob interstitial reference is only cleared; there is no destroy call on it.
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
     * Does nothing until mReadyToGetAds is set, and only the MAX network (3) is set up here.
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
                // Amazon devices use their own interstitial ID.
                if (IsAmazonDevice())
                    interstitialId = Get_InterstitialID_Amazon();
                // A null ID leaves mInterstitial_MAX as it was, and the listener is set on
                // whatever instance is there.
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

        if (ad != null) {
            // Keeps at most three entries, newest at index 0; all five lists are trimmed and
            // prepended together so one index describes one ad.
            if (mRecentAds_AdReviewId.size() >= 3) {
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
        // Runs even for a null ad, so the counter counts banner loads, and the saved counter is
        // stamped on the entry before it is incremented.
        mBannerCounter++;    //add and increment

        saveRecentBannerList();
    }

    public void updateRecentBannerAction(int counter) {

        // Requires at least one entry; on an empty list get(0) throws. The counter is added to the
        // newest entry only.
        int newCode = mRecentAds_Actions.get(0);
        newCode += counter;
        mRecentAds_Actions.set(0, newCode);

        saveRecentBannerList();
    }

    public void saveRecentBannerList() { //count back down from 2 to 0
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
        SharedPreferences.Editor edit = SP.edit();
        for (int i = 2; i >= 0; i--) {
            // Only indices that exist are written; stored keys for higher indices keep their old
            // values.
            if (i < mRecentAds_AdReviewId.size()) {
                edit.putInt("mRecentAds_AdCounter_" + String.valueOf(i), mRecentAds_AdCounter.get(i));
                edit.putString("mRecentAds_AdReviewId_" + String.valueOf(i), mRecentAds_AdReviewId.get(i));
                edit.putString("mRecentAds_Id_" + String.valueOf(i), mRecentAds_Id.get(i));
                edit.putString("mRecentAds_Network_" + String.valueOf(i), mRecentAds_Network.get(i));
                edit.putInt("mRecentAds_Actions_" + String.valueOf(i), mRecentAds_Actions.get(i));
            }
        }
        edit.putInt("mBannerCounter", mBannerCounter);
        // commit writes synchronously on the calling thread.
        edit.commit();
    }

    protected void loadRecentBannerList() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
        mBannerCounter = SP.getInt("mBannerCounter", 0);

        mRecentAds_AdCounter.clear();
        mRecentAds_AdReviewId.clear();
        mRecentAds_Id.clear();
        mRecentAds_Network.clear();
        mRecentAds_Actions.clear();

        // Always leaves exactly three entries, with 0 and null defaults for missing keys, so a
        // later add drops index 2.
        for (int i = 0; i < 3; i++) {
            mRecentAds_AdCounter.add(SP.getInt("mRecentAds_AdCounter_" + String.valueOf(i), 0));
            mRecentAds_AdReviewId.add(SP.getString("mRecentAds_AdReviewId_" + String.valueOf(i), null));
            mRecentAds_Id.add(SP.getString("mRecentAds_Id_" + String.valueOf(i), null));
            mRecentAds_Network.add(SP.getString("mRecentAds_Network_" + String.valueOf(i), null));
            mRecentAds_Actions.add(SP.getInt("mRecentAds_Actions_" + String.valueOf(i), 0));
        }
    }

    //swap two entries of the cross promotion lists
    public void swapIcon(final int from, final int to) {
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
    
}
