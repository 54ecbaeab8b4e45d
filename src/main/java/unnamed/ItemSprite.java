/*
 * Builds and runs one selectable menu entry whose behavior is keyed by its id through the static
 * actionTable. Each row of that table supplies a text index, attribute bits and a packed word
 * holding a target frame and a sound value. The constructor reads the attribute bits and sound
 * from that row, createView then adds a LabelView or Sprite child chosen by styleFlags, and
 * updateSize sizes the entry from that child. Focus changes and key presses update Settings,
 * GameState and MenuManager, and handleKey folds the outcome into a bit-coded int for its caller.
 * Entries with a progress bit reserve and paint a bar under their text.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import javax.microedition.lcdui.Graphics;

public final class ItemSprite extends Component {
    /**
     * Child view holding the text or icon. It stays null until createView creates it, and dispose
     * sets it back to null. setDrawState checks for null, but the text and progress paths of
     * updateSize and paint read it without a check.
     */
    public LabelView label;

    /**
     * Style bits from the constructor: 1 freezes the draw state, 2 makes a text label (with 128
     * its left edge sits at half the width), 4 makes an icon label, and 8 makes a Sprite from
     * flagTable. createView tests 2, then 4, then 8, so only the first set bit among them takes
     * effect.
     */
    private int styleFlags;
    /**
     * High 16 bits of the row's second column. Either 0x40000000 or 0x20000000 lets handleKey act,
     * and 0x20000000 also rebuilds the label after a press. 0x10000000 adds a progress bar, and
     * 0x100000 makes updateProgress compute its length.
     */
    private int attrFlags;
    /**
     * Bar length in units of progressMax, set by updateProgress.
     */
    private int progress;
    /**
     * Sound value from the row's low 24 bits, played after a handled key press. Ids 79, 86 and 87
     * set it to zero when pressed, so they stay silent on that press and every later one.
     */
    private int sound;
    /**
     * Zero until updateProgress sets it to 100; paint divides by it.
     */
    private int progressMax;

    // Each row: action id, text id combined with attribute flags, packed parameters.
    public static final int[][] actionTable = new int[][] {
            {
                    1, ItemSprite.makeFlags(125, 1073741824), ItemSprite.packParams(12, 0, 0, 0)
            }, {
                    3, ItemSprite.makeFlags(112, 1073741824), ItemSprite.packParams(38, 0, 0, 0)
            }, {
                    5, ItemSprite.makeFlags(18, 1073741824), ItemSprite.packParams(10, 0, 0, 0)
            }, {
                    6, ItemSprite.makeFlags(287, 1073741824), ItemSprite.packParams(93, 0, 0, 0)
            }, {
                    8, ItemSprite.makeFlags(13, 1073741824), ItemSprite.packParams(15, 0, 0, 0)
            }, {
                    9, ItemSprite.makeFlags(113, 1073741824), ItemSprite.packParams(13, 0, 0, 0)
            }, {
                    11, ItemSprite.makeFlags(30, 1073741824), ItemSprite.packParams(24, 2, 0, 0)
            }, {
                    13, ItemSprite.makeFlags(17, 536870912), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    108, ItemSprite.makeFlags(-30, 536870912), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    14, ItemSprite.makeFlags(-9, 536870912), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    15, ItemSprite.makeFlags(293, 536870912), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    103, ItemSprite.makeFlags(-28, 536870912), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    16, ItemSprite.makeFlags(279, 1073741824), ItemSprite.packParams(6, 0, 0, 0)
            }, {
                    17, ItemSprite.makeFlags(119, 1073741824), ItemSprite.packParams(83, 0, 0, 0)
            }, {
                    18, ItemSprite.makeFlags(46, 1073741824), ItemSprite.packParams(16, 0, 0, 0)
            }, {
                    19, ItemSprite.makeFlags(116, 1073741824), ItemSprite.packParams(17, 0, 0, 0)
            }, {
                    20, ItemSprite.makeFlags(117, 1073741824), ItemSprite.packParams(18, 0, 0, 0)
            }, {
                    21, ItemSprite.makeFlags(20, 1073741824), ItemSprite.packParams(20, 0, 0, 0)
            }, {
                    22, ItemSprite.makeFlags(67, 1073741824), ItemSprite.packParams(19, 0, 0, 0)
            }, {
                    105, ItemSprite.makeFlags(67, 1073741824), ItemSprite.packParams(53, 0, 0, 0)
            }, {
                    23, ItemSprite.makeFlags(273, 1073741824), ItemSprite.packParams(21, 0, 0, 0)
            }, {
                    24, ItemSprite.makeFlags(109, 1073741824), ItemSprite.packParams(22, 0, 0, 0)
            }, {
                    25, ItemSprite.makeFlags(267, 1073741824), ItemSprite.packParams(23, 0, 0, 0)
            }, {
                    26, ItemSprite.makeFlags(131, 1073741824), ItemSprite.packParams(55, 0, 0, 0)
            }, {
                    27, ItemSprite.makeFlags(132, 1073741824), ItemSprite.packParams(56, 0, 0, 0)
            }, {
                    28, ItemSprite.makeFlags(130, 1073741824), ItemSprite.packParams(54, 0, 0, 0)
            }, {
                    29, ItemSprite.makeFlags(40, 1073741824), ItemSprite.packParams(29, 0, 0, 0)
            }, {
                    36, ItemSprite.makeFlags(73, 1073741824), ItemSprite.packParams(25, 0, 0, 0)
            }, {
                    37, ItemSprite.makeFlags(131, 1073741824), ItemSprite.packParams(7, 0, 0, 0)
            }, {
                    38, ItemSprite.makeFlags(132, 1073741824), ItemSprite.packParams(7, 0, 0, 0)
            }, {
                    39, ItemSprite.makeFlags(130, 1073741824), ItemSprite.packParams(7, 0, 0, 0)
            }, {
                    40, ItemSprite.makeFlags(280, 1073741824), ItemSprite.packParams(4, 0, 0, 0)
            }, {
                    30, ItemSprite.makeFlags(101, 1073741824), ItemSprite.packParams(30, 0, 0, 0)
            }, {
                    46, ItemSprite.makeFlags(126, 1073741824), ItemSprite.packParams(40, 0, 0, 0)
            }, {
                    47, ItemSprite.makeFlags(127, 1073741824), ItemSprite.packParams(40, 0, 0, 0)
            }, {
                    48, ItemSprite.makeFlags(288, 1073741824), ItemSprite.packParams(98, 0, 0, 0)
            }, {
                    49, ItemSprite.makeFlags(68, 269484032), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    50, ItemSprite.makeFlags(69, 269484032), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    51, ItemSprite.makeFlags(70, 269484032), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    52, ItemSprite.makeFlags(71, 269484032), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    53, ItemSprite.makeFlags(72, 269484032), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    55, ItemSprite.makeFlags(235, 1073741824), ItemSprite.packParams(-1, 154, 0, 0)
            }, {
                    65, ItemSprite.makeFlags(183, 1073741824), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    56, ItemSprite.makeFlags(101, 1073741824), ItemSprite.packParams(-1, 154, 0, 0)
            }, {
                    57, ItemSprite.makeFlags(193, 1073741824), ItemSprite.packParams(25, 0, 0, 0)
            }, {
                    58, ItemSprite.makeFlags(19, 1073741824), ItemSprite.packParams(-1, 2, 0, 0)
            }, {
                    59, ItemSprite.makeFlags(3, 1073741824), ItemSprite.packParams(34, 0, 0, 0)
            }, {
                    60, ItemSprite.makeFlags(136, 1073741824), ItemSprite.packParams(85, 0, 0, 0)
            }, {
                    61, ItemSprite.makeFlags(148, 1073741824), ItemSprite.packParams(-1, 6, 2, 0)
            }, {
                    64, ItemSprite.makeFlags(148, 1073741824), ItemSprite.packParams(96, 0, 0, 0)
            }, {
                    62, ItemSprite.makeFlags(162, 1073741824), ItemSprite.packParams(-1, 6, 2, 0)
            }, {
                    63, ItemSprite.makeFlags(146, 1073741824), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    66, ItemSprite.makeFlags(47, 1073741824), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    70, ItemSprite.makeFlags(40, 1073741824), ItemSprite.packParams(45, 0, 0, 0)
            }, {
                    71, ItemSprite.makeFlags(235, 1073741824), ItemSprite.packParams(46, 0, 0, 0)
            }, {
                    72, ItemSprite.makeFlags(235, 1073741824), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    7, ItemSprite.makeFlags(110, 1073741824), ItemSprite.packParams(44, WCP2010.liteVersion ? 10 : 9, 0, 0)
            }, {
                    74, ItemSprite.makeFlags(45, 1073741824), ItemSprite.packParams(-1, 6, 2, 0)
            }, {
                    76, ItemSprite.makeFlags(19, 1073741824), ItemSprite.packParams(29, 0, 0, 0)
            }, {
                    78, ItemSprite.makeFlags(75, 1073741824), ItemSprite.packParams(33, 0, 0, 0)
            }, {
                    80, ItemSprite.makeFlags(76, 1073741824), ItemSprite.packParams(-1, 154, 13, 0)
            }, {
                    81, ItemSprite.makeFlags(77, 1073741824), ItemSprite.packParams(-1, 154, 14, 0)
            }, {
                    82, ItemSprite.makeFlags(78, 1073741824), ItemSprite.packParams(-1, 154, 15, 0)
            }, {
                    83, ItemSprite.makeFlags(79, 1073741824), ItemSprite.packParams(-1, 154, 16, 0)
            }, {
                    84, ItemSprite.makeFlags(276, 1073741824), ItemSprite.packParams(-1, 26, 17, 0)
            }, {
                    85, ItemSprite.makeFlags(277, 1073741824), ItemSprite.packParams(-1, 26, 18, 0)
            }, {
                    79, ItemSprite.makeFlags(81, 1073741824), ItemSprite.packParams(57, 0, 0, 0)
            }, {
                    86, ItemSprite.makeFlags(82, 1073741824), ItemSprite.packParams(57, 0, 0, 0)
            }, {
                    87, ItemSprite.makeFlags(80, 1073741824), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    88, ItemSprite.makeFlags(84, 1073741824), ItemSprite.packParams(-1, 2, 0, 0)
            }, {
                    89, ItemSprite.makeFlags(39, 1073741824), ItemSprite.packParams(95, 0, 0, 0)
            }, {
                    90, ItemSprite.makeFlags(22, 1073741824), ItemSprite.packParams(-1, 2, 25, 0)
            }, {
                    93, ItemSprite.makeFlags(85, 1073741824), ItemSprite.packParams(-1, 2, 28, 0)
            }, {
                    94, ItemSprite.makeFlags(278, 1073741824), ItemSprite.packParams(-1, 2, 30, 0)
            }, {
                    99, ItemSprite.makeFlags(90, 1073741824), ItemSprite.packParams(8, 31, 0, 0)
            }, {
                    95, ItemSprite.makeFlags(47, 1073741824), ItemSprite.packParams(41, 0, 0, 0)
            }, {
                    96, ItemSprite.makeFlags(47, 1073741824), ItemSprite.packParams(13, 0, 0, 0)
            }, {
                    97, ItemSprite.makeFlags(47, 1073741824), ItemSprite.packParams(13, 32, 0, 0)
            }, {
                    98, ItemSprite.makeFlags(47, 1073741824), ItemSprite.packParams(29, 0, 0, 0)
            }, {
                    101, ItemSprite.makeFlags(94, 1073741824), ItemSprite.packParams(-1, 130, 35, 0)
            }, {
                    102, ItemSprite.makeFlags(96, 1073741824), ItemSprite.packParams(43, 0, 0, 0)
            }, {
                    104, ItemSprite.makeFlags(96, 1073741824), ItemSprite.packParams(-1, 0, 0, 0)
            }, {
                    41, ItemSprite.makeFlags(40, 1073741824), ItemSprite.packParams(42, 0, 0, 0)
            }, {
                    10, ItemSprite.makeFlags(114, 1073741824), ItemSprite.packParams(82, 0, 0, 0)
            }, {
                    106, ItemSprite.makeFlags(4, 1073741824), ItemSprite.packParams(2, 0, 0, 0)
            }, {
                    107, ItemSprite.makeFlags(5, 1073741824), ItemSprite.packParams(2, 0, 0, 0)
            }, {
                    109, ItemSprite.makeFlags(159, 1073741824), ItemSprite.packParams(-1, 38, 2, 0)
            }
    };

    /**
     * Maps ids 55, 56, 57 and 65 to the first Sprite argument used for style bit 8; the static
     * block fills it.
     */
    private static final int[][] flagTable;

    /**
     * Linear scan over the first column that returns the first matching row, or -1 when the id has
     * no row.
     */
    private static int findActionIndex(int actionId) {
        for (int index = 0; index < actionTable.length; ++index) {
            if (actionTable[index][0] == actionId) {
                return index;
            }
        }

        return -1;
    }

    // Resolved text index in the low bits, attribute flags in the high bits.
    private static final int makeFlags(int textId, int flags) {
        int resolved;
        // TextUtil.resolve may return a negative value; turning that into 0 keeps the OR from
        // setting sign bits in the flag half, where isEnabled treats bit 31 as a refusal.
        if ((resolved = TextUtil.resolve(textId)) < 0) {
            resolved = 0;
        }

        // getAttrFlags keeps bits 16 and up and computeAdvance keeps bits 0 to 15, so the index
        // reads back whole only when it fits in 16 bits. Example: index 300 with 0x40000000 gives
        // 0x4000012C.
        return resolved | flags;
    }

    // Top byte holds the frame index plus one, the lower bytes hold the remaining values.
    private static final int packParams(int frame, int high, int middle, int low) {
        // Example: packParams(12, 0, 0, 0) gives 13 << 24 = 0x0D000000. A frame of -1 leaves the
        // top byte at 0, which getFrameIndex turns back into -1. Each of the other three values
        // takes one byte.
        return (frame + 1 << 24) | (high << 16 | middle << 8 | low);
    }

    /**
     * Returns the row's frame, which is its top byte minus one, or -1 when the row stores none.
     * The id must have a row, because the index is used without checking for -1.
     */
    private static final int getFrameIndex(int actionId) {
        if (actionId == 38 || actionId == 37 || actionId == 39) {
            // In mode 1, ids 37, 38 and 39 answer 7 at once, without a table scan; their rows also
            // store frame 7.
            if (GameState.getMode(-1) == 1) {
                return 7;
            }
        }

        int index = findActionIndex(actionId);
        // Example: a top byte of 0x0D yields 12. The & 255 drops any sign extension from the
        // arithmetic shift.
        return (actionTable[index][2] >> 24 & 255) - 1;
    }

    /**
     * Returns the three low bytes as one number. For example, packParams(24, 2, 0, 0) yields 2 <<
     * 16 = 131072, which the constructor stores as the entry's sound.
     */
    private static final int getArgValue(int actionId) {
        int index = findActionIndex(actionId);
        return actionTable[index][2] & 16777215;
    }

    /**
     * Keeps the attribute bits and drops the 16-bit text index; like the other row getters, it
     * needs a row for the id.
     */
    private static final int getAttrFlags(int actionId) {
        int index = findActionIndex(actionId);
        return actionTable[index][1] & ~65535;
    }

    /**
     * Linear lookup in flagTable that returns -1 when the id is absent.
     */
    private static final int getFlagValue(int actionId) {
        for (int index = 0; index < flagTable.length; ++index) {
            if (flagTable[index][0] == actionId) {
                return flagTable[index][1];
            }
        }

        return -1;
    }

    /**
     * Picks the number that buildLabelText uses. For ids 72 and 104, the entry's value passes
     * through as a record row. Every other id starts from the row's stored text index: 40, 57, 65,
     * 71 and 99 add value to it, while 95 to 98 replace it with 47 + 2 × value, so value 3 gives
     * 53.
     */
    private static final int computeAdvance(int actionId, int value) {
        if (actionId == 104 || actionId == 72) {
            return value;
        } else {
            int index = findActionIndex(actionId);
            int textId = actionTable[index][1] & 65535;
            switch (actionId) {
                case 40:
                case 57:
                case 65:
                case 71:
                case 99:
                    textId += value;
                    break;
                case 95:
                case 96:
                case 97:
                case 98:
                    textId = 47 + value * 2;
            }

            return textId;
        }
    }

    /**
     * Ids 13, 15 and 108 format with argument 15 when their setting is on and 16 when it is off,
     * and 103 formats with the current level. Ids 72 and 104 join rank, name and score from row
     * textId of Records.table with spaces, and every other id gets plain text.
     */
    private static char[] buildLabelText(int actionId, int textId) {
        // One-element array shared by every formatted case.
        int[] args = new int[1];
        switch (actionId) {
            case 13:
                args[0] = 16;
                if (Settings.soundEnabled) {
                    args[0] = 15;
                }

                return TextUtil.format(textId, args);
            case 15:
                args[0] = 16;
                if (Settings.autoMode) {
                    args[0] = 15;
                }

                return TextUtil.format(textId, args);
            case 72:
            case 104:
                // Here textId is the record row passed through by computeAdvance, not a text
                // index.
                RecordSet records = Records.table;
                return new String(Integer.toString(records.ranks[textId])
                        + " " + records.names[textId]
                        + " " + Integer.toString(records.scores[textId])).toCharArray();
            case 103:
                args[0] = Settings.level;
                return TextUtil.format(textId, args);
            case 108:
                args[0] = 16;
                if (Settings.extraEnabled) {
                    args[0] = 15;
                }

                return TextUtil.format(textId, args);
            default:
                return TextUtil.getText(textId);
        }
    }

    /**
     * Entries 95 to 98 report Component.bankItemFlag; every other id reports 0.
     */
    public static final int getBankFlag(int actionId) {
        switch (actionId) {
            case 95:
            case 96:
            case 97:
            case 98:
                return Component.bankItemFlag;
            default:
                return 0;
        }
    }

    /**
     * Style bit 1 keeps the label's draw state unchanged, and a null label is skipped.
     */
    private void setDrawState(int state) {
        if (this.label != null) {
            if ((this.styleFlags & 1) == 0) {
                this.label.drawState = state;
            }
        }
    }

    /**
     * Id 40 reacts only when its value differs from the stored language, and 55 and 56 only when
     * Records returns something other than -2. Ids 57, 65 and 104 never react. 95, 97 and 98 need
     * Rules to unlock the value, and 96 also needs the value to differ from selection 0. Every
     * other id always reacts.
     */
    private boolean isSelectable() {
        switch (this.id) {
            case 40:
                if (Settings.language != this.value) {
                    return true;
                }

                return false;
            case 55:
                if (Records.find(this.value, -1) != -2) {
                    return true;
                }

                return false;
            case 56:
                if (Records.findFirst() != -2) {
                    return true;
                }

                return false;
            case 57:
            case 65:
                return false;
            case 95:
            case 97:
            case 98:
                return Rules.isUnlocked(this.value);
            case 96:
                if (Rules.isUnlocked(this.value) && GameState.getSelection(0) != this.value) {
                    return true;
                }

                return false;
            case 104:
                return false;
            default:
                return true;
        }
    }

    /**
     * Only 95 to 98 set an icon here: the value's own icon when it is unlocked, else the icon for
     * 10, in both cases ORed with 0x20000000. Other ids leave the label's icon as it is.
     */
    private void drawIcon() {
        switch (this.id) {
            case 95:
            case 96:
            case 97:
            case 98:
                if (Rules.isUnlocked(this.value)) {
                    this.label.setIcon(536870912 | Component.iconFor(this.value, true), 0, 0);
                    break;
                } else {
                    this.label.setIcon(536870912 | Component.iconFor(10, true), 0, 0);
                }
        }
    }

    /**
     * Text path: computeAdvance picks the number, buildLabelText turns it into characters, and the
     * label takes them.
     */
    private void buildLabel() {
        int textId = computeAdvance(this.id, this.value);
        char[] text = buildLabelText(this.id, textId);
        this.label.setText(text, false);
    }

    /**
     * Rebuilds the entry after its setting changed. handleKey calls it for rows with 0x20000000
     * only after flipping the setting, so the new text shows. For id 13 it first follows the new
     * sound setting: when on, it resumes input if the parent's id is 4 and otherwise starts
     * Effects on InputState.currentId; when off, it pauses input.
     */
    public final void applyAction() {
        switch (this.id) {
            case 13:
                if (Settings.soundEnabled) {
                    if (this.parent.id == 4) {
                        InputState.resume();
                    } else {
                        int current = InputState.currentId;
                        Effects.start(current);
                    }
                } else {
                    InputState.pause();
                }
        }

        // Children are refreshed, the label text is rebuilt, then the entry and the label are
        // resized. The label scrolls back to 0 and both go inactive before relayout runs with
        // layoutHint on the new size.
        this.updateLabel();
        this.createView();
        this.updateSize();
        this.label.updateSize();
        this.label.scrollTo(0);
        this.setActive(false);
        this.label.setActive(false);
        this.relayout(true, this.layoutHint);
    }

    /**
     * Runs only with attribute bit 0x100000, which rows 49 to 53 carry. It fixes progressMax at
     * 100 and takes range from the first Link that parent.findChild(2, n) returns for n = 33, 34
     * and so on. Layout.compute then turns range and value into progress.
     */
    public final void updateProgress() {
        if ((this.attrFlags & 1048576) != 0) {
            this.progressMax = 100;
            int index = 33;
            Link link;
            // The loop ends only on a non-null match, so the parent must hold such a child.
            for (link = (Link) this.parent.findChild(2, 33); link == null; link = (Link) this.parent.findChild(2, index)) {
                ++index;
            }

            int range = link.range;
            this.progress = Layout.compute(range, this.value);
        }

    }

    /**
     * Drops the focused look: draw state 0 and status -1.
     */
    public final void onUnfocus() {
        this.setDrawState(0);
        this.setStatus(-1);
    }

    /**
     * Some ids act as soon as they gain focus. 37 to 39 set level 1, 2 or 0 and reshow the menu
     * screen, 55 makes its entry current, 95, 97 and 98 write selection 0, 96 writes selection 1,
     * and 104 loads a record into the slots.
     */
    public final void onFocus() {
        switch (this.id) {
            case 37:
                GameState.setLevel(1);
                GameState.showScreen(Constants.menuScreen, 2, false);
                break;
            case 38:
                GameState.setLevel(2);
                GameState.showScreen(Constants.menuScreen, 2, false);
                break;
            case 39:
                GameState.setLevel(0);
                GameState.showScreen(Constants.menuScreen, 2, false);
                break;
            case 55:
                MenuManager entry = MenuManager.forEntry(this.value);
                MenuManager.setCurrent(entry);
                GameState.showScreen(Constants.menuScreen, 2, false);
                break;
            case 95:
            case 97:
            case 98:
                GameState.setSelection(0, this.value);
                break;
            case 96:
                GameState.setSelection(1, this.value);
                break;
            case 104:
                MenuManager.setCurrent(null);
                // Created on first use with 16 places, the largest slotCount set below.
                if (GameState.slots == null) {
                    GameState.slots = new Slot[16];
                }

                int slot;
                // If fill returns -1, there is no slot, and control goes straight to the
                // draw-state step.
                if ((slot = Records.table.fill(this.value, GameState.slots)) == -1) {
                    break;
                }

                GameState.setSlot(slot);
                Navigator.assign(GameState.slots, Records.table.typeOf(this.value), GameState.lineup);
                // A record type whose kind is 0 uses 10 slots; any other kind uses 16.
                GameState.slotCount = GameState.getKind(Records.table.typeOf(this.value)) == 0 ? 10 : 16;
                break;
        }

        // Status 3 is set only when the parent Link has focus and isSelectable allows it.
        this.setDrawState(1);
        if (((Link) this.parent).hasFocus() && this.isSelectable()) {
            this.setStatus(3);
        }

    }

    /**
     * Always 0.
     */
    public final int getOffset() {
        return 0;
    }

    /**
     * Adds the child for the first style bit among 2, 4 and 8. Text and icon labels are created
     * once and then reused, and the text path rebuilds its characters on every call. The sprite
     * path adds a new centered Sprite on every call, using the flagTable value.
     */
    public final void createView() {
        if ((this.styleFlags & 2) != 0) {
            if (this.label == null) {
                if ((this.styleFlags & 128) != 0) {
                    // With bit 128 the label starts at half the width, for example 80 for a
                    // 160-wide entry, instead of at textX.
                    this.label = new LabelView(-1, 1, this.width >> 1, 0, this.width, this.height, this.textStyle, false, false);
                } else {
                    this.label = new LabelView(-1, 1, this.textX, 0, this.width, this.height, this.textStyle, false, false);
                }

                this.addChild(this.label, false, false);
            }

            this.buildLabel();
        } else if ((this.styleFlags & 4) != 0) {
            if (this.label == null) {
                this.label = new LabelView(-1, 1, 0, 0, this.width, this.height, 0, false, false);
                this.addChild(this.label, false, false);
            }
        } else if ((this.styleFlags & 8) != 0) {
            Sprite sprite = new Sprite(getFlagValue(this.id), this.width >> 1, this.height >> 1, this.width, this.height, 3, false, false);
            this.addChild(sprite, false, false);
        }

        // State flag 8388608 skips layout setup here, as it skips sizing in updateSize. Otherwise
        // initLayout runs and flag 8192 is set.
        if (!this.hasStateFlag(8388608)) {
            this.initLayout();
            this.setStateFlag(8192, true);
        }
    }

    public final void tick() {
    }

    /**
     * Any change asks the parent Link to select this entry; the flag is ignored.
     */
    public final void onChanged(boolean changed) {
        Link link = (Link) this.parent;
        link.select(this);
    }

    public final void updateLabel() {
        this.refreshChildren();
    }

    /**
     * Icon entries copy the label's size after drawIcon. Text entries take the text height, plus 5
     * for the progress bar that paint fills 5 pixels tall below the text. Sprite entries keep
     * their size. The method returns true in every case.
     */
    public final boolean updateSize() {
        if (this.hasStateFlag(8388608)) {
            return true;
        } else {
            if ((this.styleFlags & 4) != 0) {
                this.drawIcon();
                this.width = this.label.width;
                this.height = this.label.height;
            } else if ((this.styleFlags & 8) == 0) {
                this.height = this.label.getTextHeight();
                if ((this.attrFlags & 268435456) != 0) {
                    this.height += 5;
                    this.updateProgress();
                }
            }

            return true;
        }
    }

    /**
     * The label reference is dropped before disposeChildren, so later null checks in setDrawState
     * see none.
     */
    public final void dispose() {
        this.label = null;
        this.disposeChildren();
    }

    /**
     * Acts only when the attribute bits include 0x40000000 or 0x20000000, the mapped key is 12 or
     * 14, the entry is selectable and the press is not a repeat. The row's frame is encoded first,
     * then per-id code changes settings and may rewrite the result, and finally the label may be
     * rebuilt and the sound played. Bit 0x01000000 is always added, so an ignored press returns
     * 0x01000000.
     */
    public final int handleKey(int keyCode, int keyState, boolean repeated) {
        int result = 0;
        int key = this.mapKey(keyCode);
        if ((this.attrFlags & 1610612736) != 0 && (key == 14 || key == 12) && this.isSelectable() && !repeated) {
            int frame = getFrameIndex(this.id);
            if (frame != -1) {
                // Frames with bit 64 become MIN_VALUE plus the remaining bits, and other frames
                // get 0x50000000. Example: id 6 stores 93, giving 0x8000001D, while id 1 stores
                // 12, giving 0x5000000C.
                if ((frame & 64) != 0) {
                    result = Integer.MIN_VALUE | (frame & ~64);
                } else {
                    result = frame | 268435456 | 1073741824;
                }
            }

            switch (this.id) {
                case 1:
                    GameState.setMenuState(1);
                    result |= 0x2000000;
                    GameState.setPhase(2);
                    break;
                case 3:
                    GameState.setMenuState(0);
                    MenuManager.setCurrent(MenuManager.createDefault());
                    if (Settings.customTeam) {
                        // result & -256 | n keeps the high bits and swaps in a new low byte: for
                        // id 3, frame 38 gives 0x50000026, which becomes 0x50000034.
                        result = result & -256 | 52;
                    }
                    break;
                case 9:
                    MenuManager.setCurrent(MenuManager.createDefault());
                    Navigator.reset();
                    GameState.setSelection(0, Selection.team);
                    break;
                case 10:
                    // This equals MIN_VALUE | 18, the value that frame 82 of id 10 already
                    // encodes.
                    result = -2147483630;
                    break;
                case 13:
                    Settings.soundEnabled = !Settings.soundEnabled;
                    Refresher.save();
                    break;
                case 14:
                    Settings.hintsEnabled = !Settings.hintsEnabled;
                    Refresher.save();
                    break;
                case 15:
                    Settings.autoMode = !Settings.autoMode;
                    // Turning auto mode on also switches Navigator to auto play; turning it off
                    // leaves Navigator as it is.
                    if (Settings.autoMode) {
                        Navigator.autoPlay = true;
                        Navigator.manualPlay = false;
                    }
                    Refresher.save();
                    break;
                case 37:
                    GameState.setLevel(1);
                    // Under a grandparent with id 8, the frame byte becomes 39.
                    if (this.parent.parent.id == 8) {
                        result = result & -256 | 39;
                    }
                    break;
                case 38:
                    GameState.setLevel(2);
                    if (this.parent.parent.id == 8) {
                        result = result & -256 | 39;
                    }
                    break;
                case 39:
                    GameState.setLevel(0);
                    if (this.parent.parent.id == 8) {
                        result = result & -256 | 39;
                    }
                    break;
                case 40:
                    // When a language is already stored, picking a different one only changes
                    // currentLanguage and returns MIN_VALUE alone, which drops the frame.
                    if (Settings.language != -1) {
                        if (this.value != Settings.language) {
                            WCP2010.currentLanguage = this.value;
                            result = Integer.MIN_VALUE;
                        }
                    } else {
                        // With no stored language (-1), a different pick unloads the texts and
                        // sets two display states, while picking the current one rewrites the low
                        // byte to 4 with 0x50000000. Either way the pick is then stored and saved.
                        if (this.value != WCP2010.currentLanguage) {
                            TextUtil.unloadTexts();
                            Display.instance.setState(Commands.screenId, 51, true);
                            Display.instance.setState(Commands.screenId, 4, false);
                        } else {
                            result = result & -256 | 4 | 268435456 | 1073741824;
                        }

                        WCP2010.currentLanguage = this.value;
                        Settings.language = WCP2010.currentLanguage;
                        Refresher.save();
                    }
                    break;
                case 46:
                    GameState.setOption(0, 0);
                    GameState.setOption(1, 1);
                    break;
                case 47:
                    GameState.setOption(0, 0);
                    GameState.setOption(1, 0);
                    break;
                case 55:
                    GameState.setPhase(1);
                    GameState.setMenuState(2);
                    Effects.select(0);
                    MenuManager.setCurrent(MenuManager.forEntry(this.value));
                    Settings.lastEntry = this.value;
                    break;
                case 56:
                    GameState.setPhase(1);
                    GameState.setMenuState(3);
                    MenuManager.setCurrent(MenuManager.forSlot(this.value));
                    Effects.select(0);
                    break;
                case 58:
                    result = 285212672;
                    break;
                // Id 63 flips the side and falls through to 61 and 74, which add 0x11000000; id 62
                // only flips the side.
                case 63:
                    MenuManager.setSide(GameState.getSide() ^ 1);
                case 61:
                case 74:
                    result |= 0x11000000;
                    break;
                case 62:
                    MenuManager.setSide(GameState.getSide() ^ 1);
                    break;
                case 71:
                    Records.load(1 + this.value, false);
                    // If the table is empty after loading, the whole result is replaced with
                    // MIN_VALUE | 26.
                    if (Records.table.size <= 0) {
                        result = -2147483622;
                    }
                    break;
                case 79:
                    Constants.pageIndex = 0;
                    Display.nextScreen = 13;
                    // Zeroing sound here keeps the step after the switch from playing it.
                    this.sound = 0;
                    result |= 0x20000000;
                    break;
                case 86:
                    Display.nextScreen = 11;
                    this.sound = 0;
                    result |= 0x20000000;
                    break;
                case 87:
                    Display.nextScreen = 14;
                    this.sound = 0;
                    result |= 0x20000000;
                    break;
                case 88:
                    Commands.instance.dispatch(25, null, null, -1, null);
                    break;
                case 95:
                    // Id 95 falls through 97 into 98, so all three store the team and selection 0.
                    // Id 95 also sets the pair and may set the low byte to 13, and the id check
                    // limits customTeam and Selection.team to 97.
                    if (GameState.countSelected(1) == 1) {
                        result = result & -256 | 13;
                    }

                    Settings.selectedTeam = this.value;
                    MenuManager.setCurrent(MenuManager.forPair(this.value, -1));
                case 97:
                    if (this.id == 97) {
                        Settings.customTeam = true;
                        Selection.team = this.value;
                    }
                case 98:
                    Settings.selectedTeam = this.value;
                    GameState.setSelection(0, this.value);
                    break;
                case 96:
                    MenuManager.setCurrent(MenuManager.forPair(GameState.getSelection(0), this.value));
                    break;
                case 99:
                    GameState.selectedOption = this.value;
                    break;
                case 102:
                    Records.load(0, false);
                    if (Records.table.size <= 0) {
                        result = -2147483622;
                    }
                    break;
                case 103:
                    ++Settings.level;
                    Refresher.save();
                    break;
                case 106:
                    Settings.soundEnabled = true;
                    Refresher.save();
                    break;
                case 107:
                    Settings.soundEnabled = false;
                    Refresher.save();
                    break;
                case 108:
                    Settings.extraEnabled = !Settings.extraEnabled;
                    Refresher.save();
                    break;
                default:
                    break;
            }

            // Runs after the setting change so that applyAction sees the new value.
            if ((this.attrFlags & 536870912) != 0) {
                this.applyAction();
            }

            // A nonzero sound adds 0x12000000 and plays.
            if (this.sound != 0) {
                result |= 0x12000000;
                Sounds.play(this.sound);
            }
        }

        return result | 16777216;
    }

    public final int adjust(int value) {
        return value;
    }

    public final void onChildAdded(Component child) {
    }

    public final void onChildRemoved(Component child) {
    }

    public final void onTimer(int time) {
    }

    public final void paintOverlay(Graphics graphics) {
    }

    /**
     * Draws a debug outline when Display.debugFlags has bit 64, then the progress bar for
     * attribute bit 0x10000000.
     */
    public final void paint(Graphics graphics, int x, int y, boolean selected) {
        if ((Display.debugFlags & 64) != 0) {
            Painter.drawRect(graphics, this.posX, this.posY, this.width, this.height, 16719904);
        }

        if ((this.attrFlags & 268435456) != 0) {
            int innerWidth = this.width - 2;
            // Example: width 102 gives innerWidth 100, and progress 40 of 100 then gives a
            // 40-pixel bar. updateSize calls updateProgress for these entries, which sets
            // progressMax.
            int barWidth = innerWidth * this.progress / this.progressMax;
            graphics.setColor(10168874);
            // The bar sits one pixel below the text, measured from the y passed in, while x uses
            // posX.
            graphics.fillRect(this.posX + 1, y + this.label.getTextHeight() + 1, barWidth, 5);
        }

    }

    /**
     * The id must have a row, since the attribute bits and the sound come from it. drawFlags and
     * option 4613 are the same for every entry.
     */
    public ItemSprite(int id, int value, int styleFlags, int x, int y, int width, int height, int textStyle) {
        super(id, 4, x, y, width, height, textStyle);
        this.attrFlags = getAttrFlags(id);
        this.value = value;
        this.drawFlags = -1073721312;
        this.sound = getArgValue(id);
        this.setOption(4613, true);
        this.styleFlags = styleFlags;
    }

    static {
        // Only these four ids have a sprite value; any other id gives -1.
        int[][] entries = new int[][] {{55, 1}, {56, 16}, {57, 17}, {65, 4}};
        flagTable = entries;
    }

    /**
     * Decides whether an id is offered for the given mode and arg. Cases that break go to the
     * final false: 6 without a saved game, 9 without a custom team, 40 with an unavailable
     * language, and 64 with no current entry. Ids without a case return true.
     */
    public static final boolean isEnabled(int id, int mode, int arg) {
        int idx = findActionIndex(id);
        // Only a row with bit 31 in its flags is refused here. No row in actionTable sets it. An id
        // with no row, such as 12, goes on to its case.
        if (idx != -1 && actionTable[idx][1] < 0) {
            return false;
        }
        switch (id) {
            case 6:
                if (WCP2010.savedGame == null) break;
                return true;
            case 9:
                if (!Settings.customTeam) break;
                return true;
            case 12:
                return !WCP2010.liteVersion;
            case 13:
                return mode == 4;
            case 14:
                return false;
            case 15:
                return true;
            case 16:
                return WCP2010.extraMenuShown;
            case 20:
                return false;
            case 23:
                return true;
            case 25:
            case 36:
            case 41:
            case 57:
                return true;
            case 29:
                return true;
            case 40:
                if (!WCP2010.isLanguageAvailable(arg)) break;
                return true;
            case 48:
                return WCP2010.extraItemShown;
            case 59:
                return GameState.getMode(-1) == 2;
            case 64:
                if (MenuManager.getCurrent() == null) break;
                return GameState.getMode(-1) == 2 && !MenuManager.getCurrent().isLocked() && MenuManager.getCurrent().isReady();
            case 70:
                return true;
            case 76:
                // The second test passes for stage index 13 (14 < 15) but not for 14, and the
                // points must also exceed the first limit for that stage.
                return GameState.currentStage().points > GameState.stageLimits[GameState.stageIndex][0] && GameState.stageIndex + 1 < 15;
            case 78:
                return Settings.unlocked;
            case 79:
                return MenuManager.getPlayer() != null && Navigator.state == 1;
            case 80:
            case 81:
            case 82:
            case 83: {
                return MenuManager.getOpponent() != null;
            }
            case 84:
            case 85: {
                return MenuManager.getCurrent() != null && GameState.getMode(-1) == 2;
            }
            case 87: {
                return MenuManager.getPlayer() != null && MenuManager.getOpponent() != null;
            }
            case 88: {
                return true;
            }
            case 89: {
                return false;
            }
            case 99: {
                // Arg 1 checks unlock 6, and arg 2 checks unlock 7.
                return Rules.isUnlocked(6 + arg - 1);
            }
            case 101: {
                return false;
            }
            case 103: {
                return false;
            }
            case 108: {
                return false;
            }
            default: {
                return true;
            }
        }
        return false;
    }
}
