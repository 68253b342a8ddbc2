package unnamed;

final class ScreenLoadThread extends Thread {
    private final GameCanvas canvas;

    ScreenLoadThread(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Loads the current screen before clearing the switch flag, so ticks only repaint until the
     * load ends. A current screen must be set.
     */
    public final void run() {
        GameCanvas.getCurrentScreen(this.canvas).load();
        GameCanvas.clearSwitching(this.canvas, false);
        GameCanvas.clearPendingScreenId(this.canvas, (byte)-1);
    }
}
