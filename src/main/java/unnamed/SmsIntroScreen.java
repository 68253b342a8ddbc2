package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Graphics;

// Screen showing the wrapped SMS intro text with two soft-key labels.
public final class SmsIntroScreen {
    private String title = null;
    private String[] instructionLines = null;
    private int introIndex = 0;
    private int adText;
    private static byte ivarIsNull = 0;

    /**
     * The keys become "SMS-Intro6" and "SMS-Count6". A non-numeric count value throws
     * NumberFormatException here.
     */
    public SmsIntroScreen(int types, boolean lioncheck) {
        // the intro index is fixed; the arguments are not used
        introIndex = 6;
        System.gc();

        // Load the intro text
        this.title = Midlet.instance.getProperty("SMS-Intro" + introIndex);
        Integer.parseInt(Midlet.instance.getProperty("SMS-Count" + introIndex));

        RecordStorage.readSmsState();
        this.instructionLines = TextWrapper.wrapText(this.title, 216);
        this.adText = TextWrapper.centerOffset(240, 222);
         ivarIsNull = (byte)(0);
    }


    /**
     * paint must not run after this, because drawString rejects null lines.
     */
    public final void clearLines(){
        title = null;
        String[] lines = instructionLines;
        if(lines != null){
            for( int i = 0; i < lines.length; i++)
                lines[i] = null;
        }
    }
    
    public final void paint(Graphics appGraphics) {
        appGraphics.setColor(0);
        // Clears the 240x320 screen to black, then draws in white (0xFFFFFF).
        appGraphics.fillRect(0, 0, 240, 320);
        appGraphics.setColor(16777215);

        for (int i = 0; i < this.instructionLines.length; i++) {
            // Lines are 22 pixels apart starting at y=22. Anchor 20 is TOP|LEFT.
            appGraphics.drawString(this.instructionLines[i], this.adText, 22 + i * 22, 20);
        }
        
		// Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin the labels to the bottom corners.
		appGraphics.drawString("原地复活", 2, 318, 36);
		appGraphics.drawString("取消", 238, 318, 40);
    }
}
