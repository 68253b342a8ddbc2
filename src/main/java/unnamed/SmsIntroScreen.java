package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Graphics;

// Screen showing the wrapped SMS intro text with two soft-key labels.
public final class SmsIntroScreen {
    private String introText = null;
    private String[] instructionLines = null;
    private int introIndex = 0;
    private int textX;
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
        this.introText = Midlet.instance.getProperty("SMS-Intro" + introIndex);
        Integer.parseInt(Midlet.instance.getProperty("SMS-Count" + introIndex));

        RecordStorage.readSmsState();
        this.instructionLines = TextWrapper.wrapText(this.introText, 216);
        this.textX = TextWrapper.centerOffset(240, 222);
         ivarIsNull = 0;
    }


    /**
     * paint must not run after this, because drawString rejects null lines.
     */
    public final void clearLines(){
        introText = null;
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
            // Lines are 22 pixels apart starting at y=22.
            appGraphics.drawString(this.instructionLines[i], this.textX, 22 + i * 22, Graphics.TOP | Graphics.LEFT);
        }
        
		// The labels are pinned to the bottom corners.
		appGraphics.drawString("原地复活", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
		appGraphics.drawString("取消", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
