// Stand-in for Google Play Games (not served): the saved-games client (type only; the game calls none of it).
package com.google.android.gms.games;

public class SnapshotsClient
{
}
