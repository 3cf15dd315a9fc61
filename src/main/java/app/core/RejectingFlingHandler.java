package app.core;

import android.graphics.PointF;

/**
 * The cursor tool: it draws nothing and takes no touch, so touches pass on to the views below.
 */
class RejectingFlingHandler extends ToolBase
{
	public RejectingFlingHandler()
	{
		settings.tool = WhiteboardEnums.WhiteboardTool.TOOL_CURSOR;
	}

	@Override
	public boolean onTouchEvent(WhiteboardEnums.StrokeState state, PointF point)
	{
		command = null;
		return false;
	}
}
