/*
 * A modal message panel whose text, kind, lifetime and key handling are all chosen by its numeric
 * type code. The static create factory picks per type the text, a kind from -1 to 4, an initial
 * state, an auto-close delay and layout bits, works out an anchor position, then builds the panel
 * around a scrolling ItemView child that holds the text. The kind decides which high and low
 * indices onEnter clears and activateChild sets. queryTarget runs the type's action for a key and
 * mostly closes the panel by setting state 0 and delivering event 0. isReady fits the height to
 * the text; bind ties the panel to an InputState item that setActive activates and clearPending
 * deactivates.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import javax.microedition.lcdui.Graphics;

public final class MenuPanel extends SceneNode {

    /**
     * Text view child, created in the constructor and filled with the panel text by create;
     * isReady reads its height and onTimerTick waits for it to finish.
     */
    private ItemView scroll;
    /**
     * Item binding set by bind. itemIndex -1 means unbound, and setActive and clearPending act on
     * the owner only when both an index and an owner are present.
     */
    private InputState owner;
    private int itemIndex;
    /**
     * Panel kind from create: 1, 2, 3, 4 or -1. It selects the kindFlags bits and which indices
     * onEnter and activateChild touch.
     */
    private int kind;

    /**
     * Private; panels are built only through create, which also sets the text and layout after
     * construction.
     */
    private MenuPanel(int x, int y, int w, int h, int style, int nodeType, int panelKind, int delayTime, int initialState)
    {
        super(nodeType, 6, x, y, w, h, style);
        itemIndex = -1;
        kind = panelKind;
        state = initialState;
        setAdFlag(71175, true);
        setAdFlag(8192, true);
        // -1 leaves the inherited delay in place; create passes 2000 only for type 5, which
        // onTimerTick then closes by itself.
        if(delayTime != -1)
            delay = delayTime;
        if(type == 5)
            setAdFlag(3, false);
        else
            setAdFlag(0x20000, true);
        // The kind 1/3 test assigns and later tests OR in, so it must come first. Kind 3 gets both
        // the kind 1 and the kind 2 bits.
        kindFlags = 0;
        if(kind == 1 || kind == 3)
            kindFlags = 12288;
        if(kind == 2 || kind == 3)
            kindFlags |= 0xC0005020;
        if(kind == 4 && type != 33)
            kindFlags |= 0x2000;
        if(type == 25)
            kindFlags |= 0x20002000;
        // The text view is centred horizontally at half the width and is narrower by two
        // frameSpeed margins, e.g. width 200 and frameSpeed 4 give a 192-wide view, and shorter by
        // one unitMargin.
        scroll = new ItemView(-1, 1, width >> 1, 0, width - (SceneNode.frameSpeed << 1), height - TrigMath.unitMargin(), 3, false, false);
        if(type == 5 || type == 2)
            scroll.setup();
        priority = 2;
        addChild(scroll, false, false);
    }

    /**
     * Clears the indices that activateChild sets. Kind 2 clears the low index only for type 25,
     * because that is the only kind 2 type that activateChild gives a low index.
     */
    public final void onEnter()
    {
        if(kind == 1)
        {
            setIndexHigh(-1);
            setIndexLow(-1);
        } else if(kind == 2 || kind == 3)
        {
            setIndexHigh(-1);
            if(kind == 3 || type == 25)
                setIndexLow(-1);
        }
    }

    public final void onChildEvent(SceneNode child)
    {
    }

    /**
     * create gives type 25 kind 2, so the else-if below never reaches it; the separate type 25
     * test after the chain is what gives it low index 9.
     */
    public final void activateChild()
    {
        if(kind == 1)
        {
            setIndexHigh(0);
            setIndexLow(1);
        } else if(kind == 2 || kind == 3)
        {
            setIndexHigh(2);
            if(kind == 3)
                setIndexLow(4);
        } else
        if(kind == 4 && type != 33 || type == 25)
            setIndexLow(9);
        if(type == 25)
            setIndexLow(9);
    }

    /**
     * Returns 0x1000000 unless a case returns early; type 18 on a key other than 13 and type 1 on
     * any key add extra bits. Types 1 and 21 (the latter on key 12) leave the panel open, and
     * types 4, 8, 9, 11, 22, 23 and 35 close only on key 14.
     */
    public final int queryTarget(int key, int step, boolean held)
    {
        switch(type)
        {
        case 0: // '\0'
            // Flags node (5,10) on every key. Key 12 then signals node (5,6), resets the game and
            // saves the current selection into GameItem.lastSelected; any other key puts the saved
            // selection back.
            SceneNode node = ((SceneNode)MainCanvas.getGame()).findByTypeAndId(5, 10);
            if(node != null)
                node.setAeFlag(256, true);
            if(key == 12)
            {
                node = ((SceneNode)MainCanvas.getGame()).findByTypeAndId(5, 6);
                if(node != null)
                    node.deliverEvent(0x10000000);
                MainCanvas.game.setEventFlag(Assets.mainSlot, 51, true);
                MainCanvas.game.setEventFlag(Assets.mainSlot, 10, false);
                SceneNode.resetGame();
                GameItem.lastSelected = WCP2010.currentSelection;
                MenuScreen.resetMenu();
            } else
            {
                WCP2010.currentSelection = GameItem.lastSelected;
            }
            state = 0;
            deliverEvent(0);
            break;

        case 18: // '\022'
            // Every key except 13 rebuilds the battle state from a fresh initial state before
            // closing.
            if(key != 13)
            {
                BattleState.captureSlots(BattleState.createInitialState());
                BattleState.showOverlay();
                BattleState.resetLineState();
                state = 0;
                deliverEvent(0);
                return 0x1000000 | 0x50000026;
            }
            state = 0;
            deliverEvent(0);
            break;

        case 1: // '\001'
            // Stores whether key 12 was pressed and returns at once, so this case neither changes
            // state nor delivers the close event.
            if(key == 12)
                GameItem.soundEnabled = true;
            else
                GameItem.soundEnabled = false;
            return 0x1000000 | 0x50000002;

        case 31: // '\037'
            if(key == 12)
            {
                deliverEvent(0);
                BattleState.setSideState(14);
                BattleState.setSideState(2);
                setAeFlag(16, true);
            }
            state = 0;
            deliverEvent(0);
            break;

        case 32: // ' '
            if(key == 12)
            {
                BattleState.setSideState(6);
                BattleState.setSideState(26);
                setAeFlag(16, true);
            }
            state = 0;
            deliverEvent(0);
            break;

        case 20: // '\024'
            if(key == 12)
            {
                BattleState.setSideState(20);
                setAeFlag(16, true);
            }
            state = 0;
            deliverEvent(0);
            break;

        case 34: // '"'
            if(key == 12)
            {
                BattleState.setSideState(29);
                setAeFlag(16, true);
            }
            state = 0;
            deliverEvent(0);
            break;

        case 22: // '\026'
        case 23: // '\027'
        case 9: // '\t'
        case 8: // '\b'
        case 35: // '#'
        case 11: // '\013'
        case 4: // '\004'
            if(key == 14)
            {
                state = 0;
                deliverEvent(0);
            }
            break;

        // Java matches cases by value, so this default's position among the cases does not matter;
        // it closes the panel on any key for types not listed.
        default:
            state = 0;
            deliverEvent(0);
            break;

        case 21: // '\025'
            // Key 12 triggers the action but leaves the panel open; every other key closes it.
            if(key == 12)
            {
                BattleState.setSideState(4);
                setAeFlag(16, true);
                MainCanvas.game.setEventFlag(2, 0, true);
            } else
            {
                state = 0;
                deliverEvent(0);
            }
            break;

        case 19: // '\023'
            if(key == 12)
            {
                SceneNode.stopAllSounds();
                MenuScreen.activateSelected();
                ((Command2)((SceneNode)MainCanvas.game).findByTypeAndId(2, 4)).execute();
            }
            state = 0;
            deliverEvent(0);
            break;

        case 29: // '\035'
            if(key == 12)
            {
                BattleState.setSideState(22);
                setAeFlag(16, true);
            }
            state = 0;
            deliverEvent(0);
            break;

        case 30: // '\036'
            state = 0;
            deliverEvent(0);
            break;

        // Pages through MainCanvas.textTable. Column 1 of the row for textId holds the page count.
        // Key 14 moves to the next row, wrapping to row 0, and resets the page; 17 and 19 step the
        // page down or up with wrap-around, e.g. with 3 pages, key 17 on page 0 gives page 2.
        // Every key except 13 then re-dispatches type 25 to the parent, which must be a GameState,
        // so the panel is rebuilt with the new text; key 13 only closes.
        case 25: // '\031'
            if(key == 13)
                deliverEvent(0);
            else
            if(key == 14)
            {
                MainCanvas.textSlot = 0;
                if(MainCanvas.textId < MainCanvas.textTable.length - 1)
                    MainCanvas.textId++;
                else
                    MainCanvas.textId = 0;
                deliverEvent(0);
                ((GameState)parent).dispatch(25, null, owner, itemIndex, null);
            } else
            if(key == 17)
            {
                if(MainCanvas.textSlot <= 0)
                    MainCanvas.textSlot = MainCanvas.textTable[MainCanvas.textId][1] - 1;
                else
                    MainCanvas.textSlot--;
                deliverEvent(0);
                ((GameState)parent).dispatch(25, null, owner, itemIndex, null);
            } else
            if(key == 19)
            {
                if(MainCanvas.textSlot >= MainCanvas.textTable[MainCanvas.textId][1] - 1)
                    MainCanvas.textSlot = 0;
                else
                    MainCanvas.textSlot++;
                deliverEvent(0);
                ((GameState)parent).dispatch(25, null, owner, itemIndex, null);
            } else
            {
                deliverEvent(0);
                ((GameState)parent).dispatch(25, null, owner, itemIndex, null);
            }
            break;
        }
        return 0x1000000;
    }

    /**
     * Closes the panel once the delay has run out and the text view is done; a missing view counts
     * as done.
     */
    public final void onTimerTick(int tick)
    {
        boolean finished;
        if(scroll != null)
            finished = scroll.isFinished();
        else
            finished = true;
        if(delay == 0 && finished)
            deliverEvent(0);
    }

    /**
     * The content height is the largest of the text height, the height of node (7,3) and the
     * active image height. A zero height becomes content plus unitMargin, a taller panel shrinks
     * to that, and a panel already shorter than the content keeps its height. E.g. height 100,
     * content 40, margin 10 gives 50; height 30, content 40 stays 30.
     */
    public final boolean isReady()
    {
        int value = scroll.getValue();
        SceneNode node = findByTypeAndId(7, 3);
        if(node != null && value <= node.height)
            value = node.height;
        if(activeId != -1 && SceneNode.getImageHeight(activeId) > value)
            value = SceneNode.getImageHeight(activeId);
        if(value >= height)
        {
            if(height == 0)
                height = value + TrigMath.unitMargin();
        } else
        {
            height = value + TrigMath.unitMargin();
        }
        // Re-centres the text view vertically inside the new height.
        if(scroll != null)
            scroll.offsetY = height >> 1;
        setAeFlag(64, true);
        return true;
    }

    public final void handleChildChange(SceneNode child)
    {
    }

    public final int getPendingTime()
    {
        return 0;
    }

    public final void bind(InputState target, int index)
    {
        owner = target;
        itemIndex = index;
    }

    /**
     * Type 5 keeps the state create gave it, 0; other types move to state 1, which clearPending
     * later undoes.
     */
    public final void setActive()
    {
        if(type != 5)
            state = 1;
        setAeFlag(8192, true);
        updateLayout();
        if(isSelectable())
            acquireSlot(0x40000100);
        if(!hasFlag(0x800000))
            setAeFlag(64, false);
        if(itemIndex != -1 && owner != null)
            owner.activateItem(itemIndex);
    }

    /**
     * Reverses setActive. Only state 1 is reset, so states such as 3 from create survive. Type 33
     * sets view mode 2 here and 1 in deactivateChildren.
     */
    public final void clearPending()
    {
        if(itemIndex != -1 && owner != null)
            owner.deactivateItem(itemIndex);
        if(type == 33)
            GameState.viewMode = 2;
        if(state == 1)
            state = 0;
    }

    public final void onPaintChild(Graphics g, int posX, int posY, boolean selected)
    {
    }

    public final int resolveFlag(int flag)
    {
        return flag;
    }

    public final void onPaint(Graphics g)
    {
    }

    /**
     * Type 36 clears its layout bits and closes itself; type 33 flags the battle high task.
     */
    public final void deactivateChildren(boolean force)
    {
        if(type == 33)
            GameState.viewMode = 1;
        switch(type)
        {
        case 36: // '$'
            setFlagsWithMask(0, 0);
            deliverEvent(0);
            break;

        case 33: // '!'
            BattleState.getHighTask().addFlags(16384);
            break;
        }
    }

    public final void onExit()
    {
    }

    public final void onUpdate()
    {
    }

    /**
     * Starts from defaults: focusable, layout 0, delay -1 (keep the inherited delay), kind -1,
     * state 3, and anchorPos -1 (compute it below). Each type's case overrides some of these and
     * usually replaces text. Types without a case keep the caller's text.
     */
    public static final MenuPanel create(int type, int x, int y, int areaWidth, int areaHeight, int w, int h, char text[], int values[])
    {
        boolean focusFlag = true;
        int layout = 0;
        int delay = -1;
        int kind = -1;
        int state = 3;
        int anchorPos = -1;
        switch(type)
        {
        case 0: // '\0'
            text = SceneNode.formatInts(193, new int[] {
                ((Command2)Assets.root.findByTypeAndId(2, 9)).getTarget().index
            });
            kind = 1;
            break;

        // Builds one line per nonzero achievement 0 to 16, each formatted with its value. Entry 16
        // uses text 99 instead when the achievement mode is 1.
        case 16: // '\020'
            {
                int k = 0;
                int counts[] = new int[1];
                boolean optionFlag = WCP2010.optionFlag;
                counts[0] = 0;
                String summary = new String();
                for(; k <= 16; k++)
                    if(Achievements.getValue(k) != 0)
                    {
                        int amount[] = new int[1];
                        amount[0] = Achievements.getValue(k);
                        int textId = 0;
                        if(k == 16)
                        {
                            if(Achievements.getMode() == 1)
                                textId = 99;
                            else
                                textId = k;
                        } else
                        {
                            textId = k;
                        }
                        summary = summary.concat(new String(SceneNode.formatInts(textId, amount)));
                        summary = summary.concat("\n");
                    }
                text = summary.toCharArray();
            }
            break;

        case 14: // '\016'
        case 15: // '\017'
        case 2: // '\002'
        case 3: // '\003'
        case 6: // '\006'
        case 7: // '\007'
        case 10: // '\n'
        case 12: // '\f'
        case 13: // '\r'
        case 17: // '\021'
        default:
            break;

        // Placed above the footer at full area width, not focusable, closed by the timer after the
        // 2000 delay and starting in state 0. The caller's text is kept, or built from values when
        // null.
        case 5: // '\005'
            y = areaHeight - Assets.getFooterHeight() - SceneNode.footerMargin;
            if(text == null)
                text = SceneNode.formatInts(25, values);
            focusFlag = false;
            kind = -1;
            delay = 2000;
            layout = 0x2C000000;
            state = 0;
            w = areaWidth;
            break;

        case 20: // '\024'
            text = SceneNode.getChars(2);
            kind = 1;
            break;

        case 29: // '\035'
            text = SceneNode.getChars(194);
            kind = 1;
            break;

        case 18: // '\022'
            state = 3;
            kind = 1;
            layout = 0;
            text = SceneNode.getChars(86);
            break;

        case 19: // '\023'
            state = 3;
            kind = 1;
            layout = 0;
            text = SceneNode.getChars(121);
            break;

        case 1: // '\001'
            kind = 1;
            state = 3;
            break;

        case 4: // '\004'
            kind = 2;
            // the result is not used; the call only advances the generator
            TrigMath.randomInt(10, false);
            break;

        case 21: // '\025'
            text = SceneNode.getChars(41);
            state = 3;
            kind = 1;
            break;

        case 31: // '\037'
        case 32: // ' '
            text = SceneNode.getChars(41);
            kind = 1;
            break;

        case 34: // '"'
            text = SceneNode.getChars(41);
            kind = 1;
            break;

        case 35: // '#'
            text = SceneNode.formatInts(180, new int[] {
                90 + BattleState.animationStep
            });
            state = 3;
            kind = 2;
            break;

        case 37: // '%'
        case 27: // '\033'
            {
                int textId = 23;
                kind = 2;
                int unitValue[] = new int[1];
                unitValue[0] = BattleState.getUnit(1).getValue();
                if(type == 37)
                    textId = 24;
                text = SceneNode.formatInts(textId, unitValue);
            }
            break;

        case 22: // '\026'
            kind = 2;
            // The unit id is offset by 6 to pick a text entry counted from 90.
            text = SceneNode.formatString(147, new char[][] {
                SceneNode.getChars(90 + (BattleState.getUnitId(1) - 6))
            });
            break;

        case 9: // '\t'
            kind = 2;
            text = SceneNode.formatString(171, new char[][] {
                ScoreCounter.getHighChars(BattleState.getUnitId(BattleState.getPendingSlot()))
            });
            break;

        case 23: // '\027'
            kind = 2;
            text = SceneNode.formatString(173, new char[][] {
                SceneNode.getChars(90 + BattleState.stateSize)
            });
            break;

        case 8: // '\b'
            kind = 2;
            text = SceneNode.formatString(172, new char[][] {
                ScoreCounter.getHighChars(BattleState.getUnitId(BattleState.getAlertSlot()))
            });
            break;

        case 30: // '\036'
            kind = 2;
            text = SceneNode.getChars(22);
            BattleState.updateFrame(PoolTable.balls, 8, false);
            break;

        case 24: // '\030'
            kind = 2;
            break;

        case 28: // '\034'
            kind = 2;
            text = SceneNode.formatInts(-5, new int[] {
                BattleState.getUnit(1).getValue()
            });
            break;

        case 33: // '!'
            state = 3;
            kind = 4;
            text = SceneNode.getChars(43);
            break;

        case 26: // '\032'
            state = 3;
            text = SceneNode.getChars(198);
            kind = 2;
            break;

        case 25: // '\031'
            kind = 2;
            text = MainCanvas.buildText();
            break;

        // Starts off-screen at one and a half screen widths with a fixed anchor of two screen
        // widths, so the computation below is skipped.
        case 36: // '$'
            kind = -1;
            state = 0;
            layout = 0x2A000000;
            text = SceneNode.getChars(94);
            x = MainCanvas.screenWidth + (MainCanvas.screenWidth >> 1);
            anchorPos = MainCanvas.screenWidth << 1;
            break;
        }
        // Layout bit 0x4000000 measures along y with the area height, otherwise along x with the
        // area width. Bit 0x8000000 measures from the far edge. E.g. layout 0, x 20, w 100 gives
        // anchor 70. Type 5 has both bits, so its anchor is areaHeight - y + h/2.
        if(anchorPos == -1)
        {
            int start;
            int extent;
            int size;
            if((layout & 0x4000000) != 0)
            {
                start = y;
                extent = areaHeight;
                size = h;
            } else
            {
                start = x;
                extent = areaWidth;
                size = w;
            }
            if((layout & 0x8000000) == 0)
                anchorPos = start + (size >> 1);
            else
                anchorPos = extent - start + (size >> 1);
        }
        // Kind 1 panels always start in state 3, overriding any state chosen above.
        if(kind == 1)
            state = 3;
        MenuPanel panel = new MenuPanel(x, y, w, h, 3, type, kind, delay, state);
        panel.setAdFlag(0x4000, focusFlag);
        if(panel.scroll == null)
            panel.scroll = new ItemView(-1, 1, panel.width >> 1, 0, panel.width - (SceneNode.frameSpeed << 1), panel.height, 17, false, false);
        if(panel.scroll != null)
            panel.scroll.setText(text, false);
        // The layout bits and the anchor go to the node together; type 36 reuses
        // setFlagsWithMask(0, 0) to clear them when deactivated.
        panel.setFlagsWithMask(layout, anchorPos);
        return panel;
    }
}
