package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas2 extends Canvas {
	public SplashScreen mainScreen = null;
	public GameScreen gameScreen = null;
	public MenuScreen overlay = null;
	public HelpPage dialog = null;

	/**
	 * Draws nothing itself, whichever screen fields are set.
	 */
	public void paint(Graphics g) {
	}
}
