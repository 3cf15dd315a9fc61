package app.core;

class NegativeButtonAction implements Runnable
{
	final TVBlockingDialog dialog;

	NegativeButtonAction(TVBlockingDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		// The negative event is posted before dismiss(), so handlers receive it first.
		DialogManager.getPlatform().postEvent(
				dialog,
				new DialogEvent("dialogNegative",
						dialog.dialog.getDialogId(),
						DialogEvent.DialogEventType.Negative));
		
		dialog.dialog.dismiss();
	}
}
