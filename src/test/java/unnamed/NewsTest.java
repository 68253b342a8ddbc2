/*
 * Opens menu entry eight and checks the news entry shown in its TextLayout against /news: the
 * download label and the picture appear just when that entry has a url and an image path, and the
 * text wraps fully and scrolls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class NewsTest {
    @Test
    public void menuEntryEightLaysOutANewsEntryAndPagesIt() throws Exception {
        MenuScreen menu = Play.toMainMenu();
        // From the main menu one -1 press and fire reach menuState 8.
        Play.keys(-1, -5);
        assertEquals(8, Play.get(menu, "menuState"));

        TextLayout layout = (TextLayout) Play.get(menu, "tl");
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/news"));
        String url = null;
        String image = null;
        // The resource starts with a count byte, then holds text, url and image path as UTF
        // strings per entry; the entry whose text the layout shows is the one checked.
        for (int i = in.readByte(); i > 0; i--) {
            String text = in.readUTF();
            String entryUrl = in.readUTF();
            String entryImage = in.readUTF();
            if (text.equals(layout.text)) {
                url = entryUrl;
                image = entryImage;
            }
        }
        assertNotNull("the layout holds a /news text", url);
        assertEquals(url.length() > 0 ? "下载" : null, Play.get(menu, "softMenuLeft"));
        assertEquals(image.length() > 0, Play.get(menu, "img_newgame") != null);

        assertTrue(layout.lineCount > layout.linesPerPage);
        Play.assertWrappedLinesAreFull(layout.text, layout.lineOffsets, layout.maxWidth, BaseScreen::measureChar);
        Play.keys(-2);
        assertEquals(1, layout.firstLine);
        Play.keys(-1);
        assertEquals(0, layout.firstLine);
    }
}
