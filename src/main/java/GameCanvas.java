/*
 * Runs one snake level. loadLevel reads a 16 by 19 cell layout into grid, paints tiles and bonus
 * pellets into the shared off-screen screenBuffer, and builds the SnakeSegment chain. paint then
 * drives a state machine once per frame: 0 is the start prompt, 1 and 2 are play, 3 is pause, 4 to
 * 7 lead to the next level, and 8 and 9 are game over. During play updateFrame turns elapsed time
 * into snake steps and draws each change into both the buffer and the screen, so only dirty frames
 * need a full blit. Key and touch handlers change direction, state and arrow flags, and moves
 * happen only in updateFrame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas {
    public static final int screenWidth = Main.getScreenWidth();
    public static final int screenHeight = Main.getScreenHeight();
    public static final int themeCount = Engine.themeCount;
    /**
     * A quarter of the screen width; touches closer than this to either side turn the snake
     * instead of counting as taps. For a 240-pixel screen it is 60.
     */
    public static final int edgeGrace = screenWidth >> 2;
    /**
     * Step intervals in the same 1/16384 s units as updateFrame's delta, picked by loadLevel per
     * block of 30 levels; 6553 is about 0.4 s.
     */
    public static final int[] moveDelays = new int[] {6553, 4915, 4096, 3276};
    /**
     * Static, so the first loadLevel creates it and later levels reuse it; it holds the board as
     * drawn, so one drawImage restores a whole frame.
     */
    public static Image screenBuffer;
    public static Graphics screenGraphics;

    public int level;
    public Sprite tileSheet;
    public Sprite bonusImage;
    public Sprite background;
    public Sprite overlay;
    public Sprite arrows;
    /**
     * Set when a shown arrow must be erased; updateFrame then copies that arrow's box back from
     * screenBuffer.
     */
    public boolean leftDirty;
    public boolean rightDirty;
    /**
     * Number of cells holding 1 or 3 not yet eaten; once it reaches 0 the next step calls
     * nextLevel.
     */
    public int pelletCount;
    /**
     * Queued heading as an index into SnakeSegment.dx and dy (0 left, 1 up, 2 right, 3 down), used
     * at the next step and reset to 0 by loadLevel.
     */
    public int direction;
    public int score;
    public int pendingState;
    public boolean dirty;
    public int state;
    public boolean blink;
    public boolean leftArrow;
    public boolean rightArrow;
    /**
     * Fifteen read positions into pelletOrder, one per bonus-pellet animation.
     */
    public short[] offsets;
    /**
     * Per-animation clocks in delta units; each wraps after passing 4915 and then advances its
     * offset.
     */
    public int[] pelletTimers;
    /**
     * Indexed [column][row], 16 by 19 = 304 cells: 0 empty, 1 pellet, 2 snake, 3 bonus pellet, 12
     * and above drawn tiles, and 16 and above also walls.
     */
    public byte[][] grid;
    /**
     * Top-left corner of the 176 by 209 play area (16 and 19 cells of 11 pixels), centred on the
     * screen.
     */
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    /**
     * Delta accumulated since the last step or the last full repaint.
     */
    public int moveTimer;
    public int moveDelay;
    /**
     * The frame delay and state captured when pausing; resumeGame restores them.
     */
    public int savedDelay;
    public int savedState;
    public long lastTime;
    /**
     * Time of the last tap away from the edges, or 0 after an edge tap, used to detect a double
     * tap.
     */
    public long lastClickTime;
    /**
     * Each entry is a row-major cell index plus one.
     */
    public short[] pelletOrder;

    public String hintText;
    public String titleText;
    public String leftLabel;
    public String rightLabel;
    public String pressText;
    public String startText;
    public String levelCompleteText;
    public String gameOverText;
    public String creditsText;

    /**
     * Copies the current level from Main and allocates grid, offsets and pelletTimers before
     * loadLevel, which writes into all three.
     */
    public GameCanvas() {
        this.dirty = true;
        this.pendingState = 0;
        this.level = Main.level;
        this.grid = new byte[16][19];
        this.offsets = new short[15];
        this.pelletTimers = new int[15];
        this.loadLevel(true);
        this.clearInput();
    }

    // cells 1 and 3 hold pellets
    public final boolean hasPellet(int x, int y) {
        byte v = this.grid[x][y];
        if (v == 1)
            return true;
        if (v == 3)
            return true;
        return false;
    }

    /**
     * Value 2 (snake) and values 16 and up block, and 0 returns treatEmpty: isBlockedAt passes
     * false so empty cells stay open, while drawSegment passes true. Values 1, 3 and 4 to 15 never
     * block.
     */
    public final boolean isObstacle(int x, int y, boolean treatEmpty) {
        byte value = this.grid[x][y];
        if (value == 2) {
            return true;
        }
        if (value == 0) {
            return treatEmpty;
        }
        return value >= 16;
    }

    public static final Image createScreenImage(int width, int height) {
        return Image.createImage(width, height);
    }

    public static final void drawFilledRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    /**
     * The high score is saved only when strictly beaten. State 8 shows the game-over text until
     * FIRE moves to 9, which reloads the level.
     */
    public final void endGame() {
        if (this.score > Main.highScore) {
            Main.highScore = this.score;
            Main.save();
        }
        this.state = 8;
    }

    /**
     * Meant for state 3; it restores what enterPause or the interrupt branch of paint saved, and
     * forces a full repaint.
     */
    public final void resumeGame() {
        Engine.setFrameDelay(this.savedDelay);
        this.state = this.savedState;
        this.clearInput();
        this.markDirty();
    }

    /**
     * Leaves state unchanged; the value 3 stays in pendingState until consumePendingState reads
     * it.
     */
    public final void leaveGame() {
        Engine.setFrameDelay(this.savedDelay);
        this.flush();
        this.pendingState = 3;
    }

    public final void loadLevel(boolean fromEditor) {
        this.state = 0;
        this.blink = true;
        this.dirty = true;
        this.overlay = null;
        // The previous level's overlay is dropped and memory is reclaimed before the large sprites
        // below are built.
        System.gc();
        Main.freeMemory();
        if (screenBuffer == null) {
            screenBuffer = createScreenImage(screenWidth, screenHeight);
            screenGraphics = screenBuffer.getGraphics();
        }
        if (tileSheet == null) {
            tileSheet = Sprite.load("/k20.png");
            bonusImage = Sprite.load("/k21.png");
            arrows = Sprite.load("/k22.png");
        }
        moveTimer = 0;
        // Levels 1 to 30 use 6553, 31 to 60 use 4915, 61 to 90 use 4096, and from 91 on the delay
        // stays at 3276.
        moveDelay = moveDelays[Math.min(((this.level - 1) / 30), moveDelays.length - 1)];
        pelletCount = 0;
        direction = 0;
        panelWidth = 176;
        panelHeight = 209;
        // For a 240 by 320 screen this gives 32 and 55.
        panelX = (screenWidth - panelWidth) / 2;
        panelY = (screenHeight - panelHeight) / 2;
        leftArrow = false;
        rightArrow = false;
        leftDirty = true;
        rightDirty = true;
        // This must run before the grid scan below, which appends a SnakeSegment for every cell
        // holding 2; otherwise the new snake would join the old chain.
        SnakeSegment.resetChain();
        // The theme index runs from 1 to themeCount and repeats every themeCount levels. This
        // first sprite is painted into the panel area of the buffer and discarded before the
        // second one is built.
        overlay = new Sprite(8256, 1 + ((this.level - 1) % themeCount));
        setClipRect(screenGraphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight - 1);
        overlay.draw(screenGraphics, 0, 0, 0);
        overlay = null;
        Main.freeMemory();
        overlay = new Sprite(16448, 1 + ((this.level - 1) % themeCount));
        Sprite.tint = 96;
        background = new Sprite(4160, 1 + ((this.level - 1) % themeCount));
        // Layouts are 304 bytes each, one per cell in row order, and repeat every 30 levels.
        byte[] layout = Main.readChunk("/k30.bin", 304, (this.level - 1) % 30);
        // The translation lets the loop draw at col * 11, row * 11 inside the panel; the matching
        // call after the loop undoes it.
        applyTranslate(screenGraphics, this.panelX, this.panelY, false);
        for (int row = 0; row < 19; row++) {
            for (int col = 0; col < 16; col++) {
                grid[col][row] = layout[col + row * 16];
                switch (grid[col][row]) {
                    case 1:
                        pelletCount++;
                        break;
                    case 2:
                        // Cells are scanned row by row, left to right, so the first 2 found
                        // becomes the head; every segment starts facing 0.
                        new SnakeSegment(col, row, 0, this);
                        break;
                    case 3:
                        pelletCount++;
                        // Frame 0 goes into the buffer, and updateFrame animates over it on
                        // screen.
                        bonusImage.draw(screenGraphics, 0, col * 11, row * 11);
                        break;
                    default:
                        if (grid[col][row] >= 12) {
                            // Values from 12 up are drawn as tile frame value - 12. Only values
                            // from 16 up also block movement through isObstacle.
                            tileSheet.draw(screenGraphics, grid[col][row] - 12, col * 11, row * 11);
                        }
                        break;
                }
            }
        }
        applyTranslate(screenGraphics, this.panelX, this.panelY, true);
        // Animation i starts 20 slots further along pelletOrder with its clock offset by 4915 * i
        // / 15, e.g. 327 for i = 1, so the 15 animations run out of step.
        for (int idx = 0; idx < offsets.length; idx++) {
            offsets[idx] = (short) (idx * 20);
            pelletTimers[idx] = 4915 * idx / offsets.length;
        }
        // random permutation of all cells, used to pick which pellet to animate
        pelletOrder = new short[304];
        for (int k = 0; k < pelletOrder.length; k++) {
            int p = Main.random(pelletOrder.length);
            // Slots still 0 are free, and storing k + 1 keeps filled slots nonzero. A taken slot
            // is probed forward with wraparound, so each of the 304 slots is filled exactly once.
            while (pelletOrder[p] > 0) {
                p++;
                if (p >= pelletOrder.length) p = 0;
            }
            pelletOrder[p] = (short) (k + 1);
        }
        Main.freeMemory();
        // The texts are fetched only on the first load of this instance.
        if (hintText == null) {
            this.titleText = Main.getText(10);
            this.leftLabel = Main.getText(5);
            this.rightLabel = Main.getText(15);
            this.pressText = Main.getText(7);
            this.startText = Main.getText(6);
            this.levelCompleteText = Main.getText(8);
            this.gameOverText = Main.getText(9);
            this.creditsText = Main.getText(12);
            this.hintText = Main.getText(11);
        }
        Engine.setFrameDelay(25);
    }

    public final void handleKey(int keyCode, int action) {
        // Soft keys do nothing on the completion screens (4 and 5). While paused, left resumes and
        // right leaves through leaveGame. In other states both keys pause.
        if (isLeftSoftKey(keyCode)) {
            if (this.state != 4 && this.state != 5) {
                if (this.state == 3) {
                    this.resumeGame();
                } else {
                    this.enterPause(true);
                }
            }
        } else if (isRightSoftKey(keyCode)) {
            if (this.state != 4 && this.state != 5) {
                if (this.state == 3) {
                    this.leaveGame();
                } else {
                    this.enterPause(false);
                }
            }
        } else {
            // '*' is consumed here even when debug mode is off.
            switch (keyCode) {
                case Canvas.KEY_STAR:
                    if (TextMetrics.debugMode) {
                        this.nextLevel();
                    }
                    return;
                default:
                    // LEFT turns anticlockwise and RIGHT clockwise, relative to the queued
                    // direction, in any state.
                    switch (action) {
                        case Canvas.LEFT:
                            this.direction = SnakeSegment.prevDir[this.direction];
                            break;
                        case Canvas.RIGHT:
                            this.direction = SnakeSegment.nextDir[this.direction];
                            break;
                        case Canvas.FIRE:
                            switch (this.state) {
                                case 0:
                                    this.state = 1;
                                    break;
                                case 4:
                                    this.overlay = null;
                                    System.gc();
                                    Main.freeMemory();
                                    // nextLevel has already raised level, so level - 2 picks the
                                    // theme of the level just finished: finishing level 5 leaves
                                    // level 6 and gives 1 + 4 % themeCount, the same as level 5.
                                    this.overlay = Sprite.create(1 + (this.level - 2) % themeCount, 64);
                                    this.state = 5;
                                    break;
                                case 5:
                                    // State 7 draws this sprite with the title once, and then
                                    // state 6 loads the next level.
                                    this.state = 7;
                                    break;
                                case 8:
                                    this.state = 9;
                                    break;
                            }
                            break;
                    }
                    return;
            }
        }
    }

    public final boolean isLeftSoftKey(int keyCode) {
        return keyCode == Engine.leftSoftKey;
    }

    public final boolean isRightSoftKey(int keyCode) {
        return keyCode == Engine.rightSoftKey;
    }

    /**
     * Soft keys are ignored; releasing LEFT or RIGHT stops the arrow from being drawn on later
     * frames.
     */
    public final void handleKeyRelease(int keyCode, int action) {
        if (isLeftSoftKey(keyCode) || isRightSoftKey(keyCode)) {
            return;
        }
        switch (action) {
            case Canvas.LEFT:
                this.leftArrow = false;
                break;
            case Canvas.RIGHT:
                this.rightArrow = false;
                break;
        }
    }

    public final void paint(Graphics g) {
        // In debug mode, holding the pointer inside the top-left 20 by 20 pixels skips a level on
        // each paint outside state 4.
        if (Main.pointer.down && TextMetrics.debugMode && this.state != 4 && Main.pointer.x < 20 && Main.pointer.y < 20) {
            this.nextLevel();
        }
        if (this.state == 7) {
            this.overlay.draw(g, 0, 0, 0);
            // The shift binds after the subtraction, so the text sits at (screenHeight - font
            // height) / 2 minus half a line.
            Main.drawText(g, this.titleText, 10000, (screenHeight - Main.font.getHeight() >> 1) - (TextMetrics.lineHeight >> 1));
            this.state = 6;
            return;
        }
        // State 6 draws nothing before loading, and state 5 shows the completion sprite instead of
        // the board.
        if (this.state != 6) {
            if (this.state == 5) {
                this.overlay.draw(g, 0, 0, 0);
            } else {
                this.updateFrame(g);
            }
        }
        switch (this.state) {
            case 0:
                // Raises the frame delay to 200 so the prompt blinks slowly; state 1 sets it back
                // to 25.
                Engine.setFrameDelay(200);
                this.drawMessage(g, this.startText + " " + this.level, null, false);
                this.blink = !this.blink;
                this.markDirty();
                break;
            case 1:
                Engine.setFrameDelay(25);
                Main.interrupted = false;
                this.state = 2;
                this.markDirty();
                break;
            case 2:
                // An interruption flagged on Main pauses play, saving state and frame delay as
                // enterPause does and dropping both arrows.
                if (Main.interrupted) {
                    Main.interrupted = false;
                    if (this.state != 3) {
                        this.savedState = this.state;
                        this.savedDelay = Engine.getFrameDelay();
                    }
                    this.state = 3;
                    this.leftArrow = false;
                    this.rightArrow = false;
                }
                break;
            case 3:
                Engine.setFrameDelay(200);
                if (Main.interrupted) {
                    Main.interrupted = false;
                }
                if (this.blink) {
                    // The soft-key labels blink in the bottom corners; the value drawText returns
                    // for a null Graphics serves as the right label's width.
                    Main.drawLeftLabel(g, this.leftLabel, 1, screenHeight - TextMetrics.lineHeight - 1);
                    Main.drawRightLabel(g, this.rightLabel, screenWidth - Main.drawText(null, this.rightLabel, 0, 0) - 1, screenHeight - TextMetrics.lineHeight - 1);
                }
                this.blink = !this.blink;
                this.markDirty();
                break;
            case 4:
                Engine.setFrameDelay(200);
                this.drawMessage(g, this.levelCompleteText, null, false);
                this.blink = !this.blink;
                this.markDirty();
                break;
            case 5:
                this.drawMessage(g, "", null, true);
                this.blink = !this.blink;
                break;
            case 6:
                // Loads the level that nextLevel already selected and returns to state 0.
                this.loadLevel(false);
                break;
            case 8:
                Engine.setFrameDelay(200);
                this.drawMessage(g, this.gameOverText, null, false);
                this.blink = !this.blink;
                this.markDirty();
                break;
            case 9:
                // Reloads the same level after game over.
                this.loadLevel(true);
                break;
        }
    }

    public final void updateFrame(Graphics g) {
        long now = System.currentTimeMillis();
        long delta;
        // Outside play the clock is reset, so delta is 0 and no time builds up while paused or on
        // prompts; the first playing frame also gets 0.
        if (this.state != 2) {
            this.lastTime = 0L;
        }
        if (this.lastTime == 0L) {
            delta = 0;
        } else {
            // elapsed time in 1/16384 s, capped
            delta = now - this.lastTime;
            // Converts milliseconds to 1/16384 s: 50 ms gives (50 << 14) / 1000 = 819. The cap of
            // 1638 limits a stall to about 0.1 s of game time per frame.
            delta = (delta << 14) / 1000;
            if (delta > 1638) {
                delta = 1638;
            }
        }
        this.lastTime = now;
        if (this.state != 2 || this.dirty) {
            // A full blit replaces the whole screen and also erases both arrows, so their separate
            // restores are skipped.
            g.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.leftDirty = false;
            this.rightDirty = false;
        }
        if (this.leftDirty) {
            this.leftDirty = false;
            // Copies back only the left arrow's box, erasing the arrow drawn there earlier.
            setClipRect(g, 6, screenHeight >> 1, this.arrows.getWidth(), this.arrows.getHeight());
            g.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            setClipRect(g, 0, 0, screenWidth, screenHeight);
        }
        if (this.rightDirty) {
            this.rightDirty = false;
            setClipRect(g, screenWidth - 6 - this.arrows.getWidth(), screenHeight >> 1, this.arrows.getWidth(), this.arrows.getHeight());
            g.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            setClipRect(g, 0, 0, screenWidth, screenHeight);
        }
        this.moveTimer = (int) (this.moveTimer + delta);
        // Outside state 2 delta is 0 and the timer is zeroed below on every frame, so steps and
        // the empty-board check only happen during play.
        if (this.moveTimer > this.moveDelay) {
            if (this.pelletCount == 0) {
                this.nextLevel();
            } else if (this.state == 2) {
                // The head is tested with the queued direction; the tail's cell still holds 2, so
                // the head cannot step onto it.
                if (SnakeSegment.head.isBlockedAt(this.direction)) {
                    this.endGame();
                } else {
                    // Each change is drawn into screenBuffer and onto the screen, keeping the two
                    // equal without a full blit. The tail cell is repainted before move, while the
                    // tail still stands on the cell it is leaving.
                    SnakeSegment.tail.drawConnectors(screenGraphics, this.overlay);
                    SnakeSegment.tail.drawConnectors(g, this.overlay);
                    SnakeSegment.head.move(this.direction);
                    SnakeSegment.head.drawSegment(screenGraphics, this.overlay);
                    SnakeSegment.head.drawSegment(g, this.overlay);
                }
            }
        }
        // A full repaint also zeroes moveTimer, so dirty frames during play push the next step
        // back.
        if (this.state != 2 || this.dirty || this.moveTimer > this.moveDelay) {
            this.moveTimer = 0;
            SnakeSegment seg = SnakeSegment.head;
            while (seg != null) {
                // Unless forced, drawIfVisible paints only the head and the segment behind it, the
                // cells that changed in this step.
                seg.drawIfVisible(screenGraphics, this.background, this.dirty || this.state != 2);
                seg.drawIfVisible(g, this.background, this.dirty || this.state != 2);
                seg = seg.next;
            }
        }
        if (this.state == 2) {
            // Each animation advances its clock; once past 4915 it moves to the next cell in
            // pelletOrder, wrapping after 304.
            for (int idx = 0; idx < this.offsets.length; idx++) {
                this.pelletTimers[idx] = (int) (this.pelletTimers[idx] + delta);
                if (this.pelletTimers[idx] > 4915) {
                    this.pelletTimers[idx] = 0;
                    this.offsets[idx]++;
                    if (this.offsets[idx] >= pelletOrder.length) {
                        this.offsets[idx] = 0;
                    }
                }
                // pos is a row-major cell index: 37 gives row 2, column 5.
                int pos = pelletOrder[this.offsets[idx]] - 1;
                int y = pos / 16;
                int x = pos - y * 16;
                // Only cells still holding a bonus pellet are animated, with the frame rising from
                // 0 as the clock runs.
                if (this.grid[x][y] == 3) {
                    this.bonusImage.draw(g, this.bonusImage.getFrameCount() * this.pelletTimers[idx] / 4915, this.panelX + x * 11, this.panelY + y * 11);
                }
            }
        }
        setClipRect(screenGraphics, 0, 0, screenWidth, screenHeight);
        setClipRect(g, 0, 0, screenWidth, screenHeight);
        if (this.leftArrow) {
            this.arrows.draw(g, 0, 6, screenHeight >> 1);
        }
        if (this.rightArrow) {
            this.arrows.draw(g, 1, screenWidth - 6 - this.arrows.getWidth(), screenHeight >> 1);
        }
        // Cleared last, so each drawing step above still saw the full-repaint request.
        this.dirty = false;
    }

    public final void drawMessage(Graphics g, String line1, String line2, boolean footerAtBottom) {
        // With one line the gap is half a line step, and with two lines it is a full step. line1
        // sits that far above the centre and line2 at the centre; the blinking footer sits that
        // far below unless footerAtBottom puts it on the last line.
        int offsetY = (TextMetrics.lineHeight + TextMetrics.lineSpacing) / (line2 == null ? 2 : 1);
        // The subtraction binds before the shift, so this is (screenHeight - lineHeight) / 2.
        int y = screenHeight - TextMetrics.lineHeight >> 1;
        Main.drawText(g, line1, 10000, y - offsetY);
        if (line2 != null) {
            Main.drawText(g, line2, 10000, y);
        }
        if (this.blink) {
            int footerY = y + offsetY;
            if (footerAtBottom) {
                footerY = screenHeight - TextMetrics.lineHeight - 1;
            }
            Main.drawText(g, this.pressText, 10000, footerY);
        }
    }

    public final void markDirty() {
        this.dirty = true;
    }

    public final void flush() {
    }

    public static final void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public final void enterPause(boolean fromMenu) {
        // Ignored on the completion sprite screen. State and frame delay are saved only when play
        // is not already paused, so pausing twice still resumes to the state before the first
        // pause.
        if (this.state == 5) {
            return;
        }
        if (this.state != 3) {
            this.savedState = this.state;
            this.savedDelay = Engine.getFrameDelay();
        }
        this.state = 3;
    }

    public final void clearInput() {
        Main.pointer.setStart(0, 0, 0, 0);
        Main.pointer.setEnd(0, 0, 0, 0);
    }

    public final boolean checkEdges(int x, int y, boolean pressed) {
        // Works only during play: a point within edgeGrace of the left edge turns anticlockwise
        // and shows the left arrow, and one near the right edge turns clockwise. It always returns
        // false.
        if (this.state != 2) {
            return false;
        }
        if (x < edgeGrace) {
            this.leftArrow = true;
            this.direction = SnakeSegment.prevDir[this.direction];
        }
        if (x > screenWidth - edgeGrace) {
            this.rightArrow = true;
            this.direction = SnakeSegment.nextDir[this.direction];
        }
        return false;
    }

    public final boolean handleTouch(int x, int y, boolean pressed) {
        // On the completion screens any touch acts as FIRE and is reported as handled.
        if (this.state == 4 || this.state == 5) {
            this.handleKey(0, Canvas.FIRE);
            return true;
        }
        // Any touch takes down shown arrows and marks their boxes for restoring.
        if (this.leftArrow) {
            this.leftArrow = false;
            this.leftDirty = true;
        }
        if (this.rightArrow) {
            this.rightArrow = false;
            this.rightDirty = true;
        }
        // Outside play a touch acts as FIRE: it starts from state 0 and leaves game over, and in
        // pause it does nothing.
        if (this.state != 2) {
            this.handleKey(0, Canvas.FIRE);
            return false;
        }
        long now = System.currentTimeMillis();
        // An edge tap cannot complete a double tap, and its time is not recorded, so an edge tap
        // followed within 400 ms by a middle tap does not pause.
        if (x < edgeGrace || x > screenWidth - edgeGrace) {
            this.lastClickTime = 0L;
            return false;
        }
        // a quick double tap away from the edges pauses
        if (now - this.lastClickTime < 400L) {
            this.enterPause(true);
        }
        this.lastClickTime = now;
        return false;
    }

    public static final void applyTranslate(Graphics g, int x, int y, boolean reverse) {
        if (reverse) {
            g.translate(-x, -y);
        } else {
            g.translate(x, y);
        }
    }

    public final int consumePendingState() {
        // Resets the static snake chain when a state is pending; the value is returned and left in
        // place.
        if (this.pendingState != 0) {
            SnakeSegment.resetChain();
        }
        return this.pendingState;
    }

    public final void nextLevel() {
        // Both the stored level and this instance's level go up before the completion screen, so
        // the theme lookup in handleKey and the next loadLevel already see the new level.
        Main.level = Main.level + 1;
        this.level++;
        Main.save();
        this.state = 4;
    }
}
