/*
 * Preference list item that, once selected, opens an OK/Cancel dialog for choosing the input
 * method and connects its buttons through the shared message bus.
 */
package app.core;

import android.content.Context;

public class InputMethodHost extends BasePreferenceItem
{
  /**
   * Positive-button handler. The dialog event names this field by its exact string, so renaming it
   * or reducing its visibility breaks that link.
   */
  public DialogListener onInputMethodDialogPositive;

  public InputMethodHost(Context context, int titleStringId) {
    super(context, R.layout.listitem_options_dialog, titleStringId);

    onInputMethodDialogPositive = new InputMethodListener(this);
  }

  @Override
  public void onSelected()
  {
    MessageBus dialogManager = DialogManager.getMessageBus();
    DialogBuilder dialogBuilder = dialogManager.getPending();
    dialogBuilder.setTitle(R.string.options_InputMethod);
    dialogBuilder.setPositiveButton(R.string.ok);
    dialogBuilder.setNegativeButton(R.string.cancel);

    // add new dialogue listener; it refers to the public field of this name
    String methodName = "onInputMethodDialogPositive";
    dialogManager.addDialogEvent(this, new DialogEvent(methodName, dialogBuilder.getDialogId(), DialogEvent.DialogEventType.Positive));

    dialogManager.addStandardNegativeEvent(dialogBuilder.getDialogId());

    dialogBuilder.show();
  }
}
