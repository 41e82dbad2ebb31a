package uk.co.zalnovik.aifbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.ump.ConsentInformation;

import java.io.File;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.fireballUI.HelperAPIs;
import uk.co.zalnovik.onlinepromo.HelperService;

public abstract class AIFBase extends AIFBase_Core implements  Handler.Callback  {

	/**
	 * Static, so the value is shared by every instance and overwritten when AIFNET becomes ready.
	 */
	private static long mMinimumTimeBeforeFirstInterstitial = 5*60*1000;
	private static long mMinimumTimeBetweenInterstitial = 5*60*1000;

	protected int mAdNetworkMode;
	protected int mAdNetworkToInitialise;

	private ConsentInformation mConsentInformation;

	protected int mBannerSpecialTreatment = 0;
	protected int mInterSpecialTreatment = 0;

	protected boolean mIsBound = false;
	protected HelperService mBoundService = null;

	// if true, banners are blocked due to a WebView bug
	public boolean mBlockBannersDueToWebViewBug = false;

	private boolean mStartupTaskCompleted_AdID = false;
	private boolean mStartupTaskCompleted_AgeSignal = false;
	private boolean mStartupTaskCompleted_CMP = false;

	protected boolean mOnceOnlyHouseAdsOnlyOverride = false;
	protected boolean mIntroScreenExitedOnce = false;

	/**
	 * Stays -1 unless it is cached elsewhere. Here it is only logged.
	 */
	private int mCachedConsentStatus = -1;

	private PackageInfo m_pInfo = null;

	protected int mAIFNETGameStage = 0;

	@Override
	public boolean handleMessage(Message msg) {

		// The base class sees every message first, and this handler always returns false after its
		// own switch.
		super.handleMessage(msg);

		switch (msg.what) {
		case 5003:
			// show house ad banner
			if(mBoundService!=null){
				if(mRunningForeground){

					// Stage 0 requests slot 1 and stages 1 and 2 request slot 2. Any other stage
					// gets no banner, but the interstitial cache is still attempted.
					if(mAIFNETGameStage==0){
						mBoundService.GetBanner((!IsAmazonVersion() ? 1 : 2), 1, false);
					}
					else if(mAIFNETGameStage==1 || mAIFNETGameStage==2){
						mBoundService.GetBanner((IsAmazonVersion() ? 2 : 1), 2, false);

					}

				}
			}
			attemptCacheInterstitial();
			break;
		case 5004:
			showDialog(707);
			break;
		case 5005:
			// new version popup
			if(mBoundService!=null){
				if(mRunningForeground){

					mBoundService.showNewVersionPopup(GetRunCounter(), IsAmazonVersion(), HelperAPIs.getAndroidVersion());
				}
			}
			attemptCacheInterstitial();
			break;
 		case 5001:
			showInterstitial();
			break;
		case 777:
			logDebugOnly_i("AIFACTORYLOG_AIFNET", "AIFNET READY");

			mBannerSpecialTreatment = GetSpecialAdMode(true);
			mInterSpecialTreatment = GetSpecialAdMode(false);

			// The banner block is checked only on Android 9, and only when parameter 33 is
			// positive. Either seed file being present is enough to set the flag.
			if(HelperAPIs.getAndroidVersion()==28){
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

			// These static timers are replaced with the AIFNET values, which are converted to
			// milliseconds.
			mMinimumTimeBeforeFirstInterstitial = GetAIFNET_AdStart();
			mMinimumTimeBetweenInterstitial = GetAIFNET_AdRepeat();

			// Debug builds drop the gap between interstitials to zero. The delay before the first
			// interstitial is kept.
			if(isInDebugMode()){
				mMinimumTimeBetweenInterstitial = 0;
			}

			logDebugOnly_i("AIFACTORYLOG_AIFNET", "INTERSTITIAL TIMES: "+String.valueOf(mMinimumTimeBeforeFirstInterstitial)+" / "+String.valueOf(mMinimumTimeBetweenInterstitial));

			afterAIFNETInit();
			break;


		case 778:
			logDebugOnly_i("AIFACTORYLOG_AIFNET", "AIFNET FAILED");

			// A failed AIFNET load still continues startup. The interstitial timers keep their
			// five-minute defaults.
			afterAIFNETInit();
			break;


			case 5008:
				initAIFNET();
				break;

			case 5009:
				showHouseAd_Inter();
				break;

			case 5010:
				if(isInDebugMode()){
					logDebugOnly_v("AIFACTORYLOG_INIT", "MESSAGE_PROCEED_TO_UNLOCK_GAME: Cached consent status = "+String.valueOf(mCachedConsentStatus));
				}
				// Ad SDKs start here only if the intro screen has already been left once. A
				// refused game locks and posts 5007, which opens dialog 711.
				if(GetOkToPlayGame()){
					UnlockGame();
					if(mIntroScreenExitedOnce){
						InitAdSDKs();
					}
				}
				else {
					LockGame();
					if(mActivityHandler!=null)mActivityHandler.sendMessage(mActivityHandler.obtainMessage(5007));
				}
				break;

			case 5007:
				showDialog(711);
				break;
			default:

		}

		return false;
	}


	/**
	 * The first package-name substring that matches decides which sibling list applies. Listed
	 * siblings give 3 and everything else gives 0.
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
	 * Returns 100 when the screen is too small for banners and -1 with no bound service. A
	 * parameter reply of -1 falls back to the start-pop default.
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
	 * There is no small-screen override here. Solitaire and unmatched packages read parameter 3,
	 * and a missing value gives 0 rather than a default.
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
	 * Both arguments are ignored, so this is true exactly when the service is bound.
	 */
	protected boolean GetShowPopupNow(boolean bLeavingScreen, boolean bPostAdDialog){


		if(mBoundService!=null){
			return true;
		}

		return false;
	}


	protected boolean IsAmazonDevice(){
		return Build.MANUFACTURER.toLowerCase().equals("amazon");
	}

	protected boolean IsSamsungDevice(){
		return Build.MANUFACTURER.toLowerCase().equals("samsung");
	}

	protected boolean IsMotorolaPureDevice(){
		return(Build.MANUFACTURER.toLowerCase().equals("motorola") && (Build.MODEL.toLowerCase().contains("ellis") || Build.MODEL.toLowerCase().contains("pure")));
	}

	public boolean isGooglePlayServicesAvailable(Activity activity) {

		// Non-Amazon builds assume Play services are present without querying.
		if(!IsAmazonVersion())return true;

		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
		if(status != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}



	/**
	 * Ads are forced off when the one-time override is set, when the consent region is unknown, or
	 * when consent is required but not obtained.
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
	 * OBTAINED and REQUIRED map to 1 and NOT_REQUIRED maps to 0. A missing consent object or any
	 * other status maps to -1.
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
	 * Without a bound service, and unless ads are forced off, both fields keep their previous
	 * values.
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

			// Mode 5 gives 3 in a region with no consent needed and 4 otherwise. Mode 8 gives 2 or
			// 7, and mode 6 gives 3 or 7. Other modes pass through unchanged.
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

	protected int GetSpecialMoreGamesTreatment(String strIconName){
		if(mBoundService!=null){
			return mBoundService.getMoreGamesSpecialTreatment(strIconName);
		}
		return 0;
	}

	protected int GetSpecialAdMode(boolean bBanner){
		if(mBoundService!=null){

			int version = HelperAPIs.getAndroidVersion();
			return mBoundService.getSpecialAdMode(bBanner, version);
		}
		return 0;
	}



	/**
	 * A missing parameter 15 gives a frequency of 4.
	 */
	protected int GetMoreGamesFrequency(){

		if(mBoundService!=null){
			int result = mBoundService.GetAIFNETParameter(15);
			if(result!=-1)return result;
		}


		return 4;
	}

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
	 * A missing parameter 31 gives a limit of 60.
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
	 * A missing parameter 32 gives 1.
	 */
	protected int GetRunningDataTracker(){
		if(mBoundService!=null){
			int result = mBoundService.GetAIFNETParameter(32);
			if(result!=-1)return result;
		}
		return 1;
	}

	/**
	 * Each fix value is a minimum Android version, and only values above 0 enable it. With no
	 * service, -1 is returned, which leaves the fix off.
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
	 * A forced-off setting wins over a forced-on setting. Only when neither is set does AIFNET
	 * decide.
	 */
	public boolean getUsingNonFloatingDialogs(){
		if(mForceFloatingDialogsOff)return true;
		if(mForceFloatingDialogsOn)return false;
		return getAIFNETNonFloatingDialogs();
	}

	// Samsung dialog workaround, enabled per screen bucket from a minimum Android version
	public boolean getAIFNETNonFloatingDialogs(){
		if(IsSamsungDevice()){
			int nBucket = getResources().getInteger(R.integer.bucket);
			int nSmallTabletFix = GetSamsungDialogBug_SmallTabletFix();
			int nLargeTabletFix = GetSamsungDialogBug_LargeTabletFix();
			int nAllFix = GetSamsungDialogBug_AllFix();

			// Bucket 2 uses the small-tablet fix, buckets 3 and above use the large-tablet fix,
			// and the all-devices fix ignores the bucket. For example, a small-tablet value of 30
			// on Android 31 with bucket 2 gives true.
			if(nSmallTabletFix>0 && HelperAPIs.getAndroidVersion()>=nSmallTabletFix && nBucket==2)return true;
			if(nLargeTabletFix>0 && HelperAPIs.getAndroidVersion()>=nLargeTabletFix && nBucket>=3)return true;
			if(nAllFix>0 && HelperAPIs.getAndroidVersion()>=nAllFix)return true;
		}
		return false;
	}


	/**
	 * Returns 0 until package info is set. Otherwise it reports the uid's bytes counted since
	 * boot.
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
	 * The event is logged in every case. The activity is finished only on mobile data or in the
	 * background, so a foreground non-mobile call just records HighDataUsage and returns false.
	 * For example, countries "gb" and "us" on mobile in the foreground send the label
	 * "gb_us_Fore_Mobile".
	 */
	protected boolean KillAppDueToDataUsage(boolean bBackground, int nBucket, int nHoursAllowed, boolean bMobile){
		String strGoogleCountry = mSimCountry+"_"+mNetworkCountry+"_";

		String strURL = "KilledDueToDataUsage";
		String strSIM = "Mobile";
		if(!bMobile){
			strSIM = "NotMobile";
			strURL = "HighDataUsage";
		}

		if(bBackground){
			trackerSend(strURL, strGoogleCountry+"Back_"+strSIM, String.valueOf(nHoursAllowed), nBucket);
		}
		else{
			trackerSend(strURL, strGoogleCountry+"Fore_"+strSIM, String.valueOf(nHoursAllowed), nBucket);
		}


		if(bMobile || bBackground){

			finish();
			return true;
		}
		return false;
	}




	/**
	 * Wi-Fi takes priority over mobile. The result is 1 for Wi-Fi, 2 for mobile only, and 0 for no
	 * connection or no manager.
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
			return 1;
		}
		else if (mobileConnected) {
			return 2;
		}
		return 0;	

	}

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

	protected void CheckAdTrackingOptOuts(){
		new GetAdTrackingTask().execute();
	}


	/**
	 * The parameter is in seconds. The product is computed as an int before widening, so values
	 * must stay below 2147483 seconds. For example, 300 gives 300000 ms, which equals the default.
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
	 * This uses the same seconds-to-milliseconds rule and five-minute default as the start delay.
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
	 * The bound flag is set whatever bindService returns, so an unbind will always be attempted
	 * later.
	 */
	protected void doBindService(Intent aNetIntent) {
		bindService(aNetIntent, mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	/**
	 * Clearing mBoundService makes every AIFNET getter fall back to its default.
	 */
	protected void doUnbindService() {


		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
			mBoundService = null;
		}
	}

}
