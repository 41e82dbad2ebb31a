package uk.co.zalnovik.sudokufree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import uk.co.zalnovik.fireballUI.GameBaseView;
import uk.co.zalnovik.fireballUI.GridCellBase;

/**
 * The Sudoku board. It makes puzzle (difficulty, number) itself, takes the player's digits and notes, keeps the undo
 * history and the timer, gives hints, plays the splash demo, and saves and restores the game. Cells 0..80 run row by
 * row and are the grid's cell ids; digits, notes and highlights are drawn over the board style's background.
 */
public class SudokuGridView extends GameBaseView
{
	private static final byte SAVE_VERSION = 1;
	private static final int MAX_HISTORY = 1000;				// longer histories aren't written to the savegame
	private static final int AI_MOVE_TIME = 400;				// ms a hint flash or an AI digit takes to fade in

	private static final int[] boardImages = {R.drawable.board_1, R.drawable.board_2, R.drawable.board_3, R.drawable.board_4, R.drawable.board_5};
	private static final int[] boardInks = {0xFF3B2A14, 0xFF3B2A14, 0xFF22313F, 0xFF2B3238, 0xFF2E2E3A};		// lines and givens
	private static final int[] pieceColours = {0xFF222222, 0xFF1A4F9C, 0xFFA01818, 0xFF1E6B30};				// entered digits and notes
	private static final int COLOUR_SELECTED = 0x90FFC107;
	private static final int COLOUR_SAME = 0x7064B5F6;
	private static final int COLOUR_CLASH = 0xC0F44336;

	public int mCurrentDifficulty;								// 1..5
	public int mCurrentPuzzle;									// 1..500
	public long mTimeIntoPuzzle;								// ms played
	public int[] mNumberCounts = new int[9];					// how often each digit 1..9 is on the board
	public boolean mInNotesMode;
	public int mCurrentStartWithNotes;							// non-zero when this game began with filled notes
	public int m_alternativeInput_NumberSelected = -1;			// alternative input: digit index 0..8 that a tapped cell gets, -1 none
	public boolean m_alternativeInput_ClearSelected;			// alternative input: a tapped cell is cleared
	public boolean m_inPreviewMode;

	private int[] mGivens = new int[81];						// the puzzle, 0 = open
	private int[] mSolution = new int[81];
	private int[] mValues = new int[81];						// givens and entered digits
	private int[] mNotes = new int[81];							// bit n set = note n
	private boolean mDemo, mGameOver, mQuickNotes;
	private boolean mShowAids, mSameNumbers, mClearNotesOnEntry, mAlternativeInput;
	private int mBoardSelection, mPieceSelection;

	/** Each move holds the old states (cell | value << 7 | notes << 11) of the cells it changed; moves past mCurrentMove are undone. */
	private final ArrayList<int[]> mHistory = new ArrayList<int[]>();
	private int mCurrentMove;
	private final ArrayList<Integer> mChanges = new ArrayList<Integer>();		// the move being built

	private int mAIMoveCell = -1, mAIMoveValue;					// the animated hint or AI move; value 0 only flashes the cell

	private TextView mTimerText;
	private boolean mTimerRunning;
	private long mTimerLast;
	private final Handler mTimerHandler = new Handler();
	private final Runnable mTimerTick = new Runnable()
	{
		public void run()
		{
			updateTimer();
			mTimerHandler.postDelayed(this, 250);
		}
	};

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint();

	public SudokuGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Sets the board up for the activity; the fifth flag is false at both call sites and has no use here. */
	public void initView(Handler aHandler, TextView aTimerText, boolean showAids, boolean sameNumbers, boolean unused, int aBoardSelection, int aPieceSelection, boolean startWithFilledNotes, boolean clearNotesOnNumberEntry, boolean alternativeInput)
	{
		InitGridBaseView(aHandler);
		short[][] ids = new short[9][9], noImages = new short[9][9];
		for (int i = 0; i < 81; i++)
		{
			ids[i / 9][i % 9] = (short)i;
			noImages[i / 9][i % 9] = -1;
		}
		defineGrid(ids, noImages, noImages);
		for (GridCellBase cell : importantCells)
			cell.floaterTypeID = 0;								// every cell can be selected, open or not
		
		mTimerText = aTimerText;
		mShowAids = showAids;
		mSameNumbers = sameNumbers;
		mBoardSelection = aBoardSelection;
		mPieceSelection = aPieceSelection;
		mClearNotesOnEntry = clearNotesOnNumberEntry;
		mAlternativeInput = alternativeInput;
		mDraggingAllowed = false;
		mTouchBooleanOnConsume = false;							// touches the board doesn't use go on to the activity
		mViewInitialised = true;
	}

	public void setQuickNotes(boolean quickNotes)
	{
		mQuickNotes = quickNotes;
	}

	/** Starts puzzle (difficulty, number) afresh; showSolved shows it solved, as a finished game. */
	public void setUpNewGame(int aDifficulty, int aPuzzle, boolean isDemo, boolean showSolved, boolean startWithFilledNotes)
	{
		if (viewAccessMode == MODE_ANIMATING)
			clearAllDraggingAndAnimation();
		mCurrentDifficulty = aDifficulty;
		mCurrentPuzzle = aPuzzle;
		mDemo = isDemo;
		makePuzzle(aDifficulty, aPuzzle);
		mValues = (showSolved ? mSolution : mGivens).clone();
		mNotes = new int[81];
		mCurrentStartWithNotes = startWithFilledNotes ? 1 : 0;
		for (int i = 0; i < 81 && startWithFilledNotes; i++)
			if (mValues[i] == 0)
				mNotes[i] = candidates(i);
		mGameOver = showSolved;
		mHistory.clear();
		mCurrentMove = 0;
		mHighlightedID = -1;
		resetTimer();
		updateBoard();
	}

	/** Starts puzzle (difficulty, number) with a board from GetBoardOnly and its time. */
	public void setUpNewGame_SimpleSave(int aDifficulty, int aPuzzle, boolean isDemo, int aTime, byte[] aBoard)
	{
		setUpNewGame(aDifficulty, aPuzzle, isDemo, false, false);
		for (int i = 0; i < 81; i++)
			if (mGivens[i] == 0)
			{
				mValues[i] = aBoard[i * 10];
				for (int n = 1; n <= 9; n++)
					mNotes[i] |= aBoard[i * 10 + n] << n;
				// the board doesn't keep how the game began: one with notes counts as begun with them
				if (mNotes[i] != 0)
					mCurrentStartWithNotes = 1;
			}
		restored(aTime);
	}

	/** The board as 81 cells of 10 bytes: the digit (0 = none), then notes 1..9 as 0/1. */
	public void GetBoardOnly(byte[] aBoard)
	{
		for (int i = 0; i < 81; i++)
		{
			aBoard[i * 10] = (byte)mValues[i];
			for (int n = 1; n <= 9; n++)
				aBoard[i * 10 + n] = (byte)(mNotes[i] >> n & 1);
		}
	}

	/** Writes the whole game: version, difficulty, puzzle, time, how it began, notes mode, the cells, the history and its position. */
	public boolean SaveCurrentGame(FileOutputStream anOutput) throws IOException
	{
		DataOutputStream out = new DataOutputStream(anOutput);
		out.writeByte(SAVE_VERSION);
		out.writeByte(mCurrentDifficulty);
		out.writeShort(mCurrentPuzzle);
		out.writeLong(mTimeIntoPuzzle);
		out.writeByte(mCurrentStartWithNotes);
		out.writeBoolean(mInNotesMode);
		for (int i = 0; i < 81; i++)
		{
			out.writeByte(mValues[i]);
			out.writeShort(mNotes[i]);
		}
		out.writeShort(mCurrentMove);
		out.writeShort(mHistory.size());
		for (int[] move : mHistory)
		{
			out.writeByte(move.length);
			for (int change : move)
				out.writeInt(change);
		}
		out.flush();
		return true;
	}

	/** Reads a game written by SaveCurrentGame: -1 if it can't be used, 0 if it isn't of the (difficulty, puzzle) asked for (0, 0 takes any), else 1. */
	public int RestoreSavedGame(FileInputStream anInput, int aDifficulty, int aPuzzle) throws IOException
	{
		DataInputStream in = new DataInputStream(anInput);
		if (in.readByte() != SAVE_VERSION)
			return -1;
		int difficulty = in.readByte(), puzzle = in.readShort();
		if (aDifficulty != 0 && (difficulty != aDifficulty || puzzle != aPuzzle))
			return 0;
		
		setUpNewGame(difficulty, puzzle, false, false, false);
		long time = in.readLong();
		mCurrentStartWithNotes = in.readByte();
		mInNotesMode = in.readBoolean();
		for (int i = 0; i < 81; i++)
		{
			mValues[i] = in.readByte();
			mNotes[i] = in.readShort();
		}
		mCurrentMove = in.readShort();
		for (int moves = in.readShort(); moves > 0; moves--)
		{
			int[] move = new int[in.readByte()];
			for (int k = 0; k < move.length; k++)
				move[k] = in.readInt();
			mHistory.add(move);
		}
		restored(time);
		return 1;
	}

	private void restored(long aTime)
	{
		mTimeIntoPuzzle = aTime;
		updateTimer();
		mGameOver = Arrays.equals(mValues, mSolution);
		updateBoard();
	}

	// ------------------------------------------------------------------------
	// Play
	// ------------------------------------------------------------------------

	/** A tap selects a cell; in alternative input it also gets the chosen digit, or is cleared. */
	@Override public boolean selectPieceFromPointer(short anX, short anY)
	{
		boolean selected = super.selectPieceFromPointer(anX, anY);
		if (selected && mAlternativeInput && m_alternativeInput_ClearSelected)
			clearCell();
		else if (selected && mAlternativeInput && m_alternativeInput_NumberSelected >= 0)
			enterDigit(mHighlightedID, m_alternativeInput_NumberSelected + 1, true);
		updateFrameDrawData(null);
		mActivityHandler.sendEmptyMessage(105);
		return selected;
	}

	/** The demo plays itself: its touches go on to the splash's play button. */
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		return !mDemo && super.onTouchEvent(event);
	}

	/** Enters a digit into the selected cell; false if there is none or it's a given. */
	public boolean numberSelected(int aDigit)
	{
		return enterDigit(mHighlightedID, aDigit, true);
	}

	public void clearCell()
	{
		if (canClearCell())
		{
			change(mHighlightedID, 0, 0);
			commitMove();
		}
	}

	/**
	 * Enters a digit into an open cell. The player's goes in as a note in notes mode; with quick notes instead, a digit
	 * entered over another digit turns both into notes, and one entered into a cell with notes toggles that note.
	 */
	private boolean enterDigit(int aCell, int aDigit, boolean byPlayer)
	{
		if (aCell < 0 || mGivens[aCell] != 0)
			return false;
		
		int bit = 1 << aDigit, value = mValues[aCell];
		if (byPlayer && mQuickNotes && value != 0 && value != aDigit)
			change(aCell, 0, 1 << value | bit);
		else if (byPlayer && (mQuickNotes ? mNotes[aCell] != 0 : mInNotesMode))
			change(aCell, 0, mNotes[aCell] ^ bit);
		else
		{
			change(aCell, aDigit, 0);
			for (int i = 0; i < 81 && mClearNotesOnEntry; i++)
				if (sees(i, aCell))
					change(i, mValues[i], mNotes[i] & ~bit);
		}
		commitMove();
		return true;
	}

	/** Sets a cell, keeping its old state for the move being built. */
	private void change(int aCell, int aValue, int someNotes)
	{
		if (mValues[aCell] == aValue && mNotes[aCell] == someNotes)
			return;
		mChanges.add(aCell | mValues[aCell] << 7 | mNotes[aCell] << 11);
		mValues[aCell] = aValue;
		mNotes[aCell] = someNotes;
	}

	/** Makes the changes since the last move one move, tells the activity, and ends the game once the board is solved. */
	private void commitMove()
	{
		if (mChanges.isEmpty())
			return;
		mHistory.subList(mCurrentMove, mHistory.size()).clear();
		int[] move = new int[mChanges.size()];
		for (int k = 0; k < move.length; k++)
			move[k] = mChanges.get(k);
		mChanges.clear();
		mHistory.add(move);
		mCurrentMove++;
		updateBoard();
		
		mActivityHandler.sendEmptyMessage(103);
		mActivityHandler.sendEmptyMessage(106);
		if (Arrays.equals(mValues, mSolution))
		{
			stopTimer();
			mGameOver = true;
			mActivityHandler.sendEmptyMessage(101);
		}
	}

	/** Undoes the last move still in force; the flag is false at its call site and has no use here. */
	public void rewindSingleMove(boolean unused)
	{
		if (mCurrentMove == 0)
			return;
		int[] move = mHistory.get(--mCurrentMove);
		for (int k = move.length - 1; k >= 0; k--)
		{
			mValues[move[k] & 127] = move[k] >> 7 & 15;
			mNotes[move[k] & 127] = move[k] >> 11;
		}
		updateBoard();
	}

	private void updateBoard()
	{
		Arrays.fill(mNumberCounts, 0);
		for (int i = 0; i < 81; i++)
			if (mValues[i] != 0)
				mNumberCounts[mValues[i] - 1]++;
		updateFrameDrawData(null);
	}

	/**
	 * A hint (forPlayer) flashes the selected cell if it's open or wrong, else the open cell with the fewest candidates;
	 * a super hint, and the demo's move, also fades the right digit in there. The move is made when the animation
	 * ends, and the base's end message then drives the next one.
	 */
	public void findAIMove(boolean forPlayer, boolean superHint)
	{
		int best = -1;
		for (int i = 0, fewest = 10; i < 81; i++)
			if (mValues[i] != mSolution[i] && Integer.bitCount(candidates(i)) < fewest)
			{
				fewest = Integer.bitCount(candidates(i));
				best = i;
			}
		if (forPlayer && mHighlightedID >= 0 && mValues[mHighlightedID] != mSolution[mHighlightedID])
			best = mHighlightedID;
		
		mAIMoveCell = best;
		mAIMoveValue = forPlayer && !superHint ? 0 : mSolution[best];
		mHighlightedID = (short)best;
		clearBeingAnimated();
		setBeingAnimated_CellID(best);
		updateFrameDrawData(null);
		mActivityHandler.sendEmptyMessage(105);
		setupAnimation_Alpha(0, 255, ANIMATION_FRAME_FLOATER, mAIMoveValue == 0 ? 3 : 0, AI_MOVE_TIME, false);
	}

	@Override public boolean gameSpecificMakeMove(boolean passive)
	{
		if (mAIMoveValue != 0)
			enterDigit(mAIMoveCell, mAIMoveValue, false);
		return true;
	}

	@Override public boolean gameSpecificGetNextAnimation(){return false;}

	// ------------------------------------------------------------------------
	// State
	// ------------------------------------------------------------------------

	public boolean isDemo(){return mDemo;}
	@Override public boolean isGameOver(){return mGameOver;}
	public boolean IsGameInterruptibleNow(){return viewAccessMode != MODE_ANIMATING;}
	public boolean IsGameSavableNow(){return !mDemo;}
	public boolean isBoardInactive(){return viewAccessMode != MODE_GAMEPLAY;}
	public boolean isBoardLocked(){return viewAccessMode == MODE_LOCKED;}
	public boolean getHighlightedNumberIsFixed(){return mHighlightedID >= 0 && mGivens[mHighlightedID] != 0;}
	public boolean getNumberIsOnHighlightedCell(int aDigit){return mHighlightedID >= 0 && (mValues[mHighlightedID] == aDigit || (mNotes[mHighlightedID] >> aDigit & 1) != 0);}
	public boolean canClearCell(){return mHighlightedID >= 0 && mGivens[mHighlightedID] == 0 && (mValues[mHighlightedID] | mNotes[mHighlightedID]) != 0;}
	public int eng_getCurrentMoveInHistory(){return mCurrentMove;}
	public int eng_getTotalMovesInHistory(){return mHistory.size();}
	public boolean isTimeToChopHistory(){return mHistory.size() >= MAX_HISTORY;}

	/** Locking stops any animation; the board only looks on until unlocked. */
	public void lockBoard()
	{
		clearAllDraggingAndAnimation();
		viewAccessMode = MODE_LOCKED;
	}

	/** Unlocks a locked board, leaving a running animation be, and runs the timer while in play. */
	public void unlockBoard()
	{
		if (viewAccessMode == MODE_LOCKED)
			viewAccessMode = MODE_GAMEPLAY;
		if (!m_inPreviewMode)
			startTimer();
	}

	public void setInPreviewMode(boolean preview, boolean fast)
	{
		m_inPreviewMode = preview;
		if (preview)
			stopTimer();
	}

	// ------------------------------------------------------------------------
	// Timer
	// ------------------------------------------------------------------------

	/** Adds the time since the last update while running, and shows the total. */
	private void updateTimer()
	{
		long now = SystemClock.uptimeMillis();
		if (mTimerRunning)
			mTimeIntoPuzzle += now - mTimerLast;
		mTimerLast = now;
		if (mTimerText != null)
			mTimerText.setText(DateUtils.formatElapsedTime(mTimeIntoPuzzle / 1000));
	}

	public void startTimer()
	{
		if (mTimerRunning || mGameOver || mDemo)
			return;
		updateTimer();
		mTimerRunning = true;
		mTimerHandler.postDelayed(mTimerTick, 250);
	}

	public void stopTimer()
	{
		updateTimer();
		mTimerRunning = false;
		mTimerHandler.removeCallbacks(mTimerTick);
	}

	public void resetTimer()
	{
		mTimeIntoPuzzle = 0;
		mTimerLast = SystemClock.uptimeMillis();
		updateTimer();
	}

	@Override public void handlerCleanUp()
	{
		super.handlerCleanUp();
		stopTimer();
	}

	// ------------------------------------------------------------------------
	// Drawing
	// ------------------------------------------------------------------------

	@Override public int getMaxBitmaps(){return 0;}			// the cells have no images: DrawFinal_Specific draws them

	@Override public void refreshBoardState(boolean andRedraw)
	{
		if (mGridWidth > 0)
			loadFullViewImage(BITMAP_BACKGROUND, boardImages[mBoardSelection]);
		updateFrameDrawData(null);
	}

	@Override public void postAnimationRefreshBoardState(boolean andRedraw)
	{
		refreshBoardState(andRedraw);
	}

	/** Draws the cells over the background: fills for clashes, the selection and matching digits, then digits, notes and lines. */
	@Override public void DrawFinal_Specific(AreaToDraw someData, Canvas theCanvas)
	{
		int size = importantCells[0].sizeX;
		int same = m_alternativeInput_NumberSelected >= 0 ? m_alternativeInput_NumberSelected + 1 : mHighlightedID >= 0 ? mValues[mHighlightedID] : 0;
		for (int i = 0; i < 81; i++)
		{
			GridCellBase cell = importantCells[i];
			int value = mValues[i], alpha = 255, fill = 0;
			if (i == mAIMoveCell && viewAccessMode == MODE_ANIMATING)
			{
				alpha = cell.floaterAlpha;
				fill = COLOUR_SELECTED;
				if (mAIMoveValue != 0)
					value = mAIMoveValue;
			}
			else if (mShowAids && value != 0 && (candidates(i) >> value & 1) == 0)
				fill = COLOUR_CLASH;
			else if (i == mHighlightedID)
				fill = COLOUR_SELECTED;
			else if (mSameNumbers && value != 0 && value == same)
				fill = COLOUR_SAME;
			
			if (fill != 0)
			{
				mFillPaint.setColor(fill);
				mFillPaint.setAlpha(Color.alpha(fill) * alpha / 255);
				theCanvas.drawRect(cell.posX, cell.posY, cell.posX + size, cell.posY + size, mFillPaint);
			}
			mTextPaint.setColor(mGivens[i] != 0 ? boardInks[mBoardSelection] : pieceColours[mPieceSelection]);
			mTextPaint.setAlpha(alpha);
			mTextPaint.setTypeface(mGivens[i] != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			if (value != 0)
				drawDigit(theCanvas, value, cell.posX + size / 2f, cell.posY + size / 2f, size * 0.7f);
			else
				for (int n = 1; n <= 9; n++)
					if ((mNotes[i] >> n & 1) != 0)
						drawDigit(theCanvas, n, cell.posX + size * ((n - 1) % 3 * 2 + 1) / 6f, cell.posY + size * ((n - 1) / 3 * 2 + 1) / 6f, size * 0.3f);
		}
		
		mFillPaint.setColor(boardInks[mBoardSelection]);
		float left = importantCells[0].posX, top = importantCells[0].posY;
		for (int k = 0; k <= 9; k++)
		{
			mFillPaint.setStrokeWidth(k % 3 == 0 ? 3 : 1);
			theCanvas.drawLine(left + k * size, top, left + k * size, top + 9 * size, mFillPaint);
			theCanvas.drawLine(left, top + k * size, left + 9 * size, top + k * size, mFillPaint);
		}
	}

	private void drawDigit(Canvas aCanvas, int aDigit, float x, float y, float aSize)
	{
		mTextPaint.setTextSize(aSize);
		aCanvas.drawText(String.valueOf(aDigit), x, y - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
	}

	// ------------------------------------------------------------------------
	// Unused GameBaseView hooks: cells are tapped, not dragged
	// ------------------------------------------------------------------------

	@Override public boolean gameSpecificIsLegalDragTarget(int aFloaterType){return false;}
	@Override public int gameSpecificDragFunction(short anX, short anY){return 0;}
	@Override public int gameSpecificFinishDrag(short anX, short anY){return 0;}
	@Override public void onSizeChangedSpecific(int w, int h){}

	// ------------------------------------------------------------------------
	// Puzzles
	// ------------------------------------------------------------------------

	private static int box(int aCell){return aCell / 27 * 3 + aCell % 9 / 3;}

	/** Do two different cells share a row, column or box? */
	private static boolean sees(int a, int b){return a != b && (a / 9 == b / 9 || a % 9 == b % 9 || box(a) == box(b));}

	/** The digits (as bits 1..9) that no other cell in this cell's row, column or box holds. */
	private int candidates(int aCell)
	{
		int used = 0;
		for (int i = 0; i < 81; i++)
			if (sees(i, aCell))
				used |= 1 << mValues[i];
		return ~used & 0x3FE;
	}

	/**
	 * Makes puzzle (difficulty, number), the same every time: the diagonal boxes filled from a seed of both and the
	 * grid completed, then givens taken out in a seeded order while the solution stays unique, down to
	 * 51 - 5 * difficulty givens (at difficulty 5, as few as that order allows).
	 */
	private void makePuzzle(int aDifficulty, int aPuzzle)
	{
		Random random = new Random(aDifficulty * 1000 + aPuzzle);
		int[] grid = new int[81], masks = new int[27], order = new int[81];
		for (int corner = 0; corner < 81; corner += 30)			// the diagonal boxes don't meet, so any digits fill them
		{
			int[] digits = {1, 2, 3, 4, 5, 6, 7, 8, 9};
			shuffle(digits, random);
			for (int k = 0; k < 9; k++)
				toggle(grid, masks, corner + k / 3 * 9 + k % 3, digits[k]);
		}
		countSolutions(grid, masks, 1);
		mSolution = grid.clone();
		
		for (int i = 0; i < 81; i++)
			order[i] = i;
		shuffle(order, random);
		int target = aDifficulty < 5 ? 51 - 5 * aDifficulty : 0;
		for (int k = 0, givens = 81; k < 81 && givens > target; k++)
		{
			int i = order[k], v = grid[i];
			toggle(grid, masks, i, v);
			if (countSolutions(grid.clone(), masks.clone(), 2) == 1)
				givens--;
			else
				toggle(grid, masks, i, v);
		}
		mGivens = grid;
	}

	/**
	 * Counts the solutions of a grid (0 = open) up to aLimit, by backtracking on the cell with the fewest digits left;
	 * aMasks holds the digits (as bits) used in each row, column and box. On reaching the limit the grid is left
	 * holding the last solution found.
	 */
	private static int countSolutions(int[] aGrid, int[] aMasks, int aLimit)
	{
		int best = -1, free = 0;
		for (int i = 0, fewest = 10; i < 81; i++)
			if (aGrid[i] == 0 && Integer.bitCount(~(aMasks[i / 9] | aMasks[9 + i % 9] | aMasks[18 + box(i)]) & 0x3FE) < fewest)
			{
				free = ~(aMasks[i / 9] | aMasks[9 + i % 9] | aMasks[18 + box(i)]) & 0x3FE;
				fewest = Integer.bitCount(free);
				best = i;
			}
		if (best < 0)
			return 1;
		
		int found = 0;
		for (int v = 1; v <= 9; v++)
			if ((free >> v & 1) != 0)
			{
				toggle(aGrid, aMasks, best, v);
				found += countSolutions(aGrid, aMasks, aLimit - found);
				if (found == aLimit)
					return found;
				toggle(aGrid, aMasks, best, v);
			}
		return found;
	}

	/** Puts a digit into an open cell, or takes it out again. */
	private static void toggle(int[] aGrid, int[] aMasks, int aCell, int aDigit)
	{
		aGrid[aCell] ^= aDigit;
		aMasks[aCell / 9] ^= 1 << aDigit;
		aMasks[9 + aCell % 9] ^= 1 << aDigit;
		aMasks[18 + box(aCell)] ^= 1 << aDigit;
	}

	private static void shuffle(int[] someValues, Random aRandom)
	{
		for (int k = someValues.length - 1; k > 0; k--)
		{
			int j = aRandom.nextInt(k + 1), swap = someValues[k];
			someValues[k] = someValues[j];
			someValues[j] = swap;
		}
	}
}
