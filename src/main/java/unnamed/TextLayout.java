/*
 * Breaks a string into display lines and draws one page of them. setText measures characters with
 * BaseScreen.measureChar, wraps at maxWidth, splits on CR, LF, CR/LF pairs and the two-character
 * sequence backslash-n, and stores each line as a start and end offset into text. paint draws
 * linesPerPage lines starting at firstLine, 23 px apart, and turnPage moves firstLine by one line.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class TextLayout {
	int scrollbarWidth = 4;
	int cursor;
	int scrollbarPadding = 7;
	/**
	 * Derived when the object is created, so later changes to scrollbarWidth or scrollbarPadding
	 * do not update arrowWidth (2) or arrowHeight (5).
	 */
	int arrowWidth = this.scrollbarWidth - 2;
	int arrowHeight = this.scrollbarPadding - 2;
	String text = null;
	int textColor;
	int textX;
	int textY;
	int maxWidth;
	int maxLineWidth;
	int areaHeight;
	boolean scrolling = false;
	int topOffset = 0;
	int frameCounter = 0;
	int pageIndex;
	int firstLine;
	int lineCount;
	int linesPerPage = 0;
	/**
	 * Start and end offsets for each line, in pairs: line n spans [lineOffsets[2n],
	 * lineOffsets[2n+1]) of text.
	 */
	int[] lineOffsets = null;
	int textColor2 = 16777215;
	int highlightColorV = 16711680;

	/**
	 * up moves firstLine toward 0. Down advances it only while the visible window stays
	 * below lineCount, so it never exceeds lineCount - linesPerPage when that is positive.
	 */
	public final void turnPage(boolean up) {
		if (up) {
			if (this.firstLine > 0) {
				this.firstLine -= 1;
			}
		} else if (this.firstLine + this.linesPerPage < this.lineCount) {
			this.firstLine += 1;
		}
	}

	public final void setText(String text, int x, int y, int maxWidth, int areaHeight, int gap, int color, int anchor) {
		this.text = text;
		this.textColor = color;
		this.textX = x;
		this.textY = y;
		this.maxWidth = maxWidth;
		this.maxLineWidth = 0;
		this.areaHeight = areaHeight;
		this.frameCounter = 20;
		this.lineCount = 0;
		this.firstLine = 0;
		this.pageIndex = 1;
		// Each line takes 23 px, so an areaHeight of 100 gives 4 lines per page.
		this.linesPerPage = areaHeight / 23;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		int lineStart = 0;
		int currentWidth = 0;
		int escapeStatus = 0;
		
		try {
			for (int i = 0; i < text.length();) {
				int charWidth = BaseScreen.measureChar(text.charAt(i));
				char currentChar = text.charAt(i);
				boolean isLineBreak = (currentChar == '\n' || currentChar == '\r');
				escapeStatus = 0;
				
				// A backslash followed by 'n' counts as a break; escapeStatus makes the 'n' be
				// skipped as well.
				if (i + 1 < text.length() && currentChar == '\\' && text.charAt(i + 1) == 'n') {
					escapeStatus = 1;
					isLineBreak = true;
				}
				
				currentWidth += charWidth;
				
				// The i > lineStart test keeps at least one character on every line. For example,
				// with maxWidth 20 two characters above 255 (18 px each) overflow at the second
				// one, giving lines [0,1) and [1,2).
				if (currentWidth > this.maxWidth && i > lineStart || isLineBreak) {
					dos.writeInt(lineStart);
					
					if (isLineBreak) {
						// The break character is excluded from the line's end offset.
						dos.writeInt(i);
						++i;
						if (i < text.length()) {
							char nextChar = text.charAt(i);
							// A CR/LF or LF/CR pair is consumed as one break, but two identical
							// breaks in a row produce an empty line.
							if (currentChar != nextChar && (nextChar == '\r' || nextChar == '\n')) {
								++i;
							}
						}
						i += escapeStatus;
					} else {
						// overflow: end the line before this character and continue from it; a
						// character wider than the line still takes a line of its own
						currentWidth -= charWidth;
						dos.writeInt(i);
					}
					
					// For a break, currentWidth still includes the width measured for the break
					// character itself.
					if (currentWidth > this.maxLineWidth) {
						this.maxLineWidth = currentWidth;
					}
					
					currentWidth = 0;
					lineStart = i;
				} else {
					i++;
				}
			}
			
			// Any text left after the last break is closed as a final line. A text ending in a
			// break gets no empty trailing line.
			if (currentWidth > 0) {
				dos.writeInt(lineStart);
				dos.writeInt(text.length());
			}
		} catch (Exception ex) {
		}
		
		byte[] lineData = baos.toByteArray();
		// Each offset was written as a 4-byte int.
		this.lineOffsets = new int[lineData.length / 4];
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(lineData));
		
		try {
			for (int i = 0; i < lineData.length / 4; i++) {
				this.lineOffsets[i] = dis.readInt();
			}
			// lineCount is the number of lines, one per offset pair.
			this.lineCount = this.lineOffsets.length / 2;
		} catch (Exception e) {
			this.lineOffsets = null;
		}
		
		// Splits the leftover height evenly above the lines; for example, areaHeight 100 with 4
		// lines leaves 8 px, so topOffset is (8 + 1) / 2 = 4.
		this.topOffset = (areaHeight - this.linesPerPage * 23 + 1) / 2;
		
		// Clamps the widest line to maxWidth, also when no line was measured.
		if (this.maxLineWidth == 0 || this.maxLineWidth > this.maxWidth) {
			this.maxLineWidth = this.maxWidth;
		}
	}

	/**
	 * Draws the lines of the current page 23 px apart and, while scrolling, a scrollbar right of
	 * the text, drawn as HelpPage draws its own.
	 */
	public final void paint(Graphics g) {
		g.setColor(this.textColor2);
		// The loop stops at lineCount, so a short last page draws fewer lines.
		for (int line = this.firstLine; line < this.firstLine + this.linesPerPage && line < this.lineCount; ++line) {
			String s = this.text.substring(this.lineOffsets[line << 1], this.lineOffsets[(line << 1) + 1]);
			g.drawString(s, this.textX, this.textY + this.topOffset + (line - this.firstLine) * 23, Graphics.TOP | Graphics.LEFT);
		}

		if (this.scrolling && this.lineCount > 0) {
			// Both values are percentages of lineCount; for example, firstLine 2, 4 lines per page
			// and 10 lines give a thumbPercent of 21 and a sizePercent of 40.
			int thumbPercent = this.firstLine * 100 / this.lineCount + 1;
			int sizePercent = this.linesPerPage * 100 / this.lineCount;
			HelpPage.drawScrollbar(g, this.textX + this.maxWidth, this.textY, this.scrollbarWidth, this.areaHeight, this.scrollbarPadding, this.arrowWidth, this.arrowHeight, thumbPercent, sizePercent);
		}
	}
}
