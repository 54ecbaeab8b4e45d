/*
 * Holds one player's scoring state for a slot: score and combo, a chain of pending and confirmed
 * counts, bonus, progress, stage and a running sum for averages. Mutators push changes to
 * SceneNode under this slot, and in MatchScreen mode 5 some thresholds call setMeterValue on the
 * game. In a chain, countPending grows pending, commitPending folds it into confirmed when
 * accepted, and endChain banks confirmed into bonus while resetChain drops it. Static helpers read
 * the level table and decode length-prefixed strings.
 */
package unnamed;

public final class ScoreTracker
{
  private int slot;
  private int bestCombo;
  public int progress;
  private int combo;
  public int score;
  public int pending;
  public int count;
  public int mistakes;
  public long sum;
  public int level;
  public int bestChain;
  public int stage;
  public int confirmed;
  public int bonus;
  /**
   * Ten rows of five values, read through tableValue; scaleByLevel uses column 0 of the level's
   * row.
   */
  public static final byte[][] tables = { {50, 100, 50, 50, 50}, {40, 30, 40, 30, 40}, {45, 40, 45, 35, 45}, {55, 45, 50, 40, 50}, {60, 50, 55, 50, 55}, {65, 60, 60, 55, 60}, {70, 70, 65, 65, 65}, {80, 75, 70, 70, 75}, {85, 85, 80, 80, 85}, {95, 95, 90, 90, 95} };

  /**
   * Reads id 47 + 2 * index, so index 2 reads id 51.
   */
  public static final char[] getCharsEven(int index)
  {
    return SceneNode.getStringChars(47 + (index << 1));
  }

  public static final char[] getCharsOdd(int index)
  {
    // Odd partner of getCharsEven: index 2 reads id 52.
    return SceneNode.getStringChars(47 + (index << 1) + 1);
  }

  public final int oddIndex()
  {
    // Same id that getCharsOdd(level) reads.
    return 47 + (this.level << 1) + 1;
  }

  private final void storeStage(int value) {
    this.stage = value;
    SceneNode.setSlotWidth(this.slot, this.stage);
  }

  public final void restart() {
    this.stage = 0;
    clearAll();

    SceneNode.resetBoard();
  }

  public final void resetChain() {
    this.confirmed = 0;
    this.combo = 0;
    SceneNode.setRackCount(this.slot, 1);
  }

  public final void endChain() {
    // Unlike resetChain, confirmed is kept by adding it to bonus before clearing.
    this.bonus += this.confirmed;
    this.confirmed = 0;
    this.combo = 0;
    SceneNode.setRackCount(this.slot, 1);
  }

  /**
   * Leaves stage, progress, combo, mistakes and level as they are; restart zeroes stage itself.
   */
  public final void clearAll() {
    this.count = 0;
    this.bonus = 0;
    this.confirmed = 0;
    this.pending = 0;
    this.bestCombo = 0;
    this.score = 0;
    this.bestChain = 0;
    this.sum = 0L;
  }

  public final void advanceStage() {
    storeStage(this.stage + 1);
  }

  public final void addTotal(long amount) {
    this.sum += amount;
  }

  public final int scaleByLevel(int value) {
    // Integer steps run left to right: value 300 with table value 50 gives 15000, then 5000, then
    // 50, returning 350.
    return value + value * tableValue(this.level, 0) / 3 / 100;
  }

  public ScoreTracker(int level, int slot)
  {
    this.level = level;
    this.slot = slot;
  }

  public final void addScore(int amount, boolean countsForCombo) {
    this.score += amount;
    SceneNode.setOverlayValue(this.slot, amount);
    if (countsForCombo) {
      this.combo += amount;
      if (this.combo > this.bestCombo)
        this.bestCombo = this.combo;
    }
  }

  public final int getAverage() {
    // A zero count returns 0 instead of dividing by zero.
    return this.count != 0 ? (int)(this.sum / this.count) : 0;
  }

  public static final int tableValue(int row, int column) {
    // Negative indices give 0, but a row above 9 or a column above 4 throws.
    return row >= 0 && column >= 0 ? tables[row][column] : 0;
  }

  public final void setStage(int value) {
    // Negative values clamp to 0 and there is no upper bound.
    if (value < 0) {
      value = 0;
    }
    storeStage(value);
  }

  public final void addProgress(int amount) {
    this.progress += amount;
    if (MatchScreen.mode == 5)
    {
      if (this.progress > 2000)
      {
        MainCanvas.game.setMeterValue(6, 0);
      }

      if (this.progress > 4000)
        MainCanvas.game.setMeterValue(7, 0);
    }
  }

  public final void countPending()
  {
    this.pending += 1;
    // Counts pending plus confirmed, so 3 confirmed and 2 pending already reach meter 8.
    if ((MatchScreen.mode == 5) && (this.mistakes == 0) && (BattleScreen.decodePriority(-1) != 1)) {
      if (this.confirmed + this.pending >= 10) {
        MainCanvas.game.setMeterValue(9, 0);
      }
      if (this.confirmed + this.pending >= 5)
        MainCanvas.game.setMeterValue(8, 0);
    }
  }

  public final void commitPending(boolean accepted)
  {
    if (accepted)
    {
      this.confirmed += this.pending;
      // After committing, 8 to 14 confirmed sets meter 8 and 15 or more sets meter 9.
      if (this.confirmed < 15) {
        if (this.confirmed >= 8)
          MainCanvas.game.setMeterValue(8, 0);
      }
      else MainCanvas.game.setMeterValue(9, 0);
      SceneNode.setRackCount(this.slot, this.confirmed + 1);
      if (this.confirmed > this.bestChain) {
        this.bestChain = this.confirmed;
      }
    }
    // Both are cleared even when the chain is rejected.
    this.progress = 0;
    this.pending = 0;
  }

  public static int[] decodeInts(int start, String data)
  {
    int pos = start;
    // The char at start gives the length and each following char gives one value from 0 to 65535.
    int length = data.charAt(pos++);
    int[] out = new int[length];
    int i = 0;
    while (i < length)
    {
      out[i] = data.charAt(pos++);
      i++;
    }
    return out;
  }

  public static byte[] decodeBytes(int start, String data)
  {
    int pos = start;
    int length = data.charAt(pos++);
    byte[] out = new byte[length];
    int i = 0;
    while (i < length)
    {
      // The cast keeps the low 8 bits, so chars above 127 become negative.
      out[i] = (byte)data.charAt(pos++);
      i++;
    }
    return out;
  }
}
