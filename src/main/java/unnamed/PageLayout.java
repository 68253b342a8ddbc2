/*
 * Turns an array of Hashtable records into a laid-out page and then supports focus movement and
 * scrolling over it. build reads each record into a ScreenData, uses its "tpp" name to choose a
 * type code, and either changes state (title, settings, a dispatched request) or places widgets
 * with a cursor that moves along lines. newLine closes a line and records its top in lineStarts.
 * An entry that can take focus is appended to actions, and the widgets made for it carry the
 * action's position as their index, which focusIndex refers to. navigateUp and navigateDown move
 * focusIndex and scrollIndex by searching slots with findNavTarget and measuring lines with lineY.
 * clear empties the vectors for a rebuild, and clear(true) also drops them; they are recreated on
 * demand.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Lays out the widget tree for one screen. Owns the item/action/widget
 * vectors, assigns coordinates during {@link #build(java.util.Hashtable[], byte)}, and
 * provides the focus traversal used by the screen while the user navigates.
 */
final class PageLayout {

    BrowserScreen app;

    int width;

    int height;

    /**
     * Content starts 2 pixels below the title bar.
     */
    int contentTop;

    /**
     * Pen position in content coordinates. After build, cursorY is the total content height.
     */
    int cursorX;

    int cursorY;

    /**
     * Content y shown at the top of the visible page. Navigation compares line offsets against it.
     */
    int viewTop;

    /**
     * Number of closed lines. It is also the slot given to each new widget.
     */
    int lineCount;

    /**
     * Height of the tallest item on the current line. newLine resets it to 0.
     */
    int lineHeight;

    /**
     * Counts every record build processed, including those whose handling threw.
     */
    int entryCount;

    /**
     * Size of actions, and therefore the action index the next focusable widget receives.
     */
    int actionCount;

    /**
     * Size of items. getItem treats any index outside 0..itemCount-1 as absent.
     */
    int itemCount;

    /**
     * Action index of the focused entry. It is compared with each Widget's index.
     */
    int focusIndex;

    /**
     * Every placed widget in layout order. Both navigation searches rely on this order.
     */
    private Vector items;

    /**
     * ScreenData of focusable entries. An entry's position here equals the index carried by its
     * widgets.
     */
    Vector actions;

    /**
     * Text fields and list widgets made by build. It is handed to ListItemWidget.loadChildren.
     */
    private Vector widgets;

    /**
     * Y offset of each closed line, stored as decimal strings and read back by lineY. One
     * final entry is added after the last line.
     */
    Vector lineStarts;

    /**
     * The scroll bar is a 5-pixel-wide track one pixel in from the right edge, with a thumb 2
     * pixels narrower.
     */
    int scrollBarWidth;

    int scrollBarHeight;

    int scrollBarX;

    int scrollBarY;

    int thumbWidth;

    int thumbHeight;

    /**
     * Height of the visible content area. Content taller than this turns on overflow and the
     * thumb.
     */
    int pageHeight;

    /**
     * Highest slot a downward focus move may land on. It also sets the midpoint used to decide
     * when to scroll.
     */
    int maxVisible;

    /**
     * First visible line. An upward focus move does not land on a slot above it.
     */
    int scrollIndex;

    /**
     * Width that items may use, left of the scroll bar with a 2-pixel margin.
     */
    private int maxItemWidth;

    boolean overflow = false;

    /**
     * Shown in place of an inline picture whose data cannot be decoded.
     */
    private Image errorImage;

    /**
     * The position of each name is the type code stored in ScreenData.type. For example, "newline"
     * is 5 and "pic" is 6.
     */
    private String[] itemTypes = {"text", "txtinput", "pwdinput", "button", "savearg", "newline", "pic", "title", "img", "bg", "info", "location", "prover", "ver", "vsturl", "cmd", "retid", "subretid", "nm"};

    PageLayout(BrowserScreen capp) {
        this.app = capp;
        actions = new Vector();
        items = new Vector();
        widgets = new Vector();
        lineStarts = new Vector();
        contentTop = app.titleHeight + 2;
        width = app.width;
        // For example, screen height 320, rowHeight 20 and titleHeight 18 give contentTop 20 and a
        // content height of 280.
        height = (app.height - app.rowHeight) - contentTop;
        scrollBarWidth = 5;
        scrollBarX = (width - scrollBarWidth) - 1;
        scrollBarY = contentTop + 1;
        scrollBarHeight = height - 2;
        thumbWidth = scrollBarWidth - 2;
        thumbHeight = 0;
        maxItemWidth = width - scrollBarWidth - 2;
        pageHeight = height;
        try {
            // If loading fails, errorImage stays null, and a picture that cannot be decoded is
            // then added without an image.
            errorImage = Image.createImage("/error.png");
        } catch (Exception e) {
        }
    }

    /**
     * The indent moves the cursor before the label is placed, and extra is the advance after it. A
     * disabled label gets action index -1, so it never matches focusIndex.
     */
    private void addText(String text, boolean enabled, int indent, int unused, int extra) {
        Widget widget = new LabelItem(text, enabled, enabled ? actionCount : -1, lineCount, itemCount, app);
        cursorX += indent;
        cursorY = cursorY + 0;
        // A label whose advance reaches the usable width is pulled 2 pixels left. It is not moved
        // to a new line.
        if (cursorX + extra >= maxItemWidth) {
            cursorX -= 2;
        }
        widget.x = cursorX;
        widget.y = cursorY;
        cursorX += extra;
        // Every text line is at least the application's line height tall.
        if (lineHeight < app.lineHeight) {
            lineHeight = app.lineHeight;
        }
        addItem(widget);
    }

    private void addItem(Widget item) {
        // Recreated here because clear(true) sets it to null.
        if (items == null) {
            items = new Vector();
        }
        items.addElement(item);
        itemCount++;
    }

    final Widget getItem(int i) {
        try {
            if (i < 0 || i >= itemCount) {
                return null;
            }
            return (Widget) items.elementAt(i);
        } catch (Exception e) {
            return null;
        }
    }

    private void addAction(ScreenData screenData) {
        // Recreated here because clear(true) sets it to null.
        if (actions == null) {
            actions = new Vector();
        }
        actions.addElement(screenData);
        actionCount++;
    }

    /**
     * Returns the action index of the first enabled widget placed on the given slot, or -1 if none
     * is. Several widgets may share that index.
     */
    private int actionOnLine(int line, int unused) {
        int i = -1;
        for (int j = 0; j < itemCount; j++) {
            Widget widget = getItem(j);
            // Disabled widgets are skipped, so a slot that holds only disabled labels gives -1.
            if (widget.enabled && widget.slot == line) {
                i = widget.index;
                break;
            }
        }
        return i;
    }

    /**
     * Even dir values scan backward and odd values scan forward. 0 and 1 find the nearest enabled
     * widget with a different action index on an earlier or later slot. 2 and 3 accept the same
     * slot. 5 returns the slot of the focused widget. The result is -1 when nothing qualifies.
     */
    private int findNavTarget(int dir) {
        Object obj = null;
        int i = 0;
        int j;
        // Even directions take this backward scan from the last widget. Odd directions fall
        // through to the forward scan below.
        if (dir % 2 != 1) {
            for (j = itemCount - 1; j >= 0; j--) {
                Widget widget;
                // i starts at 0 and becomes the slot of each focused widget met on the way back.
                // When the next slot also begins with the focused action, i moves onto that slot.
                if ((widget = getItem(j)).index == focusIndex) {
                    i = widget.slot;
                }
                if (actionOnLine(i + 1, 0) == focusIndex) {
                    ++i;
                }
                // Only enabled widgets with a smaller action index qualify. Scanning backward, the
                // first one found is the nearest earlier action.
                if (widget.index < focusIndex && widget.enabled) {
                    if (dir == 0 && widget.slot < i) {
                        return widget.slot;
                    }
                    if (dir == 2) {
                        return widget.slot;
                    }
                }
            }
            return -1;
        }
        for (j = 0; j < itemCount; j++) {
            Widget widget2;
            // Because the scan runs in layout order, dir 5 returns the first slot of the focused
            // action.
            if ((widget2 = getItem(j)).index == focusIndex) {
                i = widget2.slot;
                if (dir == 5) {
                    return i;
                }
            }
            // Only enabled widgets with a larger action index qualify. The first one found is the
            // nearest later action.
            if (widget2.index > focusIndex && widget2.enabled) {
                if (dir == 1 && widget2.slot > i) {
                    return widget2.slot;
                }
                if (dir == 3) {
                    return widget2.slot;
                }
            }
        }
        return -1;
    }

    final void navigateUp(int dir) {
        int targetLine = findNavTarget(dir);
        // Both slots are found before focusIndex changes, so currentLine is the slot the focus is
        // leaving.
        int currentLine = findNavTarget(5);
        if (targetLine != -1) {
            // dir 0 takes the first focusable action on the target slot. dir 2 steps back one
            // action index, but not below 0.
            if (dir == 0 && targetLine >= scrollIndex) {
                focusIndex = actionOnLine(targetLine, 0);
            } else if (dir == 2 && targetLine >= scrollIndex && focusIndex > 0) {
                focusIndex--;
            }
        }
        // The midpoint between scrollIndex and maxVisible, plus one. For example, scrollIndex 2
        // and maxVisible 10 give 2 + 4 + 1 = 7.
        int middle = scrollIndex + (maxVisible - scrollIndex) / 2 + 1;
        // Scrolls back one line when there is no target, or when focus sits at or above the
        // midpoint as it moves up.
        if (scrollIndex > 0) {
            boolean flag = false;
            // Also scrolls when the target line ends above the visible page.
            if (targetLine == -1 || dir == 0 && currentLine <= middle || (currentLine > targetLine & currentLine <= middle) || lineY(targetLine, 1) < viewTop) {
                flag = true;
            }
            if (flag) scrollIndex--;
        }
    }

    final void navigateDown(int dir) {
        int targetLine = findNavTarget(dir);
        int currentLine = findNavTarget(5);
        if (targetLine != -1) {
            // dir 1 takes the first focusable action on the target slot. dir 3 steps forward one
            // action index.
            if (dir == 1 && targetLine <= maxVisible) {
                focusIndex = actionOnLine(targetLine, 0);
            } else if (dir == 3 && targetLine <= maxVisible && focusIndex < actionCount) {
                focusIndex++;
            }
        }
        // Same midpoint as in navigateUp. Here scrolling waits until focus reaches or passes it.
        int middle = scrollIndex + (maxVisible - scrollIndex) / 2 + 1;
        // Scrolls only while at least one full page of content lies from viewTop down, so the view
        // stops at the end of the content.
        if (cursorY - viewTop >= pageHeight) {
            boolean flag = false;
            // Also scrolls when there is no target or when the target line starts below the
            // visible page.
            if (targetLine == -1 || dir == 1 && currentLine >= middle || dir == 3 && currentLine < targetLine && currentLine >= middle || lineY(targetLine, 0) > viewTop + pageHeight) {
                flag = true;
            }
            if (flag) scrollIndex++;
        }
    }

    /**
     * Records the closing line's top as a decimal string, then moves down by the line height plus
     * a 1-pixel gap. For example, cursorY 0 and lineHeight 14 store "0" and leave cursorY at 15.
     * An empty line advances only by the 1-pixel gap.
     */
    private void newLine() {
        cursorX = 0;
        if (lineStarts == null) {
            lineStarts = new Vector();
        }
        lineStarts.addElement(Integer.toString(cursorY));
        cursorY = cursorY + lineHeight + 1;
        lineHeight = 0;
        lineCount++;
    }

    /**
     * Returns a y offset. edge 0 gives the top of the line and any other edge
     * gives the top of the next line, i.e. this line's bottom. It returns 0 when out of range or
     * unparsable.
     */
    final int lineY(int line, int edge) {
        if (line < 0 || line >= lineStarts.size()) {
            return 0;
        }
        try {
            if (edge == 0) {
                return Integer.parseInt((String) lineStarts.elementAt(line));
            }
            // For the last line this reads the extra entry that build adds after the final
            // newLine.
            return lineY(line + 1, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Gives "" for a null table or a missing key, so callers can use equals and length without
     * null checks.
     */
    private static String getString(Hashtable ht, String s) {
        String s1 = "";
        if (ht != null && ht.get(s) != null) {
            return (String) ht.get(s);
        }
        return s1;
    }

    /**
     * Gives -1 for empty or non-numeric text. An explicit "-1" therefore also falls back to the
     * caller's default.
     */
    private static int parseIntSafe(String str) {
        int ret;
        try {
            ret = Integer.parseInt(str);
        } catch (Exception e) {
            ret = -1;
        }
        return ret;
    }

    /**
     * Returns true once every record has been handled. It returns false only if something outside
     * the per-record handling throws, and the transition is reset either way.
     */
    final boolean build(Hashtable[] records, byte b) {
        try {
            for (int i = 0; i < records.length; i++) {
                Hashtable ht = records[i];
                PageLayout layout = this;
                ScreenData data = new ScreenData();
                String itemType = getString(ht, "tpp");
                data.message = getString(ht, "msg");
                getString(ht, "picurl");
                getString(ht, "qbsid");
                // If no name matches, type is not assigned here. The names are distinct, so at
                // most one can match.
                for (int j = 0; j < layout.itemTypes.length; j++) {
                    if (itemType.equals(layout.itemTypes[j])) {
                        data.type = (byte) j;
                    }
                }
                data.url = getString(ht, "url");
                data.href = getString(ht, "href");
                // An entry can take focus when its href or its url is longer than one character.
                data.enabled = !(data.href.length() <= 1 && data.url.length() <= 1);
                if (!data.href.equals("")) {
                    // The image name is the text after the last '/', or the whole href if there is
                    // none. For example, "a/b/c.png" gives "c.png".
                    data.imageName = data.href.substring(data.href.lastIndexOf('/') + 1, data.href.length());
                }
                // Only a record that carries the field sets it, so the last such record wins.
                if (!getString(ht, "vsturl").equals("")) {
                    BrowserScreen.baseUrl = getString(ht, "vsturl");
                }
                parseIntSafe(getString(ht, "pi"));
                String xoStr = getString(ht, "xo");
                // "xo" sets the indent and defaults to 4.
                data.indent = parseIntSafe(xoStr) == -1 ? 4 : parseIntSafe(xoStr);
                data.name = getString(ht, "nm");
                data.value = getString(ht, "va");
                data.caption = getString(ht, "pnm");
                data.groupId = parseIntSafe(getString(ht, "bi"));
                data.backAction = getString(ht, "ba");
                String inputHint = getString(ht, "la");
                Object obj = null;
                // "la" is split on '&' into keys. For example, "a&b&c" gives [a, b, c] and "a&"
                // gives [a, ""]. When "la" is empty, keys stays null.
                if (inputHint != null && !inputHint.equals("")) {
                    Vector vec = new Vector();
                    do {
                        if (inputHint.indexOf("&") == -1) {
                            vec.addElement(inputHint);
                            obj = vec;
                            break;
                        }
                        vec.addElement(inputHint.substring(0, inputHint.indexOf("&")));
                        inputHint = inputHint.substring(inputHint.indexOf("&") + 1);
                    } while (true);
                }
                data.keys = (Vector) obj;
                String cmdStr = getString(ht, "cmd");
                // Fallbacks when the field is missing or not a number: layout 1, align 0 and
                // maxLength 100.
                data.layout = (short) (parseIntSafe(cmdStr) == -1 ? 1 : parseIntSafe(cmdStr));
                String acStr = getString(ht, "ac");
                data.align = parseIntSafe(acStr) == -1 ? 0 : parseIntSafe(acStr);
                String szStr = getString(ht, "sz");
                data.maxLength = parseIntSafe(szStr) == -1 ? 100 : parseIntSafe(szStr);
                // An exception here abandons only this record. Its entryCount step below still
                // runs.
                try {
                    ScreenData screenData = data;
                    switch (screenData.type) {
                        default:
                            break;

                        case 5: // '\005'
                            layout.newLine();
                            break;

                        case 9: // '\t'
                            // Saves the message and value under "msg" and "respCode" in the shared
                            // settings, then hands off to releaseAndExit.
                            AppContext.settings.remove("msg");
                            AppContext.settings.remove("respCode");
                            AppContext.settings.put("msg", data.message);
                            AppContext.settings.put("respCode", data.value);
                            app.releaseAndExit();
                            break;

                        case 7: // '\007'
                            BrowserScreen.titleText = data.value;
                            break;

                        case 4: // '\004'
                            // Values saved this way can later refill a "_uin" field, as shown in
                            // the input case below.
                            AppContext.settings.put(data.name, data.value);
                            break;

                        case 11: // '\013'
                            // Treats the record as a new request: netState goes to 0, the value
                            // becomes the href, the request is marked dirty and it is dispatched.
                            BrowserScreen.netState = 0;
                            BrowserScreen.currentRequest = data;
                            data.dirty = true;
                            data.href = data.value;
                            app.dispatch(data);
                            break;

                        case 0: // '\0'
                            layout.addTextAction(data);
                            break;

                        case 1: // '\001'
                        case 2: // '\002'
                        case 3: // '\003'
                            Widget widget = null;
                            ScreenData inputData = screenData;
                            PageLayout inputLayout = layout;
                            String label = inputData.name;
                            String value = inputData.value;
                            int groupId = inputData.groupId;
                            int maxLength = inputData.maxLength;
                            // Recreated here because clear(true) sets it to null.
                            if (inputLayout.widgets == null) {
                                inputLayout.widgets = new Vector();
                            }
                            if (inputData.type == 1 || inputData.type == 2) {
                                // Types 1 and 2 become text fields eight times the width of the
                                // given character wide, with the record's value as the starting
                                // text.
                                TextInputField passwordField = new TextInputField(inputLayout.actionCount, inputLayout.lineCount, inputLayout.itemCount, inputData.type, inputLayout.app);
                                passwordField.label = label;
                                passwordField.width = 8 * ForumUtils.defaultFont.stringWidth("\u6211");
                                passwordField.maxLength = maxLength;
                                passwordField.setText(value);
                                // For a type 1 field named "_uin", a saved setting with that name
                                // replaces the record's value.
                                if (inputData.type == 1 && label.equals("_uin") && AppContext.settings.containsKey(label)) {
                                    passwordField.setText((String) AppContext.settings.get(label));
                                }
                                passwordField.groupId = groupId;
                                widget = passwordField;
                                inputData.widget = passwordField;
                                inputLayout.widgets.addElement(passwordField);
                            } else if (inputData.type == 3) {
                                // Type 3 becomes a list widget at least as wide as its label. It
                                // receives the fields gathered so far, but it is not added to that
                                // vector itself.
                                ListItemWidget expandable = new ListItemWidget(inputLayout.actionCount, inputLayout.lineCount, inputLayout.itemCount, inputLayout.app);
                                expandable.label = value;
                                int textWidth = BrowserScreen.measureText(value);
                                if (expandable.width < textWidth) {
                                    expandable.width = textWidth;
                                }
                                expandable.groupId = groupId;
                                expandable.loadChildren(inputLayout.widgets);
                                widget = expandable;
                                inputData.widget = expandable;
                            }
                            // Input and list widgets always become actions, whether or not the
                            // entry counts as focusable.
                            if (widget != null) {
                                if (inputData.align == 1) {
                                    // Centring example: usable width 233 and widget width 100 give
                                    // cursorX 66.
                                    inputLayout.cursorX = (inputLayout.maxItemWidth - widget.getWidth()) / 2;
                                }
                                // A widget that would overrun the usable width starts a new line
                                // first.
                                if (inputLayout.cursorX + widget.getWidth() > inputLayout.maxItemWidth) {
                                    inputLayout.newLine();
                                }
                                if (widget.getHeight() > inputLayout.lineHeight) {
                                    inputLayout.lineHeight = widget.getHeight();
                                }
                                widget.x = inputLayout.cursorX;
                                widget.y = inputLayout.cursorY;
                                inputLayout.cursorX += widget.getWidth();
                                inputLayout.addItem(widget);
                                inputLayout.addAction(inputData);
                            }
                            break;

                        case 6: // '\006'
                            ScreenData picData = screenData;
                            PageLayout picLayout = layout;
                            String imageData = picData.value;
                            ImageItem imageItem = new ImageItem(picData.enabled, picData.enabled ? picLayout.actionCount : -1, picLayout.lineCount, picLayout.itemCount);
                            Image image = null;
                            if (picData.align == 1) {
                                if (picLayout.cursorX != 0) {
                                    picLayout.newLine();
                                }
                                picLayout.cursorX = (picLayout.maxItemWidth - imageItem.getWidth()) / 2;
                            }
                            try {
                                byte[] bytes;
                                // The value carries the picture inline as Base64. A decode or
                                // image failure falls back to errorImage.
                                image = Image.createImage(bytes = ForumUtils.decodeBase64(imageData), 0, bytes.length);
                            } catch (Exception exception1) {
                                image = picLayout.errorImage;
                            }
                            if (image != null) {
                                imageItem.setImage(image);
                                if (picLayout.cursorX + image.getWidth() > picLayout.maxItemWidth) {
                                    picLayout.newLine();
                                }
                                // Caption "0" pins the picture to the left edge, "1" places it 4
                                // pixels after the cursor, and anything else centres it on the
                                // full screen width.
                                if (picData.caption.equals("0")) {
                                    imageItem.x = 0;
                                    imageItem.y = picLayout.cursorY;
                                    picLayout.cursorX += image.getWidth();
                                    if (image.getHeight() > picLayout.lineHeight) {
                                        picLayout.lineHeight = image.getHeight() + 1;
                                    }
                                } else if (picData.caption.equals("1")) {
                                    imageItem.x = picLayout.cursorX + 4;
                                    imageItem.y = picLayout.cursorY;
                                    picLayout.cursorX += image.getWidth();
                                    if (image.getHeight() > picLayout.lineHeight) {
                                        picLayout.lineHeight = image.getHeight() + 1;
                                    }
                                } else {
                                    imageItem.x = picLayout.app.width / 2 - image.getWidth() / 2;
                                    imageItem.y = picLayout.cursorY;
                                    picLayout.cursorX += image.getWidth();
                                    if (image.getHeight() > picLayout.lineHeight) {
                                        picLayout.lineHeight = image.getHeight() + 1;
                                    }
                                }
                            }
                            // The picture always becomes an item, but it becomes an action only
                            // when it can take focus.
                            if (picData.enabled) {
                                picLayout.addAction(picData);
                            }
                            picLayout.addItem(imageItem);
                            break;

                        case 8: // '\b'
                            ScreenData imgData = screenData;
                            PageLayout imgLayout = layout;
                            String imageUrl = imgData.href;
                            String imageName = imgData.imageName;
                            ImageItem imageWidget2 = new ImageItem(imgData.enabled, imgData.enabled ? imgLayout.actionCount : -1, imgLayout.lineCount, imgLayout.itemCount);
                            Image image2 = null;
                            if (imgData.align == 1) {
                                if (imgLayout.cursorX != 0) {
                                    imgLayout.newLine();
                                }
                                imgLayout.cursorX = (imgLayout.maxItemWidth - imageWidget2.getWidth()) / 2;
                            }
                            // A picture loaded by href and name is centred on the screen width.
                            if ((image2 = ForumUtils.loadImage(imageUrl, imageName)) != null) {
                                imageWidget2.setImage(image2);
                                if (imgLayout.cursorX + image2.getWidth() > imgLayout.maxItemWidth) {
                                    imgLayout.newLine();
                                }
                                imageWidget2.x = imgLayout.app.width / 2 - image2.getWidth() / 2;
                                imageWidget2.y = imgLayout.cursorY;
                                imgLayout.cursorX += image2.getWidth();
                                if (image2.getHeight() > imgLayout.lineHeight) {
                                    imgLayout.lineHeight = image2.getHeight() + 1;
                                }
                            } else {
                                // Without an image, a 40x40 space is kept 30 pixels left of
                                // centre, and cursorY moves down 40 as well.
                                imageWidget2.x = imgLayout.app.width / 2 - 30;
                                imageWidget2.y = imgLayout.cursorY;
                                imgLayout.cursorX += 40;
                                imgLayout.cursorY += 40;
                            }
                            imgLayout.addItem(imageWidget2);
                            break;
                    }
                } catch (Exception exception) {
                }
                entryCount++;
            }
            // Closes the last line. The extra entry then gives the last line an end, so
            // lineY(last, 1) has something to return.
            newLine();
            BrowserScreen.resetTransition((byte) 0);
            lineStarts.addElement(Integer.toString(cursorY));
            if (cursorY > pageHeight) {
                overflow = true;
                // Scroll thumb length is the visible share of the content scaled to the track,
                // computed in 1/10000 steps to avoid integer truncation. For example, page 200,
                // content 800 and scrollBarHeight 198 give 2500 * 196 / 10000 = 49.
                thumbHeight = ((pageHeight * 10000) / cursorY * (scrollBarHeight - 2)) / 10000;
                // The thumb is never shorter than one text line.
                if (thumbHeight < app.lineHeight) {
                    thumbHeight = app.lineHeight;
                }
            }
            return true;
        } catch (Exception e) {
            BrowserScreen.resetTransition((byte) 0);
        }
        return false;
    }

    /**
     * The value is the label text, placed after the left indent. Text that does not fit
     * the remaining width is split: first the part that fits, then full-width wrapped lines.
     */
    private void addTextAction(ScreenData screenData) {
        int indent = screenData.indent;
        String text;
        // An empty value is replaced by a fixed non-empty string, so the label still has width.
        if ((text = screenData.value).equals("")) {
            text = "\uFFFD\uFFFD";
        }
        int textWidth = BrowserScreen.measureText(text);
        int availWidth = maxItemWidth - cursorX;
        // Centred text starts on a fresh line and may use the whole width. It is centred only if
        // it fits there.
        if (screenData.align == 1) {
            if (cursorX != 0) {
                newLine();
            }
            availWidth = maxItemWidth;
            if (textWidth <= availWidth) {
                cursorX = (maxItemWidth - textWidth) / 2;
            }
        }
        if (textWidth <= availWidth) {
            // Text that fits is placed as one label with a 1-pixel gap after it.
            addText(text, screenData.enabled, indent, 0, textWidth + 1);
        } else {
            String firstLine;
            if ((firstLine = ForumUtils.truncateLine(text, availWidth)) != null) {
                // The first piece fills the rest of the current line. If it contains a '\n', its
                // last character is dropped. A zero advance is enough because a new line follows.
                addText((firstLine.indexOf('\n') == -1 ? firstLine : firstLine.substring(0, firstLine.length() - 1)), screenData.enabled, indent, 0, 0);
                newLine();
            }
            String rest;
            // The remaining text is wrapped to the full usable width. Each wrapped piece goes on
            // its own line, because addText always leaves cursorX above 0.
            if (!(rest = !firstLine.equals("") ? text.substring(firstLine.length()) : text).equals("")) {
                String lines[] = ForumUtils.wrapText(rest, ForumUtils.defaultFont, maxItemWidth);
                for (int j = 0; j < lines.length; j++) {
                    if (cursorX != 0) {
                        newLine();
                    }
                    String line = lines[j];
                    addText(line, screenData.enabled, indent, 0, BrowserScreen.measureText(line) + 1);
                }
            }
        }
        // Every piece shares this one action index, since actionCount grows only here. Focusing
        // the entry highlights all of its wrapped lines together.
        if (screenData.enabled) {
            addAction(screenData);
        }
    }

    /**
     * clear(false) empties the vectors for a rebuild. clear(true) also drops them and errorImage,
     * and the add methods recreate items, actions and lineStarts, while build recreates widgets.
     */
    final void clear(boolean release) {
        try {
            actions.removeAllElements();
            items.removeAllElements();
            lineStarts.removeAllElements();
            widgets.removeAllElements();
            if (!release) {
                return;
            }
            actions = null;
            items = null;
            lineStarts = null;
            widgets = null;
            errorImage = null;
        } catch (Exception e) {
        }
    }
}
