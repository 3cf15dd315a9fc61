package app.core;

class MoveLicenseDialogListener implements DialogListener {
   final MoveLicenseHost host;

   MoveLicenseDialogListener(MoveLicenseHost host) {
      this.host = host;
   }

   @Override
   public void onResult(DialogBuilder dialog) {
      // The license is activated with the host's key before the dialog listener is registered and
      // the dialog is dismissed.
      MasterConnector master = new MasterConnector();
      master.activateLicense(host.licenseKey, false, host.listener);

      MessageBus platform = DialogManager.getPlatform();
      platform.addListener(host, new DialogEvent("moveLicenseDialogPositive", dialog.getResult(), DialogEvent.ButtonType.Positive));
      dialog.dismiss();
   }
}
