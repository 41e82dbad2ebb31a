package uk.co.zalnovik.sudokufree;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the game in its host here (mvn -q test -Dtest=StartGame): prints what is showing and writes target/screens/start.png. */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
	@Test
	public void start() throws Exception
	{
		SudokuFreeActivity game = GameHost.start();
		System.out.println("Screen: " + GameHost.screen(game));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			TextView text = dialog.findViewById(R.id.Text);
			System.out.println("Dialog: " + (text != null ? text.getText() : dialog));
		}
		System.out.println("Picture: " + GameHost.screenshot(game, "start").getAbsolutePath());
	}
}
