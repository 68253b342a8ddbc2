package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import Engine.MicroEmuHarness;

/** Drives the real MIDlet in the in-process emulator, as a player would. */
final class Play {
    static GameCanvas canvas;

    private Play() {
    }

    /** Ends the running MIDlet, as the news page's quit does. */
    static void quit() {
        if (canvas != null) {
            Engine.Midlet.quitApp();
        }
    }

    /**
     * Like toMainMenu, as on a new phone: after deleting every record store an earlier start left,
     * and clearing the statics that a new VM would start without.
     */
    static MenuScreen freshMainMenu() throws Exception {
        Field firstLoad = RecordStorage.class.getDeclaredField("firstLoadFlag");
        firstLoad.setAccessible(true);
        firstLoad.set(null, (byte) 0);
        if (canvas != null) {
            String[] stores = RecordStore.listRecordStores();
            for (int i = 0; stores != null && i < stores.length; i++) {
                RecordStore.deleteRecordStore(stores[i]);
            }
        }
        return toMainMenu();
    }

    /** Starts Engine.Midlet from the JAD and answers the sound prompt with the left soft key. */
    static MenuScreen toMainMenu() {
        toSoundPrompt();
        MicroEmuHarness.key(-6);
        return (MenuScreen) screen();
    }

    static MenuScreen toSoundPrompt() {
        MicroEmuHarness.startMidlet("Engine.Midlet", "src/main/jad/game.jad", 240, 320);
        canvas = (GameCanvas) MicroEmuHarness.current();
        waitFor(() -> screen() instanceof MenuScreen && (Boolean) get(screen(), "soundPromptShow"));
        return (MenuScreen) screen();
    }

    static BaseScreen screen() {
        return GameCanvas.getCurrentScreen(canvas) != null && !GameCanvas.isSwitching(canvas) ? GameCanvas.getCurrentScreen(canvas) : null;
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out on " + MicroEmuHarness.current() + " showing " + GameCanvas.getCurrentScreen(canvas)
                    + " in canvas state " + GameCanvas.getState(canvas), System.currentTimeMillis() < end);
            sleep(50);
        }
        MicroEmuHarness.flush();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses keys one after another, each after the game has ticked once. */
    static void keys(int... codes) {
        for (int code : codes) {
            MicroEmuHarness.key(code);
            sleep(150);
        }
    }

    /** Holds each key for a quarter second: the browser screen polls its keys every 100 ms. */
    static void hold(int... codes) {
        for (int code : codes) {
            MicroEmuHarness.displayAccess().keyPressed(code);
            sleep(250);
            MicroEmuHarness.displayAccess().keyReleased(code);
            MicroEmuHarness.flush();
            sleep(100);
        }
    }

    /** Asserts that each line that ends at no break holds every character that fits the width. */
    static void assertWrappedLinesAreFull(String text, int[] offsets, int width, java.util.function.ToIntFunction<Character> measure) {
        for (int line = 0; line + 3 < offsets.length; line += 2) {
            if (offsets[line + 1] == offsets[line + 2]) {
                int used = 0;
                for (int c = offsets[line]; c <= offsets[line + 1]; c++) {
                    used += measure.applyAsInt(text.charAt(c));
                }
                assertTrue("line " + line / 2 + " ends before a character that fits", used > width);
            }
        }
    }

    static Object get(Object target, String name) {
        try {
            Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
            while (true) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(target instanceof Class ? null : target);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static GameScreen game() {
        return canvas.gameScreen;
    }

    static GameBoard board() {
        return (GameBoard) get(game(), "board");
    }

    /** From the main menu: opens entry 0 (normal) or 1 (practice), pages through both teach pages. */
    static GameScreen startGame(int entry, String firstMessage) {
        for (int i = 0; i < entry; i++) {
            keys(-2);
        }
        keys(-5, -6, -6);
        waitFor(() -> screen() == game() && firstMessage.equals(get(game(), "message")));
        waitPlaying();
        return game();
    }

    /** Waits until the board takes keys: state 3, no message, no column sweep, no pending pair. */
    static void waitPlaying() {
        waitFor(() -> screen() == game() && (Integer) get(game(), "state") == 3 && !(Boolean) get(game(), "showingMessage")
                && board().boardReady && !GameScreen.animating && !(Boolean) get(game(), "pathPending") && !(Boolean) get(game(), "pathShown")
                && !(Boolean) get(game(), "actionQueued"));
    }

    /** Moves the board cursor with the arrow keys, then presses fire. */
    static void select(int col, int row) {
        Point cursor = board().cursor;
        while (cursor.col != col) {
            keys(-4);
        }
        while (cursor.row != row) {
            keys(-2);
        }
        keys(-5);
    }

    /** A pair of equal tiles that a line joins: the board's own hint. */
    static Point[] joinablePair() {
        GameBoard board = board();
        assertTrue("no move left", !board.isDeadlocked());
        return new Point[]{copy(board.hintCells[0]), copy(board.hintCells[1])};
    }

    private static Point copy(Point p) {
        Point c = new Point();
        c.col = p.col;
        c.row = p.row;
        return c;
    }

    /** The prop stock as saved in the "Activation" store: hint, bomb, time, shuffle, laser. */
    static String stock() {
        RecordStorage.syncActivation(false);
        return RecordStorage.activationA + " " + RecordStorage.activationB + " " + RecordStorage.activationC + " " + RecordStorage.activationD + " " + RecordStorage.activationE;
    }
}
