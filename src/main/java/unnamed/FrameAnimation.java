/*
 * Slices a horizontal image strip into equal-width frame sprites and steps through them on a tick
 * counter. load fills the frames vector, update advances frameIndex once per frameDelay+1 calls,
 * and draw paints whichever frame frameIndex selects. Playback wraps while looping is set.
 * Otherwise frameIndex becomes -1, which update treats as finished and draw shows as the last
 * frame. reset rewinds the index and the counters, and release empties frames and then sets the
 * vector itself to null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation {
   /**
    * -1 marks a finished animation. update stops advancing it, and draw then shows the last frame.
    */
   public int frameIndex = 0;
   public int frameCount = 0;
   private int drawIndex;
   /**
    * update advances only when the pre-increment tickCounter has reached this value. With 3, ticks
    * 0, 1, 2 and 3 pass before a step, so each frame lasts 4 calls.
    */
   private int frameDelay = 3;
   public int frameWidth;
   public int frameHeight;
   public Vector frames = new Vector();
   private ImageSprite currentFrame;
   private short tickCounter;
   private int loopCount;
   /**
    * -1 means no loop limit. The limit check in update is skipped then.
    */
   private int maxLoops;
   private boolean looping;

   public FrameAnimation() {
      this.maxLoops = -1;
      this.frameDelay = 3;
      this.tickCounter = 0;
      this.looping = true;
      this.frameWidth = 0;
      this.frameHeight = 0;
      this.drawIndex = 0;
   }

   public FrameAnimation(int mode) {
      this.maxLoops = -1;
      // With a delay of 0, every update call advances one frame.
      this.frameDelay = 0;
      this.tickCounter = 0;
      this.looping = true;
      this.frameWidth = 0;
      this.frameHeight = 0;
      this.drawIndex = 0;
   }

   /**
    * Indexes at or past frameCount clamp to the last frame. Negative values, such as -1, are
    * stored unchanged.
    */
   public final void setFrameIndex(int i) {
      if(i < this.frameCount) {
         this.frameIndex = i;
      } else {
         this.frameIndex = this.frameCount - 1;
      }

   }

   /**
    * Example: a 96-pixel strip with 4 frames gives 24-pixel frames, and leftover pixels from the
    * division are skipped. count must be above zero when img is set. New frames replace any
    * already in the vector.
    */
   public final void load(Image img, int count) {
      if(img != null) {
         this.frameWidth = img.getWidth() / count;
         this.frameHeight = img.getHeight();
      } else {
         this.frameWidth = 0;
         this.frameHeight = 0;
      }

      this.frameCount = count;
      this.frames.removeAllElements();

      for(byte f = 0; f < count; ++f) {
         this.frames.addElement(ImageSprite.create(img, f * this.frameWidth, 0, this.frameWidth, this.frameHeight));
      }

   }

   public final void draw(Graphics g, int x, int y) {
      if(this.frameIndex == -1) {
         // -1 is mapped to the last frame so that a finished animation keeps showing its final
         // image.
         this.drawIndex = (byte)(this.frameCount - 1);
      } else {
         this.drawIndex = this.frameIndex;
      }

      this.currentFrame = (ImageSprite)this.frames.elementAt(this.drawIndex);
      if(this.currentFrame == null) {
         ;
      } else {
         this.currentFrame.frame = 0;
         this.currentFrame.draw(g, x, y);
      }
   }

   public final void release() {
      this.currentFrame = null;
      if(this.frames != null) {
         this.frames.removeAllElements();
      }

      this.frames = null;
      // After release the frames vector is null, so this object is not reused.
      System.gc();
   }

   public final void reset() {
      this.frameIndex = 0;
      this.tickCounter = 0;
      this.loopCount = 0;
      // looping is restored only when a loop limit exists, because that limit is the only place in
      // update that clears it.
      if(this.maxLoops != -1) {
         this.looping = true;
      }

   }

   public final void update() {
      if(this.frameIndex == -1) {
         ;
      } else if(this.tickCounter++ >= this.frameDelay) {
         ++this.frameIndex;
         this.tickCounter = 0;
         if(this.looping) {
            if(this.frameIndex >= this.frameCount) {
               // loopCount starts at 0 and is checked before it grows. With maxLoops 2, the wraps
               // raise it to 1, 2 and 3, and the fourth end of the strip stops playback, so the
               // strip plays 4 times.
               if(this.maxLoops != -1 && this.loopCount > this.maxLoops) {
                  this.looping = false;
                  this.frameIndex = -1;
                  return;
               }

               ++this.loopCount;
            }

            // Wraps the index past the end back to the start. With 4 frames, an index of 4 becomes
            // 0.
            this.frameIndex = (byte)(this.frameIndex % this.frameCount);
         } else if(this.frameIndex >= this.frameCount) {
            // Without looping, stepping past the last frame ends playback.
            this.frameIndex = -1;
         }

      }
   }
}
