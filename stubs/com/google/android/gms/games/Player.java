// Stand-in for Google Play Games (not served): a player, id and icon (type only; no player is ever given).
package com.google.android.gms.games;

import android.net.Uri;
import android.os.Parcelable;

public interface Player extends Parcelable
{
	String getPlayerId();

	Uri getIconImageUri();
}
