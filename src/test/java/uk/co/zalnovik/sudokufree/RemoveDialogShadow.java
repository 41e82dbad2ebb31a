package uk.co.zalnovik.sudokufree;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Android's Activity.removeDialog dismisses the dialog it drops; Robolectric's only drops it (robolectric.properties names this shadow). */
@Implements(Activity.class)
public class RemoveDialogShadow extends ShadowActivity
{
	@Implementation
	@Override
	protected void removeDialog(int id)
	{
		Dialog dialog = getDialogById(id);
		if (dialog != null)
			dialog.dismiss();
		super.removeDialog(id);
	}
}
