package unnamed;

final class ShutdownThread extends Thread {
    private final GameCanvas canvas;

    ShutdownThread(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Updates the current screen before clearing the switch flag, so ticks only repaint until the
     * update ends. A current screen must be set.
     */
    public final void run() {
        GameCanvas.getCurrentScreen(this.canvas).update();
        GameCanvas.clearSwitching(this.canvas, false);
        GameCanvas.clearPendingScreenId(this.canvas, (byte)-1);
    }
}
