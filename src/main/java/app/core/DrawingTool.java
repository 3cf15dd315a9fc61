package app.core;

import android.graphics.PointF;

/**
 * Contract for whiteboard tools. ToolFactory hands out one shared instance per tool type, so a
 * tool keeps its stroke or text state between calls and must reset it itself. The boolean results
 * tell the caller whether the tool took the input.
 */
public interface DrawingTool
{
	/**
	 * A shape holds all the information on how to display the tool's result
	 * 
	 * @return the shape to display
	 */
	WhiteboardShape getShape();

	/**
	 * Passes a part of a touch stroke to the tool
	 * 
	 * @param state
	 *            What part of the stroke is this motion event about
	 * @param point
	 *            The touched point
	 * @return Whether the tool has handled the event
	 */
	boolean onTouchEvent(WhiteboardEnums.StrokeState state, PointF point);

	/**
	 * A key was pressed, some tools want to know
	 * 
	 * @param keyCode
	 *            The keycode of the pressed key
	 * @return Whether the tool has handled the key
	 */
	boolean onKeyCode(int keyCode);

	/**
	 * Is the tool in active editing mode
	 * 
	 * @return Whether the tool is in active editing mode.
	 */
	boolean isActive();

	/**
	 * Handle character input
	 * 
	 * @param character
	 *            The input character
	 * @return Whether the tool handles it
	 */
	boolean onCharInput(char character);

	/**
	 * Set the thickness of the next stroke.
	 * @param thickness the strokes thickness
	 */
	void setLineWidth(WhiteboardEnums.ThicknessLevel thickness);

	/**
	 * Set the color for the next stroke
	 * @param color the color value
	 */
	void setColor(WhiteboardEnums.ColorValue color);

	/**
	 * Set the font size for text
	 * @param fontSize font size of the text
	 */
	void setFontSize(WhiteboardEnums.FontSize fontSize);
}
