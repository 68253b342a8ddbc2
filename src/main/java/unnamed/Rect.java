package unnamed;

public final class Rect {

    public int left;

    public int top;

    public int width;

    public int height;

    public Rect() {
        left = 0;
        top = 0;
        width = 0;
        height = 0;
    }

    /**
     * Only the origin is set; width and height stay 0.
     */
    public Rect(int left, int top) {
        this.left = left;
        this.top = top;
        width = 0;
        height = 0;
    }
}
