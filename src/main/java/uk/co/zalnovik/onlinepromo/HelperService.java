/*
 * Runs as a bound Android service that loads a promotion data file, hands it to a native engine,
 * and gives the calling game the engine's banners, ad-network choice, tuning parameters and
 * new-version prompts. onStartCommand restores persisted counters from SharedPreferences,
 * identifies the caller package and locates A.new and B.current in the app's external files
 * folder. startProcessAIFNETFile then processes B.current, copies its values into fields through
 * postProcessActions, and may fetch a fresh A.new on a background executor. PostDownload_Runnable,
 * run once by either the main looper or a timeout, adjusts the retry backoff, promotes A.new to
 * B.current and reports readiness to the activity's Handler. GetBanner and showNewVersionPopup
 * later launch OnlinePromoDialog, and saveAllData persists state along the way.
 */
package uk.co.zalnovik.onlinepromo;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.safedk.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.EncodingUtils;

public class HelperService extends Service
{
	/**
	 * Loads the native library that holds the eng_ methods when the class is first used; if it
	 * cannot be loaded, class initialisation fails with UnsatisfiedLinkError before any service
	 * method runs.
	 */
	static
	{
		System.loadLibrary("onlinepromo");
	}

	/**
	 * Ad-network codes returned by GetAdNetwork. The stored value comes from the ADNET_ parameters
	 * of the promo file, and ADNETWORK_GDPR_AO_ELSE_MM is the default when no value is found.
	 */
	public static final int ADNETWORK_OFF = 0;
	public static final int ADNETWORK_MOPUB = 1;
	public static final int ADNETWORK_ADMOB_MEDIATION = 2;
	public static final int ADNETWORK_MAX = 3;
	public static final int ADNETWORK_ADMOB_ONLY = 4;
	public static final int ADNETWORK_GDPR_AO_ELSE_MM = 5;
	public static final int ADNETWORK_GDPR_AS_ELSE_MM = 6;
	public static final int ADNETWORK_ADMOB_SUBSET = 7;
	public static final int ADNETWORK_GDPR_AS_ELSE_AM = 8;

	/**
	 * Store codes, passed unchanged to eng_GetBanner by GetBanner and TestGetBanner.
	 */
	public static final int STORE_GOOGLEPLAY = 1;
	public static final int STORE_AMAZON = 2;
	
	/**
	 * Indexes into mParameters, whose slot i postProcessActions fills from the key mParamNames[i];
	 * GetAIFNETParameter returns -1 for an index out of range.
	 */
	public static final int PARAM_SPMASK = 0;
	public static final int PARAM_SPID = 1;
	public static final int PARAM_SPALL = 2;	
	public static final int PARAM_OPOP = 3;
	public static final int PARAM_KPOP = 4;
	/**
	 * PARAM_BANNERSTOP and PARAM_INTERSTOP share the values 4 and 5 with KPOP and CPOP because
	 * they index the other array, mStringParameters, where positions 4 and 5 hold the BANNERSTOP::
	 * and INTERSTOP:: keys; getSpecialAdMode uses them that way.
	 */
	public static final int PARAM_BANNERSTOP = 4;
	public static final int PARAM_CPOP = 5;
	public static final int PARAM_INTERSTOP = 5;	
	public static final int PARAM_SPOP = 6;
	public static final int PARAM_VPOP = 7;
	public static final int PARAM_BPOP = 8;
	public static final int PARAM_HPOP = 9;
	public static final int PARAM_RPOP = 10;
	public static final int PARAM_UPOP = 11;
	public static final int PARAM_EPOP = 12;	
	public static final int PARAM_CICO = 13;
	public static final int PARAM_CICOS = 14;	
	public static final int PARAM_MGF = 15;
	public static final int PARAM_SPOP2 = 16;
	public static final int PARAM_HPOP2 = 17;
	public static final int PARAM_RPOP2 = 18;
	public static final int PARAM_KBLK = 19;
	public static final int PARAM_CPOPS = 20;
	public static final int PARAM_OPOPS = 21;
	public static final int PARAM_KPOPS = 22;
	public static final int PARAM_SPOPS = 23;
	public static final int PARAM_VPOPS = 24;
	public static final int PARAM_BPOPS = 25;
	public static final int PARAM_HPOPS = 26;
	public static final int PARAM_RPOPS = 27;
	public static final int PARAM_UPOPS = 28;
	public static final int PARAM_EPOPS = 29;	
	public static final int PARAM_PAID = 30;	
	public static final int PARAM_DATA1 = 31;
	public static final int PARAM_DATA0 = 32;
	public static final int PARAM_WEBVIEWFIX = 33;
	public static final int PARAM_RFIRST = 34;
	public static final int PARAM_RGROW = 35;
	public static final int PARAM_SAMSBUGTABS = 36;
	public static final int PARAM_SAMSBUGALL = 37;
	public static final int PARAM_SAMSBUGTABL = 38;
	public static final int PARAM_META_USLAW = 39;
	// Indexes above must match the order of mParamNames

	private static final String PARAM_ADNET = "ADNET_";
	/**
	 * Prefixes for per-app keys built in postProcessActions: the prefix, then the caller's
	 * uppercase app letter or PARAM_GENERIC, then "::". For example, chessfree looks up ADNET_C::
	 * and falls back to ADNET__::.
	 */
	private static final String PARAM_USEMAX = "USEMAXALL_";
	private static final String PARAM_GENERIC = "_";
	private static final String PARAM_ADSTART = "ADSTART_";
	private static final String PARAM_ADREPEAT = "ADREPEAT_";
	private static final String PARAM_CCPA_HIDE_CMP = "CCPA_HIDE_";
	
	// Indexes into mStringParamNames
	public static final int PARAM_MGN = 0;
	public static final int PARAM_MGU = 1;
	public static final int PARAM_MGP = 2;
	public static final int PARAM_SPADES_AN = 3;
	public static final int PARAM_BANNERALT = 6;
	public static final int PARAM_INTERALT = 7;

	/**
	 * Game IDs sent to the native engine as mCallerAppID; onStartCommand assigns one to each
	 * recognised free package and 0 to any other.
	 */
	public static final int GAME_MOVEIT = 0;
	public static final int GAME_BACKGAMMON = 1;
	public static final int GAME_CHESS = 2;
	public static final int GAME_GO = 3;
	public static final int GAME_REVERSI = 4;
	public static final int GAME_CHECKERS = 5;
	public static final int GAME_SUDOKU = 6;
	public static final int GAME_FIAL = 7;
	public static final int GAME_SPADES = 8;
	public static final int GAME_HEARTS = 9;
	public static final int GAME_GINRUMMY = 10;
	public static final int GAME_STICKYBLOCKS = 11;
	public static final int GAME_MANCALA = 12;
	public static final int GAME_DOMINOES = 13;
	public static final int GAME_EUCHRE = 14;
	public static final int GAME_SHOGI = 15;
	public static final int GAME_CRIBBAGE = 16;
	public static final int GAME_CHINESECHESS = 17;
	public static final int GAME_SOLITAIRE = 18;
	public static final int GAME_TICTACTOE = 19;
	public static final int GAME_BATTLESHIPS = 20;
	public static final int GAME_CHINESECHECKERS = 21;
	public static final int GAME_DOUDIZHOU = 22;
	
	/**
	 * Return values of getSpecialAdMode, then the moment codes passed as its second argument and
	 * to GetBanner, where a moment also indexes the five-entry mBannerSeeds.
	 */
	public static final int SPECIAL_AD_TREATMENT_NONE = 0;
	public static final int SPECIAL_AD_TREATMENT_OFF = 1;
	public static final int SPECIAL_AD_TREATMENT_ALT = 2;
	public static final int MOMENT_STARTUP = 1;
	public static final int MOMENT_ENDOFWIN = 2;
	public static final int MOMENT_ENDOFGAME = 3;
	public static final int MOMENT_ENDOFPART = 4;
		
	/**
	 * Return values of getMoreGamesSpecialTreatment, chosen by which of the MGN, MGU or MGP string
	 * parameters contains the app's letter.
	 */
	public static final int MOREGAMES_TREATMENT_NONE = 0;
	public static final int MOREGAMES_TREATMENT_NEW = 1;
	public static final int MOREGAMES_TREATMENT_UPDATED = 2;
	public static final int MOREGAMES_TREATMENT_SILENTPUSH = 3;

	// Pairs of base package name and app letter
    public static final String[] appsToCheck = {
	     "uk.co.zalnovik.chess","c",
	     "uk.co.zalnovik.checkers","k",
	     "uk.co.zalnovik.backgammon","b",
	     "uk.co.zalnovik.sudoku","u",
	     "uk.co.zalnovik.go","g",
	     "uk.co.zalnovik.rr","v",
	     "uk.co.zalnovik.fial","f",
	     "uk.co.zalnovik.moveit","m",
	     "uk.co.zalnovik.spades","s",
	     "uk.co.zalnovik.hearts","h",
	     "uk.co.zalnovik.ginrummy","r",
	     "uk.co.zalnovik.stickyblocks","i",
	     "uk.co.zalnovik.mancala","a",
	     "uk.co.zalnovik.dominoes","d",
	     "uk.co.zalnovik.euchre","e",
	     "uk.co.zalnovik.shogi","j",
	     "uk.co.zalnovik.cribbage","l",
	     "uk.co.zalnovik.chinesechess","n",
	     "uk.co.zalnovik.solitaire","o",
	     "uk.co.zalnovik.tictactoe","t",
	     "uk.co.zalnovik.gomoku","y",
	     "uk.co.zalnovik.ships","w",
	     "uk.co.zalnovik.chinesecheckers","x",
	     "uk.co.zalnovik.doudizhou","z",
	     "%22Sample Studio Ltd%22",""
	};
	
	/**
	 * Integer parameter keys looked up with eng_GetParameter. The order defines the PARAM_ indexes
	 * above, so a new key belongs at the end together with a new constant, or every later index
	 * shifts; the array length also sizes mParameters.
	 */
	private static final String[] mParamNames =
	{
			"SPMASK::",
			"SPID::",
			"SPALL::",
			"OPOP::",
			"KPOP::",
			"CPOP::",
			"SPOP::",
			"VPOP::",
			"BPOP::",
			"HPOP::",
			"RPOP::",
			"UPOP::",
			"EPOP::",
			"CICO::",
			"CICOS::",
			"MGF::",
			"SPOP2::",
			"HPOP2::",
			"RPOP2::",
			"KBLK::",
			"CPOPS::",
			"OPOPS::",
			"KPOPS::",
			"SPOPS::",
			"VPOPS::",
			"BPOPS::",
			"HPOPS::",
			"RPOPS::",
			"UPOPS::",
			"EPOPS::",
			"PAID::",
			"DATA1::",
			"DATA0::",
			"WEBVIEWFIX::",
			"RFIRST::",
			"RGROW::",
			"SAMSBUGTABS::",
			"SAMSBUGALL::",
			"SAMSBUGTABL::",
			"META_USLAW::"
	};
	
	/**
	 * String parameter keys; postProcessActions reads position i into mStringParameters[i], which
	 * PARAM_MGN to PARAM_INTERALT address.
	 */
	private static final String[] mStringParamNames =
			{
					"MGN::",
					"MGU::",
					"MGP::",
					"SPADES_AN::",
					"BANNERSTOP::",
					"INTERSTOP::",
					"BANNERALT::",
					"INTERALT::"
			};
	
	/**
	 * Download progress shared by the download thread, the timeout task and PostDownload_Runnable.
	 * A non-zero bytesDownloaded is what PostDownload_Runnable treats as success, m_startTime is
	 * an elapsedRealtime stamp used only to time the download, and mPostRunnable_called marks that
	 * post-processing has already run.
	 */
	public long bytesDownloaded;
	public long m_startTime;
	public boolean mPostRunnable_called;
	
	private boolean loggingOn = false; //Set to FALSE for release
	private boolean useTestAIFNETFile = false; //Set to FALSE for release
    private long mTimeBeforeBackoffIsReset = 86400000L*7; // 1 week in milliseconds, before backoffs are reset
	
    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();		
	/**
	 * Old records whether B.current existed at startup, and New whether a finished download
	 * reached A.new; together with mPromoFileProcessed they decide which file is processed and
	 * whether the old file is replaced.
	 */
	private boolean mPromoFileAvailable_Old = false;
	private boolean mPromoFileAvailable_New = false;
	private File mRootDataFolder = null;
	private File mPromoFile = null;
	private File mPromoFile_Old = null;
	private File mLatestPromoFile = null;
	/**
	 * Letters of installed apps built by findInstalledApps, uppercase for a full version and
	 * lowercase for a free one. For example, full chess plus free checkers gives "Ck". They are
	 * passed to eng_GetBanner as ASCII bytes.
	 */
	private String mAppsInstalled = "";
	private byte[] mAppsInstalledByte = null;
	
	private String mCallerPackage = null;
	private String mDefaultURL = null;
	private int mAdSupport = 1;
	private String mTrackerID = null;
	private int mCallerAppID = 0;
	/**
	 * Caller identity taken from its package in onStartCommand. The letter is uppercase for a
	 * recognised free app and 'i' otherwise, and it forms the V<letter> version keys and the
	 * ?<letter>? tokens checked by getSpecialAdMode.
	 */
	private char mCallerAppLetter = '-';
	private String mAppName = null;
	private double mAnalyticsSampleRate = 100.0;
	
	/**
	 * Up to ten pending release notes and their sort weights (importance times 10000 plus version
	 * number), built by postProcessActions and joined by showNewVersionPopup.
	 */
	private String[] mVersionStrings = new String[10];
	private int[] mVersionStrings_Weight = new int[10];
	private int mVersionStringCount = 0;
	private int mVersionPromptImportance = 0; //0=normal, 1=marked '*', 2=marked '#'
	private int mVersionLatestAvailable = -1;
	private boolean mVersion_ShownThisStartup = false; // limited to one new version popup per session
	private boolean mVersion_LatestOnGooglePlay = false; // has the latest version (or an update) released on Google Play?
	private boolean mVersion_LatestOnAmazon = false; // has the latest version (or an update) released on Amazon?
	private int mVersionMinimumAndroidVersion = 1;
    /**
     * Example: if the first query happens at startup 10, a normal update is offered at startups
     * 10, 13, 18, 24, 30, 36, 42 and 48, and at no other startup after that.
     */
    private static final int[] mNormalNewVersionFrequency = {0, 3, 8, 14, 20, 26, 32, 38}; // startups after the first query at which a normal update is shown
	
	private String mClicksMade = "";
	/**
	 * getClickedList replaces this with the ASCII letters of clicked apps; until then
	 * eng_GetBanner receives the initial 64-byte array.
	 */
	private byte[] mClicksMadeByte = new byte[64];
	private String mBannerText = null;
	private String mCodeText = null;
	private String mButtonText = null;
	private String mGraphic = null;
	private String mAppLink = null;

	/**
	 * Five counters kept between launches. They are loaded from the delay1 to delay4 and
	 * lastbanner preferences, passed into eng_GetBanner, and replaced by the array that
	 * eng_GetBanner_Delays returns.
	 */
	private int[] mDelays = new int[5];
	/**
	 * Download backoff: mBackoffCount is how many more due startups skip the download, and
	 * mBackoffPreset is the value it is reset to after a failure. PostDownload_Runnable doubles or
	 * halves the preset, and startProcessAIFNETFile counts the count down.
	 */
	private int mBackoffPreset = 0;
	private int mBackoffCount = 0;
	private int mAdNetwork_Dual_New = ADNETWORK_GDPR_AO_ELSE_MM;
	private int mAdNetwork_MaxOverride = 0;
	private int mCCPAHideCMPArea = 0;
	/**
	 * Wall-clock times of the last completed download and of the last attempt.
	 * startProcessAIFNETFile compares them with the current time to pace downloads and to expire
	 * the backoff.
	 */
	private long mLastDownloadTime = 0;
	private long mLastDownloadAttemptTime = 0;
	private int mVersion_LastShownVersion = -1;
	private int mVersion_ShownCount = 0;
	private boolean mVersion_DontShowAgain = false; //was a checkbox ticked to not ask again?
	private int mVersion_QueryCount = 0;
	private int mVersion_FirstQueryStartupCounter = 0; // app startup counter when version popup was first triggered

	private int mTotalPopupsShown = 0;
	private int mTotalPopupsClicked = 0;

	// First 32 entries are the full apps, the next 32 the free apps
	private int mPopupsShown[] = new int[64];
	private int mPopupsClicked[] = new int[64];
	private int mParameters[] = new int[mParamNames.length];
	private String mStringParameters[] = new String[mStringParamNames.length];

	/**
	 * Per-app ad start and repeat values from the ADSTART_ and ADREPEAT_ keys, with generic
	 * fallback; -1 until postProcessActions runs.
	 */
	private int mParameters_AdStart = -1;
	private int mParameters_AdRepeat = -1;
	
	
	// Variables used to make a banner request
	private Random mSeedGenerator = new Random();
	/**
	 * One seed per moment index 0 to 4, all zero at first. GetBanner replaces the seed for a
	 * moment after each call, so a repeat request for that moment gives the engine a different
	 * seed.
	 */
	private int[] mBannerSeeds = new int[5];
	private String[] mBannerArtRequired = new String[5];
	private File[] mBannerArtFiles = new File[5];
	private boolean mArtBeingDownloaded = false;
	private int mVersionCode = 0;
	/**
	 * 1 when the device locale's country is US, else 0; passed as the locale argument of
	 * eng_GetBanner.
	 */
	private int m_territory = 0;
	private Locale m_currentLocale = null;

	/**
	 * Codes posted to mActivityHandler: READY when postProcessActions has run, FAILED otherwise or
	 * after an exception during post-download handling.
	 */
	public static final int MESSAGE_AIFNET_READY = 777;
	public static final int MESSAGE_AIFNET_FAILED = 778;
	private Handler mActivityHandler = null;
	private boolean mPromoFileDownloaded = false;
	/**
	 * Last native processing result: 0 means failed or not yet processed, 1 good, 2 kill. The
	 * banner methods require 1; needToShowNewVersionPopup requires a value above 0.
	 */
	private int mPromoFileProcessed = 0;
	/**
	 * postProcessActions_Done is set once parameters are copied into fields.
	 * postProcessActions_MessageSent keeps the activity to one READY or FAILED message per service
	 * instance.
	 */
	private boolean postProcessActions_Done = false;
	private boolean postProcessActions_MessageSent = false;
	/**
	 * True from the moment startProcessAIFNETFile starts a download until PostDownload_Runnable
	 * finishes. While it is true and nothing is post-processed, startProcessAIFNETFile leaves the
	 * ready message to PostDownload_Runnable.
	 */
	private boolean downloadBeingAttempted = false;
	private boolean mDownloadAborted = false;
	
	
	// Declare the native (C++) method
	private native int eng_ProcessPromoFile(byte[] filePath); //return: 0=fail, 1=good, 2=kill
	/**
	 * Decides whether a banner is due. GetBanner reads the banner's parts through the
	 * eng_GetBanner_ getters below only after this returns 1.
	 */
	private native int eng_GetBanner(int seed, int appID, int store, int moment, int[] delays, byte[] appsinstalled, int popupspopped, int popupsclicked, byte[] clicksmade, int locale);
	public native int eng_GetShowPopupNow(int appID, int moment);
	private native int[] eng_GetBanner_Delays();
	private native int eng_GetAdNetwork(int appID, int moment);
	/**
	 * Integer lookup by an ASCII key such as "RB::". Callers treat a negative result as a missing
	 * key and fall back to a default or a generic key.
	 */
	private native int eng_GetParameter(byte[] key);
	private native byte[] eng_GetStringParameter(byte[] key);
	private native byte[] eng_GetBanner_Text();
	private native byte[] eng_GetBanner_Code();
	private native byte[] eng_GetBanner_Button();
	private native byte[] eng_GetBanner_Image();
	private native byte[] eng_GetBanner_Link();
	private native int eng_GetBanner_Version();
	private native int eng_GetTimeBeforeRefresh();
	private native byte[] eng_GetNetHost();
	
	/**
	 * Hands every binding client the same LocalBinder, through which it gets this service object
	 * and calls its public methods directly.
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		return mBinder;
	}	

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	/**
	 * Resets per-start state and restores persisted state. The download decision and all native
	 * processing wait for startProcessAIFNETFile, which relies on the caller fields and file paths
	 * set here.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Long startTime = System.currentTimeMillis();

		downloadBeingAttempted = false;
		
		mVersionCode = 0;
		try
		{
			// versionCode of the host package, left at 0 if it cannot be read. postProcessActions
			// lists only release notes above it, and GetBanner compares it with a banner's version
			// limit.
			mVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch(PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}

		m_currentLocale = getResources().getConfiguration().locale;
		m_territory = 0; //1 for the US locale
		if(m_currentLocale != null)
			if(m_currentLocale.getCountry().contentEquals("US"))
				m_territory = 1;
		
		// Same preferences file that saveAllData writes; the defaults below apply on first run.
		SharedPreferences preferences = getSharedPreferences("HelperService", MODE_PRIVATE);
		mDelays[0] = preferences.getInt("delay1", 1);
		mDelays[1] = preferences.getInt("delay2", 0);
		mDelays[2] = preferences.getInt("delay3", 0);
		mDelays[3] = preferences.getInt("delay4", 0);
		mDelays[4] = preferences.getInt("lastbanner", 0);
		mBackoffPreset = preferences.getInt("backoff_preset_new", 0);
		mBackoffCount = preferences.getInt("backoff_count_new", 0);

		mAdNetwork_Dual_New = preferences.getInt("mAdNetwork_Dual_New", ADNETWORK_GDPR_AO_ELSE_MM);
		mAdNetwork_MaxOverride = preferences.getInt("mAdNetwork_MaxOverride", 0);
		mCCPAHideCMPArea = preferences.getInt("mCCPAHideCMPArea", 0);
		// A missing timestamp defaults to one millisecond after now. On first run, startTime minus
		// it is -1, which the timeSinceLastUpdate < 0 test in startProcessAIFNETFile treats as
		// due; -1 is also not above a week, so the backoff is not reset.
		mLastDownloadTime = preferences.getLong("lastdownloadtime", startTime+1L); // default is slightly in the future
		mLastDownloadAttemptTime = preferences.getLong("mLastDownloadAttemptTime", startTime+1L); // default is slightly in the future
		mVersion_LastShownVersion = preferences.getInt("mVersion_LastShownVersion", -1);
		mVersion_ShownCount = preferences.getInt("mVersion_ShownCount", 0);
		mVersion_DontShowAgain = preferences.getBoolean("mVersion_DontShowAgain", false);
		mVersion_QueryCount = preferences.getInt("mVersion_QueryCount", 0);	
		mVersion_FirstQueryStartupCounter = preferences.getInt("mVersion_FirstQueryStartupCounter", 0);	
	
		// All 64 slots are loaded: indexes 0-31 for full apps and 32-63 for free apps, by pair
		// position in appsToCheck. updateClickedData reloads them before each banner.
		for(int x = 0; x < mPopupsShown.length; x++)
		{
			mPopupsShown[x] = preferences.getInt("mPopupsShown"+String.valueOf(x), 0);
			mPopupsClicked[x] = preferences.getInt("mPopupsClicked"+String.valueOf(x), 0);
		}
		
		for(int i = 0; i < mParameters.length; i++)
		{
			mParameters[i] = -1; //-1 means not set
		}
		
		mParameters_AdStart = -1; //means not set
		mParameters_AdRepeat = -1; //means not set
			
		if(loggingOn)
			Log.i("HelperService", "** Received start id " + startId + ": " + intent); 

		if(loggingOn)
			Log.i("HelperService", "** Delay Values LOADED = " + String.valueOf(mDelays[0])+","+String.valueOf(mDelays[1])+","+String.valueOf(mDelays[2])+","+String.valueOf(mDelays[3])+","+String.valueOf(mDelays[4]));
		if(loggingOn)
			Log.i("HelperService", "** Backoff Preset LOADED = " + String.valueOf(mBackoffPreset));
		if(loggingOn)
			Log.i("HelperService", "** Backoff Count LOADED = " + String.valueOf(mBackoffCount));

		// A null intent, as after a sticky restart, leaves the caller fields and file paths as
		// they were, which is null in a fresh instance. startProcessAIFNETFile then finds no
		// B.current and a null mPromoFile, so it only sends a message.
		if(intent != null)
		{
			if(loggingOn)
				Log.i("HelperService", "** Intent available...");
			
			Bundle extras = intent.getExtras();
			// DefaultURL is the download address used until B.current supplies a host; TrackerID
			// and SampleRate are forwarded to OnlinePromoDialog.
			mCallerPackage = (String)extras.getCharSequence("uk.co.zalnovik.onlinepromo.PackageName");
			mDefaultURL = (String)extras.getCharSequence("uk.co.zalnovik.onlinepromo.DefaultURL");
			mAdSupport = extras.getInt("uk.co.zalnovik.onlinepromo.AdSupport");
			mTrackerID = (String)extras.getCharSequence("uk.co.zalnovik.onlinepromo.TrackerID");
			mAnalyticsSampleRate = extras.getDouble("uk.co.zalnovik.onlinepromo.SampleRate");
			
			findInstalledApps();		
			
			if(loggingOn)
				Log.i("HelperService", "** App        = "+mCallerPackage);
			if(loggingOn)
				Log.i("HelperService", "** Ad Support = "+String.valueOf(mAdSupport));
			
			// Defaults for a package not matched below: app ID 0, letter 'i' and name "i". Each
			// recognised free package gets the uppercase form of its letter in appsToCheck.
			mCallerAppLetter = 'i';
			mCallerAppID = 0;
			mAppName = "i";

			if(mCallerPackage.contentEquals("uk.co.zalnovik.checkersfree"))
			{
				mCallerAppID = GAME_CHECKERS; 
				mAppName = "checkersfree";
				mCallerAppLetter = 'K';
			}
			else if(mCallerPackage.contentEquals("uk.co.zalnovik.chessfree"))
			{
				mCallerAppID = GAME_CHESS; 
				mAppName = "chessfree";
				mCallerAppLetter = 'C';
			}
			else if(mCallerPackage.contentEquals("uk.co.zalnovik.rrfree"))
			{
				mCallerAppID = GAME_REVERSI; 
				mAppName = "rrfree";
				mCallerAppLetter = 'V';
			}
			else if(mCallerPackage.contentEquals("uk.co.zalnovik.moveitfree"))
			{
				mCallerAppID = GAME_MOVEIT; 
				mAppName = "moveitfree";
				mCallerAppLetter = 'M';
			}
			else if(mCallerPackage.contentEquals("uk.co.zalnovik.stickyblocksfree"))
			{
				mCallerAppID = GAME_STICKYBLOCKS; 
				mAppName = "stickyblocksfree";
				mCallerAppLetter = 'I';
			}
			else if(mCallerPackage.contentEquals("uk.co.zalnovik.spadesfree"))
			{
				mCallerAppID = GAME_SPADES; 
				mAppName = "spadesfree";
				mCallerAppLetter = 'S';
			}
			else if(mCallerPackage.contentEquals("uk.co.zalnovik.heartsfree"))
			{
				mCallerAppID = GAME_HEARTS; 
				mAppName = "heartsfree";
				mCallerAppLetter = 'H';
			}
			else if(mCallerPackage.contentEquals("uk.co.zalnovik.ginrummyfree"))
			{
				mCallerAppID = GAME_GINRUMMY; 
				mAppName = "ginrummyfree";
				mCallerAppLetter = 'R';
			}
			else if(mCallerPackage.contentEquals("uk.co.zalnovik.backgammonfree"))
			{
				mCallerAppID = GAME_BACKGAMMON; 
				mAppName = "backgammonfree";
				mCallerAppLetter = 'B';
			}
			else if(mCallerPackage.contentEquals("uk.co.zalnovik.gofree"))
			{
				mCallerAppID = GAME_GO; 
				mAppName = "gofree";
				mCallerAppLetter = 'G';
			}
			else if(mCallerPackage.contentEquals("uk.co.zalnovik.sudokufree"))
			{
				mCallerAppID = GAME_SUDOKU; 
				mAppName = "sudokufree";
				mCallerAppLetter = 'U';
			}
			else if(mCallerPackage.contentEquals("uk.co.zalnovik.fialfree"))
			{
				mCallerAppID = GAME_FIAL; 
				mAppName = "fialfree";
				mCallerAppLetter = 'F';
			}
			else if(mCallerPackage.contentEquals("uk.co.zalnovik.solitairefree"))
			{
				mCallerAppID = GAME_SOLITAIRE; 
				mAppName = "solitairefree";
				mCallerAppLetter = 'O';
			}			
			else if(mCallerPackage.contentEquals("uk.co.zalnovik.euchrefree"))
			{
				mCallerAppID = GAME_EUCHRE; 
				mAppName = "euchrefree";
				mCallerAppLetter = 'E';
			}
			
			// Finally, check if a file exists on disk (maybe that's a download, or maybe that was a file kept last time).			
			mPromoFileAvailable_Old = false;
			String state = Environment.getExternalStorageState();
			// Check whether external storage is available.
			if ( Environment.MEDIA_MOUNTED.equals(state) ) 
			{
				if(loggingOn)
					Log.i("HelperService", "** External Storage Writeable");
				try
				{
					// A.new is the download target and B.current is the file kept from an earlier
					// good run; PostDownload_Runnable renames the first to the second after the
					// new file processes successfully.
					mRootDataFolder = getExternalFilesDir(null);
					if(loggingOn)
						Log.i("HelperService", "** Storage Folder = "+mRootDataFolder.getPath());
					mPromoFile = new File(mRootDataFolder,"A.new");							
					mPromoFile_Old = new File(mRootDataFolder,"B.current");
					if(mPromoFile_Old.exists() == true)
					{
						// Don't bother checking date, as if still there should be OK
						if(loggingOn)
							Log.i("HelperService", "** Old File Detected");
						mPromoFileAvailable_Old = true;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else 
			{
				if(loggingOn)
					Log.e("HelperService", "** External Storage not writable at the moment");
			}
		}
		
		// We want this service to continue running until it is explicitly stopped
		return START_STICKY;
    }
	
	/**
	 * Decides, once per start, which data to use and whether to fetch new data, then reports
	 * readiness. It must run after onStartCommand, and for the message to arrive, after
	 * setActivityHandler.
	 */
	public void startProcessAIFNETFile() 
	{
		try
		{
			Long startTime = System.currentTimeMillis();
			long endTime;

			// Without a processed B.current, the caller's DefaultURL is used and downloadInterval
			// stays 0, so any positive time since the last download counts as due.
			String downloadURL = mDefaultURL;
			if(useTestAIFNETFile == true)
				downloadURL = "https://promo-host.example/nethost/AIFNET_TEST.txt";

			long downloadInterval = 0;
			int PCTChanceOfUpdate;
			
			if(mPromoFileAvailable_Old == true)
			{
				if(loggingOn)
					Log.i("HelperService", "** Processing Old File");
				mLatestPromoFile = mPromoFile_Old;
				// The old file is processed first; a result of 1 switches to the host, refresh
				// interval and update chance that the file carries.
				mPromoFileProcessed = eng_ProcessPromoFile(EncodingUtils.getAsciiBytes(mLatestPromoFile.getPath()));
				if(mPromoFileProcessed == 1)
				{
					if(loggingOn)
						Log.i("HelperService", "** Old File Successfully Processed");
					
					// Update
					String hostUpdate = EncodingUtils.getAsciiString(eng_GetNetHost());
					if(useTestAIFNETFile == true)
						downloadURL = "https://promo-host.example/nethost/AIFNET_TEST.txt";
					else
						downloadURL = hostUpdate;
					
					// We need a Secure Connection!
					downloadURL = downloadURL.replace("http:","https:");
					
					// Multiplying by 60000L keeps the product in long arithmetic. A 60-minute
					// refresh becomes 3,600,000 ms.
					int refreshMinutes = eng_GetTimeBeforeRefresh();
					if(useTestAIFNETFile == true)
						downloadInterval = 0;
					else
						downloadInterval = refreshMinutes * 60000L; // minutes to milliseconds
					
					// Allow processing to set a different chance of requesting a download
					int rbParameter = eng_GetParameter(EncodingUtils.getAsciiBytes("RB::"));
					// RB:: sets the percent chance of checking for an update. For example, 25 lets
					// randomNumber 0-24 go on and skips 25-99; a missing (negative) value is
					// raised to 100, which never skips.
					PCTChanceOfUpdate = rbParameter;
					if(PCTChanceOfUpdate < 0)
					{
						if(loggingOn)
							Log.i("HelperService", "** RB not found, so set to 100 ");
						PCTChanceOfUpdate = 100;
					}
					
					if(loggingOn)
						Log.i("HelperService", "** New Net Host = " + downloadURL);
					if(loggingOn)
						Log.i("HelperService", "** Minutes between downloads = " + String.valueOf(downloadInterval/60000));
				}
				else
				{
					if(mPromoFileProcessed == 0)
					{
						if(loggingOn)
							Log.e("HelperService", "** eng_ProcessPromoFile failed with old version on startup");
					}
					else if(mPromoFileProcessed == 2) //kill
					{
						if(loggingOn)
							Log.w("HelperService", "** kill detected");					
					}
					// With no usable old file, the chance is 50, but the skip test below applies
					// only when mPromoFileProcessed is 1, so this case always goes on to the
					// timing check.
					PCTChanceOfUpdate = 50;
				}
			}
			else
			{
				if(loggingOn)
					Log.i("HelperService", "** Old File Not Available");
				PCTChanceOfUpdate = 50;
			}

			// mPromoFile is null when external storage was not mounted or onStartCommand had no
			// intent, and then no download is tried.
			if(mPromoFile != null)
			{
				boolean skipThisUpdate = false;

				if(loggingOn)
					Log.i("HelperService", "** Backoff Count = " + String.valueOf(mBackoffCount));

				// Both differences are negative when a stored time lies in the future, as on first
				// run or after a kill.
				long timeSinceLastUpdate = startTime - mLastDownloadTime;
				long attemptSinceLastAttempt = startTime - mLastDownloadAttemptTime;
				
				if(loggingOn)
					Log.i("HelperService", "** Current Time = " + String.valueOf(startTime));
				if(loggingOn)
					Log.i("HelperService", "** Last Download Time = " + String.valueOf(mLastDownloadTime));
				if(loggingOn)
					Log.i("HelperService", "** Time Since Last Update = " + String.valueOf(timeSinceLastUpdate));
				if(loggingOn)
					Log.i("HelperService", "** Time Between Downloads = " + String.valueOf(downloadInterval));
				
				// nextInt(100) yields 0 to 99, so a chance of 100 never skips and 0 always does.
				int randomNumber = mSeedGenerator.nextInt(100);
				if(randomNumber >= PCTChanceOfUpdate)
					skipThisUpdate = true; 
				
				if(loggingOn)
					Log.i("HelperService", "** randomNumber = " + String.valueOf(randomNumber));
				if(loggingOn)
					Log.i("HelperService", "** PCTChanceOfUpdate = " + String.valueOf(PCTChanceOfUpdate));
					
				// Good old data is applied at once, before any download, so the activity can get
				// READY without waiting for the network. setTime false keeps mLastDownloadTime
				// from counting this as a fresh download.
				if(mPromoFileAvailable_Old == true && mPromoFileProcessed == 1)
				{
					if(loggingOn)
						Log.i("HelperService", "** Post process on the file we already have - we now always do this on startup");
					postProcessActions(false);
				}
				
				if(skipThisUpdate == true && mPromoFileProcessed == 1) //if not processed this mPromoFileProcessed == 1 check will still let us do a download
				{
					if(loggingOn)
						Log.i("HelperService", "** Skipped due to RB percentage value");								
				}
				else if(timeSinceLastUpdate > downloadInterval || timeSinceLastUpdate < 0)
				{
					// Example: with a 60-minute refresh and the last download 90 minutes ago,
					// 5,400,000 > 3,600,000, so it is due. With mBackoffCount 2, this due startup
					// and the next only count down, and the third downloads. An attempt gap over a
					// week clears the backoff first.
					if(attemptSinceLastAttempt > mTimeBeforeBackoffIsReset)
					{
						mBackoffCount = 0;
						mBackoffPreset = 0;
					}
						
					if(mBackoffCount == 0)
					{
						if(loggingOn)
							Log.i("HelperService", "** Execute file download");
						// The flag and attempt time are set before DownloadFile returns because
						// the download finishes on other threads, and the check below must see the
						// download as pending.
						downloadBeingAttempted = true;
						mLastDownloadAttemptTime = startTime;
						DownloadFile(downloadURL);
					}
					else
					{
						if(loggingOn)
							Log.i("HelperService", "** Decrease Backoff and don't download");
						
						mBackoffCount--;
					}
				}
				else
				{
					if(loggingOn)
						Log.i("HelperService", "** Not time to update, so don't bother downloading");
				}
			}

			// Sends now only if data is already post-processed or no download is running;
			// otherwise PostDownload_Runnable sends it. sendAIFNETMessage's own flag keeps it to
			// one message either way.
			if(postProcessActions_Done == true || downloadBeingAttempted == false)
			{
				//Send off the 'Ready' message to the Activity
				sendAIFNETMessage();
			}
			
			endTime = System.currentTimeMillis();
			Long difference2 = endTime - startTime;
			if(loggingOn)
				Log.i("HelperService", "*************** onStartCommand took " + difference2 + " millisecs");
		}
		catch(Exception e)
		{
			// Any exception still reports to the activity, as FAILED unless post-processing had
			// finished.
			e.printStackTrace();
			sendAIFNETMessage();
		}
	}

	//Handles aifget file
	protected void DownloadFile(String desiredURL)
	{
        // Two threads let the download and the timeout run at once. The download posts
        // PostDownload_Runnable to the main looper when it ends, and the scheduled task runs it
        // itself if that has not happened.
        ScheduledExecutorService exec_ = Executors.newScheduledThreadPool(2);
		
    	Handler postHandler = new Handler(Looper.getMainLooper());
    	
    	HelperService.DownloadFile_Runnable updateThread = new HelperService.DownloadFile_Runnable();
    	HelperService.PostDownload_Runnable postProcessThread = new HelperService.PostDownload_Runnable();

    	updateThread.mUrl = desiredURL;
        updateThread.postRunnable = postProcessThread;
        updateThread.postHandler = postHandler;
        
		// Cleared before the task is submitted, so the timeout sees no bytes and no
		// post-processing even if the download thread has not started yet.
		m_startTime = 0;
		bytesDownloaded = 0;
		mPostRunnable_called = false;

		exec_.execute(updateThread);

		// Timeout: if the post processing hasn't run by now, run it as a failed download
		exec_.schedule(() -> {
			// After 3 seconds (20 with the test file), a download that has not reached
			// post-processing is treated as failed. In that case post-processing runs on this
			// scheduler thread rather than the main looper, and shutdownNow then interrupts the
			// download thread.
			// Holds the runnable's lock, so the check and the run can't interleave with the main
			// looper's run of it.
			synchronized (postProcessThread)
			{
				if(mPostRunnable_called == false)
				{
					// Zeroing the count sends PostDownload_Runnable down the failure path even if
					// part of the file has arrived.
					bytesDownloaded = 0;
					
					postProcessThread.run(); // start the post processing thread
				}
			}
			exec_.shutdownNow();
		}, useTestAIFNETFile ? 20:3, TimeUnit.SECONDS);
		// shutdown only stops new submissions. The timeout that is already scheduled still fires,
		// as that is the executor's default for delayed tasks, and it ends with shutdownNow.
		exec_.shutdown();
	}


    /**
     * Appends letters in appsToCheck order when a package has a launch intent that resolves to at
     * least one activity: uppercase for the base package, lowercase for base plus "free". The
     * caller's own free package is therefore included.
     */
    private void findInstalledApps()
    {
    	mAppsInstalled = "";
   	   
    	try
    	{
    		Long startTime = System.currentTimeMillis();

    	    PackageManager pm = getPackageManager();


    	    for(int i=0; i<appsToCheck.length/2; i++) {
                // The final pair has an empty letter and is skipped here, as in the other lookups
                // over appsToCheck.
                if(appsToCheck[(i*2)+1].length() > 0) {
                    Intent packageIntent = pm.getLaunchIntentForPackage(appsToCheck[i * 2]);

                    if(packageIntent != null) {
                        final List list = pm.queryIntentActivities(packageIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (list.size() > 0)
                            mAppsInstalled += appsToCheck[(i * 2) + 1].toUpperCase();
                    }

                    final Intent launchIntent = pm.getLaunchIntentForPackage(appsToCheck[i*2]+"free");
                    if (launchIntent != null)
                    {
                        final List okActivities = pm.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        if(okActivities.size() > 0)
                            mAppsInstalled += appsToCheck[(i*2)+1];
                    }
                }
            }

    	    Long endTime = System.currentTimeMillis();
			Long difference = endTime - startTime;
    	    
			if(loggingOn)
				Log.i("HelperService", "*************** Counted "+mAppsInstalled.length()+" apps in " + difference + " millisecs");

    	    if(loggingOn)
				Log.i("HelperService", "*************** Apps Installed: "+mAppsInstalled);
			
    	    mAppsInstalledByte = EncodingUtils.getAsciiBytes(mAppsInstalled);
		} 
    	catch (Exception e) 
    	{
    	}
   	}
    
    //0=no change, 1=new, 2=updated, 3=silent push
    public int getMoreGamesSpecialTreatment(String packageName)
    {
    	// Matches only free package names, then checks the app's lowercase letter in MGN, MGU and
    	// MGP in that order, so NEW wins if several contain it. For example, chessfree with MGN
    	// "k" and MGU "cs" gives UPDATED. Before postProcessActions the strings are null, contains
    	// throws, and the catch returns NONE.
    	try
    	{
		    for(int i=0; i<appsToCheck.length/2; i++) {
			    if (appsToCheck[(i * 2) + 1].length() > 0)
			    {
				    if ((appsToCheck[i * 2] + "free").contentEquals(packageName)) {
					    if (mStringParameters[PARAM_MGN].contains(appsToCheck[(i * 2) + 1])) //MGN::
						    return MOREGAMES_TREATMENT_NEW;
					    else if (mStringParameters[PARAM_MGU].contains(appsToCheck[(i * 2) + 1])) //MGU::
						    return MOREGAMES_TREATMENT_UPDATED;
                        else if (mStringParameters[PARAM_MGP].contains(appsToCheck[(i * 2) + 1])) //MGP::
						    return MOREGAMES_TREATMENT_SILENTPUSH;
                    }
                }
            }
    	}
    	catch(Exception e)
    	{
    	}
    	
    	return MOREGAMES_TREATMENT_NONE;
    }

	/**
	 * Bounds-checked read of the copied values. Slots are -1 until postProcessActions runs, and a
	 * key absent from the file keeps whatever negative value the engine returned.
	 */
	public int GetAIFNETParameter(int index)
	{
		if (index >= 0 && index < mParameters.length)
			return mParameters[index];
		else
			return -1;
	}
	
	public String GetAIFNETStringParameter(int index)
	{
		if (index >= 0 && index < mStringParameters.length)
			return mStringParameters[index];
		else
			return null;
	}
		
	public int GetAIFNETParameter_AdStart()
	{
		return mParameters_AdStart; 
	}
	

	public int GetAIFNETParameter_AdRepeat()
	{
		return mParameters_AdRepeat; 
	}
	
	
	//These return the special ad treatment for the banner (top) or the interstitial
	public int getSpecialAdMode(boolean top, int moment)
	{
		// The banner uses BANNERALT and BANNERSTOP, the interstitial INTERALT and INTERSTOP.
		// Tokens are wrapped in '?', so MOMENT_ENDOFGAME in chessfree looks for "?3?" or "?C?". A
		// stop match is tested first and wins over an alternate match; null strings give NONE.
		String alternate = mStringParameters[PARAM_BANNERALT];
		String stopAt = mStringParameters[PARAM_BANNERSTOP];

		if(top == false)
		{
			alternate = mStringParameters[PARAM_INTERALT];
			stopAt = mStringParameters[PARAM_INTERSTOP];
		}

		String momentID = ("?"+String.valueOf(moment)+"?");
		String gameID = ("?"+mCallerAppLetter+"?");
		
		if(stopAt != null)
		{
			if(stopAt.contains(momentID) || stopAt.contains(gameID))
			{
				return SPECIAL_AD_TREATMENT_OFF;
				
			}
		}
		
		if(alternate != null)
		{
			if(alternate.contains(momentID) || alternate.contains(gameID))
			{
				return SPECIAL_AD_TREATMENT_ALT;
				
			}
		}
		
		return SPECIAL_AD_TREATMENT_NONE;
	}	
	
	/**
	 * Checks, in order: processed data, minimum Android version, availability on this store,
	 * pending notes and one popup per session. Importance 1 or 2 then returns true on each call
	 * until mVersion_DontShowAgain is true; importance 0 returns true only when the startups since
	 * the first query match mNormalNewVersionFrequency.
	 */
	public boolean needToShowNewVersionPopup(int currentStartup, boolean amazon, int androidver)
	{
		// Immediately quit out if data is totally invalid
		if(mPromoFileProcessed <= 0)
			return false;
		
		// Second check - is the Android version too low?
		if(androidver < mVersionMinimumAndroidVersion)
			return false;

		// The latest version must be available on the store we are running from
		if(amazon == false)
			if(mVersion_LatestOnGooglePlay == false)
				return false;
		if(amazon == true)
			if(mVersion_LatestOnAmazon == false)
				return false;
				
		// Third check: Do we have versions to show?
		if(mVersionStringCount > 0)
		{
			// Fourth check: Have one yet this session?
			if(mVersion_ShownThisStartup == false)
			{
				// Each call that reaches this point in a session with nothing shown yet counts as
				// a query. The first query records currentStartup as the base for the normal
				// schedule; both counters are persisted by saveAllData.
				if(mVersion_QueryCount == 0)
					mVersion_FirstQueryStartupCounter = currentStartup;  // this counter is only used if the importance is 0 (normal)	
				mVersion_QueryCount++;
				// Fifth check: Do we display every time?
				if(mVersionPromptImportance == 2 && mVersion_DontShowAgain == false)
					return true;
				// Sixth check: Second tier - display every time (until "don't show again" checked)
				else if(mVersionPromptImportance == 1 && mVersion_DontShowAgain == false)
					return true;			
				// Seventh check: Do we apply the gradual user query method?
				else if(mVersionPromptImportance == 0 && mVersion_DontShowAgain == false)
				{
					// Example: first query at startup 10. At startup 18 the delta is 8, which is
					// in the table, so the result is true; at startup 19 the delta is 9, which is
					// not.
					int startupDelta = currentStartup - mVersion_FirstQueryStartupCounter;
					for(int i=0; i < mNormalNewVersionFrequency.length; i++)
					{
						if(startupDelta == mNormalNewVersionFrequency[i])
							return true;
					}
				}				
			}
		}
		
		return false;
	}
	
	/**
	 * Builds the dialog text from the sorted notes and marks the popup as shown for this session.
	 * The counters changed here are persisted by the next saveAllData, not here.
	 */
	public void showNewVersionPopup(int currentStartup, boolean amazon, int androidver) 
	{
		if(needToShowNewVersionPopup(currentStartup, amazon, androidver) == true)
		{
			Intent intent = new Intent(this.getBaseContext(), OnlinePromoDialog.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
			mBannerText = "";
			for(int i = 0; i < mVersionStringCount; i++)
			{
				// Weights 20012 and 20011 share the importance-2 band and are separated by a blank
				// line; 20011 followed by 11 crosses into importance 0 and gets a dashed rule.
				if(i > 0)
				{
					// Separate version notes of different importance with a line
					if(mVersionStrings_Weight[i-1]/10000 != mVersionStrings_Weight[i]/10000)
						mBannerText += "\n------------------------\n";
					else
						mBannerText += "\n\n";
				}
				mBannerText += mVersionStrings[i];
			}
			
			mAppLink = "market://details?id="+mCallerPackage;
	
			if(mVersionPromptImportance == 0)
				mCodeText = "+1";
			else if(mVersionPromptImportance == 1)
				mCodeText = "+2";
			else if(mVersionPromptImportance == 2)
				mCodeText = "+3";
			mButtonText = "Update";
			mGraphic = "";
			
			intent.putExtra("uk.co.zalnovik.onlinepromo.BannerText", mBannerText);
			intent.putExtra("uk.co.zalnovik.onlinepromo.CodeText", mCodeText);
			intent.putExtra("uk.co.zalnovik.onlinepromo.ButtonText", mButtonText);
			intent.putExtra("uk.co.zalnovik.onlinepromo.AppLink", mAppLink);
			intent.putExtra("uk.co.zalnovik.onlinepromo.TrackerID", mTrackerID);
			intent.putExtra("uk.co.zalnovik.onlinepromo.AppName", mAppName);	
			intent.putExtra("uk.co.zalnovik.onlinepromo.SampleRate", mAnalyticsSampleRate);

			safedk_HelperService_startActivity_1b3efb6c481f942cb9508fd1b61c7892(this,intent);

			mVersion_ShownCount++;
			mVersion_LastShownVersion = mVersionLatestAvailable;
			mVersion_ShownThisStartup = true;
		}		
	}
	
	/**
	 * Logs the call through the imported Logger, then starts the activity from the service
	 * context; a null intent is dropped. Callers add FLAG_ACTIVITY_NEW_TASK because a service has
	 * no task of its own to launch into.
	 */
	public static void safedk_HelperService_startActivity_1b3efb6c481f942cb9508fd1b61c7892(HelperService context, Intent startIntent)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Luk/co/zalnovik/onlinepromo/HelperService;->startActivity(Landroid/content/Intent;)V");
		if (startIntent == null) {
			return;
		}

		context.startActivity(startIntent);
	}
	
	/**
	 * Copies what the app needs out of the native engine into fields, so the parameter and version
	 * getters read fields. With nothing processed, it only saves. setTime true stamps
	 * mLastDownloadTime as a fresh download; startProcessAIFNETFile passes false for the old file,
	 * and PostDownload_Runnable passes true for a new one.
	 */
	public void postProcessActions(boolean setTime)
	{

		if(mPromoFileProcessed > 0)
		{
			// May as well fill our parameter list
			for(int i=0; i<mParameters.length; i++)
			{
				mParameters[i] = eng_GetParameter(EncodingUtils.getAsciiBytes(mParamNames[i]));
			}

			// "_" remains if this service's own package (getPackageName, not the intent's package)
			// is not a known free app. The app-specific key then equals the generic one, so
			// ADNET__:: is looked up twice.
			String callerAppSuffix = "_";

			try
			{
				for(int i=0; i<appsToCheck.length/2; i++) {
					if (appsToCheck[(i * 2) + 1].length() > 0)
					{
						if ((appsToCheck[i * 2] + "free").contentEquals(getPackageName())) {
							// Uppercase app letter identifies this app's parameters
							callerAppSuffix = appsToCheck[(i * 2) + 1].toUpperCase();
							break;
						}
					}
				}
			}
			catch(Exception e)
			{
			}
			
			// App specific values first, then fall back to the generic ones
			mAdNetwork_Dual_New = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADNET+callerAppSuffix+"::"));
			if (mAdNetwork_Dual_New < 0) mAdNetwork_Dual_New = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADNET+PARAM_GENERIC+"::"));
			mAdNetwork_MaxOverride = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_USEMAX+callerAppSuffix+"::"));
			if (mAdNetwork_MaxOverride < 0) mAdNetwork_MaxOverride = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_USEMAX+PARAM_GENERIC+"::"));
			mCCPAHideCMPArea = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_CCPA_HIDE_CMP+callerAppSuffix+"::"));
			if (mCCPAHideCMPArea < 0) mCCPAHideCMPArea = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_CCPA_HIDE_CMP+PARAM_GENERIC+"::"));

			// Only the ad network gets a hard default here. The others keep a negative value when
			// neither key exists, which GetAdNetwork and GetCCPAHideCMPArea then see.
			if (mAdNetwork_Dual_New < 0) mAdNetwork_Dual_New = ADNETWORK_GDPR_AO_ELSE_MM;

			mParameters_AdStart = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADSTART+callerAppSuffix+"::"));
			if (mParameters_AdStart < 0) mParameters_AdStart = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADSTART+PARAM_GENERIC+"::"));
			mParameters_AdRepeat = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADREPEAT+callerAppSuffix+"::"));
			if (mParameters_AdRepeat < 0) mParameters_AdRepeat = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADREPEAT+PARAM_GENERIC+"::"));
			
			
			for(int i=0; i<mStringParameters.length; i++)
			{
				mStringParameters[i] = EncodingUtils.getAsciiString(eng_GetStringParameter(EncodingUtils.getAsciiBytes(mStringParamNames[i])));

			}
			
			// With letter 'C', the keys are VC:: for the latest version number, VCP:: for the
			// stores ('G', 'A'), VCA:: for the minimum Android version and VC<n>:: for each note.
			// A missing VCA:: gives a negative minimum, which lets every Android version pass.
			String versionPrefix = "V" + mCallerAppLetter;
			mVersionLatestAvailable = eng_GetParameter(EncodingUtils.getAsciiBytes(versionPrefix+"::"));
			String versionPlatform = EncodingUtils.getAsciiString(eng_GetStringParameter(EncodingUtils.getAsciiBytes(versionPrefix+"P::")));
			mVersion_LatestOnGooglePlay = versionPlatform.contains("G");
			mVersion_LatestOnAmazon = versionPlatform.contains("A");
			mVersionMinimumAndroidVersion = eng_GetParameter(EncodingUtils.getAsciiBytes(versionPrefix+"A::"));
			
			mVersionStringCount = 0;
			mVersionPromptImportance = 0;
			// Walks down from the latest version to just above the installed one. The first
			// character of each note is a marker ('*' for importance 1, '#' for 2, anything else
			// 0) and is always stripped, so "#Faster AI" for version 12 stores "Faster AI" with
			// weight 20012. Notes of one character or less are skipped, and at most ten are kept.
			for(int i = mVersionLatestAvailable; i > mVersionCode; i--)
			{
				String versionText = EncodingUtils.getAsciiString(eng_GetStringParameter(EncodingUtils.getAsciiBytes(versionPrefix+String.valueOf(i)+"::")));
				if(versionText.length() > 1)
				{
					int importance = 0;
					if(versionText.charAt(0) == '*')
						importance = 1;
					else if(versionText.charAt(0) == '#')
						importance = 2;
					if(mVersionPromptImportance < importance)
						mVersionPromptImportance = importance;
					
					mVersionStrings[mVersionStringCount] = versionText.substring(1);
					mVersionStrings_Weight[mVersionStringCount] = importance*10000 + i;
					mVersionStringCount++;
				}
		    	if(mVersionStringCount >= mVersionStrings.length)
		    		break;
		    	
			}

			//If this is brand new and we haven't displayed it yet, totally reset everything
			if(mVersionStringCount > 0)
			{
			    if(mVersionLatestAvailable != mVersion_LastShownVersion)
			    {
				    // first time the latest version (or any update) has been shown
				    mVersion_QueryCount = 0;
			        mVersion_ShownCount = 0;
			        mVersion_DontShowAgain = false;
			    }
			}			
			
			//Now sort so that big version strings appear first
		    boolean sorted = false;
		    // Bubble sort into descending weight: higher importance first, then newer versions
		    // first within the same importance.
		    while(sorted == false)
		    {
		    	sorted = true;
		    	for(int i=0; i<mVersionStringCount-1; i++)
		    	{
		    		if(mVersionStrings_Weight[i] < mVersionStrings_Weight[i+1])
		    		{
		    			sorted = false;
		    			int swapNum = mVersionStrings_Weight[i];
		    			mVersionStrings_Weight[i] = mVersionStrings_Weight[i+1];
		    			mVersionStrings_Weight[i+1] = swapNum;
		    			String swapText = mVersionStrings[i];
		    			mVersionStrings[i] = mVersionStrings[i+1];
		    			mVersionStrings[i+1] = swapText;
		    		}
		    	}
		    }

			
			if(loggingOn)
				Log.i("HelperService", "****** Ad Network Set = "+String.valueOf(mAdNetwork_Dual_New));
			if(loggingOn)
				Log.i("HelperService", "****** Max Override = "+String.valueOf(mAdNetwork_MaxOverride));
			if(loggingOn)
				Log.i("HelperService", "****** CCPA Hide = "+String.valueOf(mCCPAHideCMPArea));

			if(setTime)
			mLastDownloadTime = System.currentTimeMillis();
			
			// Set even when setTime is false, so sendAIFNETMessage reports READY and
			// PostDownload_Runnable knows that values were already copied this session.
			postProcessActions_Done = true;
		
		}		
		// Runs whether or not there was data, persisting counters and times changed since the last
		// save.
		saveAllData();			
	}
	
	/**
	 * True only after a download finished in this instance and no kill followed; each new download
	 * run resets it.
	 */
	public boolean GetAIFNETDownloadedThisSession()
	{
		return mPromoFileDownloaded;
	}
	

	/**
	 * MaxOverride 1 takes precedence over the stored network, and MOPUB is translated to the GDPR
	 * default, so this never returns ADNETWORK_MOPUB.
	 */
	public int GetAdNetwork()
	{
	    if(mAdNetwork_MaxOverride == 1)
	        return ADNETWORK_MAX;
		if(mAdNetwork_Dual_New == ADNETWORK_MOPUB) // MoPub is mapped to the default network
            return ADNETWORK_GDPR_AO_ELSE_MM;
		return mAdNetwork_Dual_New;
	}
	
	public int GetCCPAHideCMPArea()
	{
		return mCCPAHideCMPArea;
	}
	
	
    /**
     * commit writes synchronously and blocks the calling thread until the file is written. It is
     * called after post-processing, after banners, after downloads and in onDestroy, on whichever
     * thread those run.
     */
    public void saveAllData()
    {
		SharedPreferences preferences = getSharedPreferences("HelperService", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt("mAdNetwork_Dual_New", mAdNetwork_Dual_New);
		editor.putInt("mAdNetwork_MaxOverride", mAdNetwork_MaxOverride);
		editor.putInt("mCCPAHideCMPArea", mCCPAHideCMPArea);
		editor.putLong("lastdownloadtime", mLastDownloadTime);
		editor.putLong("mLastDownloadAttemptTime", mLastDownloadAttemptTime);
		editor.putInt("delay1", mDelays[0]);
		editor.putInt("delay2", mDelays[1]);
		editor.putInt("delay3", mDelays[2]);
		editor.putInt("delay4", mDelays[3]);
		editor.putInt("lastbanner", mDelays[4]);
	    editor.putInt("backoff_preset_new", mBackoffPreset);
	    editor.putInt("backoff_count_new", mBackoffCount);
		editor.putInt("mVersion_LastShownVersion", mVersion_LastShownVersion);
		editor.putInt("mVersion_ShownCount", mVersion_ShownCount);
		editor.putInt("mVersion_QueryCount", mVersion_QueryCount);				
		editor.putInt("mVersion_FirstQueryStartupCounter", mVersion_FirstQueryStartupCounter);				
		editor.commit();			
	}

	// Builds the list of app letters whose popups were clicked (uppercase for full, lowercase for free apps)
	private void getClickedList()
	{
		// Uses index i for a full app and i+32 for its free version, matching the layout of
		// mPopupsShown. For example, clicks on full chess and free hearts give "Ch".
		mClicksMade = "";

		try
		{
			for(int i=0; i<appsToCheck.length/2; i++) {
				if(appsToCheck[(i*2)+1].length() > 0) {
					if(mPopupsClicked[i] > 0)
						mClicksMade += appsToCheck[(i*2)+1].toUpperCase();
					if(mPopupsClicked[i+32] > 0)
						mClicksMade += appsToCheck[(i*2)+1];
				}
			}

			if(loggingOn)
				Log.i("HelperService", "*************** Apps Clicked: "+mClicksMade);

			mClicksMadeByte = EncodingUtils.getAsciiBytes(mClicksMade);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Re-reads all 64 shown and clicked counters from preferences on every call, so the totals
	 * reflect what is stored at that moment. It then rebuilds the clicked letters passed to
	 * eng_GetBanner.
	 */
	public void updateClickedData()
	{
		SharedPreferences preferences = getSharedPreferences("HelperService", MODE_PRIVATE);
		mTotalPopupsShown = 0;
		mTotalPopupsClicked = 0;

		for(int x = 0; x < mPopupsShown.length; x++)
		{
			mPopupsShown[x] = preferences.getInt("mPopupsShown"+String.valueOf(x), 0);
			mPopupsClicked[x] = preferences.getInt("mPopupsClicked"+String.valueOf(x), 0);
			mTotalPopupsShown += mPopupsShown[x];
			mTotalPopupsClicked += mPopupsClicked[x];
		}

		getClickedList();

		if(loggingOn)
		{
			for(int i=0; i<appsToCheck.length/2; i++)
			{
				Log.i("LOAD", appsToCheck[i*2]+": "+String.valueOf(mPopupsShown[i])+"/"+String.valueOf(mPopupsClicked[i]));
				Log.i("LOAD", appsToCheck[i*2]+"free: "+String.valueOf(mPopupsShown[i+32])+"/"+String.valueOf(mPopupsClicked[i+32]));
			}
		}
	}
	
	/**
	 * Finishes a download attempt: updates the backoff, processes a downloaded file, keeps or
	 * discards it, persists state and reports to the activity. It runs on the main looper when
	 * posted by the download, or on the scheduler thread when the timeout fires.
	 */
	public class PostDownload_Runnable implements Runnable
	{                                                                                                                                                         
		@Override
		public synchronized void run() 
		{
			// Backoff Preset: how many startups to skip between download attempts. This doubles each time
			// a download fails, and halves when one succeeds.
			if(mPostRunnable_called == true)
				return;

			// Both the main-looper post from the download thread and the timeout can reach this
			// point, one at a time as run() is synchronized. Only the first call does any work, so
			// the backoff counters and the ready message change once per download.
			mPostRunnable_called = true;

			try
			{

			String displayMessage;
			
			// Each good download halves the preset, so after repeated failures it steps 8, 4, 2,
			// 1, 0.
			if(bytesDownloaded != 0)
			{
				// The download succeeded, so we should halve the initial preset time (as the servers were working)
				mBackoffPreset /= 2;

				float timeInSeconds =  ( SystemClock.elapsedRealtime() - m_startTime ) / 1000.0f;
				

				displayMessage = new String("Download finished. (" + bytesDownloaded + " bytes read in " + timeInSeconds + " seconds)");
				Log.i("AIFADS","AIFNET DOWNLOAD COMPLETE");
				if(mPromoFileDownloaded == true)
				{
					mPromoFileAvailable_New = true;
					mLatestPromoFile = mPromoFile;
					Log.i("HelperService","AIFNET done");
				}
			}
			else
			{
				// If a problem occurs, we need to increase the counters 
				if(mPromoFileAvailable_Old == true && mPromoFileProcessed == 1)
				{
					// A failure with good old data grows the preset 0, 1, 2, 4, 8 and sets the
					// count equal to it, so that many due startups skip the download. Without good
					// old data, both are cleared and the next due startup retries at once.
					if(mBackoffPreset == 0)
						mBackoffPreset = 1;
					else
						mBackoffPreset *= 2;
					mBackoffCount = mBackoffPreset;
				}
				else
				{
					mBackoffCount = 0; 
					mBackoffPreset = 0;
				}
					
				if(mBackoffCount > 8)
					mBackoffCount = 8;
				
				if(mBackoffPreset > 8)
					mBackoffPreset = 8;
					
				displayMessage = new String("Download failed!");
                Log.i("HelperService","AIFNET fail");
				
			}

			if(loggingOn)
				Log.i("HelperService", "****** "+displayMessage);

			if(loggingOn)
				Log.i("HelperService", "****** Backoff Preset = " + String.valueOf(mBackoffPreset));

			if(loggingOn)
				Log.i("HelperService", "****** Backoff Count = " + String.valueOf(mBackoffCount));
			
			if (mPromoFileAvailable_New == true)
			{				
				
				int processResult;
				
				//Promo file has been downloaded, now process it
				processResult = eng_ProcessPromoFile(EncodingUtils.getAsciiBytes(mLatestPromoFile.getPath()));
				// The new file is processed first to learn whether it is good. If old values were
				// already copied this session, the old file is processed again so later engine
				// reads match them; the new file takes effect at the next start, once renamed to
				// B.current.
				if(mPromoFileAvailable_Old == true && mPromoFileProcessed == 1 && postProcessActions_Done == true)
				{
					// Re-process the old file as we already processed it and want to retain the values
					mPromoFileProcessed = eng_ProcessPromoFile(EncodingUtils.getAsciiBytes(mPromoFile_Old.getPath()));
					if(loggingOn)
						Log.i("HelperService", "****** Old file re-processed to overwrite: "+String.valueOf(mPromoFileProcessed));
				}
				else
				{
					mPromoFileProcessed = processResult; //otherwise set the result to the latest
				}

				if(processResult == 1)
				{
					if(loggingOn)
						Log.i("HelperService", "****** NEW eng_ProcessPromoFile success");
				}
				else if(processResult == 0)
				{
					if(loggingOn)
						Log.e("HelperService", "****** NEW eng_ProcessPromoFile failed");
				}					
				else if(processResult == 2)
				{
					// Kill deletes both files, restores default delays and ad settings, and sets
					// the backoff to 16, above the cap of 8 used for failures. Both times are
					// pushed into the future, so later startups find timeSinceLastUpdate negative
					// and therefore due. The count of 16 must still fall to zero one startup at a
					// time, and the week reset cannot fire while the attempt gap is negative.
					if(loggingOn)
						Log.w("HelperService", "****** KILL detected");

					// Delete A and B
					if(mPromoFileAvailable_Old == true)
					{
						mPromoFile_Old.delete();
						mPromoFileAvailable_Old = false;
					}
					if(mPromoFileAvailable_New == true)
					{
						mPromoFile.delete();
						mPromoFileAvailable_New = false;
					}
					mPromoFileDownloaded = false; // keep false so there is no attempt to display this file to the user
					mPromoFileProcessed = 0;
					mDelays[0] = 1;
					mDelays[1] = 0;
					mDelays[2] = 0;
					mDelays[3] = 0;
					mDelays[4] = 0;
					mBackoffPreset = 16;
					mBackoffCount = 16;
					mAdNetwork_Dual_New = ADNETWORK_GDPR_AO_ELSE_MM;
					mAdNetwork_MaxOverride = 0;
					mCCPAHideCMPArea = 0;
					mLastDownloadTime = System.currentTimeMillis() + 1702967296L;
					mLastDownloadAttemptTime = System.currentTimeMillis() + 1702967296L;
					
					// And let's just write to preferences AT THIS POINT since we have nothing else to write
					SharedPreferences preferences = getSharedPreferences("HelperService", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
			
					editor.putInt("delay1", mDelays[0]);
					editor.putInt("delay2", mDelays[1]);
					editor.putInt("delay3", mDelays[2]);
					editor.putInt("delay4", mDelays[3]);
					editor.putInt("lastbanner", mDelays[4]);
					editor.putInt("backoff_preset_new", mBackoffPreset);
					editor.putInt("backoff_count_new", mBackoffCount);
					editor.putInt("mAdNetwork_Dual_New", mAdNetwork_Dual_New);
					editor.putInt("mAdNetwork_MaxOverride", mAdNetwork_MaxOverride);
					editor.putInt("mCCPAHideCMPArea", mCCPAHideCMPArea);
					editor.putLong("lastdownloadtime", mLastDownloadTime);
					editor.putLong("mLastDownloadAttemptTime", mLastDownloadAttemptTime);
			
					editor.commit();			
				}
				
				// The old file is deleted and A.new is renamed to B.current, so the next start
				// processes the new data.
				if(processResult == 1)
				{
					if(mPromoFileAvailable_Old == true)
					{
						mPromoFile_Old.delete();
						if(loggingOn)
							Log.i("HelperService", "****** old file deleted, new file renamed to old file");
					}
					mPromoFile.renameTo(mPromoFile_Old);
					
					// if the file was processed this time, but the post-process actions weren't done, do them now
					if(postProcessActions_Done == false)
					{
						if(loggingOn)
							Log.i("HelperService", "****** post processing new file, as none have been done yet ");
						mPromoFileProcessed = processResult; // update ready to run the post-process functions
						postProcessActions(true);
					}
					else
					{
						if(loggingOn)
							Log.i("HelperService", "****** not post processing new file, as old one has been done ");						
					}
				}
			} 
			else
			{
				// Without a new file, only the updated backoff and times need saving.
				saveAllData();
			}
			
			if(loggingOn)
				Log.i("HelperService", "after download attempt: Message Sent: " + String.valueOf(postProcessActions_MessageSent));
			
			// Cleared before the report so that sendAIFNETMessage sees the download as over. The
			// report is READY only if postProcessActions ran, for either the old file or the new
			// one.
			downloadBeingAttempted = false;
			//Send off the 'Ready' message to the Activity
			sendAIFNETMessage();			
		}
			catch(Exception e)
			{
				// An exception still gives the activity one FAILED message unless a message has
				// already been sent.
				e.printStackTrace();
				
				//A problem has occurred, so abandon ship...
				if(mActivityHandler != null)
				{
					if(postProcessActions_MessageSent == false)
					{					
						mActivityHandler.removeMessages(MESSAGE_AIFNET_READY);
						mActivityHandler.removeMessages(MESSAGE_AIFNET_FAILED);
						if(loggingOn)
							Log.i("HelperService", "MESSAGE_AIFNET_FAILED sent, after download fail");
						mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_AIFNET_FAILED), 200);
						postProcessActions_MessageSent = true;
					
					}
				}
				
				downloadBeingAttempted = false;
			}
		}
	}

	// Tells the activity once whether the promo data is ready
	private void sendAIFNETMessage()
	{
		if(loggingOn)
			Log.i("HelperService", "sendAIFNETMessage: Download Currently Being Attempted: "+String.valueOf(downloadBeingAttempted)+" Message Already Sent: "+String.valueOf(postProcessActions_MessageSent));
		// With no handler yet, nothing is sent and the flag stays false, so a later call can still
		// report. Pending READY or FAILED messages are removed first, and the new one is delayed
		// by 200 ms.
		if(mActivityHandler != null && postProcessActions_MessageSent == false)
		{
			mActivityHandler.removeMessages(MESSAGE_AIFNET_READY);
			mActivityHandler.removeMessages(MESSAGE_AIFNET_FAILED);
			
			if(postProcessActions_Done == true)
			{
				if(loggingOn)
					Log.i("HelperService", "MESSAGE_AIFNET_READY sent, after connection");
				mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_AIFNET_READY), 200);
			}
			else
			{
				if(loggingOn)
					Log.i("HelperService", "MESSAGE_AIFNET_FAILED sent, after connection");
				mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_AIFNET_FAILED), 200);						
			}

			postProcessActions_MessageSent = true;
		}
		else
		{
			if(loggingOn)
				Log.i("HelperService", "sendAIFNETMessage not done, message sent before");
		}		
	}
	
	/**
	 * Downloads mUrl into A.new on an executor thread, then posts postRunnable to postHandler;
	 * DownloadFile sets all three fields before submitting it.
	 */
	public class DownloadFile_Runnable implements Runnable
	{
		public String mUrl = null;
		public PostDownload_Runnable postRunnable = null; 
		public Handler postHandler = null; 

		@Override
		public void run()
		{
			bytesDownloaded = 0;
			mPostRunnable_called = false;
			
			// Get the start time of the download
			m_startTime = SystemClock.elapsedRealtime();
			
			mPromoFileDownloaded = false;
			mDownloadAborted = false;
			
			try
			{
				URL url = new URL(mUrl);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				// total length of the file
				int fileLength = conexion.getContentLength();
				// A reported length of 0 returns without posting postRunnable, which leaves
				// post-processing to the timeout. An unknown length, reported as -1, still
				// downloads.
				if(fileLength == 0)
				{
					mDownloadAborted = true;
					bytesDownloaded = 0; //Prevent any download from being used
					return;
				}
				else
				{
					Log.i("HelperService","AIFNET attempting");
					
					if(loggingOn)
						Log.i("HelperService", "**** Attempting to download "+fileLength+" bytes from [ " + mUrl + " ]");

					// download the file; both streams close at the end of the block, on an error too
					try (InputStream input = new BufferedInputStream(url.openStream());
						OutputStream output = new FileOutputStream(mPromoFile))
					{
						// Copies in 1 KB chunks. bytesDownloaded grows as data arrives, and
						// mPromoFileDownloaded is set only after the stream ends without error.
						byte data[] = new byte[1024];
						int count = 0;
						while ((count = input.read(data)) != -1) 
						{ 
	                        bytesDownloaded += count;
							output.write(data, 0, count);
						}
		
						mPromoFileDownloaded = true;
		
						// flush the output stream (and .close()), and close the input stream
						output.flush();
						output.close();
						input.close();
					}
				}
			}
			catch (Exception e)
			{
			    // Any failure zeroes the count, so post-processing takes the failure path.
			    if(loggingOn)
				    Log.e("HelperService", "**** Download aborted, or there is a download problem");

					e.printStackTrace();
					
					mDownloadAborted = true;
					mPromoFileDownloaded = false;
					bytesDownloaded = 0;
			}
			
			// Posted after a completed or failed read alike. If the timeout has already run
			// postRunnable, mPostRunnable_called turns this run into a no-op.
			postHandler.post(postRunnable);
		}
	}

	/**
	 * Persists state once more when the system destroys the service.
	 */
	@Override
	public void onDestroy() 
	{
		saveAllData();
		super.onDestroy();
	}

	/**
	 * Asks the engine for a decision without reloading click data, showing a dialog, taking new
	 * delays or changing the seed. moment indexes mBannerSeeds, so a value outside 0 to 4 throws
	 * inside the try and returns 0.
	 */
	public int TestGetBanner(int store, int moment)
	{
		try
		{
			if(mPromoFileProcessed != 1)
			{
				return 0;
			}

			return eng_GetBanner(mBannerSeeds[moment], mCallerAppID, store, moment, mDelays, mAppsInstalledByte, mTotalPopupsShown, mTotalPopupsClicked, mClicksMadeByte, m_territory);
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	//When each banner is loaded this is done...
	public int GetBanner(int store, int moment, boolean enoughViewTimesShownThisStartup)
	{
		// Order matters: click data is reloaded, the engine decides, and the dialog is launched if
		// needed; then the engine's new delays are saved and this moment's seed is replaced.
		// enoughViewTimesShownThisStartup forces 0 only after the engine call, so the delays still
		// come from that call.
		try
		{
			if(mPromoFileProcessed != 1)
			{
				if(loggingOn)
					Log.i("HelperService", "-- GetBanner: mPromoFileProcessed != 1 ");
				return 0;
			}

			updateClickedData();
			
			if(loggingOn)
				Log.i("HelperService", "** Delay Values USED = " + String.valueOf(mDelays[0])+","+String.valueOf(mDelays[1])+","+String.valueOf(mDelays[2])+","+String.valueOf(mDelays[3])+","+String.valueOf(mDelays[4]));
	
			// moment indexes the five-entry seed array, so it must be 0 to 4.
			int result = eng_GetBanner(mBannerSeeds[moment], mCallerAppID, store, moment, mDelays, mAppsInstalledByte, mTotalPopupsShown, mTotalPopupsClicked, mClicksMadeByte, m_territory);
			if(enoughViewTimesShownThisStartup == true)
				result = 0;
			
			if(result == 1)
			{
				if(loggingOn)
					Log.i("HelperService", "-- GetBanner: Success! Moment:"+String.valueOf(moment));
				
				byte[] bannerText = eng_GetBanner_Text();
				byte[] bannerCode = eng_GetBanner_Code();
				byte[] buttonText = eng_GetBanner_Button();
				byte[] image = eng_GetBanner_Image();
				byte[] link = eng_GetBanner_Link();

				mBannerText = EncodingUtils.getAsciiString(bannerText);
				mCodeText = EncodingUtils.getAsciiString(bannerCode);
				mButtonText = EncodingUtils.getAsciiString(buttonText);
				mGraphic = EncodingUtils.getAsciiString(image);
				mAppLink = EncodingUtils.getAsciiString(link);

				File graphic = null;
				boolean cancel = false;
				// Text takes priority, and only a banner without text needs its image. A missing
				// image file cancels the banner, and a name of one character or less means no
				// image.
				if(mBannerText.length() == 0) //If we have no text, hunt for image.
				{
				
					if(mGraphic != null)
					{
						if(mGraphic.length() > 1)
						{	
							graphic = new File(mRootDataFolder,mGraphic);
							if(graphic.exists() == false)
							{
								if(loggingOn)
									Log.e("HelperService", "-- Art not found for banner");
								cancel = true;
								result = 0;
							}
						}
					}
				}

					// Banner is only for app versions below this one
					int themin = eng_GetBanner_Version();
					// Example: a limit of 120 shows the banner at versionCode 118 but cancels it
					// at 120; a limit of 0 means no limit.
					if(themin != 0 && mVersionCode >= themin)
					{
						if(loggingOn)
							Log.i("HelperService", "-- Banner not for this version");
						cancel = true;
					}
				
					if(loggingOn)
						Log.i("HelperService", "-- Banner Text = " + mBannerText);
					if(loggingOn)
						Log.i("HelperService", "-- Code Text = " + mCodeText);
					if(loggingOn)
						Log.i("HelperService", "-- Button Text = " + mButtonText);
					if(loggingOn)
						Log.i("HelperService", "-- Graphic = " + mGraphic);
					if(loggingOn)
						Log.i("HelperService", "-- Banner Text = " + mAppLink); 
					if(loggingOn)
						Log.i("HelperService", "-- Version = " + String.valueOf(themin)); 
	

				if(cancel == false)
				{
					Intent intent = new Intent(this.getBaseContext(), OnlinePromoDialog.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
					intent.putExtra("uk.co.zalnovik.onlinepromo.BannerText", mBannerText);
					intent.putExtra("uk.co.zalnovik.onlinepromo.CodeText", mCodeText);
					intent.putExtra("uk.co.zalnovik.onlinepromo.ButtonText", mButtonText);
					if(graphic != null)
						intent.putExtra("uk.co.zalnovik.onlinepromo.Graphic", graphic.getPath());
					intent.putExtra("uk.co.zalnovik.onlinepromo.AppLink", mAppLink);
					intent.putExtra("uk.co.zalnovik.onlinepromo.TrackerID", mTrackerID); 
					intent.putExtra("uk.co.zalnovik.onlinepromo.AppName", mAppName); 
					intent.putExtra("uk.co.zalnovik.onlinepromo.SampleRate", mAnalyticsSampleRate); 

					safedk_HelperService_startActivity_1b3efb6c481f942cb9508fd1b61c7892(this,intent);
				}
			}
			else
			{
				if(loggingOn)
					Log.i("HelperService", "-- GetBanner: Not this time! "+String.valueOf(result)+" Moment:"+String.valueOf(moment));		
			}				
			
			// These are the delays being set for the NEXT launch...
			mDelays = eng_GetBanner_Delays();		

			
			if(loggingOn)
				Log.i("HelperService", "-- Delay Values = " + String.valueOf(mDelays[0])+","+String.valueOf(mDelays[1])+","+String.valueOf(mDelays[2])+","+String.valueOf(mDelays[3])+","+String.valueOf(mDelays[4]));
			
			saveAllData();	
			
			
			mBannerSeeds[moment] = mSeedGenerator.nextInt();
			if(loggingOn)
				Log.i("HelperService", "****** Random number (end of GetBanner) "+String.valueOf(moment)+": " + String.valueOf(mBannerSeeds[moment]));
			
			return result;
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Returns the service itself, so a client in the same process calls its methods directly
	 * rather than through IPC.
	 */
	public class LocalBinder extends Binder 
	{
		public HelperService getService() 
		{
			return HelperService.this;
		}
	}
	
	/**
	 * Receives MESSAGE_AIFNET_READY or MESSAGE_AIFNET_FAILED. Set it before
	 * startProcessAIFNETFile, because a report attempted while it is null is not delivered.
	 */
	public void setActivityHandler(Handler handler)
	{
		mActivityHandler = handler;
	}
	
	
}
