package app.core;

/**
 * Helper class to get a tool by its type. Tools are created on first use and
 * reused afterwards, so they can hold state while active.
 */
public class ToolFactory
{

	/**
	 * Returns the specified tool.
	 * 
	 * @param type
	 *            The type of tool that should be returned
	 * @return An instantiated tool object, or null for an unknown type
	 */
	public static final DrawingTool getTool(WhiteboardEnums.WhiteboardTool type)
	{
		// Each type maps to one lazily created instance. That instance is reused, so an unfinished
		// stroke or text survives switching tools. A null type throws here when the switch reads
		// it.
		switch (type)
		{
		case TOOL_PENCIL:
			if (pencil == null)
			{
				pencil = new PencilTool();
			}
			return pencil;
		case TOOL_MARKER:
			if (marker == null)
			{
				marker = new MarkerTool();
			}
			return marker;
		// The eraser type is served by FreehandTool.
		case TOOL_ERASER:
			if (freehand == null)
			{
				freehand = new FreehandTool();
			}
			return freehand;
		case TOOL_RECTANGLE:
			if (rectangle == null)
			{
				rectangle = new RectangleTool();
			}
			return rectangle;
		case TOOL_ELLIPSE:
			if (ellipse == null)
			{
				ellipse = new ShapeTool();
			}
			return ellipse;
		case TOOL_TEXT:
			if (text == null)
			{
				text = new TextTool();
			}
			return text;
		case TOOL_BUBBLE:
			if (bubble == null)
			{
				bubble = new BubbleTool();
			}
			return bubble;
		// The cursor type is served by RejectingFlingHandler.
		case TOOL_CURSOR:
			if (cursor == null)
			{
				cursor = new RejectingFlingHandler();
			}
			return cursor;
		default:
			// Unlisted types give null, so callers must check the result.
			return null;
		}
	}

	/**
	 * Get the default tool, the pencil.
	 * @return The default drawing tool
	 */
	public static final DrawingTool getDefaultTool()
	{
		return ToolFactory.getTool(WhiteboardEnums.WhiteboardTool.TOOL_PENCIL);
	}

	private static RectangleTool		rectangle;
	private static ShapeTool			ellipse;
	private static PencilTool			pencil;
	private static MarkerTool			marker;
	private static FreehandTool			freehand;
	private static TextTool				text;
	private static BubbleTool			bubble;
	private static RejectingFlingHandler	cursor;
}
