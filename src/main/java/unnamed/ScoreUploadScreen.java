/*
 * Runs a static score-upload screen for its GameCanvas owner. init loads the images and resets the
 * flags. After that, keyPressed only changes screenState or sets request flags, and update does
 * the work. update opens the points page, polls the GameController reply, or starts the upload
 * through GameController.verify. paint draws the score placard or the reply text, depending on
 * screenState. The owner is suspended while external screens cover it and is resumed afterwards.
 * The caller watches finished to know when to leave.
 */
package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static screen states seen here: 1 shows the score, 6 uploads it, 3 shows the result
 * message, and 4 is done.
 */
public final class ScoreUploadScreen {
   private static byte screenState;
   public static int score = 0;
   private static Image placeImage;
   private static Image qqImage;
   private static int placeX;
   private static int placeY;
   private static int imageX = 56;
   public static boolean finished;
   private static boolean uploadPending;
   private static GameCanvas parentScreen;
   private static boolean waitingResponse = false;
   private static String[] messageLines = null;
   private static boolean pointsPagePending = false;
   private static boolean pointsPageShown = false;
   private static final String[] otHeaders = new String[]{"1:", "2:", "3:"};

   public static void init(boolean ignored, GameCanvas parent) {
      qqImage = GameCanvas.loadImage("/qq/qqnumber.png");
      placeImage = GameCanvas.loadImage("/qq/place.png");
      // Subtraction binds tighter than the shift, so this is (240 - width) / 2. A 128-pixel image
      // gives 56.
      placeX = 240 - placeImage.getWidth() >> 1;
      placeImage.getHeight();
      placeY = 96;
      qqImage.getWidth();
      qqImage.getHeight();
      finished = false;
      parentScreen = parent;
      screenState = 1;
      pointsPagePending = false;
      pointsPageShown = false;
   }

   public static void release() {
      placeImage = null;
      qqImage = null;
      SmsShop.controller = null;
      messageLines = null;
   }

   public static void paint(Graphics g) {
      g.setColor(16777215);
      g.fillRect(0, 0, 240, 320);
      GameUtil.drawTiledBackground(g, 0, 0, 240, 320);
      switch(screenState) {
      case 3:
         g.setColor(16777215);
         if(messageLines == null) {
            // Default success text shown when the reply carried no message.
            g.drawString("积分上传成功", 240 >> 1, 320 >> 1, Graphics.HCENTER | Graphics.BOTTOM);
         } else {
            int lineH = 22;

            for(int i = 0; i < messageLines.length; ++i) {
               // The wrapped lines are centred as a block. With 3 lines at 22 pixels, (320 - 66)
               // >> 1 = 127, so the bottom anchors fall at 127, 149 and 171.
               int y = (320 - messageLines.length * lineH >> 1) + i * lineH;
               g.drawString(messageLines[i], 240 >> 1, y, Graphics.HCENTER | Graphics.BOTTOM);
            }
         }

         GameUtil.drawBottomBar(g, 6, 1);
         break;
      default:
         g.drawImage(placeImage, imageX, placeY, Graphics.TOP | Graphics.LEFT);
         g.setColor(16777215);
         // The score is drawn 93 pixels right of placeX and 6 pixels above the placard.
         g.drawString(Integer.toString(score), placeX + 93, placeY - 6, Graphics.LEFT | Graphics.TOP);
         GameUtil.drawBottomBar(g, 7, 1);
      }

   }

   /**
    * -6 and -7 are soft-key codes. In state 1, -6 starts the upload and -7 leaves. In state 3, -6
    * opens the points page and -7 leaves. State 6 ignores keys.
    */
   public static void keyPressed(int keyCode) {
      switch(screenState) {
      case 3:
         switch(keyCode) {
         case -7:
            screenState = 4;
            finished = true;
            break;
         case -6:
            pointsPagePending = true;
            break;
         default:
            break;
         }
         break;
      case 6:
         break;
      default:
         switch(keyCode) {
         case -7:
            finished = true;
            break;
         case -6:
            screenState = 6;
            uploadPending = true;
            break;
         default:
         }
      }
   }

   /**
    * Handles one phase per call, in priority order: a pending points page, then a waiting reply,
    * then a pending upload.
    */
   public static void update() {
      if(pointsPagePending) {
         if(pointsPageShown) {
            // The points page is open. Once the controller is no longer busy, the game resumes and
            // the screen finishes.
            if(!SmsShop.controller.isBusy()) {
               pointsPageShown = false;
               pointsPagePending = false;
               System.gc();
               parentScreen.setSuspended(false);
               screenState = 4;
               finished = true;
            }

            return;
         }

         // A missing or non-numeric game id throws here. The exception is dropped and
         // pointsPagePending stays set, so the next update retries.
         SmsShop.initSession();
         try {
            String gameIdText = Midlet.instance.getProperty("SMSGameID2");
            int gameId = Integer.parseInt(gameIdText);
            // Suspended before the points page hides the game, so hideNotify does not pause it.
            parentScreen.setSuspended(true);
            SmsShop.controller.dispatchSimple(gameId, 11);
            pointsPageShown = true;
         } catch (Exception e) {
            ;
         }
         return;
      }

      if(waitingResponse) {
         // resp[0] holds a status number and resp[1] an optional message.
         String[] resp = SmsShop.controller.getResponse();

         int status;
         if(resp[0] != null && resp[0].length() > 0) {
            status = Integer.parseInt(resp[0]);
         } else {
            // A missing or empty status becomes -2, which falls to the default case and finishes
            // the screen.
            status = -2;
         }

         switch(status) {
         case -1:
            // -1 keeps waiting, unless the check below finds the game canvas showing again.
            break;
         case 0:
            screenState = 3;
            pointsPagePending = false;
            if(resp[1] != null && resp[1].length() > 0) {
               SmsShop.statusText = resp[1];
               // The message is wrapped to 222 pixels for the centred block drawn in state 3.
               messageLines = TextWrapper.wrapText(SmsShop.statusText, 222);
            }
            break;
         default:
            finished = true;
            if(resp[1] != null && resp[1].length() > 0) {
               SmsShop.statusText = resp[1];
            }
         }

         if(status != -1) {
            waitingResponse = false;
            parentScreen.setSuspended(false);
            parentScreen.showNotify();
            System.gc();
         } else if(Display.getDisplay(Midlet.instance).getCurrent() == parentScreen) {
            finished = true;
            waitingResponse = false;
            parentScreen.setSuspended(false);
            parentScreen.showNotify();
            SmsShop.controller = null;
            System.gc();
         }

         return;
      }

      if(uploadPending) {
         // The flag is cleared at once, so the upload runs only once for each press.
         uploadPending = false;
         if(screenState == 6) {
            try {
               String leftSoft = Midlet.instance.getProperty("LeftSoft");
               if(leftSoft == null) {
                  // When a property is missing, the soft-key codes fall back to -6 and -7, which
                  // are the codes keyPressed handles.
                  leftSoft = String.valueOf(-6);
               }

               String rightSoft = Midlet.instance.getProperty("RightSoft");
               if(rightSoft == null) {
                  rightSoft = String.valueOf(-7);
               }

               // The controller is reused across uploads until release or a timeout clears it.
               if(SmsShop.controller == null) {
                  SmsShop.controller = new GameController(Midlet.instance, Display.getDisplay(Midlet.instance), parentScreen, Integer.parseInt(leftSoft), Integer.parseInt(rightSoft), 240, 320);
               }

               String gameIdText = Midlet.instance.getProperty("SMSGameID2");
               int gameId = Integer.parseInt(gameIdText);
               // If verify returns false, the screen finishes without waiting for a reply. The game
               // is suspended before verify shows the browser screen, which hides the game.
               parentScreen.setSuspended(true);
               if(GameController.verify(score + "", "-1", "-1", "-1", gameId, 11, SmsShop.instance)) {
                  parentScreen.hideNotify();
                  waitingResponse = true;
               } else {
                  finished = true;
               }
            } catch (Exception e) {
               // Any failure here, such as a non-numeric property, ends the screen.
               finished = true;
            }
         }
      }
   }
}
