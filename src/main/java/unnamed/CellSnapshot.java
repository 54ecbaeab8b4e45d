/*
 * Holds an indexed cell's two points, row, column, tag and flag bits.
 */
package unnamed;

public final class CellSnapshot {

    public int index;
    public Point first;
    public Point second;
    public int flags;
    public int rowIndex;
    public int colIndex;
    public int tag;

    public final boolean isFlagged() {
        // Needs bits 2, 4 and 8 together: 15 passes, 6 fails.
        return (this.flags & 14) == 14;
    }

    public CellSnapshot(int i) {
        this.index = i;
        this.first = new Point();
        this.second = new Point();
    }
}
