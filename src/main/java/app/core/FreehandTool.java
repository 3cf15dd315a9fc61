/*
 * Although named freehand, it sets the eraser tool and turns touch events into EraserItem
 * segments, each from the previous point to the current point, stored in the inherited command
 * field. BEGIN gives a zero-length segment. An UPDATE at an unchanged point, or an END with no
 * active stroke, leaves command null instead.
 */
package app.core;

import android.graphics.PointF;

public class FreehandTool extends ToolBase
{
  private PointF currentPoint;
  private PointF previousPoint;
  

  public FreehandTool()
  {
    settings.primaryColor = WhiteboardEnums.ColorValue.UNDEFINED;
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
      active = true;
    }
    else if (actionType == WhiteboardEnums.StrokeState.UPDATE)
    {
      // A repeated point adds no segment, so a finger held still sends nothing.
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
      // END closes the stroke only once; a second END finds active false and produces nothing.
      if (active){
        active = false;
      }
      else
      {
        command = null;
        return true;
      }
      previousPoint = this.currentPoint;
      this.currentPoint = currentPoint;
    }
    command = new EraserItem(previousPoint, this.currentPoint, settings.thickness, actionType);
    return true;
  }
}
