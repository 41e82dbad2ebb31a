package uk.co.zalnovik.fireballUI;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;

/** Device and configuration queries. */
public class HelperAPIs
{
	/** The API level, e.g. 30 for Android 11. */
	public static int getAndroidVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/** Screen density in dpi (DisplayMetrics.DENSITY_*, e.g. 160 or 320). */
	public static int getConfigDensity(Activity anActivity)
	{
		return anActivity.getResources().getDisplayMetrics().densityDpi;
	}

	/** Screen size class: Configuration.SCREENLAYOUT_SIZE_SMALL..XLARGE (1..4), or 0 if undefined. */
	public static int getConfigScreenSize(Activity anActivity)
	{
		return anActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
}
