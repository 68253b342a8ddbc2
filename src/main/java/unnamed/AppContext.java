package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Application context class holding global static state.
 */
public final class AppContext 
{
    // Core MIDlet and Display instances
    public static MIDlet midlet;
    public static Display display;
    public static Displayable currentDisplayable = null;
    
    // Screen state management
    public static boolean active = false;
    public static int screenState = 0;
    public static int selectedIndex = 0;
    public static String statusText = "";
    public static int leftSoftKey;
    public static int rightSoftKey;
    
    // UI color constants
    public static int shadowColor = 0;
    public static int highlightColor = 255;
    /**
     * Colors are 0xRRGGBB ints. For example, 16777215 is 0xFFFFFF and 255 is 0x0000FF.
     */
    public static int backgroundColor = 16777215;
    public static int borderColor = 255;
    public static int textColor = 255;
    public static int iconColor = 255;
    public static int panelColor = 16777215;
    public static int scrollThumbColor = 255;
    public static int outlineColor = 0;
    public static int lightColor = 16777215;
    public static int linkColor = 255;
    public static int dimColor = 0;
    public static int fieldColor = 16777215;
    public static int buttonColor = 16777215;
    public static int disabledColor = 8947848;
    public static int hoverColor = 16777215;
    public static int lineColor = 13421772;
    public static int focusColor = 0;
    public static int inactiveColor = 8947848;
    public static int selectedColor = 16777215;
    public static int cursorColor = 255;
    public static int titleColor = 16777215;
    public static int scrollTrackColor = 10728140;
    
    // Cache and settings
    public static Hashtable settings;
    public static Hashtable cache;
    private static Hashtable pending;
    
    // Canvas views
    static MainCanvas menuView;
    static BrowserScreen gameView;
    
    // Canvas dimensions
    private static int canvasWidth;
    private static int canvasHeight;
    

    /**
     * Static fields are written through this, so every construction overwrites global state. The
     * show methods read the canvas size, which stays 0x0 until this constructor has run. Every
     * exception is swallowed.
     */
    public AppContext(MIDlet midlet, Display display, Displayable disp,
                      int leftSoftKey, int rightSoftKey,
                      int ignoredWidth, int ignoredHeight) 
    {
        try 
        {
            // Set core instances
            this.midlet = midlet;
            this.display = display;
            this.currentDisplayable = disp;
            
            // Set soft key codes
            this.leftSoftKey = leftSoftKey;
            this.rightSoftKey = rightSoftKey;
            
            // Initialize dimensions
            this.canvasWidth = 240;
            this.canvasHeight = 320;
            
            // Initialize cache and settings with defensive logic
            try 
            {
                // If loading throws, settings falls back to the empty table created below.
                this.settings = ForumUtils.loadSettings();
            } 
            catch(Exception e) 
            {
                // Silently handle load failure
            }
            
            // Ensure cache is initialized
            if (this.cache == null) 
            {
                // cache and pending are created only when null, so their contents survive later
                // constructions.
                this.cache = new Hashtable();
            }
            
            // Ensure settings is initialized
            if (this.settings == null) 
            {
                this.settings = new Hashtable();
            }
            
            // Ensure pending table is initialized
            if (this.pending == null) 
            {
                this.pending = new Hashtable();
            }
        } 
        catch(Exception e) 
        {
            // Silently handle any initialization errors
        }
    }
    
    /**
     * Creates a new BrowserScreen with pending action 1 and a new MainCanvas.
     */
    public static void showLoginView() 
    {
        // Create BrowserScreen first
        gameView = null;
        // Every show method discards the previous BrowserScreen and builds a new one from display
        // and the canvas size.
        gameView = new BrowserScreen(canvasWidth, canvasHeight, display);
        
        // Set pending action
        BrowserScreen.pendingAction = 1;
        BrowserScreen.forumPending = true;
        
        // Exceptions from this request reach the caller, and then no MainCanvas is built.
        gameView.requestLogin();
        
        // Clean up and create MainCanvas
        menuView = null;
        menuView = new MainCanvas();
    }
    
    /**
     * Creates a new BrowserScreen with pending action 5; no MainCanvas is created.
     */
    public static void showGameDetailView(int gameId, int ignoredCpId, SmsShop shopRef) 
    {
        // Create BrowserScreen first
        gameView = null;
        gameView = new BrowserScreen(canvasWidth, canvasHeight, display);
        
        // Set pending action
        BrowserScreen.pendingAction = 5;
        BrowserScreen.forumPending = true;
        
        // After this view, menuView is left null for any code that reads it.
        gameView.requestGameDetail(gameId, 11);
        
        // Cleanup
        menuView = null;
    }
    
    /**
     * Creates a new BrowserScreen with pending action 6 and a new MainCanvas.
     */
    public static void showCreditView(int gameId, int ignoredCpId) 
    {
        // Create BrowserScreen first
        gameView = null;
        gameView = new BrowserScreen(canvasWidth, canvasHeight, display);
        
        // Set pending action
        BrowserScreen.pendingAction = 6;
        BrowserScreen.forumPending = true;
        
        // Exceptions from this request reach the caller.
        gameView.requestCreditPage(gameId, 11);
        
        // Create MainCanvas
        menuView = null;
        menuView = new MainCanvas();
    }
    
    /**
     * Creates a new BrowserScreen with pending action 2 and a new MainCanvas.
     */
    public static void showTextView(String textParam, String param2, int param3, int param4, SmsShop shopRef) 
    {
        // Create BrowserScreen first
        gameView = null;
        gameView = new BrowserScreen(canvasWidth, canvasHeight, display);
        
        // Set pending action
        BrowserScreen.pendingAction = 2;
        // This view sets reconnecting rather than forumPending.
        BrowserScreen.reconnecting = true;
        
        // Wrap request in try-catch
        try 
        {
            // A failed request is swallowed, and the new MainCanvas is still created.
            gameView.requestCoinPay(textParam, param2, param3, 11);
        } 
        catch(Exception e) 
        {
            // Silently handle request failure
        }
        
        // Cleanup
        menuView = null;
        
        menuView = new MainCanvas();
    }
    
    /**
     * Creates a new BrowserScreen with pending action 3 and a new MainCanvas.
     */
    public static void showMessageView(String msgTitle, String msgContent, int param3, int param4, SmsShop shopRef) 
    {
        // Create BrowserScreen first
        gameView = null;
        gameView = new BrowserScreen(canvasWidth, canvasHeight, display);
        
        // Set pending action
        BrowserScreen.pendingAction = 3;
        
        // Wrap request in try-catch
        try 
        {
            // A failed request is swallowed. This view sets neither forumPending nor reconnecting.
            gameView.requestCheckin(msgTitle, msgContent, param3, 11);
        } 
        catch(Exception e) 
        {
            // Silently handle request failure
        }
        
        // Cleanup and create MainCanvas
        menuView = null;
        menuView = new MainCanvas();
    }
    
    /**
     * Creates a new BrowserScreen with pending action 4 and a new MainCanvas.
     */
    public static boolean showScorePostView(String score, String curGateId, String curGateDesc, String allGateNum, int gameId, int ignoredCpId) 
    {
        // Create BrowserScreen first
        gameView = null;
        gameView = new BrowserScreen(canvasWidth, canvasHeight, display);
        
        // Set pending action
        BrowserScreen.pendingAction = 4;
        
        // Exceptions reach the caller. true is returned only after this request and the MainCanvas
        // construction both succeed.
        gameView.requestScorePost(score, curGateId, curGateDesc, allGateNum, gameId, 11);
        
        // Cleanup and create MainCanvas
        menuView = null;
        menuView = new MainCanvas();
        
        return true;
    }
}
