package uk.co.zalnovik.sudokufree;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ScrollView;

import uk.co.zalnovik.aifbase.AIFBase;

public class SudokuFreeActivity extends AIFBase {
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // placeholder

    private static final String MOPUB_ID = "YOUR_MOPUB_ID";
    private static final String MOPUB_ID_LARGE = "YOUR_MOPUB_ID_LARGE";

	//------------------------------------------------------------------------
    private static final String GAME_FILE_PAID = "Sudoku.stats";
    private static final String GAME_FILE_FREE = "SudokuFree.stats";
    
    private static final String AIF_FOLDER = "AI Factory Stats";
    
    private static final int MAX_SAVED_GAMES = 10;
    
    private static final String SUDOKU_PREFS_NAME = "sudoku-prefs";
    private static final String SAVED_GAME_NAME = "sudoku-savegame.save";
    private static final String SAVED_RECORDS_NAME = "sudoku-saverecords.save";
    private static final String SAVED_BOARDS_NAME = "sudoku-savedboards.save";

    private static final int SUDOKU_STATE_SPLASH = 0;
    private static final int SUDOKU_STATE_CROSSPROM = 1;
    private static final int SUDOKU_STATE_SETTINGS = 2;
    private static final int SUDOKU_STATE_HELP = 3;
    private static final int SUDOKU_STATE_GAMEPLAY = 4;
    private static final int SUDOKU_STATE_STATS = 5;

    /**
     * Only the values matter, and they must stay distinct; 5 and 10 are not used.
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
    
    private static final int CURRENT_VERSION_DIALOG_ID = 4;
    
    /**
     * Kept in ascending order.
     */
    private static final int ratingMessageThresholds[] = {2, 6, 15, 30};

    public static final byte SAVE_VERSION_NUMBER_RECORDS = 1;
    public static final byte SAVE_VERSION_NUMBER_BOARDS = 1;

    /**
     * These message codes must stay distinct from one another.
     */
    public static final int MESSAGE_SHOW_SCREEN_WARNING = 994;
    public static final int MESSAGE_SUDOKU_PREV_PUZZLE_ANIM_DONE = 997;
    public static final int MESSAGE_SUDOKU_NEXT_PUZZLE_ANIM_DONE = 996;
    
    public static final int MESSAGE_SUDOKU_SHOW_NEW_FEATURE = 993;
    public static final int MESSAGE_SUDOKU_SHOW_PAID_THANKYOU = 992;
	public static final int MESSAGE_SHOW_SQUARE_AD = 999;

    public static final int DEMO_PUZZLES = 4; 
    public static final int FIRST_DEMO_PUZZLE = 495;
    public static final int MAX_PUZZLES_PER_DIFFICULTY = 1010;

    private static final int MAX_STACK_ENTRIES = 20;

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
     * Indexed by the SFX_ constants, so entry order must match their values 0 to 6.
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
     * Five board drawables.
     */
    private static final int[] boardButtons = {
        R.drawable.src_board1,
        R.drawable.src_board2,
        R.drawable.src_board3,
        R.drawable.src_board4,
        R.drawable.src_board5,
    };

    /**
     * Four piece drawables.
     */
    private static final int[] pieceButtons = {
        R.drawable.src_piece1,
        R.drawable.src_piece2,
        R.drawable.src_piece3,
        R.drawable.src_piece4,
    };

    /**
     * Each number array holds nine entries, indices 0 to 8, in the same order as popupViews.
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

    /**
     * Nine entries, in the same order as the number button and popup arrays.
     */
    private static final int[] popupViews = {
        R.id.Chosen1, R.id.Chosen2, R.id.Chosen3,
        R.id.Chosen4, R.id.Chosen5, R.id.Chosen6,
        R.id.Chosen7, R.id.Chosen8, R.id.Chosen9,
    };

    /**
     * Each of these three arrays holds five view ids.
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

    private byte[][] mSavedGames;
    private int[] mSavedGameDifficulties;
    private int[] mSavedGameLevels;
    private int[] mSavedTimes;
    private byte mNextSaveSlot;
    private int[][] mBestTimes;
    
    private int mCurrentDifficulty;
    private int mCurrentPuzzle;
    private int mRunCount;	
    private int mRatingMessageCounter;
    private float diagonalInches;
    
	//------------------------------------------------------------------------
	// Settings
	//

    private boolean mSameNumbers;
    private boolean mClearNotesOnNumberEntry;
    private boolean mShowScreenWarning;
    private boolean mStartWithFilledNotes;
    private boolean mShowAids;
    private boolean mQuickNotes;
    private boolean mQuickNotesMessageDone;
    private boolean mShownHintHelp;
    private boolean mFadeCompletedNumbers;
    private boolean mHideStatusBar;
    private boolean mHideTimers;
    private int mMoveToAfterDismissLayout;
	private boolean mScreenTransitions;
    private boolean mAlternativeInput;
    private boolean mScreenAlwaysOn;
    
	//------------------------------------------------------------------------
    /**
     * Tracks what the next animation that finishes is supposed to do
     */
    private int mAnimListenerMode;
    
    private int mBoardSelection;
    private int mPieceSelection;
    
    private int mVersionDialogDoneUpTo;

	//------------------------------------------------------------------------
	private boolean mLastIntroSoundChoice;

	/**
	 * Values rise with screen size.
	 */
	private static final int SCREEN_SIZE_SMALL = 0;
	private static final int SCREEN_SIZE_MEDIUM = 1;
	private static final int SCREEN_SIZE_LARGE = 2;

	/**
	 * Values rise with aspect length.
	 */
	private static final int SCREEN_ASPECT_SHORT = 0;
	private static final int SCREEN_ASPECT_MEDIUM = 1;
	private static final int SCREEN_ASPECT_LONG = 2;

	private static final boolean VERSION_FOR_AMAZON = false;		// Settings about which version to build
	private static final boolean VERSION_VANILLA = false;
	
	private static final boolean PRIVACY_POLICY = true;

 

     Animation.AnimationListener animationListener_NewRecord = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
        	View v = findViewById(R.id.new_record);
        	// findViewById returns null when the current layout has no new_record view, so the end
        	// of the animation is then ignored.
        	if (v == null) return;
            
    		// The animation is cleared before hiding so the view ends up invisible and no longer
    		// animated.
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
	private Runnable mUpdateTimeTask = new Runnable() {
	    public void run() {
	    	// Scroll step in pixels scales with density; when it would be under one pixel it is
	    	// raised to 1 and the interval doubled to 100 ms. For example, density 1.5 gives 0.75,
	    	// so 1 px every 100 ms; density 4 gives 2 px every 50 ms.
	    	float dy = mDensityScale * 0.5f;
	    	int time = 50;
	    	if (dy < 1) {
	    		dy = 1;
	    		time = 100;
	    	}

            ScrollView sv = (ScrollView) findViewById(R.id.ScrollView);
            if (sv != null) {
                // The int cast truncates, so at density 3 the 1.5 px step moves only 1 px per
                // tick.
                sv.smoothScrollTo(0, (int) (sv.getScrollY() + dy));
            }
            
            // Re-posts itself on every run, even when the ScrollView is absent, so scrolling
            // continues until this Runnable is removed from mScrollTimerHandler.
            mScrollTimerHandler.postDelayed(this, time);
	    }
	};
}
