package app.core;

/**
 * Toggles blinkView's selected state on each run while blinkView exists.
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
        if (host.blinkView != null) {
            host.blinkView.setSelected(blinkOn);
            blinkOn = !blinkOn;
            host.blinkView.postDelayed(host.autoHideTask, 1000L);
        }
    }
}
