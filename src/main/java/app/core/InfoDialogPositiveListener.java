/*
 * Handles the info dialog's positive button by dismissing the dialog and nothing more.
 */
package app.core;

class InfoDialogPositiveListener implements DialogListener
{
	final ShowEventLogFragment fragment;

	InfoDialogPositiveListener(ShowEventLogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onResult(DialogBuilder result)
	{
		result.dismiss();
	}
}
