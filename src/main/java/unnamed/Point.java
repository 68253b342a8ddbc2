/*
 * Holds a column and row pair as two public ints, both starting at zero.
 */
package unnamed;

public final class Point {
    public int col = 0;
    public int row = 0;
}
