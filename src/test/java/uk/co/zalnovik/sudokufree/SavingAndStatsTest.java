package uk.co.zalnovik.sudokufree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7 (saving) and 10 (stats), through the game as a player joins it. */
@RunWith(RobolectricTestRunner.class)
public class SavingAndStatsTest
{
	private static final int[] PAD = {R.id.Control_1, R.id.Control_2, R.id.Control_3, R.id.Control_4, R.id.Control_5, R.id.Control_6, R.id.Control_7, R.id.Control_8, R.id.Control_9};

	/** Job 7: the game in progress (its digits and time), the saved boards and the records come back after a restart; Back leaves play for preview. */
	@Test
	public void leavingAndStartingAgainBringsBackTheGameTheBoardsAndTheRecords() throws Exception
	{
		writeRecords(1, 3, 61999);
		SudokuFreeActivity game = GameHost.toGame();
		GameHost.click(game, R.id.Play_Puzzle);
		GameHost.clickDialog(R.id.ContinueButton);				// the quick notes notice of the first play
		int a = enterDigit(game, 0, 8);
		GameHost.idle(90);
		GameHost.key(game, KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, game.findViewById(R.id.Puzzle_Next).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.Control_8).getVisibility());
		assertEquals("Resume", GameHost.text(game, R.id.Play_Puzzle));
		GameHost.click(game, R.id.Puzzle_Next);
		GameHost.click(game, R.id.Play_Puzzle);
		int b = enterDigit(game, 0, 3);
		GameHost.key(game, KeyEvent.KEYCODE_BACK);
		GameHost.click(game, R.id.Puzzle_Prev);
		GameHost.click(game, R.id.Play_Puzzle);
		assertTrue(holds(game, a, 8));							// its board, from the ring of saved boards
		int c = enterDigit(game, a + 1, 4);
		String time = GameHost.text(game, R.id.text1);
		GameHost.controller.pause().stop().destroy();

		game = GameHost.start();
		GameHost.click(game, R.id.ButtonPlay);
		assertEquals("Puzzle 1 of 500", GameHost.text(game, R.id.puzzle_number));
		assertEquals(time, GameHost.text(game, R.id.text1));
		GameHost.click(game, R.id.Play_Puzzle);
		assertTrue(holds(game, a, 8) && holds(game, c, 4));
		assertTrue(game.findViewById(R.id.Control_Undo).isEnabled());		// with its moves
		GameHost.key(game, KeyEvent.KEYCODE_BACK);
		GameHost.click(game, R.id.Puzzle_Next);
		GameHost.click(game, R.id.Play_Puzzle);
		assertTrue(holds(game, b, 3));
		GameHost.key(game, KeyEvent.KEYCODE_BACK);
		GameHost.click(game, R.id.Puzzle_Next);
		assertEquals("Best:  01:01", GameHost.text(game, R.id.text2));
	}

	/** Job 10: fastest, average and percentages of the solved puzzles; export, an import of a file of the wrong kind, reset all, import. */
	@Test
	public void statsShowTheRecordsAndExportImportAndResetThem() throws Exception
	{
		writeRecords(1, 1, 61999, 1, 2, 64999, 3, 10, 3725999);
		SudokuFreeActivity game = GameHost.toGame();
		assertTrue(GameHost.menu(game, R.id.menuitem9));
		assertEquals("stats", GameHost.screen(game));
		assertEquals("01:01 01:02 0.4% --:-- --:-- - 1:02:05 1:02:05 0.2% Puzzles solved: 0.1%", stats(game));

		ByteArrayOutputStream exported = new ByteArrayOutputStream();
		shadowOf(game.getContentResolver()).registerOutputStream(document("mine.stats"), exported);
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick(game, R.id.menuitem101, "mine.stats"));
		assertArrayEquals(records(game), exported.toByteArray());

		shadowOf(game.getContentResolver()).registerInputStream(document("notes.txt"), new ByteArrayInputStream("eggs, milk".getBytes()));
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick(game, R.id.menuitem102, "notes.txt"));
		assertEquals("That file could not be imported.", ((TextView) GameHost.dialog().findViewById(R.id.Text)).getText().toString());
		GameHost.clickDialog(R.id.ContinueButton);
		assertEquals("01:01 01:02 0.4% --:-- --:-- - 1:02:05 1:02:05 0.2% Puzzles solved: 0.1%", stats(game));

		assertTrue(GameHost.menu(game, R.id.menuitem100));
		GameHost.clickDialog(R.id.YesButton);
		assertEquals("--:-- --:-- - --:-- --:-- - --:-- --:-- - Puzzles solved:  - ", stats(game));
		assertArrayEquals(new byte[20201], Arrays.copyOfRange(records(game), 1, 20202));

		shadowOf(game.getContentResolver()).registerInputStream(document("mine.stats"), new ByteArrayInputStream(exported.toByteArray()));
		pick(game, R.id.menuitem102, "mine.stats");
		assertNull(GameHost.dialog());
		assertEquals("01:01 01:02 0.4% --:-- --:-- - 1:02:05 1:02:05 0.2% Puzzles solved: 0.1%", stats(game));
		assertArrayEquals(exported.toByteArray(), records(game));
	}

	/** Job 10: a stats file with a bad entry part-way through is refused whole, and the records stay as they were. */
	@Test
	public void aStatsFileWithABadEntryChangesNoRecord() throws Exception
	{
		SudokuFreeActivity game = GameHost.toGame();				// a new player, with no records file yet
		assertTrue(GameHost.menu(game, R.id.menuitem9));
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		out.writeByte(1);
		out.writeInt(61999);										// level 1, puzzle 1 in 1:01
		out.writeInt(-1);
		out.write(new byte[4 * 5048]);
		shadowOf(game.getContentResolver()).registerInputStream(document("bad.stats"), new ByteArrayInputStream(file.toByteArray()));
		pick(game, R.id.menuitem102, "bad.stats");
		assertEquals("That file could not be imported.", GameHost.dialogText());
		GameHost.clickDialog(R.id.ContinueButton);
		GameHost.click(game, R.id.Stats_ExitButton);
		assertTrue(GameHost.menu(game, R.id.menuitem9));
		assertEquals("--:-- --:-- - --:-- --:-- - --:-- --:-- - Puzzles solved:  - ", stats(game));
	}

	/** The stats screen's rows 1 to 3 (fastest, average, solved) and the overall line. */
	private static String stats(SudokuFreeActivity game)
	{
		StringBuilder shown = new StringBuilder();
		for (int id : new int[]{R.id.WinText01, R.id.LossText01, R.id.WinPCTText01, R.id.WinText02, R.id.LossText02, R.id.WinPCTText02, R.id.WinText03, R.id.LossText03, R.id.WinPCTText03, R.id.OverallPCT})
			shown.append(shown.length() > 0 ? " " : "").append(GameHost.text(game, id));
		return shown.toString();
	}

	/** The records file as the game stored it. */
	private static byte[] records(SudokuFreeActivity game) throws Exception
	{
		return Files.readAllBytes(new File(game.getFilesDir(), "sudoku-saverecords.save").toPath());
	}

	/** A document the picker hands back, by its name. */
	private static Uri document(String name)
	{
		return Uri.parse("content://uk.co.zalnovik.documents/document/" + name);
	}

	/** Chooses the menu item and answers the document intent it starts as the system does, with the named document; the intent's action. */
	private static String pick(SudokuFreeActivity game, int itemId, String name)
	{
		assertTrue(GameHost.menu(game, itemId));
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(document(name)));
		GameHost.idle(2);
		return intent.getAction();
	}

	/** Taps the first open cell from the one given (on a given the pad fades) and enters the digit with the pad; the cell. */
	private static int enterDigit(SudokuFreeActivity game, int cell, int digit)
	{
		GameHost.tapCell(game, cell);
		while (((ImageView) game.findViewById(R.id.Control_1)).getImageAlpha() == 40)
			GameHost.tapCell(game, ++cell);
		GameHost.tap(game, game.findViewById(PAD[digit - 1]));
		return cell;
	}

	/** Whether the cell shows the digit, as the player finds out: tapped, its digit lights up on the pad and Clear can take it. */
	private static boolean holds(SudokuFreeActivity game, int cell, int digit)
	{
		GameHost.tapCell(game, cell);
		return ((ImageView) game.findViewById(PAD[digit - 1])).getImageAlpha() == 255 && game.findViewById(R.id.Control_Clear).isEnabled();
	}

	/** Writes the records file as the game does: version 1, then 5 x 1010 big-endian best times (ms + 999, 0 = unsolved). */
	private static void writeRecords(int... difficultyPuzzleTime) throws Exception
	{
		int[] times = new int[5 * 1010];
		for (int i = 0; i < difficultyPuzzleTime.length; i += 3)
			times[(difficultyPuzzleTime[i] - 1) * 1010 + difficultyPuzzleTime[i + 1] - 1] = difficultyPuzzleTime[i + 2];
		try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("sudoku-saverecords.save", 0)))
		{
			out.writeByte(1);
			for (int t : times)
				out.writeInt(t);
		}
	}
}
