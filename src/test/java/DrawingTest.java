/*
 * Both tests draw into an off-screen image from Image.createImage, which starts all white, and
 * read single pixels back through GameTest.colourAt. The first draws a strip frame through a
 * narrow clip and checks which columns changed. The second draws text centred on a black field and
 * finds the white columns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** The drawing rules the screens rest on: a sprite keeps the caller's clip, text is centred. */
public class DrawingTest {
    @Test
    public void aSpriteFrameStaysInsideTheCallersClipAndLeavesIt() throws Exception {
        Phone.start();
        Sprite tiles = Sprite.load("/k20.png");
        Image screen = Image.createImage(40, 11);
        Graphics g = screen.getGraphics();
        g.setClip(3, 0, 5, 11);
        tiles.draw(g, 4, 0, 0);
        assertEquals(3, g.getClipX());
        assertEquals(5, g.getClipWidth());
        // The clip covers columns 3 to 7, so column 2 just left of it and column 8 just right of
        // it stay white, while column 5 gets the frame.
        assertEquals(0xFFFFFF, GameTest.colourAt(screen, 2, 5));
        assertEquals("the wall frame", 0x505868, GameTest.colourAt(screen, 5, 5));
        assertEquals(0xFFFFFF, GameTest.colourAt(screen, 8, 5));
        g.setClip(0, 0, 40, 11);
        // getFrameCount() is one past the last frame index, so draw returns before drawRegion and
        // column 25 keeps the white.
        tiles.draw(g, tiles.getFrameCount(), 20, 0);
        assertEquals("a frame past the last draws nothing", 0xFFFFFF, GameTest.colourAt(screen, 25, 5));
    }

    @Test
    public void drawTextMeasuresAndCentresAcrossTheScreen() throws Exception {
        Phone.start();
        String s = "Level complete!";
        int width = Main.font.stringWidth(s);
        assertEquals(width, Main.drawText(null, s, 0, 0));
        Image screen = Image.createImage(240, 40);
        Graphics g = screen.getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 40);
        assertEquals(width, Main.drawText(g, s, 10000, 10));
        int left = 240;
        int right = -1;
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 40; y++) {
                // Only the white face counts, since the black shadow matches the background. For a
                // width of 120 the text starts at (240 - 120) / 2 = 60.
                if (GameTest.colourAt(screen, x, y) == 0xFFFFFF) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue(left >= (240 - width) / 2 && right < (240 + width) / 2 + 1);
        // The left and right margins may differ by up to 3 pixels, leaving room for glyph side
        // bearings and the halving rounding down.
        assertTrue("centred", Math.abs(left - (239 - right)) <= 3);
    }
}
