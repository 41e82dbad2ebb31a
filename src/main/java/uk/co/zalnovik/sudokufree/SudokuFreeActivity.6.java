package uk.co.zalnovik.sudokufree;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.zalnovik.aifbase.AIFBase;

public class SudokuFreeActivity extends AIFBase {

	// Stage objects
	private Sudoku_LinearLayout	mSudokuLayout = null;
	private SudokuGridView		mSudokuView = null;

	// Game Variables
	private int					mAppState = -1;
	private ImageButton			controlPanel[] = new ImageButton[9];

	// Controls
	private boolean				mScreenTransitions;						// Should we display transitions between screens or not?
	private int					mMoveToAfterDismissLayout;

	// Constants
	private static final int[] 	popupViews = {R.id.Chosen1, R.id.Chosen2, R.id.Chosen3, R.id.Chosen4, R.id.Chosen5, R.id.Chosen6, R.id.Chosen7, R.id.Chosen8, R.id.Chosen9};
	/**
	 * One text view per difficulty row, indexed by diffRow in refreshStatsScreen; all three arrays
	 * must have 5 entries.
	 */
	private static final int[] 	fastestTextViews = {R.id.WinText01, R.id.WinText02, R.id.WinText03, R.id.WinText04, R.id.WinText05};
	private static final int[] 	averageTextViews = {R.id.LossText01, R.id.LossText02, R.id.LossText03, R.id.LossText04, R.id.LossText05};
	private static final int[] 	winPCTTextViews = {R.id.WinPCTText01, R.id.WinPCTText02, R.id.WinPCTText03, R.id.WinPCTText04, R.id.WinPCTText05};

	// Times
	private int[][]				mBestTimes;
	
// ------------------------------------------------------------------------
// -------------------------- Game Flow functions -------------------------
// ------------------------------------------------------------------------

	public void changeCurrentStage_Request(int moveToStage, boolean bypassTransitions) {

		closeOptionsMenu();
		
		HideActionBar(false);

		// Kill the grid's handler, if one was running
		if (mSudokuView != null) mSudokuView.handlerCleanUp();

		// If leaving the play screen, save the game; stop here if saving fails
		if (mAppState == 4) {

			// The ad container is hidden as soon as the play screen starts to close.
			if (findViewById(R.id.adcontainer) != null) ((LinearLayout) findViewById(R.id.adcontainer)).setVisibility(LinearLayout.INVISIBLE);

			// The game is saved only if the grid says it is savable now. On a failed save the save
			// file is deleted and the stage change is abandoned, so the player stays on the play
			// screen.
			if (mSudokuView.IsGameSavableNow() == true) {
				if (saveGame() == false) {
					deleteFile("sudoku-savegame.save");
					return;
				}
			}
		}

		// Bypass the transitions if asked to
		if (bypassTransitions) {
	    	changeCurrentStage_Final(moveToStage);
		}
		// Show transitions between screens?
		else if (mScreenTransitions) {
			
	    	// Dismiss the layout first...
			if (findViewById(R.id.Sudoku_LinearLayout) != null) {
		    	// changeCurrentStage_Final is not called on this path; the target stage is kept
		    	// here until the layout has been dismissed.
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
	
	public void cleanUpStage(int cleanUpState) {

		// -1 is the initial mAppState, meaning no stage has been set up yet, so there is nothing
		// to clean up.
		if (cleanUpState == -1) return;

		// Release the grid view
		if (mSudokuView != null) {
			// The grid is released before the stage switch, so the mSudokuView null checks
			// elsewhere see it as gone.
			mSudokuView.cleanUpGridBaseView();
			mSudokuView = null;
			mSudokuLayout = null;
		}

		stopScrollingTimer();
		
		// Clean up stage...
    	switch (cleanUpState) {
    	case 0:
    		// Listeners are cleared so the views being discarded no longer reference this
    		// activity's handlers.
    		findViewById(R.id.ButtonPlay).setOnClickListener(null);
    		findViewById(R.id.ButtonPlay).clearFocus();
    		break;
    	case 1:
    		int totalAds = mTotalCrossPromAds;
    		for (int j=0; j<totalAds; j++) {
    			// Cross-promo buttons may be absent, so each one is checked before being cleared.
    			// The slot is emptied either way.
    			if (findViewById(crossPromButtons[j]) != null) {
        			((ImageButton) findViewById(crossPromButtons[j])).setImageDrawable(null);
        			((ImageButton) findViewById(crossPromButtons[j])).setOnClickListener(null);
        			((ImageButton) findViewById(crossPromButtons[j])).clearFocus();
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
    	case 3:
    		findViewById(R.id.Help_ExitButton).setOnClickListener(null);
			findViewById(R.id.ScrollView).clearFocus();
    		findViewById(R.id.Help_ExitButton).clearFocus();
    		break;
    	case 2:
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
    	case 4:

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
    		// controlPanel and popupViews both hold 9 entries and are cleared side by side.
    		for (int j=0; j<9; j++) {
        		controlPanel[j].setImageDrawable(null);
        		((ImageView)findViewById(popupViews[j])).setImageDrawable(null);
    		}
    		
    		break;
    	case 5:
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
	 * Fills the five difficulty rows (fastest, average, win %) from mBestTimes, then the overall
	 * win rate.
	 */
	public void refreshStatsScreen() {

		boolean overallTotal = false;
		
		for (int diffRow=0; diffRow<5; diffRow++) {

			int bestTime, totalTime, winsOnThisRow, bestTimeThisRow;

			// 999999999 is a sentinel for "no solved puzzle on this row"; it is checked below to
			// show "--:--".
			bestTimeThisRow = 999999999;
			winsOnThisRow = bestTime = totalTime = 0;

			// A positive entry marks a solved puzzle; zero or negative is unsolved. Entries are
			// divided by 1000 to get whole seconds before being summed or compared, so sub-second
			// parts are dropped.
			for (int i=0; i<500; i++) {
				bestTime = mBestTimes[diffRow][i];
				if (bestTime > 0) {
					totalTime += (bestTime / 1000);
					if (bestTime / 1000 < bestTimeThisRow) bestTimeThisRow = bestTime / 1000;
					winsOnThisRow++;
					overallTotal = true;
				}
			}

			// Integer average of the truncated seconds; for example, 61 s and 64 s give 62 s.
			if (winsOnThisRow > 0) totalTime /= winsOnThisRow;

			String firstPartOfZeros = "0";
			String secondPartOfZeros = "0";
			String commaSeparator = ":";
			int hours, minutes, seconds;

			if (bestTimeThisRow != 999999999) {
				// Split seconds into h:mm:ss. For example, 3725 s gives 1:02:05, 725 s gives
				// 12:05, and 125 s gives 02:05 (a leading zero is added when there are no hours).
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

			// An average of 0 seconds shows "--:--" even when there are wins, such as when every
			// time is under one second.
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

			if (winsOnThisRow > 0) {
				((TextView) findViewById(winPCTTextViews[diffRow])).setText(String.format("%.1f", 100.0f*(float)winsOnThisRow/500.0f) + "%");
			}
			else ((TextView) findViewById(winPCTTextViews[diffRow])).setText("-");
		}
		
		// Win % overall total
		((TextView) findViewById(R.id.OverallPCT)).setText(getString(R.string.win_rate) + "  - ");
		if (overallTotal == true) {
			float overallWinRate=0.0f;
			for (int i=0; i<5; i++) {
				int totalWins = 0;
				for (int j=0; j<500; j++) {
					if (mBestTimes[i][j] > 0) totalWins++;
				}
				overallWinRate += (float)totalWins;
			}
			// 2500 is 5 difficulties times 500 puzzles each, so the overall rate is total solved
			// puzzles over all puzzles; for example, 125 solved gives 5.0%. The clamp only matters
			// if those sizes change.
			overallWinRate *= 100.0f; overallWinRate /= 2500.0f;
			if (overallWinRate > 100.0f) overallWinRate = 100.0f;
			((TextView) findViewById(R.id.OverallPCT)).setText(getString(R.string.win_rate) + " " + String.format("%.1f", overallWinRate) + "%");
		}
	}
	
}
