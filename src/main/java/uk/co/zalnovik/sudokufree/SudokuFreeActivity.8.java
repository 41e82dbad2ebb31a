package uk.co.zalnovik.sudokufree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.appbar.MaterialToolbar;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.fireballUI.HelperAPIs;

public class SudokuFreeActivity extends AIFBase
{

	/**
	 * Read from and saved to preference keys last1..last5.
	 */
	private int[] mLastSelections = new int[5];



	private int mGeneralScreenSize = 1; // 0, 1 ,2 for small, med and large
	private int mGeneralScreenAspect = 1; // 0, 1, 2 for wide, medium and tall
	private int mConfigScreenSize = 0;

	public boolean mActionBarAlwaysShown = false;

	private SudokuGridView mSudokuView = null;

	private Typeface mChessFont = null;

	private int mDensity = DisplayMetrics.DENSITY_DEFAULT;

	private Interpolator mInterp_in = null;
	private Interpolator mInterp_out = null;



	private String mVersionName = null;

	private int mAppState = -1;
	private int mRunCount;

	private SoundManager mSoundManager;
	/**
	 * The index in this array is the sound id passed to addSound. Indexes 4 and 5 share the same
	 * resource.
	 */
	private static final int[] sfxResourceIDs = {R.raw.select,
		R.raw.piecedrop,
		R.raw.in,
		R.raw.out,
		R.raw.left,
		R.raw.left,
		R.raw.complete};

	private boolean mLastIntroSoundChoice;

	private boolean mQuickNotes;
	private boolean mSameNumbers;
	private boolean mFadeCompletedNumbers;
	private boolean mClearNotesOnNumberEntry;
	private boolean mHideTimers;
	private boolean mStartWithFilledNotes;
	private boolean mAlternativeInput;
	private boolean mShowAids;
	private boolean mScreenTransitions;
	private boolean mHideStatusBar;
	private boolean mScreenAlwaysOn;
	private boolean mShowScreenWarning;
	private boolean mShownHintHelp;

	private int mBoardSelection;
	private int mPieceSelection;

	private int mCurrentDifficulty;
	private int mCurrentPuzzle;


	private boolean mQuickNotesMessageDone;
	private int mVersionDialogDoneUpTo;
	private int mRatingMessageCounter;

	private float diagonalInches;

	private int[][] mBestTimes;

	/**
	 * Ring pointer 0..9. It is stored as one byte in the boards file.
	 */
	private byte mNextSaveSlot;
	private int[] mSavedGameLevels;
	private int[] mSavedGameDifficulties;
	private int[] mSavedTimes;
    private byte[][] mSavedGames;



	// not saved
	private boolean mIsPaused = false;


	public void loadPuzzleToPlay(int mDifficulty, int mPuzzle)
	{
		// check existing games to see if we have one for the current puzzle
		int index = -1;
		// Empty slots hold level 0 and difficulty 0, so they never match a puzzle numbered from 1.
		for (int i=0;i<10;i++)
		{
			if ((mSavedGameLevels[i] == mPuzzle) && (mSavedGameDifficulties[i] == mDifficulty))
			{
				index = i;
				break;
			}
		}

		if (index == -1)
		{
			// none found, start a new game
			mSudokuView.setUpNewGame(mCurrentDifficulty, mCurrentPuzzle, false, (mBestTimes[mDifficulty-1][mPuzzle-1] > 0), mStartWithFilledNotes);
		}
		else
		{
			mSudokuView.setUpNewGame_SimpleSave(mCurrentDifficulty, mCurrentPuzzle, false, mSavedTimes[index], mSavedGames[index]);
			// A saved board that is already solved is replaced by a fresh game of the same puzzle.
			if (mSudokuView.isGameOver())
			{
				mSudokuView.setUpNewGame(mCurrentDifficulty, mCurrentPuzzle, false, (mBestTimes[mDifficulty - 1][mPuzzle - 1] > 0), mStartWithFilledNotes);
			}
		}
	}


	public boolean InvalidateActionBar()
	{
		if ((MaterialToolbar) findViewById(R.id.customToolbar) != null)
		{
			if (getSupportActionBar() != null)
			{
				getSupportActionBar().invalidateOptionsMenu();
			}
		}
		// Always returns false.
		return false;
	}


	public boolean IsActionBarShowing()
	{
		boolean result = false;
		View materialBar = findViewById(R.id.customToolbar);
		if (materialBar != null)
		{
			if (materialBar.getVisibility() == View.VISIBLE)
			{
				result = true;
			}
		}

		return result;
	}

	@Override
	public void ShowActionBar(boolean jobsAd)
	{
		// When jobsAd is true, the bar appears only if it is always shown. Ads are removed only
		// when the bar is not always shown.
		if ((jobsAd == false) || (mActionBarAlwaysShown == true) )
		{
			// only in the game (4) and stats (5) stages
			if ((mAppState == 4) || (mAppState == 5))
			{
				if ((MaterialToolbar) findViewById(R.id.customToolbar) != null)
				{
					((MaterialToolbar) findViewById(R.id.customToolbar)).setVisibility(View.VISIBLE);
					if (getSupportActionBar() != null)
					{
						getSupportActionBar().invalidateOptionsMenu();
						getSupportActionBar().show();
					}
				}
				if (mActionBarAlwaysShown == false)
				{
					killAdViews(false);
				}
			}
		}

	}

	@Override
	public void HideActionBar(boolean jobsAd)
	{
		View materialBar = ((MaterialToolbar) findViewById(R.id.customToolbar));

		if (materialBar != null) {
			if (getSupportActionBar() != null) {
				getSupportActionBar().hide();
			}

			materialBar.setVisibility(View.GONE);
		}
		View blocker = findViewById(R.id.blocker);
		if (blocker != null)
		{
			blocker.setVisibility(View.GONE);
		}


		// game stage
		if ((mAppState == 4) && (jobsAd == true))
		{
			SetupBannerAd((ViewGroup)findViewById(R.id.adcontainer), false);
		}
	}


	public boolean edgeToEdgeEnabled()
	{
		// Edge-to-edge drawing and the insets controller are used only from API 30 (Android 11).
		if (HelperAPIs.getAndroidVersion() >= 30)
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme and window flags are set before super.onCreate so the first layout uses them.
		setTheme(R.style.ParchmentTheme_Holo);
		if (edgeToEdgeEnabled())
		{
			// for android 11 etc
			WindowCompat.setDecorFitsSystemWindows((Window) getWindow(), false);
			this.getWindow().setStatusBarColor(Color.TRANSPARENT);
			this.getWindow().setNavigationBarColor(Color.TRANSPARENT);

			Window window = getWindow();
			WindowCompat.setDecorFitsSystemWindows(window, false);
			WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
			if (controller != null)
			{
				controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
				controller.show(WindowInsetsCompat.Type.systemBars()); // Make sure status bar is visible
			}
		}
		else
		{
			// Leave status bar in older Android versions
			WindowCompat.setDecorFitsSystemWindows((Window) getWindow(), true);
			this.getWindow().setStatusBarColor(Color.BLACK);
		}

		super.onCreate(savedInstanceState);

		mActivityContext = this;


		mVersionName = "Not Set";

		try
		{
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			mVersionName = pinfo.versionName;

		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		if (HelperAPIs.getAndroidVersion() >= 7)
		{
			mInterp_in = AnimationUtils.loadInterpolator(this, R.anim.interp_in);
			mInterp_out = AnimationUtils.loadInterpolator(this, R.anim.interp_out);
		}



		if (Build.VERSION.SDK_INT >= 30)
		{
			Rect dla = getWindowManager().getCurrentWindowMetrics().getBounds();

			mScreenSize[0] = dla.width();
			mScreenSize[1] = dla.height();

		}
		else
		{
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			mScreenSize[0] = metrics.widthPixels;
			mScreenSize[1] = metrics.heightPixels;
		}



		mDensityScale = getResources().getDisplayMetrics().density;

		mDensity = HelperAPIs.getConfigDensity(this);


		// Height over width. For example, 1080x1920 gives 1.78, which is tall (2). A landscape
		// window gives below 1, which is wide (0).
		float screenRatio = (float)mScreenSize[1] / (float)mScreenSize[0];
		mGeneralScreenAspect = 1;

		if (screenRatio <= 1.4f)
		{
			// wide screen
			mGeneralScreenAspect = 0;
		}
		else if (screenRatio >= 1.6f)
		{
			// tall screen
			mGeneralScreenAspect = 2;
		}

		float widthInches = mScreenSize[0] / getResources().getDisplayMetrics().xdpi;
		float heightInches = mScreenSize[1] / getResources().getDisplayMetrics().ydpi;
		// Physical diagonal in inches. For example, 2.5 by 4.4 inches gives about 5.06, which is
		// large (2).
		diagonalInches = (float) Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

		mGeneralScreenSize = 1;

		if (diagonalInches < 3.4f)
		{
			mGeneralScreenSize = 0;
		}
		else if (diagonalInches > 4.5f)
		{
			mGeneralScreenSize = 2;
		}

		mConfigScreenSize = HelperAPIs.getConfigScreenSize(this);


		{
			mSoundManager = new SoundManager();
			mSoundManager.initSounds(this, sfxResourceIDs.length);

			for (int i = 0; i < sfxResourceIDs.length; i++)
			{
				mSoundManager.addSound(i, sfxResourceIDs[i]);
			}
		}



		// best times set
		mBestTimes = new int[5][];
		for (int i = 0; i < 5; i++)
		{
			// One entry per puzzle number 1..1010. A value of 0 means no best time.
			mBestTimes[i] = new int[1010]; // 0 for not set
			for (int t = 0; t < 1010; t++)
			{
				mBestTimes[i][t] = 0;
			}
		}

		mNextSaveSlot = 0;
		mSavedGameLevels = new int[10];
		mSavedGameDifficulties = new int[10];
		mSavedTimes = new int[10];
		mSavedGames = new byte[10][];
		for (int i=0;i<10;i++)
		{
			mSavedGameLevels[i] = 0;
			mSavedGameDifficulties[i] = 0;
			mSavedTimes[i] = 0;
			// One 810-byte board buffer per slot. GetBoardOnly fills it and saveGame writes it as
			// is.
			mSavedGames[i] = new byte[810];
		}



		// get saved settings
		SharedPreferences preferences = this.getSharedPreferences("sudoku-prefs", MODE_PRIVATE);

		// By default the status bar is hidden on all but large screens.
		mHideStatusBar = preferences.getBoolean("statusBar", (mGeneralScreenSize != 2));
		mScreenTransitions = preferences.getBoolean("screenTransitions", true);
		mShowAids = preferences.getBoolean("showAids", true);
		mQuickNotes = preferences.getBoolean("quickNotes", true);
		mSameNumbers = preferences.getBoolean("sameNumbers", true);
		mSoundManager.mSfxOn = preferences.getBoolean("sfx", true);

		mBoardSelection = preferences.getInt("boardSelection", 2);
		mPieceSelection = preferences.getInt("pieceSelection", 2);

		mCurrentDifficulty = preferences.getInt("difficulty", 1);
		mCurrentPuzzle = preferences.getInt("puzzle", 1);
		mLastIntroSoundChoice = preferences.getBoolean("lastSoundChoice", true);
		mQuickNotesMessageDone = preferences.getBoolean("quicknotes", false);


		mLastSelections[0] = preferences.getInt("last1", 1);
		mLastSelections[1] = preferences.getInt("last2", 1);
		mLastSelections[2] = preferences.getInt("last3", 1);
		mLastSelections[3] = preferences.getInt("last4", 1);
		mLastSelections[4] = preferences.getInt("last5", 1);

		mRatingMessageCounter = preferences.getInt("ratingCounter", 0);
		mFadeCompletedNumbers = preferences.getBoolean("fadecompleted", true);
		mScreenAlwaysOn = preferences.getBoolean("screenalwayson", false);
		mShowScreenWarning = preferences.getBoolean("screenwarning", true);
		mVersionDialogDoneUpTo = preferences.getInt("versionDialog", 0);

		mHideTimers = preferences.getBoolean("mHideTimers", false);
		mStartWithFilledNotes = preferences.getBoolean("mStartWithFilledNotes", false);
		mClearNotesOnNumberEntry = preferences.getBoolean("mClearNotesOnNumberEntry", false);
		mAlternativeInput = preferences.getBoolean("mAlternativeInput", false);
		mShownHintHelp = preferences.getBoolean("mShownHintHelp", false);
		// Defaults to -2 so that the increment below gives -1 on a first run. AfterOnCreate treats
		// -1 as first run, and the version dialog check needs a count of at least 0.
		mRunCount = preferences.getInt("runCount", -2);

		// do aifbase settings afterwards
		loadSettings_Base(preferences);


		mRunCount++;


		mChessFont = Typeface.createFromAsset(getAssets(),"Chantelli_Antiqua.ttf");


		// API 30+ toggles the status bar through the insets controller. Older versions use
		// FLAG_FULLSCREEN instead.
		if (edgeToEdgeEnabled()) {
			// Android 11 and above
			WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(this.getWindow(), this.getWindow().getDecorView());
			if (mHideStatusBar) {
				controller.hide(WindowInsetsCompat.Type.statusBars());
			} else {
				controller.show(WindowInsetsCompat.Type.statusBars());
			}

		} else {
			// earlier implementations
			if (mHideStatusBar)
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		boolean showingVersionDialog = false;
		// Existing users who have not yet seen dialog level 4 get message 993 after one second.
		// New installs are marked as done up to 4 instead.
		if ((mVersionDialogDoneUpTo < 4) && (mRunCount >= 0))
		{
			// updated... show new version dialog
			mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(993), 1000);
			showingVersionDialog = true;
		}
		else
		{
			mVersionDialogDoneUpTo = 4;
		}

		// Keep-screen-on and its warning message are held back while the version dialog is
		// pending.
		if ((mScreenAlwaysOn) && (!showingVersionDialog))
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			if (mShowScreenWarning)
			{
				mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(994), 1000);
			}

		}



		// always start in stage 0
		changeCurrentStage_Final(0);

		AfterOnCreate((mRunCount == -1), false);

	}

    @Override
    protected void onStart() { super.onStart(); }

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		stopScrollingTimer();
		// Settings, records and the board are saved on every pause. The timer stops only while an
		// unfinished game is showing.
		saveALL();

		mIsPaused = true;

		// game stage
		if ((mSudokuView != null) && (mAppState == 4))
		{
			if (mSudokuView.isGameOver() == false)
			{
				mSudokuView.stopTimer();
			}
		}

	}

	@Override
	protected void onResume()
	{
		// Dialogs are dropped only when returning to stage 0.
		if (mAppState == 0)
		{
			removeDialog(0);
			removeDialog(1);
			removeDialog(2);
			removeDialog(3);
			removeDialog(4);
			removeDialog(6);
			removeDialog(7);
			removeDialog(8);
			removeDialog(9);
		}

		// game stage
		if ((mSudokuView != null) && (mIsPaused) && (mAppState == 4) && (mSudokuView.isGameOver() == false))
		{
			mIsPaused = false;
			processNextGameStage();
			if (!mSudokuView.m_inPreviewMode)
			{
				mSudokuView.startTimer();
			}
		}


		// Cleared on every resume, not just the game-stage one above.
		mIsPaused = false;

		super.onResume();

	}
	@Override
	protected void onDestroy() {
		cleanUpStage(mAppState);

		super.onDestroy();
	}

	/** gets byte array from integer */
	public static final byte[] intToByteArray(int value) {
		// Writes the value big-endian, most significant byte first. For example, 500 becomes {0,
		// 0, 1, (byte)0xF4}. byteArrayToInt reverses this.
		return new byte[] {
				(byte)(value >>> 24),
				(byte)(value >>> 16),
				(byte)(value >>> 8),
				(byte)value};
	}

	/** gets integer from byte array */
	public static final int byteArrayToInt(byte [] b) {
		// Only the top byte is left unmasked, so its sign carries into the result and negative
		// values survive the round trip. For example, bytes {0, 0, 1, (byte)0xF4} give (1 << 8) +
		// 244 = 500. The array needs at least 4 bytes.
		return (b[0] << 24)
				+ ((b[1] & 0xFF) << 16)
				+ ((b[2] & 0xFF) << 8)
				+ (b[3] & 0xFF);
	}


	@Override
	public boolean saveStatsToStream(OutputStream fos)
	{
		// write records here
		if (fos != null)
		{
			try
			{
				int headerValue = 1; // data version number

				// write(int) stores only the low byte, so the header takes one byte. The file is 1
				// + 5 * 1010 * 4 = 20201 bytes and is read back in the same order by
				// loadStatsFromStream.
				fos.write(headerValue);

				for (int i = 0; i < 5; i++)
				{
					for (int t = 0; t < 1010; t++)
					{
						fos.write(intToByteArray(mBestTimes[i][t]));
					}
				}

				fos.close();

			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}

		}
		return true;
	}
	

	@Override
	public void loadLocalStatsFile() {
		restoreRecords();
	}
	
	@Override
	public boolean loadStatsFromStream(InputStream fis, boolean validate)
	{
		// A null stream counts as success and changes nothing.
		if (fis != null)
		{
			try
			{
				// get header
				byte[] intBytes = new byte[4];
				byte[] headerBytes = new byte[1];
				fis.read(headerBytes);

				if (validate)
				{
					// we'll check a few important values - if they are wrong, we return false
					if ((headerBytes[0] < 0) || (headerBytes[0] > 1))
					{
						return false;
					}
				}

				boolean allDone = false;

				// Without validation, a header above 1 leaves the current best times untouched
				// instead of reading them.
				if (headerBytes[0] > 1)
				{
					allDone = true;
				}
					if (allDone == false)
					{
						for (int i = 0; i < 5; i++)
						{
							for (int t = 0; t < 1010; t++)
							{
								// Entries must be read in the same difficulty-then-puzzle order
								// that saveStatsToStream writes them.
								fis.read(intBytes);
								mBestTimes[i][t] = byteArrayToInt(intBytes);

								if (validate)
								{
									if (mBestTimes[i][t] < 0)
									{
										return false;
									}
								}
							}
						}
					}

				fis.close();

				// stats stage
				if (mAppState == 5)
				{
					refreshStatsScreen();
					saveRecords();
				}


			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}

		}
		return true;
		
	}

	@Override
	public boolean userHasExistingStats()
	{
		return areThereExistingInternalStatsLogged();
	}


	@Override
	public void SaveAppSettings()
	{
		saveSettings();
	}
	
	/**
	 * Keys must match those read in onCreate. Renaming one makes the stored value fall back to its
	 * default.
	 */
	public void saveSettings()
	{
		// store settings
		SharedPreferences preferences = this.getSharedPreferences("sudoku-prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("statusBar", mHideStatusBar);
		editor.putBoolean("screenTransitions", mScreenTransitions);
		editor.putBoolean("showAids", mShowAids);
		editor.putBoolean("quickNotes", mQuickNotes);
		editor.putBoolean("sameNumbers", mSameNumbers);
		editor.putBoolean("sfx", mSoundManager.mSfxOn);

		editor.putInt("boardSelection", mBoardSelection);
		editor.putInt("pieceSelection", mPieceSelection);

		editor.putInt("difficulty", mCurrentDifficulty);
		editor.putInt("puzzle", mCurrentPuzzle);
		editor.putInt("runCount", mRunCount);
		editor.putBoolean("lastSoundChoice", mLastIntroSoundChoice);
		editor.putBoolean("quicknotes", mQuickNotesMessageDone);

		editor.putInt("last1", mLastSelections[0]);
		editor.putInt("last2", mLastSelections[1]);
		editor.putInt("last3", mLastSelections[2]);
		editor.putInt("last4", mLastSelections[3]);
		editor.putInt("last5", mLastSelections[4]);

		editor.putInt("ratingCounter", mRatingMessageCounter);
		editor.putBoolean("fadecompleted", mFadeCompletedNumbers);
		editor.putBoolean("screenalwayson", mScreenAlwaysOn);
		editor.putBoolean("screenwarning", mShowScreenWarning);

		editor.putInt("versionDialog", mVersionDialogDoneUpTo);

		editor.putBoolean("mHideTimers", mHideTimers);
		editor.putBoolean("mStartWithFilledNotes", mStartWithFilledNotes);
		editor.putBoolean("mClearNotesOnNumberEntry", mClearNotesOnNumberEntry);
		editor.putBoolean("mAlternativeInput", mAlternativeInput);
		editor.putBoolean("mShownHintHelp", mShownHintHelp);


		// and aifbase settings
		saveSettings_Base(editor);


		// commit() writes synchronously, so the settings are on disk before onPause returns.
		editor.commit();
	}

	public boolean saveALL ()
	{
		saveSettings();
		saveRecords();
		return saveGame();
	}

	public boolean saveRecords()
	{
		try {
			FileOutputStream fos = openFileOutput("sudoku-saverecords.save", Context.MODE_PRIVATE);

			this.saveStatsToStream(fos);
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean saveGame()
	{

		// only save while in the game stage
		if (mAppState == 4)
		{
			if (mSudokuView != null)
			{
				if (mSudokuView.IsGameSavableNow())
				{
					int index = mNextSaveSlot;
					boolean foundIndex = false;
					for (int i = 0; i < 10; i++)
					{
						if ((mSavedGameLevels[i] == mSudokuView.mCurrentPuzzle) && (mSavedGameDifficulties[i] == mSudokuView.mCurrentDifficulty))
						{
							index = i;
							foundIndex = true;
							break;
						}
					}

					// Slot choice: a puzzle that is already saved reuses its own slot. Otherwise
					// the slot at mNextSaveSlot is overwritten ring-buffer style and the pointer
					// advances, wrapping 9 -> 0.
					if (foundIndex == false)
					{
						// move to next slot
						mNextSaveSlot++;
						if (mNextSaveSlot >= 10)
						{
							mNextSaveSlot = 0;
						}
					}

					// Keeps the index within the 10 slot arrays.
					index = Math.min(9, index);
					index = Math.max(0, index);
					mSavedGameLevels[index] = mSudokuView.mCurrentPuzzle;
					mSavedGameDifficulties[index] = mSudokuView.mCurrentDifficulty;
					mSavedTimes[index] = (int)mSudokuView.mTimeIntoPuzzle;
					mSudokuView.GetBoardOnly(mSavedGames[index]);


					// now write to disk
					try
					{
						FileOutputStream fos = openFileOutput("sudoku-savedboards.save", Context.MODE_PRIVATE);

						int headerValue = 1; // version

						// Layout is a 1-byte version, a 1-byte next slot (0..9), then per slot
						// three 4-byte ints and an 810-byte board. That is 2 + 10 * (12 + 810) =
						// 8222 bytes.
						fos.write(headerValue);
						fos.write(mNextSaveSlot);

						for (int i = 0; i < 10; i++)
						{
							fos.write(intToByteArray(mSavedGameLevels[i]));
							fos.write(intToByteArray(mSavedGameDifficulties[i]));
							fos.write(intToByteArray(mSavedTimes[i]));
							fos.write(mSavedGames[i]);
						}

						fos.close();
					}
					catch (FileNotFoundException e)
					{

						return false;
					}
					catch (IOException e)
					{
						e.printStackTrace();
						return false;
					}



					// The in-progress game file is kept only for an unfinished game whose history
					// is not due to be chopped. Otherwise it is deleted.
					if ((mSudokuView.isGameOver() == false) && (mSudokuView.isTimeToChopHistory() == false))
					{
						// save current game
						try {
							FileOutputStream fos = openFileOutput("sudoku-savegame.save", Context.MODE_PRIVATE);
							if (fos != null)
							{
								if (mSudokuView.SaveCurrentGame(fos) == false)
								{
									return false;
								}

								fos.close();
							}


							return true;

						} catch (FileNotFoundException e) {
						} catch (IOException e) {
							e.printStackTrace();
						}

						// error writing file
						return false;
					}
					else
					{
						deleteFile("sudoku-savegame.save");
					}


					// finished if saving but no current game is open... no error
					return true;
				}
			}
		}
		return true;
	}

	public boolean restoreRecords()
	{
		try {
			FileInputStream fis = openFileInput("sudoku-saverecords.save");

			this.loadStatsFromStream(fis, false);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

}
