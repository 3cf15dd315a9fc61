package app.core;

import android.graphics.PointF;

public class FreehandTool extends ToolBase
{
  private PointF currentPoint;
  private PointF previousPoint;
  

  public FreehandTool()
  {
    settings.color1 = WhiteboardEnums.ColorValue.UNDEFINED;
    settings.thickness = WhiteboardEnums.ThicknessLevel.THICK_L;
    settings.tool = WhiteboardEnums.WhiteboardTool.TOOL_ERASER;
  }

  @Override
  public boolean onTouchEvent(WhiteboardEnums.StrokeState actionType, PointF currentPoint)
  {
    if (actionType == WhiteboardEnums.StrokeState.BEGIN)
    {
      previousPoint = currentPoint;
      this.currentPoint = currentPoint;
      drawing = true;
    }
    else if (actionType == WhiteboardEnums.StrokeState.UPDATE)
    {
      if (!this.currentPoint.equals(currentPoint)){
        previousPoint = this.currentPoint;
        this.currentPoint = currentPoint;
      }
      else
      {
        command = null;
        return true;
      }
    }
    else{
      if (drawing){
        drawing = false;
      }
      else
      {
        command = null;
        return true;
      }
      previousPoint = this.currentPoint;
      this.currentPoint = currentPoint;
    }
    command = new FreehandItem(previousPoint, this.currentPoint, settings.thickness, actionType);
    return true;
  }
}
