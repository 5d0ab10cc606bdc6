import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture drawn one frame at a time. A strip from load holds square frames side by side; a theme
 * picture is one full-screen frame, shaded when it is built.
 */
public final class Sprite {
    /**
     * Added to every colour channel of the next theme picture built, then cleared, so it lights
     * that one sprite only.
     */
    public static int tint;
    public Image image;
    public int frameWidth;

    public Sprite(Image image, int frameWidth) {
        this.image = image;
        this.frameWidth = frameWidth;
    }

    /**
     * The picture of theme 1 to Engine.themeCount, from /k41.png on. The second byte of shading is
     * its brightness in 64ths: 8256 gives the board at half, 16448 the uncovered trail at full.
     */
    public Sprite(int shading, int theme) {
        this(loadImage("/k" + (40 + theme) + ".png"), 0);
        int w = image.getWidth();
        int h = image.getHeight();
        int brightness = (shading >> 8) & 0xFF;
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            int c = rgb[i];
            rgb[i] = 0xFF000000 | shade(c >> 16, brightness) << 16 | shade(c >> 8, brightness) << 8 | shade(c, brightness);
        }
        tint = 0;
        image = Image.createRGBImage(rgb, w, h, false);
        frameWidth = w;
    }

    public static final int shade(int channel, int brightness) {
        return Math.min(255, (channel & 0xFF) * brightness / 64 + tint);
    }

    /** The whole picture of a theme; here the brightness in 64ths is given on its own. */
    public static final Sprite create(int theme, int brightness) {
        return new Sprite(brightness << 8, theme);
    }

    /** A strip of square frames; the image's height is the side of each frame. */
    public static final Sprite load(String name) {
        Image strip = loadImage(name);
        return new Sprite(strip, strip.getHeight());
    }

    public static final Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e.toString());
        }
    }

    public final int getWidth() {
        return frameWidth;
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final int getFrameCount() {
        return image.getWidth() / frameWidth;
    }

    /**
     * Draws the frame with its top-left at x, y. drawRegion keeps to the clip the caller set and
     * leaves it as it was. A frame past the last draws nothing.
     */
    public final void draw(Graphics g, int frame, int x, int y) {
        if (frame >= getFrameCount()) {
            return;
        }
        // transform 0 draws the region as it is
        g.drawRegion(image, frame * frameWidth, 0, frameWidth, image.getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
