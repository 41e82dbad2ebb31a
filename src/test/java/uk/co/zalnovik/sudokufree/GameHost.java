package uk.co.zalnovik.sudokufree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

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
		controller.visible().topActivityResumed(true);
		// the download runs on the service's own threads until it posts READY (777) or FAILED (778)
		Handler handler = game.GetActivityHandler();
		for (int i = 0; i < 1000 && !handler.hasMessages(777) && !handler.hasMessages(778); i++)
		{
			looper.idle();
			Thread.sleep(10);
		}
		idle(10);
		return game;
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
