package app.core;

import android.graphics.PointF;

/**
 * Ellipse tool: the outline is BLACK (color1) and the fill is RED (color2), as set in the
 * constructor.
 */
public class ShapeTool extends ToolBase {
	private PointF startPoint= null; 
	
	public ShapeTool(){
		settings.color2 = ColorValue.RED;
		settings.color1 = ColorValue.BLACK;
		settings.tool = WhiteboardTool.TOOL_ELLIPSE;
	}

	@Override
	public boolean onTouchEvent(StrokeState state, PointF point) {
		switch(state){
		case BEGIN:
			// BEGIN starts the ellipse with its start and end at the same point.
			startPoint = point;
			active = true;
			command = new EllipseObject(startPoint, point, settings.color2, settings.color1, settings.lineWidth, state);
			return true;
		// UPDATE and END assume BEGIN already created the command.
		case UPDATE:
			  ((EllipseObject) command).updateEndPoint(point, state);
			return true;
		case END:
			active = false;
			((EllipseObject) command).updateEndPoint(point, state);
			return true;
		}
		return false;
	}
	
}
