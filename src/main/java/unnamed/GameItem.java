/*
 * Implements a selectable menu entry whose behaviour comes from the static itemTable row for its
 * type: column 1 gives a text id and flag bits, and column 2 gives a packed target and queued
 * action. setActive builds the child sprite chosen by actionMask, isReady sizes the node to that
 * sprite, and onPaintChild draws an optional progress bar under the text. When a confirm key
 * arrives, queryTarget applies the per-type side effects to BattleState, GameFlow and the shared
 * settings, then returns an encoded result to the caller. The static settings and scores are
 * shared by all items and persisted through MenuScreen in a fixed order.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import javax.microedition.lcdui.Graphics;

public final class GameItem extends SceneNode {
    /**
     * Label or icon sprite built lazily by setActive; null before that and after onExit.
     * onActivate, onPaintChild and the text and icon branches of isReady dereference it, so
     * setActive must have created it first.
     */
    public TextSprite view;
    /**
     * Divisor for the progress bar; only loadFontData sets it, to 100, so it stays 0 on items that
     * never load progress data.
     */
    private int timerMax;
    /**
     * Bar fill amount from ScoreCounter.lookup, on the same scale as timerMax.
     */
    private int progressTarget;
    /**
     * Rows of {type, value}; findLevel returns the value passed to the PoolSprite built in
     * setActive's sprite branch.
     */
    private static final int[][] levelTable;
    /**
     * One row per item type: column 0 is the type, column 1 holds flag bits in the upper 16 bits
     * and a text id in the lower 16, and column 2 is built by packValue.
     */
    public static final int[][] itemTable;
    /**
     * Upper 16 bits of column 1. Bit 1048576 enables loadFontData, 268435456 adds the progress
     * bar, 536870912 refreshes the label after an action, and either 536870912 or 1073741824 lets
     * queryTarget act.
     */
    private int itemFlags;
    /**
     * Bits from the constructor: 1 freezes the frame, 2 builds a text label, 4 an icon, 8 a
     * sprite, and 128 places the label at half width.
     */
    private int actionMask;
    /**
     * Lower 24 bits of column 2, queued by queryTarget when nonzero; types 79, 86 and 87 zero it,
     * after which that instance never queues again.
     */
    private int pendingFlags;
    /**
     * These statics through scoreC are shared by every item; saveState and loadState cover all of
     * them except musicEnabled and ready.
     */
    public static boolean soundEnabled = false;
    public static boolean autoPlay = false;
    public static boolean hintShown = false;
    public static boolean musicEnabled = true;
    public static boolean vibrationEnabled = false;
    public static boolean tutorialDone = false;
    public static boolean ruleSetA = false;
    public static boolean pauseFlag = false;
    public static boolean ready = true;
    public static boolean[] slotFlags = new boolean[12];
    /**
     * -1 means nothing has been chosen yet; queryTarget's type 40 branch treats that as the first
     * selection.
     */
    public static int lastSelected = -1;
    public static int scoreA = 0;
    public static int scoreB = 0;
    public static int scoreC = 0;
    /**
     * Only resetState touches this; it counts the steps and becomes its return value.
     */
    private static int counter = 0;

    public final void handleChildChange(SceneNode child) {
    }

    public final void onUpdate() {
    }

    public final void onTimerTick(int dt) {
    }

    public final void onPaint(Graphics g) {
    }

    /**
     * Identity mapping; the flag comes back unchanged.
     */
    public final int resolveFlag(int flag) {
        return flag;
    }

    /**
     * Ignores force and reports this item to its parent, which must be an ExtendedNode or the cast
     * fails.
     */
    public final void deactivateChildren(boolean force) {
        ((ExtendedNode) parent).itemChanged(this);
    }

    public final int getPendingTime() {
        return 0;
    }

    /**
     * Only releases held resources; the view and children stay attached.
     */
    public final void clearPending() {
        releaseAll();
    }

    // Packs four byte values into one int; the first is stored plus one so that -1 becomes 0.
    private static final int packValue(int a, int b, int c, int d) {
        // Example: packValue(12, 0, 0, 0) is 13 << 24, which queryTarget turns back into 12;
        // packValue(-1, 154, 13, 0) has a zero top byte and 154 << 16 | 13 << 8 below it.
        return 0 | ((a + 1) << 24) | (b << 16) | (c << 8) | d;
    }

    public final void onChildEvent(SceneNode child) {
    }

    /**
     * The type must have a row in itemTable; findIndex yields -1 otherwise and the table lookup
     * fails. Per-instance behaviour comes from the table row plus index and mask.
     */
    public GameItem(int type, int index, int mask, int x, int y, int w, int h, int gameMode) {
        super(type, 4, x, y, w, h, gameMode);
        // Keeps only the flag half of column 1; setActive reads the text id half again when it
        // builds the label.
        this.itemFlags = itemTable[findIndex(type)][1] & -65536;
        this.index = index;
        this.uiFlags = -1073721312;
        // Drops the top byte, which holds the target; for type 80 this leaves 154 << 16 | 13 << 8.
        this.pendingFlags = itemTable[findIndex(type)][2] & 16777215;
        setAdFlag(4613, true);
        this.actionMask = mask;
    }

    /**
     * Linear scan returning the first matching row, or -1 when the type is absent.
     */
    private static int findIndex(int mappedType) {
        for (int i = 0; i < itemTable.length; i++) {
            if (itemTable[i][0] == mappedType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the value column for the type, or -1 when it has no row; setActive passes either one
     * straight to PoolSprite.
     */
    private static final int findLevel(int mappedType) {
        for (int i = 0; i < levelTable.length; i++) {
            if (levelTable[i][0] == mappedType) {
                return levelTable[i][1];
            }
        }
        return -1;
    }

    /**
     * Restores defaults: vibration on, all twelve slot flags set and scores zeroed, while
     * musicEnabled, ruleSetA and lastSelected keep their values. The counter tallies 12 single
     * steps, 12 loop passes and 3 more, so it returns 27.
     */
    public static final int resetState() {
        counter = 0;
        soundEnabled = false;
        counter++;
        autoPlay = false;
        counter++;
        vibrationEnabled = true;
        counter++;
        tutorialDone = false;
        counter++;
        counter++;
        pauseFlag = false;
        counter++;
        hintShown = false;
        counter++;
        counter++;
        counter++;
        counter++;
        counter++;
        counter++;
        ready = true;
        for (int i = 0; i < 12; i++) {
            counter++;
            slotFlags[i] = true;
        }
        counter++;
        scoreA = 0;
        counter++;
        scoreB = 0;
        counter++;
        scoreC = 0;
        return counter;
    }

    /**
     * The write order is the stored layout: six booleans, lastSelected, hintShown, twelve slot
     * flags and three scores. loadState reads the same sequence, so any change must be made in
     * both.
     */
    public static final void saveState() {
        int j;
        MenuScreen.writeBoolean(soundEnabled, false);
        MenuScreen.writeBoolean(autoPlay, false);
        MenuScreen.writeBoolean(vibrationEnabled, false);
        MenuScreen.writeBoolean(tutorialDone, false);
        MenuScreen.writeBoolean(ruleSetA, false);
        MenuScreen.writeBoolean(pauseFlag, false);
        MenuScreen.writeInt(lastSelected, false);
        MenuScreen.writeBoolean(hintShown, false);
        for (j = 0; j < 12; j++) {
            MenuScreen.writeBoolean(slotFlags[j], false);
        }
        MenuScreen.writeInt(scoreA, false);
        MenuScreen.writeInt(scoreB, false);
        MenuScreen.writeInt(scoreC, false);
    }

    /**
     * Mirrors saveState field for field; a mismatched order would shift every later value into the
     * wrong setting.
     */
    public static final void loadState() {
        int i;
        soundEnabled = MenuScreen.readBoolean();
        autoPlay = MenuScreen.readBoolean();
        vibrationEnabled = MenuScreen.readBoolean();
        tutorialDone = MenuScreen.readBoolean();
        ruleSetA = MenuScreen.readBoolean();
        pauseFlag = MenuScreen.readBoolean();
        lastSelected = MenuScreen.readInt();
        hintShown = MenuScreen.readBoolean();
        for (i = 0; i < 12; i++) {
            slotFlags[i] = MenuScreen.readBoolean();
        }
        scoreA = MenuScreen.readInt();
        scoreB = MenuScreen.readInt();
        scoreC = MenuScreen.readInt();
    }

    /**
     * Dropping the reference makes a later setActive build a new view instead of reusing one
     * destroyChildren has removed.
     */
    public final void onExit() {
        this.view = null;
        destroyChildren();
    }

    /**
     * A negative resolved id is replaced by 0 so the OR cannot smear sign bits over the flag half.
     * The id must fit in 16 bits, because the constructor and setActive split column 1 at that
     * boundary.
     */
    private static final int withFlag(int iphone, int scrollFlag) {
        int id = SceneNode.resolveTextId(iphone);
        if (id < 0) {
            id = 0;
        }
        return id | scrollFlag;
    }

    /**
     * Resets the visual state that activateChild sets: frame 1 becomes 0, and index high goes back
     * to -1.
     */
    public final void onEnter() {
        setFrame(0);
        setIndexHigh(-1);
    }

    /**
     * Has no effect without a view or when actionMask bit 1 is set.
     */
    private void setFrame(int frame) {
        if (this.view != null) {
            if ((this.actionMask & 1) == 0) {
                this.view.frame = frame;
            }
        }
    }

    /**
     * Builds the child for the mode in actionMask, checked in order: text label (2), bare icon
     * view (4), then sprite (8). The text and icon views are created once and reused, so a repeat
     * call, such as from onActivate, only replaces the text.
     */
    public final void setActive() {
        int index;
        if ((this.actionMask & 2) != 0) {
            int textId;
            if (this.view == null) {
                if ((this.actionMask & 128) != 0) {
                    this.view = new TextSprite(-1, 1, this.width >> 1, 0, this.width, this.height, this.anchor, false, false);
                } else {
                    this.view = new TextSprite(-1, 1, this.offsetX, 0, this.width, this.height, this.anchor, false, false);
                }
                addChild(this.view, false, false);
            }
            // Types 72 and 104 use index as a row of GameFlow.itemInfo, not as a text id.
            if (this.type == 104 || this.type == 72) {
                textId = this.index;
            } else {
                index = findIndex(this.type);
                textId = itemTable[index][1] & 65535;
                switch (this.type) {
                    case 40:
                    case 57:
                    case 65:
                    case 71:
                    case 99:
                        // These types use consecutive text ids; for example type 40 with index 2
                        // uses the table id plus 2.
                        textId += this.index;
                        break;
                    case 95:
                    case 96:
                    case 97:
                    case 98:
                        // Ignores the table id: index 3 gives 47 + 6 = 53, so entries step by two
                        // ids.
                        textId = 47 + (this.index * 2);
                        break;
                }
            }
            char[] str = null;
            switch (this.type) {
                case 13:
                    // The formatted argument is 15 when the setting is on and 16 when it is off;
                    // types 15 and 108 follow the same pattern.
                    index = 16;
                    if (soundEnabled) {
                        index = 15;
                    }
                    str = SceneNode.formatInts(textId, new int[]{index});
                    break;
                case 15:
                    index = 16;
                    if (vibrationEnabled) {
                        index = 15;
                    }
                    str = SceneNode.formatInts(textId, new int[]{index});
                    break;
                case 72:
                case 104:
                    ItemInfo level = GameFlow.itemInfo;
                    // Joins the row's positions value, names value and scores value with single
                    // spaces.
                    str = new String(new StringBuffer().append(Integer.toString(level.positions[textId])).append(" ").append(level.names[textId]).append(" ").append(Integer.toString(level.scores[textId])).toString()).toCharArray();
                    break;
                case 103:
                    str = SceneNode.formatInts(textId, new int[]{scoreB});
                    break;
                case 108:
                    index = 16;
                    if (pauseFlag) {
                        index = 15;
                    }
                    str = SceneNode.formatInts(textId, new int[]{index});
                    break;
                default:
                    str = SceneNode.getChars(textId);
                    break;
            }
            this.view.setText(str, false);
        } else if ((this.actionMask & 4) != 0) {
            if (this.view == null) {
                this.view = new TextSprite(-1, 1, 0, 0, this.width, this.height, 0, false, false);
                addChild(this.view, false, false);
            }
        } else if ((this.actionMask & 8) != 0) {
            // Sprite mode centres a PoolSprite, and each call adds a new child.
            addChild(new PoolSprite(findLevel(this.type), this.width >> 1, this.height >> 1, this.width, this.height, 3, false, false), false, false);
        }
        // State flag 8388608 suppresses the dirty marking here and the resizing in isReady.
        if (!hasStateFlags(8388608)) {
            markTopDirty();
            setAeFlag(8192, true);
        }
    }

    /**
     * Gates activation. Type 40 refuses the entry already chosen, types 57, 65 and 104 always
     * refuse, 95, 97 and 98 need the index unlocked, and 96 also refuses the index player 0
     * already holds.
     */
    private boolean canUse() {
        switch (this.type) {
            case 40:
                return lastSelected != this.index;
            case 57:
            case 65:
            case 104:
                return false;
            case 95:
            case 97:
            case 98:
                return BattleState.isUnlocked(this.index);
            case 96:
                return BattleState.isUnlocked(this.index) && BattleState.getSelection(0) != this.index;
        }
        return true;
    }

    /**
     * Refreshes the item after a setting changes; it is called from queryTarget when flag
     * 536870912 is set, and it needs a non-null view.
     */
    public final void onActivate() {
        switch (this.type) {
            case 13:
                // The toggle has already flipped soundEnabled, so on means play: the menu sound
                // under a type-4 parent, otherwise playSound with uiScale.
                if (soundEnabled) {
                    if (parent.type == 4) {
                        SceneNode.playMenuSound();
                    } else {
                        SceneNode.playSound(SceneNode.uiScale);
                    }
                } else {
                    SceneNode.stopSound();
                }
                break;
        }
        // The order matters: setActive rewrites the text before isReady measures it, and the
        // scroll and highlight resets come before invalidate repaints.
        releaseAll();
        setActive();
        isReady();
        this.view.isReady();
        this.view.setScroll(0);
        setHighlighted(false);
        this.view.setHighlighted(false);
        invalidate(true, dirtyRegion);
    }

    /**
     * Only the four ball-selection types, 95 to 98, are indented, by SceneNode.ballRadius.
     */
    public static final int ballIndent(int itemType) {
        switch (itemType) {
            case 95:
            case 96:
            case 97:
            case 98:
                return SceneNode.ballRadius;
            default:
                return 0;
        }
    }

    /**
     * Runs from isReady when the progress bar flag is set; only rows whose flags include 1048576
     * load data here.
     */
    public final void loadFontData() {
        int i;
        if ((this.itemFlags & 1048576) != 0) {
            this.timerMax = 100;
            ExtendedNode node = (ExtendedNode) this.parent.findByTypeAndId(2, 33);
            // Walk upwards from id 33 until a matching node exists
            for (i = 33; node == null; node = (ExtendedNode) this.parent.findByTypeAndId(2, i)) {
                i++;
            }
            // The lookup keys on the found node's data and this item's index; the result is read
            // against timerMax of 100.
            this.progressTarget = ScoreCounter.lookup(node.data, this.index);
        }
    }

    /**
     * The progress bar needs timerMax from loadFontData, which isReady calls; painting a bar item
     * before that divides by zero.
     */
    public final void onPaintChild(Graphics g, int x, int y, boolean isRefresh) {
        int i;
        if ((MainCanvas.debugFlags & 64) != 0) {
            drawHighlight(g, this.screenX, this.screenY, this.width, this.height, 16719904);
        }
        if ((this.itemFlags & 268435456) != 0) {
            // Example: width 102 and progressTarget 50 give (100 * 50) / 100 = 50 px, leaving a 1
            // px margin on each side.
            i = ((this.width - 2) * this.progressTarget) / this.timerMax;
            g.setColor(10168874);
            // Drawn one pixel below the text and 5 px tall, which matches the 5 px isReady adds to
            // the height.
            g.fillRect(this.screenX + 1, y + this.view.getTextHeight() + 1, i, 5);
        }
    }

    /**
     * Opens the clip to the whole screen so the outline is never cut off, then restores the
     * previous clip.
     */
    public static final void drawHighlight(Graphics g, int x, int y, int width, int height, int color) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(color);
        g.drawRect(x, y, width, height);
        SceneNode.restoreClip(g);
    }

    /**
     * Icon mode adopts the view's size; text mode takes the text height, plus 5 for a progress
     * bar. Sprite mode keeps its constructed size. The result is always true.
     */
    public final boolean isReady() {
        if (!hasStateFlags(8388608)) {
            if ((this.actionMask & 4) != 0) {
                switch (this.type) {
                    case 95:
                    case 96:
                    case 97:
                    case 98:
                        if (BattleState.isUnlocked(this.index)) {
                            // Unlocked entries show the icon for their own index; locked ones fall
                            // back to index 10.
                            this.view.setIcon(536870912 | SceneNode.encodeIndex(this.index, true), 0, 0);
                            break;
                        }
                        this.view.setIcon(536870912 | SceneNode.encodeIndex(10, true), 0, 0);
                        break;
                }
                this.width = this.view.width;
                this.height = this.view.height;
            } else if ((this.actionMask & 8) == 0) {
                this.height = this.view.getTextHeight();
                if ((this.itemFlags & 268435456) != 0) {
                    this.height += 5;
                    loadFontData();
                }
            }
        }
        return true;
    }

    /**
     * gameMode matters only for type 13, and subType only for types 40 and 99; any other type is
     * enabled unless a case below says otherwise.
     */
    public static final boolean isEnabled(int type, int gameMode, int subType) {
        int id = findIndex(type);
        // Negative column 1 values mark rows that are never shown.
        if (itemTable[id][1] < 0) {
            return false;
        }
        switch (type) {
            case 6:
                return WCP2010.link != null;
            case 9:
                return autoPlay;
            case 12: {
                boolean featureEnabled = WCP2010.featureEnabled;
                // The condition is constant, so type 12 always leaves the switch and reaches the
                // final true.
                if (0 == 0) {
                    break;
                }
                return false;
            }
            case 13:
                if (gameMode != 4) {
                    return false;
                }
                break;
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
                return WCP2010.featureEnabled;
            case 40:
                return WCP2010.isAvailable(subType);
            // Type 48 is always disabled.
            case 48: {
                boolean featureEnabled = WCP2010.featureEnabled;
                return false;
            }
            case 59:
                return BattleState.getMode(-1) == 2;
            case 64:
                return BattleState.getMatch() != null && BattleState.getMode(-1) == 2 && !BattleState.getMatch().isOver() && BattleState.getMatch().canResume();
            case 76:
                // Needs profile points above the current level's threshold and a next level below
                // 15.
                return BattleState.getProfile().points > BattleState.levelThresholds[BattleState.currentLevel][0] && BattleState.currentLevel + 1 < 15;
            case 78:
                return ruleSetA;
            case 79:
                return BattleState.getOpponent() != null && GameState.state == 1;
            case 80:
            case 81:
            case 82:
            case 83:
                return BattleState.getRack() != null;
            case 84:
            case 85:
                return BattleState.getMatch() != null && BattleState.getMode(-1) == 2;
            case 87:
                if (BattleState.getOpponent() != null) {
                    return BattleState.getRack() != null;
                }
                return false;
            case 99:
                // Example: subType 1 checks isUnlocked(6).
                return BattleState.isUnlocked((subType + 6) - 1);
        }
        return true;
    }

    /**
     * Applies the immediate game-side action for the type, then marks the item active: frame 1,
     * and index high 3 only if the parent is active and canUse allows it.
     */
    public final void activateChild() {
        switch (this.type) {
            case 37:
                BattleState.setGameType(1);
                BattleState.start(PoolTable.balls, 2, false);
                break;
            case 38:
                BattleState.setGameType(2);
                BattleState.start(PoolTable.balls, 2, false);
                break;
            case 39:
                BattleState.setGameType(0);
                BattleState.start(PoolTable.balls, 2, false);
                break;
            case 55:
                BattleState.setCurrent(BattleState.entryAt(this.index));
                BattleState.start(PoolTable.balls, 2, false);
                break;
            case 95:
                BattleState.assign(0, this.index);
                break;
            case 96:
                BattleState.assign(1, this.index);
                break;
            case 97:
                BattleState.assign(0, this.index);
                break;
            case 98:
                BattleState.assign(0, this.index);
                break;
            case 104:
                BattleState.setCurrent((Ball) null);
                // Allocated once with 16 slots and then reused for later layouts.
                if (BattleState.blocks == null) {
                    BattleState.blocks = new Block[16];
                }
                int gain = GameFlow.itemInfo.fillBlocks(this.index, BattleState.blocks);
                // -1 means the row filled nothing, so the rack is not set up.
                if (gain != -1) {
                    BattleState.applyLayout(gain);
                    GameState.setupRack(BattleState.blocks, GameFlow.itemInfo.layoutOf(this.index), BattleState.rackLayout);
                    int maxPull;
                    // Layout type 0 gets a limit of 10, any other type 16.
                    if (BattleState.typeOf(GameFlow.itemInfo.layoutOf(this.index)) == 0) {
                        maxPull = 10;
                    } else {
                        maxPull = 16;
                    }
                    BattleState.pullLimit = maxPull;
                    break;
                }
                break;
        }
        setFrame(1);
        if (((ExtendedNode) this.parent).isActive() && canUse()) {
            setIndexHigh(3);
        }
    }

    /**
     * Acts only for items with either of the flags in 1610612736, a mapped key of 14 or 12, canUse
     * true and flag false. The result carries an encoded target, per-type bits and the side
     * effects below; bit 16777216 is always set.
     */
    public final int queryTarget(int mode, int keyCode, boolean flag) {
        int mappedKey = mapKeyCode(mode);
        int tj = 0;
        if ((this.itemFlags & 1610612736) != 0 && (mappedKey == 14 || mappedKey == 12) && canUse() && !flag) {
            int type = this.type;
            int data;
            // In mode 1, the three game-type entries target 7 regardless of their row.
            if ((type == 38 || type == 37 || type == 39) && BattleState.getMode(-1) == 1) {
                data = 7;
            } else {
                int id = findIndex(type);
                // Undoes packValue's plus one; a stored -1 yields -1 here, so no target is
                // encoded.
                data = ((itemTable[id][2] >> 24) & 255) - 1;
            }
            if (data != -1) {
                // Targets with bit 64 lose that bit and get the sign bit; others get 268435456 and
                // 1073741824. Example: 93 becomes 29 | MIN_VALUE, while 12 becomes 12 | 268435456
                // | 1073741824.
                if ((data & 64) != 0) {
                    data = data & -65 | Integer.MIN_VALUE;
                } else {
                    data = (data | 268435456) | 1073741824;
                }
                tj = data;
            }
            switch (this.type) {
                case 1:
                    tj |= 33554432;
                    BattleState.setMatchType(1);
                    BattleState.setRounds(2);
                    break;
                case 3:
                    BattleState.setMatchType(0);
                    BattleState.setCurrent(BattleState.getDefault());
                    if (autoPlay) {
                        // Masking with -256 keeps the flag bits and replaces only the low byte,
                        // here with 52; types 37 to 39 and 95 do the same.
                        tj = (tj & -256) | 52;
                        break;
                    }
                    break;
                case 9:
                    BattleState.setCurrent(BattleState.getDefault());
                    GameState.resetTurn();
                    BattleState.assign(0, BattleState.savedSelection);
                    break;
                case 10:
                    tj = -2147483630;
                    break;
                case 13:
                    soundEnabled = !soundEnabled;
                    MenuScreen.save();
                    break;
                case 14:
                    musicEnabled = !musicEnabled;
                    MenuScreen.save();
                    break;
                case 15:
                    vibrationEnabled = !vibrationEnabled;
                    if (vibrationEnabled) {
                        GameState.feedbackOn = true;
                        GameState.feedbackOff = false;
                    }
                    MenuScreen.save();
                    break;
                case 37:
                    BattleState.setGameType(1);
                    // The redirect applies only when the grandparent node has type 8.
                    if (parent.parent.type == 8) {
                        tj = (tj & -256) | 39;
                        break;
                    }
                    break;
                case 38:
                    BattleState.setGameType(2);
                    if (parent.parent.type == 8) {
                        tj = (tj & -256) | 39;
                        break;
                    }
                    break;
                case 39:
                    BattleState.setGameType(0);
                    if (parent.parent.type == 8) {
                        tj = (tj & -256) | 39;
                        break;
                    }
                    break;
                case 40:
                    // On the first choice, a changed entry resets the game and posts 51 and 4 to
                    // TableSlots.root, while an unchanged one targets 4. Either way the choice is
                    // stored and saved.
                    if (lastSelected == -1) {
                        if (this.index != WCP2010.selection) {
                            SceneNode.resetGame();
                            MainCanvas.game.post(TableSlots.root, 51, true);
                            MainCanvas.game.post(TableSlots.root, 4, false);
                        } else {
                            tj = (((tj & -256) | 4) | 268435456) | 1073741824;
                        }
                        WCP2010.selection = this.index;
                        lastSelected = WCP2010.selection;
                        MenuScreen.save();
                        break;
                    }
                    // After the first choice, a different entry sets WCP2010.selection with a bare
                    // sign-bit result and leaves lastSelected unchanged.
                    if (this.index != lastSelected) {
                        tj = Integer.MIN_VALUE;
                        WCP2010.selection = this.index;
                    }
                    break;
                case 46:
                    BattleState.setControl(0, 0);
                    BattleState.setControl(1, 1);
                    break;
                case 47:
                    BattleState.setControl(0, 0);
                    BattleState.setControl(1, 0);
                    break;
                case 58:
                    tj = 285212672;
                    break;
                case 61:
                    tj |= 285212672;
                    break;
                case 62:
                    BattleState.setOption(BattleState.getOption() ^ 1);
                    break;
                case 63:
                    BattleState.setOption(BattleState.getOption() ^ 1);
                    tj |= 285212672;
                    break;
                case 71:
                    // Loads index + 1, while type 102 loads 0; an empty result replaces the whole
                    // value with a fixed code.
                    GameFlow.load((this.index + 1), false);
                    if (GameFlow.itemInfo.count <= 0) {
                        tj = -2147483622;
                        break;
                    }
                    break;
                case 74:
                    tj |= 285212672;
                    break;
                case 79:
                    PoolTable.speedLimit = 0;
                    MainCanvas.screenId = 13;
                    // Clearing this skips queueAction below for this call and for every later one
                    // on this instance.
                    this.pendingFlags = 0;
                    tj |= 536870912;
                    break;
                case 86:
                    tj |= 536870912;
                    MainCanvas.screenId = 11;
                    this.pendingFlags = 0;
                    break;
                case 87:
                    MainCanvas.screenId = 14;
                    this.pendingFlags = 0;
                    tj |= 536870912;
                    break;
                case 88:
                    TableSlots.current.open(25, null, null, -1, null);
                    break;
                case 95:
                    // Type 95 falls through both following cases; the type check keeps the
                    // autoPlay change for 97 only, and all three end by assigning player 0.
                    if (BattleState.getPlayerType(1) == 1) {
                        tj = (tj & -256) | 13;
                    }
                    scoreA = this.index;
                    BattleState.setCurrent(BattleState.makeSelection(this.index, -1));
                    // falls through
                case 97:
                    if (this.type == 97) {
                        autoPlay = true;
                        BattleState.savedSelection = this.index;
                    }
                    // falls through
                case 98:
                    scoreA = this.index;
                    BattleState.assign(0, this.index);
                    break;
                case 96:
                    // Pairs player 0's existing choice with this index as the second selection.
                    BattleState.setCurrent(BattleState.makeSelection(BattleState.getSelection(0), this.index));
                    break;
                case 99:
                    BattleState.chosenOption = this.index;
                    break;
                case 102:
                    GameFlow.load(0, false);
                    if (GameFlow.itemInfo.count <= 0) {
                        tj = -2147483622;
                        break;
                    }
                    break;
                case 103:
                    scoreB++;
                    MenuScreen.save();
                    break;
                case 106:
                    soundEnabled = true;
                    MenuScreen.save();
                    break;
                case 107:
                    soundEnabled = false;
                    MenuScreen.save();
                    break;
                case 108:
                    pauseFlag = !pauseFlag;
                    MenuScreen.save();
                    break;
            }
            // Rows flagged 536870912 are the setting toggles, so the label is rebuilt to show the
            // new state.
            if ((this.itemFlags & 536870912) != 0) {
                onActivate();
            }
            // Adds bits 301989888 to the result and queues the packed action bytes from column 2.
            if (this.pendingFlags != 0) {
                tj |= 301989888;
                BattleState.queueAction(this.pendingFlags);
            }
        }
        return tj | 16777216;
    }

    static {
        String[] railNames = {"BAULK RAIL", "BAULK_LEFT_RAIL", "BOTTOM_LEFT_RAIL", "BOTTOM_RAIL", "BOTTOM_RIGHT_RAIL", "BAULK_RIGHT_RAIL", "POCKET_RAIL"};
        String[] pocketNames = {"BAULK_RIGHT_POCKET", "RIGHT_POCKET", "BOTTOM_RIGHT_POCKET", "BAULK_LEFT_POCKET", "LEFT_POCKET", "BOTTOM_LEFT_POCKET"};
        // Each row: item type, text id with flags, packed action data
        int[][] table = new int[87][];
        // Example row: type 1, text id 125 with flag 1073741824, and target 12 with no pending
        // action.
        table[0] = new int[]{1, withFlag(125, 1073741824), packValue(12, 0, 0, 0)};
        table[1] = new int[]{3, withFlag(112, 1073741824), packValue(38, 0, 0, 0)};
        table[2] = new int[]{5, withFlag(18, 1073741824), packValue(10, 0, 0, 0)};
        table[3] = new int[]{6, withFlag(195, 1073741824), packValue(93, 0, 0, 0)};
        table[4] = new int[]{8, withFlag(13, 1073741824), packValue(15, 0, 0, 0)};
        table[5] = new int[]{9, withFlag(113, 1073741824), packValue(13, 0, 0, 0)};
        table[6] = new int[]{11, withFlag(30, 1073741824), packValue(24, 2, 0, 0)};
        // Rows flagged 536870912 take part in queryTarget and refresh through onActivate after the
        // toggle.
        table[7] = new int[]{13, withFlag(17, 536870912), packValue(-1, 0, 0, 0)};
        table[8] = new int[]{108, withFlag(-127, 536870912), packValue(-1, 0, 0, 0)};
        table[9] = new int[]{14, withFlag(-83, 536870912), packValue(-1, 0, 0, 0)};
        table[10] = new int[]{15, withFlag(201, 536870912), packValue(-1, 0, 0, 0)};
        table[11] = new int[]{103, withFlag(-124, 536870912), packValue(-1, 0, 0, 0)};
        table[12] = new int[]{16, withFlag(187, 1073741824), packValue(6, 0, 0, 0)};
        table[13] = new int[]{17, withFlag(119, 1073741824), packValue(83, 0, 0, 0)};
        table[14] = new int[]{18, withFlag(46, 1073741824), packValue(16, 0, 0, 0)};
        table[15] = new int[]{19, withFlag(116, 1073741824), packValue(17, 0, 0, 0)};
        table[16] = new int[]{20, withFlag(117, 1073741824), packValue(18, 0, 0, 0)};
        table[17] = new int[]{21, withFlag(20, 1073741824), packValue(20, 0, 0, 0)};
        table[18] = new int[]{22, withFlag(67, 1073741824), packValue(19, 0, 0, 0)};
        table[19] = new int[]{105, withFlag(67, 1073741824), packValue(53, 0, 0, 0)};
        table[20] = new int[]{23, withFlag(-97, 1073741824), packValue(21, 0, 0, 0)};
        table[21] = new int[]{24, withFlag(109, 1073741824), packValue(22, 0, 0, 0)};
        table[22] = new int[]{25, withFlag(-85, 1073741824), packValue(23, 0, 0, 0)};
        table[23] = new int[]{26, withFlag(131, 1073741824), packValue(55, 0, 0, 0)};
        table[24] = new int[]{27, withFlag(132, 1073741824), packValue(56, 0, 0, 0)};
        table[25] = new int[]{28, withFlag(130, 1073741824), packValue(54, 0, 0, 0)};
        table[26] = new int[]{29, withFlag(40, 1073741824), packValue(29, 0, 0, 0)};
        table[27] = new int[]{36, withFlag(73, 1073741824), packValue(25, 0, 0, 0)};
        table[28] = new int[]{37, withFlag(131, 1073741824), packValue(7, 0, 0, 0)};
        table[29] = new int[]{38, withFlag(132, 1073741824), packValue(7, 0, 0, 0)};
        table[30] = new int[]{39, withFlag(130, 1073741824), packValue(7, 0, 0, 0)};
        table[31] = new int[]{40, withFlag(188, 1073741824), packValue(4, 0, 0, 0)};
        table[32] = new int[]{30, withFlag(101, 1073741824), packValue(30, 0, 0, 0)};
        table[33] = new int[]{46, withFlag(126, 1073741824), packValue(40, 0, 0, 0)};
        table[34] = new int[]{47, withFlag(127, 1073741824), packValue(40, 0, 0, 0)};
        table[35] = new int[]{48, withFlag(196, 1073741824), packValue(98, 0, 0, 0)};
        // 269484032 is 268435456 + 1048576, the progress bar plus data loading; it has neither
        // queryTarget bit, so selecting these returns only the base bit.
        table[36] = new int[]{49, withFlag(68, 269484032), packValue(-1, 0, 0, 0)};
        table[37] = new int[]{50, withFlag(69, 269484032), packValue(-1, 0, 0, 0)};
        table[38] = new int[]{51, withFlag(70, 269484032), packValue(-1, 0, 0, 0)};
        table[39] = new int[]{52, withFlag(71, 269484032), packValue(-1, 0, 0, 0)};
        table[40] = new int[]{53, withFlag(72, 269484032), packValue(-1, 0, 0, 0)};
        // A target of -1 with nonzero lower bytes means these items only queue a pending action.
        table[41] = new int[]{55, withFlag(-68, 1073741824), packValue(-1, 154, 0, 0)};
        table[42] = new int[]{65, withFlag(-98, 1073741824), packValue(-1, 0, 0, 0)};
        table[43] = new int[]{56, withFlag(101, 1073741824), packValue(-1, 154, 0, 0)};
        table[44] = new int[]{57, withFlag(-7, 1073741824), packValue(25, 0, 0, 0)};
        table[45] = new int[]{58, withFlag(19, 1073741824), packValue(-1, 2, 0, 0)};
        table[46] = new int[]{59, withFlag(3, 1073741824), packValue(34, 0, 0, 0)};
        table[47] = new int[]{60, withFlag(140, 1073741824), packValue(85, 0, 0, 0)};
        table[48] = new int[]{61, withFlag(152, 1073741824), packValue(-1, 6, 2, 0)};
        table[49] = new int[]{64, withFlag(152, 1073741824), packValue(96, 0, 0, 0)};
        table[50] = new int[]{62, withFlag(166, 1073741824), packValue(-1, 6, 2, 0)};
        table[51] = new int[]{63, withFlag(150, 1073741824), packValue(-1, 0, 0, 0)};
        table[52] = new int[]{66, withFlag(47, 1073741824), packValue(-1, 0, 0, 0)};
        table[53] = new int[]{70, withFlag(40, 1073741824), packValue(45, 0, 0, 0)};
        table[54] = new int[]{71, withFlag(-68, 1073741824), packValue(46, 0, 0, 0)};
        table[55] = new int[]{72, withFlag(-68, 1073741824), packValue(-1, 0, 0, 0)};
        // The row for type 7 is built apart from the others; the condition is constant false, so
        // its second byte is always 9.
        int[] entry = new int[3];
        entry[0] = 7;
        entry[1] = withFlag(110, 1073741824);
        boolean featureEnabled = WCP2010.featureEnabled;
        int value;
        if (0 != 0) {
            value = 10;
        } else {
            value = 9;
        }
        entry[2] = packValue(44, value, 0, 0);
        table[56] = entry;
        table[57] = new int[]{74, withFlag(45, 1073741824), packValue(-1, 6, 2, 0)};
        table[58] = new int[]{76, withFlag(19, 1073741824), packValue(29, 0, 0, 0)};
        table[59] = new int[]{78, withFlag(75, 1073741824), packValue(33, 0, 0, 0)};
        table[60] = new int[]{80, withFlag(76, 1073741824), packValue(-1, 154, 13, 0)};
        table[61] = new int[]{81, withFlag(77, 1073741824), packValue(-1, 154, 14, 0)};
        table[62] = new int[]{82, withFlag(78, 1073741824), packValue(-1, 154, 15, 0)};
        table[63] = new int[]{83, withFlag(79, 1073741824), packValue(-1, 154, 16, 0)};
        table[64] = new int[]{84, withFlag(-139, 1073741824), packValue(-1, 26, 17, 0)};
        table[65] = new int[]{85, withFlag(-88, 1073741824), packValue(-1, 26, 18, 0)};
        table[66] = new int[]{79, withFlag(81, 1073741824), packValue(57, 0, 0, 0)};
        table[67] = new int[]{86, withFlag(82, 1073741824), packValue(57, 0, 0, 0)};
        table[68] = new int[]{87, withFlag(80, 1073741824), packValue(-1, 0, 0, 0)};
        table[69] = new int[]{88, withFlag(84, 1073741824), packValue(-1, 2, 0, 0)};
        table[70] = new int[]{89, withFlag(39, 1073741824), packValue(95, 0, 0, 0)};
        table[71] = new int[]{90, withFlag(22, 1073741824), packValue(-1, 2, 25, 0)};
        table[72] = new int[]{93, withFlag(85, 1073741824), packValue(-1, 2, 28, 0)};
        table[73] = new int[]{94, withFlag(-87, 1073741824), packValue(-1, 2, 30, 0)};
        table[74] = new int[]{99, withFlag(90, 1073741824), packValue(8, 31, 0, 0)};
        table[75] = new int[]{95, withFlag(47, 1073741824), packValue(41, 0, 0, 0)};
        table[76] = new int[]{96, withFlag(47, 1073741824), packValue(13, 0, 0, 0)};
        table[77] = new int[]{97, withFlag(47, 1073741824), packValue(13, 32, 0, 0)};
        table[78] = new int[]{98, withFlag(47, 1073741824), packValue(29, 0, 0, 0)};
        table[79] = new int[]{101, withFlag(94, 1073741824), packValue(-1, 130, 35, 0)};
        table[80] = new int[]{102, withFlag(96, 1073741824), packValue(43, 0, 0, 0)};
        table[81] = new int[]{104, withFlag(96, 1073741824), packValue(-1, 0, 0, 0)};
        table[82] = new int[]{41, withFlag(40, 1073741824), packValue(42, 0, 0, 0)};
        table[83] = new int[]{10, withFlag(114, 1073741824), packValue(82, 0, 0, 0)};
        table[84] = new int[]{106, withFlag(4, 1073741824), packValue(2, 0, 0, 0)};
        table[85] = new int[]{107, withFlag(5, 1073741824), packValue(2, 0, 0, 0)};
        table[86] = new int[]{109, withFlag(163, 1073741824), packValue(-1, 38, 2, 0)};
        // Assigned after all 87 rows are filled, so findIndex always scans a complete table.
        itemTable = table;
        // Only types 55, 56, 57 and 65 have sprite values; any other type gives -1 from findLevel.
        levelTable = new int[][]{{55, 1}, {56, 16}, {57, 17}, {65, 4}};
    }
}
