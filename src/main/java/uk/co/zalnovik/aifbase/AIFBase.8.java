package uk.co.zalnovik.aifbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.ads.metadata.MetaData;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;

/**
 * Startup sequence for ads and privacy: age gate, Google consent form, then a single ad SDK
 * initialisation. The game stays locked until InitAdAndAnalyticsStuff_AfterAdSDKsInit unlocks it.
 */
public abstract class AIFBase extends AIFBase_Core implements Handler.Callback
{
	/**
	 * Both gaps are in milliseconds; 300000 ms is 5 minutes.
	 */
	private static long mMinimumTimeBeforeFirstInterstitial = 300000;	// 5mins
	private static long mMinimumTimeBetweenInterstitial = 300000;	// 5mins
	
	protected int mAgeSelected;
	private int mAgeSelected_temp = -1;
	
	protected int mAdNetworkMode;
	protected int mAdNetworkToInitialise;
	protected int mAdNetworkInUse;

	private ConsentForm mConsentForm_Activity;
	private ConsentInformation mConsentInformation;
	
	/**
	 * -1 until InitAdSDKs runs, then 1 or 0 for getMightBeAChildPlaying() at that moment.
	 */
	private int mMightBeAChildPlaying_InitValue = -1;
	
	private boolean mNullAdvertisingID_UseRestrictedAds = false;
	
	private final AtomicBoolean PreAdSDKInitOrPrivacyPopups_Called = new AtomicBoolean(false);
	private final AtomicBoolean InitAdSDKs_Called = new AtomicBoolean(false);
	
    protected boolean mOnceOnlyHouseAdsOnlyOverride = false;
	
	protected boolean mUserHasOptedOut_CCPA = false;
	
	protected boolean mIntroScreenExitedOnce = false;
	
	/**
	 * -1 until a cached consent check records the status.
	 */
	private int mCachedConsentStatus = -1;
	
	private Handler mDataMonitorHandler = new Handler();
	/**
	 * 96 slots at the 15-minute period posted in LoadAllAds cover 24 hours.
	 */
	private long mDataUsage[] = new long [96];
	private boolean mRunningLog[] = new boolean [96];
	private int mNetworkLog[] = new int [96];
	private int mDataUsageIndex = 0;
	
	private PackageInfo m_pInfo = null;
	
	protected boolean mFirstStartup = false;
	
	@Override
	protected void AfterOnCreate(boolean firstStartup, boolean xmlStuffSavedSecuredAlready)
	{
		super.AfterOnCreate(firstStartup, xmlStuffSavedSecuredAlready);
		
		if (isInDebugMode())
			logDebugOnly_v("AIFACTORYLOG_INIT", "-------- AfterOnCreate ---------");
		
		// InitAdSDKs and LoadAllAds both check mGameLocked, so locking must happen first.
		LockGame();
		
		mFirstStartup = firstStartup;
		
		CheckAdTrackingOptOuts();
		
		CheckAgeSignals();
		
		setCCPAFlags();
		
		// Crashlytics stays off until InitAdAndAnalyticsStuff_AfterAdSDKsInit decides. The call
		// does nothing while non-personalised ads are forced.
		setCrashlyticsEnabled(false);
		
		if (mActivityHandler != null)
		{
			if (isInDebugMode())
				logDebugOnly_v("AIFACTORYLOG_INIT", "-------- AfterOnCreate: mActivityHandler.obtainMessage(MESSAGE_INIT_AIFNET) ---------");
			
			mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(5008), 50); // MESSAGE_INIT_AIFNET
		}
		else
		{
			if (isInDebugMode())
				logDebugOnly_v("AIFACTORYLOG_INIT", "-------- AfterOnCreate: mActivityHandler == null ---------");
		}
	}
	
	public void afterAIFNETInit()
	{
		 if (UseAgeGate())
		 {
			// -1 means no age chosen yet. The consent request then waits for the age dialog.
			if (mAgeSelected == -1)
			{
				mAgeSelected_temp = -1;
				
				// age select dialog
				showDialog(758);
			}
			else
				requestGoogleCMP();
		 }
		 else
			 requestGoogleCMP();
	}
	
	public void requestGoogleCMP()
	{
		if (isInDebugMode())
			logDebugOnly_v("AIFACTORYLOG_INIT", "-------- requestGoogleCMP ---------");
		
		ConsentDebugSettings debugSettings = (new ConsentDebugSettings.Builder(this)).addTestDeviceHashedId("A83D508D4EEE0634E08002F771502BD0").build();
		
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
		
		// Runs at once on the status stored from an earlier session, while the fresh request is
		// still pending.
		checkConsentStatus(true);
	}
	
	public void showConsentFormNotAvailableToast()
	{
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, R.string.consent_form_not_available, duration);
		toast.show();
	}
	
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
							
							// On startup the form shows only when consent is REQUIRED. A later
							// call also shows it when consent is already OBTAINED, so the user can
							// change a choice.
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
	
	@Override
	public void StartAppWithHouseAds()
	{
		// Acts only if neither the ads path nor the privacy path has started.
		if (!InitAdSDKs_Called.get() && !PreAdSDKInitOrPrivacyPopups_Called.get())
		{
			if (isInDebugMode())
				logDebugOnly_v("AIFACTORYLOG_INIT", "-------- StartAppWithHouseAds ---------");
			
			mOnceOnlyHouseAdsOnlyOverride = true;
			
			// Passes false, so no cached consent status is recorded. If mConsentInformation is
			// still null, the callee returns before setting its run-once flag.
			PreAdSDKInitOrPrivacyPopups(false);
		}
	}
	
	public void checkConsentStatus(boolean aCached)
	{
		if (mConsentInformation == null)
    	{
    		if (aCached)
    			logDebugOnly_v("AIFACTORYLOG_INIT", "No Cached Consent Information");
    	}
    	else
		{
    		// Only a fresh check cancels the wait-text timers. A cached check runs while the
    		// request started in requestGoogleCMP is still in flight.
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
				// With status UNKNOWN, only the fresh result may continue. A cached UNKNOWN waits
				// for it.
				if (!aCached)
					PreAdSDKInitOrPrivacyPopups(aCached);
			}
		}
	}
	
	public void PreAdSDKInitOrPrivacyPopups(boolean aCached)
	{
		if (isInDebugMode())
			logDebugOnly_v("AIFACTORYLOG_INIT", "PreAdSDKInitOrPrivacyPopups");
		
		if (mConsentInformation == null)
		{
			Log.e("AIFACTORYLOG_INIT", "mConsentInformation null");
			return;
		}
		
		// The cached status is taken only on the cached pass. A fresh pass that finds NOT_REQUIRED
		// has become REQUIRED or OBTAINED turns Crashlytics off.
		if (aCached)
			mCachedConsentStatus = mConsentInformation.getConsentStatus();
		else if (mCachedConsentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED && (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED))
			setCrashlyticsEnabled(false);
		
		// The child check changed since the ad SDKs were initialised: reset the ad network state
		if (mMightBeAChildPlaying_InitValue == 0 && getMightBeAChildPlaying())
		{
			logDebugOnly_w("AIFACTORYLOG_INIT", "getMightBeAChildPlaying returned different value to when ads were initialised");
			
			// 0 for all three means no network is chosen or in use.
			mAdNetworkToInitialise = 0;
			mAdNetworkMode = 0;
			mAdNetworkInUse = 0;
			
			setCrashlyticsEnabled(false);
		}
		
		CancelWaitTextTimers();
		
		// The steps above run on every call. Only the handler message below is sent once.
		if (PreAdSDKInitOrPrivacyPopups_Called.getAndSet(true))
		{
			logDebugOnly_w("AIFACTORYLOG_INIT", "PreAdSDKInitOrPrivacyPopups called again - do not allow rest of the function to run");
			return;
		}
		
		if (mActivityHandler != null)
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(5010));
	}
	
	protected void AfterIntroScreenExit()
	{
		mOrientationChange = false;
		
		// Ad SDKs start only on the first exit from the intro screen, and only once the game is
		// unlocked.
		if (!mGameLocked && !mIntroScreenExitedOnce)
			InitAdSDKs();
		
		mIntroScreenExitedOnce = true;
		
		SaveAppSettings();
	}
	
	protected void setCCPAFlags()
	{
		if (mUserHasOptedOut_CCPA)
        {
        	AppLovinPrivacySettings.setDoNotSell(true, this);
        	
        	 // The upper bound is at least 1006. GetMETA_USLAW() can only raise it.
        	 int metaPrivacyVersion = 1006;
        	 int metaUSLAW = GetMETA_USLAW();
        	 if (metaUSLAW > metaPrivacyVersion)
        		 metaPrivacyVersion = metaUSLAW;
        	 
        	// Sets LDU with country 1 for each state code from 1000 up to the bound. At the
        	// default that is 7 calls, 1000 to 1006.
        	for (int versionIndex = 1000; versionIndex <= metaPrivacyVersion; versionIndex ++)
        	{
        		AdSettings.setDataProcessingOptions(
        			    new String[] { "LDU" }, 1, versionIndex);
        	}
        	
        	// After the loop, LDU is set once more with country 0 and state 0.
        	AdSettings.setDataProcessingOptions(
        			    new String[] { "LDU" }, 0, 0);
        	
        	MetaData metaData = new MetaData(this);

        	metaData.set("privacy.consent", false);
        	metaData.commit();	
        }
        
        setIABConsent_CCPA(mUserHasOptedOut_CCPA);
	}
	
	protected void setGDPRFlags()
	{
		AppLovinPrivacySettings.setHasUserConsent(false, getApplicationContext());
	}
	
	protected void InitAdSDKs()
	{
		if (isInDebugMode())
			logDebugOnly_v("AIFACTORYLOG_INIT", "InitAdSDKs");
		
		if (mGameLocked)
		{
			Log.e("AIFACTORYLOG_INIT", "mGameLocked failed in InitAdSDKs");
			return;
		}
		
		// getAndSet makes this run once. A second caller returns here, even across threads.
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
    	
    	// Stored so PreAdSDKInitOrPrivacyPopups can spot a change from 0 to true.
    	mMightBeAChildPlaying_InitValue = getMightBeAChildPlaying() ? 1 : 0;
    	
    	// Must come before the branch below, which reads mAdNetworkToInitialise.
    	GetAdNetworkToInitialise();
    	
    	SaveAppSettings();
		
    	// 2, 4 and 7 are the AdMob networks, 3 is AppLovin MAX
    	if (mAdNetworkToInitialise == 2 || mAdNetworkToInitialise == 4 || mAdNetworkToInitialise == 7)
    	{
    		logDebugOnly_v("AIFACTORYLOG_INIT", "InitAdSDKs ADMOB CHOSEN");
    		
    		mAdNetworkInUse = mAdNetworkToInitialise;
    		
    		// Network 4 starts AdMob without its mediation adapters.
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
			    	// The listener checks for an explicit false. A null result, meaning no status,
			    	// leaves the data processing options unchanged.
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

	    // commit() writes synchronously, so the value is stored before ad SDKs read it.
	    editor.commit();
	}
	
	protected void setIABConsent_CCPA(boolean aOptedOut)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

	    // IAB US privacy string: version 1, notice given, opt-out Y or N, LSPA not covered.
	    editor.putString("IABUSPrivacy_String", aOptedOut ? "1YYN" : "1YNN");

	    editor.commit();
	}
	
	protected void setCrashlyticsEnabled(boolean aAnalyticsAllowed)
	{
		// Does nothing while non-personalised ads are forced, so the Crashlytics setting stays as
		// it was.
		if (!getForceNonPersonalisedAds() && FirebaseCrashlytics.getInstance() != null)
		{
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(aAnalyticsAllowed);
		}
	}

	protected void InitAdAndAnalyticsStuff_AfterAdSDKsInit()
	{
		// With no handler this returns before UnlockGame, so the game stays locked.
		if (mActivityHandler == null)
			return;
		
		if (mAdNetworkInUse == 3)
		{
			AppLovinSdk.getInstance(this).getSettings().setMuted(true);
		}
		
		if (isInDebugMode() && mAdNetworkInUse == 3)
			AppLovinSdk.getInstance(mActivityContext).getSettings().setVerboseLogging(true);
		
		// Crashlytics is enabled only outside every GDPR region and when non-personalised ads are
		// not forced.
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
			if (ThisAppForcesNonPersonalisedAds())
			{
				MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE).build());
				
				logDebugOnly_v("AIFACTORYLOG_INIT", "-------- TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, forced ---------");
			}
			else if (getMightBeAChildPlaying())
			{
				// Region 1 uses the under-age-of-consent tag. Other regions use child-directed
				// treatment. Both cap content at rating G.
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
		
		// After an orientation change, ads reload but the startup popups are not shown again.
		if (!mOrientationChange)
		{
			LoadAllAds();
			
			showFinalStartupPopups();
		}
		else
			LoadAllAds();
	}
	
	private void showFinalStartupPopups()
	{
		if (checkIfUserNotRunningPaidVersion())
			showDialog(750); // not the paid version dialog
		else
			showNewNamePopup();
	}
	
	private boolean AllowedToRequestAdsNow()
	{
		return (mReadyToGetAds && GetOkToPlayGame());
	}
	
	private boolean mReadyToGetAds = false;
	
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
			// Back-dates the stored time so that one full between-interstitial gap from it ends
			// mMinimumTimeBeforeFirstInterstitial from now. With both at 300000 the stored time is
			// simply now. With 60000 and 300000 it would be now - 240000, so the gap would end in
			// 1 minute.
			setTimeOfLastInterstitial(System.currentTimeMillis() - mMinimumTimeBetweenInterstitial + mMinimumTimeBeforeFirstInterstitial);
			if (isInDebugMode())
				logDebugOnly_i("AIFACTORYLOG_INTER", "setTimeOfLastInterstitial: FIRST STARTUP");
		}
		
		mReadyToGetAds = true;
		
		View pAdContainer = findViewById(Get_AdContainerID());
		if (pAdContainer != null)
			SetupBannerAd((ViewGroup)findViewById(Get_AdContainerID()), false);
		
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
				
				// TrafficStats returns -1 where per-UID counts are unsupported. Tracking is then
				// skipped.
				if (bytesTx != -1L && bytesRx != -1L)
				{
					int network = getNetworkConnection();
					
					// Every slot starts at the current total, so the first per-slot differences
					// are zero.
					for (int index = 0; index < 96; index ++)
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
						// Monitoring starts only when GetRunningDataTracker() is positive and
						// mRunnable is set. The first run is 15 minutes (900000 ms) after ads
						// load.
						if (mRunnable != null)
							mDataMonitorHandler.postDelayed(mRunnable, 900000); // 15mins
					}
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				logDebugOnly_w("AIFACTORYLOG_DATAUSE", e.getMessage());
			}
			
		}
	}

}
