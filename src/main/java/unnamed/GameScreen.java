/*
 * Runs a pair-matching board game, where two equal cards are removed once the board's findPath
 * links them by a route of four points. onTick drives a state machine through new game, level
 * build, play, level advance, score upload, shop screens and leaving for the menu. Key handlers
 * mostly raise request flags (moveRequested, shuffleRequested, refillRequested, bombMode,
 * laserMode, pathPending), which the next onTick carries out, so an effect trails its key press by
 * at least one tick. paint reads the same flags along with the GameBoard and PlayerStats objects
 * to choose what to draw, and it advances several animations itself. load must run first, because
 * it builds the sprites, the effects and removedCells and sets state 0, which makes the first tick
 * create the board and player. The static usedCounts, usedPropCounts and propLimits arrays are
 * shared by every instance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game screen handling board gameplay, HUD and item usage.
 */
public final class GameScreen extends BaseScreen {
    /**
     * 40 sprites, one per card value.
     */
    private ImageSprite[] cardSprites = new ImageSprite[40];
    /**
     * Indexed by digit value. load stores glyph i of the strip at index (i + 1) % 10, so the strip
     * begins with glyph 1 and ends with glyph 0: glyph 0 goes to index 1 and glyph 9 to index 0.
     */
    private ImageSprite[] bigDigitSprites = new ImageSprite[10];
    /**
     * Filled the same way as bigDigitSprites from a second strip, and drawn by drawNumber when big
     * is false, for example for the prop stock counts.
     */
    private ImageSprite[] smallDigitSprites = new ImageSprite[10];
    private Image backImage = null;
    private Image selectImage = null;
    private Image cursorImage = null;
    private Image[] menuImages = new Image[2];
    private Image okKeyImage = null;
    private Image cancelKeyImage = null;
    private Image bottomBarImage = null;
    private Image menuKeyImage = null;
    private Image shopKeyImage = null;
    private Image topBarImage = null;
    private Image timeImage = null;
    private Image timeBarImage = null;
    private Image pointCursorImage = null;
    private Image propBoardImage = null;
    private Image menuFrameImage = null;
    private Image cannotImage = null;
    /**
     * The five prop icons come from one strip, in slot order at x 32, 66, 97, 131 and 163. Slot i
     * also indexes usedPropCounts and propLimits: 0 hint (key 1), 1 bomb (key 3), 2 time refill
     * (key 7), 3 shuffle (key 9) and 4 laser (key *).
     */
    private ImageSprite[] propSprites = new ImageSprite[5];
    /**
     * This three-frame effect is drawn on each removed cell while clearing, and on both selected
     * cells while a route is shown. onTick resets it when clearing ends.
     */
    private FrameAnimation bombEffect;
    /**
     * This four-frame effect is drawn in place of cards during the column sweep. paint picks its
     * frame per column.
     */
    private FrameAnimation flashEffect;
    /**
     * The flag is static and is raised by load and by the shuffle key. While it is true, paint
     * runs the sweep, and onKeyPressed ignores every key in state 3, including cursor moves and
     * props.
     */
    public static boolean animating = false;
    /**
     * Sweep position, from 0 to 15. paint adds one per frame and lowers animating on reaching 16.
     */
    private int animFrame = 0;
    /**
     * Raised by key 3. The next FIRE with one cell selected removes that cell together with the
     * first other cell found holding the same value.
     */
    private boolean bombMode = false;
    private boolean clearing = false;
    /**
     * Counts onTick calls while clearing. At 4 the clear ends and removedCells is emptied, so the
     * effect lasts about five ticks.
     */
    private int clearTimer = 0;
    /**
     * The counter is static and cycles 0..3 in paint. The bomb or laser icon at the cursor is
     * drawn only on 0, which is one frame in four.
     */
    private static int blinkTimer = 0;
    private static boolean laserMode = false;
    /**
     * Holds Rect objects built as Rect(col, row), whose left and top fields paint reads back as
     * board cell coordinates for the explosion effect.
     */
    private Vector removedCells;
    public static byte gameMode = 0;  // 0 = normal, 1 = practice
    /**
     * Replaced with a new GameBoard each time state 0 runs on a tick.
     */
    private GameBoard board = null;
    public PlayerStats player = null;
    /**
     * The score carried into a level. state 5 copies it into player.accumulated, saveScore copies
     * accumulated back into it, and a purchase in state 11 adds 200 to it.
     */
    private int scoreBase = 0;
    /**
     * A five-frame effect that paint draws over the icon of the prop just used.
     */
    private FrameAnimation propEffect;
    /**
     * Counts paint frames while actionQueued is set. Past 5 it clears all the slot flags and
     * resets propEffect.
     */
    private int propTimer = 0;
    /**
     * Raised by each prop key that succeeds. paint draws the effect only while it and a slot flag
     * are both set.
     */
    private boolean propArmed = false;
    private boolean hintPropActive = false;
    private boolean bombPropActive = false;
    private boolean refillPropActive = false;
    private boolean shufflePropActive = false;
    private boolean laserPropActive = false;
    /**
     * Set by onTick whenever hasPendingAction reports a request, and cleared only by paint's
     * propTimer. While it is set, every prop key is refused.
     */
    private boolean actionQueued = false;
    /**
     * Points per removed card: 0 in practice mode and 1 otherwise. A matched pair adds scoreStep
     * << 1, which is 2 points outside practice.
     */
    private int scoreStep;
    /**
     * Set by settleBoard when the board is empty. onTick then calls player.tick() on each tick
     * until it returns false, and only after that shows the message and changes state.
     */
    private boolean levelCleared = false;
    /**
     * At game start each entry is set to the prop stock capped by propLimits, or to 10 in
     * practice. Example: a stock of 25 hints with a limit of 10 gives 10. Each use lowers the
     * matching entry.
     */
    public static int[] usedCounts = new int[]{0, 0, 0, 0, 0};
    /**
     * Uses of each prop during this game, zeroed in load. Once an entry reaches its propLimits
     * entry, paint greys the icon and the key handler refuses that prop.
     */
    public static int[] usedPropCounts = new int[]{0, 0, 0, 0, 0};
    /**
     * Per-game caps on prop use. load sets all five to 99 in practice mode and restores these
     * defaults otherwise, since the array is static and practice overwrites it.
     */
    static int[] propLimits = new int[]{10, 10, 3, 3, 3};
    /**
     * The wrapped upload prompt that paint lays out in state 12.
     */
    private static String[] resultLines;
    /**
     * flashOn, altCursor and highlightOn toggle in state 3 ticks on every fifth, second and third
     * blinkStep respectively. altCursor swaps the selection frame between red and white, and
     * highlightOn swaps the hint frame between green and white.
     */
    private boolean flashOn = false;
    private boolean altCursor = false;
    private boolean highlightOn = false;
    private int blinkPeriod = 29;
    /**
     * Runs 0..28 and then rests at 0 for one tick, so a full blink cycle takes 30 ticks.
     */
    private int blinkStep = 0;
    /**
     * The static y of the board's top row, set per level in state 5: 87 for the 6-row board, 66
     * for 8 rows and 45 for 10 rows, so smaller boards sit lower. Rows are 21 px high.
     */
    private static int boardTop = 45;
    /**
     * One counter is shared by two timers: the ticks a message has been up, and the ticks a route
     * has been shown (up to 3). resetSelection zeroes it.
     */
    private int messageTicks = 0;
    /**
     * While it is set, paint draws the route and onTick counts messageTicks. After the pair is
     * cleared, the next tick hides the route.
     */
    private boolean pathShown = false;
    /**
     * lineStart, lineCorner1, lineCorner2 and lineEnd hold pixel positions, with col as x and row
     * as y. computeLinePath fills them.
     */
    private Point lineStart = new Point();
    private Point lineCorner1 = new Point();
    private Point lineCorner2 = new Point();
    private Point lineEnd = new Point();
    private Point tempPoint = new Point();
    /**
     * The full time budget, taken from player.rate in state 5. The refill prop restores
     * player.budget to it, and paint uses it to size the time bar.
     */
    private int timeLimit = 10;
    /**
     * The width of one glyph, equal to the strip width / 10. drawNumber and the score loop in
     * paint use it to space digits.
     */
    private int digitWidth;
    private int smallDigitWidth;
    /**
     * The time refill request, raised by key 7 after the prop is charged and carried out by the
     * next onTick.
     */
    private boolean refillRequested = false;
    /**
     * The shuffle request, raised by key 9 after the prop is charged. The next onTick shuffles at
     * least once and until the board has a move.
     */
    private boolean shuffleRequested = false;
    /**
     * pathSelecting enables the hint frames in paint. moveRequested asks onTick to wait for a hint
     * pair and charge a hint. Both are raised by key 1 and again after a match while player.state
     * is positive.
     */
    private boolean pathSelecting = false;
    private boolean moveRequested = false;
    private String message;
    /**
     * While it is set, paint draws only the message, onTick only counts toward messageDuration,
     * and the next key press dismisses it.
     */
    private boolean showingMessage = false;
    private int messageDuration;
    private int messageWidth;
    /**
     * Set by a state 3 tick when sound is on and the MIDI player is idle. The following tick
     * starts track 2 and clears it.
     */
    private boolean restartMusic = false;
    /**
     * Screen states are: 0 start a new game, 1 score upload, 3 playing, 4 leave for the menu
     * screen, and 5 build the level. 6 advances a level, 10 is the SmsShop ranking screen from menu
     * item 3, 11 the intro, and 12 the upload prompt from menu item 4.
     */
    private int state = 0;
    /**
     * True while the pause menu's sound row is being edited. LEFT and RIGHT then toggle soundOn,
     * and savedSound holds the value to restore on cancel.
     */
    private boolean settingsEditing = false;
    private boolean soundOn = true;
    private boolean savedSound = true;
    /**
     * The highlighted pause menu row, 0..4, wrapping both ways.
     */
    private int menuIndex = 0;
    private int menuRowHeight;
    private int menuWidth;
    /**
     * The y of each of the five item rows, computed by startMenuAnimation.
     */
    private int[] menuRowY = new int[5];
    /**
     * While it is set, paint draws the menu instead of the board, onTick pauses play entirely, and
     * keys go to the menu.
     */
    private boolean menuOpen = false;
    /**
     * While it is set, paint and key presses go to the canvas's help page.
     */
    public boolean showingDialog = false;
    /**
     * While it is set, paint, onTick and keys go to SmsShop. It clears when SmsShop.state becomes
     * 1.
     */
    private boolean shopActive = false;
    /**
     * Raised by FIRE when a route between the two selected cells exists. onTick first shows the
     * route and a few ticks later removes the pair.
     */
    private boolean pathPending = false;

    static {
        String[] chineseDigits = new String[]{"一", "二", "三", "四", "五", "六", "七"};
    }

    /**
     * Handle pending action requests and associate them with the prop animation slot.
     */
    private boolean hasPendingAction() {
        // This is not a pure query. The first pending request found also raises the flag of its
        // prop slot, and paint uses that flag to place the use effect: key 1 hint, key 3 bomb,
        // key 7 time refill, key 9 shuffle and key * laser. Only one flag is
        // raised per call. The key handlers call this as a guard, so a press while another request
        // is pending still raises that request's flag.
        if (moveRequested || pathSelecting) {
            hintPropActive = true;
            return true;
        } else if (shuffleRequested) {
            shufflePropActive = true;
            return true;
        } else if (bombMode) {
            bombPropActive = true;
            return true;
        } else if (refillRequested) {
            refillPropActive = true;
            return true;
        } else if (laserMode) {
            laserPropActive = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws one frame: a dialog first, then a message, then the current state. Paint also advances
     * the column sweep, the prop effect timer, the bomb effect and the blinking prop icon, so
     * these follow the paint rate rather than the onTick rate.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0xffffff);
        // The full-screen clip keeps a clip left from an earlier frame from cutting the background
        // fill.
        graphics.setClip(0, 0, 240, 320);
        // The white fill covers the whole 240 by 320 screen before the background image, so
        // anything the image leaves transparent shows white.
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (this.showingDialog) {
            super.canvas.helpPage.paint(graphics);
        } else {
            if (this.showingMessage) {
                GameUtil.drawTiledBackground(graphics, 0, 0, 240, 320);
                graphics.setColor(0);
                // The message is drawn black 1 px down and right, then white on top, giving a
                // shadow, centred on x 120.
                graphics.drawString(this.message, 121, 156, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(0xffffff);
                graphics.drawString(this.message, 120, 155, Graphics.TOP | Graphics.HCENTER);
            } else if (this.state == 3) {
                // The time bar is drawn only while budget is positive, so at 0 both the bar and
                // the time image disappear.
                if (this.player.budget > 0) {
                    graphics.drawImage(this.timeBarImage, 0, this.topBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    int clipX = graphics.getClipX();
                    int clipY = graphics.getClipY();
                    int clipWidth = graphics.getClipWidth();
                    int clipHeight = graphics.getClipHeight();
                    // Right-aligns the time image to x 239, just below the top bar.
                    int timeX = 239 - this.timeImage.getWidth();
                    int timeY = this.topBarImage.getHeight() + 4;
                    // The clip keeps the left part of the time image in proportion to the
                    // remaining budget. Example: image width 100, timeLimit 10, budget 4: timeX is
                    // 139 and the clip is 139 + 100 - 60 = 179 px wide, so 40 px (4/10) stay
                    // visible.
                    graphics.setClip(0, 0, timeX + this.timeImage.getWidth() - this.timeImage.getWidth() * (this.timeLimit - this.player.budget) / this.timeLimit, 320);
                    graphics.drawImage(this.timeImage, timeX, timeY, Graphics.TOP | Graphics.LEFT);
                    // Restores the earlier clip so the top bar and the rest of the HUD are not
                    // cut.
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                }

                if (this.shopActive) {
                    SmsShop.instance.paintShop(graphics);
                } else {
                    // The stats are copied into locals once per frame. The prop counts come from
                    // static PlayerStats fields, not from the player object.
                    int score = this.player.accumulated;
                    int countA = PlayerStats.minA;
                    int countD = PlayerStats.minD;
                    int countB = PlayerStats.minB;
                    int countC = PlayerStats.minC;
                    int countE = PlayerStats.minE;
                    int level = GameBoard.level;

                    try {
                        graphics.drawImage(this.topBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        if (gameMode == 1) {
                            graphics.setColor(0xff0000);
                            graphics.drawString("练习", 55, 0, Graphics.TOP | Graphics.LEFT);
                        } else {
                            // The level is drawn in big digits at x 55. drawNumber handles up to
                            // three digits.
                            this.drawNumber(graphics, level, 55, 0, true);

                            int divisor;
                            // The score is drawn as six big digits, leading zeros included, ending
                            // at x 223. divisor is 10^(digit - 1). Example: score 1234 draws 0, 0,
                            // 1, 2, 3, 4 from left to right. The index score / divisor stays
                            // within 0..9 only while the score has at most six digits.
                            for (int digit = 6; digit >= 1; --digit) {
                                divisor = 1;

                                for (short k = 1; k <= digit - 1; ++k) {
                                    divisor *= 10;
                                }

                                this.bigDigitSprites[score / divisor].draw(graphics, 223 - this.digitWidth * digit, 0);
                                score -= score / divisor * divisor;
                            }
                        }

                        // Its bottom edge is at y = 320 minus the bottom bar height, so
                        // the prop board sits directly above the bottom bar.
                        graphics.drawImage(this.propBoardImage, 0, 320 - this.bottomBarImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                        // The five icons sit on the prop board at fixed x positions. Each
                        // drawImage of cannotImage below reuses its slot's position.
                        this.propSprites[0].draw(graphics, 32, 269);
                        this.propSprites[1].draw(graphics, 66, 269);
                        this.propSprites[2].draw(graphics, 97, 269);
                        this.propSprites[3].draw(graphics, 131, 269);
                        this.propSprites[4].draw(graphics, 163, 269);
                        // Each slot is greyed by the same test the key handler uses to refuse the
                        // prop: uses this game have reached the limit.
                        if (usedPropCounts[0] >= propLimits[0]) {
                            graphics.drawImage(this.cannotImage, 32, 269, Graphics.TOP | Graphics.LEFT);
                        }

                        if (usedPropCounts[1] >= propLimits[1]) {
                            graphics.drawImage(this.cannotImage, 66, 269, Graphics.TOP | Graphics.LEFT);
                        }

                        if (usedPropCounts[2] >= propLimits[2]) {
                            graphics.drawImage(this.cannotImage, 97, 269, Graphics.TOP | Graphics.LEFT);
                        }

                        if (usedPropCounts[3] >= propLimits[3]) {
                            graphics.drawImage(this.cannotImage, 131, 269, Graphics.TOP | Graphics.LEFT);
                        }

                        if (usedPropCounts[4] >= propLimits[4]) {
                            graphics.drawImage(this.cannotImage, 163, 269, Graphics.TOP | Graphics.LEFT);
                        }

                        // The stock counts are drawn in small digits beside their icons, in slot
                        // order A, B, C, D, E at x 47, 77, 111, 144 and 178.
                        this.drawNumber(graphics, countA, 47, 264, false);
                        this.drawNumber(graphics, countD, 144, 264, false);
                        this.drawNumber(graphics, countB, 77, 264, false);
                        this.drawNumber(graphics, countC, 111, 264, false);
                        this.drawNumber(graphics, countE, 178, 264, false);
                        // The effect runs for five paint frames. On the sixth, propTimer exceeds 5
                        // and every flag is cleared before the draws below, so that frame shows
                        // nothing.
                        if (this.actionQueued) {
                            ++this.propTimer;
                            if (this.propTimer > 5) {
                                this.actionQueued = false;
                                this.propArmed = false;
                                this.hintPropActive = false;
                                this.shufflePropActive = false;
                                this.bombPropActive = false;
                                this.refillPropActive = false;
                                this.laserPropActive = false;
                                this.propTimer = 0;
                                this.propEffect.reset();
                            }

                            // Each slot flag places the effect over its icon: hint at 32, shuffle
                            // at 131, bomb at 66, refill at 97 and laser at 163.
                            if (this.hintPropActive && this.propArmed) {
                                this.propEffect.draw(graphics, 32, 269);
                            }

                            if (this.shufflePropActive && this.propArmed) {
                                this.propEffect.draw(graphics, 131, 269);
                            }

                            if (this.bombPropActive && this.propArmed) {
                                this.propEffect.draw(graphics, 66, 269);
                            }

                            if (this.refillPropActive && this.propArmed) {
                                this.propEffect.draw(graphics, 97, 269);
                            }

                            if (this.laserPropActive && this.propArmed) {
                                this.propEffect.draw(graphics, 163, 269);
                            }

                            this.propEffect.update();
                        }

                        // The count of cards left on the board, in big digits at the lower right.
                        this.drawNumber(graphics, this.board.cellCount, 200, 280, true);
                    } catch (Exception e) {
                    }

                    if (this.menuOpen) {
                        graphics.drawImage(this.menuFrameImage, 70, 95, Graphics.TOP | Graphics.LEFT);
                        // menuImages holds six stacked rows, each menuRowHeight tall: row 0 is the
                        // title at y 105, and rows 1 to 5 are the items. The selected item is cut
                        // from menuImages[1] and the rest from menuImages[0], centred in the 100
                        // px frame at x 70.
                        ImageSprite.drawClipped(graphics, this.menuImages[0], 70 + (100 - this.menuWidth) / 2, 105, 0, 0, this.menuWidth, this.menuRowHeight);

                        for (int i = 0; i < 5; ++i) {
                            ImageSprite.drawClipped(graphics, i == this.menuIndex ? this.menuImages[1] : this.menuImages[0], 70 + (100 - this.menuWidth) / 2, this.menuRowY[i], 0, this.menuRowHeight * (i + 1), this.menuWidth, this.menuRowHeight);
                        }

                        if (this.settingsEditing) {
                            // In sound editing the cursor sits 26 px right of centre when sound is
                            // on and 26 px left when it is off.
                            graphics.drawImage(this.selectImage, 120, 140, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawImage(this.cursorImage, this.soundOn ? 120 + 26 : 120 - 26, 180, Graphics.TOP | Graphics.HCENTER);
                        }

                        this.paintOverlay(graphics);
                    } else {
                        // Each cell is 17 px wide and 21 px high, and the board is centred
                        // horizontally.
                        int boardLeft = (240 - 17 * GameBoard.columns) / 2;
                        int top = boardTop;
                        // The board's originX and originY fields are given the board's pixel
                        // origin here: left x and top y. Every cell-to-pixel conversion below and
                        // in computeLinePath reads them back, so they must be set before the path,
                        // hint and cursor drawing. Example: 10 columns gives (240 - 10 * 17) / 2 =
                        // 35.
                        this.board.originX = boardLeft;
                        this.board.originY = top;

                        try {
                            if (animating) {
                                // The sweep covers columns 1 to 15 over 16 frames. Columns left of
                                // animFrame show their cards. Columns animFrame to animFrame + 3
                                // show flash frame animFrame % 4, and later columns show frame 0.
                                // Example: animFrame 5 shows cards in columns 1 to 4, frame 1 in
                                // columns 5 to 8, and frame 0 from column 9.
                                for (int col = 1; col <= GameBoard.columns; ++col) {
                                    if (col >= this.animFrame && col <= this.animFrame + 3) {
                                        this.flashEffect.setFrameIndex(this.animFrame % 4);
                                    } else {
                                        this.flashEffect.setFrameIndex(0);
                                    }

                                    for (int row = 1; row <= GameBoard.rows; ++row) {
                                        // Cells are indexed [col][row] from 1. Value 0 is empty,
                                        // and value v is drawn with cardSprites[v - 1].
                                        if (this.board.cells[col][row] > 0) {
                                            if (col >= this.animFrame) {
                                                this.flashEffect.draw(graphics, boardLeft + (col - 1) * 17, top + (row - 1) * 21);
                                            } else {
                                                this.cardSprites[this.board.cells[col][row] - 1].draw(graphics, boardLeft + (col - 1) * 17, top + (row - 1) * 21);
                                            }
                                        }
                                    }
                                }

                                ++this.animFrame;
                                if (this.animFrame >= 16) {
                                    this.animFrame = 0;
                                    animating = false;
                                }
                            } else {
                                for (int col = 1; col <= GameBoard.columns; ++col) {
                                    for (int row = 1; row <= GameBoard.rows; ++row) {
                                        if (this.board.cells[col][row] > 0) {
                                            this.cardSprites[this.board.cells[col][row] - 1].draw(graphics, boardLeft + (col - 1) * 17, top + (row - 1) * 21);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        // While clearing, the explosion on removed cells replaces the route line
                        // and the selection frames.
                        if (this.clearing) {
                            if (0 != this.removedCells.size()) {
                                for (int i = 0; i < this.removedCells.size(); ++i) {
                                    this.bombEffect.draw(graphics, this.board.originX + (((Rect) this.removedCells.elementAt(i)).left - 1) * 17, this.board.originY + (((Rect) this.removedCells.elementAt(i)).top - 1) * 21);
                                }

                                this.bombEffect.update();
                            }
                        } else if (this.pathShown) {
                            graphics.setColor(0xff00);
                            graphics.drawLine(this.lineStart.col, this.lineStart.row, this.lineCorner1.col, this.lineCorner1.row);
                            graphics.drawLine(this.lineCorner1.col, this.lineCorner1.row, this.lineCorner2.col, this.lineCorner2.row);
                            graphics.drawLine(this.lineCorner2.col, this.lineCorner2.row, this.lineEnd.col, this.lineEnd.row);
                            // Each segment is drawn a second time, 1 px down and right, so the
                            // green route is 2 px thick.
                            graphics.drawLine(this.lineStart.col + 1, this.lineStart.row + 1, this.lineCorner1.col + 1, this.lineCorner1.row + 1);
                            graphics.drawLine(this.lineCorner1.col + 1, this.lineCorner1.row + 1, this.lineCorner2.col + 1, this.lineCorner2.row + 1);
                            graphics.drawLine(this.lineCorner2.col + 1, this.lineCorner2.row + 1, this.lineEnd.col + 1, this.lineEnd.row + 1);
                            this.bombEffect.draw(graphics, this.board.originX + (this.board.selectedCells[0].col - 1) * 17, this.board.originY + (this.board.selectedCells[0].row - 1) * 21);
                            this.bombEffect.draw(graphics, this.board.originX + (this.board.selectedCells[1].col - 1) * 17, this.board.originY + (this.board.selectedCells[1].row - 1) * 21);
                            this.bombEffect.update();
                        } else {
                            try {
                                // Hint frames are drawn only when the board reports exactly two
                                // hint cells. Each frame is three nested rectangles of 17x21,
                                // 15x19 and 13x17. The outer and inner ones follow highlightOn,
                                // and the middle one is white.
                                if (this.pathSelecting && this.board.hintCount == 2) {
                                    for (int i = 0; i < this.board.hintCount; ++i) {
                                        graphics.setColor(this.highlightOn ? 0xff00 : 0xffffff);
                                        graphics.drawRect(this.board.originX + (this.board.hintCells[i].col - 1) * 17, this.board.originY + (this.board.hintCells[i].row - 1) * 21, 17, 21);
                                        graphics.setColor(0xffffff);
                                        graphics.drawRect(this.board.originX + (this.board.hintCells[i].col - 1) * 17 + 1, this.board.originY + (this.board.hintCells[i].row - 1) * 21 + 1, 15, 19);
                                        graphics.setColor(this.highlightOn ? 0xff00 : 0xffffff);
                                        graphics.drawRect(this.board.originX + (this.board.hintCells[i].col - 1) * 17 + 2, this.board.originY + (this.board.hintCells[i].row - 1) * 21 + 2, 13, 17);
                                    }
                                }

                                graphics.setColor(this.altCursor ? 0xffffff : 0xff0000);
                                // A positive selectionState means a first cell is chosen, and it
                                // gets the same three-rectangle frame in the altCursor colour.
                                if (this.board.selectionState > 0) {
                                    graphics.drawRect(this.board.originX + (this.board.selectedCells[0].col - 1) * 17, this.board.originY + (this.board.selectedCells[0].row - 1) * 21, 17, 21);
                                    graphics.setColor(0xffffff);
                                    graphics.drawRect(this.board.originX + (this.board.selectedCells[0].col - 1) * 17 + 1, this.board.originY + (this.board.selectedCells[0].row - 1) * 21 + 1, 15, 19);
                                    graphics.setColor(this.altCursor ? 0xffffff : 0xff0000);
                                    graphics.drawRect(this.board.originX + (this.board.selectedCells[0].col - 1) * 17 + 2, this.board.originY + (this.board.selectedCells[0].row - 1) * 21 + 2, 13, 17);
                                }
                            } catch (Exception e) {
                            }

                        }

                        // In bomb or laser mode the prop icon replaces the pointer at the cursor
                        // and blinks. Otherwise the pointer image sits 8,10 into the cell, the
                        // cell centre that computeLinePath also uses.
                        if (this.bombMode) {
                            if (blinkTimer == 0) {
                                this.propSprites[1].draw(graphics, this.board.originX + (this.board.cursor.col - 1) * 17, this.board.originY + (this.board.cursor.row - 1) * 21);
                            }

                            blinkTimer = ++blinkTimer % 4;
                        } else if (laserMode) {
                            if (blinkTimer == 0) {
                                this.propSprites[4].draw(graphics, this.board.originX + (this.board.cursor.col - 1) * 17, this.board.originY + (this.board.cursor.row - 1) * 21);
                            }

                            blinkTimer = ++blinkTimer % 4;
                        } else {
                            graphics.drawImage(this.pointCursorImage, 8 + this.board.originX + (this.board.cursor.col - 1) * 17, 10 + this.board.originY + (this.board.cursor.row - 1) * 21, Graphics.TOP | Graphics.LEFT);
                        }

                        this.paintOverlay(graphics);
                    }
                }
            } else if (this.state == 1) {
                ScoreUploadScreen.paint(graphics);
            } else if (this.state == 11) {
                SmsShop.instance.paintIntro(graphics);
            } else if (this.state == 10) {
                SmsShop.instance.paintRanking(graphics);
            } else if (this.state == 12) {
                GameUtil.drawTiledBackground(graphics, 0, 0, 240, 320);
                GameUtil.drawBottomBar(graphics, 0, 1);

                for (int i = 0; i < resultLines.length; ++i) {
                    // >> binds looser than -, so this is (320 - 22 * n) / 2, which centres n lines
                    // of 22 px vertically. Each y is the bottom
                    // of its line. Example: n = 3 gives y = 127, 149 and 171.
                    graphics.drawString(resultLines[i], 120, (320 - 22 * resultLines.length >> 1) + i * 22, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }

        }
    }

    /**
     * Hides the route line and zeroes messageTicks. Because the message timer shares that counter,
     * showMessage calls this first.
     */
    private void resetSelection() {
        this.messageTicks = 0;
        if (this.pathShown) {
            this.pathShown = false;
        }

    }

    /**
     * Converts the four route points (start, two corners, end) from cells to pixel centres in the
     * line fields. It returns 0 when the board's current path has fewer than 4 points, and 1
     * otherwise, including a null path or any exception. It depends on the origin that paint
     * stores in originX and originY.
     */
    private int computeLinePath(ObjectList path) {
        try {
            // The null and size checks read board.currentPath, while the points are read from the
            // path argument. The only caller passes board.currentPath.
            if (this.board.currentPath == null) {
                return 1;
            }

            if (this.board.currentPath.size() < 4) {
                return 0;
            }

            // Path points are ordered start, first corner, second corner, end. Each becomes its
            // cell centre: origin + 17 * (col - 1) + 8 across and origin + 21 * (row - 1) + 10
            // down. Example: originX 35 and col 3 give x 77.
            this.tempPoint = (Point) path.elementAt(0);
            this.lineStart.col = this.board.originX + 17 * (this.tempPoint.col - 1) + 8;
            this.lineStart.row = this.board.originY + 21 * (this.tempPoint.row - 1) + 10;
            this.tempPoint = (Point) path.elementAt(3);
            this.lineEnd.col = this.board.originX + 17 * (this.tempPoint.col - 1) + 8;
            this.lineEnd.row = this.board.originY + 21 * (this.tempPoint.row - 1) + 10;
            this.tempPoint = (Point) path.elementAt(1);
            this.lineCorner1.col = this.board.originX + 17 * (this.tempPoint.col - 1) + 8;
            this.lineCorner1.row = this.board.originY + 21 * (this.tempPoint.row - 1) + 10;
            this.tempPoint = (Point) path.elementAt(2);
            this.lineCorner2.col = this.board.originX + 17 * (this.tempPoint.col - 1) + 8;
            this.lineCorner2.row = this.board.originY + 21 * (this.tempPoint.row - 1) + 10;
            // When the route has a real corner, and the second corner (tempPoint) lies on the
            // border column 0 or columns + 1, or on row 0 or rows + 1, both corners move 6 px
            // across or 8 px down toward the board. Example: column 0 gives x = originX - 9, moved
            // to originX - 3.
            if (this.lineStart.col != this.lineCorner1.col || this.lineStart.row != this.lineCorner1.row || this.lineEnd.col != this.lineCorner2.col || this.lineEnd.row != this.lineCorner2.row) {
                if (this.tempPoint.col == 0) {
                    this.lineCorner1.col += 6;
                    this.lineCorner2.col += 6;
                } else if (this.tempPoint.col == GameBoard.columns + 1) {
                    this.lineCorner1.col -= 6;
                    this.lineCorner2.col -= 6;
                } else if (this.tempPoint.row == 0) {
                    this.lineCorner1.row += 8;
                    this.lineCorner2.row += 8;
                } else if (this.tempPoint.row == GameBoard.rows + 1) {
                    this.lineCorner1.row -= 8;
                    this.lineCorner2.row -= 8;
                }
            }

            return 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Draws the bottom bar, and in state 3 also its soft key labels: OK and cancel while the menu
     * is open, menu and shop otherwise. These match the -6 and -7 actions that onKeyPressed uses
     * to open the menu and the shop.
     */
    private void paintOverlay(Graphics graphics) {
        graphics.drawImage(this.bottomBarImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        if (this.state == 3) {
            if (this.menuOpen) {
                graphics.drawImage(this.okKeyImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(this.cancelKeyImage, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                graphics.drawImage(this.menuKeyImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(this.shopKeyImage, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

    }

    /**
     * Draws a value of 0..999 left-aligned from x, without leading zeros, using glyph width
     * digitWidth or smallDigitWidth. Example: 47 draws 4 at x and 7 at x + width. Values outside
     * 0..999 index past the digit sprites.
     */
    private void drawNumber(Graphics graphics, int value, int x, int y, boolean big) {
        if (big) {
            if (value >= 100) {
                this.bigDigitSprites[value / 100].draw(graphics, x, y);
                this.bigDigitSprites[value % 100 / 10].draw(graphics, x + this.digitWidth, y);
                this.bigDigitSprites[value % 100 % 10].draw(graphics, x + 2 * this.digitWidth, y);
            } else if (value >= 10) {
                this.bigDigitSprites[value / 10].draw(graphics, x, y);
                this.bigDigitSprites[value % 10].draw(graphics, x + this.digitWidth, y);
            } else {
                this.bigDigitSprites[value % 10].draw(graphics, x, y);
            }
        } else if (value >= 100) {
            this.smallDigitSprites[value / 100].draw(graphics, x, y);
            this.smallDigitSprites[value % 100 / 10].draw(graphics, x + this.smallDigitWidth, y);
            this.smallDigitSprites[value % 100 % 10].draw(graphics, x + 2 * this.smallDigitWidth, y);
        } else if (value >= 10) {
            this.smallDigitSprites[value / 10].draw(graphics, x, y);
            this.smallDigitSprites[value % 10].draw(graphics, x + this.smallDigitWidth, y);
        } else {
            this.smallDigitSprites[value % 10].draw(graphics, x, y);
        }

    }

    /**
     * Loads "/" + name + ".png" and returns null if creation throws, so a missing image shows up
     * only when it is drawn.
     */
    private Image loadImage(String name) {
        Image image = null;

        try {
            image = Image.createImage((new StringBuffer()).append("/").append(name).append(".png").toString());
        } catch (Exception e) {
        }

        return image;
    }

    public final void load() {
        // The sound toggle starts from the canvas MIDI player's mute state.
        this.soundOn = !super.canvas.midiPlayer.isMuted();
        short cardIndex = 0;

        try {
            Image cardsImage = Image.createImage("/cards.png");
            // The card sheet is a 5 by 8 grid, cut column by column, so the sprite index is (col -
            // 1) * 8 + (row - 1). Example: column 2, row 3 gives index 10.
            int cardWidth = cardsImage.getWidth() / 5;
            int cardHeight = cardsImage.getHeight() / 8;

            for (short col = 1; col <= 5; ++col) {
                for (short row = 1; row <= 8; ++row) {
                    this.cardSprites[cardIndex] = new ImageSprite();
                    this.cardSprites[cardIndex].setup(cardsImage, cardWidth * (col - 1), cardHeight * (row - 1), cardWidth, cardHeight);
                    ++cardIndex;
                }
            }

            Image bigDigitsImage = Image.createImage("/shuzi.png");
            Image smallDigitsImage = Image.createImage("/num.png");
            // Each digit strip holds ten equal glyphs side by side.
            this.digitWidth = bigDigitsImage.getWidth() / 10;
            this.smallDigitWidth = smallDigitsImage.getWidth() / 10;

            for (short i = 0; i < 10; ++i) {
                this.bigDigitSprites[(i + 1) % 10] = new ImageSprite();
                this.bigDigitSprites[(i + 1) % 10].setup(bigDigitsImage, i * this.digitWidth, 0, this.digitWidth, bigDigitsImage.getHeight());
                this.smallDigitSprites[(i + 1) % 10] = new ImageSprite();
                this.smallDigitSprites[(i + 1) % 10].setup(smallDigitsImage, i * this.smallDigitWidth, 0, this.smallDigitWidth, smallDigitsImage.getHeight());
            }
        } catch (Exception e) {
        }

        this.backImage = this.loadImage("back");
        this.menuImages[0] = this.loadImage("menu2");
        this.menuImages[1] = this.loadImage("menu3");
        this.selectImage = this.loadImage("s1");
        this.cursorImage = this.loadImage("menucursor");
        // The effect sheets are cut into 4, 3 and 5 frames for the sweep, the explosion and the
        // prop use effect.
        Image effectImage = GameCanvas.loadImage("/fs.png");
        this.flashEffect = new FrameAnimation();
        this.flashEffect.load(effectImage, 4);
        effectImage = GameCanvas.loadImage("/bomb.png");
        this.bombEffect = new FrameAnimation(0);
        this.bombEffect.load(effectImage, 3);
        effectImage = GameCanvas.loadImage("/propeffect.png");
        this.propEffect = new FrameAnimation(0);
        this.propEffect.load(effectImage, 5);
        // Raising animating here makes the first board of the session open with the column sweep.
        animating = true;
        this.topBarImage = GameCanvas.loadImage("/topbar.png");
        this.timeImage = GameCanvas.loadImage("/time.png");
        this.timeBarImage = GameCanvas.loadImage("/timebar.png");
        this.pointCursorImage = GameCanvas.loadImage("/pointcursor.png");
        this.propBoardImage = GameCanvas.loadImage("/propboard.png");
        this.cannotImage = GameCanvas.loadImage("/cannot.png");
        GameCanvas.loadImage("/fw.png");
        Image propImage = GameCanvas.loadImage("/prop.png");
        // The prop strip holds five equal icons side by side, in slot order.
        short propWidth = (short) (propImage.getWidth() / 5);

        for (short i = 0; i < 5; ++i) {
            this.propSprites[i] = new ImageSprite();
            this.propSprites[i].setup(propImage, propWidth * i, 0, propWidth, propImage.getHeight());
        }

        this.bottomBarImage = GameCanvas.loadImage("/bottombar.png");
        this.okKeyImage = GameCanvas.loadImage("/keyok.png");
        this.cancelKeyImage = GameCanvas.loadImage("/keycancel.png");
        this.menuKeyImage = GameCanvas.loadImage("/keymenu.png");
        this.shopKeyImage = GameCanvas.loadImage("/keyshop.png");
        // The 100 by 130 frame matches the 100 px width that paint centres the menu rows in.
        this.menuFrameImage = FrameRenderer.createFrameImage(100, 130);
        // State 0 makes the next onTick create a fresh board and player.
        this.state = 0;
        this.removedCells = new Vector();
        this.resetFlags();
        // scoreStep 0 makes practice games score nothing.
        if (gameMode == 1) {
            this.scoreStep = 0;
        } else {
            this.scoreStep = 1;
        }

        this.levelCleared = false;

        // Per-game use counts start at zero. propLimits is rewritten each load because the array
        // is static and practice mode overwrites it.
        for (int i = 0; i < usedPropCounts.length; ++i) {
            usedPropCounts[i] = 0;
        }

        if (gameMode == 1) {
            for (int i = 0; i < propLimits.length; ++i) {
                propLimits[i] = 99;
            }

        } else {
            propLimits[0] = 10;
            propLimits[1] = 10;
            propLimits[2] = 3;
            propLimits[3] = 3;
            propLimits[4] = 3;
        }
    }

    /**
     * Clears the selection and route, the hint request and hint frames, bomb and laser modes, and
     * any running clear. It leaves the shuffle and refill requests, pathPending and actionQueued
     * as they are.
     */
    private void resetFlags() {
        this.resetSelection();
        this.pathSelecting = false;
        this.moveRequested = false;
        this.bombMode = false;
        this.clearing = false;
        this.clearTimer = 0;
        laserMode = false;
    }

    /**
     * Releases images and effects and stops the MIDI player. Player data is saved only outside
     * practice mode.
     */
    public final void unload() {
        // Drops references to the card and big digit sprites and to several images, and releases
        // the three effects and the upload screen.
        int i = 0;

        while (i < 40) {
            this.cardSprites[i++] = null;
        }

        int j = 0;

        while (j < 10) {
            this.bigDigitSprites[j++] = null;
        }

        this.backImage = null;
        this.selectImage = null;
        this.cursorImage = null;
        this.menuImages[0] = null;
        this.menuImages[1] = null;
        // The MIDI player is stopped only if it is currently playing.
        if (super.canvas.midiPlayer.isPlaying()) {
            super.canvas.midiPlayer.stopPlayer();
        }

        this.flashEffect.release();
        this.propEffect.release();
        this.bombEffect.release();
        ScoreUploadScreen.release();
        // Player stats are saved only outside practice mode.
        if (gameMode != 1) {
            this.player.saveToSettings();
        }

    }

    /**
     * Runs after cards are removed. If cards remain but the board has no move, one shuffle from
     * stock, when available and under its limit, shuffles until a move exists and charges it.
     * Otherwise the game ends, using the same next-state choice as a time-out, and a message is
     * shown. Returns true only when the board is empty, which starts the level-clear countdown.
     */
    private boolean settleBoard() {
        if (this.board.cellCount > 0 && this.board.isDeadlocked()) {
            if (PlayerStats.minD >= 1 && usedPropCounts[3] < propLimits[3]) {
                // The loop repeats until isDeadlocked reports false.
                while (this.board.isDeadlocked()) {
                    this.board.shuffle();
                }

                // Charges one shuffle: stock down, usedCounts down, per-game uses up, then saves.
                PlayerStats.minD--;
                usedCounts[3]--;
                usedPropCounts[3]++;
                this.player.saveToSettings();
            } else {
                // Game over: the score is kept in scoreBase. Outside practice the next state is
                // the shop intro if enabled, otherwise the score upload if anything was scored,
                // otherwise the menu.
                this.saveScore();
                if (gameMode != 1) {
                    if (SmsShop.isIntroEnabled()) {
                        this.state = 11;
                        SmsShop.instance.initIntro();
                    } else if (this.player.accumulated != 0) {
                        this.state = 1;
                        ScoreUploadScreen.score = this.player.accumulated;
                        ScoreUploadScreen.init(false, super.canvas);
                    } else {
                        this.state = 4;
                    }
                } else {
                    this.state = 4;
                }

                // compactMode returns to 1 for the next level build.
                this.board.compactMode = 1;
                this.showMessage("没有可连的方块！", 20);
            }
        }

        // An empty board marks the level cleared. onTick then counts player.tick() down before
        // advancing.
        if (this.board.cellCount <= 0) {
            this.levelCleared = true;
            this.resetFlags();
            // compactMode 7 or more wraps to 0 and starts MIDI track 1 if sound is on; both
            // branches return true.
            if (this.board.compactMode >= 7) {
                this.board.compactMode = 0;
                if (this.soundOn) {
                    super.canvas.midiPlayer.play(1, 1);
                }

                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The text stays for duration onTick calls, or until any key is pressed.
     */
    private void showMessage(String text, int duration) {
        // Any shown route is hidden first, and the shared messageTicks counter restarts at 0.
        this.resetSelection();
        this.message = new String(text);
        this.showingMessage = true;
        this.messageTicks = 0;
        this.messageDuration = duration;
        // The message width is measured with the small font.
        this.messageWidth = GameCanvas.smallFont.stringWidth(this.message);
        GameCanvas.smallFont.getHeight();
    }

    /**
     * Each call serves only the first active layer: dialog, message, level-clear countdown, open
     * menu (which pauses everything), shop, and then play. Because a shown message blocks the
     * state machine, a level set up by state 0 or state 6 is built only after its message ends or
     * a key dismisses it.
     */
    public final void onTick() {
        if (this.showingDialog) {
            super.canvas.helpPage.onTick();
        } else if (this.showingMessage) {
            ++this.messageTicks;
            if (this.messageTicks >= this.messageDuration) {
                this.showingMessage = false;
            }

        } else if (this.levelCleared) {
            // Ticks are handed to player.tick() until it returns false. Only then does the
            // level-clear message appear and the state move to 6 (next level), or to 4 in
            // practice, with the score saved.
            if (!this.player.tick()) {
                this.levelCleared = false;
                this.showMessage("恭喜过关！", 40);
                if (gameMode != 1) {
                    this.state = 6;
                } else {
                    this.state = 4;
                }

                this.saveScore();
            }

        } else if (this.menuOpen) {
        } else if (this.shopActive) {
            // While the shop is open, billing is updated each tick. SmsShop.state 1 closes it.
            SmsShop.instance.updateBilling();
            if (SmsShop.state == 1) {
                this.shopActive = false;
                SmsShop.instance.release();
            }

        } else {
            if (this.hasPendingAction()) {
                this.actionQueued = true;
            }

            // The clear finishes on the fifth tick after it started: clearTimer counts 0 to 4,
            // then is reset along with the effect and the removed cell list.
            if (this.clearing) {
                if (this.clearTimer >= 4) {
                    this.clearTimer = 0;
                    this.clearing = false;
                    this.bombEffect.reset();
                    if (0 != this.removedCells.size()) {
                        this.removedCells.removeAllElements();
                    }
                } else {
                    ++this.clearTimer;
                }
            }

            // The hint request loops until the board reports two hint cells that both still hold
            // cards, shuffling whenever there is no move. With stock left, a positive player.state
            // is lowered instead of charging. At 0 the hint stock, usedCounts and per-game uses
            // are charged, and the stats saved.
            if (this.moveRequested) {
                this.moveRequested = false;

                while (this.board.hintCount < 2 || this.board.cells[this.board.hintCells[0].col][this.board.hintCells[0].row] == 0 || this.board.cells[this.board.hintCells[1].col][this.board.hintCells[1].row] == 0) {
                    if (this.board.isDeadlocked()) {
                        this.board.shuffle();
                    }
                }

                if (PlayerStats.minA > 0) {
                    if (this.player.state == 0) {
                        PlayerStats.minA--;
                        usedCounts[0]--;
                        usedPropCounts[0]++;
                        this.player.saveToSettings();
                    } else {
                        --this.player.state;
                    }
                }
            }

            if (this.shuffleRequested) {
                this.shuffleRequested = false;

                // The do-while shuffles at least once, then repeats until the board has a move.
                // The prop was already charged when key 9 was pressed.
                do {
                    this.board.shuffle();
                } while (this.board.isDeadlocked());
            }

            if (this.refillRequested) {
                this.refillRequested = false;
                this.player.budget = this.timeLimit;
            }

            // The route stays up while messageTicks counts to 3. The first tick after that hides
            // it.
            if (this.pathShown) {
                if (this.messageTicks < 3) {
                    ++this.messageTicks;
                } else {
                    this.resetSelection();
                }
            }

            // A found route is handled in two steps. The first tick with four points computes the
            // line, shows it and returns, which skips the state machine and the budget decrement
            // for that tick. Once messageTicks reaches 3, the pair is removed, scored and settled,
            // and the tick returns again. The route line stays one tick more.
            if (this.pathPending) {
                if (!this.pathShown) {
                    if (this.board.currentPath.size() >= 4) {
                        // A positive player.state turns each successful match into a new hint
                        // request.
                        if (this.player.state > 0) {
                            this.moveRequested = true;
                            this.pathSelecting = true;
                        } else {
                            this.pathSelecting = false;
                        }

                        this.computeLinePath(this.board.currentPath);
                        this.pathShown = true;
                        this.messageTicks = 0;
                        return;
                    }
                } else if (this.messageTicks >= 3) {
                    this.pathPending = false;
                    // Both cells are cleared, the hint pair is dropped, two cards come off the
                    // count and 2 * scoreStep points are added. Example: scoreStep 1 adds 2.
                    this.board.clearPair(this.board.selectedCells[0].col, this.board.selectedCells[0].row, this.board.selectedCells[1].col, this.board.selectedCells[1].row, 0);
                    this.board.hintCount = 0;
                    this.board.cellCount = this.board.cellCount - 2;
                    this.board.selectionState = 0;
                    this.player.accumulated += this.scoreStep << 1;
                    if (!this.settleBoard()) {
                        this.board.selectionState = 0;
                    }

                    return;
                }
            }

            // The state machine runs only when no overlay, message, menu, shop or route step
            // returned earlier on this tick.
            switch (this.state) {
                case 0:
                    // State 0 starts a new game. Practice resets the player's stock and allows 10
                    // uses of each prop. Otherwise each usedCounts entry is the stock capped by
                    // its limit.
                    board = null;
                    this.player = null;
                    this.board = new GameBoard();
                    this.player = new PlayerStats();
                    if (gameMode == 1) {
                        this.player.resetStock();
                        usedCounts[4] = 10;
                        usedCounts[3] = 10;
                        usedCounts[2] = 10;
                        usedCounts[1] = 10;
                        usedCounts[0] = 10;
                    } else {
                        if (PlayerStats.minA > propLimits[0]) {
                            usedCounts[0] = propLimits[0];
                        } else {
                            usedCounts[0] = PlayerStats.minA;
                        }

                        if (PlayerStats.minB > propLimits[1]) {
                            usedCounts[1] = propLimits[1];
                        } else {
                            usedCounts[1] = PlayerStats.minB;
                        }

                        if (PlayerStats.minC > propLimits[2]) {
                            usedCounts[2] = propLimits[2];
                        } else {
                            usedCounts[2] = PlayerStats.minC;
                        }

                        if (PlayerStats.minD > propLimits[3]) {
                            usedCounts[3] = propLimits[3];
                        } else {
                            usedCounts[3] = PlayerStats.minD;
                        }

                        if (PlayerStats.minE > propLimits[4]) {
                            usedCounts[4] = propLimits[4];
                        } else {
                            usedCounts[4] = PlayerStats.minE;
                        }
                    }

                    new HighScores();
                    this.scoreBase = 0;
                    this.pathSelecting = false;
                    // The level is built in state 5, after the opening message closes.
                    this.state = 5;
                    if (gameMode != 1) {
                        this.showMessage("第 1 关", 20);
                    } else {
                        this.showMessage("练习开始", 20);
                    }

                    // onKeyPressed ignores every key while boardReady is false.
                    this.board.boardReady = false;
                    break;
                case 1:
                    ScoreUploadScreen.update();
                    if (ScoreUploadScreen.finished) {
                        ScoreUploadScreen.release();
                        this.state = 4;
                    }
                    break;
                case 3:
                    // With sound on and the MIDI player idle, restartMusic is set, and the next
                    // tick starts MIDI track 2 with -1. With sound off it is stopped.
                    if (this.restartMusic) {
                        super.canvas.midiPlayer.play(2, -1);
                        this.restartMusic = false;
                    } else if (this.soundOn && !super.canvas.midiPlayer.isPlaying()) {
                        this.restartMusic = true;
                    } else if (!this.soundOn && super.canvas.midiPlayer.isPlaying()) {
                        super.canvas.midiPlayer.stopPlayer();
                    }

                    // The budget counts onTick calls, one per tick while playing.
                    --this.player.budget;
                    // When the budget runs out, the score is saved and the next state is chosen as
                    // in settleBoard's game over: shop intro, upload or menu outside practice, and
                    // always the menu in practice.
                    if (this.player.budget <= 0) {
                        this.saveScore();
                        if (gameMode != 1) {
                            this.board.compactMode = 1;
                            if (SmsShop.isIntroEnabled()) {
                                this.state = 11;

                                try {
                                    SmsShop.instance.initIntro();
                                } catch (Exception e) {
                                }
                            } else if (this.player.accumulated != 0) {
                                this.state = 1;
                                ScoreUploadScreen.score = this.player.accumulated;
                                ScoreUploadScreen.init(false, super.canvas);
                            } else {
                                this.state = 4;
                            }
                        } else {
                            this.state = 4;
                        }

                        this.showMessage("时间用尽！", 20);
                    }

                    // Example: at blinkStep 0 all three flags toggle, and at 6 altCursor and
                    // highlightOn toggle but flashOn does not.
                    if (this.blinkStep < this.blinkPeriod) {
                        if (this.blinkStep % 5 == 0) {
                            this.flashOn = !this.flashOn;
                        }

                        if (this.blinkStep % 2 == 0) {
                            this.altCursor = !this.altCursor;
                        }

                        if (this.blinkStep % 3 == 0) {
                            this.highlightOn = !this.highlightOn;
                        }

                        ++this.blinkStep;
                    } else {
                        this.blinkStep = 0;
                    }
                    break;
                case 4:
                    // State 4 hands the canvas to the menu screen.
                    super.canvas.showScreen(super.canvas.menuScreen);
                    break;
                case 5:
                    // setLevel receives compactMode before GameBoard.level is read for the board
                    // size. Levels 1 to 3 use square boards of 6, 8 and 10, level 4 uses 12 by 10,
                    // and later levels use 14 by 10.
                    this.player.setLevel(this.board.compactMode);
                    switch (GameBoard.level) {
                        case 1:
                            GameBoard.columns = 6;
                            GameBoard.rows = 6;
                            boardTop = 87;
                            break;
                        case 2:
                            GameBoard.columns = 8;
                            GameBoard.rows = 8;
                            boardTop = 66;
                            break;
                        case 3:
                            GameBoard.columns = 10;
                            GameBoard.rows = 10;
                            boardTop = 45;
                            break;
                        case 4:
                            GameBoard.columns = 12;
                            GameBoard.rows = 10;
                            boardTop = 45;
                            break;
                        default:
                            GameBoard.columns = 14;
                            GameBoard.rows = 10;
                            boardTop = 45;
                    }

                    // Restoring accumulated from scoreBase means a level rebuilt after a game over
                    // and purchase starts from the saved score.
                    this.timeLimit = this.player.rate;
                    this.player.accumulated = this.scoreBase;

                    // New boards are generated until one has a move.
                    do {
                        this.board.newGame();
                    } while (this.board.isDeadlocked());

                    this.state = 3;
                    // The stopped player makes the next state 3 tick raise restartMusic and the
                    // tick after that start track 2.
                    super.canvas.midiPlayer.stopPlayer();
                    break;
                case 6:
                    if (GameBoard.level >= 1 && GameBoard.level <= 4) {
                        switch (GameBoard.level) {
                            case 1:
                                this.board.compactMode = 1;
                                break;
                            case 2:
                                this.board.compactMode = 1;
                                break;
                            case 3:
                                this.board.compactMode = 1;
                                break;
                            case 4:
                                this.board.compactMode = 1;
                        }
                    } else {
                        // From level 5 onward compactMode cycles 1 to 7: 7 becomes 1 and 3 becomes
                        // 4. Levels 1 to 4 always use 1.
                        this.board.compactMode = (short) (this.board.compactMode % 7 + 1);
                    }

                    this.state = 5;
                    // The level is raised after compactMode is chosen, so the choice uses the
                    // level just cleared.
                    GameBoard.level++;
                    // The message announces the new level, and the level is built in state 5 once
                    // it closes.
                    this.showMessage((new StringBuffer()).append("第 ").append(GameBoard.level).append(" 关").toString(), 20);
                    this.board.boardReady = false;
                    break;
                case 10:
                    // On finishing, the ranking screen returns to play and reopens the pause menu
                    // it was launched from.
                    SmsShop.instance.update();
                    if (SmsShop.state == 1) {
                        SmsShop.instance.reset();
                        this.state = 3;
                        this.startMenuAnimation();
                    }
                    break;
                case 11:
                    SmsShop.instance.updateIntro();
                    if (SmsShop.state == 1) {
                        // A purchase adds 200 to both the live score and scoreBase and rebuilds
                        // the level. Otherwise the game goes to the upload, or to the menu when
                        // nothing was scored.
                        if (SmsShop.instance.purchased) {
                            this.player.accumulated += 200;
                            this.scoreBase += 200;
                            this.state = 5;
                        } else if (this.player.accumulated == 0) {
                            this.state = 4;
                        } else {
                            ScoreUploadScreen.score = this.player.accumulated;
                            ScoreUploadScreen.init(false, super.canvas);
                            this.state = 1;
                        }

                        SmsShop.instance.exitIntro();
                    }
            }

        }
    }

    /**
     * Opens the pause menu on row 0. Row height is the menu strip height / 6 (title plus five
     * items), and the remaining space of 90 px is split into four gaps from y 127. Example: row
     * height 14 gives gap 5 and rows at 127, 146, 165, 184 and 203.
     */
    private void startMenuAnimation() {
        this.menuOpen = true;
        this.menuIndex = 0;
        this.menuRowHeight = menuImages[0].getHeight() / 6;
        this.menuWidth = menuImages[0].getWidth();
        int gap = (90 - this.menuRowHeight * 5) / 4;

        for (int i = 0; i < 5; ++i) {
            this.menuRowY[i] = 127 + i * (this.menuRowHeight + gap);
        }

    }

    /**
     * Called with 1 to 5 (hint, bomb, refill, shuffle, laser) when that prop's stock is empty. In
     * normal mode it saves the stats and opens the shop on that item; in practice it does nothing.
     */
    private void triggerPropAction(int index) {
        if (gameMode != 1) {
            this.player.saveToSettings();
            if (gameMode == 0) {
                SmsShop.instance.selectedItem = index;
                SmsShop.instance.enterShop(true);
                this.shopActive = true;
            }
        }
    }

    /**
     * Keys are ignored until the board is ready and during the level-clear countdown. After that
     * they go, in order, to the shop, the help dialog, the menu, message dismissal, and finally
     * the state handlers. While a route is shown, no state handler gets the key.
     */
    public final void onKeyPressed(int keyCode) {
        if (this.board.boardReady) {
            if (!this.levelCleared) {
                // The prop keys below test the raw keyCode, while navigation and soft keys use
                // this mapped action.
                int action = this.mapKey(keyCode);
                if (this.shopActive) {
                    SmsShop.instance.handleShopKey(action, super.canvas);
                    if (SmsShop.state == 1) {
                        this.shopActive = false;
                        SmsShop.instance.release();
                    }

                } else if (this.showingDialog) {
                    super.canvas.helpPage.onKeyPressed(keyCode);
                } else if (this.menuOpen) {
                    if (this.board.boardReady) {
                        // -6 and FIRE confirm and -7 backs out. In sound editing, cancel restores
                        // savedSound and confirm stores and applies it.
                        if (action != -6 && action != Canvas.FIRE) {
                            if (action == -7) {
                                if (!this.settingsEditing) {
                                    this.menuOpen = false;
                                } else {
                                    this.settingsEditing = false;
                                    this.soundOn = this.savedSound;
                                }
                            }
                        } else if (this.settingsEditing) {
                            boolean sound = this.soundOn;
                            SoundStore.saveSoundSetting(sound);
                            super.canvas.midiPlayer.setMuted(!sound);
                            this.savedSound = sound;
                            this.settingsEditing = false;
                        } else {
                            // Menu rows are: 0 resume, 1 sound setting, 2 help, 3 ranking screen
                            // (state 10), and 4 quit. Quitting with a score outside practice first
                            // asks about uploading (state 12).
                            switch (this.menuIndex) {
                                case 0:
                                    this.menuOpen = false;
                                    break;
                                case 1:
                                    this.settingsEditing = true;
                                    this.savedSound = this.soundOn;
                                    break;
                                case 3:
                                    SmsShop.instance.activate();
                                    this.menuOpen = false;
                                    this.state = 10;
                                    break;
                                case 2:
                                    super.canvas.helpPage.openedFromMenu = false;
                                    super.canvas.helpPage.introMode = true;
                                    super.canvas.helpPage.load();
                                    this.showingDialog = true;
                                    break;
                                case 4:
                                    this.menuOpen = false;
                                    if (gameMode != 1 && this.player.accumulated != 0) {
                                        resultLines = TextWrapper.wrapText("关卡信息不保留，是否上传积分", 222);
                                        this.state = 12;
                                    } else {
                                        super.canvas.showScreen(super.canvas.menuScreen);
                                    }
                            }
                        }

                        // Navigation runs after the confirm handling for the same action. UP wraps
                        // from 0 to 4, DOWN from 4 to 0, and in sound editing LEFT and RIGHT
                        // toggle soundOn without saving it.
                        switch (action) {
                            case Canvas.UP:
                                if (!this.settingsEditing && --this.menuIndex < 0) {
                                    this.menuIndex = 4;
                                }
                                break;
                            case Canvas.DOWN:
                                if (!this.settingsEditing) {
                                    ++this.menuIndex;
                                    this.menuIndex %= 5;
                                }
                                break;
                            case Canvas.LEFT:
                            case Canvas.RIGHT:
                                if (this.settingsEditing) {
                                    this.soundOn = !this.soundOn;
                                }
                                break;
                            default:
                                break;
                        }

                    }
                } else if (this.showingMessage) {
                    // A key that dismisses a message is consumed and does nothing else.
                    this.showingMessage = false;
                } else if (!this.pathShown) {
                    switch (this.state) {
                        case 1:
                            ScoreUploadScreen.keyPressed(action);
                            break;
                        case 3: {
                            if (!animating) {
                                // Number keys 1, 9, 3, * and 7 use the five props
                                propKeys:
                                {
                                    if (keyCode == Canvas.KEY_NUM1) {
                                        if (PlayerStats.minA <= 0) {
                                            this.triggerPropAction(1);
                                            break propKeys;
                                        }

                                        // Key 1 only makes the request; onTick charges it on the
                                        // next tick.
                                        if (!this.actionQueued && !this.hasPendingAction() && usedPropCounts[0] < propLimits[0]) {
                                            this.moveRequested = true;
                                            this.pathSelecting = true;
                                            this.propArmed = true;
                                        }
                                    }

                                    // Shuffle is charged at the key press and also starts the
                                    // column sweep. The next onTick performs the shuffle.
                                    if (keyCode == Canvas.KEY_NUM9) {
                                        if (PlayerStats.minD == 0) {
                                            this.triggerPropAction(4);
                                            break propKeys;
                                        }

                                        if (!this.actionQueued && !this.hasPendingAction() && usedPropCounts[3] < propLimits[3]) {
                                            animating = true;
                                            this.shuffleRequested = true;
                                            this.propArmed = true;
                                            --PlayerStats.minD;
                                            usedCounts[3]--;
                                            usedPropCounts[3]++;
                                            this.player.saveToSettings();
                                        }
                                    }

                                    // Bomb mode clears the selection so the next FIRE picks the
                                    // target. The charge happens on that FIRE.
                                    if (keyCode == Canvas.KEY_NUM3) {
                                        if (PlayerStats.minB == 0) {
                                            this.triggerPropAction(2);
                                        } else if (!this.bombMode && PlayerStats.minB > 0 && usedPropCounts[1] < propLimits[1] && !this.actionQueued && !this.hasPendingAction()) {
                                            this.bombMode = true;
                                            this.board.selectionState = 0;
                                            this.propArmed = true;
                                        }
                                    }

                                    if (keyCode == Canvas.KEY_STAR) {
                                        if (PlayerStats.minE == 0) {
                                            this.triggerPropAction(5);
                                            break propKeys;
                                        }

                                        if (!laserMode && PlayerStats.minE > 0 && usedPropCounts[4] < propLimits[4] && !this.actionQueued && !this.hasPendingAction()) {
                                            // Laser mode clears the selection the same way and is
                                            // also charged on the next FIRE.
                                            laserMode = true;
                                            this.board.selectionState = 0;
                                            this.propArmed = true;
                                        }
                                    }

                                    if (keyCode == Canvas.KEY_NUM7) {
                                        if (PlayerStats.minC == 0) {
                                            this.triggerPropAction(3);
                                        } else if (PlayerStats.minC > 0 && usedPropCounts[2] < propLimits[2] && !this.actionQueued && !this.hasPendingAction()) {
                                            // The refill is charged at the key press. The next
                                            // onTick restores the full budget.
                                            this.refillRequested = true;
                                            --PlayerStats.minC;
                                            usedCounts[2]--;
                                            usedPropCounts[2]++;
                                            this.player.saveToSettings();
                                            this.propArmed = true;
                                        }
                                    }
                                }

                                switch (action) {
                                    case -7: {
                                        // The right soft key opens the shop during play only in
                                        // normal mode.
                                        if (gameMode == 0) {
                                            this.player.saveToSettings();
                                            SmsShop.instance.enterShop(true);
                                            this.shopActive = true;
                                            return;
                                        }

                                        return;
                                    }
                                    case -6:
                                        this.startMenuAnimation();
                                        return;
                                    case Canvas.UP:
                                        // moveCursor directions are 0 left, 1 up, 2 right and 3
                                        // down.
                                        this.board.moveCursor(1);
                                        return;
                                    case Canvas.LEFT:
                                        this.board.moveCursor(0);
                                        return;
                                    case Canvas.RIGHT:
                                        this.board.moveCursor(2);
                                        return;
                                    case Canvas.DOWN:
                                        this.board.moveCursor(3);
                                        return;
                                    case Canvas.FIRE: {
                                        // The cell under the cursor is selected only when the
                                        // board has marked the last move valid, and the flag is
                                        // consumed.
                                        if (this.board.moveValid) {
                                            this.board.moveValid = false;
                                            this.board.selectCell(this.board.cursor.col, this.board.cursor.row);
                                        }

                                        if (this.board.selectionState == 1) {
                                            boolean removed = false;
                                            // The bomb scans columns, then rows, for the first
                                            // other cell with the selected value. It removes that
                                            // cell and the selected cell, records both for the
                                            // effect, and adds 2 * scoreStep. The inner break ends
                                            // the row loop and the removed test ends the column
                                            // loop. The bomb is charged whether or not a match was
                                            // found.
                                            if (this.bombMode) {
                                                this.board.selectionState = 0;
                                                this.clearing = true;
                                                this.bombMode = false;

                                                for (int col = 1; col <= GameBoard.columns; ++col) {
                                                    for (int row = 1; row <= GameBoard.rows; ++row) {
                                                        if (this.board.cells[col][row] == this.board.cells[this.board.selectedCells[0].col][this.board.selectedCells[0].row] && (col != this.board.selectedCells[0].col || row != this.board.selectedCells[0].row)) {
                                                            Rect match = new Rect(col, row);
                                                            this.removedCells.addElement(match);
                                                            Rect selected = new Rect(this.board.selectedCells[0].col, this.board.selectedCells[0].row);
                                                            this.removedCells.addElement(selected);
                                                            this.board.cells[col][row] = 0;
                                                            this.board.cells[this.board.selectedCells[0].col][this.board.selectedCells[0].row] = 0;
                                                            removed = true;
                                                            break;
                                                        }
                                                    }

                                                    if (removed) {
                                                        this.board.cellCount = this.board.cellCount - 2;
                                                        this.player.accumulated += this.scoreStep << 1;
                                                        break;
                                                    }
                                                }

                                                --PlayerStats.minB;
                                                usedCounts[1]--;
                                                usedPropCounts[1]++;
                                                this.player.saveToSettings();
                                                this.settleBoard();
                                            } else if (laserMode) {
                                                this.clearing = true;
                                                laserMode = false;
                                                short cardType = this.board.cells[this.board.selectedCells[0].col][this.board.selectedCells[0].row];

                                                for (int col = 1; col <= GameBoard.columns; ++col) {
                                                    for (int row = 1; row <= GameBoard.rows; ++row) {
                                                        if (this.board.cells[col][row] == cardType) {
                                                            Rect match = new Rect(col, row);
                                                            this.removedCells.addElement(match);
                                                            this.board.cells[col][row] = 0;
                                                            this.board.cellCount = this.board.cellCount - 1;
                                                            this.player.accumulated += this.scoreStep;
                                                        }
                                                    }
                                                }

                                                --PlayerStats.minE;
                                                usedCounts[4]--;
                                                usedPropCounts[4]++;
                                                this.player.saveToSettings();
                                                this.settleBoard();
                                                this.board.selectionState = 0;
                                            }
                                        }

                                        // selectionState 2 means two cells are chosen, and
                                        // findPath stores its route in board.currentPath.
                                        if (this.board.selectionState == 2) {
                                            // With a second cell selected, no route deselects;
                                            // otherwise onTick resolves the match.
                                            this.board.findPath(this.board.selectedCells[0], this.board.selectedCells[1]);
                                            if (this.board.currentPath == null || this.board.currentPath.size() == 0) {
                                                this.board.selectionState = 0;
                                                return;
                                            }

                                            this.pathPending = true;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 5:
                            this.state = 3;
                            break;
                        case 10:
                            SmsShop.instance.handleKey(action);
                            break;
                        case 11:
                            SmsShop.instance.handleIntroKey(action, super.canvas);
                            // When the intro ends, a purchase rebuilds the level (state 5).
                            // Otherwise the game goes to the upload, or to the menu when the score
                            // is 0.
                            if (SmsShop.state == 1) {
                                if (SmsShop.instance.purchased) {
                                    this.state = 5;
                                } else if (this.player.accumulated == 0) {
                                    this.state = 4;
                                } else {
                                    ScoreUploadScreen.score = this.player.accumulated;
                                    ScoreUploadScreen.init(false, super.canvas);
                                    this.state = 1;
                                }

                                SmsShop.instance.exitIntro();
                            }
                            break;
                        case 12:
                            // In the upload prompt, -7 leaves for the menu without uploading, and
                            // -6 starts the upload unless the score is 0.
                            switch (action) {
                                case -7: {
                                    this.state = 4;
                                    return;
                                }
                                case -6:
                                    if (this.player.accumulated == 0) {
                                        this.state = 4;
                                        return;
                                    }

                                    ScoreUploadScreen.score = this.player.accumulated;
                                    ScoreUploadScreen.init(false, super.canvas);
                                    this.state = 1;
                                    return;
                            }
                    }
                }
            }
        }
    }

    public final void onKeyReleased(int keyCode) {
        if (!this.board.boardReady) {
            return;
        }
    }

    /**
     * Copies the live score into scoreBase, which state 5 restores when it builds the next level.
     */
    private void saveScore() {
        try {
            this.scoreBase = this.player.accumulated;
        } catch (Exception e) {
        }

    }

    /**
     * Opens the pause menu during play, where paint draws it, and, with sound on, starts MIDI
     * track 2 with -1.
     */
    public final void onShow() {
        if (this.state == 3) {
            this.startMenuAnimation();
        }
        if (this.soundOn && super.canvas.midiPlayer != null) {
            super.canvas.midiPlayer.play(2, -1);
        }

    }

    /**
     * Opens the pause menu during play and, with sound on, stops the MIDI player.
     */
    public final void onPause() {
        if (this.state == 3) {
            this.startMenuAnimation();
        }
        if (this.soundOn && super.canvas.midiPlayer != null) {
            super.canvas.midiPlayer.stopPlayer();
        }

    }
}
