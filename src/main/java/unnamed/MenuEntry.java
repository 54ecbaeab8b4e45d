/*
 * Builds and drives numbered menu screens. A static factory sizes each entry and attaches the
 * title, list, text or sub-screen child that belongs to its number. Per-entry hooks then react to
 * input, lifecycle and timer callbacks. A packed static table gives each listed entry a parent
 * entry and a background size; getParent, hasParent and getSize read it through indexOf, and
 * unlisted numbers fall back to no parent and size 6. computeScore turns an input code into a
 * packed result word and, for entry 57, edits billiards sprites, HUD sizes or slot scores
 * depending on MainCanvas.mode. setPendingState sets state 1, clearPending moves it back to 0, and
 * setHost must be called before updateHints can send keys.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import javax.microedition.lcdui.Graphics;

/**
 * Screen node whose behaviour is chosen by its number. It can only be built through create,
 * because the constructor is private.
 */
public final class MenuEntry extends SceneNode
{

    // Packs an entry as: id in bits 8-15, size in bits 16-23, parent id + 1 in bits 0-7, plus extra flags
    private static final int packEntry(int id, int parent, int size, int flags)
    {
        // parent + 1 is added, not ORed, so a parent of -1 packs as 0 and parent must stay at or below 254.
        // id must stay within 0..255 or it spills into the size byte. flags is ORed over everything, so
        // it must leave bits 0-23 clear. Example: packEntry(6, 10, 4, 0) = 0x04060B.
        return flags | id << 8 | size << 16 | parent + 1;
    }

    /**
     * Passes 5 and 20 to SceneNode, marks the entry as kind 5 and sets state bits 0x10405. An
     * iconId of -1 means no title child is built until create or setTitle sets one.
     */
    private MenuEntry(int number, int x, int y, int w, int h)
    {
        super(number, 5, x, y, w, h, 20);
        iconId = -1;
        slot = -1;
        kind = 5;
        setStateBit(0x10405, true);
        state = 0;
    }

    /**
     * True when the table lists a parent for entry i. Unlisted ids count as having none, because
     * getParent falls back to row 0.
     */
    private static boolean hasParent(int i)
    {
        if(getParent(i) == -1)
            return false;
        else
            return true;
    }

    /**
     * Reads the size byte of i's table row: entry 51 gives 6 and entry 1 gives 0. An id missing
     * from the table also gives 6. setPendingState passes this value to the parent's
     * loadBackground.
     */
    public static final int getSize(int i)
    {
        if(indexOf(i) != -1)
            return (entryTable[indexOf(i)] & 0xff0000) >> 16;
        return 6;
    }

    /**
     * Entries with a parent get primary pocket 4. Entry 0 has no parent and gets 5. Entries 31 and
     * 32 are not in entryTable, so they only get secondary pocket 2.
     */
    public final void activateTarget()
    {
        if(hasParent(number))
            setPrimaryPocketId(4);
        switch(number)
        {
        default:
            break;

        case 0:
            setPrimaryPocketId(5);
            break;

        case 32:
        case 31:
            setSecondaryPocketId(2);
            break;
        }
    }

    /**
     * Undoes the state 1 that setPendingState sets; any other state is left as it is.
     */
    public final void clearPending()
    {
        if(slot == -1)
        {
        }
        if(state == 1)
            state = 0;
    }

    /**
     * Returns a packed result for input code i, with j scaling movement and flag suppressing some
     * actions. Most entries act only on input 13 or input 14, while entry 57 sends every input
     * through the switch below. The top byte carries flag bits, and the result for a parented
     * entry carries the parent id in the low byte.
     */
    public final int computeScore(int i, int j, boolean flag)
    {
        // Outside input 14 and entry 57, only input 13 can produce a nonzero word; every other
        // code returns 0.
        if(i != 14 && number != 57)
        {
            if(i == 13)
            {
                if(hasParent(number))
                {
                    if(number == 57)
                        MainCanvas.mode = -1;
                    // Parent id in the low byte plus bits 0x61000000. For entry 6, whose parent is
                    // 10, input 13 returns 0x6100000A.
                    return getParent(number) | 0x20000000 | 0x40000000 | 0x1000000;
                }
                // Without a parent, the right panel type decides, and only when flag is clear:
                // type 5 yields 0x81000014, and type 12 leaves state 0 and yields 0x1000000.
                if(GameField.getRightPanelType() == 5 && !flag)
                    return 0x80000014 | 0x1000000;
                if(GameField.getRightPanelType() == 12 && !flag)
                {
                    leaveState(0);
                    return 0 | 0x1000000;
                }
            }
            return 0;
        }
        // Base word for input 14 and for entry 57, with bits 24 and 28 set. The 0x1000000 bit is
        // forced on again before returning.
        int k = 0x11000000;
        switch(number)
        {
        default:
            break;

        case 1:
            // Entries 1 and 35 pick 0x5000000b when savedLanguage is -1 and 0x50000004 otherwise.
            // Entry 1 first checks WCP2010.ready and returns 0x11000024 when it is not set.
            if(!WCP2010.ready)
                k = 0x11000000 | 0x24;
            else
            if(BattleScreen.savedLanguage != -1)
                k = 0x11000000 | 0x50000004;
            else
                k = 0x11000000 | 0x5000000b;
            break;

        case 2:
            // 0x11000000 | 0x50000003 gives 0x51000003.
            k = 0x11000000 | 0x50000003;
            break;

        case 13:
            // Cases 13 and 24 replace the base with 0x3000000 and run a command, so bit 28 is not
            // in their result.
            k = 0x3000000;
            MenuItem.runCommand(26);
            break;

        case 24:
            k = 0x3000000;
            MenuItem.runCommand(2);
            break;

        case 3:
            // With the MIDlet inactive, item 2 is selected and only 0x1000000 is returned; no
            // match is set up.
            if(!MainCanvas.isMidletActive())
            {
                MainCanvas.game.selectItem(2, 0, true);
                k = 0x1000000;
                break;
            }
            // The order of the match setup matters. frameCount is zeroed before buildSlotOrder
            // reads it, and playerLevel is read from level 0 before level 1 is set from the
            // current history.
            BattleScreen.setTopBits(1);
            BattleScreen.setActiveGroup(BattleScreen.createMatch());
            BattleScreen.playerLevel = BattleScreen.getLevel(0);
            BattleScreen.frameCount = 0;
            BattleScreen.buildSlotOrder(BattleScreen.frameCount);
            k = 0x10000000 | 0x11000000;
            BattleScreen.setLevel(1, BattleScreen.getCurrentHistory());
            MenuItem.runCommand(2);
            GameField.pocketB.acquireBits(0x40040000);
            GameField.pocketB.acquireBits(0x41000000);
            break;

        case 35:
            if(BattleScreen.savedLanguage != -1)
                k = 0x11000000 | 0x50000004;
            else
                k = 0x11000000 | 0x5000000b;
            break;

        case 51:
            k = 0x11000000 | 0x10000000;
            break;

        // Entry 57 clears bit 28 from the base, so its result is 0x1000000 unless an exit input
        // sets the bit again.
        case 57:
            int dy = 0;
            // The movement step is four units per j. For j = 2, input 18 in mode 13 subtracts 8
            // from the sprite's x.
            int delta = j * 4;
            k = 0x11000000;
            k &= 0xefffffff;
            boolean moved = false;
            // Mode 13 moves the sprite at BilliardsScene.noneIndex. Inputs 18 and 16 change x by
            // minus and plus delta, and inputs 17 and 19 change y by plus and minus delta.
            if(MainCanvas.mode == 13)
            {
                int dx;
                switch(i)
                {
                // Inputs 0 and 12 leave editing: bit 28 is set and the match screen returns to
                // MatchScreen.originalMode.
                case 0:
                case 12:
                    k |= 0x10000000;
                    dx = 0;
                    GameField.matchScreen.setMode(MatchScreen.originalMode);
                    break;

                default:
                    dx = 0;
                    break;

                case 18:
                    dx = -delta;
                    break;

                case 16:
                    dx = delta;
                    break;

                case 17:
                    dx = 0;
                    dy = delta;
                    break;

                case 19:
                    dx = 0;
                    dy = -delta;
                    break;

                case 14:
                    // Without flag, input 14 steps noneIndex upward and wraps to 0 at
                    // ballCount. It returns at once, so no movement is applied on the same
                    // call.
                    if(!flag)
                    {
                        BilliardsScene.noneIndex++;
                        if(BilliardsScene.noneIndex >= BattleScreen.ballCount)
                            BilliardsScene.noneIndex = 0;
                        return 0x1000000;
                    }
                    dx = 0;
                    break;

                case 13:
                    // Input 13 steps downward and wraps from below 0 to ballCount - 1. Unlike
                    // input 14, it continues to the movement check, where dx and dy are both 0.
                    if(!flag)
                    {
                        BilliardsScene.noneIndex--;
                        if(BilliardsScene.noneIndex < 0)
                            BilliardsScene.noneIndex = BattleScreen.ballCount - 1;
                    }
                    dx = 0;
                    break;
                }
                if(dx != 0)
                    moved = true;
                if(dy != 0)
                    moved = true;
                // Movement needs a nonzero step and a selected sprite. A noneIndex of -1 means no
                // sprite is selected, and the update is skipped.
                if(moved && BilliardsScene.noneIndex != -1)
                {
                    // The position object is changed in place, and the accumulated offsets take
                    // the same step. setPosition is then called with the new coordinates.
                    Point point = BilliardsScene.sprites[BilliardsScene.noneIndex].position;
                    point.x += dx;
                    point.y += dy;
                    BilliardsScene.sprites[BilliardsScene.noneIndex].accumX += dx;
                    BilliardsScene.sprites[BilliardsScene.noneIndex].accumY += dy;
                    BilliardsScene.sprites[BilliardsScene.noneIndex].setPosition(point.x, point.y);
                }
                // This break leaves the outer switch, so the mode 11 and mode 14 handling never
                // runs when mode 13 is active.
                break;
            }
            // Mode 11 edits the HUD. Inputs 18 and 16 step spareCount through 1 to 8 with
            // wraparound, and inputs 17 and 19 change sizes[spareCount] by plus or minus 5.
            if(MainCanvas.mode == 11)
            {
                switch(i)
                {
                case 12:
                    k |= 0x10000000;
                    GameField.matchScreen.setMode(MatchScreen.originalMode);
                    break;

                case 18:
                    if(!flag)
                    {
                        // Going past 8 wraps to 1. A count of -1 becomes 0 and is bumped to 1, so
                        // 0 is skipped.
                        BilliardsScene.spareCount++;
                        if(BilliardsScene.spareCount >= 9)
                        {
                            BilliardsScene.spareCount = 1;
                            break;
                        }
                        if(BilliardsScene.spareCount == 0)
                            BilliardsScene.spareCount++;
                    }
                    break;

                case 16:
                    if(!flag)
                    {
                        // Any result at or below 0 wraps to 8; for example, 1 becomes 8.
                        BilliardsScene.spareCount--;
                        if(BilliardsScene.spareCount <= 0)
                            BilliardsScene.spareCount = 8;
                    }
                    break;

                case 17:
                    BilliardsScene.sizes[BilliardsScene.spareCount] += 5;
                    break;

                case 19:
                    BilliardsScene.sizes[BilliardsScene.spareCount] -= 5;
                    break;

                default:
                    break;
                }
                // The HUD is rebuilt and laid out after every mode 11 input, including codes that
                // change nothing.
                BilliardsScene.createHud();
                BilliardsScene.layoutHud();
            } else
            if(MainCanvas.mode == 14)
                switch(i)
                {
                // In mode 14, input 0 exits as in the other modes, and inputs 17 and 19 add plus
                // or minus 10 to the current slot's score with the true flag.
                case 0:
                    k |= 0x10000000;
                    GameField.matchScreen.setMode(MatchScreen.originalMode);
                    break;

                case 17:
                    BattleScreen.getCurrentSlot().addScore(10, true);
                    break;

                case 19:
                    BattleScreen.getCurrentSlot().addScore(-10, true);
                    break;
                }
            break;
        }
        // Puts bit 24 into every result from this path, including the mode 14 results and the
        // 0x3000000 cases that already carry it.
        k |= 0x1000000;
        return k;
    }

    public final boolean isInteractable()
    {
        return true;
    }

    public final int getBonus()
    {
        return 0;
    }

    /**
     * Entry 50 acts on results with bit 28 set: it stores the text of its child numbered 0 as the
     * high score name, inserts the score, runs command 2 and returns 0x1000000. Every other case
     * returns i unchanged.
     */
    public final int resolveFlag(int i)
    {
        switch(number)
        {
        case 50:
            if((i & 0x10000000) != 0)
            {
                // findByNumber(7, 0) must yield a TextInput, or the cast throws.
                HighScores.name = ((TextInput)findByNumber(7, 0)).text;
                HighScores.insertScore();
                MenuItem.runCommand(2);
                return 0x1000000;
            }
            break;

        default:
            break;
        }
        return i;
    }

    /**
     * Stores the canvas that updateHints sends keys to. It must be set before entries 1 to 3 run
     * out their countdown, since host starts null.
     */
    public static final void setHost(MainCanvas canvas)
    {
        host = canvas;
    }

    /**
     * Looks up i's row and subtracts one from its low byte. Unlisted ids read row 0, whose parent
     * byte is 0, so they give -1. Example: entry 6's row holds 11, so its parent is 10.
     */
    private static int getParent(int i)
    {
        int j = indexOf(i);
        if(j == -1)
            j = 0;
        return (entryTable[j] & 0xff) - 1;
    }

    public final void paintOverlay(Graphics g)
    {
    }

    public final void paintExtra(Graphics g, int i, int j, boolean flag)
    {
    }

    /**
     * Linear scan comparing the id byte of each row. The first match wins, and -1 means the id is
     * not listed. getSize calls this twice.
     */
    private static int indexOf(int i)
    {
        for(int j = 0; j < entryTable.length; j++)
            if((entryTable[j] & 0xff00) >> 8 == i)
                return j;

        return -1;
    }

    /**
     * Entry 24 passes state 0x10000000 into its title child; other entries ignore child events.
     */
    public final void handleChildEvent(SceneNode node)
    {
        switch(number)
        {
        default:
            break;

        case 24:
            // Kind 7 and number 8 match the child that setTitle looks up.
            if(node.kind == 7 && node.number == 8)
                node.enterState(0x10000000);
            break;
        }
    }

    /**
     * Records titleId in iconId and shows string titleId in the title child found by
     * findByNumber(7, 8). setPendingState builds that child only when iconId was already set. The
     * method then clears state 0x10000000 and the 0x800000 flag on the child.
     */
    public final void setTitle(int titleId)
    {
        iconId = titleId;
        char chars[] = getStringChars(titleId);
        TextInput textinput = (TextInput)findByNumber(7, 8);
        textinput.setText(chars, false);
        textinput.leaveState(0x10000000);
        textinput.setAeFlag(0x800000, false);
    }

    /**
     * Entries 1, 2 and 3 send key 53 to host once countdown is zero or below. create starts the
     * countdown at 2000 for entries 1 and 2 and at 10000 for entry 3. The parameter is not read.
     */
    public final void updateHints(int i)
    {
        switch(number)
        {
        case 1:
        case 2:
        case 3:
            if(countdown <= 0)
                host.simulateKey(53);
            break;
        }
    }

    /**
     * Entry 51 sends key 53 through WCP2010.canvas, and entry 0 starts music when
     * BattleScreen.autoPlay is set. The flag is not read.
     */
    public final void deactivateChildren(boolean flag)
    {
        switch(number)
        {
        default:
            break;

        case 51:
            WCP2010.canvas.simulateKey(53);
            break;

        case 0:
            if(BattleScreen.autoPlay)
            {
                startMusic();
                return;
            }
            break;
        }
    }

    public final void onRemove()
    {
    }

    /**
     * Requires the parent to be a SplashScreen. Loads a background of this entry's table size,
     * marks state 1, runs per-entry setup and then builds the title child.
     */
    public final void setPendingState()
    {
        ((SplashScreen)parent).loadBackground(getSize(number));
        state = 1;
        switch(number)
        {
        case 51:
            requestTop();
            break;

        case 14:
            setPrimaryPocketId(12);
            break;

        case 40:
        case 39:
        case 42:
            // Entries 39, 40 and 42 reset levels 0 and 1 to -1.
            BattleScreen.setLevel(0, -1);
            BattleScreen.setLevel(1, -1);
            break;

        case 44:
            HighScores.highlighted = false;
            break;
        }
        if(slot == -1)
        {
        }
        // The title is built only when an icon id is set. Numbering it 8 lets setTitle and
        // handleChildEvent find it. It sits one SplashScreen.fadeOffset down and spans the full entry
        // width.
        if(iconId != -1)
        {
            TextInput textinput = new TextInput(8, 1, 0, SplashScreen.fadeOffset, width, 0, 36, false, false);
            textinput.setText(getStringChars(iconId), false);
            textinput.setImage(0x2a400000, width);
            addChild(textinput, false, false);
        }
    }

    /**
     * Entries 6 and 11 mark a pending flag when prepared.
     */
    public final void onPrepare()
    {
        if(number == 6 || number == 11)
            markPendingFlag();
    }

    public final void onEnter()
    {
    }

    public final void onAttach(SceneNode node)
    {
    }

    /**
     * Factory where i is the entry number, j and k the position, and l and h the width and height.
     * Builds the entry, attaches the child for number i, and at the end adds 0x2000 to modeFlags
     * when the table lists a parent.
     */
    public static final MenuEntry create(int i, int j, int k, int l, int h)
    {
        MenuEntry entry = new MenuEntry(i, j, k, l, h);
        int halfHeight = h >> 1;
        int halfWidth = l >> 1;
        int innerWidth;
        // innerWidth is l less twice frameSpeed, but never smaller than the border width; for
        // example, l = 200 and frameSpeed = 10 give 180.
        if(l - (frameSpeed << 1) <= FixedMath.getBorderWidth())
            innerWidth = FixedMath.getBorderWidth();
        else
            innerWidth = l - (frameSpeed << 1);
        // The content height leaves one fadeOffset above and one below, and top starts the content
        // one fadeOffset down.
        int innerHeight = h - (SplashScreen.fadeOffset << 1);
        int top = SplashScreen.fadeOffset;
        switch(i)
        {
        case 0:
            entry.iconId = 106;
            // List children of style 1 are placed at j plus half the width and at top. The style 3
            // lists below use k plus half the height instead.
            entry.addChild(ScrollableMenu.create(0, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            entry.modeFlags |= 0x2000;
            break;

        case 1:
            // countdown feeds updateHints, which sends key 53 once it runs out.
            entry.countdown = 2000;
            entry.modeFlags = 0x40004020;
            break;

        case 2:
        case 3:
            {
                TextInput textinput = new TextInput(-1, 1, halfWidth, h, innerWidth, 0, 33, false, false);
                boolean landscape = MainCanvas.landscape;
                if(0 != 0)
                    textinput.setText(getStringChars(-132), false);
                else
                    textinput.setText(getStringChars(104), false);
                entry.addChild(textinput, false, false);
                if(i == 2)
                    entry.countdown = 2000;
                else
                    entry.countdown = 10000;
                entry.modeFlags = 0x40004020;
                break;
            }

        case 4:
            entry.iconId = 105;
            entry.addChild(ScrollableMenu.create(41, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 6:
            entry.iconId = -112;
            entry.addChild(ScrollableMenu.create(9, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 7:
            entry.iconId = 125;
            entry.addChild(ScrollableMenu.create(12, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 8:
        case 12:
            entry.iconId = 116;
            entry.addChild(ScrollableMenu.create(8, j + halfWidth, k + top, innerWidth, innerHeight, 1), false, false);
            break;

        case 9:
            entry.iconId = 112;
            entry.addChild(ScrollableMenu.create(2, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 10:
            entry.iconId = 18;
            entry.addChild(ScrollableMenu.create(4, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 11:
            entry.addChild(ScrollableMenu.create(40, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 13:
            // The icon is set only when decodePriority(-1) is 0; otherwise the entry has no title.
            // With the cursor on the last table slot the icon is 36, one slot back 35, and two
            // back 34. Three or more back drops below 34 and becomes 31.
            if(BattleScreen.decodePriority(-1) == 0)
            {
                int icon = 36 - (BattleScreen.TABLE_LENGTH - 1 - BattleScreen.getCursor());
                if(icon < 34)
                    icon = 31;
                entry.iconId = icon;
            }
            entry.addChild(new MenuScreen(3, halfWidth, halfHeight, l, innerHeight, 3, false, false), false, false);
            break;

        case 14:
            entry.iconId = 141;
            entry.addChild(ScrollableMenu.create(21, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            // Assigned modeFlags replace the earlier bits. The parent bit is ORed in after the
            // switch, so it is kept.
            entry.modeFlags = 0x2000;
            break;

        case 15:
            entry.iconId = 13;
            entry.addChild(ScrollableMenu.create(5, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 16:
            {
                entry.iconId = 46;
                // Text panels of style 17 start one border width below fadeOffset and lose that
                // border from their height. setImage uses the full width l.
                TextInput textinput = new TextInput(-1, 1, halfWidth, SplashScreen.fadeOffset + FixedMath.getBorderWidth(), innerWidth, innerHeight - FixedMath.getBorderWidth(), 17, false, false);
                textinput.setText(getStringChars(124), false);
                textinput.setImage(0x2a000000, l);
                entry.addChild(textinput, false, false);
                break;
            }

        case 17:
            entry.iconId = 116;
            entry.addChild(ScrollableMenu.create(6, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 18:
            {
                entry.iconId = 117;
                TextInput textinput = new TextInput(-1, 1, halfWidth, SplashScreen.fadeOffset + FixedMath.getBorderWidth(), innerWidth, innerHeight - FixedMath.getBorderWidth(), 17, false, false);
                textinput.setText(getStringChars(-99), false);
                textinput.setImage(0x2a000000, l);
                entry.addChild(textinput, false, false);
                break;
            }

        case 19:
        case 53:
            {
                entry.iconId = 67;
                TextInput textinput = new TextInput(-1, 1, halfWidth, SplashScreen.fadeOffset + FixedMath.getBorderWidth(), innerWidth, innerHeight - FixedMath.getBorderWidth(), 17, false, false);
                textinput.setText(getStringChars(123), false);
                textinput.setImage(0x2a000000, l);
                entry.addChild(textinput, false, false);
                break;
            }

        case 20:
            {
                entry.iconId = 20;
                TextInput textinput = new TextInput(-1, 1, halfWidth, SplashScreen.fadeOffset + FixedMath.getBorderWidth(), innerWidth, innerHeight - FixedMath.getBorderWidth(), 17, false, false);
                if(BattleScreen.debugView)
                    textinput.setText(getStringChars(192), false);
                else
                    textinput.setText(getStringChars(206), false);
                textinput.setImage(0x2a000000, l);
                entry.addChild(textinput, false, false);
                break;
            }

        case 21:
            entry.iconId = -101;
            entry.addChild(ScrollableMenu.create(20, j + halfWidth, k + halfHeight, innerWidth - FixedMath.getBorderWidth() * 2, innerHeight, 3), false, false);
            break;

        case 22:
            {
                entry.iconId = 109;
                TextInput textinput = new TextInput(-1, 1, halfWidth, SplashScreen.fadeOffset + FixedMath.getBorderWidth(), innerWidth, innerHeight - FixedMath.getBorderWidth(), 17, false, false);
                // The panel lists the MIDlet name, vendor and version from WCP2010, then strings
                // 107, 111 and 108, one per line.
                textinput.setText((new String((new StringBuffer()).append(WCP2010.midletName).append("\n").append(WCP2010.midletVendor).append("\n").append(WCP2010.midletVersion).append("\n").append(getString(107)).append("\n").append(getString(111)).append("\n").append(getString(108)).toString())).toCharArray(), false);
                textinput.setImage(0x2a000000, l);
                entry.addChild(textinput, false, false);
                break;
            }

        case 23:
            {
                entry.iconId = -86;
                TextInput textinput = new TextInput(-1, 1, halfWidth, SplashScreen.fadeOffset + FixedMath.getBorderWidth(), innerWidth, innerHeight - FixedMath.getBorderWidth(), 17, false, false);
                textinput.setText(getStringChars(-87), false);
                textinput.setImage(0x2a000000, l);
                entry.addChild(textinput, false, false);
                break;
            }

        case 24:
            {
                // Same rule, one lower: the last slot gives 35, one back gives 34, and two or more
                // back fall to 31.
                int icon = 36 - (BattleScreen.TABLE_LENGTH - 1 - BattleScreen.getCursor()) - 1;
                if(icon < 34)
                    icon = 31;
                entry.iconId = icon;
                entry.addChild(new MenuScreen(0, halfWidth, halfHeight, l, innerHeight, 3, false, false), false, false);
                break;
            }

        case 25:
            entry.iconId = 73;
            entry.addChild(ScrollableMenu.create(11, j + halfWidth, k + halfHeight, innerWidth - FixedMath.getBorderWidth() * 2, innerHeight, 3), false, false);
            break;

        case 26:
            entry.addChild(ScrollableMenu.create(24, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 27:
            entry.addChild(ScrollableMenu.create(25, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 28:
            entry.iconId = 40;
            entry.addChild(ScrollableMenu.create(13, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 29:
            entry.iconId = 40;
            entry.addChild(ScrollableMenu.create(14, j + halfWidth, k + halfHeight, innerWidth - FixedMath.getBorderWidth() * 2, innerHeight, 3), false, false);
            break;

        case 30:
            entry.iconId = 101;
            entry.addChild(ScrollableMenu.create(16, j + halfWidth, k + halfHeight, innerWidth - FixedMath.getBorderWidth() * 2, innerHeight, 3), false, false);
            break;

        case 31:
            entry.addChild(new MenuScreen(7, halfWidth, halfHeight, innerWidth, 0, 3, true, true), false, false);
            entry.modeFlags = 0xc0005020;
            break;

        case 32:
            entry.addChild(new MenuScreen(8, halfWidth, halfHeight, innerWidth, 0, 3, true, true), false, false);
            entry.modeFlags = 0xc0005020;
            break;

        case 33:
            entry.addChild(ScrollableMenu.create(30, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 34:
            {
                entry.iconId = 3;
                TextInput textinput = new TextInput(-1, 1, halfWidth, halfHeight, innerWidth, innerHeight, 3, false, false);
                // The string id is offset by BattleScreen.formation, so each formation value shows
                // its own text.
                textinput.setText(getStringChars(-53 + BattleScreen.formation), false);
                entry.addChild(textinput, false, false);
                textinput.setImage(0x2a000000, l);
                break;
            }

        case 35:
            {
                TextInput textinput = new TextInput(-1, 1, halfWidth, halfHeight, innerWidth, innerHeight, 3, true, true);
                textinput.setText(getStringChars(1), false);
                entry.addChild(textinput, false, false);
                entry.modeFlags = 0xc0000020;
                break;
            }

        case 38:
            entry.iconId = 112;
            entry.addChild(ScrollableMenu.create(32, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 39:
            entry.iconId = 89;
            entry.addChild(new MenuScreen(11, halfWidth, halfHeight, innerWidth, innerHeight, 3, false, false), false, false);
            break;

        case 40:
            entry.iconId = 87;
            entry.addChild(new MenuScreen(9, halfWidth, halfHeight, innerWidth, innerHeight, 3, false, false), false, false);
            break;

        case 41:
            entry.iconId = 88;
            entry.addChild(new MenuScreen(10, halfWidth, halfHeight, innerWidth, innerHeight, 3, false, false), false, false);
            break;

        case 42:
            entry.iconId = 89;
            entry.addChild(new MenuScreen(12, halfWidth, halfHeight, innerWidth, innerHeight, 3, false, false), false, false);
            break;

        case 43:
            entry.iconId = 96;
            entry.addChild(ScrollableMenu.create(37, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 44:
            entry.iconId = 110;
            // Uses the full height h instead of innerHeight.
            entry.addChild(ScrollableMenu.create(28, j + halfWidth, top, innerWidth, h, 1), false, false);
            break;

        case 45:
            entry.iconId = 40;
            entry.addChild(ScrollableMenu.create(17, j + halfWidth, k + halfHeight, innerWidth, innerHeight, 3), false, false);
            break;

        case 46:
            // The icon id moves with HighScores.getCurrentSlot(): slot 1 gives -68.
            entry.iconId = -68 + HighScores.getCurrentSlot() - 1;
            entry.addChild(ScrollableMenu.create(18, j + halfWidth, k + halfHeight, innerWidth, innerHeight, 3), false, false);
            entry.modeFlags = 0x80003000;
            break;

        case 48:
            entry.iconId = 29;
            entry.addChild(ScrollableMenu.create(18, j + halfWidth, k + halfHeight, innerWidth, innerHeight, 3), false, false);
            entry.modeFlags = 0x80003000;
            break;

        case 49:
            entry.iconId = 96;
            entry.addChild(ScrollableMenu.create(37, j + halfWidth, k + halfHeight, innerWidth, innerHeight, 3), false, false);
            entry.modeFlags = 0x80003000;
            break;

        case 50:
            entry.iconId = 42;
            entry.addChild(new MenuScreen(13, halfWidth, halfHeight, innerWidth, 0, 3, true, true), false, false);
            entry.modeFlags = 0x3000;
            break;

        case 51:
            entry.modeFlags = 0x40004020;
            break;

        case 52:
            entry.iconId = 112;
            entry.addChild(ScrollableMenu.create(39, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        case 54:
            {
                entry.iconId = 130;
                TextInput textinput = new TextInput(-1, 1, halfWidth, SplashScreen.fadeOffset + FixedMath.getBorderWidth(), innerWidth, innerHeight - FixedMath.getBorderWidth(), 17, false, false);
                textinput.setText(getStringChars(135), false);
                textinput.setImage(0x2a000000, l);
                entry.addChild(textinput, false, false);
                break;
            }

        case 55:
            {
                entry.iconId = 131;
                TextInput textinput = new TextInput(-1, 1, halfWidth, SplashScreen.fadeOffset + FixedMath.getBorderWidth(), innerWidth, innerHeight - FixedMath.getBorderWidth(), 17, false, false);
                textinput.setText(getStringChars(133), false);
                textinput.setImage(0x2a000000, l);
                entry.addChild(textinput, false, false);
                break;
            }

        case 56:
            {
                entry.iconId = 132;
                TextInput textinput = new TextInput(-1, 1, halfWidth, SplashScreen.fadeOffset + FixedMath.getBorderWidth(), innerWidth, innerHeight - FixedMath.getBorderWidth(), 17, false, false);
                textinput.setText(getStringChars(134), false);
                textinput.setImage(0x2a000000, l);
                entry.addChild(textinput, false, false);
                break;
            }

        case 57:
            // Entry 57 gets no child. It sets modeFlags and state bit 128 and is driven by the
            // mode handling in computeScore.
            entry.modeFlags = 0x600fffff;
            entry.setStateBit(128, true);
            break;

        case 58:
            entry.addChild(ScrollableMenu.create(26, j + halfWidth, top, innerWidth, innerHeight, 1), false, false);
            break;

        default:
            break;
        }
        int flags = entry.modeFlags;
        int parentFlag;
        // Entry numbers missing from entryTable, such as 31, 32, 35 and 50, have no parent and so
        // get no 0x2000 bit.
        if(getParent(i) == -1)
            parentFlag = 0;
        else
            parentFlag = 0x2000;
        entry.modeFlags = flags | parentFlag;
        return entry;
    }

    /**
     * Packed rows built by packEntry; indexOf, getParent and getSize are the only readers.
     */
    private static final int entryTable[];
    public static MainCanvas host;
    private int slot;
    /**
     * Title string id, where -1 means no title child. create and setTitle assign it, and
     * setPendingState reads it.
     */
    private int iconId;

    static 
    {
        // 46 rows, each naming an entry id, its parent id (-1 for top level) and a size. For
        // example, packEntry(57, 33, 4, 0) makes entry 33 the parent of entry 57. Every row passes
        // 0 for flags.
        entryTable = (new int[] {packEntry(0, -1, 4, 0), packEntry(1, -1, 0, 0), packEntry(2, -1, 1, 0), packEntry(3, -1, 2, 0), packEntry(4, -1, 3, 0), packEntry(6, 10, 4, 0), packEntry(7, 12, 4, 0), packEntry(12, 0, 4, 0), packEntry(8, 38, 4, 0), packEntry(38, 0, 4, 0), packEntry(10, 0, 4, 0), packEntry(11, -1, 3, 0), packEntry(13, -1, 4, 0), packEntry(14, -1, 4, 0), packEntry(15, 0, 4, 0), packEntry(16, 15, 4, 0), packEntry(17, 15, 4, 0), packEntry(18, 15, 4, 0), packEntry(20, 15, 4, 0), packEntry(19, 15, 4, 0), packEntry(53, 14, 4, 0), packEntry(34, 14, 4, 0), packEntry(21, 15, 4, 0), packEntry(22, 15, 4, 0), packEntry(23, 15, 4, 0), packEntry(24, -1, 4, 0), packEntry(40, 7, 4, 0), packEntry(41, 40, 4, 0), packEntry(42, 0, 4, 0), packEntry(39, 8, 4, 0), packEntry(33, 14, 4, 0), packEntry(44, 0, 4, 0), packEntry(45, 44, 4, 0), packEntry(46, 45, 4, 0), packEntry(47, 44, 4, 0), packEntry(43, 44, 4, 0), packEntry(28, 42, 4, 0), packEntry(29, 42, 4, 0), packEntry(30, 28, 4, 0), packEntry(51, -1, 6, 0), packEntry(25, 0, 4, 0), packEntry(52, 0, 4, 0), packEntry(54, 17, 4, 0), packEntry(55, 17, 4, 0), packEntry(56, 17, 4, 0), packEntry(57, 33, 4, 0)});
    }
}
