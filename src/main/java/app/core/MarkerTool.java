package app.core;

import android.graphics.PointF;

/**
 * The marker tool, actually a thick version of the pencil with translucency
 * enabled.
 */
public final class MarkerTool extends ToolBase
{

	/**
	 * Field initializers run before this body, so pencil already exists when its settings are
	 * replaced.
	 */
	public MarkerTool()
	{
		settings.primaryColor = WhiteboardEnums.ColorValue.GREEN;
		settings.thickness = WhiteboardEnums.ThicknessLevel.THICK_L;
		settings.translucent = true;
		settings.tool = WhiteboardEnums.WhiteboardTool.TOOL_MARKER;
		// The pencil shares this settings object, so later marker color or width changes reach its
		// strokes.
		pencil.settings = settings;
	}

	@Override
	public boolean onTouchEvent(WhiteboardEnums.StrokeState state, PointF point)
	{
		return pencil.onTouchEvent(state, point);
	}

	@Override
	public WhiteboardShape getShape()
	{
		return pencil.getShape();
	}

	/**
	 * The pencil that does the actual drawing, using the marker's settings
	 */
	private PencilTool	pencil	= new PencilTool();
}
