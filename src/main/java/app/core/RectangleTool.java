package app.core;

import android.graphics.PointF;

public class RectangleTool extends ToolBase
{
  private PointF startPoint;

  public RectangleTool()
  {
    settings.color1 = WhiteboardEnums.ColorValue.BLUE;
    settings.color2 = WhiteboardEnums.ColorValue.BLACK;
    settings.tool = WhiteboardEnums.WhiteboardTool.TOOL_RECTANGLE;
  }

  @Override
  public boolean onTouchEvent(WhiteboardEnums.StrokeState actionType, PointF currentPoint)
  {
    switch (actionType)
    {
      case BEGIN:
        startPoint = currentPoint;
        drawing = true;
        command = new RectangleItem(startPoint, currentPoint, settings.color1, settings.color2, settings.thickness, actionType);
        break;
      case UPDATE:
      case END:
        if (actionType == WhiteboardEnums.StrokeState.END)
          drawing = false;
        ((RectangleItem)command).updateEnd(currentPoint, actionType);
        break;
      default:
        return false;
    }
    return true;
  }
}
