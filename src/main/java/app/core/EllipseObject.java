/*
 * Holds an ellipse stroke on the whiteboard, defined by a start point and an end point. The end
 * point and stroke state are updated while the stroke is drawn, and the stroke is serialized as a
 * whiteboard command.
 */
package app.core;

import android.graphics.PointF;

import java.util.ArrayList;

import app.core.WhiteboardEnums.ColorValue;
import app.core.WhiteboardEnums.StrokeState;
import app.core.WhiteboardEnums.ThicknessLevel;
import app.core.WhiteboardEnums.WhiteboardTool;

public class EllipseObject extends WhiteboardItem {

	public EllipseObject(PointF startPt, PointF endPt, ColorValue color, ColorValue color2, 
	    ThicknessLevel thickness, StrokeState drawstate) {
		super(drawstate, WhiteboardTool.TOOL_ELLIPSE);
		startPoint = startPt;
		endPoint = endPt;
		color1 = color;
		this.color2 = color2;
		this.thickness = thickness;
	}

	/**
	 * Called as the drag proceeds; isComplete becomes true once the state passed in is END.
	 */
	public void updateEndPoint(PointF endPt, StrokeState drawstate)
	{
		endPoint = endPt;
		drawState = drawstate;
	}
	
	@Override
	public boolean isComplete() { return (drawState == StrokeState.END); }

	@Override
	public DecodedCommand toCommand()
	{
		DecodedCommand command = new DecodedCommand(TVCommandType.TVCmdWhiteboard, ClientSettings.SOURCE);

		command.setInt(TVCommandType.WhiteboardField.Tool, tool.getValue());
		command.setInt(TVCommandType.WhiteboardField.DrawState, drawState.getValue());
		command.setInt(TVCommandType.WhiteboardField.Color1, color1.getValue());
		command.setInt(TVCommandType.WhiteboardField.Color2, color2.getValue());
		command.setInt(TVCommandType.WhiteboardField.Thickness, thickness.getValue());
		// The format version is fixed at 1 for this two-point layout.
		command.setInt(TVCommandType.WhiteboardField.Version, 1);

		// Points are sent as parallel X and Y vectors of start then end, truncated to int. For
		// example, a start of (10.7, 5.2) and an end of (40.9, 30.0) give X=[10,40] and Y=[5,30].
		ArrayList<Integer> dataX = new ArrayList<Integer>();
		dataX.add((int)startPoint.x);
		dataX.add((int)endPoint.x);

		ArrayList<Integer> dataY = new ArrayList<Integer>();
		dataY.add((int)startPoint.y);
		dataY.add((int)endPoint.y);
		
		command.setVector(TVCommandType.WhiteboardField.PosVectorX, dataX, Command3.intSerializer);
		command.setVector(TVCommandType.WhiteboardField.PosVectorY, dataY, Command3.intSerializer);

		return command;
	}
}
