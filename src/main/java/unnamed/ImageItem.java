package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture on a page. It has no size until setImage gives it one.
 */
final class ImageItem extends Widget {

    private Image image;

    ImageItem(boolean enabled, int actionIndex, int line, int itemIndex) {
        super(enabled, actionIndex, line, itemIndex, (byte) 6);
    }

    final void setImage(Image image) {
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
    }

    /**
     * The focused picture gets a frame in the highlight colour. Anchor 20 is TOP | LEFT.
     */
    final void paint(int rowTop, int selected, Graphics graphics) {
        if (image != null) {
            graphics.drawImage(image, x, rowTop, Graphics.TOP | Graphics.LEFT);
        }
        if (enabled && index == selected) {
            graphics.setColor(AppContext.highlightColor);
            graphics.drawRect(x, rowTop, width, height);
        }
    }
}
