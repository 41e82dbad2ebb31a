/*
 * Runs the whole sudoku app as one activity whose screens (splash, cross-promotion, settings,
 * help, gameplay and stats) are stages that changeCurrentStage_Final swaps in with setContentView.
 * changeCurrentStage_Request is the entry point for a stage change; with transitions on, it first
 * dismisses the current layout, and the switch completes when that layout's animation-end message
 * reaches handleMessage. An int stack of earlier stages makes -1 mean "go back", and popping an
 * empty stack finishes the activity. During play the grid view reports completions, moves and
 * animation ends through the inherited activity handler, while this class keeps the per-puzzle
 * best times, a ten-slot ring of saved boards and the settings, and persists them to
 * SharedPreferences and private files. Touches on the number strip are handled in
 * dispatchTouchEvent rather than by the buttons, and one shared click listener handles most other
 * controls.
 */
package uk.co.zalnovik.sudokufree;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ScrollView;

import uk.co.zalnovik.aifbase.AIFBase;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import java.io.FileNotFoundException;
import uk.co.zalnovik.fireballUI.GameBaseView;
import uk.co.zalnovik.fireballUI.HelperAPIs;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import java.io.File;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import com.safedk.android.utils.Logger;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.graphics.Color;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import com.google.android.material.appbar.MaterialToolbar;
import java.util.Random;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AnimationUtils;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Extends AIFBase, which supplies the inherited mActivityHandler, the game-lock flag, ad,
 * analytics and dialog plumbing and the base settings. Many of the overrides below only hand it
 * fixed IDs, strings or flags, while the rest of the class drives the stages and the game.
 */
public class SudokuFreeActivity extends AIFBase {
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // placeholder

    private static final String MOPUB_ID = "YOUR_MOPUB_ID";
    private static final String MOPUB_ID_LARGE = "YOUR_MOPUB_ID_LARGE";

	//------------------------------------------------------------------------
    private static final String GAME_FILE_PAID = "Sudoku.stats";
    private static final String GAME_FILE_FREE = "SudokuFree.stats";
    
    private static final String AIF_FOLDER = "AI Factory Stats";
    
    /**
     * Size of the ring of saved boards. Each slot keeps one puzzle's board, elapsed time, puzzle
     * number and difficulty. The boards file always holds all ten slots, and saveGame and
     * restoreGame walk them with this bound.
     */
    private static final int MAX_SAVED_GAMES = 10;
    
    private static final String SUDOKU_PREFS_NAME = "sudoku-prefs";
    /**
     * The three private files: SAVED_GAME_NAME holds the game in progress as the grid view writes
     * it, SAVED_RECORDS_NAME the best-times table in the saveStatsToStream format, and
     * SAVED_BOARDS_NAME the ring of per-puzzle boards that saveGame writes. The existence of the
     * first is tested by opening and closing it.
     */
    private static final String SAVED_GAME_NAME = "sudoku-savegame.save";
    private static final String SAVED_RECORDS_NAME = "sudoku-saverecords.save";
    private static final String SAVED_BOARDS_NAME = "sudoku-savedboards.save";

    /**
     * Stage ids, held in mAppState and stored on the view stack. -1 means no stage; passed to
     * changeCurrentStage_Request or changeCurrentStage_Final, it means go back to the stage on top
     * of the stack.
     */
    private static final int SUDOKU_STATE_SPLASH = 0;
    private static final int SUDOKU_STATE_CROSSPROM = 1;
    private static final int SUDOKU_STATE_SETTINGS = 2;
    private static final int SUDOKU_STATE_HELP = 3;
    private static final int SUDOKU_STATE_GAMEPLAY = 4;
    private static final int SUDOKU_STATE_STATS = 5;

    /**
     * Ids passed to showDialog. onCreateDialog builds each dialog, and every button handler ends
     * in removeDialog, so a dialog is built fresh, with current text, each time it is shown rather
     * than reused from the cache.
     */
    private static final int SUDOKU_DIALOG_RECOMMEND_WARNING = 0;
    private static final int SUDOKU_DIALOG_SPLAT_CONFIRM = 1;
    private static final int SUDOKU_DIALOG_RESET_CONFIRM = 2;
    private static final int SUDOKU_DIALOG_DISABLE_QUICKNOTES_CONFIRM = 3;
    private static final int SUDOKU_DIALOG_QUICKNOTES_ONEOFF = 4;
    private static final int SUDOKU_DIALOG_SCREEN_WARNING = 6;
    private static final int SUDOKU_DIALOG_SCREEN_WARNING_CHOICE = 7;
    private static final int SUDOKU_DIALOG_VERSION_POPUP = 8;
    private static final int SUDOKU_DIALOG_RESET_STATS = 9;
    private static final int SUDOKU_DIALOG_RESET_PUZZLE_RECORD = 11;
    private static final int SUDOKU_DIALOG_TOO_EASY_WARNING = 12;
    private static final int SUDOKU_DIALOG_RESET_PUZZLE_PREFILLED = 13;
    private static final int SUDOKU_DIALOG_BAD_COMBINATION_WARNING = 14;
    private static final int SUDOKU_DIALOG_HINT_HELP = 15;
    private static final int SUDOKU_DIALOG_COMPLETED_ALL_PUZZLES_THIS_LEVEL = 16;
    private static final int SUDOKU_DIALOG_JUMPED_TO_NEXT_PUZZLE = 17;
    
    /**
     * Compared at launch with the persisted mVersionDialogDoneUpTo. While the stored value is
     * lower and this is not the first run, the new-version dialog is queued, and dismissing it
     * stores this value so it is not shown again.
     */
    private static final int CURRENT_VERSION_DIALOG_ID = 4;
    
    private static final int ratingMessageThresholds[] = {2, 6, 15, 30};

    public static final byte SAVE_VERSION_NUMBER_RECORDS = 1;
    public static final byte SAVE_VERSION_NUMBER_BOARDS = 1;

    /**
     * Message codes posted to mActivityHandler and dispatched by handleMessage. The two ANIM_DONE
     * codes come from animationListener once the board has slid off screen, and the new-feature
     * and screen-warning codes are posted one second after launch by onCreate.
     */
    public static final int MESSAGE_SHOW_SCREEN_WARNING = 994;
    public static final int MESSAGE_SUDOKU_PREV_PUZZLE_ANIM_DONE = 997;
    public static final int MESSAGE_SUDOKU_NEXT_PUZZLE_ANIM_DONE = 996;
    
    public static final int MESSAGE_SUDOKU_SHOW_NEW_FEATURE = 993;
    public static final int MESSAGE_SUDOKU_SHOW_PAID_THANKYOU = 992;
	public static final int MESSAGE_SHOW_SQUARE_AD = 999;

    /**
     * The splash demo plays difficulty 1 from FIRST_DEMO_PUZZLE. Case 101 of handleMessage moves
     * to the next puzzle and wraps back to 495 once the number reaches 499, so the demo cycles
     * 495, 496, 497 and 498, the DEMO_PUZZLES boards.
     */
    public static final int DEMO_PUZZLES = 4; 
    public static final int FIRST_DEMO_PUZZLE = 495;
    /**
     * Row length of mBestTimes and the number of times per difficulty written to and read from the
     * stats stream. Navigation, the continue search, the stats screen and the win rates use only
     * the first 500 entries of each row.
     */
    public static final int MAX_PUZZLES_PER_DIFFICULTY = 1010;

    /**
     * Capacity of the stage stack; pushViewStack drops any push beyond it, so a long chain of
     * screens keeps its oldest entries.
     */
    private static final int MAX_STACK_ENTRIES = 20;

    /**
     * Cross-promotion shows when mRunCount + 1 is a multiple of this, e.g. mRunCount 4 or 9. The
     * counter is -1 on the first launch, so that launch qualifies as well. The Play button and
     * GetAppAboutToShowCrossPromotionScreen use the same test.
     */
    public static final byte CROSSPROM_FREQUENCY = 5; // Frequency of the cross-promotion

	//------------------------------------------------------------------------
    private SoundManager mSoundManager;
    

    
		//------------------------------------------------------------------------
	// Resources
	//

    private static final int SFX_SELECT = 0;
    private static final int SFX_PIECEDROP = 1;
    private static final int SFX_IN = 2;
    private static final int SFX_OUT = 3;
    private static final int SFX_LEFT = 4;
    private static final int SFX_RIGHT = 5;
    private static final int SFX_COMPLETE = 6;

    /**
     * Indexed by the SFX_* constants above. onCreate loads entry i into SoundManager slot i, so
     * reordering one list without the other would play the wrong sound for a constant.
     */
    private static final int[] sfxResourceIDs = {
        R.raw.select,
        R.raw.piecedrop,
        R.raw.in,
        R.raw.out,
        R.raw.left,
        R.raw.left,
        R.raw.complete,
    };

    /**
     * Board theme images indexed by mBoardSelection. The settings arrows cycle only through
     * indexes 0 to 2, and the splash screen picks at random from the same three, so entries 3 and
     * 4 are never offered.
     */
    private static final int[] boardButtons = {
        R.drawable.src_board1,
        R.drawable.src_board2,
        R.drawable.src_board3,
        R.drawable.src_board4,
        R.drawable.src_board5,
    };

    /**
     * Piece theme images indexed by mPieceSelection 0 to 3. When gameplay is built, the same index
     * picks one of the four number_buttons and number_popups sets below for the control strip.
     */
    private static final int[] pieceButtons = {
        R.drawable.src_piece1,
        R.drawable.src_piece2,
        R.drawable.src_piece3,
        R.drawable.src_piece4,
    };

    /**
     * Nine number-strip images per piece theme. Index i belongs to number i + 1, the value
     * dispatchTouchEvent passes to numberSelected, and changeCurrentStage_Final copies the chosen
     * set into controlPanel.
     */
    public static final int[] number_buttons1 = {
        R.drawable.list1_1, R.drawable.list1_2, R.drawable.list1_3,
        R.drawable.list1_4, R.drawable.list1_5, R.drawable.list1_6,
        R.drawable.list1_7, R.drawable.list1_8, R.drawable.list1_9,
    };

    public static final int[] number_buttons2 = {
        R.drawable.list2_1, R.drawable.list2_2, R.drawable.list2_3,
        R.drawable.list2_4, R.drawable.list2_5, R.drawable.list2_6,
        R.drawable.list2_7, R.drawable.list2_8, R.drawable.list2_9,
    };

    public static final int[] number_buttons3 = {
        R.drawable.list3_1, R.drawable.list3_2, R.drawable.list3_3,
        R.drawable.list3_4, R.drawable.list3_5, R.drawable.list3_6,
        R.drawable.list3_7, R.drawable.list3_8, R.drawable.list3_9,
    };

    public static final int[] number_buttons4 = {
        R.drawable.list4_1, R.drawable.list4_2, R.drawable.list4_3,
        R.drawable.list4_4, R.drawable.list4_5, R.drawable.list4_6,
        R.drawable.list4_7, R.drawable.list4_8, R.drawable.list4_9,
    };

    /**
     * Images matching the strip buttons, loaded into the popupViews image views when gameplay is
     * built. A set is always chosen together with the number_buttons set of the same theme.
     */
    public static final int[] number_popups1 = {
        R.drawable.popup1_1, R.drawable.popup1_2, R.drawable.popup1_3,
        R.drawable.popup1_4, R.drawable.popup1_5, R.drawable.popup1_6,
        R.drawable.popup1_7, R.drawable.popup1_8, R.drawable.popup1_9,
    };

    public static final int[] number_popups2 = {
        R.drawable.popup2_1, R.drawable.popup2_2, R.drawable.popup2_3,
        R.drawable.popup2_4, R.drawable.popup2_5, R.drawable.popup2_6,
        R.drawable.popup2_7, R.drawable.popup2_8, R.drawable.popup2_9,
    };

    public static final int[] number_popups3 = {
        R.drawable.popup3_1, R.drawable.popup3_2, R.drawable.popup3_3,
        R.drawable.popup3_4, R.drawable.popup3_5, R.drawable.popup3_6,
        R.drawable.popup3_7, R.drawable.popup3_8, R.drawable.popup3_9,
    };

    public static final int[] number_popups4 = {
        R.drawable.popup4_1, R.drawable.popup4_2, R.drawable.popup4_3,
        R.drawable.popup4_4, R.drawable.popup4_5, R.drawable.popup4_6,
        R.drawable.popup4_7, R.drawable.popup4_8, R.drawable.popup4_9,
    };

    private static final int[] popupViews = {
        R.id.Chosen1, R.id.Chosen2, R.id.Chosen3,
        R.id.Chosen4, R.id.Chosen5, R.id.Chosen6,
        R.id.Chosen7, R.id.Chosen8, R.id.Chosen9,
    };

    /**
     * Stats-screen cells, one per difficulty row. refreshStatsScreen writes the fastest time, the
     * average time and the share of the 500 puzzles solved into these three lists, in the same row
     * order as mBestTimes.
     */
    private static final int[] fastestTextViews = {
        R.id.WinText01, R.id.WinText02, R.id.WinText03, R.id.WinText04, R.id.WinText05,
    };

    private static final int[] averageTextViews = {
        R.id.LossText01, R.id.LossText02, R.id.LossText03, R.id.LossText04, R.id.LossText05,
    };

    private static final int[] winPCTTextViews = {
        R.id.WinPCTText01, R.id.WinPCTText02, R.id.WinPCTText03, R.id.WinPCTText04, R.id.WinPCTText05,
    };

    /**
     * Ring of saved boards as parallel arrays indexed by slot. mSavedGames holds each slot's
     * 810-byte board buffer, mSavedGameDifficulties and mSavedGameLevels say which puzzle owns the
     * slot (0 when empty), and mSavedTimes holds its elapsed time. loadPuzzleToPlay looks puzzles
     * up here before starting them fresh.
     */
    private byte[][] mSavedGames;
    private int[] mSavedGameDifficulties;
    private int[] mSavedGameLevels;
    private int[] mSavedTimes;
    /**
     * Slot the next new puzzle takes. saveGame advances it modulo MAX_SAVED_GAMES each time it
     * adds a puzzle without a slot, so slots are reused in rotation. It is written to the boards
     * file and read back by restoreGame.
     */
    private byte mNextSaveSlot;
    /**
     * Best solve time per puzzle, indexed [difficulty - 1][puzzle - 1]. 0 means unsolved. A stored
     * time is the elapsed milliseconds plus 999, so even an instant solve stays non-zero, and
     * integer division by 1000 rounds up to whole seconds.
     */
    private int[][] mBestTimes;
    
    /**
     * The puzzle shown in gameplay: difficulty 1 to 5 and puzzle 1 to 500. Both are persisted. The
     * paths that load them reset an out-of-range pair to 1 and 1, and setupPuzzleInfoText uses
     * them directly as indexes.
     */
    private int mCurrentDifficulty;
    private int mCurrentPuzzle;
    /**
     * Launch counter. It is read with a default of -2 and incremented in onCreate, so it is -1 on
     * the first launch (AfterOnCreate is told so) and 0 on the second. It gates the version dialog
     * and the cross-promotion schedule.
     */
    private int mRunCount;	
    private int mRatingMessageCounter;
    private float diagonalInches;
    
	//------------------------------------------------------------------------
	// Settings
	//

    private boolean mSameNumbers;
    /**
     * Each setting below is loaded in onCreate, written back by saveSettings under its own key,
     * and edited by a Settings_CheckBox case in mClickListener. The grid view receives most of
     * them through initView when gameplay is built, so changes made in settings take effect on the
     * next gameplay setup.
     */
    private boolean mClearNotesOnNumberEntry;
    private boolean mShowScreenWarning;
    /**
     * Outside debug mode, mStartWithFilledNotes and mClearNotesOnNumberEntry are never on
     * together: ticking either checkbox unticks the other.
     */
    private boolean mStartWithFilledNotes;
    private boolean mShowAids;
    private boolean mQuickNotes;
    /**
     * Set when the quick-notes explanation is dismissed. Until then the explanation appears each
     * time play starts with quick notes on. The flag is persisted under "quicknotes".
     */
    private boolean mQuickNotesMessageDone;
    /**
     * Persisted so the hint help dialog appears only after the first plain hint ever requested.
     */
    private boolean mShownHintHelp;
    private boolean mFadeCompletedNumbers;
    private boolean mHideStatusBar;
    private boolean mHideTimers;
    /**
     * Target stage held while the current layout plays its dismiss animation. handleMessage passes
     * it to changeCurrentStage_Final when MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END arrives.
     */
    private int mMoveToAfterDismissLayout;
	private boolean mScreenTransitions;
    private boolean mAlternativeInput;
    private boolean mScreenAlwaysOn;
    
	//------------------------------------------------------------------------
    /**
     * Tracks what the next animation that finishes is supposed to do
     */
    private int mAnimListenerMode;
    
    /**
     * Theme indexes into boardButtons and pieceButtons. Both default to 2 and are persisted.
     */
    private int mBoardSelection;
    private int mPieceSelection;
    
    /**
     * Highest version-dialog id already seen. It is also set to CURRENT_VERSION_DIALOG_ID on a
     * first launch, so new installs never see the new-version dialog.
     */
    private int mVersionDialogDoneUpTo;

	//------------------------------------------------------------------------
	private boolean mLastIntroSoundChoice;

	/**
	 * Size bucket from onCreate, set from the diagonal in inches: below 3.4 is small, above 4.5 is
	 * large. A large screen defaults the status bar to shown.
	 */
	private static final int SCREEN_SIZE_SMALL = 0;
	private static final int SCREEN_SIZE_MEDIUM = 1;
	private static final int SCREEN_SIZE_LARGE = 2;

	/**
	 * Aspect bucket from onCreate, set from height over width: 1.4 or less is short, 1.6 or more
	 * is long. The bucket picks the short, medium or long gameplay layout.
	 */
	private static final int SCREEN_ASPECT_SHORT = 0;
	private static final int SCREEN_ASPECT_MEDIUM = 1;
	private static final int SCREEN_ASPECT_LONG = 2;

	private static final boolean VERSION_FOR_AMAZON = false;		// Settings about which version to build
	private static final boolean VERSION_VANILLA = false;
	
	private static final boolean PRIVACY_POLICY = true;

 

     /**
      * Ends the record badge animation started in case 101 of handleMessage. The listener sits on
      * the shrink step, so when the shrink finishes the badge's animation is cleared and the badge
      * hidden. A layout without the badge view is ignored.
      */
     Animation.AnimationListener animationListener_NewRecord = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
        	View v = findViewById(R.id.new_record);
        	if (v == null) return;
            
    		v.clearAnimation();
    		v.setVisibility(View.INVISIBLE);
        }
    
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    
        @Override
        public void onAnimationStart(Animation animation) {
        }
    };
    
	//--------------------------------------------
    
    private Handler mScrollTimerHandler = new Handler();
	/**
	 * Auto-scroll step for the settings screen. It moves the ScrollView down and reposts itself,
	 * so it runs until stopScrollingTimer removes it. The step is half a pixel per density unit
	 * every 50 ms, or 1 pixel every 100 ms at low densities; e.g. density 3.0 gives dy 1.5, and
	 * from scrollY 100 the target (int)101.5 is 101.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
	    public void run() {
	    	float dy = mDensityScale * 0.5f;
	    	int time = 50;
	    	if (dy < 1) {
	    		dy = 1;
	    		time = 100;
	    	}

            ScrollView sv = findViewById(R.id.ScrollView);
            if (sv != null) {
                sv.smoothScrollTo(0, (int) (sv.getScrollY() + dy));
            }
            
            // The task reposts itself even when no ScrollView is present, so every exit from
            // settings goes through stopScrollingTimer, which cleanUpStage and onPause call.
            mScrollTimerHandler.postDelayed(this, time);
	    }
	};


	// ===========================================================
	// Constants
	// ===========================================================

	// Last selected puzzle for each difficulty.
	private int [] mLastSelections = new int [5];

	// ===========================================================
	// Fields
	// ===========================================================

	// Animating puzzle flag.
	private boolean mAnimatingPuzzle = false;

	// State.
	private int mSelectedControl = -1;
	/**
	 * Warnings shown at most once per visit to settings. The settings setup in
	 * changeCurrentStage_Final resets both flags, so a warning can appear again on a later visit.
	 */
	private boolean mShownEasyWarning = false;
	private boolean mShownBadComboWarning = false;
	/**
	 * True after a plain hint. While true, the menu offers the stronger hint instead of the plain
	 * one. A new move (message 106), an undo, a mode switch to play and the stronger hint itself
	 * clear it.
	 */
	private boolean mSuperHint = false;
	
	// The view for the Sudoku board.
	private SudokuGridView mSudokuView = null;
	private Sudoku_LinearLayout mSudokuLayout = null;
	/**
	 * Stage being left, recorded by changeCurrentStage_Final. The cross-promotion exit button
	 * reads it to tell a launch-time visit from the splash apart from one opened from the menu.
	 */
	private int mAppState_Previous = -1;
	
	// ===========================================================
	// Click Listener Callback
	// ===========================================================
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		// Handles every button wired to mClickListener. The first switch performs the action and
		// the second picks the click sound. An action that leaves by break still plays the select
		// sound in the default case, while one that leaves by return skips the second switch
		// entirely.
		public void onClick(View v)
		{
			// Process click event.
			switch (v.getId())
			{
			// Buttons on front-end user interface.
			case R.id.ContinueButton:
				{
					// Attempt to continue with next puzzle.
					if(mSudokuView.isGameOver() == true)
					{
						// Save game data.
						saveGame();
					}
					
					// Look for next unsolved puzzle.
					boolean found = false;
					// Records whether the first unsolved puzzle found is simply the next number;
					// if not, the jumped-ahead dialog tells the player some puzzles were skipped.
					boolean isNextPuzzle = false;
					int count = mCurrentPuzzle;
					// Walks forward from the current puzzle, wrapping from 500 to 1, and skips
					// puzzles that have a best time. Coming back to the starting number ends the
					// search with nothing found. E.g. at 499 with 500 solved and 1 unsolved: 500
					// is skipped, 501 wraps to 1, and 1 is chosen with isNextPuzzle false.
					while(found == false)
					{
						count ++;
						if(count > 500)
						{
							count = 1;
						}
						if(count == mCurrentPuzzle)
						{
							break;
						}
						if(mBestTimes[mCurrentDifficulty - 1][count - 1] != 0)
						{
							continue;
						}
						if(mCurrentPuzzle + 1 == count)
						{
							isNextPuzzle = true;
						}
						mCurrentPuzzle = count;
						found = true;
					}
					if(found == true)
					{
						if(mCurrentDifficulty < 1 || mCurrentDifficulty > 5 || mCurrentPuzzle > 500 || mCurrentPuzzle < 1)
						{
							// Play first grid.
							mCurrentDifficulty = 1;
							mCurrentPuzzle = 1;
						}
						// Loads the puzzle from its save slot when one exists. The board is then
						// refreshed, the continue button and record badge hidden, any number
						// selection cleared, the timer restarted and the info panel and controls
						// updated before an interstitial may show.
						loadPuzzleToPlay(mCurrentDifficulty, mCurrentPuzzle);
						mSudokuView.refreshBoardState(false);
						mSudokuLayout.hideContinueButton();
						View newRecord = findViewById(R.id.new_record);
						if(newRecord != null)
						{
							newRecord.clearAnimation();
							newRecord.setVisibility(View.INVISIBLE);
						}
						mSelectedControl = -1;
						mSudokuView.m_alternativeInput_NumberSelected = -1;
						mSudokuView.startTimer();
						setupPuzzleInfoText();
						resetControls();
						InvalidateActionBar();

						// Attempt to show interstitial pop up.
						attemptShowInterstitial(false, false, true, 1);
						
						// If the unsolved puzzle found is not the very next one, show a dialog.
						if(isNextPuzzle == false)
						{
							showDialog(SUDOKU_DIALOG_JUMPED_TO_NEXT_PUZZLE);
						}
					}
					else
					{
						// No more puzzles to solve.
						showDialog(SUDOKU_DIALOG_COMPLETED_ALL_PUZZLES_THIS_LEVEL);
					}
				}
				break;		
			case R.id.ExitButton:
				{
					jumpBackToPreview();
				}
				break;
			case R.id.CrossProm_ExitButton:
				{
					// From the splash the exit button leads on to gameplay; from anywhere else it
					// goes back. The cross-promotion stage is never pushed, so going back returns
					// to the stage that opened it.
					if(mAppState_Previous == SUDOKU_STATE_SPLASH)
					{
						boolean savedGameExists = false;
						try
						{
							openFileInput(SAVED_GAME_NAME).close();
							savedGameExists = true;
						}
						catch (IOException e)
						{
							savedGameExists = false;
						}
						if(savedGameExists == true)
						{
							changeCurrentStage_Request(SUDOKU_STATE_GAMEPLAY, false);
						}
						else
						{
							changeCurrentStage_Request(SUDOKU_STATE_GAMEPLAY, false);
						}
					}
					else
					{
						// Kill this layout and return to whatever came before it.
						changeCurrentStage_Request(-1, false);
					}
				}
				break;
			case R.id.CrossProm_ViewAll:
				{
					// Display other games.
					processViewAllGamesClick();
				}
				break;
			case R.id.CrossPromImage01:
			case R.id.CrossPromImage02:
			case R.id.CrossPromImage03:
			case R.id.CrossPromImage04:
			case R.id.CrossPromImage05:
			case R.id.CrossPromImage06:
			case R.id.CrossPromImage07:
			case R.id.CrossPromImage08:
			case R.id.CrossPromImage09:
			case R.id.CrossPromImage10:
			case R.id.CrossPromImage11:
			case R.id.CrossPromImage12:
				{
					// Cross-promotion icon click.
					processMoreGamesIconClick(v.getId());
				}
				break;
				
				
			case R.id.ButtonPlay:		
				{
					// Leave the intro screen.
					if(mGameLocked == true)
					{
						// Ignore the click while the game is locked.
						break;
					}
							
					// Splash screen.
					mSoundManager.mSfxOn = ((CheckBox) findViewById(R.id.Intro_CheckBox)).isChecked();
					// The splash checkbox's state becomes the effects setting and is remembered as
					// that checkbox's next default, even though the splash setup keeps the
					// checkbox hidden.
					mLastIntroSoundChoice = mSoundManager.mSfxOn;
					
					AfterIntroScreenExit();
					
					// Every fifth run goes to stage 1 instead.
					if(((mRunCount + 1) % CROSSPROM_FREQUENCY) == 0)
					{
						changeCurrentStage_Request(SUDOKU_STATE_CROSSPROM, false);
					}
					else
					{
						boolean savedGameExists = false;
						try
						{
							openFileInput(SAVED_GAME_NAME).close();
							savedGameExists = true;
						}
						catch (IOException e)
						{
							savedGameExists = false;
						}
						if(savedGameExists == true)
						{
							changeCurrentStage_Request(SUDOKU_STATE_GAMEPLAY, false);
						}
						else
						{
							changeCurrentStage_Request(SUDOKU_STATE_GAMEPLAY, false);
						}
						
						// The interstitial attempt needs Android 2.2 or later and an installed
						// Play Store; a cross-promotion launch skips it.
						if(HelperAPIs.getAndroidVersion() >= Build.VERSION_CODES.FROYO)
						{
							if(mGooglePlayStoreInstalled == true)
							{
								attemptShowInterstitial(true, true, true, 0);
							}
						}
					}
				}
				break;
			case R.id.ButtonMenu:
				{
					// Display/hide action bar.
					if(IsActionBarShowing() == true)
					{
						HideActionBar();
					}
					else
					{
						ShowActionBar(false);
					}
				}
				break;
	
			case R.id.Help_ExitButton:
				{
					changeCurrentStage_Request(-1, false);
				}
				break;
				
			// Buttons for main play screen.
			case R.id.Control_Clear:
				{
					// Clear current cell, or toggle clear selection in alternative input.
					if(mSudokuView != null)
					{
						// Clear does nothing while the grid is busy or the puzzle is finished; the
						// break still plays the select sound.
						if(mSudokuView.IsGameInterruptibleNow() != true || mSudokuView.isGameOver() == true)
						{
							break;
						}
						
						// In alternative input, Clear is a mode rather than an action: tapping
						// toggles it and drops any armed number. In normal input it clears the
						// highlighted cell at once.
						if(mAlternativeInput == true)
						{
							// Toggle clear selection.
							if(mSudokuView.m_alternativeInput_ClearSelected == true)
							{
								mSudokuView.m_alternativeInput_ClearSelected = false;
							}
							else
							{
								mSudokuView.m_alternativeInput_ClearSelected = true;
							}
							
							// Now refresh.
							mSelectedControl = -1;
							mSudokuView.m_alternativeInput_NumberSelected = -1;
							mSudokuView.refreshBoardState(false);
							resetControls();
						}
						else
						{
							mSudokuView.clearCell();
							mSudokuView.refreshBoardState(false);
							resetControls();
						}
					}
				}
				break;
			case R.id.Control_Notes:
				{
					if(mSudokuView != null)
					{
						// With quick notes on, the notes button does not toggle notes mode. It
						// asks whether to turn quick notes off, and that dialog's yes handler
						// updates the grid and the buttons.
						if(mQuickNotes == false)
						{
							// Toggle notes mode.
							mSudokuView.mInNotesMode = !mSudokuView.mInNotesMode;
							
							// Now refresh.
							resetControls();
							updateNotesButton();
							mSudokuView.refreshBoardState(false);
						}
						else
						{
							showDialog(SUDOKU_DIALOG_DISABLE_QUICKNOTES_CONFIRM);
						}
					}
				}
				break;
			case R.id.Control_Undo:
				{
					if(mSudokuView != null)
					{
						// Undo is ignored while the grid is busy or finished. It also cancels the
						// pending stronger hint, so the menu goes back to offering the plain hint.
						if(mSudokuView.IsGameInterruptibleNow() != true || mSudokuView.isGameOver() == true)
						{
							break;
						}
						
						mSuperHint = false;
						InvalidateActionBar();
						mSudokuView.rewindSingleMove(false);
						resetControls();						
					}
				}
				break;

			// Buttons for difficulty settings.
			case R.id.Difficulty1:
			case R.id.Difficulty2:
			case R.id.Difficulty3:
			case R.id.Difficulty4:
			case R.id.Difficulty5:
				{
					// Ignored while a board slide runs. Returning here keeps the difficulty from
					// changing while MoveToPuzzle would refuse the matching move, which would
					// leave the shown puzzle and the difficulty out of step.
					if(mAnimatingPuzzle == true)
					{
						return;
					}
					
					// Set difficulty.
					((ImageButton)findViewById(R.id.Difficulty1)).setAlpha(128);
					((ImageButton)findViewById(R.id.Difficulty2)).setAlpha(128);
					((ImageButton)findViewById(R.id.Difficulty3)).setAlpha(128);
					((ImageButton)findViewById(R.id.Difficulty4)).setAlpha(128);
					((ImageButton)findViewById(R.id.Difficulty5)).setAlpha(128);
					((ImageButton)v).setAlpha(255);
					
					if(v.getId() == R.id.Difficulty1)
					{
						mCurrentDifficulty = 1;
					}
					else if(v.getId() == R.id.Difficulty2)
					{
						mCurrentDifficulty = 2;
					}
					else if(v.getId() == R.id.Difficulty3)
					{
						mCurrentDifficulty = 3;
					}
					else if(v.getId() == R.id.Difficulty4)
					{
						mCurrentDifficulty = 4;
					}
					else if(v.getId() == R.id.Difficulty5)
					{
						mCurrentDifficulty = 5;
					}

					// Each difficulty resumes at the puzzle last shown in it. MoveToPuzzle(0)
					// keeps that number, saves the outgoing game and slides the board out and back
					// in with the new puzzle.
					mCurrentPuzzle = mLastSelections[mCurrentDifficulty - 1];
					mSoundManager.playSound(SFX_RIGHT);
					MoveToPuzzle(0);
				}
				break;
				
			// Steps by 10 or 1 in either direction. MoveToPuzzle clamps the result to 1 to 500, so
			// -10 from puzzle 4 lands on 1 and +10 from 495 lands on 500.
			case R.id.Puzzle_Rewind:
				{
					MoveToPuzzle(-10);
					mSoundManager.playSound(SFX_LEFT);
				}
				break;
			case R.id.Puzzle_Prev:
				{
					MoveToPuzzle(-1);
					mSoundManager.playSound(SFX_LEFT);
				}
				break;
			case R.id.Puzzle_Next:
				{
					MoveToPuzzle(+1);
					mSoundManager.playSound(SFX_RIGHT);
				}
				break;
			case R.id.Puzzle_Forward:
				{
					MoveToPuzzle(+10);
					mSoundManager.playSound(SFX_RIGHT);
				}
				break;
				
			case R.id.Play_Puzzle:
				{
					if(mAnimatingPuzzle == true)
					{
						return;
					}
					
					// A solved grid is reset before play, so Play starts it again from scratch
					// with a zero timer.
					if(mSudokuView.isGameOver() == true)
					{
						// Player has cleared this grid - time to reset it.
						mSudokuView.setUpNewGame(mCurrentDifficulty, mCurrentPuzzle, false, false, mStartWithFilledNotes);
						mSudokuView.resetTimer();
						mSudokuView.refreshBoardState(false);
					}
					
					mSoundManager.playSound(SFX_IN);
					// Starts the preview-to-play transition. The board is unlocked only when the
					// layout's MESSAGE_MODE_CHANGE_ANIMOVER reaches handleMessage.
					mSudokuLayout.startTransition(!mSudokuLayout.mInPreviewMode, false);
				}
				break;
				
			// Buttons for board screen.
			case R.id.BoardArrowLeft:
				{
					// Change theme.
					mBoardSelection--;
					if(mBoardSelection < 0)
					{
						// The last two boards are not offered.
						mBoardSelection = boardButtons.length - 3;
					}
					((ImageButton)findViewById(R.id.Board)).setImageResource(boardButtons[mBoardSelection]);
				}
				break;
			// Tapping the board image steps forward like the right arrow; the index wraps from 2
			// back to 0.
			case R.id.Board:
			case R.id.BoardArrowRight:
				{
					// Change theme.
					mBoardSelection++;
					if(mBoardSelection > boardButtons.length - 3)
					{
						// The last two boards are not offered.
						mBoardSelection = 0;
					}
					((ImageButton)findViewById(R.id.Board)).setImageResource(boardButtons[mBoardSelection]);
				}
				break;
			case R.id.PieceArrowLeft:
				{
					// Change theme.
					mPieceSelection--;
					if(mPieceSelection < 0)
					{
						mPieceSelection = pieceButtons.length - 1;
					}
					((ImageButton)findViewById(R.id.Piece)).setImageResource(pieceButtons[mPieceSelection]);
				}
				break;
			// Tapping the piece image steps forward like the right arrow; the index wraps from 3
			// back to 0 across all four sets.
			case R.id.PieceArrowRight:
			case R.id.Piece:
				{
					// Change theme.
					mPieceSelection++;
					if(mPieceSelection > pieceButtons.length - 1)
					{
						mPieceSelection = 0;
					}
					((ImageButton)findViewById(R.id.Piece)).setImageResource(pieceButtons[mPieceSelection]);
				}
				break;
			
				
			// Buttons for settings screen.
			case R.id.Settings_CheckBox01:
				{
					if(((CheckBox)v).isChecked() == true)
					{
						mSoundManager.mSfxOn = true;
					}
					else
					{
						mSoundManager.mSfxOn = false;									
					}
					mLastIntroSoundChoice = mSoundManager.mSfxOn;
				}
				break;
			case R.id.Settings_CheckBox02:
				{
					if(((CheckBox)v).isChecked() == true)
					{
						mHideStatusBar = true;
					}
					else
					{
						mHideStatusBar = false;				
					}
					
					// Show or hide the status bar.
					if(edgeToEdgeEnabled() == true)
					{
						// On Android 11 and later the status bar is shown or hidden through the
						// insets controller, matching the edge-to-edge window set up in onCreate.
						// Older versions toggle FLAG_FULLSCREEN instead.
						WindowInsetsControllerCompat ic = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
						if(mHideStatusBar == true)
						{
							ic.hide(WindowInsetsCompat.Type.statusBars());
						}
						else
						{
							ic.show(WindowInsetsCompat.Type.statusBars());
						}
					}
					else
					{
						if(mHideStatusBar == true)
						{
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
						}
						else
						{
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						}
					}
				}
				break;
			case R.id.Settings_CheckBox03:
				{
					if(((CheckBox)v).isChecked() == true)
					{
						mScreenTransitions = true;
					}
					else
					{
						mScreenTransitions = false;
					}
	
					// Only the live settings layout is told here. Other layouts receive the flag
					// when changeCurrentStage_Final builds them.
					if(findViewById(R.id.AIF_LinearLayout) != null)
					{
						((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).setAnimationsActive(mScreenTransitions);
					}
				}
				break;
			case R.id.Settings_CheckBox04:
				{
					if(((CheckBox)v).isChecked() == true)
					{
						mShowAids = true;
					}
					else
					{
						mShowAids = false;
					}
				}
				break;
			case R.id.Settings_CheckBox05:
				{
					if(((CheckBox)v).isChecked() == true)
					{
						mQuickNotes = true;
					}
					else
					{
						mQuickNotes = false;
					}
				}
				break;
			case R.id.Settings_CheckBox06:
				{
					if(((CheckBox)v).isChecked() == true)
					{
						mSameNumbers = true;
					}
					else
					{
						mSameNumbers = false;
					}
				}
				break;
			case R.id.Settings_CheckBox07:
				{
					if(((CheckBox)v).isChecked() == true)
					{
						mFadeCompletedNumbers = true;
					}
					else
					{
						mFadeCompletedNumbers = false;
					}
				}
				break;
			case R.id.Settings_CheckBox08:
				{
					if(((CheckBox)v).isChecked() == true)
					{
						// Turning keep-screen-on on sets the flag on the window now, shows the
						// plain warning, and re-arms mShowScreenWarning so the warning-choice
						// dialog also appears at the next launch.
						mScreenAlwaysOn = true;
						mShowScreenWarning = true;
						
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						showDialog(SUDOKU_DIALOG_SCREEN_WARNING);
					}
					else
					{
						mScreenAlwaysOn = false;
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
				break;
			case R.id.Settings_CheckBox09:
				{
					if(((CheckBox)v).isChecked() == true)
					{
						mHideTimers = true;
					}
					else
					{
						mHideTimers = false;
					}
				}
				break;
			case R.id.Settings_CheckBox10:
				{
					if(((CheckBox)v).isChecked() == true)
					{
						// Pre-filled notes and clearing notes on number entry are exclusive
						// outside debug mode: turning this on unticks the other checkbox. The
						// too-easy warning appears at most once per visit to settings.
						mStartWithFilledNotes = true;
						if(mClearNotesOnNumberEntry == true)
						{
							if(isInDebugMode() == false)
							{
								// Untick checkbox and disable this option.
								mClearNotesOnNumberEntry = false;
								CheckBox checkbox = findViewById(R.id.Settings_CheckBox11);
								checkbox.setChecked(mClearNotesOnNumberEntry);
							}
							
							if(mShownEasyWarning == false)
							{
								mShownEasyWarning = true;
								showDialog(SUDOKU_DIALOG_TOO_EASY_WARNING);
							}
						}
					}
					else
					{
						mStartWithFilledNotes = false;
					}
				}
				break;
			case R.id.Settings_CheckBox11:
				{
					if(((CheckBox)v).isChecked() == true)
					{
						mClearNotesOnNumberEntry = true;
						boolean shown = false;
						if(mStartWithFilledNotes == true)
						{
							if(isInDebugMode() == false)
							{
								// Untick checkbox and disable this option.
								mStartWithFilledNotes = false;
								CheckBox checkbox = findViewById(R.id.Settings_CheckBox10);
								checkbox.setChecked(mStartWithFilledNotes);
							}
							
							if(mShownEasyWarning == false)
							{
								mShownEasyWarning = true;
								showDialog(SUDOKU_DIALOG_TOO_EASY_WARNING);
								shown = true;
							}
						}
												
						// The combination warning is held back when the too-easy warning has just
						// opened. That dialog's continue handler shows it afterwards, so two
						// dialogs never stack.
						if(mAlternativeInput == true && mClearNotesOnNumberEntry == true && shown == false)
						{
							if(mShownBadComboWarning == false)
							{
								mShownBadComboWarning = true;
								showDialog(SUDOKU_DIALOG_BAD_COMBINATION_WARNING);
							}
						}
					}
					else
					{
						mClearNotesOnNumberEntry = false;
					}
				}
				break;
			case R.id.Settings_CheckBox12:
				{
					if(((CheckBox)v).isChecked() == true)
					{
						mAlternativeInput = true;
						// Alternative input together with clear-notes-on-entry gets its own
						// warning, once per visit to settings.
						if(mAlternativeInput == true && mClearNotesOnNumberEntry == true)
						{
							if(mShownBadComboWarning == false)
							{
								mShownBadComboWarning = true;
								showDialog(SUDOKU_DIALOG_BAD_COMBINATION_WARNING);
							}
						}
					}
					else
					{
						mAlternativeInput = false;
					}
				}
				break;
			case R.id.Settings_RecommendButton:
				{
					// Display the recommend dialog.
					showDialog(SUDOKU_DIALOG_RECOMMEND_WARNING);
				}
				break;
			case R.id.Settings_ExitButton:
				{
					changeCurrentStage_Request(-1, false);
				}
				break;
				
			case R.id.Stats_ExitButton:
				{
					changeCurrentStage_Request(-1, false);
				}			
				break;
			}

			
			// Generic programmatic sound effects.
			switch (v.getId())
			{
			// The puzzle arrows, the difficulty buttons and Play already play their own sounds in
			// the first switch, so they are left out here to avoid a second sound.
			case R.id.Play_Puzzle:
			case R.id.Puzzle_Rewind:
			case R.id.Puzzle_Prev:
				break;		
			case R.id.Difficulty1:
			case R.id.Difficulty2:
			case R.id.Difficulty3:
			case R.id.Difficulty4:
			case R.id.Difficulty5:
				break;
			case R.id.Puzzle_Next:
			case R.id.Puzzle_Forward:
				break;
			default:
				{
					// Every other button, including clicks that were ignored by an early break,
					// plays the select sound.
					mSoundManager.playSound(SFX_SELECT);
				}
				break;
			}
		}
	};	




    /**
     * Attached to the board's translate animation by setupBoardSlideAnim, which sets
     * mAnimListenerMode first. Modes 0 and 1 mark a slide-out to the right and to the left, whose
     * end posts a message that loads the new puzzle and starts the slide-in. Mode 2 marks a
     * slide-in, whose end clears mAnimatingPuzzle and unblocks input.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {}

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationEnd(Animation animation) 
        {
        	if (mAnimListenerMode == 0)
                mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_SUDOKU_PREV_PUZZLE_ANIM_DONE));
        	else if (mAnimListenerMode == 1)
                mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_SUDOKU_NEXT_PUZZLE_ANIM_DONE));
        	else if (mAnimListenerMode == 2)
        	{
        		mAnimatingPuzzle = false;
        	}
        }
    };
	
    /**
     * Hides the toolbar on any press of the board or the puzzle buttons. Returning false lets the
     * press go on to the view's own handling.
     */
    private View.OnTouchListener mActionBarClearOnTouchListener = new View.OnTouchListener() 
    {
        public boolean onTouch(View view, MotionEvent event)
        {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (IsActionBarShowing() == true)
				{
					HideActionBar();
				}									
			}
			return false;
        }  
    };

	/**
	 * True when the gameplay layout has no menu button. The toolbar then stays up instead of
	 * taking turns with the banner ad. The flag is recomputed each time gameplay is built.
	 */
	public boolean mActionBarAlwaysShown = false;
	/**
	 * Read to keep the toolbar down and Back inert while a full-screen ad is up;
	 * changeCurrentStage_Final clears it on every stage change.
	 */
	public boolean mFullScreenAdShowing = false;
	
	/**
	 * Stage stack for Back. changeCurrentStage_Final pushes the stage being left (never
	 * cross-promotion) and pops on -1. The first call from onCreate pushes the initial -1, so
	 * going back from the splash pops -1 and finishes the activity.
	 */
	private int[] mViewStackContents = new int[MAX_STACK_ENTRIES];
	private int mViewStackCurrent = 0;
	
	/**
	 * The nine number buttons, refilled by changeCurrentStage_Final on each gameplay setup. Their
	 * alpha shows each number's state, but touches on them are handled in dispatchTouchEvent.
	 */
	private ImageButton [] controlPanel = new ImageButton[9];
	

	/**
	 * Global visible bounds of the number strip, captured when the gameplay layout finishes its
	 * intro animation and used for hit-testing in dispatchTouchEvent. They stay 0 until that
	 * message arrives.
	 */
	private int controlPanelTop = 0;
	private int controlPanelBottom = 0;
	private int controlPanelLeft = 0;
	private int controlPanelRight = 0;
	
	private int mGeneralScreenSize = SCREEN_SIZE_MEDIUM;
	private int mGeneralScreenAspect = SCREEN_ASPECT_MEDIUM;
	private int mConfigScreenSize = 0;
	
	private Typeface mChessFont = null;
	private int mDensity = DisplayMetrics.DENSITY_DEFAULT;
	private Interpolator mInterp_in = null;
	private Interpolator mInterp_out = null;
	private String mVersionName = null;
	/**
	 * Current stage: -1 until onCreate's first changeCurrentStage_Final, then one of the
	 * SUDOKU_STATE_* values.
	 */
	private int mAppState = -1;
	/**
	 * Whether gameplay reopens in preview. It is set on leaving gameplay (true if it was in
	 * preview or the game was over) and forced true when arriving from the splash.
	 */
	private boolean mPreviousGameplayWasPreview = true;
	/**
	 * Set by onPause and cleared by onResume. While set, resize messages do not restart the stage
	 * logic.
	 */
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
			return findViewById(R.id.PleaseWaitHolder);
		else
			return null;
	}
	
	/**
	 * Twice the text size of the layout's TextView01, or 50 when the current layout has no such
	 * view.
	 */
	@Override
	public float Get_TextSizeForPleaseWait()
	{
		if (findViewById(R.id.TextView01) != null)
			return ((TextView)findViewById(R.id.TextView01)).getTextSize() * 2;
		else
			return (float)50;
	}
	
	/**
	 * Hides the play button and the sound checkbox while the game is locked. Unlocking shows only
	 * the play button; the splash setup keeps the checkbox hidden anyway.
	 */
	@Override
	public void LockGame_Specific()
	{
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
	
	/**
	 * Codes 0 to 2 pick the free old, free new and paid old names; any other code falls through to
	 * the paid new name.
	 */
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
		mSoundManager.playSound(SFX_SELECT);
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
	
	/**
	 * True only before any stage exists or on the splash, i.e. mAppState -1 or 0.
	 */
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
	
	/**
	 * True at the start of the app on a launch that will show cross-promotion, using the same
	 * run-count test as the Play button, and only when the Play Store is installed.
	 */
	@Override
	public boolean GetAppAboutToShowCrossPromotionScreen()
	{
		if ( ((mAppState <= 0) || (mAppState <= 0) || (mAppState <= 0) || (mAppState <= 0) || (mAppState <= 0)) && ((((mRunCount+1) % CROSSPROM_FREQUENCY) == 0) && (mGooglePlayStoreInstalled == true)) )
			return true;
		else
			return false;
	}

	/**
	 * Large ads are allowed only when the current layout carries the xlarge_layout_tag marker
	 * view.
	 */
	@Override
	public boolean GetLargeAdsOk()
	{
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
	
	/**
	 * Looks for an earlier stats file on external storage. The card counts whether it is mounted
	 * read-write or read-only; no other location is checked.
	 */
	@Override
	public boolean checkIfExternalStatsFileExists()
	{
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
	
	/**
	 * Both answers end by writing the records file. Restoring first reloads the table from the
	 * internal records file; declining writes the table as it stands.
	 */
	@Override
	public void responseToRestoreOldStats(boolean restoreOldStats_selected)
	{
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
	
	/**
	 * Returns true as soon as the records file opens, without reading it. If it does not open,
	 * restoreRecords runs and false is returned.
	 */
	@Override
	protected boolean attemptInternalStatsLoad()
	{
		try 
		{
			openFileInput(SAVED_RECORDS_NAME).close();
			// We found the stats file, so return out. 
			return true;
		}
		catch (IOException e) 
		{
			restoreRecords();
		}
		return false;
	}
	
	/**
	 * Counts solved entries among the first 500 puzzles of each difficulty; a single positive time
	 * means stats exist.
	 */
	@Override
	protected boolean areThereExistingInternalStatsLogged()
	{
		int countFilledRecords = 0;
		for (int loop = 0; loop < 5; loop++)
		{
			for (int loop2 = 0; loop2 < 500; loop2++)
			{
				if (mBestTimes[loop][loop2] > 0)
					countFilledRecords++;
			}
		}
		if (countFilledRecords > 0)
			return true;
		return false;
	}
	
	/**
	 * Dispatches messages from the grid view, the layouts and this class. The base class sees each
	 * message first, and every message is reported handled.
	 */
	@Override
	public boolean handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		switch(msg.what) 
		{
		case 101: //puzzle completed, show new record if needed
			if (mSudokuView != null)
			{
				// A demo completion on the splash only moves the demo on; everything else here
				// applies to the player's own puzzles.
				if (mSudokuView.isDemo() == false)
				{
					mSoundManager.playSound(SFX_COMPLETE);
					mSudokuLayout.showContinueButton();
					View newRecord = findViewById(R.id.new_record);
					int oldBestTime = mBestTimes[mCurrentDifficulty-1][mCurrentPuzzle-1];
					// A first solve of this puzzle gives the rating prompt a chance to appear;
					// testShowRatingDialog makes the decision.
					if (oldBestTime == 0)
					{
						testShowRatingDialog();
					}
					// The stored time is elapsed milliseconds plus 999 and replaces the record
					// only when strictly better. E.g. 61500 ms is stored as 62499, shown as 01:02
					// and averaged as 62 seconds on the stats screen.
					if ((oldBestTime == 0) || (mSudokuView.mTimeIntoPuzzle+999 < oldBestTime))
					{
						mBestTimes[mCurrentDifficulty-1][mCurrentPuzzle-1] = (int) mSudokuView.mTimeIntoPuzzle+999;
						setupPuzzleInfoText();
					}
					
					trackerSend( "GameOver", "Win 1p", String.valueOf(mCurrentDifficulty), (int)(mSudokuView.mTimeIntoPuzzle/1000));
					// Counts every solved puzzle. The analytics label buckets the count in
					// fifties, e.g. 137 solved reports the label 100 with the value 137.
					int completedCount = 0;
					for (int loop1 = 0; loop1 < 5; loop1++)
					{
						for (int loop2 = 0; loop2 < 500; loop2++)
						{
							if (mBestTimes[loop1][loop2] > 0)
								completedCount++;
						}
					}
					
					trackerSend( "GameOver", "Completed Puzzles", String.valueOf((completedCount / 50)*50), completedCount);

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
					
					
					// The badge runs on every completion of a player's puzzle: it scales up from
					// nothing over 500 ms, holds, shrinks from 2000 ms, and then
					// animationListener_NewRecord hides it. Both scales pivot on half the badge's
					// current size.
					newRecord.setVisibility(View.VISIBLE);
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
		            // The records are written at once, and the in-progress save file is removed,
		            // so a relaunch does not reopen the finished game from it.
		            saveRecords();
		            deleteFile(SAVED_GAME_NAME);
				}
				else
				{
					// Demo puzzles cycle 495, 496, 497, 498 and back to 495, since reaching 499
					// resets to FIRST_DEMO_PUZZLE. processNextGameStage then asks the AI for moves
					// on the new grid.
					int newPuzzle = mSudokuView.mCurrentPuzzle + 1;
					if (newPuzzle >= 499)
						newPuzzle = FIRST_DEMO_PUZZLE;
					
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
					mSoundManager.playSound(SFX_PIECEDROP);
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
					mSuperHint = false;
					InvalidateActionBar();
					
					resetControls();
					// Every move clears the stronger hint, but the game itself is saved only when
					// the history length is a multiple of 5, e.g. after moves 5 and 10. Later
					// moves are saved by onPause, a stage change or a puzzle switch.
					if ((mSudokuView.eng_getTotalMovesInHistory() % 5) == 0)
					{
						saveGame();
						Log.i("AI", "GAME SAVED.........");
					}
				}
			}
			break;
			
		case MESSAGE_SUDOKU_PREV_PUZZLE_ANIM_DONE: //load the current puzzle and slide the board in
			if (mSudokuView != null)
			{
				loadPuzzleToPlay(mCurrentDifficulty, mCurrentPuzzle);
				mSudokuView.refreshBoardState(false);
				setupPuzzleInfoText();
				InvalidateActionBar();
				setupBoardSlideAnim(1, false);
			}
			break;

		case MESSAGE_SUDOKU_NEXT_PUZZLE_ANIM_DONE: //load the current puzzle and slide the board in from the other side
			if (mSudokuView != null)
			{
				loadPuzzleToPlay(mCurrentDifficulty, mCurrentPuzzle);
				mSudokuView.refreshBoardState(false);
				setupPuzzleInfoText();
				InvalidateActionBar();
				setupBoardSlideAnim(-1, false);
			}
			break;
														
		// Arrives when the layout finishes switching between preview and play. Only now are the
		// new mode's buttons shown and the board unlocked or locked.
		case Sudoku_LinearLayout.MESSAGE_MODE_CHANGE_ANIMOVER:
			if (findViewById(R.id.Sudoku_LinearLayout) != null)
			{
				((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).animationEndMessageReceived_ModeChange();
				((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).setButtonsVisible(!mSudokuLayout.mInPreviewMode, false);
			}
			if (mSudokuView != null)
			{
				if (mSudokuLayout.mInPreviewMode == false)
				{
					mSuperHint = false;
					InvalidateActionBar();
					mSudokuView.unlockBoard();
					mSudokuView.refreshBoardState(false);
					
					
					resetControls();
					processNextGameStage();
					// The quick-notes explanation takes priority. The pre-filled-notes reminder
					// appears only without it, and only when pre-filled notes are on, this grid
					// was started without them and fewer than 20 moves exist.
					if ((mQuickNotesMessageDone == false) && (mQuickNotes == true))
					{
						showDialog(SUDOKU_DIALOG_QUICKNOTES_ONEOFF);
					}
					else
					{
						if ((mStartWithFilledNotes) && (mSudokuView.mCurrentStartWithNotes == 0) && (mSudokuView.eng_getTotalMovesInHistory() < 20))
							showDialog(SUDOKU_DIALOG_RESET_PUZZLE_PREFILLED);
					}
				}
				else  //sudoku mode to preview mode
				{
					mSudokuView.lockBoard();
					mSudokuView.refreshBoardState(false);
					resetControls();
					InvalidateActionBar();
					if ((mActionBarAlwaysShown == true) && (mFullScreenAdShowing == false))
						ShowActionBar(false);
				}
			}
			break;
			
													
		// Arrives when a freshly built layout finishes its intro animation; each stage's late
		// setup happens here: the banner, the strip bounds, the demo start, the stats explanation
		// or the auto-scroll.
		case Sudoku_LinearLayout.MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START:
			if (findViewById(R.id.Sudoku_LinearLayout) != null)
			{
				((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).animationEndMessageReceived();
			}
			else if (findViewById(R.id.AIF_LinearLayout) != null)
			{
				((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).animationEndMessageReceived();
			}
			if (mAppState == SUDOKU_STATE_GAMEPLAY)
				SetupBannerAd(findViewById(R.id.adcontainer), false);
			if (mSudokuView != null)
			{
				// On the splash the demo grid is unlocked, and processNextGameStage starts the AI
				// playing it.
				if (mAppState == SUDOKU_STATE_SPLASH)
				{
					mSudokuView.unlockBoard();
					mSudokuView.refreshBoardState(false);
					processNextGameStage();
				}
				else if (mAppState == SUDOKU_STATE_GAMEPLAY)
				{
					getWindow().findViewById(android.R.id.content).getTop();
					Rect areaRect = new Rect();
					// Records the number strip's on-screen bounds now that the layout has settled;
					// dispatchTouchEvent hit-tests against them.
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
					if ((mSudokuLayout.mInPreviewMode == false) && (mStartWithFilledNotes) && (mSudokuView.mCurrentStartWithNotes == 0) && (mSudokuView.eng_getTotalMovesInHistory() < 20))
						showDialog(SUDOKU_DIALOG_RESET_PUZZLE_PREFILLED);
				}
			}
			
			if ((mAppState == SUDOKU_STATE_GAMEPLAY) && (mActionBarAlwaysShown == true))
			{
				InvalidateActionBar();
				if (mFullScreenAdShowing == false)
					ShowActionBar(false);
			}
			if (mAppState == SUDOKU_STATE_STATS)
				showNewStatsExplain();
			
			if (mAppState == SUDOKU_STATE_SETTINGS)
				startScrollingTimer();

			break;
															
		case Sudoku_LinearLayout.MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END: //all finished animating - time to move to new stage
			changeCurrentStage_Final(mMoveToAfterDismissLayout);
			break;
			
		case MESSAGE_SUDOKU_SHOW_NEW_FEATURE:
			showDialog(SUDOKU_DIALOG_VERSION_POPUP);
			break;
			
		case MESSAGE_SHOW_SCREEN_WARNING:
			showDialog(SUDOKU_DIALOG_SCREEN_WARNING_CHOICE);
			break;
			
		// A resize during play restarts the stage logic only if the activity is not paused and the
		// grid is idle and unfinished.
		case GameBaseView.MESSAGE_VIEW_RESIZED:
			if ((mSudokuView != null) && (!mIsPaused) && (mAppState == SUDOKU_STATE_GAMEPLAY))
			{
				if ((mSudokuView.IsGameInterruptibleNow() == true) && (mSudokuView.isGameOver() == false))
				{
					processNextGameStage();
				}
			}
			break;
			
		case GameBaseView.MESSAGE_ANIMATION_COMPLETE_ALPHA:
			if (mSudokuView != null)
			{
				mSudokuView.unlockBoard();
				if (mSudokuView.isGameOver() == false)
					processNextGameStage();
			}
			break;
		// The ends of an alpha, move or frame animation behave the same: unlock the board, then
		// advance unless the game is over.
		case GameBaseView.MESSAGE_ANIMATION_COMPLETE_MOVE:
			if (mSudokuView != null)
			{
				mSudokuView.unlockBoard();
				if (mSudokuView.isGameOver() == false)
					processNextGameStage();
			}
			break;
			
		case GameBaseView.MESSAGE_ANIMATION_COMPLETE_FRAME:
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
	
	/**
	 * Restarts the auto-scroll after 100 ms. Removing any queued run first keeps a second call
	 * from running two chains at once. A layout without a ScrollView does nothing.
	 */
	public void startScrollingTimer()
	{
		if (findViewById(R.id.ScrollView) != null)
		{
			if (mScrollTimerHandler != null)
			{
				if (mUpdateTimeTask != null)
				{
					mScrollTimerHandler.removeCallbacks(mUpdateTimeTask);
					mScrollTimerHandler.postDelayed(mUpdateTimeTask, 100);
				}
			}
		}
	}
	

	public void stopScrollingTimer()
	{
		if (mScrollTimerHandler != null && mUpdateTimeTask != null)
		{
			mScrollTimerHandler.removeCallbacks(mUpdateTimeTask);
		}
	}
	
	/**
	 * Refreshes the preview panel for mCurrentDifficulty and mCurrentPuzzle. It remembers the
	 * puzzle as the last one for its difficulty, shows the best time, number and difficulty, sets
	 * the play button's label, and enables the arrows only where a move is possible. Both values
	 * must already be in range, since they index mBestTimes directly.
	 */
	protected void setupPuzzleInfoText()
	{
		if (mLastSelections == null)
		{
			mLastSelections = new int[5];
			mLastSelections[0] = 1;
			mLastSelections[1] = 1;
			mLastSelections[2] = 1;
			mLastSelections[3] = 1;
			mLastSelections[4] = 1;
		}
		mLastSelections[mCurrentDifficulty-1] = mCurrentPuzzle;

		int millis = mBestTimes[mCurrentDifficulty-1][mCurrentPuzzle-1];
		if (millis == 0)
			((TextView)findViewById(R.id.text2)).setText(getString(R.string.best) + "  --:--");
		else
		{
			// Formats m:ss padded to mm:ss, or h:mm:ss from one hour up. E.g. 62499 gives 62 s,
			// shown as 01:02; 3725999 gives 1 h 2 min 5 s, shown as 1:02:05.
			int seconds = millis / 1000;
		    int minutes = seconds / 60;
		    int hours = minutes / 60;
		    seconds       = seconds % 60;
		    minutes       = minutes % 60;
		    
		    String sepMiniuteSeconds = ":";
			if (seconds > 9)
				sepMiniuteSeconds = ":";
			else
				sepMiniuteSeconds = ":0";
			    
		    String firstTimePart = ":";
		    String firstTimePart2 = "";
			if (minutes > 9)
			{
				firstTimePart = ":";
				firstTimePart2 = "";
			}
			else
			{
				firstTimePart = ":0";
				firstTimePart2 = "0";
			}
			    
			if (hours > 0)
				((TextView)findViewById(R.id.text2)).setText(getString(R.string.best) + "  " + hours + firstTimePart + minutes + sepMiniuteSeconds + seconds);
			else
				((TextView)findViewById(R.id.text2)).setText(getString(R.string.best) + "  " + firstTimePart2 + minutes + sepMiniuteSeconds + seconds);
		}
		
		((TextView)findViewById(R.id.puzzle_number)).setText(
			getString(R.string.puzzle) + " " + String.valueOf(mCurrentPuzzle) + " " + getString(R.string.of) + " " + String.valueOf(500)
		);
		
		((TextView)findViewById(R.id.puzzle_difficulty)).setText(
			getString(R.string.puzzle_difficulty) + " " + String.valueOf(mCurrentDifficulty) + " )"
		);
		
		findViewById(R.id.puzzle_tick).setVisibility(
				(millis > 0) ? View.VISIBLE : View.INVISIBLE
		);	
		
		// The play button reads Reset for a finished grid, Resume once moves or time exist, Reset
		// for an untouched grid of an already solved puzzle, and Play otherwise.
		if (mSudokuView.isGameOver())
			((TextView) findViewById(R.id.Play_Puzzle)).setText(getString(R.string.reset_short));
		else
		{
			if (mSudokuView.eng_getCurrentMoveInHistory() > 0 || mSudokuView.mTimeIntoPuzzle > 0)
			{
				((TextView) findViewById(R.id.Play_Puzzle)).setText(getString(R.string.resume));
			}
			else
			{
				if (mBestTimes[mCurrentDifficulty-1][mCurrentPuzzle-1] > 0)
					((TextView) findViewById(R.id.Play_Puzzle)).setText(getString(R.string.reset_short));
				else
					((TextView) findViewById(R.id.Play_Puzzle)).setText(getString(R.string.play));
			}
		}
		
		// Back arrows are disabled at puzzle 1 and forward arrows at 500; disabled arrows are
		// drawn at alpha 128.
		findViewById(R.id.Puzzle_Prev).setEnabled(mCurrentPuzzle > 1);
		findViewById(R.id.Puzzle_Rewind).setEnabled(mCurrentPuzzle > 1);
		
		findViewById(R.id.Puzzle_Next).setEnabled(mCurrentPuzzle < 500);
		findViewById(R.id.Puzzle_Forward).setEnabled(mCurrentPuzzle < 500);
		
		((ImageButton) findViewById(R.id.Puzzle_Prev)).setAlpha((mCurrentPuzzle > 1) ? 255 : 128);
		((ImageButton) findViewById(R.id.Puzzle_Rewind)).setAlpha((mCurrentPuzzle > 1) ? 255 : 128);
		
		((ImageButton) findViewById(R.id.Puzzle_Next)).setAlpha((mCurrentPuzzle < 500) ? 255 : 128);
		((ImageButton) findViewById(R.id.Puzzle_Forward)).setAlpha((mCurrentPuzzle >= 500) ? 128 : 255);
	}

	/**
	 * Called after anything that may let the grid go on. It returns at once when there is no view
	 * or the board is inactive. In gameplay it refreshes the toolbar menu, and for an unfinished
	 * demo grid it asks for the AI's next move. Each animation-complete message calls this again,
	 * which keeps the splash demo moving.
	 */
	protected void processNextGameStage()
	{		
		if (mSudokuView == null || mSudokuView.isBoardInactive() == true)
			return;
		
		if (mAppState == SUDOKU_STATE_GAMEPLAY)
		{
			InvalidateActionBar();
						
			if (mActionBarAlwaysShown && !mFullScreenAdShowing)
				ShowActionBar(false);
		}
		
		if (mSudokuView.isGameOver() == false)
		{
			if (!mIsStopped)
			{
				if (mSudokuView.isDemo() == true)
				{
					mSudokuView.findAIMove(false, false);
				}
			}
		}
	}
	
	/**
	 * Builds dialogs in two passes. The base class gets the first chance, and any dialog it
	 * returns is used as is. Otherwise the first switch picks a layout by button shape (one
	 * continue button, yes/no, or the screen-warning choice) and the second fills in the text and
	 * wires the buttons. An id neither switch knows returns null.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = onCreateDialog_Base(id);
		
		if (dialog != null)
			return dialog;
		
		switch(id)
		{
			case SUDOKU_DIALOG_RECOMMEND_WARNING:
				dialog = new Dialog(this, R.style.PlaqueTheme);
				dialog.setContentView(R.layout.promptdialog);
				dialog.setCancelable(false);
				// Each dialog is non-cancelable and swallows the first press of the search key, so
				// only its own buttons close it.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
							return true;
						return false;
					}
				});
				((TextView) dialog.findViewById(R.id.Text)).setTypeface(mChessFont, Typeface.BOLD);
				((Button) dialog.findViewById(R.id.ContinueButton)).setTypeface(mChessFont, Typeface.BOLD);
				break;
			case SUDOKU_DIALOG_QUICKNOTES_ONEOFF:
			case SUDOKU_DIALOG_SCREEN_WARNING:
			case SUDOKU_DIALOG_VERSION_POPUP:
			case SUDOKU_DIALOG_TOO_EASY_WARNING:
			case SUDOKU_DIALOG_RESET_PUZZLE_PREFILLED:
			case SUDOKU_DIALOG_BAD_COMBINATION_WARNING:
			case SUDOKU_DIALOG_HINT_HELP:
			case SUDOKU_DIALOG_COMPLETED_ALL_PUZZLES_THIS_LEVEL:
			case SUDOKU_DIALOG_JUMPED_TO_NEXT_PUZZLE:
				dialog = new Dialog(this, R.style.PlaqueTheme);
				dialog.setContentView(R.layout.promptdialog_large);
				dialog.setCancelable(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
							return true;
						return false;
					}
				});
				((TextView) dialog.findViewById(R.id.Text)).setTypeface(mChessFont, Typeface.BOLD);
				((Button) dialog.findViewById(R.id.ContinueButton)).setTypeface(mChessFont, Typeface.BOLD);
				break;
			case SUDOKU_DIALOG_SPLAT_CONFIRM:
			case SUDOKU_DIALOG_RESET_CONFIRM:
			case SUDOKU_DIALOG_DISABLE_QUICKNOTES_CONFIRM:
			case SUDOKU_DIALOG_RESET_STATS:
			case SUDOKU_DIALOG_RESET_PUZZLE_RECORD:
				dialog = new Dialog(this, R.style.PlaqueTheme);
				dialog.setContentView(R.layout.yesnodialog);
				dialog.setCancelable(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
							return true;
						return false;
					}
				});
				((TextView) dialog.findViewById(R.id.Text)).setTypeface(mChessFont, Typeface.BOLD);
				((Button) dialog.findViewById(R.id.YesButton)).setTypeface(mChessFont, Typeface.BOLD);
				((Button) dialog.findViewById(R.id.NoButton)).setTypeface(mChessFont, Typeface.BOLD);
				break;
			
			case SUDOKU_DIALOG_SCREEN_WARNING_CHOICE:
				dialog = new Dialog(this, R.style.PlaqueTheme);
				dialog.setContentView(R.layout.screenwarningdialog);
				dialog.setCancelable(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
							return true;
						return false;
					}
				});
				((TextView) dialog.findViewById(R.id.Text)).setTypeface(mChessFont, Typeface.BOLD);
				((Button) dialog.findViewById(R.id.YesButton)).setTypeface(mChessFont, Typeface.BOLD);
				((Button) dialog.findViewById(R.id.NoButton)).setTypeface(mChessFont, Typeface.BOLD);
				break;
				
			default:
				break;
		}
		switch(id)
		{
			case SUDOKU_DIALOG_RECOMMEND_WARNING:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.recommend_warning));
				// Opens the system share chooser with a plain-text subject and body, then removes
				// the dialog.
				dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						Intent i = new Intent(android.content.Intent.ACTION_SEND);
						i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
						i.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_body));
						i.setType("text/plain");
						Intent chooser = Intent.createChooser(i, getString(R.string.mail_prompt));
						Logger.d("SafeDK-Special|SafeDK: Call> Luk/co/zalnovik/sudokufree/SudokuFreeActivity;->startActivity(Landroid/content/Intent;)V");
						if (chooser != null)
							startActivity(chooser);
						removeDialog(id);
					}
				});
				break;
			}

			case SUDOKU_DIALOG_SPLAT_CONFIRM:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.splat_confirm));
				dialog.findViewById(R.id.YesButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						// Drops the top stack entry and then goes back, which pops a second entry,
						// so the app returns to the stage below the one on top.
						SudokuFreeActivity.this.popViewStack();
						SudokuFreeActivity.this.changeCurrentStage_Request(-1, false);
						removeDialog(id);
					}
				});
				dialog.findViewById(R.id.NoButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_RESET_CONFIRM:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.reset_confirm));
				dialog.findViewById(R.id.YesButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						if (mSudokuView != null)
						{
							// Restarts the current puzzle from scratch with a zero timer and
							// refreshes the board and controls.
							mSudokuView.setUpNewGame(mCurrentDifficulty, mCurrentPuzzle, false, false, mStartWithFilledNotes);
							mSudokuView.resetTimer();
							mSudokuView.refreshBoardState(false);
							resetControls();
						}
						removeDialog(id);
					}
				});
				dialog.findViewById(R.id.NoButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_SCREEN_WARNING:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.screen_warning));
				dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_SCREEN_WARNING_CHOICE:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.screen_warning));
				dialog.findViewById(R.id.YesButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
					}
				});
				dialog.findViewById(R.id.NoButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// No stops the warning from appearing at future launches, since
						// mShowScreenWarning is persisted; Yes only closes it.
						mShowScreenWarning = false;
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_DISABLE_QUICKNOTES_CONFIRM:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.disable_quicknotes_confirm));
				dialog.findViewById(R.id.YesButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						if (mSudokuView != null)
						{
							mQuickNotes = false;
							mSudokuView.setQuickNotes(mQuickNotes);
							resetControls();
							updateNotesButton();
							mSudokuView.refreshBoardState(false);
						}
						removeDialog(id);
					}
				});
				dialog.findViewById(R.id.NoButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_RESET_STATS:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.reset_question));
				dialog.findViewById(R.id.YesButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						// Replaces the table with a fresh all-zero one of the full 5 x 1010 size,
						// redraws the stats and writes the empty table to the records file.
						mBestTimes = new int[5][];
						for (int i=0;i<5;i++)
						{
							mBestTimes[i] = new int[MAX_PUZZLES_PER_DIFFICULTY];
							for (int u=0;u<MAX_PUZZLES_PER_DIFFICULTY;u++)
							{
								mBestTimes[i][u] = 0;
							}
						}
						refreshStatsScreen();
						
						saveRecords();
						removeDialog(id);
					}
				});
				dialog.findViewById(R.id.NoButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_RESET_PUZZLE_RECORD:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.reset_record_body));
				dialog.findViewById(R.id.YesButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						// Clears only this puzzle's record, refreshes the panel and menu (the
						// reset item then hides), and saves the records.
						mBestTimes[mCurrentDifficulty-1][mCurrentPuzzle-1] = 0;
						setupPuzzleInfoText();
						InvalidateActionBar();
						saveRecords();
						removeDialog(id);
					}
				});
				dialog.findViewById(R.id.NoButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_QUICKNOTES_ONEOFF:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.quicknotes));
				dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						// Marks the quick-notes explanation as seen; saveSettings persists it.
						mQuickNotesMessageDone = true;
						removeDialog(id);
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_TOO_EASY_WARNING:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.too_easy_warning, getString(R.string.checkbox_start_with_notes), getString(R.string.checkbox_clear_notes_on_number)));
				dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
						
						// Shows the combination warning that the settings handler held back while
						// this dialog was open.
						if (mAlternativeInput == true && mClearNotesOnNumberEntry == true && mShownBadComboWarning == false)
						{
							mShownBadComboWarning = true;
							showDialog(SUDOKU_DIALOG_BAD_COMBINATION_WARNING);
						}
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_BAD_COMBINATION_WARNING:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.bad_combination_warning, getString(R.string.checkbox_alternative_input), getString(R.string.checkbox_clear_notes_on_number)));
				dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_RESET_PUZZLE_PREFILLED:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(R.string.must_reset_puzzle);
				dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_VERSION_POPUP:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.version_prompt));
				dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						// Marks the current version dialog as seen so later launches skip it.
						mVersionDialogDoneUpTo = CURRENT_VERSION_DIALOG_ID;
						removeDialog(id);
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_HINT_HELP:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(R.string.hint_help);
				dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_COMPLETED_ALL_PUZZLES_THIS_LEVEL:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(R.string.completed_all_level);
				dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case SUDOKU_DIALOG_JUMPED_TO_NEXT_PUZZLE:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(R.string.jumped_to_next_puzzle);
				dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(SFX_SELECT);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			default:
				break;
		}
		return dialog;
	}
	
	protected void onPrepareDialog (int id, Dialog dialog)
	{
		onPrepareDialog_Base(id, dialog);
	}

	/**
	 * Rebuilds the toolbar menu each time. It stays empty while the layout animates and is not
	 * shown at all while the board slides. Gameplay gets the short menu in preview or after a
	 * finish and the full menu otherwise; stats gets its own menu, and other stages an empty one.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();

	    // leave the menu empty unless the layout is active
	    if (findViewById(R.id.Sudoku_LinearLayout) != null)
	    {
	        if (((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).getLayoutState() != Sudoku_LinearLayout.STATE_ACTIVE)
	        {
	            return true;
	        }
	    }
	    else if (findViewById(R.id.AIF_LinearLayout) != null)
	    {
	        if (((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).getLayoutState() != Sudoku_LinearLayout.STATE_ACTIVE)
	        {
	            return true;
	        }
	    }
	
	    if (mAnimatingPuzzle)
	    {
	        return false;
	    }
	    
	    MenuInflater inflater = getMenuInflater();
	    
	    switch(mAppState)
	    {
	    	case SUDOKU_STATE_GAMEPLAY:
	    		if (mSudokuView != null)
	    		{
	    			if (mSudokuLayout.mInPreviewMode || mSudokuView.isGameOver())
	    			{
		    			inflater.inflate(R.menu.menu_subset_free, menu);
	    			}
	    			else
	    			{
	    				inflater.inflate(R.menu.menu_full_free, menu);
	    			}
    			
	    			// hide the store option if Google Play isn't installed
	    			if (!mGooglePlayStoreInstalled)
	    			{
	    				MenuItem item = menu.findItem(R.id.menuitem2);
	    				if (item != null)
	    				{
	    					item.setVisible(false);
	    				}
	    			}
	    			
	    			// hide the "Best times" option until this puzzle has a best time
	    			if (mBestTimes[mCurrentDifficulty-1][mCurrentPuzzle-1]==0)
	    			{
	    				// menuitem10 opens the reset-record dialog, so it is hidden while this
	    				// puzzle has no time to reset.
	    				MenuItem item = menu.findItem(R.id.menuitem10);
	    				if (item != null)
	    				{
	    					item.setVisible(false);
	    				}
	    			}
	    			
	    			// hide either super-hint, or normal hint
	    			if (mSuperHint)
	    			{
	    				// A plain hint sets mSuperHint, so the next menu offers only the stronger
	    				// hint (menuitem11); otherwise only the plain hint (menuitem7) is offered.
	    				MenuItem item = menu.findItem(R.id.menuitem7);
	    				if (item != null)
	    				{
	    					item.setVisible(false);
	    				}
	    			}
	    			else
	    			{
						MenuItem item = menu.findItem(R.id.menuitem11);
	    				if (item != null)
	    				{
	    					item.setVisible(false);
	    				}
	    			}
	    		}
	    		break;
	    	case SUDOKU_STATE_STATS:
	    		inflater.inflate(R.menu.menu_stats, menu);
	    		break;
	    }
	    return true;
	}
	
	
	
	/**
	 * leaving tells HideActionBar whether to set up the banner ad again on the play screen. Items
	 * that stay on the current screen (dialogs, hints, import and export) keep it true, while
	 * stage changes, exit and unknown items set it false. Every item handled here returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean success = false;
	    boolean leaving = true;
	
	    switch (item.getItemId())
	    {
	    	case R.id.menuitem2:
	            mSoundManager.playSound(SFX_SELECT);
	            changeCurrentStage_Request(SUDOKU_STATE_CROSSPROM, false);
	            success = true;
	            leaving = false;
	            break;
	
	        case R.id.menuitem3:
	            mSoundManager.playSound(SFX_SELECT);
	            changeCurrentStage_Request(SUDOKU_STATE_HELP, false);
	            success = true;
	            leaving = false;
	            break;
	            
	        case R.id.menuitem4:
	            mSoundManager.playSound(SFX_SELECT);
	            changeCurrentStage_Request(SUDOKU_STATE_SETTINGS, false);
	            success = true;
	            leaving = false;
	            break;
	
	        case R.id.menuitem5:
	            mSoundManager.playSound(SFX_SELECT);
	            // leave
	        	finish();
	            success = true;
	            leaving = false;
	            break;
	
	        case R.id.menuitem100:
	            mSoundManager.playSound(SFX_SELECT);
	        	showDialog(SUDOKU_DIALOG_RESET_STATS);
	            success = true;
	            break;
	            
	        case R.id.menuitem8:
	            mSoundManager.playSound(SFX_SELECT);
	        	showDialog(SUDOKU_DIALOG_RESET_CONFIRM);
	            success = true;
	            break;
	
	        case R.id.menuitem101:
	            mSoundManager.playSound(SFX_SELECT);
	        	startExportStatsIntent();
	            success = true;
	            break;
	
	        case R.id.menuitem102:
	            mSoundManager.playSound(SFX_SELECT);
	        	startImportStatsIntent();
	            success = true;
	            break;
	            
	        case R.id.menuitem9:
	            mSoundManager.playSound(SFX_SELECT);
	        	changeCurrentStage_Request(SUDOKU_STATE_STATS, false);
	            success = true;
	            leaving = false;
	            break;
	
	        case R.id.menuitem10:
	        	mSoundManager.playSound(SFX_SELECT);
	        	showDialog(SUDOKU_DIALOG_RESET_PUZZLE_RECORD);
	            success = true;
	            break;

	        case R.id.menuitem11:
	            if (mSudokuView != null)
	            {
		            mSoundManager.playSound(SFX_SELECT);
	            	if (!mSudokuView.isGameOver())
	            	{
	            		// The stronger hint asks the grid for a move with both flags set, then
	            		// returns the menu to the plain hint.
	            		mSudokuView.findAIMove(true, true);
	            		mSuperHint = false;
			        	InvalidateActionBar();
	            	}
	            }
	            success = true;
	            break;
	
	        case R.id.menuitem7:
	            if (mSudokuView != null)
	            {
		            mSoundManager.playSound(SFX_SELECT);
		        	if (!mSudokuView.isGameOver())
		        	{
	            		// A plain hint arms the stronger one and shows the hint help the first
	            		// time ever, since mShownHintHelp is persisted.
	            		mSudokuView.findAIMove(true, false);
	            		mSuperHint = true;
			        	InvalidateActionBar();
			        	if (!mShownHintHelp)
			        	{
			        		mShownHintHelp = true;
			        		showDialog(SUDOKU_DIALOG_HINT_HELP);
			        	}
		        	}
	            }
	            success = true;
	            break;
	
	        default:
	        	leaving = false;
	        	break;
		}
	
	    // hide the action bar again at the end
	    if (item.getItemId() != R.id.menuitem999)
	    {
		    // Skipped for menuitem999 and whenever the toolbar always shows.
		    if (!mActionBarAlwaysShown) { HideActionBar(leaving); }
	    }
	    
	    return success;
	}
	
	@Override
	public View.OnClickListener getOnClickListener() 
	{
    	return mClickListener;
    }
    
    /**
     * Slides the board and the level panel together. on_or_off true slides them out (to the right
     * for a negative direction, to the left otherwise) and sets mAnimListenerMode so the end loads
     * the new puzzle. false slides them in from the side opposite the exit, and its end clears
     * mAnimatingPuzzle. Direction 0, used by difficulty changes, counts as forward.
     */
    private void setupBoardSlideAnim(int direction, boolean on_or_off)
    {
		if (mSudokuView == null)
		{
			return;
		}
		
    	short leftPos = (short)mSudokuView.getLeft();
    	short width = (short)mSudokuView.getWidth();
    	AnimationSet animset = new AnimationSet(false);
		float scale = mSudokuLayout.getBoardPreviewScale();
		Animation a, b;
		// Travel distance: the board's right edge plus 20 px. E.g. left 40 and width 600 give 660,
		// which leaves the board's right edge at -20 when it moves left.
		int offset = leftPos+width+20;
		
		if (on_or_off)
		{
			// direction: -1,1 --> 0,1
			if (direction>=0)
			{
				// The board's translation is divided by the preview scale, the factor the scale
				// animation in the same set applies to the board.
				a = new TranslateAnimation(0, -(int)((float)(offset)/scale), 0.0f, 0.0f);
				b = new TranslateAnimation(0, -offset, 0.0f, 0.0f);
				if (mInterp_out != null)
				{
					a.setInterpolator(mInterp_out);
					b.setInterpolator(mInterp_out);
				}
				mAnimListenerMode = 1;
			}
			else
			{
				a = new TranslateAnimation(0, (int)((float)(offset)/scale), 0.0f, 0.0f);
				b = new TranslateAnimation(0, (int)((float)(offset)/scale), 0.0f, 0.0f);
				if (mInterp_out != null)
				{
					a.setInterpolator(mInterp_out);
					b.setInterpolator(mInterp_out);
				}
				mAnimListenerMode = 0;
			}
		}
		else
		{
			// direction: -1,1 --> 0,1
			if (direction>=0)
			{
				a = new TranslateAnimation(-(int)((float)(offset)/scale), 0, 0.0f, 0.0f);
				b = new TranslateAnimation(-(int)((float)(offset)/scale), 0, 0.0f, 0.0f);
				if (mInterp_in != null)
				{
					a.setInterpolator(mInterp_in);
					b.setInterpolator(mInterp_in);
				}
				mAnimListenerMode = 2;
			}
			else
			{
				a = new TranslateAnimation((int)((float)(offset)/scale), 0, 0.0f, 0.0f);
				b = new TranslateAnimation((int)((float)(offset)/scale), 0, 0.0f, 0.0f);
				if (mInterp_in != null)
				{
					a.setInterpolator(mInterp_in);
					b.setInterpolator(mInterp_in);
				}
				mAnimListenerMode = 2;
			}
		}
		// Only the board's translation carries animationListener, so the level panel's animation
		// b, of equal length, reports nothing.
		a.setDuration(500);
	    a.setFillBefore(true);
	    a.setFillAfter(true);
        a.setAnimationListener(animationListener);
        animset.addAnimation(a);

		SudokuGridView boardView = findViewById(R.id.sudoku);
		int boardWidth = boardView.getWidth();
		int boardHeight = boardView.getHeight();
		
		// Keeps the board at the layout's preview scale around its centre for the whole slide,
		// with fills on both ends so it holds that scale before and after.
		Animation c = new ScaleAnimation(scale, scale, scale, scale, boardWidth/2, boardHeight/2);
	    c.setDuration(a.getDuration());
	    c.setFillBefore(true);
	    c.setFillAfter(true);
        animset.addAnimation(c);
        
        animset.setFillBefore(true);
        animset.setFillAfter(true);
		mSudokuView.startAnimation(animset);

		b.setDuration(500);
	    b.setFillBefore(true);
	    b.setFillAfter(true);
		View container = findViewById(R.id.LevelContainer);
		container.startAnimation(b);
		
		// Set once both animations start. Only the slide-in's end clears it, so input stays
		// blocked across the slide-out, the puzzle load and the slide-in.
		mAnimatingPuzzle = true;
    }
    
    /**
     * Saves the outgoing puzzle, then moves by dir and clamps to 1 to 500 before sliding; e.g. +10
     * from 495 gives 500. It is ignored while a slide runs. The new puzzle is loaded only when the
     * slide-out ends.
     */
    private void MoveToPuzzle(int dir)
    {
    	// ignore while the board is still sliding
    	if (mAnimatingPuzzle) return;
    	
		saveGame();
		
		mCurrentPuzzle += dir;
		if (mCurrentPuzzle <= 0)
		{
			mCurrentPuzzle = 1;
		}
		else if (mCurrentPuzzle > 500)
		{
			mCurrentPuzzle = 500;
		}
		
    	setupBoardSlideAnim(dir, true);
    }
    
    /**
     * The notes button has three looks: quick notes on, notes mode on, or notes off, which is
     * drawn at alpha 180.
     */
    public void updateNotesButton()
    {
    	if (mQuickNotes)
    	{
    		((ImageButton)findViewById(R.id.Control_Notes)).setImageResource(R.drawable.src_autonotes);
    		((ImageButton)findViewById(R.id.Control_Notes)).setAlpha(255);
    	}
    	else
    	{
		    if (mSudokuView.mInNotesMode)
		    {
	    		((ImageButton)findViewById(R.id.Control_Notes)).setImageResource(R.drawable.src_noteson);
	    		((ImageButton)findViewById(R.id.Control_Notes)).setAlpha(255);
		    }
		    else
		    {
	    		((ImageButton)findViewById(R.id.Control_Notes)).setImageResource(R.drawable.src_notesoff);
	    		((ImageButton)findViewById(R.id.Control_Notes)).setAlpha(180);
		    }
    	}
    }

    /**
     * In alternative input, Clear is always enabled and lit only while selected, and selecting it
     * dims and disables Notes and Undo. In normal input it is enabled only when the grid says the
     * highlighted cell can be cleared.
     */
    public void setClearButtonActive()
    {
    	if (mAlternativeInput)
    	{
			findViewById(R.id.Control_Clear).setEnabled(true);
			((ImageButton)findViewById(R.id.Control_Clear)).setAlpha(mSudokuView.m_alternativeInput_ClearSelected ? 255 : 128);
			
    		// notes and undo are disabled while clear is selected
			findViewById(R.id.Control_Notes).setEnabled(!mSudokuView.m_alternativeInput_ClearSelected);
			findViewById(R.id.Control_Undo).setEnabled(!mSudokuView.m_alternativeInput_ClearSelected);
    		((ImageButton)findViewById(R.id.Control_Notes)).setAlpha(mSudokuView.m_alternativeInput_ClearSelected ? 64 : 255);
    		((ImageButton)findViewById(R.id.Control_Undo)).setAlpha(mSudokuView.m_alternativeInput_ClearSelected ? 64 : 255);
    	}
    	else
    	{
    		boolean ok = mSudokuView.canClearCell();
			findViewById(R.id.Control_Clear).setEnabled(ok);
			((ImageButton)findViewById(R.id.Control_Clear)).setAlpha(ok ? 255 : 128);
    	}
    }

    /**
     * Recomputes the enabled state and alpha of Undo, Clear, Notes and the nine number buttons
     * from the grid's state, and hides every pressed-number popup. Alpha encodes state: 255 for
     * selected or relevant, 128 for idle, 40 to 64 for unavailable, and 40 or 60 for a finished
     * number when fading is on.
     */
    public void resetControls()
    {
        if (mSudokuLayout != null)
        {
    		int moves = mSudokuView.eng_getCurrentMoveInHistory();
			boolean canUndo = (moves > 0);
			findViewById(R.id.Control_Undo).setEnabled(canUndo);
			((ImageButton)findViewById(R.id.Control_Undo)).setAlpha(canUndo ? 255 : 128);

            if (mAlternativeInput)
            {
            	// Runs after the undo state is set, so a selected Clear overrides Undo's enabled
            	// state and alpha.
            	setClearButtonActive();
            	
            	// A number counts as finished when the grid counts 9 or more of it; it is faded
            	// only with mFadeCompletedNumbers on.
            	for (int i=0; i<9; ++i)
	            {
	            	findViewById(SudokuLayout.chosenViews[i]).setVisibility(View.INVISIBLE);

	            	if (mSelectedControl == i)
	            	{
		            	controlPanel[i].setAlpha(mSudokuView.m_alternativeInput_ClearSelected ? 40 : 255);
	            	}
	            	else if ((mSudokuView.mNumberCounts[i] >= 9) && mFadeCompletedNumbers)
	            	{
		            	controlPanel[i].setAlpha(40);
	            	}
	            	else
	            	{
		            	controlPanel[i].setAlpha(mSudokuView.m_alternativeInput_ClearSelected ? 40 : 128);
	            	}
	            }
            }
            else
            {
            	setClearButtonActive();

            	for (int i=0; i<9; ++i)
	            {
	            	findViewById(SudokuLayout.chosenViews[i]).setVisibility(View.INVISIBLE);
	            	// With a fixed cell highlighted or a locked board, no number can be entered,
	            	// so all nine are dimmed regardless of selection.
	            	if (mSudokuView.getHighlightedNumberIsFixed() || mSudokuView.isBoardLocked())
	            	{
		            	controlPanel[i].setAlpha(40);
	            	}
	            	else
	            	{
		            	if (mSelectedControl == i)
		            	{
			            	controlPanel[i].setAlpha(255);
		            	}
		            	else if (mSudokuView.getNumberIsOnHighlightedCell(i+1))
		            	{
			            	controlPanel[i].setAlpha(255);
		            	}
		            	else if ((mSudokuView.mNumberCounts[i] >= 9) && mFadeCompletedNumbers)
		            	{
			            	controlPanel[i].setAlpha(60);
		            	}
		            	else
		            	{
			            	controlPanel[i].setAlpha(128);
		            	}
	            	}
	            }            
            }
        }
    }
    
    
	/**
	 * Routes touches by stage before any view sees them. The settings screen stops auto-scroll on
	 * a touch once its layout is active, the splash turns any unhandled tap into a Play press, and
	 * gameplay handles the number strip itself and starts a puzzle from a tap on the preview
	 * board.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch (mAppState)
		{
		case SUDOKU_STATE_SETTINGS:
			{
			    // Until the settings layout is active, touches pass through and auto-scroll keeps
			    // running.
			    if (findViewById(R.id.AIF_LinearLayout) != null)
			    {
			        // The scrolling timer is only stopped once the layout is active;
			        // before that touches pass straight through.
			        if (((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).getLayoutState() != Sudoku_LinearLayout.STATE_ACTIVE)
			        {
			            return super.dispatchTouchEvent(event);
			        }
			    }
	        	stopScrollingTimer();
				return super.dispatchTouchEvent(event);
			}
		case SUDOKU_STATE_SPLASH:
			{
				// let the view handle it, and if it doesn't, then send the button push to the ButtonPlay as if it was an actual event
		    	if (!super.dispatchTouchEvent(event))
		    	{
		    		if (findViewById(R.id.ButtonPlay) != null)
		    		{
		    	    	if ((event.getAction() == MotionEvent.ACTION_DOWN) ||
		    	    		(event.getAction() == MotionEvent.ACTION_UP))
		    	    	{
		    	    	    findViewById(R.id.ButtonPlay).dispatchTouchEvent(event);
		    	    	}
		    		}
		    	}

		    	// A splash touch is always reported handled.
		    	return true;
			}
		case SUDOKU_STATE_GAMEPLAY:
			{
		    	if (mSudokuLayout == null) break;
		    	if (mSudokuView == null) break;

				int x = (int)event.getX();
				int y = (int)event.getY();
				
			    if (mSudokuLayout.getReadyForInput() && !mSudokuView.isGameOver())
			    {
		    		// take over the touch events for the control panel
			        FrameLayout controlPanelFull = findViewById(R.id.control_panel_full);
			        if (controlPanelFull != null)
			        {
			        	// The strip accepts input when the highlighted cell is not fixed, or in
			        	// alternative input while Clear is not selected.
			        	if (!mSudokuView.getHighlightedNumberIsFixed() ||
                            (mAlternativeInput && !mSudokuView.m_alternativeInput_ClearSelected))
			        	{
					        if ((x>=controlPanelLeft) && (x<=controlPanelRight) && (y>=controlPanelTop) && (y<=controlPanelBottom))
					        {
                                // Picks the button from x within the strip's bounds. Each button
                                // is a ninth of the strip's width, and the index is clamped to 0
                                // to 8 against rounding at the edges. E.g. a 900 px strip gives
                                // 100 px buttons, and x 410 px into it is button 4.
                                int buttonWidth = controlPanelFull.getWidth()/9;
                                int block = (x - controlPanelLeft)/buttonWidth;
                                
                                if (block >= 9)
                                {
                                	block = 8;
                                }
                                else if (block < 0)
                                {
                                	block = 0;
                                }

                                int blockOffset = x - controlPanelLeft - block*buttonWidth;

                                // neighbouring buttons may "reach into" the selected one near its edge
                                if (mSelectedControl != -1)
                                {
                                	// The selected button's neighbours give up a quarter-width
                                	// margin to it, so a finger drifting just over the border
                                	// keeps the selection. E.g. with button 3 selected, 10 px into
                                	// button 4 (edge 25) still counts as 3.
                                	int edgeSize = buttonWidth/4;
                                    if (block == mSelectedControl + 1)
                                    {
                                        if (blockOffset < edgeSize)
                                        {
                                            block = mSelectedControl;
                                        }
                                    }
                                    else if (block == mSelectedControl - 1)
                                    {
                                    	if (blockOffset > buttonWidth-edgeSize)
                                    	{
                                    		block = mSelectedControl;
                                    	}
                                    }
                                }
                                
						        ImageView chosenNum = findViewById(SudokuLayout.chosenViews[block]);

                                // A press, or a drag once something is selected, picks the button
                                // under the finger and shows its popup at alpha 200. The controls
                                // are recomputed only when the choice changes.
                                if ((event.getAction() == MotionEvent.ACTION_MOVE && mSelectedControl != -1) ||
                                    (event.getAction() == MotionEvent.ACTION_DOWN))
						        {
						        	if (block!=mSelectedControl)
						        	{
						        		mSelectedControl = block;
						        		resetControls();
						        	}
						        	
									chosenNum.setVisibility(View.VISIBLE);
									chosenNum.setAlpha(200);
						        }
						        else if (event.getAction() == MotionEvent.ACTION_UP)
						        {
	        					        // On release in alternative input, picking the armed
	        					        // number again disarms it, and any other number arms it
	        					        // for the grid view.
	        					        if (mAlternativeInput)
	        					        {
	        					        	if (mSelectedControl == mSudokuView.m_alternativeInput_NumberSelected)
	        					        	{
	        					        		mSelectedControl = -1;
	        					        		mSudokuView.m_alternativeInput_NumberSelected = -1;
	        									mSudokuView.refreshBoardState(false);
	        					        	}
	        					        	else
	        					        	{
	        									mSudokuView.m_alternativeInput_NumberSelected = mSelectedControl;
	        									mSudokuView.refreshBoardState(false);
	        					        	}
	            							
        				        	    	resetControls();
	        					        }
	        					        else
	        					        {
	        					        	// In normal input the number (index + 1) is passed to
	        					        	// numberSelected. When that returns true, or the index
	        					        	// is out of range, the selection is dropped and the
	        					        	// board refreshed.
	        					        	if ((mSelectedControl >= 9) || mSudokuView.numberSelected(mSelectedControl+1))
	        					        	{
	        					        		mSelectedControl = -1;
	        					        		mSudokuView.m_alternativeInput_NumberSelected = -1;
	        									mSudokuView.refreshBoardState(false);
	        								}
	        					        	resetControls();
	        					        }
						        }
				                // Touches inside the strip are consumed here, so the buttons there
				                // never receive them.
				                return true;	// consume the event
					        }
					        else
					        {
					        	// Outside the strip the touch still reaches the views below, after
					        	// alternative input re-hides the popups or normal input drops its
					        	// selection on release.
					        	if (mAlternativeInput)
					        	{
			        		        // hide all the selection indicators
					        		resetControls();
					        	}
					        	else
								{
									// hide all the selection indicators
									if ((mSelectedControl != -1) && (event.getAction() == MotionEvent.ACTION_UP))
									{
										mSelectedControl = -1;
										mSudokuView.m_alternativeInput_NumberSelected = -1;
										mSudokuView.refreshBoardState(false);
					                    resetControls();
									}
								}
					        }
			        	}
		        	}
				}
			    else if (mSudokuLayout.getReadyForPreview())
			    {
			        // pass it to the control UI
		            boolean processed = super.dispatchTouchEvent(event);
		            
		            // If no view took a press on the preview, one in the lower half of the board
		            // starts the puzzle like the Play button. A finished puzzle is reset first,
		            // and the toolbar is hidden unless it always shows.
		            if (!processed)
		            {
		    			// ok, so if that doesn't handle it...
			            if (mSudokuView != null)
			            {
			            	// ...start that puzzle running!
			                if (event.getAction() == MotionEvent.ACTION_DOWN)
			                {
			        			if (!mAnimatingPuzzle)
			        			{
			        				if (x>=mSudokuView.getLeft())
			        				{
					        			if (x<=mSudokuView.getRight())
					        			{
							        		if (y>=(mSudokuView.getTop()+mSudokuView.getHeight()/2))
							        		{
								        		if (y<=mSudokuView.getBottom())
									        	{
								    		    	if (mSudokuView.isGameOver())
								    		    	{
								    			    	mSudokuView.setUpNewGame(mCurrentDifficulty, mCurrentPuzzle, false, false, mStartWithFilledNotes);
								    		    		mSudokuView.resetTimer();
								    			    	mSudokuView.refreshBoardState(false);
								    				}
								    		    	
										    	mSoundManager.playSound(SFX_IN);
										    	mSudokuLayout.startTransition(!mSudokuLayout.mInPreviewMode, false);
							
								                if (!mActionBarAlwaysShown)
								                {
								                	if (IsActionBarShowing())
								                	{
									                	HideActionBar();
								                	}
								                }
									        }
							        	}
						        	}
			        			}
		            		}
		                }
		            }
		            	// An unhandled preview touch is still reported handled, so it goes no
		            	// further.
		            	return true;
		            }
		            
		            return processed;
			    }
			}
			break;
	    }
	    
        return super.dispatchTouchEvent(event);
    }
    
    boolean isGalaxyNote()
    {
    	if (Build.VERSION.RELEASE.equalsIgnoreCase("4.1.2"))
    	{
			if ((mScreenSize[0]==720) || (mScreenSize[0]==800))
			{
				if (mScreenSize[1]==1280)
				{
					if (mDensity==DisplayMetrics.DENSITY_XHIGH)
					{
						if (diagonalInches>5.1)
						{
							if (diagonalInches<6)
							{
								return true;
							}
						}
					}
				}
			}
    	}
    	
    	return false;
    }
    
    /**
     * Returns from play to preview; used by the exit button and by Back. A finished game is saved
     * first and may trigger an interstitial. The play button label follows the same rules as
     * setupPuzzleInfoText, minus the solved-but-untouched case.
     */
    public void jumpBackToPreview()
    {
    	// jumps out of solving mode, and back to preview
        if (mSudokuView.isGameOver())
        {
        	saveGame();

        	attemptShowInterstitial(false, false, true, 1);
        }
        
	    mSoundManager.playSound(SFX_OUT);
	    mSudokuLayout.startTransition(true, false);

        if (mSudokuView.isGameOver())
        {
        	((TextView)findViewById(R.id.Play_Puzzle)).setText(getString(R.string.reset_short));
        }
        else if ((mSudokuView.eng_getCurrentMoveInHistory() > 0) || (mSudokuView.mTimeIntoPuzzle > 0))
        {
        	((TextView)findViewById(R.id.Play_Puzzle)).setText(getString(R.string.resume));
        }
        else
        {
    		((TextView)findViewById(R.id.Play_Puzzle)).setText(getString(R.string.play));
        }

        InvalidateActionBar();
        if (mActionBarAlwaysShown && !mFullScreenAdShowing)
        {
        	ShowActionBar(false);
        }
    }
    
    /**
     * D-pad keys are swallowed everywhere. Back acts on the key-down only and is ignored while a
     * layout animates. In play it returns to preview; elsewhere it goes back a stage without
     * transitions, except when an interstitial is ready while a full-screen ad shows. Volume keys
     * change the music stream once per down event, repeats included.
     */
    @Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
        switch (event.getKeyCode())
        {
		    case KeyEvent.KEYCODE_DPAD_DOWN:
		    case KeyEvent.KEYCODE_DPAD_LEFT:
		    case KeyEvent.KEYCODE_DPAD_RIGHT:
		    case KeyEvent.KEYCODE_DPAD_UP:
		    case KeyEvent.KEYCODE_DPAD_CENTER:
		    	return true;
	    }
        
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
            	return true;
            }

		    if (findViewById(R.id.Sudoku_LinearLayout) != null)
		    {
		        // Back does nothing until the layout is active.
		        if (((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).getLayoutState() != Sudoku_LinearLayout.STATE_ACTIVE)
		        {
		            return true;
		        }
		    }
		    else if (findViewById(R.id.AIF_LinearLayout) != null)
		    {
		        if (((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).getLayoutState() != Sudoku_LinearLayout.STATE_ACTIVE)
		        {
		            return true;
		        }
		    }

            if (mAppState == SUDOKU_STATE_GAMEPLAY && !mSudokuLayout.mInPreviewMode)
            {
            	jumpBackToPreview();
            	return true;
            }

            // leave
            if (isInterstitialReadyToShow())
            {
            	if (!mFullScreenAdShowing)
            	{
	        		if (testLeaveGame(-1))
	        		{
	        			changeCurrentStage_Request(-1, true);
	        		}
            	}
            }
            else
            {
        		if (testLeaveGame(-1))
        		{
        			changeCurrentStage_Request(-1, true);
        		}
            }
        	
            return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
        {
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
            	if (mSoundManager != null)
            	{
            		mSoundManager.increaseVolume();
            	}
            }

        	return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
            	if (mSoundManager != null)
            	{
            		mSoundManager.decreaseVolume();
            	}
            }

        	return true;
        }

        return super.dispatchKeyEvent(event);
    }
    


// ------------------------------------------------------------------------
// -------------------------- Game Flow functions -------------------------
// ------------------------------------------------------------------------

	public void changeCurrentStage_Request(int moveToStage, boolean bypassTransitions) {

		// Entry point for stage changes; moveToStage -1 means back. The menu and toolbar close
		// first, the play screen saves and hides its banner, and the grid's handler is cleaned up.
		// The switch then runs at once, or, with transitions on, when the dismiss animation ends
		// and handleMessage receives MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END.
		closeOptionsMenu();
		
		HideActionBar(false);

		// If leaving the play screen, save the game; stop here if saving fails
		if (mAppState == SUDOKU_STATE_GAMEPLAY) {

			// The game is saved only if the grid says it is savable now. On a failed save the save
			// file is deleted and the stage change is abandoned, so the player stays on the play
			// screen with the grid still running and the ads still showing.
			if (mSudokuView.IsGameSavableNow() == true) {
				if (saveGame() == false) {
					deleteFile(SAVED_GAME_NAME);
					return;
				}
			}

			if (findViewById(R.id.adcontainer) != null) findViewById(R.id.adcontainer).setVisibility(LinearLayout.INVISIBLE);
		}

		// Kill the grid's handler, if one was running
		if (mSudokuView != null) mSudokuView.handlerCleanUp();

		// Bypass the transitions if asked to
		if (bypassTransitions) {
	    	changeCurrentStage_Final(moveToStage);
		}
		// Show transitions between screens?
		else if (mScreenTransitions) {
			
	    	// Dismiss the layout first...
			if (findViewById(R.id.Sudoku_LinearLayout) != null) {
		    	// Held until the dismiss animation ends; handleMessage then passes it to
		    	// changeCurrentStage_Final.
		    	mMoveToAfterDismissLayout = moveToStage;
	        	((Sudoku_LinearLayout) findViewById(R.id.Sudoku_LinearLayout)).dismissLayout();
			}
			else if (findViewById(R.id.AIF_LinearLayout) != null) {
		    	mMoveToAfterDismissLayout = moveToStage;
	        	((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).dismissLayout();
			}
			else changeCurrentStage_Final(moveToStage);
		}
		// Else move straight to the new stage...
		else changeCurrentStage_Final(moveToStage);
	}
	
	/**
	 * Tears down the stage being left before the new content view replaces it. It releases the
	 * grid view, stops auto-scroll, detaches this class's listeners and images from that stage's
	 * views, and unhooks the layout from the handler and its animations. -1, the state before the
	 * first stage, needs nothing.
	 */
	public void cleanUpStage(int cleanUpState) {

		if (cleanUpState == -1) return;

		// Release the grid view
		if (mSudokuView != null) {
			mSudokuView.cleanUpGridBaseView();
			mSudokuView = null;
			mSudokuLayout = null;
		}

		stopScrollingTimer();
		
		// Clean up stage...
    	switch (cleanUpState) {
    	case SUDOKU_STATE_SPLASH:
    		findViewById(R.id.ButtonPlay).setOnClickListener(null);
    		findViewById(R.id.ButtonPlay).clearFocus();
    		break;
    	case SUDOKU_STATE_CROSSPROM:
    		// Clears the first mTotalCrossPromAds promotion slots: their images, listeners and
    		// child views.
    		int totalAds = mTotalCrossPromAds;
    		for (int j=0; j<totalAds; j++) {
    			if (findViewById(crossPromButtons[j]) != null) {
        			((ImageButton) findViewById(crossPromButtons[j])).setImageDrawable(null);
        			findViewById(crossPromButtons[j]).setOnClickListener(null);
        			findViewById(crossPromButtons[j]).clearFocus();
    			}
    			((LinearLayout) findViewById(crossPromSlots[j])).removeAllViews();
    		}
    		findViewById(R.id.CrossProm_ExitButton).setOnClickListener(null);
			findViewById(R.id.CrossProm_ExitButton).clearFocus();
    		if (findViewById(R.id.CrossProm_ViewAll) != null) {
        		findViewById(R.id.CrossProm_ViewAll).setOnClickListener(null);
    			findViewById(R.id.CrossProm_ViewAll).clearFocus();
    		}
    		break;
    	case SUDOKU_STATE_HELP:
    		findViewById(R.id.Help_ExitButton).setOnClickListener(null);
			findViewById(R.id.ScrollView).clearFocus();
    		findViewById(R.id.Help_ExitButton).clearFocus();
    		break;
    	case SUDOKU_STATE_SETTINGS:
			findViewById(R.id.Board).setOnClickListener(null);
    		findViewById(R.id.BoardArrowLeft).setOnClickListener(null);
    		findViewById(R.id.BoardArrowRight).setOnClickListener(null);
    		findViewById(R.id.Piece).setOnClickListener(null);
    		findViewById(R.id.PieceArrowLeft).setOnClickListener(null);
    		findViewById(R.id.PieceArrowRight).setOnClickListener(null);
    		findViewById(R.id.Settings_CheckBox01).setOnClickListener(null);
    		findViewById(R.id.Settings_CheckBox02).setOnClickListener(null);
    		findViewById(R.id.Settings_CheckBox03).setOnClickListener(null);
    		findViewById(R.id.Settings_CheckBox04).setOnClickListener(null);
    		findViewById(R.id.Settings_CheckBox05).setOnClickListener(null);
    		findViewById(R.id.Settings_CheckBox06).setOnClickListener(null);
    		findViewById(R.id.Settings_CheckBox07).setOnClickListener(null);
    		findViewById(R.id.Settings_CheckBox08).setOnClickListener(null);
    		findViewById(R.id.Settings_ExitButton).setOnClickListener(null);
    		findViewById(R.id.Settings_RecommendButton).setOnClickListener(null);
			findViewById(R.id.Board).clearFocus();
    		findViewById(R.id.BoardArrowLeft).clearFocus();
    		findViewById(R.id.BoardArrowRight).clearFocus();
			findViewById(R.id.Piece).clearFocus();
    		findViewById(R.id.PieceArrowLeft).clearFocus();
    		findViewById(R.id.PieceArrowRight).clearFocus();
    		findViewById(R.id.Settings_CheckBox01).clearFocus();
    		findViewById(R.id.Settings_CheckBox02).clearFocus();
			findViewById(R.id.Settings_CheckBox03).clearFocus();
    		findViewById(R.id.Settings_CheckBox04).clearFocus();
			findViewById(R.id.Settings_CheckBox05).clearFocus();
    		findViewById(R.id.Settings_CheckBox06).clearFocus();
    		findViewById(R.id.Settings_CheckBox07).clearFocus();
    		findViewById(R.id.Settings_CheckBox08).clearFocus();
    		findViewById(R.id.Settings_ExitButton).clearFocus();
    		findViewById(R.id.Settings_RecommendButton).clearFocus();
    		break;
    	case SUDOKU_STATE_GAMEPLAY:

    		// The ad views are killed and the container emptied, and the number images released,
    		// before the layout is replaced.
    		killAdViews(false);
    		
    		findViewById(R.id.Control_Notes).setOnClickListener(null);
    		findViewById(R.id.Control_Clear).setOnClickListener(null);
    		findViewById(R.id.Control_Undo).setOnClickListener(null);
    		findViewById(R.id.Play_Puzzle).setOnClickListener(null);
    		findViewById(R.id.Puzzle_Prev).setOnClickListener(null);
    		findViewById(R.id.Puzzle_Next).setOnClickListener(null);
    		findViewById(R.id.Puzzle_Rewind).setOnClickListener(null);
    		findViewById(R.id.Puzzle_Forward).setOnClickListener(null);
    		findViewById(R.id.Difficulty1).setOnClickListener(null);
    		findViewById(R.id.Difficulty2).setOnClickListener(null);
    		findViewById(R.id.Difficulty3).setOnClickListener(null);
    		findViewById(R.id.Difficulty4).setOnClickListener(null);
    		findViewById(R.id.Difficulty5).setOnClickListener(null);
    		findViewById(R.id.ContinueButton).setOnClickListener(null);

    		// Empty the ad container
    		if (findViewById(R.id.adcontainer) != null) {
    			((LinearLayout) findViewById(R.id.adcontainer)).removeAllViews();
    		}
    		
    		findViewById(R.id.sudoku).clearFocus();

    		findViewById(R.id.Control_Notes).clearFocus();
    		findViewById(R.id.Control_Clear).clearFocus();
    		findViewById(R.id.Control_Undo).clearFocus();
    		findViewById(R.id.Play_Puzzle).clearFocus();
    		findViewById(R.id.Puzzle_Prev).clearFocus();
    		findViewById(R.id.Puzzle_Next).clearFocus();
    		findViewById(R.id.Puzzle_Rewind).clearFocus();
    		findViewById(R.id.Puzzle_Forward).clearFocus();
    		findViewById(R.id.Difficulty1).clearFocus();
    		findViewById(R.id.Difficulty2).clearFocus();
    		findViewById(R.id.Difficulty3).clearFocus();
    		findViewById(R.id.Difficulty4).clearFocus();
    		findViewById(R.id.Difficulty5).clearFocus();
    		findViewById(R.id.ContinueButton).clearFocus();
    		
    		((ImageButton) findViewById(R.id.Control_Notes)).setImageDrawable(null);
    		for (int j=0; j<9; j++) {
        		controlPanel[j].setImageDrawable(null);
        		((ImageView)findViewById(popupViews[j])).setImageDrawable(null);
    		}
    		
    		break;
    	case SUDOKU_STATE_STATS:
    		findViewById(R.id.Stats_ExitButton).setOnClickListener(null);
			findViewById(R.id.Stats_ExitButton).clearFocus();
			findViewById(R.id.ButtonMenu).setOnClickListener(null);
			findViewById(R.id.ButtonMenu).clearFocus();
    		break;
    	}
    	
    	// Remove references to ourselves, we're going away...
		if (findViewById(R.id.Sudoku_LinearLayout) != null) {
			((Sudoku_LinearLayout) findViewById(R.id.Sudoku_LinearLayout)).setActivityHandler(null);
        	((Sudoku_LinearLayout) findViewById(R.id.Sudoku_LinearLayout)).setAnimationsActive(false);
		}
		else if (findViewById(R.id.AIF_LinearLayout) != null) {
			((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).setActivityHandler(null);
        	((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).setAnimationsActive(false);
		}
	}

	/**
	 * Fills the stats table per difficulty from the first 500 best times: the fastest and average
	 * solve in whole seconds, and the share of 500 solved. E.g. solves of 62 s and 90 s give
	 * fastest 01:02, average 01:16 (152 / 2) and 0.4%.
	 */
	public void refreshStatsScreen() {

		boolean overallTotal = false;
		
		for (int diffRow=0; diffRow<5; diffRow++) {

			int bestTime, totalTime, winsOnThisRow, bestTimeThisRow;

			// 999999999 marks a row with no solve yet, which prints as --:--.
			bestTimeThisRow = 999999999;
			winsOnThisRow = bestTime = totalTime = 0;

			for (int i=0; i<500; i++) {
				bestTime = mBestTimes[diffRow][i];
				if (bestTime > 0) {
					totalTime += (bestTime / 1000);
					if (bestTime / 1000 < bestTimeThisRow) bestTimeThisRow = bestTime / 1000;
					winsOnThisRow++;
					overallTotal = true;
				}
			}

			// The average uses integer division of whole seconds; a row with no solves keeps 0 and
			// shows --:--.
			if (winsOnThisRow > 0) totalTime /= winsOnThisRow;

			String firstPartOfZeros = "0";
			String secondPartOfZeros = "0";
			String commaSeparator = ":";
			int hours, minutes, seconds;

			if (bestTimeThisRow != 999999999) {
				minutes = bestTimeThisRow / 60;
				hours = minutes / 60;
				seconds = bestTimeThisRow % 60;
				minutes %= 60;

				if (seconds > 9) commaSeparator = ":";
				else commaSeparator = ":0";
				if (minutes > 9) {
					secondPartOfZeros = "";
					firstPartOfZeros = ":";
				}
				else {
					secondPartOfZeros = "0";
					firstPartOfZeros = ":0";
				}

				if (hours > 0) {
					((TextView) findViewById(fastestTextViews[diffRow])).setText("" + hours + firstPartOfZeros + minutes + commaSeparator + seconds);
				}
				else ((TextView) findViewById(fastestTextViews[diffRow])).setText("" + secondPartOfZeros + minutes + commaSeparator + seconds);
			}
			else ((TextView) findViewById(fastestTextViews[diffRow])).setText("--:--");

			firstPartOfZeros = "0";
			secondPartOfZeros = "0";
			commaSeparator = ":";

			if (totalTime > 0) {
				minutes = totalTime / 60;
				hours = minutes / 60;
				seconds = totalTime % 60;
				minutes %= 60;

				if (seconds > 9) commaSeparator = ":";
				else commaSeparator = ":0";
				if (minutes > 9) {
					secondPartOfZeros = "";
					firstPartOfZeros = ":";
				}
				else {
					secondPartOfZeros = "0";
					firstPartOfZeros = ":0";
				}

				if (hours > 0) ((TextView) findViewById(averageTextViews[diffRow])).setText("" + hours + firstPartOfZeros + minutes + commaSeparator + seconds);
				else ((TextView) findViewById(averageTextViews[diffRow])).setText("" + secondPartOfZeros + minutes + commaSeparator + seconds);

			}
			else ((TextView) findViewById(averageTextViews[diffRow])).setText("--:--");

			// Share of the row's 500 puzzles, one decimal; e.g. 25 solves show 5.0%.
			if (winsOnThisRow > 0) {
				((TextView) findViewById(winPCTTextViews[diffRow])).setText(String.format("%.1f", 100.0f*(float)winsOnThisRow/500.0f) + "%");
			}
			else ((TextView) findViewById(winPCTTextViews[diffRow])).setText("-");
		}
		
		// Win % overall total
		((TextView) findViewById(R.id.OverallPCT)).setText(getString(R.string.win_rate) + "  - ");
		// Overall rate over all 2500 puzzles (5 x 500), capped at 100; e.g. 125 solves give 5.0%.
		// The line keeps its dash until any solve exists.
		if (overallTotal == true) {
			float overallWinRate=0.0f;
			for (int i=0; i<5; i++) {
				int totalWins = 0;
				for (int j=0; j<500; j++) {
					if (mBestTimes[i][j] > 0) totalWins++;
				}
				overallWinRate += (float)totalWins;
			}
			overallWinRate *= 100.0f; overallWinRate /= 2500.0f;
			if (overallWinRate > 100.0f) overallWinRate = 100.0f;
			((TextView) findViewById(R.id.OverallPCT)).setText(getString(R.string.win_rate) + " " + String.format("%.1f", overallWinRate) + "%");
		}
	}
	


	/**
	 * Performs the switch. It records the stage being left, pushes it (or pops on -1, finishing
	 * when the stack is empty), cleans that stage up, then builds the new stage's content view,
	 * listeners, fonts and state. Afterwards the toolbar is attached, edge-to-edge insets are
	 * applied on Android 11 and later, and the layout is connected to the handler so its animation
	 * messages reach handleMessage.
	 */
	public void changeCurrentStage_Final(int newValue) {
		// While the game is locked, any target other than the splash finishes the activity.
		if(newValue != SUDOKU_STATE_SPLASH && mGameLocked) {
			finish();
		}
		
		mFullScreenAdShowing = false;
		mAppState_Previous = mAppState;
		
		if(mAppState == SUDOKU_STATE_GAMEPLAY) {
			mPreviousGameplayWasPreview = mSudokuLayout.mInPreviewMode;
			if(mSudokuView != null && mSudokuView.isGameOver()) {
				mPreviousGameplayWasPreview = true; /* game over, don't go into game, just view. */
			}
		}
		
		if(newValue == -1) {
			//go back: pop the previous state, or exit if the stack is empty.
			mAppState = popViewStack();
			if(mAppState == -1) {
				finish();
				return;
			}
		} else {
			mAppState = newValue;
			
			if(mAppState_Previous != SUDOKU_STATE_CROSSPROM) { //the cross-promotion screen isn't pushed onto the view stack.
				pushViewStack(mAppState_Previous);
			}
		}
		
		//clean up any resources from the old stage.
		cleanUpStage(mAppState_Previous);
		
		//setup all the new stage
		switch(mAppState) {
			case SUDOKU_STATE_STATS:
				setContentView(R.layout.stats);
				findViewById(R.id.Stats_ExitButton).setOnClickListener(mClickListener);			
				findViewById(R.id.ButtonMenu).setOnClickListener(mClickListener);			

				((TextView)findViewById(R.id.TextViewTitle01)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.TextView00)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.TextView01)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.TextView02)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.TextView03)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.TextView04)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.TextView05)).setTypeface(mChessFont, Typeface.BOLD);
				
				((TextView)findViewById(R.id.WinTextTitle)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.WinText01)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.WinText02)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.WinText03)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.WinText04)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.WinText05)).setTypeface(mChessFont, Typeface.BOLD);

				((TextView)findViewById(R.id.LossTextTitle)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.LossText01)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.LossText02)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.LossText03)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.LossText04)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.LossText05)).setTypeface(mChessFont, Typeface.BOLD);

				((TextView)findViewById(R.id.WinPCTTextTitle)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText01)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText02)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText03)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText04)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.WinPCTText05)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.OverallPCT)).setTypeface(mChessFont, Typeface.BOLD);

				((TextView)findViewById(R.id.Stats_ExitButton)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.ButtonMenu)).setTypeface(mChessFont, Typeface.BOLD);

				refreshStatsScreen();
				break;
			case SUDOKU_STATE_GAMEPLAY:
				//setup game
		        /*
		         * older Android versions use the *_paid layouts.
		         */
				if(HelperAPIs.getAndroidVersion() <= Build.VERSION_CODES.DONUT) {
				    // The aspect bucket from onCreate selects the short, medium or long layout.
				    if(mGeneralScreenAspect == SCREEN_ASPECT_SHORT)
				    	setContentView(R.layout.main_short_paid);
				    else if(mGeneralScreenAspect == SCREEN_ASPECT_MEDIUM)
			    		setContentView(R.layout.main_medium_paid);
			    	else
			    		setContentView(R.layout.main_long_paid);
				} else {
				    if(mGeneralScreenAspect == SCREEN_ASPECT_SHORT)
				    	setContentView(R.layout.main_short);
				    else if(mGeneralScreenAspect == SCREEN_ASPECT_MEDIUM)
			    		setContentView(R.layout.main_medium);
			    	else
			    		setContentView(R.layout.main_long);
				}

				findViewById(R.id.sudoku).requestFocus();

				if(mAppState_Previous == SUDOKU_STATE_SPLASH)
					mPreviousGameplayWasPreview = true; /* starting fresh from the splash screen, we want to be in preview mode. */

				mSelectedControl = -1; //set blank focus for control pad.
				
				controlPanel[0] = findViewById(R.id.Control_1);
				controlPanel[1] = findViewById(R.id.Control_2);
				controlPanel[2] = findViewById(R.id.Control_3);
				controlPanel[3] = findViewById(R.id.Control_4);
				controlPanel[4] = findViewById(R.id.Control_5);
				controlPanel[5] = findViewById(R.id.Control_6);
				controlPanel[6] = findViewById(R.id.Control_7);
				controlPanel[7] = findViewById(R.id.Control_8);
				controlPanel[8] = findViewById(R.id.Control_9);
				
				// The piece theme picks the strip images and the popup images as one set; any
				// value other than 1 to 3 uses the first set.
				int [] number_buttonlist = number_buttons1;
				int [] number_popupslist = number_popups1;
				
				if(mPieceSelection == 1) {
					number_buttonlist = number_buttons2;
					number_popupslist = number_popups2;
				} else if(mPieceSelection == 2) {
					number_buttonlist = number_buttons3;
					number_popupslist = number_popups3;
				} else if(mPieceSelection == 3) {
					number_buttonlist = number_buttons4;
					number_popupslist = number_popups4;
				}
				
				for(int index = 0; index < 9; ++index) {
					controlPanel[index].setImageResource(number_buttonlist[index]);
					((ImageView)findViewById(popupViews[index])).setImageResource(number_popupslist[index]);
				}

				findViewById(R.id.Control_Notes).setOnClickListener(mClickListener);			
				findViewById(R.id.Control_Clear).setOnClickListener(mClickListener);			
				findViewById(R.id.Control_Undo).setOnClickListener(mClickListener);			

				findViewById(R.id.Play_Puzzle).setOnClickListener(mClickListener);			
				findViewById(R.id.Puzzle_Prev).setOnClickListener(mClickListener);			
				findViewById(R.id.Puzzle_Next).setOnClickListener(mClickListener);			

				findViewById(R.id.Puzzle_Rewind).setOnClickListener(mClickListener);			
				findViewById(R.id.Puzzle_Forward).setOnClickListener(mClickListener);			

				findViewById(R.id.Difficulty1).setOnClickListener(mClickListener);			
				findViewById(R.id.Difficulty2).setOnClickListener(mClickListener);			
				findViewById(R.id.Difficulty3).setOnClickListener(mClickListener);			
				findViewById(R.id.Difficulty4).setOnClickListener(mClickListener);			
				findViewById(R.id.Difficulty5).setOnClickListener(mClickListener);			
				
				findViewById(R.id.ContinueButton).setOnClickListener(mClickListener);			
				findViewById(R.id.ExitButton).setOnClickListener(mClickListener);			

				((TextView)findViewById(R.id.puzzle_number)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.puzzle_difficulty)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.difficulty_title)).setTypeface(mChessFont, Typeface.BOLD);
				((Button)findViewById(R.id.Play_Puzzle)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.text1)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.text2)).setTypeface(mChessFont, Typeface.BOLD);
				((Button)findViewById(R.id.ContinueButton)).setTypeface(mChessFont, Typeface.BOLD);
				((Button)findViewById(R.id.ExitButton)).setTypeface(mChessFont, Typeface.BOLD);
                if(findViewById(R.id.ButtonMenu) != null)
					((Button)findViewById(R.id.ButtonMenu)).setTypeface(mChessFont, Typeface.BOLD);

				// A layout without a menu button keeps the toolbar up permanently; with one, the
				// toolbar shows on demand and takes turns with the banner.
				mActionBarAlwaysShown = true;
                if(findViewById(R.id.ButtonMenu) != null) {
					findViewById(R.id.ButtonMenu).setOnClickListener(mClickListener);			
    				mActionBarAlwaysShown = false;
                }

			    findViewById(R.id.new_record).setVisibility(View.INVISIBLE);

				mSudokuView = findViewById(R.id.sudoku);
				mSudokuLayout = findViewById(R.id.Sudoku_LinearLayout);
				mSudokuLayout.setStartInPreview(mPreviousGameplayWasPreview);
				mSudokuLayout.setOnTouchListener(null);
			    // Only when the toolbar comes and goes does touching the board or the puzzle
			    // buttons hide it.
			    if(!mActionBarAlwaysShown) {
					mSudokuView.setOnTouchListener(mActionBarClearOnTouchListener);
					findViewById(R.id.Play_Puzzle).setOnTouchListener(mActionBarClearOnTouchListener);
					findViewById(R.id.Puzzle_Prev).setOnTouchListener(mActionBarClearOnTouchListener);
					findViewById(R.id.Puzzle_Next).setOnTouchListener(mActionBarClearOnTouchListener);
					findViewById(R.id.Puzzle_Rewind).setOnTouchListener(mActionBarClearOnTouchListener);
					findViewById(R.id.Puzzle_Forward).setOnTouchListener(mActionBarClearOnTouchListener);
					findViewById(R.id.ContinueButton).setOnTouchListener(mActionBarClearOnTouchListener);
					findViewById(R.id.ExitButton).setOnTouchListener(mActionBarClearOnTouchListener);
			    } 
			    // The timer text view is passed only when timers are shown; the best-time text is
			    // hidden further down as well.
			    mSudokuView.initView(mActivityHandler,	mHideTimers ? null : (TextView) findViewById(R.id.text1), mShowAids, mSameNumbers, false, mBoardSelection, mPieceSelection, mStartWithFilledNotes, mClearNotesOnNumberEntry, mAlternativeInput);
				mSudokuView.setQuickNotes(mQuickNotes);

				int restoreDifficulty = 0;
				int restorePuzzle = 0;
				if(newValue == -1) { //if we start here from a back move, then try and open the current puzzle's saved game.
					restoreDifficulty = mCurrentDifficulty;
					restorePuzzle = mCurrentPuzzle;
				}
				
				// On success the puzzle the grid restored becomes the current one. Otherwise the
				// current puzzle, after an out-of-range pair is reset to 1, 1, is loaded from its
				// save slot or started fresh.
				if(restoreGame(restoreDifficulty, restorePuzzle)) {
					mCurrentDifficulty = mSudokuView.mCurrentDifficulty;
					mCurrentPuzzle = mSudokuView.mCurrentPuzzle;
				} else {                                               //if it fails, use the one from current state, reset to 1,1 if it's out of range.
					if(mCurrentDifficulty < 1 || mCurrentDifficulty > 5 || mCurrentPuzzle > 500 || mCurrentPuzzle < 1) {
						mCurrentDifficulty = 1;
						mCurrentPuzzle = 1;
					}
					
					loadPuzzleToPlay(mCurrentDifficulty, mCurrentPuzzle);
				}
				
				updateNotesButton();
				resetControls();
				
				((ImageButton)findViewById(R.id.Difficulty1)).setAlpha(mCurrentDifficulty == 1 ? 255 : 128);
				((ImageButton)findViewById(R.id.Difficulty2)).setAlpha(mCurrentDifficulty == 2 ? 255 : 128);
				((ImageButton)findViewById(R.id.Difficulty3)).setAlpha(mCurrentDifficulty == 3 ? 255 : 128);
				((ImageButton)findViewById(R.id.Difficulty4)).setAlpha(mCurrentDifficulty == 4 ? 255 : 128);
				((ImageButton)findViewById(R.id.Difficulty5)).setAlpha(mCurrentDifficulty == 5 ? 255 : 128);				
				
			    setupPuzzleInfoText();
			    
			    if(mHideTimers) {
					findViewById(R.id.text1).setVisibility(View.INVISIBLE);
			        findViewById(R.id.text2).setVisibility(View.INVISIBLE);
				}

				break;
			case SUDOKU_STATE_HELP:
				//setup help screen
				setContentView(R.layout.help);
				findViewById(R.id.ScrollView).requestFocus();
				findViewById(R.id.Help_ExitButton).setOnClickListener(mClickListener);			

				((Button)findViewById(R.id.Help_ExitButton)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.TextView01)).setTypeface(mChessFont);
				((TextView)findViewById(R.id.TextView02)).setTypeface(mChessFont);
				((TextView)findViewById(R.id.TextView03)).setTypeface(mChessFont);
				((TextView)findViewById(R.id.TextView04)).setTypeface(mChessFont);
				((TextView)findViewById(R.id.TextView05)).setTypeface(mChessFont);
				
				Linkify.addLinks((TextView)findViewById(R.id.TextView02), Linkify.ALL);
				break;
			case SUDOKU_STATE_SETTINGS:
				setContentView(R.layout.settings);
			    mShownEasyWarning = false; //clear easy warning
			    mShownBadComboWarning = false; //clear bad combo warning
				
				ViewGroup settingsLayout = findViewById(R.id.AIF_LinearLayout);	
				// The privacy text is 4/5 of the checkbox text size, light grey with a black
				// shadow, pinned bottom-right.
				float helpTextSize = ((TextView)findViewById(R.id.Settings_CheckBox01)).getTextSize() * 4 / 5;

		        TextView help = new TextView(this);
		        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		            FrameLayout.LayoutParams.WRAP_CONTENT,
		            FrameLayout.LayoutParams.WRAP_CONTENT
		        );
		        
		        params.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		        help.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		        help.setTextSize(TypedValue.COMPLEX_UNIT_PX, helpTextSize);
		        help.setTextColor(Color.LTGRAY);
		        help.setShadowLayer(1.5f, 1.0f, 1.0f, Color.BLACK);
		        help.setLayoutParams(params);
		        help.setTypeface(mChessFont, Typeface.BOLD);		        
		        
				// A text link for the paid version, a button otherwise; IsVersionPaid returns
				// false in this class, so the button form is used.
				boolean doLink = IsVersionPaid();
				
				if(doLink) {
			        createPrivacyLink(settingsLayout, help, false, false, false);
				} else {
					createPrivacyLink_Button(settingsLayout, help, false, false, false, Color.BLACK);
				}

				findViewById(R.id.Settings_CheckBox01).requestFocus();
				findViewById(R.id.Board).setOnClickListener(mClickListener);			
				findViewById(R.id.BoardArrowLeft).setOnClickListener(mClickListener);			
				findViewById(R.id.BoardArrowRight).setOnClickListener(mClickListener);			
				findViewById(R.id.Piece).setOnClickListener(mClickListener);			
				findViewById(R.id.PieceArrowLeft).setOnClickListener(mClickListener);			
				findViewById(R.id.PieceArrowRight).setOnClickListener(mClickListener);			
				findViewById(R.id.Settings_CheckBox01).setOnClickListener(mClickListener);			
				findViewById(R.id.Settings_CheckBox02).setOnClickListener(mClickListener);			
				findViewById(R.id.Settings_CheckBox03).setOnClickListener(mClickListener);			
				findViewById(R.id.Settings_CheckBox04).setOnClickListener(mClickListener);			
				findViewById(R.id.Settings_CheckBox05).setOnClickListener(mClickListener);			
				findViewById(R.id.Settings_CheckBox06).setOnClickListener(mClickListener);			
				findViewById(R.id.Settings_CheckBox07).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox08).setOnClickListener(mClickListener);			
				findViewById(R.id.Settings_CheckBox09).setOnClickListener(mClickListener);	
				findViewById(R.id.Settings_CheckBox10).setOnClickListener(mClickListener);			
				findViewById(R.id.Settings_CheckBox11).setOnClickListener(mClickListener);			
				findViewById(R.id.Settings_CheckBox12).setOnClickListener(mClickListener);			
				findViewById(R.id.Settings_ExitButton).setOnClickListener(mClickListener);			
				findViewById(R.id.Settings_RecommendButton).setOnClickListener(mClickListener);			
				
				((ImageButton)findViewById(R.id.Board)).setImageResource(boardButtons[mBoardSelection]);
				((ImageButton)findViewById(R.id.Piece)).setImageResource(pieceButtons[mPieceSelection]);

				((CheckBox)findViewById(R.id.Settings_CheckBox01)).setChecked(mSoundManager.mSfxOn);
				((CheckBox)findViewById(R.id.Settings_CheckBox02)).setChecked(mHideStatusBar);
				((CheckBox)findViewById(R.id.Settings_CheckBox03)).setChecked(mScreenTransitions);
				((CheckBox)findViewById(R.id.Settings_CheckBox04)).setChecked(mShowAids);
				((CheckBox)findViewById(R.id.Settings_CheckBox05)).setChecked(mQuickNotes);
				((CheckBox)findViewById(R.id.Settings_CheckBox06)).setChecked(mSameNumbers);
				((CheckBox)findViewById(R.id.Settings_CheckBox07)).setChecked(mFadeCompletedNumbers);
				((CheckBox)findViewById(R.id.Settings_CheckBox08)).setChecked(mScreenAlwaysOn);
				((CheckBox)findViewById(R.id.Settings_CheckBox09)).setChecked(mHideTimers);
				((CheckBox)findViewById(R.id.Settings_CheckBox10)).setChecked(mStartWithFilledNotes);
				((CheckBox)findViewById(R.id.Settings_CheckBox11)).setChecked(mClearNotesOnNumberEntry);
				((CheckBox)findViewById(R.id.Settings_CheckBox12)).setChecked(mAlternativeInput);

				// The xlarge layout drops the status-bar option.
				if(findViewById(R.id.xlarge_layout_tag) != null) {
					findViewById(R.id.Settings_CheckBox02).setVisibility(View.GONE);
				}		

				((Button)findViewById(R.id.Settings_ExitButton)).setTypeface(mChessFont, Typeface.BOLD);
				((Button)findViewById(R.id.Settings_RecommendButton)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox01)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox02)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox03)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox04)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox05)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox06)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox07)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox08)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox09)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox10)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox11)).setTypeface(mChessFont, Typeface.BOLD);
				((CheckBox)findViewById(R.id.Settings_CheckBox12)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.TextView01)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.TextView02)).setTypeface(mChessFont, Typeface.BOLD);
				((TextView)findViewById(R.id.TextView03)).setTypeface(mChessFont, Typeface.BOLD);
				
				// Without the Play Store, the recommend button is removed and the exit button
				// loses its margins.
				if(!mGooglePlayStoreInstalled) {
					findViewById(R.id.Settings_RecommendButton).setVisibility(View.GONE);
					LinearLayout.LayoutParams paramsX = (LinearLayout.LayoutParams)findViewById(R.id.Settings_ExitButton).getLayoutParams();
					paramsX.setMargins(0, 0, 0, 0);
					findViewById(R.id.Settings_ExitButton).setLayoutParams(paramsX);
				}
				break;
			case SUDOKU_STATE_CROSSPROM:
				setContentView(R.layout.crossprom_dynamic);
				// Continue on a launch-time visit, Back otherwise. After onCreate the stack holds
				// -1, and leaving the splash adds 0, giving 2 entries; a visit from gameplay finds
				// at least 3.
				if(mViewStackCurrent <= 2) {
					((TextView)findViewById(R.id.CrossProm_ExitButton)).setText(R.string.continue_message);
				} else {
					((TextView)findViewById(R.id.CrossProm_ExitButton)).setText(R.string.back);
				}

				crossPromButtons = new int[] {
					R.id.CrossPromImage01,
					R.id.CrossPromImage02,
					R.id.CrossPromImage03,
					R.id.CrossPromImage04,
					R.id.CrossPromImage05,
					R.id.CrossPromImage06,
					R.id.CrossPromImage07,
					R.id.CrossPromImage08,
					R.id.CrossPromImage09,
					R.id.CrossPromImage10,
					R.id.CrossPromImage11,
					R.id.CrossPromImage12
				};
				
				crossPromText = new int[] {
					R.id.CrossPromText01,
					R.id.CrossPromText02,
					R.id.CrossPromText03,
					R.id.CrossPromText04,
					R.id.CrossPromText05,
					R.id.CrossPromText06,
					R.id.CrossPromText07,
					R.id.CrossPromText08,
					R.id.CrossPromText09,
					R.id.CrossPromText10,
					R.id.CrossPromText11,
					R.id.CrossPromText12
				};
				
				crossPromTick = new int[] {
					R.id.CrossPromTick01,
					R.id.CrossPromTick02,
					R.id.CrossPromTick03,
					R.id.CrossPromTick04,
					R.id.CrossPromTick05,
					R.id.CrossPromTick06,
					R.id.CrossPromTick07,
					R.id.CrossPromTick08,
					R.id.CrossPromTick09,
					R.id.CrossPromTick10,
					R.id.CrossPromTick11,
					R.id.CrossPromTick12
				};
	
				crossPromSlots = new int[] {
					R.id.CrossPromImage01_holder,
					R.id.CrossPromImage02_holder,
					R.id.CrossPromImage03_holder,
					R.id.CrossPromImage04_holder,
					R.id.CrossPromImage05_holder,
					R.id.CrossPromImage06_holder,
					R.id.CrossPromImage07_holder,
					R.id.CrossPromImage08_holder,
					R.id.CrossPromImage09_holder,
					R.id.CrossPromImage10_holder,
					R.id.CrossPromImage11_holder,
					R.id.CrossPromImage12_holder
				};
				
				prepareMoreGamesLayout();
				
				if(findViewById(R.id.TextView02) != null) {
					((TextView)findViewById(R.id.TextView02)).setTypeface(mChessFont, Typeface.BOLD);
				}
				
				if(findViewById(R.id.CrossProm_ViewAll) != null) {
					((TextView)findViewById(R.id.CrossProm_ViewAll)).setTypeface(mChessFont, Typeface.BOLD);
					findViewById(R.id.CrossProm_ViewAll).setOnClickListener(mClickListener);			
				}
				
				((TextView)findViewById(R.id.CrossProm_ExitButton)).setTypeface(mChessFont, Typeface.BOLD);
				findViewById(R.id.CrossProm_ExitButton).setOnClickListener(mClickListener);			
				findViewById(R.id.CrossProm_ExitButton).requestFocus();
				break;
			case SUDOKU_STATE_SPLASH:
				//setup splash screen
				setContentView(R.layout.splash);
				// The demo grid gets a random board from the first three and a random piece set.
				Random random = new Random();
				
				//pick a random board and piece set for the splash grid.
				int boardRandom = random.nextInt(boardButtons.length - 2);
				int pieceRandom = random.nextInt(pieceButtons.length);
				
				mSudokuView = findViewById(R.id.sudoku);
			    mSudokuView.initView(mActivityHandler, null, false, false, false, boardRandom, pieceRandom, false, false, false);
			    mSudokuView.setUpNewGame(1, FIRST_DEMO_PUZZLE, true, false, false);			                

			    // The records are loaded only if their file opens; a missing file leaves the
			    // all-zero table from onCreate.
			    try {
			    	openFileInput(SAVED_RECORDS_NAME).close();
				    restoreRecords();
			    } catch(IOException ex) {
			    }
			    
				findViewById(R.id.ButtonPlay).requestFocus();
	
				((CheckBox)findViewById(R.id.Intro_CheckBox)).setChecked(mLastIntroSoundChoice);
				
		        createPrivacyLink((ViewGroup)findViewById(R.id.TextView01).getParent(), findViewById(R.id.TextView01), false, false, false);
		        
				if(findViewById(R.id.Intro_CheckBox) != null) {
					findViewById(R.id.Intro_CheckBox).setVisibility(View.INVISIBLE);
				}

				//set up logo click.
				if(findViewById(R.id.Logo) != null) {
					findViewById(R.id.Logo).setClickable(true);

					findViewById(R.id.Logo).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mSoundManager.playSound(SFX_SELECT);

				    		processViewAllGamesClick();
						}
					});
					     
				}
				
				((CheckBox)findViewById(R.id.Intro_CheckBox)).setTypeface(mChessFont, Typeface.BOLD);
				((Button)findViewById(R.id.ButtonPlay)).setTypeface(mChessFont, Typeface.BOLD);
				findViewById(R.id.ButtonPlay).setOnClickListener(mClickListener);			
				break;
		}
		
        MaterialToolbar myToolbar = findViewById(R.id.customToolbar);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false); //hide title.
            }
        }

        if(edgeToEdgeEnabled()) {
            LinearLayout baseLayout = findViewById(R.id.AIF_LinearLayout);
            if (baseLayout == null) {
                baseLayout = findViewById(R.id.Sudoku_LinearLayout);
            }
            if (baseLayout != null) {
                // The root gets the bar and cutout insets as padding, the ad container a matching
                // margin (64 dp more on xlarge), and the toolbar a 64 dp height plus the top
                // inset. E.g. at density 2.75, 64 dp is 176 px, and with a top inset of 80 px the
                // toolbar is 256 px tall.
                ViewCompat.setOnApplyWindowInsetsListener(baseLayout, (v, windowInsets) -> {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    // Apply the system bar and cutout insets as padding to the main layout.
                    v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

                    LinearLayout adcontainer = findViewById(R.id.adcontainer);

                    if(adcontainer != null) {
                        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) adcontainer.getLayoutParams();
                        int marginTop = insets.top;
                        if (findViewById(R.id.xlarge_layout_tag) != null) {
                            //extra 64dp offset on xlarge layouts.
                            marginTop += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
                        }
                        p.setMargins(insets.left, marginTop, insets.right, 0);
                        adcontainer.setLayoutParams(p);
                    }

                    if(myToolbar != null) {
                        int toolbarStandardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
                        ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) myToolbar.getLayoutParams();
                        toolbarParams.height = toolbarStandardHeight + insets.top; // Ensure standard height + status bar offset
                        myToolbar.setLayoutParams(toolbarParams);
                        myToolbar.setPadding(insets.left, insets.top, insets.right, 0);
                    }

                    // Consume the insets so they don't pass down to descendant views.
                    return WindowInsetsCompat.CONSUMED;
                });
                ViewCompat.requestApplyInsets(baseLayout);
            }
        }

		// The gameplay layout gets no interpolators; other stages get those loaded in onCreate.
		if((findViewById(R.id.Sudoku_LinearLayout)) != null) {
			((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).setActivityHandler(mActivityHandler);
			((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).setAnimationsActive(mScreenTransitions);
			((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).setInterpolators(null, null);
		} else if((findViewById(R.id.AIF_LinearLayout)) != null) {
			((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).setActivityHandler(mActivityHandler);
			((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).setAnimationsActive(mScreenTransitions);
			((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).setInterpolators(mInterp_in, mInterp_out);
		} 
			
		// Every stage starts with the toolbar hidden, and HideActionBar(false) does not bring the
		// banner back.
		HideActionBar(false);
	}










	/**
	 * Opens a puzzle for play. A matching save slot restores its board and time, unless that board
	 * is already finished, in which case the puzzle starts again. No slot means a fresh start. The
	 * fourth argument of setUpNewGame is whether the puzzle has a best time.
	 */
	public void loadPuzzleToPlay(int mDifficulty, int mPuzzle)
	{
		// check existing games to see if we have one for the current puzzle
		int index = -1;
		for (int i=0;i<MAX_SAVED_GAMES;i++)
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
			if (mSudokuView.isGameOver())
			{
				mSudokuView.setUpNewGame(mCurrentDifficulty, mCurrentPuzzle, false, (mBestTimes[mDifficulty - 1][mPuzzle - 1] > 0), mStartWithFilledNotes);
			}
		}
	}


	/**
	 * Asks the toolbar to rebuild its menu, so onPrepareOptionsMenu reflects the latest state; the
	 * result is always false.
	 */
	public boolean InvalidateActionBar()
	{
		if (findViewById(R.id.customToolbar) != null)
		{
			if (getSupportActionBar() != null)
			{
				getSupportActionBar().invalidateOptionsMenu();
			}
		}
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

	/**
	 * Shows the toolbar only on play and stats. jobsAd true is ignored unless the toolbar always
	 * shows. When it does not always show, the banner ads are killed while the toolbar is up.
	 */
	@Override
	public void ShowActionBar(boolean jobsAd)
	{
		if ((jobsAd == false) || (mActionBarAlwaysShown == true) )
		{
			// only in the game (4) and stats (5) stages
			if ((mAppState == SUDOKU_STATE_GAMEPLAY) || (mAppState == SUDOKU_STATE_STATS))
			{
				if (findViewById(R.id.customToolbar) != null)
				{
					findViewById(R.id.customToolbar).setVisibility(View.VISIBLE);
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

	/**
	 * Hides the toolbar and the blocker view. With jobsAd true on the play screen the banner ad is
	 * set up again, so toolbar and banner take turns.
	 */
	@Override
	public void HideActionBar(boolean jobsAd)
	{
		View materialBar = findViewById(R.id.customToolbar);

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
		if ((mAppState == SUDOKU_STATE_GAMEPLAY) && (jobsAd == true))
		{
			SetupBannerAd(findViewById(R.id.adcontainer), false);
		}
	}


	/**
	 * Edge-to-edge from Android 11 (API 30).
	 */
	public boolean edgeToEdgeEnabled()
	{
		if (HelperAPIs.getAndroidVersion() >= Build.VERSION_CODES.R)
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Sets up the window before super.onCreate, sorts the screen into size and aspect buckets,
	 * loads the sounds, allocates the best-times table and save slots, and reads the settings. It
	 * then bumps the run count, applies the status-bar and keep-screen-on choices, queues the
	 * one-off launch dialogs, and opens the splash stage.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so it applies from the first content view.
		setTheme(R.style.ParchmentTheme_Holo);
		if (edgeToEdgeEnabled())
		{
			// for android 11 etc
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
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
			WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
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

		if (HelperAPIs.getAndroidVersion() >= Build.VERSION_CODES.ECLAIR_MR1)
		{
			mInterp_in = AnimationUtils.loadInterpolator(this, R.anim.interp_in);
			mInterp_out = AnimationUtils.loadInterpolator(this, R.anim.interp_out);
		}



		// From Android 11 the window's current bounds give the size; older versions use the
		// default display's metrics.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			Rect windowBounds = getWindowManager().getCurrentWindowMetrics().getBounds();

			mScreenSize[0] = windowBounds.width();
			mScreenSize[1] = windowBounds.height();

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


		// E.g. 1080 x 2340 gives 2.17, long, and 1200 x 1600 gives 1.33, short. A landscape window
		// gives a ratio below 1 and counts as short.
		float screenRatio = (float)mScreenSize[1] / (float)mScreenSize[0];
		mGeneralScreenAspect = SCREEN_ASPECT_MEDIUM;

		if (screenRatio <= 1.4f)
		{
			// wide screen
			mGeneralScreenAspect = SCREEN_ASPECT_SHORT;
		}
		else if (screenRatio >= 1.6f)
		{
			// tall screen
			mGeneralScreenAspect = SCREEN_ASPECT_LONG;
		}

		// E.g. 1080 x 2340 px at 420 dpi gives 2.57 by 5.57 in, about 6.1 in diagonally, so the
		// size bucket is large.
		float widthInches = mScreenSize[0] / getResources().getDisplayMetrics().xdpi;
		float heightInches = mScreenSize[1] / getResources().getDisplayMetrics().ydpi;
		diagonalInches = (float) Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

		mGeneralScreenSize = SCREEN_SIZE_MEDIUM;

		if (diagonalInches < 3.4f)
		{
			mGeneralScreenSize = SCREEN_SIZE_SMALL;
		}
		else if (diagonalInches > 4.5f)
		{
			mGeneralScreenSize = SCREEN_SIZE_LARGE;
		}

		mConfigScreenSize = HelperAPIs.getConfigScreenSize(this);


		{
			// Loads every effect into the slot of the same index, ready for the SFX_* constants.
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
			mBestTimes[i] = new int[MAX_PUZZLES_PER_DIFFICULTY]; // 0 for not set
			for (int t = 0; t < MAX_PUZZLES_PER_DIFFICULTY; t++)
			{
				mBestTimes[i][t] = 0;
			}
		}

		// All ten save slots start empty (puzzle and difficulty 0) with board buffers allocated,
		// so GetBoardOnly and restoreGame can fill them.
		mNextSaveSlot = 0;
		mSavedGameLevels = new int[MAX_SAVED_GAMES];
		mSavedGameDifficulties = new int[MAX_SAVED_GAMES];
		mSavedTimes = new int[MAX_SAVED_GAMES];
		mSavedGames = new byte[MAX_SAVED_GAMES][];
		for (int i=0;i<MAX_SAVED_GAMES;i++)
		{
			mSavedGameLevels[i] = 0;
			mSavedGameDifficulties[i] = 0;
			mSavedTimes[i] = 0;
			mSavedGames[i] = new byte[810];
		}



		// get saved settings
		SharedPreferences preferences = this.getSharedPreferences(SUDOKU_PREFS_NAME, MODE_PRIVATE);

		// The status bar defaults to hidden except on large screens.
		mHideStatusBar = preferences.getBoolean("statusBar", (mGeneralScreenSize != SCREEN_SIZE_LARGE));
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
		// The default -2 becomes -1 after the increment below, marking the first launch.
		mRunCount = preferences.getInt("runCount", -2);

		// do aifbase settings afterwards
		loadSettings_Base(preferences);


		// The count is incremented here but stored only when saveSettings runs, e.g. from onPause.
		mRunCount++;


		mChessFont = Typeface.createFromAsset(getAssets(),"Chantelli_Antiqua.ttf");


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

		// The new-version dialog is queued one second after launch. On a first launch the id is
		// marked seen at once instead.
		boolean showingVersionDialog = false;
		if ((mVersionDialogDoneUpTo < CURRENT_VERSION_DIALOG_ID) && (mRunCount >= 0))
		{
			// updated... show new version dialog
			mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SUDOKU_SHOW_NEW_FEATURE), 1000);
			showingVersionDialog = true;
		}
		else
		{
			mVersionDialogDoneUpTo = CURRENT_VERSION_DIALOG_ID;
		}

		// While the new-version dialog is due, keep-screen-on is not applied this launch and its
		// warning is not queued.
		if ((mScreenAlwaysOn) && (!showingVersionDialog))
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			if (mShowScreenWarning)
			{
				mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_SCREEN_WARNING), 1000);
			}

		}



		// always start in stage 0
		changeCurrentStage_Final(SUDOKU_STATE_SPLASH);

		// Tells the base class whether this is the first launch.
		AfterOnCreate((mRunCount == -1), false);

	}

    @Override
    protected void onStart() { super.onStart(); }

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Saves settings, records and the game, stops auto-scroll, and stops an unfinished game's
	 * timer. mIsPaused then blocks resize handling until onResume.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		stopScrollingTimer();
		saveALL();

		mIsPaused = true;

		// game stage
		if ((mSudokuView != null) && (mAppState == SUDOKU_STATE_GAMEPLAY))
		{
			if (mSudokuView.isGameOver() == false)
			{
				mSudokuView.stopTimer();
			}
		}

	}

	/**
	 * On the splash, any dialogs left from an earlier stage are removed. An unfinished game
	 * resumes its stage logic and, outside preview, its timer.
	 */
	@Override
	protected void onResume()
	{
		if (mAppState == SUDOKU_STATE_SPLASH)
		{
			removeDialog(SUDOKU_DIALOG_RECOMMEND_WARNING);
			removeDialog(SUDOKU_DIALOG_SPLAT_CONFIRM);
			removeDialog(SUDOKU_DIALOG_RESET_CONFIRM);
			removeDialog(SUDOKU_DIALOG_DISABLE_QUICKNOTES_CONFIRM);
			removeDialog(SUDOKU_DIALOG_QUICKNOTES_ONEOFF);
			removeDialog(SUDOKU_DIALOG_SCREEN_WARNING);
			removeDialog(SUDOKU_DIALOG_SCREEN_WARNING_CHOICE);
			removeDialog(SUDOKU_DIALOG_VERSION_POPUP);
			removeDialog(SUDOKU_DIALOG_RESET_STATS);
		}

		// game stage
		if ((mSudokuView != null) && (mIsPaused) && (mAppState == SUDOKU_STATE_GAMEPLAY) && (mSudokuView.isGameOver() == false))
		{
			mIsPaused = false;
			processNextGameStage();
			if (!mSudokuView.m_inPreviewMode)
			{
				mSudokuView.startTimer();
			}
		}


		mIsPaused = false;

		super.onResume();

	}
	/**
	 * Releases the current stage's views and listeners before the activity goes.
	 */
	@Override
	protected void onDestroy() {
		cleanUpStage(mAppState);

		super.onDestroy();
	}

	/** gets byte array from integer */
	public static final byte[] intToByteArray(int value) {
		// Big-endian: 62499 (0xF423) becomes {0, 0, 0xF4, 0x23}.
		return new byte[] {
				(byte)(value >>> 24),
				(byte)(value >>> 16),
				(byte)(value >>> 8),
				(byte)value};
	}

	/** gets integer from byte array */
	public static final int byteArrayToInt(byte [] b) {
		// Inverse of intToByteArray. The first byte is not masked, so its sign carries into the
		// result; e.g. four 0xFF bytes read back as -1.
		return (b[0] << 24)
				+ ((b[1] & 0xFF) << 16)
				+ ((b[2] & 0xFF) << 8)
				+ (b[3] & 0xFF);
	}


	/**
	 * Stream layout: one version byte (1), then 5 x 1010 big-endian ints in difficulty-then-puzzle
	 * order, 20201 bytes in all. The stream is closed here. A null stream writes nothing and still
	 * returns true.
	 */
	@Override
	public boolean saveStatsToStream(OutputStream fos)
	{
		// write records here
		if (fos != null)
		{
			try
			{
				int headerValue = 1; // data version number

				// write(int) emits only the low byte.
				fos.write(headerValue);

				for (int i = 0; i < 5; i++)
				{
					for (int t = 0; t < MAX_PUZZLES_PER_DIFFICULTY; t++)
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
	
	/**
	 * Reads the format saveStatsToStream writes. With validate on, a version byte outside 0 to 1
	 * or any negative time rejects the stream and leaves mBestTimes unchanged. On the stats screen
	 * the new table is shown and saved.
	 */
	@Override
	public boolean loadStatsFromStream(InputStream fis, boolean validate)
	{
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

				// A version above 1, which gets this far only without validation, skips the table
				// and keeps the current times.
				if (headerBytes[0] > 1)
				{
					allDone = true;
				}
					if (allDone == false)
					{
						// Read into a new table, which replaces the best times only once every
						// entry has passed, so a bad stream leaves them as they were.
						int[][] bestTimes = new int[5][MAX_PUZZLES_PER_DIFFICULTY];
						for (int i = 0; i < 5; i++)
						{
							for (int t = 0; t < MAX_PUZZLES_PER_DIFFICULTY; t++)
							{
								fis.read(intBytes);
								bestTimes[i][t] = byteArrayToInt(intBytes);

								if (validate)
								{
									if (bestTimes[i][t] < 0)
									{
										return false;
									}
								}
							}
						}
						mBestTimes = bestTimes;
					}

				fis.close();

				// stats stage
				if (mAppState == SUDOKU_STATE_STATS)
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
			finally
			{
				// closes the stream on the early returns too; a second close does nothing
				try { fis.close(); } catch (IOException e) {}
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
	 * Writes every setting under the key onCreate reads, plus the base class's settings.
	 */
	public void saveSettings()
	{
		// store settings
		SharedPreferences preferences = this.getSharedPreferences(SUDOKU_PREFS_NAME, MODE_PRIVATE);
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


		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * Saves settings and records, and returns only saveGame's result.
	 */
	public boolean saveALL ()
	{
		saveSettings();
		saveRecords();
		return saveGame();
	}

	/**
	 * Returns true once the file opens; saveStatsToStream writes and closes it.
	 */
	public boolean saveRecords()
	{
		try {
			FileOutputStream fos = openFileOutput(SAVED_RECORDS_NAME, Context.MODE_PRIVATE);

			this.saveStatsToStream(fos);
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Saves only on the play screen with a savable grid, and otherwise reports success. The board
	 * goes into its existing slot or the next ring slot, the whole boards file is rewritten, and
	 * then the in-progress game file is written, or deleted when the game is over or the grid
	 * reports isTimeToChopHistory. False means a write failed.
	 */
	public boolean saveGame()
	{

		// only save while in the game stage
		if (mAppState == SUDOKU_STATE_GAMEPLAY)
		{
			if (mSudokuView != null)
			{
				if (mSudokuView.IsGameSavableNow())
				{
					// E.g. puzzle 12 of difficulty 2 already in slot 6 overwrites slot 6. A new
					// puzzle with mNextSaveSlot 9 takes slot 9, and the next new one wraps to 0.
					int index = mNextSaveSlot;
					boolean foundIndex = false;
					for (int i = 0; i < MAX_SAVED_GAMES; i++)
					{
						if ((mSavedGameLevels[i] == mSudokuView.mCurrentPuzzle) && (mSavedGameDifficulties[i] == mSudokuView.mCurrentDifficulty))
						{
							index = i;
							foundIndex = true;
							break;
						}
					}

					if (foundIndex == false)
					{
						// move to next slot
						mNextSaveSlot++;
						if (mNextSaveSlot >= MAX_SAVED_GAMES)
						{
							mNextSaveSlot = 0;
						}
					}

					// Clamps the slot index to 0 to 9 before it indexes the slot arrays.
					index = Math.min(9, index);
					index = Math.max(0, index);
					mSavedGameLevels[index] = mSudokuView.mCurrentPuzzle;
					mSavedGameDifficulties[index] = mSudokuView.mCurrentDifficulty;
					mSavedTimes[index] = (int)mSudokuView.mTimeIntoPuzzle;
					mSudokuView.GetBoardOnly(mSavedGames[index]);


					// now write to disk
					try
					{
						// Boards file: version byte 1, the next-slot byte, then for each of the
						// ten slots the puzzle, difficulty and time as 4-byte big-endian ints
						// followed by the board bytes. With 810-byte boards that is 2 + 10 x 822 =
						// 8222 bytes. restoreGame reads it in the same order.
						FileOutputStream fos = openFileOutput(SAVED_BOARDS_NAME, Context.MODE_PRIVATE);

						int headerValue = 1; // version

						fos.write(headerValue);
						fos.write(mNextSaveSlot);

						for (int i = 0; i < MAX_SAVED_GAMES; i++)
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



					// A finished game, or one the grid says needs its history cut, keeps only the
					// slot; the in-progress file is deleted.
					if ((mSudokuView.isGameOver() == false) && (mSudokuView.isTimeToChopHistory() == false))
					{
						// save current game
						try {
							FileOutputStream fos = openFileOutput(SAVED_GAME_NAME, Context.MODE_PRIVATE);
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
						deleteFile(SAVED_GAME_NAME);
					}


					// finished if saving but no current game is open... no error
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * Reloads mBestTimes from the records file without validation; a missing file is only logged.
	 */
	public boolean restoreRecords()
	{
		try {
			FileInputStream fis = openFileInput(SAVED_RECORDS_NAME);

			this.loadStatsFromStream(fis, false);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}


    @Override
    public int Get_AdContainerID() {
        return R.id.adcontainer;
    }

    protected void processStatsAtEndOfGame(boolean DisplayGameStatusDialog, boolean notbackground)
    {
    }

    @Override
    public int GetDialogBackground()
    {
        return R.drawable.dialog_permissions;
    }

    @Override
    public int GetDialogStyle()
    {
        return R.style.PlaqueTheme;
    }

    /*--------------------------------------------------------------------------
	 purpose: Pass back a custom please wait dialog message color
	--------------------------------------------------------------------------*/
    @Override
    public int Get_ColourForPleaseWait()
    {
        return Color.WHITE;
    }

    @Override
    public boolean ThisAppForcesNonPersonalisedAds() { return false; }

    /*--------------------------------------------------------------------------
	 purpose: Reload the saved boards and the saved game
	 returns: false if the saved game could not be restored
	 notes: only does anything while mAppState is 4 and the grid view exists
	 --------------------------------------------------------------------------*/
    public boolean restoreGame(int restoreDifficulty, int restorePuzzle)
    {
        // Outside play, or without a grid view, this reports true without reading. Either file
        // missing returns false. Otherwise the boards file refills the save slots first, and then
        // the grid view restores the game file.
        if(mAppState == SUDOKU_STATE_GAMEPLAY && mSudokuView != null)
        {
            FileInputStream boardsStream = null, gameStream = null;
            try
            {
                // saved boards: two header bytes, then level, difficulty, time and board for each of ten slots
                boardsStream = openFileInput(SAVED_BOARDS_NAME);
                if(boardsStream != null)
                {
                    byte[] intBuffer = new byte[4];
                    byte[] headerByte = new byte[1];
                    byte[] slotByte = new byte[1];
                    boardsStream.read(headerByte);
                    boardsStream.read(slotByte);
                    // The stored slot byte becomes the next ring slot, so new puzzles continue the
                    // rotation where the last session stopped.
                    mNextSaveSlot = slotByte[0];
                    for(int slot = 0; slot < MAX_SAVED_GAMES; slot++)
                    {
                        boardsStream.read(intBuffer);
                        mSavedGameLevels[slot] = byteArrayToInt(intBuffer);
                        boardsStream.read(intBuffer);
                        mSavedGameDifficulties[slot] = byteArrayToInt(intBuffer);
                        boardsStream.read(intBuffer);
                        mSavedTimes[slot] = byteArrayToInt(intBuffer);
                        boardsStream.read(mSavedGames[slot]);
                    }
                    boardsStream.close();
                }
                gameStream = openFileInput(SAVED_GAME_NAME);
                if(gameStream != null)
                {
                    // -1 from the grid marks an unusable save, which is deleted. 0 keeps the file,
                    // and a restored pair outside 1 to 5 and 1 to 500 is deleted. All three cases
                    // return false.
                    int result = mSudokuView.RestoreSavedGame(gameStream, restoreDifficulty, restorePuzzle);
                    if(result == -1)
                    {
                        // unusable save, throw it away
                        deleteFile(SAVED_GAME_NAME);
                        gameStream.close();
                        return false;
                    }
                    if(result == 0)
                    {
                        gameStream.close();
                        return false;
                    }
                    if(mSudokuView.mCurrentDifficulty >= 1 && mSudokuView.mCurrentDifficulty <= 5
                            && mSudokuView.mCurrentPuzzle <= 500 && mSudokuView.mCurrentPuzzle >= 1)
                    {
                        gameStream.close();
                        return true;
                    }
                    // restored difficulty or puzzle out of range
                    deleteFile(SAVED_GAME_NAME);
                    gameStream.close();
                    return false;
                }
                return true;
            }
            catch(FileNotFoundException e)
            {
            }
            catch(IOException e)
            {
                e.printStackTrace();
                // a failed read leaves its stream open; a second close does nothing
                try { if (boardsStream != null) boardsStream.close(); if (gameStream != null) gameStream.close(); } catch(IOException e2) {}
            }
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Start Helper Methods
    // ---------------------------------------------------------------------------------------------

    private void pushViewStack(int value)
    {
        // A push beyond 20 entries is dropped, so the oldest stages are kept.
        if(mViewStackCurrent < mViewStackContents.length)
        {
            mViewStackContents[mViewStackCurrent] = value;
            mViewStackCurrent++;
        }
    }

    private int popViewStack()
    {
        // An empty stack returns -1, which changeCurrentStage_Final treats as leaving the app.
        if(mViewStackCurrent > 0)
        {
            mViewStackCurrent--;
            return mViewStackContents[mViewStackCurrent];
        }
        return -1;
    }

    @Override
    public long GetPKID()
    {
        return 0xffFFffFFL; // 4294967295
    }

    @Override
    public int GetAIFNET_Default_StartPop() {
        return 50;
    }

    @Override
    public int GetAIFNET_Default_Pop() {
        return 50;
    }

    @Override
    public boolean DoPrivacyPolicy() { return true; }

    @Override
    public boolean UsesCloudSave() {
        return false;
    }

    public boolean UsesMultiplayer() {
        return false;
    }

    public String Get_MMTrackingID() {
        return null;
    }

    @Override
    public int getGameSpecificHardcodedPushes(String caller)
    {
        return 0;
    }

    @Override
    public boolean NeedsLicenceCheck()
    {
        return false;
    }

    @Override
    public boolean IsVersionPaid()
    {
        return false;
    }

    @Override
    public boolean IsAmazonVersion()
    {
        return false;
    }

    @Override
    public void PrepareDialogReminder()
    {
    }

    /**
     * Always allows leaving; the result code is ignored.
     */
    public boolean testLeaveGame(int ResultCode)
    {
        return true;
    }

    @Override
    public boolean isDebugBuild_DoNotUseOutsideOfDefinition()
    {
        return false;
    }

    /**
     * Plays the short effects through one SoundPool on the music stream, scaled by that stream's
     * current volume; mSfxOn mutes all playback. initSounds must run before addSound and
     * playSound.
     */
    public class SoundManager
    {
        private SoundPool mSoundPool;
        private AudioManager mAudioManager;
        private Context mContext;
        private int[] mLoadedSFXIDs;
        public boolean mSfxOn;

        public void initSounds(Context theContext, int NumSounds)
        {
            mContext = theContext;
            // At most four effects sound at once.
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            mLoadedSFXIDs = new int[NumSounds];
        }

        public void addSound(int soundPosition, int sfxID)
        {
            // Stores the pool's sound id at the caller's index, which the SFX_* constants then
            // address.
            mLoadedSFXIDs[soundPosition] = mSoundPool.load(mContext, sfxID, 1);
        }

        public void playSound(int sound)
        {
            if(mSfxOn)
            {
                float volume;

                // Volume is the music stream's current level over its maximum; e.g. 10 of 15 gives
                // 0.67, or 0.22 for the two quieter sounds.
                volume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if(sound == SFX_PIECEDROP || sound == SFX_SELECT)
                { // the select and piece-drop sounds play at a third of the volume
                    volume /= 3.0f;
                }

                mSoundPool.play(mLoadedSFXIDs[sound], volume, volume, 1, 0, 1f);
            }
        }

        public void playLoopedSound(int sound)
        {
            if(mSfxOn)
            {
                float volume;

                volume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // A loop count of -1 repeats the sound indefinitely.
                mSoundPool.play(mLoadedSFXIDs[sound], volume, volume, 1, -1, 1f);
            }
        }

        public void increaseVolume()
        {
            if(mAudioManager != null)
            {
                // Raises the music stream, the one the effects play on, by one step and shows the
                // system volume UI.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
        }

        public void decreaseVolume()
        {
            if(mAudioManager != null)
            {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
        }
    }
}
