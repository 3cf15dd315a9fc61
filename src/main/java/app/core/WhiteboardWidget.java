/*
 * Toolbar widget holding the whiteboard tool palette: onAttach inflates its layout and wires each
 * tool, colour, thickness and font button to one shared WhiteboardToolClickListener. Visibility
 * follows the whiteboard activation reported by an optional WhiteboardCommandRenderer presenter,
 * cached in the static visible3 so the last value is shared by all instances and survives without
 * a presenter. onUpdate and onHide only log when there is no context, which is the case before a
 * successful onAttach or after onDestroy.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.core.SessionTypes.StreamType;
import app.core.AppResources.LayoutIds;
import app.core.AppResources.ViewIds;

import com.ixnevan.corelib.logging.Logging;

public class WhiteboardWidget extends ToolbarWidget {
    /**
     * Written only in onMeetingEvent, from the presenter; it keeps its value when a widget is
     * destroyed.
     */
    static boolean visible3 = true;
    /**
     * Package-visible, so it can also be assigned directly, skipping the refresh that setPresenter
     * performs.
     */
    WhiteboardCommandRenderer presenter;
    /**
     * One listener instance serves every button and is given this widget when constructed.
     */
    private final View.OnClickListener clickListener = new WhiteboardToolClickListener(this);
    private Context context;

    WhiteboardWidget() {
        super(FeatureType.WIDGET_WHITEBOARD);
    }

    @Override
    public void onUpdate() {
        if (context == null) {
            Logging.error("WidgetWhiteboard", "updateParticipants: content null references");
        }
    }

    @Override
    public void onHide() {
        if (context == null) {
            Logging.error("WidgetWhiteboard", "updateUI: widget invalid");
            return;
        }
    }

    public void onMeetingEvent(StreamType type, int offset) {
        // Without a presenter the last known state is applied. It starts as visible.
        if (presenter != null) {
            // Activation is refreshed before it is read and cached, then applied below.
            presenter.refreshActivation();
            visible3 = presenter.isWhiteboardActivated();
        }
        setVisible(visible3);
    }

    /**
     * Leaves the presenter and visible3 untouched, so both carry over into a later attach.
     */
    @Override
    public void onDestroy() {
        context = null;
        attachView((View) null);
    }

    /**
     * Requires a non-null presenter, since it is used at once; visibility itself only changes on
     * the next onMeetingEvent.
     */
    public void setPresenter(WhiteboardCommandRenderer presenter) {
        this.presenter = presenter;
        presenter.refreshActivation();
    }

    @Override
    public void onAttach(Activity activity) {
        // The container view serves only as the source of the context; if it is missing, nothing
        // is inflated and the widget stays uncreated.
        View layout = activity.findViewById(ViewIds.meeting_session_widget_container_frame_layout);
        if (layout == null) {
            Logging.error("WidgetWhiteboard", "WidgetWhiteboard: layout is null");
            return;
        }
        this.context = layout.getContext();
        if (context == null) {
            Logging.error("WidgetWhiteboard", "WidgetWhiteboard: context is null");
            return;
        }
        View view = activity.getLayoutInflater().inflate(LayoutIds.widget_whiteboard, null);
        if (view == null) {
            Logging.error("WidgetWhiteboard", "WidgetWhiteboard: infalte failed");
            return;
        }
        attachView(view);
        // Every id below must exist in widget_whiteboard: a missing one makes findViewById return
        // null, the setOnClickListener call throws, and setCreated is never reached.
        view.findViewById(ViewIds.widget_whiteboard_button_cursor).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_button_pen).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_button_marker).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_button_eraser).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_button_rectangle).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_button_ellipse).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_button_text).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_button_bubble).setOnClickListener(clickListener);
        // The input-mode toggles are wired the same way as the tool buttons.
        view.findViewById(ViewIds.widget_whiteboard_makeInput).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_usePenAsInput).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_black).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_dgray).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_lgray).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_white).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_red).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_yellow).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_green).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_blue).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_dred).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_dyellow).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_dgreen).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_dblue).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_pink).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_orange).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_cyan).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_purple).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_dpink).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_dorange).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_dcyan).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_color_dpurple).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_thick_xs).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_thick_s).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_thick_m).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_thick_l).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_thick_xl).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_font_12).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_font_16).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_font_20).setOnClickListener(clickListener);
        view.findViewById(ViewIds.widget_whiteboard_font_40).setOnClickListener(clickListener);
        // Reached only once every button has its listener.
        setCreated(true);
    }
}
