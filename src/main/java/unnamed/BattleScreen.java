package unnamed;

import com.ixtatec.wcp2010.WCP2010;

public final class BattleScreen extends SceneNode {
    private static final int[][] FRAME_SETS;
    private static final int[] RAW_A;
    private static final int[] RAW_B;
    private static final int[] RAW_C;
    public static final int[] TILE_INDEX;
    public static final int[][] ENTRY_TABLE;
    public static final int[][] SPEED_TABLE;
    public static final int[] EMPTY_INTS;
    public static final int[][] enabled;
    public static final int[] COLOR_TABLE;
    public static final int[] DELAY_TABLE;
    public static final int[] LEVEL_TABLE;
    public static final int[] SIZE_TABLE;
    public static final int TABLE_LENGTH;

    private static int boardWidth;

    private static int activeIndex2;

    private static ScoreTracker[] slots;

    private static int stateFlags2;

    private static int lineCount;

    private static EventNode[] groups;

    private static boolean[] done;

    private static EventNode activeGroup;

    private static int[] getSelected;

    private static int cursor;

    private static int dropTimer;

    private static int mapHeight;

    private static int enableAll;

    private static int offsetY2;

    private static int radius;

    private static int counter;

    private static int groupCount;

    private static int enabledCount;

    private static int levelNumber;

    private static int nextSeed;

    public static boolean initialized3;

    public static boolean gameOver;

    public static int currentTeam;

    public static boolean paused;

    public static int[] cellStates;

    public static int newRandomGroup;

    public static boolean running = true;

    public static int[] pressCounts;

    public static boolean scoreChanged;

    public static boolean showHud;

    public static int[] scoreBuffer;

    public static boolean replayActive;

    public static int gridSize;

    public static int lastIndex;

    public static boolean inputLocked;

    public static int[] keyStates;

    public static int[] colorBuffer;

    public static int menuIndex;

    public static boolean soundEnabled = true;

    public static boolean[] unlockedFlags = new boolean[12];

    public static int frameCounter;

    public static int[] cellTimers;

    public static boolean[] deadFlags;

    public static int loadSlots;

    public static int maxStage;

    public static int matchMinutes;

    public static Entity[] entities;

    public static int menuState;

    public static int menuCursor;

    public static int menuOffset;

    public static int stageNumber;

    public static int teamIndex;

    public static int opponentIndex;

    public static int difficulty;

    public static int matchTime;

    public static int homeScore;

    public static int awayScore;

    public static int scrollOffset;

    public static int selected;

    public static int lastIndex2;

    public static int counter2;

    public static int tickCount;

    public static int pendingAction = -1;

    public static int messageTimer;

    public static int viewMode;

    public static int viewOffset;

    private int pendingCode;

    private int height2;

    private int drawFlags;

    private int opFlags;

    private int progressValue;

    public TextInput hud;

    static {
        decodeValues(112, "");
        decodeValues(106, "");
        selected = -1;
        SPEED_TABLE = new int[][] {
                decodeValues(135, ""),
                decodeValues(179, ""),
                decodeValues(127, ""),
                decodeValues(139, ""),
                decodeValues(175, ""),
                decodeValues(131, "")};
        SIZE_TABLE = decodeValues(7, "");
        TABLE_LENGTH = SIZE_TABLE[3];
        LEVEL_TABLE = decodeValues(0, "");
        getSelected = new int[TABLE_LENGTH];
        decodeValues(119, "");
        pressCounts = new int[2];
        scoreBuffer = new int[2];
        keyStates = new int[2];
        menuIndex = -1;
        newRandomGroup = -1;
        colorBuffer = new int[16];
        cellTimers = new int[16];
        deadFlags = new boolean[16];
        RAW_A = decodeValues(51, "");
        RAW_B = decodeValues(90, "");
        TILE_INDEX = decodeValues(67, "");
        RAW_C = decodeValues(35, "");
        int[] emptyValues = {};
        EMPTY_INTS = new int[] {};
        decodeValues(83, "");
        int[] moreEmptyValues = {};
        enabled = new int[][] {
                decodeValues(218, ""),
                decodeValues(195, ""),
                decodeValues(226, ""),
                decodeValues(203, ""),
                decodeValues(242, ""),
                decodeValues(191, ""),
                decodeValues(199, ""),
                decodeValues(238, ""),
                decodeValues(222, ""),
                decodeValues(246, ""),
                decodeValues(250, ""),
                decodeValues(187, ""),
                decodeValues(250, ""),
                decodeValues(230, ""),
                decodeValues(207, ""),
                decodeValues(183, ""),
                decodeValues(183, ""),
                decodeValues(183, "")};
        int[] timeLimits = {86000, 86000, 86000, 86000, 86000, 86000, 86000, 86000, 86000, 86000, 86000, 86000, 86000,
                86000, 86000};
        int[][] raws = {
                decodeValues(234, ""),
                decodeValues(234, ""),
                decodeValues(234, "")};
        decodeValues(158, "");
        COLOR_TABLE = decodeValues(18, "");
        int[][] data = {
                decodeValues(12, ""),
                decodeValues(12, ""),
                decodeValues(155, ""),
                decodeValues(12, ""),
                decodeValues(155, ""),
                decodeValues(15, ""),
                decodeValues(155, ""),
                decodeValues(15, ""),
                decodeValues(12, ""),
                decodeValues(12, ""),
                decodeValues(155, ""),
                decodeValues(12, ""),
                decodeValues(155, ""),
                decodeValues(155, ""),
                decodeValues(155, ""),
                decodeValues(155, "")};
        DELAY_TABLE = decodeValues(211, "");
        // Each entry holds an id, a combined level value and a packed code.
        int[][] defs = new int[87][];
        defs[0] = new int[] {1, combineLevel(125, 1073741824), packCode(12, 0, 0, 0)};
        defs[1] = new int[] {3, combineLevel(112, 1073741824), packCode(38, 0, 0, 0)};
        defs[2] = new int[] {5, combineLevel(18, 1073741824), packCode(10, 0, 0, 0)};
        defs[3] = new int[] {6, combineLevel(187, 1073741824), packCode(93, 0, 0, 0)};
        defs[4] = new int[] {8, combineLevel(13, 1073741824), packCode(15, 0, 0, 0)};
        defs[5] = new int[] {9, combineLevel(113, 1073741824), packCode(13, 0, 0, 0)};
        defs[6] = new int[] {11, combineLevel(30, 1073741824), packCode(24, 2, 0, 0)};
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
        defs[36] = new int[] {49, combineLevel(68, 269484032), packCode(-1, 0, 0, 0)};
        defs[37] = new int[] {50, combineLevel(69, 269484032), packCode(-1, 0, 0, 0)};
        defs[38] = new int[] {51, combineLevel(70, 269484032), packCode(-1, 0, 0, 0)};
        defs[39] = new int[] {52, combineLevel(71, 269484032), packCode(-1, 0, 0, 0)};
        defs[40] = new int[] {53, combineLevel(72, 269484032), packCode(-1, 0, 0, 0)};
        defs[41] = new int[] {55, combineLevel(-68, 1073741824), packCode(-1, 154, 0, 0)};
        defs[42] = new int[] {65, combineLevel(-102, 1073741824), packCode(-1, 0, 0, 0)};
        defs[43] = new int[] {56, combineLevel(101, 1073741824), packCode(-1, 154, 0, 0)};
        defs[44] = new int[] {57, combineLevel(-7, 1073741824), packCode(25, 0, 0, 0)};
        defs[45] = new int[] {58, combineLevel(19, 1073741824), packCode(-1, 2, 0, 0)};
        defs[46] = new int[] {59, combineLevel(3, 1073741824), packCode(34, 0, 0, 0)};
        defs[47] = new int[] {60, combineLevel(139, 1073741824), packCode(85, 0, 0, 0)};
        defs[48] = new int[] {61, combineLevel(151, 1073741824), packCode(-1, 6, 2, 0)};
        defs[49] = new int[] {64, combineLevel(151, 1073741824), packCode(96, 0, 0, 0)};
        defs[50] = new int[] {62, combineLevel(165, 1073741824), packCode(-1, 6, 2, 0)};
        defs[51] = new int[] {63, combineLevel(149, 1073741824), packCode(-1, 0, 0, 0)};
        defs[52] = new int[] {66, combineLevel(47, 1073741824), packCode(-1, 0, 0, 0)};
        defs[53] = new int[] {70, combineLevel(40, 1073741824), packCode(45, 0, 0, 0)};
        defs[54] = new int[] {71, combineLevel(-68, 1073741824), packCode(46, 0, 0, 0)};
        defs[55] = new int[] {72, combineLevel(-68, 1073741824), packCode(-1, 0, 0, 0)};
        int[] levelEntry = new int[3];
        levelEntry[0] = 7;
        levelEntry[1] = combineLevel(110, 1073741824);
        boolean flowFlag = WCP2010.controlFlag;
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
        ENTRY_TABLE = defs;
        FRAME_SETS = new int[][] {
                decodeValues(146, ""),
                decodeValues(149, ""),
                decodeValues(152, ""),
                decodeValues(143, "")};
    }
}
