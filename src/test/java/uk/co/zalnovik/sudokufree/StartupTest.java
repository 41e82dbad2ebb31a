package uk.co.zalnovik.sudokufree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import uk.co.zalnovik.onlinepromo.OnlinePromoDialog;

/** The game's start-up, cross-promotion, ads, start-up popups and promo file, through SudokuFreeActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest
{
	private static final String STORE = "market://details\\?id=uk\\.co\\.zalnovik\\.\\w+free&referrer=utm_source%3Dsudokufree%26utm_campaign%3D";

	/** The settings of a player who has played before and seen the notices; the caller adds to them and commits. */
	private static SharedPreferences.Editor returningPlayer()
	{
		return GameHost.prefs().edit().putInt("runCount", 0).putInt("versionDialog", 4).putBoolean("mNeedToShowNewNamePopup", false).putBoolean("mPrivacyShown_US", true);
	}

	/** Leaves the game as Android does when the player leaves it. */
	private static void leave()
	{
		GameHost.controller.pause().stop().destroy();
	}

	/** The link of the activity the game opened last, or null. */
	private static String opened()
	{
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	/** The id of the view named by a numbered pattern, e.g. CrossPromText01. */
	private static int id(SudokuFreeActivity game, String pattern, int n)
	{
		return game.getResources().getIdentifier(String.format(pattern, n), "id", game.getPackageName());
	}

	/** Solves the puzzle in play by hint and super hint (the digit), declines the rating prompt and goes on to the next game. */
	private static void solveAndContinue(SudokuFreeActivity game)
	{
		for (int cell = 0; cell < 81 && game.findViewById(R.id.ButtonContainer).getVisibility() != View.VISIBLE; cell++)
		{
			GameHost.menu(game, R.id.menuitem7);
			if (GameHost.dialog() != null)
				GameHost.clickDialog(R.id.ContinueButton);				// the hint help, the first time
			GameHost.menu(game, R.id.menuitem11);
		}
		if (GameHost.dialog() != null)
			GameHost.clickDialog(R.id.NoButton);
		GameHost.click(game, R.id.ContinueButton);
	}

	/** Writes the promo service's current file (B.current), whose net host is a second local file. */
	private static void promoFile(String text) throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null), next = new File(dir, "next");
		String file = text.replace("$NEXT", next.toURI().toString());
		Files.writeString(new File(dir, "B.current").toPath(), file);
		Files.writeString(next.toPath(), file);
		RuntimeEnvironment.getApplication().getSharedPreferences("HelperService", Context.MODE_PRIVATE).edit().putLong("lastdownloadtime", 0).commit();
	}

	@Test
	public void startShowsTheDemoThenThePrivacyNoticeUnlocksPlay() throws Exception
	{
		SudokuFreeActivity game = GameHost.start();
		assertEquals("splash", GameHost.screen(game));
		Bitmap board = GameHost.drawn(game.findViewById(R.id.sudoku));
		GameHost.idle(5);
		assertFalse(board.sameAs(GameHost.drawn(game.findViewById(R.id.sudoku))));		// the demo plays on
		// the promo service has answered: the US notice is up and Play hidden; a tap on the splash, Play's, is ignored
		assertNotNull(GameHost.dialog().findViewById(R.id.Text_Privacy));
		View play = game.findViewById(R.id.ButtonPlay);
		assertEquals(View.INVISIBLE, play.getVisibility());
		GameHost.tap(game, game.findViewById(R.id.sudoku));
		GameHost.idle(2);
		assertEquals("splash", GameHost.screen(game));

		GameHost.clickDialog(R.id.YesButton);
		assertNull(GameHost.dialog());
		assertEquals(View.VISIBLE, play.getVisibility());
		assertTrue(GameHost.prefs().getBoolean("mPrivacyShown_US", false));
		GameHost.tap(game, game.findViewById(R.id.sudoku));
		GameHost.idle(2);
		assertNotEquals("splash", GameHost.screen(game));
	}

	@Test
	public void everyFifthStartPlayLeadsToTheMoreGamesScreen() throws Exception
	{
		SudokuFreeActivity game = GameHost.startUnlocked();					// the first start is one of them
		GameHost.click(game, R.id.ButtonPlay);
		assertEquals("crossprom_dynamic", GameHost.screen(game));
		Set<String> links = new HashSet<>();
		for (int n = 1; n <= 12; n++)
		{
			game.findViewById(id(game, "CrossPromImage%02d", n)).performClick();
			String name = ((TextView) game.findViewById(id(game, "CrossPromText%02d", n))).getText().toString();
			String link = opened();
			if (name.equals("Sudoku"))
				assertNull(link);											// this game's own icon opens nothing
			else
				assertTrue(name + ": " + link, link.matches(STORE + "moregames"));
			links.add(name + link);
		}
		assertEquals(12, links.size());
		GameHost.click(game, R.id.CrossProm_ViewAll);
		assertTrue(opened().startsWith("https://play.google.com/store/apps/dev?id="));
		GameHost.click(game, R.id.CrossProm_ExitButton);
		assertEquals("game", GameHost.screen(game));

		leave();
		game = GameHost.start();											// the second start goes straight to the game
		GameHost.click(game, R.id.ButtonPlay);
		assertEquals("game", GameHost.screen(game));
		leave();
		GameHost.prefs().edit().putInt("runCount", 3).commit();						// as after the fourth start
		game = GameHost.start();
		GameHost.click(game, R.id.ButtonPlay);
		assertEquals("crossprom_dynamic", GameHost.screen(game));
	}

	@Test
	public void adsFallBackToHouseAdsAndThePopupsTakeTheirTurns() throws Exception
	{
		// the interstitials are timed by the device's clock: the last one long ago, three popups before
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
		returningPlayer().putInt("mShowPopupAdCount", 3).putLong("mTimeOfLastInterstitial", 0).commit();
		SudokuFreeActivity game = GameHost.start();
		GameHost.click(game, R.id.ButtonPlay);
		assertEquals("game", GameHost.screen(game));
		GameHost.clickDialog(R.id.PaidButton);								// the fourth popup: the paid version's turn
		assertEquals("market://details?id=uk.co.zalnovik.sudoku&referrer=utm_source%3Dsudokufree%26utm_campaign%3Dprivacy", opened());
		GameHost.clickDialog(R.id.NoButton);
		assertNull(GameHost.dialog());

		// the ad network has no fill: the banner place shows a house ad, which opens its game's store page
		ViewGroup banner = game.findViewById(R.id.adcontainer);
		View house = null;
		for (int i = 0; i < banner.getChildCount(); i++)
			if (banner.getChildAt(i).getVisibility() == View.VISIBLE)
				house = banner.getChildAt(i);
		assertNotNull(((ImageView) house).getDrawable());
		house.performClick();
		assertTrue(opened().matches(STORE + "backfill"));

		GameHost.click(game, R.id.Play_Puzzle);
		GameHost.clickDialog(R.id.ContinueButton);							// the quick-notes note, the first time
		solveAndContinue(game);												// between games: the house interstitial
		assertNotNull(((ImageView) GameHost.dialog().findViewById(R.id.ad)).getDrawable());
		GameHost.clickDialog(R.id.close);
		assertNull(GameHost.dialog());
		solveAndContinue(game);												// within 5 minutes of it: none
		assertNull(GameHost.dialog());
	}

	@Test
	public void versionPopupAndScreenWarningAtStart() throws Exception
	{
		returningPlayer().putInt("versionDialog", 0).putBoolean("screenalwayson", true).commit();	// of an earlier version, screen kept on
		SudokuFreeActivity game = GameHost.start();
		assertEquals(game.getString(R.string.version_prompt), GameHost.dialogText());	// the screen warning waits for the next start
		GameHost.clickDialog(R.id.ContinueButton);
		leave();
		assertEquals(4, GameHost.prefs().getInt("versionDialog", 0));

		game = GameHost.start();
		assertEquals(game.getString(R.string.screen_warning), GameHost.dialogText());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		GameHost.clickDialog(R.id.NoButton);								// don't warn again
		leave();
		assertFalse(GameHost.prefs().getBoolean("screenwarning", true));
		game = GameHost.start();
		assertNull(GameHost.dialog());
	}

	@Test
	public void promoFileReachesTheGameAndABrokenOneStillLetsItStart() throws Exception
	{
		int newer = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("uk.co.zalnovik.sudokufree", 0).versionCode + 1;
		promoFile("NETHOST::$NEXT\nREFRESH::60\nVU::" + newer + "\nVUP::G\nVU" + newer + "::#Faster hints\n");
		SudokuFreeActivity game = GameHost.start();
		assertNotNull(GameHost.dialog().findViewById(R.id.Text_Privacy));	// ready (777), and on to the notice
		GameHost.clickDialog(R.id.YesButton);
		GameHost.click(game, R.id.ButtonPlay);								// the more-games screen tells of the new version
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OnlinePromoDialog.class.getName(), popup.getComponent().getClassName());
		assertEquals("Faster hints", popup.getStringExtra("uk.co.zalnovik.onlinepromo.BannerText"));

		leave();
		promoFile("not a promo file\n");
		game = GameHost.start();											// failed (778): the game goes on
		assertEquals(View.VISIBLE, game.findViewById(R.id.ButtonPlay).getVisibility());
		GameHost.click(game, R.id.ButtonPlay);
		assertEquals("game", GameHost.screen(game));
	}
}
