/*
 * Keeps one cell of the snake as a node in a singly linked chain, whose static head and tail are
 * shared by all segments, so only one snake exists at a time. GameCanvas builds the chain by
 * creating segments after resetChain, tests the head with isBlockedAt, and then calls move on the
 * head. move passes the step down the chain so each segment takes its predecessor's last
 * direction. Only the head and the tail write to the board's grid, and the draw methods paint
 * 11-pixel cells placed at the board's panel origin.
 */
import javax.microedition.lcdui.Graphics;

public final class SnakeSegment {
    public GameCanvas board;

    public int x;
    public int y;
    public int prevX;
    public int prevY;
    /**
     * Direction of this segment's last step, 0 to 3, used as an index into dx and dy.
     */
    public int dir;
    public SnakeSegment next = null;
    public static SnakeSegment head;
    public static SnakeSegment tail;
    /**
     * Index 0 is left, 1 up, 2 right and 3 down; nextDir turns clockwise and prevDir
     * anticlockwise, e.g. nextDir[0] = 1 turns left into up.
     */
    public static final byte[] dx = new byte[] { -1, 0, 1, 0 };
    public static final byte[] dy = new byte[] { 0, -1, 0, 1 };
    public static final byte[] prevDir = new byte[] { 3, 0, 1, 2 };
    public static final byte[] nextDir = new byte[] { 1, 2, 3, 0 };
    /**
     * Set when the head eats a 3 cell and consumed by the tail later in the same move.
     */
    public static boolean pendingGrow = false;

    /**
     * Appends to the static chain: the first segment after resetChain becomes the head, and each
     * later one becomes the new tail.
     */
    public SnakeSegment(int x, int y, int dir, GameCanvas board) {
        this.x = x;
        this.y = y;
        this.board = board;
        this.dir = dir;
        if (head == null) {
            head = this;
        } else {
            tail.next = this;
        }
        tail = this;
    }

    /**
     * Bounds are tested first so that isObstacle only sees cells inside 16 by 19; passing false
     * leaves empty cells open.
     */
    public final boolean isBlockedAt(int dir) {
        int nx = this.x + dx[dir];
        int ny = this.y + dy[dir];
        return nx < 0
                || nx >= 16
                || ny < 0
                || ny >= 19
                || this.board.isObstacle(nx, ny, false);
    }

    /**
     * Builds a clip box for the cell: it is narrowed or shifted by one pixel according to dir,
     * widened by one pixel toward each neighbour that isObstacle with treatEmpty true reports, and
     * always widened rightward in column 15. Overlay is then painted through it. For cell (3, 4)
     * with the panel at (32, 55) the box starts at (65, 99).
     */
    public final void drawSegment(Graphics g, Sprite overlay) {
        int x = this.board.panelX + this.x * 11;
        int y = this.board.panelY + this.y * 11;
        int w = 11;
        int h = 11;
        switch (this.dir) {
            case 0:
                h--;
                break;
            case 1:
                w--;
                break;
            case 2:
                x--;
                h--;
                break;
            case 3:
                y--;
                w--;
                break;
        }
        if (this.x > 0 && this.board.isObstacle(this.x - 1, this.y, true)) {
            x--;
            w++;
        }
        if (this.x == 15 ||
                this.x < 15 && this.board.isObstacle(this.x + 1, this.y, true)) {
            w++;
        }
        if (this.y > 0 && this.board.isObstacle(this.x, this.y - 1, true)) {
            y--;
            h++;
        }
        if (this.y < 18 && this.board.isObstacle(this.x, this.y + 1, true)) {
            h++;
        }
        GameCanvas.setClipRect(g, x, y, w, h);
        overlay.draw(g, 0, 0, 0);
        GameCanvas.setClipRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public final void drawIfVisible(Graphics g, Sprite overlay, boolean force) {
        // Without force only the head and the second segment are painted.
        if (!force && this != head && this != head.next) {
            return;
        }
        int x = this.board.panelX + this.x * 11;
        int y = this.board.panelY + this.y * 11;
        // The background shows only in the 8 by 8 inside of the cell, and then tile frame 0 is
        // drawn at the cell corner.
        GameCanvas.setClipRect(g, x + 1, y + 1, 8, 8);
        overlay.draw(g, 0, 0, 0);
        GameCanvas.setClipRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.board.tileSheet.draw(g, 0, x, y);
    }

    public final void drawConnectors(Graphics g, Sprite overlay) {
        int x = this.board.panelX + this.x * 11;
        int y = this.board.panelY + this.y * 11;
        boolean leftJoin = false;
        boolean rightJoin = false;
        // Restores the cell from overlay, then draws 1-pixel lines in 0x060012 on each side that
        // faces a pellet cell (1 or 3).
        GameCanvas.setClipRect(g, x, y, 11, 11);
        overlay.draw(g, 0, 0, 0);
        GameCanvas.setClipRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0x060012);
        if (this.x > 0 && this.board.hasPellet(this.x - 1, this.y)) {
            GameCanvas.drawFilledRect(g, x - 1, y, 1, 11);
            leftJoin = true;
        }
        if (this.x < 15 && this.board.hasPellet(this.x + 1, this.y)) {
            GameCanvas.drawFilledRect(g, x + 11, y, 1, 11);
            rightJoin = true;
        }
        if (this.y > 0 && this.board.hasPellet(this.x, this.y - 1)) {
            // When side lines were drawn, the top line is lengthened by a pixel at that end so the
            // corners close.
            GameCanvas.drawFilledRect(g, x - (leftJoin ? 1 : 0), y - 1, 11 + (leftJoin ? 1 : 0) + (rightJoin ? 1 : 0), 1);
        }
        if (this.y < 18) {
            // The bottom line loses its right extension when the cell below and to the right
            // blocks (snake or wall).
            if (this.x < 15 && this.board.isObstacle(this.x + 1, this.y + 1, false)) {
                rightJoin = false;
            }
            if (this.board.hasPellet(this.x, this.y + 1)) {
                GameCanvas.drawFilledRect(g, x - (leftJoin ? 1 : 0), y + 11, 11 + (leftJoin ? 1 : 0) + (rightJoin ? 1 : 0), 1);
            }
        }
    }

    public static final void resetChain() {
        head = null;
        tail = null;
        pendingGrow = false;
    }

    /**
     * For the head, the caller must run isBlockedAt first, since neither the step nor the grid
     * write checks bounds. The recursion makes one call per segment.
     */
    public final void move(int newDir) {
        this.prevX = this.x;
        this.prevY = this.y;
        this.x += dx[newDir];
        this.y += dy[newDir];
        if (this == head) {
            // The head takes the new cell: a 3 also sets pendingGrow, and the cell becomes 2.
            if (this.board.grid[this.x][this.y] == 3) {
                this.board.pelletCount--;
                pendingGrow = true;
            }
            if (this.board.grid[this.x][this.y] == 1) {
                this.board.pelletCount--;
            }
            this.board.grid[this.x][this.y] = 2;
        }
        if (this == tail) {
            // the vacated cell becomes a new segment if growth is pending, else it is cleared
            if (pendingGrow) {
                pendingGrow = false;
                // The new segment, facing the tail's old direction, fills the vacated cell and
                // becomes the tail, so the grid keeps 2 there.
                new SnakeSegment(this.prevX, this.prevY, this.dir, this.board);
            } else {
                this.board.grid[this.prevX][this.prevY] = 0;
            }
        } else {
            // Followers get this segment's previous direction, so each one moves into the cell its
            // predecessor just left.
            this.next.move(this.dir);
        }
        // Updated last so that the recursive call above passes the old direction.
        this.dir = newDir;
    }
}
