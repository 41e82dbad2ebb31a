/*
 * Drives SudokuGridView under Robolectric the way the activity does. Each test builds a board with
 * the board helper. It then taps cells at the centre of their 100 px squares, picks digits with
 * numberSelected and advances the main looper with idle, so that posted animations and timer ticks
 * run. Every board's handler feeds handleMessage, which records each message's what in mMessages
 * and, for a demo, asks for the next AI move whenever message 2 arrives. The tests work out
 * answers with their own backtracking solver from the givens that GetBoardOnly returns, so no
 * check leans on the board's own solving.
 */
package uk.co.zalnovik.sudokufree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The board as the activity joins it: initView with the activity's handler, setUpNewGame, a 900 px layout, taps. */
@RunWith(RobolectricTestRunner.class)
public class SudokuGridViewTest
{
	/**
	 * Every message's what from every board built in a test, in arrival order. Tests check the
	 * last one, or whether a code arrived at all.
	 */
	private final List<Integer> mMessages = new ArrayList<>();
	/**
	 * The board built last. handleMessage acts on this board whichever board sent the message, so
	 * building a second board moves its target.
	 */
	private SudokuGridView mBoard;

	private SudokuGridView board(boolean showAids, boolean clearNotesOnEntry, int difficulty, int puzzle, boolean demo)
	{
		mBoard = new SudokuGridView(RuntimeEnvironment.getApplication(), null);
		// The handler runs on the main looper, so its messages are delivered only when idle
		// advances that looper.
		mBoard.initView(new Handler(Looper.getMainLooper(), this::handleMessage), null, showAids, false, false, 0, 0, false, clearNotesOnEntry, false);
		mBoard.setUpNewGame(difficulty, puzzle, demo, false, false);
		// A 900 px square makes each of the 81 cells 100 px on a side, which tap and the pixel
		// checks rely on.
		mBoard.layout(0, 0, 900, 900);
		mBoard.unlockBoard();
		return mBoard;
	}

	/** Records the messages; like the splash, each animation end drives the demo's next move. */
	private boolean handleMessage(Message msg)
	{
		mMessages.add(msg.what);
		if (msg.what == 2 && mBoard.isDemo() && !mBoard.isGameOver())
			mBoard.findAIMove(false, false);
		return true;
	}

	private static int[] values(SudokuGridView board)
	{
		// GetBoardOnly writes 10 bytes per cell. The first byte of each group is the digit, 0 when
		// empty, and the undo test reads note 4 at cell * 10 + 4.
		byte[] saved = new byte[810];
		board.GetBoardOnly(saved);
		int[] values = new int[81];
		for (int i = 0; i < 81; i++)
			values[i] = saved[i * 10];
		return values;
	}

	private static boolean tap(SudokuGridView board, int cell)
	{
		// Cell 40 (row 4, column 4) becomes the point (450, 450), the centre of its square. Only
		// the down event's result is returned, and tests use it to see whether the board took the
		// touch.
		boolean consumed = board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cell % 9 * 100 + 50, cell / 9 * 100 + 50, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell % 9 * 100 + 50, cell / 9 * 100 + 50, 0));
		return consumed;
	}

	private static void idle(int ms)
	{
		// Runs the main looper's tasks that fall due within the span, so animation ticks and timer
		// updates keep step with the fake clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Counts a grid's solutions up to two by plain backtracking, keeping the first one in aSolution. */
	private static int solutions(int[] grid, int[] aSolution)
	{
		// best becomes the empty cell with the fewest fitting digits. A cell with none is chosen
		// first, and its branch then finds no digit and returns 0.
		int best = -1, fewest = 10;
		for (int i = 0; i < 81; i++)
			if (grid[i] == 0)
			{
				int n = 0;
				for (int v = 1; v <= 9; v++)
					n += fits(grid, i, v) ? 1 : 0;
				if (n < fewest)
				{
					fewest = n;
					best = i;
				}
			}
		// No empty cell is left, and each digit was placed only where it fit, so the full grid
		// counts as one solution.
		if (best < 0)
		{
			System.arraycopy(grid, 0, aSolution, 0, 81);
			return 1;
		}
		int found = 0;
		for (int v = 1; v <= 9 && found < 2; v++)
			if (fits(grid, best, v))
			{
				grid[best] = v;
				// The first solution found goes into aSolution; any later one goes into a
				// throwaway array, so aSolution keeps the first. The loop stops at two because the
				// tests only need to know whether the solution is unique.
				found += solutions(grid, found == 0 ? aSolution : new int[81]);
				// Clears the trial digit so the caller's grid comes back as it was given.
				grid[best] = 0;
			}
		return found;
	}

	private static boolean fits(int[] grid, int cell, int v)
	{
		// i / 27 picks the band of three rows and i % 9 / 3 the stack of three columns. For
		// example, cell 40 is band 1, stack 1, the centre box.
		for (int i = 0; i < 81; i++)
			if (i != cell && grid[i] == v && (i / 9 == cell / 9 || i % 9 == cell % 9 || i / 27 == cell / 27 && i % 9 / 3 == cell % 9 / 3))
				return false;
		return true;
	}

	private static int[] solution(SudokuGridView board)
	{
		int[] solution = new int[81];
		solutions(values(board), solution);
		return solution;
	}

	@Test
	public void puzzlesAreFixedUniqueAndHaveFewerGivensAsDifficultyRises()
	{
		// other stays one view and is reset with setUpNewGame, so equal givens show that a puzzle
		// depends only on its difficulty and number.
		SudokuGridView other = board(false, false, 5, 500, false);
		for (int puzzle : new int[] {1, 250, 500})
		{
			// 82 is more than any count over 81 cells, so difficulty 1 always passes the first
			// comparison.
			int lastGivens = 82;
			for (int difficulty = 1; difficulty <= 5; difficulty++)
			{
				int[] givens = values(board(false, false, difficulty, puzzle, false));
				other.setUpNewGame(difficulty, puzzle, false, false, false);
				assertArrayEquals(givens, values(other));
				assertEquals(1, solutions(givens.clone(), new int[81]));
				int count = 0;
				for (int v : givens)
					count += v != 0 ? 1 : 0;
				assertTrue(count < lastGivens);
				lastGivens = count;
			}
		}
	}

	@Test
	public void aWrongDigitShowsAsAClashAndGivensStayFixed()
	{
		SudokuGridView board = board(true, false, 1, 7, false);
		int[] values = values(board), solution = solution(board);
		int wrong = 0, right = 80, given = 0;
		while (values[wrong] != 0)
			wrong++;
		// right is the last empty cell outside wrong's band of rows and column, so it shares no
		// row, column or box with wrong.
		while (values[right] != 0 || right / 27 == wrong / 27 || right % 9 == wrong % 9)
			right--;
		// given is the first given in wrong's row, so its digit placed at wrong repeats within
		// that row.
		while (values[given] == 0 || given / 9 != wrong / 9)
			given++;
		
		tap(board, given);
		assertTrue(board.getHighlightedNumberIsFixed());
		// With a given selected, numberSelected returns false. values[given] % 9 + 1 is a
		// different digit: 9 gives 1, and 4 gives 5.
		assertFalse(board.numberSelected(values[given] % 9 + 1));
		tap(board, wrong);
		assertTrue(board.numberSelected(values[given]));			// that digit is already given in the row
		tap(board, right);
		assertTrue(board.numberSelected(solution[right]));
		assertEquals(values[given], values(board)[given]);
		
		Bitmap screen = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(screen));
		// Samples each cell 8 px in from its top-left corner. The clashing cell is expected to be
		// red and the right one green.
		int clash = screen.getPixel(wrong % 9 * 100 + 8, wrong / 9 * 100 + 8), fine = screen.getPixel(right % 9 * 100 + 8, right / 9 * 100 + 8);
		assertTrue(Color.red(clash) > 200 && Color.green(clash) < 150);
		assertTrue(Color.green(fine) > 150);
	}

	@Test
	public void fillingTheLastCellRightSolvesThePuzzleAndStopsTheTimer()
	{
		SudokuGridView board = board(false, false, 1, 2, false);
		int[] values = values(board), solution = solution(board);
		int last = 80;
		while (values[last] != 0)
			last--;
		// Fills every empty cell before last with its solution digit, so last is the only cell
		// left empty.
		for (int i = 0; i < last; i++)
			if (values[i] == 0)
			{
				tap(board, i);
				board.numberSelected(solution[i]);
			}
		tap(board, last);
		// solution % 9 + 1 always differs from the right digit, so the grid is full but wrong and
		// the game goes on.
		board.numberSelected(solution[last] % 9 + 1);
		idle(1000);
		assertFalse(board.isGameOver());
		assertFalse(mMessages.contains(101));
		assertTrue(board.mTimeIntoPuzzle >= 1000);
		
		board.numberSelected(solution[last]);
		// idle(0) runs what is already due, which delivers the 101 sent by the winning entry.
		idle(0);
		assertTrue(board.isGameOver());
		assertEquals(101, (int)mMessages.get(mMessages.size() - 1));
		long time = board.mTimeIntoPuzzle;
		// Three more seconds add nothing, because the timer stopped at the win.
		idle(3000);
		assertEquals(time, board.mTimeIntoPuzzle);
		// Once the game is over, the board no longer takes a touch.
		assertFalse(tap(board, 0));
	}

	@Test
	public void undoRewindsOneMoveAtATime()
	{
		SudokuGridView board = board(false, true, 2, 9, false);
		int[] start = values(board);
		int a = 0, b;
		while (start[a] != 0)
			a++;
		b = a + 1;
		// b is the next empty cell in a's row, so the note at b shares a row with the entry at a.
		while (start[b] != 0 || b / 9 != a / 9)
			b++;
		byte[] before = new byte[810], after = new byte[810];
		
		board.mInNotesMode = true;
		tap(board, b);
		board.numberSelected(4);
		board.GetBoardOnly(before);
		board.mInNotesMode = false;
		tap(board, a);
		board.numberSelected(4);									// clears note 4 in the same row
		board.GetBoardOnly(after);
		assertEquals(0, after[b * 10 + 4]);
		// The entry and the note it cleared count as one move, making two in all.
		assertEquals(2, board.eng_getCurrentMoveInHistory());
		
		board.rewindSingleMove(false);
		board.GetBoardOnly(after);
		// One rewind undoes both a's digit and the cleared note.
		assertArrayEquals(before, after);
		assertEquals(1, board.eng_getCurrentMoveInHistory());
		assertEquals(2, board.eng_getTotalMovesInHistory());
		board.numberSelected(5);									// drops the undone move
		// The total stays at 2 because the undone entry is dropped and the new 5 takes its place.
		assertEquals(2, board.eng_getTotalMovesInHistory());
		board.rewindSingleMove(false);
		board.rewindSingleMove(false);
		// This third rewind, with only two moves made, finds nothing left to undo and leaves the
		// givens as they are.
		board.rewindSingleMove(false);
		assertArrayEquals(start, values(board));
		assertEquals(0, board.eng_getCurrentMoveInHistory());
	}

	@Test
	public void hintFlashesTheSelectedCellAndSuperHintPlacesItsDigit()
	{
		SudokuGridView board = board(false, false, 3, 11, false);
		int[] start = values(board), solution = solution(board);
		int cell = 40;
		while (start[cell] != 0)
			cell++;
		tap(board, cell);
		
		// A plain hint only animates. The game can't be interrupted until the animation ends,
		// which happens within 3 seconds, and no digit changes.
		board.findAIMove(true, false);
		assertFalse(board.IsGameInterruptibleNow());
		idle(3000);
		assertTrue(board.IsGameInterruptibleNow());
		assertArrayEquals(start, values(board));
		assertEquals(cell, board.mHighlightedID);
		assertEquals(2, (int)mMessages.get(mMessages.size() - 1));
		
		// The super hint places the solution digit in the highlighted cell as one undoable move,
		// and 103 arrives.
		board.findAIMove(true, true);
		idle(1000);
		start[cell] = solution[cell];
		assertArrayEquals(start, values(board));
		assertEquals(1, board.eng_getCurrentMoveInHistory());
		assertTrue(mMessages.contains(103));
	}

	/** The base's animations under the board: a fade ends on its end value though its last tick comes late, and a drop waits for a cell it delays. */
	@Test
	public void aFadeEndsOnItsEndValueAndADropWaitsForItsDelayedCell()
	{
		SudokuGridView board = board(false, false, 1, 3, false);
		board.clearBeingAnimated();
		board.setBeingAnimated_CellID(0);
		board.setupAnimation_Alpha(255, 0, SudokuGridView.ANIMATION_FRAME_FLOATER, 0, 410, true);
		idle(1000);													// a tick every 16 ms: the last at 416 ms
		assertEquals(0, board.getCell(0).floaterAlpha);
		
		// The delay keeps the drop unfinished at 200 ms though it has started moving cell 0. By
		// 500 ms it has finished with a shift of 200.
		board.setFrameAnimOffset_CellID(0, 100);
		board.setupAnimation_Drop(0, 0, 0, 200, 1, 1000);
		idle(200);
		assertFalse(mMessages.contains(SudokuGridView.ANIMATION_MOVE_DROP));
		assertTrue(board.getCell(0).floaterShiftY > 0);
		idle(300);
		assertTrue(mMessages.contains(SudokuGridView.ANIMATION_MOVE_DROP));
		assertEquals(200, board.getCell(0).floaterShiftY);
	}

	@Test
	public void theDemoPlaysItsPuzzleToTheEndAndPassesTouchesOn()
	{
		SudokuGridView board = board(false, false, 1, 495, true);
		int[] solution = solution(board);
		// A demo board does not take a tap. One findAIMove starts the chain, and handleMessage
		// keeps it going on each message 2 until the game is over.
		assertFalse(tap(board, 40));
		board.findAIMove(false, false);
		idle(60000);
		assertTrue(board.isGameOver());
		assertTrue(mMessages.contains(101));
		assertArrayEquals(solution, values(board));
	}

	@Test
	public void theSavedGameRestoresDigitsNotesHistoryTimeAndNotesMode() throws Exception
	{
		SudokuGridView board = board(false, false, 4, 123, false);
		int[] start = values(board);
		int a = 0, b = 80;
		while (start[a] != 0)
			a++;
		while (start[b] != 0)
			b--;
		board.mInNotesMode = true;
		tap(board, b);
		board.numberSelected(2);
		board.mInNotesMode = false;
		tap(board, a);
		board.numberSelected(3);
		board.numberSelected(6);
		board.rewindSingleMove(false);								// the saved position is 2 of 3 moves
		// Notes mode is switched on after the last move, so only the save itself can carry it to
		// the restored board.
		board.mInNotesMode = true;
		idle(2000);
		// stopTimer holds mTimeIntoPuzzle, so the saved time can be compared with the restored
		// one.
		board.stopTimer();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sudoku-savegame.save");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			assertTrue(board.SaveCurrentGame(out));
		}
		
		SudokuGridView restored = board(false, false, 1, 1, false);
		try (FileInputStream in = new FileInputStream(file))
		{
			// Against a save of difficulty 4, puzzle 123, asking for puzzle 124 gives 0. Passing 0
			// and 0 restores the file and gives 1.
			assertEquals(0, restored.RestoreSavedGame(in, 4, 124));
		}
		try (FileInputStream in = new FileInputStream(file))
		{
			assertEquals(1, restored.RestoreSavedGame(in, 0, 0));
		}
		byte[] saved = new byte[810], back = new byte[810];
		board.GetBoardOnly(saved);
		restored.GetBoardOnly(back);
		assertArrayEquals(saved, back);
		assertEquals(4, restored.mCurrentDifficulty);
		assertEquals(123, restored.mCurrentPuzzle);
		assertEquals(board.mTimeIntoPuzzle, restored.mTimeIntoPuzzle);
		assertTrue(restored.mInNotesMode);
		assertEquals(2, restored.eng_getCurrentMoveInHistory());
		assertEquals(3, restored.eng_getTotalMovesInHistory());
		restored.rewindSingleMove(false);
		// Two rewinds from move 2 bring back the bare givens.
		restored.rewindSingleMove(false);
		assertArrayEquals(start, values(restored));
		
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// A file holding the single byte 99 gives -1.
			out.write(99);
		}
		try (FileInputStream in = new FileInputStream(file))
		{
			assertEquals(-1, restored.RestoreSavedGame(in, 0, 0));
		}
	}

	@Test
	public void theSavedBoardRestoresItsDigitsNotesAndTimeAndASolvedOneStaysOver()
	{
		SudokuGridView board = board(false, false, 2, 77, false);
		int[] start = values(board);
		int a = 0, b = 80;
		while (start[a] != 0)
			a++;
		while (start[b] != 0)
			b--;
		tap(board, a);
		board.numberSelected(1);
		board.mInNotesMode = true;
		tap(board, b);
		board.numberSelected(8);
		byte[] saved = new byte[810], back = new byte[810];
		board.GetBoardOnly(saved);
		
		SudokuGridView restored = board(false, false, 1, 1, false);
		// Takes the 810 bytes from GetBoardOnly and a time of 61500 ms, which becomes
		// mTimeIntoPuzzle.
		restored.setUpNewGame_SimpleSave(2, 77, false, 61500, saved);
		restored.GetBoardOnly(back);
		assertArrayEquals(saved, back);
		assertEquals(61500, restored.mTimeIntoPuzzle);
		assertFalse(restored.isGameOver());
		
		// With true as the fourth argument the game comes up over, and bytes saved from it leave
		// the restored board over too.
		board.setUpNewGame(2, 77, false, true, false);
		assertTrue(board.isGameOver());
		board.GetBoardOnly(saved);
		restored.setUpNewGame_SimpleSave(2, 77, false, 1000, saved);
		assertTrue(restored.isGameOver());
	}
}
