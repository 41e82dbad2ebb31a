// Stand-in for Google Play Age Signals (not served): a check's answer, user status 0 verified / 1-3 supervised / 4 unknown (type only; no check succeeds).
package com.google.android.play.agesignals;

public interface AgeSignalsResult
{
	Integer userStatus();

	String installId();

	Integer ageLower();
}
