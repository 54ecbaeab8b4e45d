/*
 * Root node of the game screen: it builds its children in stages and decides which child is on
 * top. setPendingState creates the two MenuItem panels and the first SplashScreen. isInteractable
 * is then polled, and its first call adds MatchScreen, three more SplashScreens and those panels,
 * so setPendingState must come first. Later calls step through font, image and FixedMath loading.
 * The state values of the children order them: 1 marks the active child and larger values rank
 * stacked ones, which selectItem, handleChildEvent and focusFirst rewrite.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameField extends SceneNode implements CommandListener {

    /**
     * These statics are shared with other classes; the getters below need setPendingState to have
     * created the panels.
     */
    public static MenuItem rightPanel;
    public static int mode = 1;
    public static boolean childrenBuilt;
    public static MatchScreen matchScreen;
    public static SplashScreen pocketA;
    public static SplashScreen pocketB;
    public static SplashScreen pocketC;
    public static SplashScreen pocketD;
    public static MenuItem leftPanel;

    public final void deactivateChildren(boolean active) {
    }

    public final void paintOverlay(Graphics g) {
    }

    public final void onAttach(SceneNode child) {
    }

    public final void paintExtra(Graphics g, int x, int y, boolean focused) {
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    public final void activateTarget() {
    }

    public final void onEnter() {
    }

    public final void clearPending() {
    }

    public final void onRemove() {
    }

    public final void handleChildEvent(SceneNode child) {
        SceneNode node;
        // When a kind-6 child drops to state 0, the first child of kind 6 and number 5, in child
        // order, is entered; this lets a queued popup continue.
        switch (child.kind) {
            case 6:
                if (child.state == 0) {
                    for (node = super.firstChild; node != null; node = node.nextSibling) {
                        if (node.kind == 6 && node.number == 5) {
                            break;
                        }
                    }

                    if (node != null) {
                        node.enterState(0);
                    }
                }
                break;
            case 10:
                // A closing kind-10 child drops to 0, and the sibling with the highest state
                // becomes active; with states 2 and 3 left, the one at 3 wins. If the winner is
                // numbered 3, the closing child is kept at state 2 instead.
                node = null;
                int highest = 0;
                child.state = 0;

                for (SceneNode sibling = super.firstChild; sibling != null; sibling = sibling.nextSibling) {
                    if (sibling.state > highest) {
                        node = sibling;
                        highest = sibling.state;
                    }
                }

                if (node != null) {
                    if (node.number == 3) {
                        child.state = 2;
                    }

                    super.activeIndex = node.index;
                    node.enterState(268435456);
                }
        }

    }

    public final void focusFirst() {
        SceneNode node;
        // node stays null when no child has state 1, which selects the else branch.
        for (node = super.firstChild; node != null; node = node.nextSibling) {
            if (node.state == 1) {
                break;
            }
        }

        if (node != null) {
            matchScreen.state = 2;
            node.leaveState(268435456);
        } else {
            matchScreen.enterState(268435456);
        }

    }

    public final void selectItem(int id, int option, boolean stacked) {
        // Only a kind-10 child with this number is handled. It is cast to SplashScreen for
        // openDialog, which also runs when the child was already open.
        SceneNode target = this.findByNumber(10, id);
        MainCanvas.resetKeys();
        if (target != null) {
            if (target.state == 0) {
                SceneNode active;
                for (active = super.firstChild; active != null; active = active.nextSibling) {
                    if (active.state == 1) {
                        break;
                    }
                }

                // maxState starts at 1, so a stacked target still gets at least 2.
                int maxState = 1;
                for (SceneNode node = super.firstChild; node != null; node = node.nextSibling) {
                    if (node.state > maxState) {
                        maxState = node.state;
                    }
                }

                // When not stacked, every child above state 1 moves up by one and the target takes
                // 2, below all others: states 1, 2, 3 become 1, 3, 4 with the target at 2. When
                // stacked, the target takes maxState + 1 on top, here 4.
                if (!stacked) {
                    if (maxState > 1) {
                        for (SceneNode node = super.firstChild; node != null; node = node.nextSibling) {
                            if (node.state > 1) {
                                if (stacked) {
                                    node.state = 0;
                                } else {
                                    ++node.state;
                                }
                            }
                        }
                    }

                    target.state = 2;
                } else {
                    target.state = maxState + 1;
                }

                // When stacked, the previous active child leaves. With no active child, the target
                // itself is entered, looked up again by the same number.
                if (active != null && stacked) {
                    active.leaveState(268435456);
                } else if (active == null) {
                    this.findByNumber(10, id).enterState(268435456);
                }

                // For id 3 the target takes a state above the previous active child, if there is
                // one, which keeps the target's old state. That child's own active children become
                // state 2.
                if (id == 3 && active != null) {
                    active.state = target.state;
                    ++target.state;

                    for (SceneNode child = active.firstChild; child != null; child = child.nextSibling) {
                        if (child.state == 1) {
                            child.state = 2;
                        }
                    }
                }
            }
            ((SplashScreen) this.findByNumber(10, id)).openDialog(option, 268435456, stacked);
        }

    }

    public final int resolveFlag(int flag) {
        return flag;
    }

    public final boolean isQueued() {
        return false;
    }

    public final void setMeterValue(int id, int event) {
        // Only event 1 for ids 6 to 9 does work, and only once per id, because markDone runs
        // before the popup is made. Control mode 1 lets through only id 13, and hasFlag262144
        // blocks every id.
        if (id >= 0) {
            if (BattleScreen.getControlMode() != 1 || id == 13) {
                if (!BattleScreen.hasFlag262144()) {
                    switch (event) {
                        case 0:
                        default:
                            break;
                        case 1:
                            if (!BattleScreen.isDone(id)) {
                                int nextCount = BattleScreen.count + 1;
                                if (id < 10 && id >= 6) {
                                    if (BattleScreen.isDone(id)) {
                                        return;
                                    }

                                    BattleScreen.markDone(id);
                                    this.setMeterValue(14 + (nextCount - 1), 0);
                                    // The argument grows by two per id: id 7 gives 47 + 14 = 61.
                                    int[] args = new int[]{47 + (id << 1)};
                                    char[] message = SceneNode.formatString(180, args);
                                    SceneNode popup = PopupMenu.create(5, super.width >> 1, super.height >> 1, super.width, super.height, super.width, super.height, message, args);
                                    SceneNode openPopup;
                                    // The search runs before addChild, so it cannot find the new
                                    // popup. If an older one exists, the new popup waits until
                                    // handleChildEvent case 6 enters it.
                                    for (openPopup = super.firstChild; openPopup != null; openPopup = openPopup.nextSibling) {
                                        if (openPopup.kind == 6 && openPopup.number == 5) {
                                            break;
                                        }
                                    }

                                    this.addChild(popup, false, false);
                                    if (openPopup == null) {
                                        popup.enterState(268435456);
                                    }
                                }
                            }
                    }
                }

            }
        }
    }

    public final boolean isInteractable() {
        // Each call does one step and returns false until everything is ready. After loading, true
        // needs resourcesFailed set and the FixedMath tables loaded; while resourcesFailed is
        // false, every call runs loadImages again.
        if (childrenBuilt) {
            if (SceneNode.isLoaded()) {
                if (!SceneNode.resourcesFailed) {
                    SceneNode.loadImages();
                    return false;
                } else if (!FixedMath.isLoaded()) {
                    FixedMath.loadTables();
                    return false;
                } else {
                    return true;
                }
            } else {
                return SceneNode.loadFontStep();
            }
        } else {
            // This runs once, guarded by childrenBuilt, and lowers loadProgress by one.
            matchScreen = new MatchScreen(super.offsetX, super.offsetY, super.width, super.height);
            matchScreen.setStateBit(512, true);
            this.addChild(matchScreen, true, false);
            matchScreen.setAeFlag(8192, true);
            matchScreen.requestTop();
            pocketB = new SplashScreen(2, super.offsetX, super.offsetY, super.width, super.height);
            pocketC = new SplashScreen(4, super.offsetX, super.offsetY, super.width, super.height);
            pocketD = new SplashScreen(3, super.offsetX, super.offsetY, super.width, super.height);
            this.addChild(pocketB, false, true);
            this.addChild(pocketC, false, true);
            this.addChild(pocketD, false, true);
            pocketB.setStateBit(512, true);
            pocketC.setStateBit(512, true);
            pocketC.modeFlags = 8192;
            pocketC.setStateBit(4, true);
            pocketD.setStateBit(512, true);
            this.addChild(leftPanel, false, false);
            this.addChild(rightPanel, false, false);
            childrenBuilt = true;
            --MainCanvas.loadProgress;
            return false;
        }
    }

    public final void setPendingState() {
        // The panels sit at the two bottom corners, each half the width minus 10 (anchors 36
        // BOTTOM|LEFT and 40 BOTTOM|RIGHT). Indicator -1 holds until updateHints sets real values.
        leftPanel = new MenuItem(0, 0, super.height, (super.width >> 1) - 10, 36);
        rightPanel = new MenuItem(1, super.width, super.height, (super.width >> 1) - 10, 40);
        leftPanel.setIndicator(-1);
        rightPanel.setIndicator(-1);
        pocketA = new SplashScreen(1, super.offsetX, super.offsetY, super.width, super.height);
        this.addChild(pocketA, false, true);
        super.drawnThisFrame = true;
        this.requestTop();
    }

    public final void updateHints(int elapsed) {
        FixedMath.tick();
        if (SceneNode.dirty) {
            // Both panel indices come from one combined value, and clearing dirty limits this to
            // once per change.
            int pockets = this.combineFlags(0);
            leftPanel.setIndicator(this.getSecondaryIndex(pockets));
            rightPanel.setIndicator(this.getPrimaryIndex(pockets));
            SceneNode.dirty = false;
        }

    }

    public final int computeScore(int key, int step, boolean repeated) {
        // Only an unrepeated key 13 while the right panel is number 6 opens SplashScreen 3 stacked
        // with option 14; other cases return 0.
        if (rightPanel.number == 6 && key == 13 && !repeated) {
            this.selectItem(3, 14, true);
            return 16777216;
        } else {
            return 0;
        }
    }

    public static void setState(int newMode) {
        mode = newMode;
    }

    public static final int getRightPanelType() {
        return rightPanel.number;
    }

    public final int getBonus() {
        return !SceneNode.isLoaded() ? 0 + SceneNode.ensureFontLoaded() : 0;
    }

    public static final int getMaxPanelWidth() {
        // Returns the larger of the two panel heights.
        return rightPanel.height <= leftPanel.height ? leftPanel.height : rightPanel.height;
    }

    public GameField(int x, int y, int w, int h) {
        super(-1, 1, x, y, w, h, 0);
        this.setStateBit(32772, true);
        super.modeFlags = 8192;
    }

    public static final int getLeftPanelType() {
        return leftPanel.number;
    }
}
