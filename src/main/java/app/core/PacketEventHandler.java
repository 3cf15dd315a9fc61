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
    AppIconUtils.IconImage infoData = ScreenshotModule.access$000(owner, roomTag);
    ScreenshotModule.access$100(owner, infoData);
  }
}
