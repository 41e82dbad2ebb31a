// Stand-in for Google Play Games (not served): the achievements screen; its task fails (sign-in required).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient
{
	public Task<Intent> getAchievementsIntent()
	{
		return Games.notSignedIn();
	}
}
