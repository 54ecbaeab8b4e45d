/*
 * Vertical screen whose number chooses the children buildItems creates; it then lays them out in
 * rows and scrolls them. setPendingState builds the children. isInteractable measures rows into
 * the shared static rowHeights and, while measuring is true, rewrites each child's offsetY to its
 * place in its row. Content taller than the node makes the node shrink by two border widths and
 * turns on scrolling. computeScore moves shadowOffset between 0 and contentHeight minus height,
 * and paintExtra draws an arrow at each end that hides content. onRemove clears built and destroys
 * the children, so the next setPendingState rebuilds them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends SceneNode {

    /**
     * All instances share this array. It has room for ten rows, and each isInteractable call
     * refills it from index 0.
     */
    private static int[] rowHeights = new int[10];
    private static int rowIndex;
    private int contentHeight;
    /**
     * Once buildItems clears this, children keep their given offsets, and isInteractable only
     * records the lowest bottom edge, in row 0.
     */
    private boolean measuring = true;
    private boolean built;

    public final int getBonus() {
        return 0;
    }

    public final int resolveFlag(int flag) {
        return flag;
    }

    public final boolean isInteractable() {
        int totalHeight = 0;
        int rowTop = 0;
        rowHeights[rowIndex = 0] = 0;

        SceneNode child = super.firstChild;

        // Measure the height of each row of children
        for (; child != null; child = child.nextSibling) {
            int[] heights;
            int row;
            int value;
            // A child whose offsetY is not -1 starts a row; a -1 child joins the current row at
            // rowTop. While measuring, the row height is that first child's offsetY + height, and
            // later -1 children can only extend it.
            if (child.offsetY != -1) {
                if (measuring) {
                    rowHeights[rowIndex] = child.height + child.offsetY;
                    rowTop = child.offsetY;
                } else if (child.height + child.offsetY > rowHeights[rowIndex]) {
                    // Without measuring, value becomes the child's top edge according to its
                    // anchor (32 BOTTOM, 2 VCENTER), so the stored height is its bottom edge. For
                    // offsetY 40, height 20 and VCENTER this gives 30 + 20 = 50.
                    value = child.offsetY;
                    if ((child.anchor & 32) == 0) {
                        if ((child.anchor & 2) != 0) {
                            value -= child.height >> 1;
                        }
                    } else {
                        value -= child.height;
                    }

                    heights = rowHeights;
                    row = rowIndex;
                    heights[row] = child.height + value;
                }
            } else {
                heights = rowHeights;
                row = rowIndex;
                if (rowHeights[rowIndex] > child.height + rowTop) {
                    value = rowHeights[rowIndex];
                } else {
                    value = child.height + rowTop;
                }

                heights[row] = value;
            }

            // Rows advance only while measuring, and only before a sibling that starts a row;
            // otherwise every child adds to row 0.
            if (measuring && child.nextSibling != null && child.nextSibling.offsetY != -1) {
                totalHeight += rowHeights[rowIndex];
                ++rowIndex;
            }
        }

        totalHeight += rowHeights[rowIndex];
        ++rowIndex;
        contentHeight = totalHeight;
        // A height of 0 means the node fits its content. Content that fits shrinks the node only
        // while measuring; taller content keeps the height, minus two border widths, and sets bits
        // that let the node scroll.
        if (super.height != 0) {
            if (contentHeight <= super.height && measuring) {
                super.height = contentHeight;
            } else if (contentHeight > super.height) {
                super.height -= FixedMath.getBorderWidth() * 2;
                this.setStateBit(98436, true);
            }
        } else {
            super.height = contentHeight;
        }

        if (measuring) {
            // Place each child at the top of its row, adjusted by its anchor
            SceneNode node = super.firstChild;
            int y = 0;
            int rowStart = 0;
            int row = 0;

            while (node != null) {
                // y carries over to -1 children, so they share the top of their row. With row
                // heights 30 and 20, a TOP child at 0 stays at 0, a VCENTER -1 child after it
                // lands at 15, and a BOTTOM child with offsetY 5 in row 1 gets 30 + 5 + 20 = 55.
                if (node.offsetY >= 0) {
                    y = rowStart + node.offsetY;
                }

                node.offsetY = y;
                if ((node.anchor & 2) == 0) {
                    if ((node.anchor & 32) != 0) {
                        node.offsetY += rowHeights[row];
                    }
                } else {
                    node.offsetY += rowHeights[row] >> 1;
                }

                node = node.nextSibling;
                // The row advances by the same rule as in measuring, tested on the next child
                // before its offsetY is overwritten.
                if (node != null && node.offsetY >= 0) {
                    rowStart += rowHeights[row];
                    ++row;
                }
            }
        }

        return true;
    }

    public final int computeScore(int key, int step, boolean repeated) {
        switch (key) {
            case 17:
                // Scrolling happens only when content overflows. Key 17 lowers shadowOffset to no
                // less than 0, and key 19 raises it to at most contentHeight minus height: with
                // content 300, height 200 and offset 90, step 20 stops at 100. Every path returns
                // 0.
                if (contentHeight > super.height) {
                    shadowOffset -= step;
                    if (shadowOffset < 0) {
                        shadowOffset = 0;
                        return 0;
                    }
                }
                break;
            case 19:
                if (contentHeight > super.height) {
                    shadowOffset += step;
                    if (shadowOffset > contentHeight - super.height) {
                        shadowOffset = contentHeight - super.height;
                    }
                }
        }

        return 0;
    }

    public final void paintExtra(Graphics g, int x, int y, boolean focused) {
        if (contentHeight > super.height) {
            // The arrows sit one border width outside the top and bottom edges, with direction 2
            // above and 4 below.
            if (shadowOffset > 0) {
                FixedMath.drawArrowHead(g, x, super.screenY - FixedMath.getBorderWidth(), 2, FixedMath.getBorderWidth(), 16777215);
            }

            if (shadowOffset < contentHeight - super.height) {
                FixedMath.drawArrowHead(g, x, super.screenY + super.drawHeight + FixedMath.getBorderWidth(), 4, FixedMath.getBorderWidth(), 16777215);
            }
        }

    }

    public final void clearPending() {
    }

    public final void onPrepare() {
    }

    public final void buildItems() {
        // built limits this to one run per attach; onRemove resets it.
        if (!built) {
            int centerX = super.width >> 1;
            int fieldWidth = super.width * 90 / 100;
            switch (super.number) {
                case 0:
                // Three labels are made: number 4 at the top left with the left name, 9 centred
                // with string 21, and 5 at the bottom right with the right name. Clearing
                // measuring keeps these positions.
                case 3: {
                    this.setImage(0, 0);
                    int leftName = BattleScreen.getLevel(0);
                    int rightName = BattleScreen.getLevel(1);
                    TextInput label = new TextInput(4, 1, 5, SceneNode.lineHeight + 10, 0, 0, 20, false, false);
                    if (super.number == 3 && BattleScreen.decodePriority(-1) == 0) {
                        label.setImage(0, 0);
                    }

                    label.width = super.width;
                    label.setText(ScoreTracker.getCharsEven(leftName), false);
                    this.addChild(label, false, false);
                    label = new TextInput(9, 1, super.width >> 1, super.height >> 1, super.width, 0, 3, false, false);
                    label.setText(SceneNode.getStringChars(21), false);
                    if (super.number == 3) {
                        label.setImage(704643072, super.width >> 1);
                        label.setStateBit(512, true);
                    }

                    this.addChild(label, false, false);
                    label = new TextInput(5, 1, super.width - 5 + 0, super.height - SceneNode.lineHeight - 5, 0, 0, 40, false, false);
                    label.width = 0;
                    label.setImage(704643072, super.width >> 1);
                    // Only number 0 gives label 5 a countdown; number 3 sets bit 512 on it
                    // instead.
                    if (super.number != 3) {
                        label.countdown = 1000;
                    } else {
                        label.setStateBit(512, true);
                    }

                    label.width = super.width;
                    label.setText(ScoreTracker.getCharsEven(rightName), false);
                    this.addChild(label, false, false);
                    measuring = false;
                    // These lookups must come after the addChild calls above, because they find
                    // the labels just added.
                    if (super.number != 3) {
                        this.setImage(0, 0);
                        this.findByNumber(7, 4).setImage(571473920, super.width >> 1);
                        this.findByNumber(7, 5).setImage(704643072, super.width >> 1);
                        this.findByNumber(7, 9).setImage(605028352, super.height);
                    }
                    break;
                }
                case 5:
                case 13: {
                    TextInput title = new TextInput(-1, 1, 10, 0, super.width - 20, 0, 20, false, false);
                    title.setText(SceneNode.getStringChars(189), false);
                    this.addChild(title, false, false);
                    TextInput field = new TextInput(0, 2, centerX, 0, fieldWidth, SceneNode.lineHeight, 17, true, false);
                    field.setMode(2);
                    this.addChild(field, false, true);
                    if (super.number == 13) {
                        int slot = 0;
                        field.setText(ScoreTracker.getCharsOdd(BattleScreen.getLevel(0)), false);

                        // Slots 0 to 16 are read, and only nonzero scores get a line. Each line
                        // sits at y 0, so the row layout stacks them. Slot 16 uses format 99 when
                        // getLatestSlot returns 1.
                        for (; slot <= 16; ++slot) {
                            if (HighScores.getScore(slot) != 0) {
                                TextInput scoreLine = new TextInput(-1, 1, centerX, 0, super.width, 0, 17, false, false);
                                int[] args = new int[1];
                                args[0] = HighScores.getScore(slot);
                                int format = 97;
                                if (slot == 16 && HighScores.getLatestSlot() == 1) {
                                    format = 99;
                                }

                                scoreLine.setText(SceneNode.formatString(format, args), false);
                                this.addChild(scoreLine, false, false);
                            }
                        }
                    }
                    break;
                }
                case 9:
                case 10:
                case 11:
                case 12: {
                    int gap = 0;
                    // Numbers 9 to 12 map to list ids 33 to 36.
                    int listId = 33 + (super.number - 9);
                    int listHeight;
                    // The full layout needs five rows of lineHeight + 5 plus two lineHeights. With
                    // lineHeight 14 that is 95 + 28 = 123. Heights above 133 add a 5-pixel gap;
                    // 124 to 133 keep 95 with no gap; smaller heights shrink the list to height
                    // minus 38, e.g. 85 at 123.
                    if (5 * (5 + SceneNode.lineHeight) + SceneNode.lineHeight + SceneNode.lineHeight + 10 >= super.height) {
                        if (5 * (5 + SceneNode.lineHeight) + SceneNode.lineHeight + SceneNode.lineHeight < super.height) {
                            listHeight = 5 * (5 + SceneNode.lineHeight);
                        } else {
                            listHeight = super.height - SceneNode.lineHeight - 10 - SceneNode.lineHeight;
                        }
                    } else {
                        gap = 5;
                        listHeight = 5 * (5 + SceneNode.lineHeight);
                    }

                    TextInput header = new TextInput(2, 1, super.width >> 1, 0, super.width, 0, 17, false, false);
                    String oddPart = new String(ScoreTracker.getCharsOdd(0));
                    String headerText = new String(ScoreTracker.getCharsEven(0));
                    // The header is the even-index characters, a space, then the odd-index
                    // characters of entry 0; setStatus rebuilds it the same way.
                    headerText = headerText.concat(" ".toString());
                    headerText = headerText.concat(oddPart);
                    header.setText(headerText.toCharArray(), false);
                    this.addChild(header, false, false);
                    int listTop = 0 + (SceneNode.lineHeight + gap);
                    // List 38 fills listHeight below the header, and the listId list, one
                    // lineHeight high, sits below it after the gap. Clearing measuring keeps both
                    // positions.
                    SceneNode list = ScrollableMenu.create(38, 5, listTop, super.width - 0 - 10 + 0, 0, 20);
                    list.height = listHeight;
                    list.setImage(0, 0);
                    this.addChild(list, false, false);
                    list = ScrollableMenu.create(listId, super.width >> 1, listTop + (listHeight + gap), super.width - 0 - FixedMath.getBorderWidth() * 2, SceneNode.lineHeight, 17);
                    list.setImage(0, 0);
                    this.addChild(list, false, true);
                    measuring = false;
                    break;
                }
                case 14:
                case 15: {
                    // measuring stays true here, so the row layout places these children; the -1
                    // offset puts item 12 in the same row as item 11.
                    TextInput item = new TextInput(3, 1, 0, 0, SceneNode.ballRadius, SceneNode.ballRadius, 20, false, false);
                    this.addChild(item, false, false);
                    item = new TextInput(11, 1, 0, 0, SceneNode.getImageHeight(1073741847), SceneNode.getImageHeight(1073741847), 20, false, false);
                    item.setActiveSlot(1073741847, 0, 0);
                    this.addChild(item, false, false);
                    item = new TextInput(12, 1, 0, -1, SceneNode.getImageHeight(1073741849), SceneNode.getImageHeight(1073741849), 20, false, false);
                    item.setActiveSlot(1073741849, 0, 0);
                    this.addChild(item, false, false);
                    DigitCounter counter = new DigitCounter(0, 0, 0, 20, 6, true);
                    counter.reset();
                    this.addChild(counter, false, false);
                    item = new TextInput(13, 1, 0, 0, super.width, 0, 20, false, false);
                    item.setText((new String("x1")).toCharArray(), true);
                    this.addChild(item, false, false);
                    break;
                }
                default:
                    break;
            }

            built = true;
        }
    }

    public final void onEnter() {
    }

    public final void paintOverlay(Graphics g) {
    }

    public final void activateTarget() {
    }

    public final void loadStringTable() {
        SceneNode label = (TextInput) this.findByNumber(7, 5);
        label.setImage(738197504, super.height);
        label.leaveState(0);
    }

    public final void setStatus(int index) {
        // The text goes into the TextInput numbered 2, which buildItems adds as the header for
        // numbers 9 to 12.
        String oddPart = new String(ScoreTracker.getCharsOdd(index));
        String evenPart = new String(ScoreTracker.getCharsEven(index));
        String withSpace = (new StringBuffer()).append(evenPart).append(" ").toString();
        String text = (new StringBuffer()).append(withSpace).append(oddPart).toString();
        ((TextInput) this.findByNumber(7, 2)).setText(text.toCharArray(), false);
        ((TextInput) this.findByNumber(7, 2)).wrapLines();

        // Every child of list 38 must be a BattleScreen; each one restarts its progress.
        for (BattleScreen entry = (BattleScreen) this.findByNumber(2, 38).firstChild; entry != null; entry = (BattleScreen) entry.nextSibling) {
            entry.initProgress();
        }

    }

    public final void updateHints(int elapsed) {
    }

    public MenuScreen(int number, int x, int y, int w, int h, int anchor, boolean stateBit8192, boolean stateBit16384) {
        super(number, 11, x, y, w, h, anchor);
        super.modeFlags = 537919487;
        this.setStateBit(8192, stateBit8192);
        this.setStateBit(16384, stateBit16384);
        this.setStateBit(102528, true);
        this.setImage(708837376, MainCanvas.screenWidth);
    }

    public final void setPendingState() {
        this.buildItems();
        this.setAeFlag(8192, true);
        this.requestTop();
    }

    public final void onRemove() {
        this.built = false;
        this.destroyChildren();
    }

    public final void onAttach(SceneNode child) {
        // For number 3 the labels form a chain: when 4 arrives, 9 is entered; when 9 arrives, 5 is
        // entered; when 5 arrives, game node 13 gets new flags and pocket id 2. Number 0 does the
        // same to node 24 when label 7 arrives.
        switch (super.number) {
            case 0:
                if (child.kind == 7 && child.number == 7) {
                    child.setImage(704643072, super.width >> 1);
                    MainCanvas.game.findByNumber(5, 24).modeFlags = -1073713120;
                    MainCanvas.game.findByNumber(5, 24).setSecondaryPocketId(2);
                }
                break;
            case 3:
                if (child.kind == 7) {
                    SceneNode other;
                    switch (((TextInput) child).number) {
                        case 4:
                            child.setImage(0, 0);
                            other = (TextInput) this.findByNumber(7, 9);
                            if (other != null) {
                                other.enterState(0);
                            }

                            return;
                        case 9:
                            child.setImage(0, 0);
                            other = (TextInput) this.findByNumber(7, 5);
                            if (other != null) {
                                other.enterState(0);
                            }

                            return;
                        case 5:
                            child.setImage(0, 0);
                            MainCanvas.game.findByNumber(5, 13).modeFlags = -1073713120;
                            MainCanvas.game.findByNumber(5, 13).setSecondaryPocketId(2);
                    }
                }
                break;
            default:
        }

    }

    public final void handleChildEvent(SceneNode child) {
        switch (super.number) {
            case 0:
                // Label 5 is refilled with the current history name and renumbered 7. It therefore
                // never matches here again, and onAttach's number-7 case applies to it.
                if (child.kind == 7 && ((TextInput) child).number == 5) {
                    child.destroyChildren();
                    ((TextInput) child).setText(ScoreTracker.getCharsEven(BattleScreen.getCurrentHistory()), false);
                    child.setImage(704643072, super.width);
                    child.enterState(0);
                    child.number = 7;
                    // The last three cursor positions give 34 to 36, and earlier ones give 31.
                    // With TABLE_LENGTH 10, cursor 9 gives 36, and cursor 6 gives 33, which
                    // becomes 31. The parent must be a MenuEntry.
                    int arrow = 36 - (BattleScreen.TABLE_LENGTH - 1 - BattleScreen.getCursor());
                    if (arrow < 34) {
                        arrow = 31;
                    }

                    ((MenuEntry) super.parent).setTitle(arrow);
                }
        }

    }

    public final void deactivateChildren(boolean active) {
        switch (super.number) {
            // Restores the images that buildItems sets for screens other than number 3.
            case 3:
                this.setImage(0, 0);
                this.findByNumber(7, 4).setImage(571473920, super.width);
                this.findByNumber(7, 5).setImage(704643072, super.width);
                this.findByNumber(7, 9).setImage(605028352, super.height);
        }

    }
}
