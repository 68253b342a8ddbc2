package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Rect-bounded image region sprite with clip-save/restore drawing.
public final class ImageSprite {
    private Image image;
    private int clipX;
    private int clipY;
    private int clipHeight;
    private int clipWidth;
    /**
     * right and bottom hold the width and height, not edge coordinates.
     */
    public Rect region;
    public int frame;

    public static ImageSprite create(Image sheet, int srcX, int srcY, int w, int h) {
        ImageSprite sprite = new ImageSprite();
        sprite.setup(sheet, srcX, srcY, w, h);
        return sprite;
    }

    public ImageSprite() {
        frame = 0;
    }

    /**
     * For example, setup(sheet, 16, 0, 8, 8) selects the 8x8 area at (16, 0) of the sheet.
     */
    public final void setup(Image sheet, int x, int y, int w, int h) {
        image = sheet;
        region = new Rect();
        region.left = x;
        region.top = y;
        region.width = w;
        region.height = h;
    }

    /**
     * Draws the region untransformed with its top-left at (x, y). drawRegion throws
     * IllegalArgumentException if the region extends past the image.
     */
    public final void draw(Graphics g, int x, int y) {
        if (image == null)
            return;
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipHeight = g.getClipHeight();
        clipWidth = g.getClipWidth();
        g.drawRegion(image, region.left, region.top, region.width, region.height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        // Restores the clip saved above, so the caller's clip is unchanged afterwards.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Draws the image clipped to (destX, destY, width, height), shifted up by srcY; srcX is not used.
    public static void drawClipped(Graphics g, Image img, int destX, int destY, int srcX, int srcY, int width, int height) {
        if (img == null) {
            return;
        } else {
            int x = g.getClipX();
            int y = g.getClipY();
            int w = g.getClipWidth();
            int h = g.getClipHeight();
            g.setClip(destX, destY, width, height);
            // Image row srcY lands on destY. For example, destY=50 and srcY=10 place the image top
            // at 40.
            int drawY = destY - srcY;
            g.drawImage(img, destX, drawY, Graphics.TOP | Graphics.LEFT);
            g.setClip(x, y, w, h);
            return;
        }
    }
}
