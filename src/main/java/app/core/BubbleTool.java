/*
 * Implements a text-bubble tool: one finished touch opens a bubble, the next finished touch closes
 * it, and typed characters and key codes are fed into the open bubble in between. onTouchEvent
 * toggles the active flag and the command field inherited from ToolBase. onKeyCode and onCharInput
 * act only while active and cast command to TextBubbleItem, so they rely on onTouchEvent having
 * created it first. The constructor replaces the base defaults for font, size, colour and tool
 * kind.
 */
package app.core;

import android.graphics.PointF;
import android.view.KeyEvent;

import com.ixnevan.corelib.logging.Logging;

import app.core.WhiteboardEnums.ColorValue;
import app.core.WhiteboardEnums.FontSize;
import app.core.WhiteboardEnums.FontType;
import app.core.WhiteboardEnums.StrokeState;
import app.core.WhiteboardEnums.WhiteboardTool;

class BubbleTool extends ToolBase {

    public BubbleTool() {
        //different from default values in the base class
        settings.fontSize = FontSize.FONTSIZE_40;
        settings.fontName = FontType.FONT_ARIAL;
        settings.primaryColor = ColorValue.PINK;
        settings.tool = WhiteboardTool.TOOL_BUBBLE;
    }

    @Override
    public boolean onTouchEvent(StrokeState action, PointF point) {
        // Only END events change state: an END while idle creates a TextBubbleItem at the point in
        // BEGIN state, and the next END sets its end point and clears active. Interim events while
        // idle set command to null, so getShape returns nothing. Interim events while active leave
        // the open bubble untouched. The method returns true in every case.
        if (!active && action == StrokeState.END) {
            //We start a bubble command
            active = true;
            //start a command
            command = new TextBubbleItem(point, settings.primaryColor, settings.fontName, settings.fontSize, StrokeState.BEGIN);
        } else if (active && action == StrokeState.END) {
            //we end a bubble command
            active = false;
            ((TextBubbleItem) command).setEndPoint(point);
        } else if (!active && action != StrokeState.END) {
            //not interested in interim events
            command = null;
        }
        //all commands are handled by the bubble
        return true;
    }

    @Override
    public boolean onKeyCode(int k) {
        if (!active) {
            return false;
        }

        // While active, command is always the TextBubbleItem created in onTouchEvent.
        TextBubbleItem t = (TextBubbleItem) command;
        // Keys other than tab, enter, digits and delete are logged but still reported as consumed,
        // because the method returns true whenever a bubble is active.
        switch (k) {
            case KeyEvent.KEYCODE_TAB:
                //a tab is written as 4 whitespaces
                t.appendChar(' ');
                t.appendChar(' ');
                t.appendChar(' ');
                t.appendChar(' ');
                break;
            case KeyEvent.KEYCODE_ENTER:
                t.appendChar('\n');
                break;
            case KeyEvent.KEYCODE_0:
                t.appendChar('0');
                break;
            case KeyEvent.KEYCODE_1:
                t.appendChar('1');
                break;
            case KeyEvent.KEYCODE_2:
                t.appendChar('2');
                break;
            case KeyEvent.KEYCODE_3:
                t.appendChar('3');
                break;
            case KeyEvent.KEYCODE_4:
                t.appendChar('4');
                break;
            case KeyEvent.KEYCODE_5:
                t.appendChar('5');
                break;
            case KeyEvent.KEYCODE_6:
                t.appendChar('6');
                break;
            case KeyEvent.KEYCODE_7:
                t.appendChar('7');
                break;
            case KeyEvent.KEYCODE_8:
                t.appendChar('8');
                break;
            case KeyEvent.KEYCODE_9:
                t.appendChar('9');
                break;
            case KeyEvent.KEYCODE_DEL:
                // DEL is appended as the backspace character rather than removing text here.
                t.appendChar('\b');
                break;
            default:
                Logging.warning("BubbleTool", "Keycode not handled: " + k);
                break;
        }

        return true;
    }

    @Override
    public boolean onCharInput(char c) {
        // Returning false when idle tells the caller the character was not consumed.
        if (!active) {
            return false;
        }
        TextBubbleItem t = (TextBubbleItem) command;
        t.appendChar(c);
        return true;
    }

    @Override
    public boolean isActive() {
        return active;
    }
}
