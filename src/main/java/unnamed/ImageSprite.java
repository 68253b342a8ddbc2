package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
    public final void setup(Image sprite, int i, int j, int k, int l) {
        image = sprite;
        region = new Rect();
        Rect r1 = region;
        int h = l;
        int w = k;
        int y = j;
        int x = i;
        Rect r2 = r1;
        r2.left = x;
        r2.top = y;
        r2.right = w;
        r2.bottom = h;
    }

    /**
     * Draws the region untransformed with its top-left at (i, j). drawRegion throws
     * IllegalArgumentException if the region extends past the image.
     */
    public final void draw(Graphics g, int i, int j) {
        if (image == null)
            return;
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipHeight = g.getClipHeight();
        clipWidth = g.getClipWidth();
        Graphics gc = g;
        Image img = image;
        int sx = region.left;
        int sy = region.top;
        int width = region.right;
        int height = region.bottom;
        int orientation = 0;
        int x = i;
        int y = j;
        int gHeight = 20;
        gc.drawRegion(img, sx, sy, width, height, orientation, x, y, gHeight);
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
            Graphics g1 = g;
            int drawX = destX;
            Image source = img;
            int anchor = 20;
            g1.drawImage(source, drawX, drawY, anchor);
            g.setClip(x, y, w, h);
            return;
        }
    }
}
