package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers shared by the game's screens, and the SMS billing payload helpers.
 */
public final class GameUtil {
    /**
     * Index 1 is the box colour under black text.
     */
    public static int[] palette = new int[]{0, 16763955};
    /**
     * Soft-key labels: 0 confirm, 1 back, 6 the points page, 7 upload.
     */
    private static final String[] softKeyLabels = new String[]{"确定", "返回", "", "", "", "", "积分", "上传"};
    public static String decodedTitle = "";
    public static String decodedBody = "";
    private static Image backgroundImage = null;
    private static Image bottomBarImage = null;

    public static void loadImages() {
        backgroundImage = GameCanvas.loadImage("/back.png");
        bottomBarImage = GameCanvas.loadImage("/bottombar.png");
    }

    public static void drawTiledBackground(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        for (int tileY = y; tileY < y + h; tileY += backgroundImage.getHeight()) {
            for (int tileX = x; tileX < x + w; tileX += backgroundImage.getWidth()) {
                g.drawImage(backgroundImage, tileX, tileY, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * The left label is drawn before the right one is looked up, so an index past the table
     * leaves only the left label.
     */
    public static void drawBottomBar(Graphics g, int left, int right) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(bottomBarImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(16777215);
        g.drawString(softKeyLabels[left], 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(softKeyLabels[right], 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static int measureText(String text) {
        return GameCanvas.smallFont.stringWidth(text);
    }

    /**
     * The alpha byte of argb is ignored.
     */
    public static void drawSelectionBox(Graphics g, int x, int y, int w, int h, int argb) {
        g.setColor(argb & 16777215);
        g.fillRect(x, y, w, h);
        g.setColor(16777215);
        g.drawRect(x, y, w, h);
    }

    /**
     * Splits the decrypted code at its first ',' into the body before it and the title after it.
     */
    public static void decodePayload(String code) {
        decodeSmsPayload(code, 1);
    }

    /**
     * Splits the decrypted code at its n-th ','. With fewer commas, all of it is the body.
     */
    public static void decodeSmsPayload(String code, int n) {
        String plain = new IdeaCipher().decryptHex(code);
        int split = -1;
        for (int i = 0; i < n && (i == 0 || split != -1); ++i) {
            split = plain.indexOf(',', split + 1);
        }
        decodedBody = split == -1 ? plain : plain.substring(0, split);
        decodedTitle = split == -1 ? "" : plain.substring(split + 1);
    }

    /**
     * Sends body as an SMS to the number in title. It answers false when the platform cannot send
     * it.
     */
    public static boolean verifyPayload(String body, String title) {
        try {
            OutputConnection connection = (OutputConnection) Connector.open("sms://" + title);
            OutputStream out = connection.openOutputStream();
            out.write(body.getBytes());
            out.close();
            connection.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
