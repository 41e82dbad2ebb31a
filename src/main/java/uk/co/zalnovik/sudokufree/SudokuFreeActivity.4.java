package uk.co.zalnovik.sudokufree;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.safedk.android.utils.Logger;

import uk.co.zalnovik.aifbase.AIFBase;

public class SudokuFreeActivity extends AIFBase
{
	private int mAppState = -1;
	
	private Typeface mChessFont = null;
	
	private boolean mShowScreenWarning;
	private SoundManager mSoundManager;
	private Handler mScrollTimerHandler = new Handler();
	
	private int mCurrentPuzzle;
	private int mCurrentDifficulty;
	private int[][] mBestTimes;
	private boolean mStartWithFilledNotes;
	private boolean mQuickNotesMessageDone;
	private boolean mQuickNotes;
	private boolean mAlternativeInput;
	private boolean mClearNotesOnNumberEntry;
	private boolean mShownBadComboWarning = false;
	public boolean mActionBarAlwaysShown;
	public boolean mFullScreenAdShowing;
	private int mVersionDialogDoneUpTo;
	
	/**
	 * Cancels pending posts of the update task on the scroll handler; it does nothing if either is
	 * null.
	 */
	public void stopScrollingTimer()
	{
		if (mScrollTimerHandler != null && mUpdateTimeTask != null)
		{
			mScrollTimerHandler.removeCallbacks(mUpdateTimeTask);
		}
	}
	
	/**
	 * Last puzzle viewed per difficulty, one slot for each of the five levels.
	 */
	private int[] mLastSelections = new int[5];
	
	protected void setupPuzzleInfoText()
	{
		// If the array is ever cleared, every level falls back to puzzle 1.
		if (mLastSelections == null)
		{
			mLastSelections = new int[5];
			mLastSelections[0] = 1;
			mLastSelections[1] = 1;
			mLastSelections[2] = 1;
			mLastSelections[3] = 1;
			mLastSelections[4] = 1;
		}
		// Difficulty and puzzle number are both 1-based, so each is reduced by one to index the
		// arrays; difficulty must be 1..5 to fit the five slots here.
		mLastSelections[mCurrentDifficulty-1] = mCurrentPuzzle;

		// A stored time of 0 means the puzzle has no record yet, which shows dashes and hides the
		// tick below.
		int millis = mBestTimes[mCurrentDifficulty-1][mCurrentPuzzle-1];
		if (millis == 0)
			((TextView)findViewById(R.id.text2)).setText(getString(R.string.best) + "  --:--");
		else
		{
			// Splits the record into h/m/s, e.g. 3725000 ms gives 3725 s, 62 min and 1 h, then 5 s
			// and 2 min after the remainders.
			int seconds = (int) (millis / 1000);
		    int minutes = seconds / 60;
		    int hours = minutes / 60;
		    seconds       = seconds % 60;
		    minutes       = minutes % 60;
		    
		    String sepMiniuteSeconds = ":";
			// Seconds are always padded to two digits: 5 s shows as ":05".
			if (seconds > 9)
				sepMiniuteSeconds = ":";
			else
				sepMiniuteSeconds = ":0";
			    
		    String firstTimePart = ":";
		    String firstTimePart2 = "";
			// Minutes get a leading zero in both layouts, so 3725000 ms shows "1:02:05" and 125000
			// ms shows "02:05".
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
		
		((ImageView) findViewById(R.id.puzzle_tick)).setVisibility(
				(millis > 0) ? View.VISIBLE : View.INVISIBLE
		);	
		
		if (mSudokuView.isGameOver())
			((TextView) findViewById(R.id.Play_Puzzle)).setText(getString(R.string.reset_short));
		else
		{
			// An untouched puzzle has no moves in its history and no elapsed time; either one
			// means play was started and can be resumed.
			if (mSudokuView.eng_getCurrentMoveInHistory() > 0 || mSudokuView.mTimeIntoPuzzle > 0)
			{
				((TextView) findViewById(R.id.Play_Puzzle)).setText(getString(R.string.resume));
			}
			else
			{
				// An untouched puzzle that already has a record offers a reset rather than a fresh
				// play.
				if (mBestTimes[mCurrentDifficulty-1][mCurrentPuzzle-1] > 0)
					((TextView) findViewById(R.id.Play_Puzzle)).setText(getString(R.string.reset_short));
				else
					((TextView) findViewById(R.id.Play_Puzzle)).setText(getString(R.string.play));
			}
		}
		
		((ImageButton) findViewById(R.id.Puzzle_Prev)).setEnabled(mCurrentPuzzle > 1);
		((ImageButton) findViewById(R.id.Puzzle_Rewind)).setEnabled(mCurrentPuzzle > 1);
		
		((ImageButton) findViewById(R.id.Puzzle_Next)).setEnabled(mCurrentPuzzle < 500);
		((ImageButton) findViewById(R.id.Puzzle_Forward)).setEnabled(mCurrentPuzzle < 500);
		
		((ImageButton) findViewById(R.id.Puzzle_Prev)).setAlpha((mCurrentPuzzle > 1) ? 255 : 128);
		((ImageButton) findViewById(R.id.Puzzle_Rewind)).setAlpha((mCurrentPuzzle > 1) ? 255 : 128);
		
		((ImageButton) findViewById(R.id.Puzzle_Next)).setAlpha((mCurrentPuzzle < 500) ? 255 : 128);
		((ImageButton) findViewById(R.id.Puzzle_Forward)).setAlpha((mCurrentPuzzle >= 500) ? 128 : 255);
	}

	/**
	 * Drives one step of the game loop. It does nothing while the board is missing or inactive,
	 * and an AI move is only requested in demo mode while the activity is not stopped.
	 */
	protected void processNextGameStage()
	{		
		if (mSudokuView == null || mSudokuView.isBoardInactive() == true)
			return;
		
		if (mAppState == 4)
		{
			InvalidateActionBar();
						
			// The action bar is only forced on when it is set to stay visible and no full-screen
			// ad is covering the screen.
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
	
	private SudokuGridView mSudokuView = null;
	
	/**
	 * Dialogs from the base class take precedence. The first switch picks a layout for each family
	 * of ids, and the second fills in text and button handlers. An id missing from the first
	 * switch leaves the dialog null, and null is returned.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = onCreateDialog_Base(id);
		
		if (dialog != null)
			return dialog;
		
		switch(id)
		{
			case 0:
				// Not cancelable, so only the buttons close it; the key listener consumes the
				// first press of the search key so it cannot interrupt the dialog.
				dialog = new Dialog(this, R.style.PlaqueTheme);
				dialog.setContentView(R.layout.promptdialog);
				dialog.setCancelable(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
							return true;
						return false;
					}
				});
				((TextView) dialog.findViewById(R.id.Text)).setTypeface(mChessFont, 1);
				((Button) dialog.findViewById(R.id.ContinueButton)).setTypeface(mChessFont, 1);
				break;
			case 4:
			case 6:
			case 8:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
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
				((TextView) dialog.findViewById(R.id.Text)).setTypeface(mChessFont, 1);
				((Button) dialog.findViewById(R.id.ContinueButton)).setTypeface(mChessFont, 1);
				break;
			case 1:
			case 2:
			case 3:
			case 9:
			case 11:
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
				((TextView) dialog.findViewById(R.id.Text)).setTypeface(mChessFont, 1);
				((Button) dialog.findViewById(R.id.YesButton)).setTypeface(mChessFont, 1);
				((Button) dialog.findViewById(R.id.NoButton)).setTypeface(mChessFont, 1);
				break;
			
			case 7:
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
				((TextView) dialog.findViewById(R.id.Text)).setTypeface(mChessFont, 1);
				((Button) dialog.findViewById(R.id.YesButton)).setTypeface(mChessFont, 1);
				((Button) dialog.findViewById(R.id.NoButton)).setTypeface(mChessFont, 1);
				break;
				
			default:
				break;
		}
		switch(id)
		{
			case 0:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.recommend_warning));
				((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						Intent i = new Intent(android.content.Intent.ACTION_SEND);
						i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
						i.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_body));
						i.setType("text/plain");
						Intent chooser = Intent.createChooser(i, getString(R.string.mail_prompt));
						// Logs the startActivity call before it happens.
						Logger.d("SafeDK-Special|SafeDK: Call> Luk/co/zalnovik/sudokufree/SudokuFreeActivity;->startActivity(Landroid/content/Intent;)V");
						// createChooser is checked before starting, and the dialog is removed
						// whether or not anything was started.
						if (chooser != null)
							startActivity(chooser);
						// removeDialog rather than dismiss, so the next showDialog rebuilds it and
						// reads the current fields again.
						removeDialog(id);
					}
				});
				break;
			}

			case 1:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.splat_confirm));
				((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						// Leaves the current view before requesting the stage change.
						SudokuFreeActivity.this.popViewStack();
						SudokuFreeActivity.this.changeCurrentStage_Request(-1, false);
						removeDialog(id);
					}
				});
				((Button)dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case 2:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.reset_confirm));
				((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						if (mSudokuView != null)
						{
							// Rebuilds the same puzzle at the same difficulty, then restarts the
							// timer and redraws, so the in-progress state is lost and the info
							// text will offer play again.
							mSudokuView.setUpNewGame(mCurrentDifficulty, mCurrentPuzzle, false, false, mStartWithFilledNotes);
							mSudokuView.resetTimer();
							mSudokuView.refreshBoardState(false);
							resetControls();
						}
						removeDialog(id);
					}
				});
				((Button)dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case 6:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.screen_warning));
				((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case 7:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.screen_warning));
				((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						removeDialog(id);
					}
				});
				((Button)dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only "No" clears the flag; "Yes" keeps the screen warning enabled for
						// later.
						mShowScreenWarning = false;
						mSoundManager.playSound(0);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case 3:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.disable_quicknotes_confirm));
				((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						if (mSudokuView != null)
						{
							// The setting is stored here and pushed to the view before the
							// controls and notes button are redrawn to match it.
							mQuickNotes = false;
							mSudokuView.setQuickNotes(mQuickNotes);
							resetControls();
							updateNotesButton();
							mSudokuView.refreshBoardState(false);
						}
						removeDialog(id);
					}
				});
				((Button)dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case 9:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.reset_question));
				((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						// Replaces every record with 0 ("no record") for all five levels, 1010
						// slots each, then redraws the stats screen before saving.
						mBestTimes = new int[5][];
						for (int i=0;i<5;i++)
						{
							mBestTimes[i] = new int[1010];
							for (int u=0;u<1010;u++)
							{
								mBestTimes[i][u] = 0;
							}
						}
						refreshStatsScreen();
						
						saveRecords();
						removeDialog(id);
					}
				});
				((Button)dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case 11:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.reset_record_body));
				((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						// Clears only the current puzzle's record; refreshing the info text
						// updates the tick and the play/reset label before saving.
						mBestTimes[mCurrentDifficulty-1][mCurrentPuzzle-1] = 0;
						setupPuzzleInfoText();
						InvalidateActionBar();
						saveRecords();
						removeDialog(id);
					}
				});
				((Button)dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case 4:
			{
 				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.quicknotes));
				((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						// Set when the quick notes message is acknowledged.
						mQuickNotesMessageDone = true;
						removeDialog(id);
					}
				});
				break;
			}
			
			case 12:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.too_easy_warning, getString(R.string.checkbox_start_with_notes), getString(R.string.checkbox_clear_notes_on_number)));
				((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						// The dialog is removed before any follow-up dialog is shown.
						removeDialog(id);
						
						// The combination warning is shown at most once per activity instance, and
						// only when both alternative input and clear-notes-on-entry are on.
						if (mAlternativeInput == true && mClearNotesOnNumberEntry == true && mShownBadComboWarning == false)
						{
							mShownBadComboWarning = true;
							showDialog(14);
						}
					}
				});
				break;
			}
			
			case 14:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.bad_combination_warning, getString(R.string.checkbox_alternative_input), getString(R.string.checkbox_clear_notes_on_number)));
				((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case 13:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(R.string.must_reset_puzzle);
				((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case 8:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.version_prompt));
				((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						// Marks the version prompt as done up to 4.
						mVersionDialogDoneUpTo = 4;
						removeDialog(id);
					}
				});
				break;
			}
			
			case 15:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(R.string.hint_help);
				((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case 16:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(R.string.completed_all_level);
				((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
						removeDialog(id);
					}
				});
				break;
			}
			
			case 17:
			{
				((TextView)dialog.findViewById(R.id.Text)).setText(R.string.jumped_to_next_puzzle);
				((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSoundManager.playSound(0);
						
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
	
	/**
	 * All preparation is left to the base class.
	 */
	protected void onPrepareDialog (int id, Dialog dialog)
	{
		onPrepareDialog_Base(id, dialog);
	}
}
