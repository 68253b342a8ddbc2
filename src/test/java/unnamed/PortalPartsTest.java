/*
 * Checks the pieces of the portal client one at a time, with no network. It reads packets from
 * BrowserScreen.encodePacket back through PortalStub.decode, round-trips stored settings through
 * ForumUtils, parses markup, lays pages out with PageLayout and wraps text. The emulated device is
 * set up once for the whole class. The tests share the static AppContext settings and
 * BrowserScreen fields, so a value one test puts there stays for later tests unless it is removed,
 * as the layout test does for _uin and the base URL.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import Engine.MicroEmuHarness;
import stubs.PortalStub;

/** The rules the portal client rests on: packets, stored settings, markup, page layout, wrapping. */
public class PortalPartsTest {
    /**
     * One browser screen shared by the layout tests; each PageLayout is built on it.
     */
    static BrowserScreen browser;

    @BeforeClass
    public static void device() throws Exception {
        // The emulated device must exist before the next line asks Display.getDisplay for the
        // harness's DUMMY MIDlet.
        MicroEmuHarness.initDevice(240, 320);
        // The controller is made only for what its constructor sets up; no reference to it is
        // kept.
        new GameController(null, Display.getDisplay((javax.microedition.midlet.MIDlet) Play.get(MicroEmuHarness.class, "DUMMY")), null, -6, -7, 240, 320);
        browser = new BrowserScreen(240, 320, AppContext.display);
    }

    @Test
    public void aPacketCarriesTheHeaderTheHandsetsUuidTheCmdAndTheTable() throws Exception {
        // The uuid comes from the shared settings, not from the request, and setConfig supplies
        // game id 1001, cp id 11 and status "st"; the decode below checks that each lands in its
        // own header field.
        AppContext.settings.put("_uuid", "ab12");
        GameController.setConfig(1001, 11, "st");
        ScreenData request = new ScreenData();
        // The layout number goes out as the packet's cmd, so 11 is expected back from decode.
        request.layout = 11;
        request.attributes = new Hashtable();
        request.attributes.put("_score", "26");
        // A non-ASCII key and value check that table strings are written with their UTF-8 byte
        // lengths, which is how PortalStub.decode reads them.
        request.attributes.put("名", "值");
        // encodePacket is private and static, hence the reflection and the null receiver.
        Method encode = BrowserScreen.class.getDeclaredMethod("encodePacket", ScreenData.class);
        encode.setAccessible(true);
        byte[] packet = (byte[]) encode.invoke(null, request);

        // A packet starts with byte 2 and ends with byte 3; decode also rejects one whose length
        // int does not equal the array length.
        assertEquals(2, packet[0]);
        assertEquals(3, packet[packet.length - 1]);
        // decode is package-private in another package, so it is also reached by reflection.
        Method decode = PortalStub.class.getDeclaredMethod("decode", byte[].class);
        decode.setAccessible(true);
        Object decoded = decode.invoke(null, packet);
        assertEquals(11, field(decoded, "cmd"));
        assertEquals(1001, field(decoded, "gameId"));
        assertEquals(11, field(decoded, "cpId"));
        assertEquals("st", field(decoded, "status"));
        assertEquals("ab12", field(decoded, "uuid"));
        // The table must come back whole: both entries, key for key, with nothing added.
        assertEquals(request.attributes, new Hashtable((java.util.Map) field(decoded, "args")));
    }

    @Test
    public void settingsSurviveTheRecordRoundTrip() {
        Hashtable settings = new Hashtable();
        settings.put("_uid", "10001");
        settings.put("msg", "积分上传成功！");
        // An empty value must survive as well: the size check counts it, so a loader that dropped
        // empty strings would give 2, not 3.
        settings.put("empty", "");
        // serializeTable gives the byte form that saveSettings stores; loadSettings rebuilds the
        // table from the store.
        ForumUtils.saveSettings(ForumUtils.serializeTable(settings));
        Hashtable loaded = ForumUtils.loadSettings();
        assertEquals("10001", loaded.get("_uid"));
        assertEquals("积分上传成功！", loaded.get("msg"));
        assertEquals(3, loaded.size());
    }

    @Test
    public void markupBecomesOneTablePerItemWithItsAttributes() throws Exception {
        // The markup holds what the parser must skip or decode: an XML declaration and a comment
        // that yield no item, named and numeric entities, a single-quoted and an unquoted value,
        // and an empty open-close pair that counts as one item like a self-closed tag.
        String tml = "<?xml version=\"1.0\"?><tml><!-- a comment --><p><text va=\"a &amp; b &lt;&#25105;&gt;\" href='/x'/>"
                + "<newline/><button va=plain bi=\"1\"></button></p><p><title va=\"t\"/></p></tml>";
        Hashtable[] items = ForumUtils.parseXmlItems(tml.getBytes("UTF-8"));
        // Four items: text, newline, button and title; the tml root and the p groups add none.
        assertEquals(4, items.length);
        // The tag name is stored under the key tpp, beside the attributes.
        assertEquals("text", items[0].get("tpp"));
        assertEquals("a & b <我>", items[0].get("va"));
        assertEquals("/x", items[0].get("href"));
        assertEquals("newline", items[1].get("tpp"));
        // A tag with no attributes yields a table holding only tpp.
        assertEquals(1, items[1].size());
        assertEquals("plain", items[2].get("va"));
        assertEquals("1", items[2].get("bi"));
        assertEquals("t", items[3].get("va"));
    }

    @Test
    public void aValuelessAttributeEndsItsTagAndLeavesWhatFollows() throws Exception {
        // "clear" and "checked" carry no value; the parser must still end each tag there and go
        // on, or the later text item b would be lost.
        String tml = "<tml><p><newline clear/><text va=\"a\" checked></text><text va=\"b\"/></p></tml>";
        Hashtable[] items = ForumUtils.parseXmlItems(tml.getBytes("UTF-8"));
        assertEquals(3, items.length);
        assertEquals("newline", items[0].get("tpp"));
        assertEquals("a", items[1].get("va"));
        assertEquals("b", items[2].get("va"));
    }

    @Test
    public void aLaidOutPageKeepsItsBaseUrlAndRefillsTheStoredLoginAfterAClear() throws Exception {
        // The text item's vsturl sets BrowserScreen.baseUrl as a side effect, and the empty _uin
        // input is expected to be filled from the stored setting of the same name.
        String tml = "<tml><p><text va=\"v\" vsturl=\"/base\"/><txtinput nm=\"_uin\" va=\"\"/><newline/></p></tml>";
        AppContext.settings.put("_uin", "10001");
        PageLayout layout = new PageLayout(browser);
        layout.clear(true);
        assertTrue(layout.build(ForumUtils.parseXmlItems(tml.getBytes("UTF-8")), (byte) 0));
        // The shared statics are read into locals and reset before asserting, so a failed
        // assertion cannot leave the base URL or _uin behind for later tests.
        String baseUrl = BrowserScreen.baseUrl;
        BrowserScreen.baseUrl = "";
        AppContext.settings.remove("_uin");
        assertEquals("/base", baseUrl);
        // Item 1 is the input: the plain text is item 0, and the newline takes no item place.
        assertEquals("10001", ((TextInputField) layout.getItem(1)).text);
    }

    @Test
    public void eachItemKindIsLaidOutOrStored() throws Exception {
        // The title and savearg yield no widget but are stored, the title in
        // BrowserScreen.titleText and the savearg in the settings; the rest lays out as plain
        // text, a link, two inputs, a button and a picture.
        String tml = "<tml><p><title va=\"首页\"/><savearg nm=\"_sid\" va=\"s9\"/><text va=\"plain\"/><text va=\"link\" href=\"/a\"/>"
                + "<newline/><txtinput nm=\"nick\" va=\"\" bi=\"1\" sz=\"12\"/><pwdinput nm=\"_pwd\" va=\"\" bi=\"1\"/>"
                + "<button va=\"go\" url=\"/f\" cmd=\"10\" bi=\"1\"/><newline/>"
                + "<pic va=\"iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR42mPgEpGDIAY4CwANrAFpEFDRUwAAAABJRU5ErkJggg==\" pnm=\"0\"/>"
                + "</p></tml>";
        PageLayout layout = new PageLayout(browser);
        assertTrue(layout.build(ForumUtils.parseXmlItems(tml.getBytes("UTF-8")), (byte) 0));
        assertEquals("首页", BrowserScreen.titleText);
        assertEquals("s9", AppContext.settings.get("_sid"));

        // Six items: plain text, link, nick, password, button and picture; the two newlines only
        // start lines.
        assertEquals(6, layout.itemCount);
        // The plain text has no href and gets index -1; the link is the first action, index 0.
        assertEquals("plain text is no action", -1, layout.getItem(0).index);
        assertEquals(0, layout.getItem(1).index);
        assertTrue(layout.getItem(1).x > layout.getItem(0).x);
        TextInputField nick = (TextInputField) layout.getItem(2);
        TextInputField password = (TextInputField) layout.getItem(3);
        assertEquals(1, nick.slot);
        // kind 2 marks the pwdinput.
        assertEquals(2, password.kind);
        ListItemWidget button = (ListItemWidget) layout.getItem(4);
        // The button has bi="1", as both inputs do, and holds those two inputs as its children.
        assertEquals("the button groups the inputs of its group", 2, button.children.size());
        assertEquals(4, layout.actionCount);
        ImageItem picture = (ImageItem) layout.getItem(5);
        assertEquals(3, picture.getWidth());
        // The picture follows a newline, so it starts a line at x 0; its width comes from the
        // decoded image.
        assertEquals(0, picture.x);
        assertEquals(2, picture.slot);
        assertEquals(4, layout.lineStarts.size());
    }

    @Test
    public void textWrapsByWidthAndLineBreaks() {
        // A width of 54 fits three of these characters per line, so five wrap as three and two,
        // and the newline puts ab on a line of its own.
        assertArrayEquals(new String[]{"一二三", "四五", "ab"}, TextWrapper.wrapText("一二三四五\nab", 54));
        // -1 means the whole name fits; otherwise the result is a cut position, 5 for this
        // nine-character name.
        assertEquals(-1, TextWrapper.indexOfOverflow("短名"));
        assertEquals(5, TextWrapper.indexOfOverflow("一个很长的昵称名字"));
        // The width is exactly three character widths plus one pixel each, so the fourth character
        // overflows.
        String[] lines = ForumUtils.wrapText("一二三四五", ForumUtils.defaultFont, 3 * (ForumUtils.defaultFont.charWidth('一') + 1));
        assertArrayEquals(new String[]{"一二三", "四五"}, lines);
        // truncateLine keeps the text up to and including the first newline.
        assertEquals("ab\n", ForumUtils.truncateLine("ab\ncd", 100));
    }

    @Test
    public void theRankingReplyIsReadAsScoreAndNicknamePairs() throws Exception {
        new SmsShop(null);
        SmsShop.controller = new GameController(null, null, null, 0, 0, 240, 320);
        AppContext.currentDisplayable = AppContext.display.getCurrent();
        AppContext.settings.put("respCode", "0");
        // The reply has four fields per row, score|name|rank|uid, as PortalStub writes them for
        // cmd 19; lines keeps only the score and name, with the long name cut to four characters
        // and an ellipsis.
        AppContext.settings.put("msg", "120|甲|1|10001|95|一个很长的昵称名字|2|10002|");
        Field waiting = SmsShop.class.getDeclaredField("waiting");
        waiting.setAccessible(true);
        // The private waiting flag is set and state is put at 0, so update handles the reply
        // staged in the settings above.
        waiting.set(SmsShop.instance, true);
        SmsShop.state = 0;
        SmsShop.instance.update();
        assertArrayEquals(new String[]{"120", "甲", "95", "一个很长…"}, (String[]) Play.get(SmsShop.class, "lines"));
    }

    private static Object field(Object target, String name) {
        return Play.get(target, name);
    }
}
