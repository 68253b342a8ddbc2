/*
 * Runs a full-screen canvas that becomes the current display and starts its own thread, which
 * polls about every 100 ms. A key press goes to AppContext.gameView.handleKey at once as its raw
 * code and is also saved in pendingKey. On the next pass the poller maps that key to a navigation
 * code from 1 to 12, or 0 if it has none, clears it and hands the code to handleKey. Each pass
 * then ticks progress and repaints. pendingKey is shared between the event thread, which writes
 * it, and the poller, which reads and clears it. Taps in the two bottom corners are turned into
 * soft-key presses.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable {

    private Thread thread;

    /**
     * Last key code from keyPressed. Zero means no key is waiting to be mapped.
     */
    private int pendingKey;

    public MainCanvas() {
        setFullScreenMode(true);
        AppContext.display.setCurrent(this);
        // The poller never ends, so the canvas keeps polling for as long as the application runs.
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        // The outer loop restarts polling after any exception in the inner loop, so one failed
        // handleKey or repaint does not stop the thread.
        while (true) {
            try {
                while (true) {
                    // keyPressed has already passed the raw key code. Here the same key is passed
                    // again, mapped to a navigation code, and cleared before it is handled, so each
                    // press produces one mapped event and a key pressed meanwhile is kept.
                    if (pendingKey != 0) {
                        int gameAction = 0;
                        int action = 0;
                        try {
                            // If the device rejects the code, gameAction stays 0, and only the
                            // direct key comparisons below can match.
                            gameAction = getGameAction(pendingKey);
                        } catch (Exception exception) {
                        }
                        mapKey:
                        {
                            int code;
                            // Soft keys and number keys are tested before game actions. So 4, 6
                            // and 8 give 9, 11 and 12 even on devices that also report them as
                            // LEFT, RIGHT or DOWN.
                            if (pendingKey == AppContext.leftSoftKey) {
                                code = 6;
                            } else if (pendingKey == AppContext.rightSoftKey) {
                                code = 7;
                            } else if (pendingKey == Canvas.KEY_NUM1) {
                                code = 8;
                            } else if (pendingKey == Canvas.KEY_NUM4) {
                                code = 9;
                            } else if (pendingKey == Canvas.KEY_NUM3) {
                                code = 10;
                            } else if (pendingKey == Canvas.KEY_NUM6) {
                                code = 11;
                            } else if (pendingKey == Canvas.KEY_NUM8) {
                                code = 12;
                            } else if (gameAction == Canvas.UP) {
                                code = 1;
                            } else if (gameAction == Canvas.DOWN) {
                                code = 2;
                            } else if (gameAction == Canvas.LEFT) {
                                code = 3;
                            } else if (gameAction == Canvas.RIGHT) {
                                code = 4;
                            } else if (pendingKey == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                                code = 5;
                            } else {
                                // An unmapped key leaves action at 0. It is still cleared and
                                // passed on as 0.
                                break mapKey;
                            }
                            action = code;
                        }
                        pendingKey = 0;
                        AppContext.gameView.handleKey(action);
                    }
                    // The tick and repaint run on every pass, with or without a key, so the screen
                    // refreshes about ten times a second.
                    if (AppContext.gameView != null) {
                        AppContext.gameView.tickProgress();
                        AppContext.gameView.refreshScreen();
                    }
                    Thread.sleep(100L);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A press stays pending until the poller takes it, even when the key is released first.
     */
    public final void keyReleased(int keyCode) {
    }

    public final void keyPressed(int keyCode) {
        try {
            // The raw code is delivered first. A failure there is ignored so that the key is still
            // queued for the mapped pass.
            AppContext.gameView.handleKey(keyCode);
        } catch (Exception e) {
        }
        pendingKey = keyCode;
    }

    protected final void pointerPressed(int x, int y) {
        int keyCode;
        // -100 means the tap hit neither soft-key box, so it is ignored.
        if ((keyCode = softKeyAt(x, y)) == -100) {
            return;
        } else {
            keyPressed(keyCode);
            return;
        }
    }

    /**
     * As with keyReleased, a tap stays pending until the poller takes it.
     */
    protected final void pointerReleased(int x, int y) {
    }

    private int softKeyAt(int x, int y) {
        // Each soft-key box is 24 pixels wide and one row tall, in a bottom corner. For a 240x320
        // screen with rowHeight 20, the left box takes x 1..23 and the right box takes x 217..239,
        // both over y 301..319.
        int screenHeight = AppContext.gameView.height;
        int screenWidth = AppContext.gameView.width;
        int barHeight = AppContext.gameView.rowHeight;
        int key = -100;
        if (pointInRect(x, y, 0, screenHeight - barHeight, 24, barHeight)) {
            key = AppContext.leftSoftKey;
        } else if (pointInRect(x, y, screenWidth - 24, screenHeight - barHeight, 24, barHeight)) {
            key = AppContext.rightSoftKey;
        }
        return key;
    }

    /**
     * Points exactly on an edge do not count as inside. The box is always 24 pixels wide.
     */
    private static boolean pointInRect(int x, int y, int left, int top, int ignoredWidth, int height) {
        if (x <= left || x >= left + 24 || y <= top || y >= top + height) {
            return false;
        }
        return true;
    }

    public final void paint(Graphics graphics) {
        // All drawing is delegated to the current game view.
        AppContext.gameView.paintScreen(graphics);
    }
}
