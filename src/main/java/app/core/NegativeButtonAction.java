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
		// Registers dialogNegative (BlockingDialogListener) for the button, then shows the dialog.
		DialogManager.getMessageBus().addDialogEvent(
				dialog,
				new DialogEvent("dialogNegative",
						dialog.dialog.getDialogId(),
						DialogEvent.DialogEventType.Negative));
		
		dialog.dialog.show();
	}
}
