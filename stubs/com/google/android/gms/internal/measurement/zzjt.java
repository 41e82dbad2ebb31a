// Stand-in for an internal of Google's measurement library (not served): the one action that zzju$_CC.zzg runs and retries.
package com.google.android.gms.internal.measurement;

public interface zzjt
{
	Object zza();
}
