/*
 * Tests GameBoard's path search, deadlock check and shuffle on small hand-drawn boards. board()
 * sets the static column and row counts and builds a cell grid with an empty ring around the drawn
 * tiles, so paths may run outside them. route() turns findPath's four points into text. Because
 * the size is static, each board() call resets it for the whole class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The matching rules the game rests on: a line of at most two bends through empty cells. */
public class GameBoardTest {

    /** Rows top to bottom; '.' is empty, a letter is a tile kind. Cell (col, row) starts at 1. */
    static GameBoard board(String... rows) {
        GameBoard.columns = (short) rows[0].length();
        GameBoard.rows = (short) rows.length;
        GameBoard board = new GameBoard();
        // The two extra columns and rows make index 0 and columns + 1 (or rows + 1) the empty
        // ring.
        board.cells = new short[GameBoard.columns + 2][GameBoard.rows + 2];
        for (int row = 1; row <= rows.length; row++) {
            for (int col = 1; col <= rows[0].length(); col++) {
                char c = rows[row - 1].charAt(col - 1);
                // Letters map to kinds from 1 for 'a' upward, so 0 stays free for an empty cell.
                board.cells[col][row] = (short) (c == '.' ? 0 : c - 'a' + 1);
                board.cellCount += c == '.' ? 0 : 1;
            }
        }
        return board;
    }

    static Point at(int col, int row) {
        Point p = new Point();
        p.col = col;
        p.row = row;
        return p;
    }

    /** The route as "col,row" points: first, bend, bend, second. */
    static String route(GameBoard board, int c1, int r1, int c2, int r2) {
        // Null means no path; otherwise the list holds the first cell, two bend points and the
        // second cell.
        ObjectList path = board.findPath(at(c1, r1), at(c2, r2));
        if (path == null) {
            return null;
        }
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < path.size(); i++) {
            Point p = (Point) path.elementAt(i);
            s.append(i == 0 ? "" : " ").append(p.col).append(',').append(p.row);
        }
        return s.toString();
    }

    @Test
    public void straightLinesJoinAcrossEmptyCellsOnly() {
        GameBoard board = board(
                "a.ab",
                "bbbb",
                "c.bc");
        // A straight line repeats its ends as the bend points: (1,1) to (3,1) crosses only the
        // empty (2,1).
        assertEquals("1,1 1,1 3,1 3,1", route(board, 1, 1, 3, 1));
        assertEquals("2,2 2,2 3,2 3,2", route(board, 2, 2, 3, 2));
        assertNull("a tile stands between", route(board(
                "bbbbb",
                "bacab",
                "bbbbb"), 2, 2, 4, 2));
    }

    @Test
    public void oneAndTwoBendsAndTheOuterRing() {
        GameBoard board = board(
                "a..b",
                "bb.b",
                "bbab");
        // From (1,1) right along row 1 to (3,1), then down through the empty (3,2) to (3,3); the
        // second bend coincides with the target.
        assertEquals("one bend", "1,1 3,1 3,3 3,3", route(board, 1, 1, 3, 3));
        board = board(
                "a.bb",
                "b.bb",
                "b.ab");
        // Across to the empty column 2, down it to row 3, then across to (3,3).
        assertEquals("two bends", "1,1 2,1 2,3 3,3", route(board, 1, 1, 3, 3));
        board = board(
                "abab",
                "bbbb");
        // The b at (2,1) blocks row 1 and row 2 is full, so the only route leaves through row 0 of
        // the ring.
        assertEquals("round the top edge", "1,1 1,0 3,0 3,1", route(board, 1, 1, 3, 1));
        board = board(
                "bbba",
                "bbbb",
                "bbba");
        // Column 5 is the ring beside the four drawn columns.
        assertEquals("round the right edge", "4,1 5,1 5,3 4,3", route(board, 4, 1, 4, 3));
    }

    @Test
    public void unequalEmptyAndSameCellsNeverJoin() {
        GameBoard board = board("ab..", "....");
        board.selectionState = 2;
        assertNull(route(board, 1, 1, 2, 1));
        assertEquals("a mismatch drops the selection", 0, board.selectionState);
        assertNull(route(board, 1, 1, 3, 1));
        assertNull(route(board, 1, 1, 1, 1));
        assertNull("three bends are too many", route(board(
                "a.bbb",
                "bb..b",
                "b.b.b",
                "b..ab",
                "bbbbb"), 1, 1, 4, 4));
    }

    @Test
    public void aDeadlockedBoardIsFoundAndShufflingKeepsTheTiles() {
        GameBoard board = board(
                "ab",
                "ba");
        // The a tiles sit diagonally, each boxed in by b tiles, and the b tiles the same way, so
        // no pair joins within two bends.
        assertTrue(board.isDeadlocked());
        board = board(
                "ab",
                "ab");
        assertFalse(board.isDeadlocked());
        // When a move exists, isDeadlocked leaves two hint cells of the same kind.
        assertEquals(2, board.hintCount);
        assertEquals(board.cells[board.hintCells[0].col][board.hintCells[0].row], board.cells[board.hintCells[1].col][board.hintCells[1].row]);

        board = board("abcdab", "cd.abc", "..ddcc");
        short[] before = tiles(board);
        // Twenty rounds repeat the random shuffle so a lost tile or a moved gap is likely to show.
        for (int i = 0; i < 20; i++) {
            board.shuffle();
        }
        assertTrue(Arrays.equals(before, tiles(board)));
        // Cells (3,2), (1,3) and (2,3) are the gaps; every value on the board is 0 or a positive
        // kind, so a zero sum means all three are still empty.
        assertEquals("empty cells stay where they are", 0, board.cells[3][2] + board.cells[1][3] + board.cells[2][3]);
    }

    private static short[] tiles(GameBoard board) {
        // Collects every cell, gaps included, and sorts them, so equal arrays mean the same
        // multiset of kinds and gaps in any arrangement.
        short[] all = new short[GameBoard.columns * GameBoard.rows];
        for (int col = 1; col <= GameBoard.columns; col++) {
            for (int row = 1; row <= GameBoard.rows; row++) {
                all[(col - 1) * GameBoard.rows + row - 1] = board.cells[col][row];
            }
        }
        Arrays.sort(all);
        return all;
    }
}
