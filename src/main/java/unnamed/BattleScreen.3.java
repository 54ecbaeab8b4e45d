package unnamed;

import com.ixtatec.wcp2010.WCP2010;

public final class BattleScreen extends SceneNode {
    private static final int[][] ROW_TABLES;

    public static final int[] TILE_INDEX;

    public static final int[][] BLOCK_DEFS;

    public static final int[][] WEIGHT_TABLE;

    public static final int TABLE_LENGTH;

    public static final int[] COLOR_TABLE;

    public static final int[] LEVEL_TABLE;

    public static boolean running = true;

    public static boolean initialized3;

    public static int[] scoreBuffer;

    public static int formation;

    private static int activeIndex2;

    public static int flagG;

    public static int depth2;

    public static int counter2;

    public static int noSelection = -1;

    public static int[] cellTimers;

    private static int stateFlags2;

    private static EventNode[] groups;

    private static int groupCount;

    public static int getActiveGroup;

    public static CellSnapshot[] loadState2;

    public static int endFrame;

    public static boolean[] enabled = new boolean[12];

    public static int baseIndex;

    public static int loadSlots;

    public static int offsetX3;

    public static int newRandomGroup;

    private static int enabledCount;

    private static int comboCount;

    private static ScoreTracker[] slots;

    private static boolean[] done;

    public static boolean paused;

    private static EventNode activeGroup;

    private static int[] getSelected;

    private static int cursor;

    public static int dropTimer;

    public static boolean dirty2;

    private static int mapHeight;

    public static int counter;

    public static int lastIndex;

    public static boolean autoPlay;

    public static boolean debugView;

    public static int frameCount;

    public static int savedFormation;

    public static int count;

    public static int pickedIndex;

    private static int mapWidth;

    private int activeMask;

    private int pendingMask;

    private int drawFlags;

    private int opFlags;

    public TextInput label;

    public static final int decodePriority(int stateFlags) {
        // -1 stands for "use the current stateFlags2", so an all-ones flag word cannot be decoded
        // directly; the same holds in the tests below.
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        stateFlags &= 0xe0000000;
        // Top three bits, giving 0-7. For example, 0x40000000 decodes to 2.
        stateFlags >>>= 29;
        return stateFlags;
    }

    public static final int decodeKind(int stateFlags) {
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        stateFlags &= 0x1c000000;
        // Bits 26-28, giving 0-7. For example, 0x08000000 decodes to 2.
        stateFlags >>>= 26;
        return stateFlags;
    }

    // Packs the kind (stored plus one) into the top byte, followed by three slot values.
    private static final int packCode(int kind, int slot2, int slot1, int slot0) {
        int result = 0;
        kind++;
        result |= (kind << 24);
        result |= (slot2 << 16);
        result |= (slot1 << 8);
        result |= slot0;
        return result;
    }

    public static final boolean isModeB(int stateFlags) {
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        // Bits 21-22 form a two-bit mode: 1 is A, 2 is B and 3 is C.
        return ((stateFlags & 0x600000) == 4194304);
    }

    public static final boolean isModeA(int stateFlags) {
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        return ((stateFlags & 0x600000) == 2097152);
    }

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

    public static final boolean isModeC(int stateFlags) {
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        if ((stateFlags & 0x600000) != 6291456) {
            return false;
        }
        return true;
    }

    public static final boolean testBit(int bit, int stateFlags) {
        if (stateFlags == -1) {
            stateFlags = stateFlags2;
        }
        // bit must be 0-31, because Java keeps only the low five bits of a shift count.
        if ((stateFlags & (1 << bit)) == 0) {
            return false;
        }
        return true;
    }

    private static final int combineLevel(int level, int flags) {
        int result = SceneNode.findLevel(level);
        if (result < 0) {
            result = 0;
        }
        // findLevel can return a negative value, which is clamped to 0 so that a negative result
        // cannot set every high bit when the flags are ORed in.
        return (result | flags);
    }

    public static final void setState(int flags) {
        // The old three-bit field (bits 21-23) is kept so the marked branch below can put it back,
        // which lets the marked bit sit on top of the current mode.
        int flag = (stateFlags2 & 0xe00000);
        stateFlags2 &= ~0xe00000;
        // Flags are ORed in unmasked, so any bit outside 0xe00000 in the argument also lands in
        // stateFlags2.
        stateFlags2 |= flags;
        // Mode A keeps bits 1-7 (0xfe) set and clears the high byte of the low word.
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

    public static final void updateState(int flags) {
        int mask = 256;
        // num is the current 0xe00000 field with its bits inverted. If the state is B, num reads
        // as A and the state switches to A; if it is A, it switches to B. With no mode or mode C,
        // neither test matches and the state is left alone.
        int num = (stateFlags2 ^ 0xe00000) & 0xe00000;
        if (isModeA(num)) {
            setState(2097152);
            mask = 254;
        } else if (isModeB(num)) {
            mask = 65024;
            setState(4194304);
        }
        // The mask tests the half of the incoming flags that belongs to the new mode (bit 8 if the
        // mode did not change). If none of those bits is set, the marked state is applied and the
        // inverted field is ORed back over it.
        if ((flags & mask) == 0) {
            setState(8388608);
            stateFlags2 |= num;
        }
    }

    public static final void processQueue(int time) {
        // counter persists between calls, so each group is handled at most once. The walk stops at
        // the first group whose time is later than the given time, so groups behind it wait even
        // if they are already due.
        while (true) {
            EventNode q = groupAt(counter);
            if (q == null) {
                break;
            }
            if (q.getTime() > time) {
                break;
            }
            int flags = q.flags;
            // Bit 0x1000 triggers processing only if the low five bits are nonzero. A group that
            // also has 0x8000 without 0x10000 is processed a second time by the next test.
            if ((flags & 0x1000) != 0) {
                if ((flags & 0x1f) != 0) {
                    GameLogic.processEvent(q);
                }
            }
            if ((flags & 0x8000) != 0) {
                if ((flags & 0x10000) == 0) {
                    GameLogic.processEvent(q);
                    if (GameLogic.phase == 5) {
                        // In phase 5, the ball targeted by the event is cleared once the event is
                        // processed.
                        BallRegistry.clearBall(q.getTarget());
                    }
                }
            }
            counter++;
        }
    }

    public static final void markDone(int index) {
        done[index] = true;
        // lastIndex only advances while count is below 3.
        if (count < 3) {
            lastIndex = count + 1;
        }
    }

    public static final void setSpeed(int speed) {
        // The speed is capped at 1 from above only; lower values pass through unchanged.
        if (speed > 1) {
            speed = 1;
        }
        activeGroup.setAttribute(3145728, 0, speed);
    }

    public static final void setWidthScale(int shiftX, int shiftY) {
        // The attribute index is offset by one, so slot 0 maps to index 1; index 0 is not reached
        // through this method or getSlotValue.
        activeGroup.setAttribute(134217728, 1 + shiftX, shiftY);
    }

    public static final int getSlotValue(int slot) {
        return activeGroup.getAttribute(134217728, 1 + slot);
    }

    public static final ScoreTracker getCurrentSlot() {
        return slots[activeIndex2];
    }

    public static final int getCurrentHistory() {
        return getSelected[cursor];
    }

    public final int resolveFlag(int value) {
        return value;
    }

    public final int getBonus() {
        return 0;
    }

    public final int computeScore(int flags, int position, boolean pushOnly) {
        int flag0 = getKind(flags);

        int flag1 = 0;
        // The score side effects run only when opFlags has bit 29 or 30 set, the kind is 12 or 14,
        // the node can be acted on, and this is not a push-only call. Otherwise the result is just
        // 0x1000000.
        if ((opFlags & 0x60000000) != 0 && (flag0 == 14 || flag0 == 12) && canActOn() && !pushOnly) {
            int kind;
            // Numbers 37, 38 and 39 force kind 7 while the priority field is 1.
            if (number != 38 && number != 37 && number != 39 || decodePriority(-1) != 1) {
                // The top byte of the third BLOCK_DEFS column stores kind plus one, as packCode
                // writes it, so 0 in that byte gives -1 and leaves flag1 at 0. For example,
                // 0x03xxxxxx gives kind 2.
                kind = (BLOCK_DEFS[findTableIndex(number)][2] >> 24 & 0xff) - 1;
            } else {
                kind = 7;
            }

            if (kind != -1) {
                // If bit 0x40 is set in the kind, it is stripped and the sign bit is set instead.
                // Otherwise bits 28 and 30 are added.
                if ((kind & 0x40) != 0) {
                    flag1 = kind & ~0x40;
                    flag1 |= Integer.MIN_VALUE;
                } else {
                    flag1 = kind | 0x10000000 | 0x40000000;
                }
            }
            switch (number) {
                case 1:
                    flag1 |= 0x2000000;
                    setTurnMode(1);
                    setStage(2);
                    break;
                case 3:
                    setTurnMode(0);
                    setActiveGroup(newStartGroup());
                    if (initialized3) {
                        flag1 &= ~0xff;
                        flag1 |= 52;
                    }
                    break;
                case 9:
                    setActiveGroup(newStartGroup());
                    GameLogic.resetTurn();
                    setPanelItem(0, dropTimer);
                    break;
                case 10:
                    flag1 = 0x80000012;
                    break;
                case 13:
                    autoPlay = (!autoPlay);
                    Settings.saveState();
                    break;
                case 14:
                    running = (!running);
                    Settings.saveState();
                    break;
                case 15:
                    debugView = (!debugView);
                    if (debugView) {
                        GameLogic.guideEnabled = true;
                        GameLogic.hintEnabled = false;
                    }
                    Settings.saveState();
                    break;
                case 37:
                    setCueSide(1);
                    if (parent.parent.number == 8) {
                        flag1 &= ~0xff;
                        flag1 |= 0x27;
                    }
                    break;
                case 38:
                    setCueSide(2);
                    if (parent.parent.number == 8) {
                        flag1 &= ~0xff;
                        flag1 |= 0x27;
                    }
                    break;
                case 39:
                    setCueSide(0);
                    if (parent.parent.number == 8) {
                        flag1 &= ~0xff;
                        flag1 |= 0x27;
                    }
                    break;
                case 40:
                    // noSelection of -1 means no language has been chosen yet. The first pick is
                    // stored and saved; later picks only change the display index and return a
                    // plain sign-bit result.
                    if (noSelection == -1) {
                        if (index != WCP2010.displayLangIndex) {
                            SceneNode.resetTableState();
                            GameController.gameView.showMenu(MatchState.mode, 51, true);
                            GameController.gameView.showMenu(MatchState.mode, 4, false);
                        } else {
                            flag1 &= ~0xff;
                            flag1 |= 0x04;
                            flag1 |= 0x10000000;
                            flag1 |= 0x40000000;
                        }
                        WCP2010.displayLangIndex = index;
                        noSelection = WCP2010.displayLangIndex;
                        Settings.saveState();
                    } else if (index != noSelection) {
                        WCP2010.displayLangIndex = index;
                        flag1 = Integer.MIN_VALUE;
                    }
                    break;
                case 46:
                    setCellColor(0, 0);
                    setCellColor(1, 1);
                    break;
                case 47:
                    setCellColor(0, 0);
                    setCellColor(1, 0);
                    break;
                case 58:
                    flag1 = 0x11000000;
                    break;
                case 63:
                    // Falls through on purpose, so 63 also gets the 0x11000000 bits that 61 and 74
                    // set.
                    placePiece(activeIndex2 ^ 1);
                case 61:
                case 74:
                    flag1 |= 0x11000000;
                    break;
                case 62:
                    placePiece(activeIndex2 ^ 1);
                    break;
                case 71:
                    SlotManager.selectSlot(1 + index, false);
                    if (SlotManager.currentSlot.entryCount <= 0) {
                        flag1 = 0x8000001a;
                    }
                    break;
                case 79:
                    flag1 |= 0x20000000;
                    MenuData.noneIndex = 0;
                    GameController.mode = 13;
                    activeMask = 0;
                    break;
                case 86:
                    flag1 |= 0x20000000;
                    GameController.mode = 11;
                    activeMask = 0;
                    break;
                case 87:
                    flag1 |= 0x20000000;
                    GameController.mode = 14;
                    activeMask = 0;
                    break;
                case 88:
                    MatchState.cueBall.request(25, null, null, -1, null);
                    break;
                case 95:
                    if (decodeKindOrRange(1) == 1) {
                        flag1 &= ~0xff;
                        flag1 |= 0x0d;
                    }
                    pickedIndex = index;
                    // Falls through into 97 and 98, so a 95 pick also updates pickedIndex and
                    // panel item 0.
                    setActiveGroup(createGroup(index, -1));
                case 97:
                    // 97 also reaches this point from 95, so the guard limits the drop-timer
                    // update to a real 97.
                    if (number == 97) {
                        initialized3 = true;
                        dropTimer = index;
                    }
                case 98:
                    pickedIndex = index;
                    setPanelItem(0, index);
                    break;
                case 96:
                    setActiveGroup(createGroup(getPendingIndex(0), index));
                    break;
                case 99:
                    frameCount = index;
                    break;
                case 102:
                    SlotManager.selectSlot(0, false);
                    if (SlotManager.currentSlot.entryCount <= 0) {
                        flag1 = 0x8000001a;
                    }
                    break;
                case 103:
                    counter2++;
                    Settings.saveState();
                    break;
                case 106:
                    autoPlay = true;
                    Settings.saveState();
                    break;
                case 107:
                    autoPlay = false;
                    Settings.saveState();
                    break;
                case 108:
                    dirty2 = (!dirty2);
                    Settings.saveState();
                    break;
                default:
                    break;
            }
            if ((opFlags & 0x20000000) != 0) {
                resetScene();
            }
            if (activeMask != 0) {
                flag1 |= 0x12000000;
                CommandQueue.queueCommands(activeMask);
            }
        }
        // Bit 24 is always set in the result, whichever path was taken.
        flag1 |= 0x1000000;
        return flag1;
    }

    public final void activateTarget() {
        switch (number) {
            case 37:
                setCueSide(1);
                pressGroup(MenuData.sprites, 2, false);
                break;
            case 38:
                setCueSide(2);
                pressGroup(MenuData.sprites, 2, false);
                break;
            case 39:
                setCueSide(0);
                pressGroup(MenuData.sprites, 2, false);
                break;
            case 55: {
                int index = this.index;

                EventNode node = new EventNode(2);
                node.flags = Integer.MIN_VALUE;
                setTurnMode(2);
                loadSlots = 1;
                depth2 = 1;
                formation = index;
                slots[0].clearAll();
                slots[0].resetChain();
                SceneNode.resetHud();
                // index must be a valid LEVEL_TABLE row.
                setCueSide(LEVEL_TABLE[index]);
                setActiveGroup(node);
                pressGroup(MenuData.sprites, 2, false);
            }
            break;
            case 95:
            case 97:
            case 98:
                setPanelItem(0, index);
                break;
            case 96:
                setPanelItem(1, index);
                break;
            case 104: {
                setActiveGroup((EventNode) null);
                if (loadState2 == null) {
                    // Allocated with null entries; GameLogic.loadLayout fills them from the loaded
                    // entry.
                    loadState2 = new CellSnapshot[16];
                }
                int id = SlotManager.currentSlot.loadEntry(index, loadState2);
                if (id != -1) {
                    stateFlags2 = id;
                    GameLogic.loadLayout(loadState2, SlotManager.currentSlot.getEntryFlags(index), savedFormation);
                    int ballCount;
                    // A nonzero kind field in the entry means 16 balls; otherwise 10.
                    // saveSnapshots and restoreSnapshots copy this many.
                    if (decodeKind(SlotManager.currentSlot.getEntryFlags(index)) != 0) {
                        ballCount = 16;
                    } else {
                        ballCount = 10;
                    }
                    getActiveGroup = ballCount;
                }
            }
            break;
            default:
                break;
        }

        setFlagBits(1);
        if (((MenuPanel) parent).isActive()) {
            if (canActOn()) {
                setSecondaryPocketId(3);
            }
        }
    }

    public final void setPendingState() {
        if ((drawFlags & 2) != 0) {
            // The label is created only once and reused when the text is rebuilt.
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
            if (x != 104 && x != 72) {
                type = findTableIndex(x);
                // The low 16 bits of the second BLOCK_DEFS column give the base string index. Some
                // numbers add the node index to it.
                type = BLOCK_DEFS[type][1] & 0xffff;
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
                        // 95-98 ignore the table and use every second string from 47; for example,
                        // index 2 gives 51.
                        type = 47 + y * 2;
                        break;
                    default:
                        break;
                }
            } else {
                // For 72 and 104, the index is a row into the current slot's rank, name and score
                // arrays.
                type = y;
            }
            int[] args = new int[1];
            char[] text;
            switch (number) {
                case 13:
                    // Argument 15 is used when the option is on and 16 when it is off.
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
                case 104: {
                    ScoreSlot slot = SlotManager.currentSlot;
                    text = new String(new StringBuffer().append(Integer.toString(slot.ranks[type])).append(" ")
                            .append(slot.names[type]).append(" ").append(Integer.toString(slot.scores[type])).toString())
                            .toCharArray();
                }
                break;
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
            IconNode icon = new IconNode(findTableValue(number), width >> 1, height >> 1, width, height, 0x3, false, false);
            addChild(icon, false, false);
        }

        if (!hasFlags(8388608)) {
            requestTop();
            setStatusBit(8192, true);
        }
    }

    public final boolean isInteractable() {
        if (!hasFlags(8388608)) {
            if ((drawFlags & 4) != 0) {
                switch (number) {
                    case 95:
                    case 96:
                    case 97:
                    case 98: {
                        int i = index;
                        if (!done[i]) {
                            label.setIcon(0x20000000 | SceneNode.packSomething(10, true), 0, 0);
                            break;
                        } else {
                            label.setIcon(0x20000000 | SceneNode.packSomething(index, true), 0, 0);
                            break;
                        }
                    }
                    default:
                        break;
                }

                width = label.width;
                height = label.height;
            } else if ((drawFlags & 8) == 0) {
                height = label.getPreferredWidth();
                if ((opFlags & 0x10000000) != 0) {
                    height += 5;
                    initProgress();
                    return true;
                }
            }
        }

        // Every path returns true. The opFlags bit 28 branch only adds 5 to the height and starts
        // progress first.
        return true;
    }

    private boolean canActOn() {
        switch (number) {
            case 57:
            case 65:
            case 104:
                return false;
            case 40:
                if (noSelection == index) {
                    return false;
                } else {
                    return true;
                }
            case 96: {
                int i = index;
                // 96 can be acted on only when its entry is done and it is not already the pending
                // choice.
                if (done[i] && getPendingIndex(0) != index) {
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

    public static final void saveSnapshots(Ball[] balls) {
        if (loadState2 == null) {
            // Created once with all 16 entries filled. Later calls reuse the same objects.
            loadState2 = new CellSnapshot[16];
            for (int i = 0; i < 16; i++) {
                loadState2[i] = new CellSnapshot(i);
            }
        }
        // Only the first getActiveGroup balls are copied, so that count must not exceed 16 or the
        // length of balls.
        for (int i = 0; i < getActiveGroup; i++) {
            loadState2[i].position.set(balls[i].position);
            loadState2[i].velocity.set(balls[i].velocity);
            loadState2[i].status = balls[i].status;
            loadState2[i].spinX = balls[i].spinX;
            loadState2[i].spinY = balls[i].spinY;
            loadState2[i].timer = balls[i].timer;
        }
        endFrame = stateFlags2;
        savedFormation = getCurrentSlot().formationId;
        ScoreSlot slot = new ScoreSlot();
        slot.data = new byte[1][];
        slot.storeEntry(0, endFrame, savedFormation, loadState2);
    }

    public static final void restoreSnapshots(Ball[] balls, CellSnapshot[] snapshots) {
        if (loadState2 != null) {
            for (int i = 0; i < getActiveGroup; i++) {
                balls[i].position.set(snapshots[i].position);
                balls[i].setVelocity(snapshots[i].velocity);
                balls[i].status = snapshots[i].status;
                balls[i].spinX = snapshots[i].spinX;
                balls[i].spinY = snapshots[i].spinY;
                balls[i].timer = snapshots[i].timer;
                // The contact index is reset so no restored ball keeps a contact from before the
                // restore.
                balls[i].contactIndex = -1;
            }
        }
    }

    public static final void clampView(Ball ball) {
        Point point = new Point();
        point.set(ball.position);
        int limit = GameLogic.viewMode == 0 ? -(mapHeight >> 1) - 1000 : (mapHeight - 128);
        int x = point.x;
        int y = point.y;

        // The ball is kept 128 units inside the edges. x is bounded with mapHeight and y with
        // mapWidth, and the upper x limit depends on the view mode.
        if (x < -mapHeight + 128) {
            point.x = -mapHeight + 128;
        } else if (x > limit) {
            point.x = limit;
        }

        if (y > mapWidth - 128) {
            point.y = mapWidth - 128;
        } else if (y < -mapWidth + 128) {
            point.y = -mapWidth + 128;
        }

        ball.setPosition(point);
        GameLogic.viewOffset = GameLogic.computeViewOffset(ball);
    }

    public static final void placePiece(int type) {
        EventNode q = getTopNode();
        if (q == null) {
            if (type == -1) {
                type = activeIndex2;
            }
            q = new EventNode(2);
            // 269484032 is 0x10100000: bit 28 is the key getTopNode looks for, and bit 20 is the
            // same bit the else branch sets.
            q.init(0x2, 269484032, type, 0, 0, 0, 0, 0, null);
            activeGroup.getQueue().append(q);
        } else {
            // Sets bit 20 and clears bits 21-23. clearMarks does the reverse, with bit 21 set
            // instead.
            q.setFlags(1048576);
            q.clearFlags(2097152);
            q.clearFlags(12582912);
            q.refresh();

            // A type of -1 hands the turn to the other player (activeIndex2 ^ 1) only after an
            // ended turn, and only when there is more than one player.
            if (type == -1) {
                if (turnEnded()) {
                    getCurrentSlot().endTurn();
                    if (depth2 > 1) {
                        SceneNode.hideCueWidget(activeIndex2);
                        q.setValue(0, activeIndex2 ^ 1);
                    }
                }
            } else {
                q.setValue(0, type);
            }

            getCurrentSlot().setActive(true);
            // When the opponent is of kind 1, the AI searches for a shot, or only adjusts its aim
            // if the view mode is 2 or the cue ball is in hand.
            if (getOpponentKind() == 1) {
                if (GameLogic.viewMode != 2 && !isCueInHand()) {
                    AiPlayer.searchShot(stateFlags2, decodePriority(-1), ScoreTracker.tableValue(slots[activeIndex2].values, 1), ScoreTracker.tableValue(slots[activeIndex2].values, 0));
                } else {
                    AiPlayer.adjustAim(stateFlags2, decodePriority(-1), ScoreTracker.tableValue(slots[activeIndex2].values, 1), ScoreTracker.tableValue(slots[activeIndex2].values, 0));
                }
            }
        }
    }

    public static final void clearMarks() {
        EventNode q = getTopNode();
        if (q == null) {
            q = new EventNode(2);
            // 270532608 is 0x10200000: the top-node key plus bit 21.
            q.init(0x2, 270532608, 0, 0, 0, 0, 0, 0, null);
            activeGroup.getQueue().append(q);
        } else {
            q.setFlags(2097152);
            q.clearFlags(1048576);
            q.clearFlags(12582912);
            q.refresh();
        }
    }

    public static final void layoutHud() {
        cursor++;
        // The check is for equality, so the wrap-up runs once, when the cursor first reaches
        // TABLE_LENGTH.
        if (cursor == TABLE_LENGTH) {
            if (getRemainingCount() == 0) {
                getTopNode().clearFlags(262144);
                activeGroup.setFlags(2097152);
                GameController.gameView.showMessage(getPendingIndex(1), 1);
            }
            initState();
            clearHudSlots();
        }
    }

    public static final void setTopIndex(int value) {
        EventNode q = getMiddleNode();
        if (q != null) {
            q.setValue(0, value);
            // -1 stores the value without activating the node.
            if (value != -1) {
                getMiddleNode().activate();
            }
            if (value == 0 && decodePriority(-1) == 0) {
                if (slots[1].pocketedCount == 0) {
                    GameController.gameView.showMessage(10, 0);
                }
            }
        }
    }

    public static final void setTopValue(int value) {
        EventNode q = getActiveGroupTop();
        if (q != null) {
            q.setValue(0, value);
            if (value != -1) {
                q.activate();
            }
        }
    }

    public static final void setOverlay(int value) {
        EventNode q = getOverlayNode();
        if (q != null) {
            q.setValue(0, value);
        }
    }

    private void setFlagBits(int value) {
        if ((label != null) && ((drawFlags & 1) == 0)) {
            label.mode = value;
        }
    }

    public static void flushCounter() {
        if (depth2 > 1) {
            getTopNode().setFlags(524288);
        }
    }

    public static final EventNode getOverlayNode() {
        // Child keys: bit 30 for the overlay, bit 28 for the top node and bit 29 for the middle
        // node. Each returns null while no group is active.
        return activeGroup != null ? activeGroup.findChild(1073741824) : null;
    }

    public static final EventNode getTopNode() {
        return activeGroup != null ? activeGroup.findChild(268435456) : null;
    }

    public static final EventNode getMiddleNode() {
        return activeGroup != null ? activeGroup.findChild(536870912) : null;
    }

    public static final EventNode getRootNode() {
        return activeGroup != null ? activeGroup.firstChild() : null;
    }

    public static EventNode groupAt(int index) {
        // Out-of-range indexes return null, which ends the processQueue loop.
        if ((index >= groupCount) || (index < 0)) {
            return null;
        }
        return groups[index];
    }

    public static int countLayers() {
        int idx = -1;
        for (int i = 0; i < groupCount; i++) {
            // Counting starts at the first group matching 0x3000 and includes that group if it
            // also matches 0x5000. With no such group, the result is 0.
            if (groups[i].matches(12288)) {
                idx = i;
                break;
            }
        }
        if (idx != -1) {
            int count = 0;
            for (int i = idx; i < groupCount; i++) {
                if (groups[i].matches(20480)) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    public static final int collectMask() {
        int offset = 0;
        int result = 0;
        while (offset > -1) {
            offset = findUnitSlot(0x8000, 0x10000, offset);
            if (offset != -1) {
                // Each value sets one bit, so values must be 0-31. The offset is advanced past
                // each hit so the same group is not found again.
                result |= (1 << groups[offset].getValue(0));
                offset++;
            }
        }
        return result;
    }

    public static final int getPendingValue() {
        int idx = findUnitSlot(8192, 0, 0);
        // Returns -1 when no group matches.
        return idx != -1 ? groups[idx].getParam(0) : -1;
    }

    public static boolean hasPending() {
        return findUnitSlot(14336, 0, 0) != -1;
    }

}
