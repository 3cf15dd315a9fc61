package app.core;

class PacketEventHandler implements MonitorDataListener
{
  final ScreenshotModule owner;
  
  PacketEventHandler(ScreenshotModule owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onMonitorData2(int monitorIndex, SystemInfoType infoType, TypedValue data)
  {
    String roomTag =  (String) data.getValue();
    SystemInfoData.Entry infoData = owner.loadScreenshot(roomTag);
    owner.sendResponse(infoData);
  }
}
