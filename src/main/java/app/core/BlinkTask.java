package app.core;

/**
 * Toggles widgetView's selected state on each run while widgetView exists.
 */
class BlinkTask implements Runnable {
    final ToolbarWidget host;
    boolean blinkOn;

    BlinkTask(ToolbarWidget tw) {
        this.host = tw;
        this.blinkOn = false;
    }

    @Override
    public void run() {
        if (host.widgetView != null) {
            host.widgetView.setSelected(blinkOn);
            blinkOn = !blinkOn;
            host.widgetView.postDelayed(host.autoHideTask, 1000L);
        }
    }
}
