/*
 * Asks the user in a yes/no dialog whether to move a license, showing a count in the message. It
 * passes the license key to the handler's owner so the positive answer can act on it.
 */
package app.core;

import com.ixnevan.teamviewerlib.TVApplication;

class MoveLicenseRunnable implements Runnable
{
  final LicenseResultHandler handler;
  final int count;
  final String licenseKey;

  MoveLicenseRunnable(final LicenseResultHandler handler, final int count, final String licenseKey) {
    this.handler = handler;
    this.count = count;
    this.licenseKey = licenseKey;
  }

  @Override
  public void run() {
    MessageBus dialogManager = DialogManager.getMessageBus();
    DialogBuilder builder = dialogManager.createDialog();
    builder.setCancelable(true);
    builder.setTitle(R.string.IDS_LICENSE_ACTIVATE_MOVE_CAPTION);

    // The count is formatted into the dialog message.
    String dialogText = TVApplication.formatString(R.string.IDS_LICENSE_ACTIVATE_MOVE, new Object[]{Integer.valueOf(count)});
    builder.setMessage(dialogText);
    builder.setPositiveButton(R.string.yes);
    builder.setNegativeButton(R.string.no);

    // The key is stored on the owner before the positive event is registered and the dialog is
    // shown, so it is already set whenever the owner's moveLicenseDialogPositive event fires.
    handler.owner.licenseKey = licenseKey;
    dialogManager.addDialogEvent(handler.owner, new DialogEvent("moveLicenseDialogPositive", builder.getDialogId(), DialogEvent.DialogEventType.Positive));
    dialogManager.addStandardNegativeEvent(builder.getDialogId());
    builder.show();
  }
}
