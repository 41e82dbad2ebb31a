package uk.co.zalnovik.aifbase_core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in client for the Amazon Appstore user-data lookup made by AIFBase_Core.CheckAgeSignals in
 * the Amazon build. The Appstore is a store service that is not rebuilt here: this client only reads
 * the row that the Appstore's ContentProvider serves at content://amzn_appstore/getUserAgeData, on
 * a worker thread. Where no provider answers (as on a device without the Appstore), the response
 * status is NO_PROVIDER rather than SUCCESS, so the caller keeps its settings.
 */
public class AmazonUserDataClient
{
	private static final Uri USER_AGE_DATA_URI = Uri.parse("content://amzn_appstore/getUserAgeData");

	private static final String STATUS_NO_PROVIDER = "NO_PROVIDER";
	private static final String STATUS_NO_DATA = "NO_DATA";

	/**
	 * One row of the provider: the response status ("SUCCESS" when the row holds user data), the
	 * user status ("VERIFIED", "SUPERVISED", "CONSENT_NOT_GRANTED", "UNKNOWN"), the user id and the
	 * lower bound of the user's age.
	 */
	public static class UserData
	{
		private final String mResponseStatus;
		private final String mUserStatus;
		private final String mUserId;
		private final int mAgeLower;

		UserData(String responseStatus, String userStatus, String userId, int ageLower)
		{
			mResponseStatus = responseStatus;
			mUserStatus = userStatus;
			mUserId = userId;
			mAgeLower = ageLower;
		}

		public String getResponseStatus()
		{
			return mResponseStatus;
		}

		public String getUserStatus()
		{
			return mUserStatus;
		}

		public String getUserId()
		{
			return mUserId;
		}

		public int getAgeLower()
		{
			return mAgeLower;
		}
	}

	private final ContentResolver mResolver;

	public AmazonUserDataClient(Context context)
	{
		mResolver = context.getContentResolver();
	}

	/**
	 * Queries the provider on a worker thread and waits at most timeoutMs for the answer; a timeout
	 * of 0 or less waits until the query returns. The context is the caller's; the resolver is the
	 * one taken from the context given to the constructor.
	 */
	public UserData getMyData(Context context, int timeoutMs) throws TimeoutException, InterruptedException, ExecutionException
	{
		ExecutorService worker = Executors.newSingleThreadExecutor();
		try
		{
			Future<UserData> result = worker.submit(new Callable<UserData>()
			{
				@Override
				public UserData call()
				{
					return queryUserData();
				}
			});
			if (timeoutMs > 0)
			{
				return result.get(timeoutMs, TimeUnit.MILLISECONDS);
			}
			return result.get();
		}
		finally
		{
			worker.shutdownNow();
		}
	}

	private UserData queryUserData()
	{
		Cursor c = mResolver.query(USER_AGE_DATA_URI, null, null, null, null);
		if (c == null)
		{
			return new UserData(STATUS_NO_PROVIDER, null, null, 0);
		}
		try
		{
			if (!c.moveToFirst())
			{
				return new UserData(STATUS_NO_DATA, null, null, 0);
			}
			return new UserData(
					c.getString(c.getColumnIndexOrThrow("responseStatus")),
					c.getString(c.getColumnIndexOrThrow("userStatus")),
					c.getString(c.getColumnIndexOrThrow("userId")),
					c.getInt(c.getColumnIndexOrThrow("ageLower")));
		}
		finally
		{
			c.close();
		}
	}
}
