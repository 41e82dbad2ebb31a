package uk.co.zalnovik.sudokufree;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import java.io.FileNotFoundException;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.fireballUI.HelperAPIs;

/**
 * Activity that holds the puzzle selection, the settings flags and one click listener shared by
 * every button on every screen.
 */
public class SudokuFreeActivity extends AIFBase 
{

	// ===========================================================
	// Constants
	// ===========================================================

	private int [][] mBestTimes;
	
	// Image buttons on board screen.
	private static final int[] boardButtons = new int[] {
			R.drawable.src_board1,
			R.drawable.src_board2,
			R.drawable.src_board3,
			R.drawable.src_board4,
			R.drawable.src_board5
	};
	/**
	 * Unlike the board list, every entry here is reachable when cycling pieces.
	 */
	private static final int[] pieceButtons = new int[] {
		R.drawable.src_piece1,
		R.drawable.src_piece2,
		R.drawable.src_piece3,
		R.drawable.src_piece4
	};
	
	// Last selected puzzle for each difficulty.
	private int [] mLastSelections = new int [5];

	// ===========================================================
	// Fields
	// ===========================================================

	// Animating puzzle flag.
	private boolean mAnimatingPuzzle = false;

	// State.
	private int mRunCount;
	private boolean mShowAids;
	private boolean mHideTimers;
	private boolean mQuickNotes;
	private int mCurrentDifficulty;
	private int mCurrentPuzzle;
	private int mBoardSelection;
	private int mPieceSelection;
	/**
	 * -1 means no control is selected; it is reset whenever the board or input mode changes.
	 */
	private int mSelectedControl = -1;
	private SoundManager mSoundManager;
	private boolean mLastIntroSoundChoice;
	private boolean mShownEasyWarning = false;
	private boolean mShownBadComboWarning = false;
	private boolean mSameNumbers;
	private boolean mFadeCompletedNumbers;
	private boolean mHideStatusBar;
	private boolean mScreenTransitions;
	private boolean mScreenAlwaysOn;
	private boolean mStartWithFilledNotes;
	private boolean mClearNotesOnNumberEntry;
	private boolean mAlternativeInput;
	private boolean mShowScreenWarning;
	private boolean mSuperHint = false;
	
	// The view for the Sudoku board.
	private SudokuGridView mSudokuView = null;
	private Sudoku_LinearLayout mSudokuLayout = null;
	/**
	 * The value 0 is the only one tested, when leaving the cross-promotion screen.
	 */
	private int mAppState_Previous = -1;
	
	// ===========================================================
	// Click Listener Callback
	// ===========================================================
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		// The first switch does the button's work and the second plays the default click sound. A
		// break inside the first switch still reaches the sound, but a return skips it.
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
					// Set only when the next unsolved puzzle is the one directly after the current
					// one. After a wrap, for example from 500 to 1, it stays false and the skip
					// dialog is shown.
					boolean fillEasyGrid = false;
					// The search indexes mBestTimes with mCurrentDifficulty - 1, so the difficulty
					// must already be 1 to 5 here.
					int count = mCurrentPuzzle;
					while(found == false)
					{
						count ++;
						// Puzzles are numbered 1 to 500 within a difficulty, so the search wraps
						// around.
						if(count > 500)
						{
							count = 1;
						}
						// Stopping on a return to the start means the current puzzle is never
						// chosen again. If every other puzzle has a time, found stays false.
						if(count == mCurrentPuzzle)
						{
							break;
						}
						// A nonzero best time marks a puzzle as solved, so it is skipped.
						if(mBestTimes[mCurrentDifficulty - 1][count - 1] != 0)
						{
							continue;
						}
						if(mCurrentPuzzle + 1 == count)
						{
							fillEasyGrid = true;
						}
						mCurrentPuzzle = count;
						found = true;
					}
					if(found == true)
					{
						// Out-of-range values fall back to the first puzzle of the first
						// difficulty rather than loading an invalid grid.
						if(mCurrentDifficulty < 1 || mCurrentDifficulty > 5 || mCurrentPuzzle > 500 || mCurrentPuzzle < 1)
						{
							// Play first grid.
							mCurrentDifficulty = 1;
							mCurrentPuzzle = 1;
						}
						loadPuzzleToPlay(mCurrentDifficulty, mCurrentPuzzle);
						mSudokuView.refreshBoardState(false);
						mSudokuLayout.hideContinueButton();
						View newRecord = findViewById(R.id.new_record);
						if(newRecord != null)
						{
							newRecord.clearAnimation();
							newRecord.setVisibility(View.INVISIBLE);
						}
						// Any control or number picked on the old grid must not carry over to the
						// new one.
						mSelectedControl = -1;
						mSudokuView.m_alternativeInput_NumberSelected = -1;
						mSudokuView.startTimer();
						setupPuzzleInfoText();
						resetControls();
						InvalidateActionBar();

						// Attempt to show interstitial pop up.
						attemptShowInterstitial(false, false, false, 1);
						
						// If the unsolved puzzle found is not the very next one, show a dialog.
						if(fillEasyGrid == false)
						{
							// Tells the player that one or more solved puzzles were skipped.
							showDialog(17);
						}
					}
					else
					{
						// No more puzzles to solve.
						showDialog(16);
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
					// Both branches below request stage 4, so the save-file check does not change
					// where this goes.
					if(mAppState_Previous == 0)
					{
						boolean continueGamePressed = false;
						try
						{
							openFileInput("sudoku-savegame.save");
							continueGamePressed = true;
						}
						catch (FileNotFoundException e)
						{
							continueGamePressed = false;
						}
						if(continueGamePressed == true)
						{
							changeCurrentStage_Request(4, false);
						}
						else
						{
							changeCurrentStage_Request(4, false);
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
					mLastIntroSoundChoice = mSoundManager.mSfxOn;
					
					AfterIntroScreenExit();
					
					// Every fifth run goes to stage 1 instead.
					if(((mRunCount + 1) % 5) == 0)
					{
						changeCurrentStage_Request(1, false);
					}
					else
					{
						boolean continueGamePressed = false;
						try
						{
							openFileInput("sudoku-savegame.save");
							continueGamePressed = true;
						}
						catch (FileNotFoundException e)
						{
							continueGamePressed = false;
						}
						if(continueGamePressed == true)
						{
							changeCurrentStage_Request(4, false);
						}
						else
						{
							changeCurrentStage_Request(4, false);
						}
						
						// The interstitial is tried only on version 8 or later and only when the
						// Play Store is installed.
						if(HelperAPIs.getAndroidVersion() >= 8)
						{
							if(mGooglePlayStoreInstalled == true)
							{
								attemptShowInterstitial(true, true, false, 0);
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
						// Clearing is ignored while the board cannot be interrupted or after the
						// grid is solved.
						if(mSudokuView.IsGameInterruptibleNow() != true || mSudokuView.isGameOver() == true)
						{
							break;
						}
						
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
						// With quick notes on, this button shows dialog 3 instead of toggling
						// notes mode.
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
							showDialog(3);
						}
					}
				}
				break;
			case R.id.Control_Undo:
				{
					if(mSudokuView != null)
					{
						if(mSudokuView.IsGameInterruptibleNow() != true || mSudokuView.isGameOver() == true)
						{
							break;
						}
						
						// Undoing a move ends any super hint, so the action bar is rebuilt to
						// match.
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
					// Returning here instead of breaking also skips the generic sound switch.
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

					// Each difficulty keeps its own last-viewed puzzle in slot difficulty - 1.
					mCurrentPuzzle = mLastSelections[mCurrentDifficulty - 1];
					mSoundManager.playSound(5);
					// A step of 0 redisplays the restored puzzle without moving.
					MoveToPuzzle(0);
				}
				break;
				
			case R.id.Puzzle_Rewind:
				{
					MoveToPuzzle(-10);
					mSoundManager.playSound(4);
				}
				break;
			case R.id.Puzzle_Prev:
				{
					MoveToPuzzle(-1);
					mSoundManager.playSound(4);
				}
				break;
			case R.id.Puzzle_Next:
				{
					MoveToPuzzle(+1);
					mSoundManager.playSound(5);
				}
				break;
			case R.id.Puzzle_Forward:
				{
					MoveToPuzzle(+10);
					mSoundManager.playSound(5);
				}
				break;
				
			case R.id.Play_Puzzle:
				{
					if(mAnimatingPuzzle == true)
					{
						return;
					}
					
					// A solved grid is reset before the transition, so it opens fresh with a
					// zeroed timer.
					if(mSudokuView.isGameOver() == true)
					{
						// Player has cleared this grid - time to reset it.
						mSudokuView.setUpNewGame(mCurrentDifficulty, mCurrentPuzzle, false, false, mStartWithFilledNotes);
						mSudokuView.resetTimer();
						mSudokuView.refreshBoardState(false);
					}
					
					mSoundManager.playSound(2);
					// Each press toggles between preview mode and play mode.
					mSudokuLayout.startTransition(!mSudokuLayout.mInPreviewMode, false);
				}
				break;
				
			// Buttons for board screen.
			case R.id.BoardArrowLeft:
				{
					// Change theme.
					mBoardSelection--;
					// With five boards, length - 3 is 2, so only indices 0 to 2 are offered. Going
					// left from 0 lands on 2.
					if(mBoardSelection < 0)
					{
						// The last two boards are not offered.
						mBoardSelection = boardButtons.length - 3;
					}
					((ImageButton)findViewById(R.id.Board)).setImageResource(boardButtons[mBoardSelection]);
				}
				break;
			case R.id.Board:
			case R.id.BoardArrowRight:
				{
					// Change theme.
					mBoardSelection++;
					// Going right from index 2 wraps back to 0.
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
	
					// The layout may not be on the current screen, so it is checked before the
					// cast.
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
						mScreenAlwaysOn = true;
						// The warning flag and dialog 6 are set on every tick, not just the first.
						mShowScreenWarning = true;
						
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						showDialog(6);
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
						mStartWithFilledNotes = true;
						// Filled starting notes and clearing notes on number entry exclude each
						// other outside debug mode. The other option is unticked and dialog 12 is
						// shown only while mShownEasyWarning is still false.
						if(mClearNotesOnNumberEntry == true)
						{
							if(isInDebugMode() == false)
							{
								// Untick checkbox and disable this option.
								mClearNotesOnNumberEntry = false;
								CheckBox checkbox = (CheckBox)findViewById(R.id.Settings_CheckBox11);
								checkbox.setChecked(mClearNotesOnNumberEntry);
							}
							
							if(mShownEasyWarning == false)
							{
								mShownEasyWarning = true;
								showDialog(12);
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
						// Keeps dialog 14 from opening on top of dialog 12 on the same click.
						boolean shown = false;
						if(mStartWithFilledNotes == true)
						{
							if(isInDebugMode() == false)
							{
								// Untick checkbox and disable this option.
								mStartWithFilledNotes = false;
								CheckBox checkbox = (CheckBox)findViewById(R.id.Settings_CheckBox10);
								checkbox.setChecked(mStartWithFilledNotes);
							}
							
							if(mShownEasyWarning == false)
							{
								mShownEasyWarning = true;
								showDialog(12);
								shown = true;
							}
						}
												
						// Alternative input combined with clearing notes on entry triggers dialog
						// 14, shown only while mShownBadComboWarning is still false.
						if(mAlternativeInput == true && mClearNotesOnNumberEntry == true && shown == false)
						{
							if(mShownBadComboWarning == false)
							{
								mShownBadComboWarning = true;
								showDialog(14);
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
						if(mAlternativeInput == true && mClearNotesOnNumberEntry == true)
						{
							if(mShownBadComboWarning == false)
							{
								mShownBadComboWarning = true;
								showDialog(14);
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
					showDialog(0);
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
			// These buttons play their own sounds in the first switch and must not also play the
			// default click.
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
					// plays sound 0.
					mSoundManager.playSound(0);
				}
				break;
			}
		}
	};	

}
