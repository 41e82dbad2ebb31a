package uk.co.zalnovik.sudokufree;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.MaterialToolbar;
import java.io.FileNotFoundException;
import java.util.Random;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.fireballUI.HelperAPIs;

public class SudokuFreeActivity extends AIFBase {

	private static final int[] boardButtons = new int[] {
			R.drawable.src_board1,
			R.drawable.src_board2,
			R.drawable.src_board3,
			R.drawable.src_board4,
			R.drawable.src_board5
	};		

	private static final int[] pieceButtons = new int[] {
			R.drawable.src_piece1,
			R.drawable.src_piece2,
			R.drawable.src_piece3,
			R.drawable.src_piece4
	};		

	public static final int[] number_buttons1 = new int[] {
    	R.drawable.list1_1,
    	R.drawable.list1_2,
    	R.drawable.list1_3,
    	R.drawable.list1_4,
    	R.drawable.list1_5,
    	R.drawable.list1_6,
    	R.drawable.list1_7,
    	R.drawable.list1_8,
    	R.drawable.list1_9
    };		
	
	public static final int[] number_buttons2 = new int[] {
    	R.drawable.list2_1,
    	R.drawable.list2_2,
    	R.drawable.list2_3,
    	R.drawable.list2_4,
    	R.drawable.list2_5,
    	R.drawable.list2_6,
    	R.drawable.list2_7,
    	R.drawable.list2_8,
    	R.drawable.list2_9
    };		
	
	public static final int[] number_buttons3 = new int[] {
    	R.drawable.list3_1,
    	R.drawable.list3_2,
    	R.drawable.list3_3,
    	R.drawable.list3_4,
    	R.drawable.list3_5,
    	R.drawable.list3_6,
    	R.drawable.list3_7,
    	R.drawable.list3_8,
    	R.drawable.list3_9
    };		
	
	public static final int[] number_buttons4 = new int[] {
    	R.drawable.list4_1,
    	R.drawable.list4_2,
    	R.drawable.list4_3,
    	R.drawable.list4_4,
    	R.drawable.list4_5,
    	R.drawable.list4_6,
    	R.drawable.list4_7,
    	R.drawable.list4_8,
    	R.drawable.list4_9
    };		
    
	public static final int[] number_popups1 = new int[] {
    	R.drawable.popup1_1,
    	R.drawable.popup1_2,
    	R.drawable.popup1_3,
    	R.drawable.popup1_4,
    	R.drawable.popup1_5,
    	R.drawable.popup1_6,
    	R.drawable.popup1_7,
    	R.drawable.popup1_8,
    	R.drawable.popup1_9
    };		
	
	public static final int[] number_popups2 = new int[] {
    	R.drawable.popup2_1,
    	R.drawable.popup2_2,
    	R.drawable.popup2_3,
    	R.drawable.popup2_4,
    	R.drawable.popup2_5,
    	R.drawable.popup2_6,
    	R.drawable.popup2_7,
    	R.drawable.popup2_8,
    	R.drawable.popup2_9
    };		
	
	public static final int[] number_popups3 = new int[] {
    	R.drawable.popup3_1,
    	R.drawable.popup3_2,
    	R.drawable.popup3_3,
    	R.drawable.popup3_4,
    	R.drawable.popup3_5,
    	R.drawable.popup3_6,
    	R.drawable.popup3_7,
    	R.drawable.popup3_8,
    	R.drawable.popup3_9
    };
	
	public static final int[] number_popups4 = new int[] {
    	R.drawable.popup4_1,
    	R.drawable.popup4_2,
    	R.drawable.popup4_3,
    	R.drawable.popup4_4,
    	R.drawable.popup4_5,
    	R.drawable.popup4_6,
    	R.drawable.popup4_7,
    	R.drawable.popup4_8,
    	R.drawable.popup4_9
    };
		
    private static final int[] popupViews = new int[] {
    	R.id.Chosen1,
    	R.id.Chosen2,
    	R.id.Chosen3,
    	R.id.Chosen4,
    	R.id.Chosen5,
    	R.id.Chosen6,
    	R.id.Chosen7,
    	R.id.Chosen8,
    	R.id.Chosen9,
    };		
	
    //settings
    private int mBoardSelection = 0;
    private int mPieceSelection = 0;
	private boolean mLastIntroSoundChoice;
	private SoundManager mSoundManager;
	private boolean mHideStatusBar = false;
	private boolean mScreenTransitions;
	private boolean mHideTimers = false;
	private boolean mShowAids;
	private boolean mQuickNotes = false;
	private boolean mSameNumbers = false;
	private boolean mFadeCompletedNumbers = false;
	private boolean mScreenAlwaysOn = false;
	private boolean mStartWithFilledNotes = false;
	private boolean mClearNotesOnNumberEntry = false;
	private boolean mAlternativeInput = false;
	
	//state
	private int mCurrentDifficulty;
	private int mCurrentPuzzle;
	private boolean mPreviousGameplayWasPreview = true; /* if there's no puzzle saved, we want to be in preview mode. */
	
    //general screen details, so we know what size of screen we're working on
    private int mGeneralScreenAspect = 1;

    /**
     * Hides the action bar on the first finger-down while it is showing. Returning false leaves
     * the touch unconsumed, so the view's own click or board handling still runs.
     */
    private View.OnTouchListener mActionBarClearOnTouchListener = new View.OnTouchListener() 
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches other than finger-down, or touches while the bar is hidden, do nothing here.
            if(event.getAction() == MotionEvent.ACTION_DOWN && IsActionBarShowing())
            {
                HideActionBar();
            }
            return false;
        }
    };
    
	public boolean mActionBarAlwaysShown = false;
	public boolean mFullScreenAdShowing = false;
		
	private int mViewStackCurrent = 0;
	
	private ImageButton[] controlPanel = new ImageButton[9];
	private int mSelectedControl = -1;
	private boolean mShownEasyWarning = false;
	private boolean mShownBadComboWarning = false;
	
	private SudokuGridView mSudokuView = null;
	private Sudoku_LinearLayout mSudokuLayout = null;
	private Typeface mChessFont = null;

	private Interpolator mInterp_in = null;
	private Interpolator mInterp_out = null;
	
	private int mAppState = -1;
	private int mAppState_Previous = -1;
	
	/**
	 * Switches the app to stage newValue. Stage 0 is the splash, 1 cross-promotion, 2 settings, 3
	 * help, 4 game and 5 stats; -1 means go back. The old stage is recorded and the view stack
	 * updated before cleanUpStage runs on the old stage. Only then is the new layout built, so
	 * every findViewById below refers to the new content view.
	 */
	public void changeCurrentStage_Final(int newValue) {
		// While mGameLocked is set, any stage other than the splash finishes the activity; the
		// rest of the method still runs.
		if(newValue != 0 && mGameLocked) {
			finish();
		}
		
		// A stage change always clears the full-screen ad flag.
		mFullScreenAdShowing = false;
		mAppState_Previous = mAppState;
		
		// Leaving the game stage remembers whether it was in preview, so coming back opens in the
		// same mode. A finished game always comes back as a preview.
		if(mAppState == 4) {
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
			
			if(mAppState_Previous != 1) { //the cross-promotion screen isn't pushed onto the view stack.
				pushViewStack(mAppState_Previous);
			}
		}
		
		//clean up any resources from the old stage.
		cleanUpStage(mAppState_Previous);
		
		//setup all the new stage
		switch(mAppState) {
			case 5:
				setContentView(R.layout.stats);
				findViewById(R.id.Stats_ExitButton).setOnClickListener(mClickListener);			
				findViewById(R.id.ButtonMenu).setOnClickListener(mClickListener);			

				((TextView)findViewById(R.id.TextViewTitle01)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.TextView00)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.TextView01)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.TextView02)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.TextView03)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.TextView04)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.TextView05)).setTypeface(mChessFont, 1);
				
				((TextView)findViewById(R.id.WinTextTitle)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.WinText01)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.WinText02)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.WinText03)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.WinText04)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.WinText05)).setTypeface(mChessFont, 1);

				((TextView)findViewById(R.id.LossTextTitle)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.LossText01)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.LossText02)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.LossText03)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.LossText04)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.LossText05)).setTypeface(mChessFont, 1);

				((TextView)findViewById(R.id.WinPCTTextTitle)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.WinPCTText01)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.WinPCTText02)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.WinPCTText03)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.WinPCTText04)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.WinPCTText05)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.OverallPCT)).setTypeface(mChessFont, 1);

				((TextView)findViewById(R.id.Stats_ExitButton)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.ButtonMenu)).setTypeface(mChessFont, 1);

				refreshStatsScreen();
				break;
			case 4:
				//setup game
		        /*
		         * older Android versions use the *_paid layouts.
		         */
				if(HelperAPIs.getAndroidVersion() <= 4) {
				    // Aspect 0 uses the short layout, 1 the medium one, and any other value the
				    // long one.
				    if(mGeneralScreenAspect == 0)
				    	setContentView(R.layout.main_short_paid);
				    else if(mGeneralScreenAspect == 1)
			    		setContentView(R.layout.main_medium_paid);
			    	else
			    		setContentView(R.layout.main_long_paid);
				} else {
				    if(mGeneralScreenAspect == 0)
				    	setContentView(R.layout.main_short);
				    else if(mGeneralScreenAspect == 1)
			    		setContentView(R.layout.main_medium);
			    	else
			    		setContentView(R.layout.main_long);
				}

				findViewById(R.id.sudoku).requestFocus();

				// Only entry from the splash forces preview; other routes keep the mode saved when
				// the game stage was last left.
				if(mAppState_Previous == 0)
					mPreviousGameplayWasPreview = true; /* starting fresh from the splash screen, we want to be in preview mode. */

				// -1 means no control pad digit is selected.
				mSelectedControl = -1; //set blank focus for control pad.
				
				// controlPanel must be filled before the loop below sets its images. The layout
				// has to provide Control_1 to Control_9 or that loop fails on a null button.
				controlPanel[0] = (ImageButton)findViewById(R.id.Control_1);
				controlPanel[1] = (ImageButton)findViewById(R.id.Control_2);
				controlPanel[2] = (ImageButton)findViewById(R.id.Control_3);
				controlPanel[3] = (ImageButton)findViewById(R.id.Control_4);
				controlPanel[4] = (ImageButton)findViewById(R.id.Control_5);
				controlPanel[5] = (ImageButton)findViewById(R.id.Control_6);
				controlPanel[6] = (ImageButton)findViewById(R.id.Control_7);
				controlPanel[7] = (ImageButton)findViewById(R.id.Control_8);
				controlPanel[8] = (ImageButton)findViewById(R.id.Control_9);
				
				// Piece selection 1 to 3 picks sets 2 to 4. Selection 0 or any other value keeps
				// set 1. Each list has nine entries, and index i is the image for digit i + 1.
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
				
				// The buttons and popups come from the same piece set by the same index, so
				// control i and popup i always show the same digit.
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

				((TextView)findViewById(R.id.puzzle_number)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.puzzle_difficulty)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.difficulty_title)).setTypeface(mChessFont, 1);
				((Button)findViewById(R.id.Play_Puzzle)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.text1)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.text2)).setTypeface(mChessFont, 1);
				((Button)findViewById(R.id.ContinueButton)).setTypeface(mChessFont, 1);
				((Button)findViewById(R.id.ExitButton)).setTypeface(mChessFont, 1);
                if(findViewById(R.id.ButtonMenu) != null)
					((Button)findViewById(R.id.ButtonMenu)).setTypeface(mChessFont, 1);

				// The action bar stays permanently shown only when the layout has no ButtonMenu.
				// Otherwise the menu button is wired and touches on the board and buttons hide the
				// bar.
				mActionBarAlwaysShown = true;
                if(findViewById(R.id.ButtonMenu) != null) {
					findViewById(R.id.ButtonMenu).setOnClickListener(mClickListener);			
    				mActionBarAlwaysShown = false;
                }

			    findViewById(R.id.new_record).setVisibility(View.INVISIBLE);

				// mSudokuView and mSudokuLayout are replaced whenever the game or splash layout is
				// built; earlier references belong to discarded views.
				mSudokuView = findViewById(R.id.sudoku);
				mSudokuLayout = findViewById(R.id.Sudoku_LinearLayout);
				mSudokuLayout.setStartInPreview(mPreviousGameplayWasPreview);
				mSudokuLayout.setOnTouchListener(null);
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
			    // With timers hidden no timer text view is passed, so the grid view gets null
			    // instead of text1.
			    mSudokuView.initView(mActivityHandler,	mHideTimers ? null : (TextView) findViewById(R.id.text1), mShowAids, mSameNumbers, false, mBoardSelection, mPieceSelection, mStartWithFilledNotes, mClearNotesOnNumberEntry, mAlternativeInput);
				mSudokuView.setQuickNotes(mQuickNotes);

				int restoreDifficulty = 0;
				int restorePuzzle = 0;
				// Only a back move reopens the current puzzle's saved game. Any other entry asks
				// restoreGame for difficulty 0, puzzle 0.
				if(newValue == -1) { //if we start here from a back move, then try and open the current puzzle's saved game.
					restoreDifficulty = mCurrentDifficulty;
					restorePuzzle = mCurrentPuzzle;
				}
				
				// On a successful restore the view's difficulty and puzzle become the activity's
				// current ones, so the difficulty buttons and info text below match the restored
				// game.
				if(restoreGame(restoreDifficulty, restorePuzzle)) {
					mCurrentDifficulty = mSudokuView.mCurrentDifficulty;
					mCurrentPuzzle = mSudokuView.mCurrentPuzzle;
				} else {                                               //if it fails, use the one from current state, reset to 1,1 if it's out of range.
					// Valid ranges are difficulty 1 to 5 and puzzle 1 to 500. A difficulty of 6 or
					// a puzzle of 0 both reset to difficulty 1, puzzle 1.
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
			    
			    // text1 and text2 are also made invisible so the empty timer areas do not show.
			    if(mHideTimers) {
					((View)findViewById(R.id.text1)).setVisibility(View.INVISIBLE);
			        ((View)findViewById(R.id.text2)).setVisibility(View.INVISIBLE);
				}

				break;
			case 3:
				//setup help screen
				setContentView(R.layout.help);
				findViewById(R.id.ScrollView).requestFocus();
				findViewById(R.id.Help_ExitButton).setOnClickListener(mClickListener);			

				((Button)findViewById(R.id.Help_ExitButton)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.TextView01)).setTypeface(mChessFont);
				((TextView)findViewById(R.id.TextView02)).setTypeface(mChessFont);
				((TextView)findViewById(R.id.TextView03)).setTypeface(mChessFont);
				((TextView)findViewById(R.id.TextView04)).setTypeface(mChessFont);
				((TextView)findViewById(R.id.TextView05)).setTypeface(mChessFont);
				
				// Linkify makes any links found in the second help text clickable.
				Linkify.addLinks((TextView)findViewById(R.id.TextView02), Linkify.ALL);
				break;
			case 2:
				setContentView(R.layout.settings);
			    // Each visit to settings lets both warnings show again.
			    mShownEasyWarning = false; //clear easy warning
			    mShownBadComboWarning = false; //clear bad combo warning
				
				ViewGroup settingsLayout = (ViewGroup)findViewById(R.id.AIF_LinearLayout);	
				// The help text is 4/5 of the checkbox text size in pixels. For example, 30px
				// gives 24px.
				float scale = ((TextView)findViewById(R.id.Settings_CheckBox01)).getTextSize() * 4 / 5;

		        TextView help = new TextView(this);
		        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		            FrameLayout.LayoutParams.WRAP_CONTENT,
		            FrameLayout.LayoutParams.WRAP_CONTENT
		        );
		        
		        // The help text view sits at the bottom right, inside the layout passed to the
		        // privacy link helpers.
		        params.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		        help.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		        help.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
		        help.setTextColor(Color.LTGRAY);
		        help.setShadowLayer(1.5f, 1.0f, 1.0f, Color.BLACK);
		        help.setLayoutParams(params);
		        help.setTypeface(mChessFont, 1);		        
		        
				// Paid versions get the plain text privacy link; others get the button variant
				// with a black colour.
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

				// The status-bar checkbox is removed on xlarge layouts.
				if(findViewById(R.id.xlarge_layout_tag) != null) {
					((CheckBox)findViewById(R.id.Settings_CheckBox02)).setVisibility(View.GONE);
				}		

				((Button)findViewById(R.id.Settings_ExitButton)).setTypeface(mChessFont, 1);
				((Button)findViewById(R.id.Settings_RecommendButton)).setTypeface(mChessFont, 1);
				((CheckBox)findViewById(R.id.Settings_CheckBox01)).setTypeface(mChessFont, 1);
				((CheckBox)findViewById(R.id.Settings_CheckBox02)).setTypeface(mChessFont, 1);
				((CheckBox)findViewById(R.id.Settings_CheckBox03)).setTypeface(mChessFont, 1);
				((CheckBox)findViewById(R.id.Settings_CheckBox04)).setTypeface(mChessFont, 1);
				((CheckBox)findViewById(R.id.Settings_CheckBox05)).setTypeface(mChessFont, 1);
				((CheckBox)findViewById(R.id.Settings_CheckBox06)).setTypeface(mChessFont, 1);
				((CheckBox)findViewById(R.id.Settings_CheckBox07)).setTypeface(mChessFont, 1);
				((CheckBox)findViewById(R.id.Settings_CheckBox08)).setTypeface(mChessFont, 1);
				((CheckBox)findViewById(R.id.Settings_CheckBox09)).setTypeface(mChessFont, 1);
				((CheckBox)findViewById(R.id.Settings_CheckBox10)).setTypeface(mChessFont, 1);
				((CheckBox)findViewById(R.id.Settings_CheckBox11)).setTypeface(mChessFont, 1);
				((CheckBox)findViewById(R.id.Settings_CheckBox12)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.TextView01)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.TextView02)).setTypeface(mChessFont, 1);
				((TextView)findViewById(R.id.TextView03)).setTypeface(mChessFont, 1);
				
				// Without the Play Store the recommend button is removed and the exit button's
				// margins are zeroed, so it sits alone without the spacing meant for two buttons.
				if(!mGooglePlayStoreInstalled) {
					((Button)findViewById(R.id.Settings_RecommendButton)).setVisibility(View.GONE);
					LinearLayout.LayoutParams paramsX = (LinearLayout.LayoutParams)findViewById(R.id.Settings_ExitButton).getLayoutParams();
					paramsX.setMargins(0, 0, 0, 0);
					findViewById(R.id.Settings_ExitButton).setLayoutParams(paramsX);
				}
				break;
			case 1:
				setContentView(R.layout.crossprom_dynamic);
				// A stack depth of 2 or less is treated as the start-up path and shows "continue";
				// deeper stacks show "back".
				if(mViewStackCurrent <= 2) {
					((TextView)findViewById(R.id.CrossProm_ExitButton)).setText(R.string.continue_message);
				} else {
					((TextView)findViewById(R.id.CrossProm_ExitButton)).setText(R.string.back);
				}

				// These four arrays run in parallel, twelve slots each. Index i in every array is
				// the same promotion slot. They are set before prepareMoreGamesLayout, which reads
				// them.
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
					((TextView)findViewById(R.id.TextView02)).setTypeface(mChessFont, 1);
				}
				
				if(findViewById(R.id.CrossProm_ViewAll) != null) {
					((TextView)findViewById(R.id.CrossProm_ViewAll)).setTypeface(mChessFont, 1);
					findViewById(R.id.CrossProm_ViewAll).setOnClickListener(mClickListener);			
				}
				
				((TextView)findViewById(R.id.CrossProm_ExitButton)).setTypeface(mChessFont, 1);
				findViewById(R.id.CrossProm_ExitButton).setOnClickListener(mClickListener);			
				findViewById(R.id.CrossProm_ExitButton).requestFocus();
				break;
			case 0:
				//setup splash screen
				setContentView(R.layout.splash);
				Random random = new Random();
				
				//pick a random board and piece set for the splash grid.
				int boardRandom = random.nextInt(boardButtons.length - 2);
				int pieceRandom = random.nextInt(pieceButtons.length);
				
				mSudokuView = findViewById(R.id.sudoku);
			    mSudokuView.initView(mActivityHandler, null, false, false, false, boardRandom, pieceRandom, false, false, false);
			    // The splash always shows difficulty 1, puzzle 495 on a randomly styled grid.
			    mSudokuView.setUpNewGame(1, 495, true, false, false);			                

			    // openFileInput is only a presence check here. A missing records file throws
			    // FileNotFoundException, which is swallowed, so restoreRecords runs only when a
			    // saved records file exists.
			    try {
			    	openFileInput("sudoku-saverecords.save");
				    restoreRecords();
			    } catch(FileNotFoundException ex) {
			    }
			    
				findViewById(R.id.ButtonPlay).requestFocus();
	
				((CheckBox)findViewById(R.id.Intro_CheckBox)).setChecked(mLastIntroSoundChoice);
				
		        createPrivacyLink((ViewGroup)findViewById(R.id.TextView01).getParent(), (TextView)findViewById(R.id.TextView01), false, false, false);
		        
				// The intro checkbox gets its saved state above but is then hidden, so the choice
				// is kept but not shown.
				if(findViewById(R.id.Intro_CheckBox) != null) {
					findViewById(R.id.Intro_CheckBox).setVisibility(View.INVISIBLE);
				}

				//set up logo click.
				if(findViewById(R.id.Logo) != null) {
					((ImageView)findViewById(R.id.Logo)).setClickable(true);

					((ImageView)findViewById(R.id.Logo)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mSoundManager.playSound(0);

				    		processViewAllGamesClick();
						}
					});
					     
				}
				
				((CheckBox)findViewById(R.id.Intro_CheckBox)).setTypeface(mChessFont, 1);
				((Button)findViewById(R.id.ButtonPlay)).setTypeface(mChessFont, 1);
				findViewById(R.id.ButtonPlay).setOnClickListener(mClickListener);			
				break;
		}
		
        // The toolbar is looked up after the new layout is set, since only some layouts contain
        // customToolbar.
        MaterialToolbar myToolbar = (MaterialToolbar) findViewById(R.id.customToolbar);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false); //hide title.
            }
        }

        if(edgeToEdgeEnabled()) {
            // Insets go on AIF_LinearLayout when present, otherwise on the game's
            // Sudoku_LinearLayout. Layouts with neither get no inset handling.
            LinearLayout baseLayout = (LinearLayout) findViewById(R.id.AIF_LinearLayout);
            if (baseLayout == null) {
                baseLayout = (LinearLayout) findViewById(R.id.Sudoku_LinearLayout);
            }
            if (baseLayout != null) {
                ViewCompat.setOnApplyWindowInsetsListener(baseLayout, (v, windowInsets) -> {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    // Apply the system bar and cutout insets as padding to the main layout.
                    v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

                    LinearLayout adcontainer = (LinearLayout) findViewById(R.id.adcontainer);

                    if(adcontainer != null) {
                        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) adcontainer.getLayoutParams();
                        // The ad container's top margin is the top inset, plus 64dp on xlarge
                        // layouts. For example, a 24px inset at density 2 gives 24 + 128 = 152px.
                        int marginTop = insets.top;
                        if (findViewById(R.id.xlarge_layout_tag) != null) {
                            //extra 64dp offset on xlarge layouts.
                            marginTop += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
                        }
                        p.setMargins(insets.left, marginTop, insets.right, 0);
                        adcontainer.setLayoutParams(p);
                    }

                    if(myToolbar != null) {
                        // The toolbar keeps a 64dp body and grows by the top inset. Its top
                        // padding pushes its content below the status bar. For example, density 3
                        // with a 72px inset gives 192 + 72 = 264px.
                        int toolbarStandardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
                        ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) myToolbar.getLayoutParams();
                        toolbarParams.height = toolbarStandardHeight + insets.top; // Ensure standard height + status bar offset
                        myToolbar.setLayoutParams(toolbarParams);
                        myToolbar.setPadding(insets.left, insets.top, insets.right, 0);
                    }

                    // Consume the insets so they don't pass down to descendant views.
                    return WindowInsetsCompat.CONSUMED;
                });
                // This asks for insets to be dispatched again, so the listener runs for the
                // freshly set layout rather than waiting for the next system change.
                ViewCompat.requestApplyInsets(baseLayout);
            }
        }

		// The game layout gets no interpolators, while the other screens use mInterp_in and
		// mInterp_out. Both follow the screen transitions setting.
		if((findViewById(R.id.Sudoku_LinearLayout)) != null) {
			((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).setActivityHandler(mActivityHandler);
			((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).setAnimationsActive(mScreenTransitions);
			((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).setInterpolators(null, null);
		} else if((findViewById(R.id.AIF_LinearLayout)) != null) {
			((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).setActivityHandler(mActivityHandler);
			((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).setAnimationsActive(mScreenTransitions);
			((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).setInterpolators(mInterp_in, mInterp_out);
		} 
			
		// Every stage change ends with the action bar hidden, whatever the previous screen showed.
		HideActionBar(false);
	}
}
