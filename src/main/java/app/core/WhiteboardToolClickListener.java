/*
 * Handles clicks on the whiteboard toolbar by mapping the clicked view's id to a tool, input
 * option, color, thickness or font size on the widget's presenter. Each id is tested in its own if
 * statement, not an else-if chain, so every comparison runs on each click, and an id that matches
 * none changes nothing on the presenter. After these calls the widget is deselected through
 * SessionListeners. A missing presenter logs an error and returns before any of this, deselection
 * included.
 */
package app.core;

import static app.core.WhiteboardEnums.ColorValue.*;
import static app.core.WhiteboardEnums.FontSize.*;
import static app.core.WhiteboardEnums.ThicknessLevel.*;
import static app.core.WhiteboardEnums.WhiteboardTool.*;

import android.view.View;
import android.widget.CheckBox;

import com.ixnevan.corelib.logging.Logging;

class WhiteboardToolClickListener implements View.OnClickListener {

	WhiteboardToolClickListener(WhiteboardWidget owner){
		this.widget = owner;
	}

	/**
	 * Widget whose presenter receives the settings; the presenter is read again on every click, so
	 * it may be set after this listener is created.
	 */
	final WhiteboardWidget widget;

	@Override
	public void onClick(View v) {
		// A null presenter ends the click at once, which also skips the deselection at the end.
		if (null == widget.presenter){
			Logging.error("WidgetWhiteboard", "Renderer is null");
			return;
		}
		// Drawing tool buttons; each id selects exactly one WhiteboardTool constant.
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_button_cursor)
			widget.presenter.setTool(TOOL_CURSOR);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_button_pen)
			widget.presenter.setTool(TOOL_PENCIL);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_button_marker)
			widget.presenter.setTool(TOOL_MARKER);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_button_eraser)
			widget.presenter.setTool(TOOL_ERASER);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_button_rectangle)
			widget.presenter.setTool(TOOL_RECTANGLE);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_button_ellipse)
			widget.presenter.setTool(TOOL_ELLIPSE);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_button_text)
			widget.presenter.setTool(TOOL_TEXT);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_button_bubble)
			widget.presenter.setTool(TOOL_BUBBLE);

		// The cast requires the view with this id to be a CheckBox, and its checked state is
		// passed on, so ticking turns the option on and unticking turns it off.
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_makeInput){
			CheckBox c = (CheckBox)v;
			widget.presenter.setMakeInput(c.isChecked());
		}
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_usePenAsInput){
			CheckBox c = (CheckBox)v;
			widget.presenter.setUsePenAsInput(c.isChecked());
		}

		// Color buttons map one id to one ColorValue constant, and the dark variants have ids of
		// their own.
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_black)
			widget.presenter.setColor(BLACK);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_dgray)
			widget.presenter.setColor(DGRAY);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_lgray)
			widget.presenter.setColor(LGRAY);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_white)
			widget.presenter.setColor(WHITE);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_red)
			widget.presenter.setColor(RED);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_yellow)
			widget.presenter.setColor(YELLOW);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_green)
			widget.presenter.setColor(GREEN);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_blue)
			widget.presenter.setColor(BLUE);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_dred)
			widget.presenter.setColor(DRED);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_dyellow)
			widget.presenter.setColor(DYELLOW);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_dgreen)
			widget.presenter.setColor(DGREEN);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_dblue)
			widget.presenter.setColor(DBLUE);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_pink)
			widget.presenter.setColor(PINK);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_orange)
			widget.presenter.setColor(ORANGE);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_cyan)
			widget.presenter.setColor(CYAN);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_purple)
			widget.presenter.setColor(PURPLE);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_dpink)
			widget.presenter.setColor(DPINK);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_dorange)
			widget.presenter.setColor(DORANGE);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_dcyan)
			widget.presenter.setColor(DCYAN);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_color_dpurple)
			widget.presenter.setColor(DPURPLE);


		// Thickness buttons, ordered from extra small to extra large.
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_thick_xs)
			widget.presenter.setThickness(THICK_XS);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_thick_s)
			widget.presenter.setThickness(THICK_S);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_thick_m)
			widget.presenter.setThickness(THICK_M);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_thick_l)
			widget.presenter.setThickness(THICK_L);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_thick_xl)
			widget.presenter.setThickness(THICK_XL);

		// Font size buttons; only the sizes 12, 16, 20 and 40 can be chosen here.
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_font_12)
			widget.presenter.setFontSize(FONTSIZE_12);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_font_16)
			widget.presenter.setFontSize(FONTSIZE_16);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_font_20)
			widget.presenter.setFontSize(FONTSIZE_20);
		if (v.getId() == AppResources.ViewIds.widget_whiteboard_font_40)
			widget.presenter.setFontSize(FONTSIZE_40);

		// Runs for every click that passed the null check, whichever button was pressed, including
		// a checkbox toggle.
		SessionListeners.getInstance().deselectWidget();
	}
}
