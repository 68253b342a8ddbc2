/*
 * Hosts up to ten registered screens on a full-screen canvas and passes painting, key events,
 * timer ticks and show/hide notifications to whichever one is current. A screen change runs
 * through switchToIndex, which unloads the old screen, sets the new one and starts a
 * ScreenLoadThread. The switching flag then blocks painting, keys and further changes until
 * clearSwitching resets it. Changes asked for while ticking is set wait in pendingScreenId. The
 * package-level static helpers expose the private flags, state byte and counters to the timer task
 * and worker threads, and stop cancels what start launched.
 */
package unnamed;

import Engine.Midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    public Midlet midlet;
    public SplashScreen splashScreen = null;
    public GameScreen gameScreen = null;
    public MenuScreen menuScreen = null;
    public HelpPage helpPage = null;

    // 记录当前按下的按键
    private int pendingKey = 0;

    /**
     * Advanced only by incrementSecondCount; as a byte it wraps from 127 to -128.
     */
    private byte secondCount = 0;

    // 等待切换的屏幕编号（-1 表示无）
    private byte pendingScreenId = -1;

    /**
     * The timing fields are only read and written through the static accessors below; this class
     * never uses them itself.
     */
    private long lastTime = 0L;
    private long frameCount = 0L;
    private long secondStart = 0L;

    // 屏幕管理
    private BaseScreen[] screens = new BaseScreen[10];
    /**
     * While null, paint shows the loading text and key events are ignored.
     */
    private BaseScreen currentScreen = null;
    private boolean running = true;
    /**
     * While true, switchToIndex stores the requested id instead of switching, so the current
     * screen is not replaced mid-tick.
     */
    private boolean ticking = false;
    /**
     * Set at the start of a switch and cleared only by clearSwitching; while true, paint,
     * keyPressed and keyReleased leave the current screen alone.
     */
    private boolean switching = false;
    /**
     * Guards paint against re-entry; a paint call arriving while one is running returns without
     * drawing.
     */
    private boolean painting = false;
    /**
     * While true, hideNotify neither enters state 3 nor stops the MIDI player.
     */
    private boolean suspended = false;

    // 状态机
    private byte state = 0;

    // 更新线程
    private Thread idleThread = new IdleThread(this);
    private TimerTask tickTask = new GameTimerTask(this);
    private Timer timer;

    // 音频播放控制
    public MidiPlayer midiPlayer;

    // 字体

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Sound starts muted when SoundStore reports sound disabled.
     */
    public GameCanvas(Midlet midlet) {
        this.setFullScreenMode(true);

        // clear screen list
        for (byte i = 0; i < 10; i++) {
            this.screens[i] = null;
        }

        this.midlet = midlet;
        this.state = 0;
        this.painting = false;
        this.midiPlayer = new MidiPlayer();
        this.midiPlayer.setMuted(!SoundStore.isSoundEnabled());
    }

    // 注册屏幕
    public final void addScreen(BaseScreen s) {
        // The slot index becomes the screen's id. When all ten slots are taken, the loop ends and
        // the screen stays unregistered.
        try {
            // 找到第一个空槽
            for (byte i = 0; i < 10; i++) {
                if (this.screens[i] == null) {
                    this.screens[i] = s;
                    this.screens[i].screenId = i;     // 用 index 做 id
                    this.screens[i].canvas = this;
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void showScreen(BaseScreen screen) {
        // Goes by the screenId that addScreen assigned.
        this.switchToIndex(screen.screenId);
    }

    /**
     * Requests during a switch are dropped. During a tick the id is kept in pendingScreenId,
     * which also puts paint into the loading display. An id with no match falls back to slot 0.
     */
    private void switchToIndex(byte screenId) {
        try {
            if (this.switching) {
                return;
            }

            if (this.ticking) {
                this.pendingScreenId = screenId;
                return;
            }

            // Set before the old screen is unloaded, so a paint or key event in between sees the
            // switch and does not touch a half-released screen.
            this.switching = true;
            int index = 0;
            for (int i = 0; i < 10; i++) {
                if (this.screens[i] != null && this.screens[i].screenId == screenId) {
                    index = i;
                    break;
                }
            }

            // The old screen is unloaded and dropped before the new one is assigned, so the memory
            // it frees can be reclaimed first.
            if (currentScreen != null) {
                currentScreen.unload();
                currentScreen = null;
                System.gc();
            }

            if (screens[index] != null) {
                currentScreen = null;
                currentScreen = screens[index];
            }

            // 启动切换线程
            new ScreenLoadThread(this).start();

            // 清除按键状态
            pendingKey = 0;
        } catch (Exception ex) {
        }
        System.gc();
    }

    // 启动
    public final void start() {
        // First tick after 1 ms, then every 100 ms, which is about ten ticks a second.
        timer = new Timer();
        timer.schedule(tickTask, 1L, 100L);
        idleThread.start();
    }

    /**
     * The timer, task and thread are dropped, so start cannot be called again afterwards.
     */
    public final void stop() {
        // running is cleared first, so that a later hideNotify returns at once.
        running = false;
        timer.cancel();
        timer = null;
        tickTask.cancel();
        tickTask = null;
        idleThread = null;
        midiPlayer.reset();
        midiPlayer = null;
    }

    // 绘制
    public final void paint(Graphics graphics) {
        if (this.painting) {
            return;
        } else {
            this.painting = true;
            try {
                graphics.setFont(smallFont);
                // The screen draws itself only when no switch is pending or running; otherwise the
                // black loading screen is drawn.
                if (this.pendingScreenId == -1 && !this.switching && this.currentScreen != null) {
                    // State 3 is set by hideNotify. A fixed black screen with one text line
                    // replaces the screen until a key press moves the state to 4.
                    if (this.state == 3) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString("wap.publisher.example", 120, 149, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        this.currentScreen.paint(graphics);
                    }
                } else {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("读取中...", 120, 149, Graphics.HCENTER | Graphics.TOP);
                }
            } catch (Exception e) {
            } finally {
                this.painting = false;
            }

        }
    }

    // 返回游戏动作（软键保持原键值）
    public final int getGameAction(int key) {
        // Keys -6 and -7 are passed through as raw codes; every other code is mapped by Canvas.
        return (key != -6 && key != -7) ? super.getGameAction(key) : key;
    }

    // 按键事件
    public final void keyPressed(int keyCode) {
        try {
            // Only one key is tracked at a time. A second press before the first is released is
            // dropped, and so is any press during a switch.
            if (pendingKey == 0 && currentScreen != null && !switching) {
                if (pendingScreenId == -1) {
                    pendingKey = keyCode;
                    // In state 3 the press only resumes the music and moves to state 4; the screen
                    // never sees that key.
                    if (state == 3) {
                        // 从后台返回后，按键恢复播放
                        midiPlayer.resume();
                        state = 4;
                        return;
                    }

                    currentScreen.onKeyPressed(keyCode);
                }
            }
        } catch (Exception e) {
        }
    }

    // 加载图片，失败时返回 null
    public static final Image loadImage(String path) {
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (Exception e) {
        }

        return image;
    }

    // 按键释放
    public final void keyReleased(int keyCode) {
        try {
            // pendingKey is cleared even during a switch, so the next press is accepted.
            pendingKey = 0;
            if (currentScreen == null || switching) {
                return;
            }

            if (pendingScreenId == -1) {
                // In state 3 the screen gets no release, just as keyPressed gave it no press.
                if (state != 3) {
                    currentScreen.onKeyReleased(keyCode);
                }

                return;
            }
        } catch (Exception ex) {
        }

    }

    // 隐藏通知（进入后台）
    public final void hideNotify() {
        // Runs once per hide; running stays false until showNotify.
        if (!running) {
            return;
        }
        running = false;
        // The held key is released first, so the screen sees a release for the press it already
        // got.
        if (this.pendingKey != 0) {
            this.keyReleased(this.pendingKey);
        }
        if (currentScreen != null) {
            currentScreen.onPause();
        }
        if (!suspended) {
            this.state = 3;
            if (this.midiPlayer != null) {
                this.midiPlayer.stopPlayer();
            }
        }
    }

    public final void showNotify() {
        // Ignored unless a hide came first.
        if (running) {
            return;
        }
        running = true;
        if (currentScreen != null) {
            currentScreen.onShow();
        }
        pendingKey = 0;
    }

    public final void setSuspended(boolean v) {
        // Only the flag changes; state and music are left as they are.
        if (suspended == v) {
            return;
        }
        suspended = v;
    }

    // 供计时器与线程类访问的辅助方法
    static BaseScreen getCurrentScreen(GameCanvas canvas) {
        return canvas.currentScreen;
    }

    /**
     * Always resets the flag and returns false, whatever is passed.
     */
    static boolean clearSwitching(GameCanvas canvas, boolean ignored) {
        canvas.switching = false;
        return false;
    }

    /**
     * Whatever value is passed, pendingScreenId is reset to -1, meaning no pending switch.
     */
    static byte clearPendingScreenId(GameCanvas canvas, byte ignored) {
        canvas.pendingScreenId = -1;
        return -1;
    }

    static byte getState(GameCanvas canvas) {
        return canvas.state;
    }

    static byte setState(GameCanvas canvas, byte state) {
        canvas.state = state;
        return state;
    }

    static boolean isRunning(GameCanvas canvas) {
        return canvas.running;
    }

    static boolean isPainting(GameCanvas canvas) {
        return canvas.painting;
    }

    static boolean isSwitching(GameCanvas canvas) {
        return canvas.switching;
    }

    static byte getPendingScreenId(GameCanvas canvas) {
        return canvas.pendingScreenId;
    }

    static void switchTo(GameCanvas canvas, byte screenId) {
        canvas.switchToIndex(screenId);
    }

    static boolean setTicking(GameCanvas canvas, boolean ticking) {
        canvas.ticking = ticking;
        return ticking;
    }

    static long setLastTime(GameCanvas canvas, long lastTime) {
        canvas.lastTime = lastTime;
        return lastTime;
    }

    /**
     * Ticks are skipped without a screen and in state 3. Exceptions from onTick are caught, so the
     * caller keeps running.
     */
    static void tick(GameCanvas canvas) {
        try {
            if (canvas.currentScreen == null) {
                return;
            }
            if (canvas.state == 3) {
                return;
            }
            canvas.currentScreen.onTick();
        } catch (Exception e) {
        }
    }

    static long incrementFrameCount(GameCanvas canvas) {
        // Post-increment: returns the count from before this call.
        return canvas.frameCount++;
    }

    static long getLastTime(GameCanvas canvas) {
        return canvas.lastTime;
    }

    static long getSecondStart(GameCanvas canvas) {
        return canvas.secondStart;
    }

    /**
     * Whatever value is passed, frameCount is set to 0.
     */
    static long resetFrameCount(GameCanvas canvas, long ignored) {
        canvas.frameCount = 0L;
        return 0L;
    }

    static long setSecondStart(GameCanvas canvas, long secondStart) {
        canvas.secondStart = secondStart;
        return secondStart;
    }

    static byte incrementSecondCount(GameCanvas canvas) {
        return canvas.secondCount++;
    }
}
