/*
 * End-to-end checks of the running game in the headless phone, driven through Phone. Phone feeds
 * keys and taps on the event thread and forces snake steps. The checks then read GameCanvas fields
 * (state, head, direction, pellet count) and pixels. The same static game and MIDlet serve every
 * test in the JVM, so each test reloads a level first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The game's jobs, run in the headless phone through Main, Engine and GameCanvas. */
public class GameTest {
    /**
     * getRGB gives ARGB, and the mask drops the alpha byte so results compare with plain 0xRRGGBB
     * constants.
     */
    static int colourAt(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    /** The centre of cell (col, row) in the 176 x 209 panel at (32, 55). */
    static int cellX(int col) {
        // Cells are 11 pixels and 5 is the middle. So cellX(0) is 37 and cellY(0) is 60, and the
        // panel holds 176 / 11 = 16 columns by 209 / 11 = 19 rows.
        return 32 + col * 11 + 5;
    }

    static int cellY(int row) {
        return 55 + row * 11 + 5;
    }

    static void assertHead(int x, int y) {
        assertEquals("head column", x, SnakeSegment.head.x);
        assertEquals("head row", y, SnakeSegment.head.y);
    }

    @Test
    public void startShowsTheLevelStartScreen() throws Exception {
        GameCanvas game = Phone.level(1);
        assertSame(Phone.engine, Display.getDisplay(Phone.engine.midlet).getCurrent());
        assertEquals(240, GameCanvas.screenWidth);
        assertEquals(320, GameCanvas.screenHeight);
        Image screen = Image.createImage(240, 320);
        // The paint runs on the event thread between frames, so it does not race the loop's own
        // painting.
        Phone.run(() -> {
            game.blink = true;
            game.paint(screen.getGraphics());
        });
        assertEquals(0, game.state);
        assertEquals(0x505868, colourAt(screen, cellX(0), cellY(0)));     // wall
        // 0x3C8CDC (the full theme 1 picture, checked later) at 32/64 brightness halves each
        // channel: 60 to 30, 140 to 70 and 220 to 110, giving 0x1E466E.
        assertEquals(0x1E466E, colourAt(screen, cellX(5), cellY(10)));    // board, theme 1 at half
        assertEquals(0x6F8397, colourAt(screen, cellX(13), cellY(9)));    // the snake's inside
        int white = 0;
        for (int y = 140; y < 200; y++) {
            for (int x = 60; x < 180; x++) {
                if (colourAt(screen, x, y) == 0xFFFFFF) {
                    white++;
                }
            }
        }
        assertTrue("start text and press line", white > 100);
    }

    @Test
    public void keysStartPlayAndSteerTheSnake() throws Exception {
        GameCanvas game = Phone.level(1);
        assertEquals("0.4 s a step", 6553, game.moveDelay);
        Phone.play();
        Phone.steps(6);
        assertHead(6, 9);
        assertEquals("five pellets and the bonus pellet eaten", 33, game.pelletCount);
        assertEquals(0, game.grid[11][9]);
        int length = 0;
        // The snake is a linked list from SnakeSegment.head through next, so walking it counts the
        // segments.
        for (SnakeSegment s = SnakeSegment.head; s != null; s = s.next) {
            length++;
        }
        assertEquals("the bonus pellet grows the snake", 4, length);
        // LEFT and RIGHT turn relative to the heading. The snake heads left (x falling from 12 to
        // 6), LEFT turns it anticlockwise to down (row 9 to 10), and RIGHT turns it clockwise back
        // to left.
        Phone.press(Canvas.LEFT);
        Phone.step();
        assertHead(6, 10);
        Phone.press(Canvas.RIGHT);
        Phone.step();
        assertHead(5, 10);
        assertEquals(2, game.state);
    }

    @Test
    public void runningIntoAWallTheBodyOrTheBorderEndsTheGame() throws Exception {
        GameCanvas game = Phone.level(1);
        Phone.play();
        // Turning clockwise from left sends the head up to row 8, and the next step runs into a
        // wall.
        Phone.press(Canvas.RIGHT);
        Phone.step();
        assertHead(12, 8);
        Phone.step();
        assertEquals("wall", 8, game.state);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> game.state == 0);
        // The empty run lets the event thread finish its current turn, so the reload is complete
        // before the head is read.
        Phone.run(() -> { });
        assertHead(12, 9);
        assertEquals(39, game.pelletCount);

        Phone.play();
        Phone.press(Canvas.LEFT);
        // Two anticlockwise turns reverse the heading straight into the body.
        Phone.press(Canvas.LEFT);
        Phone.step();
        assertEquals("body", 8, game.state);

        Phone.level(2);
        Phone.play();
        Phone.press(Canvas.LEFT);
        Phone.step();
        assertEquals(2, game.state);
        Phone.step();
        assertEquals("border", 8, game.state);
    }

    @Test
    public void clearingLevelOneLeadsToLevelTwo() throws Exception {
        GameCanvas game = Phone.level(1);
        Phone.play();
        // The turns and step counts trace a route over every pellet of level 1, ending with
        // pelletCount at 0.
        Phone.steps(11);
        Phone.press(Canvas.RIGHT);
        Phone.step();
        Phone.press(Canvas.RIGHT);
        Phone.steps(13);
        Phone.press(Canvas.RIGHT);
        Phone.steps(2);
        Phone.press(Canvas.RIGHT);
        Phone.steps(13);
        assertEquals(0, game.pelletCount);
        assertEquals("the level ends one step later", 2, game.state);
        Phone.step();
        assertEquals(4, game.state);
        assertEquals(2, game.level);
        Main.load();
        assertEquals("saved", 2, Main.level);

        Phone.press(Canvas.FIRE);
        assertEquals(5, game.state);
        assertEquals("the whole picture of theme 1", 0x3C8CDC, colourAt(game.overlay.image, 100, 100));
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> game.state == 0);
        Phone.run(() -> { });
        assertHead(7, 17);
        // After the second FIRE the board is rebuilt from level 2's data, so the screen buffer
        // shows theme 2's picture at half brightness.
        assertEquals("theme 2 at half", 0x286428, colourAt(GameCanvas.screenBuffer, cellX(0), cellY(0)));
        assertEquals("every 30 levels a faster step", 4915, Phone.level(31).moveDelay);
    }

    @Test
    public void tapsStartPlayAndTurnAtTheEdges() throws Exception {
        GameCanvas game = Phone.level(1);
        Phone.tap(120, 160);
        Phone.waitFor(() -> game.state == 2);
        // A huge moveDelay stops timed steps, so only the taps change the direction.
        Phone.run(() -> game.moveDelay = 1 << 28);
        Phone.tap(10, 160);
        assertTrue(game.leftArrow);
        assertEquals("anticlockwise: down", 3, game.direction);
        Phone.tap(230, 160);
        assertFalse("the next touch hides the arrow", game.leftArrow);
        assertTrue(game.rightArrow);
        assertEquals("clockwise: left again", 0, game.direction);
        assertEquals(2, game.state);
    }

    @Test
    public void onlyAQuickDoubleTapAwayFromTheEdgesPauses() throws Exception {
        GameCanvas game = Phone.level(1);
        Phone.play();
        Phone.tap(10, 160);
        Phone.tap(120, 160);
        assertEquals("an edge tap then a middle tap", 2, game.state);
        // The pause keeps the earlier taps apart from the following pair of middle taps.
        Thread.sleep(450);
        Phone.tap(120, 160);
        Phone.tap(120, 160);
        assertEquals(3, game.state);
    }

    @Test
    public void softKeysPauseResumeAndLeave() throws Exception {
        GameCanvas game = Phone.level(1);
        Phone.play();
        Phone.step();
        Phone.key(Engine.leftSoftKey);
        assertEquals(3, game.state);
        // While paused the loop slows to a 200 ms frame delay; resuming returns it to 25.
        Phone.waitFor(() -> Engine.getFrameDelay() == 200);
        Phone.key(Engine.leftSoftKey);
        assertEquals(2, game.state);
        assertEquals("play speed", 25, Engine.getFrameDelay());
        // The head is where the single step left it, so no step ran while paused.
        assertHead(11, 9);
        Phone.key(Engine.rightSoftKey);
        assertEquals(3, game.state);
        Main midlet = Phone.engine.midlet;
        Phone.key(Engine.rightSoftKey);
        // The second right soft key sets pendingState. Engine.run then destroys the MIDlet, and
        // Phone.start launches a fresh one for later tests.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void anInterruptionDuringPlayPauses() throws Exception {
        GameCanvas game = Phone.level(1);
        Phone.run(() -> Phone.engine.hideNotify());
        Phone.play();
        Phone.step();
        assertEquals("an interruption before play is dropped", 2, game.state);
        Phone.run(() -> Phone.engine.midlet.pauseApp());
        Phone.waitFor(() -> game.state == 3);
        // startApp returns at once because started is set, so the existing GameCanvas stays.
        Phone.run(() -> Phone.engine.midlet.startApp());
        assertSame("the same game goes on", game, Main.engine.game);
        Phone.key(Engine.leftSoftKey);
        assertEquals(2, game.state);
        Phone.run(() -> Phone.engine.hideNotify());
        Phone.waitFor(() -> game.state == 3);
    }

    @Test
    public void progressIsSavedAndReadBack() throws Exception {
        Phone.start();
        Main.level = 7;
        Main.highScore = 120;
        Main.save();
        Main.level = 0;
        Main.highScore = 0;
        Main.load();
        assertEquals(7, Main.level);
        assertEquals(120, Main.highScore);
        // Once the store is deleted, load finds no record and keeps the defaults.
        RecordStore.deleteRecordStore(Main.storeName);
        Main.load();
        assertEquals("a first start", 1, Main.level);
        assertEquals(0, Main.highScore);
    }

    @Test
    public void starAndTheTopLeftCornerSkipALevelOnlyInDebugMode() throws Exception {
        Phone.start();
        // debug.jad, passed to the headless phone, sets the Debug-Mode property that startApp
        // reads.
        assertTrue("switched on by the descriptor", TextMetrics.debugMode);
        GameCanvas game = Phone.level(1);
        Phone.play();
        Phone.key(Canvas.KEY_STAR);
        assertEquals(4, game.state);
        assertEquals(2, game.level);

        Phone.level(1);
        Phone.play();
        Phone.run(() -> Phone.engine.pointerPressed(5, 5));
        Phone.waitFor(() -> game.state == 4);
        // The release leaves the pointer up for the checks that follow.
        Phone.run(() -> Phone.engine.pointerReleased(5, 5));

        TextMetrics.debugMode = false;
        try {
            Phone.level(1);
            Phone.play();
            Phone.key(Canvas.KEY_STAR);
            Phone.step();
            assertEquals(2, game.state);
            assertEquals(1, game.level);
        } finally {
            // debugMode is static and shared by every test in the JVM, so it is restored even if
            // an assertion fails.
            TextMetrics.debugMode = true;
        }
    }
}
