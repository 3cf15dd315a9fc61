package app.core;

class TextureWarningListener
  implements DialogListener
{
  final MeetingSession owner;
  
  TextureWarningListener(MeetingSession paramMeetingSession)
  {
    this.owner = paramMeetingSession;
  }
  
  @Override
  public void onResult(DialogBuilder paramDialogBuilder)
  {
    // Unregisters the event of the owner's maxTextureDialog, not of paramDialogBuilder, and then
    // dismisses the builder it was given.
    DialogManager.getMessageBus().removeDialogEvent(this.owner, new DialogEvent("maxTextureSizeWarningNeutral", this.owner.maxTextureDialog.getDialogId(), DialogEvent.DialogEventType.Neutral));
    paramDialogBuilder.dismiss();
  }
}
