package app.core;

class MoveLicenseDialogListener implements DialogListener {
   final MoveLicensePreference host;

   MoveLicenseDialogListener(MoveLicensePreference host) {
      this.host = host;
   }

   @Override
   public void onResult(DialogBuilder dialog) {
      // The license is activated with the host's key before the dialog listener is unregistered and
      // the dialog is dismissed.
      MasterConnector master = new MasterConnector();
      master.activateLicense(host.licenseKey, false, host.licenseCallback);

      MessageBus platform = DialogManager.getMessageBus();
      platform.removeDialogEvent(host, new DialogEvent("moveLicenseDialogPositive", dialog.getDialogId(), DialogEvent.DialogEventType.Positive));
      dialog.dismiss();
   }
}
