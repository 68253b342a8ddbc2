/*
 * Forwards calls to the static AppContext. The constructor creates one shared AppContext, the
 * instance methods open its views or read back its response, and the static setters write colours
 * and status values into AppContext fields. All state lives in AppContext statics and the static
 * core, so every instance works on the same context, and the methods that check core do nothing
 * until a constructor has built it.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameController {
    public static AppContext core = null;

    public GameController(MIDlet midlet, Display display, Displayable parent, int leftSoftKey, int rightSoftKey, int unused6, int unused7) {
        // Only a construction made while AppContext.active is false builds a context, at a fixed
        // 240x320 size; later constructions keep core as it was. The last two ints are not used.
        if (!AppContext.active) {
            core = new AppContext(midlet, display, parent, leftSoftKey, rightSoftKey, 240, 320);
        }
        AppContext.active = true;
        return;
    }

    public final void release() {

        if (core != null) {
            AppContext.showLoginView();
        }
        return;
    }

    public final void postRequest(String styleText, String contentText, int requestCode, int actionCode, SmsShop sizeOwner) {
        try {
            // actionCode is not passed on; the view receives the fixed value 11 instead, and any
            // exception is swallowed.
            AppContext.showMessageView(styleText, contentText, requestCode, 11, sizeOwner);
        } catch (Exception ignored) {
        }
        return;
    }

    public final void sendRequest(String styleText, String contentText, int requestCode, int actionCode, SmsShop sizeOwner) {
        try {
            // Does the same as postRequest, but opens the text view.
            AppContext.showTextView(styleText, contentText, requestCode, 11, sizeOwner);
        } catch (Exception ignored) {
        }
    }

    public final String[] getResponse() {
        if (core == null) return null;
        String[] r = new String[2];
        // Returns {code, message}. While some other Displayable is shown, the result is {"-1",
        // ""}, or {"", ""} once if gameView.clearResponse is set, which also clears the flag.
        // While AppContext's own Displayable is current, a stored respCode is returned with its
        // msg. Failing that, a set clearResponse gives {"", ""} once, and otherwise both entries
        // stay null.
        if (AppContext.display.getCurrent() != AppContext.currentDisplayable) {
            if (AppContext.gameView.clearResponse) {
                r[0] = "";
                r[1] = new String("");
                AppContext.gameView.clearResponse = false;
            } else {
                r[0] = new String("-1");
                r[1] = new String("");
            }
        } else if (AppContext.settings != null && AppContext.settings.get("respCode") != null) {
            r[0] = AppContext.settings.get("respCode").toString();
            r[1] = AppContext.settings.get("msg").toString();
        } else if (AppContext.gameView.clearResponse) {
            r[0] = "";
            r[1] = new String("");
            AppContext.gameView.clearResponse = false;
        }
        return r;
    }

    public final void dispatchSimple(int code, int ignored) {
        if (core != null) {
            AppContext.showCreditView(code, 11);
        }
        return;
    }

    public final void dispatchAction(int code, int ignored, SmsShop shop) {
        if (core != null) {
            AppContext.showGameDetailView(code, 11, shop);
        }
        return;
    }

    public static void setConfig(int configValue, int style, String message) {
        AppContext.screenState = configValue;
        AppContext.selectedIndex = style;
        AppContext.statusText = message;
        return;
    }

    public static boolean verify(String label, String secondText, String thirdText, String content, int btnColor, int baseColor, SmsShop owner) {
        // baseColor and owner are not passed on, and 11 fills the last argument.
        return AppContext.showScorePostView(label, secondText, thirdText, content, btnColor, 11);
    }

    public static void setButtonColor(int color) {
        AppContext.buttonColor = color;
        return;
    }

    public static void setBoxColors(int primaryColor, int secondaryColor, int thirdColor, int fourthColor) {
        AppContext.shadowColor = primaryColor;
        AppContext.highlightColor = secondaryColor;
        AppContext.backgroundColor = thirdColor;
        AppContext.borderColor = fourthColor;
        return;
    }
    
    public static void setTextColors(int textColor, int iconColor, int thirdColor) {
        AppContext.textColor = textColor;
        AppContext.iconColor = iconColor;
        AppContext.panelColor = thirdColor;
        return;
    }
    public static void setFieldColors(int bg, int bgHigh, int bgLight, int dotColor, int fieldColor) {
        AppContext.outlineColor = bg;
        AppContext.lightColor = bgHigh;
        AppContext.linkColor = bgLight;
        AppContext.dimColor = dotColor;
        AppContext.fieldColor = fieldColor;
        return;
    }
    public static void setItemColors(int item, int itemHigh) {
        AppContext.disabledColor = item;
        AppContext.hoverColor = itemHigh;
        return;
    }

    public final boolean isBusy() {
        return BrowserScreen.busy;
    }
    public static void setSelectionColors(int secItem, int secItemHigh, int servTxt, int servTxtHigh) {
        AppContext.focusColor = secItem;
        AppContext.inactiveColor = secItemHigh;
        AppContext.selectedColor = servTxt;
        AppContext.cursorColor = servTxtHigh;
        return;
    }
    public static void setLineColor(int color) {
        AppContext.lineColor = color;
        return;
    }
}
