/*
 * Plays normal and practice games end to end through Play, pressing keys and reading GameScreen,
 * GameBoard and PlayerStats fields. Tests often rewrite the live board or timer budget from the
 * test thread to reach a situation quickly, then poll until the game thread reacts. The @After
 * quit ends the MIDlet each test started.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Normal and practice games, from the main menu. */
public class GameTest {
    @After
    public void quit() {
        Play.quit();
    }

    @Test
    public void normalGameRemovesJoinedEqualPairsForTwoPointsAndTheTimeRunsDown() throws Exception {
        Play.freshMainMenu();
        GameScreen game = Play.startGame(0, "第 1 关");
        GameBoard board = Play.board();
        assertEquals(6, GameBoard.columns);
        assertEquals(6, GameBoard.rows);
        // After one -3 press the cursor must sit in column 6, the last of the six.
        Play.keys(-3);
        assertEquals("the cursor wraps", 6, board.cursor.col);

        Point[] pair = Play.joinablePair();
        short tile = board.cells[pair[0].col][pair[0].row];
        // The first cell, column by column, whose kind differs from the hint pair's, so the second
        // selection is an unequal tile.
        Point other = findOtherTile(board, tile);
        Play.select(pair[0].col, pair[0].row);
        Play.select(other.col, other.row);
        assertEquals("unequal tiles stay", tile, board.cells[pair[0].col][pair[0].row]);
        assertEquals(36, board.cellCount);

        Play.select(pair[0].col, pair[0].row);
        Play.select(pair[1].col, pair[1].row);
        // Removal happens on the game thread, so the test polls rather than checking right after
        // the key.
        Play.waitFor(() -> board.cells[pair[1].col][pair[1].row] == 0);
        assertEquals(0, board.cells[pair[0].col][pair[0].row]);
        assertEquals(34, board.cellCount);
        // One removed pair adds 2 to the accumulated score.
        assertEquals(2, game.player.accumulated);

        int budget = game.player.budget;
        Play.sleep(500);
        assertTrue(game.player.budget < budget);
    }

    @Test
    public void clearingTheBoardPassesToTheNextBiggerLevel() throws Exception {
        Play.freshMainMenu();
        GameScreen game = Play.startGame(0, "第 1 关");
        GameBoard board = Play.board();
        Point[] pair = leaveOnly(board, Play.joinablePair());
        // A budget of 300 keeps the timer from running out during the waits that follow.
        game.player.budget = 300;
        Play.select(pair[0].col, pair[0].row);
        Play.select(pair[1].col, pair[1].row);
        Play.waitFor(() -> "恭喜过关！".equals(Play.get(game, "message")));
        Play.waitFor(() -> "第 2 关".equals(Play.get(game, "message")));
        Play.waitPlaying();
        assertEquals(2, GameBoard.level);
        assertEquals(8, GameBoard.columns);
        assertEquals(8, GameBoard.rows);
        assertEquals(64, Play.board().cellCount);

        // Jumping straight to level 4 shows that the next clear leads to level 5 with a 14 by 10
        // board.
        GameBoard.level = 4;
        pair = leaveOnly(Play.board(), Play.joinablePair());
        game.player.budget = 300;
        Play.select(pair[0].col, pair[0].row);
        Play.select(pair[1].col, pair[1].row);
        Play.waitFor(() -> "第 5 关".equals(Play.get(game, "message")));
        Play.waitPlaying();
        assertEquals(14, GameBoard.columns);
        assertEquals(10, GameBoard.rows);
    }

    @Test
    public void aBoardWithNoMoveIsShuffledWithAShufflePropThenTheGameEndsWithoutOne() throws Exception {
        Play.freshMainMenu();
        GameScreen game = Play.startGame(0, "第 1 关");
        GameBoard board = Play.board();
        for (int pass = 0; pass < 2; pass++) {
            // Each pass keeps one joinable pair, in row 6 and then row 5, and adds a 2 by 2 block
            // at (1,1) to (2,2) whose equal kinds 30 and 31 sit diagonally, so removing the pair
            // leaves 4 tiles and no move.
            Point[] pair = leaveOnly(board, new Point[]{GameBoardTest.at(5, 6 - pass), GameBoardTest.at(6, 6 - pass)});
            board.cells[1][1] = board.cells[2][2] = 30;
            board.cells[2][1] = board.cells[1][2] = 31;
            // leaveOnly set the count to 2; the block makes it 6, and removing the pair brings it
            // to 4.
            board.cellCount += 4;
            Play.select(pair[0].col, pair[0].row);
            Play.select(pair[1].col, pair[1].row);
            Play.waitFor(() -> board.cellCount == 4);
            if (pass == 0) {
                // The first deadlock is met with a shuffle, after which PlayerStats.minD reads 0
                // and the reshuffled block must have a move.
                Play.waitFor(() -> PlayerStats.minD == 0);
                assertFalse(board.isDeadlocked());
                Play.waitPlaying();
            } else {
                // With no shuffle left, the second deadlock ends the game at state 11, the revive
                // offer.
                Play.waitFor(() -> "没有可连的方块！".equals(Play.get(game, "message")));
                assertEquals("the revive offer", 11, Play.get(game, "state"));
            }
        }
    }

    @Test
    public void runningOutOfTimeOffersTheReviveThenTheScoreScreen() throws Exception {
        Play.freshMainMenu();
        GameScreen game = Play.startGame(0, "第 1 关");
        game.player.accumulated = 40;
        // A budget of 2 runs out almost at once; the 40 points set just before are checked on the
        // score screen.
        game.player.budget = 2;
        Play.waitFor(() -> "时间用尽！".equals(Play.get(game, "message")));
        Play.waitFor(() -> !(Boolean) Play.get(game, "showingMessage"));
        assertEquals(11, Play.get(game, "state"));
        // -7 passes on the revive offer and opens the score screen, state 1; a second -7 leaves
        // for the menu.
        Play.keys(-7);
        assertEquals("the score screen", 1, Play.get(game, "state"));
        assertEquals(40, ScoreUploadScreen.score);
        Play.keys(-7);
        Play.waitFor(() -> Play.screen() instanceof MenuScreen);
    }

    @Test
    public void practiceScoresNothingAllowsTenOfEachPropAndEndsAtTheMenu() throws Exception {
        Play.freshMainMenu();
        GameScreen game = Play.startGame(1, "练习开始");
        assertEquals(10, PlayerStats.minA);
        // Practice sets these counts to 10 and the first prop limit to 99.
        assertEquals(10, GameScreen.usedCounts[2]);
        assertEquals(99, GameScreen.propLimits[0]);
        GameBoard board = Play.board();
        Point[] pair = leaveOnly(board, Play.joinablePair());
        Play.select(pair[0].col, pair[0].row);
        Play.select(pair[1].col, pair[1].row);
        Play.waitFor(() -> board.cellCount == 0);
        // Clearing in practice adds nothing to the score, and the game then returns to the menu at
        // menuState 1.
        assertEquals(0, game.player.accumulated);
        Play.waitFor(() -> Play.screen() instanceof MenuScreen);
        assertEquals(1, Play.get(Play.screen(), "menuState"));
    }

    /** Empties the board but for the given pair, which gets one tile kind. */
    static Point[] leaveOnly(GameBoard board, Point[] pair) {
        // If the pair's first cell is empty, as with the fixed cells in the deadlock test, kind 5
        // is used, so both cells always get a nonzero kind.
        short tile = (short) (board.cells[pair[0].col][pair[0].row] == 0 ? 5 : board.cells[pair[0].col][pair[0].row]);
        for (int col = 1; col <= GameBoard.columns; col++) {
            for (int row = 1; row <= GameBoard.rows; row++) {
                board.cells[col][row] = 0;
            }
        }
        board.cells[pair[0].col][pair[0].row] = tile;
        board.cells[pair[1].col][pair[1].row] = tile;
        board.cellCount = 2;
        return pair;
    }

    private static Point findOtherTile(GameBoard board, short tile) {
        for (int col = 1; col <= GameBoard.columns; col++) {
            for (int row = 1; row <= GameBoard.rows; row++) {
                // Returns the first cell, column by column, whose kind differs; with none, the
                // test fails through the AssertionError.
                if (board.cells[col][row] != tile) {
                    return GameBoardTest.at(col, row);
                }
            }
        }
        throw new AssertionError();
    }
}
