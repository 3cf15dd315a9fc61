/*
 * A rectangle drawn by dragging. It is created with a start and end point, and updateEnd moves its
 * end and stroke state while the drag goes on. toCommand turns the current state into a whiteboard
 * command carrying both colors.
 */
package app.core;

import android.graphics.PointF;

import app.core.TVCommandType.WhiteboardField;

import java.util.ArrayList;
import java.util.List;

public class RectangleItem extends WhiteboardItem{

    // ----------------------------------------------------
    //      Constructor
    // ----------------------------------------------------
    public RectangleItem(PointF _startPoint, PointF _endPoint, WhiteboardEnums.ColorValue _color1, WhiteboardEnums.ColorValue _color2, WhiteboardEnums.ThicknessLevel _thickness,
                   WhiteboardEnums.StrokeState _drawState) {
        // Tool is fixed to TOOL_RECTANGLE rather than taken from the caller.
        super(_drawState, WhiteboardEnums.WhiteboardTool.TOOL_RECTANGLE);

        startPoint = _startPoint;
        endPoint = _endPoint;
        color1 = _color1;
        color2 = _color2;
        thickness = _thickness;
    }

    /**
     * Replaces only the end point and state; the start point stays, so successive UPDATE calls
     * reshape the rectangle from the same corner.
     */
    public void updateEnd(PointF _endPoint, WhiteboardEnums.StrokeState _drawState){
        endPoint = _endPoint;
        drawState = _drawState;
    }

    @Override
    public DecodedCommand toCommand() {
        DecodedCommand session = new DecodedCommand(TVCommandType.TVCmdWhiteboard, ClientSettings.SOURCE);

        session.setInt(WhiteboardField.Tool, tool.getValue());
        session.setInt(WhiteboardField.DrawState, drawState.getValue());
        session.setInt(WhiteboardField.Color1, color1.getValue());
        // Unlike the pen item, the second color is sent as well, taken from whatever the
        // constructor received.
        session.setInt(WhiteboardField.Color2, color2.getValue());
        session.setInt(WhiteboardField.Thickness, thickness.getValue());
        session.setInt(WhiteboardField.Version, 1);

        final ArrayList<Integer> pointsX = new ArrayList<>();
        pointsX.add((int) startPoint.x);
        pointsX.add((int) endPoint.x);

        final ArrayList<Integer> pointsY = new ArrayList<>();
        pointsY.add((int) startPoint.y);
        pointsY.add((int) endPoint.y);

        session.setVector(WhiteboardField.PosVectorX, pointsX, Command3.intSerializer);
        session.setVector(WhiteboardField.PosVectorY, pointsY, Command3.intSerializer);

        return session;
    }

    @Override
    public boolean isComplete() {
        // True only while drawState is END, for example after updateEnd(point, END); a BEGIN or
        // UPDATE state gives false.
        return drawState == WhiteboardEnums.StrokeState.END;
    }
}
