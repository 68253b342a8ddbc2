/*
 * Drives the in-game pause menu and the main menu's sound setting by key presses, checking that a
 * sound choice reaches SoundStore and the MIDI player only on confirm and survives a restart. It
 * also hides and reshows the canvas to check the paused state and the way back in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import Engine.MicroEmuHarness;
import Engine.Midlet;

/** The pause menu, the sound setting, and hiding and showing the MIDlet. */
public class PauseTest {
    @After
    public void quit() {
        Play.quit();
    }

    @Test
    public void pauseMenuResumesSetsSoundShowsHelpAndAsksToUploadBeforeTheMenu() throws Exception {
        Play.freshMainMenu();
        GameScreen game = Play.startGame(0, "第 1 关");
        Play.keys(-6);
        assertTrue((Boolean) Play.get(game, "menuOpen"));
        Play.keys(-5);
        assertFalse("resume", (Boolean) Play.get(game, "menuOpen"));

        // Opens the menu, moves down to the sound entry and opens it; -3 turns sound off in the
        // dialog only.
        Play.keys(-6, -2, -5, -3);
        assertEquals(false, Play.get(game, "soundOn"));
        assertTrue("nothing saved before confirm", SoundStore.isSoundEnabled());
        // Confirming saves the choice and mutes the MIDI player.
        Play.keys(-5);
        assertFalse(SoundStore.isSoundEnabled());
        assertTrue(Play.canvas.midiPlayer.isMuted());

        Play.keys(-2, -5);
        assertTrue((Boolean) Play.get(game, "showingDialog"));
        Play.keys(-7);
        assertFalse((Boolean) Play.get(game, "showingDialog"));

        // Points are set before leaving, so the exit passes through the upload prompt (state 12);
        // -7 then goes on to the menu.
        game.player.accumulated = 6;
        Play.keys(-2, -2, -5);
        assertEquals("the upload prompt", 12, Play.get(game, "state"));
        Play.keys(-7);
        Play.waitFor(() -> Play.screen() instanceof MenuScreen);
    }

    @Test
    public void soundAnswerAndMenuSettingAreSavedAndAppliedAtTheNextStart() throws Exception {
        MenuScreen menu = Play.freshMainMenu();
        assertTrue(SoundStore.isSoundEnabled());
        Play.waitFor(() -> Play.canvas.midiPlayer.isPlaying());
        // A loopCount of -1 repeats the menu track without end.
        assertEquals("track 2 loops in the menu", 2, Play.get(Play.canvas.midiPlayer, "currentTrack"));
        assertEquals(-1, Play.get(Play.canvas.midiPlayer, "loopCount"));

        Play.keys(-2, -2, -2, -2, -5, -4, -5);
        assertEquals(1, Play.get(menu, "menuState"));
        assertFalse(SoundStore.isSoundEnabled());
        assertFalse(Play.canvas.midiPlayer.isPlaying());

        // Restarting without freshMainMenu keeps the record stores, so the saved choice must mute
        // the new start's player.
        Play.quit();
        Play.toSoundPrompt();
        assertTrue("the saved setting mutes the new start", Play.canvas.midiPlayer.isMuted());
    }

    @Test
    public void hidingTheGameShowsThePausedScreenAndTheFirstKeyResumesIntoThePauseMenu() throws Exception {
        Play.freshMainMenu();
        GameScreen game = Play.startGame(0, "第 1 关");
        Display display = Display.getDisplay(Midlet.instance);
        // Making another Displayable current hides the canvas and moves it to state 3; showing the
        // canvas again sets it running.
        display.setCurrent(new Form("call"));
        Play.waitFor(() -> GameCanvas.getState(Play.canvas) == 3);
        display.setCurrent(Play.canvas);
        Play.waitFor(() -> GameCanvas.isRunning(Play.canvas));
        Image frame = Image.createImage(240, 320);
        Play.canvas.paint(frame.getGraphics());
        int[] pixel = new int[1];
        // Reads the pixel at (5,5) of an off-screen paint, with the alpha byte masked off, to
        // check that the paused screen is black.
        frame.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        assertEquals("the paused screen is black", 0, pixel[0] & 0xFFFFFF);

        // The first key after resuming moves to state 4 and opens the pause menu.
        MicroEmuHarness.key(-5);
        assertEquals(4, GameCanvas.getState(Play.canvas));
        assertTrue((Boolean) Play.get(game, "menuOpen"));
    }
}
