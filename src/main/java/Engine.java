import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the game loop. A frame is a repaint, which hands the Graphics to the
 * board, then a sleep of the frame delay the board last set. Input goes straight to the board.
 */
public final class Engine extends Canvas implements Runnable {
    /** The theme pictures, /k41.png to /k44.png. */
    public static final int themeCount = 4;
    /** Key codes of the soft keys (F1 and F2 in MicroEmulator). */
    public static final int leftSoftKey = -6;
    public static final int rightSoftKey = -7;
    public static int frameDelay = 25;

    public Main midlet;
    public GameCanvas game;

    public Engine(Main midlet) {
        this.midlet = midlet;
    }

    public static void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    public static int getFrameDelay() {
        return frameDelay;
    }

    public void run() {
        while (true) {
            repaint();
            serviceRepaints();
            // The board asks to be left: there is no other screen, so the MIDlet ends.
            if (game.consumePendingState() != 0) {
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
                return;
            }
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
                // woken early: the next frame comes sooner
            }
        }
    }

    protected void paint(Graphics g) {
        game.paint(g);
    }

    protected void keyPressed(int keyCode) {
        game.handleKey(keyCode, getGameAction(keyCode));
    }

    protected void keyReleased(int keyCode) {
        game.handleKeyRelease(keyCode, getGameAction(keyCode));
    }

    protected void pointerPressed(int x, int y) {
        Main.pointer.down = true;
        Main.pointer.x = x;
        Main.pointer.y = y;
        Main.pointer.setStart(x, y, 0, 0);
        if (!game.handleTouch(x, y, true)) {
            game.checkEdges(x, y, true);
        }
    }

    protected void pointerDragged(int x, int y) {
        Main.pointer.x = x;
        Main.pointer.y = y;
    }

    protected void pointerReleased(int x, int y) {
        Main.pointer.down = false;
        Main.pointer.x = x;
        Main.pointer.y = y;
        Main.pointer.setEnd(x, y, x - Main.pointer.start[0], y - Main.pointer.start[1]);
    }

    protected void hideNotify() {
        Main.interrupted = true;
    }
}
