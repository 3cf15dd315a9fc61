package app.core;

class TextureWarningListener
  implements DialogListener
{
  final MeetingSession owner;
  
  TextureWarningListener(MeetingSession owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onResult(DialogBuilder dialog)
  {
    // Unregisters the event of the owner's maxTextureDialog, not of dialog, and then
    // dismisses the builder it was given.
    DialogManager.getMessageBus().removeDialogEvent(this.owner, new DialogEvent("maxTextureSizeWarningNeutral", this.owner.maxTextureDialog.getDialogId(), DialogEvent.DialogEventType.Neutral));
    dialog.dismiss();
  }
}
