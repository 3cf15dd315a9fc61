/*
 * Ellipse tool defaulting to black primary and red secondary colour. BEGIN stores the touch point,
 * marks the tool active and starts an EllipseObject with equal start and end; UPDATE and END move
 * its end point, END also clearing active. Both assume a BEGIN came first.
 */
package app.core;

import android.graphics.PointF;

import app.core.WhiteboardEnums.ColorValue;
import app.core.WhiteboardEnums.StrokeState;
import app.core.WhiteboardEnums.WhiteboardTool;

public class ShapeTool extends ToolBase {
	private PointF startPoint= null; 
	
	public ShapeTool(){
		settings.secondaryColor = ColorValue.RED;
		settings.primaryColor = ColorValue.BLACK;
		settings.tool = WhiteboardTool.TOOL_ELLIPSE;
	}

	@Override
	public boolean onTouchEvent(StrokeState state, PointF point) {
		switch(state){
		case BEGIN:
			startPoint = point;
			active = true;
			command = new EllipseObject(startPoint, point, settings.primaryColor, settings.secondaryColor, settings.thickness, state);
			return true;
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
