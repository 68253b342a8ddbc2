/*
 * Runs several modal screens that share the static state byte: an online ranking board with score
 * submission, a network loading screen, the item shop with its purchase flow, an intro purchase
 * panel, and a two-page teaching screen. State -1 means inactive and 0 means active. The value 1
 * tells the caller the screen is finished, and 2 and 3 select a teaching text. Each screen has an
 * enter, update, paint and key method. The update methods poll a lazily created GameController for
 * network answers and suspend the canvas while it is busy. The static lines array holds whatever
 * text the current screen shows, so only one screen may be active at a time.
 */
package unnamed;

import Engine.Midlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most update and paint methods return at once when state is 1, which is how a finished screen
 * stops doing work until it is re-entered.
 */
public final class SmsShop {
   /**
    * Static and set by the constructor, so the constructor must run before initSession or
    * updateBilling builds a controller from it.
    */
   private static GameCanvas canvas;
   public static SmsShop instance;
   /**
    * Created lazily by initSession or updateBilling and set to null after each purchase answer, so
    * the next purchase builds a fresh one.
    */
   static GameController controller;
   /**
    * Holds the ranking response body; paintLoading shows it in place of its default label when it
    * is not null.
    */
   public static String statusText;
   /**
    * showTeach wraps element 0 for state 2 and element 1 for state 3.
    */
   private static String[] teachTexts = new String[]{"火拼第二弹一一火拼连连看。快加入我们的火拼游戏总动员，与QQ好友火拼连连看，看看谁是连连看的牛人，挑战连连看的极限，争做连连看的达人！游戏结束后上传积分，去论坛查看详细PK战况。", "连连看的标准玩法，允许玩家体验一关游戏，不能购买道具，不能上传积分。"};
   private Image propImage = null;
   private Image giftImage = null;
   /**
    * prop.png is a horizontal strip of icons this many pixels wide; paintShop clips to one cell
    * and shifts the strip to pick an icon.
    */
   private int iconSize = 23;
   private int rowHeight = 23;
   private SmsIntroScreen introPanel = null;
   private static boolean introEnabled = true;
   /**
    * Counts successful intro purchases; it is only ever incremented.
    */
   private static byte introPurchaseCount = 0;
   public boolean purchased;
   private static boolean inGame = false;
   private static byte teachPage = 0;
   /**
    * Shared text buffer: ranking entries in score/nickname pairs, wrapped item intro, purchase
    * result text or teaching text, depending on the active screen.
    */
   private static String[] lines;
   /**
    * True while a ranking or submission request is outstanding and update is polling for its end.
    */
   private boolean waiting = false;
   private boolean rankingReady;
   private boolean submitRequested;
   /**
    * -1 inactive, 0 running, 1 finished, 2 and 3 teaching pages.
    */
   public static byte state = -1;
   private static String introText = null;
   /**
    * Advanced by 4 on each updateBilling call and reset to 0 once it passes 240 plus 18 per intro
    * character.
    */
   private static int scrollOffset = 0;
   private boolean resultShown = false;
   private boolean limitReached = false;
   private boolean billingRequested = false;
   /**
    * 1 for success and 0 for failure; read once resultShown is set.
    */
   private int purchaseResult;
   private boolean connecting = false;
   private Image smsImage;
   private boolean choosingPayment = false;
   /**
    * handleShopKey keeps this within 0 to 1; updateBilling verifies locally for 0 and goes through
    * the controller otherwise.
    */
   private int paymentOption = 0;
   /**
    * Indexes itemNames and forms the suffix of the SMS-Intro and SMS-Billing-Code application
    * properties; initIntro sets it to 6, past the shop items.
    */
   public int selectedItem = 0;
   private static int itemCount;
   private static final String[] itemNames = new String[]{"超值大礼包", "提示", "炸弹", "时间", "刷新", "核弹"};
   private static Image teachFrame = null;
   private static Image teachImage = null;
   /**
    * Start of the ranking request, used for the ten-second timeout in update.
    */
   private static long requestTime;

   public SmsShop(GameCanvas canvas) {
      SmsShop.canvas = canvas;
      instance = this;
   }

   /**
    * Parses SMSGameID2 with Integer.parseInt, so a missing or non-numeric property throws
    * NumberFormatException. Soft-key codes fall back to -6 and -7 when their properties are
    * absent. The config is set on every call, but the controller is built only once.
    */
   public static void initSession() {
      int gameId = Integer.parseInt(Midlet.instance.getProperty("SMSGameID2"));
      String leftSoft;
      if ((leftSoft = Midlet.instance.getProperty("LeftSoft")) == null) {
         leftSoft = String.valueOf(-6);
      }

      String rightSoft;
      if ((rightSoft = Midlet.instance.getProperty("RightSoft")) == null) {
         rightSoft = String.valueOf(-7);
      }

      GameController.setConfig(gameId, 11, "");
      if (controller == null) {
         controller = new GameController(Midlet.instance, Display.getDisplay(Midlet.instance), canvas, Integer.parseInt(leftSoft), Integer.parseInt(rightSoft), 240, 320);
      }

   }

   /**
    * Colours are 0xRRGGBB integers; for example 16777215 is white.
    */
   public static void setupColors() {
      GameController.setButtonColor(16777215);
      GameController.setSelectionColors(868983, 1730742, 16777215, 4760831);
      GameController.setBoxColors(3172769, 4760831, 16777215, 3172769);
      GameController.setFieldColors(868983, 16777215, 4760831, 868983, 16777215);
      GameController.setItemColors(1730742, 16777215);
      GameController.setTextColors(4760831, 4760831, 868983);
      GameController.setLineColor(4760831);
   }

   /**
    * Ranking screen logic in three phases. First the request is dispatched, then the response is
    * polled and parsed into lines, and finally the code idles while rankingReady is set until
    * handleKey acts. Setting submitRequested redirects the next call into the submission path.
    */
   final void update() {
      if (state == 1) {
         return;
      }

      if (this.rankingReady) {
         return;
      }

      if (this.submitRequested) {
         // After submission the screen stays suspended until the controller reports not busy;
         // only then does control go back to the caller through state 1.
         if (this.waiting) {
            if (!controller.isBusy()) {
               this.waiting = false;
               this.submitRequested = false;
               System.gc();
               canvas.setSuspended(false);
               this.rankingReady = false;
               state = 1;
            }

            return;
         }

         initSession();

         // Failures are swallowed and waiting stays false, so the next update retries the
         // submission.
         try {
            int gameId = Integer.parseInt(Midlet.instance.getProperty("SMSGameID2"));
            canvas.setSuspended(true);
            controller.dispatchSimple(gameId, 11);
            this.waiting = true;
         } catch (Exception e) {
         }

         return;
      }

      if (this.waiting) {
         String[] response;
         // A non-empty first element means an answer arrived; the second element carries the '|'
         // separated ranking body.
         if ((response = controller.getResponse())[0] != null && response[0].length() > 0) {
            statusText = response[1];
            this.rankingReady = true;
            this.waiting = false;
            String text = response[1];
            String[] entries;
            if (text == null) {
               entries = null;
            } else {
               int length = text.length();
               int pos = 0;
               int start = 0;
               int end = 0;
               int next = 0;
               int hashCount = 0;

               // The number of '#' characters only sizes the Vector: initial capacity four per
               // '#', growing by 4.
               for(int k = 0; k < text.length(); ++k) {
                  if (text.charAt(k) == '#') {
                     ++hashCount;
                  }
               }

               Vector parts = new Vector(hashCount << 2, 4);

               // Split the response into fields separated by '|'
               while(pos < length) {
                  // A '#' makes the test look at the next character, so "a#|b" splits into "a", ""
                  // and "b", while "a|b" gives only "a" and "b".
                  char ch = 0;
                  int found = 0;

                  while(pos < length) {
                     if ((ch = text.charAt(pos)) == '#') {
                        ch = text.charAt(pos + 1);
                     }

                     if (ch == '|') {
                        end = pos;
                        found = 1;
                        break;
                     }

                     ++end;
                     ++pos;
                  }

                  parts.addElement(text.substring(start, end));
                  next = found != 0 ? end + 1 : end;
                  end = next;
                  start = next;
                  pos = next;
               }

               // Each ranking row spans four fields, of which only the first two are kept. With
               // eight fields, entries gets fields 0, 1, 4 and 5.
               entries = new String[parts.size() / 2];

               for(int row = 0; row < parts.size() / 4; ++row) {
                  entries[row << 1] = (String)parts.elementAt(row << 2);
                  entries[(row << 1) + 1] = (String)parts.elementAt((row << 2) + 1);
               }

               for(int k = 0; k < entries.length; ++k) {
                  int cut;
                  // Entries longer than six characters are cut where TextWrapper.indexOfOverflow
                  // reports. One more character is dropped and an ellipsis added, so a cut of 8
                  // keeps 7 characters plus "…".
                  if (entries[k].length() > 6 && (cut = TextWrapper.indexOfOverflow(entries[k])) > 0) {
                     entries[k] = (new StringBuffer()).append(entries[k].substring(0, cut - 1)).append("…").toString();
                  }
               }
            }

            lines = entries;
            System.gc();
            return;
         }

         // Give up after ten seconds without an answer
         if ((System.currentTimeMillis() - requestTime) / 1000L >= 10L) {
            // Marking ready with null lines makes paintRanking show the reconnect prompt instead
            // of rows.
            this.rankingReady = true;
            this.waiting = false;
            lines = null;
            System.gc();
         }
      } else if (!this.rankingReady) {
         // A failed session setup is ignored here; the dispatch below then decides whether waiting
         // starts.
         try {
            initSession();
         } catch (Exception e) {
         }

         try {
            int gameId = Integer.parseInt(Midlet.instance.getProperty("SMSGameID2"));
            controller.dispatchAction(gameId, 11, instance);

            try {
               Thread.sleep(200L);
            } catch (InterruptedException e) {
            }

            // The timeout clock starts after the 200 ms pause, so the ten seconds are measured
            // from here.
            requestTime = System.currentTimeMillis();
            this.waiting = true;
         } catch (Exception e) {
            System.out.println(e.toString());
         }

      }
   }

   /**
    * Draws the header columns and up to ten rows at a 22-pixel pitch from y = 70. Rows are drawn
    * only when lines holds a non-empty, even count of strings; otherwise the reconnect prompt
    * appears.
    */
   final void paintRanking(Graphics g) {
      if (state == 1) {
         return;
      }

      GameUtil.drawTiledBackground(g, 0, 0, 240, 320);
      g.setClip(0, 0, 240, 320);
      g.setColor(16777215);
      if (this.rankingReady) {
         FrameRenderer.drawFrame(10, 44, 220, 230, g);
         g.setColor(16777215);
         g.drawString("排行榜", 120, 10, Graphics.HCENTER | Graphics.TOP);
         g.drawString("排名", 15, 50, Graphics.TOP | Graphics.LEFT);
         g.drawString("分数", 69, 50, Graphics.TOP | Graphics.LEFT);
         g.drawString("QQ昵称", 128, 50, Graphics.TOP | Graphics.LEFT);
         if (lines != null && lines.length / 2 > 0 && lines.length % 2 == 0) {
            // For example, 26 strings give 13 pairs, which are capped to 10 rows.
            int rows = lines.length / 2 > 10 ? 10 : lines.length / 2;

            for(int row = 0; row < rows; ++row) {
               // Rank and score are right-aligned at x=33 and x=105; the
               // nickname is left-aligned at x=123.
               g.drawString(Integer.toString(row + 1), 33, 70 + row * 22, Graphics.RIGHT | Graphics.TOP);
               g.drawString(lines[row << 1], 105, 70 + row * 22, Graphics.RIGHT | Graphics.TOP);
               g.drawString(lines[(row << 1) + 1], 123, 70 + row * 22, Graphics.TOP | Graphics.LEFT);
            }
         } else {
            g.drawString("请返回重新连接", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
         }

         GameUtil.drawBottomBar(g, 6, 1);
      } else {
         g.drawString("连接中...", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
      }

   }

   /**
    * Keys count only once the board is shown. -7 finishes the screen, and -6 hands over to the
    * submission path in update.
    */
   final void handleKey(int key) {
      if (this.rankingReady) {
         switch(key) {
         case -7:
            this.rankingReady = false;
            state = 1;
            break;
         case -6:
            this.rankingReady = false;
            this.submitRequested = true;
            return;
         default:
            return;
         }
      }

   }

   /**
    * Unlike activate, this also clears statusText and leaves the screen inactive.
    */
   final void reset() {
      this.waiting = false;
      this.rankingReady = false;
      this.submitRequested = false;
      statusText = null;
      state = -1;
   }

   /**
    * Starts the ranking screen afresh; the next update dispatches a new request because both flags
    * are cleared.
    */
   final void activate() {
      this.waiting = false;
      this.rankingReady = false;
      this.submitRequested = false;
      state = 0;
   }

   /**
    * Same wait-then-finish pattern as submission: the canvas stays suspended until the controller
    * reports not busy.
    */
   final void updateLoading() {
      if (state == 1) {
         return;
      }

      if (this.waiting) {
         if (!controller.isBusy()) {
            this.waiting = false;
            System.gc();
            canvas.setSuspended(false);
            state = 1;
         }

         return;
      }

      // The first call suspends the canvas and releases the controller; later calls only wait in
      // the branch above.
      try {
         initSession();
      } catch (Exception e) {
      }

      try {
         if (false) {
            throw (IOException) null;
         }

         canvas.setSuspended(true);
         controller.release();
         this.waiting = true;
      } catch (IOException e) {
         System.out.println(e.toString());
      }

   }

   /**
    * Centres the label in a box 4 pixels wider than the text. A 60-pixel text gives x = 90 and a
    * box from 86, 64 pixels wide. OR-ing -16777216 sets the alpha byte of the palette colour to
    * fully opaque.
    */
   final void paintLoading(Graphics g) {
      if (state == 1) {
         return;
      }

      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      String text;
      if (statusText != null) {
         text = statusText;
      } else {
         text = "联网中..";
      }

      int width = GameUtil.measureText(text);
      int x = (240 - width) / 2;
      GameUtil.drawSelectionBox(g, x - 4, 145, width + 4, 30, -16777216 | GameUtil.palette[1]);
      g.setColor(0);
      g.drawString(text, x, 149, Graphics.TOP | Graphics.LEFT);
   }

   final void openLoading() {
      state = 0;
   }

   final void closeLoading() {
      state = -1;
   }

   /**
    * Resets the purchase flags, syncs activation counts, loads the shop images and wraps the
    * current item's intro text with 230 as the wrap limit. lines is always set here, which
    * paintShop's item list relies on.
    */
   final void enterShop(boolean inGame) {
      SmsShop.inGame = inGame;
      itemCount = itemNames.length;
      // Called with false on entry and with true after a credited purchase.
      RecordStorage.syncActivation(false);
      this.connecting = false;
      this.resultShown = false;
      this.billingRequested = false;
      this.limitReached = false;
      introText = (new StringBuffer()).append(canvas.midlet.getProperty((new StringBuffer()).append("SMS-Intro").append(this.selectedItem).toString())).append("").toString();
      scrollOffset = 0;
      this.smsImage = GameCanvas.loadImage("/sms.png");
      this.propImage = GameCanvas.loadImage("/prop.png");
      this.giftImage = GameCanvas.loadImage("/gift.png");
      lines = null;
      lines = TextWrapper.wrapText(introText, 230);
      state = 0;
   }

   /**
    * Shows the first that applies: limit message, purchase result, payment chooser, connecting
    * label, then the item list with the intro box. Anchor 33 is HCENTER|BOTTOM, 17 is HCENTER|TOP
    * and 20 is TOP|LEFT.
    */
   final void paintShop(Graphics g) {
      if (state == 1) {
         return;
      }

      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      GameUtil.drawTiledBackground(g, 0, 0, 240, 320);
      if (this.limitReached) {
         g.setColor(16777215);
         g.drawString("达到上限，不能购买", 120, 160, 33);
      } else if (this.resultShown) {
         g.setColor(16777215);
         if (lines == null) {
            // No result text from the server, so only a generic success or failure word is shown.
            g.drawString((new StringBuffer()).append("购买").append(this.purchaseResult == 0 ? "失败" : "成功").toString(), 120, 160, 33);
         } else {
            for(int line = 0; line < lines.length; ++line) {
               // The block is centred vertically: three lines start at (320 - 66) >> 1 = 127, then
               // 149 and 171.
               g.drawString(lines[line], 120, (320 - 22 * lines.length >> 1) + line * 22, 33);
            }
         }

         GameUtil.drawBottomBar(g, 0, 1);
      } else {
         GameUtil.drawBottomBar(g, 0, 1);
         if (this.choosingPayment) {
            g.setClip(0, 0, 240, 320);
            int x = (240 - this.smsImage.getWidth()) / 2;
            int y = (320 - this.smsImage.getHeight()) / 2;
            FrameRenderer.drawFrame(x - 5, y - 4, this.smsImage.getWidth() + 10, this.smsImage.getHeight() + 8, g);
            g.setColor(3971533);
            // Each payment option highlights a 28-pixel bar starting 21 pixels below the image
            // top, so option 1 sits at y + 49.
            int offset = this.paymentOption * 28;
            g.fillRect(x, y + 21 + offset, this.smsImage.getWidth(), 28);
            g.drawImage(this.smsImage, x, y, 20);
         } else if (this.connecting) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            String text = "联网中..";
            int width = GameUtil.measureText(text);
            int x = (240 - width) / 2;
            GameUtil.drawSelectionBox(g, x - 4, 145, width + 4, 30, -16777216 | GameUtil.palette[1]);
            g.setColor(0);
            g.drawString(text, x, 149, 20);
         } else {
            // With iconSize 23 the list is 149 wide, so left = 45; the frame is 23 * 7 + 8 = 169
            // tall for six items plus the title row.
            int left = (240 - (126 + this.iconSize)) / 2;
            int top = 0;
            FrameRenderer.drawFrame(left - 4, -4, 126 + this.iconSize, this.rowHeight * (itemCount + 1) + 8, g);
            g.setColor(3971533);
            // Row 0 holds the title, so the highlight sits one row below the selected item's
            // index.
            g.fillRect(left, top + this.rowHeight * (this.selectedItem + 1), 126 + this.iconSize - 8, this.iconSize);
            g.setColor(16777215);
            g.drawString("商城", 120, top, 17);

            for(int item = 0; item < itemCount; ++item) {
               g.drawString(itemNames[item], left + 18 + this.iconSize, top + this.rowHeight * (item + 1), 20);
               if (item == 0) {
                  g.drawImage(this.giftImage, left + 9, top + this.rowHeight * (item + 1), 20);
               } else {
                  // Item n shows strip icon n - 1; for item 2 the strip is shifted 23 pixels left
                  // inside the one-cell clip.
                  g.setClip(left + 9, top + this.rowHeight * (item + 1), this.iconSize, this.rowHeight);
                  g.drawImage(this.propImage, left + 9 - this.iconSize * (item - 1), top + this.rowHeight * (item + 1), 20);
               }

               g.setClip(0, 0, 240, 320);
            }

            // Owned counts for items 1 to 5 appear in rows 2 to 6. Their order A, B, C, D, E
            // matches the counters credited by handleShopKey cases 1 to 5.
            g.drawString("×", left + 63 + this.iconSize, top + (this.rowHeight << 1), 20);
            g.drawString(Integer.toString(RecordStorage.activationA), left + 81 + this.iconSize, top + (this.rowHeight << 1), 20);
            g.drawString("×", left + 63 + this.iconSize, top + this.rowHeight * 3, 20);
            g.drawString(Integer.toString(RecordStorage.activationB), left + 81 + this.iconSize, top + this.rowHeight * 3, 20);
            g.drawString("×", left + 63 + this.iconSize, top + (this.rowHeight << 2), 20);
            g.drawString(Integer.toString(RecordStorage.activationC), left + 81 + this.iconSize, top + (this.rowHeight << 2), 20);
            g.drawString("×", left + 63 + this.iconSize, top + this.rowHeight * 5, 20);
            g.drawString(Integer.toString(RecordStorage.activationD), left + 81 + this.iconSize, top + this.rowHeight * 5, 20);
            g.drawString("×", left + 63 + this.iconSize, top + this.rowHeight * 6, 20);
            g.drawString(Integer.toString(RecordStorage.activationE), left + 81 + this.iconSize, top + this.rowHeight * 6, 20);
            // The intro box is anchored above the bottom bar: three lines give boxTop = 288 - 66 -
            // 8 = 214.
            int boxTop = 288 - lines.length * 22 - 8;
            FrameRenderer.drawFrame(0, boxTop - 4, 240, lines.length * 22 + 12, g);
            g.setColor(16777215);

            for(int line = 0; line < lines.length; ++line) {
               g.drawString(lines[line], 120, boxTop + 22 * line, 17);
            }
         }
      }

   }

   public static boolean isIntroEnabled() {
      return introEnabled;
   }

   /**
    * Uses item index 6, so billing reads SMS-Billing-Code6. The panel is built only while the
    * intro is enabled, and state 0 starts the screen.
    */
   final void initIntro() {
      this.purchased = false;
      if (introEnabled) {
         this.introPanel = new SmsIntroScreen(6, true);
      }

      this.resultShown = false;
      this.limitReached = false;
      this.billingRequested = false;
      this.selectedItem = 6;
      this.smsImage = GameCanvas.loadImage("/sms.png");
      state = 0;
   }

   /**
    * Drives the intro purchase through updateBilling, then reacts once a result is shown.
    */
   final void updateIntro() {
      if (state == 1) {
         return;
      }

      if (!introEnabled) {
         return;
      }

      this.updateBilling();
      if (this.resultShown) {
         // A successful intro purchase turns the intro off for the rest of the run and finishes
         // the screen; a failure only drops the panel, once, while the result stays up.
         if (this.purchaseResult == 1) {
            introEnabled = false;
            this.introPanel.clearLines();
            this.introPanel = null;
            ++introPurchaseCount;
            this.purchased = true;
            state = 1;
         } else if (this.introPanel != null) {
            this.introPanel.clearLines();
            this.introPanel = null;
            this.purchased = false;
         }

      }
   }

   /**
    * During payment choice, connection or result display the shop painter takes over, so the
    * chooser and result look the same as in the shop.
    */
   final void paintIntro(Graphics g) {
      if (this.resultShown || this.choosingPayment || this.connecting) {
         this.paintShop(g);
         return;
      }

      if (!introEnabled) {
         return;
      }

      if (this.introPanel != null) {
         this.introPanel.paint(g);
      }

   }

   /**
    * Any key while a result is showing ends the screen, records the outcome in purchased and sets
    * introEnabled back to true.
    */
   final void handleIntroKey(int key, GameCanvas gameCanvas) {
      if (this.resultShown) {
         if (this.purchaseResult == 1) {
            state = 1;
            this.purchased = true;
         } else {
            state = 1;
            this.purchased = false;
         }

         introEnabled = true;
         return;
      }

      if (!introEnabled) {
         return;
      }

      // Payment choice and connection keys go to the shop handler, which moves or confirms the
      // payment option.
      if (this.resultShown || this.choosingPayment || this.connecting) {
         this.handleShopKey(key, gameCanvas);
         return;
      }

      switch(key) {
      case -7:
         this.introPanel.clearLines();
         this.introPanel = null;
         this.purchased = false;
         state = 1;
         break;
      // Opens the payment chooser; confirming it there sets billingRequested, which updateIntro's
      // call to updateBilling then acts on.
      case -6:
         this.choosingPayment = true;
      }

   }

   /**
    * Drops the panel's text and resets the item index to the shop default of 0.
    */
   final void exitIntro() {
      if (this.introPanel != null) {
         this.introPanel.clearLines();
         this.introPanel = null;
      }

      this.selectedItem = 0;
      state = -1;
   }

   /**
    * Handles keys in priority order: keys are ignored while connecting, then the code dismisses a
    * result and applies a successful purchase, dismisses the limit message, works the payment
    * chooser, and finally navigates the item list. Key values 1, 6 and 8 equal the Canvas game
    * actions UP, DOWN and FIRE.
    */
   final void handleShopKey(int key, GameCanvas gameCanvas) {
      if (this.connecting) {
         return;
      }

      if (this.resultShown) {
         this.resultShown = false;
         // Credits are applied only when the result is dismissed after a success. The bundle adds
         // 3 to A and B and 1 to C, D and E; single items add 10 or 3 to one counter.
         if (this.purchaseResult == 1) {
            switch(this.selectedItem) {
            case 0:
               RecordStorage.activationA += 3;
               RecordStorage.activationB += 3;
               RecordStorage.activationD++;
               RecordStorage.activationC++;
               RecordStorage.activationE++;
               PlayerStats.minA += 3;
               PlayerStats.minB += 3;
               PlayerStats.minD++;
               PlayerStats.minC++;
               PlayerStats.minE++;
               // The player bonus of 30 or 50 is applied only when the shop was entered in game
               // and a player exists.
               if (inGame && gameCanvas.gameScreen != null && gameCanvas.gameScreen.player != null) {
                  gameCanvas.gameScreen.player.state += 30;
               }
               break;
            case 1:
               RecordStorage.activationA += 10;
               PlayerStats.minA += 10;
               GameScreen.usedCounts[0] += 10;
               // The in-game count is capped at the limit minus what is already used. With limit
               // 20, 15 used and a count of 3, adding 10 gives 13, which is clamped to 5.
               if (GameScreen.usedCounts[0] > GameScreen.propLimits[0] - GameScreen.usedPropCounts[0]) {
                  GameScreen.usedCounts[0] = GameScreen.propLimits[0] - GameScreen.usedPropCounts[0];
               }

               if (inGame && gameCanvas.gameScreen != null && gameCanvas.gameScreen.player != null) {
                  gameCanvas.gameScreen.player.state += 30;
               }
               break;
            case 2:
               RecordStorage.activationB += 10;
               PlayerStats.minB += 10;
               GameScreen.usedCounts[1] += 10;
               if (GameScreen.usedCounts[1] > GameScreen.propLimits[1] - GameScreen.usedPropCounts[1]) {
                  GameScreen.usedCounts[1] = GameScreen.propLimits[1] - GameScreen.usedPropCounts[1];
               }

               if (inGame && gameCanvas.gameScreen != null && gameCanvas.gameScreen.player != null) {
                  gameCanvas.gameScreen.player.state += 30;
               }
               break;
            case 3:
               RecordStorage.activationC += 3;
               PlayerStats.minC += 3;
               GameScreen.usedCounts[2] += 3;
               if (GameScreen.usedCounts[2] > GameScreen.propLimits[2] - GameScreen.usedPropCounts[2]) {
                  GameScreen.usedCounts[2] = GameScreen.propLimits[2] - GameScreen.usedPropCounts[2];
               }

               if (inGame && gameCanvas.gameScreen != null && gameCanvas.gameScreen.player != null) {
                  gameCanvas.gameScreen.player.state += 50;
               }
               break;
            case 4:
               RecordStorage.activationD += 3;
               PlayerStats.minD += 3;
               GameScreen.usedCounts[3] += 3;
               if (GameScreen.usedCounts[3] > GameScreen.propLimits[3] - GameScreen.usedPropCounts[3]) {
                  GameScreen.usedCounts[3] = GameScreen.propLimits[3] - GameScreen.usedPropCounts[3];
               }

               if (inGame && gameCanvas.gameScreen != null && gameCanvas.gameScreen.player != null) {
                  gameCanvas.gameScreen.player.state += 50;
               }
               break;
            case 5:
               RecordStorage.activationE += 3;
               PlayerStats.minE += 3;
               GameScreen.usedCounts[4] += 3;
               if (GameScreen.usedCounts[4] > GameScreen.propLimits[4] - GameScreen.usedPropCounts[4]) {
                  GameScreen.usedCounts[4] = GameScreen.propLimits[4] - GameScreen.usedPropCounts[4];
               }

               if (inGame && gameCanvas.gameScreen != null && gameCanvas.gameScreen.player != null) {
                  gameCanvas.gameScreen.player.state += 50;
               }
               break;
            default:
               break;
            }

            // Persists the new counts and bumps spareValue once per credited purchase.
            RecordStorage.syncActivation(true);
            ++RecordStorage.spareValue;
         }

         // lines may hold server result text, so the intro is rewrapped for the list view.
         lines = null;
         lines = TextWrapper.wrapText(introText, 230);
         return;
      }

      if (this.limitReached) {
         this.limitReached = false;
         return;
      }

      if (this.choosingPayment) {
         switch(key) {
         // Cancel leaves the chooser with no purchase, while confirm defers the request to
         // updateBilling on the next update.
         case -7:
            this.choosingPayment = false;
            this.connecting = false;
            this.purchaseResult = 0;
            statusText = null;
            return;
         case -6:
            this.choosingPayment = false;
            this.billingRequested = true;
            return;
         case 1:
            --this.paymentOption;
            if (this.paymentOption < 0) {
               this.paymentOption = 0;
            }
            return;
         case 6:
            ++this.paymentOption;
            if (this.paymentOption >= 1) {
               this.paymentOption = 1;
            }
            return;
         default:
            return;
         }
      }

      switch(key) {
      case -7:
         state = 1;
         return;
      case -6:
      case 8:
         switch(this.selectedItem) {
         case 0:
            // Every owned count is capped at 99. With activationA at 92, item 1 would reach 102,
            // so the limit message is shown and the chooser is not opened.
            if (RecordStorage.activationA + 3 > 99 || RecordStorage.activationB + 3 > 99 || RecordStorage.activationD + 1 > 99 || RecordStorage.activationC + 1 > 99 || RecordStorage.activationE + 1 > 99) {
               this.limitReached = true;
            }
            break;
         case 1:
            if (RecordStorage.activationA + 10 > 99) {
               this.limitReached = true;
            }
            break;
         case 2:
            if (RecordStorage.activationB + 10 > 99) {
               this.limitReached = true;
            }
            break;
         case 3:
            if (RecordStorage.activationC + 3 > 99) {
               this.limitReached = true;
            }
            break;
         case 4:
            if (RecordStorage.activationD + 3 > 99) {
               this.limitReached = true;
            }
            break;
         case 5:
            if (RecordStorage.activationE + 3 > 99) {
               this.limitReached = true;
            }
         }

         if (!this.limitReached) {
            this.choosingPayment = true;
         }

         return;
      case 1:
         // Selection wraps, so moving up from item 0 selects item 5, and the new item's intro text
         // is loaded and wrapped.
         this.selectedItem--;
         if (this.selectedItem < 0) {
            this.selectedItem = itemCount - 1;
         }

         introText = (new StringBuffer()).append(gameCanvas.midlet.getProperty((new StringBuffer()).append("SMS-Intro").append(this.selectedItem).toString())).append("").toString();
         lines = null;
         lines = TextWrapper.wrapText(introText, 230);
         scrollOffset = 0;
         return;
      case 6:
         this.selectedItem++;
         if (this.selectedItem > itemCount - 1) {
            this.selectedItem = 0;
         }

         introText = (new StringBuffer()).append(gameCanvas.midlet.getProperty((new StringBuffer()).append("SMS-Intro").append(this.selectedItem).toString())).append("").toString();
         lines = null;
         lines = TextWrapper.wrapText(introText, 230);
         scrollOffset = 0;
         return;
      default:
         return;
      }
   }

   /**
    * Clears the intro text and shop images and returns the shop to inactive.
    */
   final void release() {
      introText = null;
      this.smsImage = null;
      this.propImage = null;
      this.selectedItem = 0;
      state = -1;
   }

   /**
    * The frame is sized from the first wrapped line at 18 pixels per character and 22 pixels per
    * line. A 12-character first line with 4 lines gives 236 by 104. States other than 2 and 3
    * reuse whatever lines already holds.
    */
   public static void showTeach(byte newState) {
      state = newState;
      teachPage = 0;
      switch(state) {
      case 2:
         lines = TextWrapper.wrapText(teachTexts[0], 222);
         break;
      case 3:
         lines = TextWrapper.wrapText(teachTexts[1], 222);
         break;
      default:
         break;
      }

      teachFrame = FrameRenderer.createFrameImage(18 * lines[0].length() + 20, 22 * lines.length + 16);
      teachImage = GameCanvas.loadImage("/teach.png");
   }

   public static void releaseTeach() {
      lines = null;
      teachFrame = null;
      teachImage = null;
   }

   /**
    * In teaching states the left soft key first switches from the text page to the image page,
    * then finishes the screen.
    */
   public static void handleTeachKey(int key) {
      switch(state) {
      case 2:
      case 3:
         switch(key) {
         case -6:
            if (teachPage == 0) {
               teachPage = 1;
            } else {
               state = 1;
            }
         default:
            return;
         }
      default:
         break;
      }
   }

   /**
    * Redraws the wrapped text into the frame image on each paint and centres the frame on screen;
    * page 1 shows only the teaching image.
    */
   public static void paintTeach(Graphics g) {
      GameUtil.drawTiledBackground(g, 0, 0, 240, 320);
      if (teachPage == 0) {
         Graphics frameGraphics;
         (frameGraphics = teachFrame.getGraphics()).setFont(GameCanvas.smallFont);
         int x = TextWrapper.centerOffset(teachFrame.getWidth(), lines[0].length() * 18);
         frameGraphics.setColor(16777215);
         String[] text;
         int count = (text = lines).length;

         for(int line = 0; line < count; ++line) {
            frameGraphics.drawString(text[line], x, 8 + line * 22, Graphics.TOP | Graphics.LEFT);
         }

         g.drawImage(teachFrame, 240 - teachFrame.getWidth() >> 1, 320 - teachFrame.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
      } else if (teachPage == 1) {
         g.drawImage(teachImage, 120, 150, Graphics.HCENTER | Graphics.VCENTER);
      }

      try {
         GameUtil.drawBottomBar(g, 0, 100);
      } catch (Exception e) {
      }

   }

   /**
    * Advances the intro scroll, starts a confirmed purchase and polls an outstanding one. A
    * missing billing property fails at once, and option 0 is settled locally by decoding and
    * verifying the property. Other options send a request through the controller and set
    * connecting, and later calls poll for the answer.
    */
   final void updateBilling() {
      if (state == 1) {
         return;
      }

      if (introText != null && (scrollOffset += 4) > 240 + 18 * introText.length()) {
         scrollOffset = 0;
      }

      if (this.billingRequested) {
         this.billingRequested = false;
         lines = null;
         String code;
         if ((code = canvas.midlet.getProperty((new StringBuffer()).append("SMS-Billing-Code").append(this.selectedItem).toString())) == null) {
            this.purchaseResult = 0;
            this.resultShown = true;
         } else if (this.paymentOption == 0) {
            // decodePayload fills GameUtil.decodedBody and decodedTitle, which verifyPayload then
            // checks.
            GameUtil.decodePayload(code);
            if (GameUtil.verifyPayload(GameUtil.decodedBody, GameUtil.decodedTitle)) {
               this.purchaseResult = 1;
            } else {
               this.purchaseResult = 0;
            }

            this.resultShown = true;
         } else {
            this.purchaseResult = 0;
            int option = this.paymentOption;
            if (option != 255) {
               GameUtil.decodeSmsPayload(code, 1);
               // The decoded title is split at its first comma into the target before it, and its
               // last two characters become the suffix. For "abc,12" the target is "abc", and with
               // game id 5 the request id is "11512".
               int comma = GameUtil.decodedTitle.indexOf(',');
               String target = GameUtil.decodedTitle.substring(0, comma);
               String suffix = GameUtil.decodedTitle.substring(GameUtil.decodedTitle.length() - 2, GameUtil.decodedTitle.length());
               String leftSoft;
               if ((leftSoft = Midlet.instance.getProperty("LeftSoft")) == null) {
                  leftSoft = String.valueOf(-6);
               }

               String rightSoft;
               if ((rightSoft = Midlet.instance.getProperty("RightSoft")) == null) {
                  rightSoft = String.valueOf(-7);
               }

               int gameId = Integer.parseInt(Midlet.instance.getProperty("SMSGameID2"));
               GameController.setConfig(gameId, 11, "");
               if (controller == null) {
                  controller = new GameController(Midlet.instance, Display.getDisplay(Midlet.instance), canvas, Integer.parseInt(leftSoft), Integer.parseInt(rightSoft), 240, 320);
               }

               // The canvas stays suspended until the polling branch below ends the connection.
               canvas.setSuspended(true);
               switch(option) {
               case 1:
                  controller.postRequest((new StringBuffer()).append("11").append(gameId).append(suffix).toString(), (new StringBuffer()).append(target).append(0).toString(), gameId, 11, instance);
                  break;
               case 2:
                  controller.sendRequest(target, (new StringBuffer()).append("11").append(gameId).append(suffix).toString(), gameId, 11, instance);
                  break;
               default:
                  break;
               }
            }

            this.connecting = true;

            try {
               Thread.sleep(200L);
            } catch (InterruptedException e) {
            }

            return;
         }
      }

      if (this.connecting) {
         String[] response;
         int result;
         // An empty answer counts as code -2, and like every code other than 0 and -1, it ends the
         // purchase as failed.
         if ((response = controller.getResponse())[0] != null && response[0].length() > 0) {
            result = Integer.parseInt(response[0]);
         } else {
            result = -2;
         }

         switch(result) {
         case -1:
            break;
         case 0:
            this.purchaseResult = 1;
            if (response[1] != null && response[1].length() > 0) {
               lines = TextWrapper.wrapText(response[1], 222);
            }
            break;
         default:
            this.purchaseResult = 0;
            if (response[1] != null && response[1].length() > 0) {
               lines = TextWrapper.wrapText(response[1], 222);
            }
         }

         // Code -1 finishes only once the canvas is the current display again, and then as a
         // failure; until then connecting stays set and polling continues.
         if (result != -1) {
            this.connecting = false;
            canvas.setSuspended(false);
            controller = null;
            System.gc();
            this.resultShown = true;
            // Sends a synthetic release of key 8 (Canvas.FIRE) to the canvas after the result is
            // shown.
            canvas.keyReleased(8);
         } else if (Display.getDisplay(Midlet.instance).getCurrent() == canvas) {
            this.purchaseResult = 0;
            this.connecting = false;
            canvas.setSuspended(false);
            lines = null;
            controller = null;
            System.gc();
            this.resultShown = true;
         }
      }

   }
}
