/*
 * Drives the shop from the main menu and from a game, and the revive offer when time runs out.
 * Billing never answers paid here, so unpaid purchases must leave the stock as it was. setPaid
 * writes the two result fields as a paid answer would, and the paid test checks what each of the
 * six items grants. The limit test checks that an item is refused when its grant would take a
 * count past 99.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import Engine.Midlet;

/** The shop and the revive offer. Billing answers unpaid; only these tests set a purchase paid. */
public class ShopTest {
    /**
     * Each test starts from a fresh menu, so the run is ended after each.
     */
    @After
    public void quit() {
        Play.quit();
    }


    /**
     * The lines expected for an item: its SMS-Intro property wrapped at 230 pixels.
     */
    static String[] intro(int item) {
        return TextWrapper.wrapText(Midlet.instance.getProperty("SMS-Intro" + item), 230);
    }

    @Test
    public void theShopListsItemsWrapsAndAnUnpaidPurchaseChangesNothing() throws Exception {
        MenuScreen menu = Play.freshMainMenu();
        Play.keys(-2, -2, -2, -5);
        // Menu state 6 is the shop.
        assertEquals(6, Play.get(menu, "menuState"));
        assertArrayEquals(intro(0), (String[]) Play.get(SmsShop.class, "lines"));
        Play.keys(-1);
        // Up from item 0 wraps to item 5, the last of six.
        assertEquals("up from the first item wraps", 5, SmsShop.instance.selectedItem);
        assertArrayEquals(intro(5), (String[]) Play.get(SmsShop.class, "lines"));
        Play.keys(-2, -2);
        assertEquals(1, SmsShop.instance.selectedItem);

        String before = Play.stock();
        // Select on item 1 opens the payment choice, and -6 pays; billing answers unpaid, so
        // purchaseResult is 0, lines are cleared and the stock is unchanged.
        Play.keys(-5);
        assertTrue("the payment choice", (Boolean) Play.get(SmsShop.instance, "choosingPayment"));
        Play.keys(-6);
        Play.waitFor(() -> (Boolean) Play.get(SmsShop.instance, "resultShown"));
        assertEquals("购买失败", 0, Play.get(SmsShop.instance, "purchaseResult"));
        assertNull(Play.get(SmsShop.class, "lines"));
        assertEquals(before, Play.stock());

        // -5 dismisses the result, and -7 goes back to menu state 1.
        Play.keys(-5, -7);
        assertEquals(1, Play.get(menu, "menuState"));
    }

    @Test
    public void eachItemIsRefusedWhenItWouldPassNinetyNine() throws Exception {
        Play.freshMainMenu();
        Play.keys(-2, -2, -2, -5);
        // Each row puts one count where the item's grant just reaches 99, 96 plus 3 or 89 plus 10;
        // adding one to every count makes it 100, which is refused.
        int[][] nearLimit = {{96, 0, 0, 0, 0}, {89, 0, 0, 0, 0}, {0, 89, 0, 0, 0}, {0, 0, 96, 0, 0}, {0, 0, 0, 96, 0}, {0, 0, 0, 0, 96}};
        for (int item = 0; item < 6; item++) {
            for (int over = 0; over <= 1; over++) {
                int[] counts = nearLimit[item];
                RecordStorage.activationA = (short) (counts[0] + over);
                RecordStorage.activationB = (short) (counts[1] + over);
                RecordStorage.activationC = (short) (counts[2] + over);
                RecordStorage.activationD = (short) (counts[3] + over);
                RecordStorage.activationE = (short) (counts[4] + over);
                Play.keys(-5);
                assertEquals("item " + item + (over == 1 ? " over" : " at") + " the limit", over == 1, Play.get(SmsShop.instance, "limitReached"));
                assertEquals(over == 0, Play.get(SmsShop.instance, "choosingPayment"));
                // Over the limit, -5 dismisses the notice; at the limit, -7 backs out of the
                // payment choice; -2 then moves to the next item.
                Play.keys(over == 1 ? -5 : -7);
            }
            Play.keys(-2);
        }
    }

    @Test
    public void aPaidPurchaseGrantsTheItemsAmountsAndSavesThem() throws Exception {
        Play.freshMainMenu();
        Play.keys(-2, -2, -2, -5);
        // From 2 2 0 1 1, item 0 adds 3 3 1 1 1, items 1 and 2 add ten to A or B, and items 3 to 5
        // add three to C, D or E.
        String[] after = {"5 5 1 2 2", "12 2 0 1 1", "2 12 0 1 1", "2 2 3 1 1", "2 2 0 4 1", "2 2 0 1 4"};
        for (int item = 0; item < 6; item++) {
            RecordStorage.activationA = RecordStorage.activationB = 2;
            RecordStorage.activationC = 0;
            RecordStorage.activationD = RecordStorage.activationE = 1;
            RecordStorage.syncActivation(true);
            SmsShop.instance.selectedItem = item;
            // With the result already marked paid, the select below applies the item's grant.
            setPaid();
            Play.keys(-5);
            assertEquals("item " + item, after[item], Play.stock());
        }
    }

    /** The one place a purchase is made paid: as if billing had answered yes. */
    private static void setPaid() throws Exception {
        for (String name : new String[]{"resultShown", "purchaseResult"}) {
            java.lang.reflect.Field f = SmsShop.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(SmsShop.instance, name.equals("resultShown") ? (Object) true : (Object) 1);
        }
    }

    @Test
    public void theShopOpensFromAGameAndTheReviveOfferEndsUnpaidAtTheScoreScreen() throws Exception {
        Play.freshMainMenu();
        GameScreen game = Play.startGame(0, "第 1 关");
        Play.keys(-7);
        assertTrue((Boolean) Play.get(game, "shopActive"));
        Play.keys(-7);
        assertFalse((Boolean) Play.get(game, "shopActive"));

        // A budget of 2 makes time run out soon; 12 is the score expected on the score screen
        // later.
        game.player.accumulated = 12;
        game.player.budget = 2;
        Play.waitFor(() -> "时间用尽！".equals(Play.get(game, "message")));
        Play.waitFor(() -> !(Boolean) Play.get(game, "showingMessage"));
        SmsIntroScreen offer = (SmsIntroScreen) Play.get(SmsShop.instance, "introPanel");
        assertEquals(Midlet.instance.getProperty("SMS-Intro6"), Play.get(offer, "introText"));
        // Accepting the offer leads to the payment choice, where paying comes back unpaid.
        Play.keys(-6);
        assertTrue((Boolean) Play.get(SmsShop.instance, "choosingPayment"));
        Play.keys(-6);
        Play.waitFor(() -> (Boolean) Play.get(SmsShop.instance, "resultShown"));
        assertEquals(0, Play.get(SmsShop.instance, "purchaseResult"));
        SmsShop.instance.updateIntro();
        SmsShop.instance.updateIntro();
        Play.keys(-5);
        // With no revive, the game goes to the score screen in state 1 and keeps its score of 12.
        assertEquals("no revive: the score screen", 1, Play.get(game, "state"));
        assertEquals(12, ScoreUploadScreen.score);
    }
}
