/*
 * Provides a one-line input box for the browser screen. Its height follows the browser's line
 * height. setText stores the value and precomputes the text to show, cut to the box width. Fields
 * of kind 2 keep an MD5 hex digest instead of the typed text and show one asterisk per visible
 * character. paint draws an outlined box and picks the highlight colours when this widget's index
 * equals the selected index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TextInputField extends Widget {
   String label;
   String text;
   private String displayText;
   int maxLength;
   int groupId = -1;

   TextInputField(int actionIndex, int line, int itemIndex, byte kind, BrowserScreen browser) {
      super(true, actionIndex, line, itemIndex, kind);
      super.height = browser.lineHeight;  // Height follows the browser's line height
   }

   final void setText(String text) {
      this.text = text;
      // The shown text is cut to the box width minus 4 pixels, which leaves the padding used in
      // paint.
      this.displayText = ForumUtils.truncateLine(this.text, this.width - 4);
      if(super.kind == 2) {
         // For kind 2, the stored value becomes the digest. The mask length comes from the cut
         // text, so "abc" shows "***".
         this.text = Md5Digest.digestHex(this.text.getBytes());
         int length = this.displayText.length();
         this.displayText = "";

         for(int i = 0; i < length; ++i) {
            this.displayText = new StringBuffer(String.valueOf(this.displayText)).append("*").toString();
         }

      }
   }

   final int getWidth() {
      return this.width;
   }

   final int getHeight() {
      return super.height + 2;  // Add 2 pixels padding
   }

   final void paint(int y, int selected, Graphics g) {
      g.setColor(AppContext.outlineColor);
      g.drawRect(super.x, y, this.width, super.height);
      // The selected widget gets the link fill and field text colour. Others get the light fill
      // and dim text.
      if(super.index != selected) {
         g.setColor(AppContext.lightColor);
         // The fill is inset 2 pixels and 3 smaller, so the outline drawn above stays visible.
         g.fillRect(super.x + 2, y + 2, this.width - 3, super.height - 3);
         g.setColor(AppContext.dimColor);
      } else {
         g.setColor(AppContext.linkColor);
         g.fillRect(super.x + 2, y + 2, this.width - 3, super.height - 3);
         g.setColor(AppContext.fieldColor);
      }

      if(this.displayText != null) {
         g.drawString(this.displayText, super.x + 2, y, Graphics.LEFT | Graphics.TOP);
      }

   }
}
