package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the shot event list and places balls for racks, restored saves and fixed formations; all
 * of this state is static and shared.
 */
public final class BattleScreen extends SceneNode {
    private static final int[][] layoutTable;
    // rack layout: row and column of every rack position
    private static final int[] rackRows;
    private static final int[] rackColumns;
    // ball number placed at every rack position
    private static final int[] rackOrder;
    /**
     * Used instead of rackOrder when the variant is 1 or 2 and setup mode bit 4 is clear; every
     * one of the 15 positions gets a ball.
     */
    public static final int[] altRackOrder;
    // event groups accepted for every pocket
    public static final int[][] allowedGroups;
    public static final int[] valueTable;
    private static int boardWidth;
    private static Slot[] slots;
    private static int stateFlags2;
    private static EventNode[] events;
    private static boolean[] eventMarks;
    private static int halfWidth;
    private static int halfLength;
    private static int midWidth;
    private static int midLength;
    private static int spacing;
    private static int eventCount;
    private static int extraCount;
    private static int columnOffset;
    public static boolean returnToPrevious;
    public static boolean formationSaved;
    public static int savedFlags;
    public static int[] spotPositions;
    public static int savedEventFlags;
    public static int[] savedCounters;
    public static boolean toggleFlag;
    public static int[] savedSlotPoints;
    public static int savedScore;
    public static int formationIndex;
    public static int[] savedTotals;
    public static int[] savedBallX;
    public static int savedValue;
    public static boolean[] switches = new boolean[12];
    public static int[] savedBallY;
    public static boolean[] savedBallRemoved;
    /**
     * 10 for game type 0, otherwise 16; bounds the loop that clears balls under setup mode bit 1.
     */
    public static int ballCount;
    /**
     * Bit 1 takes balls off the table, bits 2 and 4 rack them (4 forces the standard rack), bit
     * 0x10 restores the saved layout.
     */
    public static int setupMode;
    public static int activePlayer;
    public static int extraValue;
    private int stateValue;
    private int progressMax;
    private int styleFlags;
    private int progress;
    public TextInput hud;

    /**
     * Only game types 0 to 2 are handled. Object balls slide along the table from the two-thirds
     * point; ball 0 goes to spotPositions[1] with a random x.
     */
    public static final void centerUnits(Ball ball) {
        switch (gameType(-1)) {
            case 0:
            case 1:
            case 2:
                {
                    ball.stateFlags &= ~0xe;
                    // z -1000 is the on-table height; saveFormation counts any higher z as off the
                    // table.
                    ball.setPosition(0, halfLength * 2 / 3, -1000);
                    ball.setVelocity(0, 0);
                    BallTray.takeBall(ball.number);
                    if (ball.number != 0) {
                        int direction = 1;
                        // move along the table until the spot is free
                        while (!MatchScreen.isPlacementFree(ball)) {
                            ball.position.y += 3000 * direction;
                            // Past halfLength - 2070 the search restarts at the start point and
                            // runs the other way. The loop has no other exit, so some spot must be
                            // free.
                            if (ball.position.y > halfLength - 2070) {
                                ball.position.y = halfLength * 2 / 3;
                                direction = -1;
                            }
                        }
                        break;
                    }
                    int offsetX = FixedMath.random(halfWidth, true);
                    // Even offsets are negated, so the sign follows parity: 4 becomes -4, 5 stays
                    // 5.
                    if ((offsetX & 1) == 0) {
                        offsetX = -offsetX;
                    }
                    ball.setPosition(offsetX, spotPositions[1], -1000);
                    break;
                }
            default:
                break;
        }
    }

    public static void recordBallContact(int ball, int other, int force, Point at, int extra1, int extra2) {
        int sideFlag = 0;
        int kind = 2;
        // Only the first ball-to-ball contact (no 0x3000 event yet) gets kind 2 and is checked
        // against the active player; later contacts get kind 0.
        if (countMatching(12288, 0, 0) <= 0) {
            int firstHit;
            // The ball checked is whichever of the two is not ball 0.
            if (ball == 0) {
                firstHit = other;
            } else {
                firstHit = ball;
            }
            if (!belongsTo(firstHit, activePlayer)) {
                sideFlag = 2048;
            }
        } else {
            kind = 0;
        }
        int radiusA = BilliardsScene.bodies[ball].radius;
        int radiusB = BilliardsScene.bodies[other].radius;
        addEvent(0x3000 | sideFlag, ball, other, force, 0 * 1, 0 * 1, 0, 0, kind, at);
    }

    /**
     * Rail contacts get 0x5000. 0x20000 is added when the ball has an earlier contact, has no rail
     * index and lies within 5000 of the corner of that contact's target.
     */
    public static void recordRailContact(int rail, int ball, int force, Point at, int extra) {
        int flags = 20480;
        EventNode lastContact;
        if (findLastContact(ball) != -1) {
            lastContact = eventAt(findLastContact(ball));
        } else {
            lastContact = null;
        }
        if (lastContact != null && railIndexOf(ball) == -1
                && BilliardsScene.bodies[ball].isWithin(5000, BilliardsScene.corners[lastContact.getTarget()])) {
            flags = 0x5000 | 0x20000;
        }
        int radius = BilliardsScene.bodies[ball].radius;
        addEvent(flags, ball, rail, force, 0, 0, 0, 0, 1, at);
    }

    /**
     * Runs only with style bit 0x100000. Searches ids upward from 33 for a kind-2 child; one must
     * exist or the loop never ends.
     */
    public final void initProgress() {
        if ((styleFlags & 0x100000) != 0) {
            progressMax = 100;
            ChildNode child = (ChildNode) parent.findChild(2, 33);
            int childId = 33;
            for (; child == null; child = (ChildNode) parent.findChild(2, childId)) {
                childId++;
            }
            progress = Slot.ratio(child.value, level);
        }
    }

    public final void paintOverlay(Graphics graphics, int offsetX, int offsetY, boolean selected) {
        if ((Config.debugFlags & 0x40) != 0) {
            TextInput.drawFrame(graphics, x, y, width, height, 16719904);
        }
        if ((styleFlags & 0x10000000) != 0) {
            // progressMax is set only in initProgress, so that must run first or this division
            // throws ArithmeticException. Example: width 102 and progress 50 of 100 give a
            // 50-pixel bar, 5 pixels high, just below the HUD text.
            int barWidth = (width - 2) * progress / progressMax;
            graphics.setColor(10168874);
            graphics.fillRect(x + 1, offsetY + hud.textHeight() + 1, barWidth, 5);
        }
    }

    public final void dismiss() {
        // Type 13 navigates before the common teardown. With returnToPrevious it pops when the
        // parent is type 4 and otherwise pushes previousScreenId; without it, it goes to the main
        // menu.
        switch (type) {
            case 13:
                if (returnToPrevious) {
                    if (parent.type == 4) {
                        SceneNode.popScreen();
                        break;
                    }
                    SceneNode.pushScreen(SceneNode.previousScreenId);
                    break;
                }
                SceneNode.showMainMenu();
                break;
            default:
                break;
        }
        cancelPending();
        resetView();
        finish();
        hud.reset();
        hud.setCursor(0);
        setFocused(false);
        hud.setEnabled(false);
        setVisible(true, anchor);
    }

    // 0x2000 marks an event between two balls, 0x4000 an event of a single ball
    private static int findEventBackward(int start, int ball, int mask) {
        // start -5 means begin at the newest event. Returns the newest index at or below start
        // that matches 0x1000 | mask and involves ball, or -1. A ball counts on either side of a
        // 0x2000 pair, or as param 0 of a 0x4000 event.
        if (start == -5) {
            start = eventCount;
        }
        while (start > -1) {
            int wanted = 0x1000 | mask;
            if (start >= eventCount || start == -5) {
                start = eventCount - 1;
            }
            int found;
            while (true) {
                found = start;
                if (found < 0) {
                    found = -1;
                    break;
                }
                if (events[found].matches(wanted) && (events[found].flags & 0) == 0) {
                    break;
                }
                start = found - 1;
            }
            // Move below the candidate so that a candidate for another ball does not stop the
            // scan.
            start = found - 1;
            if (found != -1 && ((events[found].flags & 0x2000) == 0
                    ? (events[found].flags & 0x4000) != 0 && ball == events[found].getParam(0)
                    : ball == events[found].getParam(0) || ball == events[found].getParam(1))) {
                return found;
            }
        }
        return -1;
    }

    /**
     * Same test as findEventBackward, but it moves toward newer events from start via
     * nextEventIndex.
     */
    public static final int findEventForward(int start, int ball, int mask) {
        if (start == -5) {
            start = eventCount;
        }
        while (start > -1) {
            int found = nextEventIndex(0x1000 | mask, 0, start);
            if (found == -1) {
                break;
            }
            start = found + 1;
            if (found != -1 && ((events[found].flags & 0x2000) != 0
                    ? ball == events[found].getParam(0) || ball == events[found].getParam(1)
                    : (events[found].flags & 0x4000) != 0 && ball == events[found].getParam(0))) {
                return found;
            }
        }
        return -1;
    }

    /**
     * Params: 0 ball, 1 pocket, 2 force, 3 zero, 4 length of the contact chain (set only for balls
     * other than 0). Bit 1024 is set when the ball belongs to the active player, 2048 otherwise.
     */
    public static void recordPocket(int pocket, int ball, int force, Point at) {
        EventNode event = new EventNode(1);
        event.addFlags(32768);
        if (belongsTo(ball, activePlayer)) {
            event.addFlags(1024);
        } else {
            event.addFlags(2048);
        }
        event.setKind(2);
        event.setPoint(at);
        event.setParam(0, ball);
        event.setParam(1, pocket);
        event.setParam(2, force);
        int radius = BilliardsScene.bodies[ball].radius;
        event.setParam(3, 0 * 1);
        if (ball != 0) {
            int index = eventCount - 1;
            int chainLength = 0;
            // drop earlier events of this ball whose group does not fit the pocket
            while (index >= 0) {
                int found = findEventBackward(index, ball, 16384);
                // index moves below found before removeEvent, so the scan goes on with older
                // entries only.
                index = found - 1;
                if (found != -1) {
                    int group = eventGroup(found);
                    int slot = 0;
                    while (true) {
                        int allowed;
                        // Each pocket lists three allowed groups; a match in any slot keeps the
                        // event.
                        if (slot < 3) {
                            if (allowedGroups[pocket][slot] != group) {
                                slot++;
                                continue;
                            }
                            allowed = 1;
                        } else {
                            allowed = 0;
                        }
                        if (allowed == 0) {
                            removeEvent(found);
                        }
                        break;
                    }
                }
            }
            // follow the chain of contacts back towards the cue ball
            int current = ball;
            int steps = 0;
            int cursor = eventCount - 1;
            while (true) {
                int previous = current;
                // The walk examines at most five earlier events.
                if (cursor >= 0 && steps < 5) {
                    steps++;
                    int found = findEventBackward(cursor, previous, 0);
                    cursor = found - 1;
                    // With no earlier event cursor is now -2, so the next pass ends the walk.
                    if (found == -1) {
                        current = previous;
                        continue;
                    }
                    chainLength++;
                    EventNode hit = events[found];
                    if ((hit.flags & 0x4000) == 0) {
                        if ((hit.flags & 0x2000) == 0) {
                            current = previous;
                            continue;
                        }
                        if (found != -1) {
                            // Step to the other ball of the pair, taken relative to the pocketed
                            // ball.
                            current = events[found].getParam(0);
                            if (current == ball) {
                                current = events[found].getParam(1);
                            }
                        } else {
                            current = -1;
                        }
                        if (current != 0 && ball != 0) {
                            // Bit 2 is set when the pocketed ball has no older event before this
                            // contact, bit 16 otherwise. Bits 32 and 64 are added when the pocket
                            // event already carries 2 or 8.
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
                            // Stay on the same ball while it still has older events.
                            if (findEventBackward(cursor, previous, 0) != -1) {
                                current = previous;
                            }
                            continue;
                        }
                        // The chain reached ball 0: its previous event gets 8 if it is a pair
                        // event or 4 if it is a single-ball event, and the walk ends.
                        int cueHit = findEventBackward(cursor, 0, 0);
                        if (cueHit != -1) {
                            chainLength++;
                            if ((events[cueHit].flags & 0x4000) == 0) {
                                if ((events[cueHit].flags & 0x2000) != 0) {
                                    events[cueHit].addFlags(8);
                                    event.addFlags(8);
                                }
                            } else {
                                events[cueHit].addFlags(4);
                                event.addFlags(4);
                            }
                        }
                    } else {
                        // A single-ball event of any ball but 0 gets bit 1.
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
                event.setParam(4, chainLength);
                break;
            }
        }
        // Beyond 80 stored events only priority codes are kept.
        if (eventCount < 80 || isPriority(event.code)) {
            events[eventCount] = event;
            eventCount++;
        }
        // Bits 0x1f of the chain result are copied to the current event, except in mode 12.
        if (MatchScreen.mode != 12) {
            currentEvent().addFlags(event.flags & 0x1f);
        }
    }

    /**
     * Sets phase 4 and places balls according to setupMode; mode -1 keeps the previous setupMode.
     * Nothing is placed unless force is set or isEnabled2 is false.
     */
    public static final void setupFormation(Ball[] balls, int mode, boolean force) {
        MatchScreen.phase = 4;
        if (mode != -1) {
            setupMode = mode;
        }
        if (force || !BilliardsScene.isEnabled2()) {
            if ((setupMode & 6) != 0) {
                centerUnits(balls[0]);
                balls[0].setVelocity(0, 0);
                balls[0].setSpin(0, 0);
                balls[0].setWeight(1000);
                balls[0].setSprite(0);
                balls[0].stateFlags = 0;
                Point point = new Point();
                int variant = gameType(-1);
                // Play mode 2 counts as variant 1, so it takes the alternate rack unless setup
                // mode bit 4 is set.
                if (playMode(-1) == 2) {
                    variant = 1;
                }
                if (variant != 2 && variant != 1 || (setupMode & 4) != 0) {
                    for (int position = 1; position < 16; position++) {
                        int number = rackOrder[position - 1];
                        // Ball numbers 10 and up leave the table in this rack.
                        if (number < 10) {
                            // Triangle rack: balls sit 2070 apart in a row, each row is shifted
                            // 1035, and rows are 2070*222/256 apart (222/256 is close to
                            // sqrt(3)/2). Row 2: 4140*222/256 = 3590. Multiplying before dividing
                            // matters, since 222/256 alone truncates to 0.
                            point.set(2070 * rackColumns[position - 1] - 1035 * rackRows[position - 1],
                                    halfLength / 3 + rackRows[position - 1] * 1035 * 2 * 222 / 256, -1000);
                            balls[number].moveTo(point);
                            balls[number].setVelocity(0, 0);
                            balls[number].setWeight(1000);
                            balls[number].setSprite(number);
                            balls[number].stateFlags = 0;
                            // Ball 9 goes to group 1 with sprite 1; the others go to group 2.
                            if (number == 9) {
                                balls[number].setGroup(1);
                                balls[number].setSprite(number - 8);
                            } else {
                                balls[number].setGroup(2);
                            }
                        } else {
                            balls[number].setLocation(0, 0, 5000);
                            balls[number].stateFlags |= 0xe;
                            balls[number].setGroup(0);
                        }
                    }
                } else {
                    for (int position = 1; position < 16; position++) {
                        int[] order = altRackOrder;
                        int slot = position - 1;
                        int number = order[slot];
                        int cell = slot;
                        point.set(2070 * rackColumns[cell] - 1035 * rackRows[cell],
                                halfLength / 3 + rackRows[cell] * 2070 * 222 / 256, -1000);
                        balls[number].moveTo(point);
                        balls[number].setVelocity(0, 0);
                        balls[number].setWeight(1000);
                        balls[number].setGroup(0);
                        // Variant 2 keeps group 0 and uses sprite 1 above 8, sprite 3 below 8 and
                        // sprite 8 for ball 8. Other variants use group 1 above 8 and group 2 for
                        // the rest.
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
                        balls[number].stateFlags = 0;
                    }
                }
            }
            if ((setupMode & 0x10) != 0) {
                // restore the saved positions
                int activeMask = 0;
                stateFlags2 = savedFlags;
                for (int index = 0; index < 16; index++) {
                    int posX;
                    int posZ;
                    int posY;
                    if (!savedBallRemoved[index]) {
                        posX = savedBallX[index];
                        posZ = -1000;
                        // Bit n marks ball n as on the table; balls 0 and 3 give 9.
                        activeMask |= 1 << index;
                        posY = savedBallY[index];
                        balls[index].stateFlags = 0;
                        BilliardsScene.bodies[index].stateFlags = 0;
                    } else {
                        posY = 0;
                        posZ = 5000;
                        balls[index].stateFlags |= 0xe;
                        posX = 0;
                        BilliardsScene.bodies[index].stateFlags |= 0xe;
                    }
                    balls[index].setPosition(posX, posY, posZ);
                }
                MatchScreen.setActiveMask(activeMask);
                if (gameType(-1) == 0) {
                    ballCount = 10;
                } else {
                    ballCount = 16;
                }
            } else if (gameType(-1) == 0) {
                setStage(1);
                MatchScreen.currentTurn = 1;
                ballCount = 10;
            } else {
                setState(6291456);
                ballCount = 16;
            }
            if (playMode(-1) == 2 || playMode(-1) == 3) {
                SceneNode.clearHudSlots();
                if (playMode(-1) == 2) {
                    int formation = formationIndex;
                    Point point = new Point();
                    // Every ball starts at z 5000; only those a formation sets back to -1000 stay
                    // in play.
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
                            // ^ binds tighter than |, so bit 2 toggles and then bit 4 is set.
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
                                // The loop leaves position at 7, so balls 7 and 8 are placed after
                                // the rack.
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
                                // The loop leaves position at 10 for the ball placed right after
                                // it.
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
                            balls[index].stateFlags |= 0xe;
                        }
                    }
                    int width = boardWidth;
                    ballCount = 16;
                    MatchScreen.selectTarget(-1);
                }
            }
            // Bit 1 takes the first ballCount balls off the table after any placement above.
            if ((setupMode & 1) != 0) {
                for (int index = 0; index < ballCount; index++) {
                    balls[index].setLocation(0, 0, 5000);
                    balls[index].stateFlags = 14;
                }
            }
            MatchScreen.refresh();
            BallTray.resetAll();
            // Runs after all placement so that the planner gets the final ballCount.
            ShotPlanner.prepare(ballCount, 6, BilliardsScene.corners, BilliardsScene.normals, BilliardsScene.sprites, 1000);
            if (playMode(-1) == 3) {
                stateFlags2 |= 0x1000000;
            }
        }
    }

    /**
     * Only play mode 0 stores anything beyond formationSaved. The arrays need 16 ball entries and
     * two counter and total entries, and lastEvent must not be null.
     */
    public static final void saveFormation(Ball[] balls, int score, int[] counters, int[] totals, int value, EventNode lastEvent, int flags) {
        formationSaved = true;
        if (playMode(-1) == 0) {
            int index = 0;
            while (true) {
                boolean removed = false;
                if (index >= 16) {
                    break;
                }
                // Any z above -1000 counts as removed; setupFormation restores such balls off the
                // table.
                if (balls[index].position.z > -1000) {
                    removed = true;
                }
                savedBallX[index] = balls[index].position.x;
                savedBallY[index] = balls[index].position.y;
                savedBallRemoved[index] = removed;
                index++;
            }
            savedCounters[0] = counters[0];
            savedCounters[1] = counters[1];
            savedSlotPoints[0] = slots[0].points;
            savedSlotPoints[1] = slots[1].points;
            savedTotals[0] = totals[0];
            savedTotals[1] = totals[1];
            savedScore = score;
            savedValue = value;
            savedEventFlags = lastEvent.flags;
            // 0x8000000 is set when a pending event exists; 0x40000 is set when none exists but
            // isPending() holds.
            if (pendingEvent() == null) {
                if (isPending()) {
                    savedEventFlags |= 0x40000;
                }
            } else {
                savedEventFlags |= 0x8000000;
            }
            savedFlags = flags;
            SaveStore.saveState();
            return;
        }
    }
}
