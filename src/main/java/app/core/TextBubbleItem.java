/*
 * Models a whiteboard text bubble anchored at one point, whose text is built one character at a
 * time and which is finished once an end point is set. toCommand turns its tool, draw state,
 * colour, font, text and both points into a whiteboard command.
 */
package app.core;

import android.graphics.PointF;

import java.util.ArrayList;

import app.core.WhiteboardEnums.ColorValue;
import app.core.WhiteboardEnums.FontSize;
import app.core.WhiteboardEnums.FontType;
import app.core.WhiteboardEnums.StrokeState;
import app.core.WhiteboardEnums.WhiteboardTool;

public class TextBubbleItem extends WhiteboardItem {
	private String text = "";
	private FontType font;
	private FontSize fontSize;
	
	public TextBubbleItem(PointF pos, ColorValue color, FontType font,
			FontSize fontSize, StrokeState state) {
		super(state, WhiteboardTool.TOOL_BUBBLE);
		// Start and end share the same PointF until setEndPoint replaces the end.
		startPoint = pos;
		endPoint = pos;
		this.font = font;
		this.fontSize = fontSize;
		color1 = color;
	}
	
	public void appendChar(char c) {
		// Every keystroke sets UPDATE, so typing into a bubble that was END makes isComplete false
		// again.
		drawState = StrokeState.UPDATE;
		
		if (c == '\b') {
			// A backspace drops the last character, so "ab" becomes "a"; on empty text Math.max
			// gives substring(0, 0), and the text stays empty.
			text = text.substring(0, Math.max(0, text.length()-1));
		} else {
			text += c;
		}
	}
	
	public void setEndPoint(PointF pos) {
		endPoint = pos;
		drawState = StrokeState.END;
	}
	
	@Override
	public boolean isComplete() {
		return drawState == StrokeState.END;
	}

	@Override
	public DecodedCommand toCommand() {
		DecodedCommand ps = new DecodedCommand(TVCommandType.TVCmdWhiteboard, ClientSettings.SOURCE);
		ps.setInt(TVCommandType.WhiteboardField.Tool, tool.getValue());
		ps.setInt(TVCommandType.WhiteboardField.DrawState, drawState.getValue());
		ps.setInt(TVCommandType.WhiteboardField.Version, 1);
		ps.setInt(TVCommandType.WhiteboardField.Color1, color1.getValue());
		ps.setInt(TVCommandType.WhiteboardField.Font, font.getValue());
		ps.setInt(TVCommandType.WhiteboardField.FontSize, fontSize.getValue());
		ps.setBool(TVCommandType.WhiteboardField.Flag, false);
		ps.setNullTerminatedString(TVCommandType.WhiteboardField.Text, text);
		
		// convert to integer (pixel) coordinates and store path
		ArrayList<Integer> xValues = new ArrayList<Integer>();
		// The casts truncate toward zero, so 12.7 becomes 12 and -3.5 becomes -3; each vector
		// holds the start value first, then the end value.
		xValues.add((int)startPoint.x);
		xValues.add((int)endPoint.x);
		ArrayList<Integer> yValues = new ArrayList<Integer>();
		yValues.add((int)startPoint.y);
		yValues.add((int)endPoint.y);
		ps.setVector(TVCommandType.WhiteboardField.PosVectorX, xValues, Command3.intSerializer);
		ps.setVector(TVCommandType.WhiteboardField.PosVectorY, yValues, Command3.intSerializer);
		
		return ps;
	}
}
