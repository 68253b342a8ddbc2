package unnamed;

import javax.microedition.lcdui.Graphics;

// Base class for screen widgets with position, size, slot, index and kind.
public abstract class Widget {
    int x;
    int y;
    byte kind;
    boolean enabled;
    int slot;
    int width;
    int height;
    int index;

    /**
     * reserved is not stored. index holds -1 only until the assignment below.
     */
    protected Widget(boolean enabled, int index, int slot, int reserved, byte kind) {
        this.index = -1;
        try {
            this.enabled = enabled;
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
     * rowTop is the row's y position on screen and selected the action index to highlight.
     */
    abstract void paint(int rowTop, int selected, Graphics g);
}
