/*
 * Uses each of the five props in a level and checks the stock: the five PlayerStats counts minA to
 * minE, kept in the Activation store. Play.stock lists them as A to E. The keys are 49 for A, 51
 * for B, 55 for C, 57 for D and 42 for E; each use takes one off its count. With C at 0, key 55
 * opens the shop instead. The second test checks the per-game limit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The five props: keys 1, 3, 7, 9 and *, charged from the stock in the "Activation" store. */
public class PropsTest {
    /**
     * Each test starts a fresh run, so the run is ended after each one.
     */
    @After
    public void quit() {
        Play.quit();
    }

    @Test
    public void eachPropChargesOneFromTheStoredStockWhichSurvivesARestart() throws Exception {
        Play.freshMainMenu();
        GameScreen game = Play.startGame(0, "第 1 关");
        GameBoard board = Play.board();
        assertEquals("first run stock", "2 2 0 1 1", Play.stock());

        // Key 1 gives a hint: the two marked cells must join, and selecting both clears them
        // before play resumes.
        Play.keys(49);
        Play.waitFor(() -> PlayerStats.minA == 1);
        Point[] hint = {GameBoardTest.at(board.hintCells[0].col, board.hintCells[0].row), GameBoardTest.at(board.hintCells[1].col, board.hintCells[1].row)};
        assertTrue(board.findPath(hint[0], hint[1]) != null);
        Play.select(hint[0].col, hint[0].row);
        Play.select(hint[1].col, hint[1].row);
        Play.waitPlaying();

        Play.keys(57);
        Play.waitFor(() -> PlayerStats.minD == 0);
        Play.waitPlaying();

        Point target = Play.joinablePair()[0];
        int count = board.cellCount;
        // Key 3 arms the bomb, and the next selected tile goes together with one like it, so
        // cellCount drops by 2.
        Play.keys(51);
        Play.select(target.col, target.row);
        Play.waitFor(() -> PlayerStats.minB == 1);
        assertEquals("the bomb clears the tile and one like it", count - 2, board.cellCount);
        Play.waitPlaying();

        target = Play.joinablePair()[0];
        short tile = board.cells[target.col][target.row];
        // Counts every tile equal to the target across columns 1 to columns and rows 1 to rows;
        // the laser on key * must clear exactly that many.
        int same = 0;
        for (int col = 1; col <= GameBoard.columns; col++) {
            for (int row = 1; row <= GameBoard.rows; row++) {
                same += board.cells[col][row] == tile ? 1 : 0;
            }
        }
        count = board.cellCount;
        Play.keys(42);
        Play.select(target.col, target.row);
        Play.waitFor(() -> PlayerStats.minE == 0);
        assertEquals("the laser clears every tile like it", count - same, board.cellCount);
        Play.waitPlaying();

        // Key 7 uses C, which is at 0, so the shop opens at item 3; -7 closes it again.
        Play.keys(55);
        assertTrue("no time prop left: the shop opens", (Boolean) Play.get(game, "shopActive"));
        assertEquals(3, SmsShop.instance.selectedItem);
        Play.keys(-7);
        assertEquals(false, Play.get(game, "shopActive"));

        // The 0 put in activationA does not show: after syncActivation(false) the stock reads 1 1
        // 0 0 0, which is what the uses above left stored.
        RecordStorage.activationA = 0;
        RecordStorage.syncActivation(false);
        assertEquals("1 1 0 0 0", Play.stock());
        Play.quit();
        // After a restart, the counts loaded for a new game must match the stored stock.
        Play.toMainMenu();
        Play.startGame(0, "第 1 关");
        assertEquals("1 1 0 0 0", PlayerStats.minA + " " + PlayerStats.minB + " " + PlayerStats.minC + " " + PlayerStats.minD + " " + PlayerStats.minE);
    }

    @Test
    public void thePerGameLimitCrossesAPropOutWhileStockRemains() throws Exception {
        Play.freshMainMenu();
        // syncActivation(true) stores a stock of 5 for D, more than one game allows.
        RecordStorage.activationD = 5;
        RecordStorage.syncActivation(true);
        Play.startGame(0, "第 1 关");
        for (int i = 0; i < 3; i++) {
            Play.keys(57);
            Play.waitPlaying();
        }
        assertEquals(2, PlayerStats.minD);
        assertEquals(3, GameScreen.usedPropCounts[3]);
        // A fourth use past three in one game is refused while stock remains: the count stays at 2
        // and no shuffle is requested.
        Play.keys(57);
        Play.sleep(300);
        assertEquals(2, PlayerStats.minD);
        assertEquals(false, Play.get(Play.game(), "shuffleRequested"));
    }

}
