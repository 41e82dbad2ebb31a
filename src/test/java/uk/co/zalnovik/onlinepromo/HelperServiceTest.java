/*
 * Tests the promo helper service under Robolectric by feeding it local files in place of network
 * downloads. Each test first calls start, which writes an optional current promo file and the next
 * download into the app's external files directory, starts the service with its extras, attaches a
 * handler that records message codes, and runs the main looper until processing ends. The
 * assertions then check the messages sent, the parameters read, the files left on disk, and the
 * banners and popups the service opens. mService, mMessages and the files exist only once start
 * has run, so every test calls it before querying the service.
 */
package uk.co.zalnovik.onlinepromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

// HelperService with its native engine, started with AIFBase.initAIFNET's extras and connected as
// onServiceConnected does. Every download is a local file: the net host and default URL name "next".
@RunWith(RobolectricTestRunner.class)
public class HelperServiceTest
{
	/**
	 * Two banner entries in promo-file form. GetBanner opens the second one, which carries STORE
	 * and MOMENT lines; the no-banner test changes the store and the moment to check that those
	 * lines restrict it.
	 */
	private static final String BANNERS =
			"BANNER::6\nTEXT::Try sudoku\nCODE::+U\nBUTTON::Get\nLINK::market://details?id=uk.co.zalnovik.sudokufree\n" +
			"BANNER::2\nLETTER::c\nSTORE::1\nMOMENT::2\nTEXT::Try chess\nCODE::+C\nBUTTON::Get\nLINK::market://details?id=uk.co.zalnovik.chessfree\n";

	private Application mContext;
	/**
	 * Collects msg.what from each message the service sends to the activity handler, in the order
	 * they arrive.
	 */
	private final List<Integer> mMessages = new ArrayList<>();
	private File mDir;
	/**
	 * Both NETHOST and DefaultURL point at this file, so each download the service makes reads it.
	 */
	private File mNext;
	private HelperService mService;

	@Before
	public void setUp()
	{
		mContext = RuntimeEnvironment.getApplication();
		// Storage must be marked as mounted before getExternalFilesDir is called, so that the call
		// returns a directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mDir = mContext.getExternalFilesDir(null);
		mNext = new File(mDir, "next");
	}

	private String promo(String entries)
	{
		// Adds the header that a valid file needs. For example, promo("RB::50\n") gives
		// "NETHOST::file:/…/next\nREFRESH::60\nRB::50\n", which keeps later downloads local.
		return "NETHOST::" + mNext.toURI() + "\nREFRESH::60\n" + entries;
	}

	// Writes B.current (none when null) and the next download, starts the service with the last
	// download long past, then runs the main looper until the download has been handled and the
	// ready/failed message delivered.
	private void start(String current, String next) throws Exception
	{
		// Setting the time to 0 makes the last download look long past, so the service downloads
		// on this start. commit writes the value before the service is built.
		mContext.getSharedPreferences("HelperService", Context.MODE_PRIVATE).edit().putLong("lastdownloadtime", 0).commit();
		// A null argument leaves no current file on disk. An empty string still writes one that
		// holds only the header.
		if(current != null)
			Files.writeString(new File(mDir, "B.current").toPath(), promo(current));
		Files.writeString(mNext.toPath(), next);
		Intent intent = new Intent(mContext, HelperService.class)
				.putExtra("uk.co.zalnovik.onlinepromo.PackageName", mContext.getPackageName())
				.putExtra("uk.co.zalnovik.onlinepromo.AdSupport", 6)
				.putExtra("uk.co.zalnovik.onlinepromo.DefaultURL", mNext.toURI().toString())
				.putExtra("uk.co.zalnovik.onlinepromo.TrackerID", "")
				.putExtra("uk.co.zalnovik.onlinepromo.SampleRate", 100.0);
		// create followed by startCommand hands the extras to the service the way Android does.
		mService = Robolectric.buildService(HelperService.class, intent).create().startCommand(0, 1).get();
		mService.setActivityHandler(new Handler(Looper.getMainLooper(), msg -> mMessages.add(msg.what)));
		mService.startProcessAIFNETFile();
		// The download runs off the main thread, so this loop waits for up to about 300 rounds of
		// 10 ms. Each idle() runs the work posted so far, and the sleep gives the background
		// thread time to move on.
		for(int i = 0; i < 300 && !mService.mPostRunnable_called; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Delivers the posted ready or failed message, which may be delayed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String read(String name) throws Exception
	{
		return Files.readString(new File(mDir, name).toPath());
	}

	// --- the file and its download

	@Test
	public void currentFileMakesTheServiceReadyWithItsValues() throws Exception
	{
		// The getters answer from the current file right after ready: AdStart gives 40 even though
		// the download carries ADSTART_U::1. A key missing from the file gives -1.
		start("ADSTART_U::40\nADSTART__::99\nADREPEAT__::120\nDATA1::30\n", promo("ADSTART_U::1\n"));
		// Exactly one message arrives, and it is READY.
		assertEquals(List.of(777), mMessages);
		assertEquals(40, mService.GetAIFNETParameter_AdStart());
		assertEquals(120, mService.GetAIFNETParameter_AdRepeat());
		assertEquals(30, mService.GetAIFNETParameter(HelperService.PARAM_DATA1));
		assertEquals(-1, mService.GetAIFNETParameter(HelperService.PARAM_WEBVIEWFIX));
	}

	@Test
	public void goodDownloadBecomesTheCurrentFile() throws Exception
	{
		start("", promo("RB::50\n"));
		// The accepted download becomes the current file byte for byte, and no A.new file is left
		// behind.
		assertEquals(read("next"), read("B.current"));
		assertFalse(new File(mDir, "A.new").exists());
	}

	@Test
	public void killFileDeletesBothFiles() throws Exception
	{
		start("", "KILL::1\n");
		assertFalse(new File(mDir, "B.current").exists());
		assertFalse(new File(mDir, "A.new").exists());
		// the next start skips 16 downloads
		assertEquals(16, mContext.getSharedPreferences("HelperService", Context.MODE_PRIVATE).getInt("backoff_count_new", 0));
	}

	@Test
	public void brokenFileFailsAndIsNotKept() throws Exception
	{
		// A line with no "::" fails the whole file. With no current file to fall back on, only
		// FAILED is sent.
		start(null, "NETHOST::x\nREFRESH::60\nno separator\n");
		assertEquals(List.of(778), mMessages);
		assertFalse(new File(mDir, "B.current").exists());
	}

	// --- banners and popups

	@Test
	public void bannerForAnotherGameOpensAndItsClickGoesToTheStore() throws Exception
	{
		start(BANNERS, promo(""));
		// A return of 1 means a banner was shown. That is the OnlinePromoDialog activity started
		// here, which the test builds from its intent.
		assertEquals(1, mService.GetBanner(HelperService.STORE_GOOGLEPLAY, HelperService.MOMENT_ENDOFWIN, false));
		Intent shown = shadowOf(mContext).getNextStartedActivity();
		OnlinePromoDialog dialog = Robolectric.buildActivity(OnlinePromoDialog.class, shown).setup().get();
		assertEquals("Try chess", ((TextView) dialog.findViewById(R.id.Text)).getText().toString());
		dialog.findViewById(R.id.YesButton).performClick();
		// Yes opens the entry's LINK with a URL-encoded referrer appended, made of
		// utm_source=sudokufree and utm_campaign=aifnet.
		assertEquals("market://details?id=uk.co.zalnovik.chessfree&referrer=utm_source%3Dsudokufree%26utm_campaign%3Daifnet",
				shadowOf(dialog).getNextStartedActivity().getDataString());
	}

	@Test
	public void noBannerForAnotherStoreOrMomentWhileTheMomentWaitsOrOnceClicked() throws Exception
	{
		// delay2 is set before start. With it, TestGetBanner only returns 1 after the calls above
		// it, so the order of these calls matters.
		mContext.getSharedPreferences("HelperService", Context.MODE_PRIVATE).edit().putInt("delay2", 1).commit();
		start(BANNERS, promo(""));
		assertEquals(0, mService.TestGetBanner(HelperService.STORE_GOOGLEPLAY, HelperService.MOMENT_ENDOFWIN));
		assertEquals(0, mService.GetBanner(HelperService.STORE_GOOGLEPLAY, HelperService.MOMENT_ENDOFWIN, true));
		assertEquals(0, mService.TestGetBanner(HelperService.STORE_AMAZON, HelperService.MOMENT_ENDOFWIN));
		assertEquals(0, mService.TestGetBanner(HelperService.STORE_GOOGLEPLAY, HelperService.MOMENT_ENDOFGAME));
		assertEquals(1, mService.TestGetBanner(HelperService.STORE_GOOGLEPLAY, HelperService.MOMENT_ENDOFWIN));
		// Once mPopupsClicked32 is 1, GetBanner returns 0 and starts no activity.
		mContext.getSharedPreferences("HelperService", Context.MODE_PRIVATE).edit().putInt("mPopupsClicked32", 1).commit();
		assertEquals(0, mService.GetBanner(HelperService.STORE_GOOGLEPLAY, HelperService.MOMENT_ENDOFWIN, false));
		assertNull(shadowOf(mContext).getNextStartedActivity());
	}

	@Test
	public void newerVersionGivesTheNewVersionPopup() throws Exception
	{
		// One above the installed versionCode, so VU names a newer version than the one running.
		int v = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode + 1;
		start("VU::" + v + "\nVUP::G\nVU" + v + "::#Faster hints\n", promo(""));
		mService.showNewVersionPopup(1, false, 35);
		Intent popup = shadowOf(mContext).getNextStartedActivity();
		assertEquals(OnlinePromoDialog.class.getName(), popup.getComponent().getClassName());
		// The popup shows the VU<v> text with its leading '#' removed.
		assertEquals("Faster hints", popup.getStringExtra("uk.co.zalnovik.onlinepromo.BannerText"));
		assertEquals("+3", popup.getStringExtra("uk.co.zalnovik.onlinepromo.CodeText"));
	}
}
