package uk.co.zalnovik.aifbase;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.ViewGroup;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.ump.ConsentInformation;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.fireballUI.HelperAPIs;
import uk.co.zalnovik.onlinepromo.HelperService;

/**
 * Shared base activity for the apps. It holds the ad network, consent and promotion state and
 * saves it through SharedPreferences.
 */
public abstract class AIFBase extends AIFBase_Core implements android.os.Handler.Callback {

    protected int mAdNetworkMode; // Mediation mode of ad network now being used
    protected int mAdNetworkToInitialise; // Ad network mode to initialise on startup
    protected int mAdNetworkInUse; // Ad network now in use

    public abstract void SaveAppSettings();
    public abstract boolean GetAppAboutToShowCrossPromotionScreen();

    protected int mAgeSelected; // Age range of player chosen in Intro page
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

    public String Get_SmaatoUnifiedBiddingID_Banner() { return null; }
    public String Get_SmaatoUnifiedBiddingID_Interstitial() { return null; }

    public boolean Get_ForceNoInterstitials() { return false; } // Override for unmonetised apps to ensure no ads

    public int Get_ShortInterstitialDelay() { return 100; }

    public int GetAIFNET_MidPop() { return 100; }
    public int GetAIFNET_Pop() { return 100; }
    public int GetAIFNET_StartPop() { return 100; }

    public void runAfterAIFNETConnect() {}

    public boolean shouldAppPromotePaidVersion() { return true; }

    protected MaxAdView mBannerAdView_MAX = null;

    /** Whether hosting app is free or paid */
    @Override
    public boolean IsVersionPaid() { return false; }
    protected boolean isTooSmallForBannerAds() { return false; }
    protected boolean BannerAdsReady() { return false; }

    protected int mGamesSinceLastAd; // Number of games played since the last interstitial
    protected int mShowPopupAdCount = 0; // Number of times the promotional pop-up has been shown

    public ViewGroup GetBaseLayoutForAdWarning() { return null; }



    /**
     * Starts the online promotion service and binds to it. Does nothing for the paid version, when
     * backgrounded, or when already bound.
     */
    protected void initAIFNET() {

        if (IsVersionPaid()) return; // We won't use online promotion if we are paid version
        if (!mRunningForeground) return; // The app was backgrounded while in the splash screen

        // Prevents starting and binding the service a second time.
        if (mBoundService != null) return; // Connection is already set up

        Intent aIFSTARTINTENT = new Intent(getApplicationContext(), HelperService.class);
        aIFSTARTINTENT.putExtra("uk.co.zalnovik.onlinepromo.PackageName", this.getPackageName());
        aIFSTARTINTENT.putExtra("uk.co.zalnovik.onlinepromo.AdSupport", 6);
        aIFSTARTINTENT.putExtra("uk.co.zalnovik.onlinepromo.DefaultURL", "https://www.promo-host.example/nethost/AIFNET.txt");
        aIFSTARTINTENT.putExtra("uk.co.zalnovik.onlinepromo.TrackerID", Get_Analytics_TrackingID());
        // Get_Analytics_SampleRate must return a numeric string, or parseDouble throws here.
        aIFSTARTINTENT.putExtra("uk.co.zalnovik.onlinepromo.SampleRate", Double.parseDouble(Get_Analytics_SampleRate()));
        // Started as well as bound, so the service does not depend only on the binding. onDestroy
        // both unbinds and stops it.
        startService(aIFSTARTINTENT);

        doBindService(aIFSTARTINTENT);
    }


    /** Bound HelperService instance, null while not connected */
    protected HelperService mBoundService = null;



    /**
     * Tracks whether the Advertising ID lookup found a null/zeroed ID
     * or limited ad tracking at the last successful lookup.
     */
    private boolean mNullAdvertisingID_UseRestrictedAds = false;

    /**
     * Set by the Advertising ID lookup when it switches on the CCPA opt-out,
     * so that settings get saved and the CCPA flags get applied afterwards
     */
    private boolean mHasOptOutSettingChanged = false;

    /** Whether the user is treated as opted out under CCPA */
    protected boolean mUserHasOptedOut_CCPA = false;

    protected int mGDPRConsentGiven_Old = -1; // Legacy GDPR consent value
    protected boolean mIntroScreenExitedOnce = false; // Records if the intro screen has been exited at least once

    protected String mLastBannerLoadedNetwork = null; // Network which was used for the last banner load

    protected String mLastInterShownID = null; // Latest ID for interstitial shown
    protected String mLastInterShownID2 = null; // Second latest ID for interstitial shown
    protected String mLastInterShownNetwork = null; // Network name used for last interstitial

    /*
        Ad supported apps only: house ads
     */
    private Handler mHouseAdsHandler = new Handler();
    protected int mHouseAdCounter = 0; // Counter which holds the last ID chosen for banner
    protected int mHouseAdCounter_Inter = 0; // As above but for interstitials

    /**
     * Only holds until loadSettings_Base runs, which sets it to 0 when the key was never saved.
     */
    private long mTimeOfLastInterstitial = -3000000L;

    @Override
    public void loadSettings_Base(SharedPreferences sp) {
        mPrivacyShown_US = sp.getBoolean("mPrivacyShown_US", false);

        // Defaults of 5, 4 and 4 apply only on a first run with nothing saved.
        mAdNetworkMode = sp.getInt("mAdNetworkMode", 5);
        mAdNetworkToInitialise = sp.getInt("mAdNetworkToInitialise", 4);
        mAdNetworkInUse = sp.getInt("mAdNetworkInUse", 4);

        mAgeSelected = sp.getInt("mAgeSelected", -1);
        mGamesSinceLastAd = sp.getInt("mGamesSinceLastAd", 0);
        mShowPopupAdCount = sp.getInt("mShowPopupAdCount", 0);
        mUserHasOptedOut_CCPA = sp.getBoolean("mUserHasOptedOut_CCPA", false);
        // The stored key is "mGDPRConsentGiven", not the field name. Keep it in step with
        // saveSettings_Base.
        mGDPRConsentGiven_Old = sp.getInt("mGDPRConsentGiven", -1);
        mNullAdvertisingID_UseRestrictedAds = sp.getBoolean("mNullAdvertisingID_UseRestrictedAds", false);

        mLastBannerLoadedNetwork = sp.getString("mLastBannerLoadedNetwork", null);
        mLastInterShownID = sp.getString("mLastInterShownID", null);
        mLastInterShownID2 = sp.getString("mLastInterShownID2", null);
        mLastInterShownNetwork = sp.getString("mLastInterShownNetwork", null);
        mHouseAdCounter = sp.getInt("mHouseAdCounter", 0);
        mHouseAdCounter_Inter = sp.getInt("mHouseAdCounter_Inter", 0);
        mTimeOfLastInterstitial = sp.getLong("mTimeOfLastInterstitial", 0L);

        // Used only when the key has never been saved. It is true whenever GetRunCounter() returns
        // -1 or more.
        mIntroScreenExitedOnce = sp.getBoolean("mIntroScreenExitedOnce", GetRunCounter() >= -1); // Default depends on the run counter when the flag has not been saved yet

        loadRecentBannerList();

        // This class's fields are read before the core settings load.
        super.loadSettings_Base(sp);
    }

    @Override
    public void saveSettings_Base(SharedPreferences.Editor editor) {
        // Every key written here must match the key and type read in loadSettings_Base.
        editor.putInt("mAdNetworkToInitialise", mAdNetworkToInitialise);
        editor.putInt("mAdNetworkMode", mAdNetworkMode);
        editor.putInt("mAdNetworkInUse", mAdNetworkInUse);
        editor.putInt("mAgeSelected", mAgeSelected);
        editor.putBoolean("mPrivacyShown_US", mPrivacyShown_US);
        editor.putInt("mGamesSinceLastAd", mGamesSinceLastAd);
        editor.putInt("mShowPopupAdCount", mShowPopupAdCount);
        editor.putBoolean("mUserHasOptedOut_CCPA", mUserHasOptedOut_CCPA);
        // Same key as in loadSettings_Base, so renaming either side loses the saved value.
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


    private Handler mDataMonitorHandler = new Handler();
    private boolean[] mRunningLog = new boolean[96]; // Foreground state samples
    private int mDataUsageIndex = 0; // Next sample slot in mRunningLog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void createNotificationChannel() {
        // Notification channels exist only from API 26. On older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.reminders);
            String description = getString(R.string.reminders_desc);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("AIF_REMINDERS", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override protected void onStart() {
        super.onStart();
    }


    @Override protected void onStop() {

        logDebugOnly_i("AIFACTORYLOG", "ON STOP");

        // Drops pending messages so they are not handled while the activity is stopped.
        if (mActivityHandler != null) {
            mActivityHandler.removeMessages(5003);
            mActivityHandler.removeMessages(5001);
            mActivityHandler.removeMessages(5009);
        }


        super.onStop();
    }

    @Override protected void onPause() {

        logDebugOnly_i("AIFACTORYLOG", "ON PAUSE");

        if (mBannerAdView_MAX != null) updateRecentBannerAction(1);

        stopHouseAds();

        super.onPause();
    }


    @Override
    protected void onResume() {
        logDebugOnly_i("AIFACTORYLOG", "ON RESUME");

        // Record the current foreground state in the previous sample slot
        int aDIndex = mDataUsageIndex - 1;
        // mRunningLog is a 96-slot ring. With mDataUsageIndex 0 the write goes to slot 95, and
        // with 5 it goes to slot 4.
        if (aDIndex < 0) aDIndex = 95;
        mRunningLog[aDIndex] = mRunningForeground;

        // Only the free version shows banners, and only when the layout holds the ad container.
        if (!IsVersionPaid()) {
            if (findViewById(Get_AdContainerID()) != null) {
                logDebugOnly_i("AIFACTORYLOG", "SetupBannerAd on restore");
                SetupBannerAd((ViewGroup) findViewById(Get_AdContainerID()), true);
            }
        }

        super.onResume();
    }

    @Override protected void onDestroy() {
        logDebugOnly_i("AIFACTORYLOG", "ON DESTROY");

        super.onDestroy();

        // Stops the runnable from firing after destroy, before the handler reference is dropped.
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
        if (HelperAPIs.getAndroidVersion() == 28 && GetAIFNETParameter(33) > 0) {
            // getDir creates the directory if it does not exist. Each seed file is deleted only if
            // present, and a failed delete is ignored.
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

        // Same free-version condition as initAIFNET, so the paid version never unbinds a service
        // it did not bind.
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
        // Region 1 requires consent status OBTAINED, and regions 0 or below require the US privacy
        // notice to have been shown. Any other region, or region 1 before consent info exists,
        // returns false.
        if (AdmobGDPRRegion() == 1) {
            if (mConsentInformation != null) {
                return mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED;
            }
        } else if (AdmobGDPRRegion() <= 0) {
            return mPrivacyShown_US;
        }
        return false;
    }

    public static void safedk_AIFBase_startActivity_da965a986d77db4f6ec6d640d6333a47(AIFBase aIFBase, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Luk/co/zalnovik/aifbase/AIFBase;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped silently instead of being passed to startActivity.
        if (intent == null) return;
        aIFBase.startActivity(intent);
    }


    public abstract boolean DoPrivacyPolicy();

    /**
     * Flag to indicate if simple dialog about privacy has been shown to user in US
     */
    protected boolean mPrivacyShown_US;


    private ConsentInformation mConsentInformation;


    /**
     * Reads the Advertising ID on a worker thread, because the Google lookup must not run on the
     * main thread. Results go into the CCPA and restricted-ads fields, and the follow-up runs in
     * onPostExecute on the UI thread.
     */
    private class GetAdTrackingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                if (IsAmazonDevice()) {
                    try {
                        ContentResolver cr = getContentResolver();

                        // getInt with no default throws SettingNotFoundException when the key is
                        // missing. That skips to the catch below and leaves both flags as they
                        // were.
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
                                // Never cleared in this class, so after one switch every later run
                                // of this task saves settings again.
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

                    // A null result leaves mNullAdvertisingID_UseRestrictedAds and the CCPA
                    // opt-out at their loaded values.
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

                        // Limit-ad-tracking alone is enough, even when the ID itself is valid.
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
                // On any of these exceptions neither flag is touched, so the last saved lookup
                // result stays in force.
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
            // Runs whether or not the lookup succeeded. Settings are saved before the CCPA flags
            // are applied.
            startupTaskDone(1);
            if (mHasOptOutSettingChanged) {
                SaveAppSettings();
                setCCPAFlags();
            }
        }
    }
}
