package app.core;

import android.graphics.Point;
import android.graphics.PointF;

import com.ixnevan.corelib.logging.Logging;

import java.util.Observable;

import app.core.SessionTypes.StreamType;
import app.core.WhiteboardEnums.ColorValue;
import app.core.WhiteboardEnums.FontSize;
import app.core.WhiteboardEnums.PenInputType;
import app.core.WhiteboardEnums.StrokeState;
import app.core.WhiteboardEnums.ThicknessLevel;
import app.core.WhiteboardEnums.WhiteboardTool;

/**
 * The rendering engine which handles all input events, creates commands and sends them to the
 * current session.
 */
public class WhiteboardCommandRenderer extends Observable {

    private static final String MY_TAG = "CommandRenderer";

    private boolean whiteboardActivated;
    private boolean penInputEnabled;
    private boolean whiteboardInputEnabled;

    private MeetingMouseController pointSource;
    private TouchListener touchListener;
    private DrawingTool tool;
    private int bitmapWidth;
    private int bitmapHeight;

    private WhiteboardShape pendingCommand;

    /**
     * CommandRenderer Constructor. Sets the default paint tool.
     */
    public WhiteboardCommandRenderer(int bitmapWidth, int bitmapHeight, MeetingMouseController pointSource, TouchListener listener) {
        // Starts activated with pen input on. Finger input stays off until
        // setMakeInput(true).
        whiteboardActivated = true;
        penInputEnabled = true;

        this.pointSource = pointSource;
        this.touchListener = listener;

        tool = ToolFactory.getDefaultTool();

        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;

        Logging.info(MY_TAG, "CommandRenderer created. Bitmapsize is w=" + bitmapWidth + ", h=" + bitmapHeight);
    }

    /**
     * Releases a commandRenderer.
     */
    public void release() {
        //disable painting
        setWhiteboardActivated(false);

        // With tool null, handleTouch, handleChar and handleKeyCode return false from now on.
        pointSource = null;
        touchListener = null;
        tool = null;
    }

    /**
     * User has touched the screen.
     *
     */
    public boolean handleTouch(float touchX, float touchY, StrokeState action, PenInputType inputType) {

        boolean ret = false;
        //no permission for painting
        if (!whiteboardActivated || tool == null) {
            // Logged only for BEGIN, so a refused stroke logs once rather than once per move.
            if (action == StrokeState.BEGIN) {
                Logging.info(MY_TAG, "Can not paint. WhiteboardActivated:" + whiteboardActivated);
            }
            return false;
        }

        //finger and whiteboard input disabled
        if (inputType == PenInputType.FINGER && !isWhiteboardInputEnabled()) {
            // Finger input needs whiteboard input enabled. Pen input passes if either pen or
            // whiteboard input is enabled. Other input types are not filtered here.
            return false;
        }

        // pen and pen input disabled and whiteboard input disabled
        if (inputType == PenInputType.PEN && !penInputEnabled && !isWhiteboardInputEnabled()) {
            return false;
        }

        // move to the touched point relative to the bitmap size before reading the point
        float normalizedX = touchX / bitmapWidth;
        float normalizedY = touchY / bitmapHeight;
        touchListener.moveTo(normalizedX, normalizedY);
        // A FIRST-button UP is reported for every touch, whatever the stroke state.
        touchListener.onTouch(TouchListener.TouchPointer.FIRST, TouchListener.TouchAction.UP);

        // Read only after moveTo and the button-up above, so the position matches the touch just
        // reported.
        Point p = pointSource.getPosition();
        // Remembered so that observers are told only when this event switches the tool on or off,
        // not on every touch.
        boolean wasActive = tool.isActive();
        ret = tool.onTouchEvent(action, new PointF(p.x, p.y));
        if (ret) {
            WhiteboardShape cmd = tool.getShape();
            if (cmd != null) {
                //keep a command that is not yet complete,
                //it is needed later when a char or keycode input is sent to the renderer
                if (!cmd.isComplete()) {
                    pendingCommand = cmd;
                } else {
                    pendingCommand = null;
                }
                if (tool.isActive() != wasActive) {
                    setChanged();
                    notifyObservers();
                }

                //Send it in the network
                sendCommand(cmd.toCommand());
            }
        }
        return ret;
    }

    public boolean handleChar(char c) {
        if (tool == null || !tool.isActive()) {
            return false;
        }
        boolean ret = tool.onCharInput(c);
        // pendingCommand is the one the activating touch left incomplete; without one, nothing is
        // sent. Observers are notified for every accepted char, not only on an activity change.
        if (ret) {
            setChanged();
            notifyObservers();
            //Send it in the network
            if (pendingCommand != null) {
                sendCommand(pendingCommand.toCommand());
                // Once the command reports complete, it is dropped so that later input does not send
                // it again.
                if (pendingCommand.isComplete()) {
                    pendingCommand = null;
                }
            }
        }
        return ret;
    }

    public boolean handleKeyCode(int k) {
        if (tool == null || !tool.isActive()) {
            return false;
        }
        // Same sequence as handleChar: notify, send the pending command, and drop it once it is
        // complete.
        boolean ret = tool.onKeyCode(k);
        if (ret) {
            setChanged();
            notifyObservers();
            //Send it in the network
            if (pendingCommand != null) {
                sendCommand(pendingCommand.toCommand());
                if (pendingCommand.isComplete()) {
                    pendingCommand = null;
                }
            }
        }
        return ret;
    }

    /**
     * Sends a command to the client.
     */
    private void sendCommand(DecodedCommand cmd) {
        //Get current session
        Session session = SessionManager.getCurrentSession();

        // Without a current session the command is logged and discarded, not queued.
        if (session == null) {
            Logging.error(MY_TAG, "sendCommand: Client is null.");
            return;
        }

        //Send the command to the client
        session.sendCommand(cmd, false);
    }


    /**
     * The whiteboard activation was changed.
     */
    public void refreshActivation() {

        FileTransferManager ftManager = FileTransferManager.getInstance();
        int activationState = ftManager.getStreamRight(StreamType.StreamType_WHITEBOARD_ACTIVATION);
        // Activation right 0 disables painting. Otherwise the draw right must be at least 2, so a
        // draw right of 1 also disables it.
        if (activationState == 0) {
            Logging.info(MY_TAG, "Whiteboard not activated");
            whiteboardActivated = false;
        } else {
            int drawingState = ftManager.getStreamRight(StreamType.StreamType_WHITEBOARD_DRAW);
            if (drawingState < 2) {
                Logging.info(MY_TAG, "You are not allowed to paint");
                whiteboardActivated = false;
            } else {
                Logging.info(MY_TAG, "Whiteboard activated");
                whiteboardActivated = true;
            }
        }

    }

    /**
     * The whiteboard tool was changed.
     *
     * @param t The new tool.
     */
    public void setTool(WhiteboardTool t) {
        // Color, thickness and font size live only in the tool object, so values set on the
        // previous tool do not carry over.
        tool = ToolFactory.getTool(t);
        Logging.info(MY_TAG, "Tool changed. Is now " + t.toString());
    }

    /**
     * The whiteboard primary color was changed.
     *
     * @param color The new color.
     */
    public void setColor(ColorValue color) {
        // The setters dereference tool, so they must not be called after release().
        tool.setColor(color);
        Logging.info(MY_TAG, "PrimaryColor changed. Is now " + color.toString());
    }

    /**
     * The whiteboard thickness was changed.
     *
     * @param thick The new thickness.
     */
    public void setThickness(ThicknessLevel thick) {
        tool.setLineWidth(thick);
        Logging.info(MY_TAG, "Thickness changed. Is now " + thick.toString());
    }

    /**
     * The whiteboard font size was changed.
     *
     * @param font The new font size.
     */
    public void setFontSize(FontSize font) {
        tool.setFontSize(font);
        Logging.info(MY_TAG, "FontSize changed. Is now " + font.toString());
    }

    public boolean isKeyboardNeeded() {
        if (tool == null) {
            return false;
        }
        return tool.isActive();
    }

    /**
     * Gets whether the whiteboard is activated.
     */
    public boolean isWhiteboardActivated() {
        return whiteboardActivated;
    }

    /**
     * Set whiteboard activation status.
     *
     * @param b true to activate the whiteboard
     */
    public void setWhiteboardActivated(boolean b) {
        whiteboardActivated = b;
    }

    /**
     * Always returns true.
     */
    public boolean setMakeInput(boolean enabled) {
        Logging.info(MY_TAG, "Whiteboard input (everything) activated =" + enabled);
        this.whiteboardInputEnabled = enabled;
        return true;
    }

    public boolean isWhiteboardInputEnabled() {
        return whiteboardInputEnabled;
    }

    /**
     * Enable/disable pen input.
     *
     * @param val true to enable pen input
     */
    public void setUsePenAsInput(boolean val) {
        penInputEnabled = val;
        Logging.info(MY_TAG, "Whiteboard input (pen/stylus) activated =" + val);
    }

    /**
     * Used from the next touch on. Observers are not notified.
     */
    public void setBitmapSize(int newWidth, int newHeight) {
        bitmapWidth = newWidth;
        bitmapHeight = newHeight;
    }
}
