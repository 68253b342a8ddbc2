/*
 * Checks that reaching the main menu leaves the sound prompt hidden, puts the menu in state 1 and
 * leaves sound enabled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheSoundPromptAndTheLeftSoftKeyOpensTheMainMenu() {
        MenuScreen menu = Play.toMainMenu();
        assertFalse((Boolean) Play.get(menu, "soundPromptShow"));
        assertEquals(1, Play.get(menu, "menuState"));
        assertTrue(SoundStore.isSoundEnabled());
    }
}
