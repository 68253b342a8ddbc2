package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// List row widget (kind 3) that groups TextInputField entries sharing its group id.
final class ListItemWidget extends Widget {

    int groupId;
    String label;
    Vector children;

    /**
     * Rebuilds children from scratch, keeping only fields whose groupId equals this groupId. With the
     * default groupId of -1, only fields with groupId -1 match.
     */
    final void loadChildren(Vector fields) {
        children = new Vector();
        for (int i = 0; i < fields.size(); i++) {
            if (((TextInputField) fields.elementAt(i)).groupId == groupId) {
                children.addElement(fields.elementAt(i));
            }
        }
    }

    final void paint(int rowTop, int selected, Graphics g) {
        // The highlighted row is filled and gets panelColor text. Other rows are outlined and use
        // iconColor.
        if (index == selected) {
            g.setColor(AppContext.textColor);
            g.fillRect(x, rowTop, width, height);
            g.setColor(AppContext.panelColor);
        } else {
            g.setColor(AppContext.textColor);
            g.drawRect(x, rowTop, width, height);
            g.setColor(AppContext.iconColor);
        }

        if (label != null) {
            // The anchor is HCENTER, so width>>1 centers the label in the row.
            g.drawString(label, x + (width >> 1), rowTop + 1, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * actionIndex becomes index, line slot, and itemIndex the reserved value. screen is not stored.
     */
    ListItemWidget(int actionIndex, int line, int itemIndex, BrowserScreen screen) {
        super(true, actionIndex, line, itemIndex, (byte) 3);
        groupId = -1;
        height = ForumUtils.defaultFont.getHeight();
        width = 48;
    }
}
