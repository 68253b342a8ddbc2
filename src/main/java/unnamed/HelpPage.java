/*
 * Full-screen text page. load reads two UTF strings from /help.bin and lays out either the intro
 * or the help text, chosen by introMode, in the area above a corner image. paginateText splits the
 * text into lines that fit the area width and records each line's start and end offsets. paint
 * draws only the page of lines starting at firstLine, plus a scrollbar when the text is longer
 * than one page. Up and down move one line per press, a held key repeats on each onTick, and key
 * -7 closes the page.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpPage extends BaseScreen {
    // 滚动条尺寸参数
    private int scrollbarWidth = 8;
    /**
     * Set to the text area height on every paint that draws the scrollbar.
     */
    private int scrollbarLength;
    private int scrollbarPadding = 7;
    /**
     * Both arrow sizes are derived from the fields above: width 6 and height 5 with the defaults.
     */
    private int arrowWidth = scrollbarWidth - 2;
    private int arrowHeight = scrollbarPadding - 2;

    // 文本区域
    private String text = null;
    private int textColor;
    private int areaX;
    private int areaY;
    private int areaWidth;
    /**
     * Width of the widest laid-out line, clamped to areaWidth; paint centres a block of this width
     * in the area.
     */
    private int maxLineWidth;
    private int areaHeight;
    private boolean showScrollbar = false;
    /**
     * Vertical offset that centres the visible lines in the area.
     */
    private int topOffset = 0;
    /**
     * Bit 1 centres each line within the block of maxLineWidth.
     */
    private int alignFlags = 0;
    private int lineGap;
    /**
     * Index of the top visible line, kept between 0 and lineCount - linesPerPage by scrollPage.
     */
    private int firstLine;
    private int lineCount;
    private int linesPerPage = 0;
    /**
     * Pairs of string offsets: entry 2n is where line n starts and 2n+1 is where it ends
     * (exclusive).
     */
    private int[] lineOffsets = null;

    private String introText;
    private String helpText;
    private Image cornerImage;
    /**
     * Read in load, so it has to be set before the page is loaded.
     */
    boolean introMode;
    /**
     * Chooses which screen's dialog flag is cleared when the page closes.
     */
    public boolean openedFromMenu = true;

    /**
     * While true, onTick re-sends lastKey, so holding up or down keeps scrolling.
     */
    private boolean keyHeld = false;
    private int lastKey;

    /**
     * Suspends the canvas so hideNotify does not switch it into state 3 while this page is up.
     * unload undoes this.
     */
    public final void load() {
        super.canvas.setSuspended(true);

        try {
            this.cornerImage = Image.createImage("/c.png");
        } catch (Exception e) {
            System.out.println("err:" + e);
        }

        try {
            // Two readUTF strings in a row, intro first. If reading fails, both stay null.
            InputStream in = this.getClass().getResourceAsStream("/help.bin");
            DataInputStream din = new DataInputStream(in);
            introText = din.readUTF();
            helpText = din.readUTF();
            din.close();
        } catch (Exception e) {
        }

        if (this.introMode) {
            // The height leaves room for the corner image drawn at the bottom of the screen.
            this.showHelpText(this.introText, 0, 2, 239, 315 - this.cornerImage.getHeight(), 1, 16777215, 3, true);
        } else {
            this.showHelpText(this.helpText, 0, 2, 239, 315 - this.cornerImage.getHeight(), 1, 16777215, 3, true);
        }
    }

    /**
     * Down stops once the last line is visible, so the page never scrolls past the end.
     */
    private void scrollPage(boolean up) {
        if (up) {
            if (this.firstLine > 0) {
                --this.firstLine;
            }
        } else if (this.firstLine + this.linesPerPage < this.lineCount) {
            ++this.firstLine;
        }
    }

    /**
     * Teardown when leaving the page. It frees the image and texts and lifts the suspension set in
     * load.
     */
    public final void unload() {
        this.keyHeld = false;
        this.cornerImage = null;
        this.introText = null;
        this.helpText = null;
        super.canvas.setSuspended(false);
    }

    public final void paint(Graphics graphics) {
        GameUtil.drawTiledBackground(graphics, 0, 0, 240, 320);
        graphics.setClip(0, 0, 240, 320);
        graphics.setClip(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
        graphics.setFont(GameCanvas.smallFont);
        graphics.setColor(this.textColor);
        int lineY = this.areaY + this.topOffset;
        // Centres the text block horizontally; with areaWidth 231 and maxLineWidth 201 the block
        // starts 15 pixels in.
        int lineX = this.areaX + (this.areaWidth - this.maxLineWidth) / 2;

        for (int line = this.firstLine; line < this.firstLine + this.linesPerPage && line < this.lineCount; ++line) {
            String s = this.text.substring(this.lineOffsets[line << 1], this.lineOffsets[(line << 1) + 1]);
            int width = GameCanvas.smallFont.stringWidth(s);
            // Per-line centring within the block: a 101-pixel line in a 201-pixel block is shifted
            // right by 50.
            graphics.drawString(s, lineX + ((this.alignFlags & 1) != 0 ? (this.maxLineWidth - width) / 2 : 0), lineY, Graphics.TOP | Graphics.LEFT);
            // 22 pixels per line plus a gap of 1 gives 23, the same step paginateText uses to work
            // out linesPerPage.
            lineY += 22 + this.lineGap;
        }

        if (this.showScrollbar && this.lineCount > 0) {
            // barX works out to areaX + areaWidth - 1, so the bar starts at the right edge of the
            // text area, in the space left when the width was narrowed.
            int barRight = this.areaX + this.areaWidth + this.scrollbarWidth - 1;
            int barY = this.areaY;
            int barHeight = this.areaHeight;
            // With 30 lines, 12 per page and firstLine 18, the thumb starts at 61 percent and is
            // 40 percent long.
            int thumbPercent = this.firstLine * 100 / this.lineCount + 1;
            int sizePercent = this.linesPerPage * 100 / this.lineCount;
            int barX = barRight - this.scrollbarWidth;
            this.scrollbarLength = barHeight;
            drawScrollbar(graphics, barX, barY, this.scrollbarWidth, this.scrollbarLength, this.scrollbarPadding, this.arrowWidth, this.arrowHeight, thumbPercent, sizePercent);
        }

        graphics.setClip(0, 0, 240, 320);
        // The corner image is drawn after the clip is reset, at the bottom-right corner.
        graphics.drawImage(this.cornerImage, 240 - this.cornerImage.getWidth() - 1, 320 - this.cornerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public final void onTick() {
        if (this.keyHeld) {
            this.onKeyPressed(this.lastKey);
        }
    }

    public final void onKeyPressed(int keyCode) {
        int action = mapKey(keyCode);
        // Only the first press sets the held key; the repeated calls from onTick reach here with
        // keyHeld already true.
        if (!this.keyHeld) {
            this.lastKey = keyCode;
            this.keyHeld = true;
            // Keys -6 and -7 never repeat.
            if (action == -6 || action == -7) {
                this.keyHeld = false;
            }
        }

        switch (action) {
            case Canvas.UP:
                this.scrollPage(true);
                break;
            case Canvas.DOWN:
                this.scrollPage(false);
                break;
            default:
                break;
        }

        // Key -7 closes the page by clearing the dialog flag of the screen that opened it, then
        // releases the page's resources.
        if (action == -7) {
            if (this.openedFromMenu) {
                super.canvas.menuScreen.isDialogVisible = false;
            } else {
                super.canvas.gameScreen.showingDialog = false;
            }

            this.unload();
        }

    }

    /**
     * Releasing any key stops the repeat that onTick performs.
     */
    public final void onKeyReleased(int keyCode) {
        if (this.keyHeld) {
            this.lastKey = 0;
            this.keyHeld = false;
        }

    }

    /**
     * Draws the track with an arrow at each end and the thumb, at thumbPercent down the track and
     * sizePercent of its length. TextLayout draws its scrollbar with this too.
     */
    static void drawScrollbar(Graphics graphics, int barX, int barY, int barWidth, int barHeight, int padding, int arrowWidth, int arrowHeight, int thumbPercent, int sizePercent) {
        graphics.setClip(0, 0, 240, 320);
        int oldColor = graphics.getColor();
        graphics.setColor(13421823);
        graphics.fillRect(barX, barY, barWidth, barHeight);
        graphics.setColor(3883897);
        int arrowX = barX + barWidth / 2;
        drawArrow(graphics, arrowX, barY + 2, arrowWidth, arrowHeight, 1);
        drawArrow(graphics, arrowX, barY + barHeight - 2, arrowWidth, arrowHeight, 2);

        // 滑块
        int frameColor = graphics.getColor();
        // With barHeight 200 and padding 7, the track is 186. Thumb 61 percent gives 113, so
        // thumbY is barY + 120. Size 40 percent gives a height of 74.
        int track = barHeight - (padding << 1);
        int thumbY = barY + padding + Math.max(1, thumbPercent * track / 100);
        int thumbHeight;
        // A zero height becomes 2 so the thumb stays visible, and a height over 100 percent is
        // capped at the track.
        if ((thumbHeight = sizePercent * track / 100) == 0) {
            thumbHeight = 2;
        } else if (thumbHeight > track) {
            thumbHeight = track;
        }

        graphics.setColor(10334432);
        graphics.fillRect(barX + 1, thumbY, barWidth - 1, thumbHeight);
        graphics.setColor(5134226);
        graphics.drawLine(barX + 1, thumbY, barX + 1 + (barWidth - 1), thumbY);
        graphics.drawLine(barX + 1, thumbY + thumbHeight, barX + 1 + (barWidth - 1), thumbY + thumbHeight);
        graphics.setColor(frameColor);

        graphics.setColor(3883897);
        graphics.drawRect(barX, barY, barWidth, barHeight);
        // These two lines separate the arrow ends from the track.
        int topLine = barY + padding + 1;
        graphics.drawLine(barX, topLine, barX + barWidth, topLine);
        int bottomLine = barY + barHeight - padding - 1;
        graphics.drawLine(barX, bottomLine, barX + barWidth, bottomLine);
        graphics.setColor(oldColor);
    }

    // 画三角箭头：direction 为 1 时向上，为 2 时向下
    private static void drawArrow(Graphics graphics, int x, int y, int maxWidth, int maxHeight, int direction) {
        // Each row moves left by 1 and grows by 2, so the rows stay centred on x. With width 6 and
        // height 5, the widths are 0, 2, 4 and 6: four rows, ended by the width limit.
        int step = 1;
        int width = 0;
        int rows = 0;
        if (direction == 2) {
            step = -1;
        }

        while (width <= maxWidth && rows <= maxHeight) {
            graphics.drawLine(x, y, x + width, y);
            --x;
            width += 2;
            y += step;
            ++rows;
        }

    }

    /**
     * Lays out at full width first; only when the text needs more than one page is it laid out
     * again, 8 pixels narrower, to leave room for the scrollbar.
     */
    private void showHelpText(String source, int x, int y, int width, int height, int gap, int color, int align, boolean scrollable) {
        this.showScrollbar = false;
        this.paginateText(source, 0, 2, 239, height, 1, color, 3);
        if (this.linesPerPage < this.lineCount) {
            this.showScrollbar = true;
            this.paginateText(source, 0, 2, 239 - this.scrollbarWidth, height, 1, color, 3);
        }

    }

    private void paginateText(String source, int x, int y, int width, int height, int gap, int color, int align) {
        int visibleLines = 0;
        this.text = source;
        this.textColor = color;
        this.areaX = 0;
        this.areaY = 2;
        this.areaWidth = width;
        this.maxLineWidth = 0;
        this.areaHeight = height;
        this.alignFlags = 3;
        this.lineCount = 0;
        this.firstLine = 0;
        this.lineGap = 1;
        // 23 pixels per line, so a height of 276 gives 12 lines.
        this.linesPerPage = height / 23;
        // Offsets are written as ints to a byte stream and read back into lineOffsets afterwards,
        // since the line count is not known in advance.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        int pos = 0;
        int lineWidth = 0;
        int lineStart = 0;

        // 按宽度和换行符拆分行，记录每行的起止位置
        try {
            while (pos < source.length()) {
                int charWidth = GameCanvas.smallFont.charWidth(source.charAt(pos));
                char ch;
                int isBreak = (ch = source.charAt(pos)) == '\n' || ch == '\r' ? 1 : 0;
                // A character is added while the line still fits. The first character of a line is
                // always taken, even when it is wider than the area.
                if (((lineWidth += charWidth) <= this.areaWidth || pos == lineStart) && isBreak == 0) {
                    ++pos;
                } else {
                    data.writeInt(lineStart);
                    // The break character is not part of the line. A CR LF or LF CR pair counts as
                    // one break, but two identical breaks in a row give an empty line.
                    if (isBreak != 0) {
                        data.writeInt(pos);
                        ++pos;
                        if (pos < source.length()) {
                            char next = source.charAt(pos);
                            if (ch != next && (next == '\r' || next == '\n')) {
                                ++pos;
                            }
                        }
                    } else {
                        lineWidth -= charWidth;
                        // On overflow the line ends before pos, and the next line starts from that
                        // character. A character wider than the area still takes a line of its own.
                        data.writeInt(pos);
                    }

                    if (lineWidth > this.maxLineWidth) {
                        this.maxLineWidth = lineWidth;
                    }

                    lineWidth = 0;
                    lineStart = pos;
                }
            }

            // The last line is added only if it holds width, so text ending in a line break gets
            // no empty line after it.
            if (lineWidth > 0) {
                data.writeInt(lineStart);
                data.writeInt(source.length());
            }
        } catch (Exception e) {
        }

        byte[] bytes = out.toByteArray();
        // Four bytes per int, so 5 lines give 40 bytes, 10 ints and a lineCount of 5.
        this.lineOffsets = new int[bytes.length / 4];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));

        try {
            int index;
            for (index = 0; index < bytes.length / 4; ++index) {
                this.lineOffsets[index] = in.readInt();
            }

            this.lineCount = this.lineOffsets.length / 2;
        } catch (Exception e) {
            this.lineOffsets = null;
        }

        // When the text is shorter than a page, only its own lines are centred.
        if (this.linesPerPage > this.lineCount) {
            visibleLines = this.lineCount;
        } else {
            visibleLines = this.linesPerPage;
        }

        // With height 276 and 5 lines: (276 - 115 + 1) / 2 = 81.
        this.topOffset = (height - visibleLines * 23 + 1) / 2;
        if (this.maxLineWidth == 0 || this.maxLineWidth > this.areaWidth) {
            this.maxLineWidth = this.areaWidth;
        }

    }
}
