/*
 * When the event fires, resumes a pending download on the LocalFileHandler using its stored path
 * and callback.
 */
package app.core;

class ResumeListener
  implements EventListener
{
  final LocalFileHandler owner;
  
  ResumeListener(LocalFileHandler owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onEvent(EventBus.EventType eventType, EventData data)
  {
    // Both values must be set. Otherwise both are cleared, so a half-set request is not kept for
    // later.
    if ((this.owner.downloadPath == null) || (this.owner.downloadCallback == null))
    {
      this.owner.downloadPath = null;
      this.owner.downloadCallback = null;
      return;
    }
    this.owner.startDownload(this.owner.downloadPath, this.owner.downloadCallback);
  }
}
