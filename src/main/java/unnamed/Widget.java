package unnamed;

import javax.microedition.lcdui.Graphics;

// Base class for screen widgets with position, size, slot, index and kind.
public abstract class Widget {
    int x;
    int y;
    byte kind;
    boolean visible;
    int slot;
    int width;
    int height;
    int index;

    /**
     * reserved is not stored. index holds -1 only until the assignment below.
     */
    protected Widget(boolean visible, int index, int slot, int reserved, byte kind) {
        this.index = -1;
        try {
            this.visible = visible;
            this.index = index;
            this.slot = slot;
            this.kind = kind;
        } catch (Exception e) {
            return;
        }
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    /**
     * ListItemWidget takes these as the row's y position and the index to highlight.
     */
    abstract void paint(int i, int j, Graphics g);
}
