/*
 * Runs the table screen of a pool match. computeScore turns key codes into aim turns or cue-ball
 * moves, setMode switches between input modes, and updateHints advances the root event each frame
 * by the stage held in its top five flag bits. A shot starts in startAim, which copies the sprites
 * (the balls the player sees and moves) into the bodies and gives the cue body its velocity.
 * setMode(4) then sets subState 1, updateHints settles the bodies to rest, and the turn stage
 * judges the result by ball kind before copying the bodies back into the sprites. isInteractable
 * must allocate the sixteen sprite and body pairs before any of this runs, and most state sits in
 * static fields that every instance shares.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import javax.microedition.lcdui.Graphics;

/**
 * Every field below is static, so mode, popups and ball state outlive a screen instance until code
 * resets them. The instance side is the inherited modeFlags, state and child list. The children
 * form a stack of popup menus ordered by their state value, and showMenu, handleChildEvent,
 * onPrepare and deactivateChildren keep that order.
 */
public final class MatchScreen extends BilliardsScene {
    /**
     * Set from BattleScreen.isMarked(-1) while a kind-2 shot is judged. While true, chooseBall
     * uses the both-groups target 6291456, the kind-2 rules drop the rail minimum, ignore bad
     * contact and missing rails, and count bonus pots as pots, and the rack is reset after
     * judging.
     */
    private static boolean locked;
    private static int baseSize;
    private static int baseCount;
    /**
     * Snapshot of BattleScreen.getFlags() taken at the start of kind-1 and kind-2 judging. It is
     * passed to isTableOpen, and in kind 2 it is ANDed with the on-table mask to find the
     * shooter's own balls that are still on the table.
     */
    public static int targetMask;
    /**
     * -1 means nothing is picked. For kind 0, chooseBall leaves the zero-based index of the lowest
     * ball still on the table. For other kinds it stores a group code, which nextBall reads back
     * as a group (minus 4 in kind 1). The stage code also sets it to 0 when a rack or match
     * starts.
     */
    public static int pickedIndex;
    /**
     * Takes the values 0, 1 and 2. resetBalls and each judged shot set 2, a scratch sets 0 in kind
     * 2 and 1 otherwise, and a foul outside kind 2 sets 1. While it is 2, the confirm key in modes
     * 0 and 1 does not change mode, and setMode(0) asks the planner to adjust the aim instead of
     * searching for a shot.
     */
    public static int playPhase;
    /**
     * Set when key code 12 arrives while the left panel type is 8. setMode(0), the start of a rack
     * and the turn-setup step clear it again.
     */
    public static boolean exitRequested;
    /**
     * True once the debug prediction has run for the current aim. It blocks a rerun until
     * computeScore sees dirty and clears it, or until a Throwable during prediction clears it so
     * the next frame retries.
     */
    public static boolean aiPending;
    /**
     * All three start at 11. mode takes the values 0, 1, 4, 5, 6, 8, 10, 11, 12 and 13 in this
     * code. originalMode keeps the mode before the last change, so setMode can clean up after
     * modes 6 and 8, and subState 3 can restore the mode after mode 13.
     */
    public static int mode = 11;
    /**
     * Shot progress. 1 means the bodies must be settled, 2 means they are at rest and the turn
     * stage can judge them, 3 means runPhysics is animating, and 4 means the animation finished.
     * Modes 4 and 12 set 1, mode 5 sets 3.
     */
    public static int subState = 11;
    public static int originalMode = 11;
    /**
     * Ball index that nextBall last stopped on. It starts at 1 and is reset to the first index of
     * the range whenever it falls outside the range being cycled.
     */
    public static int cueIndex = 1;
    /**
     * turnCount and needsRefresh are reset together (0 and true) wherever the balls are restored
     * from snapshots, in setMode(5) and loadSnapshot.
     */
    public static int turnCount;
    public static boolean needsRefresh;
    /**
     * Marks an aim that changed since the last prediction. It starts true, is set by rotation keys
     * and on entering mode 1, and is cleared after the debug prediction simulates the shot and on
     * entering mode 0.
     */
    public static boolean dirty;
    /**
     * Lag progress. The first lag pass sets it after clearing the table, and the second pass sees
     * it and declares a winner. It is cleared when stage 0x8000000 starts and when the lag result
     * node is linked.
     */
    public static boolean hasMoved;
    /**
     * Shot strength passed to scaleByLevel for the cue ball's force. A rack start sets 750 and
     * each turn setup sets 1000.
     */
    public static int timeLeft;
    public static boolean kickoffPending;
    /**
     * -1 when no ball is followed. In the debug prediction, a value above 0 is the one ball kept
     * on the table beside the cue ball. 0 or -1 leaves the cue ball alone.
     */
    public static int focusBall;
    public static boolean paused;
    /**
     * While true and the turn runs, updateHints calls updateTargets every frame. Only mode 1 under
     * a control mode other than 1 sets it, and every other mode change clears it.
     */
    public static boolean hiding;
    /**
     * Required, together with !aiPending and the stats threshold, before the debug prediction
     * runs. Only mode 1 under a control mode other than 1 sets it.
     */
    public static boolean aiActive;
    /**
     * One row per score popup: [0] signed points, [1] label string id or -1 for no label, [2] age
     * in milliseconds. Rows 0 to popupCount-1 are live.
     */
    public static int[][] scoreTable;
    /**
     * Ten EventNode(1) objects that ensurePopups creates once, together with the popup points.
     */
    public static EventNode[] cardSlots;
    /**
     * World position of each popup. updateHints lowers z as the popup ages, and paintExtra
     * projects the point to the screen.
     */
    public static Point[] popupPoints;
    /**
     * Pixel width of each popup's widest text. paintExtra uses half of it to keep the popup inside
     * the screen.
     */
    public static int[] popupWidths;
    /**
     * Number of live popup rows. Removal shifts later rows down so the live rows stay packed at
     * the front, and ensurePopups resets the count to 0 without clearing the rows.
     */
    public static int popupCount;
    /**
     * Child node covering the whole screen, created in isInteractable. Aim input calls its
     * selectFirst and selectSecond, and each turn setup gives it the selected side.
     */
    public static SceneNode ballField;
    /**
     * Twenty-one pending meter updates. Once runPhysics reports a finished shot, each set index is
     * sent to setMeterValue(index, 0) and cleared, so each update is reported once.
     */
    public static boolean[] eventFlags;
    public static int matchState;
    public static boolean pendingShot;

    static {
        // dirty starts true so the first debug prediction runs without waiting for an aim change.
        pickedIndex = -1;
        dirty = true;
        baseSize = 20;
        baseCount = 10;
        int sizeCopy = baseSize;
        int countCopy = baseCount;
        // Ten rows, matching the ten popup points and widths. awardPoints adds a popup only while
        // popupCount is below 10.
        scoreTable = new int[10][3];
        popupWidths = new int[10];
        eventFlags = new boolean[21];
    }

    public final boolean isQueued() {
        return false;
    }

    public final int resolveFlag(int flag) {
        return flag;
    }

    /**
     * modeFlags gets the same value that activateTarget and setMode(0) restore later. state 0
     * keeps the screen out of onPrepare's lift of state-1 children until setPendingState sets 1.
     */
    public MatchScreen(int x, int y, int w, int h) {
        super(x, y, w, h);
        modeFlags = 1611661311;
        setStateBit(65733, true);
        state = 0;
    }

    public final int getBonus() {
        return 0 + super.getBonus();
    }

    /**
     * Handles one key code and returns a bit set. Bit 0x1000000 (16777216) means the view changed,
     * and the result is ORed with the base class result. amount scales each step. silent
     * suppresses mode changes and the confirm placement but still lets rotation and movement
     * through. Example: mode 0, code 7, amount 5 gives timer 10, so the angle grows by 10 and the
     * result has bit 0x1000000.
     */
    public final int computeScore(int code, int amount, boolean silent) {
        // The normal path runs unless all three hold: code 12, left panel type 8, and not silent.
        // That combination takes the exit branch at the end.
        if (code != 12 || GameField.getLeftPanelType() != 8 || silent) {
            int result = 0;
            // Under control mode 1 every code except 15 is swallowed before the base class sees
            // it. The auto-pressed key 15 from updateHints is the only one that gets through.
            if (BattleScreen.getControlMode() == 1 && code != 15) {
                return 0;
            }
            int dy = 0;
            // Cue-ball step for mode 6, four units per amount. For example amount 3 moves 12
            // units. The other modes ignore it.
            int dx = amount * 4;
            int moved = 0;
            switch (mode) {
                case 0:
                    // Key 15 acts as confirm (14) in mode 0, so the simulated key from updateHints
                    // moves an automatic turn on to mode 1.
                    if (code == 15) {
                        code = 14;
                    }
                    switch (code) {
                        case 0:
                            // Key 0 picks another target. With units present, kinds other than 0
                            // step through the allowed balls with nextBall, and kind 0 lets
                            // pickNearest choose. With no units, the aim resets to angle 0.
                            if (!BattleScreen.hasNoUnits()) {
                                if (BattleScreen.decodeKind(-1) != 0) {
                                    BilliardsScene.pickNearest(nextBall());
                                    break;
                                }
                                BilliardsScene.pickNearest(-1);
                                break;
                            }
                            BilliardsScene.setAngle(0);
                            break;
                        case 7:
                            // Mode 0 turns coarsely: keys 7 and 9 turn by 2 per amount, and keys
                            // 16 and 18 by 3 per amount. For example amount 4 on key 18 gives -12.
                            BilliardsScene.timer = amount * 2;
                            dirty = true;
                            break;
                        case 9:
                            BilliardsScene.timer = -amount * 2;
                            dirty = true;
                            break;
                        case 12:
                            // The confirm key opens cue-ball placement (mode 6), except while
                            // playPhase is 2 or the call is silent.
                            if (playPhase != 2 && !silent) {
                                setMode(6);
                            }
                            break;
                        case 14:
                            if (!silent) {
                                setMode(1);
                            }
                            break;
                        case 16:
                            BilliardsScene.timer = amount * 3;
                            dirty = true;
                            break;
                        case 18:
                            BilliardsScene.timer = -amount * 3;
                            dirty = true;
                            break;
                        default:
                            break;
                    }
                    // The step is applied once, and timer is then zeroed so a later call does not
                    // repeat a stale turn.
                    if (BilliardsScene.timer != 0) {
                        BilliardsScene.setAngle(BilliardsScene.angle + BilliardsScene.timer);
                        result = 0 | 0x1000000;
                    }
                    BilliardsScene.timer = 0;
                    break;
                case 1:
                    switch (code) {
                        // Same target choice as mode 0 but only when not silent, and each pick
                        // marks dirty so the prediction is redone.
                        case 0:
                            if (!silent) {
                                if (!BattleScreen.hasNoUnits()) {
                                    if (BattleScreen.decodeKind(-1) != 0) {
                                        BilliardsScene.pickNearest(nextBall());
                                        dirty = true;
                                        break;
                                    }
                                    BilliardsScene.pickNearest(-1);
                                    dirty = true;
                                    break;
                                }
                                BilliardsScene.setAngle(0);
                            }
                            break;
                        case 7:
                            // Mode 1 is the fine aim: keys 7 and 9 use half of amount, so amount 1
                            // gives 0 and no turn, while keys 16 and 18 use twice amount. For
                            // example amount 5 gives 2 and 10.
                            BilliardsScene.timer = amount >> 1;
                            dirty = true;
                            break;
                        case 9:
                            BilliardsScene.timer = -(amount >> 1);
                            dirty = true;
                            break;
                        case 10:
                            if (!silent) {
                                // Key 10 switches ballField to its second selection. selectFirst
                                // runs when mode 1 is entered.
                                ballField.selectSecond();
                            }
                            break;
                        case 12:
                            if (playPhase != 2 && !silent) {
                                // Confirm in mode 1 goes back to mode 0, which at once re-enters
                                // mode 1 after issuing hints and resetting aim state.
                                setMode(0);
                            }
                            break;
                        case 16:
                            BilliardsScene.timer = amount << 1;
                            dirty = true;
                            break;
                        case 18:
                            BilliardsScene.timer = -(amount << 1);
                            dirty = true;
                            break;
                        default:
                            break;
                    }
                    if (BilliardsScene.timer != 0) {
                        result = 0 | 0x1000000;
                        BilliardsScene.setAngle(BilliardsScene.angle + BilliardsScene.timer);
                    }
                    BilliardsScene.timer = 0;
                    break;
                case 6:
                    switch (code) {
                        // Confirm in placement mode places the cue ball only where isClearAt finds
                        // no overlap. It then resets the pick, returns to aiming and sets pocket
                        // id 4. Both outcomes return 0x1000000 without calling the base class.
                        case 14:
                            if (!silent) {
                                if (isClearAt(BilliardsScene.sprites[0])) {
                                    BilliardsScene.pickNearest(-1);
                                    setMode(0);
                                    setSecondaryPocketId(4);
                                    return 16777216;
                                }
                                return 16777216;
                            }
                            // silent confirm falls through and only clears the horizontal step
                        default:
                            // Keys other than the four move keys do not move the ball. 16 keeps
                            // +dx, 18 negates it, 17 turns it into +y and 19 into -y.
                            dx = 0;
                            break;
                        case 16:
                            break;
                        case 17:
                            dy = dx;
                            dx = 0;
                            break;
                        case 18:
                            dx = -dx;
                            break;
                        case 19:
                            dy = -dx;
                            dx = 0;
                            break;
                    }
                    // Any nonzero step counts as a move. With amount 0 both steps are 0 and
                    // nothing is written.
                    if (dx != 0) {
                        moved = 1;
                    }
                    if (dy != 0) {
                        moved = 1;
                    }
                    if (moved != 0) {
                        // The position object is changed in place and then passed back through
                        // setPosition so the ball updates its own state. clampView then follows
                        // the moved cue ball.
                        Point position = BilliardsScene.sprites[0].position;
                        position.x += dx;
                        position.y += dy;
                        BilliardsScene.sprites[0].setPosition(position.x, position.y, position.z);
                        result = 0 | 0x1000000;
                        BattleScreen.clampView(BilliardsScene.sprites[0]);
                    }
                    break;
                default:
                    break;
            }
            // The base class always sees the code after this screen's handling, and its bits are
            // merged with this one's.
            int combined = result | super.computeScore(code, amount, silent);
            // An aim change voids the last prediction, so the debug preview runs again on the next
            // frame that allows it.
            if (dirty) {
                aiPending = false;
            }
            return combined;
        }
        // Exit path: the request is left for other code to act on, the secondary pocket is cleared
        // and 0x1000000 is returned without the base class seeing the key.
        exitRequested = true;
        setSecondaryPocketId(-1);
        return 16777216;
    }

    /**
     * The secondary pocket id starts cleared on entry. activateTarget and setMode set it again to
     * suit the mode.
     */
    public final void onEnter() {
        setSecondaryPocketId(-1);
    }

    /**
     * Changes the input mode and runs the cleanup for the old mode and the setup for the new one.
     * Calling it with the current mode does nothing. Mode 0 is transient: its setup ends by
     * calling setMode(1), so after setMode(0) mode is 1 and originalMode is 0.
     */
    public final void setMode(int newMode) {
        if (mode != newMode) {
            originalMode = mode;
            mode = newMode;
            if (mode == 8) {
                setSecondaryPocketId(2);
                setPrimaryPocketId(4);
            }
            // Cleanup by old mode. Leaving 6 releases the slot bits that entering 6 acquired.
            // Leaving 8 restores primary pocket 6 and recomputes the secondary one, and it returns
            // before any setup for the new mode runs.
            switch (originalMode) {
                case 6:
                    releaseSlot(1073741848);
                    break;
                case 8:
                    setPrimaryPocketId(6);
                    // updateHints switches to mode 8 whenever MainCanvas.mode is neither -1 nor 2,
                    // so this reset keeps the screen from going straight back into 8.
                    MainCanvas.mode = -1;
                    activateTarget();
                    return;
                default:
                    break;
            }
            switch (mode) {
                case 0:
                    exitRequested = false;
                    if (BattleScreen.hasNoUnits()) {
                        // With no units, hint 5 is offered. tryIssue turns the id off once shown,
                        // so it appears at most once until its enabled entry is set again.
                        tryIssue(5, BattleScreen.getRootNode(), 8192, false);
                    }
                    if (BattleScreen.getControlMode() != 1) {
                        // For a player-driven turn the && chain stops at the first hint tryIssue
                        // accepts, in the order 1, 2, 4, 7, 3, 8. tryIssue always refuses 4 and
                        // refuses 7 without debugView. Hint 9 follows only if none of them showed
                        // and the kind is 0.
                        if (!BattleScreen.hasNoUnits() && !tryIssue(1, BattleScreen.getRootNode(), 8192, false)
                                && !tryIssue(2, BattleScreen.getRootNode(), 8192, false)
                                && !tryIssue(4, BattleScreen.getRootNode(), 8192, false)
                                && !tryIssue(7, BattleScreen.getRootNode(), 8192, false)
                                && !tryIssue(3, BattleScreen.getRootNode(), 8192, false)
                                && !tryIssue(8, BattleScreen.getRootNode(), 8192, false)
                                && BattleScreen.decodeKind(-1) == 0) {
                            tryIssue(9, BattleScreen.getRootNode(), 8192, false);
                        }
                    } else {
                        // Control mode 1 lets ShotPlanner aim. Without an active unit it searches
                        // for a shot (playPhase not 2 and no flag 262144) or adjusts the current
                        // aim, using two level-table values of the selected player. With an active
                        // unit the cue is reset. In all three cases the planner's angle becomes
                        // the aim.
                        if (BattleScreen.getActiveUnit() == null) {
                            if (playPhase != 2 && !BattleScreen.hasFlag262144()) {
                                ShotPlanner.searchShot(BattleScreen.getFlags(), BattleScreen.decodePriority(-1),
                                        ScoreTracker.tableValue(BattleScreen.getPlayer(BattleScreen.getSelected()).level, 1),
                                        ScoreTracker.tableValue(BattleScreen.getPlayer(BattleScreen.getSelected()).level, 0));
                            } else {
                                ShotPlanner.adjustAim(BattleScreen.getFlags(), BattleScreen.decodePriority(-1),
                                        ScoreTracker.tableValue(BattleScreen.getPlayer(BattleScreen.getSelected()).level, 1),
                                        ScoreTracker.tableValue(BattleScreen.getPlayer(BattleScreen.getSelected()).level, 0));
                            }
                        } else {
                            ShotPlanner.resetCue();
                        }
                        BilliardsScene.setAngle(ShotPlanner.getAimAngle());
                    }
                    hiding = false;
                    aiActive = false;
                    if (BattleScreen.decodePriority(-1) == 3) {
                        SceneNode.hideOverlay();
                    }
                    // Aim state is cleared before mode 1 starts, so mode 1's own dirty=true forces
                    // a fresh prediction.
                    BilliardsScene.clearPendingShot();
                    dirty = false;
                    aiPending = false;
                    modeFlags = 1611661311;
                    setMode(1);
                    return;
                case 1:
                    // Aim mode. Under human control hiding and aiActive switch on per-frame target
                    // updates and the debug prediction, and pickNearest(-1) chooses an initial
                    // target.
                    paused = true;
                    if (BattleScreen.getControlMode() != 1) {
                        hiding = true;
                        aiActive = true;
                    }
                    if (BattleScreen.getControlMode() != 1) {
                        BilliardsScene.pickNearest(-1);
                    }
                    dirty = true;
                    paused = true;
                    aiPending = false;
                    ballField.selectFirst();
                    return;
                case 4:
                    // Shot mode. The bodies are stored with saveSnapshots before they move, and
                    // subState 1 makes the next updateHints settle them. focusBall is reset so the
                    // next prediction keeps only the cue ball.
                    if (BattleScreen.decodePriority(-1) == 3) {
                        SceneNode.showOverlay();
                    }
                    BattleScreen.saveSnapshots(BilliardsScene.bodies);
                    focusBall = -1;
                    subState = 1;
                    aiActive = false;
                    return;
                case 5:
                    // Replay mode. Body cursors, ball targets and pockets are cleared, the sprites
                    // are restored from ballSnapshots, and subState 3 lets runPhysics animate. Tag
                    // 8192 on the shot event is cleared again once runPhysics reports the end.
                    Physics.resetCursors(BilliardsScene.bodies, BattleScreen.ballCount);
                    clearBallIndices();
                    BattleScreen.clearPockets();
                    BattleScreen.setMaxStage(BattleScreen.getFlags());
                    BilliardsScene.tick = 0;
                    needsRefresh = true;
                    turnCount = 0;
                    subState = 3;
                    BattleScreen.restoreSnapshots(BilliardsScene.sprites, BattleScreen.ballSnapshots);
                    BattleScreen.getCurrentSlot().commitPending(false);
                    paused = false;
                    BattleScreen.getShotEvent().addTags(8192);
                    BladeAimScreen.reset();
                    if (timeLeft >= 500 && timeLeft >= 1000) {
                        return;
                    }
                    break;
                case 6:
                    {
                        // Placement mode. It takes the slot bits that leaving 6 gives back, clears
                        // aim and prediction state, and offers hint 0.
                        acquireBits(1073741848);
                        setSecondaryPocketId(-1);
                        hiding = false;
                        aiActive = false;
                        aiPending = false;
                        focusBall = -1;
                        BilliardsScene.clearPendingShot();
                        kickoffPending = true;
                        tryIssue(0, BattleScreen.getRootNode(), 8192, false);
                        return;
                    }
                case 8:
                    setSecondaryPocketId(2);
                    setPrimaryPocketId(4);
                    return;
                case 12:
                    // Mode 12 asks for a settle like a shot. updateHints then sends it straight to
                    // subState 3 for the animation.
                    subState = 1;
                    return;
                default:
                    break;
            }
        }
    }

    public final void onRemove() {
        super.onRemove();
    }

    public final void clearPending() {}

    /**
     * Chooses pickedIndex before a turn. With an active unit it is -1. target -1 asks for an
     * automatic choice: a group code from the table state, or for kind 0 the lowest ball left. Any
     * other target is stored as given for kinds other than 0.
     */
    public static final void chooseBall(int target) {
        if (BattleScreen.getActiveUnit() == null) {
            if (target == -1) {
                int index = BattleScreen.ballCount - 1;
                int onTable = 0;
                // Bit i is set for each ball 1 to ballCount-1 whose flag bits 1 to 3 are all
                // clear. The cue ball, index 0, is skipped. Example: balls 1, 2 and 9 on the table
                // give 0x206.
                for (; index > 0; index--) {
                    if ((BilliardsScene.sprites[index].flags & 0xe) == 0) {
                        onTable |= 1 << index;
                    }
                }
                // Open table or locked gives 6291456, the two group codes ORed. ModeA gives
                // 2097152, or 19 once none of balls 1 to 7 (mask 0xfe) are left. ModeB gives
                // 4194304, or 8388608 once none of balls 9 to 15 (0xfe00) are left. With neither
                // mode, target stays -1.
                if (!BattleScreen.isTableOpen(-1) && !locked) {
                    if (!BattleScreen.isModeA(-1)) {
                        if (BattleScreen.isModeB(-1)) {
                            target = 4194304;
                            if ((0xfe00 & onTable) == 0) {
                                target = 8388608;
                            }
                        }
                    } else {
                        target = 2097152;
                        if ((0xfe & onTable) == 0) {
                            target = 19;
                        }
                    }
                } else {
                    target = 6291456;
                }
            }
            // For kind 0, the labelled block finds the lowest index from 1 to 10 still on the
            // table and falls back to 1 if none is. Example: ball 1 potted and ball 2 on the table
            // gives 2, which the decrement below turns into 1.
            search: {
                if (BattleScreen.decodeKind(-1) == 0) {
                    pickedIndex = 1;
                    do {
                        if ((BilliardsScene.sprites[pickedIndex].flags & 0xe) == 0) {
                            break search;
                        }
                        pickedIndex++;
                    } while (pickedIndex <= 10);
                    pickedIndex = 1;
                } else {
                    pickedIndex = target;
                }
            }
            if (BattleScreen.decodeKind(-1) == 0) {
                pickedIndex--;
                return;
            }
        } else {
            pickedIndex = -1;
        }
    }

    /**
     * Updates the target after a judged shot. Kind 0 sets the stage to the lowest ball 1 to 9 left
     * in the bodies and returns; if none is left, nothing changes. Other kinds may call
     * updateState with mask, then set state 8388608 when mask shares no bit with the current
     * flags. Example: flags covering balls 1 to 7 and mask 0x0200 (ball 9) give 0, so the state is
     * set.
     */
    public static final void selectBall(int mask) {
        if (BattleScreen.decodeKind(-1) == 0) {
            for (int index = 1; index <= 9; index++) {
                if ((BilliardsScene.bodies[index].flags & 0xe) == 0) {
                    BattleScreen.setStage(index);
                    return;
                }
            }
            return;
        }
        // updateState runs only outside priorities 2 and 3, on a table that is not open, and while
        // flag 524288 is set.
        if (BattleScreen.decodePriority(-1) != 3 && BattleScreen.decodePriority(-1) != 2
                && !BattleScreen.isTableOpen(-1) && BattleScreen.hasFlag524288()) {
            BattleScreen.updateState(mask);
        }
        if ((mask & BattleScreen.getFlags()) == 0) {
            BattleScreen.setState(8388608);
            return;
        }
    }

    /**
     * Counts the frame for its winner and checks whether the match can still be won. With comboCount
     * 5 frames, player 0 on 1 and player 1 on 3, the remaining frames are 1. Since 1 + 1 < 3,
     * side becomes 1, the player who is out of reach. Equal totals leave side at -1.
     */
    public static final void resolveShot() {
        // -1 means both players can still win.
        int side = -1;
        BattleScreen.getPlayer(BattleScreen.getFrameWinner()).advanceStage();
        int remaining = BattleScreen.comboCount
                - (BattleScreen.getPlayer(0).stage + BattleScreen.getPlayer(1).stage);
        // a side that can no longer catch up loses
        if (BattleScreen.getPlayer(0).stage + remaining < BattleScreen.getPlayer(1).stage) {
            side = 1;
        }
        if (BattleScreen.getPlayer(1).stage + remaining < BattleScreen.getPlayer(0).stage) {
            side = 0;
        }
        if (side != -1) {
            BattleScreen.setOverlay(side);
        }
        // Only decodePriority 0 continues the match here. If side is 1, the lost match drops the ladder.
        // Otherwise the turn event is flagged according to side (a won match steps the ladder) and both
        // players' racks and scores are reset.
        if (BattleScreen.decodePriority(-1) == 0) {
            if (side == 1) {
                BattleScreen.resetAll();
                return;
            }
            EventNode ev = BattleScreen.getTurnEvent(BattleScreen.getSelected());
            if (BattleScreen.decodePriority(-1) != 2) {
                if (side == 0) {
                    ev.addFlags(134217728);
                    BattleScreen.finishFrame();
                } else {
                    ev.addFlags(262144);
                }
            }
            SceneNode.setRackCount(0, 1);
            SceneNode.setRackCount(1, 1);
            BattleScreen.resetTurn();
            SceneNode.setOverlayValueOff(0, 0);
            SceneNode.setOverlayValueOff(1, 0);
            // The shot is recorded for the player after currentPlayer, using the turn event
            // flagged above.
            BattleScreen.recordShot(BilliardsScene.sprites, BattleScreen.currentPlayer ^ 1, BattleScreen.getShotPower(),
                    BattleScreen.getShotSpin(), playPhase, ev, BattleScreen.getFlags());
        }
    }

    /**
     * Starts a shot from the current aim and always returns true. prepareRack clears the tick,
     * shot record, popups and physics first. The bodies are then synced from the sprites, so the
     * simulation begins where the player sees the balls, and the cue body gets its velocity.
     * setMode(4) snapshots the bodies and asks updateHints to settle them.
     */
    public final boolean startAim() {
        prepareRack();
        int aiControlled;
        // mistakes == 1 is the aiControlled case here, as in tryIssue and in the foul hint after a
        // shot.
        if (BattleScreen.getPlayer(BattleScreen.getSelected()).mistakes != 1) {
            aiControlled = 0;
        } else {
            aiControlled = 1;
        }
        if (aiControlled == 0) {
            int force = BattleScreen.getPlayer(BattleScreen.getSelected()).scaleByLevel(timeLeft);
            // A human shot gets force from timeLeft scaled by the player's level, with the aim
            // angle and the spin values from BladeAimScreen. An automatic shot lets ShotPlanner
            // set the cue body.
            syncBalls();
            BilliardsScene.bodies[0].initFromAngle(force, BilliardsScene.angle, BladeAimScreen.spinX, BladeAimScreen.spinY,
                    BladeAimScreen.spinSpeed);
        } else {
            syncBalls();
            ShotPlanner.sendShot(BilliardsScene.bodies[0]);
        }
        setMode(4);
        BattleScreen.getShotEvent().trigger();
        return true;
    }

    /**
     * Shows hint id as menu 24 with string 194 + id, bound to ev with flags. It returns false
     * without showing anything when the id is disabled and not forced, the selected player has
     * mistakes == 1, id is outside 0 to 11, the game isn't running, id is 7 without debugView, or
     * id is 4.
     */
    public final boolean tryIssue(int id, EventNode ev, int flags, boolean forced) {
        if (!BattleScreen.enabled[id] && !forced
                || BattleScreen.getPlayer(BattleScreen.getSelected()).mistakes == 1 || id < 0 || id >= 12
                || !BattleScreen.running || id == 7 && !BattleScreen.debugView || id == 4) {
            return false;
        }
        showMenu(24, SceneNode.getStringChars(194 + id), ev, flags, null);
        // Each shown hint disables its id, so repeated calls do not show it again until the
        // enabled entry is set again.
        BattleScreen.enabled[id] = false;
        return true;
    }

    /**
     * Draws the score popups over the base drawing, but only when forced or drawnThisFrame is set;
     * the | evaluates both sides. Each popup is projected from its world point and drawn as up to
     * two centred lines. Both work points come from the Point pool and go back to it at the end.
     */
    public final void paintExtra(Graphics graphics, int x, int y, boolean force) {
        if (force | drawnThisFrame) {
            int index = 0;
            super.paintExtra(graphics, x, y, force);
            Point ballPoint = Point.obtain();
            Point screenPoint = Point.obtain();
            while (index < popupCount) {
                ballPoint.set(popupPoints[index]);
                BilliardsScene.projectPoint(ballPoint, screenPoint, 0);
                StringBuffer buffer = new StringBuffer();
                String str;
                // Positive points get a leading plus. Zero and negative values show as they are,
                // for example 40 as "+40", 0 as "0" and -5 as "-5".
                if (scoreTable[index][0] <= 0) {
                    str = "";
                } else {
                    str = "+";
                }
                String popupText = buffer.append(str).append(Integer.toString(scoreTable[index][0])).toString();
                // x is clamped so half the popup width stays on screen. Example: width 240, popup
                // width 40, x 230 gives 230 + 20 > 240, so x becomes 220. A popup at x 5 moves to
                // 20.
                if (screenPoint.x - (popupWidths[index] >> 1) >= 0) {
                    if (screenPoint.x + (popupWidths[index] >> 1) > width) {
                        screenPoint.x = width - (popupWidths[index] >> 1);
                    }
                } else {
                    screenPoint.x = popupWidths[index] >> 1;
                }
                // y is clamped so both lines fit: at least two line heights from the top and one
                // from the bottom. Example: lineHeight 12 and y 10 give 10 - 24 < 0, so y becomes
                // 24.
                if (screenPoint.y - (SceneNode.lineHeight << 1) >= 0) {
                    if (screenPoint.y + SceneNode.lineHeight > height) {
                        screenPoint.y = height - SceneNode.lineHeight;
                    }
                } else {
                    screenPoint.y = SceneNode.lineHeight << 1;
                }
                // Label line (scoreTable[][1] >= 0) two line heights above the point, number one
                // line height above it. The index is advanced in between, but the number text was
                // built earlier, so the row still matches.
                if (scoreTable[index][1] != -1) {
                    SceneNode.drawText(graphics, SceneNode.getStringChars(scoreTable[index][1]), -1, screenPoint.x,
                            screenPoint.y - (SceneNode.lineHeight << 1), 1, 0);
                }
                index++;
                SceneNode.drawText(graphics, popupText.toCharArray(), -1, screenPoint.x,
                        screenPoint.y - SceneNode.lineHeight, 1, 0);
            }
            Point.release(ballPoint);
            Point.release(screenPoint);
        }
    }

    /**
     * Creates popup menu id with items and ids, binds it to node with flags, and adds it as a
     * child. The menu is centred horizontally and at half of its own height. It becomes state 2,
     * and older menus above state 1 are lifted one step so they stay in front. It gets focus only
     * when no other menu is open.
     */
    public final void showMenu(int id, char[] items, EventNode node, int flags, int[] ids) {
        int w = width;
        // Menu height is 90% of the screen less the widest panel, and one line less outside mode
        // 11. Example: height 320, panel 40 and lineHeight 12 give 288 - 40 - 12 = 236.
        int h = height * 90 / 100 - GameField.getMaxPanelWidth();
        if (mode != 11) {
            h -= SceneNode.lineHeight;
        }
        PopupMenu menu = PopupMenu.create(id, width >> 1, h >> 1, width, height, w, h, items, ids);
        // Menu 30 also resets the pick and, with a node, stores the parity of the current
        // millisecond count (0 or 1) as value 0 and ends the turn.
        if (id == 30) {
            BilliardsScene.pickNearest(-1);
            if (node != null) {
                node.setValue(0, (int) (System.currentTimeMillis() & 1L));
                BattleScreen.endTurn();
            }
        }
        menu.bind(node, flags);
        // openMenu is the first menu child (kind 6) with a nonzero state. topMenu below is the
        // menu child with the highest positive state. Either one counts as an open menu.
        SceneNode openMenu;
        for (openMenu = this.firstChild; openMenu != null && (openMenu.kind != 6 || openMenu.state == 0);
                openMenu = openMenu.nextSibling) {}
        SceneNode child = this.firstChild;
        SceneNode topMenu = null;
        int topState = 0;
        for (; child != null; child = child.nextSibling) {
            if (child.kind == 6 && child.state > topState) {
                topMenu = child;
                topState = child.state;
            }
        }
        // States of 2 and above act as a stack, highest on top. Bumping them before the new menu
        // takes 2 puts it underneath, so it waits until those close. Example: states 2 and 3
        // become 3 and 4, and the new menu sits at 2.
        if (topState > 1) {
            for (SceneNode layer = this.firstChild; layer != null; layer = layer.nextSibling) {
                if (layer.state > 1) {
                    layer.state++;
                }
            }
        }
        menu.state = 2;
        boolean focus;
        if (openMenu == null && topMenu == null) {
            focus = true;
        } else {
            focus = false;
        }
        addChild(menu, false, focus);
        // The new menu is activated right away only when it is alone and this screen is
        // collidable. Otherwise handleChildEvent or deactivateChildren activates it later.
        if (isCollidable() && openMenu == null && topMenu == null) {
            menu.enterState(268435456);
        }
    }

    /**
     * Runs when a child signals. Menu 4 brings back primary pocket 6, which onAttach cleared. Then
     * each child with the highest state, at least 2, is activated and becomes the active index.
     * With equal states, every such child is activated and the last one in the list keeps the
     * index.
     */
    public final void handleChildEvent(SceneNode node) {
        if (node.kind == 6 && node.number == 4) {
            setPrimaryPocketId(6);
        }
        int topState = 2;
        for (SceneNode child = this.firstChild; child != null; child = child.nextSibling) {
            if (child.state > topState) {
                topState = child.state;
            }
        }
        for (SceneNode child = this.firstChild; child != null; child = child.nextSibling) {
            if (child.state == topState) {
                activeIndex = child.index;
                child.enterState(268435456);
            }
        }
    }

    /**
     * Lifts children in state 1 above all the others. If any exist, children above state 1 move up
     * one, and each state-1 child becomes one more than the new top. Example: states 1, 2 and 3
     * become 5, 3 and 4. With no state-1 child, nothing changes.
     */
    public final void onPrepare() {
        int found = 0;
        for (SceneNode child = this.firstChild; child != null; child = child.nextSibling) {
            if (child.state == 1) {
                found = 1;
                break;
            }
        }
        SceneNode child = this.firstChild;
        int topState = 1;
        if (found != 0) {
            for (; child != null; child = child.nextSibling) {
                if (child.state > 1) {
                    child.state++;
                    if (child.state > topState) {
                        topState = child.state;
                    }
                }
            }
        }
        for (SceneNode layer = this.firstChild; layer != null; layer = layer.nextSibling) {
            if (layer.state == 1) {
                layer.state = topState + 1;
            }
        }
    }

    /**
     * Sets state bit 256 and activates every child whose state equals the highest state of at
     * least 2, the same choice as handleChildEvent but without setting activeIndex.
     */
    public final void deactivateChildren(boolean unused) {
        setStateBit(256, true);
        SceneNode child = this.firstChild;
        int topState = 2;
        for (; child != null; child = child.nextSibling) {
            if (child.state > topState) {
                topState = child.state;
            }
        }
        for (SceneNode layer = this.firstChild; layer != null; layer = layer.nextSibling) {
            if (layer.state == topState) {
                layer.enterState(268435456);
            }
        }
    }

    /**
     * Restores modeFlags and sets the secondary pocket from the mode. Modes 0 and 1 get 4 unless
     * playPhase is 2, modes 4 and 5 get 8, mode 8 keeps its value, and every other case, including
     * 0 and 1 with playPhase 2, gets -1.
     */
    public final void activateTarget() {
        modeFlags = 1611661311;
        if (playPhase != 2 && mode == 0 || mode == 1 && playPhase != 2) {
            setSecondaryPocketId(4);
            return;
        }
        if (mode != 5 && mode != 4) {
            if (mode != 8) {
                setSecondaryPocketId(-1);
            }
            return;
        }
        setSecondaryPocketId(8);
    }

    /**
     * State 1 makes this node a target of onPrepare's lift to the top. The primary pocket is 6, or
     * -1 in mode 12, before the base class runs.
     */
    public final void setPendingState() {
        state = 1;
        GameField.setState(number);
        if (mode != 12) {
            setPrimaryPocketId(6);
        } else {
            setPrimaryPocketId(-1);
        }
        super.setPendingState();
    }

    /**
     * Opening menu 4 hides the primary pocket. handleChildEvent sets it back to 6 when the menu
     * signals.
     */
    public final void onAttach(SceneNode node) {
        if (node.kind == 6 && node.number == 4) {
            setPrimaryPocketId(-1);
        }
    }

    /**
     * Returns the string id of the first trick found, checked in the order bank 173, combo 174,
     * kick 176, carom 175, jump 177. It returns -1 for shots with flag 0x8000 or with no trick.
     * Example: a combo that is also a kick gives 174.
     */
    private static int iconFor(EventNode node) {
        if ((node.flags & 0x8000) == 0) {
            if (node.isBankShot()) {
                return 173;
            }
            if (node.isComboShot()) {
                return 174;
            }
            if (node.isKickShot()) {
                return 176;
            }
            if (node.isCaromShot()) {
                return 175;
            }
            if (node.isJumpShot()) {
                return 177;
            }
        }
        return -1;
    }

    /**
     * True when no other ball overlaps ball. Balls whose flag bits 1 to 3 are all set (value 14)
     * are skipped, and so is ball's own slot. A checkCollision result of -1 counts as no contact.
     * Balls with only some of those bits set are still tested.
     */
    public static final boolean isClearAt(Ball ball) {
        for (int index = BattleScreen.ballCount - 1; index >= 0; index--) {
            if ((BilliardsScene.sprites[index].flags & 0xe) != 14 && index != ball.slot
                    && BilliardsScene.sprites[index].checkCollision(ball, false) != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Advances the given balls by one step and returns how many still move. Drag is applied to the
     * cue ball before simulate. Moving balls without flag bit 4 are speed-limited afterwards.
     * Callers loop until it returns 0 to bring the table to rest in one frame.
     */
    public static final int settle(Ball[] poolBalls, int count, boolean flag) {
        int index = count - 1;
        poolBalls[0].applyDrag();
        int moving = 0;
        BilliardsScene.simulate(poolBalls, flag);
        for (; index >= 0; index--) {
            Ball ball = poolBalls[index];
            if (ball.isMoving()) {
                moving++;
                if ((ball.flags & 4) == 0) {
                    ball.limitSpeed();
                }
            }
        }
        return moving;
    }

    /**
     * Makes each body a copy of its sprite (position, velocity, flags) and resets the body weight
     * to 1000. Both are refreshed. Without this, a shot or prediction would start from the bodies'
     * stale positions.
     */
    public static void syncBalls() {
        for (int index = BattleScreen.ballCount - 1; index >= 0; index--) {
            BilliardsScene.bodies[index].position.set(BilliardsScene.sprites[index].position);
            BilliardsScene.bodies[index].setVelocity(BilliardsScene.sprites[index].velocity);
            BilliardsScene.bodies[index].flags = BilliardsScene.sprites[index].flags;
            BilliardsScene.bodies[index].refresh();
            BilliardsScene.sprites[index].refresh();
            BilliardsScene.bodies[index].setWeight(1000);
        }
    }

    private static void clearBallIndices() {
        for (int index = BattleScreen.ballCount - 1; index >= 0; index--) {
            BilliardsScene.sprites[index].targetIndex = -1;
        }
    }

    /**
     * Allocates the ten popup points and cardSlots on the first call only, then drops every popup
     * by setting the count to 0. Old rows are overwritten as new popups arrive.
     */
    private static final void ensurePopups() {
        if (popupPoints == null) {
            int index = 0;
            popupPoints = new Point[10];
            cardSlots = new EventNode[10];
            for (; index < 10; index++) {
                popupPoints[index] = new Point();
                cardSlots[index] = new EventNode(1);
            }
        }
        popupCount = 0;
    }

    /**
     * Clears the table down to the cue ball for the lag. ballCount becomes 1, the cue ball is
     * stopped, given sprite 0 and placed at cellStates 6 and 7 with z -1000, and balls 1 to 15 in
     * both arrays are parked at z 5000 with the off-table bits set. playPhase 2 and a one-ball
     * planner setup follow.
     */
    private static final void resetBalls() {
        int index = 1;
        BattleScreen.ballCount = 1;
        BilliardsScene.sprites[0].setSpin(0, 0);
        BilliardsScene.sprites[0].setMotion(0, 0);
        BilliardsScene.sprites[0].setWeight(1000);
        BilliardsScene.sprites[0].setSprite(0);
        BilliardsScene.sprites[0].flags = 0;
        BilliardsScene.sprites[0].moveTo(new Point(BattleScreen.cellStates[6], BattleScreen.cellStates[7], -1000));
        for (; index < 16; index++) {
            BilliardsScene.sprites[index].position.z = 5000;
            BilliardsScene.sprites[index].flags |= 0xe;
            BilliardsScene.bodies[index].position.z = 5000;
            BilliardsScene.bodies[index].flags |= 0xe;
        }
        playPhase = 2;
        ShotPlanner.setup(BattleScreen.ballCount, 6, BilliardsScene.corners, BilliardsScene.normals,
                BilliardsScene.sprites, 1000);
        BilliardsScene.setAngle(0);
    }

    /**
     * Builds the table when the base class reports the screen interactable, and returns false
     * without building otherwise. It creates ballField and sixteen sprite and body pairs, all off
     * the table at z 5000, then lays out the table, racks the balls and creates the HUD and
     * outline. Every other method that indexes sprites or bodies depends on this having run.
     */
    public final boolean isInteractable() {
        if (super.isInteractable()) {
            Point.resetPool();
            ballField = new SceneNode(0, 0, width, height, 20);
            addChild(ballField, false, false);
            ballField.createSprites();
            BattleScreen.resetShot();
            BilliardsScene.sprites = new Ball[16];
            BilliardsScene.bodies = new Ball[16];
            BilliardsScene.solvers = new Physics[16];
            // A sprite and its body share one Physics solver per index.
            for (int index = 15; index >= 0; index--) {
                BilliardsScene.solvers[index] = new Physics();
                BilliardsScene.sprites[index] = new Ball(0, index, BilliardsScene.solvers[index]);
                BilliardsScene.sprites[index].flags |= 0xe;
                BilliardsScene.sprites[index].setPosition(0, 0, 5000);
                BilliardsScene.bodies[index] = new Ball(0, index, BilliardsScene.solvers[index]);
                BilliardsScene.bodies[index].flags |= 0xe;
            }
            // Track points are allocated in a second pass, after every ball exists.
            for (int index = 15; index >= 0; index--) {
                BilliardsScene.sprites[index].track.allocatePoints();
                BilliardsScene.bodies[index].track.allocatePoints();
            }
            BattleScreen.initLayout();
            BattleScreen.setupFormation(BilliardsScene.sprites, 5, false);
            BilliardsScene.fillTableSizes();
            BilliardsScene.createHud();
            BilliardsScene.createOutline();
            super.setPaintable();
            System.gc();
            setStateBit(256, true);
            setFlagRecursive(64, true);
            return true;
        }
        return false;
    }

    /**
     * Scores one pocketed or trick shot. No points are given on a foul, a scratch, or during the
     * lag. Only the blocked == 0 part of the test decides.
     */
    public static final void awardPoints(EventNode shot) {
        int blocked;
        if (!BattleScreen.isFoul() && !BattleScreen.isScratch() && !BattleScreen.hasNoUnits()) {
            blocked = 0;
        } else {
            blocked = 1;
        }
        if ((blocked == 0 || BattleScreen.decodePriority(-1) != 2) && blocked == 0) {
            int points = 0;
            // Trick shots add the pointValues entry of each trick present: bank [0], kick [1],
            // carom [2], combo [3], jump [4]. Example: a bank kick scores pointValues[0] +
            // pointValues[1].
            if ((shot.flags & 0x8000) == 0) {
                if (shot.isBankShot()) {
                    points = 0 + BattleScreen.pointValues[0];
                }
                if (shot.isComboShot()) {
                    points += BattleScreen.pointValues[3];
                }
                if (shot.isKickShot()) {
                    points += BattleScreen.pointValues[1];
                }
                if (shot.isCaromShot()) {
                    points += BattleScreen.pointValues[2];
                }
                if (shot.isJumpShot()) {
                    points += BattleScreen.pointValues[4];
                }
            } else {
                // Shots with flag 0x8000 score a base 50. Once the current slot's pending count
                // goes above 1, they score 50 + pointValues[5] instead, and in mode 5 the shot
                // event also gets flag 1024.
                points = 0 + 50;
                BattleScreen.getCurrentSlot().countPending();
                if (BattleScreen.getCurrentSlot().pending > 1) {
                    if (mode == 5) {
                        BattleScreen.getShotEvent().addFlags(1024);
                    }
                    points = 50 + BattleScreen.pointValues[5];
                }
            }
            // The slot's confirmed count multiplies the points. Example: 50 points with confirmed
            // 2 gives 150.
            int total = points * (BattleScreen.getCurrentSlot().confirmed + 1);
            // Meter updates happen only in replay mode 5, under control mode 0, without flag
            // 262144, and at priority 0 or 2. The ball-count meters apply only at priority 0.
            if (mode == 5 && BattleScreen.getControlMode() == 0 && !BattleScreen.hasFlag262144()
                    && (BattleScreen.decodePriority(-1) == 0 || BattleScreen.decodePriority(-1) == 2)) {
                if ((shot.flags & 0x8000) != 0) {
                    if (BattleScreen.decodePriority(-1) == 0) {
                        if (BattleScreen.decodeKind(-1) == 0 && shot.getBallNumber() == 9) {
                            if (BattleScreen.getPlayer(1).count == 0 && BattleScreen.getPlayer(1).score == 0) {
                                MainCanvas.game.setMeterValue(10, 0);
                            }
                            BattleScreen.nineBallCount++;
                            if (BattleScreen.nineBallCount >= 50) {
                                MainCanvas.game.setMeterValue(11, 0);
                            }
                        } else if ((BattleScreen.decodeKind(-1) == 1 || BattleScreen.decodeKind(-1) == 2)
                                && shot.getBallNumber() == 8) {
                            if (BattleScreen.getPlayer(1).count == 0 && BattleScreen.getPlayer(1).score == 0) {
                                MainCanvas.game.setMeterValue(10, 0);
                            }
                            BattleScreen.eightBallCount++;
                            if (BattleScreen.eightBallCount >= 50) {
                                MainCanvas.game.setMeterValue(12, 0);
                            }
                        }
                    }
                    if ((BattleScreen.getShotEvent().flags & 0x400) != 0) {
                        MainCanvas.game.setMeterValue(3, 0);
                    }
                    if ((BattleScreen.getShotEvent().flags & 0x40) != 0) {
                        MainCanvas.game.setMeterValue(2, 0);
                    }
                } else {
                    // Trick shots extend the streak, and the meters at 3 and 6 are checked after
                    // either kind of shot. Shots with flag 0x8000 do not reset it; the judged shot
                    // in updateHints sets it to 0.
                    BattleScreen.streak++;
                    if ((shot.flags & 0x2000) != 0 && (shot.flags & 0x20) != 0) {
                        MainCanvas.game.setMeterValue(1, 0);
                    }
                }
                if (BattleScreen.streak >= 3) {
                    MainCanvas.game.setMeterValue(4, 0);
                }
                if (BattleScreen.streak >= 6) {
                    MainCanvas.game.setMeterValue(5, 0);
                }
            }
            // Past ten live popups the points still count but no popup is shown.
            if (popupCount < 10) {
                scoreTable[popupCount][0] = total;
                scoreTable[popupCount][1] = iconFor(shot);
                scoreTable[popupCount][2] = 0;
                popupPoints[popupCount].set(shot.getPayload());
                // The width is stored so paintExtra can keep the popup on screen. It is the width
                // of the label's text, or of "+total".
                int icon = iconFor(shot);
                if (icon == -1) {
                    popupWidths[popupCount] = SceneNode.measureText(
                            new String(new StringBuffer().append("+").append(Integer.toString(total)).toString())
                                    .toCharArray());
                } else {
                    popupWidths[popupCount] = SceneNode.getStringWidth(icon);
                }
                popupCount++;
            }
            // The slot always gets the total. The selected player's score does not grow in modes
            // 10, 12 and 13.
            BattleScreen.getCurrentSlot().addProgress(total);
            if (mode != 10 && mode != 12 && mode != 13) {
                BattleScreen.getPlayer(BattleScreen.getSelected()).addScore(total, true);
                // At priority 3, a shot with flag 0x8000 shows message 3, or 13 when the shot has
                // any mode.
                if (BattleScreen.decodePriority(-1) == 3 && (shot.flags & 0x8000) != 0) {
                    int bonus = 3;
                    if (shot.hasAnyMode()) {
                        bonus = 3 + 10;
                    }
                    SceneNode.showMessage(bonus);
                }
            }
        }
    }

    /**
     * Steps cueIndex to the next ball that is on the table and allowed by the current flags,
     * wrapping inside a range. Group 16 limits the range to balls 1 to 7, group 17 to 9 up to
     * ballCount-1, and anything else to 1 up to ballCount-1. Example: range 1 to 7, cueIndex 3,
     * balls 4 and 5 potted, ball 6 allowed gives 6.
     */
    private static int nextBall() {
        int group = pickedIndex;
        // In kind 1 the stored group is 4 higher than the codes tested below.
        if (BattleScreen.decodeKind(-1) == 1) {
            group -= 4;
        }
        int next = cueIndex + 1;
        int last = BattleScreen.ballCount - 1;
        int first = 1;
        if (group != 16) {
            if (group == 17) {
                first = 9;
            }
        } else {
            last = 7;
        }
        // An index outside the range restarts the walk at first, and the search then begins at
        // first + 1.
        if (cueIndex > last || cueIndex < first) {
            cueIndex = first;
            next = first + 1;
        }
        int index;
        if (next <= last) {
            index = next;
        } else {
            index = first;
        }
        // The loop stops when it comes back to cueIndex. If no ball qualifies, cueIndex is
        // returned unchanged. With a range of one ball, the loop does not run at all.
        while (index != cueIndex) {
            if ((BilliardsScene.sprites[index].flags & 0xe) == 0 && (BattleScreen.getFlags() & 1 << index) != 0) {
                cueIndex = index;
                return index;
            }
            if (++index > last) {
                index = first;
            }
        }
        cueIndex = index;
        return index;
    }

    public static void resumeGame() {
        MenuItem.queueCommand(4);
        BilliardsScene.enableFastMode();
        SceneNode.startMusic();
    }

    /**
     * Clears per-shot state before a shot or a prediction: tick, shot record, maximum stage from
     * the flags, popups and physics.
     */
    public static final void prepareRack() {
        BilliardsScene.tick = 0;
        BattleScreen.resetShot();
        BattleScreen.setMaxStage(BattleScreen.getFlags());
        ensurePopups();
        Physics.reset();
    }

    /**
     * Restores the balls and the slot from saved snapshots. The sprites are rebuilt from snaps and
     * then copied into the bodies, so both agree before any simulation.
     */
    public static final void loadSnapshot(CellSnapshot[] snaps, int flags, int extra) {
        BattleScreen.setMaxStage(flags);
        BattleScreen.setBallMask(flags);
        Physics.resetCursors(BilliardsScene.bodies, BattleScreen.ballCount);
        clearBallIndices();
        BattleScreen.clearPockets();
        BilliardsScene.tick = 0;
        needsRefresh = true;
        turnCount = 0;
        BattleScreen.restoreSnapshots(BilliardsScene.sprites, snaps);
        syncBalls();
        BilliardsScene.tick = 0;
        BattleScreen.resetShot();
        ensurePopups();
        Physics.reset();
        BattleScreen.getCurrentSlot().commitPending(false);
        // confirmed feeds the awardPoints multiplier (points × (confirmed + 1)), so a restored
        // match keeps it.
        BattleScreen.getCurrentSlot().confirmed = extra;
    }

    /**
     * Rebuilds a saved match. It sets total points and mistakes, links the match, hint and turn
     * nodes, restores scores, rack counts and stages for both players, and resets the planner and
     * HUD. playPhase comes from BattleScreen.menuIndex.
     */
    public static final void loadLevel() {
        BattleScreen.totalPoints = BattleScreen.pointTable[BattleScreen.getCurrentHistory()];
        BattleScreen.setMistakes(0, BattleScreen.playerController);
        BattleScreen.setMistakes(1, BattleScreen.getLives(1));
        BattleScreen.getMatchNode().proceed();
        BattleScreen.getMatchNode().setNext(BattleScreen.createMatchEvent(BattleScreen.getCurrentHistory(),
                BattleScreen.pointTable[BattleScreen.getCurrentHistory()]));
        BattleScreen.setBallMask(BattleScreen.savedStateFlags);
        // With neither 0x8000000 nor 0x40000 in newRandomGroup, both hint and middle nodes are
        // linked, the shot event takes those flags, and the balls are racked with formation 18.
        // With 0x40000 alone, only the hint node is linked, and with 0x8000000 none are.
        if ((BattleScreen.newRandomGroup & 0x8000000) == 0) {
            if ((BattleScreen.newRandomGroup & 0x40000) == 0) {
                BattleScreen.getHintNode().proceed();
                BattleScreen.getHintNode().setNext(BattleScreen.getResultNode(BattleScreen.gridSize));
                BattleScreen.getMiddleNode().proceed();
                BattleScreen.getMiddleNode().setNext(BattleScreen.getTurnEvent(BattleScreen.gridSize));
                BattleScreen.getShotEvent().flags = BattleScreen.newRandomGroup;
                BattleScreen.setupFormation(BilliardsScene.sprites, 18, false);
            } else {
                BattleScreen.getHintNode().proceed();
                BattleScreen.getHintNode().setNext(BattleScreen.getResultNode(BattleScreen.gridSize));
            }
        }
        playPhase = BattleScreen.menuIndex;
        ShotPlanner.setup(BattleScreen.ballCount, 6, BilliardsScene.corners, BilliardsScene.normals,
                BilliardsScene.sprites, 1000);
        SceneNode.resetHud();
        int player = 0;
        SceneNode.setSlotWidth(0, BattleScreen.pressCounts[0]);
        BattleScreen.getPlayer(0).score = BattleScreen.scoreBuffer[0];
        BattleScreen.getPlayer(1).score = BattleScreen.scoreBuffer[1];
        // Each saved rack is replayed through countPending and then committed. Example:
        // keyStates[0] = 2 gives two countPending calls and a rack count of 3 on screen.
        for (; player < 2; player++) {
            int rack = 0;
            while (rack < BattleScreen.keyStates[player]) {
                rack++;
                BattleScreen.getPlayer(player).countPending();
            }
            BattleScreen.getPlayer(player).commitPending(true);
            SceneNode.setOverlayValueOff(player, BattleScreen.scoreBuffer[player]);
            SceneNode.setRackCount(player, BattleScreen.keyStates[player] + 1);
        }
        BattleScreen.getPlayer(0).setStage(BattleScreen.pressCounts[0]);
        BattleScreen.getPlayer(1).setStage(BattleScreen.pressCounts[1]);
        BattleScreen.setBallMask(BattleScreen.savedStateFlags);
        // The intro: the ball tray slides in over one second, as after a rack (setupFormation).
        BallTray.resetAll();
    }

    /**
     * Runs once per frame. Steps that must happen once are guarded by mark and isMarked, and steps
     * that advance the event wait until isWaiting for the given bits turns false. Afterwards
     * popups age, subState advances the shot, automatic turns press key 15, and mode 8 starts when
     * MainCanvas asks for it.
     */
    public final void updateHints(int delta) {
        if (isFocusable()) {
            EventNode event = BattleScreen.getRootNode();
            if (event != null && !BattleScreen.getMatchNode().isWaiting(32768)) {
                // The stage is the top five flag bits. 0x80000000 (as a negative int) handles the
                // ladder, 0x8000000 the lag, 0x10000000 a turn, 0x20000000 a rack and 0x40000000
                // the match start.
                switch (event.flags & 0xf8000000) {
                    case -2147483648:
                        switch (BattleScreen.decodePriority(-1)) {
                            case 0:
                                // While the event runs, menu 24 of group 2 is selected once. After
                                // that, when the event stops waiting on 8192, mistakes are reset,
                                // a new match event is linked and the event's tags are reset.
                                if (event.isStarted()) {
                                    if (!event.isDone()) {
                                        BilliardsScene.enableFastMode();
                                        if (!event.isWaiting(2048) && !event.isMarked(8)) {
                                            event.mark(8);
                                            MainCanvas.game.selectItem(2, 24, true);
                                            break;
                                        }
                                        if (!event.isWaiting(8192)) {
                                            BattleScreen.setMistakes(0, BattleScreen.playerController);
                                            BattleScreen.setMistakes(1, BattleScreen.getLives(1));
                                            BattleScreen.getMatchNode().setNext(BattleScreen.createMatchEvent(
                                                    BattleScreen.getCurrentHistory(),
                                                    BattleScreen.pointTable[BattleScreen.getCurrentHistory()]));
                                            event.resetTags();
                                        }
                                    }
                                } else {
                                    // Before start, the table is cleared once. When the event
                                    // stops waiting on 8192, a match event for level 1 is linked
                                    // and the event proceeds.
                                    if (!event.isMarked(32)) {
                                        event.mark(32);
                                        resetBalls();
                                    }
                                    if (!event.isWaiting(8192)) {
                                        BattleScreen.getMatchNode().setNext(BattleScreen.createMatchEvent(
                                                BattleScreen.getLevel(1),
                                                BattleScreen.pointTable[BattleScreen.getLevel(1)]));
                                        event.proceed();
                                    }
                                }
                                // Once the event is done, menus 22 and 35 are shown and the ladder
                                // is dropped and saved once. Only after wait 8192 clears does the
                                // game return to screen 4.
                                if (event.isDone()) {
                                    if (!event.isWaiting(4096) && !event.isMarked(16)) {
                                        event.mark(16);
                                        if ((event.flags & 0x200000) != 0) {
                                            showMenu(22, null, event, 8192, null);
                                            if (BattleScreen.pendingMessage != -1) {
                                                showMenu(35, null, event, 8192, null);
                                                BattleScreen.pendingMessage = -1;
                                            }
                                        }
                                        BattleScreen.resetAll();
                                        SaveStore.saveState();
                                    }
                                    if (!event.isWaiting(8192)) {
                                        MainCanvas.game.selectItem(2, 0, true);
                                        MenuItem.queueCommand(4);
                                    }
                                }
                                break;
                            case 1:
                                // Priority 1 only links a weight-1 match event for level 1 and
                                // proceeds. When the event is done and stops waiting on 8192,
                                // control goes back to screen 4.
                                if (!event.isStarted()) {
                                    if (!event.isMarked(32)) {
                                        event.mark(32);
                                    }
                                    if (!event.isWaiting(8448)) {
                                        BattleScreen.getMatchNode().setNext(
                                                BattleScreen.createMatchEvent(BattleScreen.getLevel(1), 1));
                                        event.proceed();
                                    }
                                }
                                if (event.isDone() && !event.isWaiting(8192)) {
                                    MainCanvas.game.selectItem(2, 0, true);
                                    MenuItem.queueCommand(4);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Stage 0x8000000 clears the table once, runs a transition, and then links the
                    // lag winner's result node (the winner breaks).
                    case 134217728:
                        if (!event.isStarted()) {
                            if (!event.isMarked(32)) {
                                event.mark(32);
                                resetBalls();
                                hasMoved = false;
                            }
                            if (!event.isWaiting(8192)) {
                                BattleScreen.placePiece(FixedMath.randomInt(2, false));
                                event.proceed();
                            }
                        }
                        if (event.isDone()) {
                            if (!event.isMarked(32)) {
                                event.mark(32);
                            }
                            if (!event.isWaiting(8192)) {
                                BattleScreen.getHintNode().setNext(BattleScreen.getResultNode(BattleScreen.getLagWinner()));
                                hasMoved = false;
                            }
                        }
                        break;
                    case 268435456:
                        // Flag 0x100000 is the aim half of a turn: setup before start, then
                        // timekeeping and prediction while it runs. Flag 0x200000 below is the
                        // shot half.
                        if ((event.flags & 0x100000) != 0) {
                            if (!event.isStarted()) {
                                BilliardsScene.begin(event);
                                // The first pass reports the previous shot's result, which was
                                // stored as value 2. The break then leaves the whole stage switch,
                                // so the setup below waits for a later frame.
                                if (!event.isMarked(8)) {
                                    event.mark(8);
                                    // Bit 0x40000 means the previous shot ended with flag 262144
                                    // set. Otherwise, a player without lives gets menu 27, or 58
                                    // in kind 2. With value 2 at 0, a pending high score shows
                                    // menu 50.
                                    if (event.getValue(2) != 0) {
                                        if ((event.getValue(2) & 0x40000) != 0) {
                                            if (BattleScreen.getLives(BattleScreen.getSelected()) != 0) {
                                                if (ShotPlanner.foundShot) {
                                                    showMenu(37, null, event, 8192, null);
                                                    BattleScreen.setSelected(BattleScreen.getSelected() ^ 1);
                                                    MenuItem.queueCommand(6);
                                                }
                                            } else {
                                                MainCanvas.game.selectItem(4, 26, true);
                                            }
                                        } else if (BattleScreen.getLives(BattleScreen.getSelected()) == 0) {
                                            if (BattleScreen.decodeKind(-1) != 2) {
                                                MainCanvas.game.selectItem(4, 27, true);
                                            } else {
                                                MainCanvas.game.selectItem(4, 58, true);
                                            }
                                        }
                                    } else if (HighScores.hasPending()) {
                                        MainCanvas.game.selectItem(4, 50, true);
                                    }
                                    event.setValue(2, 0);
                                    break;
                                }
                                // Once, after wait 16384 ends, flag 524288 is cleared and the
                                // slot's chain reset when either 524288 or 262144 is reported, and
                                // flag 512 is cleared.
                                if (!event.isWaiting(16384) && !event.isMarked(32)) {
                                    event.mark(32);
                                    if (BattleScreen.hasFlag524288() || BattleScreen.hasFlag262144()) {
                                        event.clearFlag(524288);
                                        BattleScreen.getCurrentSlot().resetChain();
                                        exitRequested = false;
                                    }
                                    if ((event.flags & 0x200) != 0) {
                                        event.clearFlag(512);
                                    }
                                }
                                // Turn setup. The cue ball is respotted if it finished, timeLeft
                                // goes back to 1000, the opponent's meter stops, the side is
                                // shown, and priority 0 records the state. The turn then starts in
                                // placement mode 6 when playPhase isn't 2 and the selected player
                                // has no lives, else in aim mode.
                                if (!event.isWaiting(8448)) {
                                    if (BilliardsScene.sprites[0].isFinished()) {
                                        BattleScreen.respotBall(BilliardsScene.sprites[0]);
                                    }
                                    timeLeft = 1000;
                                    BilliardsScene.enableFastMode();
                                    if (SceneNode.isMeterActive(BattleScreen.getSelected() ^ 1)) {
                                        SceneNode.stopMeter(BattleScreen.getSelected() ^ 1);
                                    }
                                    BladeAimScreen.reset();
                                    ballField.setSideState(BattleScreen.getSelected());
                                    SceneNode.requestRefresh();
                                    if (BattleScreen.decodePriority(-1) == 0) {
                                        BattleScreen.recordShot(BilliardsScene.sprites, BattleScreen.getSelected(),
                                                BattleScreen.getShotPower(), BattleScreen.getShotSpin(), playPhase,
                                                BattleScreen.getShotEvent(), BattleScreen.getFlags());
                                    }
                                    setSecondaryPocketId(-1);
                                    if (playPhase != 2 && BattleScreen.getLives(BattleScreen.getSelected()) == 0) {
                                        setMode(6);
                                    } else {
                                        setMode(0);
                                    }
                                    event.clearFlag(257567);
                                    event.proceed();
                                }
                            }
                            // While the aim half runs, the slot accumulates elapsed time, targets
                            // follow the aim when hiding is set, and debug view previews the shot.
                            if (!event.isDone() && event.isStarted()) {
                                BattleScreen.getCurrentSlot().addTotal(delta);
                                if (hiding) {
                                    BilliardsScene.updateTargets();
                                }
                                if (BattleScreen.debugView) {
                                    try {
                                        // The preview needs stats[3] at 1000 or more, aiActive,
                                        // and no finished preview. A new simulation runs only when
                                        // dirty, but updatePph runs on each pass that gets here.
                                        if (MainCanvas.stats[3] >= 1000 && !aiPending && aiActive) {
                                            if (dirty) {
                                                // predict the shot with only the cue ball and the focused ball on the table
                                                for (int index = BattleScreen.ballCount - 1; index >= 0; index--) {
                                                    // Only the cue ball and, when focusBall is above 0,
                                                    // the followed ball are copied from the sprites. The
                                                    // rest are parked at z 5000 with flags 14. Example:
                                                    // focusBall 5 keeps balls 0 and 5.
                                                    if (index != 0 && (index != focusBall || focusBall <= 0)) {
                                                        BilliardsScene.bodies[index].setSpin(0, 0);
                                                        BilliardsScene.bodies[index].position.z = 5000;
                                                        BilliardsScene.bodies[index].flags = 14;
                                                    } else {
                                                        BilliardsScene.bodies[index].position
                                                                .set(BilliardsScene.sprites[index].position);
                                                        BilliardsScene.bodies[index]
                                                                .setVelocity(BilliardsScene.sprites[index].velocity);
                                                        BilliardsScene.bodies[index].flags =
                                                                BilliardsScene.sprites[index].flags;
                                                        BilliardsScene.bodies[index].refresh();
                                                        BilliardsScene.bodies[index].setWeight(1000);
                                                    }
                                                }
                                                prepareRack();
                                                int force = BattleScreen.getCurrentSlot().scaleByLevel(timeLeft);
                                                BilliardsScene.bodies[0].initFromAngle(force, BilliardsScene.angle,
                                                        BladeAimScreen.spinX, BladeAimScreen.spinY,
                                                        BladeAimScreen.spinSpeed);
                                                // The cue body is shot with the current aim and
                                                // settled to rest, so the bodies hold the predicted
                                                // outcome.
                                                while (settle(BilliardsScene.bodies, BattleScreen.ballCount, false) != 0) {}
                                                dirty = false;
                                            }
                                            BilliardsScene.updatePph();
                                            aiPending = true;
                                        }
                                    } catch (Throwable error) {
                                        // A failed preview clears aiPending so the next frame
                                        // retries it.
                                        aiPending = false;
                                    }
                                }
                            }
                            if (event.isDone()) {
                                BattleScreen.tickIdle();
                            }
                        }
                        if ((event.flags & 0x200000) != 0) {
                            if (!event.isStarted()) {
                                // subState 2 means the bodies have settled after a shot. The
                                // result is judged once (mark 32) by kind when no unit is active,
                                // or by the lag rules when one is.
                                if (subState == 2) {
                                    if (!event.isWaiting(16384) && !event.isMarked(32)) {
                                        event.mark(32);
                                        if (BattleScreen.getActiveUnit() == null) {
                                            switch (BattleScreen.decodeKind(-1)) {
                                                case 0:
                                                    {
                                                        EventNode shot = BattleScreen.getShotEvent();
                                                        int potted = BattleScreen.getPottedMask();
                                                        // Kind 0 requires one rail by default, four while
                                                        // flag 262144 is set, and none on a push-out.
                                                        int minRails = 1;
                                                        if (BattleScreen.hasFlag262144()) {
                                                            minRails = 4;
                                                        }
                                                        if (BattleScreen.isPushOut()) {
                                                            minRails = 0;
                                                        }
                                                        int badContact;
                                                        // A scratch or a bad first contact is a foul unless
                                                        // the shot is a push-out.
                                                        if (!BattleScreen.isScratch() && !BattleScreen.isBadFirstContact()
                                                                || BattleScreen.isPushOut()) {
                                                            badContact = 0;
                                                        } else {
                                                            badContact = 1;
                                                        }
                                                        int cuePotted;
                                                        if (BattleScreen.findGroupWith(0, 0) != -1) {
                                                            cuePotted = 1;
                                                        } else {
                                                            cuePotted = 0;
                                                        }
                                                        int ninePotted;
                                                        if (BattleScreen.findGroupWith(0, 9) == -1) {
                                                            ninePotted = 0;
                                                        } else {
                                                            ninePotted = 1;
                                                        }
                                                        int nineFoul;
                                                        // Ball 9 potted on a foul shot is its own foul, and
                                                        // a missing rail counts only when nothing was
                                                        // potted.
                                                        if (ninePotted != 0 && (badContact != 0 || cuePotted != 0)) {
                                                            nineFoul = 1;
                                                        } else {
                                                            nineFoul = 0;
                                                        }
                                                        int noRail;
                                                        if (BattleScreen.getRailCount() < minRails && !BattleScreen.isPushOut()
                                                                && potted == 0) {
                                                            noRail = 1;
                                                        } else {
                                                            noRail = 0;
                                                        }
                                                        // A clean shot with nothing potted ends the turn; at
                                                        // priority 2 the rack count and chain also reset. A
                                                        // clean pot keeps the turn and clears 524288, adding
                                                        // 8192 if ball 9 dropped. A push-out swaps flag 4096
                                                        // for 2048.
                                                        if (badContact == 0 && cuePotted == 0 && nineFoul == 0 && noRail == 0) {
                                                            if (!BattleScreen.isPushOut()) {
                                                                if (potted == 0) {
                                                                    BattleScreen.endTurn();
                                                                    if (BattleScreen.decodePriority(-1) == 2) {
                                                                        SceneNode.setRackCount(0, 1);
                                                                        BattleScreen.getCurrentSlot().resetChain();
                                                                    }
                                                                } else {
                                                                    if (ninePotted != 0) {
                                                                        shot.addFlags(8192);
                                                                    }
                                                                    shot.clearFlag(524288);
                                                                }
                                                            } else {
                                                                shot.clearFlag(4096);
                                                                shot.addFlags(2048);
                                                            }
                                                        } else {
                                                            // A foul sets 2048, ends the turn, and adds one flag
                                                            // per reason: 32768 bad contact, 131072 cue potted,
                                                            // 16384 no rail, 8192 ball 9.
                                                            shot.addFlags(2048);
                                                            BattleScreen.endTurn();
                                                            if (badContact != 0) {
                                                                shot.addFlags(32768);
                                                            }
                                                            if (cuePotted != 0) {
                                                                shot.addFlags(131072);
                                                            }
                                                            if (noRail != 0) {
                                                                shot.addFlags(16384);
                                                            }
                                                            if (ninePotted != 0) {
                                                                shot.addFlags(8192);
                                                            }
                                                        }
                                                        selectBall(0);
                                                        break;
                                                    }
                                                case 1:
                                                    {
                                                        EventNode shot = BattleScreen.getShotEvent();
                                                        // onTable is built from the bodies, so it reflects
                                                        // where the shot left the balls.
                                                        targetMask = BattleScreen.getFlags();
                                                        int potted = BattleScreen.getPottedMask();
                                                        int index = BattleScreen.ballCount - 1;
                                                        int onTable = 0;
                                                        for (; index > 0; index--) {
                                                            if ((BilliardsScene.bodies[index].flags & 0xe) == 0) {
                                                                onTable |= 1 << index;
                                                            }
                                                        }
                                                        int minRails = 1;
                                                        if (BattleScreen.hasFlag262144()) {
                                                            minRails = 4;
                                                        }
                                                        int pottedCount = BattleScreen.getPottedCount();
                                                        boolean badContact = BattleScreen.isBadFirstContact();
                                                        int cuePotted;
                                                        if (BattleScreen.findGroupWith(0, 0) == -1) {
                                                            cuePotted = 0;
                                                        } else {
                                                            cuePotted = 1;
                                                        }
                                                        int eightPotted;
                                                        if (BattleScreen.findGroupWith(0, 8) == -1) {
                                                            eightPotted = 0;
                                                        } else {
                                                            eightPotted = 1;
                                                        }
                                                        int eightFoul;
                                                        // Ball 8 potted is a foul if findGroupFrom(0, 8)
                                                        // finds a group, on a bad contact, or with the cue
                                                        // ball. Flag 65536 marks any pot of ball 8.
                                                        if (eightPotted != 0 && (BattleScreen.findGroupFrom(0, 8) != -1 || badContact
                                                                || cuePotted != 0)) {
                                                            eightFoul = 1;
                                                        } else {
                                                            eightFoul = 0;
                                                        }
                                                        int noRail;
                                                        if (BattleScreen.getRailCount() < minRails && potted == 0) {
                                                            noRail = 1;
                                                        } else {
                                                            noRail = 0;
                                                        }
                                                        if (eightPotted != 0) {
                                                            shot.addFlags(65536);
                                                        }
                                                        if (!badContact && cuePotted == 0 && eightFoul == 0 && noRail == 0) {
                                                            if (pottedCount > 0) {
                                                                if (!BattleScreen.hasFlag262144()) {
                                                                    // On an open table without flag 262144 and without
                                                                    // flag bit 0x1000000, a pot of low balls only (1 to
                                                                    // 7, mask 0xfe) sets state 2097152, and high balls
                                                                    // only (9 to 15, mask 0xfe00) sets 4194304, both
                                                                    // with flag 512. Example: potted 0x0006 gives
                                                                    // 2097152. A mix changes nothing.
                                                                    if (BattleScreen.isTableOpen(targetMask)
                                                                            && (BattleScreen.getFlags() & 0x1000000) == 0) {
                                                                        if ((potted & 0xfe) != 0 && (potted & 0xfe00) == 0) {
                                                                            shot.addFlags(512);
                                                                            BattleScreen.setState(2097152);
                                                                        } else if ((potted & 0xfe00) != 0
                                                                                && (potted & 0xfe) == 0) {
                                                                            shot.addFlags(512);
                                                                            BattleScreen.setState(4194304);
                                                                        }
                                                                    }
                                                                } else {
                                                                    shot.clearFlag(524288);
                                                                }
                                                            } else {
                                                                BattleScreen.endTurn();
                                                                if (BattleScreen.decodePriority(-1) == 2) {
                                                                    SceneNode.setRackCount(0, 1);
                                                                    BattleScreen.getCurrentSlot().resetChain();
                                                                }
                                                            }
                                                        } else {
                                                            shot.addFlags(2048);
                                                            BattleScreen.endTurn();
                                                            if (badContact) {
                                                                shot.addFlags(32768);
                                                            }
                                                            if (cuePotted != 0) {
                                                                shot.addFlags(131072);
                                                            }
                                                            // With flag 262144, a ball-8 foul without the cue
                                                            // ball clears 2048 and 524288 again.
                                                            if (eightFoul != 0 && BattleScreen.hasFlag262144() && cuePotted == 0) {
                                                                shot.clearFlag(2048);
                                                                shot.clearFlag(524288);
                                                            }
                                                            if (noRail != 0) {
                                                                shot.addFlags(16384);
                                                            }
                                                        }
                                                        selectBall(onTable);
                                                        break;
                                                    }
                                                case 2:
                                                    {
                                                        targetMask = BattleScreen.getFlags();
                                                        EventNode shot = BattleScreen.getShotEvent();
                                                        locked = BattleScreen.isMarked(-1);
                                                        int potted = BattleScreen.getPottedMask();
                                                        int index = BattleScreen.ballCount - 1;
                                                        int onTable = 0;
                                                        for (; index > 0; index--) {
                                                            if ((BilliardsScene.bodies[index].flags & 0xe) == 0) {
                                                                onTable |= 1 << index;
                                                            }
                                                        }
                                                        int minRails = 1;
                                                        // Own balls still on the table after the shot. Any
                                                        // of them makes a ball-8 pot a foul.
                                                        int ownOnTable = onTable & targetMask;
                                                        if (BattleScreen.hasFlag262144() || locked) {
                                                            minRails = 0;
                                                        }
                                                        int pottedCount = BattleScreen.getPottedCount();
                                                        int bonusCount = BattleScreen.getBonusCount();
                                                        int noRail;
                                                        if (BattleScreen.getRailCount() < minRails && potted == 0) {
                                                            noRail = 1;
                                                        } else {
                                                            noRail = 0;
                                                        }
                                                        int badContact;
                                                        // The scratch part applies even when locked, but the
                                                        // locked block below then drops badContact.
                                                        if (BattleScreen.isBadFirstContact() && !locked
                                                                || BattleScreen.isScratch()) {
                                                            badContact = 1;
                                                        } else {
                                                            badContact = 0;
                                                        }
                                                        int cuePotted;
                                                        if (BattleScreen.findGroupWith(0, 0) != -1) {
                                                            cuePotted = 1;
                                                        } else {
                                                            cuePotted = 0;
                                                        }
                                                        int eightPotted;
                                                        if (BattleScreen.findGroupWith(0, 8) == -1) {
                                                            eightPotted = 0;
                                                        } else {
                                                            eightPotted = 1;
                                                        }
                                                        int eightFoul;
                                                        if (eightPotted != 0 && (badContact != 0 || ownOnTable != 0
                                                                || cuePotted != 0)) {
                                                            eightFoul = 1;
                                                        } else {
                                                            eightFoul = 0;
                                                        }
                                                        // When locked, bad contact and missing rails are
                                                        // ignored, and bonus pots are counted as ordinary
                                                        // pots. Example: 0 pots and 2 bonus give pottedCount
                                                        // 2.
                                                        if (locked) {
                                                            badContact = 0;
                                                            noRail = 0;
                                                            if (bonusCount != 0) {
                                                                pottedCount += bonusCount;
                                                                bonusCount = 0;
                                                            }
                                                        }
                                                        if (eightPotted != 0) {
                                                            shot.addFlags(65536);
                                                        }
                                                        // Bonus pots with nothing potted fail the test and
                                                        // count as a foul. Example: bonusCount 1 and
                                                        // pottedCount 0 go to the foul branch.
                                                        if (badContact == 0 && cuePotted == 0 && eightFoul == 0 && noRail == 0
                                                                && (bonusCount <= 0 || pottedCount != 0)) {
                                                            if (pottedCount <= 0 && !locked) {
                                                                BattleScreen.endTurn();
                                                                if (BattleScreen.decodePriority(-1) == 2) {
                                                                    SceneNode.setRackCount(0, 1);
                                                                    BattleScreen.getCurrentSlot().resetChain();
                                                                }
                                                            } else if (!BattleScreen.hasFlag262144() && !locked
                                                                    && BattleScreen.isTableOpen(targetMask)
                                                                    && (BattleScreen.getFlags() & 0x1000000) == 0) {
                                                                if ((potted & 0xfe) != 0 && (potted & 0xfe00) == 0) {
                                                                    BattleScreen.setState(2097152);
                                                                    shot.addFlags(512);
                                                                } else if ((potted & 0xfe00) != 0 && (potted & 0xfe) == 0) {
                                                                    BattleScreen.setState(4194304);
                                                                    shot.addFlags(512);
                                                                }
                                                            }
                                                        } else {
                                                            shot.addFlags(2048);
                                                            BattleScreen.endTurn();
                                                            // In kind 2 every foul also resets the slot's chain.
                                                            // With flag 262144, a ball-8 foul resets the rack
                                                            // and clears 2048 and 524288.
                                                            BattleScreen.getCurrentSlot().resetChain();
                                                            if (badContact != 0) {
                                                                shot.addFlags(32768);
                                                            }
                                                            if (cuePotted != 0) {
                                                                shot.addFlags(131072);
                                                            }
                                                            if (eightFoul != 0 && BattleScreen.hasFlag262144()) {
                                                                BattleScreen.resetRack();
                                                                shot.clearFlag(2048);
                                                                shot.clearFlag(524288);
                                                            }
                                                            if (noRail != 0) {
                                                                shot.addFlags(16384);
                                                            }
                                                        }
                                                        selectBall(onTable);
                                                        if (locked) {
                                                            BattleScreen.resetRack();
                                                        }
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        } else {
                                            // Lag judging with an active unit. Flag 0x800 is set
                                            // unless the first 16384 event exists, the cue ball
                                            // stayed up and its group value is 3. A second such
                                            // event also sets it.
                                            EventNode shot = BattleScreen.getShotEvent();
                                            int found = BattleScreen.findEvent(0, 0, 16384);
                                            int cuePotted;
                                            if (BattleScreen.findGroupWith(0, 0) == -1) {
                                                cuePotted = 0;
                                            } else {
                                                cuePotted = 1;
                                            }
                                            if (found != -1 && cuePotted == 0) {
                                                if (BattleScreen.getGroupValue(found) != 3) {
                                                    shot.flags |= 0x800;
                                                }
                                            } else {
                                                shot.flags |= 0x800;
                                            }
                                            if (BattleScreen.findEvent(found + 1, 0, 16384) != -1) {
                                                shot.flags |= 0x800;
                                            }
                                            // Placement is the cue ball's distance from y =
                                            // -21680. Example: y -20000 gives 1680 and y -22000
                                            // gives 320.
                                            int offset = BilliardsScene.bodies[0].position.y + 21680;
                                            if (offset < 0) {
                                                offset = -offset;
                                            }
                                            BattleScreen.setPlacement(BattleScreen.getSelected(), offset);
                                        }
                                        BilliardsScene.setup(event);
                                    }
                                    // After judging and once the event no longer waits on 8192, it
                                    // proceeds and mode 5 replays the shot from the snapshots.
                                    if (!event.isWaiting(8192)) {
                                        event.proceed();
                                        setMode(5);
                                    }
                                }
                            } else if (!event.isDone() && !event.isWaiting(8192) && !event.isWaiting(256)) {
                                // While the shot half runs and no wait is pending, the sprites
                                // take the bodies' flags and positions, so the table shows the
                                // settled result.
                                for (int index = BattleScreen.ballCount - 1; index >= 0; index--) {
                                    BilliardsScene.sprites[index].flags = BilliardsScene.bodies[index].flags;
                                    BilliardsScene.sprites[index].position.x = BilliardsScene.bodies[index].position.x;
                                    BilliardsScene.sprites[index].position.y = BilliardsScene.bodies[index].position.y;
                                    BilliardsScene.sprites[index].position.z = BilliardsScene.bodies[index].position.z;
                                }
                                event.trigger();
                                // playPhase defaults to 2, the slot's shot count grows, and a
                                // human foul offers hint 6.
                                playPhase = 2;
                                int resultFlags = 0;
                                BattleScreen.getCurrentSlot().count++;
                                int aiControlled;
                                if (BattleScreen.getPlayer(BattleScreen.getSelected()).mistakes == 1) {
                                    aiControlled = 1;
                                } else {
                                    aiControlled = 0;
                                }
                                if (BattleScreen.isFoul() && aiControlled == 0 && !BattleScreen.hasNoUnits()) {
                                    tryIssue(6, BattleScreen.getRootNode(), 8192, false);
                                }
                                if (BattleScreen.isScratch()) {
                                    if (BattleScreen.decodeKind(-1) == 2) {
                                        playPhase = 0;
                                    } else {
                                        playPhase = 1;
                                    }
                                }
                                if (!BattleScreen.hasNoUnits()) {
                                    // With units, a foul under flag 262144 in kinds 1 and 2 sets
                                    // result 0x40000, plus 0x10000 for ball 8 in kind 1.
                                    // Otherwise, kinds 0 and 1 set playPhase 1, kind 2 without
                                    // scratch or ball 8 gives 2048, and ball 9 is respotted.
                                    if (BattleScreen.isFoul()) {
                                        if (BattleScreen.hasFlag262144() && BattleScreen.decodeKind(-1) != 0) {
                                            resultFlags = 0 | 0x40000;
                                            if (BattleScreen.isEightPotted() && BattleScreen.decodeKind(-1) == 1) {
                                                resultFlags |= 0x10000;
                                            }
                                        } else {
                                            if (BattleScreen.decodeKind(-1) != 2) {
                                                playPhase = 1;
                                            }
                                            if (!BattleScreen.isEightPotted() && BattleScreen.decodeKind(-1) == 2
                                                    && !BattleScreen.isScratch()) {
                                                resultFlags = 2048;
                                            }
                                            if (BattleScreen.isNinePotted()) {
                                                BattleScreen.respotBall(BilliardsScene.sprites[9]);
                                            }
                                        }
                                        // Foul message: 178 ball 8, 156 wrong ball first, 166 no
                                        // rail, checked in that order. Without a scratch and none
                                        // of them, and on a scratch, the message stays 163. Other
                                        // messages are formatted into string 155, while 163 is
                                        // shown directly.
                                        int textId = 163;
                                        if (!BattleScreen.isScratch()) {
                                            if (!BattleScreen.isEightPotted()) {
                                                if (!BattleScreen.isWrongBallFirst()) {
                                                    if (BattleScreen.isNoRail()) {
                                                        textId = 166;
                                                    }
                                                } else {
                                                    textId = 156;
                                                }
                                            } else {
                                                textId = 178;
                                            }
                                        }
                                        if (textId != 163) {
                                            showMenu(4, SceneNode.formatString(155, new int[]{textId}),
                                                    BattleScreen.getRootNode(), 8192, null);
                                        } else {
                                            showMenu(4, SceneNode.getStringChars(textId), BattleScreen.getRootNode(), 8192, null);
                                        }
                                        BilliardsScene.enableFastMode();
                                    } else {
                                        // Without a foul, ball 8 potted under flag 262144 in kind
                                        // 1 is respotted with result 0x40000. Control mode 0
                                        // records the slot's score as a high score.
                                        if (BattleScreen.hasFlag262144() && BattleScreen.decodeKind(-1) != 0
                                                && BattleScreen.isEightPotted() && BattleScreen.decodeKind(-1) != 2) {
                                            BattleScreen.respotBall(BilliardsScene.sprites[8]);
                                            resultFlags = 0 | 0x40000;
                                        }
                                        if (BattleScreen.getControlMode() == 0) {
                                            HighScores.recordScore(BattleScreen.getCurrentSlot().score);
                                        }
                                    }
                                    // The next turn's setup reads this value.
                                    event.setValue(2, resultFlags);
                                    if (BattleScreen.decodePriority(-1) == 0) {
                                        BattleScreen.recordShot(BilliardsScene.sprites, BattleScreen.getSelected(),
                                                BattleScreen.getShotPower(), BattleScreen.getShotSpin(), playPhase,
                                                BattleScreen.getShotEvent(), BattleScreen.getFlags());
                                    }
                                    BattleScreen.streak = 0;
                                } else if ((event.flags & 0x800) == 0) {
                                    // In the lag, the first pass clears the table and gives the
                                    // turn to the other side. The second pass declares the lower
                                    // score the winner. A tie goes to player 1.
                                    if (hasMoved) {
                                        if (BattleScreen.getScore(0) < BattleScreen.getScore(1)) {
                                            BattleScreen.declareWinner(0);
                                            if (BattleScreen.decodePriority(-1) != 1) {
                                                BattleScreen.duelCount++;
                                                if (BattleScreen.duelCount >= 10) {
                                                    MainCanvas.game.setMeterValue(13, 0);
                                                }
                                            }
                                        } else {
                                            BattleScreen.declareWinner(1);
                                        }
                                    } else {
                                        BilliardsScene.spareVector.set(BilliardsScene.sprites[0].position);
                                        BilliardsScene.spareVector.x = BilliardsScene.sizes[0] * 2 / 3;
                                        hasMoved = true;
                                        BattleScreen.endTurn();
                                        resetBalls();
                                    }
                                    // The lag score is checked at 2710 for meter 0, and only when
                                    // player 0 is selected outside priority 1.
                                    if (BattleScreen.getSelected() == 0 && BattleScreen.getScore(0) < 2710
                                            && BattleScreen.decodePriority(-1) != 1) {
                                        MainCanvas.game.setMeterValue(0, 0);
                                    }
                                } else {
                                    // Flag 0x800 makes the other player the lag winner. At
                                    // priorities other than 1, player 1 selected adds to
                                    // duelCount, and ten duels set meter 13.
                                    if (BattleScreen.decodePriority(-1) != 1 && BattleScreen.getSelected() == 1) {
                                        BattleScreen.duelCount++;
                                        if (BattleScreen.duelCount >= 10) {
                                            MainCanvas.game.setMeterValue(13, 0);
                                        }
                                    }
                                    BattleScreen.declareWinner(BattleScreen.getSelected() ^ 1);
                                }
                            }
                            if (event.isDone()) {
                                if (!event.isMarked(32)) {
                                    event.mark(32);
                                }
                                if (!event.isWaiting(8192)) {
                                    // Ends the turn by ball. Without a foul, flag 262144 in kind 2
                                    // with ball 8 links the selected player's result node, kind 1
                                    // respots ball 8, otherwise ball 8 sets the top index, and
                                    // ball 9 does too. A foul under 262144 respots ball 8. Any
                                    // other foul gives ball 8 to the opponent and respots ball 9.
                                    if (!BattleScreen.isFoul()) {
                                        if (BattleScreen.hasFlag262144()) {
                                            if (BattleScreen.decodeKind(-1) != 0 && BattleScreen.isEightPotted()) {
                                                if (BattleScreen.decodeKind(-1) == 2) {
                                                    BattleScreen.getHintNode().setNext(
                                                            BattleScreen.getResultNode(BattleScreen.getSelected()));
                                                } else {
                                                    BattleScreen.respotBall(BilliardsScene.sprites[8]);
                                                }
                                            }
                                        } else if (BattleScreen.isEightPotted()) {
                                            BattleScreen.setTopIndex(BattleScreen.getSelected());
                                        }
                                        if (BattleScreen.isNinePotted()) {
                                            BattleScreen.setTopIndex(BattleScreen.getSelected());
                                        }
                                    } else if (BattleScreen.hasFlag262144() && BattleScreen.decodeKind(-1) != 0) {
                                        if (BattleScreen.isEightPotted()) {
                                            BattleScreen.respotBall(BilliardsScene.sprites[8]);
                                        }
                                    } else {
                                        if (BattleScreen.isEightPotted()) {
                                            BattleScreen.setTopIndex(BattleScreen.getSelected() ^ 1);
                                        }
                                        if (BattleScreen.isNinePotted()) {
                                            BattleScreen.respotBall(BilliardsScene.sprites[9]);
                                        }
                                    }
                                    // Flag 262144 is cleared after the first judged shot of the
                                    // rack. The rack start adds it again.
                                    if (BattleScreen.hasFlag262144()) {
                                        BattleScreen.getShotEvent().clearFlag(262144);
                                    }
                                    if (BattleScreen.decodePriority(-1) == 3 && BattleScreen.isFoul()) {
                                        BattleScreen.getMatchNode().trigger();
                                    }
                                    // The turn closes in neutral mode 11 with placePiece(-1).
                                    setMode(11);
                                    BattleScreen.placePiece(-1);
                                }
                            }
                        }
                        break;
                    case 536870912:
                        if (!event.isWaiting(32768)) {
                            if (!event.isStarted()) {
                                if (!event.isMarked(32)) {
                                    // Rack start, once. Aim, pick and turn are reset, timeLeft
                                    // becomes 750, mode goes to 11 and the planner is set up.
                                    // playPhase is 0, or 2 at priority 2.
                                    exitRequested = false;
                                    if (BattleScreen.decodePriority(-1) != 2) {
                                        playPhase = 0;
                                    } else {
                                        playPhase = 2;
                                    }
                                    timeLeft = 750;
                                    BilliardsScene.setAngle(0);
                                    pickedIndex = 0;
                                    paused = false;
                                    aiActive = false;
                                    hiding = false;
                                    BattleScreen.resetTurn();
                                    setMode(11);
                                    ShotPlanner.setup(BattleScreen.ballCount, 6, BilliardsScene.corners,
                                            BilliardsScene.normals, BilliardsScene.sprites, 1000);
                                    event.mark(32);
                                }
                                // currentPlayer's turn event follows, and outside priority 2 the
                                // shot event gets flag 262144 for the rack's first shot.
                                if (!event.isWaiting(8192)) {
                                    event.setNext(BattleScreen.getTurnEvent(BattleScreen.currentPlayer));
                                    if (BattleScreen.decodePriority(-1) != 2) {
                                        BattleScreen.getShotEvent().addFlags(262144);
                                    }
                                    event.proceed();
                                }
                            }
                            if (event.isDone()) {
                                aiPending = false;
                                paused = false;
                                aiActive = false;
                                hiding = false;
                                SceneNode.hideSprites();
                                if (!event.isMarked(32)) {
                                    event.mark(32);
                                    // resolveShot runs once per rack. Without a match winner, menu
                                    // 8 follows. After the wait, a winner triggers the hint node
                                    // and the event is marked done.
                                    resolveShot();
                                    if (BattleScreen.getMatchWinner() == -1) {
                                        showMenu(8, null, event, 8192, null);
                                    }
                                }
                                if (!event.isWaiting(8192)) {
                                    if (BattleScreen.getMatchWinner() != -1) {
                                        BattleScreen.getHintNode().trigger();
                                    }
                                    event.markDone();
                                }
                            }
                        }
                        break;
                    case 1073741824:
                        if (!event.isWaiting(32768)) {
                            if (!event.isStarted()) {
                                // Match start. It resets the pick, aim, counts and HUD once, then
                                // clears the table for the lag and links the intro node.
                                if (!event.isMarked(8)) {
                                    event.mark(8);
                                    pickedIndex = 0;
                                    BilliardsScene.setAngle(0);
                                    paused = false;
                                    aiActive = false;
                                    hiding = false;
                                    BattleScreen.resetCounts();
                                    SceneNode.resetHud();
                                }
                                if (!event.isWaiting(8448)) {
                                    resetBalls();
                                    event.setNext(BattleScreen.getIntroNode());
                                    event.proceed();
                                }
                            } else if (!event.isDone()) {
                                // While the match-start event runs, the hint node is relinked
                                // every frame to the result node of the player after
                                // currentPlayer.
                                BattleScreen.getHintNode().setNext(BattleScreen.getResultNode(BattleScreen.currentPlayer ^ 1));
                            }
                            if (event.isDone()) {
                                if (!event.isMarked(16)) {
                                    event.mark(16);
                                    int winner = BattleScreen.getMatchWinner();
                                    // At priority 0 the done step resets both racks, player 1 and
                                    // the stages, flags the selected player's turn event with
                                    // 134217728, and records the state.
                                    if (BattleScreen.decodePriority(-1) == 0) {
                                        SceneNode.setRackCount(0, 1);
                                        SceneNode.setSlotWidth(0, 0);
                                        SceneNode.setRackCount(1, 1);
                                        SceneNode.setSlotWidth(1, 0);
                                        BattleScreen.getPlayer(1).clearAll();
                                        BattleScreen.resetProgress();
                                        BattleScreen.getPlayer(0).setStage(0);
                                        BattleScreen.getPlayer(1).setStage(0);
                                        BattleScreen.pressCounts[1] = 0;
                                        EventNode turn = BattleScreen.getTurnEvent(BattleScreen.getSelected());
                                        turn.addFlags(134217728);
                                        BattleScreen.recordShot(BilliardsScene.sprites, BattleScreen.currentPlayer ^ 1,
                                                BattleScreen.getShotPower(), BattleScreen.getShotSpin(), playPhase, turn,
                                                BattleScreen.getFlags());
                                    }
                                    // A winner with lives gets menu 23, a ladder reset and a save
                                    // at priority 0, or menu 9 at priority 1. Without lives, menu
                                    // 9 shows unless the match node has 0x200000.
                                    if (BattleScreen.getLives(winner) != 0) {
                                        if (BattleScreen.decodePriority(-1) == 0) {
                                            showMenu(23, null, event, 8192, null);
                                            BattleScreen.resetAll();
                                            SaveStore.saveState();
                                        } else if (BattleScreen.decodePriority(-1) == 1) {
                                            showMenu(9, null, event, 8192, null);
                                        }
                                    } else if ((BattleScreen.getMatchNode().flags & 0x200000) == 0) {
                                        showMenu(9, null, event, 8192, null);
                                    }
                                }
                                // The event finishes only when the wait is over and no child with
                                // id 6 remains. The match node is triggered at priority 1, or at
                                // priority 0 when player 1 won or the match node has 0x200000.
                                if (!event.isWaiting(8192) && findChildById(6) == null) {
                                    if (BattleScreen.decodePriority(-1) == 1
                                            || BattleScreen.decodePriority(-1) == 0 && (BattleScreen.getMatchWinner() == 1
                                                    || (BattleScreen.getMatchNode().flags & 0x200000) != 0)) {
                                        BattleScreen.getMatchNode().trigger();
                                    }
                                    event.markDone();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        super.updateHints(delta);
        // score popups rise and expire after 1500 ms
        for (int index = 0; index < popupCount; index++) {
            // Popups rise 2 z-units per ms, 3000 over their 1500 ms life. Example: delta 50 lowers
            // z by 100.
            scoreTable[index][2] += delta;
            popupPoints[index].z -= delta * 3000 / 1500;
            // An expired popup is removed by shifting every later row down one place, so the live
            // rows stay packed.
            if (scoreTable[index][2] >= 1500) {
                for (int next = index + 1; next < popupCount; next++) {
                    int prev = next - 1;
                    scoreTable[prev][0] = scoreTable[next][0];
                    scoreTable[prev][1] = scoreTable[next][1];
                    scoreTable[prev][2] = scoreTable[next][2];
                    popupPoints[prev].set(popupPoints[next]);
                    popupWidths[prev] = popupWidths[next];
                }
                popupCount--;
            }
        }
        if (isFocusable()) {
            // subState 1 settles the bodies to rest in a single frame, ignores any Throwable, and
            // moves on to judging (2). Modes 12 and 13 go on to the animation instead. Aim helpers
            // stop, and the secondary pocket becomes 8.
            switch (subState) {
                case 1:
                    if (0 == 0) {
                        try {
                            while (settle(BilliardsScene.bodies, BattleScreen.ballCount, false) != 0) {}
                        } catch (Throwable error) {}
                        subState = 2;
                    }
                    aiActive = false;
                    aiPending = false;
                    hiding = false;
                    if (1 != 0) {
                        if (mode == 12 || mode == 13) {
                            subState = 3;
                        }
                        setSecondaryPocketId(8);
                    }
                    break;
                case 3:
                    // runPhysics advances the animation by delta, and the branch runs once it
                    // returns true. Pending meter flags are reported first.
                    if (BilliardsScene.runPhysics(delta)) {
                        for (int index = 0; index < eventFlags.length; index++) {
                            if (eventFlags[index]) {
                                MainCanvas.game.setMeterValue(index, 0);
                                eventFlags[index] = false;
                            }
                        }
                        if (mode != 12) {
                            if (mode != 13) {
                                // Mode 10 waits until the shot event stops waiting on 256 before
                                // it finishes, keeping fast mode on meanwhile. Normal modes finish
                                // at once and update the meter outside kind 0.
                                if (mode == 10) {
                                    if (!BattleScreen.getShotEvent().isWaiting(256)) {
                                        BattleScreen.getShotEvent().clearTags(8192);
                                        subState = 4;
                                    }
                                    BilliardsScene.enableFastMode();
                                    break;
                                }
                                subState = 4;
                                BattleScreen.getShotEvent().clearTags(8192);
                                if (BattleScreen.decodeKind(-1) != 0) {
                                    SceneNode.updateMeter();
                                }
                                break;
                            }
                            // Mode 13 returns to the mode it came from and selects menu 14 of
                            // group 3. Mode 12 stays and selects menu 43 of group 2.
                            setMode(originalMode);
                            subState = 4;
                            MainCanvas.game.selectItem(3, 14, true);
                            BilliardsScene.enableFastMode();
                            break;
                        }
                        subState = 4;
                        MainCanvas.game.selectItem(2, 43, true);
                        BilliardsScene.enableFastMode();
                    }
                    break;
                default:
                    break;
            }
            // Under control mode 1, while aiming with flag 4 set, key 15 is simulated on the
            // global canvas. computeScore lets only that code through in this mode.
            if (BattleScreen.getControlMode() == 1 && (mode == 0 || mode == 1) && hasFlags(4)) {
                WCP2010.canvas.simulateKey(15);
            }
        }
        // Any MainCanvas mode other than -1 or 2 forces mode 8. Leaving 8 sets MainCanvas.mode
        // back to -1.
        if (MainCanvas.mode != -1 && mode != 8 && MainCanvas.mode != 2) {
            setMode(8);
        }
    }
}
