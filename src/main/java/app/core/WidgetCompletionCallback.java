/*
 * When a widget's visibility change completes, animates it into view and clears the switching flag
 * on the shared SessionListeners.
 */
package app.core;

class WidgetCompletionCallback implements ToolbarWidget.VisibilityListener {
    final SessionListeners state;
    final ToolbarWidget widget;

    WidgetCompletionCallback(SessionListeners state, ToolbarWidget widget) {
        super();
        this.state = state;
        this.widget = widget;
    }

    @Override
    public void onVisibilityChanged() {
        this.widget.animateVisibility(true);
        this.state.switching = false;
    }
}
