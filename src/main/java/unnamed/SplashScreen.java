/*
 * load packs each of "/logo1.png" to "/logo4.png" that loads into the front of logoImages and
 * counts them in logoCount, so a missing file leaves no gap. onTick holds each logo for 15 ticks,
 * marks introDone after the last one, and makes the switch on the following tick. With no logos at
 * all, the white screen stays up for 15 ticks before the switch. A key press skips ahead only
 * after the first logo.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows each loaded logo for its dwell frames, then switches to the menu screen.
 */
public final class SplashScreen extends BaseScreen{

    // ---------- 状态字段 ----------
    private boolean introDone        = false;   // 片头是否结束，需切换到下一屏
    private Image[]  logoImages      = null;    // 片头Logo图像队列
    private byte     logoIndex       = 0;       // 当前展示的Logo索引
    private int      logoCount       = 0;       // 实际可用Logo数量（加载失败将被跳过）
    private int      frameCounter    = 0;       // 当前Logo已停留帧数

    private static int[] LOGO_DWELL_FRAMES = { 15, 15, 15, 15 }; // 每个Logo停留帧数
    private int[]    logoEndFrameIndex = new int[4];             // 每个Logo需要停留的帧数（切换点）

    // ---------- 生命周期：加载资源与初始化 ----------
    public final void load()
    {
        try
        {
            // 计算每屏需要的帧数
            for (int i = 0; i < 4; i++)
                logoEndFrameIndex[i] =
                        (10 * LOGO_DWELL_FRAMES[i]) / 10;

            // 复位显示控制
            logoIndex    = 0;
            logoImages   = new Image[4];

            // 尝试加载 logo1~logo4
            for (int entryIdx = 0; entryIdx < 4; entryIdx++)
            {
                logoImages[entryIdx] = null;
                try {
                    // Writes into slot logoCount, not entryIdx: if logo2 is missing, logo3 lands
                    // in slot 1.
                    logoImages[logoCount] =
                            Image.createImage("/logo" + (entryIdx + 1) + ".png");
                    if (logoImages[logoCount] != null)
                        logoCount++; // 加载成功 -> 计入可展示
                } catch (Exception ex) {
                    // 某张logo资源缺失：忽略，不影响其它
                }
            }

            introDone    = false;
            frameCounter = 0;
        }
        catch (Exception ex)
        {
            // 资源异常：静默处理，避免阻塞启动
        }
    }

    // ---------- 主更新：帧推进与切屏 ----------
    public final void onTick()
    {
        if (introDone)                     // 片头结束，切换到下一屏
        {
            canvas.showScreen(canvas.menuScreen);
            return;
        }

        frameCounter++;

        // 到达当前Logo停留帧数，则切换到下一张
        if (frameCounter >= logoEndFrameIndex[logoIndex])
        {
            logoIndex++;
            frameCounter = 0;

            // 所有Logo都已展示 → 结束片头
            if (logoIndex >= logoCount)
            {
                introDone = true;
            }
        }
    }

    // ---------- 资源释放 ----------
    public final void unload()
    {
        logoImages = null;                 // 释放Logo数组引用（被加载对象届时由GC回收）
    }

    // ---------- 任意键直接跳过片头 ----------
    public final void onKeyPressed(int key)
    {
        // A key press is ignored while the first logo shows.
        if (logoIndex == 0) return;        // 第一张Logo时忽略按键
        introDone = true;                  // 任意键将尽快进入下一阶段
    }

    // ---------- 渲染 ----------
    public final void paint(Graphics g)
    {
        g.setClip(0, 0,
                240, 320);
        g.setColor(255, 255, 255);         // 统一白底
        g.fillRect(0, 0,
                240, 320);

        // 居中绘制当前 Logo
        if (logoIndex < logoCount)
        {
            g.drawImage(logoImages[logoIndex],
                    120,
                    160,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
