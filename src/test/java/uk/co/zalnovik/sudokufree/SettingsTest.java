/*
 * Drives SudokuFreeActivity through the GameHost helpers, then checks what the player would see
 * and what the game stored. Every test begins at toGame, which adds a package named
 * com.android.vending and then hands over to GameHost.toGame, and toSettings goes on from there to
 * the settings screen. Clicks and keys go through GameHost, which idles the main looper, while the
 * last test steps that looper one task at a time to watch a fade. The helpers read back drawable
 * resource ids, dialog text, window flags, one bitmap pixel, a view found by its text, and the
 * topmost of the stacked privacy dialogs.
 */
package uk.co.zalnovik.sudokufree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings (styles, the twelve checkboxes, recommend, privacy), Help, the keys, and AIF_LinearLayout's screen change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Test
	public void stylesAreStoredAndShowOnTheBoardAndPad() throws Exception
	{
		SudokuFreeActivity game = toSettings();
		GameHost.click(game, R.id.BoardArrowRight);				// 3rd of the three boards offered: wraps to the 1st
		assertEquals(R.drawable.src_board1, image(game, R.id.Board));
		GameHost.click(game, R.id.BoardArrowLeft);				// and back round to the 3rd
		assertEquals(R.drawable.src_board3, image(game, R.id.Board));
		// A click on the picture itself steps forward like the right arrow, so board 3 wraps to
		// board 1, which the game screen and the stored 0 below both expect.
		GameHost.click(game, R.id.Board);
		GameHost.click(game, R.id.PieceArrowLeft);				// set 3 -> 2
		GameHost.click(game, R.id.PieceArrowRight);
		GameHost.click(game, R.id.Piece);						// -> 4
		assertEquals(R.drawable.src_piece4, image(game, R.id.Piece));
		GameHost.click(game, R.id.Settings_ExitButton);

		assertEquals("game", GameHost.screen(game));
		assertEquals(R.drawable.list4_1, image(game, R.id.Control_1));
		assertEquals(R.drawable.popup4_9, image(game, R.id.Chosen9));
		// Only one sample point is compared, because the drawn view and the decoded resource need
		// not be the same size; pixel() scales its point by each picture's own size.
		assertEquals(pixel(BitmapFactory.decodeResource(game.getResources(), R.drawable.board_1)), pixel(GameHost.drawn(game.findViewById(R.id.sudoku))));
		// The prefs are read only after pause, the point by which the test expects the game to
		// have stored its choices.
		GameHost.controller.pause();
		// The choices are stored counting from zero: board 1 is stored as 0 and piece set 4 as 3.
		assertEquals(0, GameHost.prefs().getInt("boardSelection", -1));
		assertEquals(3, GameHost.prefs().getInt("pieceSelection", -1));
	}

	@Test
	public void checkboxesAreStoredAndApplied() throws Exception
	{
		SudokuFreeActivity game = toSettings();
		// 01-07 off (sound, status bar hidden, transitions, aids, quick notes, same numbers, fading), 09 hides the timers
		for (int box : new int[] {R.id.Settings_CheckBox01, R.id.Settings_CheckBox02, R.id.Settings_CheckBox03, R.id.Settings_CheckBox04, R.id.Settings_CheckBox05, R.id.Settings_CheckBox06, R.id.Settings_CheckBox07, R.id.Settings_CheckBox09})
			GameHost.click(game, box);
		// With box 02 unticked, the status bar must be requested as visible.
		assertTrue(statusBarShown(game));
		GameHost.click(game, R.id.Settings_CheckBox08);			// screen always on: at once, with warning 6
		assertTrue(keepsScreenOn(game));
		assertEquals(game.getString(R.string.screen_warning), text(GameHost.dialog()));
		GameHost.clickDialog(R.id.ContinueButton);
		// the mistake: both of the exclusive pair 10 and 11, and 11 with alternative input (12)
		GameHost.click(game, R.id.Settings_CheckBox11);
		// Box 11 on its own is no mistake; a warning comes only once 12 joins it.
		assertNull(GameHost.dialog());
		GameHost.click(game, R.id.Settings_CheckBox12);
		assertEquals(game.getString(R.string.bad_combination_warning, game.getString(R.string.checkbox_alternative_input), game.getString(R.string.checkbox_clear_notes_on_number)), text(GameHost.dialog()));
		GameHost.clickDialog(R.id.ContinueButton);
		// Ticking 10 while 11 is on gives the too-easy warning, and 11 is then unticked (checked
		// below), so 10 wins the exclusive pair.
		GameHost.click(game, R.id.Settings_CheckBox10);
		assertEquals(game.getString(R.string.too_easy_warning, game.getString(R.string.checkbox_start_with_notes), game.getString(R.string.checkbox_clear_notes_on_number)), text(GameHost.dialog()));
		GameHost.clickDialog(R.id.ContinueButton);
		assertNull(GameHost.dialog());
		assertFalse(((CheckBox) game.findViewById(R.id.Settings_CheckBox11)).isChecked());
		GameHost.click(game, R.id.Settings_ExitButton);

		assertEquals("game", GameHost.screen(game));
		// Both timers are hidden by box 09.
		assertEquals(View.INVISIBLE, game.findViewById(R.id.text1).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.text2).getVisibility());
		assertEquals(R.drawable.src_notesoff, image(game, R.id.Control_Notes));		// no quick notes
		// Destroying the activity makes it store everything before the prefs are read and the game
		// starts again.
		GameHost.controller.pause().stop().destroy();
		String[] keys = {"sfx", "statusBar", "screenTransitions", "showAids", "quickNotes", "sameNumbers", "fadecompleted", "screenalwayson", "mHideTimers", "mStartWithFilledNotes", "mClearNotesOnNumberEntry", "mAlternativeInput"};
		boolean[] stored = {false, false, false, false, false, false, false, true, true, true, false, true};
		// The keys follow boxes 01 to 12 in order, and the default passed is the opposite of the
		// expected value, so a key that was never written fails the check.
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], stored[i], GameHost.prefs().getBoolean(keys[i], !stored[i]));

		// the next start keeps the screen on and asks whether to warn again (7): No
		game = GameHost.start();
		// The screen flag and the status bar come back from the stored prefs on the next start.
		assertTrue(keepsScreenOn(game));
		assertTrue(statusBarShown(game));
		assertEquals(game.getString(R.string.screen_warning), text(GameHost.dialog()));
		GameHost.clickDialog(R.id.NoButton);
		GameHost.controller.pause();
		// No stores screenwarning as false, so the next start shows no warning.
		assertFalse(GameHost.prefs().getBoolean("screenwarning", true));
	}

	@Test
	public void recommendSharesAndPrivacyLinkOptsOut() throws Exception
	{
		SudokuFreeActivity game = toSettings();
		GameHost.click(game, R.id.Settings_RecommendButton);
		assertEquals(game.getString(R.string.recommend_warning), text(GameHost.dialog()));
		GameHost.clickDialog(R.id.ContinueButton);
		// The chooser wraps the plain-text share, which is read back from its EXTRA_INTENT.
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(game.getString(R.string.mail_body), send.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(GameHost.dialog());

		SharedPreferences iab = PreferenceManager.getDefaultSharedPreferences(game);
		// Before any opt-out the string is 1YNN; after opting out only its third character
		// changes, to give 1YYN.
		assertEquals("1YNN", iab.getString("IABUSPrivacy_String", null));
		// The privacy link is found by its text inside AIF_LinearLayout, since the test looks it
		// up by what the player reads.
		withText(game.findViewById(R.id.AIF_LinearLayout), game.getString(R.string.privacy_policy_and_ads_no_underline)).performClick();
		GameHost.idle(2);										// 712
		clickTop(R.id.PersonalisedAds);							// outside the GDPR region: the US text (713)
		assertEquals(game.getString(R.string.privacy_and_ads_text_3_usa), text(top()));
		clickTop(R.id.ContinueButton);							// 713 closes
		clickTop(R.id.CCPA);									// back on 712: the CCPA explanation (714)
		clickTop(R.id.Text_CCPA_Opt_Out);
		assertEquals(game.getString(R.string.ccpa_explain_2_new) + game.getString(R.string.ccpa_explain_3_new), text(top()));	// 715
		assertTrue(GameHost.prefs().getBoolean("mUserHasOptedOut_CCPA", false));
		assertEquals("1YYN", iab.getString("IABUSPrivacy_String", null));
		clickTop(R.id.ContinueButton);							// 715
		clickTop(R.id.ContinueButton);							// 714
		clickTop(R.id.ContinueButton);							// 712
		// The three Continues close 715, 714 and 712 in turn, so no privacy dialog is left
		// showing.
		assertNull(top());
	}

	@Test
	public void helpOpensAndLeavesToWhereItCameFrom() throws Exception
	{
		// Help goes back to the screen it was opened from: the game first, then stats.
		SudokuFreeActivity game = toGame();
		assertTrue(GameHost.menu(game, R.id.menuitem3));
		assertEquals("help", GameHost.screen(game));
		GameHost.click(game, R.id.Help_ExitButton);
		assertEquals("game", GameHost.screen(game));
		assertTrue(GameHost.menu(game, R.id.menuitem9));
		assertTrue(GameHost.menu(game, R.id.menuitem3));
		assertEquals("help", GameHost.screen(game));
		GameHost.click(game, R.id.Help_ExitButton);
		assertEquals("stats", GameHost.screen(game));
	}

	@Test
	public void backLeavesEachScreenAndVolumeKeysSetTheMusicVolume() throws Exception
	{
		SudokuFreeActivity game = toGame();
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);		// the device's volume before the keys
		// Both the down and the up event are consumed, and one press raises the music stream by
		// one step, 5 to 6.
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));	// consumed
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Two more presses take it from 6 down to 4.
		GameHost.key(game, KeyEvent.KEYCODE_VOLUME_DOWN);
		GameHost.key(game, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Parallel arrays: menu item i must open screens[i], and Back must return from it to the
		// game.
		String[] screens = {"settings", "help", "stats", "crossprom_dynamic"};
		int[] items = {R.id.menuitem4, R.id.menuitem3, R.id.menuitem9, R.id.menuitem2};
		for (int i = 0; i < items.length; i++)
		{
			assertTrue(GameHost.menu(game, items[i]));
			assertEquals(screens[i], GameHost.screen(game));
			GameHost.key(game, KeyEvent.KEYCODE_BACK);
			assertEquals("game", GameHost.screen(game));
		}
		GameHost.click(game, R.id.Play_Puzzle);
		// Play_Puzzle hides while a puzzle is in play, so its visibility tells play from preview.
		assertEquals(View.INVISIBLE, game.findViewById(R.id.Play_Puzzle).getVisibility());
		GameHost.key(game, KeyEvent.KEYCODE_BACK);				// in play: back to the preview
		assertEquals(View.VISIBLE, game.findViewById(R.id.Play_Puzzle).getVisibility());
		GameHost.key(game, KeyEvent.KEYCODE_BACK);				// in preview: back to the splash
		assertEquals("splash", GameHost.screen(game));
		GameHost.key(game, KeyEvent.KEYCODE_BACK);
		// Back on the splash finishes the activity.
		assertTrue(game.isFinishing());
	}

	@Test
	public void settingsScreenFadesOutWithTransitionsAndChangesAtOnceWithout() throws Exception
	{
		SudokuFreeActivity game = toSettings();					// transitions on (03), as they start
		// The looper clock is read here so the length of the fade can be measured.
		long clicked = SystemClock.uptimeMillis();
		game.findViewById(R.id.Settings_ExitButton).performClick();
		boolean endMessage = false;
		while ("settings".equals(GameHost.screen(game)))		// frame by frame through the fade
		{
			// This is overwritten on each pass, so the value left after the loop is whether
			// message 10999 was queued just before the task that changed the screen.
			endMessage = game.GetActivityHandler().hasMessages(10999);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(endMessage);
		// Looper time moves as tasks run, so the fade must have taken at least 500 ms.
		assertTrue(SystemClock.uptimeMillis() - clicked >= 500);
		assertEquals("game", GameHost.screen(game));
		GameHost.idle(2);										// the game's own fade-in
		assertTrue(GameHost.menu(game, R.id.menuitem4));
		GameHost.click(game, R.id.Settings_CheckBox03);			// transitions off
		game.findViewById(R.id.Settings_ExitButton).performClick();
		assertEquals("game", GameHost.screen(game));			// at once, with no time gone by
	}

	/** Start, accept the notice, Play, and the first start's more-games screen left by its exit button: the game in preview. */
	private static SudokuFreeActivity toGame() throws InterruptedException
	{
		// The package is installed before GameHost.toGame starts the activity, so it is already
		// there at start-up.
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";					// the Play Store, as a phone has it
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
		return GameHost.toGame();
	}

	/**
	 * The screen is asserted here so a menu item that fails to open stops the test at this point.
	 */
	private static SudokuFreeActivity toSettings() throws InterruptedException
	{
		SudokuFreeActivity game = toGame();
		assertTrue(GameHost.menu(game, R.id.menuitem4));
		assertEquals("settings", GameHost.screen(game));
		return game;
	}

	/**
	 * The drawable's source resource id, as the shadow records it, so tests can compare it with
	 * R.drawable ids.
	 */
	private static int image(SudokuFreeActivity game, int id)
	{
		return shadowOf(((ImageView) game.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the dialog's R.id.Text view; a null dialog throws here, so each caller also confirms
	 * that a dialog is up.
	 */
	private static String text(Dialog dialog)
	{
		return ((TextView) dialog.findViewById(R.id.Text)).getText().toString();
	}

	private static boolean keepsScreenOn(SudokuFreeActivity game)
	{
		// The keep-screen-on bit is tested on the window's layout flags.
		return (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	private static boolean statusBarShown(SudokuFreeActivity game)
	{
		// Reads the visibility the window asked its insets controller for, not what a real screen
		// would show.
		return (game.getWindow().getDecorView().getWindowInsetsController().getRequestedVisibleTypes() & WindowInsets.Type.statusBars()) != 0;
	}

	/** The colour of a square picture's top middle block (the board's background there, beside a digit's cell). */
	private static int pixel(Bitmap square)
	{
		// Example: for a 900 by 900 picture this samples x = 450 + 35 = 485 and y = 150, and the
		// smaller side keeps the point inside a picture that is not square.
		int size = Math.min(square.getWidth(), square.getHeight());
		return square.getPixel(square.getWidth() / 2 + size * 35 / 900, size * 15 / 90);
	}

	/**
	 * Depth-first over the view tree; it returns the first TextView whose text matches, or null,
	 * and contentEquals also matches styled text.
	 */
	private static View withText(View view, String text)
	{
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The dialog on top of those showing (privacy dialogs open over each other), or null. */
	private static Dialog top()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest first; checking isShowing skips dialogs that were shown once and have since
		// closed.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	private static void clickTop(int id)
	{
		// Throws if no dialog is showing; idling afterwards lets the dialogs the click opens or
		// closes settle.
		top().findViewById(id).performClick();
		GameHost.idle(2);
	}
}
