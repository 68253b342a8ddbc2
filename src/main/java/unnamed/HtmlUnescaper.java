/*
 * Decodes markup text in one left-to-right pass. Each run from '&' to the next ';' is replaced:
 * the five named entities map by their position to the character at the same index of chars, and
 * "&#" runs parse as decimal. Any other run is copied unchanged.
 */
package unnamed;

/**
 * Replaces the XML entities and decimal character references in markup text.
 */
public final class HtmlUnescaper {
    private static final String[] entities = {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"};
    private static final String chars = "&<>\"'";

    /**
     * An unknown or unterminated entity is kept as it is.
     */
    public static String unescapeHtml(String s) {
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < s.length()) {
            char ch = s.charAt(i);
            // The ';' is searched from every position, so in "a & b;" the run "& b;" is taken as
            // one entity, matches nothing and is copied whole.
            int end = s.indexOf(';', i);
            if (ch != '&' || end == -1) {
                out.append(ch);
                ++i;
                continue;
            }
            String entity = s.substring(i, end + 1);
            int known = -1;
            for (int k = 0; k < entities.length; ++k) {
                if (entities[k].equals(entity)) {
                    known = k;
                }
            }
            try {
                if (known != -1) {
                    out.append(chars.charAt(known));
                } else if (entity.startsWith("&#")) {
                    // "&#65;" gives 'A' from the digits "65"; "&#x41;" or "&#;" throw
                    // NumberFormatException and are kept as written.
                    out.append((char) Integer.parseInt(entity.substring(2, entity.length() - 1)));
                } else {
                    out.append(entity);
                }
            } catch (NumberFormatException e) {
                out.append(entity);
            }
            i = end + 1;
        }
        return out.toString();
    }
}
