package unnamed;

public final class Rect {

    public int left;

    public int top;

    public int right;

    public int bottom;

    public Rect() {
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    /**
     * Only the origin is set; right and bottom stay 0.
     */
    public Rect(int left, int top) {
        this.left = left;
        this.top = top;
        right = 0;
        bottom = 0;
    }
}
