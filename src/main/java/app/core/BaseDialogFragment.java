package app.core;

import android.app.DialogFragment;
import android.content.DialogInterface;

/**
 * Dialog fragment shown through an activity's BackstackHost.
 */
public class BaseDialogFragment extends DialogFragment
{
	public void show(BackstackHost host, String tag)
	{
		show(host.getFragmentManager(), tag);
	}

	/**
	 * Removes the fragment and its dialog, bypassing any dismiss() of a subclass.
	 */
	public void dismissDialog()
	{
		super.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		onHide();
	}

	/**
	 * Called after the dialog was dismissed.
	 */
	public void onHide()
	{
	}
}
