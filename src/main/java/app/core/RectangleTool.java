package app.core;

import android.graphics.PointF;

/**
 * Draws a rectangle from a drag. BEGIN creates a RectangleItem anchored at the touch point; UPDATE
 * and END move its opposite corner through updateEnd, and END also clears active. Any other state
 * returns false.
 */
public class RectangleTool extends ToolBase
{
  private PointF startPoint;

  public RectangleTool()
  {
    settings.primaryColor = WhiteboardEnums.ColorValue.BLUE;
    settings.secondaryColor = WhiteboardEnums.ColorValue.BLACK;
    settings.tool = WhiteboardEnums.WhiteboardTool.TOOL_RECTANGLE;
  }

  @Override
  public boolean onTouchEvent(WhiteboardEnums.StrokeState actionType, PointF currentPoint)
  {
    switch (actionType)
    {
      case BEGIN:
        startPoint = currentPoint;
        active = true;
        command = new RectangleItem(startPoint, currentPoint, settings.primaryColor, settings.secondaryColor, settings.thickness, actionType);
        break;
      case UPDATE:
      case END:
        // The cast needs a BEGIN first, so that command holds a RectangleItem.
        if (actionType == WhiteboardEnums.StrokeState.END)
          active = false;
        ((RectangleItem)command).updateEnd(currentPoint, actionType);
        break;
      default:
        return false;
    }
    return true;
  }
}
