/*
 * A whiteboard stroke segment with a start and end point that turns itself into a whiteboard
 * command. The tool comes from the caller, and the item counts as complete from the start.
 */
package app.core;

import android.graphics.PointF;

import app.core.TVCommandType.WhiteboardField;

import java.util.ArrayList;
import java.util.List;

public class PenItem extends WhiteboardItem {

    // ----------------------------------------------------
    //      Constructor
    // ----------------------------------------------------
    public PenItem(PointF _startPoint, PointF _endPoint, WhiteboardEnums.ColorValue _color1, WhiteboardEnums.ThicknessLevel _thickness,
                   boolean _undoable, WhiteboardEnums.StrokeState _drawState, WhiteboardEnums.WhiteboardTool _tool) {
        super(_drawState, _tool);

        startPoint = _startPoint;
        endPoint = _endPoint;
        color1 = _color1;
        thickness = _thickness;
    }

    @Override
    public DecodedCommand toCommand() {
        // Each call builds a new command with version fixed at 1; Color2 is not set, because this
        // item only carries color1.
        DecodedCommand session = new DecodedCommand(TVCommandType.TVCmdWhiteboard, ClientSettings.SOURCE);

        session.setInt(WhiteboardField.Tool, tool.getValue());
        session.setInt(WhiteboardField.DrawState, drawState.getValue());
        session.setInt(WhiteboardField.Color1, color1.getValue());
        session.setInt(WhiteboardField.Thickness, thickness.getValue());
        session.setInt(WhiteboardField.Version, 1);

        final ArrayList<Integer> pointsX = new ArrayList<>();
        // The float coordinates are cast to int, which truncates toward zero: 12.7 becomes 12 and
        // -3.9 becomes -3. X and Y go in separate two-entry vectors with the start first, so entry
        // i of each vector forms one point.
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
        return true;
    }
}
