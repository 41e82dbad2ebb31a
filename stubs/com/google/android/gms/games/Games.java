// Stand-in for Google Play Games (not served): the games scope and the four clients; with no games service, their tasks fail with ApiException (sign-in required).
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Games
{
	public static final Scope SCOPE_GAMES = new Scope(Scopes.GAMES);

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) { return new AchievementsClient(); }
	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) { return new LeaderboardsClient(); }
	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) { return new SnapshotsClient(); }
	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) { return new PlayersClient(); }

	/** The answer of every games call: no games service, so no signed-in player. */
	static <T> Task<T> notSignedIn()
	{
		return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Play Games service not available")));
	}
}
