// Stand-in for Firebase Installations (not served): delete() completes, as no installation was ever registered.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstallations
{
	private static final FirebaseInstallations sInstance = new FirebaseInstallations();

	private FirebaseInstallations()
	{
	}

	public static FirebaseInstallations getInstance()
	{
		return sInstance;
	}

	public Task<Void> delete()
	{
		return Tasks.forResult(null);
	}
}
