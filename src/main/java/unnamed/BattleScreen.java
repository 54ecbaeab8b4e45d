/*
 * Keeps the pool game's shared state and also serves as a menu item. As an instance, it is built
 * from an item number whose BLOCK_DEFS row gives its text id, flag bits and queued commands, and
 * computeScore turns a selection into a packed result. As static members, it holds the flag word
 * stateFlags2, a pool of 80 shot events, the ladder order and the save and load routines. During a
 * shot, recordBallContact, recordRailContact and recordPocket append events to the pool; the find,
 * count and is methods read them back by flag bits, and processQueue awards points in pool order.
 * The match is a chain of EventNode objects rooted at activeGroup, and setupFormation racks,
 * restores or lays out the balls from the game type, mode and challenge number. resetShot must run
 * before the first event is recorded, since it allocates the pool, and initLayout and setSlotCount
 * must run before the layout and slot fields are read.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends SceneNode {
	/**
	 * Pairs of item number and icon id. findTableValue returns the second value for a matching
	 * first, and setPendingState passes it to MenuScreen for items drawn with drawFlags bit 8. An
	 * item number not listed gives -1.
	 */
	private static final int[][] ROW_TABLES;
    // rack layout: row and column of every rack position
    private static final int[] rackRows;
    /**
     * A position's x is 2070 × column − 1035 × row, which centres each row on the apex. Position 2
     * (row 1, column 0) sits at x −1035 and position 3 (row 1, column 1) at x 1035, while rows
     * step along y.
     */
    private static final int[] rackColumns;
    // ball number placed at every rack position
    private static final int[] rackOrder;
    /**
     * Ball number for each rack position in the 15-ball racks of setupFormation. Index 4 (row 2,
     * column 1, the middle of the third row) holds ball 8, and index 0, the apex, holds ball 1.
     */
    public static final int[] altRackOrder;
    // event groups accepted for every pocket
    public static final int[][] allowedGroups;
    public static final int[] BALL_COLORS;
	/**
	 * Only a score strictly above the entry opens the next challenge. With row 1 at 149, a score
	 * of 150 (three balls at 50) passes and 149 does not.
	 */
	public static final int[][] WEIGHT_TABLE;
    /**
     * Game type that activateTarget (item 55) writes with setCueSide when challenge index starts;
     * one entry per challenge, each 0 or 1.
     */
    public static final int[] LEVEL_TABLE;
    /**
     * Number of ladder opponents for each mapIndex of buildSlotOrder; the remaining leading
     * entries of the six in slotOrder are set to -1.
     */
    public static final int[] SIZE_TABLE;
    /**
     * Equals 6: the length of slotOrder and the cursor value at which finishFrame ends the ladder.
     */
    public static final int TABLE_LENGTH;
    // frames of a match against each character (best of n; MatchScreen's points target)
    public static final int[] pointTable;
    // points of a bank, kick, carom, combo and jump shot, and the bonus of a pot after the first in a combo
    public static final int[] pointValues;

    private static int boardWidth;
	/**
	 * Index into slots of the player at the table, read by getCurrentSlot and getControlMode and
	 * written only through setSelected. placePiece names the other player as shooter ^ 1, which
	 * assumes a value of 0 or 1.
	 */
	private static int shooter;
	/**
	 * Two ScoreTracker entries, created by setSlotCount on first use and kept afterwards.
	 * playerCount must not exceed 2, or the loops over the slots index past the end.
	 */
	private static ScoreTracker[] slots;
	/**
	 * Game state bit word. Bits 1 to 15 hold one bit per ball number (testBit), bits 21 to 23 the
	 * group mode set by setState, and bit 24 is set by setupFormation in priority 3. Bit 25 comes
	 * from resetRack, bits 26 to 28 hold the kind (setCueSide, decodeKind), and bits 29 to 31 the
	 * priority (setTopBits, decodePriority).
	 */
	private static int stateFlags2;
	/**
	 * Running byte total that resetProgressData builds and returns.
	 */
	private static int lineCount;
	/**
	 * Fixed pool of 80 EventNode objects. The first groupCount are the current shot's events in
	 * recording order, and demoteUnit moves a dropped one behind them so the next addEvent reuses
	 * it.
	 */
	private static EventNode[] groups;
	/**
	 * Ten flags. initDone marks entries 0 to 5, markDone sets the others, and canActOn and
	 * isActionAllowed (item 99) read them by item index.
	 */
	private static boolean[] done;
	/**
	 * Root of the current match's event chain. getShotEvent and the other finders return null
	 * while it is null, but isNoRail, isFoul, isPushOut and the other direct flag readers need it
	 * set.
	 */
	private static EventNode activeGroup;
	/**
	 * Ladder opponents filled by buildSlotOrder. Leading entries not in play are -1, cursor points
	 * at the current opponent, and finishFrame advances it.
	 */
	private static int[] slotOrder;
	private static int cursor;
    /**
     * initLayout sets these five from BilliardsScene.sizes: the two half dimensions, their halves,
     * and the quarters columnOffset and spacing used by formations 12 and 14.
     */
    private static int halfWidth;
    private static int halfLength;
    private static int midWidth;
    private static int midLength;
    private static int spacing;
	/**
	 * Used only by resetSlotOrder, which zeroes it, increments it once and returns it, so that
	 * result is 1.
	 */
	private static int counter;
	private static int groupCount;
	/**
	 * Counts the entries initDone fills and is returned by it, always 10.
	 */
	private static int enabledCount;
    private static int columnOffset;
	/**
	 * Counts the entries resetFlags resets and becomes its return value.
	 */
	private static int nextSeed;
	/**
	 * Toggled by item 13 and set by items 106 and 107. dismiss starts sound or music when it is
	 * true and stops all sounds when it is false.
	 */
	public static boolean autoPlay;
	/**
	 * ladderInProgress is cleared by resetProgress and resetSlotOrder, set by item 97 and
	 * recomputed by recordShot; isActionAllowed offers item 9 only while it is true.
	 * savedStateFlags is the flag word stored with the saved position, which setupFormation copies
	 * back under mode bit 0x10.
	 */
	public static boolean ladderInProgress;	public static int savedStateFlags;
	public static boolean gameOver;
	/**
	 * cellStates holds 14 table coordinates from initLayout, and respotBall uses entry 1 as the
	 * cue ball's y. newRandomGroup keeps the last event's flags plus recordShot's extra bits, and
	 * pressCounts keeps two per-player counters from recordShot.
	 */
	public static int[] cellStates;	public static int newRandomGroup;	public static int[] pressCounts;	public static boolean debugView;	public static boolean paused;
	/**
	 * Both slots' scores at the moment recordShot saved the position.
	 */
	public static int[] scoreBuffer;
	public static boolean cheatEntered;
	public static int gridSize;
	/**
	 * Challenge index chosen in activateTarget (item 55). It selects the ball layout in
	 * setupFormation and the WEIGHT_TABLE row read for item 76.
	 */
	public static int formation;
	/**
	 * colorBuffer holds the saved x of each of 16 balls, with cellTimers holding y and deadFlags
	 * marking balls that were off the table. keyStates keeps recordShot's two totals.
	 */
	public static boolean dirty2;	public static int[] keyStates;	public static int[] colorBuffer;
	public static int menuIndex;	public static boolean countVisibleGroups = true;	public static boolean[] enabled = new boolean[12];	public static int[] cellTimers;	public static boolean[] deadFlags;	public static int comboCount;
	/**
	 * After setupFormation, ballCount is 10 or 16 depending on the kind, and it bounds
	 * saveSnapshots and restoreSnapshots. baseIndex is the current slot's level at the last
	 * saveSnapshots, later passed to MatchScreen.loadSnapshot.
	 */
	public static int ballCount;	public static int currentPlayer;	public static CellSnapshot[] ballSnapshots;	public static int baseIndex;
	/**
	 * highlight is the game type that resetProgress writes into the kind bits, and saveSlotOrder
	 * stores it.
	 */
	public static int playerLevel;	public static int timer;	public static int highlight;	public static int loadSlots;
	public static int maxStage;
	public static int flagG;	public static int flagH;
	/**
	 * playerCount is set by setSlotCount and by activateTarget. endFrame, counter2 and
	 * pendingCount are saved with the flags.
	 */
	public static int flagJ;	public static int count;	public static int playerCount;	public static int pendingCount;	public static int counter2;	public static int endFrame;
    public static boolean running = true;
    public static int savedLanguage = -1;
    public static int snapshotFlags;
    public static int dropTimer;
    /**
     * Index of the next pool event processQueue handles; clearPockets sets it back to 0.
     */
    public static int queueCursor;
    /**
     * markDone sets it to count + 1 while count is below 3.
     */
    public static int lastIndex;
    public static int frameCount;
    /**
     * Last mode given to setupFormation; a call passing -1 keeps it.
     */
    public static int setupMode;
    public static int totalPoints;
    public static int streak;
    public static int duelCount;
    public static int nineBallCount;
    public static int eightBallCount;
    public static int pendingMessage = -1;
    public static int playerController;

    /**
     * activeMask holds the low 24 bits of the item's third BLOCK_DEFS column, which are queued as
     * commands when the item is chosen. opFlags holds the column-two bits above bit 15, which gate
     * computeScore, dismiss and the progress bar.
     */
    private int activeMask;
	private int drawFlags;
	private int opFlags;
    /**
     * progress out of progressMax (100) sets the width of the bar paintExtra draws; both stay 0
     * until initProgress sets them.
     */
    private int progressMax;
    private int progress;
    public TextInput label;

    static {
        // Row p holds the three rails (Ball.sectorOf sides) that can bank a ball into pocket p;
        // -1 fills the row of a middle pocket, which has only the two rails across the table.
        allowedGroups = new int[][] {
                {1, 2, 3},
                {1, 2, -1},
                {0, 1, 2},
                {3, 4, 5},
                {4, 5, -1},
                {0, 4, 5}};
        SIZE_TABLE = new int[] {3, 4, 5, 6};
        TABLE_LENGTH = SIZE_TABLE[3];
        // Entries 7, 8 and 10 are 1, so those challenges start with kind 1 in the flag word; every
        // other challenge starts with kind 0.
        LEVEL_TABLE = new int[] {0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0, 0};
        // Allocated here so that loadSlotOrder has an array to fill before any resetSlotOrder
        // call.
        slotOrder = new int[TABLE_LENGTH];
        pressCounts = new int[2];
        scoreBuffer = new int[2];
        keyStates = new int[2];
        // menuIndex and newRandomGroup start at -1 until a shot is recorded or progress is loaded.
        menuIndex = -1;
        newRandomGroup = -1;
        colorBuffer = new int[16];
        cellTimers = new int[16];
        deadFlags = new boolean[16];
        // Positions 0..5 form the 6-ball triangle and 0..8 the 9-ball diamond; 9..14 fill the rack.
        rackRows = new int[] {0, 1, 1, 2, 2, 2, 3, 3, 4, 3, 3, 4, 4, 4, 4};
        rackColumns = new int[] {0, 0, 1, 0, 1, 2, 1, 2, 2, 0, 3, 0, 1, 3, 4};
        altRackOrder = new int[] {1, 9, 2, 10, 8, 3, 4, 12, 14, 11, 5, 13, 7, 15, 6};
        rackOrder = new int[] {1, 2, 3, 4, 9, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15};
        // ball colour of every sprite: 0 the cue ball, 1 to 8 the ball of that number (a stripe takes number - 8)
        BALL_COLORS = new int[] {0xffffff, 0xf0c000, 0x1040c0, 0xd01010, 0x602080, 0xf06000, 0x108030, 0x801818, 0x101010, 0xf0c000, 0x1040c0, 0xd01010, 0x602080, 0xf06000, 0x108030, 0x801818};
        // Row f: the score to beat in challenge f to open challenge f + 1 (every ball the
        // challenge asks for, at 50 each); columns 1 and 2 are not read.
        WEIGHT_TABLE = new int[][] {
                {299, 0, 0},
                {149, 0, 0},
                {249, 0, 0},
                {399, 0, 0},
                {399, 0, 0},
                {349, 0, 0},
                {249, 0, 0},
                {399, 0, 0},
                {249, 0, 0},
                {249, 0, 0},
                {399, 0, 0},
                {299, 0, 0},
                {399, 0, 0},
                {299, 0, 0},
                {199, 0, 0},
                {0, 0, 0},
                {0, 0, 0},
                {0, 0, 0}};
        pointTable = new int[] {3, 3, 3, 3, 3, 3, 5, 5, 5, 7};
        pointValues = new int[] {100, 100, 100, 100, 200, 50};
        ROW_TABLES = new int[][] {{55, 1}, {56, 16}, {57, 17}, {65, 4}};
    }

    // The item table is built when an item first reads it, once the text is loaded: a negative
    // text id counts from the end of the loaded table.
    static final class ItemTable {
        /**
         * 87 rows, each {item number, combineLevel text id with flag bits, packCode command word}.
         * findTableIndex finds a row through column 0.
         */
        static final int[][] BLOCK_DEFS;

        static {
            // Each entry holds an id, a combined level value and a packed code.
            int[][] defs = new int[87][];
            // With 0x40000000 in column 1, selecting the item computes a result in computeScore.
            // packCode(12, 0, 0, 0) stores 13 in the top byte, so computeScore reads kind 12.
            defs[0] = new int[] {1, combineLevel(125, 1073741824), packCode(12, 0, 0, 0)};
            defs[1] = new int[] {3, combineLevel(112, 1073741824), packCode(38, 0, 0, 0)};
            defs[2] = new int[] {5, combineLevel(18, 1073741824), packCode(10, 0, 0, 0)};
            defs[3] = new int[] {6, combineLevel(187, 1073741824), packCode(93, 0, 0, 0)};
            defs[4] = new int[] {8, combineLevel(13, 1073741824), packCode(15, 0, 0, 0)};
            defs[5] = new int[] {9, combineLevel(113, 1073741824), packCode(13, 0, 0, 0)};
            defs[6] = new int[] {11, combineLevel(30, 1073741824), packCode(24, 2, 0, 0)};
            // 0x20000000 also passes computeScore's gate and makes it call dismiss afterwards.
            // packCode(-1, ...) leaves the top byte 0, so the kind read back is -1 and no base
            // result is formed.
            defs[7] = new int[] {13, combineLevel(17, 536870912), packCode(-1, 0, 0, 0)};
            defs[8] = new int[] {108, combineLevel(-133, 536870912), packCode(-1, 0, 0, 0)};
            defs[9] = new int[] {14, combineLevel(-84, 536870912), packCode(-1, 0, 0, 0)};
            defs[10] = new int[] {15, combineLevel(193, 536870912), packCode(-1, 0, 0, 0)};
            defs[11] = new int[] {103, combineLevel(-130, 536870912), packCode(-1, 0, 0, 0)};
            defs[12] = new int[] {16, combineLevel(-112, 1073741824), packCode(6, 0, 0, 0)};
            defs[13] = new int[] {17, combineLevel(119, 1073741824), packCode(83, 0, 0, 0)};
            defs[14] = new int[] {18, combineLevel(46, 1073741824), packCode(16, 0, 0, 0)};
            defs[15] = new int[] {19, combineLevel(116, 1073741824), packCode(17, 0, 0, 0)};
            defs[16] = new int[] {20, combineLevel(117, 1073741824), packCode(18, 0, 0, 0)};
            defs[17] = new int[] {21, combineLevel(20, 1073741824), packCode(20, 0, 0, 0)};
            defs[18] = new int[] {22, combineLevel(67, 1073741824), packCode(19, 0, 0, 0)};
            defs[19] = new int[] {105, combineLevel(67, 1073741824), packCode(53, 0, 0, 0)};
            defs[20] = new int[] {23, combineLevel(-101, 1073741824), packCode(21, 0, 0, 0)};
            defs[21] = new int[] {24, combineLevel(109, 1073741824), packCode(22, 0, 0, 0)};
            defs[22] = new int[] {25, combineLevel(-86, 1073741824), packCode(23, 0, 0, 0)};
            defs[23] = new int[] {26, combineLevel(131, 1073741824), packCode(55, 0, 0, 0)};
            defs[24] = new int[] {27, combineLevel(132, 1073741824), packCode(56, 0, 0, 0)};
            defs[25] = new int[] {28, combineLevel(130, 1073741824), packCode(54, 0, 0, 0)};
            defs[26] = new int[] {29, combineLevel(40, 1073741824), packCode(29, 0, 0, 0)};
            defs[27] = new int[] {36, combineLevel(73, 1073741824), packCode(25, 0, 0, 0)};
            defs[28] = new int[] {37, combineLevel(131, 1073741824), packCode(7, 0, 0, 0)};
            defs[29] = new int[] {38, combineLevel(132, 1073741824), packCode(7, 0, 0, 0)};
            defs[30] = new int[] {39, combineLevel(130, 1073741824), packCode(7, 0, 0, 0)};
            defs[31] = new int[] {40, combineLevel(-89, 1073741824), packCode(4, 0, 0, 0)};
            defs[32] = new int[] {30, combineLevel(101, 1073741824), packCode(30, 0, 0, 0)};
            defs[33] = new int[] {46, combineLevel(126, 1073741824), packCode(40, 0, 0, 0)};
            defs[34] = new int[] {47, combineLevel(127, 1073741824), packCode(40, 0, 0, 0)};
            defs[35] = new int[] {48, combineLevel(188, 1073741824), packCode(98, 0, 0, 0)};
            // 0x10100000 rows carry the progress-bar bit and the initProgress bit but neither
            // computeScore gate bit, so selecting them returns only 0x1000000.
            defs[36] = new int[] {49, combineLevel(68, 269484032), packCode(-1, 0, 0, 0)};
            defs[37] = new int[] {50, combineLevel(69, 269484032), packCode(-1, 0, 0, 0)};
            defs[38] = new int[] {51, combineLevel(70, 269484032), packCode(-1, 0, 0, 0)};
            defs[39] = new int[] {52, combineLevel(71, 269484032), packCode(-1, 0, 0, 0)};
            defs[40] = new int[] {53, combineLevel(72, 269484032), packCode(-1, 0, 0, 0)};
            // A second value of 154 lands in bits 16 to 23, so activeMask becomes 154 << 16 and
            // the item queues those commands when chosen.
            defs[41] = new int[] {55, combineLevel(-68, 1073741824), packCode(-1, 154, 0, 0)};
            defs[42] = new int[] {65, combineLevel(-102, 1073741824), packCode(-1, 0, 0, 0)};
            defs[43] = new int[] {56, combineLevel(101, 1073741824), packCode(-1, 154, 0, 0)};
            defs[44] = new int[] {57, combineLevel(-7, 1073741824), packCode(25, 0, 0, 0)};
            defs[45] = new int[] {58, combineLevel(19, 1073741824), packCode(-1, 2, 0, 0)};
            defs[46] = new int[] {59, combineLevel(3, 1073741824), packCode(34, 0, 0, 0)};
            defs[47] = new int[] {60, combineLevel(139, 1073741824), packCode(85, 0, 0, 0)};
            // packCode(-1, 6, 2, 0) gives 0x00060200: a top byte of 0, then 6 and 2 in the next
            // two bytes.
            defs[48] = new int[] {61, combineLevel(151, 1073741824), packCode(-1, 6, 2, 0)};
            defs[49] = new int[] {64, combineLevel(151, 1073741824), packCode(96, 0, 0, 0)};
            defs[50] = new int[] {62, combineLevel(165, 1073741824), packCode(-1, 6, 2, 0)};
            defs[51] = new int[] {63, combineLevel(149, 1073741824), packCode(-1, 0, 0, 0)};
            defs[52] = new int[] {66, combineLevel(47, 1073741824), packCode(-1, 0, 0, 0)};
            defs[53] = new int[] {70, combineLevel(40, 1073741824), packCode(45, 0, 0, 0)};
            defs[54] = new int[] {71, combineLevel(-68, 1073741824), packCode(46, 0, 0, 0)};
            defs[55] = new int[] {72, combineLevel(-68, 1073741824), packCode(-1, 0, 0, 0)};
            // Row 56 is built step by step. The test is constant, so variant is always 9 and the
            // row equals {7, combineLevel(110, 0x40000000), packCode(44, 9, 0, 0)}.
            int[] levelEntry = new int[3];
            levelEntry[0] = 7;
            levelEntry[1] = combineLevel(110, 1073741824);
            int variant;
            if (0 == 0) {
                variant = 9;
            } else {
                variant = 10;
            }
            levelEntry[2] = packCode(44, variant, 0, 0);
            defs[56] = levelEntry;
            defs[57] = new int[] {74, combineLevel(45, 1073741824), packCode(-1, 6, 2, 0)};
            defs[58] = new int[] {76, combineLevel(19, 1073741824), packCode(29, 0, 0, 0)};
            defs[59] = new int[] {78, combineLevel(75, 1073741824), packCode(33, 0, 0, 0)};
            // Rows 60 to 63 differ only in item number, text id and the third packed value, 13 to
            // 16.
            defs[60] = new int[] {80, combineLevel(76, 1073741824), packCode(-1, 154, 13, 0)};
            defs[61] = new int[] {81, combineLevel(77, 1073741824), packCode(-1, 154, 14, 0)};
            defs[62] = new int[] {82, combineLevel(78, 1073741824), packCode(-1, 154, 15, 0)};
            defs[63] = new int[] {83, combineLevel(79, 1073741824), packCode(-1, 154, 16, 0)};
            defs[64] = new int[] {84, combineLevel(-145, 1073741824), packCode(-1, 26, 17, 0)};
            defs[65] = new int[] {85, combineLevel(-90, 1073741824), packCode(-1, 26, 18, 0)};
            defs[66] = new int[] {79, combineLevel(81, 1073741824), packCode(57, 0, 0, 0)};
            defs[67] = new int[] {86, combineLevel(82, 1073741824), packCode(57, 0, 0, 0)};
            defs[68] = new int[] {87, combineLevel(80, 1073741824), packCode(-1, 0, 0, 0)};
            defs[69] = new int[] {88, combineLevel(84, 1073741824), packCode(-1, 2, 0, 0)};
            defs[70] = new int[] {89, combineLevel(39, 1073741824), packCode(95, 0, 0, 0)};
            defs[71] = new int[] {90, combineLevel(22, 1073741824), packCode(-1, 2, 25, 0)};
            defs[72] = new int[] {93, combineLevel(85, 1073741824), packCode(-1, 2, 28, 0)};
            defs[73] = new int[] {94, combineLevel(-88, 1073741824), packCode(-1, 2, 30, 0)};
            // 31 goes into bits 16 to 23 and 9 into the top byte, which computeScore reads back as
            // kind 8.
            defs[74] = new int[] {99, combineLevel(90, 1073741824), packCode(8, 31, 0, 0)};
            defs[75] = new int[] {95, combineLevel(47, 1073741824), packCode(41, 0, 0, 0)};
            defs[76] = new int[] {96, combineLevel(47, 1073741824), packCode(13, 0, 0, 0)};
            defs[77] = new int[] {97, combineLevel(47, 1073741824), packCode(13, 32, 0, 0)};
            defs[78] = new int[] {98, combineLevel(47, 1073741824), packCode(29, 0, 0, 0)};
            defs[79] = new int[] {101, combineLevel(94, 1073741824), packCode(-1, 130, 35, 0)};
            defs[80] = new int[] {102, combineLevel(96, 1073741824), packCode(43, 0, 0, 0)};
            defs[81] = new int[] {104, combineLevel(96, 1073741824), packCode(-1, 0, 0, 0)};
            defs[82] = new int[] {41, combineLevel(40, 1073741824), packCode(42, 0, 0, 0)};
            defs[83] = new int[] {10, combineLevel(114, 1073741824), packCode(82, 0, 0, 0)};
            defs[84] = new int[] {106, combineLevel(4, 1073741824), packCode(2, 0, 0, 0)};
            defs[85] = new int[] {107, combineLevel(5, 1073741824), packCode(2, 0, 0, 0)};
            defs[86] = new int[] {109, combineLevel(162, 1073741824), packCode(-1, 38, 2, 0)};
            BLOCK_DEFS = defs;
        }
    }

	public BattleScreen(int id, int variant, int drawFlags, int x, int y,
			int width, int height, int layer) {
		super(id, 4, x, y, width, height, layer);
		// id must be in BLOCK_DEFS, because an absent id gives index -1 and an array error. A row
		// with combineLevel(..., 0x40000000) gives opFlags 0x40000000, and one with packCode(44,
		// 9, 0, 0) gives activeMask 9 << 16 = 0x90000.
		int row = findTableIndex(id);
		opFlags = ItemTable.BLOCK_DEFS[row][1] & ~0xffff;
		// variant becomes the item's index, which computeScore, activateTarget and setPendingState
		// read as a sub-choice such as a language, challenge or high-score row.
		this.index = variant;
		modeFlags = -1073721312;
		int row2 = findTableIndex(id);
		activeMask = ItemTable.BLOCK_DEFS[row2][2] & 0xffffff;
		setStateBit(4613, true);
		this.drawFlags = drawFlags;
	}

	public final void handleChildEvent(SceneNode child) {
	}

	public final void onAttach(SceneNode child) {
	}

	public final void paintOverlay(Graphics g) {
	}

	public final void onPrepare() {
	}

	/**
	 * The parent must be a ScrollableMenu; the item only asks it to drop focus.
	 */
	public final void deactivateChildren(boolean isOut) {
		((ScrollableMenu) this.parent).unfocusItem(this);
	}

	/**
	 * mistakes doubles as the control mode: getControlMode returns it for the shooter, and
	 * placePiece runs ShotPlanner for a slot whose value is 1, as createMatch sets for slot 1.
	 */
	public static final void setMistakes(int slot,
			int value) {
		slots[slot].mistakes = value;
	}

	/**
	 * The entry must already exist; setSlotCount creates it.
	 */
	public static final void setLevel(int slot, int level) {
		slots[slot].level = level;
	}

	/**
	 * Sets bit 25 (0x2000000), which isLinked reports and clearBit25 removes.
	 */
	public static final void resetRack() {
		stateFlags2 |= 33554432;
	}

	public static final void clearBit25() {
		stateFlags2 &= 0xfdffffff;
	}

	// bits 26..28 of the state flags
	public static final void setCueSide(int value) {
		// value should fit in 3 bits. setCueSide(2) writes 0x08000000, while 8 or more would spill
		// into the priority bits.
		stateFlags2 = stateFlags2 & 0xe3ffffff | value << 26;
	}

	// bits 29..31 of the state flags
	public static final void setTopBits(int value) {
		// setTopBits(2) writes 0x40000000, after which decodePriority returns 2. The shift drops
		// any bits of value above the third.
		stateFlags2 = stateFlags2 & 0x1fffffff | value << 29;
	}

	// clears bits 1..15 of the state flags and sets the given one
	public static final void setStage(int bit) {
		// setStage(5) leaves 0x20 as the only bit set among bits 1 to 15. Bit 0 and bits 16 and up
		// keep their values.
		stateFlags2 = stateFlags2 & ~0xfffe | 1 << bit;
	}

	/**
	 * Every key falls to the default branch, so the result is always 0.
	 */
	public static final int getExtraFor(int key) {
		switch (key) {
			default:
				return 0;
		}
	}

	/**
	 * Drops the label before the children are destroyed, so a later setPendingState builds a new
	 * one.
	 */
	public final void onRemove() {
		this.label = null;
		destroyChildren();
	}

	public static final ScoreTracker getPlayer(int slot) {
		return slots[slot];
	}

	/**
	 * Returns the same mistakes value that setMistakes writes and getControlMode reads.
	 */
	public static final int getLives(int i) {
		return slots[i].mistakes;
	}

	public static final int getLevel(int i) {
		return slots[i].level;
	}

	/**
	 * Returns value 1 of pool event i. recordPocket compares it with the rails in allowedGroups
	 * when the event is a rail contact.
	 */
	public static final int getGroupValue(int i) {
		return groups[i].getValue(1);
	}

	public static final boolean isDone(int i) {
		return done[i];
	}

	/**
	 * Resets only the ladder order, through resetSlotOrder, and ignores the count it returns.
	 */
	public static final void resetAll() {
		resetSlotOrder();
	}

	public static final void clearCount() {
		loadSlots = 0;
	}

	public static void resetCounts() {
		groupCount = 0;
		loadSlots = 0;
	}

	/**
	 * Reads the table's half dimensions, so BilliardsScene.sizes must be set first. With sizes
	 * 12000 and 28000, midWidth is 6000, spacing 7000, columnOffset 3000, and cellStates[1] is
	 * −(28000 × 4) / 7 = −16000.
	 */
	public static final void initLayout() {
		halfWidth = BilliardsScene.sizes[0];		halfLength = BilliardsScene.sizes[1];
		midWidth = halfWidth >> 1;		midLength = halfLength >> 1;
		columnOffset = midWidth >> 1;		spacing = midLength >> 1;
		cellStates = new int[14];
		// Even entries scale the width and odd ones the length; integer division rounds each
		// toward zero.
		cellStates[0] = -(BilliardsScene.sizes[0] * 11) / 60;
		cellStates[1] = -(BilliardsScene.sizes[1] * 4) / 7;
		cellStates[2] = -(BilliardsScene.sizes[0] * 11) / 30;
		cellStates[3] = -(BilliardsScene.sizes[1] * 4) / 7;
		cellStates[4] = (BilliardsScene.sizes[0] * 11) / 30;
		cellStates[5] = cellStates[3];
		cellStates[6] = 0;
		cellStates[7] = cellStates[3];
		cellStates[8] = 0;
		cellStates[9] = 0;
		cellStates[10] = 0;
		cellStates[11] = BilliardsScene.sizes[1] / 2;
		cellStates[12] = 0;
		cellStates[13] = (BilliardsScene.sizes[1] * 5) / 6;

		// Also makes sure both slots exist and resets their mistakes to 0.
		setSlotCount(2);
	}

	/**
	 * Entering clears the label highlight and the secondary pocket id; activateTarget sets them
	 * again.
	 */
	public final void onEnter() {
		setFlagBits(0);
		setSecondaryPocketId(-1);
	}

	/**
	 * mapIndex is stored in count, and playerLevel takes slot 0's level, so slot 0 must already
	 * exist.
	 */
	public static final void buildSlotOrder(int mapIndex) {
		count = mapIndex;
		int len = slotOrder.length;
		int[] orders = new int[6];

		for (int i = 0; i < 6; i++) {
			orders[i] = i;
		}
		// Shuffles the six opponent numbers from the back: each pass swaps the entry at
		// FixedMath.randomInt(prev, false) with entry prev − 1, then shrinks prev.
		int prev = orders.length;
		for (int i = 0; i < orders.length; i++) {
			int idx = FixedMath
					.randomInt(prev, false);
			prev--;
			int tmp = orders[prev];
			orders[prev] = orders[idx];
			orders[idx] = tmp;
		}
		int id = getLevel(0);
		int k = 0;
		playerLevel = id;
		for (; k < TABLE_LENGTH; k++) {
			slotOrder[k] = orders[k] == id ? orders[len - 1]
					: orders[k];
		}
		// k runs one ahead once the player's level is passed, so entries 0 to 4 take the shuffled
		// numbers other than that level, in order. At most one skip happens, so k stays within the
		// six entries.
		k = 0;
		for (int i = 0; i < len - 1; i++) {
			if (orders[k] == playerLevel) {
				k++;
			}
			slotOrder[i] = orders[k++];
		}
		// The last opponent is 6 + mapIndex: 6 for map 0, up to 9 for map 3.
		slotOrder[slotOrder.length - 1] = 10 - (4 - mapIndex);

		// Blanks the front entries a smaller ladder does not need. mapIndex 1 has 4 opponents, so
		// entries 0 and 1 become -1 and the ladder runs over entries 2 to 5.
		for (int i = 0; i < TABLE_LENGTH
				- SIZE_TABLE[mapIndex]; i++) {
			slotOrder[i] = -1;
		}

		// Map 3 ends with the fixed run 6, 7, 8, 9 in entries 2 to 5, leaving only entries 0 and 1
		// shuffled.
		if (mapIndex == 3) {
			for (int i = 0; i < 4; i++) {
				slotOrder[slotOrder.length - i - 1] = 10 - i - 1;
			}
		}
		// The cursor starts at the first entry in play: 2 for mapIndex 1, and 0 for map 3.
		cursor = TABLE_LENGTH - SIZE_TABLE[mapIndex];
	}

	/**
	 * Decides whether item action is shown. action must be in BLOCK_DEFS, since an absent one
	 * gives index -1 and an array error. Rows built by combineLevel are never negative, because
	 * the text id is clamped to 0 and the flags are positive, so the switch decides, and actions
	 * it does not list are allowed.
	 */
	public static final boolean isActionAllowed(
			int action, int priority, int mapIndex) {
		int row = findTableIndex(action);
		if (ItemTable.BLOCK_DEFS[row][1] >= 0) {
			switch (action) {
				case 6:
					if (WCP2010.catalogUrl == null) {
						return false;
					}
					break;
				case 9:
					if (!ladderInProgress) {
						return false;
					}
					break;
				case 12:
					// The condition is constant false, so item 12 is always allowed.
					if (false && WCP2010.multiLanguage) {
						return false;
					}
					break;
				// Item 13 is shown only in priority 4.
				case 13:
					return priority == 4;
				// These items are hidden in every state.
				case 14:
				case 20:
				case 23:
				case 25:
				case 36:
				case 41:
				case 57:
				case 70:
				case 89:
				case 101:
				case 103:
				case 108:
					return false;
				case 16:
					return WCP2010.multiLanguage;
				case 40:
					return WCP2010.languageAvailable[mapIndex];
				case 48:
					return false;
				case 59:
					// Items 59 and 64 need priority 2, a challenge; 64 also needs a match root
					// that is started and not done.
					return decodePriority(-1) == 2;
				case 64:
					return activeGroup != null
							&& decodePriority(-1) == 2
							&& !activeGroup.isDone() && activeGroup.isStarted();
				case 76:
					// Item 76 offers the next challenge. The current score must beat the
					// WEIGHT_TABLE row and formation + 1 must stay below 15, so challenge 14
					// offers none.
					return getCurrentSlot().score > WEIGHT_TABLE[formation][0]
							&& formation + 1 < 15;
				case 78:
					return cheatEntered;
				// Items 79 and 87 need a shot event; 79 also needs MatchScreen.matchState 1, and
				// 87 a result node.
				case 79:
					return (getShotEvent() != null)
							&& MatchScreen.matchState == 1;
				case 80:
				case 81:
				case 82:
				case 83:
					// Items 80 to 83 need a result node and are otherwise allowed.
					if (getMiddleNode() == null) {
						return false;
					}
					break;
				case 84:
				case 85:
					// Items 84 and 85 need a match root in priority 2, as item 64 does.
					if (activeGroup != null
							&& decodePriority(-1) == 2) {
						break;
					}
					return false;
				case 87:
					return (getShotEvent() != null)
							&& (getMiddleNode() != null);
				case 99:
					// Item 99 checks done entry mapIndex + 5: mapIndex 0 reads entry 5 and
					// mapIndex 4 reads the last entry, 9.
					return done[6 + mapIndex - 1];
				default:
					break;
			}
			return true;
		}
		return false;
	}

	public final void clearPending() {
		releaseAll();
	}

	public static final void setSelected(int sel) {
		shooter = sel;
	}

	public static final int getControlMode() {
		// Only slot 0 is checked; shooter must still name an allocated slot.
		if (slots == null || slots[0] == null) {
			return 0;
		}
		return slots[shooter].mistakes;
	}

	public static final void setMaxStage(int maxStage) {
		BattleScreen.maxStage = maxStage;
	}

	public static final int getCursor() {
		return cursor;
	}

	public static final int getSelected() {
		return shooter;
	}

	public static final int getFlags() {
		return stateFlags2;
	}

	/**
	 * Replaces the whole flag word: priority, kind, group and ball bits together.
	 */
	public static final void setBallMask(int v) {
		stateFlags2 = v;
	}

	/**
	 * With a match root, the answer is the root's 65536 flag. Without one, the pool is searched
	 * for a pocket event of ball 8 that lacks 65536.
	 */
	public static boolean isEightPotted() {
		if (activeGroup != null) {
			return activeGroup.isFlagSet(65536);
		}
		if (findGroupWith(0,
				8) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Ball 0 is the cue ball in the pocket search, so without a root a pocketed cue ball counts as
	 * a scratch.
	 */
	public static boolean isScratch() {
		if (activeGroup == null) {
			if (findGroupWith(0,
					0) != -1) {
				return true;
			}
			return false;
		}
		return activeGroup.isFlagSet(131072);
	}

	/**
	 * isNoRail, isPushOut, isWrongBallFirst, hasNoUnits and both hasFlag methods read the root
	 * directly, so they need activeGroup set.
	 */
	public static boolean isNoRail() {
		return activeGroup.isFlagSet(16384);
	}

	public static boolean isNinePotted() {
		if (activeGroup == null) {
			if (findGroupWith(0,
					9) != -1) {
				return true;
			}
			return false;
		}
		return activeGroup.isFlagSet(8192);
	}

	/**
	 * Mode 12 never reports a foul; in every other mode the root's 2048 flag decides.
	 */
	public static boolean isFoul() {
		if (MatchScreen.mode != 12) {
			return activeGroup.isFlagSet(2048);
		}
		return false;
	}

	public static boolean isPushOut() {
		return activeGroup.isFlagSet(4096);
	}

	public static boolean hasFlag524288() {
		return activeGroup.isFlagSet(524288);
	}

	/**
	 * 12288 is 0x3000, the flags recordBallContact gives every ball contact, so this is true while
	 * no two balls have touched in the shot.
	 */
	public static boolean noSlotAvailable() {
		if (findUnitSlot(12288, 0, 0) == -1) {
			return true;
		}
		return false;
	}

	public static boolean isWrongBallFirst() {
		return activeGroup.isFlagSet(32768);
	}

	// True during the lag: its node (0x8000000, getActiveUnit) is in the chain.
	public static boolean hasNoUnits() {
		return activeGroup.isFlagSet(134217728);
	}

	public static boolean hasFlag262144() {
		return activeGroup.isFlagSet(262144);
	}

	/**
	 * The three winners read field 0 of the node carrying the given flag: 0x40000000 for the hint
	 * node, 0x20000000 for the result node, 0x8000000 for the lag node.
	 */
	public static final int getMatchWinner() {
		return activeGroup.getValueFor(1073741824, 0);
	}

	public static final int getFrameWinner() {
		return activeGroup.getValueFor(536870912, 0);
	}

	public static final int getLagWinner() {
		return activeGroup.getValueFor(134217728, 0);
	}

	public static final EventNode getMatchNode() {
		return activeGroup;
	}

	/**
	 * Switches MatchScreen to mode 11 on every call, also when a is null, as with item 104.
	 */
	public static final void setActiveGroup(EventNode a) {
		activeGroup = a;
		MatchScreen.mode = 11;
	}

	public static final EventNode getActiveUnit() {
		return activeGroup.findFlagged(134217728);
	}

	/**
	 * The parameter is matched against value 0, the ball, of events carrying 0x20000, which
	 * recordRailContact sets on a rail hit near the corner of the ball's previous rail.
	 */
	public static int findGroupByFlag131072(int offset) {
		return findMatchingGroup(131072, 0, 0, 0,
				offset);
	}

	/**
	 * Finds pocket events (0x8000) that also carry 0x10000, matched by ball value.
	 */
	private static int findGroupByMask(int offset) {
		return findMatchingGroup(65536 + 32768, 0,
				0, 0, offset);
	}

	/**
	 * 34816 is 0x8800: a pocket event recorded with 2048, meaning the ball's bit was clear in
	 * stateFlags2, and not yet marked 0x10000, matched by ball value from index start.
	 */
	public static int findGroupFrom(int start, int value) {
		return findMatchingGroup(34816,
				65536, start, 0, value);
	}

	/**
	 * Finds any pocket event of ball value, from index start, that lacks 0x10000.
	 */
	public static int findGroupWith(int start, int value) {
		return findMatchingGroup(32768, 65536,
				start, 0, value);
	}

	public static int findGroupStartingAt(int start) {
		return findUnitSlot(32768, 65536, start);
	}

	/**
	 * Counts pocket events lacking both 0x10000 and 2048, that is balls whose bit was set in
	 * stateFlags2 when they dropped; getBonusCount counts those recorded with 2048.
	 */
	public static int getPottedCount() {
		return computeCost(32768, 65536 + 2048,
				0);
	}

	public static int getBonusCount() {
		return computeCost(32768 + 2048,
				65536, 0);
	}

	/**
	 * Writes 23 values in the order loadFlags reads them; changing one side without the other
	 * shifts every later field. countVisibleGroups is not saved.
	 */
	public static final void saveFlags() {
		SaveStore.writeBoolean(autoPlay, false);
		SaveStore.writeBoolean(ladderInProgress, false);
		SaveStore.writeBoolean(debugView, false);
		SaveStore.writeBoolean(paused, false);
		SaveStore.writeBoolean(cheatEntered, false);
		SaveStore.writeBoolean(dirty2, false);
		SaveStore.writeInt(savedLanguage, false);
		SaveStore.writeBoolean(gameOver, false);
		for (int i = 0; i < 12; i++) {
			SaveStore.writeBoolean(enabled[i], false);
		}
		SaveStore.writeInt(endFrame, false);
		SaveStore.writeInt(counter2, false);
		SaveStore.writeInt(pendingCount, false);
	}

	/**
	 * Writes the ten done flags, then flagG, flagJ and flagH, the order loadDoneFlags reads.
	 */
	public static final void saveDoneFlags() {
		for (int i = 0; i < 10; i++) {
			SaveStore.writeBoolean(done[i], false);
		}
		SaveStore.writeInt(flagG, false);
		SaveStore.writeInt(flagJ, false);
		SaveStore.writeInt(flagH, false);
	}

	/**
	 * Written in the order loadProgress reads: two bytes, six ints, one byte, two ints, then x, y
	 * and the off-table flag for each of 16 balls.
	 */
	public static final void saveProgress() {
		SaveStore.writeByte((byte) gridSize, false);
		SaveStore.writeByte((byte) timer, false);
		SaveStore.writeInt(pressCounts[0], false);
		SaveStore.writeInt(pressCounts[1], false);
		SaveStore.writeInt(scoreBuffer[0], false);
		SaveStore.writeInt(scoreBuffer[1], false);
		SaveStore.writeInt(keyStates[0], false);
		SaveStore.writeInt(keyStates[1], false);
		SaveStore.writeByte((byte) menuIndex, false);
		SaveStore.writeInt(newRandomGroup, false);
		SaveStore.writeInt(savedStateFlags, false);
		for (int i = 0; i < 16; i++) {
			SaveStore.writeInt(colorBuffer[i], false);
			SaveStore.writeInt(cellTimers[i], false);
			SaveStore.writeBoolean(deadFlags[i], false);
		}
	}

	/**
	 * Clears the saved position: all 16 balls off the table, the kind bits taken from highlight,
	 * and the result persisted at once with SaveStore.saveState.
	 */
	public static final void resetProgress() {
		ladderInProgress = false;
		for (int i = 0; i < 16; i++) {
			colorBuffer[i] = 0;
			cellTimers[i] = 0;
			deadFlags[i] = true;
		}
		setTopBits(0);
		setCueSide(highlight);
		// Takes the whole flag word just after the top bits were cleared and the middle bits set
		// to the ladder's game type.
		savedStateFlags = stateFlags2;
		gridSize = 0;
		timer = 0;
		pressCounts[0] = 0;
		pressCounts[1] = 0;
		scoreBuffer[0] = 0;
		scoreBuffer[1] = 0;
		keyStates[0] = 0;
		keyStates[1] = 0;
		SaveStore.saveState();
	}

	// resets the progress data and returns its size in bytes when saved
	public static final int resetProgressData() {
		// Unlike resetProgress, this does not save, and it sets menuIndex to 4, newRandomGroup to
		// -1 and savedStateFlags to 0. The total is 16 × 9 = 144 for the balls plus 40 more,
		// giving 184.
		lineCount = 0;
		int i = 0;
		while (i < 16) {
			colorBuffer[i] = 0;
			lineCount += 4;
			cellTimers[i] = 0;
			lineCount += 4;
			deadFlags[i] = true;
			i++;
			lineCount++;
		}
		gridSize = 0;
		lineCount++;
		timer = 0;
		lineCount++;
		lineCount++;
		pressCounts[0] = 0;
		lineCount += 4;
		pressCounts[1] = 0;
		lineCount += 4;
		scoreBuffer[0] = 0;
		lineCount += 4;
		scoreBuffer[1] = 0;
		lineCount += 4;
		keyStates[0] = 0;
		lineCount += 4;
		keyStates[1] = 0;
		lineCount += 4;
		menuIndex = 4;
		lineCount++;
		newRandomGroup = -1;
		lineCount += 4;
		savedStateFlags = 0;
		lineCount += 4;
		lineCount += 4;
		return lineCount;
	}

	/**
	 * Must run at the point of the SaveStore stream where saveProgress wrote, since it reads the
	 * same fields in the same order with no marker between them.
	 */
	public static final void loadProgress() {
		gridSize = SaveStore.readByte();
		timer = SaveStore.readByte();
		pressCounts[0] = SaveStore.readInt();
		pressCounts[1] = SaveStore.readInt();
		scoreBuffer[0] = SaveStore.readInt();
		scoreBuffer[1] = SaveStore.readInt();
		keyStates[0] = SaveStore.readInt();
		keyStates[1] = SaveStore.readInt();
		menuIndex = SaveStore.readByte();
		newRandomGroup = SaveStore.readInt();
		savedStateFlags = SaveStore.readInt();
		for (int i = 0; i < 16; i++) {
			colorBuffer[i] = SaveStore.readInt();
			cellTimers[i] = SaveStore.readInt();
			deadFlags[i] = SaveStore.readBoolean();
		}
	}

	/**
	 * done must already be allocated by initDone, because the ten flags are read into it.
	 */
	public static final void loadDoneFlags() {
		for (int i = 0; i < 10; i++) {
			done[i] = SaveStore.readBoolean();
		}
		flagG = SaveStore.readInt();
		flagJ = SaveStore.readInt();
		flagH = SaveStore.readInt();
	}

	/**
	 * Reads back the 23 values saveFlags writes, in the same order.
	 */
	public static final void loadFlags() {
		autoPlay = SaveStore.readBoolean();
		ladderInProgress = SaveStore.readBoolean();
		debugView = SaveStore.readBoolean();
		paused = SaveStore.readBoolean();
		cheatEntered = SaveStore.readBoolean();
		dirty2 = SaveStore.readBoolean();
		savedLanguage = SaveStore.readInt();
		gameOver = SaveStore.readBoolean();
		for (int i = 0; i < 12; i++) {
			enabled[i] = SaveStore.readBoolean();
		}
		endFrame = SaveStore.readInt();
		counter2 = SaveStore.readInt();
		pendingCount = SaveStore.readInt();
	}

	// resets the flags and returns how many entries they take
	public static final int resetFlags() {
		// cheatEntered is left as it is, while debugView and every enabled entry go back to true.
		nextSeed = 0;
		autoPlay = false;
		nextSeed++;
		ladderInProgress = false;
		nextSeed++;
		debugView = true;
		nextSeed++;
		paused = false;
		nextSeed++;
		nextSeed++;
		dirty2 = false;
		nextSeed++;
		gameOver = false;
		nextSeed++;
		nextSeed++;
		countVisibleGroups = true;
		for (int i = 0; i < 12; i++) {
			nextSeed++;
			enabled[i] = true;
		}
		nextSeed++;
		endFrame = 0;
		nextSeed++;
		counter2 = 0;
		nextSeed++;
		pendingCount = 0;
		// Returns 23, one for each value saveFlags writes.
		return nextSeed;
	}

	/**
	 * Allocates a fresh slotOrder with every entry -1, resets cursor and playerLevel, clears
	 * ladderInProgress and returns 1.
	 */
	public static final int resetSlotOrder() {
		counter = 0;
		slotOrder = new int[TABLE_LENGTH];
		for (int i = 0; i < slotOrder.length; i++) {
			slotOrder[i] = -1;
		}
		cursor = 0;
		playerLevel = 0;
		counter++;
		ladderInProgress = false;
		return counter;
	}

	/**
	 * Writes four header bytes, then the TABLE_LENGTH entries, each cast to a byte; loadSlotOrder
	 * reads the same layout back into the existing array.
	 */
	public static final void saveSlotOrder() {
		SaveStore.writeByte((byte) count, false);
		SaveStore.writeByte((byte) highlight, false);
		SaveStore.writeByte((byte) cursor, false);
		SaveStore.writeByte((byte) playerLevel, false);
		for (int i = 0; i < TABLE_LENGTH; i++) {
			SaveStore.writeByte((byte) slotOrder[i], false);
		}
	}

	public static final void loadSlotOrder() {
		count = SaveStore.readByte();
		highlight = SaveStore.readByte();
		cursor = SaveStore.readByte();
		playerLevel = SaveStore.readByte();
		for (int i = 0; i < TABLE_LENGTH; i++) {
			slotOrder[i] = SaveStore.readByte();
		}
	}

	/**
	 * Only the first playerCount slots restart, so a one-player challenge leaves slot 1 as it was.
	 */
	public static final void startSlots() {
		for (int i = 0; i < playerCount; i++) {
			slots[i].restart();
		}
	}

	public static final void resetTurn() {
		for (int i = 0; i < playerCount; i++) {
			slots[i].endChain();
		}
	}

	public static final void enableAllDone() {
		for (int i = 0; i < 10; i++) {
			done[i] = true;
		}
	}

	// the first six entries start out done
	public static final int initDone() {
		enabledCount = 0;
		done = new boolean[10];
		for (int i = 0; i < 10; i++) {
			if (i >= 6) {
				done[i] = false;
			} else {
				done[i] = true;
			}
			enabledCount++;
		}
		flagG = 0;
		flagJ = 0;
		flagH = 0;
		return enabledCount;
	}

	/**
	 * Existing trackers are kept and only their mistakes go back to 0; a count above 2 would run
	 * past the two-entry array.
	 */
	public static void setSlotCount(int slotCount) {
		playerCount = slotCount;
		if (slots == null) {
			slots = new ScoreTracker[2];
		}
		for (int i = 0; i < playerCount; i++) {
			if (slots[i] == null) {
				slots[i] = new ScoreTracker(0, i);
			}
			slots[i].mistakes = 0;
		}
	}

	/**
	 * Returns a new array with one value per active slot, in slot order.
	 */
	public static final int[] getShotPower() {
		int[] scores = new int[playerCount];
		for (int i = 0; i < playerCount; i++) {
			scores[i] = slots[i].stage;
		}
		return scores;
	}

	public static final int[] getShotSpin() {
		int[] scores = new int[playerCount];
		for (int i = 0; i < playerCount; i++) {
			scores[i] = slots[i].confirmed;
		}
		return scores;
	}

	/**
	 * Builds a two-player root with the sign bit set and priority 0. Slot 1 gets control mode 1,
	 * so placePiece lets ShotPlanner play for it. The node is returned, not activated, so callers
	 * pass it to setActiveGroup.
	 */
	public static final EventNode createMatch() {
		EventNode node = new EventNode(2);
		node.flags = Integer.MIN_VALUE;
		setTopBits(0);
		setSlotCount(2);
		setMistakes(0, 0);
		setMistakes(1, 1);
		setLevel(0, 0);
		setLevel(1, 1);
		SceneNode.resetBoard();
		for (int i = 0; i < 2; i++) {
			SceneNode.setRackCount(i, 1);
			SceneNode.setOverlayValueOff(i, 0);
			SceneNode.setSlotWidth(i, 0);
		}
		startSlots();
		return node;
	}

	/**
	 * Sets priority 1 and comboCount 1. Only second ends up stored, as slot 1's level; first
	 * serves to exclude a value.
	 */
	public static final EventNode createGroup(int first, int second) {
		EventNode node = new EventNode(2);
		node.flags = Integer.MIN_VALUE;
		setTopBits(1);
		comboCount = 1;
		// A -1 argument is replaced by FixedMath.randomInt(10, false). The loop below then redraws
		// second until it differs from first and is done; after initDone six entries are done, so
		// one other than first always exists.
		if (first == -1) {
			first = FixedMath.randomInt(10, false);
		}
		if (second == -1) {
			second = FixedMath.randomInt(10, false);
		}
		// pick a done entry that differs from the first one
		for (; first == second || !done[second]; second = FixedMath.randomInt(10, false)) {
		}
		for (int i = 0; i < 2; i++) {
			SceneNode.setRackCount(i, 1);
			SceneNode.setOverlayValueOff(i, 0);
			SceneNode.setSlotWidth(i, 0);
		}
		setLevel(1, second);
		SceneNode.resetBoard();
		return node;
	}

	/**
	 * The hint node carries 0x40000000, the flag getHintNode and getMatchWinner look for, and its
	 * field 0 starts at -1.
	 */
	public static final EventNode createMatchEvent(int level, int combo) {
		EventNode node = new EventNode(2);
		node.flags = 1073741824;
		node.setValue(0, -1);
		setLevel(1, level);
		startSlots();
		comboCount = combo;
		return node;
	}

	/**
	 * The lag node; 0x8000000 is the flag getActiveUnit, hasNoUnits and getLagWinner look for.
	 */
	public static final EventNode getIntroNode() {
		EventNode node = new EventNode(2);
		node.flags = 134217728;
		node.setValue(0, -1);
		return node;
	}

	/**
	 * 269484032 is 0x10100000; its 0x10000000 bit is what getShotEvent finds, and field 0 holds
	 * value.
	 */
	public static final EventNode getTurnEvent(int value) {
		EventNode node = new EventNode(2);
		node.flags = 269484032;
		node.setValue(0, value);
		return node;
	}

	/**
	 * Clears bit 25 and the board, records player in currentPlayer and re-racks with
	 * setupFormation mode 2. It returns the node flagged 0x20000000, the one getMiddleNode finds.
	 */
	public static final EventNode getResultNode(int player) {
		clearBit25();
		SceneNode.clearBoard();
		EventNode node = new EventNode(2);
		node.flags = 536870912;
		currentPlayer = player;
		node.setValue(0, -1);
		setupFormation(BilliardsScene.sprites, 2, false);
		return node;
	}

	/**
	 * Allocates the 80 pooled nodes once; later calls only empty the pool, so the next shot
	 * overwrites the old nodes.
	 */
	public static final void resetShot() {
		if (groups == null) {
			groups = new EventNode[80];
			for (int i = 0; i < 80; i++) {
				groups[i] = new EventNode(1);
			}
		}
		groupCount = 0;
	}

	/**
	 * Rotates the removed node to the end of the live part. With A, B, C, D live and index 1, the
	 * pool becomes A, C, D, B and groupCount drops to 3, so every index above index moves down by
	 * one.
	 */
	private static void demoteUnit(int index) {
		EventNode tmp = groups[index];
		for (; index < groupCount - 1; index++) {
			groups[index] = groups[index + 1];
		}
		groups[groupCount - 1] = tmp;
		groupCount--;
	}
	/**
	 * When the pool is full, isUnitFull must first free a node of code up to code; if none is
	 * freed, the event is dropped and null returned. Otherwise the next pooled node is overwritten
	 * with the new values.
	 */
	private static EventNode addEvent(int flags,
			int what, int who, int value, int value2,
			int value3, int value4, int group1,
			int code, Point p) {

		if (groupCount >= 80
				&& !isUnitFull(code)) {
			return null;
		}
		groups[groupCount].set(1, flags, what,
				who, value, value2, value3, code, p);
		groupCount++;
		return groups[groupCount - 1];
	}

	public final void updateHints(int i) {
	}

	/**
	 * Counts events carrying 0x1000 whose flags pass matchesAny(filter); walking backward does not
	 * change the count.
	 */
	public static final int countVisibleGroups(
			int filter) {
		int count = 0;
		for (int i = groupCount - 1; i >= 0; i--) {
			EventNode unit = groups[i];
			if ((unit.flags & 0x1000) != 0
					&& unit.matchesAny(filter)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Frees one node: it tries code 0 first, then 1, and so on up to mask, removing the earliest
	 * node of that code with no child. A pocket event (code 2) can evict a later ball contact
	 * (code 0) or a rail contact (code 1), while a rail contact can evict only codes 0 and 1.
	 */
	private static boolean isUnitFull(int mask) {
		boolean removed = false;

		for (int i = 0; !removed && i <= mask; i++) {
			for (int j = 0; j < groupCount; j++) {
				if (groups[j].code == i
						&& groups[j].child == null) {
					demoteUnit(j);
					removed = true;
					break;
				}
			}
		}
		return removed;
	}

	// values above 32767 encode negative numbers
	public static int[] decodeIntArray(int start,
			String str) {
		// The character at start holds the count, and the values follow it. A char of 32768
		// becomes 32767 − 32768 = −1, and 65535 becomes −32768.
		int size = str.charAt(start);
		int[] arr = new int[size];
		for (int i = 0; i < size; i++) {
			int c = str.charAt(++start);
			if (c > 32767) {
				c = 32767 - c;
			}
			arr[i] = c;
		}
		return arr;
	}

	/**
	 * Returns the first index from start on with every bit of flags set, no bit of excludedFlags set and
	 * the field equal to value, or -1.
	 */
	private static int findMatchingGroup(int flags,
			int excludedFlags, int start, int field, int value) {
		for (; start < groupCount; start++) {
			if (groups[start].hasAllFlags(flags)
					&& (groups[start].flags & excludedFlags) == 0
					&& groups[start].getValue(field) == value) {
				return start;
			}
		}
		return -1;
	}

	/**
	 * Works like findMatchingGroup without the value test.
	 */
	private static int findUnitSlot(int flags,
			int excludedFlags, int start) {
		for (; start < groupCount; start++) {
			if (groups[start].hasAllFlags(flags)
					&& (groups[start].flags & excludedFlags) == 0) {
				return start;
			}
		}
		return -1;
	}

	/**
	 * Counts matches instead of returning the first, with the same flag rules as findUnitSlot.
	 */
	private static int computeCost(int flags,
			int excludedFlags, int start) {
		int count = 0;
		for (; start < groupCount; start++) {
			if (groups[start].hasAllFlags(flags)
					&& (groups[start].flags & excludedFlags) == 0) {
				count++;
			}
		}
		return count;
	}

	private static final int findTableValue(int key) {
		for (int i = 0; i < ROW_TABLES.length; i++) {
			if (ROW_TABLES[i][0] == key) {
				return ROW_TABLES[i][1];
			}
		}
		return -1;
	}

	/**
	 * Returns -1 for a key not in column 0. The constructor, isActionAllowed, computeScore and
	 * setPendingState index BLOCK_DEFS with the result directly.
	 */
	private static int findTableIndex(int key) {
		for (int i = 0; i < ItemTable.BLOCK_DEFS.length; i++) {
			if (ItemTable.BLOCK_DEFS[i][0] == key) {
				return i;
			}
		}
		return -1;
	}

    /**
     * Returns bits 29 to 31 as 0 to 7; the unsigned shift keeps the sign bit from spreading, so
     * 0x40000000 gives 2 and 0xe0000000 gives 7. A stateFlags of -1 stands for the current word.
     */
    public static final int decodePriority(int stateFlags) {
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        stateFlags &= 0xe0000000;
        stateFlags >>>= 29;
        return stateFlags;
    }

    /**
     * Returns bits 26 to 28, so 0x08000000 gives 2. setupFormation and activateTarget treat kind 0
     * as the 10-ball set and any other kind as 16.
     */
    public static final int decodeKind(int stateFlags) {
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        stateFlags &= 0x1c000000;
        stateFlags >>>= 26;
        return stateFlags;
    }

    // Packs the kind (stored plus one) into the top byte, followed by three slot values.
    private static final int packCode(int kind, int slot2, int slot1, int slot0) {
        // packCode(44, 9, 0, 0) = 45 << 24 | 9 << 16 = 0x2D090000. Each slot value must stay below
        // 256 or it overlaps the byte above, and a kind of -1 leaves the top byte 0.
        int result = 0;
        kind++;
        result |= (kind << 24);
        result |= (slot2 << 16);
        result |= (slot1 << 8);
        result |= slot0;
        return result;
    }

    /**
     * These test bits 21 and 22 (0x600000): 0x400000 alone is mode B, 0x200000 alone is mode A,
     * and both together are an open table (isTableOpen).
     */
    public static final boolean isModeB(int stateFlags) {
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        return ((stateFlags & 0x600000) == 4194304);
    }

    public static final boolean isModeA(int stateFlags) {
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        return ((stateFlags & 0x600000) == 2097152);
    }

    /**
     * isLinked tests bit 25 and isMarked tests bit 23.
     */
    public static final boolean isLinked(int stateFlags) {
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        return ((stateFlags & 0x2000000) == 33554432);
    }

    public static final boolean isMarked(int stateFlags) {
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        return ((stateFlags & 0x800000) == 8388608);
    }

    public static final boolean isTableOpen(int stateFlags) {
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        if ((stateFlags & 0x600000) != 6291456) {
            return false;
        }
        return true;
    }

    /**
     * bit must be 0 to 31. For ball numbers 1 to 15 it reads that ball's bit, so testBit(9, -1)
     * reads 0x200 of the current word.
     */
    public static final boolean testBit(int bit, int stateFlags) {
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        if ((stateFlags & (1 << bit)) == 0) {
            return false;
        }
        return true;
    }

    /**
     * A negative text id from resolveTextId becomes 0, and the flags are ORed above it. Readers
     * take the low 16 bits as the text id and the bits above as flags.
     */
    private static final int combineLevel(int level, int flags) {
        int result = SceneNode.resolveTextId(level);
        if (result < 0) {
            result = 0;
        }
        return (result | flags);
    }

    /**
     * Replaces bits 21 to 23 with flags, then resets the ball bits to match. 0x200000 sets bits 1
     * to 7 and clears 8 to 15, and 0x400000 sets 9 to 15 and clears 1 to 8. 0x800000 keeps only
     * bit 8 and restores the previous group bits, while anything else, such as the open 0x600000,
     * sets 1 to 7 and 9 to 15 and clears 8. flags should hold only bits 21 to 23, since it is ORed
     * in whole.
     */
    public static final void setState(int flags) {
        // The old group bits are kept for the 0x800000 case, which puts them back.
        int flag = (stateFlags2 & 0xe00000);
        stateFlags2 &= ~0xe00000;
        stateFlags2 |= flags;
        if ((stateFlags2 & 0xe00000) == 2097152) {
            stateFlags2 &= ~0xff00;
            stateFlags2 |= 0xfe;
        } else if ((stateFlags2 & 0xe00000) == 4194304) {
            stateFlags2 &= ~0x1fe;
            stateFlags2 |= 0xfe00;
        } else if ((stateFlags2 & 0xe00000) == 8388608) {
            stateFlags2 &= ~0xfefe;
            stateFlags2 |= 0x100;
            stateFlags2 |= flag;
        } else {
            stateFlags2 &= ~0x100;
            stateFlags2 |= 0xfe;
            stateFlags2 |= 0xfe00;
        }
    }

    /**
     * Switches to the other group. With current bits 0x200000, num is 0xc00000, which isModeB
     * matches, so group B is set and mask 0xfe00 checks balls 9 to 15. With 0x400000, num is
     * 0xa00000, giving group A and mask 0xfe. If flags has none of the mask's bits,
     * setState(0x800000) follows and num is ORed back in. On an open table num is 0x800000 and
     * only bit 8 is tested.
     */
    public static final void updateState(int flags) {
        int mask = 256;
        int num = (stateFlags2 ^ 0xe00000) & 0xe00000;
        if (isModeA(num)) {
            setState(2097152);
            mask = 254;
        } else if (isModeB(num)) {
            mask = 65024;
            setState(4194304);
        }
        if ((flags & mask) == 0) {
            setState(8388608);
            stateFlags2 |= num;
        }
    }

    /**
     * Walks the pool from queueCursor and stops at the first event whose getValue2() exceeds time,
     * so no later event is reached until every one before it is due. Contact events (0x1000)
     * carrying any of bits 0 to 4, and pocket events without 0x10000, go to
     * MatchScreen.awardPoints; in mode 5 the pocketed ball also leaves the tray.
     */
    public static final void processQueue(int time) {
        while (true) {
            EventNode q = groupAt(queueCursor);
            if (q == null) {
                break;
            }
            if (q.getValue2() > time) {
                break;
            }
            int flags = q.flags;
            if ((flags & 0x1000) != 0) {
                if ((flags & 0x1f) != 0) {
                    MatchScreen.awardPoints(q);
                }
            }
            if ((flags & 0x8000) != 0) {
                if ((flags & 0x10000) == 0) {
                    MatchScreen.awardPoints(q);
                    if (MatchScreen.mode == 5) {
                        BallTray.clearBall(q.getBallNumber());
                    }
                }
            }
            queueCursor++;
        }
    }

    // processQueue starts again from the first event of the shot
    public static final void clearPockets() {
        queueCursor = 0;
    }

    /**
     * Also moves lastIndex one past count while count is below 3.
     */
    public static final void markDone(int index) {
        done[index] = true;
        if (count < 3) {
            lastIndex = count + 1;
        }
    }

    /**
     * Speeds above 1 are clamped to 1 before being stored in field 0 of the node flagged 0x300000.
     */
    public static final void setSpeed(int speed) {
        if (speed > 1) {
            speed = 1;
        }
        activeGroup.setOrPropagate(3145728, 0, speed);
    }

    /**
     * Writes field 1 + shiftX of the lag node. getScore reads field 1 + slot of the same node, so
     * slots 0 and 1 use fields 1 and 2.
     */
    public static final void setPlacement(int shiftX, int shiftY) {
        activeGroup.setOrPropagate(134217728, 1 + shiftX, shiftY);
    }

    public static final int getScore(int slot) {
        return activeGroup.getValueFor(134217728, 1 + slot);
    }

    public static final ScoreTracker getCurrentSlot() {
        return slots[shooter];
    }

    /**
     * Returns the current ladder opponent, or -1 after resetSlotOrder, when every entry is -1.
     */
    public static final int getCurrentHistory() {
        return slotOrder[cursor];
    }

    public final int resolveFlag(int value) {
        return value;
    }

    public final int getBonus() {
        return 0;
    }

    /**
     * Turns a selection into a packed result. The action runs only for a key mapped to 12 or 14,
     * on an item whose opFlags carry 0x20000000 or 0x40000000, that canActOn allows, and when
     * pushOnly is false. Bit 0x1000000 is always added, so the result is never 0. Item 3 (kind 38)
     * during a ladder gives 0x50000026, then low byte 52, then 0x51000034.
     */
    public final int computeScore(int flags, int position, boolean pushOnly) {
        int mappedKey = remapKey(flags);

        int result = 0;
        if ((opFlags & 0x60000000) != 0 && (mappedKey == 14 || mappedKey == 12) && canActOn() && !pushOnly) {
            int kind;
            // Items 37 to 39 in priority 1 use kind 7 instead of their table kind.
            if (number != 38 && number != 37 && number != 39 || decodePriority(-1) != 1) {
                // The top byte of the third BLOCK_DEFS column stores kind plus one, as packCode
                // writes it, so 0 in that byte gives -1 and leaves result at 0. For example,
                // 0x03xxxxxx gives kind 2.
                kind = (ItemTable.BLOCK_DEFS[findTableIndex(number)][2] >> 24 & 0xff) - 1;
            } else {
                kind = 7;
            }

            if (kind != -1) {
                // Kind bit 0x40 marks a plain sign-bit result: the bit is removed and the sign bit
                // set. Other kinds get 0x10000000 and 0x40000000 added around the kind in the low
                // byte.
                if ((kind & 0x40) != 0) {
                    result = kind & ~0x40;
                    result |= Integer.MIN_VALUE;
                } else {
                    result = kind | 0x10000000 | 0x40000000;
                }
            }
            switch (number) {
                // Item 1 adds 0x2000000 and starts priority 1 at stage 2.
                case 1:
                    result |= 0x2000000;
                    setTopBits(1);
                    setStage(2);
                    break;
                // Item 3 starts a fresh two-player match; during a ladder the low byte becomes 52.
                case 3:
                    setTopBits(0);
                    setActiveGroup(createMatch());
                    if (ladderInProgress) {
                        result &= ~0xff;
                        result |= 52;
                    }
                    break;
                // Item 9 also starts a match, loads the level, and gives slot 0 the level item 97
                // kept in dropTimer.
                case 9:
                    setActiveGroup(createMatch());
                    MatchScreen.loadLevel();
                    setLevel(0, dropTimer);
                    break;
                case 10:
                    // Item 10 replaces the whole result with a sign-bit result carrying 0x12.
                    result = 0x80000012;
                    break;
                case 13:
                    autoPlay = (!autoPlay);
                    SaveStore.saveState();
                    break;
                // Toggles running and saves at once; items 13, 15 and 108 do the same for their
                // own flags.
                case 14:
                    running = (!running);
                    SaveStore.saveState();
                    break;
                // Turning debugView on also sets MatchScreen.aiActive and clears aiPending.
                case 15:
                    debugView = (!debugView);
                    if (debugView) {
                        MatchScreen.aiActive = true;
                        MatchScreen.aiPending = false;
                    }
                    SaveStore.saveState();
                    break;
                case 37:
                    // Items 37 to 39 set kind 1, 2 and 0. Under a grandparent item numbered 8, the
                    // low byte becomes 0x27.
                    setCueSide(1);
                    if (parent.parent.number == 8) {
                        result &= ~0xff;
                        result |= 0x27;
                    }
                    break;
                case 38:
                    setCueSide(2);
                    if (parent.parent.number == 8) {
                        result &= ~0xff;
                        result |= 0x27;
                    }
                    break;
                case 39:
                    setCueSide(0);
                    if (parent.parent.number == 8) {
                        result &= ~0xff;
                        result |= 0x27;
                    }
                    break;
                case 40:
                    // savedLanguage of -1 means no language has been chosen yet. The first pick is
                    // stored and saved; later picks only change the display index and return a
                    // plain sign-bit result.
                    if (savedLanguage == -1) {
                        if (index != WCP2010.language) {
                            SceneNode.resetGame();
                            MainCanvas.game.selectItem(GameField.mode, 51, true);
                            MainCanvas.game.selectItem(GameField.mode, 4, false);
                        } else {
                            result &= ~0xff;
                            result |= 0x04;
                            result |= 0x10000000;
                            result |= 0x40000000;
                        }
                        WCP2010.language = index;
                        savedLanguage = WCP2010.language;
                        SaveStore.saveState();
                    } else if (index != savedLanguage) {
                        WCP2010.language = index;
                        result = Integer.MIN_VALUE;
                    }
                    break;
                case 46:
                    // Item 46 gives slot 1 control mode 1, so placePiece plans its shots. Item 47
                    // sets both slots to 0, so it plans for neither.
                    setMistakes(0, 0);
                    setMistakes(1, 1);
                    break;
                case 47:
                    setMistakes(0, 0);
                    setMistakes(1, 0);
                    break;
                // Item 58 returns the fixed 0x11000000, dropping the kind bits.
                case 58:
                    result = 0x11000000;
                    break;
                // Item 63 falls through into 61 and 74, so it hands the piece to the other player
                // and also adds 0x11000000; item 62 only hands it over.
                case 63:
                    placePiece(shooter ^ 1);
                case 61:
                case 74:
                    result |= 0x11000000;
                    break;
                case 62:
                    placePiece(shooter ^ 1);
                    break;
                case 71:
                    // Selects high-score slot 1 + index. An empty slot turns the result into the
                    // sign-bit code 0x1a, as item 102 does for slot 0.
                    HighScores.selectSlot(1 + index, false);
                    if (HighScores.currentSlot.count <= 0) {
                        result = 0x8000001a;
                    }
                    break;
                // Items 79, 86 and 87 add 0x20000000, switch MainCanvas.mode to 13, 11 and 14, and
                // clear activeMask, so no commands are queued below.
                case 79:
                    result |= 0x20000000;
                    BilliardsScene.noneIndex = 0;
                    MainCanvas.mode = 13;
                    activeMask = 0;
                    break;
                case 86:
                    result |= 0x20000000;
                    MainCanvas.mode = 11;
                    activeMask = 0;
                    break;
                case 87:
                    result |= 0x20000000;
                    MainCanvas.mode = 14;
                    activeMask = 0;
                    break;
                case 88:
                    GameField.matchScreen.showMenu(25, null, null, -1, null);
                    break;
                case 95:
                    // Item 95 sets the low byte to 0x0d when slot 1 has control mode 1.
                    // createGroup(index, -1) then draws slot 1's level at random, excluding index.
                    if (getLives(1) == 1) {
                        result &= ~0xff;
                        result |= 0x0d;
                    }
                    endFrame = index;
                    // Falls through into 97 and 98, so a 95 pick also updates endFrame and
                    // panel item 0.
                    setActiveGroup(createGroup(index, -1));
                // Item 97 marks a ladder and keeps index in dropTimer. Items 95, 97 and 98 all end
                // by storing index in endFrame and as slot 0's level.
                case 97:
                    if (number == 97) {
                        ladderInProgress = true;
                        dropTimer = index;
                    }
                case 98:
                    endFrame = index;
                    setLevel(0, index);
                    break;
                case 96:
                    // Item 96 starts a match with slot 0's current level and index as slot 1's
                    // level. canActOn allows it only when index is done and differs from slot 0's
                    // level, so createGroup keeps index without redrawing.
                    setActiveGroup(createGroup(getLevel(0), index));
                    break;
                case 99:
                    frameCount = index;
                    break;
                case 102:
                    HighScores.selectSlot(0, false);
                    if (HighScores.currentSlot.count <= 0) {
                        result = 0x8000001a;
                    }
                    break;
                case 103:
                    counter2++;
                    SaveStore.saveState();
                    break;
                case 106:
                    autoPlay = true;
                    SaveStore.saveState();
                    break;
                case 107:
                    autoPlay = false;
                    SaveStore.saveState();
                    break;
                case 108:
                    dirty2 = (!dirty2);
                    SaveStore.saveState();
                    break;
                default:
                    break;
            }
            // Rows flagged 0x20000000 refresh the item through dismiss after the action.
            if ((opFlags & 0x20000000) != 0) {
                dismiss();
            }
            // The queued commands come from the third BLOCK_DEFS column, and 0x12000000 in the
            // result marks that some were queued.
            if (activeMask != 0) {
                result |= 0x12000000;
                MenuItem.queueCommands(activeMask);
            }
        }
        result |= 0x1000000;
        return result;
    }

    /**
     * Runs when the item is activated. Items 37 to 39 set the kind and re-rack, 95 to 98 store
     * index as a level, 55 starts challenge index, and 104 restores a saved position from the
     * current high-score slot.
     */
    public final void activateTarget() {
        switch (number) {
            case 37:
                setCueSide(1);
                setupFormation(BilliardsScene.sprites, 2, false);
                break;
            case 38:
                setCueSide(2);
                setupFormation(BilliardsScene.sprites, 2, false);
                break;
            case 39:
                setCueSide(0);
                setupFormation(BilliardsScene.sprites, 2, false);
                break;
            case 55: {
                int index = this.index;

                // Builds a one-player root in priority 2, so setupFormation lays out challenge
                // formation index instead of a rack. The kind from LEVEL_TABLE is written before
                // the layout reads it.
                EventNode node = new EventNode(2);
                node.flags = Integer.MIN_VALUE;
                setTopBits(2);
                loadSlots = 1;
                playerCount = 1;
                formation = index;
                slots[0].clearAll();
                slots[0].resetChain();
                SceneNode.resetHud();
                setCueSide(LEVEL_TABLE[index]);
                setActiveGroup(node);
                setupFormation(BilliardsScene.sprites, 2, false);
            }
            break;
            case 95:
            case 97:
            case 98:
                setLevel(0, index);
                break;
            case 96:
                setLevel(1, index);
                break;
            case 104: {
                setActiveGroup((EventNode) null);
                if (ballSnapshots == null) {
                    // Allocated with null entries; ScoreSlot.load fills all 16, also for a missing
                    // entry.
                    ballSnapshots = new CellSnapshot[16];
                }
                // A result of -1 leaves the flag word and balls untouched. Any other value becomes
                // the whole flag word, and the kind in the saved flags gives 16 balls, or 10 for
                // kind 0.
                int id = HighScores.currentSlot.load(index, ballSnapshots);
                if (id != -1) {
                    stateFlags2 = id;
                    MatchScreen.loadSnapshot(ballSnapshots, HighScores.currentSlot.readFlags(index), baseIndex);
                    int total;
                    if (decodeKind(HighScores.currentSlot.readFlags(index)) != 0) {
                        total = 16;
                    } else {
                        total = 10;
                    }
                    ballCount = total;
                }
            }
            break;
            default:
                break;
        }

        // Highlights the label; in a collidable menu, an item canActOn allows also gets secondary
        // pocket id 3.
        setFlagBits(1);
        if (((ScrollableMenu) parent).isCollidable()) {
            if (canActOn()) {
                setSecondaryPocketId(3);
            }
        }
    }

    /**
     * Builds or refreshes the item's visual by drawFlags: bit 2 a text label, bit 4 an empty label
     * that isInteractable fills, bit 8 an icon looked up in ROW_TABLES. Bit 128 starts the text
     * label at half the width instead of offsetX.
     */
    public final void setPendingState() {
        if ((drawFlags & 2) != 0) {
            if (label == null) {
                if ((drawFlags & 128) != 0) {
                    label = new TextInput(-1, 1, width >> 1, 0, width, height, anchor, false, false);
                } else {
                    label = new TextInput(-1, 1, offsetX, 0, width, height, anchor, false, false);
                }
                addChild(label, false, false);
            }

            int x = number, y = index;
            int type = 0;
            // The text id is the low 16 bits of column 1. Items 40, 57, 65, 71 and 99 add index to
            // reach a later text, and items 95 to 98 use 47 + 2 × index, so index 3 gives 53.
            // Items 72 and 104 use index as a high-score row.
            if (x != 104 && x != 72) {
                type = findTableIndex(x);
                type = ItemTable.BLOCK_DEFS[type][1] & 0xffff;
                switch (x) {
                    case 40:
                    case 57:
                    case 65:
                    case 71:
                    case 99:
                        type += y;
                        break;
                    case 95:
                    case 96:
                    case 97:
                    case 98:
                        type = 47 + y * 2;
                        break;
                    default:
                        break;
                }
            } else {
                type = y;
            }
            int[] args = new int[1];
            char[] text;
            switch (number) {
                // On/off items format their text with argument 15 when the flag is set and 16
                // otherwise.
                case 13:
                    args[0] = 16;
                    if (autoPlay) {
                        args[0] = 15;
                    }
                    text = SceneNode.formatString(type, args);
                    break;
                case 15:
                    args[0] = 16;
                    if (debugView) {
                        args[0] = 15;
                    }
                    text = SceneNode.formatString(type, args);
                    break;
                case 72:
                // High-score rows show rank, name and score, joined by single spaces.
                case 104: {
                    ScoreSlot slot = HighScores.currentSlot;
                    text = new String(new StringBuffer().append(Integer.toString(slot.ranks[type])).append(" ")
                            .append(slot.names[type]).append(" ").append(Integer.toString(slot.scores[type])).toString())
                            .toCharArray();
                }
                break;
                // Item 103 shows counter2, the count it increments when chosen.
                case 103:
                    args[0] = counter2;
                    text = SceneNode.formatString(type, args);
                    break;
                case 108:
                    args[0] = 16;
                    if (dirty2) {
                        args[0] = 15;
                    }
                    text = SceneNode.formatString(type, args);
                    break;
                default:
                    text = SceneNode.getStringChars(type);
                    break;
            }

            label.setText(text, false);
        } else if ((drawFlags & 4) != 0) {
            if (label == null) {
                label = new TextInput(-1, 1, 0, 0, width, height, 0, false, false);
                addChild(label, false, false);
            }
        } else if ((drawFlags & 8) != 0) {
            MenuScreen icon = new MenuScreen(findTableValue(number), width >> 1, height >> 1, width, height, 0x3, false, false);
            addChild(icon, false, false);
        }

        // Unless state flag 0x800000 is set, the item is brought to the top and gets flag 8192.
        if (!hasStateFlags(8388608)) {
            requestTop();
            setAeFlag(8192, true);
        }
    }

    /**
     * Sizes the item and always returns true. Image items 95 to 98 show slot 10 until their done
     * flag is set, then their own index. Text items take the text height, plus 5 for the progress
     * bar paintExtra draws.
     */
    public final boolean isInteractable() {
        if (!hasStateFlags(8388608)) {
            if ((drawFlags & 4) != 0) {
                switch (number) {
                    case 95:
                    case 96:
                    case 97:
                    case 98: {
                        int i = index;
                        if (!done[i]) {
                            label.setActiveSlot(0x20000000 | SceneNode.encodeIndex(10, true), 0, 0);
                            break;
                        } else {
                            label.setActiveSlot(0x20000000 | SceneNode.encodeIndex(index, true), 0, 0);
                            break;
                        }
                    }
                    default:
                        break;
                }

                width = label.width;
                height = label.height;
            } else if ((drawFlags & 8) == 0) {
                height = label.getTextExtent();
                if ((opFlags & 0x10000000) != 0) {
                    height += 5;
                    initProgress();
                    return true;
                }
            }
        }

        return true;
    }

    /**
     * Items 57, 65 and 104 never act, and 40 acts unless index is the saved language. Item 96
     * needs a done index other than slot 0's level, while 95, 97 and 98 need index done, so index
     * must be 0 to 9 for these checks.
     */
    private boolean canActOn() {
        switch (number) {
            case 57:
            case 65:
            case 104:
                return false;
            case 40:
                if (savedLanguage == index) {
                    return false;
                } else {
                    return true;
                }
            case 96: {
                int i = index;
                if (done[i] && getLevel(0) != index) {
                    return true;
                } else {
                    return false;
                }
            }
            case 95:
            case 97:
            case 98: {
                int i = index;
                return done[i];
            }
            default:
                return true;
        }
    }

    /**
     * Copies each ball's position, velocity, flags and three extra values. It then remembers the
     * flag word and the shooter's level, which activateTarget later passes to
     * MatchScreen.loadSnapshot.
     */
    public static final void saveSnapshots(Ball[] balls) {
        if (ballSnapshots == null) {
            ballSnapshots = new CellSnapshot[16];
            for (int i = 0; i < 16; i++) {
                ballSnapshots[i] = new CellSnapshot(i);
            }
        }
        // Only the first ballCount balls are copied, so that count must not exceed 16 or the
        // length of balls.
        for (int i = 0; i < ballCount; i++) {
            ballSnapshots[i].first.set(balls[i].position);
            ballSnapshots[i].second.set(balls[i].velocity);
            ballSnapshots[i].flags = balls[i].flags;
            ballSnapshots[i].rowIndex = balls[i].velX;
            ballSnapshots[i].colIndex = balls[i].velY;
            ballSnapshots[i].tag = balls[i].spin;
        }
        snapshotFlags = stateFlags2;
        baseIndex = getCurrentSlot().level;
    }

    /**
     * Copies the values of snapshots back into balls and clears each targetIndex. It runs only
     * once ballSnapshots exists, although it reads the snapshots argument.
     */
    public static final void restoreSnapshots(Ball[] balls, CellSnapshot[] snapshots) {
        if (ballSnapshots != null) {
            for (int i = 0; i < ballCount; i++) {
                balls[i].position.set(snapshots[i].first);
                balls[i].setVelocity(snapshots[i].second);
                balls[i].flags = snapshots[i].flags;
                balls[i].velX = snapshots[i].rowIndex;
                balls[i].velY = snapshots[i].colIndex;
                balls[i].spin = snapshots[i].tag;
                balls[i].targetIndex = -1;
            }
        }
    }

    public static final void clampView(Ball ball) {
        Point point = new Point();
        point.set(ball.position);
        // In play phase 0 the upper y limit is −halfLength / 2 − 1000. With halfLength 28000 that
        // is −15000, keeping the ball on the negative-y side; otherwise the limit is halfLength −
        // 128.
        int limit = MatchScreen.playPhase == 0 ? -(halfLength >> 1) - 1000 : (halfLength - 128);
        int x = point.x;
        int y = point.y;

        // The ball is kept 128 units inside the edges. y is bounded with halfLength and x with
        // halfWidth, and the upper y limit depends on the view mode.
        if (y < -halfLength + 128) {
            point.y = -halfLength + 128;
        } else if (y > limit) {
            point.y = limit;
        }

        if (x > halfWidth - 128) {
            point.x = halfWidth - 128;
        } else if (x < -halfWidth + 128) {
            point.x = -halfWidth + 128;
        }

        ball.moveTo(point);
    }

    public static final void placePiece(int type) {
        EventNode q = getShotEvent();
        if (q == null) {
            // Without a shot event, one is created with flags 0x10100000 for type, or for the
            // shooter when type is -1, and linked after the root.
            if (type == -1) {
                type = shooter;
            }
            q = new EventNode(2);
            q.set(0x2, 269484032, type, 0, 0, 0, 0, 0, null);
            activeGroup.getRoot().setNext(q);
        } else {
            // Sets bit 20 and clears bits 21-23. tickIdle does the reverse, with bit 21 set
            // instead.
            q.addFlags(1048576);
            q.clearFlag(2097152);
            q.clearFlag(12582912);
            q.resetTags();

            // A type of -1 hands the turn to the other player (shooter ^ 1) only after an
            // ended turn, and only when there is more than one player.
            if (type == -1) {
                if (hasFlag524288()) {
                    getCurrentSlot().endChain();
                    if (playerCount > 1) {
                        SceneNode.stopMeter(shooter);
                        q.setValue(0, shooter ^ 1);
                    }
                }
            } else {
                q.setValue(0, type);
            }

            // The current slot's chain restarts. If that slot has control mode 1, ShotPlanner
            // searches a shot, or only adjusts the aim in play phase 2 or while the root carries
            // 0x40000, using two table values of the slot's level.
            getCurrentSlot().resetChain();
            if (getControlMode() == 1) {
                if (MatchScreen.playPhase != 2 && !hasFlag262144()) {
                    ShotPlanner.searchShot(stateFlags2, decodePriority(-1), ScoreTracker.tableValue(slots[shooter].level, 1), ScoreTracker.tableValue(slots[shooter].level, 0));
                } else {
                    ShotPlanner.adjustAim(stateFlags2, decodePriority(-1), ScoreTracker.tableValue(slots[shooter].level, 1), ScoreTracker.tableValue(slots[shooter].level, 0));
                }
            }
        }
    }

    /**
     * Works like placePiece without a turn change: a new shot event gets 0x10200000, and an
     * existing one gets bit 21 instead of bit 20.
     */
    public static final void tickIdle() {
        EventNode q = getShotEvent();
        if (q == null) {
            q = new EventNode(2);
            q.set(0x2, 270532608, 0, 0, 0, 0, 0, 0, null);
            activeGroup.getRoot().setNext(q);
        } else {
            q.addFlags(2097152);
            q.clearFlag(1048576);
            q.clearFlag(12582912);
            q.resetTags();
        }
    }

    /**
     * Moves to the next ladder opponent. After the sixth, a match winner of 0 clears the break
     * flag 0x40000 on the shot event, sets 0x200000 on the root and updates the meter; the ladder
     * order is then reset.
     */
    public static final void finishFrame() {
        cursor++;
        if (cursor == TABLE_LENGTH) {
            if (getMatchWinner() == 0) {
                getShotEvent().clearFlag(262144);
                activeGroup.addFlags(2097152);
                MainCanvas.game.setMeterValue(getLevel(1), 1);
            }
            resetSlotOrder();
            BilliardsScene.clearPendingShot();
        }
    }

    /**
     * Writes value into the result node, and any value but -1 triggers it. A value of 0 in
     * priority 0, with slot 1 at score 0, also sets meter 10.
     */
    public static final void setTopIndex(int value) {
        EventNode q = getMiddleNode();
        if (q != null) {
            q.setValue(0, value);
            if (value != -1) {
                getMiddleNode().trigger();
            }
            if (value == 0 && decodePriority(-1) == 0) {
                if (slots[1].score == 0) {
                    MainCanvas.game.setMeterValue(10, 0);
                }
            }
        }
    }

    /**
     * Does the same for the lag node: value -1 is stored without triggering.
     */
    public static final void declareWinner(int value) {
        EventNode q = getActiveUnit();
        if (q != null) {
            q.setValue(0, value);
            if (value != -1) {
                q.trigger();
            }
        }
    }

    public static final void setOverlay(int value) {
        EventNode q = getHintNode();
        if (q != null) {
            q.setValue(0, value);
        }
    }

    /**
     * drawFlags bit 1 keeps the label from being highlighted.
     */
    private void setFlagBits(int value) {
        if ((label != null) && ((drawFlags & 1) == 0)) {
            label.highlight = value;
        }
    }

    /**
     * The shot event must exist. It is marked 0x80000 only when more than one player is in the
     * game.
     */
    public static void endTurn() {
        if (playerCount > 1) {
            getShotEvent().addFlags(524288);
        }
    }

    public static final EventNode getHintNode() {
        return activeGroup != null ? activeGroup.findFlagged(1073741824) : null;
    }

    /**
     * getShotEvent, getMiddleNode, getHintNode and getRootNode return null when there is no root,
     * unlike the direct flag readers above.
     */
    public static final EventNode getShotEvent() {
        return activeGroup != null ? activeGroup.findFlagged(268435456) : null;
    }

    public static final EventNode getMiddleNode() {
        return activeGroup != null ? activeGroup.findFlagged(536870912) : null;
    }

    public static final EventNode getRootNode() {
        return activeGroup != null ? activeGroup.getResolved() : null;
    }

    public static EventNode groupAt(int index) {
        if ((index >= groupCount) || (index < 0)) {
            return null;
        }
        return groups[index];
    }

    /**
     * Counts rail events (0x5000) from the first ball contact (0x3000) on. With pool events rail,
     * contact, rail, rail it returns 2, and with no contact it returns 0.
     */
    public static int getRailCount() {
        int idx = -1;
        for (int i = 0; i < groupCount; i++) {
            if (groups[i].hasAllFlags(12288)) {
                idx = i;
                break;
            }
        }
        if (idx != -1) {
            int count = 0;
            for (int i = idx; i < groupCount; i++) {
                if (groups[i].hasAllFlags(20480)) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Collects one bit per ball from pocket events lacking 0x10000, so balls 3 and 9 give 0x208.
     */
    public static final int getPottedMask() {
        int offset = 0;
        int result = 0;
        while (offset > -1) {
            offset = findUnitSlot(0x8000, 0x10000, offset);
            if (offset != -1) {
                result |= (1 << groups[offset].getValue(0));
                offset++;
            }
        }
        return result;
    }

    /**
     * Returns otherValue(0) of the first event carrying 8192, or -1 when there is none.
     */
    public static final int getPendingValue() {
        int idx = findUnitSlot(8192, 0, 0);
        return idx != -1 ? groups[idx].otherValue(0) : -1;
    }

    // The shot's first ball contact (0x3000) carries 2048 when the shooter may not hit that ball first.
    public static boolean isBadFirstContact() {
        return findUnitSlot(14336, 0, 0) != -1;
    }


    public static final void respotBall(Ball ball) {
        switch (decodeKind(-1)) {
            case 0:
            case 1:
            case 2:
                {
                    // Only kinds 0 to 2 respot. The 0xe bits that setupFormation puts on balls
                    // kept off the table are cleared first.
                    ball.flags &= ~0xe;
                    ball.setPosition(0, halfLength * 2 / 3, -1000);
                    ball.setMotion(0, 0);
                    BallTray.markPocketed(ball.slot);
                    // An object ball goes on the spot at two-thirds of halfLength and moves up in
                    // steps of 3000 until MatchScreen.isClearAt accepts it. Past halfLength − 2070
                    // it returns to the spot and moves down instead.
                    if (ball.slot != 0) {
                        int direction = 1;
                        // move along the table until the spot is free
                        while (!MatchScreen.isClearAt(ball)) {
                            ball.position.y += 3000 * direction;
                            if (ball.position.y > halfLength - 2070) {
                                ball.position.y = halfLength * 2 / 3;
                                direction = -1;
                            }
                        }
                        break;
                    }
                    // The cue ball gets y cellStates[1] and a random x whose sign follows its
                    // parity: an even 2400 becomes −2400, while an odd 2401 stays.
                    int offsetX = FixedMath.randomInt(halfWidth, true);
                    if ((offsetX & 1) == 0) {
                        offsetX = -offsetX;
                    }
                    ball.setPosition(offsetX, cellStates[1], -1000);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Only the first ball contact of the shot, before any 0x3000 event exists, gets code 2 and is
     * checked. The ball that is not the cue, or ball when neither is, must have its bit set in
     * stateFlags2, or the event gets 2048. Later contacts get code 0, the first code isUnitFull
     * evicts.
     */
    public static void recordBallContact(int ball, int other, int force, Point at, int extra1, int extra2) {
        int sideFlag = 0;
        int kind = 2;
        if (computeCost(12288, 0, 0) <= 0) {
            int firstHit;
            if (ball == 0) {
                firstHit = other;
            } else {
                firstHit = ball;
            }
            if (!testBit(firstHit, -1)) {
                sideFlag = 2048;
            }
        } else {
            kind = 0;
        }
        addEvent(0x3000 | sideFlag, ball, other, force, 0 * 1, 0 * 1, 0, 0, kind, at);
    }

    /**
     * A rail hit is normally 0x5000. It becomes 0x25000 when the ball has an earlier rail event,
     * has not been pocketed, and lies within 5000 of the corner named by that event's getValue1().
     */
    public static void recordRailContact(int rail, int ball, int force, Point at, int extra) {
        int flags = 20480;
        EventNode lastContact;
        if (findLastContact(ball) != -1) {
            lastContact = groupAt(findLastContact(ball));
        } else {
            lastContact = null;
        }
        if (lastContact != null && findGroupWith(0, ball) == -1
                && BilliardsScene.bodies[ball].isNear(5000, BilliardsScene.corners[lastContact.getValue1()])) {
            flags = 0x5000 | 0x20000;
        }
        addEvent(flags, ball, rail, force, 0, 0, 0, 0, 1, at);
    }

    /**
     * Only items flagged 0x100000 get a bar. It searches the parent for the first type-2
     * ScrollableMenu numbered 33 or above and takes a table value of that menu's cursor and this
     * item's index, out of 100.
     */
    public final void initProgress() {
        if ((opFlags & 0x100000) != 0) {
            progressMax = 100;
            ScrollableMenu child = (ScrollableMenu) parent.findByNumber(2, 33);
            int childId = 33;
            for (; child == null; child = (ScrollableMenu) parent.findByNumber(2, childId)) {
                childId++;
            }
            progress = ScoreTracker.tableValue(child.cursor, index);
        }
    }

    /**
     * The bar starts one pixel inside the item below its text, is 5 pixels high and (width − 2) ×
     * progress / progressMax wide, so 50 of 100 on a 102-pixel item gives 50.
     */
    public final void paintExtra(Graphics graphics, int offsetX, int offsetY, boolean selected) {
        if ((MainCanvas.debugFlags & 0x40) != 0) {
            TextInput.drawFrame(graphics, screenX, screenY, width, height, 16719904);
        }
        if ((opFlags & 0x10000000) != 0) {
            int barWidth = (width - 2) * progress / progressMax;
            graphics.setColor(10168874);
            graphics.fillRect(screenX + 1, offsetY + label.getTextExtent() + 1, barWidth, 5);
        }
    }

    /**
     * Refreshes the item after a change: it releases what it held, rebuilds the text and size,
     * then redraws. label must exist, so the item needs drawFlags bit 2 or 4.
     */
    public final void dismiss() {
        // Item 13 (sound) starts the music, or the current track outside a type 4 parent, when
        // sound is on, and stops all sounds when it is off.
        switch (number) {
            case 13:
                if (autoPlay) {
                    if (parent.number == 4) {
                        SceneNode.startMusic();
                        break;
                    }
                    SceneNode.playSound(SceneNode.uiScale);
                    break;
                }
                SceneNode.stopAllSounds();
                break;
            default:
                break;
        }
        releaseAll();
        setPendingState();
        isInteractable();
        label.isInteractable();
        label.shadowOffset = 0;
        updateChildren(false);
        label.enterState(0);
        tryChangeState(true, depth);
    }

    // the newest rail event of the ball, or -1
    private static int findLastContact(int ball) {
        return findEventBackward(-5, ball, 16384);
    }

    // ball items (95 to 98) are indented by the ball radius, other items not at all
    public static final int getDefaultSize(int type) {
        switch (type) {
            case 95:
            case 96:
            case 97:
            case 98:
                return SceneNode.ballRadius;
            default:
                return 0;
        }
    }

    // 0x2000 marks an event between two balls, 0x4000 an event of a single ball
    private static int findEventBackward(int start, int ball, int mask) {
        if (start == -5) {
            start = groupCount;
        }
        while (start > -1) {
            int wanted = 0x1000 | mask;
            if (start >= groupCount || start == -5) {
                start = groupCount - 1;
            }
            int found;
            while (true) {
                found = start;
                if (found < 0) {
                    found = -1;
                    break;
                }
                // The & 0 test is always true, so only the required flags decide.
                if (groups[found].hasAllFlags(wanted) && (groups[found].flags & 0) == 0) {
                    break;
                }
                start = found - 1;
            }
            start = found - 1;
            if (found != -1 && ((groups[found].flags & 0x2000) == 0
                    ? (groups[found].flags & 0x4000) != 0 && ball == groups[found].getValue(0)
                    : ball == groups[found].getValue(0) || ball == groups[found].getValue(1))) {
                return found;
            }
        }
        return -1;
    }

    /**
     * Forward version of findEventBackward from index start; a start of groupCount or more,
     * including -5, returns -1.
     */
    public static final int findEvent(int start, int ball, int mask) {
        if (start == -5) {
            start = groupCount;
        }
        while (start > -1) {
            int found = findUnitSlot(0x1000 | mask, 0, start);
            if (found == -1) {
                break;
            }
            start = found + 1;
            if (found != -1 && ((groups[found].flags & 0x2000) != 0
                    ? ball == groups[found].getValue(0) || ball == groups[found].getValue(1)
                    : (groups[found].flags & 0x4000) != 0 && ball == groups[found].getValue(0))) {
                return found;
            }
        }
        return -1;
    }

    /**
     * Records a pocketed ball and marks the shot features that led to it. The event gets 1024 when
     * the ball's bit is set in stateFlags2 and 2048 otherwise, code 2, and values ball, pocket,
     * force, 0 and the chain length.
     */
    public static void recordPocket(int pocket, int ball, int force, Point at) {
        EventNode event = new EventNode(1);
        event.addFlags(32768);
        if (testBit(ball, -1)) {
            event.addFlags(1024);
        } else {
            event.addFlags(2048);
        }
        event.setCode(2);
        event.setData(at);
        event.setValue(0, ball);
        event.setValue(1, pocket);
        event.setValue(2, force);
        event.setValue(3, 0 * 1);
        // For object balls, rail events are filtered first, then the contacts before the pocket
        // are followed backward.
        if (ball != 0) {
            int index = groupCount - 1;
            int chainLength = 0;
            // drop earlier events of this ball whose group does not fit the pocket
            while (index >= 0) {
                // Each rail event of the ball whose rail is not among the three in
                // allowedGroups[pocket] is dropped. Demoting moves only later entries, so the walk
                // down from found − 1 still reaches every earlier one.
                int found = findEventBackward(index, ball, 16384);
                index = found - 1;
                if (found != -1) {
                    int group = getGroupValue(found);
                    int slot = 0;
                    while (true) {
                        int allowed;
                        if (slot < 3) {
                            // A -1 in allowedGroups never equals a rail value, so a middle pocket
                            // accepts two rails.
                            if (allowedGroups[pocket][slot] != group) {
                                slot++;
                                continue;
                            }
                            allowed = 1;
                        } else {
                            allowed = 0;
                        }
                        if (allowed == 0) {
                            demoteUnit(found);
                        }
                        break;
                    }
                }
            }
            // follow the chain of contacts back towards the cue ball
            int current = ball;
            int steps = 0;
            int cursor = groupCount - 1;
            // Takes at most five steps, each finding the newest earlier event of the ball being
            // followed. chainLength counts the events found, plus one for a cue contact.
            while (true) {
                int previous = current;
                if (cursor >= 0 && steps < 5) {
                    steps++;
                    int found = findEventBackward(cursor, previous, 0);
                    cursor = found - 1;
                    if (found == -1) {
                        current = previous;
                        continue;
                    }
                    chainLength++;
                    EventNode hit = groups[found];
                    if ((hit.flags & 0x4000) == 0) {
                        if ((hit.flags & 0x2000) == 0) {
                            current = previous;
                            continue;
                        }
                        // For a contact with another ball, current becomes that ball: value 0,
                        // unless value 0 is the pocketed ball itself.
                        if (found != -1) {
                            current = groups[found].getValue(0);
                            if (current == ball) {
                                current = groups[found].getValue(1);
                            }
                        } else {
                            current = -1;
                        }
                        // On object-on-object contact, if the pocketed ball has no earlier event,
                        // both events get bit 2, and the contact also gets 32 when the pocket
                        // event already had 2. Otherwise both get 16, and the contact gets 64 when
                        // the pocket event had 8. The walk stays on the same ball while it has
                        // earlier events.
                        if (current != 0 && ball != 0) {
                            if (findEventBackward(cursor, ball, 0) == -1) {
                                hit.addFlags(2);
                                if ((event.flags & 2) != 0) {
                                    hit.addFlags(32);
                                }
                                event.addFlags(2);
                            } else {
                                hit.addFlags(16);
                                if ((event.flags & 8) != 0) {
                                    hit.addFlags(64);
                                }
                                event.addFlags(16);
                            }
                            if (findEventBackward(cursor, previous, 0) != -1) {
                                current = previous;
                            }
                            continue;
                        }
                        // On contact with the cue ball, the cue's own newest earlier event ends
                        // the chain: a ball contact adds 8 and a rail hit adds 4 to both events.
                        int cueHit = findEventBackward(cursor, 0, 0);
                        if (cueHit != -1) {
                            chainLength++;
                            if ((groups[cueHit].flags & 0x4000) == 0) {
                                if ((groups[cueHit].flags & 0x2000) != 0) {
                                    groups[cueHit].addFlags(8);
                                    event.addFlags(8);
                                }
                            } else {
                                groups[cueHit].addFlags(4);
                                event.addFlags(4);
                            }
                        }
                    } else {
                        // A rail hit of an object ball adds bit 1 to both events; the walk
                        // continues only while that ball has earlier events.
                        if (previous != 0) {
                            hit.addFlags(1);
                            event.addFlags(1);
                        }
                        if (findEventBackward(cursor, previous, 0) != -1) {
                            current = previous;
                            continue;
                        }
                    }
                }
                // Reached after the cue contact, after a rail event with nothing before it, or
                // once steps or events run out.
                event.setValue(4, chainLength);
                break;
            }
        }
        // The new node replaces the pooled node at groupCount instead of reusing it. When the pool
        // is full, isUnitFull must free a node of code 2 or lower, or the event is not kept.
        if (groupCount < 80 || isUnitFull(event.code)) {
            groups[groupCount] = event;
            groupCount++;
        }
        // Outside mode 12, the shot event collects bits 0 to 4 of the pocket event, so
        // getShotEvent must find one.
        if (MatchScreen.mode != 12) {
            getShotEvent().addFlags(event.flags & 0x1f);
        }
    }

    /**
     * Sets up the balls for a new rack, a restored position or a challenge. In setupMode, bits 2
     * or 4 re-rack (4 forcing the rackOrder layout), 0x10 restores the saved position, and 1 takes
     * all counted balls off the table. Nothing happens while BilliardsScene.isEnabled2() is true
     * unless force is set.
     */
    public static final void setupFormation(Ball[] balls, int mode, boolean force) {
        MatchScreen.subState = 4;
        if (mode != -1) {
            setupMode = mode;
        }
        if (force || !BilliardsScene.isEnabled2()) {
            if ((setupMode & 6) != 0) {
                respotBall(balls[0]);
                balls[0].setMotion(0, 0);
                balls[0].setSpin(0, 0);
                balls[0].setWeight(1000);
                balls[0].setSprite(0);
                balls[0].flags = 0;
                Point point = new Point();
                int variant = decodeKind(-1);
                if (decodePriority(-1) == 2) {
                    variant = 1;
                }
                // Kinds other than 1 and 2 (priority 2 counts as kind 1) use rackOrder: balls 1 to
                // 9 are racked and 10 to 15 leave the table. Position 5 holds ball 9, which gets
                // group 1 and sprite 1 at x = 2070 × 1 − 1035 × 2 = 0, the centre of row 2.
                if (variant != 2 && variant != 1 || (setupMode & 4) != 0) {
                    for (int position = 1; position < 16; position++) {
                        int number = rackOrder[position - 1];
                        // Row 1 lies halfLength / 3 + 2070 × 222 / 256 = halfLength / 3 + 1795
                        // along the table; integer division rounds each step down.
                        if (number < 10) {
                            point.set(2070 * rackColumns[position - 1] - 1035 * rackRows[position - 1],
                                    halfLength / 3 + rackRows[position - 1] * 1035 * 2 * 222 / 256, -1000);
                            balls[number].moveTo(point);
                            balls[number].setMotion(0, 0);
                            balls[number].setWeight(1000);
                            balls[number].setSprite(number);
                            balls[number].flags = 0;
                            if (number == 9) {
                                balls[number].setGroup(1);
                                balls[number].setSprite(number - 8);
                            } else {
                                balls[number].setGroup(2);
                            }
                        } else {
                            balls[number].setPositionFull(0, 0, 5000);
                            balls[number].flags |= 0xe;
                            balls[number].setGroup(0);
                        }
                    }
                } else {
                    // Kinds 1 and 2 use altRackOrder for all 15 balls. Kind 2 draws stripes with
                    // sprite 1, balls below 8 with sprite 3 and ball 8 with sprite 8, all in group
                    // 0. Kind 1 draws each ball's own colour, with balls 1 to 8 in group 2 and 9
                    // to 15 in group 1.
                    for (int position = 1; position < 16; position++) {
                        int[] order = altRackOrder;
                        int slot = position - 1;
                        int number = order[slot];
                        int cell = slot;
                        point.set(2070 * rackColumns[cell] - 1035 * rackRows[cell],
                                halfLength / 3 + rackRows[cell] * 2070 * 222 / 256, -1000);
                        balls[number].moveTo(point);
                        balls[number].setMotion(0, 0);
                        balls[number].setWeight(1000);
                        balls[number].setGroup(0);
                        if (number != 8) {
                            if (number >= 8) {
                                if (variant != 2) {
                                    balls[number].setSprite(number - 8);
                                    balls[number].setGroup(1);
                                } else {
                                    balls[number].setSprite(1);
                                }
                            } else if (variant != 2) {
                                balls[number].setSprite(number);
                                balls[number].setGroup(2);
                            } else {
                                balls[number].setSprite(3);
                            }
                        } else if (variant != 2) {
                            balls[number].setSprite(number);
                            balls[number].setGroup(2);
                        } else {
                            balls[number].setSprite(8);
                            balls[number].setGroup(0);
                        }
                        balls[number].flags = 0;
                    }
                }
            }
            // Restore: the saved flag word returns, and each ball goes to its saved x and y on the
            // table, or off it (z 5000, flags 0xe) when deadFlags is set. MatchScreen.selectBall
            // gets the mask of placed balls, for example 0x209 for balls 0, 3 and 9.
            if ((setupMode & 0x10) != 0) {
                // restore the saved positions
                int activeMask = 0;
                stateFlags2 = savedStateFlags;
                for (int index = 0; index < 16; index++) {
                    int posX;
                    int posZ;
                    int posY;
                    if (!deadFlags[index]) {
                        posX = colorBuffer[index];
                        posZ = -1000;
                        activeMask |= 1 << index;
                        posY = cellTimers[index];
                        balls[index].flags = 0;
                        BilliardsScene.bodies[index].flags = 0;
                    } else {
                        posY = 0;
                        posZ = 5000;
                        balls[index].flags |= 0xe;
                        posX = 0;
                        BilliardsScene.bodies[index].flags |= 0xe;
                    }
                    balls[index].setPosition(posX, posY, posZ);
                }
                MatchScreen.selectBall(activeMask);
                if (decodeKind(-1) == 0) {
                    ballCount = 10;
                } else {
                    ballCount = 16;
                }
            } else if (decodeKind(-1) == 0) {
                setStage(1);
                MatchScreen.cueIndex = 1;
                ballCount = 10;
            } else {
                setState(6291456);
                ballCount = 16;
            }
            // Priorities 2 and 3 drop any pending shot; priority 2 then lays out challenge
            // formation instead of the rack.
            if (decodePriority(-1) == 2 || decodePriority(-1) == 3) {
                BilliardsScene.clearPendingShot();
                if (decodePriority(-1) == 2) {
                    Point point = new Point();
                    // Every ball first goes to z 5000. Each case puts its balls at z -1000, and
                    // those left at 5000 are taken off the table below.
                    for (int index = balls.length - 1; index >= 0; index--) {
                        balls[index].position.z = 5000;
                    }
                    switch (formation) {
                        case 0:
                            balls[0].setPosition(0, midLength, -1000);
                            balls[1].setPosition(-halfWidth + 2031, 0, -1000);
                            balls[2].setPosition(-halfWidth + 2031, -halfLength + 2031, -1000);
                            balls[3].setPosition(halfWidth - 2031, 0, -1000);
                            balls[4].setPosition(halfWidth - 2031, -halfLength + 2031, -1000);
                            balls[5].setPosition(-halfWidth + 2031, halfLength - 2031, -1000);
                            balls[6].setPosition(halfWidth - 2031, halfLength - 2031, -1000);
                            break;
                        case 1:
                            balls[0].setPosition(midWidth + 2070, -6210, -1000);
                            balls[2].setPosition(-halfWidth + 4140, -halfLength / 2, -1000);
                            balls[3].setPosition(0, 0, -1000);
                            balls[4].setPosition(-halfWidth + 4140, halfLength / 2, -1000);
                            // Challenge 1 also toggles bit 1 and sets bit 2 of the flag word.
                            stateFlags2 = stateFlags2 ^ 2 | 4;
                            break;
                        case 2:
                            balls[0].setPosition(halfWidth - 4062, halfLength - 4062, -1000);
                            balls[1].setPosition(halfWidth, -halfLength, -1000);
                            balls[2].setPosition(-midWidth, -midLength - 2031, -1000);
                            balls[3].setPosition(-midWidth, -midLength + 2031, -1000);
                            balls[4].setPosition(halfWidth - 4062, 0, -1000);
                            balls[5].setPosition(halfWidth - 2031, 0, -1000);
                            break;
                        case 3:
                            balls[0].setPosition(0, -midLength, -1000);
                            balls[1].setPosition(-halfWidth + 2031, 0, -1000);
                            balls[2].setPosition(halfWidth - 2031, 0, -1000);
                            balls[3].setPosition(-halfWidth + 2031, -halfLength + 2031, -1000);
                            balls[4].setPosition(-halfWidth + 2031, halfLength - 2031, -1000);
                            balls[5].setPosition(halfWidth - 2031, -halfLength + 2031, -1000);
                            balls[6].setPosition(halfWidth - 2031, halfLength - 2031, -1000);
                            balls[7].setPosition(0, midLength, -1000);
                            balls[8].setPosition(0, 0, -1000);
                            break;
                        case 4:
                            {
                                balls[0].setPosition(0, -midLength, -1000);
                                int position;
                                // Challenge 4 places balls 1 to 6 in rack positions 0 to 5 from
                                // halfLength / 2. The loop leaves position at 7, so balls 7 and 8
                                // are placed next.
                                for (position = 1; position < 7; position++) {
                                    point.set(2070 * rackColumns[position - 1] - 1035 * rackRows[position - 1],
                                            halfLength / 2 + rackRows[position - 1] * 2070 * 222 / 256, -1000);
                                    balls[position].moveTo(point);
                                }
                                balls[position].setPosition(0, halfLength - 4140, -1000);
                                balls[position + 1].setPosition(-halfWidth + 2031, halfLength - 2031, -1000);
                                break;
                            }
                        case 5:
                            balls[0].setPosition(halfWidth - 2031, halfLength - 4140, -1000);
                            balls[1].setPosition(0, -midLength + 1000, -1000);
                            balls[2].setPosition(-halfWidth + 2031, 0, -1000);
                            balls[3].setPosition(0, -midLength - 2070, -1000);
                            balls[4].setPosition(halfWidth - 2031, 4140, -1000);
                            balls[5].setPosition(0, midLength + 2070, -1000);
                            balls[6].setPosition(0, midLength - 1000, -1000);
                            balls[8].setPosition(-halfWidth + 2031, halfLength - 6210, -1000);
                            break;
                        case 6:
                            balls[0].setPosition(-halfWidth + 1035, -halfLength + 6210, -1000);
                            balls[1].setPosition(halfWidth - 1035, halfLength - 2070, -1000);
                            balls[2].setPosition(halfWidth - 3105, halfLength - 4140, -1000);
                            balls[3].setPosition(halfWidth - 5175, halfLength - 4140, -1000);
                            balls[4].setPosition(halfWidth - 5175, halfLength - 6210, -1000);
                            balls[5].setPosition(halfWidth - 7245, halfLength - 6210, -1000);
                            break;
                        case 7:
                            balls[0].setPosition(0, 0, -1000);
                            balls[1].setPosition(halfWidth - 2031, halfLength - 2031, -1000);
                            balls[2].setPosition(-halfWidth + 4140, halfLength - 4140, -1000);
                            balls[3].setPosition(-halfWidth + 2031, 0, -1000);
                            balls[4].setPosition(6210, -6210, -1000);
                            balls[5].setPosition(-6210, -6210, -1000);
                            balls[6].setPosition(-halfWidth + 2031, -halfLength + 2031, -1000);
                            balls[7].setPosition(halfWidth - 2031, -halfLength + 2031, -1000);
                            balls[8].setPosition(0, -midLength, -1000);
                            balls[9].setPosition(0, midLength, -1000);
                            balls[10].setPosition(halfWidth - 2031, 0, -1000);
                            // Challenges 7 and 10 start in group mode A, 8 in mode B, and 9 at
                            // stage 5.
                            setState(2097152);
                            break;
                        case 8:
                            balls[0].setPosition(0, halfLength - 4140, -1000);
                            balls[1].setPosition(-halfWidth + 4140, -halfLength + 4140, -1000);
                            balls[2].setPosition(halfWidth - 2031, -2070, -1000);
                            balls[3].setPosition(-halfWidth + 2031, -2070, -1000);
                            balls[4].setPosition(0, -halfLength + 2031, -1000);
                            balls[5].setPosition(halfWidth - 4140, -halfLength + 4140, -1000);
                            balls[8].setPosition(-halfWidth + 2070, halfLength - 2070, -1000);
                            balls[9].setPosition(halfWidth - 2070, halfLength - 2070, -1000);
                            balls[10].setPosition(-halfWidth + 1000, -halfLength + 1000, -1000);
                            balls[11].setPosition(0, 0, -1000);
                            balls[12].setPosition(halfWidth, -halfLength, -1000);
                            setState(4194304);
                            break;
                        case 9:
                            balls[0].setPosition(halfWidth - 2070, halfLength - midLength, -1000);
                            balls[5].setPosition(0, midLength + (midLength >> 1), -1000);
                            balls[6].setPosition(0, midLength - (midLength >> 1), -1000);
                            balls[7].setPosition(0, 0, -1000);
                            balls[8].setPosition(0, -midLength + (midLength >> 1), -1000);
                            balls[9].setPosition(0, -midLength - (midLength >> 1), -1000);
                            setStage(5);
                            break;
                        case 10:
                            {
                                balls[0].setPosition(-halfWidth + 2031, -midLength, -1000);
                                int position;
                                // Challenge 10 racks balls 1 to 9 in the diamond positions and
                                // ball 10 near the far end.
                                for (position = 1; position < 10; position++) {
                                    point.set(2070 * rackColumns[position - 1] - 1035 * rackRows[position - 1],
                                            halfLength / 3 + rackRows[position - 1] * 2070 * 222 / 256, -1000);
                                    balls[position].moveTo(point);
                                }
                                balls[position].setPosition(0, halfLength - 4140, -1000);
                                setState(2097152);
                                break;
                            }
                        case 11:
                            balls[0].setPosition(0, -midLength + 2070, -1000);
                            balls[1].setPosition(0, -halfLength + 4140, -1000);
                            balls[2].setPosition(midWidth, -midLength + 4140, -1000);
                            balls[3].setPosition(-midWidth, -midLength + 4140, -1000);
                            balls[4].setPosition(halfWidth - 2070, midLength, -1000);
                            balls[5].setPosition(-halfWidth + 2070, midLength, -1000);
                            balls[6].setPosition(0, halfLength - 4140, -1000);
                            break;
                        case 12:
                            balls[0].setPosition(0, -halfLength + 2031, -1000);
                            balls[1].setPosition(columnOffset, -midLength - spacing, -1000);
                            balls[2].setPosition(-columnOffset, -midLength - spacing, -1000);
                            balls[3].setPosition(columnOffset, -spacing, -1000);
                            balls[4].setPosition(-columnOffset, -spacing, -1000);
                            balls[5].setPosition(columnOffset, spacing, -1000);
                            balls[6].setPosition(-columnOffset, spacing, -1000);
                            balls[7].setPosition(columnOffset, midLength + spacing, -1000);
                            balls[8].setPosition(-columnOffset, midLength + spacing, -1000);
                            break;
                        case 13:
                            balls[0].setPosition(halfWidth - 4062, -halfLength + 2031 + 2070, -1000);
                            balls[1].setPosition(halfWidth - 2031, halfLength - 2031, -1000);
                            balls[2].setPosition(-halfWidth + 2031, -halfLength + 2031, -1000);
                            balls[3].setPosition(halfWidth - 2031, -halfLength + 2031, -1000);
                            balls[4].setPosition(-halfWidth + 2031, -midLength, -1000);
                            balls[5].setPosition(halfWidth - 4062, -halfLength + 2031, -1000);
                            balls[6].setPosition(halfWidth - 2031, -4140, -1000);
                            break;
                        case 14:
                            balls[0].setPosition(0, 0, -1000);
                            balls[1].setPosition(spacing, spacing, -1000);
                            balls[2].setPosition(-spacing, spacing, -1000);
                            balls[3].setPosition(spacing, -spacing, -1000);
                            balls[4].setPosition(-spacing, -spacing, -1000);
                            break;
                        default:
                            break;
                    }
                    boardWidth = 16;
                    // balls not placed by the formation stay off the table
                    for (int index = balls.length - 1; index >= 0; index--) {
                        if (balls[index].position.z > 0) {
                            balls[index].flags |= 0xe;
                        }
                    }
                    // Every challenge counts all 16 balls, so later loops over ballCount also
                    // cover the hidden ones.
                    ballCount = 16;
                    MatchScreen.chooseBall(-1);
                }
            }
            // Mode bit 1 takes the first ballCount balls off the table with flags 14, which is
            // 0xe.
            if ((setupMode & 1) != 0) {
                for (int index = 0; index < ballCount; index++) {
                    balls[index].setPositionFull(0, 0, 5000);
                    balls[index].flags = 14;
                }
            }
            // The scene, the tray and the shot planner are refreshed with the final ball count;
            // priority 3 then sets bit 24.
            MatchScreen.syncBalls();
            BallTray.resetAll();
            ShotPlanner.setup(ballCount, 6, BilliardsScene.corners, BilliardsScene.normals, BilliardsScene.sprites, 1000);
            if (decodePriority(-1) == 3) {
                stateFlags2 |= 0x1000000;
            }
        }
    }

    public static final void recordShot(Ball[] balls, int score, int[] counters, int[] totals, int value, EventNode lastEvent, int flags) {
        // Once the ladder's final is won (0x200000, set where finishFrame's wrap-up ends the
        // ladder), the saved turn is not offered to continue.
        ladderInProgress = (activeGroup.flags & 0x200000) == 0;
        // Only priority 0 saves the position. Each of 16 balls keeps its x and y and counts as off
        // the table when z is above −1000. The counters, totals, both scores, score, value and
        // flags are saved with it, and the store is written at once.
        if (decodePriority(-1) == 0) {
            int index = 0;
            while (true) {
                boolean removed = false;
                if (index >= 16) {
                    break;
                }
                if (balls[index].position.z > -1000) {
                    removed = true;
                }
                colorBuffer[index] = balls[index].position.x;
                cellTimers[index] = balls[index].position.y;
                deadFlags[index] = removed;
                index++;
            }
            pressCounts[0] = counters[0];
            pressCounts[1] = counters[1];
            scoreBuffer[0] = slots[0].score;
            scoreBuffer[1] = slots[1].score;
            keyStates[0] = totals[0];
            keyStates[1] = totals[1];
            gridSize = score;
            menuIndex = value;
            // newRandomGroup starts from lastEvent's flags, so lastEvent must not be null in
            // priority 0.
            newRandomGroup = lastEvent.flags;
            // 0x8000000 is set while the lag node exists; 0x40000 is set when none exists but
            // the break (0x40000) is still to be played.
            if (getActiveUnit() == null) {
                if (hasFlag262144()) {
                    newRandomGroup |= 0x40000;
                }
            } else {
                newRandomGroup |= 0x8000000;
            }
            savedStateFlags = flags;
            SaveStore.saveState();
            return;
        }
    }
}
