/*
 * Runs the main menu: a first-run sound prompt, then a nine-entry menu drawn over a tiled board,
 * whose entries open SmsShop's teach, ranking, shop and loading views, a sound toggle,
 * canvas.helpPage, or a randomly picked news item read from the "/news" resource. menuState
 * selects the branch that paint, onTick and onKeyPressed take; key presses move it forward, and
 * onTick returns it to 1 once SmsShop.state reads 1. While soundPromptShow or isDialogVisible is
 * set, all three handlers serve only the prompt or the help page. Starting a game passes through
 * the teach view (state 7) and then pendingSwitchToGame, which onTick consumes one tick later.
 */
package unnamed;

import Engine.Midlet;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen
{
    /** Current screen state. */
    private int menuState = -1;

    /** Frame counter for timed actions. */
    private int frameCounter = 0;

    /** Currently selected menu index (0..8). */
    private int menuIndex = 0;

    /** Blink flag, toggled every 5 frames in state 0. */
    private boolean textBlinking = true;

    //----- 声音开关 -----
    /** True if menu music is enabled. */
    private boolean menuMusicOn = true;

    /** Sound setting saved before entering the sound settings screen. */
    private boolean soundOnState = true;

    // Resources
    /** Referenced PNG assets (may be null between updates). */
    private Image gfx_s1 = null;
    private Image gfx_menu = null;
    private Image gfx_back = null;

    /** 8 board pieces cropped from {@code /menuboard.png}. */
    private ImageSprite[] boardParts = new ImageSprite[8];

    /** Title logo and other UI sprites. */
    private Image gfx_title   = null;
    private Image gfx_zi      = null;
    private Image gfx_asionnum= null;
    private Image gfx_menucursor = null;

    /** Flame animation. */
    private FrameAnimation flames = null;

    //----- 声音提示界面控制变量 -----
    /** Shows the first-run sound prompt screen when true. */
    private boolean soundPromptShow = true;

    /** Defers a switch to GameScreen to the update loop. */
    private boolean pendingSwitchToGame = false;

    /** Defers an audio command by one tick. */
    private boolean deferAction = false;

    /** Public flag for subscreen/dialog presence. */
    public boolean isDialogVisible = false;

    /**
     * 新闻条目，每三项一组：0 文本 1 url 2 图片文件
     */
    private static Vector vtNewGames = null;

    /**
     * Created only by the news entry; state 8 paints and pages it.
     */
    private TextLayout tl;

    /**
     * Opened through platformRequest when the left soft key is pressed in state 8.
     */
    private String txt_newgame_url = null;

    private Image img_newgame=null;

    /** Left soft-key label for "download" (null = unused). */
    private String softMenuLeft = null;

    /**
     * Top of the news text box: 320 - 70 - 2 - 22 - 10 = 216, leaving room for the soft-key boxes
     * that start at y 293.
     */
    private int bg_y = 0;
    private int bg_width = 0;
    private int bg_height = 0;
    private int border=0;


    public MenuScreen() {
        this.soundPromptShow = true;
    }
    //发送引擎指令
    private void playMenuMusic(int ignored) {
        // Every call dispatches the same command (2, -1) to canvas.midiPlayer, and every caller
        // passes 2.
        canvas.midiPlayer.play(2, -1);
    }
    // 释放声音引擎
    private void closeSoundEngine() {
        // Used by unload, onPause and onTick's music sync to stop playback.
        canvas.midiPlayer.stopPlayer();
    }



    //paint
    public final void paint(Graphics g)
    {
        // Black screen with a centred question; "是" sits at the left edge and "否" is right-aligned
        // 2 pixels from the right edge, matching the left soft key (-6, sound on) and right soft
        // key (-7, sound off) handled in onKeyPressed.
        if (soundPromptShow)
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);

            g.setColor(0xffffff);
            // Centres the text horizontally: a string 84 pixels wide starts at (240 - 84) / 2 =
            // 78.
            g.drawString("是否开启声音?", (240 -
                    GameCanvas.smallFont.stringWidth("是否开启声音?")) / 2,
                    138, Graphics.TOP | Graphics.LEFT);

            g.drawString("是", 2, 298, Graphics.TOP | Graphics.LEFT);
            g.drawString("否", 240 - GameCanvas.smallFont.charWidth('否') - 2, 298, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.setColor(0);
            g.setClip(0, 0, 240, 320);
            g.fillRect(0, 0, 240, 320);
            // The help page owns the whole screen while it is open.
            if (isDialogVisible)
            {
                canvas.helpPage.paint(g);
                return;
            }
            // Blank frame while onTick is due to switch to the game on its next tick.
            if (pendingSwitchToGame) return;
            switch (menuState)
            {
                case 0:
                    // In state 0 both branches leave only the black fill on screen.
                    if (textBlinking)
                        return;
                    break;
                case 1:
                case 2:
                case 3:
                {
                    g.drawImage(gfx_back, 0, 0, Graphics.TOP | Graphics.LEFT);

                    // Every board part shares partW (a menuboard column) and the full image
                    // height.
                    int partW = boardParts[0].region.width;
                    int partH = boardParts[0].region.height;

                    g.setClip(0, 0, 240, 320);
                    g.setColor(0x0f437e);
                    // The board spans x 53..187 and y 138..302; with 8-pixel parts the interior
                    // fill starts at (61, 146) and is 118 by 148.
                    g.fillRect(53 + partW, 138 + partH, 134 - partW * 2, 164 - partH * 2);

                    // Tiles the top and bottom edges at partW steps between the corners.
                    for (int x = 53 + partW; x < 187 - partW; x += partW)
                    {
                        boardParts[4].draw(g, x, 138);
                        boardParts[5].draw(g, x, 302 - partH);
                    }

                    // An extra tile flush against the right corner covers any remainder when 134 -
                    // 2 * partW is not a multiple of partW.
                    boardParts[4].draw(g, 187 - partW * 2, 138);
                    boardParts[5].draw(g, 187 - partW * 2, 302 - partH);

                    // Same tiling for the left and right edges, followed by a tile flush against
                    // the bottom corners.
                    for (int y = 138 + partH; y < 302 - partH; y += partH)
                    {
                        boardParts[6].draw(g, 53, y);
                        boardParts[7].draw(g, 187 - partW, y);
                    }

                    boardParts[6].draw(g, 53, 302 - partH * 2);
                    boardParts[7].draw(g, 187 - partW, 302 - partH * 2);

                    g.setClip(0, 0, 240, 320);

                    // corners
                    for (int i = 0; i < 4; i++)
                        boardParts[i].draw(g,
                                53 + i % 2 * (134 - partW),
                                138 + i / 2 * (164 - partH));
                    //paint title
                    g.drawImage(gfx_title,  12, 36, Graphics.TOP | Graphics.LEFT);

                    g.drawImage(gfx_menu, 98  , 170, Graphics.TOP|Graphics.LEFT);


                    // Four flame copies are spaced by the current frame's width plus 1 pixel, or
                    // by 1 pixel while frameIndex is -1.
                    if (menuIndex == 0)
                    {
                        // paint animation
                        for (int f = 0; f < 4; f++)
                            flames.draw(g, 92 + f * (((flames.frameIndex == -1) ? 0 : ((ImageSprite)flames.frames.elementAt(flames.frameIndex)).region.width) + 1), 133);
                    }
                    // Runs on every menu paint, even when no flames are drawn, so the animation
                    // keeps advancing.
                    flames.update();

                    g.drawImage(gfx_zi, 90, 149, Graphics.TOP | Graphics.LEFT  );

                    // paint number
                    g.drawImage(gfx_asionnum, 69, 308, Graphics.TOP |Graphics.LEFT);
                    if (menuIndex == 0)
                        g.drawImage(gfx_menucursor, 74, 152, Graphics.TOP | Graphics.LEFT );
                    else
                        g.drawImage(gfx_menucursor, 74, 170+(menuIndex-1) * 15, Graphics.TOP | Graphics.LEFT );

                    // Sound panel overlay: the cursor is drawn 26 pixels right of centre when
                    // music is on and 26 pixels left when off.
                    if (menuState == 2)
                    {
                        g.drawImage(gfx_s1, 120, 180, Graphics.TOP | Graphics.HCENTER);
                        g.drawImage(gfx_menucursor,  120+(menuMusicOn ? 1:-1)*26, 220, Graphics.TOP | Graphics.HCENTER);
                        return;
                    }
                    if (menuState == 3)
                    {
                        SmsShop.instance.paintRanking(g);
                        return;
                    }
                    break;
                }
                // State 4 draws nothing past the black fill; states 5 to 7 hand the whole frame to
                // SmsShop.
                case 4:
                    return;
                case 5:
                    SmsShop.instance.paintLoading(g);
                    return;
                case 6:
                    SmsShop.instance.paintShop(g);
                    return;
                case 7:
                    SmsShop.paintTeach(g);
                    return;
                // With a news picture, it is centred horizontally and within the area above bg_y;
                // without one, a red box with a white outline frames the text area starting 2
                // pixels above bg_y.
                case 8:
                    g.setClip(0, 0, 240, 320);
                    if (img_newgame != null)
                    {
                        g.setColor(0x000000);
                        g.fillRect(0, 0, 240, 320);
                        g.drawImage(img_newgame, (240 - img_newgame.getWidth()) / 2, (bg_y - img_newgame.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        g.setColor(0xff0000);
                        g.fillRect(0, bg_y - 2, 239, bg_height + 2);
                        g.setColor(0xffffff);
                        g.drawRect(0, bg_y - 2, 239, bg_height + 2);
                    }
                    // Any exception from the text or soft-key drawing is discarded so the frame
                    // still completes.
                    try
                    {
                        tl.paint(g);

                        g.setClip(0, 0, 240, 320);
                        // The left "下载" box appears only when the item has a non-empty url; the
                        // right "退出" box is always drawn, matching -6 and -7 in onKeyPressed's
                        // state 8.
                        if (softMenuLeft != null)
                        {
                            g.setColor(0xffffff);
                            g.drawRect(0, 293, 40, 27);
                        }

                        g.drawRect(200, 293, 40, 27);
                        g.setColor(0xffffff);
                        if (softMenuLeft != null)
                            g.drawString(softMenuLeft,  2 , 295, Graphics.TOP | Graphics.LEFT);
                        g.drawString("退出", 202, 295, Graphics.TOP | Graphics.LEFT);
                    }
                    catch (Exception e)
                    {}
                    break;
                default:
            } //end switch
        }

    } //end paint

    private Image loadImageSafe(String name)
    {
        // The name gets a leading "/" and a ".png" suffix, so "back" loads "/back.png"; any
        // failure returns null.
        Image image = null;
        try
        {
            image = Image.createImage("/" + name + ".png");
        }
        catch (Exception e)
        {
        }
        return image;
    }

    public final void load()
    {
        menuState = 1;

        // These three use loadImageSafe and may be null; the rest go through GameCanvas.loadImage.
        gfx_back  = loadImageSafe("back");
        gfx_s1    = loadImageSafe("s1");
        gfx_menu  = loadImageSafe("menu");

        gfx_title = GameCanvas.loadImage("/title.png");

        gfx_zi = GameCanvas.loadImage("/pk.png");

        gfx_asionnum = GameCanvas.loadImage("/asionnum.png");
        gfx_menucursor = GameCanvas.loadImage("/menucursor.png");

        // fire.png is a single column of three frames: a 30x60 image gives 30x20 frames cut at y
        // 0, 20 and 40. Without the image the frames have zero size.
        Image image = GameCanvas.loadImage("/fire.png");
        flames = new FrameAnimation(0);

        // 火焰动画：一列三帧
        if (image != null)
        {
            flames.frameWidth = image.getWidth();
            flames.frameHeight = image.getHeight() / 3;
        }
        else
        {
            flames.frameWidth = 0;
            flames.frameHeight = 0;
        }
        flames.frameCount = 3;
        for (byte row = 0; row < 3; row++)
        {
            for (byte col = 0; col < 1; col++)
            {
                flames.frames.addElement(ImageSprite.create(image, col * flames.frameWidth, row * flames.frameHeight, flames.frameWidth, flames.frameHeight));
            }
        }

        //声音呼应  开或者关
        menuMusicOn = !canvas.midiPlayer.isMuted();

        // menuboard.png is split into eight equal columns: a 64-pixel-wide image gives partW 8 and
        // part b starts at x = 8b.
        final short partW = (short)((image = GameCanvas.loadImage("/menuboard.png")).getWidth() / 8);
        for (short b = 0; b < 8; b++)
        {
            boardParts[b] = new ImageSprite();
            boardParts[b].setup(image, (short)(b * partW), 0, partW, (short)(image.getHeight()));
        }

        menuIndex = 0;

        RecordStorage.init();

    }

    public final void unload()
    {
        // Also stops any playing music.
        gfx_s1 = gfx_back = null;
        closeSoundEngine();
    }

    public final void onTick()
    {
        // Nothing advances, music included, until the prompt is answered.
        if (soundPromptShow) return;

        if (isDialogVisible)
        {
            canvas.helpPage.onTick();

            return;
        }
        // Keeps playback in line with menuMusicOn: when music should be on but is not playing, the
        // play command is sent one tick later through deferAction; when music is off but playing,
        // it is stopped. Player errors are ignored.
        if (canvas.midiPlayer != null)
        {
            try {
                if (deferAction)
                {
                    playMenuMusic(2);
                    deferAction = false;
                }
                else if (menuMusicOn && !canvas.midiPlayer.isPlaying())
                {
                    deferAction = true;
                }
                else if (!menuMusicOn && canvas.midiPlayer.isPlaying())
                {
                    closeSoundEngine();
                }
            } catch (Exception e)
            {
                // システム側の音再生エラーを無音で処理
            }
        }

        // Checked before the state switch, so the game starts on the tick after the teach view set
        // the flag.
        if (pendingSwitchToGame)
        {
            pendingSwitchToGame = false;
            canvas.showScreen(canvas.gameScreen);
            return;
        }

        switch (menuState)
        {
            // Flips textBlinking every 5 ticks.
            case 0:
                frameCounter++;
                if (frameCounter == 5)
                {
                    frameCounter = 0;

                    textBlinking = !textBlinking;
                }
                break;
            case 1: break;
            case 2: break;
            // Ranking view: SmsShop.state 1 means it has finished, so it is reset and the menu
            // returns.
            case 3:
                try {SmsShop.instance.update();
                }catch (Exception e){
                    //啥都没发生
                }
                if (SmsShop.state == 1)
                {
                    //积分排行榜界面进程
                    SmsShop.instance.reset();

                    menuState = 1;
                }
                break;

            case 4: break;

            // Loading view, ended the same way through SmsShop.state 1.
            case 5:

                SmsShop.instance.updateLoading();//開始要求

                if (SmsShop.state == 1)
                {
                    SmsShop.instance.closeLoading();
                    menuState = 1;
                }
                break;
            // Shop view; onKeyPressed checks the same exit condition after each key.
            case 6:

                SmsShop.instance.updateBilling();

                if (SmsShop.state == 1)
                {
                    SmsShop.instance.release();
                    menuState = 1;
                }

                break;
            // When the teach view ends, entry 0 starts game mode 0 and entry 1 game mode 1,
            // through pendingSwitchToGame.
            case 7:
                if (SmsShop.state == 1)
                {
                    //操作/说明结束回到主菜单
                    SmsShop.releaseTeach();

                    if (menuIndex == 0)  //simple game
                    {
                        GameScreen.gameMode = 0;
                        pendingSwitchToGame = true;
                    }
                    else if (menuIndex == 1) //Advanced game
                    {
                        GameScreen.gameMode = 1;
                        pendingSwitchToGame = true;
                    }
                }
        } // end switch

    } //end onTick

    public final void onKeyPressed(int code)
    {
        // Key mapping is used for menu logic; the help page receives the raw code instead.
        int key = mapKey(code);

        //alert sound on/off prompt
        if (soundPromptShow)
        {
            // Either soft key stores the choice through SoundStore, applies it to the player's
            // mute, syncs menuMusicOn and dismisses the prompt; other keys are swallowed.
            switch (key)
            {
                case -7: // 右软键：关闭声音
                    soundOnState = false;

                    SoundStore.saveSoundSetting(soundOnState);
                    canvas.midiPlayer.setMuted(!soundOnState);
                    menuMusicOn = soundOnState;
                    soundPromptShow = false;
                    break;
                case -6: // 左软键：开启声音
                    soundOnState = true;

                    SoundStore.saveSoundSetting(soundOnState);
                    canvas.midiPlayer.setMuted(!soundOnState);
                    menuMusicOn = soundOnState;
                    soundPromptShow = false;
                    break;
            }

            return;
        }


        if (isDialogVisible)
        {
            canvas.helpPage.onKeyPressed(code);
            return;
        }

        switch (menuState) {
            case 0:return;
            case 1:
                // Only the left soft key and FIRE act here; UP and DOWN move the cursor in
                // onKeyReleased.
                switch (key)
                {
                    case -6: // 左软键
                    case Canvas.FIRE:  // 确认
                        if (menuState == 1)
                        {
                            //0 ～８　菜单选项
                            switch (menuIndex)
                            {
                                // Entries 0 and 1 show a teach page (2 or 3) first; onTick starts
                                // the game when it closes.
                                case 0: // simple game
                                    SmsShop.showTeach((byte) 2);
                                    menuState = 7;
                                    return;

                                case 1: //Advanced game
                                    SmsShop.showTeach((byte) 3);
                                    menuState = 7;
                                    return;

                                // The state is set before activate, so a failing activate still
                                // leaves the ranking view showing.
                                case 2:
                                    //积分排行
                                    menuState = 3;
                                    try{
                                        SmsShop.instance.activate();

                                    }catch(Exception e){}
                                    return;

                                case 3:
                                    SmsShop.instance.enterShop(false);
                                    menuState = 6;
                                    return;
                                // Snapshots the current setting so the panel can be cancelled.
                                case 4:
                                    soundOnState = menuMusicOn;
                                    menuState = 2;
                                    return;
                                // Entry 5 opens the help page in intro mode, entry 6 without it.
                                case 5:
                                case 6:

                                    canvas.helpPage.openedFromMenu = true;
                                    canvas.helpPage.introMode = (menuIndex == 5);
                                    canvas.helpPage.load();

                                    isDialogVisible = true;
                                    return;
                                case 7:
                                    SmsShop.instance.openLoading();

                                    menuState = 5;
                                    return;
                                // "/news" holds one byte with the entry count followed by that
                                // many triples of UTF strings: text, url and image name. A read
                                // failure clears the list, quits the app and skips the layout
                                // setup; the stream is closed either way, ignoring close errors.
                                case 8: //游戏新闻
                                    {
                                        newsLoad:
                                        {
                                            DataInputStream in = null;
                                            try
                                            {
                                                in = new DataInputStream(getClass().getResourceAsStream("/news"));
                                                int byEntryCount = in.readByte();
                                                vtNewGames = new Vector();
                                                int i =0;
                                                while (i < byEntryCount)
                                                {
                                                    vtNewGames.addElement(in.readUTF());
                                                    vtNewGames.addElement(in.readUTF());
                                                    vtNewGames.addElement(in.readUTF());
                                                    i++;

                                                }
                                            }catch(Exception ex)
                                            {
                                                vtNewGames = null; //reset

                                                Midlet.quitApp();
                                                break newsLoad;
                                            }
                                            finally
                                            {
                                                try
                                                {
                                                    in.close();
                                                }
                                                catch(Exception e){
                                                }
                                            }

                                            tl = new TextLayout();
                                            bg_width = 238;
                                            bg_height = 70;
                                            border = 2;

                                            // bg_y = 320 - 70 - 2 - 22 - 10 = 216.
                                            bg_y = 320 - bg_height - 2 - 22 - 10;

                                            Random random = new Random();
                                            // Picks an entry from 0 to count - 1: with 9 strings
                                            // (3 entries) the index is 0..2, and its fields sit at
                                            // index*3, index*3+1 and index*3+2.
                                            int index = Math.abs(random.nextInt()) % (vtNewGames.size()/3);

                                            try
                                            {
                                                // An empty image name means no picture, and so does
                                                // a failed load.
                                                String img_url = (String)vtNewGames.elementAt(index*3+2);
                                                if (img_url.length() >0)
                                                    img_newgame = Image.createImage("/" + img_url );
                                                else
                                                    img_newgame = null;

                                            }
                                            catch(Exception e){
                                                img_newgame = null;
                                            }

                                            // The left soft label is shown only when the url is
                                            // non-null and non-empty.
                                            txt_newgame_url = (String)vtNewGames.elementAt(index*3+1);

                                            if(txt_newgame_url != null)
                                            {
                                                softMenuLeft = "下载";
                                            }
                                            else
                                            {
                                                softMenuLeft = null;
                                            }

                                            if (txt_newgame_url.length() <= 0) softMenuLeft = null;

                                            String text = (String)vtNewGames.elementAt(index*3);
                                            tl.scrolling = false;
                                            // First layout pass with scrolling off, using the full
                                            // 238-pixel width and 70-pixel height from (2, 216).
                                            tl.setText(text, border, bg_y, bg_width, bg_height, 1, 0xffffff, Graphics.TOP | Graphics.LEFT);


                                            // a line count against a pixel height: the scrollbar is always turned on
                                            if (tl.linesPerPage < tl.areaHeight)
                                            {
                                                // reset TextLayout to accommodate scroll bar
                                                tl.scrolling = true;
                                                // Second pass with scrolling already set, narrowed
                                                // by scrollbarWidth so the scrollbar fits beside the
                                                // text.
                                                tl.setText(text, border, bg_y, bg_width - tl.scrollbarWidth, bg_height, 1, 0xffffff, Graphics.TOP | Graphics.LEFT);

                                            }
                                        }
                                    }
                                    menuState = 8;
                                    return;
                            }// end switch

                        }
                        return;

                    case Canvas.UP: // 上
                        return;
                    case Canvas.DOWN: // 下
                        return;
                    default:
                }
                return;
            //====
            case 2:
                // Right soft key cancels: the snapshot is restored and nothing is saved.
                if (key == -7)
                {
                    menuMusicOn = soundOnState;
                    menuState = 1;
                    return;
                }

                switch (key)
                {
                    case -6: // 左软键
                    case Canvas.FIRE:  // 确认
                        // Confirm saves the setting and applies it to the player's mute.
                        SoundStore.saveSoundSetting(menuMusicOn);
                        canvas.midiPlayer.setMuted(!menuMusicOn);
                        soundOnState = menuMusicOn;
                        menuState = 1;
                        break;

                    // Toggles only menuMusicOn; onTick's music sync starts or stops playback right
                    // away, which previews the choice.
                    case Canvas.LEFT: case Canvas.RIGHT: // 左右
                        menuMusicOn = !menuMusicOn;
                        return;
                }
                return;

            case 3:
                // Errors from the ranking view's key handling are printed, not rethrown.
                try{ SmsShop.instance.handleKey(key);}catch(Exception e){System.out.println("积分查询按键异常");}
                return;

            case 4:
                return;

            case 5: return;

            // The shop may finish on any key, so the exit check follows immediately.
            case 6:
                SmsShop.instance.handleShopKey(key, canvas);
                if (SmsShop.state == 1)
                {
                    SmsShop.instance.release();
                    menuState = 1;
                }
                return;

            // The teach view's end is detected in onTick, not here.
            case 7:
                SmsShop.handleTeachKey(key);
                return;

            case 8:
                // Right soft key quits the app; left soft key hands the url to the platform.
                switch (key)
                {
                    case -7: // 右软键：退出
                        Midlet.quitApp();
                        break;
                    case -6: // 左软键：下载
                        try
                        {
                            Midlet.instance.platformRequest(txt_newgame_url);
                        } catch (ConnectionNotFoundException ex) {}
                        break;
                }
                // UP and DOWN page the news text backward and forward.
                switch (key)
                {
                    case Canvas.UP:
                        tl.turnPage(true);
                        return;

                    case Canvas.DOWN:
                        tl.turnPage(false);
                        return;

                }

            default:
        } // end switch

    } // end onKeyPressed

    public final void onKeyReleased(int code)
    {
        int key = mapKey(code);

        if (isDialogVisible)
        {
            canvas.helpPage.onKeyReleased(code);
            return;
        }

        // Menu navigation runs on release and wraps: UP from 0 goes to 8, DOWN from 8 goes to 0.
        switch (menuState)
        {
            case 0: return;

            case 1:
                switch (key)
                {
                    case Canvas.UP: // 上
                        menuIndex--;
                        if (menuIndex < 0) menuIndex = 8;
                        return;

                    case Canvas.DOWN: // 下
                        menuIndex++;
                        if (menuIndex == 9) menuIndex=0;
                        return;
                }
                return;
            default:
        }

    }

    public final void onShow()
    {
        // Starts music on show only when it is enabled and a player exists; onPause stops it under
        // the same test.
        if (menuMusicOn && canvas.midiPlayer != null)
        {
            playMenuMusic(2);
        }
    }

    public final void onPause()
    {
        if (menuMusicOn && canvas.midiPlayer != null)
        {
            closeSoundEngine();
        }
    }
}
