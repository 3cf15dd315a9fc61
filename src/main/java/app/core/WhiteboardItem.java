/*
 * Base for whiteboard items, holding the tool, two points, colors, thickness and stroke state that
 * subclasses fill in and serialize.
 */
package app.core;

import android.graphics.PointF;

public abstract class WhiteboardItem implements WhiteboardShape {

    protected WhiteboardEnums.WhiteboardTool tool;
    protected PointF startPoint;
    protected PointF endPoint;
    protected WhiteboardEnums.ColorValue color1;
    protected WhiteboardEnums.ColorValue color2;
    protected WhiteboardEnums.ThicknessLevel thickness;
    protected WhiteboardEnums.StrokeState drawState;

    // ----------------------------------------------------
    //      Constructor
    // ----------------------------------------------------
    protected WhiteboardItem(WhiteboardEnums.StrokeState _drawState, WhiteboardEnums.WhiteboardTool _tool){
        // Colors and thickness start as their -1 entries, so a subclass that leaves one unset
        // still sends a defined code. The points stay null until the subclass assigns them.
        color1 = WhiteboardEnums.ColorValue.UNDEFINED;
        color2 = WhiteboardEnums.ColorValue.UNDEFINED;
        thickness = WhiteboardEnums.ThicknessLevel.THICK_UDEF;
        drawState = _drawState;
        tool = _tool;
    }
}
