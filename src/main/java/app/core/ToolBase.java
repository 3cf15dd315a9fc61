/*
 * Common base for whiteboard drawing tools: it holds a ToolSettings bundle, the shape under
 * construction in command, and an active flag that subclasses manage. By default a tool ignores
 * key and character input and reports itself inactive. getShape exposes command, and the setters
 * write straight into settings, so subclass constructors can override the defaults.
 */
package app.core;

import app.core.WhiteboardEnums.ColorValue;
import app.core.WhiteboardEnums.FontSize;
import app.core.WhiteboardEnums.FontType;
import app.core.WhiteboardEnums.ThicknessLevel;
import app.core.WhiteboardEnums.WhiteboardTool;

abstract class ToolBase implements DrawingTool {

    public class ToolSettings {
        protected boolean selected;
        protected WhiteboardTool tool;
        protected ThicknessLevel thickness;
        protected ColorValue primaryColor;
        protected ColorValue secondaryColor;
        protected FontType fontName;
        protected FontSize fontSize;
        protected boolean translucent;

        /**
         * Every enum setting starts at its undefined value, while selected and translucent keep
         * Java's false default.
         */
        protected ToolSettings() {
            tool = WhiteboardTool.TOOL_UDEF;
            thickness = ThicknessLevel.THICK_UDEF;
            primaryColor = ColorValue.UNDEFINED;
            secondaryColor = ColorValue.UNDEFINED;
            fontName = FontType.FONT_UDEF;
            fontSize = FontSize.FONSIZE_UDEF;
        }
    }

    protected WhiteboardShape command;
    protected boolean active;
    protected ToolSettings settings;

    /**
     * The settings object exists before any subclass constructor body runs, so subclasses can
     * overwrite its fields directly.
     */
    public ToolBase() {
        settings = new ToolSettings();
    }

    @Override
    public boolean onKeyCode(int k) {
        return false;
    }

    @Override
    public boolean onCharInput(char c) {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public WhiteboardShape getShape() {
        return command;
    }

    @Override
    public void setFontSize(FontSize f) {
        settings.fontSize = f;
    }

    @Override
    public void setColor(ColorValue c) {
        settings.primaryColor = c;
    }

    @Override
    public void setLineWidth(ThicknessLevel t) {
        settings.thickness = t;
    }
}
