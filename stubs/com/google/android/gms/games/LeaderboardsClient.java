// Stand-in for Google Play Games (not served): the leaderboard screens; their tasks fail (sign-in required).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient
{
	public Task<Intent> getAllLeaderboardsIntent()
	{
		return Games.notSignedIn();
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId)
	{
		return Games.notSignedIn();
	}
}
