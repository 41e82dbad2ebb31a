package uk.co.zalnovik.sudokufree;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;

import uk.co.zalnovik.aifbase.AIFBase;

public class SudokuFreeActivity extends AIFBase 
{

	private static final byte[] SALT = new byte[] {
		0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0
	};
	
	private int[][] mBestTimes;
	private int mBoardSelection;
	private int mCurrentDifficulty;
	private int mCurrentPuzzle;
	private boolean mFadeCompletedNumbers;
	private boolean mHideStatusBar;
	private int mMoveToAfterDismissLayout;
	private int mPieceSelection;
	private boolean mQuickNotes;
	private boolean mQuickNotesMessageDone;
	private int mRunCount;
	private boolean mSameNumbers;
	private boolean mScreenAlwaysOn;
	private boolean mScreenTransitions;
	private boolean mShowAids;
	private boolean mStartWithFilledNotes;
	
	private Handler mScrollTimerHandler = new Handler();
	

	// 0 posts message 997, 1 posts message 996, 2 just clears mAnimatingPuzzle
	private int mAnimListenerMode = 0;
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {}

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationEnd(Animation animation) 
        {
        	// Mode 0 slides in from one side (997), mode 1 from the other (996), and mode 2 only
        	// clears the animating flag.
        	if (mAnimListenerMode == 0)
                mActivityHandler.sendMessage(mActivityHandler.obtainMessage(997));
        	else if (mAnimListenerMode == 1)
                mActivityHandler.sendMessage(mActivityHandler.obtainMessage(996));
        	else if (mAnimListenerMode == 2)
        	{
        		mAnimatingPuzzle = false;
        	}
        }
    };
	
    private View.OnTouchListener mActionBarClearOnTouchListener = new View.OnTouchListener() 
    {
        public boolean onTouch(View view, MotionEvent event)
        {
			// Only the initial press hides the action bar.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (IsActionBarShowing() == true)
				{
					HideActionBar();
				}									
			}
			// Returning false leaves the touch unconsumed, so the view underneath still handles
			// it.
			return false;
        }  
    };

	public boolean mActionBarAlwaysShown = false;
	public boolean mFullScreenAdShowing = false;
	
	private SoundManager mSoundManager;
	
	private int[] mViewStackContents = new int[20];
	private int mViewStackCurrent = 0;
	private int[] mLastSelections = new int[5];
	
	private boolean mAnimatingPuzzle = false;
	private ImageButton [] controlPanel = new ImageButton[9];
	

	private int controlPanelTop = 0;
	private int controlPanelBottom = 0;
	private int controlPanelLeft = 0;
	private int controlPanelRight = 0;
	
	private int mGeneralScreenSize = 1;
	private int mGeneralScreenAspect = 1;
	private int mConfigScreenSize = 0;
	private int mSelectedControl = -1;
	private boolean mShownEasyWarning = false;
	private boolean mShownBadComboWarning = false;
	
	private boolean mSuperHint = false;
	
	private SudokuGridView mSudokuView = null;
	private Sudoku_LinearLayout mSudokuLayout = null;
	private Typeface mChessFont = null;
	private int mDensity = DisplayMetrics.DENSITY_DEFAULT;
	private Interpolator mInterp_in = null;
	private Interpolator mInterp_out = null;
	private String mVersionName = null;
	private int mAppState = -1;
	private int mAppState_Previous = -1;
	private boolean mPreviousGameplayWasPreview = true;
	private boolean mIsPaused = false;

	@Override
	public Typeface GetFont()
	{
		return mChessFont;
	}

	@Override
	public boolean Get_ScreenTransitions()
	{
		return mScreenTransitions;
	}

	@Override
	public String Get_Analytics_TrackingID()
	{
		return getString(R.string.ga_trackingId);
	}
	
	@Override
	public String Get_Analytics_SampleRate()
	{
		return getString(R.string.ga_sampleFrequency);
	}
	
	@Override
	public ViewGroup Get_LayoutForPleaseWait()
	{
		if (findViewById(R.id.PleaseWaitHolder) != null)
			return (ViewGroup)findViewById(R.id.PleaseWaitHolder);
		else
			return null;
	}
	
	@Override
	public float Get_TextSizeForPleaseWait()
	{
		// Twice the text size of TextView01, or 50 when that view is absent.
		if (findViewById(R.id.TextView01) != null)
			return (float)((TextView)findViewById(R.id.TextView01)).getTextSize() * 2;
		else
			return (float)50;
	}
	
	@Override
	public void LockGame_Specific()
	{
		// Locking hides the checkbox as well as Play, but unlocking shows only Play.
		if (findViewById(R.id.ButtonPlay) != null)
			findViewById(R.id.ButtonPlay).setVisibility(View.INVISIBLE);
		if (findViewById(R.id.Intro_CheckBox) != null)
			findViewById(R.id.Intro_CheckBox).setVisibility(View.INVISIBLE);
	}

	@Override
	public void UnlockGame_Specific()
	{
		if (findViewById(R.id.ButtonPlay) != null)
			findViewById(R.id.ButtonPlay).setVisibility(View.VISIBLE);
	}

	@Override
	public void BannerAdLoaded_Specific()
	{
		if (findViewById(R.id.Title) != null)
			findViewById(R.id.Title).setVisibility(View.INVISIBLE);
	}
	
	@Override
	public String Get_BannerID()
	{
		return "YOUR_BANNER_ID";
	}
	
	@Override
	public String Get_InterstitialID()
	{
		return "YOUR_INTERSTITIAL_ID";
	}
	
	@Override
	public String Get_BannerID_Amazon()
	{
		return "YOUR_AMAZON_BANNER_ID";
	}
	
	@Override
	public String Get_BannerID_GP_MediumTablet()
	{
		return "YOUR_MEDIUM_TABLET_BANNER_ID";
	}

	@Override
	public String Get_InterstitialID_Amazon()
	{
		return "YOUR_AMAZON_INTERSTITIAL_ID";
	}

	@Override
	public String Get_AdmobBannerID_AdmobOnly()
	{
		return "YOUR_ADMOB_BANNER_ID_ADMOB_ONLY";
	}

	@Override
	public String Get_AdmobBannerID_AdmobGDPRSubset()
	{
		return "YOUR_ADMOB_BANNER_ID_GDPR_SUBSET";
	}
	
	@Override
	public String Get_AdmobBannerID_Mediation()
	{
		return "YOUR_ADMOB_BANNER_ID_MEDIATION";
	}

	@Override
	public String Get_AdmobInterstitialID_AdmobOnly()
	{
		return "YOUR_ADMOB_INTERSTITIAL_ID_ADMOB_ONLY";
	}

	@Override
	public String Get_AdmobInterstitialID_AdmobGDPRSubset()
	{
		return "YOUR_ADMOB_INTERSTITIAL_ID_GDPR_SUBSET";
	}
	
	@Override
	public String Get_AdmobInterstitialID_Mediation()
	{
		return "YOUR_ADMOB_INTERSTITIAL_ID_MEDIATION";
	}

	@Override
	public String Get_AppName()
	{
		return "sudokufree";
	}
	
	@Override
	public String Get_AppTitle()
	{
		return getString(R.string.app_name);
	}
	
	public String Get_MoPubBannerID_Regular()
	{
		return "YOUR_MOPUB_BANNER_ID_REGULAR";
	}

	public String Get_MoPubBannerID_Large()
	{
		return "YOUR_MOPUB_BANNER_ID_LARGE";
	}

	public String Get_MoPubInterstitialID_Amazon()
	{
		return "YOUR_MOPUB_INTERSTITIAL_ID_AMAZON";
	}

	public String Get_MoPubInterstitialID_GooglePlay()
	{
		return "YOUR_MOPUB_INTERSTITIAL_ID_GOOGLE_PLAY";
	}
	
	public String Get_InMobiBannerID()
	{
		return "YOUR_INMOBI_BANNER_ID";
	}
	
	public String Get_InMobiInterstitialID()
	{
		return "YOUR_INMOBI_INTERSTITIAL_ID";
	}
	
	@Override
	public String Get_AppName_OldAndNew(int code)
	{
		switch (code)
		{
			case 0:
				return getString(R.string.app_name_free_old);
			case 1:
				return getString(R.string.app_name_free_new);
			case 2:
				return getString(R.string.app_name_paid_old);
		}
		// Any code other than 0, 1 or 2 gets the paid new name.
		return getString(R.string.app_name_paid_new);
	}
	
	@Override
	public String Get_VungleAppID()
	{
		return "YOUR_VUNGLE_APP_ID";
	}
	
	public String Get_MoPubBannerID_Alternative()
	{
		return "YOUR_MOPUB_BANNER_ID_ALTERNATIVE";
	}

	public String Get_MoPubInterstitialID_Alternative()
	{
		return "YOUR_MOPUB_INTERSTITIAL_ID_ALTERNATIVE";
	}

	
	@Override
	public void PlayButtonSFX()
	{
		mSoundManager.playSound(0);
	}
	
	@Override
	public int GetRunCounter()
	{
		return mRunCount;
	}
	
	@Override
	protected String getRateMeText()
	{
		return getString(R.string.rate_body);
	}
	
	@Override
	public boolean GetAIFNET_AreWeAtStartOfApp()
	{
		if ( (mAppState <= 0) || (mAppState <= 0) || (mAppState <= 0) || (mAppState <= 0) || (mAppState <= 0) )
			return true;
		else
			return false;
	}
	
	public int GetGameStageForAnalytics()
	{
		return mAppState;
	}
	
	@Override
	public boolean GetAppAboutToShowCrossPromotionScreen()
	{
		if ( ((mAppState <= 0) || (mAppState <= 0) || (mAppState <= 0) || (mAppState <= 0) || (mAppState <= 0)) && ((((mRunCount+1) % 5) == 0) && (mGooglePlayStoreInstalled == true)) )
			return true;
		else
			return false;
	}

	@Override
	public boolean GetLargeAdsOk()
	{
		// Large ads are allowed only on layouts that carry the xlarge tag.
		if (findViewById(R.id.xlarge_layout_tag) != null)
			return true;
		else
			return false;
	}
	
	@Override
	protected String Get_PublicKey_PaidVersion()
	{
		return "YOUR_LICENSE_PUBLIC_KEY";
	}
	
	@Override
	protected byte[] Get_Salt()
	{
		return SALT;
	}
	
	@Override
	public boolean checkIfExternalStatsFileExists()
	{
		// A read-only mount is enough, since the file is only checked for existence.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
		{
			File sdcard = Environment.getExternalStorageDirectory();
		    File file = new File(sdcard,"AI Factory Stats//SudokuFree.stats");
		    if (file.exists() == true)
		    	return true;
		}
		return false;
	}
	
	@Override
	public void responseToRestoreOldStats(boolean restoreOldStats_selected)
	{
		// Restored records are saved at once so they persist. Otherwise the current records are
		// saved anyway, so the choice is not offered again.
		if (restoreOldStats_selected == true)
		{
			restoreRecords();	
			saveRecords();	
		}
		else
		{
			saveRecords();
		}
	}
	
	@Override
	protected boolean attemptInternalStatsLoad()
	{
		try 
		{
			// Only checks that the file opens. If it is missing, old records are restored instead
			// and false is returned.
			openFileInput("sudoku-saverecords.save");
			// We found the stats file, so return out. 
			return true;
		}
		catch (FileNotFoundException e) 
		{
			restoreRecords();
		}
		return false;
	}
	
	@Override
	protected boolean areThereExistingInternalStatsLogged()
	{
		int countFilledRecords = 0;
		for (int loop = 0; loop < 5; loop++)
		{
			for (int loop2 = 0; loop2 < 500; loop2++)
			{
				// Any positive entry counts as a logged record, because 0 means "never completed".
				if (mBestTimes[loop][loop2] > 0)
					countFilledRecords++;
			}
		}
		if (countFilledRecords > 0)
			return true;
		return false;
	}
	
	@Override
	public boolean handleMessage(Message msg) 
	{
		// The base class handles every message first, and this method then returns true for all of
		// them.
		super.handleMessage(msg);
		switch(msg.what) 
		{
		case 101: //puzzle completed, show new record if needed
			if (mSudokuView != null)
			{
				if (mSudokuView.isDemo() == false)
				{
					mSoundManager.playSound(6);
					mSudokuLayout.showContinueButton();
					View newRecord = (View)findViewById(R.id.new_record);
					// Difficulty and puzzle numbers are 1-based here, so they must lie in 1..5 and
					// 1..500 to fit the 5x500 table the loops below assume.
					int oldBestTime = mBestTimes[mCurrentDifficulty-1][mCurrentPuzzle-1];
					// A 0 entry means this is the first completion of this puzzle, and only that
					// case offers the rating dialog.
					if (oldBestTime == 0)
					{
						testShowRatingDialog();
					}
					// Compares with the same 999 offset that is stored, so an equal solve time
					// never replaces the record.
					if ((oldBestTime == 0) || (mSudokuView.mTimeIntoPuzzle+999 < oldBestTime))
					{
						// Stored times carry a 999 offset so that a record is never 0, since 0
						// means "never completed". A 61500 ms solve is stored as 62499, and a 0 ms
						// solve as 999.
						mBestTimes[mCurrentDifficulty-1][mCurrentPuzzle-1] = (int) mSudokuView.mTimeIntoPuzzle+999;
						setupPuzzleInfoText();
					}
					
					trackerSend( "GameOver", "Win 1p", String.valueOf(mCurrentDifficulty), (int)(mSudokuView.mTimeIntoPuzzle/1000));
					int completedCount = 0;
					for (int loop1 = 0; loop1 < 5; loop1++)
					{
						for (int loop2 = 0; loop2 < 500; loop2++)
						{
							if (mBestTimes[loop1][loop2] > 0)
								completedCount++;
						}
					}
					
					// Buckets the count down to a multiple of 50 for the label, e.g. 137 completed
					// sends "100" with value 137.
					trackerSend( "GameOver", "Completed Puzzles", String.valueOf(((int)(completedCount / 50))*50), completedCount);

					// OPTIONS
					trackerSend( "GameOver", "SFX On", String.valueOf(mSoundManager.mSfxOn), mSoundManager.mSfxOn ? 1 : 0);
					trackerSend( "GameOver", "Board", String.valueOf(mBoardSelection), mBoardSelection);
					trackerSend( "GameOver", "Pieces", String.valueOf(mPieceSelection), mPieceSelection);
					trackerSend( "GameOver", "Screen Transitions", String.valueOf(mScreenTransitions), mScreenTransitions ? 1 : 0);
					trackerSend( "GameOver", "Show Matching Numbers", String.valueOf(mSameNumbers), mSameNumbers ? 1 : 0);
					trackerSend( "GameOver", "Fade Complete Numbers", String.valueOf(mFadeCompletedNumbers), mFadeCompletedNumbers ? 1 : 0);
					trackerSend( "GameOver", "Show Clashing Squares", String.valueOf(mShowAids), mShowAids ? 1 : 0);
					trackerSend( "GameOver", "Quick Notes", String.valueOf(mQuickNotes), mQuickNotes ? 1 : 0);
					trackerSend( "GameOver", "Screen Always On", String.valueOf(mScreenAlwaysOn), mScreenAlwaysOn ? 1 : 0);
					trackerSend( "GameOver", "Hide Status Bar", String.valueOf(mHideStatusBar), mHideStatusBar ? 1 : 0);
					
					
					newRecord.setVisibility(View.VISIBLE);
					// The pivot is half the view size, so the badge grows and shrinks about its
					// centre. Integer halving happens before the float cast.
					short newWidth = (short)newRecord.getWidth();
					short newHeight = (short)newRecord.getHeight();
			        AnimationSet s = new AnimationSet(true);
		            Animation scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, /* from and to X */ (float)(newWidth/2), /* from and to Y */ (float)(newHeight/2));
		            scaleAnim.setDuration(500);
		            scaleAnim.setStartTime(0);
		            scaleAnim.setStartOffset(0);
		            scaleAnim.setFillBefore(true);
		            scaleAnim.setFillAfter(true);
		            s.addAnimation(scaleAnim);
		            
		            // The shrink starts 2000 ms after the set begins, after the 500 ms grow, so
		            // the badge is gone after 2500 ms.
		            long delayTillDrop = 2000;
		            
		            //std animation
		            scaleAnim = new ScaleAnimation(1f, 0f, 1f, 0f, /* from and to X */ (float)(newWidth/2), /* from and to Y */ (float)(newHeight/2));
		            scaleAnim.setDuration(500);
		            scaleAnim.setStartOffset(delayTillDrop);
		            scaleAnim.setFillBefore(false);
		            scaleAnim.setFillAfter(true);
		            scaleAnim.setAnimationListener(animationListener_NewRecord);
		            s.addAnimation(scaleAnim);
		            newRecord.startAnimation(s);
		            // Records are saved before the savegame is deleted, so a finished puzzle is
		            // not resumed on the next launch.
		            saveRecords();
		            deleteFile("sudoku-savegame.save");
				}
				else
				{
					int newPuzzle = mSudokuView.mCurrentPuzzle + 1;
					// The demo advances one puzzle at a time, and past 498 it wraps to 495, so 498
					// + 1 = 499 becomes 495 and the demo keeps cycling through 495..498.
					if (newPuzzle >= 499)
						newPuzzle = 495;
					
					mSudokuView.setUpNewGame(1, newPuzzle, true, false, false);
					mSudokuView.refreshBoardState(false);
					processNextGameStage();
				}
			}
			break;
			
		case 103: //click sound
			if (mSudokuView != null)
			{
				if (mSudokuView.isDemo() == false)
					mSoundManager.playSound(1);
			}
			break;
			
		case 105:
			resetControls();
			break;
			
		case 106: //save progress
			if (mSudokuView != null)
			{
				if (mSudokuView.isDemo() == false)
				{
					// Any move clears the super-hint state and refreshes the action bar.
					mSuperHint = false;
					InvalidateActionBar();
					
					resetControls();
					// Saves only when the move history count is a multiple of 5, including 0, so
					// up to four recent moves can be lost.
					if ((mSudokuView.eng_getTotalMovesInHistory() % 5) == 0)
					{
						saveGame();
						Log.i("AI", "GAME SAVED.........");
					}
				}
			}
			break;
			
		case 997: //load the current puzzle and slide the board in
			if (mSudokuView != null)
			{
				loadPuzzleToPlay(mCurrentDifficulty, mCurrentPuzzle);
				mSudokuView.refreshBoardState(false);
				setupPuzzleInfoText();
				InvalidateActionBar();
				setupBoardSlideAnim(1, false);
			}
			break;

		case 996: //load the current puzzle and slide the board in from the other side
			if (mSudokuView != null)
			{
				loadPuzzleToPlay(mCurrentDifficulty, mCurrentPuzzle);
				mSudokuView.refreshBoardState(false);
				setupPuzzleInfoText();
				InvalidateActionBar();
				setupBoardSlideAnim(-1, false);
			}
			break;
														
		case 10997:
			if (findViewById(R.id.Sudoku_LinearLayout) != null)
			{
				((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).animationEndMessageReceived_ModeChange();
				((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).setButtonsVisible(!mSudokuLayout.mInPreviewMode, false);
			}
			if (mSudokuView != null)
			{
				// Switching into play mode unlocks the board. The else branch handles the switch
				// back to preview, which locks it.
				if (mSudokuLayout.mInPreviewMode == false)
				{
					mSuperHint = false;
					InvalidateActionBar();
					mSudokuView.unlockBoard();
					mSudokuView.refreshBoardState(false);
					
					
					resetControls();
					processNextGameStage();
					// The quick-notes message takes precedence. The filled-notes prompt appears
					// only when that message is not shown, and only early in the puzzle (under 20
					// moves) with notes not already started.
					if ((mQuickNotesMessageDone == false) && (mQuickNotes == true))
					{
						showDialog(4);
					}
					else
					{
						if ((mStartWithFilledNotes) && (mSudokuView.mCurrentStartWithNotes == 0) && (mSudokuView.eng_getTotalMovesInHistory() < 20))
							showDialog(13);
					}
				}
				else  //sudoku mode to preview mode
				{
					mSudokuView.lockBoard();
					mSudokuView.refreshBoardState(false);
					resetControls();
					InvalidateActionBar();
					// The action bar is shown only when it is set to stay visible and no
					// full-screen ad covers the screen.
					if ((mActionBarAlwaysShown == true) && (mFullScreenAdShowing == false))
						ShowActionBar(false);
				}
			}
			break;
			
													
		case 10998:
			if (findViewById(R.id.Sudoku_LinearLayout) != null)
			{
				((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).animationEndMessageReceived();
			}
			else if (findViewById(R.id.AIF_LinearLayout) != null)
			{
				((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).animationEndMessageReceived();
			}
			// The banner is set up only for state 4, after the layout has finished animating in.
			if (mAppState == 4)
				SetupBannerAd((ViewGroup)findViewById(R.id.adcontainer), false);
			if (mSudokuView != null)
			{
				if (mAppState == 0)
				{
					mSudokuView.unlockBoard();
					mSudokuView.refreshBoardState(false);
					processNextGameStage();
				}
				else if (mAppState == 4)
				{
					// The control panel bounds are read once the layout animation has ended, so
					// they reflect its final on-screen position.
					getWindow().findViewById(android.R.id.content).getTop();
					Rect areaRect = new Rect();
					findViewById(R.id.control_panel_numbers).getGlobalVisibleRect(areaRect);
					controlPanelTop = areaRect.top;
					controlPanelBottom = areaRect.bottom;
					controlPanelLeft = areaRect.left;
					controlPanelRight = areaRect.right; 
					if (mSudokuLayout.mInPreviewMode == false)
					{
						mSudokuView.unlockBoard();
						mSudokuView.refreshBoardState(false);
						
						resetControls();
						processNextGameStage();
					}
					// Same filled-notes prompt rule as after a mode change, checked only when not
					// in preview mode.
					if ((mSudokuLayout.mInPreviewMode == false) && (mStartWithFilledNotes) && (mSudokuView.mCurrentStartWithNotes == 0) && (mSudokuView.eng_getTotalMovesInHistory() < 20))
						showDialog(13);
				}
			}
			
			if ((mAppState == 4) && (mActionBarAlwaysShown == true))
			{
				InvalidateActionBar();
				// Same rule: the action bar is never forced on over a full-screen ad.
				if (mFullScreenAdShowing == false)
					ShowActionBar(false);
			}
			if (mAppState == 5)
				showNewStatsExplain();
			
			if (mAppState == 2)
				startScrollingTimer();

			break;
															
		case 10999: //all finished animating - time to move to new stage
			// Moves to the stage chosen when the layout was dismissed.
			changeCurrentStage_Final(mMoveToAfterDismissLayout);
			break;
			
		case 993:
			showDialog(8);
			break;
			
		case 994:
			showDialog(7);
			break;
			
		case 9:
			// Advances only while in state 4 and not paused, and only if the engine says the game
			// can be interrupted and it is not over.
			if ((mSudokuView != null) && (!mIsPaused) && (mAppState == 4))
			{
				if ((mSudokuView.IsGameInterruptibleNow() == true) && (mSudokuView.isGameOver() == false))
				{
					processNextGameStage();
				}
			}
			break;
			
		case 2:
			if (mSudokuView != null)
			{
				mSudokuView.unlockBoard();
				if (mSudokuView.isGameOver() == false)
					processNextGameStage();
			}
			break;
		// Cases 0, 1 and 2 behave the same: unlock the board, then advance unless the game is
		// over.
		case 0:
			if (mSudokuView != null)
			{
				mSudokuView.unlockBoard();
				if (mSudokuView.isGameOver() == false)
					processNextGameStage();
			}
			break;
			
		case 1:
			if (mSudokuView != null)
			{
				mSudokuView.unlockBoard();
				if (mSudokuView.isGameOver() == false)
					processNextGameStage();
			}
			break;
		}
		return true;
	}
	
	public void startScrollingTimer()
	{
		// Runs only on a layout that has the scroll view.
		if ((ScrollView)findViewById(R.id.ScrollView) != null)
		{
			if (mScrollTimerHandler != null)
			{
				if (mUpdateTimeTask != null)
				{
					// Removing before posting keeps at most one pending scroll callback; the next
					// one runs after 100 ms.
					mScrollTimerHandler.removeCallbacks(mUpdateTimeTask);
					mScrollTimerHandler.postDelayed(mUpdateTimeTask, 100);
				}
			}
		}
	}
	
}
