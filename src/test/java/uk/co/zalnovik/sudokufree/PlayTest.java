/*
 * Plays the game screen through GameHost the way a player does: play() opens a puzzle, enter()
 * taps a cell and then a pad digit, and board(), digits() and openCells() read the grid back from
 * SudokuGridView. solve and fits find each puzzle's solution by backtracking, which lets
 * solvePuzzle fill it in, and record and writeRecords read and write the records file in the
 * game's layout. Each test starts a fresh game, so the preferences and records written before
 * start decide what it shows.
 */
package uk.co.zalnovik.sudokufree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageButton;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing, playing, solving, hints and resets on the game screen, as a player does them. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
	/**
	 * Indexed by digit − 1, so PAD[4] is the 5 key.
	 */
	private static final int[] PAD = {R.id.Control_1, R.id.Control_2, R.id.Control_3, R.id.Control_4, R.id.Control_5, R.id.Control_6, R.id.Control_7, R.id.Control_8, R.id.Control_9};
	/**
	 * The file holds one leading byte followed by 5 levels of 1010 int slots, each slot storing ms
	 * + 999 or 0.
	 */
	private static final String RECORDS = "sudoku-saverecords.save";

	/** The preview's puzzle in play, past the quick-notes message of the first play. */
	private static SudokuFreeActivity play() throws InterruptedException
	{
		SudokuFreeActivity game = GameHost.toGame();
		GameHost.click(game, R.id.Play_Puzzle);
		// The first play shows the quick-notes message, which is dismissed here.
		GameHost.clickDialog(R.id.ContinueButton);
		return game;
	}

	/** Selects a cell and taps a digit on the number pad. */
	private static void enter(SudokuFreeActivity game, int cell, int digit)
	{
		GameHost.tapCell(game, cell);
		GameHost.tap(game, game.findViewById(PAD[digit - 1]));
	}

	/** The board as shown: 81 cells of a digit (0 for none) and notes 1..9 (0/1). */
	private static byte[] board(SudokuFreeActivity game)
	{
		// 81 cells of 10 bytes each: byte 0 holds the digit and bytes 1..9 hold notes 1..9. So
		// cell i's digit is at i*10 and its note n is at i*10+n.
		byte[] board = new byte[810];
		((SudokuGridView) game.findViewById(R.id.sudoku)).GetBoardOnly(board);
		return board;
	}

	private static int[] digits(SudokuFreeActivity game)
	{
		byte[] board = board(game);
		return IntStream.range(0, 81).map(i -> board[i * 10]).toArray();
	}

	private static int[] openCells(SudokuFreeActivity game)
	{
		int[] digits = digits(game);
		return IntStream.range(0, 81).filter(i -> digits[i] == 0).toArray();
	}

	/** Solves a grid (0 = open) in place by backtracking. */
	private static boolean solve(int[] grid)
	{
		// Takes the first open cell and tries 1..9 in it, recursing on each value that fits. If
		// all nine fail, the cell is reset to 0 and false makes the caller try its next value.
		// With no open cell left, the grid is solved; a successful return leaves each cell holding
		// its value.
		for (int i = 0; i < 81; i++)
			if (grid[i] == 0)
			{
				for (grid[i] = 1; grid[i] <= 9; grid[i]++)
					if (fits(grid, i) && solve(grid))
						return true;
				grid[i] = 0;
				return false;
			}
		return true;
	}

	private static boolean fits(int[] grid, int cell)
	{
		// Finds clashes by row (i/9), by column (i%9) and by box, where the box is the band of
		// three rows (i/27) combined with the stack (i%9/3). For example, cells 30 and 40 are both
		// in band 1, stack 1, so they share a box.
		for (int i = 0; i < 81; i++)
			if (i != cell && grid[i] == grid[cell] && (i / 9 == cell / 9 || i % 9 == cell % 9 || i / 27 == cell / 27 && i % 9 / 3 == cell % 9 / 3))
				return false;
		return true;
	}

	/** Fills every open cell of the puzzle in play with its digit, through the pad. */
	private static void solvePuzzle(SudokuFreeActivity game)
	{
		int[] givens = digits(game), solution = givens.clone();
		// The givens read from the screen must admit a solution, or the test fails here.
		assertTrue(solve(solution));
		for (int i = 0; i < 81; i++)
			if (givens[i] == 0)
				enter(game, i, solution[i]);
	}

	/** The best time of (level, puzzle) in the records file: ms + 999, 0 if unsolved. */
	private static int record(int level, int puzzle) throws IOException
	{
		try (DataInputStream in = new DataInputStream(RuntimeEnvironment.getApplication().openFileInput(RECORDS)))
		{
			// Skips the leading byte, then 4 bytes per slot. For level 1, puzzle 3 that is 1+2*4 =
			// 9 bytes; for level 2, puzzle 1 it is 1+1010*4 = 4041.
			in.skipBytes(1 + ((level - 1) * 1010 + puzzle - 1) * 4);
			return in.readInt();
		}
	}

	/** Writes the records file as the game does, with these puzzles of level 1 solved in a minute. */
	private static void writeRecords(int... puzzles) throws IOException
	{
		// 60999 is 60000 ms plus the 999 offset, so it reads as 01:00. Only level 1 is filled; the
		// other slots stay 0, meaning unsolved.
		int[] times = new int[5 * 1010];
		for (int puzzle : puzzles)
			times[puzzle - 1] = 60999;
		try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput(RECORDS, Context.MODE_PRIVATE)))
		{
			// The leading byte that record skips.
			out.writeByte(1);
			for (int time : times)
				out.writeInt(time);
		}
	}

	@Test
	public void choosingAPuzzle() throws Exception
	{
		// Stored before start, so level 2 opens at puzzle 495 while level 1 still starts at 1.
		RuntimeEnvironment.getApplication().getSharedPreferences("sudoku-prefs", Context.MODE_PRIVATE).edit().putInt("last2", 495).commit();
		SudokuFreeActivity game = GameHost.toGame();
		assertEquals("game", GameHost.screen(game));
		assertEquals(game.getString(R.string.play), GameHost.text(game, R.id.Play_Puzzle));
		assertEquals("Puzzle 1 of 500", GameHost.text(game, R.id.puzzle_number));
		// At puzzle 1, Prev is drawn at half alpha and clicking it does nothing.
		assertEquals(128, ((ImageButton) game.findViewById(R.id.Puzzle_Prev)).getImageAlpha());
		GameHost.click(game, R.id.Puzzle_Prev);
		assertEquals("Puzzle 1 of 500", GameHost.text(game, R.id.puzzle_number));
		assertFalse(game.findViewById(R.id.Puzzle_Prev).isEnabled());

		GameHost.click(game, R.id.Puzzle_Next);
		assertEquals("Puzzle 2 of 500", GameHost.text(game, R.id.puzzle_number));
		assertTrue(game.findViewById(R.id.Puzzle_Prev).isEnabled());
		// Forward jumps 10 puzzles, from 2 to 12, and Rewind goes back to 1.
		GameHost.click(game, R.id.Puzzle_Forward);
		assertEquals("Puzzle 12 of 500", GameHost.text(game, R.id.puzzle_number));
		GameHost.click(game, R.id.Puzzle_Prev);
		assertEquals("Puzzle 11 of 500", GameHost.text(game, R.id.puzzle_number));
		GameHost.click(game, R.id.Puzzle_Rewind);
		assertEquals("Puzzle 1 of 500", GameHost.text(game, R.id.puzzle_number));
		assertFalse(game.findViewById(R.id.Puzzle_Rewind).isEnabled());

		// each level keeps its own last puzzle; Forward from 495 stops at 500
		GameHost.click(game, R.id.Difficulty2);
		assertTrue(GameHost.text(game, R.id.puzzle_difficulty).endsWith(" 2 )"));
		assertEquals("Puzzle 495 of 500", GameHost.text(game, R.id.puzzle_number));
		// From 495, Forward stops at 500 instead of going to 505.
		GameHost.click(game, R.id.Puzzle_Forward);
		assertEquals("Puzzle 500 of 500", GameHost.text(game, R.id.puzzle_number));
		assertFalse(game.findViewById(R.id.Puzzle_Next).isEnabled());
		assertFalse(game.findViewById(R.id.Puzzle_Forward).isEnabled());
		GameHost.click(game, R.id.Difficulty5);
		assertTrue(GameHost.text(game, R.id.puzzle_difficulty).endsWith(" 5 )"));
		assertEquals("Puzzle 1 of 500", GameHost.text(game, R.id.puzzle_number));
		GameHost.click(game, R.id.Difficulty2);
		assertEquals("Puzzle 500 of 500", GameHost.text(game, R.id.puzzle_number));
	}

	@Test
	public void playing() throws Exception
	{
		SudokuFreeActivity game = GameHost.toGame();
		GameHost.click(game, R.id.Play_Puzzle);
		assertEquals(game.getString(R.string.quicknotes), GameHost.dialogText());
		GameHost.clickDialog(R.id.ContinueButton);
		// Read after the dialog closes, so the board shows only the givens.
		int[] givens = digits(game), open = openCells(game);

		// Undo with no moves leaves the board be
		assertFalse(game.findViewById(R.id.Control_Undo).isEnabled());
		GameHost.click(game, R.id.Control_Undo);
		assertArrayEquals(givens, digits(game));

		enter(game, open[0], 5);
		assertEquals(5, digits(game)[open[0]]);
		assertTrue(game.findViewById(R.id.Control_Undo).isEnabled());
		GameHost.click(game, R.id.Control_Clear);
		assertEquals(0, digits(game)[open[0]]);
		// Undo also reverts Clear, which brings the 5 back.
		GameHost.click(game, R.id.Control_Undo);
		assertEquals(5, digits(game)[open[0]]);

		// with quick notes on, Notes offers to turn them off; then it switches notes mode
		GameHost.click(game, R.id.Control_Notes);
		assertEquals(game.getString(R.string.disable_quicknotes_confirm), GameHost.dialogText());
		GameHost.clickDialog(R.id.YesButton);
		GameHost.click(game, R.id.Control_Notes);
		// In notes mode the digit goes in as note 3, and the cell's digit stays 0.
		enter(game, open[1], 3);
		assertEquals(0, board(game)[open[1] * 10]);
		assertEquals(1, board(game)[open[1] * 10 + 3]);
		// Turns notes mode off again, so the next digits go in as values.
		GameHost.click(game, R.id.Control_Notes);

		// alternative input, turned on in the settings: a digit first, then the cells it goes into
		assertTrue(GameHost.menu(game, R.id.menuitem4));
		GameHost.click(game, R.id.Settings_CheckBox12);
		GameHost.click(game, R.id.Settings_ExitButton);
		GameHost.tap(game, game.findViewById(R.id.Control_7));
		GameHost.tapCell(game, open[2]);
		GameHost.tapCell(game, open[3]);
		assertEquals(7, digits(game)[open[2]]);
		assertEquals(7, digits(game)[open[3]]);
	}

	@Test
	public void solving() throws Exception
	{
		// the rating prompt needs the store; all of level 1 but puzzles 1 and 3 is solved already
		PackageInfo store = new PackageInfo();
		// Installs the store's package so the rating prompt can show.
		store.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
		// Leaves only puzzles 1 and 3 of level 1 unsolved.
		writeRecords(IntStream.rangeClosed(2, 500).filter(p -> p != 3).toArray());
		SudokuFreeActivity game = play();
		solvePuzzle(game);
		assertEquals(View.VISIBLE, game.findViewById(R.id.ContinueButton).getVisibility());
		int time = record(1, 1);
		assertTrue(time > 999);
		// Shows minutes and seconds from the stored value. For 60999, 60999/60000 = 1 and
		// 60999/1000%60 = 0, so the text reads "01:00".
		assertEquals(String.format("%s  %02d:%02d", game.getString(R.string.best), time / 60000, time / 1000 % 60), GameHost.text(game, R.id.text2));
		assertEquals(60999, record(1, 2));
		GameHost.idle(3);
		// No prompt appears after this solve. It only appears after the solve that leaves level 1
		// with no unsolved puzzle.
		assertNull(GameHost.dialogText());

		GameHost.click(game, R.id.ContinueButton);
		assertEquals(game.getString(R.string.jumped_to_next_puzzle), GameHost.dialogText());
		GameHost.clickDialog(R.id.ContinueButton);
		// Continue skips puzzle 2, which already has a record, and goes to the next unsolved
		// puzzle.
		assertEquals("Puzzle 3 of 500", GameHost.text(game, R.id.puzzle_number));
		solvePuzzle(game);
		assertTrue(record(1, 3) > 999);
		GameHost.idle(3);
		assertEquals(game.getString(R.string.rate_body), GameHost.dialogText());
		GameHost.clickDialog(R.id.NoButton);

		GameHost.click(game, R.id.ContinueButton);
		// With every puzzle of level 1 solved, Continue has nowhere to go and reports that the
		// level is done.
		assertEquals(game.getString(R.string.completed_all_level), GameHost.dialogText());
	}

	@Test
	public void hints() throws Exception
	{
		SudokuFreeActivity game = play();
		int[] before = digits(game);
		// The first hint request only shows the hint help and leaves the board as it is.
		assertTrue(GameHost.menu(game, R.id.menuitem7));
		assertArrayEquals(before, digits(game));
		assertEquals(game.getString(R.string.hint_help), GameHost.dialogText());
		GameHost.clickDialog(R.id.ContinueButton);
		assertTrue(GameHost.menu(game, R.id.menuitem11));
		int[] after = digits(game), solution = before.clone();
		// Solved from the board before the hint, so the digit that menuitem11 adds can be checked
		// against the solution.
		solve(solution);
		int added = 0;
		for (int i = 0; i < 81; i++)
			if (after[i] != before[i])
			{
				assertEquals(solution[i], after[i]);
				added++;
			}
		assertEquals(1, added);
		assertTrue(GameHost.menu(game, R.id.menuitem7));
		// The help is not shown again on the second request.
		assertNull(GameHost.dialogText());
	}

	@Test
	public void resets() throws Exception
	{
		// Puzzle 1 gets a record, so the reset-record item is offered.
		writeRecords(1);
		SudokuFreeActivity game = play();
		int open = openCells(game)[0];
		enter(game, open, 4);
		assertTrue(GameHost.menu(game, R.id.menuitem8));
		assertEquals(game.getString(R.string.reset_confirm), GameHost.dialogText());
		GameHost.clickDialog(R.id.YesButton);
		// Resetting the puzzle clears the entered digit.
		assertEquals(0, digits(game)[open]);

		assertTrue(GameHost.menu(game, R.id.menuitem10));
		assertEquals(game.getString(R.string.reset_record_body), GameHost.dialogText());
		GameHost.clickDialog(R.id.YesButton);
		// Resetting the record writes 0 to puzzle 1's slot, and the best time then shows --:--.
		assertEquals(0, record(1, 1));
		assertEquals(game.getString(R.string.best) + "  --:--", GameHost.text(game, R.id.text2));
		// Without a record, the reset-record item is no longer offered.
		assertFalse(GameHost.menu(game, R.id.menuitem10));
	}
}
