/*
 * Paints a framed panel from a solid fill, four nested one-pixel outlines and the four quadrants
 * of a corner image. The corner image is a 2x2 grid of corner pieces. drawCorner shows one
 * quadrant by clipping to it and offsetting the whole image. The static draw and clip fields are
 * scratch values that each drawCorner call overwrites. createFrameImage runs the same painting
 * into a new mutable image of the given size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameRenderer {
   private static int drawX = 0;
   private static int drawY = 0;
   private static int clipX = 0;
   private static int clipY = 0;
   private static Image cornerImage = null;

   /**
    * Draws region (ix, iy, iw, ih) of img anchored at (cx, cy). The whole image is shifted by -ix,
    * -iy so that the region lands inside the clip. Example: anchor 4|8, cx 100, iw 8, ix 8 gives
    * clipX 92 and drawX 84.
    */
   private static void drawCorner(Graphics g, Image img, int ix, int iy, int iw, int ih, int cx, int cy, int anchor) {
      // anchor & 7 = horizontal alignment, anchor & 0x38 = vertical alignment
      int hAlign = anchor & 7;
      int vAlign = anchor & 56;
      switch (hAlign) {
         case 2:  // center horizontally
            drawX = cx - ix - iw / 2;
            clipX = cx - iw / 2;
            break;
         case 4:  // align right edge to cx
            drawX = cx - ix - iw;
            clipX = cx - iw;
            break;
         default:  // align left
            drawX = cx - ix;
            clipX = cx;
      }

      switch (vAlign) {
         case 16:  // center vertically
            drawY = cy - iy - ih / 2;
            clipY = cy - ih / 2;
            break;
         case 32:  // align bottom edge to cy
            drawY = cy - iy - ih;
            clipY = cy - ih;
            break;
         default:  // align top
            drawY = cy - iy;
            clipY = cy;
      }

      g.setClip(clipX, clipY, iw, ih);
      g.drawImage(img, drawX, drawY, Graphics.TOP | Graphics.LEFT);
      // Resets the clip to the full 240x320 screen rather than to the clip the caller had before.
      g.setClip(0, 0, 240, 320);
   }

   public static void drawFrame(int x, int y, int w, int h, Graphics g) {
      if (cornerImage == null) {
         try {
            // The image is loaded once and cached. If loading fails, cornerImage stays null and
            // the getWidth call below throws.
            cornerImage = Image.createImage("/frame_corner.png");
         } catch (Exception e) {
            ;
         }
      }

      g.setColor(4153724);
      g.fillRect(x, y, w, h);

      g.setColor(9523);
      // drawRect with w-1 and h-1 covers exactly w by h pixels. Each following ring is inset by 1
      // pixel and is 2 pixels smaller.
      g.drawRect(x, y, w - 1, h - 1);
      g.setColor(7784424);
      g.drawRect(x + 1, y + 1, w - 2 - 1, h - 2 - 1);
      g.setColor(9523);
      g.drawRect(x + 2, y + 2, w - 4 - 1, h - 4 - 1);
      g.setColor(8169153);
      g.drawRect(x + 3, y + 3, w - 6 - 1, h - 6 - 1);
      // Halving gives the size of one quadrant of the corner image.
      int cw = cornerImage.getWidth() >> 1;
      int ch = cornerImage.getHeight() >> 1;
      // The top-left, top-right, bottom-left and bottom-right quadrants are each aligned to the
      // matching corner of the panel, so they sit inside it.
      drawCorner(g, cornerImage, 0, 0, cw, ch, x, y, 1 | 8);
      drawCorner(g, cornerImage, cw, 0, cw, ch, x + w, y, 4 | 8);
      drawCorner(g, cornerImage, 0, ch, cw, ch, x, y + h, 1 | 32);
      drawCorner(g, cornerImage, cw, ch, cw, ch, x + w, y + h, 4 | 32);
   }

   public static Image createFrameImage(int w, int h) {
      Image img = Image.createImage(w, h);
      Graphics g = img.getGraphics();
      drawFrame(0, 0, w, h, g);
      return img;
   }
}
