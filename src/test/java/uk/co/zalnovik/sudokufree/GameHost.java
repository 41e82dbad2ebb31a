package uk.co.zalnovik.sudokufree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import uk.co.zalnovik.onlinepromo.HelperService;

/** The host's part for the game under Robolectric: the activity created, and HelperService started and bound as Android does. */
final class GameHost
{
	static ActivityController<SudokuFreeActivity> controller;

	/** Creates the game and runs the main looper through its start-up (the promo service's answer included). */
	static SudokuFreeActivity start() throws InterruptedException
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// the service answers the activity's binding; Android starts it before it answers
		ServiceController<HelperService> service = Robolectric.buildService(HelperService.class).create();
		app.setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), HelperService.class), service.get().onBind(null));
		controller = Robolectric.buildActivity(SudokuFreeActivity.class).create().start().postCreate(null).resume();
		SudokuFreeActivity game = controller.get();
		while (app.peekNextStartedService() == null)
			looper.runOneTask();
		service.withIntent(app.getNextStartedService()).startCommand(0, 1);
		// the download runs on the service's own threads until it posts READY (777) or FAILED (778); the window
		// shows after that, as nothing but the service has moved on meanwhile
		Handler handler = game.GetActivityHandler();
		for (int i = 0; i < 1000 && !handler.hasMessages(777) && !handler.hasMessages(778); i++)
		{
			looper.idle();
			Thread.sleep(10);
		}
		controller.visible().topActivityResumed(true);
		idle(10);
		return game;
	}

	/** Starts the game and accepts the US privacy notice (dialog 711), which unlocks it. */
	static SudokuFreeActivity startUnlocked() throws InterruptedException
	{
		SudokuFreeActivity game = start();
		clickDialog(R.id.YesButton);
		return game;
	}

	/** Starts, accepts the notice, presses Play and leaves the more-games screen of the first start: the game screen in preview. */
	static SudokuFreeActivity toGame() throws InterruptedException
	{
		SudokuFreeActivity game = startUnlocked();
		click(game, R.id.ButtonPlay);
		click(game, R.id.CrossProm_ExitButton);
		return game;
	}

	static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("sudoku-prefs", Context.MODE_PRIVATE);
	}

	static String text(SudokuFreeActivity game, int id)
	{
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/** The message of the dialog showing, or null. */
	static String dialogText()
	{
		return dialog() == null ? null : ((TextView) dialog().findViewById(R.id.Text)).getText().toString();
	}

	/** A view drawn as on screen. */
	static Bitmap drawn(View view)
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Taps cell 0..80 (row by row) of the board, a square in the middle of its view. */
	static void tapCell(SudokuFreeActivity game, int cell)
	{
		View board = game.findViewById(R.id.sudoku);
		int[] at = new int[2];
		board.getLocationInWindow(at);
		float side = Math.min(board.getWidth(), board.getHeight());
		touch(game, at[0] + (board.getWidth() - side) / 2 + (cell % 9 + 0.5f) * side / 9, at[1] + (board.getHeight() - side) / 2 + (cell / 9 + 0.5f) * side / 9);
	}

	/** Clicks a view of the game's screen as a player does, and lets the game answer. */
	static void click(SudokuFreeActivity game, int id)
	{
		game.findViewById(id).performClick();
		idle(2);
	}

	/** Taps the middle of a view through the activity's touch dispatch (the number pad and the board take touches there). */
	static void tap(SudokuFreeActivity game, View view)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		touch(game, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	private static void touch(SudokuFreeActivity game, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(1);
	}

	/** Presses and releases a key, as the device does. */
	static void key(SudokuFreeActivity game, int keyCode)
	{
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle(2);
	}

	/** Chooses an item of the toolbar's options menu, as shown for the current screen; false if it isn't offered. */
	static boolean menu(SudokuFreeActivity game, int itemId)
	{
		game.invalidateOptionsMenu();
		idle(1);
		Menu menu = ((Toolbar) game.findViewById(R.id.customToolbar)).getMenu();
		MenuItem item = menu.findItem(itemId);
		if (item == null || !item.isVisible())
			return false;
		menu.performIdentifierAction(itemId, 0);
		idle(2);
		return true;
	}

	/** The dialog showing, or null. */
	static Dialog dialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Clicks a button of the dialog showing. */
	static void clickDialog(int id)
	{
		dialog().findViewById(id).performClick();
		idle(2);
	}

	/** The screen showing, named by its layout, told apart by the view only it has. */
	static String screen(SudokuFreeActivity game)
	{
		String[] names = {"splash", "crossprom_dynamic", "settings", "help", "stats", "game"};
		int[] ids = {R.id.ButtonPlay, R.id.CrossProm_ExitButton, R.id.Settings_ExitButton, R.id.Help_ExitButton, R.id.Stats_ExitButton, R.id.Sudoku_LinearLayout};
		for (int i = 0; i < ids.length; i++)
			if (game.findViewById(ids[i]) != null)
				return names[i];
		return null;
	}

	static void idle(int seconds)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Writes a PNG of the game's window (and of the dialog on top, if one is up) to target/screens/NAME.png. */
	static File screenshot(SudokuFreeActivity game, String name) throws Exception
	{
		View root = game.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			View top = dialog.getWindow().getDecorView();
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
