package uk.co.zalnovik.aifbase;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.onlinepromo.HelperService;

public abstract class AIFBase extends AIFBase_Core implements Handler.Callback{

	private View.OnLongClickListener mLongClickListenerPrivacy = new View.OnLongClickListener() {
    	@Override
    	public boolean onLongClick(View v) {
    		// A long press restarts the interstitial interval and marks the popup as opened by
    		// long press before showing it.
    		resetTimeOfLastInterstitial();
    		mLongClickPrivacy = true;
    		launchPrivacyPopup();
    		return true;
    	}
    };

	// ad vars / banners
	protected int mAdNetworkInUse;
	protected int mAgeSelected;

	protected MaxAdView mBannerAdView_MAX = null;
	protected AdView mBannerAdView_Admob = null;
	
	protected ImageView mHouseAdView = null;
	protected int mHouseAdCounter = 0;
	protected int mHouseAdCounter_Inter = 0;
	private Handler mHouseAdsHandler = new Handler();
	/**
	 * Entries index into crossProm_Packages_; inter_order_a does the same for
	 * crossProm_Packages_a, and all values are below the matching array length.
	 */
	protected int[] inter_order_ = {14, 8,2,0,9,10,12,7,4,8,2,0,9,10,12,1,6,8,2,0,9,10,12,5,3,8,2,0,9,10,12,11,13};
	protected String[] crossProm_Packages_ = {"chess", "checkers", "backgammon", "fial", "rr", "moveit", "stickyblocks", "sudoku", "spades", "hearts", "ginrummy", "go", "euchre", "tictactoe", "gomoku"};
	protected int[] inter_order_a = {7, 2,0,8,9,6,4,7,2,0,8,9,1,5,7,2,0,8,9,10,3,7,2,0,8,9,11};
	protected String[] crossProm_Packages_a = {"chess", "checkers", "backgammon", "fial", "rr", "moveit", "sudoku", "spades", "hearts", "ginrummy", "go", "euchre"};

	protected CountDownTimer mInterstitialDialog_CountDownTimer = null;
	
	// bound HelperService
	protected boolean mIsBound = false;
	protected HelperService mBoundService = null;
	protected ServiceConnection mConnection = new ServiceConnection()
	{
		// Hands the activity handler to the service before it starts processing, so its messages
		// can reach this activity.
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

		public void run() {
			long rxBytes = TrafficStats.getUidRxBytes(m_pInfo.applicationInfo.uid);
			long txBytes = TrafficStats.getUidTxBytes(m_pInfo.applicationInfo.uid);
			// Returning here skips the reschedule at the end, so monitoring stops for good when
			// traffic stats are unsupported.
			if (rxBytes == -1L || txBytes == -1L){
				return; // traffic stats unsupported
			}

			// Cleared on every sample, so interstitials stay paused only while the latest 15
			// minutes stay over the soft limit.
			mPauseInterstitials = false;
			int connection = getNetworkConnection();
			mNetworkLog[mDataUsageIndex] = connection;
			mRunningLog[mDataUsageIndex] = mRunningForeground;
			mDataUsage[mDataUsageIndex] = rxBytes + txBytes;

			int current = mDataUsageIndex;
			int previous = mDataUsageIndex - 1;
			// Wrap backwards around the ring, so index 0 compares against slot 95.
			if (previous < 0){previous = mDataUsageIndex + 95;}
			int hourAgo = mDataUsageIndex - 4;
			// Four slots back is one hour; from index 2 this gives 2 + 92 = 94.
			if (hourAgo < 0){hourAgo = mDataUsageIndex + 92;}
			int dayAgo = mDataUsageIndex + 1;
			if (dayAgo > 95){dayAgo = 0;}

			// Until the ring has filled once, unwritten slots are 0, so these differences equal
			// the whole cumulative traffic count.
			long usedLast15Mins = mDataUsage[current] - mDataUsage[previous];
			long usedLastHour = mDataUsage[current] - mDataUsage[hourAgo];
			long usedLastDay = mDataUsage[current] - mDataUsage[dayAgo];
			long limit = GetDataLimitForHourInFocus() * 1000000;

			boolean inBackground;
			if (!mRunningLog[current] && !mRunningLog[previous]){
				// Background limit is 100000 bytes per 15 minutes, used when neither of the last
				// two samples was in the foreground.
				limit = 100000L;
				inBackground = true;
			} else{
				inBackground = false;
			}

			boolean onMobile;
			// Counts as mobile only when both of the last two samples saw connection type 2.
			if (mNetworkLog[current] == 2 && mNetworkLog[previous] == 2){
				onMobile = true;
			} else{
				onMobile = false;
			}

			if (inBackground){
				// Byte counts are passed on as whole megabytes, so 2500000 bytes is reported as 2.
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
			for (int i = 0; i < 96; ++i){
				if (mRunningLog[i]){
					mEverRunning = true;
					break;
				}
			}
			// 5000000 bytes is 5 MB over the logged day; it applies only when no slot has a
			// foreground sample.
			if (!mEverRunning && usedLastDay >= 5000000L && KillAppDueToDataUsage(true, (int) (usedLastDay / 1000000L), 1440, onMobile)){
				return;
			}

			// Every early return above, taken when a kill succeeds, skips both the index advance
			// and the reschedule.
			mDataUsageIndex++;
			if (mDataUsageIndex >= 96){mDataUsageIndex = 0;}

			if (GetRunningDataTracker() > 0 && mDataMonitorHandler != null && AIFBase.this.mRunnable != null){
				// 900000 ms is 15 minutes, the slot width the ring assumes.
				mDataMonitorHandler.postDelayed(AIFBase.this.mRunnable, 900000L);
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
	private boolean	   mReadyToGetAds = false; 								// are all tasks completed ?
	protected boolean  mOnceOnlyHouseAdsOnlyOverride = false; 
	protected boolean mUserHasOptedOut_CCPA = false;
	protected int mGDPRConsentGiven_Old = -1;									// -1 = not set
	protected boolean mIntroScreenExitedOnce = false;
	protected String mLastBannerLoadedNetwork = null;
	protected String mLastInterShownID = null;
	protected String mLastInterShownID2 = null;
	protected String mLastInterShownNetwork = null;
	private int mCachedConsentStatus = -1; 										// cached consent status, -1 = unknown

	// data usage monitoring
	private Handler mDataMonitorHandler = new Handler();
	private long[] mDataUsage = new long[96];
	private boolean[] mRunningLog = new boolean[96];
	private int[] mNetworkLog = new int[96];
	private int mDataUsageIndex = 0;
	private PackageInfo m_pInfo = null;
	protected boolean mPauseInterstitials = false;
	protected boolean mFirstStartup = false;
	protected int mAIFNETGameStage = 0;
	private boolean mPrivacy_WarnedOnce = false;
	private int mAgeSelected_temp = -1;
    
	public AIFBase(){super();}
	public AIFBase(int style) { super(style);}
	
	public String Get_AdmobBannerID_Dual(){
		// Network 4 and network 7 use their own unit IDs; every other value falls back to
		// mediation.
		if(mAdNetworkInUse == 4)
			return Get_AdmobBannerID_AdmobOnly();
		else if(mAdNetworkInUse == 7)
			return Get_AdmobBannerID_AdmobGDPRSubset();
		
		return Get_AdmobBannerID_Mediation();
	}
	
	public String Get_AdmobInterstitialID_Dual(){
		if(mAdNetworkInUse == 4)
			return Get_AdmobInterstitialID_AdmobOnly();
		else if(mAdNetworkInUse == 7)
			return Get_AdmobInterstitialID_AdmobGDPRSubset();
		
		return Get_AdmobInterstitialID_Mediation();
	}

	public String getPaidPromoText() {
		return getString(R.string.paid_version_promo_2);
	}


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

	@Override
	protected void createPrivacyLink(ViewGroup container, TextView versionInfo, boolean targetVersionNotPaid, boolean alignLeftEdge, boolean showenginetext) {

    	// This also enlarges versionInfo itself, so each call grows the caller's view by another
    	// 20 percent.
    	float oldSize = (versionInfo.getTextSize()*1.2f);
    	versionInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldSize);
    	versionInfo.setClickable(true);
		int oldColour = versionInfo.getCurrentTextColor();
		float scale = getResources().getDisplayMetrics().density;
		// Five density pixels rounded to the nearest pixel; at density 2.0 this is 10 px.
		int padding = (int) (5 * scale + 0.5f);

		LinearLayout layout = new LinearLayout(this);
		if (alignLeftEdge){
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
		// Paid versions get neither listeners nor the privacy text.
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

		// The engine version shows only when showenginetext or debug mode is on and mEngineVersion
		// is not null.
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

	protected void createPrivacyLink_Button(ViewGroup container, TextView versionInfo, boolean targetVersionNotPaid, boolean alignLeftEdge, boolean showenginetext, int colour) {

    	float oldSize = (versionInfo.getTextSize()*1.2f);
    	versionInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldSize);
    	versionInfo.setClickable(true);
		int oldColour = versionInfo.getCurrentTextColor();
		float scale = getResources().getDisplayMetrics().density;
		int padding = (int) (5 * scale + 0.5f);

		LinearLayout layout = new LinearLayout(this);
		if (alignLeftEdge){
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
			// Height uses versionInfo after its 1.2 enlargement; a 20 px original gives 24 px, so
			// 60 px.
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

	@SuppressWarnings("deprecation")
	private void launchPrivacyPopup() {

		showDialog(712); // privacy dialog
    }

	protected void showHouseAd_Inter(){

		int mArray[] = inter_order_;
		if (IsAmazonVersion()){
			mArray = inter_order_a;
		}

		String[] mPackages = crossProm_Packages_;
		if (IsAmazonVersion()){
			mPackages = crossProm_Packages_a;
		}

		// The counter advances before use, so entry 0 is only reached after a wrap.
		mHouseAdCounter_Inter++;
		if (mHouseAdCounter_Inter == mArray.length){mHouseAdCounter_Inter = 0;}
		
		// Entries not below the package count show nothing.
		if (mArray[mHouseAdCounter_Inter] < mPackages.length){
			
			// check not current app
			String mPackageName = getPackageName();
			String mCheck = "uk.co.zalnovik." + mPackages[mArray[mHouseAdCounter_Inter]] + "free";
			// When the pick is this app's own free package, step one further; the check below
			// covers the new entry.
			if (mPackageName.contentEquals(mCheck)){
				mHouseAdCounter_Inter++;
				if (mHouseAdCounter_Inter == mArray.length){mHouseAdCounter_Inter = 0;}
			}
			
			if (mArray[mHouseAdCounter_Inter] < mPackages.length){
				logDebugOnly_i("AIFACTORYLOG_INTER", "Show HouseAd INTER: " + mPackages[mArray[mHouseAdCounter_Inter]]);
				showDialog(757); // house ad interstitial dialog
			}
		}
	}
	
	protected void houseAdClick(int count)
	{
		String[] mPackages = crossProm_Packages_;
		if (IsAmazonVersion()){
			mPackages = crossProm_Packages_a;
		}

		// The referrer is percent-encoded so it stays inside the single referrer parameter.
		String gotoMarket = "market://details?id=uk.co.zalnovik." + mPackages[count] + "free";
		if (IsAmazonVersion()){
			gotoMarket = "amzn://apps/android?p=uk.co.zalnovik." + mPackages[count] + "free";
		}
		gotoMarket += "&referrer=utm_source%3D" + Get_AppName() + "%26utm_campaign%3Dbackfill";

		Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse(gotoMarket));
		marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A failed launch, such as when no store app handles the link, is ignored.
		try {
			safedk_AIFBase_startActivity_da965a986d77db4f6ec6d640d6333a47(this, marketIntent);
		} catch (Exception e) {}}	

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
					// Reads the counter at click time, so the click opens the package of the image
					// currently shown.
					houseAdClick(mHouseAdCounter);
				}
			});
		}

		if (this.mHouseAdView != null){

			if(this.mHouseAdView.getParent() == null){
				logDebugOnly_i("AIFACTORYLOG_BANNER", "Attach HouseAd");
				ViewGroup parent = (ViewGroup)findViewById(Get_AdContainerID());
				if(parent != null)
				{
					android.widget.FrameLayout.LayoutParams mFramey2 = new android.widget.FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					parent.addView(this.mHouseAdView,mFramey2);
				}
			}

			// mHouseAdCounter indexes both the banner image arrays and the package arrays, and
			// houseAdClick uses it as a package index, so image order must follow package order
			// and no image array may be longer.
			int mArray[] = banner_Images_;
			if (IsAmazonVersion()){
				mArray = banner_Images_a;
			}

			this.mHouseAdCounter++;
			if (this.mHouseAdCounter == mArray.length){this.mHouseAdCounter = 0;}

			String[] mPackages = crossProm_Packages_;
			if (IsAmazonVersion()){
				mPackages = crossProm_Packages_a;
			}

			// check not current app
			String mPackageName = getPackageName();
			String mCheck = "uk.co.zalnovik." + mPackages[this.mHouseAdCounter] + "free";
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

			// Removing first keeps at most one rotation pending, however often this is called.
			if (this.mHouseAdsHandler != null && this.mHouseAdRunnable != null){
				this.mHouseAdsHandler.removeCallbacks(this.mHouseAdRunnable);
				this.mHouseAdsHandler.postDelayed(this.mHouseAdRunnable, millisecs);
			}

			BannerAdLoaded_Specific();
		}
	}
	
	private final Runnable mHouseAdRunnable = new Runnable() {

		public void run() {
			loadBannerAd();
		}
	};
	
	/**
	 * Non-personalised ads are forced for the whole app or whenever a child might be playing.
	 */
	private boolean getForceNonPersonalisedAds(){
		return (ThisAppForcesNonPersonalisedAds() || getMightBeAChildPlaying());
	}
	
	private boolean getMightBeAChildPlaying(){
		// An age of -1 means none was chosen and does not count as a child; only 0 to 17 do.
		return ((mAgeSelected < 18 && mAgeSelected >= 0) || mAgeSignals_UseRestrictedAds || mNullAdvertisingID_UseRestrictedAds);
	}
}
