// Stand-in for Google Play Age Signals (not served): the age check fails through its task (ApiException), as the service is absent.
package com.google.android.play.agesignals;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AgeSignalsManager
{
	public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request)
	{
		return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Age signals service not available")));
	}
}
