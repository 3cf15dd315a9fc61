package app.core;

import android.graphics.PointF;
import android.view.KeyEvent;

import com.ixnevan.corelib.logging.Logging;

/**
 * Tool for text input. A tap starts a text annotation and a further tap ends
 * it. While it is active, characters are appended to the annotation as they
 * are received. Some keys are handled in the keycode handler (digits, tab,
 * line feed and delete).
 */
public class TextTool extends ToolBase
{
	public TextTool()
	{
		settings.fontSize = WhiteboardEnums.FontSize.FONTSIZE_40;
		settings.fontName = WhiteboardEnums.FontType.FONT_ARIAL;
		settings.primaryColor = WhiteboardEnums.ColorValue.PINK;
		settings.tool = WhiteboardEnums.WhiteboardTool.TOOL_TEXT;
	}

	@Override
	public boolean onTouchEvent(WhiteboardEnums.StrokeState state, PointF point)
	{
		// Taps count only on END. Outside editing, other states clear command so nothing is shown.
		// While editing, they leave the annotation as it is.
		if (!active && state == WhiteboardEnums.StrokeState.END)
		{
			// A tap outside of editing mode starts a new text annotation
			active = true;
			command = new TextAnnotation(point, settings.fontName, settings.fontSize, settings.primaryColor, WhiteboardEnums.StrokeState.BEGIN);
		}
		else if (active && state == WhiteboardEnums.StrokeState.END)
		{
			// A tap in editing mode ends the text input
			active = false;
			((TextAnnotation) command).setDrawState(WhiteboardEnums.StrokeState.END);
		}
		else if (!active && state != WhiteboardEnums.StrokeState.END)
		{
			// This keeps non-END events outside editing from showing the last annotation again.
			command = null;
		}

		// In any case we have handled the input
		return true;
	}

	@Override
	public boolean onKeyCode(int keyCode)
	{
		// Outside editing, keys are left to the caller.
		if (!active)
		{
			return false;
		}

		// This cast holds because command is set to a TextAnnotation whenever active becomes
		// true.
		TextAnnotation item = (TextAnnotation) command;

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_ENTER:
			item.appendChar('\n');

			break;
		// Numbers
		case KeyEvent.KEYCODE_0:
			item.appendChar('0');

			break;
		case KeyEvent.KEYCODE_1:
			item.appendChar('1');

			break;
		case KeyEvent.KEYCODE_2:
			item.appendChar('2');

			break;
		case KeyEvent.KEYCODE_3:
			item.appendChar('3');

			break;
		case KeyEvent.KEYCODE_4:
			item.appendChar('4');

			break;
		case KeyEvent.KEYCODE_5:
			item.appendChar('5');

			break;
		case KeyEvent.KEYCODE_6:
			item.appendChar('6');

			break;
		case KeyEvent.KEYCODE_7:
			item.appendChar('7');

			break;
		case KeyEvent.KEYCODE_8:
			item.appendChar('8');

			break;
		case KeyEvent.KEYCODE_9:
			item.appendChar('9');

			break;
		case KeyEvent.KEYCODE_DEL:
			// Delete is passed on as a backspace character for the annotation to handle.
			item.appendChar('\b');

			break;
		case KeyEvent.KEYCODE_TAB:
			// Tab expands to four spaces.
			item.appendChar(' ');
			item.appendChar(' ');
			item.appendChar(' ');
			item.appendChar(' ');
			break;
		default:
			// Unhandled keys are still reported as handled while editing.
			Logging.warning("TextTool", "Keycode not handled: " + keyCode);
		}

		return true;
	}

	@Override
	public boolean onCharInput(char character)
	{
		if (!active)
		{
			return false;
		}
		((TextAnnotation) command).appendChar(character);

		return true;
	}

	@Override
	public boolean isActive()
	{
		return active;
	}
}
