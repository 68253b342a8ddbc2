/*
 * Draws one line of text as a focusable widget on a row of the page. The constructor sizes the
 * widget from the text width and the shared font height, so the layout can place it. paint picks
 * colours from the enabled flag and from whether this widget's action index equals the selected
 * one, and ignores any drawing exception.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class LabelItem extends Widget {

    private String text;

    LabelItem(String text, boolean selectable, int actionIndex, int line, int itemIndex, BrowserScreen app) {
        super(selectable, actionIndex, line, itemIndex, (byte) 0);
        this.text = text;
        // Width and height are fixed here from the text given at construction.
        width = BrowserScreen.measureText(text);
        height = ForumUtils.defaultFont.getHeight();
    }

    /**
     * The focused label is drawn inverted on a highlight fill. Other enabled labels are
     * underlined. Disabled ones are drawn in the shadow colour. Anchor 20 is TOP | LEFT.
     */
    final void paint(int rowTop, int selected, Graphics graphics) {
        try {
            if (super.enabled) {
                // The highlight colour serves both the focus fill and the underline of an
                // unfocused label.
                graphics.setColor(AppContext.highlightColor);
                if (index == selected) {
                    graphics.fillRect(x, rowTop, width, height);
                    graphics.setColor(AppContext.backgroundColor);
                    graphics.drawString(text, x, rowTop, Graphics.TOP | Graphics.LEFT);
                } else {
                    // The underline sits on the row's bottom edge, one height below rowTop. It is
                    // drawn before the colour switches, so it keeps the highlight colour.
                    graphics.drawLine(x, rowTop + height, x + width, rowTop + height);
                    graphics.setColor(AppContext.borderColor);
                    graphics.drawString(text, x, rowTop, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                graphics.setColor(AppContext.shadowColor);
                graphics.drawString(text, x, rowTop, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
        }
    }
}
