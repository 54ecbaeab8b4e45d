/*
 * Holds one node in a chain of events: a type byte, a code byte, five int values, an optional
 * Point payload and two bit sets, flags and tags. Nodes link upward through parent, and setNext
 * also points the parent's child back at the node, so a parent keeps only the node most recently
 * linked to it. isFlagSet, findFlagged, getValueFor and setOrPropagate climb the parent chain
 * until some node has a bit of the mask. getResolved moves up or down one link according to the
 * state bits that proceed, trigger and markDone set, and each of those three also clears tags.
 */
package unnamed;

public final class EventNode {
    static {
        String[] names = {"TABLE", "LEGAL", "ILLEGAL", "COLLISION", "BALLBALL", "BALL_CUSHION", "BALLPOCKET",
                "PREDICTED", "DOUBLE", "PLANT", "BANK", "CANNON", "PHASE", "MODE", "MATCH", "FRAME", "DYNAMIC",
                "STATIC", "START", "FINISH", "PLAYERCHANGE", "CHALLENGE", "POTWHITE", "POTBLACK", "ILLEGALCONTACT",
                "NORAIL", "POTNINEBALL", "PUSHOUT", "FAIL", "SUCCEED", "CONTINUE", "CAMERA", "ANIMATOR", "SPEEDMOD",
                "MENU", "OVERLAY", "GAMELOGIC", "BREAK_SHOT", "LAG", "CHALLENGE", "SURVIVAL", "ARCADE",
                "EVENTHANDLER", "SHOT", "PUSHOUT_REPLY", "UNKNOWN_EVENT"};
    }

    public byte code;
    /**
     * Written only by setNext on the node that names this one as its parent.
     */
    public EventNode child;
    public int flags;

    /**
     * Type 1 makes the constructor create a payload and lets getPayload return it; type 2 lets
     * setValue forward index-0 writes to BattleScreen.
     */
    private byte type;
    /**
     * Null marks the root; getRoot and every upward lookup stop here.
     */
    private EventNode parent;
    /**
     * Always five entries, so getValue, setValue and getValueFor throw
     * ArrayIndexOutOfBoundsException for an index outside 0 to 4.
     */
    private int[] values;
    /**
     * Null until set or setData first receives a non-null Point, except for type 1, whose
     * constructor creates it.
     */
    private Point payload;
    /**
     * A second bit set, tested by isMarked and isWaiting and never consulted by the chain lookups.
     */
    private int tags;

    public final void mark(int mask) {
        this.tags |= mask;
    }

    public final void addTags(int mask) {
        this.tags |= mask;
    }

    public final void addFlags(int mask) {
        this.flags |= mask;
    }

    public final void clearFlag(int mask) {
        this.flags &= ~mask;
    }

    public final void clearTags(int mask) {
        this.tags &= ~mask;
    }

    public final void resetTags() {
        this.tags = 0;
    }

    /**
     * Bit 0x1000000 makes getResolved return child instead of this node.
     */
    public final void markDone() {
        this.tags = 0;
        this.flags |= 0x1000000;
    }

    public final int getValue1() {
        return this.values[1];
    }

    public final int getValue(int index) {
        return this.values[index];
    }

    /**
     * Keeps only the low byte, so 300 is stored as 44.
     */
    public final void setCode(int newCode) {
        this.code = (byte) newCode;
    }

    /**
     * Bit 0x400000 is what isDone reports, and it keeps getResolved from climbing past a node that
     * also has the proceed bit.
     */
    public final void trigger() {
        this.tags = 0;
        this.flags |= 0x400000;
    }

    /**
     * Bit 0x800000 is what isStarted reports; without the trigger bit it makes getResolved move on
     * to the parent.
     */
    public final void proceed() {
        this.tags = 0;
        this.flags |= 0x800000;
    }

    /**
     * Replaces flags outright rather than OR-ing into them, and resets tags; values and code are
     * all overwritten.
     */
    public final void set(int newType, int newFlags, int value0, int value1, int value2, int value3, int value4, int newCode, Point vec) {
        this.type = (byte) newType;
        this.flags = newFlags;
        this.values[0] = value0;
        this.values[1] = value1;
        this.values[2] = value2;
        this.values[2] = value2;
        this.values[3] = value3;
        this.values[4] = value4;
        this.code = (byte) newCode;
        this.tags = 0;
        // A null vec leaves any earlier payload in place; otherwise the node's own Point, created
        // on first use, is passed vec through set.
        if (vec != null) {
            if (this.payload == null) {
                this.payload = new Point();
            }
            this.payload.set(vec);
        }
    }

    public final void setData(Point vec) {
        if (vec != null) {
            if (this.payload == null) {
                this.payload = new Point();
            }
            this.payload.set(vec);
        }
    }

    /**
     * Entries 3 and 4 start at zero as every new int array does; only a type-1 node gets a payload
     * here.
     */
    public EventNode(int newType) {
        this.values = new int[5];
        this.type = (byte) newType;
        this.values[0] = 0;
        this.values[1] = 0;
        this.values[2] = 0;
        if (this.type == 1) {
            this.payload = new Point();
        }
    }

    /**
     * Any type other than 1 yields null here even when set or setData has filled the payload.
     */
    public final Point getPayload() {
        if (this.type == 1) {
            return this.payload;
        }
        return null;
    }

    public final boolean isCaromShot() {
        if ((this.flags & 8) == 0) {
            return false;
        }
        return true;
    }

    public final boolean isDone() {
        if ((this.flags & 0x400000) == 0) {
            return false;
        }
        return true;
    }

    public final boolean isStarted() {
        if ((this.flags & 0x800000) != 0) {
            return true;
        }
        return false;
    }

    public final boolean isJumpShot() {
        if ((this.flags & 0x10) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 0x1f covers exactly the bits tested by isBankShot (1), isComboShot (2), isKickShot (4),
     * isCaromShot (8) and isJumpShot (0x10).
     */
    public final boolean hasAnyMode() {
        if ((this.flags & 0x1f) != 0) {
            return true;
        }
        return false;
    }

    /**
     * A mask of 0 always yields true.
     */
    public final boolean hasAllFlags(int mask) {
        if ((this.flags & mask) == mask) {
            return true;
        }
        return false;
    }

    public final boolean isMarked(int mask) {
        if ((this.tags & mask) != 0) {
            return true;
        }
        return false;
    }

    public final boolean isComboShot() {
        if ((this.flags & 2) != 0) {
            return true;
        }
        return false;
    }

    public final boolean isKickShot() {
        if ((this.flags & 4) == 0) {
            return false;
        }
        return true;
    }

    public final boolean isBankShot() {
        if ((this.flags & 1) == 0) {
            return false;
        }
        return true;
    }

    public final boolean isWaiting(int mask) {
        if ((this.tags & mask) == 0) {
            return false;
        }
        return true;
    }

    private boolean valueIs(int index, int expected) {
        if (getValue(index) != expected) {
            return false;
        }
        return true;
    }

    public final boolean flagsEqual(int expected) {
        if (this.flags != expected) {
            return false;
        }
        return true;
    }

    /**
     * True when this node or any ancestor has at least one bit of the mask.
     */
    public final boolean isFlagSet(int mask) {
        if ((this.flags & mask) == 0) {
            if (this.parent != null) {
                return this.parent.isFlagSet(mask);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the nearest node, starting with this one, that has a bit of the mask, or null once
     * the root is passed.
     */
    public final EventNode findFlagged(int mask) {
        if ((this.flags & mask) == 0) {
            if (this.parent != null) {
                return this.parent.findFlagged(mask);
            }
            return null;
        }
        return this;
    }

    /**
     * Writes into the nearest node with a bit of the mask, through setValue so the type-2 hook
     * still fires; when no node in the chain has one, nothing is written.
     */
    public final void setOrPropagate(int mask, int index, int value) {
        if ((this.flags & mask) == 0) {
            if (this.parent != null) {
                this.parent.setOrPropagate(mask, index, value);
            }
            return;
        }
        setValue(index, value);
    }

    /**
     * Reads from the nearest flagged node; -1 means no node matched, which a caller cannot tell
     * apart from a stored -1.
     */
    public final int getValueFor(int mask, int index) {
        if ((this.flags & mask) != 0) {
            return this.values[index];
        }
        if (this.parent != null) {
            return this.parent.getValueFor(mask, index);
        }
        return -1;
    }

    /**
     * A node with bit 0x1000000 hands back child. A node with the proceed bit but not the trigger
     * bit defers to its parent, so a chain of started nodes resolves to the first one up that is
     * triggered or unstarted. The root returns itself when it cannot climb further.
     */
    public final EventNode getResolved() {
        if ((this.flags & 0x400000) == 0 && (this.flags & 0x800000) != 0 || (this.flags & 0x1000000) != 0) {
            if ((this.flags & 0x1000000) != 0) {
                return this.child;
            }
            if (this.parent != null) {
                return this.parent.getResolved();
            }
        }
        return this;
    }

    public final EventNode getRoot() {
        if (this.parent != null) {
            return this.parent.getRoot();
        }
        return this;
    }

    /**
     * The parent's child is overwritten, and any node it previously pointed to keeps its own
     * parent link.
     */
    public final void setNext(EventNode newParent) {
        this.parent = newParent;
        if (newParent != null) {
            this.parent.child = this;
        }
    }

    public final void setValue(int index, int value) {
        this.values[index] = value;
        // Only index 0 of a type-2 node with bit 0x10000000 is also pushed to
        // BattleScreen.setSelected.
        if (this.type == 2 && (this.flags & 0x10000000) != 0 && index == 0) {
            BattleScreen.setSelected(value);
        }
    }

    /**
     * With values {3, 7}, matchesAny(7) is true without bit 0x4000 and false with it, because only
     * index 0 is compared then.
     */
    public final boolean matchesAny(int value) {
        if ((this.flags & 0x4000) == 0 ? valueIs(0, value) || valueIs(1, value) : valueIs(0, value)) {
            return true;
        }
        return false;
    }

    /**
     * With values {3, 7}: otherValue(3) gives 7, and any other argument such as 5 gives 3.
     */
    public final int otherValue(int value) {
        int first = getValue(0);
        if (first == value) {
            return getValue(1);
        }
        return first;
    }

    public final int getValue2() {
        return this.values[2];
    }

    public final int getBallNumber() {
        return this.values[0];
    }

    /**
     * Clears the child's parent link but leaves this.child referring to it; with no child set this
     * throws NullPointerException.
     */
    public final void detachChild() {
        this.child.setNext(null);
    }
}
