package app.core;

import android.content.Context;

public class InputMethodHost extends OptionsDialog
{
  public DialogListener onInputMethodDialogPositive;

  public InputMethodHost(Context context, int titleStringId) {
    super(context, R.layout.listitem_options_dialog, titleStringId);

    // Assigned in the constructor so the field exists before onSelected binds to it by name.
    onInputMethodDialogPositive = new InputMethodListener(this);
  }

  @Override
  public void onSelected()
  {
    DialogManager dialogManager = DialogManagerFactory.getInstance();
    DialogBuilder dialogBuilder = dialogManager.newSelectionDialogBuilder();
    dialogBuilder.setProgress(R.string.options_InputMethod);
    dialogBuilder.setPositiveButton(R.string.ok);
    dialogBuilder.setIconRes(R.string.cancel);

    // add new dialogue listener; it refers to the public field of this name
    String methodName = "onInputMethodDialogPositive";
    // Registered before the dialog is requested and shown, so the listener is in place when the
    // dialog appears.
    dialogManager.addDialogListener(this, new DialogListenerBinding(methodName, dialogBuilder.getResult(), DialogListenerBinding.DialogEventType.Positive));

    dialogManager.requestDialog(dialogBuilder.getResult());

    dialogBuilder.show();
  }
}
