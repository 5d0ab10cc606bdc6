import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import org.microemu.app.Headless;

/**
 * Test helper: the game started in MicroEmulator's headless phone (one per test JVM, started
 * again after a test has left it), driven on the phone's event thread between frames.
 */
final class Phone {
    static Engine engine;
    static GameCanvas game;

    static GameCanvas start() throws Exception {
        if (game == null || game.pendingState != 0) {
            Main.engine = null;
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "Main",
                "--propertiesjad", "debug.jad"});
            waitFor(() -> Main.engine != null && Main.engine.game != null);
            engine = Main.engine;
            game = engine.game;
        }
        return game;
    }

    /** Runs r on the event thread, between two frames, as the phone runs key and touch events. */
    static void run(Runnable r) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(engine.midlet).callSerially(() -> {
            r.run();
            done.countDown();
        });
        assertTrue("event thread stuck", done.await(5, TimeUnit.SECONDS));
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Loads level n afresh through the reload that FIRE on the game-over screen asks for. */
    static GameCanvas level(int n) throws Exception {
        start();
        run(() -> {
            Main.level = n;
            game.level = n;
            game.state = 9;
        });
        waitFor(() -> game.state == 0);
        run(() -> { });
        return game;
    }

    /** Starts play from the start screen; steps then come only when step() forces them. */
    static void play() throws Exception {
        press(Canvas.FIRE);
        waitFor(() -> game.state == 2);
        run(() -> game.moveDelay = 1 << 28);
    }

    static void press(int gameAction) throws Exception {
        key(engine.getKeyCode(gameAction));
    }

    static void key(int keyCode) throws Exception {
        run(() -> engine.keyPressed(keyCode));
        run(() -> engine.keyReleased(keyCode));
    }

    static void tap(int x, int y) throws Exception {
        run(() -> engine.pointerPressed(x, y));
        run(() -> engine.pointerReleased(x, y));
    }

    /** One step of the snake, forced through the loop's own step timer. */
    static void step() throws Exception {
        run(() -> game.moveTimer = game.moveDelay + 1);
        waitFor(() -> game.moveTimer <= game.moveDelay);
        run(() -> { });
    }

    static void steps(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            step();
        }
    }
}
