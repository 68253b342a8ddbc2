package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import Engine.MicroEmuHarness;

/** Drives the real MIDlet in the in-process emulator, as a player would. */
final class Play {
    static GameCanvas canvas;

    private Play() {
    }

    /** Starts Engine.Midlet from the JAD and answers the sound prompt with the left soft key. */
    static MenuScreen toMainMenu() {
        MicroEmuHarness.startMidlet("Engine.Midlet", "src/main/jad/game.jad", 240, 320);
        canvas = (GameCanvas) MicroEmuHarness.current();
        waitFor(() -> screen() instanceof MenuScreen && (Boolean) get(screen(), "soundPromptShow"));
        MicroEmuHarness.key(-6);
        return (MenuScreen) screen();
    }

    static BaseScreen screen() {
        return GameCanvas.getCurrentScreen(canvas) != null && !GameCanvas.isSwitching(canvas) ? GameCanvas.getCurrentScreen(canvas) : null;
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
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
}
