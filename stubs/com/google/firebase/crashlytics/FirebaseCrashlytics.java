// Stand-in for Firebase Crashlytics (not served): keeps the collection flag; there is no crash server to send to.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics
{
	private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

	private boolean mCollectionEnabled;

	private FirebaseCrashlytics()
	{
	}

	public static FirebaseCrashlytics getInstance()
	{
		return sInstance;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled)
	{
		mCollectionEnabled = enabled;
	}
}
