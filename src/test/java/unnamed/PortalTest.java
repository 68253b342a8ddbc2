/*
 * Drives the game through each portal job in one session against PortalStub, which the game
 * reaches through the JVM's HTTP proxy properties. The tests run in name order and depend on each
 * other. Test a signs in and uploads twice; b reads the ranking holding that score; c uses the
 * same account in the forum and then signs out; d tries coin payments; e points the proxy at a
 * socket that never answers. Each test leaves the game where the next one's keys expect it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Engine.MicroEmuHarness;
import stubs.PortalStub;

/**
 * The jobs that go through the portal, against the stand-in in stubs/, in one run of the game as a
 * player would do them: the portal client keeps its state for the whole run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortalTest {
    /**
     * The PortalStub server socket; closing it in stop ends its accept loop.
     */
    static ServerSocket portal;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port; the game keeps its own URL and reaches the
        // stub through the proxy set next.
        portal = PortalStub.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.getLocalPort()));
        Play.freshMainMenu();
    }

    @AfterClass
    public static void stop() throws Exception {
        Play.quit();
        portal.close();
    }

    /** Waits for the browser screen to show a page whose title is given. */
    static void waitForPage(String title) {
        // netState 0 means no request is running, so a matching title is not taken from a page
        // that is still being replaced.
        Play.waitFor(() -> MicroEmuHarness.current() == AppContext.menuView && title.equals(BrowserScreen.titleText)
                && BrowserScreen.netState == 0);
    }

    static void uploadFromTheScoreScreen(GameScreen game) {
        // 26 becomes the uploaded score, which the stub echoes as 本次26分 and the ranking later
        // shows as 26.
        game.player.accumulated = 26;
        // These keys reach state 12, the upload prompt; the two presses after the check confirm
        // it.
        Play.keys(-6, -1, -5);
        assertEquals("the upload prompt", 12, Play.get(game, "state"));
        Play.keys(-6, -6);
    }

    @Test
    public void a_scoreUploadSignsInOnceThenUploadsAndShowsTheMessage() throws Exception {
        GameScreen game = Play.startGame(0, "第 1 关");
        uploadFromTheScoreScreen(game);
        Play.waitFor(() -> MicroEmuHarness.current() == AppContext.menuView && BrowserScreen.netState == 0);
        // On a first run the browser shows a warning page before signing in; firstRun is false
        // once that page has been shown.
        assertTrue("the first-time warning page", AppContext.gameView != null && !(Boolean) Play.get(BrowserScreen.class, "firstRun"));
        // Going on from the warning lets sign-in and upload run, after which the game canvas shows
        // the reply in screenState 3.
        Play.hold(-6);
        Play.waitFor(() -> MicroEmuHarness.current() == Play.canvas && (Byte) Play.get(ScoreUploadScreen.class, "screenState") == 3);
        String[] message = (String[]) Play.get(ScoreUploadScreen.class, "messageLines");
        assertTrue(String.join("", message).startsWith("积分上传成功！本次26分"));
        // The saved settings must now hold what the sign-in page's savearg items set.
        Hashtable saved = ForumUtils.loadSettings();
        String sid = (String) saved.get("_sid");
        assertTrue(saved.containsKey("_uuid") && saved.containsKey("_uid"));

        Play.keys(-7);
        Play.waitFor(() -> Play.screen() instanceof MenuScreen);
        game = Play.startGame(0, "第 1 关");
        uploadFromTheScoreScreen(game);
        Play.waitFor(() -> (Byte) Play.get(ScoreUploadScreen.class, "screenState") == 3 && MicroEmuHarness.current() == Play.canvas);
        // The stub makes a new sid on every sign-in, so an unchanged _sid shows the second upload
        // did not sign in again.
        assertEquals("no second sign-in", sid, AppContext.settings.get("_sid"));
        Play.keys(-7);
        Play.waitFor(() -> Play.screen() instanceof MenuScreen);
    }

    @Test
    public void b_rankingShowsTheRowsAndOpensThePointsPage() throws Exception {
        // Two downs and select open the ranking; rankingReady turns true once the reply has been
        // read.
        Play.keys(-2, -2, -5);
        Play.waitFor(() -> (Boolean) Play.get(SmsShop.instance, "rankingReady"));
        String[] lines = (String[]) Play.get(SmsShop.class, "lines");
        // Only this account has a score, 26, and it has no nickname yet, so the stub names it 玩家
        // followed by its uid.
        assertEquals("26", lines[0]);
        assertTrue(lines[1].startsWith("玩家1"));

        Play.keys(-6);
        waitForPage("积分页面");
        Play.hold(-6, -5);
        Play.waitFor(() -> MicroEmuHarness.current() == Play.canvas);
        Play.waitFor(() -> SmsShop.state == -1);
        // Leaving the points page returns the menu to state 1.
        assertEquals(1, Play.get(Play.screen(), "menuState"));
    }

    @Test
    public void c_forumFollowsLinksGoesBackAndSubmitsTheFormWithThePasswordsMd5() throws Exception {
        Play.keys(-2, -2, -2, -2, -2, -5);
        waitForPage("论坛首页");
        BrowserScreen browser = AppContext.gameView;
        PageLayout layout = (PageLayout) Play.get(browser, "listView");
        // Focus starts on the first action, the ranking link, so the select below follows it.
        assertEquals(0, layout.focusIndex);
        Play.keys(-5);
        waitForPage("积分排行榜");
        Play.hold(-7);
        waitForPage("论坛首页");

        // Calling commandAction with the OK command does what pressing OK on the text box would
        // do, once for the nickname and once for the password.
        Play.hold(-2, -5);
        TextBox box = (TextBox) MicroEmuHarness.current();
        box.setString("886");
        browser.commandAction((Command) Play.get(BrowserScreen.class, "okCommand"), box);
        Play.hold(-2, -5);
        box = (TextBox) MicroEmuHarness.current();
        box.setString("secret");
        browser.commandAction((Command) Play.get(BrowserScreen.class, "okCommand"), box);
        // Item 7 is the password input: the client keeps the MD5 hex of what was typed and shows
        // asterisks, and the stub compares that hex string.
        TextInputField password = (TextInputField) layout.getItem(7);
        assertEquals(Md5Digest.digestHex("secret".getBytes()), password.text);
        assertEquals("******", Play.get(password, "displayText"));
        // The submit reaches the stub with the nickname, and the reply page's first item confirms
        // the change.
        Play.hold(-2, -5);
        Play.waitFor(() -> BrowserScreen.netState == 0 && layout.getItem(0) != null
                && "昵称已改为：886".equals(Play.get(layout.getItem(0), "text")));

        Play.hold(-6, -2, -5);
        waitForPage("论坛首页");
        Play.hold(-6, -1, -5);
        // The stub sends this text when the packet carries no _uid; after signing out, _uuid must
        // be gone from the saved settings.
        Play.waitFor(() -> BrowserScreen.netState == 0 && "您已退出登录，请从菜单返回游戏。".equals(Play.get(layout.getItem(0), "text")));
        assertNull(ForumUtils.loadSettings().get("_uuid"));
        Play.hold(-6, -5);
        Play.waitFor(() -> MicroEmuHarness.current() == Play.canvas);
    }

    @Test
    public void d_coinPaymentsAreRefusedAndTheShopShowsTheFailure() throws Exception {
        SmsShop.instance.enterShop(false);
        // Both calls ask for a coin payment, and the stub refuses each with its
        // insufficient-balance text.
        for (int option = 1; option <= 2; option++) {
            SmsShop.initSession();
            Play.canvas.setSuspended(true);
            if (option == 1) {
                SmsShop.controller.postRequest("1110011", "100", 1001, 11, SmsShop.instance);
            } else {
                SmsShop.controller.sendRequest("100", "1110011", 1001, 11, SmsShop.instance);
            }
            // The wait ends when the canvas is back and the reply has filled msg; msg is emptied
            // at the end of each round so the next round waits again.
            Play.waitFor(() -> MicroEmuHarness.current() == Play.canvas && !"".equals(AppContext.settings.get("msg")));
            String[] response = SmsShop.controller.getResponse();
            assertNotEquals("0", response[0]);
            java.lang.reflect.Field connecting = SmsShop.class.getDeclaredField("connecting");
            connecting.setAccessible(true);
            // connecting is set so that updateBilling handles the response that getResponse just
            // read.
            connecting.set(SmsShop.instance, true);
            SmsShop.instance.updateBilling();
            // purchaseResult 0 is a failed purchase, and the refusal text is shown.
            assertEquals(0, Play.get(SmsShop.instance, "purchaseResult"));
            assertTrue((Boolean) Play.get(SmsShop.instance, "resultShown"));
            assertTrue(String.join("", (String[]) Play.get(SmsShop.class, "lines")).contains("余额不足，支付失败"));
            AppContext.settings.put("msg", "");
        }
    }

    @Test
    public void e_withThePortalSilentTheForumCanBeCancelledAndTheRankingAsksToReconnect() throws Exception {
        // A bound socket that never accepts leaves each request unanswered, so it hangs until it
        // is cancelled or gives up.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            Play.keys(-5);
            // netState 1 is a request in progress.
            Play.waitFor(() -> MicroEmuHarness.current() == AppContext.menuView && BrowserScreen.netState == 1);
            Play.hold(-6);
            PageLayout layout = (PageLayout) Play.get(AppContext.gameView, "listView");
            Play.waitFor(() -> layout.getItem(0) != null && "连接已经取消，请后退或者从菜单返回游戏！".equals(Play.get(layout.getItem(0), "text")));
            Play.hold(-5);
            assertEquals("select on a page with no link starts no request", 0, BrowserScreen.netState);
            Play.hold(-6, -5);
            Play.waitFor(() -> MicroEmuHarness.current() == Play.canvas && SmsShop.state == -1);

            Play.keys(-1, -1, -1, -1, -1, -5);
            long asked = System.currentTimeMillis();
            Play.waitFor(() -> (Boolean) Play.get(SmsShop.instance, "rankingReady"));
            // With no answer, the ranking gives up only after at least nine seconds, and it then
            // has no rows.
            assertTrue(System.currentTimeMillis() - asked >= 9000);
            assertNull(Play.get(SmsShop.class, "lines"));
            Play.keys(-7);
        }
    }
}
