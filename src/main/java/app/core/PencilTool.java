package app.core;

import android.graphics.PointF;

/**
 * Basic free form drawing tool
 */
class PencilTool extends ToolBase
{
	public PencilTool()
	{
		super();

		settings.tool = WhiteboardEnums.WhiteboardTool.TOOL_PENCIL;
		settings.primaryColor = WhiteboardEnums.ColorValue.YELLOW;
	}

	/**
	 * The last point of the stroke.
	 */
	private PointF	lastPoint;

	/**
	 * Keeps the second last point. Used to draw lines.
	 */
	private PointF	previousPoint;

	@Override
	public boolean onTouchEvent(WhiteboardEnums.StrokeState state, PointF point)
	{
		// First touch down, remember where the stroke starts
		if (state == WhiteboardEnums.StrokeState.BEGIN)
		{
			// BEGIN sets both points to the touch, so its command is a zero-length segment that
			// marks the start.
			lastPoint = point;
			active = true;
		}
		else if (state == WhiteboardEnums.StrokeState.UPDATE)
		{
			// Skip updates that did not move away from the last point
			if (lastPoint.equals(point))
			{
				// Make sure we won't show this stroke
				command = null;
				return true;
			}
		}
		else if (!active) // Ensure we have touched down
		{
			// Make sure we won't show this stroke
			command = null;
			return true;
		}
		else
		{
			// END closes the stroke, so a following END without a new BEGIN draws nothing.
			active = false;
		}

		// Every accepted event draws one segment, from the previous point to this one.
		previousPoint = lastPoint;
		lastPoint = point;

		// We must paint if we reach this point of code.
		command = new PenItem(previousPoint, lastPoint, settings.primaryColor, settings.thickness,settings.translucent, state, settings.tool);

		return true;
	}
}
