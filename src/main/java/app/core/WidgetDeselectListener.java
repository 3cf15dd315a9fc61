package app.core;

class WidgetDeselectListener implements ToolbarWidget.VisibilityListener {
    final SessionListeners state;

    WidgetDeselectListener(SessionListeners state) {
        super();
        this.state = state;
    }

    @Override
    public void onVisibilityChanged() {
        // The hidden widget is no longer the selected one, and the next select may run.
        this.state.activeWidget = null;
        this.state.switching = false;
    }
}
