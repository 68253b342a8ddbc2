/*
 * Holds one screen item's fields, which the constructor sets to empty strings, group -1 and no
 * widget, and turns them into a key-to-value table. buildAttributes fills attributes from the
 * global settings for each listed key, adds the back action under "ba", and for type 3 adds each
 * child field's text under its label.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class ScreenData {

    boolean dirty = false;
    byte type = 0;
    boolean enabled = false;
    int indent;
    String name;
    String value;
    String caption;
    int groupId;
    String backAction;
    int align;
    String href;
    String url;
    String imageName;
    String message;
    Vector keys;
    Hashtable attributes;
    short layout;
    int maxLength;
    Widget widget;

    /**
     * Writes into any existing table without clearing it; later puts replace earlier ones, so a
     * child label equal to a key or "ba" wins.
     */
    public final void buildAttributes() {
        if (attributes == null) {
            attributes = new Hashtable();
        }
        if (keys == null) {
            keys = new Vector();
        }

        // Store the setting value for each key, or "" when missing
        Enumeration elements = keys.elements();
        while (elements.hasMoreElements()) {
            String key = (String) elements.nextElement();
            // Keys absent from settings still appear, mapped to an empty string.
            attributes.put(key, AppContext.settings.containsKey(key) ? (String) AppContext.settings.get(key) : "");
        }
        
        // Add backaction
        if (!backAction.equals("")) {
            attributes.put("ba", backAction);
        }

        // Add attributes for list items
        if (type == 3) {
            if (widget != null) {
                // Requires a type 3 item's widget to be a ListItemWidget whose children were
                // loaded.
                ListItemWidget listItemWidget = (ListItemWidget) widget;
                for (int i = 0; i < listItemWidget.children.size(); i++) {
                    TextInputField inputSpec = (TextInputField) listItemWidget.children.elementAt(i);
                    attributes.put(inputSpec.label, inputSpec.text);
                }
            }
        }
    }

    ScreenData() {
        type = 0;
        enabled = false;
        indent = 0;
        name = "";
        value = "";
        caption = "";
        groupId = -1;
        backAction = "";
        layout = 1;
        align = 0;
        maxLength = 1;
        widget = null;
        attributes = null;
        href = "";
        url = "";
        imageName = "";
        message = "";
    }
}
