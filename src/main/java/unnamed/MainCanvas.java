package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas whose polling thread forwards keys and repaints the current view about ten
 * times a second.
 */
public final class MainCanvas extends Canvas implements Runnable {

    private Thread thread;

    private int pendingKey;

    public MainCanvas() {
        setFullScreenMode(true);
        AppContext.display.setCurrent(this);
        thread = new Thread(this);
        thread.start();
    }

    /**
     * The outer loop restarts polling after any exception, for example while gameView is still
     * null.
     */
    public final void run() {
        while (true) {
            try {
                while (true) {
                    MainCanvas canvas = this;
                    // keyPressed has already passed the raw key code. Here the same key is passed
                    // again, mapped to a navigation code, and cleared before it is handled, so each
                    // press produces one mapped event and a key pressed meanwhile is kept.
                    if (canvas.pendingKey != 0) {
                        int gameAction = 0;
                        int action = 0;
                        try {
                            gameAction = canvas.getGameAction(canvas.pendingKey);
                        } catch (Exception exception) {
                        }
                        mapKey:
                        {
                            int code;
                            // Soft keys are checked before game actions, because a device may also
                            // report them as game actions.
                            if (canvas.pendingKey == AppContext.screenId) {
                                code = 6;
                            } else if (canvas.pendingKey == AppContext.previousScreenId) {
                                code = 7;
                            } else if (canvas.pendingKey == 49) {
                                code = 8;
                            } else if (canvas.pendingKey == 52) {
                                code = 9;
                            } else if (canvas.pendingKey == 51) {
                                code = 10;
                            } else if (canvas.pendingKey == 54) {
                                code = 11;
                            } else if (canvas.pendingKey == 56) {
                                code = 12;
                            } else if (gameAction == 1) {
                                code = 1;
                            } else if (gameAction == 6) {
                                code = 2;
                            } else if (gameAction == 2) {
                                code = 3;
                            } else if (gameAction == 5) {
                                code = 4;
                            } else if (canvas.pendingKey == 53 || gameAction == 8) {
                                code = 5;
                            } else {
                                break mapKey;
                            }
                            action = code;
                        }
                        canvas.pendingKey = 0;
                        AppContext.gameView.handleKey(action);
                    }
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
    public final void keyReleased(int i) {
    }

    public final void keyPressed(int i) {
        try {
            AppContext.gameView.handleKey(i);
        } catch (Exception e) {
        }
        pendingKey = i;
    }

    /**
     * A tap in a bottom-corner box of the soft-key bar acts as that soft key. Taps elsewhere are
     * ignored.
     */
    protected final void pointerPressed(int x, int y) {
        int i;
        if ((i = softKeyAt(x, y)) == -100) {
            return;
        } else {
            keyPressed(i);
            return;
        }
    }

    /**
     * As with keyReleased, a tap stays pending until the poller takes it.
     */
    protected final void pointerReleased(int x, int y) {
    }

    private int softKeyAt(int x, int y) {
        int screenHeight = AppContext.gameView.height;
        int screenWidth = AppContext.gameView.width;
        int barHeight = AppContext.gameView.rowHeight;
        int key = -100;
        if (pointInRect(x, y, 0, screenHeight - barHeight, 24, barHeight)) {
            key = AppContext.screenId;
        } else if (pointInRect(x, y, screenWidth - 24, screenHeight - barHeight, 24, barHeight)) {
            key = AppContext.previousScreenId;
        }
        return key;
    }

    /**
     * Points exactly on an edge do not count as inside.
     */
    private static boolean pointInRect(int x, int y, int left, int top, int width, int height) {
        if (x <= left || x >= left + 24 || y <= top || y >= top + height) {
            return false;
        }
        return true;
    }

    public final void paint(Graphics graphics) {
        AppContext.gameView.paintScreen(graphics);
    }
}
