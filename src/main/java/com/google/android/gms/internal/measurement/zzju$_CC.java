package com.google.android.gms.internal.measurement;

import android.os.Binder;

public final class zzju$_CC {
    // Retries the call with the caller's identity cleared if the first attempt is denied.
    public static Object zzg(zzjt action) {
        try {
            return action.zza();
        } catch (SecurityException e) {
            // A second SecurityException propagates to the caller.
            long identity = Binder.clearCallingIdentity();
            try {
                return action.zza();
            } finally {
                // Restored in finally so the caller's identity returns even if the retry throws.
                Binder.restoreCallingIdentity(identity);
            }
        }
    }
}
