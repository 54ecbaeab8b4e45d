/*
 * Keeps sixteen high-score tables of up to five name/score pairs, plus seventeen pending scores,
 * fifteen bonus counters, a latest-table index and a flag word. initialize builds default tables;
 * save writes all of it to SaveStore in a fixed order, and load reads it back in that same order.
 * recordScore checks a new score against table 0 and parks it in pending entry 16 with flag
 * 0x10000. insertScore then moves each positive pending score into its table and saves. selectSlot
 * picks the table that currentSlot points to.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

public final class HighScores
{
    /**
     * Sixteen tables, created by initialize or selectSlot. Every method here indexes it directly,
     * so one of those must run first.
     */
    public static ScoreSlot[] slots;
    private static int selectedSlot = 1;
    /**
     * Pending scores: entries 0 to 15 belong to the table with the same index, and entry 16
     * belongs to the table at latestSlot. A value of 0 means nothing is pending.
     */
    private static int[] scores;
    private static int[] rankBonus;
    /**
     * Bit 0x10000 marks the score in entry 16 as pending. Bits 1 << n are cleared when entry n's
     * score is inserted.
     */
    private static int flags = 0;
    private static int byteCount = 0;
    public static ScoreSlot currentSlot;
    public static boolean highlighted;
    private static int latestSlot = 0;
    public static char[] name;

    static
    {
        name = "Player".toCharArray();
    }

    public static final int getLatestSlot()
    {
        return HighScores.latestSlot;
    }

    public static final int getCurrentSlot()
    {
        return HighScores.selectedSlot;
    }

    public static final void initNames()
    {
        // Tables left with empty names, because the text was not loaded during initialize, get
        // their names here. The argument runs 9 down to 5 for ranks one to five.
        if (HighScores.slots[0].names[0].compareTo("") == 0)
        {
            for (int i = 0; i < 16; ++i)
            {
                HighScores.slots[i].names = new String[5];
                for (int j = 0; j < 5; ++j)
                {
                    HighScores.slots[i].names[j] = new String(ScoreTracker.getCharsOdd(9 - j));
                }
            }
        }
    }

    public static final void selectSlot(final int n, final boolean highlighted)
    {
        // Passing -1 keeps the current selection and only refreshes currentSlot and highlighted.
        if (n != -1)
        {
            HighScores.selectedSlot = n;
        }
        // If the selected table is missing, all sixteen are rebuilt, so this call never leaves
        // currentSlot null.
        if (HighScores.slots[HighScores.selectedSlot] == null)
        {
            for (int i = 0; i < 16; ++i)
            {
                HighScores.slots[i] = new ScoreSlot();
                HighScores.slots[i].init(5, i);
            }
        }
        HighScores.currentSlot = HighScores.slots[HighScores.selectedSlot];
        HighScores.highlighted = highlighted;
        if (HighScores.highlighted)
        {
            final int[] ranks = HighScores.currentSlot.ranks;
        }
    }

    public static final boolean hasPending()
    {
        // True if entry 16 is flagged with 0x10000, or if bit 0 is set.
        return (HighScores.flags & 0x10000) != 0x0 || (HighScores.flags & 0x1) != 0x0;
    }

    public static final int insertScore()
    {
        if (hasPending())
        {
            // Runs to 16 inclusive so that the score recordScore parked in entry 16 is also
            // inserted.
            for (int i = 0; i <= 16; ++i)
            {
                if (HighScores.scores[i] > 0)
                {
                    int n;
                    if (i != 16)
                    {
                        n = i;
                    }
                    else
                    {
                        n = HighScores.latestSlot;
                    }
                    // A table with fewer than five entries grows by one, so the new score needs no
                    // drop. A full table keeps its size, and its last entry falls off.
                    if (HighScores.slots[n].scores != null)
                    {
                        if (HighScores.slots[n].scores.length < 5)
                        {
                            final int[] scores = new int[HighScores.slots[n].scores.length + 1];
                            final String[] names = new String[HighScores.slots[n].scores.length + 1];
                            System.arraycopy(HighScores.slots[n].scores, 0, scores, 0, HighScores.slots[n].scores.length);
                            System.arraycopy(HighScores.slots[n].names, 0, names, 0, HighScores.slots[n].names.length);
                            HighScores.slots[n].scores = scores;
                            HighScores.slots[n].names = names;
                        }
                    }
                    else
                    {
                        // A missing table starts as one zero entry named by the level text. The
                        // new score then replaces or shifts it.
                        HighScores.slots[n].scores = new int[1];
                        HighScores.slots[n].scores[0] = 0;
                        HighScores.slots[n].names = new String[1];
                        HighScores.slots[n].names[0] = new String(SceneNode.getStringChars(47 + BattleScreen.getLevel(0) * 2));
                    }
                    int n2;
                    // Insertion step: entries move down while the entry above is less than or
                    // equal to the new score, so the new score ranks above ties. Example:
                    // 250,200,150,100,50 with 160 gives 250,200,160,150,100.
                    for (n2 = HighScores.slots[n].scores.length - 1; n2 > 0 && HighScores.slots[n].scores[n2 - 1] <= HighScores.scores[i]; --n2)
                    {
                        HighScores.slots[n].scores[n2] = HighScores.slots[n].scores[n2 - 1];
                        HighScores.slots[n].names[n2] = new String(HighScores.slots[n].names[n2 - 1]);
                    }
                    HighScores.slots[n].scores[n2] = HighScores.scores[i];
                    HighScores.slots[n].names[n2] = new String(HighScores.name);
                    // Only table 0 also gets a fresh blob at the inserted rank.
                    if (n == 0)
                    {
                        final ScoreSlot scoreSlot = new ScoreSlot();
                        scoreSlot.init(1, 0);
                        HighScores.slots[n].blobs[n2] = scoreSlot.blobs[0];
                    }
                    // The first branch is always taken. It zeroes pending entry n and clears its
                    // flag bit.
                    if (0 != 1)
                    {
                        HighScores.scores[n] = 0;
                        HighScores.flags = (HighScores.flags & ~(1 << n));
                    }
                    else
                    {
                        HighScores.scores[n] = 0;
                        HighScores.flags = (HighScores.flags | 1 << n);
                        HighScores.flags &= -65537;
                    }
                    // -65537 is the complement of 0x10000. Clearing it together with entry 16
                    // stops hasPending from reporting the same score again.
                    HighScores.scores[16] = 0;
                    HighScores.flags &= -65537;
                    SaveStore.saveState();
                }
            }
            HighScores.flags &= -65537;
            SaveStore.saveState();
            SaveStore.saveState();
        }
        return 0;
    }

    public static final boolean recordScore(final int n)
    {
        // Zero or negative scores are rejected and return false. Any positive score returns true,
        // even if it does not place.
        if (n > 0)
        {
            HighScores.latestSlot = 0;
            boolean b = false;
            // Reads index 4 directly, so table 0 must hold five scores, as initialize leaves it.
            if (HighScores.slots[0].scores[4] < n)
            {
                b = true;
            }
            // Also marks a candidate when the score is at least the second-to-last entry.
            for (int n2 = HighScores.slots[0].scores.length - 1; n2 > 0 && HighScores.slots[0].scores[n2 - 1] <= n; --n2)
            {
                b = true;
            }
            if (b)
            {
                final int latestSlot = HighScores.latestSlot;
                final boolean ambiguousLanguage = WCP2010.multiLanguage;
                // The score waits for the name entry (page 50) only when the table is not full or n
                // strictly beats the lowest entry, so a tie with the last place is not recorded.
                if ((0 != 0 || HighScores.slots[latestSlot].scores.length != 5 || n > HighScores.slots[latestSlot].scores[4]) && (0 == 0 || n > 0))
                {
                    // Parking the score in entry 16 with flag 0x10000 makes hasPending true. The
                    // next insertScore places it into table latestSlot, which is 0 here.
                    HighScores.scores[16] = n;
                    HighScores.flags |= 0x10000;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Per table: a count byte, then that many name/score pairs. The pending scores, bonus
     * counters, latestSlot and flags follow. load must read in exactly this order.
     */
    public static final void save()
    {
        for (int i = 0; i < 16; ++i)
        {
            final ScoreSlot scoreSlot = HighScores.slots[i];
            SaveStore.writeByte((byte)scoreSlot.names.length, false);
            for (int j = 0; j < scoreSlot.names.length; ++j)
            {
                SaveStore.writeString(scoreSlot.names[j].toCharArray());
                SaveStore.writeInt(scoreSlot.scores[j], false);
            }
        }
        for (int k = 0; k <= 16; ++k)
        {
            SaveStore.writeInt(HighScores.scores[k], false);
        }
        for (int l = 0; l < 15; ++l)
        {
            SaveStore.writeInt(HighScores.rankBonus[l], false);
        }
        SaveStore.writeInt(HighScores.latestSlot, false);
        SaveStore.writeInt(HighScores.flags, false);
    }

    public static final int getScore(final int n)
    {
        return HighScores.scores[n];
    }

    /**
     * Existing tables are reused. Every table is reset to five entries scoring 250, 200, 150, 100
     * and 50, ranked 1 to 5.
     */
    public static final int initialize()
    {
        if (HighScores.slots == null)
        {
            HighScores.slots = new ScoreSlot[16];
            for (int i = 0; i < 16; ++i)
            {
                HighScores.slots[i] = new ScoreSlot();
                HighScores.slots[i].init(5, i);
            }
        }
        HighScores.byteCount = 0;
        HighScores.latestSlot = 0;
        HighScores.byteCount += 4;
        HighScores.byteCount += 4;
        for (int j = 0; j < 16; ++j)
        {
            HighScores.slots[j].names = new String[5];
            HighScores.slots[j].scores = new int[5];
            if (j >= 1)
            {
                for (int k = 0; k < 5; ++k)
                {
                    // Without loaded text the names stay empty. initNames detects that later and
                    // fills them in.
                    if (SceneNode.isLoaded())
                    {
                        HighScores.slots[j].names[k] = new String(ScoreTracker.getCharsOdd(9 - k));
                    }
                    else
                    {
                        HighScores.slots[j].names[k] = new String("");
                    }
                    HighScores.slots[j].scores[k] = 50 * (5 - k);
                    HighScores.slots[j].ranks[k] = 1 + k;
                }
            }
            else
            {
                for (int l = 0; l < 5; ++l)
                {
                    if (SceneNode.isLoaded())
                    {
                        HighScores.slots[j].names[l] = new String(ScoreTracker.getCharsOdd(9 - l));
                    }
                    else
                    {
                        HighScores.slots[j].names[l] = new String("");
                    }
                    HighScores.slots[j].scores[l] = 50 * (5 - l);
                    // Only table 0 clears its blobs.
                    HighScores.slots[j].blobs[l] = null;
                    HighScores.slots[j].ranks[l] = 1 + l;
                }
            }
        }
        HighScores.rankBonus = new int[15];
        for (int n = 0; n < 15; ++n)
        {
            HighScores.rankBonus[n] = 0;
            ++HighScores.byteCount;
            ++HighScores.byteCount;
            ++HighScores.byteCount;
            ++HighScores.byteCount;
        }
        HighScores.scores = new int[17];
        for (int n2 = 0; n2 <= 16; ++n2)
        {
            HighScores.scores[n2] = 0;
            ++HighScores.byteCount;
            ++HighScores.byteCount;
            ++HighScores.byteCount;
            ++HighScores.byteCount;
        }
        HighScores.flags = 0;
        ++HighScores.byteCount;
        ++HighScores.byteCount;
        ++HighScores.byteCount;
        ++HighScores.byteCount;
        ++HighScores.byteCount;
        // Counts 4+4, then 15×4 for the bonus counters, 17×4 for the pending scores, and 5 for the
        // flags: 141 in all. The per-table names and scores are not part of it.
        return HighScores.byteCount;
    }

    public static final void load()
    {
        final ScoreSlot scoreSlot = new ScoreSlot();
        scoreSlot.init(5, 0);
        for (int i = 0; i < 16; ++i)
        {
            // Writes into the arrays that initialize allocated, so a saved count above five would
            // overflow them. Entries past the count keep their earlier values.
            for (byte byte1 = SaveStore.readByte(), n = 0; n < byte1; ++n)
            {
                HighScores.slots[i].names[n] = new String(SaveStore.readString());
                HighScores.slots[i].scores[n] = SaveStore.readInt();
                scoreSlot.names[n] = new String(HighScores.slots[i].names[n]);
                scoreSlot.scores[n] = HighScores.slots[i].scores[n];
            }
        }
        // Pending scores are read so the stream stays in step with save, then each is reset to 0.
        for (int j = 0; j <= 16; ++j)
        {
            HighScores.scores[j] = SaveStore.readInt();
            final boolean ambiguousLanguage = WCP2010.multiLanguage;
            if (0 == 0)
            {
                HighScores.scores[j] = 0;
            }
        }
        for (int k = 0; k < 15; ++k)
        {
            HighScores.rankBonus[k] = SaveStore.readInt();
        }
        HighScores.latestSlot = SaveStore.readInt();
        HighScores.flags = SaveStore.readInt();
        final boolean ambiguousLanguage2 = WCP2010.multiLanguage;
        // latestSlot and flags are likewise read and then zeroed, so a loaded state has no pending
        // score.
        if (0 == 0)
        {
            HighScores.flags = 0;
            HighScores.latestSlot = 0;
        }
    }
}
