package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The start of the game. It builds the one GameCanvas and hands it the display.
 */
public class Midlet extends MIDlet {
    public static Midlet instance;
    private GameCanvas canvas = null;

    public Midlet() {
        instance = this;
    }

    /**
     * Returns the JAD property, or null when it is absent.
     */
    public final String getProperty(String key) {
        return getAppProperty(key);
    }

    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
    }
}
