/*
 * Opens the help entry from the main menu and checks the HelpPage: its text equals the second UTF
 * string of /help.bin, its lines wrap fully by smallFont widths, it scrolls one line per key, and
 * -7 closes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class HelpTest {
    @Test
    public void menuEntrySixShowsTheHelpTextPagedWithAScrollbarAndTheRightSoftKeyClosesIt() throws Exception {
        MenuScreen menu = Play.toMainMenu();
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/help.bin"));
        // The first UTF string in the file is skipped; only the second is compared.
        in.readUTF();
        String help = in.readUTF();

        Play.keys(-2, -2, -2, -2, -2, -2, -5);
        HelpPage page = Play.canvas.helpPage;
        assertTrue((Boolean) Play.get(menu, "isDialogVisible"));
        assertEquals(help, Play.get(page, "text"));
        assertTrue((Boolean) Play.get(page, "showScrollbar"));
        int lines = (Integer) Play.get(page, "lineCount");
        assertTrue(lines > (Integer) Play.get(page, "linesPerPage"));
        Play.assertWrappedLinesAreFull(help, (int[]) Play.get(page, "lineOffsets"), (Integer) Play.get(page, "areaWidth"), GameCanvas.smallFont::charWidth);

        Play.keys(-2);
        assertEquals(1, Play.get(page, "firstLine"));
        Play.keys(-1, -1);
        assertEquals(0, Play.get(page, "firstLine"));

        Play.keys(-7);
        assertFalse((Boolean) Play.get(menu, "isDialogVisible"));
    }
}
