package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// List row widget (kind 3) that groups TextInputField entries sharing its group id.
final class ListItemWidget extends Widget {

    int groupId;
    String label;
    Vector children;

    /**
     * Rebuilds children from scratch, keeping only specs whose focusId equals groupId. With the
     * default groupId of -1, only specs with focusId -1 match.
     */
    final void loadChildren(Vector specs) {
        children = new Vector();
        for (int i = 0; i < specs.size(); i++) {
            if (((TextInputField) specs.elementAt(i)).focusId == groupId) {
                children.addElement((TextInputField) specs.elementAt(i));
            }
        }
    }

    final void paint(int startY, int startIndex, Graphics g) {
        // The highlighted row is filled and gets panelColor text. Other rows are outlined and use
        // iconColor.
        if (index == startIndex) {
            g.setColor(AppContext.textColor);
            g.fillRect(x, startY, width, height);
            g.setColor(AppContext.panelColor);
        } else {
            g.setColor(AppContext.textColor);
            g.drawRect(x, startY, width, height);
            g.setColor(AppContext.iconColor);
        }

        if (label != null) {
            // Anchor 17 is TOP|HCENTER, so width>>1 centers the label in the row.
            g.drawString(label, x + (width >> 1), startY + 1, 17);
        }
    }

    /**
     * i becomes index, j slot, and k the reserved value. screen is not stored.
     */
    ListItemWidget(int i, int j, int k, BrowserScreen screen) {
        super(true, i, j, k, (byte) 3);
        groupId = -1;
        height = ForumUtils.defaultFont.getHeight();
        width = 48;
    }
}
