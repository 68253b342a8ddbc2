package unnamed;

import java.util.Vector;

/**
 * Wraps game text by the widths of BaseScreen.measureChar, where a wide glyph counts 18 px.
 */
public final class TextWrapper {
    /**
     * Right edge of the ranking's nickname column (x 123) inside its frame.
     */
    private static final int NICKNAME_WIDTH = 100;

    /**
     * A line ends before the character that would pass width, and at each '\n', which is dropped.
     */
    public static String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            lineWidth += BaseScreen.measureChar(ch);
            if (lineWidth > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = BaseScreen.measureChar(ch);
            }
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static int centerOffset(int total, int width) {
        return (total - width) / 2;
    }

    /**
     * Returns the index of the first character that passes the nickname column, or -1 when all
     * of it fits.
     */
    public static int indexOfOverflow(String text) {
        int lineWidth = 0;
        for (int i = 0; i < text.length(); ++i) {
            lineWidth += BaseScreen.measureChar(text.charAt(i));
            if (lineWidth > NICKNAME_WIDTH) {
                return i;
            }
        }
        return -1;
    }
}
