/*
 * Base for screens that belong to a GameCanvas: subclasses implement paint, load and unload and
 * may override the empty tick, show, pause and key hooks. measureChar supplies character widths
 * for text layout, and mapKey resolves key codes through the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen 
{
  protected byte screenId = -1;
  
  /**
   * 所属游戏画布引用.
   */
  public GameCanvas canvas;
  
  // 生命周期钩子(可覆写)
  public void onTick() 
  {
  }
  
  public void onShow() 
  {
  }
  
  public void onPause() 
  {
  }
  
  // 抽象方法(子类必须实现)
  public abstract void paint(Graphics g);
  public abstract void load();
  public abstract void unload();
  
  // 工具方法
  /**
   * 测量单个字符宽度.
   * 委托到 GameCanvas.smallFont.
   */
  public static final int measureChar(char ch) 
  {
    // 空格和全角空格返回固定宽度8
    if(ch == ' ' || ch == '\u3000') 
    {
      return 8;
    }
    // Any character above 255 gets a fixed 18 px without consulting the font.
    if(ch > 255) 
    {
      return 18;
    }
    // 其余字符按 GameCanvas.smallFont 测量
    return GameCanvas.smallFont.charWidth(ch);
  }
  
  public final int mapKey(int keyCode) 
  {
    // canvas must be assigned before this is called.
    return canvas.getGameAction(keyCode);
  }
  
  // 事件处理(可覆写)
  public void onKeyPressed(int keyCode) 
  {
  }
  
  public void onKeyReleased(int keyCode) 
  {
  }
}
