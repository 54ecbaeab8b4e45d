/*
 * Keeps per-slot records (names, scores, ranks) and one byte blob per slot holding a saved set of
 * cell snapshots. init must run first, since it allocates every array. save packs each unflagged
 * cell into a blob. It writes a 12-byte header of mask, flags and baseIndex, then 12 bytes per
 * cell, plus 20 more for the cell with index 0. load walks the same layout and gives cells whose
 * mask bit is clear a default state.
 */
package unnamed;

public final class ScoreSlot {
  // number of record slots
  public int count;

  public String[] names;

  public int[] scores;

  // storage for each serialized record blob
  public byte[][] blobs;

  public int[] ranks;

  static {
    String[] names = {
      "GLOBAL",
      "CHALLENGE1",
      "CHALLENGE2",
      "CHALLENGE3",
      "CHALLENGE4",
      "CHALLENGE5",
      "CHALLENGE6",
      "CHALLENGE7",
      "CHALLENGE8",
      "CHALLENGE9",
      "CHALLENGE10",
      "CHALLENGE11",
      "CHALLENGE12",
      "CHALLENGE13",
      "CHALLENGE14",
      "CHALLENGE15"
    };
  }

  public final int load(int index, CellSnapshot[] cells) {
    // Sixteen fresh snapshots are created before the null check, so cells must hold at least 16
    // entries, and even a -1 return leaves them reset.
    for (int cell = 0; cell < 16; ++cell) {
      cells[cell] = new CellSnapshot(cell);
    }

    if (this.blobs[index] == null) {
      return -1;
    } else {
      final int mask = FixedMath.readInt(this.blobs[index], 0);
      final int flags = FixedMath.readInt(this.blobs[index], 4);
      // Reading this header field also sets the shared BattleScreen.baseIndex as a side effect.
      BattleScreen.baseIndex = FixedMath.readInt(this.blobs[index], 8);
      int offset = 0 + 4 + 4 + 4;

      for (int cell = 0; cell < cells.length; ++cell) {
        if ((mask & 1 << cell) != 0) {
          cells[cell].flags = FixedMath.readInt(this.blobs[index], offset);
          offset += 4;
          // Cell 0 carries three extra ints here and two more after first. Together with flags and
          // first, that makes 32 bytes, against 12 for every other cell.
          if (cell == 0) {
            cells[cell].rowIndex = FixedMath.readInt(this.blobs[index], offset);
            offset += 4;
            cells[cell].colIndex = FixedMath.readInt(this.blobs[index], offset);
            offset += 4;
            cells[cell].tag = FixedMath.readInt(this.blobs[index], offset);
            offset += 4;
          } else {
            cells[cell].rowIndex = cells[cell].colIndex = cells[cell].tag = 0;
          }

          cells[cell].first.x = FixedMath.readInt(this.blobs[index], offset);
          offset += 4;
          cells[cell].first.y = FixedMath.readInt(this.blobs[index], offset);
          offset += 4;
          cells[cell].first.z = -1000;
          if (cell == 0) {
            cells[cell].second.x = FixedMath.readInt(this.blobs[index], offset);
            offset += 4;
            cells[cell].second.y = FixedMath.readInt(this.blobs[index], offset);
            offset += 4;
          }
        } else {
          // A cell absent from the mask gets flags 14 and z 5000, the same values a pocketed ball
          // is given.
          cells[cell].first.set(0, 0, 5000);
          cells[cell].second.set(0, 0, 0);
          cells[cell].flags = 14;
          cells[cell].rowIndex = cells[cell].colIndex = cells[cell].tag = 0;
        }
      }

      return flags;
    }
  }

  public final int readFlags(int index) {
    // The blob for index must already exist.
    return FixedMath.readInt(this.blobs[index], 4);
  }

  public final void save(int index, int flags, int baseIndex, CellSnapshot[] cells) {
    int mask = 0;
    int used = 0;

    for (int cell = 0; cell < cells.length; ++cell) {
      if (!cells[cell].isFlagged()) {
        ++used;
        // The bit comes from the cell's own index, not its array position, while load tests bits
        // by position.
        mask |= 1 << cells[cell].index;
      }
    }

    int offset = 0 + 4 + 4 + 4;
    // For 3 unflagged cells including index 0: 12 + 3*12 + 20 = 68 bytes, which is 12 + 32 + 12 +
    // 12.
    this.blobs[index] = new byte[12 + used * 12 + 20];
    FixedMath.writeInt(this.blobs[index], 0, mask);
    FixedMath.writeInt(this.blobs[index], 4, flags);
    FixedMath.writeInt(this.blobs[index], 8, baseIndex);

    for (int cell = 0; cell < cells.length; ++cell) {
      if (!cells[cell].isFlagged()) {
        FixedMath.writeInt(this.blobs[index], offset, cells[cell].flags);
        offset += 4;
        if (cells[cell].index == 0) {
          FixedMath.writeInt(this.blobs[index], offset, cells[cell].rowIndex);
          offset += 4;
          FixedMath.writeInt(this.blobs[index], offset, cells[cell].colIndex);
          offset += 4;
          FixedMath.writeInt(this.blobs[index], offset, cells[cell].tag);
          offset += 4;
        }

        FixedMath.writeInt(this.blobs[index], offset, cells[cell].first.x);
        offset += 4;
        FixedMath.writeInt(this.blobs[index], offset, cells[cell].first.y);
        offset += 4;
        if (cells[cell].index == 0) {
          FixedMath.writeInt(this.blobs[index], offset, cells[cell].second.x);
          offset += 4;
          FixedMath.writeInt(this.blobs[index], offset, cells[cell].second.y);
          offset += 4;
        }
      }
    }

  }

  /**
   * The second argument is not used. All four arrays get length count, and every blob starts null.
   */
  public final void init(int count, int ignored) {
    this.ranks = new int[count];
    this.names = new String[count];
    this.scores = new int[count];
    this.blobs = new byte[count][];
    this.count = count;
  }
}
