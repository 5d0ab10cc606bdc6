import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet the phone starts. It keeps the saved progress, the texts and the font, and joins the
 * Engine canvas (the loop) to the GameCanvas (the board).
 */
public final class Main extends MIDlet {
    /** The one record of this store holds the level, then the high score. */
    public static final String storeName = "progress";
    /** The MIDlet property that switches debug mode on. */
    public static final String debugProperty = "Debug-Mode";
    public static int level = 1;
    public static int highScore;
    public static boolean interrupted;
    public static Font font;
    public static Pointer pointer;
    public static Engine engine;
    public static Random randomSource = new Random();
    /** The text table with a line break in front, so every entry reads "\nid=text\n". */
    public static String texts;
    public boolean started;

    protected void startApp() {
        // A start after pauseApp goes on with the same game.
        if (started) {
            return;
        }
        started = true;
        load();
        texts = "\n" + readText("/texts.txt");
        TextMetrics.debugMode = "true".equals(getAppProperty(debugProperty));
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        TextMetrics.lineHeight = font.getHeight();
        TextMetrics.lineSpacing = 4;
        pointer = new Pointer();
        engine = new Engine(this);
        engine.setFullScreenMode(true);
        // GameCanvas reads the screen size in its static fields, so it is built after the canvas.
        engine.game = new GameCanvas();
        Display.getDisplay(this).setCurrent(engine);
        new Thread(engine).start();
    }

    protected void pauseApp() {
        interrupted = true;
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static int getScreenWidth() {
        return engine.getWidth();
    }

    public static int getScreenHeight() {
        return engine.getHeight();
    }

    /** Reads the level and high score back; with no record yet, level 1 and high score 0. */
    public static void load() {
        level = 1;
        highScore = 0;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                level = in.readInt();
                highScore = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // The phone refused the store: the game starts from level 1.
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(level);
            out.writeInt(highScore);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // The phone refused the store: play goes on unsaved.
        }
    }

    public static void freeMemory() {
        System.gc();
    }

    /** 0 to n - 1. */
    public static int random(int n) {
        return randomSource.nextInt(n);
    }

    /** The size bytes that start at index * size in the resource. */
    public static byte[] readChunk(String name, int size, int index) {
        byte[] chunk = new byte[size];
        try {
            DataInputStream in = new DataInputStream(Main.class.getResourceAsStream(name));
            in.skipBytes(index * size);
            in.readFully(chunk);
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e.toString());
        }
        return chunk;
    }

    public static String readText(String name) {
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = Main.class.getResourceAsStream(name);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            for (int c = reader.read(); c != -1; c = reader.read()) {
                text.append((char) c);
            }
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e.toString());
        }
        return text.toString();
    }

    /** The text table's line "id=text". */
    public static String getText(int id) {
        String key = "\n" + id + "=";
        int start = texts.indexOf(key) + key.length();
        return texts.substring(start, texts.indexOf('\n', start));
    }

    /**
     * Draws s in the font with its top-left at x, y, or centred across the screen when x is 10000,
     * with a dark shadow so it reads over any picture. With g null it only measures. Returns the
     * width of s.
     */
    public static int drawText(Graphics g, String s, int x, int y) {
        int width = font.stringWidth(s);
        if (g != null) {
            if (x == 10000) {
                x = (getScreenWidth() - width) / 2;
            }
            g.setFont(font);
            g.setColor(0x000000);
            g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFFFFFF);
            g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
        }
        return width;
    }

    /** The pause screen's label over the left soft key. */
    public static void drawLeftLabel(Graphics g, String s, int x, int y) {
        drawText(g, s, x, y);
    }

    /** The pause screen's label over the right soft key. */
    public static void drawRightLabel(Graphics g, String s, int x, int y) {
        drawText(g, s, x, y);
    }
}
