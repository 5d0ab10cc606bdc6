/**
 * The touch pointer: whether it is down and where it is, and where the last touch began and ended.
 */
public final class Pointer {
    public boolean down;
    public int x;
    public int y;
    /** x, y, then how far the pointer had moved from where the touch began (0, 0 at its start). */
    public int[] start = new int[4];
    public int[] end = new int[4];

    public final void setStart(int x, int y, int dx, int dy) {
        record(start, x, y, dx, dy);
    }

    public final void setEnd(int x, int y, int dx, int dy) {
        record(end, x, y, dx, dy);
    }

    public static final void record(int[] to, int x, int y, int dx, int dy) {
        to[0] = x;
        to[1] = y;
        to[2] = dx;
        to[3] = dy;
    }
}
