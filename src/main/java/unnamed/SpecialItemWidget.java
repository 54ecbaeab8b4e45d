/*
 * Implements a scene node whose content and input handling are chosen by an integer type. The
 * static factory create builds the widget, attaches type-specific children (TextSprite,
 * ExtendedNode or ContentNode instances), and picks a hint string id and kind flags. A packed
 * static table maps some types to a max level and a panel group. setActive pushes that group to
 * the parent Panel, runs type-specific game-state side effects and adds the hint sprite, and
 * resetState clears the active state again. Input goes through queryTarget, which returns a
 * bit-packed result and, for type 57, edits pool-table state such as a ball position or table
 * dimensions.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import javax.microedition.lcdui.Graphics;

public final class SpecialItemWidget extends SceneNode {

    /**
     * Shared by every instance and set only through setScreen; onTimerTick dereferences it for
     * types 1 to 3, so setScreen must run before such a widget's timer fires.
     */
    public static MainCanvas screen;
    private int pendingState = -1;
    /**
     * String id of the hint shown by setActive; -1 means no hint. Negative ids other than -1, such
     * as -97 or -85 set in create, still count as set and produce a hint sprite.
     */
    private int hintId = -1;
    
    /**
     * Packed per-type table decoded by findEntry, getMaxLevel and getGroup. Lookups scan linearly
     * and the first match wins, so a duplicate type would shadow the later entry. The first entry
     * (type 0, max level -1) doubles as the fallback that getMaxLevel uses for unknown types, so
     * it must stay first.
     */
    private static final int[] entries = {
        packEntry(0, -1, 4, 0),
        packEntry(1, -1, 0, 0),
        packEntry(2, -1, 1, 0),
        packEntry(3, -1, 2, 0),
        packEntry(4, -1, 3, 0),
        packEntry(6, 10, 4, 0),
        packEntry(7, 12, 4, 0),
        packEntry(12, 0, 4, 0),
        packEntry(8, 38, 4, 0),
        packEntry(38, 0, 4, 0),
        packEntry(10, 0, 4, 0),
        packEntry(11, -1, 3, 0),
        packEntry(13, -1, 4, 0),
        packEntry(14, -1, 4, 0),
        packEntry(15, 0, 4, 0),
        packEntry(16, 15, 4, 0),
        packEntry(17, 15, 4, 0),
        packEntry(18, 15, 4, 0),
        packEntry(20, 15, 4, 0),
        packEntry(19, 15, 4, 0),
        packEntry(53, 14, 4, 0),
        packEntry(34, 14, 4, 0),
        packEntry(21, 15, 4, 0),
        packEntry(22, 15, 4, 0),
        packEntry(23, 15, 4, 0),
        packEntry(24, -1, 4, 0),
        packEntry(40, 7, 4, 0),
        packEntry(41, 40, 4, 0),
        packEntry(42, 0, 4, 0),
        packEntry(39, 8, 4, 0),
        packEntry(33, 14, 4, 0),
        packEntry(44, 0, 4, 0),
        packEntry(45, 44, 4, 0),
        packEntry(46, 45, 4, 0),
        packEntry(47, 44, 4, 0),
        packEntry(43, 44, 4, 0),
        packEntry(28, 42, 4, 0),
        packEntry(29, 42, 4, 0),
        packEntry(30, 28, 4, 0),
        packEntry(51, -1, 6, 0),
        packEntry(25, 0, 4, 0),
        packEntry(52, 0, 4, 0),
        packEntry(54, 17, 4, 0),
        packEntry(55, 17, 4, 0),
        packEntry(56, 17, 4, 0),
        packEntry(57, 33, 4, 0)
    };
    
    public final void onEnter() {
    }

    public final void onExit() {
    }

    /**
     * Both paint overloads draw nothing for the widget itself, and onEnter and onExit above take
     * no action.
     */
    public final void paint(Graphics g) {
    }

    public final void paint(Graphics g, int x, int y, boolean flag) {
    }

    /**
     * Every type is selectable, whatever its table entry.
     */
    public final boolean isSelectable() {
        return true;
    }
    
    public final void onUpdate() {
        // Only types 6 and 11 raise the pending flag, and they do so on each update.
        if (type == 6 || type == 11) {
            markPendingFlag();
        }
    }

    /**
     * Always reports zero pending time, for every type.
     */
    public final int getPendingTime() {
        return 0;
    }

    /**
     * Replaces the hint id and rewrites an existing text child in place, whereas setActive creates
     * a new sprite. The cast requires findByTypeAndId(7, 8) to return a TextSprite.
     */
    public final void setSideState(int state) {
        hintId = state;
        char chars[] = getChars(state);

        TextSprite s = (TextSprite) findByTypeAndId(7, 8);
        s.setText(chars, false);
        // After the text is swapped, event 0x10000000 is delivered to the sprite and option
        // 0x00800000 is cleared on it, in that order.
        s.deliverEvent(0x10000000);
        s.setOption(0x00800000, false);
    }

    public final void onChildEvent(SceneNode c) {
    }
    
    private SpecialItemWidget(int w, int y, int z, int itemWidth, int itemHeight) {
        // create passes its type as the first argument here, so the widget's type field comes from
        // the SceneNode constructor along with the fixed values 5 and 20.
        super(w, 5, y, z, itemWidth, itemHeight, 20);
        id = 5;
        // Every widget starts with id 5, ad flag bits 0x10405 set and state 0; create may
        // overwrite kindFlags afterwards but leaves these alone.
        setAdFlag(0x10405, true);
        state = 0;
    }
    
    public static final void setScreen(MainCanvas m) {
        screen = m;
    }
    
    // Low byte holds flags | (maxLevel + 1), the next bytes hold type and group.
    private static int packEntry(int type, int maxLevel, int group, int flags) {
        // Example: packEntry(6, 10, 4, 0) = 0x04060B, so type 6 sits in bits 8–15, group 4 in bits
        // 16–23, and 10 + 1 = 11 in the low byte. maxLevel must stay within -1..254, and type and
        // group within 0..255, or the fields overlap. A nonzero flags value would be ORed into the
        // same byte as the max level.
        return flags | type << 8 | group << 16 | maxLevel + 1;
    }
    
    /**
     * Returns the index of the first entry whose bits 8–15 equal type, or -1. A type above 255 can
     * never match.
     */
    private static int findEntry(int type) {
        for (int index = 0; index < entries.length; index++) {
            if ((entries[index] & 0xFF00) >> 8 == type) {
                return index;
            }
        }

        return -1;
    }
    
    private static int getMaxLevel(int type) {
        int index;

        // An unknown type falls back to entry 0, whose stored byte is 0, so the method returns -1
        // for it.
        if ((index = findEntry(type)) == -1) {
            index = 0;
        }

        // Example: type 6 is stored with low byte 11, so this yields 10; type 51 is stored with
        // low byte 0 and yields -1.
        return (entries[index] & 255) - 1;
    }

    private static boolean hasEntry(int type) {
        // False both for types absent from the table and for listed types whose max level is -1
        // (0, 1, 2, 3, 4, 11, 13, 14, 24 and 51), so it means "has a non-negative max level"
        // rather than "is listed".
        if (getMaxLevel(type) == -1) {
            return false;
        } else {
            return true;
        }
    }
    
    public static final int getGroup(int type) {
        int item;

        // Example: type 51 yields group 6, type 2 yields 1 and type 6 yields 4. Types absent from
        // the table also get 6.
        if ((item = findEntry(type)) != -1) {
            return (entries[item] & 0xFF0000) >> 16;
        }

        return 6;
    }
    
    public final void setActive() {
        ((Panel) parent).setGroup(getGroup(type));
        // State 1 marks the widget active until resetState sets it back to 0.
        state = 1;

        // Type-specific side effects run before the hint sprite is added: type 14 sets index 12,
        // types 39, 40 and 42 set unit values 0 and 1 to -1, type 44 clears GameFlow.running, and
        // type 51 marks the top dirty.
        switch (type) {
            case 14:
                setIndexLow(12);
                break;

            case 39:
            case 40:
            case 42:
                GameState.setUnitValue(0, -1);
                GameState.setUnitValue(1, -1);
                break;

            case 44:
                GameFlow.running = false;
                break;

            case 51:
                markTopDirty();
                break;

            default:
                break;
        }

        if (pendingState == -1) {
        }

        // The hint sprite is placed at y = Panel.headerHeight and spans the widget's full width. A
        // new sprite is added on each call while hintId is set.
        if (hintId != -1) {
            TextSprite s = new TextSprite(8, 1, 0, Panel.headerHeight, width, 0, 36, false, false);
            s.setText(getChars(hintId), false);
            s.setLayout(708837376, width);
            addChild(s, false, false);
        }
    }
    
    public final void deactivateChildren(boolean flag) {
        // Type 0 restarts music only while sound is enabled. Type 51 injects key 53 through
        // WCP2010.canvas rather than through the static screen field.
        switch (type) {
            case 0:
                if (GameItem.soundEnabled) {
                    SceneNode.startMusic();
                }

                break;

            case 51:
                WCP2010.canvas.simulateKey(53);

                return;

            default:
                break;
        }
    }

    public final void resetState() {
        if (pendingState == -1) {
        }

        // Only the active state 1 is reverted; any other state value is left unchanged.
        if (state == 1) {
            state = 0;
        }
    }
    
    public final void activateChild() {
        // Types with a non-negative max level get index 4. Type 0, whose max level is -1, sets
        // index 5 instead and returns before the switch's other cases.
        if (hasEntry(type)) {
            setIndexLow(4);
        }
        
        switch (type) {
            case 0:
                setIndexLow(5);
                return;

            case 31:
            case 32:
                // Types 31 and 32 switch to mode 2 in addition to any index set above.
                setMode(2);
                break;

            default:
                break;
        }
    }

    public final void handleChildChange(SceneNode child) {
        switch (type) {
            case 24:
                // Only for type 24, a child with id 7 and type 8 is activated with 0x10000000;
                // other children and types are ignored.
                if (child.id == 7 && child.type == 8) {
                    child.activate(0x10000000);
                }
        }

    }
    
    public final void onTimerTick(int timer) {
        switch (type) {
            case 1:  
            case 2:
            case 3:
                // Types 1, 2 and 3 inject key 53 once delay has run down to zero or below. create
                // gives types 1 and 2 a delay of 2000 and type 3 a delay of 10000.
                if (delay <= 0) {
                    screen.simulateKey(53);
                }
        }

    }
    
    /**
     * Maps an input state to a packed result for the caller. Unless state is 14 or the type is 57,
     * only state 13 can yield a nonzero value, through the table or the TableSlots mode. Otherwise
     * the result is built per type, and nearly every path ORs in 0x1000000.
     */
    public final int queryTarget(int state, int action, boolean repeat) {
        if (state != 14 && type != 57) {
            if (state == 13) {
                if (hasEntry(type)) {
                    if (type == 57) {
                        MainCanvas.screenId = -1;
                    }
                    // Example: type 6 (max level 10) returns 0x20000000 | 0x40000000 | 0x1000000 |
                    // 10 = 0x6100000A. Because the max level sits in the low bits, it must stay
                    // non-negative, which hasEntry guarantees here.
                    return getMaxLevel(type) | 0x20000000 | 0x40000000 | 0x1000000;
                }
                // Non-repeated input in TableSlots mode 5 returns 0x81000014; in mode 12 the
                // widget first delivers event 0 to itself and then returns plain 0x1000000.
                // Repeats in either mode fall through to 0.
                if (TableSlots.getMode() == 5 && !repeat) {
                    return 0x80000014 | 0x1000000;
                }
                if (TableSlots.getMode() == 12 && !repeat) {
                    deliverEvent(0);
                    return 0 | 0x1000000;
                }
            }
            return 0;
        }
        // Default 285212672 equals 0x11000000; types without a case below return that value.
        int result = 285212672;
        switch (type) {
            case 1:
                // Full version: 0x51000004 when an item was last selected, otherwise 0x5100000B.
                // Otherwise 0x11000024.
                if (WCP2010.fullVersion) {
                    if (GameItem.lastSelected != -1) {
                        result = 0x11000000 | 0x50000004;
                        break;
                    }
                    result = 0x11000000 | 0x5000000B;
                    break;
                }
                result = 0x11000000 | 0x24;
                break;

            case 2:
                result = 0x11000000 | 0x50000003;
                break;

            case 3:
                if (MainCanvas.isMidletActive()) {
                    GameState.setLevelField(1);
                    // Order matters: the level field is set before the initial state is captured,
                    // blankIndex then takes unit 0's id, and stateSize is zeroed so setupMode
                    // receives 0.
                    GameState.captureSlots(GameState.createInitialState());
                    GameState.blankIndex = GameState.getUnitId(0);
                    GameState.stateSize = 0;
                    GameState.setupMode(GameState.stateSize);
                    GameState.setUnitValue(1, GameState.getFrameTimer());
                    GameState.stopMeter(2);
                    TableSlots.current.setFlags(1074003968);
                    TableSlots.current.setFlags(1090519040);
                    result = 0x11000000 | 0x10000000;
                    break;
                }
                // When the MIDlet is not active, the game-state setup is skipped and menu 2 is
                // opened, returning only 0x1000000.
                result = 0x1000000;
                MainCanvas.menu.open(2, 0, true);
                break;

            case 13:
                // 50331648 is 0x03000000, which already contains 0x1000000, so the final OR leaves
                // it unchanged.
                result = 50331648;
                GameState.stopMeter(26);
                break;

            case 24:
                result = 50331648;
                GameState.stopMeter(2);
                break;

            case 35:
                // Same two results as the full-version branch of type 1, chosen by whether an item
                // was last selected.
                if (GameItem.lastSelected == -1) {
                    result = 0x11000000 | 0x5000000B;
                    break;
                }
                result = 0x11000000 | 0x50000004;
                break;

            case 51:
                result = 0x11000000 | 0x10000000;
                break;

            case 57: {
                boolean moved = false;
                int dy = 0;
                // Starts at 0x01000000, the default with bit 0x10000000 cleared. Only the states
                // that stop the meter set that bit again.
                result = 0x11000000 & 0xefffffff;
                // Example: action 2 gives a step of 8 pixels, so state 18 moves left by 8 and
                // state 17 moves down by 8.
                int step = action * 4;
                if (MainCanvas.screenId == 13) {
                    int dx = 0;
                    switch (state) {
                        case 0:
                        case 12:
                            TableSlots.owner.stopMeter(AudioState.defaultTrack);
                            result |= 0x10000000;
                            break;

                        case 13:
                            if (!repeat) {
                                // Selects the previous slot. Going below 0, including from -1,
                                // wraps to activeSlots - 1; repeated input is ignored.
                                PoolTable.speedLimit--;
                                if (PoolTable.speedLimit < 0) {
                                    PoolTable.speedLimit = GameState.activeSlots - 1;
                                }
                            }
                            break;

                        case 14:
                            if (!repeat) {
                                // Selects the next slot, wrapping from activeSlots - 1 to 0, and
                                // returns at once, so no movement is applied on that call. A
                                // repeated state 14 simply breaks out of the switch.
                                PoolTable.speedLimit++;
                                if (PoolTable.speedLimit >= GameState.activeSlots) {
                                    PoolTable.speedLimit = 0;
                                }
                                return 0x1000000;
                            }
                            break;

                        case 16:
                            dx = step;
                            break;

                        case 17:
                            dy = step;
                            break;

                        case 18:
                            dx = -step;
                            break;

                        case 19:
                            dy = -step;
                            break;

                        default:
                            break;
                    }
                    if (dx != 0) {
                        moved = true;
                    }
                    if (dy != 0) {
                        moved = true;
                    }
                    // Movement applies only when a slot is selected (speedLimit not -1) and one of
                    // the directional states 16–19 produced a nonzero offset, which requires a
                    // nonzero action.
                    if (moved && PoolTable.speedLimit != -1) {
                        // The body and the ball's own coordinates are both shifted by the same
                        // offset, then moveTo is called with the body's new position. Example:
                        // body at (40, 60) with dx = 8 moves to (48, 60).
                        Actor body = PoolTable.balls[PoolTable.speedLimit].body;
                        body.x += dx;
                        body.y += dy;
                        PoolTable.balls[PoolTable.speedLimit].x += dx;
                        PoolTable.balls[PoolTable.speedLimit].y += dy;
                        PoolTable.balls[PoolTable.speedLimit].moveTo(body.x, body.y);
                    }
                    break;
                }
                if (MainCanvas.screenId != 14) {
                    if (MainCanvas.screenId == 11) {
                        switch (state) {
                            case 12:
                                result |= 0x10000000;
                                TableSlots.owner.stopMeter(AudioState.defaultTrack);
                                break;

                            // On this screen, decrementing wraps menuIndex values of 0 or below to
                            // 8. Incrementing past 8 wraps to 1.
                            case 16:
                                if (!repeat) {
                                    PoolTable.menuIndex--;
                                    if (PoolTable.menuIndex <= 0) {
                                        PoolTable.menuIndex = 8;
                                    }
                                }
                                break;

                            case 17:
                                // Each call, repeats included, adds 5 to the dimension at
                                // menuIndex with no upper or lower bound.
                                PoolTable.tableDims[PoolTable.menuIndex] += 5;
                                break;

                            case 18:
                                if (!repeat) {
                                    // The increment keeps menuIndex within 1..8: 8 becomes 9 and
                                    // wraps to 1, and -1 becomes 0 and is bumped to 1.
                                    if (++PoolTable.menuIndex < 9) {
                                        if (PoolTable.menuIndex == 0) {
                                            PoolTable.menuIndex++;
                                        }
                                        break;
                                    }
                                    PoolTable.menuIndex = 1;
                                }
                                break;

                            case 19:
                                PoolTable.tableDims[PoolTable.menuIndex] -= 5;
                                break;

                            default:
                                break;
                        }
                        // Sprites are rebuilt and the board reset after every state on this
                        // screen, including states that changed nothing.
                        PoolTable.createSprites();
                        PoolTable.resetBoard();
                    }
                    // On screens other than 11, 13 and 14, type 57 returns 0x01000000.
                    break;
                }
                switch (state) {
                    case 0:
                        result |= 0x10000000;
                        TableSlots.owner.stopMeter(AudioState.defaultTrack);
                        return result | 0x1000000;

                    case 17:
                        // On screen 14, states 17 and 19 adjust the current unit by +10 and -10.
                        // All states return with bit 0x1000000, and state 0 also stops the meter
                        // and sets 0x10000000.
                        GameState.getCurrentUnit().adjust(10, true);
                        return result | 0x1000000;

                    case 19:
                        GameState.getCurrentUnit().adjust(-10, true);
                        return result | 0x1000000;

                    default:
                        return result | 0x1000000;
                }
            }

            default:
                break;
        }
        return result | 0x1000000;
    }
    
    public final int resolveFlag(int flags) {
        switch (type) {
            case 50:
                // Only type 50 intercepts bit 0x10000000: it finishes the flow, stops meter 2 and
                // replaces the flags with 16777216 (0x1000000). Any other input passes through
                // unchanged.
                if ((flags & 0x10000000) != 0) {
                    GameFlow.finish();
                    GameState.stopMeter(2);
                    return 16777216;
                }
                break;

            default:
                break;
        }
        return flags;
    }
    
    /**
     * Builds a widget of the given type at (x, y) with the given size, then attaches that type's
     * content child and sets its hint id, delay and kind flags. Types without a case get no child
     * and only the table-derived kind flag added at the end.
     */
    public static final SpecialItemWidget create(int type, int x, int y, int width, int height) {
        SpecialItemWidget widget = new SpecialItemWidget(type, x, y, width, height);
        // Half the width and height serve as the child anchor. For example, width 176 gives
        // childWidth 88.
        int childWidth = width >> 1;
        int childHeight = height >> 1;
        int contentWidth;

        // Example: width 176 with frameSpeed 4 gives 176 - 8 = 168. The result is floored at
        // Layout.unitMargin() so narrow widgets still get usable content width.
        contentWidth = width - (frameSpeed << 1);
        if (contentWidth <= Layout.unitMargin()) {
            contentWidth = Layout.unitMargin();
        }

        // Unlike the width, this height is not floored. For example, height 208 with headerHeight
        // 20 gives 168, but a height below twice the header would give zero or a negative value.
        int contentHeight = height - (Panel.headerHeight << 1);
        int topMargin = Panel.headerHeight;
        
        switch (type) {
            case 0:
                widget.hintId = 106;
                widget.addChild(ExtendedNode.create(0, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                // Type 0 sets 0x2000 by hand because its table max level is -1, so the final
                // table-driven step would not add it.
                widget.kindFlags |= 0x2000;
                break;

            case 1:
                widget.delay = 2000;
                // Types 1, 2, 3 and 51 assign kindFlags outright, replacing whatever the
                // constructor left; the delay here feeds the onTimerTick check.
                widget.kindFlags = 1073758240;
                break;

            case 2:
            case 3: {
                TextSprite text = new TextSprite(-1, 1, childWidth, height, contentWidth, 0, 33, false, false);
                int[][] grid = MainCanvas.grid;
                boolean flag = false;
                if (!flag) {
                    // Types 2 and 3 show string 104 and differ only in delay: 2000 for type 2 and
                    // 10000 for type 3.
                    text.setText(getChars(104), false);
                } else {
                    text.setText(getChars(-128 + 2), false);
                }
                widget.addChild(text, false, false);
                if (type == 2) {
                    widget.delay = 2000;
                } else {
                    widget.delay = 10000;
                }
                widget.kindFlags = 1073758240;
                break;
            }

            case 4:
                widget.hintId = 105;
                widget.addChild(ExtendedNode.create(41, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 6:
                widget.hintId = 187;
                widget.addChild(ExtendedNode.create(9, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 7:
                widget.hintId = 125;
                widget.addChild(ExtendedNode.create(12, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 8:
            case 12:
                widget.hintId = 116;
                // Types 8 and 12 offset the child by y + topMargin, while most other ExtendedNode
                // children here use topMargin alone.
                widget.addChild(ExtendedNode.create(8, x + childWidth, y + topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 9:
                widget.hintId = 112;
                widget.addChild(ExtendedNode.create(2, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 10:
                widget.hintId = 18;
                widget.addChild(ExtendedNode.create(4, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 11:
                widget.addChild(ExtendedNode.create(40, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 13:
                if (GameState.getStatusField(-1) == 0) {
                    // Example: frameCount 5 and frameIndex 4 give 36 - 0 = 36, and frameIndex 2
                    // gives 34. frameIndex 1 gives 33, which is below 34 and becomes 31. The hint
                    // is set only when status field -1 is 0.
                    int tipId = 36 - ((GameState.frameCount - 1) - GameState.getFrameIndex());

                    if (tipId < 34) {
                        tipId = 31;
                    }
                    widget.hintId = tipId;
                }
                widget.addChild(new ContentNode(3, childWidth, childHeight, width, contentHeight, 3, false, false), false, false);
                break;

            case 14:
                widget.hintId = 142;
                widget.addChild(ExtendedNode.create(21, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                widget.kindFlags = 8192;
                break;

            case 15:
                widget.hintId = 13;
                widget.addChild(ExtendedNode.create(5, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 16: {
                widget.hintId = 46;
                TextSprite text = new TextSprite(-1, 1, childWidth, Panel.headerHeight + Layout.unitMargin(), contentWidth, contentHeight - Layout.unitMargin(), 17, false, false);
                text.setText(getChars(124), false);
                text.setLayout(704643072, width);
                widget.addChild(text, false, false);
                break;
            }

            case 17:
                widget.hintId = 116;
                widget.addChild(ExtendedNode.create(6, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 18: {
                widget.hintId = 117;
                TextSprite text = new TextSprite(-1, 1, childWidth, Panel.headerHeight + Layout.unitMargin(), contentWidth, contentHeight - Layout.unitMargin(), 17, false, false);
                text.setText(getChars(-95), false);
                text.setLayout(704643072, width);
                widget.addChild(text, false, false);
                break;
            }

            case 19:
            case 53: {
                widget.hintId = 67;
                TextSprite text = new TextSprite(-1, 1, childWidth, Panel.headerHeight + Layout.unitMargin(), contentWidth, contentHeight - Layout.unitMargin(), 17, false, false);
                text.setText(getChars(123), false);
                text.setLayout(704643072, width);
                widget.addChild(text, false, false);
                break;
            }

            case 20: {
                widget.hintId = 20;
                TextSprite text = new TextSprite(-1, 1, childWidth, Panel.headerHeight + Layout.unitMargin(), contentWidth, contentHeight - Layout.unitMargin(), 17, false, false);
                // The text depends on vibration: string 215 when disabled, 200 when enabled.
                if (!GameItem.vibrationEnabled) {
                    text.setText(getChars(215), false);
                } else {
                    text.setText(getChars(200), false);
                }
                text.setLayout(704643072, width);
                widget.addChild(text, false, false);
                break;
            }

            case 21:
                widget.hintId = -97;
                // Types 21, 25, 29 and 30 anchor the child at (x + childWidth, y + childHeight)
                // and narrow it by two unit margins, using mode 3 instead of 1.
                widget.addChild(ExtendedNode.create(20, x + childWidth, y + childHeight, contentWidth - Layout.unitMargin() * 2, contentHeight, 3), false, false);
                break;

            case 22: {
                widget.hintId = 109;
                TextSprite text = new TextSprite(-1, 1, childWidth, Panel.headerHeight + Layout.unitMargin(), contentWidth, contentHeight - Layout.unitMargin(), 17, false, false);
                // The text lists the MIDlet name, version and vendor, then strings 107, 111 and
                // 108, one per line.
                text.setText((new StringBuffer()).append(WCP2010.midletName).append("\n").append(WCP2010.midletVersion).append("\n").append(WCP2010.midletVendor).append("\n").append(getString(107)).append("\n").append(getString(111)).append("\n").append(getString(108)).toString().toCharArray(), false);
                text.setLayout(704643072, width);
                widget.addChild(text, false, false);
                break;
            }

            case 23: {
                widget.hintId = -85;
                TextSprite text = new TextSprite(-1, 1, childWidth, Panel.headerHeight + Layout.unitMargin(), contentWidth, contentHeight - Layout.unitMargin(), 17, false, false);
                text.setText(getChars(-86), false);
                text.setLayout(704643072, width);
                widget.addChild(text, false, false);
                break;
            }

            case 24: {
                // Same formula as type 13 but one lower. Example: frameCount 5 and frameIndex 4
                // give 35, and frameIndex 2 gives 33, which becomes 31.
                int tipId = 36 - ((GameState.frameCount - 1) - GameState.getFrameIndex()) - 1;

                if (tipId < 34) {
                    tipId = 31;
                }
                widget.hintId = tipId;
                widget.addChild(new ContentNode(0, childWidth, childHeight, width, contentHeight, 3, false, false), false, false);
                break;
            }

            case 25:
                widget.hintId = 73;
                widget.addChild(ExtendedNode.create(11, x + childWidth, y + childHeight, contentWidth - Layout.unitMargin() * 2, contentHeight, 3), false, false);
                break;

            case 26:
                widget.addChild(ExtendedNode.create(24, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 27:
                widget.addChild(ExtendedNode.create(25, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 28:
                widget.hintId = 40;
                widget.addChild(ExtendedNode.create(13, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 29:
                widget.hintId = 40;
                widget.addChild(ExtendedNode.create(14, x + childWidth, y + childHeight, contentWidth - Layout.unitMargin() * 2, contentHeight, 3), false, false);
                break;

            case 30:
                widget.hintId = 101;
                widget.addChild(ExtendedNode.create(16, x + childWidth, y + childHeight, contentWidth - Layout.unitMargin() * 2, contentHeight, 3), false, false);
                break;

            case 31:
                widget.addChild(new ContentNode(7, childWidth, childHeight, contentWidth, 0, 3, true, true), false, false);
                widget.kindFlags = -1073721312;
                break;

            case 32:
                widget.addChild(new ContentNode(8, childWidth, childHeight, contentWidth, 0, 3, true, true), false, false);
                widget.kindFlags = -1073721312;
                break;

            case 33:
                widget.addChild(ExtendedNode.create(30, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 34: {
                widget.hintId = 3;
                TextSprite text = new TextSprite(-1, 1, childWidth, childHeight, contentWidth, contentHeight, 3, false, false);
                // The string id is offset by GameState.formation, so each formation value selects
                // a neighbouring string.
                text.setText(getChars(-53 + GameState.formation), false);
                widget.addChild(text, false, false);
                text.setLayout(704643072, width);
                break;
            }

            case 35: {
                TextSprite text = new TextSprite(-1, 1, childWidth, childHeight, contentWidth, contentHeight, 3, true, true);
                text.setText(getChars(1), false);
                widget.addChild(text, false, false);
                widget.kindFlags = -1073741792;
                break;
            }

            case 38:
                widget.hintId = 112;
                widget.addChild(ExtendedNode.create(32, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 39:
                widget.hintId = 89;
                widget.addChild(new ContentNode(11, childWidth, childHeight, contentWidth, contentHeight, 3, false, false), false, false);
                break;

            case 40:
                widget.hintId = 87;
                widget.addChild(new ContentNode(9, childWidth, childHeight, contentWidth, contentHeight, 3, false, false), false, false);
                break;

            case 41:
                widget.hintId = 88;
                widget.addChild(new ContentNode(10, childWidth, childHeight, contentWidth, contentHeight, 3, false, false), false, false);
                break;

            case 42:
                widget.hintId = 89;
                widget.addChild(new ContentNode(12, childWidth, childHeight, contentWidth, contentHeight, 3, false, false), false, false);
                break;

            case 43:
                widget.hintId = 96;
                widget.addChild(ExtendedNode.create(37, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 44:
                widget.hintId = 110;
                // Type 44 passes the full height rather than contentHeight to its child.
                widget.addChild(ExtendedNode.create(28, x + childWidth, topMargin, contentWidth, height, 1), false, false);
                break;

            case 45:
                widget.hintId = 40;
                widget.addChild(ExtendedNode.create(17, x + childWidth, y + childHeight, contentWidth, contentHeight, 3), false, false);
                break;

            case 46:
                // The hint id follows the current stage: stage 1 gives -68, and stage 2 gives -67.
                widget.hintId = -68 + GameFlow.getStage() - 1;
                widget.addChild(ExtendedNode.create(18, x + childWidth, y + childHeight, contentWidth, contentHeight, 3), false, false);
                widget.kindFlags = -2147471360;
                break;

            case 48:
                widget.hintId = 29;
                widget.addChild(ExtendedNode.create(18, x + childWidth, y + childHeight, contentWidth, contentHeight, 3), false, false);
                widget.kindFlags = -2147471360;
                break;

            case 49:
                widget.hintId = 96;
                widget.addChild(ExtendedNode.create(37, x + childWidth, y + childHeight, contentWidth, contentHeight, 3), false, false);
                widget.kindFlags = -2147471360;
                break;

            case 50:
                widget.hintId = 42;
                widget.addChild(new ContentNode(13, childWidth, childHeight, contentWidth, 0, 3, true, true), false, false);
                widget.kindFlags = 12288;
                break;

            case 51:
                widget.kindFlags = 1073758240;
                break;

            case 52:
                widget.hintId = 112;
                widget.addChild(ExtendedNode.create(39, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            case 54: {
                widget.hintId = 130;
                TextSprite text = new TextSprite(-1, 1, childWidth, Panel.headerHeight + Layout.unitMargin(), contentWidth, contentHeight - Layout.unitMargin(), 17, false, false);
                text.setText(getChars(135), false);
                text.setLayout(704643072, width);
                widget.addChild(text, false, false);
                break;
            }

            case 55: {
                widget.hintId = 131;
                TextSprite text = new TextSprite(-1, 1, childWidth, Panel.headerHeight + Layout.unitMargin(), contentWidth, contentHeight - Layout.unitMargin(), 17, false, false);
                text.setText(getChars(133), false);
                text.setLayout(704643072, width);
                widget.addChild(text, false, false);
                break;
            }

            case 56: {
                widget.hintId = 132;
                TextSprite text = new TextSprite(-1, 1, childWidth, Panel.headerHeight + Layout.unitMargin(), contentWidth, contentHeight - Layout.unitMargin(), 17, false, false);
                text.setText(getChars(134), false);
                text.setLayout(704643072, width);
                widget.addChild(text, false, false);
                break;
            }

            case 57:
                widget.kindFlags = 1611661311;
                // Type 57 gets no child; it relies on its kind flags, ad flag 128 and
                // queryTarget's handling.
                widget.setAdFlag(128, true);
                break;

            case 58:
                widget.addChild(ExtendedNode.create(26, x + childWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                break;

            default:
                break;
        }
        int flags = widget.kindFlags;
        // Every type with a non-negative table max level gets 8192 (0x2000) ORed into its kind
        // flags. Types absent from the table, or listed with -1, keep their flags as set above.
        widget.kindFlags = flags | (getMaxLevel(type) == -1 ? 0 : 8192);

        return widget;
    }
}
