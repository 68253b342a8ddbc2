/*
 * Runs an in-game forum browser on a MIDP display. dispatch turns a ScreenData item into a binary
 * packet with encodePacket, and startSend hands it to an HttpRequestTask thread. The reply reaches
 * onResponse, is parsed into Hashtable arrays and drawn by run and renderPage on a second thread
 * into PageLayout, which also files the page in a bounded history (pageStack indexed by
 * currentPageId). handleKey sends key codes either to the page list or to a popup menu for return,
 * home, refresh, forward, cache clearing and logout, and paintScreen draws the page, scroll bar,
 * soft keys and connection progress. Much of the state is static and shared across these paths,
 * mainly netState, currentRequest, requestHistory, firstRun and the progress counters.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class BrowserScreen implements Runnable, CommandListener {
    /**
     * Commands attached to the text-entry TextBox; commandAction tells them apart by identity, so
     * these exact instances must be the ones added.
     */
    private static final Command okCommand = new Command("确定", Command.OK, 0);
    private static final Command backCommand = new Command("返回", Command.BACK, 1);
    /**
     * Used by buildUrl only when the current request has neither href nor url; an empty or null
     * value falls back to the fixed default prefix.
     */
    public static String baseUrl = "";
    /**
     * Each holds an index into softKeyLabels and also selects what the left and right soft keys do
     * in handleKey: left 0 opens the menu, 1 picks a menu row, 8 confirms the first-run notice;
     * right 3 exits, 4 closes the menu, 6 goes back.
     */
    private int leftState;
    private int rightState;
    /**
     * Highlighted row of menuItems; handleKey wraps it at both ends.
     */
    private int menuIndex;
    /**
     * 0 sends navigation keys to the page; 1 means the popup menu is open, and paintScreen draws
     * the menu for 1 or 2.
     */
    private int menuMode;
    /**
     * Set when a login, game-detail or credit request goes out and cleared by releaseAndExit.
     */
    public static boolean busy = false;
    /**
     * Cleared each time a page renders; while set, paintScreen shows the entering-forum or
     * score-page status text for layouts 10 and 12.
     */
    public static boolean forumPending = false;
    public static boolean reconnecting = false;
    /**
     * Tables parsed from the last response, or built locally, waiting for run to render them and
     * possibly store them as a history page.
     */
    private Hashtable[] pendingData = null;
    private TextBox inputBox = null;
    private Displayable previousScreen;
    private PageLayout listView;
    private TextInputField inputSpec;
    private boolean rendered;
    /**
     * History of ResponseData pages, at most maxPages in the bounded branch of run; currentPageId
     * is the index of the shown page and is -1 when the history is empty.
     */
    private Vector pageStack = null;
    private ResponseData currentPage = null;
    /**
     * Gives each new ResponseData a rising id.
     */
    private static int pageIdCounter = 0;
    private static int currentPageId = -1;
    /**
     * run restores the soft keys only while this is 0; resetTransition puts it back to 0.
     */
    private static byte transitionState = 0;
    /**
     * Last text confirmed in the TextBox; dispatch refuses type 3 requests while it is empty.
     */
    private static String inputText = new String("");
    /**
     * Metrics derived in the constructor from the default font: rowHeight is lineHeight + 2 and
     * titleHeight is lineHeight + 3, so a 12-pixel font gives 14 and 15.
     */
    int lineHeight;
    int width;
    int height;
    int titleHeight;
    int rowHeight;
    /**
     * 0 is idle and soft keys act on the page or menu; 1 is set when a request is dispatched; 2
     * while a response or local page is being rendered. In states 1 and 2 the left soft key
     * cancels.
     */
    public static byte netState = 0;
    private Display display;
    /**
     * Arguments of an action put off until the login page has been shown; renderPage reads them
     * back when a layout 6 page renders, choosing the action by pendingAction.
     */
    private Hashtable params;
    HttpDownloader connection = null;
    /**
     * Set once the login page has been requested; while set, the request methods skip the session
     * check and build their real request directly.
     */
    private static boolean loginQueued;
    /**
     * Request whose reply is expected or shown; read by run, paintScreen, buildUrl and
     * isDefaultSite, so those need it to be non-null once a request has been made.
     */
    static ScreenData currentRequest;
    /**
     * Earlier requests pushed by dispatch, except for type 11; every request-building method
     * empties it first.
     */
    private static Vector requestHistory;
    public static String titleText = "";
    /**
     * Selects the follow-up renderPage sends after the login page renders: 1 login, 2 coin pay, 3
     * check-in, 4 score post, 5 game detail, 6 credit page; -1 selects none.
     */
    static int pendingAction = -1;
    /**
     * When set, releaseAndExit blanks respCode and msg in the settings before saving them.
     */
    public boolean clearResponse = false;
    /**
     * Set at the end of run; tickProgress switches the display back only while it is true.
     */
    public static boolean canRepaint = true;
    /**
     * Connection-bar step from 0 to 14; paintScreen draws it progress * progressWidth pixels wide,
     * so step 10 with width 8 fills 80 pixels.
     */
    private static int progress = 0;
    private int progressWidth = 8;
    /**
     * Set through setPhase; a value of 0 or less stops tickProgress and makes refreshScreen
     * repaint the whole canvas, while 1 or 2 repaints only the progress strip.
     */
    private static int phase = -1;
    /**
     * Initial capacity and growth step of pageStack; maxPages is also the size at which run starts
     * dropping history entries.
     */
    private static int pageStackIncrement = 5;
    private static int maxPages = 10;
    private String warningText = null;
    /**
     * The first dispatch shows a built-in notice page instead of sending anything, and the run
     * that renders it clears this flag and sets the confirm soft key.
     */
    private static boolean firstRun = true;
    /**
     * Set when the first-run notice is confirmed so the status text stays hidden while that first
     * request loads; run clears it.
     */
    private static boolean hideStatus = false;
    /**
     * Indexed by leftState and rightState; index 4 is also drawn as the left label during a
     * connection, and index 7 is empty so that key shows no label.
     */
    private static String[] softKeyLabels = new String[]{"菜单", "选择", "是", "返回游戏", "取消", "否", "后退", "", "确定"};
    /**
     * Row order must match the case numbers in handleKey's menu branch: 0 returns to the game, 1
     * opens the forum home, 2 refreshes, 3 goes forward, 4 clears the cache, 5 logs out.
     */
    private String[] menuItems;

    /**
     * Measures the font, resets the shared request state and builds an empty history and page
     * view. currentRequest is nulled just before the soft keys are chosen, so isDefaultSite
     * returns false and the right key starts at 6.
     */
    BrowserScreen(int width, int height, Display display) {
        this.leftState = 0;
        this.rightState = 0;
        this.menuIndex = 0;
        this.menuMode = 0;
        this.menuItems = new String[]{"返回游戏", "论坛首页", "刷     新", "前     进", "清除缓存", "退出登录"};
        this.width = width;
        this.height = height;
        this.display = display;
        this.lineHeight = ForumUtils.defaultFont.getHeight();
        this.rowHeight = this.lineHeight + 2;
        this.titleHeight = this.lineHeight + 3;
        this.warningText = "如果您在游戏中碰到系统频繁出现是否需要网络连接的问题，请打开您的手机上的：\u201c程序管理-选择当前游戏，点击选择\u201c设置\u201d，然后把网络和连接功能两个选项设置为\u201c第一次询问\u201d即可解决。";
        currentRequest = null;
        requestHistory = new Vector();
        this.pageStack = new Vector(maxPages, pageStackIncrement);
        this.rendered = false;
        this.pendingData = null;
        loginQueued = false;
        this.listView = new PageLayout(this);
        byte rightKey = (byte) (isDefaultSite() ? 3 : 6);
        this.setMenuState(0, rightKey);
        Alert alert = new Alert("温馨提示：", this.warningText, null, AlertType.INFO);
        if (this.params == null) {
            this.params = new Hashtable();
        }

    }

    /**
     * Runs on a thread started by onResponse or showDialog. It renders pendingData and, when
     * renderPage returns 1, files the new page into pageStack by one of two policies depending on
     * whether the history is full. It then restores the soft keys, clears currentRequest.dirty and
     * allows tickProgress to switch screens again.
     */
    public final void run() {
        int removeIndex;
        if (1 == this.renderPage(this.pendingData)) {
            String sb = (new StringBuffer("before_add_pageStack.Size: ")).append(this.pageStack.size()).append(" | ").append(this.pageStack).toString();
            sb = (new StringBuffer("curPageId : ")).append(currentPageId).toString();
            try {
                // History has room and this is not the first-run notice, so the new page can be
                // added without evicting anything.
                if (this.pendingData != null && this.pageStack.size() < maxPages && !firstRun) {
                    ResponseData shownPage = null;
                    if (this.pageStack != null && currentPageId >= 0 && currentPageId < this.pageStack.size()) {
                        shownPage = (ResponseData)this.pageStack.elementAt(currentPageId);
                    }

                    this.currentPage = new ResponseData(this.pendingData, pageIdCounter++, currentRequest);
                    // The refresh menu item marks the shown page loaded, so its reply replaces
                    // that entry in place instead of growing the history.
                    if (shownPage != null && shownPage.loaded && currentPageId >= 0) {
                        shownPage.loaded = false;
                        this.pageStack.removeElementAt(currentPageId);
                        this.pageStack.insertElementAt(this.currentPage, currentPageId);
                        sb = (new StringBuffer("--刷新页面(")).append(currentPageId).append(")").toString();
                    } else if (!currentRequest.dirty && currentPageId < this.pageStack.size()) {
                        sb = (new StringBuffer("---within_Max_Size-1-curPageId: ")).append(currentPageId).append(" | ").append(this.pageStack).toString();
                        if (currentPageId < this.pageStack.size() - 1) {
                            sb = (new StringBuffer("---within_Max_Size-2-curPageId: ")).append(currentPageId).append(" | ").append(this.pageStack).toString();
                            this.pageStack.insertElementAt(this.currentPage, ++currentPageId);
                            sb = (new StringBuffer("--addElement(")).append(currentPageId).append(")").toString();
                        } else if (currentPageId == this.pageStack.size() - 1) {
                            sb = (new StringBuffer("---within_Max_Size-3-curPageId: ")).append(currentPageId).append(" | ").append(this.pageStack).toString();
                            this.pageStack.addElement(this.currentPage);
                            ++currentPageId;
                        }
                    }
                } else if (this.pendingData != null && this.pageStack.size() >= maxPages && currentPageId >= 0 && !firstRun) {
                    ResponseData shownPage = null;
                    if (this.pageStack != null && currentPageId >= 0 && currentPageId < this.pageStack.size()) {
                        shownPage = (ResponseData)this.pageStack.elementAt(currentPageId);
                    }

                    this.currentPage = new ResponseData(this.pendingData, pageIdCounter++, currentRequest);
                    if (shownPage != null && shownPage.loaded && currentPageId >= 0) {
                        shownPage.loaded = false;
                        this.pageStack.removeElementAt(currentPageId);
                        this.pageStack.insertElementAt(this.currentPage, currentPageId);
                        sb = (new StringBuffer("--刷新页面(")).append(currentPageId).append(")").toString();
                    } else if (!currentRequest.dirty && currentPageId < this.pageStack.size()) {
                        if (currentPageId < this.pageStack.size() - 1 && currentPageId >= 0) {
                            // removeElementAt shifts later entries left, so removing at a fixed
                            // index repeats until the size equals currentPageId + 1. With 10 pages
                            // and currentPageId 4, five entries go, the append makes 6 and
                            // currentPageId becomes 5.
                            removeIndex = currentPageId + 1;
                            sb = (new StringBuffer("--before delete pagestack: ")).append(this.pageStack).toString();

                            while(removeIndex < this.pageStack.size()) {
                                this.pageStack.removeElementAt(removeIndex);
                            }

                            sb = (new StringBuffer("--after delete pagestack: ")).append(this.pageStack).toString();
                            this.pageStack.addElement(this.currentPage);
                            ++currentPageId;
                            sb = (new StringBuffer("--after add pagestack: ")).append(this.pageStack).toString();
                        } else if (currentPageId == this.pageStack.size() - 1) {
                            // Removing index 0 and appending keeps the size at maxPages, and
                            // currentPageId stays at the last slot: 9 before and after for 10
                            // pages.
                            this.pageStack.removeElementAt(0);
                            this.pageStack.addElement(this.currentPage);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // On the first run the left key becomes 8 (confirm) and the right 7 (blank); afterwards
        // the left key reopens the menu and the right is blank on the default site or back
        // elsewhere.
        if (transitionState == 0) {
            if (firstRun) {
                this.setMenuState(8, 7);
                firstRun = false;
            } else {
                byte rightKey = (byte) (isDefaultSite() ? 7 : 6);
                this.setMenuState(0, rightKey);
            }

            if (hideStatus) {
                hideStatus = false;
            }
        }

        // Cleared after every render so the next paint and tickProgress see the request as
        // finished.
        currentRequest.dirty = false;
        canRepaint = true;
        String sb = (new StringBuffer("after_add_pageStack.Size: ")).append(this.pageStack.size()).append(" | ").append(this.pageStack).toString();
        sb = (new StringBuffer("curPageId : ")).append(currentPageId).toString();
    }

    /**
     * Resets every PageLayout counter and the title, then builds the page from the tables. It
     * returns 1 when the caller should keep pendingData as a history page and 0 otherwise. A null
     * table array, a failed build or any exception ends in showNetError, which renders an error
     * page through the same path.
     */
    private int renderPage(Hashtable[] tables) {
        try {
            if (tables != null) {
                if (this.listView != null) {
                    this.listView.clear(false);
                    this.listView.cursorX = 0;
                    this.listView.cursorY = 0;
                    this.listView.viewTop = 0;
                    this.listView.lineCount = 0;
                    this.listView.entryCount = 0;
                    this.listView.itemCount = 0;
                    this.listView.actionCount = 0;
                    this.listView.focusIndex = 0;
                    this.listView.scrollIndex = 0;
                    this.listView.maxVisible = 0;
                    this.listView.overflow = false;
                    this.listView.lineHeight = 0;
                    titleText = "";
                    this.rendered = this.listView.build(tables, (byte) 0);
                }

                if (this.rendered) {
                    String sb = (new StringBuffer("--渲染完毕--")).append(currentRequest).toString();
                    // The first-run notice returns 1 without touching the request flags; run still
                    // skips storing it because firstRun is true at that point.
                    if (firstRun) {
                        netState = 0;
                        return 1;
                    }

                    forumPending = false;
                    if (reconnecting) {
                        reconnecting = false;
                    }

                    // Layout 6 is the login page; once it has rendered, the queued action is sent
                    // with the arguments saved in params, and 0 keeps the login page out of the
                    // history.
                    if (currentRequest.layout == 6) {
                        if (pendingAction == 1) {
                            this.requestLogin();
                            return 0;
                        }

                        if (pendingAction == 2) {
                            // params holds gameid and cpid as Integer objects, hence toString
                            // before parseInt; a missing key makes get return null and the
                            // exception ends in the error page.
                            this.requestCoinPay(this.params.get("coincount").toString(), this.params.get("goodsid").toString(), Integer.parseInt(this.params.get("gameid").toString()), Integer.parseInt(this.params.get("cpid").toString()));
                            return 0;
                        }

                        if (pendingAction == 3) {
                            this.requestCheckin(this.params.get("goodsid").toString(), this.params.get("qdcount").toString(), Integer.parseInt(this.params.get("gameid").toString()), Integer.parseInt(this.params.get("cpid").toString()));
                            return 0;
                        }

                        if (pendingAction == 4) {
                            this.requestScorePost(this.params.get("_score").toString(), this.params.get("_curgateid").toString(), this.params.get("_curgatedesc").toString(), this.params.get("_allgatenum").toString(), Integer.parseInt(this.params.get("gameid").toString()), Integer.parseInt(this.params.get("cpid").toString()));
                            return 0;
                        }

                        if (pendingAction == 5) {
                            this.requestGameDetail(Integer.parseInt(this.params.get("gameid").toString()), Integer.parseInt(this.params.get("cpid").toString()));
                            return 0;
                        }

                        if (pendingAction == 6) {
                            this.requestCreditPage(Integer.parseInt(this.params.get("gameid").toString()), Integer.parseInt(this.params.get("cpid").toString()));
                        }

                        return 0;
                    }

                    // A rendered page counts for history only when it came with parsed data.
                    if (this.pendingData != null && this.pendingData.length > 0 && !forumPending) {
                        return 1;
                    }

                    return 0;
                }
            }
        } catch (Exception e) {
        }

        this.showNetError(null);
        this.menuMode = 0;
        return 0;
    }

    /**
     * Adds the default font's charWidth for each character, so "AB" with widths 6 and 7 gives 13.
     * A character whose width lookup throws adds nothing, and null or empty text returns -1, which
     * callers that add padding turn into a small width.
     */
    static int measureText(String text) {
        if (text != null && !text.equals("")) {
            int totalWidth = 0;

            for (int index = 0; index < text.length(); ++index) {
                try {
                    totalWidth += ForumUtils.defaultFont.charWidth(text.charAt(index));
                } catch (Exception e) {
                }
            }

            return totalWidth;
        } else {
            return -1;
        }
    }

    /**
     * Takes logical key codes: 1 and 2 move up and down, 3 and 4 pass other directions to the same
     * navigation methods, 5 selects, 6 is the left soft key and 7 the right. Codes 1 to 5 act on
     * the page when menuMode is 0 and on the menu otherwise; code 0 is ignored.
     */
    final void handleKey(int keyCode) {
        if (keyCode != 0) {
            switch (keyCode) {
                case 1:
                    switch (this.menuMode) {
                        case 0:
                            this.listView.navigateUp(0);
                            return;
                        case 1:
                            // Moving up from the top row wraps: index 0 becomes the item count and
                            // the decrement lands on the last row, 5.
                            if (this.menuIndex <= 0) {
                                this.menuIndex = this.menuItems.length;
                            }

                            --this.menuIndex;
                            return;
                        default:
                            return;
                    }
                case 2:
                    switch (this.menuMode) {
                        case 0:
                            this.listView.navigateDown(1);
                            return;
                        case 1:
                            // Moving down from the last row wraps to row 0.
                            if (this.menuIndex + 1 >= this.menuItems.length) {
                                this.menuIndex = 0;
                            } else {
                                ++this.menuIndex;
                            }

                            return;
                        default:
                            return;
                    }
                case 3:
                    if (this.menuMode == 0) {
                        this.listView.navigateUp(2);
                        return;
                    }
                    break;
                case 4:
                    if (this.menuMode == 0) {
                        this.listView.navigateDown(3);
                        return;
                    }
                    break;
                case 5:
                    if (this.menuMode == 0) {
                        PageLayout layout = this.listView;
                        // Takes the focused action, or null when the page has none, which dispatch
                        // ignores.
                        ScreenData item = layout.actions.size() <= 0 ? null : (ScreenData)layout.actions.elementAt(layout.focusIndex);
                        this.dispatch(item);
                        return;
                    }
                    // With the menu open, select acts as the left soft key and runs the
                    // highlighted menu row.
                    this.handleKey(6);
                    break;
                case 6:
                case 7:
                    // Soft keys act on menus and pages only while idle; during a connection the
                    // branch below handles cancelling.
                    if (netState == 0) {
                        if (keyCode == 6) {
                            switch (this.leftState) {
                                case 0:
                                    // Opens the menu at the top row; the soft keys become select
                                    // (1) and cancel (4).
                                    this.menuIndex = 0;
                                    this.menuMode = 1;
                                    this.setMenuState(1, 4);
                                    break;
                                case 1:
                                    this.menuMode = 0;
                                    switch (this.menuIndex) {
                                        case 0:
                                            // Asks releaseAndExit to blank respCode and msg before
                                            // it saves the settings.
                                            this.clearResponse = true;
                                            this.releaseAndExit();
                                            return;
                                        case 1:
                                            this.requestLogin();
                                            this.menuMode = 0;
                                            byte rightKey = (byte) (isDefaultSite() ? 3 : 6);
                                            this.setMenuState(0, rightKey);
                                            return;
                                        case 2:
                                            // Marks the shown page loaded so run replaces it in
                                            // place, and resends the request that produced it with
                                            // rebuilt attributes.
                                            if (this.pageStack != null && currentPageId >= 0 && currentPageId < this.pageStack.size()) {
                                                ResponseData tmp = (ResponseData)this.pageStack.elementAt(currentPageId);
                                                tmp.loaded = true;
                                                currentRequest = tmp.callback;
                                            }

                                            ScreenData request = currentRequest;
                                            if (request != null) {
                                                request.buildAttributes();
                                                byte[] buffer = encodePacket(request);
                                                this.startSend(buffer, 1);
                                            }

                                            this.menuMode = 0;
                                            rightKey = (byte) (isDefaultSite() ? 3 : 6);
                                            this.setMenuState(0, rightKey);
                                            return;
                                        case 3:
                                            String sb = (new StringBuffer("---curPageId-in_Forward:--")).append(currentPageId).append(" | ").append(this.pageStack).toString();
                                            // Forward re-renders the next stored page from its
                                            // saved tables without any network traffic; the index
                                            // advances before rendering.
                                            if (this.pageStack != null && currentPageId < this.pageStack.size() - 1 && this.pageStack.elementAt(currentPageId + 1) != null) {
                                                ResponseData pageTmp = (ResponseData)this.pageStack.elementAt(currentPageId + 1);
                                                ++currentPageId;
                                                if (pageTmp != null) {
                                                    sb = (new StringBuffer("--pageTmp in forward--")).append(pageTmp).toString();
                                                    this.renderPage(pageTmp.tables);
                                                }
                                            }

                                            this.menuMode = 0;
                                            rightKey = (byte) (isDefaultSite() ? 3 : 6);
                                            this.setMenuState(0, rightKey);
                                            return;
                                        case 4:
                                            // Besides the image cache, the history is cut down to
                                            // the shown page, which becomes index 0.
                                            ForumUtils.clearImageCache();
                                            if (this.pageStack != null && this.pageStack.size() > 0 && currentPageId >= 0) {
                                                ResponseData tmp1 = (ResponseData)this.pageStack.elementAt(currentPageId);
                                                this.pageStack.removeAllElements();
                                                this.pageStack.addElement(tmp1);
                                                currentPageId = 0;
                                            }

                                            String sb1 = (new StringBuffer("afetr clear pageStack= ")).append(this.pageStack).toString();
                                            this.menuMode = 0;
                                            rightKey = (byte) (isDefaultSite() ? 3 : 6);
                                            this.setMenuState(0, rightKey);
                                            return;
                                        case 5:
                                            // Logout forgets the history and the session keys
                                            // _uuid, _sid and _uid, saves the settings, then sends
                                            // a layout 10 request. settings is read only when
                                            // GameController.core is set; otherwise null is passed
                                            // to serializeTable.
                                            ScreenData logout = new ScreenData();
                                            requestHistory.removeAllElements();
                                            logout.type = 0;
                                            Hashtable settings = null;
                                            if (GameController.core != null) {
                                                settings = AppContext.settings;
                                            }

                                            if (settings != null && settings.get("_uuid") != null) {
                                                settings.remove("_uuid");
                                            }

                                            if (settings != null && settings.get("_sid") != null) {
                                                settings.remove("_sid");
                                            }

                                            if (settings != null && settings.get("_uid") != null) {
                                                settings.remove("_uid");
                                            }

                                            ForumUtils.saveSettings(ForumUtils.serializeTable(settings));
                                            logout.layout = 10;

                                            try {
                                                this.dispatch(logout);
                                            } catch (Exception e) {
                                            }

                                            this.menuMode = 0;
                                            rightKey = (byte) (isDefaultSite() ? 3 : 6);
                                            this.setMenuState(0, rightKey);
                                    }
                                    break;
                                case 8:
                                    // Confirming the first-run notice sends the request saved by
                                    // the first dispatch; firstRun is false by now, so it goes
                                    // over the network. hideStatus keeps the status line blank
                                    // meanwhile.
                                    hideStatus = true;

                                    try {
                                        this.dispatch(currentRequest);
                                        AppContext.menuView = new MainCanvas();
                                    } catch (Exception e) {
                                    }
                            }
                        } else if (keyCode == 7) {
                            switch (this.rightState) {
                                case 3:
                                    this.releaseAndExit();
                                    break;
                                case 4:
                                    this.menuMode = 0;
                                    byte rightKey = (byte) (isDefaultSite() ? 3 : 6);
                                    this.setMenuState(0, rightKey);
                                    break;
                                case 6:
                                    // Back re-renders the previous stored page when one exists and
                                    // moves the index down, so currentPageId 2 shows page 1; with
                                    // nothing earlier, the right key goes blank and the canvas
                                    // repaints.
                                    int historySize = requestHistory.size();
                                    String sb2 = (new StringBuffer("curPageId = ")).append(currentPageId).toString();
                                    sb2 = (new StringBuffer("pageStack.Size = ")).append(this.pageStack.size()).toString();
                                    sb2 = (new StringBuffer("pageStack = ")).append(this.pageStack).toString();
                                    historySize = requestHistory.size();
                                    if (this.pageStack != null && this.pageStack.size() >= 1 && currentPageId > 0 && currentPageId < this.pageStack.size()) {
                                        ResponseData pageTmp1 = (ResponseData)this.pageStack.elementAt(currentPageId - 1);
                                        String sb3 = (new StringBuffer("pageTmp= ")).append(pageTmp1).toString();
                                        if (this.pageStack.elementAt(currentPageId - 1) != null && pageTmp1 != null) {
                                            this.renderPage(pageTmp1.tables);
                                            --currentPageId;
                                        }

                                        return;
                                    }

                                    this.setMenuState(0, 7);
                                    this.refreshScreen();
                            }
                        }
                    } else if (netState == 1 || netState == 2) {
                        if (keyCode == 6) {
                            // The static cancelled flag tells the downloader to stop. The error
                            // page is shown, and the history entry at currentPageId is removed
                            // with the index moved back; with no valid entry only the soft keys
                            // are reset.
                            HttpDownloader.cancelled = true;
                            this.showError("连接已经取消，请后退或者从菜单返回游戏！");
                            this.menuMode = 0;
                            if (this.pageStack == null || currentPageId < 0 || currentPageId >= this.pageStack.size()) {
                                this.setMenuState(0, 7);
                            } else {
                                this.pageStack.removeElementAt(currentPageId);
                                --currentPageId;
                            }
                        }

                        netState = 0;
                        this.menuMode = 0;
                    }
            }

        }
    }

    /**
     * Routes a selected item by its type. Types 0, 3, 6 and 11 become a network request, 1 and 2
     * open a TextBox, and 9 leaves the browser. While firstRun is set nothing is sent: the item is
     * kept as currentRequest and a local notice page is shown instead.
     */
    public final void dispatch(ScreenData item) {
        if (firstRun) {
            currentRequest = item;
            // Local pages use the same table shape as parsed replies: each Hashtable has a "tpp"
            // kind and, for text, a "va" value, with "newline" entries between.
            Hashtable[] warningTables = new Hashtable[]{new Hashtable(), null, null};
            warningTables[1] = new Hashtable();
            warningTables[2] = new Hashtable();
            warningTables[0].put("tpp", "text");
            warningTables[0].put("va", "温馨小提示:");
            warningTables[1].put("tpp", "newline");
            warningTables[2].put("tpp", "text");
            warningTables[2].put("va", "      如果您在游戏中碰到系统频繁出现是否需要网络连接的问题，请打开您的手机上的:程序管理-选择当前游戏，点击选择-设置，然后把网络和连接功能两个选项设置为:第一次询问，即可解决.");
            this.showDialog(warningTables);
        } else {
            if (item != null) {
                netState = 1;
                byte[] packet;
                switch (item.type) {
                    case 0:
                    case 3:
                    case 6:
                    case 11:
                        // Type 3 needs text entered first; without it the request is dropped and
                        // the state returns to idle.
                        if (item.type == 3 && inputText.equals("")) {
                            netState = 0;
                            return;
                        }

                        if (!item.href.equals("")) {
                            // An absolute href is opened by the platform outside the browser, so
                            // nothing is sent and no history changes.
                            if (item.href.startsWith("http")) {
                                ForumUtils.openUrl(item.href);
                                netState = 0;
                                return;
                            }

                            // A relative href is sent with the item's attributes as they stand;
                            // the url and plain branches rebuild them first. Each branch pushes
                            // the old request to history unless the new one is type 11.
                            packet = encodePacket(item);
                            if (currentRequest != null && item.type != 11) {
                                requestHistory.addElement(currentRequest);
                            }

                            currentRequest = item;
                            this.startSend(packet, 0);
                        } else if (!item.url.equals("")) {
                            // Layout 4095 on a url item means leaving the browser instead of
                            // loading a page.
                            if (item.layout == 4095) {
                                netState = 0;
                                this.releaseAndExit();
                                return;
                            }

                            item.buildAttributes();
                            packet = encodePacket(item);
                            if (currentRequest != null && item.type != 11) {
                                requestHistory.addElement(currentRequest);
                            }

                            currentRequest = item;
                            this.startSend(packet, 0);
                        } else {
                            item.buildAttributes();
                            packet = encodePacket(item);
                            if (currentRequest != null && item.type != 11) {
                                requestHistory.addElement(currentRequest);
                            }

                            currentRequest = item;
                            this.startSend(packet, 0);
                        }
                        break;
                    case 1:
                    case 2:
                        // Type 2 opens a password box of at most 16 characters with an empty
                        // start. Type 1 starts from the field's text and maxLength and is numeric
                        // when the current request has layout 1. The current screen is saved so
                        // commandAction can return to it.
                        this.inputSpec = (TextInputField)item.widget;
                        String label = this.inputSpec.label;
                        String text = this.inputSpec.text;
                        String title;
                        if (item.type == 2) {
                            title = label.equals("_pwd") ? "输入QQ密码" : label;
                            this.inputBox = new TextBox(title, "", 16, TextField.PASSWORD);
                            this.inputBox.setConstraints(TextField.PASSWORD);
                        } else {
                            title = label.equals("_uin") ? "输入QQ号" : label;
                            this.inputBox = new TextBox(title, text, this.inputSpec.maxLength, currentRequest.layout == 1 ? TextField.NUMERIC : TextField.ANY);
                        }

                        this.inputBox.addCommand(okCommand);
                        this.inputBox.addCommand(backCommand);
                        this.inputBox.setCommandListener(this);
                        this.previousScreen = this.display.getCurrent();
                        this.display.setCurrent(this.inputBox);
                        // Back to idle, since opening the TextBox sends nothing.
                        netState = 0;
                        byte rightKey = (byte) (isDefaultSite() ? 3 : 6);
                        this.setMenuState(0, rightKey);
                        break;
                    case 9:
                        this.releaseAndExit();
                }

            }
        }
    }

    /**
     * Without session keys, and unless the login page has already been requested, this sends a
     * login page request (layout 6) and keeps the payment arguments in params for renderPage to
     * replay. Otherwise it sends layout 14 with _uid, _sid and _pwd from the settings, each empty
     * when absent, plus coincount and goodsid.
     */
    public final void requestCoinPay(String coinCount, String goodsId, int gameId, int cpId) {
        ScreenData request = new ScreenData();
        request.type = 0;
        requestHistory.removeAllElements();
        boolean loggedIn = true;
        // Counts as logged in when both _uuid and _sid are stored, or when the login page is
        // already queued even if they are missing.
        if ((!AppContext.settings.containsKey("_uuid") || !AppContext.settings.containsKey("_sid")) && !loginQueued) {
            loggedIn = false;
        }

        if (loggedIn) {
            request.attributes = new Hashtable();
            if (AppContext.settings.get("_uid") == null) {
                request.attributes.put("_uid", "");
            } else {
                request.attributes.put("_uid", AppContext.settings.get("_uid"));
            }

            if (AppContext.settings.get("_sid") == null) {
                request.attributes.put("_sid", "");
            } else {
                request.attributes.put("_sid", AppContext.settings.get("_sid"));
            }

            if (AppContext.settings.get("_pwd") == null) {
                request.attributes.put("_pwd", "");
            } else {
                request.attributes.put("_pwd", AppContext.settings.get("_pwd"));
            }

            request.attributes.put("coincount", coinCount);
            request.attributes.put("goodsid", goodsId);
            // Passes the game and cp ids to GameController with an empty third argument before the
            // request goes out.
            GameController.setConfig(gameId, cpId, "");
            request.layout = 14;
        } else {
            request.layout = 6;
            this.params.put("coincount", coinCount);
            this.params.put("goodsid", goodsId);
            this.params.put("gameid", new Integer(gameId));
            this.params.put("cpid", new Integer(cpId));
            loginQueued = true;
        }

        this.dispatch(request);
    }

    /**
     * Same login-or-send pattern as requestCoinPay, using layout 11, _uid and _sid without _pwd,
     * and the four score fields. It returns true whatever happens, and exceptions from dispatch
     * are swallowed.
     */
    public final boolean requestScorePost(String score, String curGateId, String curGateDesc, String allGateNum, int gameId, int cpId) {
        ScreenData request = new ScreenData();
        request.type = 0;
        requestHistory.removeAllElements();
        boolean loggedIn = true;
        if ((!AppContext.settings.containsKey("_uuid") || !AppContext.settings.containsKey("_sid")) && !loginQueued) {
            loggedIn = false;
        }

        if (loggedIn) {
            request.attributes = new Hashtable();
            if (AppContext.settings.get("_uid") == null) {
                request.attributes.put("_uid", "");
            } else {
                request.attributes.put("_uid", AppContext.settings.get("_uid"));
            }

            if (AppContext.settings.get("_sid") == null) {
                request.attributes.put("_sid", "");
            } else {
                request.attributes.put("_sid", AppContext.settings.get("_sid"));
            }

            request.attributes.put("_score", score);
            request.attributes.put("_curgateid", curGateId);
            request.attributes.put("_curgatedesc", curGateDesc);
            request.attributes.put("_allgatenum", allGateNum);
            GameController.setConfig(gameId, cpId, "");
            request.layout = 11;
        } else {
            request.layout = 6;
            this.params.put("_score", score);
            this.params.put("_curgateid", curGateId);
            this.params.put("_curgatedesc", curGateDesc);
            this.params.put("_allgatenum", allGateNum);
            this.params.put("gameid", new Integer(gameId));
            this.params.put("cpid", new Integer(cpId));
            loginQueued = true;
        }

        try {
            this.dispatch(request);
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Chooses between the exit and back right keys; returns false when no request has been made.
     */
    private static boolean isDefaultSite() {
        if (currentRequest != null) {
            return currentRequest.url == "http://wap.portal.example";
        } else {
            return false;
        }
    }

    /**
     * Same login-or-send pattern as requestCoinPay with layout 15 and the goodsid and qdcount
     * fields.
     */
    public final void requestCheckin(String goodsId, String qdCount, int gameId, int cpId) {
        ScreenData request = new ScreenData();
        request.type = 0;
        requestHistory.removeAllElements();
        boolean loggedIn = true;
        if ((!AppContext.settings.containsKey("_uuid") || !AppContext.settings.containsKey("_sid")) && !loginQueued) {
            loggedIn = false;
        }

        if (loggedIn) {
            request.attributes = new Hashtable();
            if (AppContext.settings.get("_uid") == null) {
                request.attributes.put("_uid", "");
            } else {
                request.attributes.put("_uid", AppContext.settings.get("_uid"));
            }

            if (AppContext.settings.get("_sid") == null) {
                request.attributes.put("_sid", "");
            } else {
                request.attributes.put("_sid", AppContext.settings.get("_sid"));
            }

            if (AppContext.settings.get("_pwd") == null) {
                request.attributes.put("_pwd", "");
            } else {
                request.attributes.put("_pwd", AppContext.settings.get("_pwd"));
            }

            request.attributes.put("goodsid", goodsId);
            request.attributes.put("qdcount", qdCount);
            GameController.setConfig(gameId, cpId, "");
            request.layout = 15;
        } else {
            request.layout = 6;
            this.params.put("qdcount", qdCount);
            this.params.put("goodsid", goodsId);
            this.params.put("gameid", new Integer(gameId));
            this.params.put("cpid", new Integer(cpId));
            loginQueued = true;
        }

        this.dispatch(request);
    }

    /**
     * Repaints only while the browser canvas exists and the display is showing something other
     * than the game's displayable. With phase 1 or 2 only the progress strip is redrawn: for a 240
     * by 320 screen, rowHeight 14 and progressWidth 8 it is x 70, y 303, 170 wide. Other positive
     * phases repaint nothing.
     */
    public final void refreshScreen() {
        if (AppContext.menuView != null) {
            Canvas canvasRef;
            if (this.display != null && this.display.getCurrent() != null && AppContext.currentDisplayable != null && this.display.getCurrent() != AppContext.currentDisplayable) {
                if (phase <= 0) {
                    canvasRef = (Canvas)AppContext.menuView;
                    canvasRef.repaint();
                } else {
                    if (phase != 1 && phase != 2) {
                        return;
                    }

                    canvasRef = (Canvas)AppContext.menuView;
                    canvasRef.repaint(this.width / 3 - 10, this.height - this.rowHeight / 2 - this.progressWidth - 2, (this.width / 3 << 1) + 10, ForumUtils.defaultFont.getHeight());
                }

            }
        }
    }

    /**
     * Draws the background, the title bar and the page items clipped to the area left of the
     * scroll bar, then the bottom bar with either connection progress or soft keys and the popup
     * menu.
     */
    final void paintScreen(Graphics graphics) {
        graphics.setFont(ForumUtils.defaultFont);
        int menuWidth = 0;
        int menuHeight = 0;
        graphics.setColor(AppContext.buttonColor);
        graphics.fillRect(0, 0, this.width, this.height);
        if (this.listView != null) {
            PageLayout layout = this.listView;
            graphics.setColor(AppContext.buttonColor);
            graphics.fillRect(0, 0, layout.width, layout.height);
            graphics.setColor(AppContext.disabledColor);
            graphics.fillRect(0, 0, layout.width, layout.app.titleHeight);
            graphics.setColor(AppContext.hoverColor);
            graphics.drawString(titleText, layout.width / 2, 2, Graphics.HCENTER | Graphics.TOP);
            graphics.setClip(0, layout.contentTop, layout.scrollBarX - 2, layout.pageHeight);
            // viewTop is the y of the first visible line, so items draw at their y minus viewTop
            // plus contentTop.
            layout.viewTop = layout.lineStarts.size() > 0 ? layout.lineY(layout.scrollIndex, 0) : 0;
            layout.maxVisible = 0;

            // Skips items before the scroll position and stops at the first one starting below the
            // page; maxVisible ends as the slot of the last drawn item.
            for (int index = 0; index < layout.itemCount; ++index) {
                Widget element = layout.getItem(index);
                if (element != null && element.slot >= layout.scrollIndex) {
                    if (element.y - layout.viewTop > layout.pageHeight) {
                        break;
                    }

                    element.paint(element.y - layout.viewTop + layout.contentTop, layout.focusIndex, graphics);
                    layout.maxVisible = element.slot;
                }
            }

            if (layout.overflow) {
                // Track and thumb are drawn only for overflowing pages. With viewTop 50, cursorY
                // 450, pageHeight 250, a 200-pixel track and a 40-pixel thumb, the offset is 50 *
                // 10000 / 200 * 160 / 10000 = 40.
                graphics.setClip(layout.scrollBarX, layout.scrollBarY, layout.scrollBarWidth, layout.scrollBarHeight);
                // thumb position, scaled by 10000 to keep integer precision
                int thumbOffset = layout.viewTop * 10000 / (layout.cursorY - layout.pageHeight) * (layout.scrollBarHeight - layout.thumbHeight) / 10000;
                graphics.setColor(AppContext.scrollTrackColor);
                graphics.fillRect(layout.scrollBarX, layout.scrollBarY, layout.scrollBarWidth, layout.scrollBarHeight);
                graphics.setColor(0);
                graphics.fillRect(layout.scrollBarX, layout.scrollBarY, 1, layout.scrollBarHeight);
                graphics.setColor(AppContext.scrollThumbColor);
                graphics.fillRect(layout.scrollBarX + 2, layout.scrollBarY + 1 + thumbOffset, layout.thumbWidth, layout.thumbHeight);
            }
        }

        // Resets the clip so the bottom bar can draw across the full width.
        graphics.setClip(0, 0, this.width, this.height);
        int barWidth = this.width;
        int barHeight = this.rowHeight;
        int barTop = this.height - barHeight;
        graphics.setColor(AppContext.disabledColor);
        graphics.fillRect(0, barTop, barWidth, barHeight);
        graphics.setColor(AppContext.hoverColor);
        // While connecting, the bar grows with progress. Steps 0 and 1 print the raw step, later
        // steps print (progress + 1) * 7 + 2, so step 5 shows 44%; step 13 gives exactly 100 and
        // step 14 gives 107, which is printed as 100%.
        if (netState != 0) {
            String statusText = null;
            graphics.setColor(AppContext.lineColor);
            if (progress <= 14) {
                graphics.fillRect(this.width / 3 - 10, this.height - this.rowHeight / 2 - this.progressWidth - 2, progress * this.progressWidth, ForumUtils.defaultFont.getHeight());
            }

            graphics.setColor(AppContext.hoverColor);
            String progressText;
            if (progress < 2) {
                progressText = (new StringBuffer("连接中...")).append(progress).append("%").toString();
                graphics.drawString(progressText, this.width / 3 + 42, barTop + 2, Graphics.HCENTER | Graphics.TOP);
            } else if ((progress + 1) * 7 + 2 > 100) {
                progressText = "连接中...100%";
                graphics.drawString(progressText, this.width / 3 + 42, barTop + 2, Graphics.HCENTER | Graphics.TOP);
            } else {
                progressText = (new StringBuffer("连接中...")).append((progress + 1) * 7 + 2).append("%").toString();
                graphics.drawString(progressText, this.width / 3 + 42, barTop + 2, Graphics.HCENTER | Graphics.TOP);
            }

            graphics.setColor(AppContext.hoverColor);
            graphics.drawString(softKeyLabels[4], 5, barTop + 2, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(AppContext.shadowColor);
            // The status line depends on the layout of the current request; the login page or a
            // dirty request shows the general connecting message.
            if (currentRequest.layout != 6 && !currentRequest.dirty) {
                if (currentRequest.layout == 10 && forumPending) {
                    statusText = "正在进入论坛...";
                } else if (currentRequest.layout == 11) {
                    statusText = "正在上传积分...";
                } else if (currentRequest.layout == 12 && forumPending) {
                    statusText = "正在进入积分页面...";
                } else if (currentRequest.layout == 14) {
                    statusText = "正在请求金豆支付...";
                } else if (currentRequest.layout == 15) {
                    statusText = "正在请求Q币支付...";
                }
            } else {
                statusText = "正在连接中，请稍后......";
            }

            if (statusText != null && !hideStatus) {
                graphics.drawString(statusText, barWidth >> 1, barTop >> 1, Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            // The right label is right-aligned using its width plus 10 pixels of padding; the left
            // label sits at x 5.
            int rightLabelWidth = measureText(softKeyLabels[this.rightState]) + 10;
            measureText(softKeyLabels[this.leftState]);
            graphics.drawString(softKeyLabels[this.leftState], 5, barTop + 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(softKeyLabels[this.rightState], barWidth - rightLabelWidth + 5, barTop + 2, Graphics.TOP | Graphics.LEFT);
            if (this.menuMode == 1 || this.menuMode == 2) {
                // The menu is as wide as the second item plus 8 and has one rowHeight per item,
                // and sits just above the bottom bar.
                menuWidth = measureText(this.menuItems[1]) + 8;
                menuHeight = (this.lineHeight + 2) * this.menuItems.length;
                this.drawMenu(graphics, menuWidth, menuHeight, 0, barTop - (menuHeight + 2), this.menuItems, this.menuIndex);
            }
        }

    }

    /**
     * With neither href nor url it returns baseUrl or the default prefix. Otherwise href is
     * preferred over url and appended to the fixed prefix.
     */
    public static String buildUrl() {
        if (currentRequest.href.equals("") && currentRequest.url.equals("")) {
            return baseUrl != null && !baseUrl.equals("") ? baseUrl : "http://wap.portal.example";
        } else {
            String path = currentRequest.href.equals("") ? currentRequest.url : currentRequest.href;
            return (new StringBuffer("http://wap.portal.example")).append(path).toString();
        }
    }

    /**
     * Closes the menu and blanks both soft keys (label 7), then sends on a new HttpRequestTask
     * thread, which calls back into this screen. A null packet uses the constructor without a
     * buffer.
     */
    private void startSend(byte[] buffer, int mode) {
        this.menuMode = 0;
        this.setMenuState(7, 7);
        Thread worker;
        if (buffer != null) {
            worker = new Thread(new HttpRequestTask(this, buffer, this));
            worker.start();
        } else {
            worker = new Thread(new HttpRequestTask(this, this));
            worker.start();
        }
    }

    /**
     * A failure to close, such as no open connection, is ignored; the shared request serial is
     * then incremented under this object's lock.
     */
    private void closeConnection() {
        try {
            HttpDownloader.activeConnection.close();
        } catch (Exception e) {}

        synchronized (this) {
            HttpDownloader.requestSerial++;
        }
    }

    /**
     * Drops the connection first, then shows reason, or the default network message when reason is
     * null.
     */
    public final void showError(String reason) {
        this.closeConnection();
        this.showNetError(reason);
    }

    /**
     * Entry point for a finished download. A null reply becomes the error page; otherwise the
     * bytes are parsed and run renders them on a new thread while netState is 2.
     */
    public final void onResponse(byte[] response) {
        netState = 2;
        this.pendingData = null;
        if (response == null) {
            this.showError(null);
        } else {
            this.pendingData = ForumUtils.parseXmlItems(response);
            Thread worker = new Thread(this);
            worker.start();
        }
    }

    /**
     * Shows locally built tables through the same run path as a server reply.
     */
    private void showDialog(Hashtable[] tables) {
        netState = 2;
        this.pendingData = null;
        this.pendingData = tables;
        Thread worker = new Thread(this);
        worker.start();
    }

    /**
     * Frames the request: marker byte 2, total length, short 100, int 1, selectedIndex,
     * screenState, status text with its short length, uuid with its short length, int 0, the
     * layout, the serialized attributes and end byte 3. The fixed parts come to 30 bytes, so a
     * 10-byte status, 36-byte uuid and 100-byte body give 176. It returns null for a null request,
     * a failed serialization or a length mismatch.
     */
    private static byte[] encodePacket(ScreenData request) {
        if (request == null) {
            return null;
        } else {
            byte[] body = ForumUtils.serializeTable(request.attributes);
            if (body == null) {
                return null;
            } else {
                byte[] statusBytes = ForumUtils.toUtf8Bytes(AppContext.statusText);
                int statusLength = statusBytes.length;
                // Status text is cut to 32 bytes, and only that many are copied, so the length
                // field and the copied bytes agree.
                if (statusLength > 32) {
                    statusLength = 32;
                }

                String uuid = "";
                if (AppContext.settings.containsKey("_uuid")) {
                    uuid = (String)AppContext.settings.get("_uuid");
                }

                byte[] uuidBytes = new byte[0];

                // Retries with the lower-case charset name; if both attempts throw, the uuid is
                // sent with length 0.
                try {
                    uuidBytes = uuid.getBytes("UTF-8");
                } catch (Exception e) {
                    try {
                        uuidBytes = uuid.getBytes("utf-8");
                    } catch (Exception e1) {
                    }
                }

                // 21-byte header, status, uuid with its length, reserved int, layout, body
                int contentLength = 29 + statusLength + uuidBytes.length + body.length;
                int total = contentLength + 1;
                short layout = request.layout;
                byte[] packet = new byte[total];
                int offset = 0;
                packet[offset++] = 2;
                ForumUtils.writeInt(packet, offset, total);
                offset += 4;
                ForumUtils.writeShort(packet, offset, (short)100);
                offset += 2;
                ForumUtils.writeInt(packet, offset, 1L);
                offset += 4;
                ForumUtils.writeInt(packet, offset, AppContext.selectedIndex);
                offset += 4;
                ForumUtils.writeInt(packet, offset, AppContext.screenState);
                offset += 4;
                ForumUtils.writeShort(packet, offset, (short)statusLength);
                offset += 2;
                ForumUtils.copyBytes(packet, offset, statusBytes, statusLength);
                offset += statusLength;
                ForumUtils.writeShort(packet, offset, (short)uuidBytes.length);
                offset += 2;
                ForumUtils.copyBytes(packet, offset, uuidBytes, uuidBytes.length);
                offset += uuidBytes.length;
                ForumUtils.writeInt(packet, offset, 0L);
                offset += 4;
                ForumUtils.writeShort(packet, offset, layout);
                offset += 2;
                ForumUtils.copyBytes(packet, offset, body, body.length);
                offset += body.length;
                packet[offset++] = 3;
                // offset must land exactly on total; any difference means the fields and the
                // length disagree, and null is returned instead of a malformed packet.
                return total != offset ? null : packet;
            }
        }
    }

    /**
     * Without a stored _uuid, and unless it is already queued, this requests the login page
     * (layout 6). Otherwise it sends the forum home (layout 10) with _uid and _sid added to the
     * request keys and marks the browser busy.
     */
    final void requestLogin() {
        ScreenData request = new ScreenData();
        request.type = 0;
        requestHistory.removeAllElements();
        if (!AppContext.settings.containsKey("_uuid") && !loginQueued) {
            request.layout = 6;
            loginQueued = true;
        } else {
            if (request.keys == null) {
                request.keys = new Vector();
            }

            if (!request.keys.contains("_uid")) {
                request.keys.addElement("_uid");
            }

            if (!request.keys.contains("_sid")) {
                request.keys.addElement("_sid");
            }

            request.layout = 10;
            busy = true;
        }

        this.dispatch(request);
    }

    /**
     * Same pattern as requestLogin with layout 19; the game and cp ids are kept in params for the
     * replay after login or passed to GameController when sending directly.
     */
    final void requestGameDetail(int gameId, int cpId) {
        ScreenData request = new ScreenData();
        request.type = 0;
        requestHistory.removeAllElements();
        if (!AppContext.settings.containsKey("_uuid") && !loginQueued) {
            request.layout = 6;
            loginQueued = true;
            this.params.put("gameid", new Integer(gameId));
            this.params.put("cpid", new Integer(cpId));
        } else {
            if (request.keys == null) {
                request.keys = new Vector();
            }

            if (!request.keys.contains("_uid")) {
                request.keys.addElement("_uid");
            }

            if (!request.keys.contains("_sid")) {
                request.keys.addElement("_sid");
            }

            request.layout = 19;
            GameController.setConfig(gameId, cpId, "");
            busy = true;
        }

        try {
            this.dispatch(request);
        } catch (Exception e) {
        }

    }

    /**
     * Same pattern as requestGameDetail with layout 12.
     */
    final void requestCreditPage(int gameId, int cpId) {
        ScreenData request = new ScreenData();
        request.type = 0;
        requestHistory.removeAllElements();
        if (!AppContext.settings.containsKey("_uuid") && !loginQueued) {
            request.layout = 6;
            loginQueued = true;
            this.params.put("gameid", new Integer(gameId));
            this.params.put("cpid", new Integer(cpId));
        } else {
            if (request.keys == null) {
                request.keys = new Vector();
            }

            if (!request.keys.contains("_uid")) {
                request.keys.addElement("_uid");
            }

            if (!request.keys.contains("_sid")) {
                request.keys.addElement("_sid");
            }

            request.layout = 12;
            GameController.setConfig(gameId, cpId, "");
            busy = true;
        }

        try {
            this.dispatch(request);
        } catch (Exception e) {
        }

    }

    /**
     * A null reason shows the two-line default network message split by a newline entry; otherwise
     * a single text item shows the reason. Either way it renders as an ordinary page through
     * showDialog and run.
     */
    private void showNetError(String reason) {
        Hashtable[] tables = null;
        if (reason == null) {
            tables = new Hashtable[]{new Hashtable(), null, null};
            tables[1] = new Hashtable();
            tables[2] = new Hashtable();
            tables[0].put("tpp", "text");
            tables[0].put("va", "尊敬的用户，可能由于网络问题，");
            tables[1].put("tpp", "newline");
            tables[2].put("tpp", "text");
            tables[2].put("va", "连接暂时中断，请重试!!");
        } else {
            tables = new Hashtable[1];
            tables[0] = new Hashtable();
            tables[0].put("tpp", "text");
            tables[0].put("va", reason);
        }

        this.showDialog(tables);
    }

    private void setMenuState(int left, int right) {
        this.leftState = left;
        this.rightState = right;
    }

    /**
     * Draws two offset outlines and a filled body for a shadow, a focus-coloured border, and then
     * each row at rowHeight spacing. With top 100, rowHeight 14 and row 2 selected, the highlight
     * starts at y 129.
     */
    private void drawMenu(Graphics graphics, int menuWidth, int menuHeight, int unused, int top, String[] items, int selected) {
        graphics.setColor(AppContext.inactiveColor);
        graphics.drawRect(1, top + 2, menuWidth - 3, menuHeight);
        graphics.drawRect(2, top + 3, menuWidth - 3, menuHeight);
        graphics.fillRect(0, top + 1, menuWidth - 2, menuHeight + 1);
        graphics.setColor(AppContext.focusColor);
        graphics.drawRect(0, top, menuWidth - 3, menuHeight + 1);

        for (int index = 0; index < items.length; ++index) {
            if (index == selected) {
                graphics.setColor(AppContext.cursorColor);
                graphics.fillRect(1, top + 1 + this.rowHeight * index, menuWidth - 4, this.rowHeight);
            }

            String label = items[index];
            graphics.setColor(AppContext.selectedColor);
            graphics.drawString(label, 3, top + 2 + this.rowHeight * index, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Does nothing while phase is 0 or less. Otherwise progress climbs one step per call until it
     * reaches 14. At 14, once the page has rendered, the request is no longer dirty, the canvas
     * exists and run has finished, the canvas is shown and phase, netState and progress go back to
     * 0.
     */
    public final void tickProgress() {
        if (phase <= 0) {
            return;
        }

        if (progress < 10 || progress >= 10 && progress < 14 && (phase == 1 || phase == 2 || progress <= 13)) {
            ++progress;
        }

        if (progress >= 14 && this.rendered && !currentRequest.dirty && AppContext.menuView != null && canRepaint) {
            AppContext.display.setCurrent(AppContext.menuView);
            phase = 0;
            netState = 0;
            progress = 0;
        }

    }

    /**
     * Leaves the browser: clears busy, blanks the response fields if asked, saves the settings and
     * tears down the view, history and connection. Exceptions during teardown are ignored so the
     * switch back to the game still happens.
     */
    final void releaseAndExit() {
        busy = false;
        if (this.clearResponse) {
            AppContext.settings.remove("respCode");
            AppContext.settings.remove("msg");
            AppContext.settings.put("respCode", "");
            AppContext.settings.put("msg", "");
            this.clearResponse = false;
        }

        ForumUtils.saveSettings(ForumUtils.serializeTable(AppContext.settings));

        try {
            this.listView.clear(true);
            this.listView = null;
            this.pendingData = null;
            this.previousScreen = null;
            this.inputBox = null;
            if (this.pageStack != null && this.pageStack.size() > 0) {
                this.pageStack.removeAllElements();
                currentPageId = -1;
            }

            this.closeConnection();
            AppContext.menuView = null;
        } catch (Exception e) {
        }

        // The ranking shows no browser screen, so the game may still be current. Setting it again
        // would hide it with no show to follow in the emulator, and the game would stop.
        if (this.display.getCurrent() != AppContext.currentDisplayable) {
            this.display.setCurrent(AppContext.currentDisplayable);
        }
    }

    /**
     * Lets run restore the soft keys again; the argument is not read.
     */
    static void resetTransition(byte ignored) {
        transitionState = 0;
    }

    /**
     * OK copies the entered text into the field and into inputText; OK and back both restore the
     * saved screen in full-screen mode and forget the field. Other commands are ignored.
     */
    public final void commandAction(Command command, Displayable current) {
        if (command == okCommand) {
            if (this.inputSpec instanceof TextInputField) {
                this.inputSpec.setText(this.inputBox.getString());
                inputText = this.inputBox.getString();
                this.inputBox = null;
            }
        } else if (command != backCommand) {
            return;
        }

        this.display.setCurrent(this.previousScreen);
        AppContext.menuView.setFullScreenMode(true);
        this.inputSpec = null;
        this.previousScreen = null;
    }

    /**
     * Sets the shared phase read by tickProgress and refreshScreen.
     */
    public final void setPhase(int value) {
        phase = value;
    }
}
