/*
 * Represents one eraser segment between two points on a whiteboard. It encodes the segment as a
 * whiteboard command carrying tool, draw state, thickness, a fixed version of 1 and the two
 * endpoints.
 */
package app.core;

import android.graphics.PointF;

import java.util.ArrayList;

public class EraserItem extends WhiteboardItem
{
  /**
   * startPoint, endPoint and thickness are inherited fields; the PointF objects are stored by
   * reference, not copied.
   */
  public EraserItem(PointF start, PointF end, WhiteboardEnums.ThicknessLevel thickness, WhiteboardEnums.StrokeState state)
  {
    super(state, WhiteboardEnums.WhiteboardTool.TOOL_ERASER);
    this.startPoint = start;
    this.endPoint = end;
    this.thickness = thickness;
  }

  @Override
  public boolean isComplete()
  {
    // A segment is finished as soon as it exists, since the constructor receives both endpoints.
    return true;
  }

  /**
   * Coordinates are cast to int, truncating toward zero. For example, start (12.7, -3.9) and end
   * (40.2, 5.5) become X vector [12, 40] and Y vector [-3, 5], start first.
   */
  @Override
  public DecodedCommand toCommand()
  {
    DecodedCommand localr = new DecodedCommand(TVCommandType.TVCmdWhiteboard, ClientSettings.SOURCE);
    localr.setInt(TVCommandType.WhiteboardField.Tool, this.tool.getValue());
    localr.setInt(TVCommandType.WhiteboardField.DrawState, this.drawState.getValue());
    localr.setInt(TVCommandType.WhiteboardField.Thickness, this.thickness.getValue());
    localr.setInt(TVCommandType.WhiteboardField.Version, 1);
    ArrayList localArrayList1 = new ArrayList();
    localArrayList1.add(Integer.valueOf((int)this.startPoint.x));
    localArrayList1.add(Integer.valueOf((int)this.endPoint.x));
    ArrayList localArrayList2 = new ArrayList();
    localArrayList2.add(Integer.valueOf((int)this.startPoint.y));
    localArrayList2.add(Integer.valueOf((int)this.endPoint.y));
    localr.setVector(TVCommandType.WhiteboardField.PosVectorX, localArrayList1, Command3.intSerializer);
    localr.setVector(TVCommandType.WhiteboardField.PosVectorY, localArrayList2, Command3.intSerializer);
    return localr;
  }
}
