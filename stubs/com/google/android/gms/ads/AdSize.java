// Stand-in for the Google Mobile Ads SDK (not served): the banner sizes, in dp.
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);

	private final int mWidth;
	private final int mHeight;

	private AdSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}
}
