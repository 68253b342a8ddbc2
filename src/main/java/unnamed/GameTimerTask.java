/*
 * A timer callback that brings a canvas through startup and then runs one frame per call. In state
 * 0 it builds and registers the screens, shows the splash and moves to state 2. In states 2, 3 and
 * 4 it does one of three things: repaints only, performs a pending screen switch, or ticks,
 * repaints and updates the frame counters. Calls made in any other state, including state 1 during
 * setup, do nothing.
 */
package unnamed;

import java.util.TimerTask;

final class GameTimerTask extends TimerTask {
    private final GameCanvas canvas;

    GameTimerTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public final void run() {
        try {
            if (GameCanvas.getState(this.canvas) == 0) {
                GameCanvas.setState(this.canvas, (byte) 1);
                canvas.splashScreen = new SplashScreen();
                canvas.gameScreen = new GameScreen();
                canvas.menuScreen = new MenuScreen();
                canvas.helpPage = new HelpPage();
                new SmsShop(canvas);
                SmsShop.setupColors();
                GameUtil.loadImages();
                // Screens are registered before the splash is shown, and state 2 is set only after
                // everything is in place, so frames start with a current screen.
                canvas.addScreen(canvas.splashScreen);
                canvas.addScreen(canvas.gameScreen);
                canvas.addScreen(canvas.menuScreen);
                canvas.addScreen(canvas.helpPage);
                canvas.showScreen(canvas.splashScreen);
                GameCanvas.setState(this.canvas, (byte) 2);
                return;
            }
            if (GameCanvas.getState(this.canvas) == 2 || GameCanvas.getState(this.canvas) == 4 || GameCanvas.getState(this.canvas) == 3) {
                if (!GameCanvas.isRunning(this.canvas)) {
                    return;
                }
                // Nothing happens while the canvas is stopped or a paint is under way, so frames
                // never overlap.
                if (!GameCanvas.isPainting(this.canvas)) {

                    // State 3, a missing screen or a switch in progress only redraw, without
                    // ticking.
                    if (GameCanvas.getCurrentScreen(this.canvas) == null || GameCanvas.isSwitching(this.canvas) || GameCanvas.getState(this.canvas) == 3) {
                        this.canvas.repaint();
                        this.canvas.serviceRepaints();
                        return;
                    }
                    // A pending screen id uses up a whole call: the switch happens and the id goes
                    // back to -1 before the next tick.
                    if (GameCanvas.getPendingScreenId(this.canvas) != -1) {
                        GameCanvas.switchTo(this.canvas, GameCanvas.getPendingScreenId(this.canvas));
                        GameCanvas.clearPendingScreenId(this.canvas, (byte)-1);
                        return;
                    }
                    GameCanvas.setTicking(this.canvas, true);
                    GameCanvas.setLastTime(this.canvas, System.currentTimeMillis());
                    GameCanvas.tick(this.canvas);
                    // serviceRepaints blocks until the requested paint is done, so the ticking
                    // flag spans both the update and its paint.
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    GameCanvas.setTicking(this.canvas, false);
                    GameCanvas.incrementFrameCount(this.canvas);
                    // About once per second the frame count restarts and the second start moves to
                    // now.
                    if (GameCanvas.getLastTime(this.canvas) - GameCanvas.getSecondStart(this.canvas) > 1000L) {
                        GameCanvas.resetFrameCount(this.canvas, 0L);
                        GameCanvas.setSecondStart(this.canvas, GameCanvas.getLastTime(this.canvas));
                        GameCanvas.incrementSecondCount(this.canvas);
                    }
                    return;
                }
            }
        }
        catch (Exception exception) {
            return;
        }
    }
}
