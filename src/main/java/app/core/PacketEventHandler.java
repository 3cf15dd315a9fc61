package app.core;

/**
 * Monitor data listener that treats the incoming value as a screenshot file name, loads that file
 * for the owning ScreenshotModule and sends it.
 */
class PacketEventHandler implements MonitorDataListener
{
  final ScreenshotModule owner;
  
  PacketEventHandler(ScreenshotModule owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onMonitorData(int monitorIndex, SystemInfoType infoType, TypedValue data)
  {
    // monitorIndex and infoType are ignored. A value that is not a String throws
    // ClassCastException.
    String fileName =  (String) data.getValue();
    AppIconUtils.IconImage screenshot = ScreenshotModule.loadScreenshot(owner, fileName);
    ScreenshotModule.sendScreenshot(owner, screenshot);
  }
}
