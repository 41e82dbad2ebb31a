/*
 * Abstract activity base that gates start-up behind a pulsing "please wait" overlay, decides ad
 * restrictions from an age-signals check, and guesses a European or USA location from SIM, network
 * and time zone. It also runs storage-permission, Christmas-mode and rating prompts, and saves and
 * loads stats through a main file plus a backup. One Handler, built in onCreate with this activity
 * as its callback, carries the delayed messages, and handleMessage dispatches them. Dialogs are
 * built by onCreateDialog_Base from shared fields that callers set just before showDialog, such as
 * mErrorText or mPreviousPermission. Subclasses supply the abstract hooks and override the empty
 * ones. loadSettings_Base should run before CheckAgeSignals and loadStats_withBackup, since both
 * read flags it restores.
 */
package uk.co.zalnovik.aifbase_core;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.zalnovik.basegameutils.GooglePlusGameActivity_4;
import uk.co.zalnovik.fireballUI.HelperAPIs;

/**
 * Implementing Handler.Callback lets the Handler built in onCreate pass every delayed message to
 * handleMessage below, so the timers, the rating prompt and the new-name popup all run on the main
 * thread.
 */
abstract public class AIFBase_Core extends GooglePlusGameActivity_4 implements Handler.Callback
{
	/**
	 * Both flags are compile-time false here, so debug mode and verbose logging follow
	 * isDebugBuild_DoNotUseOutsideOfDefinition() unless one of them is switched on in source.
	 */
	protected static final boolean AIF_VERBOSE_LOGGING							= false; // Shows extra logging information
	protected static final boolean DEBUG_MODE_OVERRIDE							= false; // Forces debug mode on
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog_Base; an id outside this
	 * set falls through to null there, which lets a subclass handle its own ids, so subclass ids
	 * must not collide with these.
	 */
	protected static final int BASE_DIALOG_XMAS								= 702; 
	protected static final int BASE_DIALOG_XMAS_REVERT							= 703;
	protected static final int BASE_DIALOG_XMAS_BASIC							= 704; 
	protected static final int BASE_DIALOG_EXPLAIN_PERMISSION					= 705;
	protected static final int BASE_DIALOG_RESTORE_STATS_QUESTION				= 706;	
	protected static final int BASE_DIALOG_PERMISSION_MISSING					= 708;
	protected static final int BASE_DIALOG_RATING  								= 710;
	protected static final int BASE_DIALOG_STATS_NEW_SYSTEM_EXPLAIN 			= 717;
	protected static final int BASE_DIALOG_STATS_LOAD_CONFIRM 					= 718;
	protected static final int BASE_DIALOG_STATS_LOAD_ERROR 					= 716;
	protected static final int BASE_DIALOG_ERROR_MESSAGE						= 719;
	protected static final int BASE_DIALOG_WRONG_FILE_TYPE						= 720;
	protected static final int BASE_DIALOG_WRONG_FILE_TYPE_IMPORT				= 725;
	protected static final int BASE_DIALOG_NEW_NAME								= 721;
	protected static final int BASE_DIALOG_SAMSUNG_DIALOG_BUG					= 722;
	protected static final int BASE_DIALOG_DEBUG_MODE 							= 723;
	protected static final int BASE_DIALOG_MULTIPLAYER_NOTIFICATION_EXPLAIN 	= 724;

	/**
	 * Festive-mode state restored and written by loadSettings_Base and saveSettings_Base;
	 * showXMasModeDialog reads these flags to pick which Christmas prompt, if any, to show.
	 */
	protected boolean mFestiveMode_Accepted, mFestiveMode_DontAsk, mFestiveMode, mForceFloatingDialogsOff, mForceFloatingDialogsOn;
	
	protected int mTotalCrossPromAds 											= 12; // Number of cross promotion entries
	
	protected int[] crossPromButtons, crossPromSlots, crossPromText, crossPromTick;
	protected Bitmap mCustomBackground 											= null;
	protected Uri mCustomBackgroundPath, mRevert_CustomBackgroundPath, mRevert_Path2;
	protected int mRevertTo1, mRevertTo2, mRevertTo3, mRevertTo4; 
	protected boolean mFestiveMode_Basic_Done, mRevertPopupDone;
	protected boolean mNeedToShowNewNamePopup, mNewStatsSystemExplainDone;
	
	/**
	 * TriggerWaitTextChangeTimer posts the text change after 4000 ms, and handling that message
	 * posts the continue-without-ads message 6000 ms later, so house ads start about 10 s after
	 * the trigger if the game is still locked by then.
	 */
	protected static final int WAIT_TIME_MESSAGE_CHANGE							= 4000;
	protected static final int WAIT_TIME_CONTINUE_NO_ADS 						= 6000;
	/**
	 * Message what values handled in handleMessage; the Handler is shared with subclasses, so
	 * their own message ids must stay clear of these.
	 */
	protected static final int MESSAGE_SHOW_BASE_RATING_POPUP					= 806;
	protected static final int MESSAGE_SHOW_NEW_NAME_POPUP						= 807;		
	protected static final int MESSAGE_UPDATE_WAIT_TEXT							= 808;
	protected static final int MESSAGE_CONTINUE_NO_ADS							= 809;
	protected static final int MESSAGE_TEST_GP_AGE_DELAY 						= 810;
	
	/**
	 * Request codes passed to requestPermissions; they come back in onRequestPermissionsResult and
	 * also select the texts in getPermissionExplanation and getPermissionMissingText.
	 */
	protected static final int MY_PERMISSIONS_REQUEST_SAVE_STATS 				= 401; // (Export Stats)
	protected static final int MY_PERMISSIONS_REQUEST_LOAD_STATS 				= 402; // (Import Stats)
	protected static final int MY_PERMISSIONS_REQUEST_SAVE_MATCH 				= 403;
	protected static final int MY_PERMISSIONS_REQUEST_LOAD_MATCH 				= 404;
	
	protected static final int MY_PERMISSIONS_REQUEST_NOTIFICATIONS 			= 800;
	
	/**
	 * Set when the explanation dialog's Continue is pressed and persisted; until then
	 * checkPermission always explains first, and afterwards a permission that Android no longer
	 * wants explained is read as "do not ask again".
	 */
	protected boolean mShownPermissionExplainFirstTime 							= false;
	/**
	 * Permission name and request code remembered for the explain and missing dialogs, whose
	 * button handlers act on them after the dialog has closed; the name is persisted under the key
	 * "mPreviousPermissionExplained".
	 */
	protected String mPreviousPermission 										= null;
	protected int mPreviousPermissionIDExplained 								= 0;
	protected boolean mOrientationChange;
	/**
	 * Persisted count of rating-eligible events; testShowRatingDialog advances it and compares it
	 * with the threshold table.
	 */
	protected int mRatingMessageCounterBase;
	
	public String mDeviceLanguage;
	
	/**
	 * Filled in onCreate from the display metrics; width and height are in density-independent
	 * pixels.
	 */
	protected float mDensityScale_Core;
	protected float mDpHeight_Core;
	protected float mDpWidth_Core;
	
	/**
	 * Created in onCreate and set to null in onDestroy, so every poster in this class checks it
	 * for null first.
	 */
	protected Handler mActivityHandler;
	protected Activity mActivityContext;
	
	protected String mEngineVersion 											= null;
	
	/**
	 * Filled asynchronously by AfterOnCreate on non-Amazon builds; while either is null the rating
	 * message falls back to the in-app rating dialog.
	 */
	protected ReviewManager mReviewManager 										= null;
	protected ReviewInfo mReviewInfo 											= null;
	
	/**
	 * Only ever switched to true by setIsChristmasPeriod, so it stays false outside the
	 * late-November to early-January window.
	 */
	protected boolean isChristmasPeriod 										= false;
	/**
	 * With DEBUG_MODE_OVERRIDE false the result is just the subclass's build check; verbose
	 * logging is true whenever debug mode is, plus when AIF_VERBOSE_LOGGING is set.
	 */
	public boolean isInDebugMode() { return (isDebugBuild_DoNotUseOutsideOfDefinition() || DEBUG_MODE_OVERRIDE); }
	public boolean isInVerboseLoggingMode() { return (isInDebugMode() || AIF_VERBOSE_LOGGING); }
	
	/**
	 * Two-letter upper-case country codes, or "--" when the value read is not two characters long;
	 * isInEEA and isInUSA both overwrite them, so the later of the two calls decides the stored
	 * values.
	 */
	protected String mSimCountry 												= "--";
	protected String mNetworkCountry 											= "--";
	
	protected Random mRandy 													= new Random();
	
	protected String mVersionName 												= null;
	
	/**
	 * Pixel sizes read by scaleToScreen, which uses index 0 as the target width, and by
	 * loadBackgroundCustomImage, which divides by the larger of the two, so both entries must hold
	 * the real screen size before a background image is loaded.
	 */
	protected int[] mScreenSize 												= new int[2];
	protected float mDensityScale 												= 1.0f;
	protected int mConfigScreenSize 											= 0;
	protected boolean mInLandscape 												= false;
	protected int mConfigDensity 												= DisplayMetrics.DENSITY_MEDIUM;
	
	/**
	 * Gates testShowRatingDialog; CheckGooglePlayInstalled sets it once in onCreate.
	 */
	public boolean mGooglePlayStoreInstalled 									= false;
	
	/**
	 * View.NO_ID until LockGame creates the overlay TextView; afterwards it holds the generated id
	 * used to find that view again.
	 */
	private int mPleaseWait_ID 													= View.NO_ID;
	
	/**
	 * Defaults to the normal dialog background; the three Christmas dialogs call this, so a
	 * subclass can give them their own background.
	 */
	public int GetDialogBackgroundXmas()										{ return GetDialogBackground(); }
	/**
	 * Starts true so the wait-text messages act from launch until UnlockGame clears it, even if
	 * LockGame never ran.
	 */
	protected boolean mGameLocked 												= true; 
	/**
	 * Set by loadStats_withBackup when both the main and backup stats files fail to load, and
	 * checked first in saveStats_withBackup.
	 */
	protected boolean mBlockStatsSave											= false;
	/**
	 * Limit the save and load error dialogs to one each per activity instance; they are not
	 * persisted, so a new instance can show them again.
	 */
	protected boolean mCode1_dialogShown										= false;
	protected boolean mCode2_dialogShown										= false;

	public AIFBase_Core()
	{
	}

	/**
	 * Passes the requested client value straight to the superclass constructor.
	 */
	public AIFBase_Core(int requestedClients)
	{
		super(requestedClients);
	}

	// Called when a startup task has completed - to be overridden
	public synchronized void startupTaskDone(int startupTaskIndex)
	{
	}
	
	/**
	 * Event counts at which testShowRatingDialog schedules the rating prompt, each multiplied by a
	 * per-package factor; the paid table starts later and spaces the prompts more widely.
	 */
	private static final int ratingMessageThresholds_Free[]						= { 2, 6, 15, 30, 60, 120, 240 };
	private static final int ratingMessageThresholds_Paid[]						= { 3, 10, 25, 50, 100, 200, 400 };
	
	/**
	 * Request codes for the document pickers started below; onActivityResult switches on them.
	 */
	protected static final int SAVE_STATS_FILE									= 7001; 	
	protected static final int LOAD_STATS_FILE									= 7002; 	
	protected static final int SAVE_OTHER_FILE									= 7003; 
	protected static final int LOAD_OTHER_FILE									= 7004; 
			
	/**
	 * Load error codes, combined with | when the main and backup attempts both fail and shown in
	 * decimal as the error code in the error dialog.
	 */
	protected static final int LOAD_ERROR_FILE_NOT_FOUND1						= 16777232;
	protected static final int LOAD_ERROR_FILE_NOT_FOUND2						= 16781312;
	protected static final int LOAD_ERROR_FILE_READ_ERROR1						= 16777472;
	protected static final int LOAD_ERROR_FILE_READ_ERROR2						= 16842752; 
	protected static final int LOAD_ERROR_SAVE_NOT_OK							= 16777217;
	
	/**
	 * Each save code is a separate power of two, so the main and backup failures combine with |
	 * without overlapping; for example a successful main write followed by a backup that can't be
	 * opened gives 0 | 4096 = 4096.
	 */
	protected static final int SAVE_ERROR_FILE_NOT_FOUND1						= 16;
	protected static final int SAVE_ERROR_FILE_NOT_FOUND2						= 4096;
	protected static final int SAVE_ERROR_FILE_READ_ERROR1						= 256;
	protected static final int SAVE_ERROR_FILE_READ_ERROR2						= 65536;
	
	/**
	 * Picked stats or file stream held here between onActivityResult and the load-confirm dialog;
	 * Yes hands it to loadStatsFromStream, No closes it and clears the field, and a later pick
	 * replaces it.
	 */
	private InputStream mImportStream 											= null;
	/**
	 * Outcomes of the last save and load attempts, persisted through the settings methods; a false
	 * save flag restored from the previous session makes loadStats_withBackup skip the main file
	 * and read the backup.
	 */
	protected boolean mStatsFile_Ok_LOADING 									= true;
	protected boolean mStatsFile_Backup_Ok_LOADING 								= true;
	protected boolean mStatsFile_Ok_SAVING 										= true;
	protected boolean mStatsFile_Backup_Ok_SAVING 								= true;
	
	// MAGIC NUMBER DEFINITION*** DO NOT CHANGE EVER EVER
	private static final String AIF_FOLDER 										= "AI Factory Stats";
	/**
	 * Appended to the suggested export name and tested with contains, not endsWith, against picked
	 * stats file names in onActivityResult.
	 */
	protected static final String STATS_FILE_EXTENSION							= ".stats";
	
	public int GetRunCounter_GPG()
	{
		return GetRunCounter();
	}
	
	public void HideActionBar() 
	{
		HideActionBar(true);
	}
	
	@Override
	public Activity GetMainActivityContext() 
	{
		return mActivityContext;
	}
	
	/**
	 * Returns null before onCreate creates the handler and again after onDestroy clears it, so
	 * callers must check the result.
	 */
	@Override
	public Handler GetActivityHandler() 
	{
		return mActivityHandler;
	}
	
	/**
	 * On Android 13 and up the answer comes from ContextCompat.checkSelfPermission for
	 * POST_NOTIFICATIONS; below that the method returns true without asking the system.
	 */
	protected boolean hasNotificationPermission() 
	{
		final boolean toReturn;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) 
		{
			toReturn = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PERMISSION_GRANTED);
		} 
		else 
		{
			// Pre-Android 13 - No need for the permission check
			toReturn = true;
		}
		return toReturn;    
	}
	
	/**
	 * Returns true whenever it started some UI, either the explanation dialog or the system
	 * prompt, and false when the permission is already held or the device is below Android 13. The
	 * explanation dialog's Continue calls back with skipExplain true, so the second pass goes
	 * straight to the system prompt instead of reopening the explanation.
	 */
	protected boolean requestMultiplayerNotificationPermission(boolean skipExplain)
	{
		boolean aResult = false;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) 
		{
			boolean isGranted = (ContextCompat.checkSelfPermission(this,
					android.Manifest.permission.POST_NOTIFICATIONS) == PERMISSION_GRANTED);

			if (!isGranted) 
			{
				// shouldShowRequestPermissionRationale is only true after an earlier denial, so a
				// first-time request skips the explanation and shows the system prompt directly.
				if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS) && !skipExplain) 
				{
					// Show explanation dialog first
					showDialog(BASE_DIALOG_MULTIPLAYER_NOTIFICATION_EXPLAIN);
				} 
				else 
				{
					// Now the actual system dialog
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
							MY_PERMISSIONS_REQUEST_NOTIFICATIONS);
				}
				aResult = true;
			}
		}
		return aResult;
	}
	
	/**
	 * A null tag or message is dropped silently; otherwise the line is written only in
	 * verbose-logging mode, which debug mode always implies.
	 */
	public void logDebugOnly_i(String tag, String msg)
	{
		if (tag != null && msg != null) 
		{
			if (isInVerboseLoggingMode())
				Log.i(tag, msg);
		}
	}
	
	public void logDebugOnly_v(String tag, String msg)
	{
		if (tag != null && msg != null) 
		{
			if (isInVerboseLoggingMode())
				Log.v(tag, msg);
		}
	}
	
	public void logDebugOnly_w(String tag, String msg)
	{
		if (tag != null && msg != null) 
		{
			if (isInVerboseLoggingMode())
				Log.w(tag, msg);
		}
	}
	
	/**
	 * Error lines ignore the verbose-logging switch and are written whenever both tag and message
	 * are non-null.
	 */
	public void logDebugOnly_e(String tag, String msg)
	{
		if (tag != null && msg != null) 
		{
			Log.e(tag, msg);
		}
	}

	/**
	 * Base log tag; the calls below append suffixes such as "_INIT", "_STATS" and "_AGE" to
	 * separate the start-up, stats and age-signal lines.
	 */
	private static final String _IFACTORYLOG 									= "AIFACTORYLOG";

	/**
	 * Hooks each concrete activity must supply; the lock, font, dialog-style, dialog-background
	 * and button-sound methods are called from this class's overlay and dialog code.
	 */
	public abstract boolean isDebugBuild_DoNotUseOutsideOfDefinition();	
	public abstract void HideActionBar(boolean isRealCall);
	public abstract void ShowActionBar(boolean isRealCall);
	public abstract boolean Get_ScreenTransitions();
	public abstract void LockGame_Specific();
	public abstract void UnlockGame_Specific();
	public abstract boolean IsVersionPaid();
	public abstract long GetPKID();
	public abstract View.OnClickListener getOnClickListener();
	public abstract Typeface GetFont();
	public abstract int GetDialogBackground();
	public abstract int GetDialogStyle();
	public abstract void PlayButtonSFX();
	public abstract void BannerAdLoaded_Specific();
	
	public void PostCloseXmasDialog() { }
	
	public int GetDialogImageXmas() { return 0; }
	public int GetDialogImageXmas_Settings() { return 0; }
	
	protected abstract String Get_PublicKey_PaidVersion();
	protected abstract byte[] Get_Salt();
	
	public abstract String Get_AppName();
	public abstract String Get_AppName_OldAndNew(int nameIndex); // Old then new names, indexes 0 to 3
	public abstract String Get_AppTitle(); // This is the full title used in Export/Import
	public abstract int GetRunCounter(); 
	
	/**
	 * Set by showErrorDialog just before it calls showDialog, and read by the error-message dialog
	 * builder, so the two must stay in that order.
	 */
	protected String mErrorText 												= null;
	protected String mErrorCode													= null;
	
	// Google Play Age Signals API
	final Handler gp_age_handler 												= new Handler(Looper.getMainLooper());
	/**
	 * Shared by gp_age_timeout and both Google Play listeners in CheckAgeSignals; the Amazon and
	 * skipped paths call startupTaskDone(2) without consulting it.
	 */
	final AtomicBoolean gp_age_completed 										= new AtomicBoolean(false);	
	/**
	 * Persisted; set true for supervised accounts under 13 or with no lower age bound, false for
	 * verified accounts or supervised ones aged 13 or more, and left unchanged by unknown or
	 * failed checks.
	 */
	protected boolean mAgeSignals_UseRestrictedAds 								= false;
	/**
	 * Time in ms of the last check that returned a supervised or verified status; zero, or a value
	 * at least ONE_YEAR_MILLIS old, makes CheckAgeSignals query again.
	 */
	private long mAgeSignals_LastSuccessfulCheck   								= 0;
	/**
	 * 365 days of 86,400,000 ms each, 31,536,000,000 ms in all; the L suffix makes the product a
	 * long, since it is far above Integer.MAX_VALUE.
	 */
	private static final long ONE_YEAR_MILLIS 									= 365L * 24 * 60 * 60 * 1000;
	private String mAgeSignals_mInstallID 										= null;
	/**
	 * Only read from and written to the settings in this class.
	 */
	private int mAmazonTestCase													= 0;
	
	/**
	 * compareAndSet lets the timeout and the Google Play listeners report task 2 at most once per
	 * activity instance, because the flag is never reset to false.
	 */
	Runnable gp_age_timeout = () -> 
	{
		if (gp_age_completed.compareAndSet(false, true))
		{
			logDebugOnly_i(_IFACTORYLOG + "_" + "TRACK", "Google CheckAgeSignals: Timed out — fallback");
			startupTaskDone(2); // Timed out - continue startup
		}
	};
	
	/**
	 * Set as a side effect of getFileName from the provider's last_modified column and reset to 0
	 * on every call; onActivityResult passes it to importOtherFileFromStream right after
	 * getFileName has filled it.
	 */
	private long lastModifiedFromImport 										= 0;
	/**
	 * Extension stored by startImportFileIntent and tested with endsWith when the LOAD_OTHER_FILE
	 * result arrives.
	 */
	public String mFilePickerExtension 											= null;
	
	/**
	 * True between onResume and onPause.
	 */
	public boolean mRunningForeground 											= false;
	/**
	 * True between onStop and onStart; showErrorDialog does nothing while it is set.
	 */
	public boolean mIsStopped 													= false;
	
	/**
	 * Amazon builds are marked as having the store so the rating flow still runs there;
	 * handleMessage then shows the in-app rating dialog instead of the Play review flow. Other
	 * builds scan the installed packages for the Play Store package name and stop at the first
	 * match. The flag is only ever set to true here, never back to false.
	 */
	void CheckGooglePlayInstalled()
	{
		if (IsAmazonVersion())
		{
			mGooglePlayStoreInstalled = true;
		}
		else
		{
			// Check in list of packages for Google Play Store properly
			final List<PackageInfo> packages = getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
	        for (PackageInfo packageInfo : packages) 
	        {
	            final String packageName = packageInfo.packageName;
	            if (packageName.equals("com.android.vending"))
	            {
	            	mGooglePlayStoreInstalled = true;
	            	break;
	            }
	        }
			logDebugOnly_i(_IFACTORYLOG, "mGooglePlayStoreInstalled: " + String.valueOf(mGooglePlayStoreInstalled));
		}
	}
	
	/**
	 * Does nothing on paid builds or once the game is unlocked. Each call adds another pending
	 * message; removeMessages in UnlockGame and CancelWaitTextTimers drops every pending copy at
	 * once.
	 */
	public void TriggerWaitTextChangeTimer()
	{
		if (mGameLocked && !IsVersionPaid())
		{
			if (mActivityHandler != null)
			{
				logDebugOnly_v(_IFACTORYLOG + "_" + "INIT", "-------- " + "Sending MESSAGE_UPDATE_WAIT_TEXT ---------");
				mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_UPDATE_WAIT_TEXT), WAIT_TIME_MESSAGE_CHANGE);
			}		
		}
	}

	/**
	 * Removes both stages of the wait chain but leaves the lock flag and the overlay as they are.
	 */
	public void CancelWaitTextTimers()
	{
		if (mActivityHandler != null)
		{
			mActivityHandler.removeMessages(MESSAGE_UPDATE_WAIT_TEXT);
			mActivityHandler.removeMessages(MESSAGE_CONTINUE_NO_ADS);
		}		
	}
	
	/**
	 * Before LockGame creates the overlay mPleaseWait_ID is View.NO_ID, for which findViewById
	 * returns null, so the call is ignored. Clearing the old animation first lets the new pulse
	 * restart from scale 0.9.
	 */
	public void UpdatePleaseWaitText(String theText)
	{
		if (findViewById(mPleaseWait_ID) != null)
		{
			((TextView)findViewById(mPleaseWait_ID)).setText(theText);
			// Pulses between 90% and 100% around the view's centre, 600 ms each way, reversing
			// until the animation is cancelled; LockGame and the wait-text message build the same
			// animation.
			Animation outerAnim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			outerAnim.setDuration(600);
			outerAnim.setStartTime(0);
			outerAnim.setStartOffset(0);
			outerAnim.setFillBefore(false);
			outerAnim.setFillAfter(false);
			outerAnim.setRepeatCount(Animation.INFINITE);
			outerAnim.setRepeatMode(ScaleAnimation.REVERSE);		
			findViewById(mPleaseWait_ID).setAnimation(null);
			findViewById(mPleaseWait_ID).startAnimation(outerAnim);
		}
	}
	
	/**
	 * Paid builds are never locked, so they skip both the flag and the overlay. The overlay is a
	 * centred TextView over the layout the subclass returns, added on the first call only; later
	 * calls just make the existing view visible again.
	 */
	public void LockGame()
	{ 
		logDebugOnly_v(_IFACTORYLOG + "_" + "INIT", "-------- " + "LockGame ---------" );
		if (!IsVersionPaid())
		{
			mGameLocked = true; 
			LockGame_Specific();
			
			if (Get_LayoutForPleaseWait() != null)
			{
				// View.NO_ID means no overlay has been created yet.
				if (mPleaseWait_ID == View.NO_ID)
				{
					TextView aTV = new TextView(this);
					// The generated id replaces the View.NO_ID marker, so this branch runs at most
					// once per activity instance.
					mPleaseWait_ID = View.generateViewId(); 
					aTV.setId(mPleaseWait_ID);
					FrameLayout.LayoutParams textLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					textLP.gravity = Gravity.CENTER;
					aTV.setGravity(Gravity.CENTER);
					aTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, Get_TextSizeForPleaseWait() );
					aTV.setTextColor( Get_ColourForPleaseWait() ); 
					// ARGB colour with alpha 0x55, about one third opaque black, so the game stays
					// visible behind the text.
					aTV.setBackgroundColor( 0x55000000 );
					aTV.setLayoutParams(textLP);
					aTV.setText(R.string.please_wait);
					Get_LayoutForPleaseWait().addView(aTV);
					Animation outerAnim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					outerAnim.setDuration(600);
					outerAnim.setStartTime(0);
					outerAnim.setStartOffset(0);
					outerAnim.setFillBefore(false);
					outerAnim.setFillAfter(false);
					outerAnim.setRepeatCount(Animation.INFINITE);
					outerAnim.setRepeatMode(ScaleAnimation.REVERSE);		
					aTV.startAnimation(outerAnim);
				}
				else
				{
					// The view is looked up again by id each time, so a layout that no longer
					// holds it simply leaves nothing to show.
					if (findViewById(mPleaseWait_ID) != null)
					{
						findViewById(mPleaseWait_ID).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Runs on paid builds too, and AfterOnCreate calls it for them at start-up. In debug or
	 * verbose mode the overlay stays on screen with a mode label as a visible marker; otherwise
	 * the pulse is cancelled and the view is hidden but kept, so LockGame can show it again.
	 */
	public void UnlockGame()
	{
		logDebugOnly_v(_IFACTORYLOG + "_" + "INIT", "-------- " + "UnlockGame ---------");
		mGameLocked = false;
		UnlockGame_Specific();
		if (Get_LayoutForPleaseWait() != null)
		{
			if (mPleaseWait_ID != View.NO_ID)
			{
				if (findViewById(mPleaseWait_ID) != null)	
				{
					if (isInDebugMode())
					{
						((TextView)findViewById(mPleaseWait_ID)).setText("*** DEBUG MODE ***");
					}
					else if (isInVerboseLoggingMode())
					{
						((TextView)findViewById(mPleaseWait_ID)).setText("*** VERBOSE LOGGING ***");
					}
					else
					{
						if (findViewById(mPleaseWait_ID).getAnimation() != null)
							findViewById(mPleaseWait_ID).getAnimation().cancel();
						findViewById(mPleaseWait_ID).setAnimation(null);
						findViewById(mPleaseWait_ID).setVisibility(View.GONE);
					}
				}
			}
		}
		// handleMessage would skip both messages anyway while unlocked, but dropping them here
		// also keeps stale ones from acting if the game is locked again before they arrive.
		if (mActivityHandler != null)
		{
			mActivityHandler.removeMessages(MESSAGE_UPDATE_WAIT_TEXT);
			mActivityHandler.removeMessages(MESSAGE_CONTINUE_NO_ADS);
		}		
	}
	
	public abstract int Get_ColourForPleaseWait();
	public abstract ViewGroup Get_LayoutForPleaseWait(); // MUST RETURN NULL if we don't want to show Please Wait
	public abstract float Get_TextSizeForPleaseWait();
	
	public boolean IsAmazonUnderground() 					{ return false; } 
	
	/**
	 * Call once per counted event. The counter goes up on every call and the popup is scheduled
	 * only when it exactly equals a threshold times the multiplier. Example: a paid build
	 * containing "zalnovik.rr" fires at 6, 20, 50, 100, 200, 400 and 800.
	 */
	public boolean testShowRatingDialog()
	{
		boolean aResult = false;
		// Without the Play Store flag the counter is not advanced at all, so no prompt can be
		// reached.
		if (mGooglePlayStoreInstalled)
		{
			int[] ratingMessageThresholds;
			if (IsVersionPaid())
			{
				ratingMessageThresholds = ratingMessageThresholds_Paid;
			}
			else
			{
				ratingMessageThresholds = ratingMessageThresholds_Free;
			}

			// A build whose package matches the second substring multiplies by 3; on a free build
			// that fires at 6, 18, 45, 90, 180, 360 and 720.
			int multiplier = 1;
			String packageName = getApplicationContext().getPackageName();
			if (packageName.contains("zalnovik.rr"))
			{
				multiplier = 2;
			}
			else if (packageName.contains("zalnovik.fial"))
			{
				multiplier = 3;
			}

			// The counter rises before the comparison, so on a free build with multiplier 1 the
			// second counted event, taking it from 1 to 2, schedules the first prompt.
			mRatingMessageCounterBase = mRatingMessageCounterBase + 1;
			for (int i = 0; i < ratingMessageThresholds.length; i++)
			{
				// Exact equality means a counter already past a threshold skips that step rather
				// than firing late.
				if (mRatingMessageCounterBase == (ratingMessageThresholds[i] * multiplier))
				{
					aResult = true;
					if (mActivityHandler != null)
					{
						// Delay a second so that the screen tap is done
						mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_BASE_RATING_POPUP), 1000);
					}
					break;
				}
			}
		}
		return aResult;
	}

	/**
	 * Always returns false, which by the Handler.Callback contract lets the Handler's own
	 * handleMessage run as well; for a plain Handler that method does nothing.
	 */
	@Override
	public boolean handleMessage(Message msg) 
	{
		boolean aResult = false;
		switch (msg.what)
		{
		case (MESSAGE_CONTINUE_NO_ADS):
			logDebugOnly_v(_IFACTORYLOG + "_" + "INIT", "-------- MESSAGE_CONTINUE_NO_ADS ---------");
			// The lock and paid checks are repeated because the message was posted up to 6 s
			// earlier and the game may have been unlocked in the meantime.
			if (!IsVersionPaid() && mGameLocked)
			{
				StartAppWithHouseAds();
			}
			break;              
		// Cancels the pending Google timeout and ends the age-signal start-up task directly,
		// without setting gp_age_completed.
		case (MESSAGE_TEST_GP_AGE_DELAY):
			gp_age_handler.removeCallbacks(gp_age_timeout);
			startupTaskDone(2);
			break;			
		case (MESSAGE_SHOW_BASE_RATING_POPUP):
			// Falls back to the in-app rating dialog on Amazon, where no review manager is
			// created, and whenever AfterOnCreate's review request has not delivered a ReviewInfo.
			if (IsAmazonVersion() || (mReviewInfo == null) || (mReviewManager == null))
			{
				showDialog(BASE_DIALOG_RATING);
			}
			else
			{
				logDebugOnly_i("ZALNOVIK", "RATERATERATE");
				mReviewManager.launchReviewFlow(this, mReviewInfo);
			}
			break;
		case (MESSAGE_SHOW_NEW_NAME_POPUP):
			showNewNamePopup();
			break;
		case (MESSAGE_UPDATE_WAIT_TEXT):
			// Only acts while still locked on a free build; once UnlockGame has run, both the text
			// swap and the follow-on continue message are skipped.
			if (!IsVersionPaid() && mGameLocked)
			{
				if (findViewById(mPleaseWait_ID) != null)
				{
					logDebugOnly_v(_IFACTORYLOG + "_" + "INIT", "-------- MESSAGE_UPDATE_WAIT_TEXT ---------");
					((TextView)findViewById(mPleaseWait_ID)).setText(R.string.please_wait_long);
					Animation outerAnim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					outerAnim.setDuration(600);
					outerAnim.setStartTime(0);
					outerAnim.setStartOffset(0);
					outerAnim.setFillBefore(false);
					outerAnim.setFillAfter(false);
					outerAnim.setRepeatCount(Animation.INFINITE);
					outerAnim.setRepeatMode(ScaleAnimation.REVERSE);		
					findViewById(mPleaseWait_ID).setAnimation(null);
					findViewById(mPleaseWait_ID).startAnimation(outerAnim);
				}
				if (mActivityHandler != null)
				{
					logDebugOnly_v(_IFACTORYLOG + "_" + "INIT", "-------- Sending MESSAGE_CONTINUE_NO_ADS ---------");
					mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_CONTINUE_NO_ADS), WAIT_TIME_CONTINUE_NO_ADS);
				}
			}
			break;  
		}
		return aResult;
	}
	
	protected void prepareMoreGamesLayout()
	{
	}

	protected void processMoreGamesIconClick(int buttonID)
	{
	}
	
	protected void createPrivacyLink(ViewGroup rootView, TextView aTV, boolean highEnoughAPI, boolean needToShowClickableLink, boolean isGeneric)
	{
	}


	/**
	 * Package names containing ".test" skip the check. Otherwise each character is ORed into a
	 * long that shifts left one bit per step: for the name "ab", 0 becomes 97 after 'a', then 194
	 * | 98 = 226 after 'b'. A result different from GetPKID() logs an error and finishes the
	 * activity. On names longer than 64 characters the earliest characters shift out of the 64-bit
	 * value entirely.
	 */
	protected void initGoogleServices()
	{
		// Protect against repackaged apps: a hash of the package name must match GetPKID()
		String packageName = getPackageName();
		
		boolean isTestBuild = false;

		if (packageName.contains(".test")) 
		{
			isTestBuild = true;
		}
		
		if (!isTestBuild)
		{
			long temp = 0;
			int len = packageName.length();
			for (int i = 0; i < len; i++) 
			{
				temp <<= 1;
				temp |= (char) packageName.charAt(i);
			}
			
			if (GetPKID() != temp) 
			{
				Log.e("AIFACTORYLOG", "Google Services Failed To Initialise");
				finish();
			}
		}
	}

	/**
	 * Returning true makes every stats import ask for confirmation first; a subclass returning
	 * false lets onActivityResult load the picked file at once.
	 */
	public boolean userHasExistingStats() 	
	{ 
		// By default assume the user has existing stats
		return true; 
	}
	
	/**
	 * The first hook adds extra text to the restore question when internal stats already exist.
	 */
	protected abstract boolean areThereExistingInternalStatsLogged();
	protected abstract boolean attemptInternalStatsLoad();
	
	public void loadLocalStatsFile()
	{
	}
	
	public boolean checkIfExternalStatsFileExists()
	{
		return false; // to be overridden
	}
	
	/**
	 * Requests write access only when read is held and write is not, reusing the save-stats
	 * request code; a grant for that code does nothing further in onRequestPermissionsResult,
	 * while a denial resumes the app.
	 */
	protected void giveWritePermissionIfReadGranted()
	{
		if ( (ContextCompat.checkSelfPermission(mActivityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(mActivityContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED))
		{
			ActivityCompat.requestPermissions(mActivityContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_SAVE_STATS);
		}
	}
	
	/**
	 * Returns true and resumes the app when the permission is already held. Otherwise it returns
	 * false and either shows the explanation dialog, on the first time or whenever Android says a
	 * rationale is due, or goes straight to the system request; the outcome arrives later in
	 * onRequestPermissionsResult.
	 */
	protected boolean	checkPermission(String permissionName, int permissionID )
	{
		boolean toReturn = true;
		if ( ContextCompat.checkSelfPermission(mActivityContext, permissionName) != PERMISSION_GRANTED )
		{
			// Android marshmallow permissions code
			if ( (!mShownPermissionExplainFirstTime) || (ActivityCompat.shouldShowRequestPermissionRationale(mActivityContext, permissionName)) )
			{
				mPreviousPermission = permissionName;
				mPreviousPermissionIDExplained = permissionID;
				showDialog(BASE_DIALOG_EXPLAIN_PERMISSION);
			}
			else
			{
				ActivityCompat.requestPermissions(mActivityContext, new String[]{permissionName}, permissionID);
			}
			toReturn = false;
		}
		else
		{
			ShowGDPRorResumeApp();
		}
		return toReturn;
	}
	

	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
	{
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, as each request here asks for one permission, and an
        // empty array, which Android delivers when a request is cancelled, is ignored. A grant for
        // the load-stats code leads on to the restore question or a resume, a grant for any other
        // code does nothing here, and a denial for any code resumes the app.
        if (grantResults.length > 0)
        {
        	int result = grantResults[0];
        	switch (result)
        	{
        	case PERMISSION_GRANTED:
        		switch (requestCode)
        		{       
        		case (MY_PERMISSIONS_REQUEST_LOAD_STATS):
        			// The write request's own result arrives later; the restore question or resume
        			// below happens now without waiting for it.
        			giveWritePermissionIfReadGranted();
        					if (checkIfExternalStatsFileExists())
            				{
            					showDialog(BASE_DIALOG_RESTORE_STATS_QUESTION); 
            				}
            				else
            				{
            					ShowGDPRorResumeApp();
            				}
        			break;
        		}
        		break;
        	case PERMISSION_DENIED:
        		ShowGDPRorResumeApp();
        		break;
        	}
        }
	}
	
	protected abstract void responseToRestoreOldStats(boolean restore);

	/**
	 * True only when the permission is missing, the explanation has been shown once, and Android
	 * no longer asks for a rationale. Before the first explanation the rationale is false as well,
	 * so the explanation flag keeps a never-asked permission from looking permanently denied.
	 */
	protected boolean checkUserClicked_DoNotAskAgain(String permissionName) 
	{
		boolean toReturn = false;

		if (ContextCompat.checkSelfPermission(mActivityContext, permissionName) != PERMISSION_GRANTED) 
		{
			if (mShownPermissionExplainFirstTime)
			{
				if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivityContext, permissionName)) 
				{
					// user has checked 'Do not ask again'
					toReturn = true;
				}
			}
		}
		return toReturn;
	}

	/**
	 * Unlike checkPermission it never requests anything; it records the permission and shows the
	 * missing-permission dialog, whose Continue then calls checkPermission.
	 */
	protected boolean checkPermissionGranted(String permissionName, int permissionID) 
	{		
		boolean toReturn = true;
		if (ContextCompat.checkSelfPermission(mActivityContext, permissionName) != PERMISSION_GRANTED) 
		{
			toReturn = false;
			mPreviousPermission = permissionName;
			mPreviousPermissionIDExplained = permissionID;

			// Permission is missing - tell the user
			showDialog(BASE_DIALOG_PERMISSION_MISSING);
		}
		
		return toReturn;
	}

	/**
	 * Any other id, including the notifications code, returns "not found".
	 */
	protected String getPermissionExplanation(int permissionID) 
	{
		String toReturn = "not found";
		switch (permissionID) 
		{
		case MY_PERMISSIONS_REQUEST_SAVE_MATCH:
		case MY_PERMISSIONS_REQUEST_LOAD_MATCH:
		case MY_PERMISSIONS_REQUEST_SAVE_STATS:
		case MY_PERMISSIONS_REQUEST_LOAD_STATS:
			if (IsVersionPaid())
			{
				toReturn = getString(R.string.permission_warning_paid);
			}
			else
			{
				toReturn = getString(R.string.permission_warning);
			}
			break;
		}
		return toReturn;
	}

	/**
	 * Appends the settings hint when the user chose not to be asked again, since the system prompt
	 * will not appear for that permission any more.
	 */
	protected String getPermissionMissingText(String permissionName, int permissionID) 
	{		
		String toReturn = "not found";
		switch (permissionID) 
		{
		case MY_PERMISSIONS_REQUEST_SAVE_MATCH:
		case MY_PERMISSIONS_REQUEST_LOAD_MATCH:       	    	
		case MY_PERMISSIONS_REQUEST_SAVE_STATS:
		case MY_PERMISSIONS_REQUEST_LOAD_STATS:
			toReturn = getString(R.string.permission_missing);
			break;
		}
		
		if (checkUserClicked_DoNotAskAgain(permissionName))
		{
			toReturn += "\n\n";
			toReturn += getString(R.string.permission_missing_extra);
		}
		return toReturn;
	}

	/**
	 * Found means the package has a launch intent that resolves to at least one activity; a
	 * package with no launch intent, an empty resolve list, or any exception from the package
	 * manager counts as not installed.
	 */
	protected static boolean packageIsInstalled( String pkgName, Context context ) 
	{
        boolean found = true;

        try 
        {
            PackageManager packageManager = context.getPackageManager();
            
            Intent mIntent = packageManager.getLaunchIntentForPackage(pkgName);
    	    if ( mIntent != null )
    	    {
                List <ResolveInfo> list = packageManager.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() <= 0) 
                {
                    found = false;
                }
    	    }
    	    else
    	    {
                found = false;
    	    }
        }
        catch (Exception ex) 
        {
            found = false;
        }

        return found;
    }
	
	/**
	 * Amazon builds use the Amazon store scheme; others pin the intent to the Play Store package
	 * so no other handler is offered. The tracker call runs before the launch, so the click is
	 * recorded even when no app can handle the intent and the empty catch swallows that failure.
	 */
	protected void processViewAllGamesClick()
	{
		String theURL;
		Intent appIntent = new Intent(Intent.ACTION_VIEW);
		if ( IsAmazonVersion() )
		{
			theURL = "amzn://apps/android?p=uk.co.zalnovik.checkers&showAll=1";

		}
		else
		{
			appIntent.setPackage("com.android.vending");
			theURL = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
		}
		
		trackerSend("Cross Prom", "View all", theURL, 0);
		appIntent.setData(Uri.parse(theURL));

    	appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			safedk_AIFBase_Core_startActivity_561cb54c6043dd9a8f8a6fd5fac0750a(AIFBase_Core.this, appIntent);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Builds a store link for the package formed from a fixed prefix plus packageSuffix; Amazon
	 * builds swap the scheme, the referrer is appended in both cases, and a failed launch is
	 * ignored.
	 */
	protected void storeLinkClick(String packageSuffix, String trackingCode)
	{
		String targetURL = "market://details?id=uk.co.zalnovik." + packageSuffix;
		if ( IsAmazonVersion() )
		{
			targetURL = "amzn://apps/android?p=uk.co.zalnovik." + packageSuffix;
		}
		// The referrer's '=' and '&' are written as %3D and %26 so utm_source and utm_campaign
		// stay inside one referrer parameter. Example:
		// ...id=uk.co.zalnovik.chess&referrer=utm_source%3DName%26utm_campaign%3Dmenu.
		targetURL = targetURL + "&referrer=utm_source%3D" + Get_AppName() + "%26utm_campaign%3D" + trackingCode; 
				
		Intent theIntent = new Intent(Intent.ACTION_VIEW); 
		theIntent.setData(Uri.parse(targetURL)); 

		theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			safedk_AIFBase_Core_startActivity_561cb54c6043dd9a8f8a6fd5fac0750a(AIFBase_Core.this, theIntent);
		}
		catch (Exception e)
		{
		}
		
	}

	
	public void showNewStatsExplain()
	{
	}
	
	public void leaveIntroScreen(boolean isLeaving)
	{
	}
	
	public void switchToFestiveMode()
	{
	}
	
	public void switchOffFestiveMode()
	{
	}
	
	/**
	 * Calendar.MONTH counts from 0, so 10 is November and 11 is December: the window runs from 29
	 * November to 2 January inclusive. For example 30 November gives month 10, day 30 and sets the
	 * flag, while 3 January gives month 0, day 3 and leaves it. It reads the date once, so a date
	 * change while the activity lives is not noticed.
	 */
	protected void setIsChristmasPeriod()
	{
		Calendar rightNow = Calendar.getInstance();
		int month = rightNow.get(Calendar.MONTH); // 0 means January, 1 means February, etc
		int day = rightNow.get(Calendar.DAY_OF_MONTH);
		if (month == 11)
		{
			isChristmasPeriod = true;
		}
		else
		{
			if ((month == 10) && (day >= 29))
			{
				isChristmasPeriod = true;
			}
			else
			{
				if ((month == 0) && (day <= 2))
				{
					isChristmasPeriod = true;
				}
			}
		}
	}
	
	/**
	 * Picks at most one dialog, checked in order: the basic prompt when basic mode is asked for
	 * and not yet done; the full prompt when not basic; then the revert prompt when festive mode
	 * is on, was accepted and no revert prompt was shown, a branch that does not look at
	 * isChristmasPeriod. Example: in the window with no flags set and isBasic false, the second
	 * branch shows the full prompt. Returns whether a dialog was shown.
	 */
	protected boolean showXMasModeDialog(boolean isBasic)
	{
		boolean toReturn = false; 
		
		if (isChristmasPeriod && !mFestiveMode_DontAsk && !mFestiveMode && isBasic && !mFestiveMode_Basic_Done)
		{
			showDialog(BASE_DIALOG_XMAS_BASIC);
			toReturn = true;
		}
		else
		{
			if (isChristmasPeriod && !mFestiveMode_DontAsk && !mFestiveMode && !isBasic)
			{
				showDialog(BASE_DIALOG_XMAS);
				toReturn = true;
			}
			else
			{
				if (!mRevertPopupDone && mFestiveMode && !isBasic && mFestiveMode_Accepted)
				{
					showDialog(BASE_DIALOG_XMAS_REVERT);
					toReturn = true;
				}
			}
		}
		return toReturn;
	}	

	/**
	 * Tries up to four sources and stops at the first match: SIM country, network country (skipped
	 * on CDMA phones), the default time zone, then the calendar's time zone. Any exception, or a
	 * time-zone id shorter than 10 characters, sets abort, and abort forces a true result, so a
	 * device whose location can't be read counts as inside the list.
	 */
	protected boolean isInEEA()
	{
		boolean abort = false;
		boolean EU_Result = false;

		// The list holds the EU member codes plus the United Kingdom, Iceland, Liechtenstein,
		// Norway and Switzerland; matching ignores case.
		ArrayList<String> countryList = new ArrayList<>();

		countryList.add("AT");
		countryList.add("BE");
		countryList.add("BG");
		countryList.add("HR");
		countryList.add("CY");
		countryList.add("CZ");
		countryList.add("DK");
		countryList.add("EE");
		countryList.add("FI");
		countryList.add("FR");
		countryList.add("DE");
		countryList.add("GR");
		countryList.add("HU");
		countryList.add("IE");
		countryList.add("IT");
		countryList.add("LV");
		countryList.add("LT");
		countryList.add("LU");
		countryList.add("MT");
		countryList.add("NL");
		countryList.add("PL");
		countryList.add("PT");
		countryList.add("RO");
		countryList.add("SK");
		countryList.add("SI");
		countryList.add("ES");
		countryList.add("SE");

		countryList.add("ES");
		countryList.add("GB");	// UK
		
		// Other European countries
		countryList.add("IS");		// Iceland
		countryList.add("LI");		// Liechtenstein
		countryList.add("NO");		// Norway
		countryList.add("CH");		// Switzerland

		String temp_Country;
		TelephonyManager telephonyManager;
		int countryListSize = countryList.size();

		// Sim Details 
		try
		{
			telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			mSimCountry = telephonyManager.getSimCountryIso();
			// Codes that are not exactly two characters, including an empty string, are stored as
			// "--" and never match.
			if (mSimCountry != null && mSimCountry.length() == 2)
			{
				mSimCountry = mSimCountry.toUpperCase();
				for (int i = 0; i < countryListSize; i++)
				{
					temp_Country = countryList.get(i);
					if (temp_Country.equalsIgnoreCase(mSimCountry))
					{
						EU_Result = true;
						logDebugOnly_i(_IFACTORYLOG, "is EU User (sim)");
						break;
					}
				}
			}
			else
			{
				mSimCountry = "--";
			}
		}
		catch (Exception e)
		{
			abort = true;
		}

		// Network Details 
		if (!EU_Result)
		{ 
			try
			{
				telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				// need to filter out CDMA for the network country
				if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
				{
					// only attempt if not a cdma
					mNetworkCountry = telephonyManager.getNetworkCountryIso();
					// On a CDMA phone this block is skipped and mNetworkCountry keeps whatever
					// value it held before.
					if (mNetworkCountry != null && mNetworkCountry.length() == 2)
					{
						mNetworkCountry = mNetworkCountry.toUpperCase();
						for (int i = 0; i < countryListSize; i++)
						{
							temp_Country = countryList.get(i);
							if (temp_Country.equalsIgnoreCase(mNetworkCountry))
							{
								EU_Result = true;
								logDebugOnly_i(_IFACTORYLOG, "is EU User (net)");
								break;
							}
						}
					}
					else
					{
						mNetworkCountry = "--";
					}
				}
			}
			catch (Exception e)
			{
				abort = true;
			}
		}

		if (!EU_Result)
		{ 
			// This is the time zone of the device
			String timeZoneID;
			try
			{
				// Example: "Europe/London" lower-cases to "europe/london", 13 characters
				// containing "euro", so it matches; "UTC" has 3 characters and sets abort, which
				// makes the final answer true; "America/New_York" is long enough but holds none of
				// the markers, so the search moves on.
				timeZoneID = TimeZone.getDefault().getID().toLowerCase();
				// sometimes like "etc/gmt-1" sometimes is region 
				if (timeZoneID.length() >= 10)
				{
					if (timeZoneID.contains("euro") || timeZoneID.contains("gb") || timeZoneID.contains("gmt") || timeZoneID.contains("greenwich") || timeZoneID.contains("eire") || timeZoneID.contains("etc"))
					{
						EU_Result = true;
						logDebugOnly_i(_IFACTORYLOG, "is EU User (time)");
					}
				}
				else
				{
					abort = true;
				}
			}
			catch (Exception e)
			{
				abort = true;
			}
		}

		if (!EU_Result)
		{ 
			// This is the time zone of the calendar
			String timeZoneID;
			try
			{
				// Reads the zone through a new Calendar instance and applies the same length rule
				// and markers as the default-zone step above.
				timeZoneID = Calendar.getInstance().getTimeZone().getID().toLowerCase();
				// sometimes like "etc/gmt-1" sometimes is region 
				if (timeZoneID.length() >= 10)
				{
					if (timeZoneID.contains("euro") || timeZoneID.contains("gb") || timeZoneID.contains("gmt") || timeZoneID.contains("greenwich") || timeZoneID.contains("eire") || timeZoneID.contains("etc"))
					{
						EU_Result = true;
						logDebugOnly_i(_IFACTORYLOG, "is EU User (time)");
					}
				}
				else
				{
					abort = true;
				}
			}
			catch (Exception e)
			{
				abort = true;
			}
		}

		if (abort)
		{
			// Could not determine the country reliably - treat as EU to be safe
			EU_Result = true;
			logDebugOnly_i(_IFACTORYLOG, "is EU User (err)");
		}

		return EU_Result;
	}
	
	/**
	 * Same four-step search as isInEEA, with a one-entry list and different time-zone markers.
	 * "America/Chicago" matches through "america"; "Etc/GMT+10", 10 characters, matches through
	 * "etc"; "Etc/GMT+5" has only 9 characters and sets abort instead; all three end as true.
	 */
	protected boolean isInUSA()
	{
		boolean abort = false;
		boolean USA_Result = false;

		ArrayList<String> countryList = new ArrayList<>();
		
		countryList.add("US");
	
		String temp_Country;
		TelephonyManager telephonyManager;
		int countryListSize = countryList.size();
		
		// Sim Details 
		try
		{
			telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// Overwrites the same country fields that isInEEA fills.
			mSimCountry = telephonyManager.getSimCountryIso();
			if (mSimCountry != null && mSimCountry.length() == 2)
			{
				mSimCountry = mSimCountry.toUpperCase();
				for (int i = 0; i < countryListSize; i++)
				{
					temp_Country = countryList.get(i);
					if (temp_Country.equalsIgnoreCase(mSimCountry))
					{
						USA_Result = true;
						logDebugOnly_i(_IFACTORYLOG, "is USA User (sim)");
						break;
					}
				}
			}
			else
			{
				mSimCountry = "--";
			}
		}
		catch (Exception e)
		{
			abort = true;
		}

		// Network Details 
		if (!USA_Result)
		{ 
			try
			{
				telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				// need to filter out CDMA for the network country
				if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
				{
					// only attempt if not a cdma
					mNetworkCountry = telephonyManager.getNetworkCountryIso();
					if (mNetworkCountry != null && mNetworkCountry.length() == 2)
					{
						mNetworkCountry = mNetworkCountry.toUpperCase();
						for (int i = 0; i < countryListSize; i++)
						{
							temp_Country = countryList.get(i);
							if (temp_Country.equalsIgnoreCase(mNetworkCountry))
							{
								USA_Result = true;
								logDebugOnly_i(_IFACTORYLOG, "is USA User (net)");
								break;
							}
						}
					}
					else
					{
						mNetworkCountry = "--";
					}
				}
			}
			catch (Exception e)
			{
				abort = true;
			}
		}
		
		if (!USA_Result)
		{ 
			// This is the time zone of the device
			String timeZoneID;
			try
			{
				timeZoneID = TimeZone.getDefault().getID().toLowerCase();
				// sometimes like "etc/gmt-1" sometimes is region 
				if (timeZoneID.length() >= 10)
				{
					if (timeZoneID.contains("america") || timeZoneID.contains("us/") || timeZoneID.contains("etc") || timeZoneID.contains("gmt"))
					{
				        USA_Result = true;
						logDebugOnly_i(_IFACTORYLOG, "is USA User (time)");
					}
				}
				else
				{
					abort = true;
				}
			}
			catch (Exception e)
			{
				abort = true;
			}
		}
		
		if (!USA_Result)
		{ 
			// This is the time zone of the calendar
			String timeZoneID;
			try
			{
				timeZoneID = Calendar.getInstance().getTimeZone().getID().toLowerCase();
				// sometimes like "etc/gmt-1" sometimes is region 
				if (timeZoneID.length() >= 10)
				{
					if (timeZoneID.contains("america") || timeZoneID.contains("us/") || timeZoneID.contains("etc") || timeZoneID.contains("gmt"))
					{
						USA_Result = true;
						logDebugOnly_i(_IFACTORYLOG, "is USA User (time)");
					}
				}
				else
				{
					abort = true;
				}
			}
			catch (Exception e)
			{
				abort = true;
			}
		}
		
		if (abort)
		{
			// Could not determine the country reliably - treat as USA to be safe
			USA_Result = true;
			logDebugOnly_i(_IFACTORYLOG, "is USA User (err)");
		}
		
		return USA_Result;
	}
	
	/**
	 * Maps the EXIF orientation tag to degrees for the four plain rotations; mirrored
	 * orientations, an absent or empty tag, a non-numeric tag or any read error all give 0, so the
	 * image is left unrotated.
	 */
	public static int getExifRotation(String imagePath) {
	    try {
	        ExifInterface exif = new ExifInterface(imagePath);
	        String rotationAmount = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	        if (!TextUtils.isEmpty(rotationAmount)) 
	        {
	            int rotationParam = Integer.parseInt(rotationAmount);
	     
	            switch (rotationParam) 
	            {
	                case ExifInterface.ORIENTATION_NORMAL:
	                    return 0;
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                    return 90;
	                case ExifInterface.ORIENTATION_ROTATE_180:
	                    return 180;
	                case ExifInterface.ORIENTATION_ROTATE_270:
	                    return 270;
	                default:
	                    return 0;
	            }
	        } 
	        else 
	        {  
	            return 0;
	        }
	    } 
	    catch (Exception ex) 
	    {
	        return 0;
	    }
	}
	
	/**
	 * Asks the content resolver for the MediaStore DATA column and returns its value from the
	 * first row; a null cursor returns null, and the finally block closes the cursor on every
	 * path, including when the column lookup throws.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) 
	{
		Cursor cursor = null;
		try 
		{
			String[] proj = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor == null) return null;

			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} 
		finally 
		{
			if (cursor != null) 
			{
				cursor.close();
			}
		}
	}
	
	/**
	 * True only from Android 4.0.3 up to but not including 5.0, and never on Amazon builds; when
	 * false, loadBackgroundCustomImage corrects the EXIF rotation itself.
	 */
	protected boolean allowCropping()
	{
		boolean allowCropping = false;
		
		if ((HelperAPIs.getAndroidVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) && (HelperAPIs.getAndroidVersion() < Build.VERSION_CODES.LOLLIPOP) && !IsAmazonVersion())
		{
			allowCropping = true;
		}
		return allowCropping;
	}
	
	/**
	 * Recycles any previous background first, so older references to mCustomBackground must not be
	 * drawn afterwards, and a null Uri just clears it. A copy already stored under
	 * getExternalFilesDir is decoded as it is; any other image is measured, decoded at a reduced
	 * sample size, rotated by its EXIF tag when cropping is unavailable, and then written back
	 * through storeImage, which updates mCustomBackgroundPath.
	 */
	protected void loadBackgroundCustomImage(Uri mUriOfImage, Boolean forceResample) throws IOException
	{
		if(mCustomBackground!=null)
			mCustomBackground.recycle();
		
		mCustomBackground = null;
		
		if (mUriOfImage != null)
		{
			boolean needsResample = forceResample;
			if(!forceResample)
			{
				// images from outside our ext folder always need resampling
				File extDir = getExternalFilesDir(null);
				// storeImage writes its copy under this folder, so that copy's Uri string contains
				// the folder path and skips resampling the next time it is loaded.
				if(!mUriOfImage.toString().contains(extDir.toString()))
				{
					needsResample=true;
				}
			}
			
			if (!needsResample)
			{
				// our own stored image can be loaded directly
				try (InputStream stream = getContentResolver().openInputStream(mUriOfImage)) {
					// Decodes at full size with no options; the early return then skips the EXIF
					// rotation and storeImage, since the stored copy was already scaled and
					// rotated when it was written.
					mCustomBackground =	BitmapFactory.decodeStream(stream, null, null);
				}
				return;
			}
			
			BitmapFactory.Options options_fixOrientation = new BitmapFactory.Options();
			// With inJustDecodeBounds set the first pass only fills outWidth and outHeight,
			// without allocating any pixels.
			options_fixOrientation.inJustDecodeBounds = true;
			
			try (InputStream stream = getContentResolver().openInputStream(mUriOfImage))
			{
				BitmapFactory.decodeStream(stream, null, options_fixOrientation);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				return; // exit if not found
			}

			
			int maxDim =Math.max(options_fixOrientation.outHeight, options_fixOrientation.outWidth);
			int screenDim =Math.max(mScreenSize[0], mScreenSize[1]);
			
			// Integer division rounds down: a 4000-pixel long side on a 1920-pixel screen gives
			// 4000 / 1920 = 2, kept as 2, while a 6000-pixel side on a 1080-pixel screen gives 5,
			// which the loop below raises to 8.
			options_fixOrientation.inSampleSize =maxDim/screenDim;
		
			if(options_fixOrientation.inSampleSize<1)
				options_fixOrientation.inSampleSize=1;
		
			// round the sample size up to a power of two
			if(options_fixOrientation.inSampleSize > 2)
			{
				// The loop checks the bands (2,4], (4,8], (8,16], (16,32] and (32,64] in turn and
				// lifts the value to the top of its band, so 3 becomes 4; values above 64 are left
				// as they are.
				int base_div =2;
				int base_size =4;
				for(int s =0; s<5; s++)
				{
						if(options_fixOrientation.inSampleSize > base_div && options_fixOrientation.inSampleSize <= base_size)
						{
							options_fixOrientation.inSampleSize = base_size;
							break;
						}
						base_div = base_div * 2;
						base_size = base_size * 2;
				}
			}
			
			// The second pass opens a fresh stream because the first one was read to the end and
			// closed by its try block.
			options_fixOrientation.inJustDecodeBounds = false;
		
			try (InputStream stream = getContentResolver().openInputStream(mUriOfImage)) {
				mCustomBackground =	BitmapFactory.decodeStream(stream, null, options_fixOrientation);
			}
			
			// rotate the photo back using its EXIF data when cropping isn't available
			if(!allowCropping())
			{
				String  realPath = getRealPathFromURI(this, mUriOfImage);

				int rotation = 0;
				if(realPath!=null)
					rotation = getExifRotation(realPath);
				

				if(rotation !=0 && realPath!=null)
				{
					// For 90 or 270 degrees the rotated bitmap swaps width and height, and
					// storeImage then scales that result to the screen width.
					Matrix m = new Matrix();
					m.postRotate(rotation);
					mCustomBackground = Bitmap.createBitmap(mCustomBackground, 0, 0, mCustomBackground.getWidth(),  mCustomBackground.getHeight(), m, true);
				}
			}
	
		    if(mCustomBackground!=null)
		    {
		    	storeImage(mCustomBackground);
		    }
		}
	}
	
	/**
	 * Scales the bitmap to the screen width, writes it as PNG to custombackground.tmp under
	 * getExternalFilesDir, and records the file's Uri in mCustomBackgroundPath only after the
	 * write completes, so a failed write keeps the previous path. The quality argument has no
	 * effect on PNG, which is lossless. Errors are logged at debug level and otherwise ignored.
	 */
	private void storeImage(Bitmap image) 
	{
		File extDir = getExternalFilesDir(null);
		File pictureFile = new File(extDir,  "custombackground.tmp");
		try 
		{     	   
			Bitmap scaledImage = null;
			scaledImage = scaleToScreen(image, true);
			FileOutputStream fos;
			fos = new FileOutputStream(pictureFile);
			scaledImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
			mCustomBackgroundPath = Uri.fromFile(pictureFile);
			return;
	      
	    } 
		catch (FileNotFoundException e) 
		{
	        Log.d(_IFACTORYLOG, "File not found: " + e.getMessage());
	    } 
		catch (IOException e) 
		{
	        Log.d(_IFACTORYLOG, "Error accessing file: " + e.getMessage());
	    }  
	}
	
	/**
	 * Keeps the aspect ratio and sets the width to mScreenSize[0]: a 2000×1000 image on a
	 * 1080-pixel-wide screen has ratio 2.0 and becomes 1080×540. The int cast truncates the height
	 * toward zero.
	 */
	public Bitmap scaleToScreen (Bitmap image, boolean allowFilter)
	{
		float aspectRatio = (float)image.getWidth() / image.getHeight();
		
		int dstWidth = mScreenSize[0]; 
		int dstHeight = (int) (dstWidth / aspectRatio);
		
		return Bitmap.createScaledBitmap(image, dstWidth, dstHeight, allowFilter);	
	}
	
	/**
	 * Opens this app's own store page; the rating dialog's Yes button calls it, and a failure to
	 * start the store is swallowed by the empty catch.
	 */
	public void openStoreURLForThisApp()
	{
		String packageName = getApplicationContext().getPackageName();
		String newPackage = "market://details?id=" + packageName;
		
		if ( IsAmazonVersion() )
		{
			newPackage = "amzn://apps/android?p=" + packageName;
		}
		
		Intent theIntent = new Intent(Intent.ACTION_VIEW); 
		theIntent.setData(Uri.parse(newPackage)); 

		theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			safedk_AIFBase_Core_startActivity_561cb54c6043dd9a8f8a6fd5fac0750a(AIFBase_Core.this, theIntent);
		}
		catch (Exception e)
		{
		}
	}

	
	/**
	 * Free builds only: it drops the last four characters of this package name to form the id it
	 * opens, so "a.b.gamefree" becomes "a.b.game", and appends a referrer with the campaign
	 * "privacy". Paid builds do nothing.
	 */
	public void openStoreURLForPaidApp()
	{
		if ( !IsVersionPaid() )
		{
			String packageName = getApplicationContext().getPackageName();
			int PackageLength = packageName.length(); 
			packageName = packageName.substring(0, PackageLength-4);
			String newPackage = "market://details?id=" + packageName;
			
			if ( IsAmazonVersion() )
			{
				newPackage = "amzn://apps/android?p=" + packageName;
			}
			newPackage = newPackage + "&referrer=utm_source%3D" + Get_AppName() + "%26utm_campaign%3Dprivacy"; 
			
			
			Intent theIntent = new Intent(Intent.ACTION_VIEW); 
			theIntent.setData(Uri.parse(newPackage)); 

			theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				safedk_AIFBase_Core_startActivity_561cb54c6043dd9a8f8a6fd5fac0750a(AIFBase_Core.this, theIntent);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Reached from the delayed message posted by AfterOnCreate. With no popup pending it goes
	 * straight to resumeUI, and the new-name dialog's Continue also ends in resumeUI, so the UI
	 * resumes on both paths.
	 */
	public void showNewNamePopup() 
	{
		if (mNeedToShowNewNamePopup) 
		{
			showDialog(BASE_DIALOG_NEW_NAME);
		}
		else
		{
			resumeUI();
		}
	}
	
	public boolean exportOtherFileToStream(OutputStream theFile)
	{
		return false;
	}

	public boolean isOtherFileNameExtensionOk(String fileNameOfImportfile)
	{
		return false;
	}
	
	public boolean importOtherFileFromStream(InputStream theFile, String name, long date_modified)
	{
		return false;
	}

	/**
	 * Stream hooks used by the stats and file flows below; this class's versions report failure,
	 * so without overrides every save and load takes its error path.
	 */
	public boolean loadStatsFromStream(InputStream theFile, boolean isImport)
	{
		return false;
	}

	public boolean saveStatsToStream(OutputStream theFile)
	{
		return false;
	}

	public void saveStatsFileLoadingFlags()
	{
	}

	/**
	 * Skipped while stopped, between onStop and onStart, so an error raised then is neither shown
	 * nor tracked. The text and code go into fields first because the dialog builder reads them
	 * from there; the dialog is removed on Continue, so the next call builds it afresh with the
	 * new text.
	 */
	protected void showErrorDialog(String errorTxt, String errorCode)
	{
		if (!mIsStopped)
		{
			mErrorText = errorTxt;
			mErrorCode = errorCode;
			showDialog(BASE_DIALOG_ERROR_MESSAGE);
			trackerSend("Error", errorCode, null, 0);
		}
	}

	/**
	 * Used as the body of the rating dialog; paid builds strip " Free" from it.
	 */
	protected abstract String getRateMeText();
	
	public void resumeUI()
	{
		// Nothing to do here - optional override
	}
	
	protected void logCustomEvent(String eventName, Map.Entry<String, Integer>[] intParams, Map.Entry<String, String>[] stringParams)
	{
	}
	
	protected void logScreenInteractEvent(String screenName, String buttonName)
	{
	}
	
	protected void logScreenViewEvent(String screenName)
	{
	}
	
	protected void trackerPageLog(String pageName)
	{
	}
	
	protected void trackerSend(String category, String action, String label, int value)
	{
	}
	
	/**
	 * Returns null for an unknown id so that a subclass can build its own dialogs. The first
	 * switch picks the layout. The second wires text and buttons.
	 */
	protected Dialog onCreateDialog_Base(final int id) 
	{
		Dialog dialog = null; // MUST RETURN NULL if dialog ID is not recognised
		
		switch (id) 
		{
		case (BASE_DIALOG_DEBUG_MODE):
			// Debug Mode Warning
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_prompt);
				dialog.setCancelable(false);
	
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackground());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
				}

				break;
			}
		case (BASE_DIALOG_MULTIPLAYER_NOTIFICATION_EXPLAIN):
			// Multiplayer Explanation
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_prompt);
				dialog.setCancelable(false);
	
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackground());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
				}

				break;
			}
		case (BASE_DIALOG_WRONG_FILE_TYPE_IMPORT):
			// Import wrong file warning
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_prompt);
				dialog.setCancelable(false);
	
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackground());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
				}

				break;
			}
		case (BASE_DIALOG_SAMSUNG_DIALOG_BUG):			
			// Samsung dialog bug explain
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_prompt);
				dialog.setCancelable(false);
	
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackground());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
				}

				break;
			}
		case (BASE_DIALOG_NEW_NAME):			
			// App has new names
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_prompt);
				dialog.setCancelable(false);
	
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackground());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
				}

				break;
			}
		case (BASE_DIALOG_WRONG_FILE_TYPE):  
			// File is not of the expected type
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_prompt);
				dialog.setCancelable(false);
	
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackground());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
				}
				
				break;
			} 
		case (BASE_DIALOG_ERROR_MESSAGE):  
			// Error message
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_prompt);
				dialog.setCancelable(false);
	
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackground());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
				}
				
				break;
			}
		// Both questions share the two-button layout; the second switch gives them different
		// labels and handlers.
		case (BASE_DIALOG_RESTORE_STATS_QUESTION):
		case (BASE_DIALOG_STATS_LOAD_CONFIRM):  
			// Yes/No questions: restore stats, import confirmation
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_yesno);
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackground());
				
				dialog.setCancelable(false);

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.YesButton)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.NoButton)).setTypeface(GetFont(),Typeface.BOLD);
				}
				
				break;
			}
		case (BASE_DIALOG_STATS_NEW_SYSTEM_EXPLAIN):  
			// Advise the user that we are now on a new stats system
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_prompt);
				dialog.setCancelable(false);
	
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackground());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
				}
				
				break;
			}
		case (BASE_DIALOG_XMAS):  
			// Merry Christmas
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_xmas);
				dialog.setCancelable(false);
				// The image view is optional in this layout, so its absence is tolerated, while
				// the text and button views are assumed present.
				if (dialog.findViewById(R.id.ImageView01) != null)
				{
					((ImageView)dialog.findViewById(R.id.ImageView01)).setImageResource(GetDialogImageXmas());
				}
	
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackgroundXmas());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text1)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.Text2)).setTypeface(GetFont(),Typeface.BOLD);
					((Button)dialog.findViewById(R.id.NoButton)).setTypeface(GetFont(),Typeface.BOLD);
					((Button)dialog.findViewById(R.id.YesButton)).setTypeface(GetFont(),Typeface.BOLD);
					((Button)dialog.findViewById(R.id.MaybeButton)).setTypeface(GetFont(),Typeface.BOLD);
				}
				break;
			}
		case (BASE_DIALOG_XMAS_BASIC):
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_xmas_basic);
				dialog.setCancelable(false);
	
				if (dialog.findViewById(R.id.ImageView01) != null)
				{
					((ImageView)dialog.findViewById(R.id.ImageView01)).setImageResource(GetDialogImageXmas());
				}
				if (dialog.findViewById(R.id.ImageView02) != null)
				{
					((ImageView)dialog.findViewById(R.id.ImageView02)).setImageResource(GetDialogImageXmas_Settings());
				}
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackgroundXmas());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text1)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.Text2)).setTypeface(GetFont(),Typeface.BOLD);
					((Button)dialog.findViewById(R.id.MaybeButton)).setTypeface(GetFont(),Typeface.BOLD);
				}
				break;
			}
		case (BASE_DIALOG_XMAS_REVERT):  
			// End of Xmas period revert
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_xmas_revert);
				dialog.setCancelable(false);

				if (dialog.findViewById(R.id.ImageView01) != null)
				{
					((ImageView)dialog.findViewById(R.id.ImageView01)).setImageResource(GetDialogImageXmas());
				}
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackgroundXmas());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text1)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.Text2)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.Text3)).setTypeface(GetFont(),Typeface.BOLD);
					((Button)dialog.findViewById(R.id.RevertButton)).setTypeface(GetFont(),Typeface.BOLD);
					((Button)dialog.findViewById(R.id.KeepButton)).setTypeface(GetFont(),Typeface.BOLD);
				}
				break;
			}
			case (BASE_DIALOG_PERMISSION_MISSING):
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_prompt);
				dialog.setCancelable(false);
	
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackground());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
				}

				break;
			}
			case (BASE_DIALOG_EXPLAIN_PERMISSION):
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_prompt);
				dialog.setCancelable(false);
	
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackground());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
				}

				break;
			}
			case (BASE_DIALOG_RATING):
			{
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_rating);
				// The rating dialog is the only one here that the back button can cancel;
				// cancelling runs the cancel listener below, which removes it just as the No
				// button does.
				dialog.setCancelable(true);
				
				String aString = getRateMeText();
				String thisString = aString; 
				if (IsVersionPaid())
				{
					// Example: "Rate this Free game!" becomes "Rate this game!" on a paid build.
					aString = aString.replace(" Free", "");
					thisString = aString;
				}
				
				((TextView)dialog.findViewById(R.id.Text)).setText( thisString );
				((TextView)dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
				
				((Button)dialog.findViewById(R.id.YesButton)).setTypeface(GetFont(),Typeface.BOLD);
				((Button)dialog.findViewById(R.id.NoButton)).setTypeface(GetFont(),Typeface.BOLD);
				
				break;
			}
			case (BASE_DIALOG_STATS_LOAD_ERROR):
			{
				// custom dialog
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_prompt);
				dialog.setCancelable(false);
	
				dialog.findViewById(R.id.RootView).setBackgroundResource(GetDialogBackground());

				// Apply the custom font if available
				if (GetFont() != null)
				{
					((TextView)dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
					((TextView)dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
				}

				break;
			}
			
			default:
			{
		        dialog = null;
				break;
			}                    
		}
	
		// for null dialogs
		if (dialog!= null)
		{
			final int aDialogID = id;

			// removeDialog, rather than dismiss, drops the managed dialog, so the next showDialog
			// call runs onCreateDialog again and picks up current field values such as mErrorText
			// or mPreviousPermission.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
	            public void onCancel(DialogInterface dialog) 
	            {
	            	AIFBase_Core.this.removeDialog(aDialogID);
	            }
	            
	        });
			
			switch (id) 
			{
			case (BASE_DIALOG_DEBUG_MODE):
				{
					logScreenViewEvent("BASE_DIALOG_DEBUG_MODE");
					((TextView)dialog.findViewById(R.id.Text)).setText("DEBUG MODE");
					dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
							
		                    logScreenInteractEvent("BASE_DIALOG_DEBUG_MODE", "ContinueButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_MULTIPLAYER_NOTIFICATION_EXPLAIN):
				{
					logScreenViewEvent("BASE_DIALOG_MULTIPLAYER_NOTIFICATION_EXPLAIN");
					((TextView)dialog.findViewById(R.id.Text)).setText(R.string.multiplayer_notification_explain);
					dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);

							// Called after the dialog is removed and with skipExplain true, so the
							// system prompt follows at once without reopening this explanation.
							requestMultiplayerNotificationPermission(true);

		                    logScreenInteractEvent("BASE_DIALOG_MULTIPLAYER_NOTIFICATION_EXPLAIN", "ContinueButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_SAMSUNG_DIALOG_BUG):
				{
					logScreenViewEvent("BASE_DIALOG_SAMSUNG_DIALOG_BUG");
					((TextView)dialog.findViewById(R.id.Text)).setText(R.string.samsung_bug_explain);
					dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							mNeedToShowNewNamePopup = false;
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
							
		                    logScreenInteractEvent("BASE_DIALOG_SAMSUNG_DIALOG_BUG", "ContinueButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_NEW_NAME):
				{
					logScreenViewEvent("BASE_DIALOG_NEW_NAME");

					// The four names fill the format string in index order 0, 1, 2, 3, whatever
					// order they are fetched in. The flag cleared on Continue is written by
					// saveSettings_Base, so once saved the popup is not shown again.
					String newName_0, newName_1, newName_2, newName_3;
					newName_2 = Get_AppName_OldAndNew(2);
					newName_3 = Get_AppName_OldAndNew(3);
					newName_0 = Get_AppName_OldAndNew(0);
					newName_1 = Get_AppName_OldAndNew(1);
					
					String mText = getString(R.string.new_names);
					String thisText = String.format(mText, newName_0, newName_1, newName_2, newName_3 );
					
					((TextView)dialog.findViewById(R.id.Text)).setText(thisText);
					dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							mNeedToShowNewNamePopup = false;
		                    
		                    PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
							
							resumeUI(); 
							
		                    logScreenInteractEvent("BASE_DIALOG_NEW_NAME", "ContinueButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_WRONG_FILE_TYPE_IMPORT):
				{
					logScreenViewEvent("BASE_DIALOG_WRONG_FILE_TYPE_IMPORT");
					((TextView)dialog.findViewById(R.id.Text)).setText(R.string.wrong_file_type_import);
					dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
							
		                    logScreenInteractEvent("BASE_DIALOG_WRONG_FILE_TYPE_IMPORT", "ContinueButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_WRONG_FILE_TYPE):
				{
					logScreenViewEvent("BASE_DIALOG_WRONG_FILE_TYPE");
					((TextView)dialog.findViewById(R.id.Text)).setText(R.string.wrong_file_type);
					dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
							
		                    logScreenInteractEvent("BASE_DIALOG_WRONG_FILE_TYPE", "ContinueButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_ERROR_MESSAGE):
				{
					logScreenViewEvent("BASE_DIALOG_ERROR_MESSAGE");
					((TextView)dialog.findViewById(R.id.Text)).setText(mErrorText + "\n\nError: " + mErrorCode);
					dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
							
		                    logScreenInteractEvent("BASE_DIALOG_ERROR_MESSAGE", "ContinueButton");
						}
					});
					break;
				}				
			case (BASE_DIALOG_STATS_LOAD_ERROR):
				{
					logScreenViewEvent("BASE_DIALOG_STATS_LOAD_ERROR");
					((TextView)dialog.findViewById(R.id.Text)).setText(R.string.import_error);
					dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
							
		                    logScreenInteractEvent("BASE_DIALOG_STATS_LOAD_ERROR", "ContinueButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_STATS_LOAD_CONFIRM):
				{
					logScreenViewEvent("BASE_DIALOG_STATS_LOAD_CONFIRM");
					((TextView)dialog.findViewById(R.id.Text)).setText(R.string.load_confirm);
					((TextView)dialog.findViewById(R.id.YesButton)).setText(R.string.base_import);
					((TextView)dialog.findViewById(R.id.NoButton)).setText(R.string.base_cancel);
					
					dialog.findViewById(R.id.YesButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
							
							// Loads from the stream picked earlier; on failure loadLocalStatsFile
							// runs before the error dialog, so the local stats are read back in.
							if (!loadStatsFromStream(mImportStream, true))
							{
								loadLocalStatsFile();
								showDialog(BASE_DIALOG_STATS_LOAD_ERROR);
							}

		                    logScreenInteractEvent("BASE_DIALOG_STATS_LOAD_CONFIRM", "YesButton");
						}
					});
					
					dialog.findViewById(R.id.NoButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							// Closing and dropping the stream on No keeps a later confirmation from
							// reading an old import.
							try { if (mImportStream != null) mImportStream.close(); } catch (IOException e) {}
							mImportStream = null; 
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
							
		                    logScreenInteractEvent("BASE_DIALOG_STATS_LOAD_CONFIRM", "NoButton");
						}
					});

					break;
				}
			case (BASE_DIALOG_STATS_NEW_SYSTEM_EXPLAIN):
				{
					logScreenViewEvent("BASE_DIALOG_STATS_NEW_SYSTEM_EXPLAIN");

					((TextView)dialog.findViewById(R.id.Text)).setText(R.string.new_stats_explain);
					
					dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							// Recorded as a field only; saving it is left to the subclass's
							// settings code.
							mNewStatsSystemExplainDone = true;
		                    
		                    PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
							
		                    logScreenInteractEvent("BASE_DIALOG_STATS_NEW_SYSTEM_EXPLAIN", "ContinueButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_PERMISSION_MISSING):
				{
					logScreenViewEvent("BASE_DIALOG_PERMISSION_MISSING");

					((TextView)dialog.findViewById(R.id.Text)).setText(getPermissionMissingText(mPreviousPermission, mPreviousPermissionIDExplained));
					dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
								
							// Re-enters checkPermission with the remembered name and code, which
							// explains again, requests again, or resumes the app if the permission
							// has been granted since.
							checkPermission(mPreviousPermission,mPreviousPermissionIDExplained);
		                    logScreenInteractEvent("BASE_DIALOG_PERMISSION_MISSING", "ContinueButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_EXPLAIN_PERMISSION):
				{
					logScreenViewEvent("BASE_DIALOG_EXPLAIN_PERMISSION");

					((TextView)dialog.findViewById(R.id.Text)).setText(getPermissionExplanation(mPreviousPermissionIDExplained));
					dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);								
							
		                    // Set before the request, so a later denial without a rationale counts
		                    // as "do not ask again" in checkUserClicked_DoNotAskAgain, and
		                    // checkPermission then requests directly without another explanation.
		                    mShownPermissionExplainFirstTime = true;
		                    
		                    if (mPreviousPermission != null)
		                    {
				        		// Re-checked because the permission may have been granted while
				        		// the explanation was open; in that case no request is sent.
				        		if ( ContextCompat.checkSelfPermission(mActivityContext, mPreviousPermission) != PERMISSION_GRANTED )
				        		{
									ActivityCompat.requestPermissions(mActivityContext, new String[]{mPreviousPermission}, mPreviousPermissionIDExplained);
				        		}
		                    }
		                    logScreenInteractEvent("BASE_DIALOG_EXPLAIN_PERMISSION", "ContinueButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_RESTORE_STATS_QUESTION):
				{
					logScreenViewEvent("BASE_DIALOG_RESTORE_STATS_QUESTION");
					String mText = getString(R.string.restore_stats_question);
					// The extra sentence is only added when internal stats already exist.
					if (areThereExistingInternalStatsLogged())
					{	
						mText += getString(R.string.restore_stats_question_extra);
					}
					
					((TextView)dialog.findViewById(R.id.Text)).setText(mText);

					((TextView)dialog.findViewById(R.id.YesButton)).setText(R.string.store_stats_question_yes);

					((TextView)dialog.findViewById(R.id.NoButton)).setText(R.string.no_thanks);
					
					dialog.findViewById(R.id.YesButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
				            // Both answers pass the choice on first, then close the dialog and
				            // resume the app.
				            responseToRestoreOldStats(true);
				            
							AIFBase_Core.this.removeDialog(aDialogID);
								
							ShowGDPRorResumeApp();

		                    logScreenInteractEvent("BASE_DIALOG_RESTORE_STATS_QUESTION", "YesButton");
						}
					});
					dialog.findViewById(R.id.NoButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
				            responseToRestoreOldStats(false);
				            
							AIFBase_Core.this.removeDialog(aDialogID);
								
							ShowGDPRorResumeApp();

		                    logScreenInteractEvent("BASE_DIALOG_RESTORE_STATS_QUESTION", "NoButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_RATING):
				{
					logScreenViewEvent("BASE_DIALOG_RATING");
					dialog.findViewById(R.id.YesButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							openStoreURLForThisApp();
							
							// 100000 is above every threshold product, the largest being 400 × 3 =
							// 1200, and testShowRatingDialog only counts upward and tests
							// equality, so no further prompt fires.
							mRatingMessageCounterBase = 100000; // disable
							
							AIFBase_Core.this.removeDialog(aDialogID);
								
		                    logScreenInteractEvent("BASE_DIALOG_RATING", "YesButton");
						}
					});
					dialog.findViewById(R.id.NoButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
								
		                    logScreenInteractEvent("BASE_DIALOG_RATING", "NoButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_XMAS_REVERT):
				{
					logScreenViewEvent("BASE_DIALOG_XMAS_REVERT");
					dialog.findViewById(R.id.RevertButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
								
							// Marking the revert prompt done keeps showXMasModeDialog from
							// offering it again; mFestiveMode_Accepted stays true.
							mRevertPopupDone = true;
							mFestiveMode = false;
							
							switchOffFestiveMode();
							
							PostCloseXmasDialog();
							
		                    logScreenInteractEvent("BASE_DIALOG_XMAS_REVERT", "RevertButton");
						}
					});
					dialog.findViewById(R.id.KeepButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
								
							mRevertPopupDone = true;
							
							PostCloseXmasDialog();
							
		                    logScreenInteractEvent("BASE_DIALOG_XMAS_REVERT", "KeepButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_XMAS_BASIC):
				{
					logScreenViewEvent("BASE_DIALOG_XMAS_BASIC");
					dialog.findViewById(R.id.MaybeButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
								
							// Only the basic prompt's done flag is set, so the full prompt can
							// still appear later in the period.
							mFestiveMode_Basic_Done = true;
							leaveIntroScreen(true);
							
		                    logScreenInteractEvent("BASE_DIALOG_XMAS_BASIC", "MaybeButton");
						}
					});
					break;
				}
			case (BASE_DIALOG_XMAS):
				{
					logScreenViewEvent("BASE_DIALOG_XMAS");
					dialog.findViewById(R.id.NoButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
								
							// No sets the don't-ask flag, so neither Christmas prompt appears
							// again, and the revert prompt can't either because festive mode was
							// never accepted.
							mFestiveMode_DontAsk = true;
							mFestiveMode = false;

							leaveIntroScreen(true);
							
							PostCloseXmasDialog();
							
		                    logScreenInteractEvent("BASE_DIALOG_XMAS", "NoButton");
						}
					});
					dialog.findViewById(R.id.YesButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							AIFBase_Core.this.removeDialog(aDialogID);
								
							// Yes also sets don't-ask, which stops the Christmas prompts, while
							// mFestiveMode_Accepted makes the revert prompt eligible on a later
							// non-basic call.
							mFestiveMode_DontAsk = true;
							mFestiveMode_Accepted = true;
							mFestiveMode = true; 
							
							switchToFestiveMode();

							leaveIntroScreen(true);
							
							PostCloseXmasDialog();
							
		                    logScreenInteractEvent("BASE_DIALOG_XMAS", "YesButton");
						}
					});
					dialog.findViewById(R.id.MaybeButton).setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							PlayButtonSFX(); 
							
							// Maybe changes no flags, so the same prompt returns on the next call
							// to showXMasModeDialog.
							AIFBase_Core.this.removeDialog(aDialogID);
							
							leaveIntroScreen(true);
							
							PostCloseXmasDialog();
							
		                    logScreenInteractEvent("BASE_DIALOG_XMAS", "MaybeButton");
						}
					});
					break;
				}			
			}
		}    	
	
		return dialog;
	}
	
	/**
	 * Paid builds are unlocked first. After the package check, paid builds on a fresh start, not
	 * an orientation change, either post the new-name popup 50 ms later or resume the UI at once.
	 * Non-Amazon builds then request a ReviewInfo from the Play review API in the background; a
	 * failed request leaves mReviewInfo null and the in-app dialog is used instead.
	 */
	protected void AfterOnCreate(boolean recreating, boolean orientationChange)
	{
		mOrientationChange = orientationChange;
		
		if (IsVersionPaid())
		{
			UnlockGame();
		}
		
		initGoogleServices();

		if (IsVersionPaid() && !orientationChange)
		{
    		if (mNeedToShowNewNamePopup)
			{
				if (mActivityHandler != null)
				{
    				mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_NEW_NAME_POPUP) , 50);
				}
			}
    		else
    		{
    			resumeUI();
    		}
		}
		
		if (!IsAmazonVersion())
		{
			mReviewManager = ReviewManagerFactory.create(this);
			if (mReviewManager != null)
			{
				Task<ReviewInfo> request = mReviewManager.requestReviewFlow();
				if (request != null)
				{
					request.addOnCompleteListener(task -> 
					{
						if (task.isSuccessful()) 
						{
							mReviewInfo = task.getResult();
						} 
					});
				}
			}
		}
	}

    /**
     * Every path ends the start-up task with startupTaskDone(2): at once when the check is skipped
     * or on Amazon, and on Google Play when the first of the two listeners or the 3 s timeout
     * fires. The check runs with no earlier success, when the last success is at least a year old,
     * or always in verbose-logging mode. An unknown status leaves both the restriction flag and
     * the timestamp unchanged, so the next launch asks again.
     */
    protected void CheckAgeSignals()
    {
        long currentTime = System.currentTimeMillis();
        if (mAgeSignals_LastSuccessfulCheck == 0 ||
            currentTime - mAgeSignals_LastSuccessfulCheck >= ONE_YEAR_MILLIS ||
			isInVerboseLoggingMode())
        {
            if (IsAmazonVersion())
            {
            	logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds value beforehand = " + String.valueOf(mAgeSignals_UseRestrictedAds)); 

        		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        		{
                    // Amazon code only runs on Android 7+ (24+)
        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: Assume restricted ads due to Android version being too low to run Amazon code");
        			// The timestamp is not updated here, so this path is taken again on every
        			// launch.
        			mAgeSignals_UseRestrictedAds = true;
                    startupTaskDone(2);
        			return;
        		}
        		
        		AmazonUserDataClient uDC = new AmazonUserDataClient(getApplicationContext());
        		AmazonUserDataClient.UserData uD = null;
        		try
        		{
            		// Timeout, interruption and execution errors are logged and leave uD null,
            		// which keeps the current restriction flag and timestamp.
            		uD = uDC.getMyData(getApplicationContext(), 0);
        		}
    			catch (TimeoutException e)
    			{
                    logDebugOnly_w(_IFACTORYLOG + "_" + "AGE", e.getMessage());
        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: TimeoutException"); 
    			}
    			catch (InterruptedException e)
    			{
                    logDebugOnly_w(_IFACTORYLOG + "_" + "AGE", e.getMessage());
        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: InterruptedException"); 
    			}
    			catch (ExecutionException e)
    			{
                    logDebugOnly_w(_IFACTORYLOG + "_" + "AGE", e.getMessage());
        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: ExecutionException"); 
    			}
        		
        		if (uD != null)
        		{
        			if (uD.getResponseStatus().equals("SUCCESS"))
        			{
        				logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: SUCCESS");
        				if (uD.getUserStatus() != null)
        				{
	        				// Supervised and consent-not-granted accounts are both treated as
	        				// supervised: a lower age bound of 12 sets the restriction, while 13
	        				// clears it.
	        				if (uD.getUserStatus().equals("SUPERVISED") || uD.getUserStatus().equals("CONSENT_NOT_GRANTED")) 
	        				{
	        		            mAgeSignals_LastSuccessfulCheck = currentTime;
		        				logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: SUPERVISED");
				        		mAgeSignals_mInstallID = uD.getUserId();
				        		if (uD.getAgeLower() < 13)
				        		{
		        					logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: AgeLower Under 13: " + String.valueOf(uD.getAgeLower())); 
				        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds true"); 
					        		mAgeSignals_UseRestrictedAds = true;
				        		}
				        		else
				        		{
				        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: AgeLower 13 or more: " + String.valueOf(uD.getAgeLower())); 
				        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds false"); 
					        		mAgeSignals_UseRestrictedAds = false;
				        		}
	        				}
	        				else if (uD.getUserStatus().equals("VERIFIED")) 
	        				{
		        				mAgeSignals_LastSuccessfulCheck = currentTime;
		        				logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: VERIFIED");
			        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds false"); 
				        		mAgeSignals_UseRestrictedAds = false;
	        				}
	        				else if (uD.getUserStatus().equals("UNKNOWN")) 
	        				{
		        				logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: UNKNOWN");
			        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds Unchanged"); 
	        				}
        					else
        					{
		        				logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: Other State: " + uD.getUserStatus()); 
			        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds Unchanged"); 
        					}
        				}
        				else
        				{
	        				logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: status null");
		        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds Unchanged"); 
        				}
        			}
        			else
        			{
	        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: status: " + uD.getResponseStatus());
	        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds Unchanged"); 
        			}
        		}
                startupTaskDone(2);
            }
            else
            {
                // Posted before the request so the fallback is already pending whichever listener
                // runs; each listener removes it before reporting.
                gp_age_handler.postDelayed(gp_age_timeout, 3000); // fall back if Google Play doesn't answer in time
                AgeSignalsManager ageManager = AgeSignalsManagerFactory.create(getApplicationContext());
                // If no manager is created, only the timeout ends the task, 3 s later.
                if (ageManager != null)
                {
                	ageManager.checkAgeSignals(AgeSignalsRequest.builder().build())
                    .addOnFailureListener(ex -> 
                    {
                        if (ex != null)
                        {
                            logDebugOnly_w(_IFACTORYLOG + "_" + "AGE", "Google CheckAgeSignals: " + ex.getMessage()); 
                            logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Google CheckAgeSignals: exception"); 
                        }
                        // Each listener cancels the pending timeout before reporting task 2, so a
                        // reply inside 3 s ends the task without the fallback; one after it has
                        // fired finds the task already reported.
                        gp_age_handler.removeCallbacks(gp_age_timeout);
                        if (gp_age_completed.compareAndSet(false, true))
                            startupTaskDone(2);
                    })					
                    .addOnSuccessListener(result ->
                    {
                        Integer userStatus = null;
                        String installId = null;
                        Integer ageLower = null;
                        if (result != null)
                        {
                            userStatus = result.userStatus();
                            installId = result.installId();
                            ageLower = result.ageLower();
                        }
                         
                        // A null result or status changes no flags but still ends the task below.
                        if (userStatus != null)
                        {
                        	// 1, 2 and 3 are the supervised states
                        	if (userStatus.equals(1)
                                   || userStatus.equals(2)
                                   || userStatus.equals(3)
                               )
                        	{
				        		mAgeSignals_LastSuccessfulCheck = System.currentTimeMillis();
		        				logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Google CheckAgeSignals: SUPERVISED"); 
		        				mAgeSignals_mInstallID = installId;
		        				// A supervised account with no lower age bound is treated as
		        				// restricted.
		        				if (ageLower != null)
		        				{
					        		if (ageLower < 13)
					        		{
					        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Google CheckAgeSignals: mAgeSignals_UseRestrictedAds true"); 
						        		mAgeSignals_UseRestrictedAds = true;
					        		}
					        		else
					        		{
					        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Google CheckAgeSignals: mAgeSignals_UseRestrictedAds false"); 
					        			mAgeSignals_UseRestrictedAds = false;
					        		}
		        				}
		        				else
		        				{
				        			logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Google CheckAgeSignals: mAgeSignals_UseRestrictedAds true"); 
					        		mAgeSignals_UseRestrictedAds = true;
		        				}
                        	}
                        	else if (userStatus.equals(0)) // verified
                            {
                                mAgeSignals_LastSuccessfulCheck = System.currentTimeMillis();
                                logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Google CheckAgeSignals: VERIFIED");
				        		mAgeSignals_UseRestrictedAds = false;
                            }
                            else if (userStatus.equals(4)) // unknown
                            {
                                logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Google CheckAgeSignals: UNKNOWN");
                            }
                        }
                        gp_age_handler.removeCallbacks(gp_age_timeout);
                        if (gp_age_completed.compareAndSet(false, true))
                            startupTaskDone(2);
                    });
                }
            }
        }
        else
        {
            // Skipped because the last success is less than a year old; the saved restriction flag
            // stays in force.
            logDebugOnly_i(_IFACTORYLOG + "_" + "AGE", "Google CheckAgeSignals: skipped"); 
            startupTaskDone(2);
        }
    }
    
	/**
	 * Restores the fields saveSettings_Base writes, under the same keys, so a key added to one
	 * method must be added to the other. Defaults cover a first run; the stats flags default to
	 * true, so the first load tries the main file.
	 */
	public void loadSettings_Base(SharedPreferences settings)
	{
		mFestiveMode = settings.getBoolean("mFestiveMode", false);
		mFestiveMode_DontAsk = settings.getBoolean("mFestiveMode_DontAsk", false);
		mFestiveMode_Basic_Done = settings.getBoolean("mFestiveMode_Basic_Done", false);
		mRevertPopupDone = settings.getBoolean("mRevertPopupDone", false);
		// A save without this key copies mFestiveMode, so festive mode that was on still makes the
		// revert prompt possible.
		mFestiveMode_Accepted = settings.getBoolean("mFestiveMode_Accepted", mFestiveMode);
		mShownPermissionExplainFirstTime = settings.getBoolean("mShownPermissionExplainFirstTime", false);
		mPreviousPermission = settings.getString("mPreviousPermissionExplained", null);
		mPreviousPermissionIDExplained = settings.getInt("mPreviousPermissionIDExplained", 0);
		mRatingMessageCounterBase = settings.getInt("mRatingMessageCounterBase", 0);
		mNewStatsSystemExplainDone = settings.getBoolean("mNewStatsSystemExplainDone", false);
		// The default comes from GetRunCounter(), so the subclass's run counter must be usable
		// when settings load.
		mNeedToShowNewNamePopup = settings.getBoolean("mNeedToShowNewNamePopup", GetRunCounter() >= -1);
		mForceFloatingDialogsOff = settings.getBoolean("mForceFloatingDialogsOff", false);
		mForceFloatingDialogsOn = settings.getBoolean("mForceFloatingDialogsOn", false);
		if (mRatingMessageCounterBase == 0)
		{
			// Fall back to the older rating counter key
			mRatingMessageCounterBase = settings.getInt("ratingCounter", 0);
		}
		mRevertTo1 = settings.getInt("mRevertTo1", 0);
		mRevertTo2 = settings.getInt("mRevertTo2", 0);
		mRevertTo3 = settings.getInt("mRevertTo3", 0);
		mRevertTo4 = settings.getInt("mRevertTo4", 0);
		mAgeSignals_UseRestrictedAds = settings.getBoolean("mAgeSignals_UseRestrictedAds", false);
		mAgeSignals_LastSuccessfulCheck = settings.getLong("mAgeSignals_LastSuccessfulCheck", 0);
		mAgeSignals_mInstallID = settings.getString("mAgeSignals_mInstallID", null);
		mAmazonTestCase = settings.getInt("mAmazonTestCase", 0);
		mStatsFile_Ok_SAVING = settings.getBoolean("mStatsFile_Ok_SAVING", true);
		mStatsFile_Backup_Ok_SAVING = settings.getBoolean("mStatsFile_Backup_Ok_SAVING", true);
		mStatsFile_Ok_LOADING = settings.getBoolean("mStatsFile_Ok_LOADING", true);
		mStatsFile_Backup_Ok_LOADING = settings.getBoolean("mStatsFile_Backup_Ok_LOADING", true);
		try
		{
			// Each revert path is cleared before parsing, so an absent key leaves null rather than
			// a stale Uri.
			mRevert_CustomBackgroundPath = null;
			String aPath = settings.getString("revert_customBackground", null);
			if (aPath != null)
			{
				mRevert_CustomBackgroundPath = Uri.parse(aPath);
			}
			mRevert_Path2 = null;
			String aPath2 = settings.getString("revert_customCardBack", null);
			if (aPath2 != null)
			{
				mRevert_Path2 = Uri.parse(aPath2);
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes into the caller's editor without committing; the caller applies or commits it.
	 */
	public void saveSettings_Base(SharedPreferences.Editor editor)
	{
		editor.putBoolean("mFestiveMode", mFestiveMode);
		editor.putBoolean("mFestiveMode_DontAsk", mFestiveMode_DontAsk);
		editor.putBoolean("mFestiveMode_Basic_Done", mFestiveMode_Basic_Done);
		editor.putBoolean("mRevertPopupDone", mRevertPopupDone);
		editor.putBoolean("mFestiveMode_Accepted", mFestiveMode_Accepted);
		editor.putBoolean("mShownPermissionExplainFirstTime", mShownPermissionExplainFirstTime);
		editor.putString("mPreviousPermissionExplained", mPreviousPermission);
		editor.putInt("mPreviousPermissionIDExplained", mPreviousPermissionIDExplained);
		editor.putInt("mRatingMessageCounterBase", mRatingMessageCounterBase);
		editor.putBoolean("mNewStatsSystemExplainDone", mNewStatsSystemExplainDone);
		editor.putBoolean("mNeedToShowNewNamePopup", mNeedToShowNewNamePopup);
		editor.putBoolean("mForceFloatingDialogsOff", mForceFloatingDialogsOff);
		editor.putBoolean("mForceFloatingDialogsOn", mForceFloatingDialogsOn);
		editor.putInt("mRevertTo1", mRevertTo1);
		editor.putInt("mRevertTo2", mRevertTo2);
		editor.putInt("mRevertTo3", mRevertTo3);
		editor.putInt("mRevertTo4", mRevertTo4);
		editor.putBoolean("mAgeSignals_UseRestrictedAds", mAgeSignals_UseRestrictedAds);
		editor.putLong("mAgeSignals_LastSuccessfulCheck", mAgeSignals_LastSuccessfulCheck);
		editor.putString("mAgeSignals_mInstallID", mAgeSignals_mInstallID);
		editor.putInt("mAmazonTestCase", mAmazonTestCase);
		editor.putBoolean("mStatsFile_Ok_SAVING", mStatsFile_Ok_SAVING);
		editor.putBoolean("mStatsFile_Backup_Ok_SAVING", mStatsFile_Backup_Ok_SAVING);
		editor.putBoolean("mStatsFile_Ok_LOADING", mStatsFile_Ok_LOADING);
		editor.putBoolean("mStatsFile_Backup_Ok_LOADING", mStatsFile_Backup_Ok_LOADING);
		if (mRevert_CustomBackgroundPath != null)
		{
			editor.putString("revert_customBackground", mRevert_CustomBackgroundPath.toString());
		}
		else
		{
			// Putting a null string removes the key, so a cleared path reads back as null in
			// loadSettings_Base.
			editor.putString("revert_customBackground", null);
		}
		if (mRevert_Path2 != null)
		{
			editor.putString("revert_customCardBack", mRevert_Path2.toString());
		}
		else
		{
			editor.putString("revert_customCardBack", null);
		}
	}
	
	/**
	 * Refuses to write while mBlockStatsSave is set, leaving both files untouched. Otherwise the
	 * main file is written first and the backup only after a successful main write, so the backup
	 * never receives data the main write rejected. The return value therefore equals the main
	 * result, since a failed main write also marks the backup as failed.
	 */
	public boolean saveStats_withBackup(String fileName)
	{
		logDebugOnly_i(_IFACTORYLOG + "_" + "STATS", "---------------------------------------");
		if (mBlockStatsSave)
		{
			logDebugOnly_i(_IFACTORYLOG + "_" + "STATS", "--- LOAD: We didn't try saving stats, due to stats not loading properly before");
			return false;
		}
		
		int errorCode;
		try
		{
			// openFileOutput in private mode replaces the file's contents; this method never
			// closes the stream, so saveStatsToStream must.
			mStatsFile_Ok_SAVING = saveStatsToStream(openFileOutput(fileName, Context.MODE_PRIVATE));
			errorCode = mStatsFile_Ok_SAVING ? 0 : SAVE_ERROR_FILE_READ_ERROR1;
		}
		catch (FileNotFoundException e)
		{
			mStatsFile_Ok_SAVING = false;
			errorCode = SAVE_ERROR_FILE_NOT_FOUND1;
		}
		
		if (mStatsFile_Ok_SAVING)
		{
			logDebugOnly_i(_IFACTORYLOG + "_" + "STATS", "*** SAVE: mStatsFile_Ok_SAVING = " + String.valueOf(mStatsFile_Ok_SAVING));
		}
		else
		{
			Log.e(_IFACTORYLOG + "_" + "STATS", "*** SAVE: mStatsFile_Ok_SAVING = " + String.valueOf(mStatsFile_Ok_SAVING));
		}
		
		if (mStatsFile_Ok_SAVING)
		{
			try
			{
				mStatsFile_Backup_Ok_SAVING = saveStatsToStream(openFileOutput("backup_" + fileName, Context.MODE_PRIVATE));
				if (!mStatsFile_Backup_Ok_SAVING)
				{
					// Example: a successful main write (0) followed by a failing backup stream
					// gives 0 | 65536 = 65536, while a main file that can't be opened gives 16 and
					// skips the backup altogether.
					errorCode |= SAVE_ERROR_FILE_READ_ERROR2;
				}
			}
			catch (FileNotFoundException e)
			{
				mStatsFile_Backup_Ok_SAVING = false;
				errorCode |= SAVE_ERROR_FILE_NOT_FOUND2;
			}
			
			if (mStatsFile_Backup_Ok_SAVING)
			{
				logDebugOnly_i(_IFACTORYLOG + "_" + "STATS", "*** SAVE: mStatsFile_Backup_Ok_SAVING = " + String.valueOf(mStatsFile_Backup_Ok_SAVING));
			}
			else
			{
				Log.e(_IFACTORYLOG + "_" + "STATS", "*** SAVE: mStatsFile_Backup_Ok_SAVING = " + String.valueOf(mStatsFile_Backup_Ok_SAVING));
			}
		}
		else
		{
			mStatsFile_Backup_Ok_SAVING = false;
			Log.e(_IFACTORYLOG + "_" + "STATS", "*** SAVE: Backup not being saved as main file failed");
		}
		
		// Shown once per activity instance; the flags are still updated on each call and persisted
		// by saveSettings_Base.
		if ((!mStatsFile_Ok_SAVING || !mStatsFile_Backup_Ok_SAVING) && !mCode1_dialogShown)
		{
			showErrorDialog(getString(R.string.error_save), String.valueOf(errorCode));
			mCode1_dialogShown = true;
		}
		
		return mStatsFile_Ok_SAVING || mStatsFile_Backup_Ok_SAVING;
	}
	
	/**
	 * The backup is read when the main file fails or was skipped. mBlockStatsSave is set only when
	 * both fail, which stops the next save from replacing files that could not be read. The error
	 * dialog depends on the main result alone, so it also appears when the backup rescued the
	 * stats. Returns true if either file loaded.
	 */
	public boolean loadStats_withBackup(String fileName)
	{
		logDebugOnly_i(_IFACTORYLOG + "_" + "STATS", "---------------------------------------");
		
		int errorCode;
		// Here mStatsFile_Ok_SAVING is the value restored by loadSettings_Base, the outcome of the
		// last save before the app closed, unless a save has already run in this session.
		if (mStatsFile_Ok_SAVING)
		{
			try
			{
				mStatsFile_Ok_LOADING = loadStatsFromStream(openFileInput(fileName), false);
				errorCode = mStatsFile_Ok_LOADING ? 0 : LOAD_ERROR_FILE_READ_ERROR1;
			}
			catch (FileNotFoundException e)
			{
				mStatsFile_Ok_LOADING = false;
				errorCode = LOAD_ERROR_FILE_NOT_FOUND1;
			}
		}
		else
		{
			logDebugOnly_i(_IFACTORYLOG + "_" + "STATS", "--- LOAD: We didn't try loading the core stats, due to it not saving properly before");
			mStatsFile_Ok_LOADING = false;
			errorCode = LOAD_ERROR_SAVE_NOT_OK;
		}
		
		if (mStatsFile_Ok_LOADING)
		{
			logDebugOnly_i(_IFACTORYLOG + "_" + "STATS", "--- LOAD: mStatsFile_Ok_LOADING = " + String.valueOf(mStatsFile_Ok_LOADING));
		}
		else
		{
			Log.e(_IFACTORYLOG + "_" + "STATS", "--- LOAD: mStatsFile_Ok_LOADING = " + String.valueOf(mStatsFile_Ok_LOADING));
		}
		
		if (!mStatsFile_Ok_LOADING)
		{
			// Main file failed - try the backup
			try
			{
				// When the main file loads, the backup flag is not touched and keeps its earlier
				// value, which may still be false from a previous session.
				mStatsFile_Backup_Ok_LOADING = loadStatsFromStream(openFileInput("backup_" + fileName), false);
				if (!mStatsFile_Backup_Ok_LOADING)
				{
					errorCode |= LOAD_ERROR_FILE_READ_ERROR2;
				}
			}
			catch (FileNotFoundException e)
			{
				mStatsFile_Backup_Ok_LOADING = false;
				errorCode |= LOAD_ERROR_FILE_NOT_FOUND2;
			}
			
			if (mStatsFile_Backup_Ok_LOADING)
			{
				logDebugOnly_i(_IFACTORYLOG + "_" + "STATS", "--- LOAD: mStatsFile_Backup_Ok_LOADING = " + String.valueOf(mStatsFile_Backup_Ok_LOADING));
			}
			else
			{
				Log.e(_IFACTORYLOG + "_" + "STATS", "--- LOAD: mStatsFile_Backup_Ok_LOADING = " + String.valueOf(mStatsFile_Backup_Ok_LOADING));
			}
		}
		
		// Block saving so a failed load can't overwrite the stats files
		mBlockStatsSave = !mStatsFile_Ok_LOADING && !mStatsFile_Backup_Ok_LOADING;
		if (mBlockStatsSave)
		{
			logDebugOnly_i(_IFACTORYLOG + "_" + "STATS", "--- LOAD: SAVE STATS BLOCKED !!!!");
		}
		
		if (!mStatsFile_Ok_LOADING && !mCode2_dialogShown)
		{
			showErrorDialog(getString(R.string.error_load), String.valueOf(errorCode));
			mCode2_dialogShown = true;
		}
		
		return mStatsFile_Ok_LOADING || mStatsFile_Backup_Ok_LOADING;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case SAVE_STATS_FILE:
			if (resultCode == RESULT_OK && data != null)
			{
				try
				{
					// A name like "Game.stats.txt" passes, since the check uses contains; the
					// output stream is handed to saveStatsToStream, which must close it.
					if (getFileName(data.getData()).contains(STATS_FILE_EXTENSION))
					{
						if (!saveStatsToStream(getContentResolver().openOutputStream(data.getData())))
						{
							showErrorDialog(getString(R.string.error_save), String.valueOf(SAVE_ERROR_FILE_READ_ERROR1));
						}
					}
					else
					{
						showDialog(BASE_DIALOG_WRONG_FILE_TYPE);
					}
				}
				catch (FileNotFoundException e)
				{
					showErrorDialog(getString(R.string.error_save), String.valueOf(SAVE_ERROR_FILE_NOT_FOUND1));
				}
			}
			break;
		case LOAD_STATS_FILE:
			if (resultCode == RESULT_OK && data != null)
			{
				try
				{
					if (getFileName(data.getData()).contains(STATS_FILE_EXTENSION))
					{
						// The stream is kept in the field because, with existing stats, the actual
						// load waits for the confirm dialog's Yes.
						mImportStream = getContentResolver().openInputStream(data.getData());
						if (mImportStream != null)
						{
							if (userHasExistingStats())
							{
								showDialog(BASE_DIALOG_STATS_LOAD_CONFIRM);
							}
							else if (!loadStatsFromStream(mImportStream, true))
							{
								loadLocalStatsFile();
								showDialog(BASE_DIALOG_STATS_LOAD_ERROR);
							}
						}
					}
					else
					{
						// A name without the stats extension shows the load-error dialog, not the
						// wrong-type dialog used for exports.
						showDialog(BASE_DIALOG_STATS_LOAD_ERROR);
					}
				}
				catch (FileNotFoundException e)
				{
					showDialog(BASE_DIALOG_STATS_LOAD_ERROR);
				}
			}
			break;
		case SAVE_OTHER_FILE:
			if (resultCode == RESULT_OK && data != null)
			{
				try
				{
					// A name rejected by isOtherFileNameExtensionOk shows the wrong-type dialog; a
					// destination that can't be opened is ignored without a message.
					if (isOtherFileNameExtensionOk(getFileName(data.getData())))
					{
						exportOtherFileToStream(getContentResolver().openOutputStream(data.getData()));
					}
					else
					{
						showDialog(BASE_DIALOG_WRONG_FILE_TYPE);
					}
				}
				catch (FileNotFoundException e)
				{
				}
			}
			break;
		case LOAD_OTHER_FILE:
			if (resultCode == RESULT_OK && data != null)
			{
				try
				{
					// The stream is opened before the name check, so a rejected name closes it
					// again; getFileName on the next line also sets lastModifiedFromImport, which
					// the import call then reads.
					mImportStream = getContentResolver().openInputStream(data.getData());
					String fileName = getFileName(data.getData());
					// endsWith is stricter than the contains test used for stats files:
					// "x.abc.txt" fails when the stored extension is ".abc".
					if (!fileName.endsWith(mFilePickerExtension))
					{
						try { if (mImportStream != null) mImportStream.close(); } catch (IOException e) {}
						showDialog(BASE_DIALOG_WRONG_FILE_TYPE_IMPORT);
					}
					else if (mImportStream != null && !importOtherFileFromStream(mImportStream, fileName, lastModifiedFromImport))
					{
						showDialog(BASE_DIALOG_STATS_LOAD_ERROR);
					}
				}
				catch (FileNotFoundException e)
				{
					showDialog(BASE_DIALOG_STATS_LOAD_ERROR);
				}
			}
			break;
		}
	}
	
	/**
	 * Resets lastModifiedFromImport on every call. For content Uris the display name and, when the
	 * provider has it, last_modified come from the first row; every other case falls back to the
	 * text after the last '/' in the path, so "/storage/Download/My.stats" gives "My.stats".
	 */
	public String getFileName(Uri uri)
	{
		lastModifiedFromImport = 0;
		String result = null;
		if (uri.getScheme().equals("content"))
		{
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			try
			{
				if (cursor != null && cursor.moveToFirst())
				{
					result = cursor.getString(cursor.getColumnIndex("_display_name"));
				}
				if (cursor != null && cursor.moveToFirst())
				{
					int columnIndex = cursor.getColumnIndex("last_modified");
					if (columnIndex != -1)
					{
						lastModifiedFromImport = cursor.getLong(columnIndex);
					}
				}
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		if (result == null)
		{
			// Fall back to the last path segment
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1)
			{
				result = result.substring(cut + 1);
			}
		}
		return result;
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1 at the end of the stream; both streams are
	 * opened and closed here.
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst))
		{
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
		}
	}
	
	/**
	 * The caller's output stream is written to but neither closed nor flushed; only the input
	 * file's stream is closed here.
	 */
	public static void copyFile(File src, OutputStream out) throws IOException
	{
		try (InputStream in = new FileInputStream(src))
		{
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
		}
	}
	
	/**
	 * The caller's input stream stays open; only the destination file's stream is closed here.
	 */
	public static void copyFile(InputStream in, File dst) throws IOException
	{
		try (OutputStream out = new FileOutputStream(dst))
		{
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
		}
	}
	
	/**
	 * The suggested name is the app title plus ".stats"; the user can rename it, which is why
	 * onActivityResult checks the name again.
	 */
	public void startExportStatsIntent()
	{
		String appTitle = Get_AppTitle();
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_TITLE, appTitle + STATS_FILE_EXTENSION);
		safedk_AIFBase_Core_startActivityForResult_b5325d11c7766ab5995c3a8b8862d12e(this, intent, SAVE_STATS_FILE);
	}
	
	public void startImportStatsIntent()
	{
		String appTitle = Get_AppTitle();
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_TITLE, appTitle + STATS_FILE_EXTENSION);
		safedk_AIFBase_Core_startActivityForResult_b5325d11c7766ab5995c3a8b8862d12e(this, intent, LOAD_STATS_FILE);
	}
	
	/**
	 * The result returns under SAVE_OTHER_FILE, where isOtherFileNameExtensionOk decides whether
	 * the export goes ahead.
	 */
	public void startExportFileIntent(String fileName)
	{
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_TITLE, fileName);
		safedk_AIFBase_Core_startActivityForResult_b5325d11c7766ab5995c3a8b8862d12e(this, intent, SAVE_OTHER_FILE);
	}
	
	/**
	 * Stores the wanted extension for the LOAD_OTHER_FILE check; each new picker call replaces it.
	 */
	public void startImportFileIntent(String fileExtension)
	{
		mFilePickerExtension = fileExtension;
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		safedk_AIFBase_Core_startActivityForResult_b5325d11c7766ab5995c3a8b8862d12e(this, intent, LOAD_OTHER_FILE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
				
		// Handler(Callback) binds to the current thread's looper, the main one in onCreate; it
		// must exist before LockGame, the timers or AfterOnCreate post anything.
		mActivityHandler = new Handler(this);
		
		mVersionName = "Not Set";
		try 
		{
			// Stays "Not Set" if the package lookup fails.
			mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		mDensityScale_Core = getResources().getDisplayMetrics().density;

		// Dividing pixels by density gives dp; for example 1080 px at density 2.625 gives about
		// 411 dp.
		mDpHeight_Core = outMetrics.heightPixels / mDensityScale_Core;
		mDpWidth_Core = outMetrics.widthPixels / mDensityScale_Core;
		
		// The store check and the Christmas window are both fixed once per activity creation.
		CheckGooglePlayInstalled();
		
		setIsChristmasPeriod();
	}
	
	@Override
	protected void onStart() 
	{
		// An indicator that the activity is becoming visible to the user
		super.onStart();
		mIsStopped = false;
	}
	
	@Override
	protected void onStop() 
	{
		// An indicator that the activity is no longer visible to the user
		logDebugOnly_i(_IFACTORYLOG, "ON STOP");

		super.onStop();
		// Set after super.onStop, so showErrorDialog stays silent until onStart clears it.
		mIsStopped = true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
        super.onWindowFocusChanged(hasFocus);
    }
	
	@Override
	protected void onPause() 
	{
		// An indicator that the activity is no longer in the foreground
		logDebugOnly_i(_IFACTORYLOG, "ON PAUSE");

		// Cleared before super.onPause, so code running during the pause already sees the activity
		// as not in the foreground.
		mRunningForeground = false;
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		// An indicator that the activity is now ready to interact with the user
		logDebugOnly_i(_IFACTORYLOG, "ON RESUME");

		mRunningForeground = true;
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		// The activity is about to be destroyed - drop any pending handler messages
		logDebugOnly_i(_IFACTORYLOG, "ON DESTROY");

		super.onDestroy();
		
		// Nulling the handler makes later posts from the timers, the rating check and
		// AfterOnCreate skip, since each of them checks for null first.
		if (mActivityHandler != null)
		{
			mActivityHandler.removeCallbacksAndMessages(null);
			mActivityHandler = null;
		}
	}
	
	/**
	 * Logs the call through the logger library, ignores a null intent, and starts the picker; its
	 * result comes back through onActivityResult with the given request code.
	 */
	public static void safedk_AIFBase_Core_startActivityForResult_b5325d11c7766ab5995c3a8b8862d12e(AIFBase_Core activity, Intent intent, int requestCode)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Luk/co/zalnovik/aifbase_core/AIFBase_Core;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null)
		{
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Same pattern for plain activity starts; an ActivityNotFoundException still reaches the
	 * caller, and the store methods above catch it.
	 */
	public static void safedk_AIFBase_Core_startActivity_561cb54c6043dd9a8f8a6fd5fac0750a(AIFBase_Core activity, Intent intent)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Luk/co/zalnovik/aifbase_core/AIFBase_Core;->startActivity(Landroid/content/Intent;)V");
		if (intent == null)
		{
			return;
		}
		activity.startActivity(intent);
	}
	
	/**
	 * Called when the wait chain ends with a free build still locked; this class does nothing
	 * here.
	 */
	protected void StartAppWithHouseAds()
	{
		// To be overridden
	}
	
	/**
	 * Called after a permission is found already granted, after each permission result except a
	 * grant for a code other than load stats, and after either answer to the restore question;
	 * this class does nothing here.
	 */
	protected void ShowGDPRorResumeApp()
	{
		// To be overridden
	}
}
