// Stand-in for Google Play Games (not served): the current player and the player search; their tasks fail (sign-in required).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class PlayersClient
{
	/** Key of the ArrayList<Player> in the result of the player search screen. */
	public static final String EXTRA_PLAYER_SEARCH_RESULTS = "player_search_results";

	public Task<Player> getCurrentPlayer()
	{
		return Games.notSignedIn();
	}

	public Task<Intent> getPlayerSearchIntent()
	{
		return Games.notSignedIn();
	}
}
