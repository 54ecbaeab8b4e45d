/*
 * Full-screen game canvas that turns key events into bit masks, times how long each key is held,
 * tracks loading progress, and paints the scene tree with optional debug text. keyPressed and
 * keyReleased set and clear bits in heldKeys and pressedKeys. update turns those bits into per-key
 * hold timers, passes them to the shared GameField through queryAction, and then ticks it. Nearly
 * all state is static, so the host MIDlet and other classes read and write the same fields.
 * showNotify and hideNotify resume or pause play, and a resume only reaches the game on the next
 * update call.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements CommandListener {
    /**
     * While false, update skips all input and game work and returns 1. sizeChanged sets it back to
     * true even when resizing throws.
     */
    public static boolean ready = true;
    public static WCP2010 midlet;
    public static GameField game;

    // keys currently held down
    public static int heldKeys;
    // keys pressed since the last update, cleared once processed
    public static int pressedKeys;

    /**
     * Set by scheduleInit. The next update consumes it by calling game.requestTop() once.
     */
    private static boolean pendingInit = false;

    /**
     * Hold duration per key bit, indexed by bit position. update only uses indices 0 to 20, and
     * each value is capped at 100.
     */
    private static int[] keyTimers;
    /**
     * Each key's timer from the previous update. A zero here marks the current frame as the first
     * frame of a press.
     */
    public static int[] prevKeyTimers;
    /**
     * Slot 3 accumulates elapsed time and is reset whenever any key timer is non-zero, so it
     * measures time since the last input.
     */
    public static int[] stats;

    /**
     * Steps shown on the loading bar. loadProgress counts up toward loadTotal, and both are reset
     * when the game reports state flag 8192.
     */
    public static int loadProgress = 0;
    public static int loadTotal = 0;

    private static final int[] cheatSequence;

    /**
     * Number of leading elements of cheatSequence matched so far by consecutive key presses.
     */
    private static int cheatIndex;
    public static int debugFlags;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    /**
     * Sliding window of the last five key codes, oldest first, used to match codes that follow a
     * '#' press.
     */
    private static int[] recentKeys;

    private static final int[][] cheatCodes;

    public static final int[][] messageTexts;
    public static final int[][] messageArgs;
    /**
     * Set by paint once the loading bar has been drawn. update waits for it before advancing any
     * removal work.
     */
    private static boolean barShown;
    
    public static int mode;
    public static int messageIndex;
    public static int messageSubIndex;
    public static boolean landscape;

    private static final int DEBUG_FPS = 2;
    private static final int DEBUG_MEMORY = 0x10;
    private static final int DEBUG_TIMING = 0x1000;

    public static final boolean isMidletActive() {
        return WCP2010.isDemoMode(midlet);
    }

    /**
     * Builds the text for the message selected by messageIndex and messageSubIndex. Index 15
     * formats with two arguments: a constant -6, then the sub-indexed value from messageArgs. For
     * any other index, a non-zero second entry in messageTexts means one sub-indexed argument is
     * formatted in, and a zero means the plain string is returned.
     */
    public static final char[] buildMessageString() {
        int[] args = new int[2];
        switch (messageIndex) {
            case 15:
                args[0] = -6;
                args[1] = messageArgs[messageIndex][messageSubIndex];
                return SceneNode.formatString(messageTexts[messageIndex][0], args);
            default:
                if (messageTexts[messageIndex][1] != 0) {
                    args[0] = messageArgs[messageIndex][messageSubIndex];
                    return SceneNode.formatString(messageTexts[messageIndex][0], args);
                }
                return SceneNode.getStringChars(messageTexts[messageIndex][0]);
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void commandAction(Command cmd, Displayable displayable) {
    }

    /**
     * The platform calls this on resize. Errors are printed rather than propagated, and ready is
     * restored on both paths.
     */
    public final void sizeChanged(int w, int h) {
        try {
            setSize(w, h);
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } finally {
                ready = true;
            }
            return;
        }

        ready = true;
    }

    /**
     * Losing visibility pauses the game and clears all key state.
     */
    public final void hideNotify() {
        pauseGame();
    }

    public final void showNotify() {
        scheduleInit();
    }

    /**
     * Only clears held bits. Pressed bits stay set until update consumes them, so a press and
     * release within one frame still produces one action. Key 15 also zeroes its timer
     * immediately.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case 48: // '0'
                heldKeys &= ~0x1;
                break;
            case 49: // '1'
                heldKeys &= ~0x2;
                break;
            case 50: // '2'
                heldKeys &= ~0x4;
                break;
            case 51: // '3'
                heldKeys &= ~0x8;
                break;
            case 52: // '4'
                heldKeys &= ~0x10;
                break;
            case 53: // '5'
                heldKeys &= ~0x20;
                break;
            case 54: // '6'
                heldKeys &= ~0x40;
                break;
            case 55: // '7'
                heldKeys &= ~0x80;
                break;
            case 56: // '8'
                heldKeys &= ~0x100;
                break;
            case 57: // '9'
                heldKeys &= ~0x200;
                break;
            case 9:
                heldKeys &= ~0x800;
                break;
            case 10:
            case 42: // '*'
                heldKeys &= ~0x400;
                break;
            case 35: // '#'
                heldKeys &= ~0x800;
                break;
            case 15:
                heldKeys &= ~0x8000;
                keyTimers[15] = 0;
                break;
            case -7:
            case 7:
                heldKeys &= ~0x2000;
                break;
            case -6:
            case 6:
                heldKeys &= ~0x1000;
                break;
            case -5:
                heldKeys &= ~0x4000;
                break;
            case -4:
                heldKeys &= ~0x40000;
                break;
            case -3:
                heldKeys &= ~0x10000;
                break;
            case -2:
                heldKeys &= ~0x80000;
                break;
            case -1:
                heldKeys &= ~0x20000;
                break;
            case 240:
                heldKeys &= ~0x100000;
                break;
            default:
                break;
        }

    }

    /**
     * Runs cheat matching first, then maps the key code to a bit set in both heldKeys and
     * pressedKeys.
     */
    public final void keyPressed(int keyCode) {
        cheatCheck: {
            // On a mismatch the index drops to 0 without rechecking this key against the first
            // element. Completing the full sequence sets BattleScreen.cheatEntered and restarts
            // matching.
            if (keyCode == cheatSequence[cheatIndex]) {
                ++cheatIndex;
                if (cheatIndex == cheatSequence.length) {
                    BattleScreen.cheatEntered = true;
                    cheatIndex = 0;
                }

                // While more than one key of the sequence has matched, the '#' code scan is
                // skipped for this key.
                if (cheatIndex > 1) {
                    break cheatCheck;
                }
            } else {
                cheatIndex = 0;
            }

            // Shifts the window left by one and appends the new key, so recentKeys always holds
            // the last five codes.
            int[] shifted = new int[5];
            System.arraycopy(recentKeys, 1, shifted, 0, 4);
            System.arraycopy(shifted, 0, recentKeys, 0, 4);
            recentKeys[4] = keyCode;
            // codes are entered after '#'
            if (recentKeys[0] == 35) {
                int found = -1;
                boolean matched = false;
                int code = 0;

                // Compares the four keys after '#' with each row of cheatCodes in order. A
                // mismatch moves on to the next row, and a full match on all four stops the search
                // with found set to that row.
                while (!matched && code < cheatCodes.length) {
                    int k = 0;

                    while (k < 4) {
                        if (recentKeys[k + 1] == cheatCodes[code][k]) {
                            if (k != 3) {
                                ++k;
                                continue;
                            }

                            found = code;
                            matched = true;
                            break;
                        }

                        ++code;
                        break;
                    }
                }

                if (found != -1) {
                    // Only rows 0, 1, 4 and 12 have an effect: a state save, or toggling one debug
                    // overlay bit that paint checks.
                    switch (found) {
                        case 0:
                            SaveStore.writeState();
                            break;
                        case 1:
                            debugFlags ^= DEBUG_FPS;
                            break;
                        case 4:
                            debugFlags ^= DEBUG_MEMORY;
                            break;
                        case 12:
                            debugFlags ^= DEBUG_TIMING;
                    }
                }
            }
        }

        switch (keyCode) {
            case 48: // '0'
                heldKeys |= 0x1;
                pressedKeys |= 0x1;
                break;
            case 49: // '1'
                heldKeys |= 0x2;
                pressedKeys |= 0x2;
                break;
            case 50: // '2'
                heldKeys |= 0x4;
                pressedKeys |= 0x4;
                break;
            case 51: // '3'
                heldKeys |= 0x8;
                pressedKeys |= 0x8;
                break;
            case 52: // '4'
                heldKeys |= 0x10;
                pressedKeys |= 0x10;
                break;
            case 53: // '5'
                heldKeys |= 0x20;
                pressedKeys |= 0x20;
                break;
            case 54: // '6'
                heldKeys |= 0x40;
                pressedKeys |= 0x40;
                break;
            case 55: // '7'
                heldKeys |= 0x80;
                pressedKeys |= 0x80;
                break;
            case 56: // '8'
                heldKeys |= 0x100;
                pressedKeys |= 0x100;
                break;
            case 57: // '9'
                heldKeys |= 0x200;
                pressedKeys |= 0x200;
                break;
            case 42: // '*'
                heldKeys |= 0x400;
                pressedKeys |= 0x400;
                break;
            case 35: // '#'
                heldKeys |= 0x800;
                pressedKeys |= 0x800;
                break;
            case -5:
                heldKeys |= 0x4000;
                pressedKeys |= 0x4000;
                break;
            case -4:
                heldKeys |= 0x40000;
                pressedKeys |= 0x40000;
                break;
            case -3:
                heldKeys |= 0x10000;
                pressedKeys |= 0x10000;
                break;
            case -6:
            case 6:
                heldKeys |= 0x1000;
                pressedKeys |= 0x1000;
                break;
            case -2:
                heldKeys |= 0x80000;
                pressedKeys |= 0x80000;
                break;
            case -1:
                heldKeys |= 0x20000;
                pressedKeys |= 0x20000;
                break;
            case -7:
            case 7:
                heldKeys |= 0x2000;
                pressedKeys |= 0x2000;
                break;
            case 15:
                heldKeys |= 0x8000;
                pressedKeys |= 0x8000;
                break;
            case 240:
                heldKeys |= 0x100000;
                pressedKeys |= 0x100000;
                break;
        }

    }

    /**
     * When suppressKeyEvents is true, GameCanvas stops delivering game-action keys to keyPressed
     * and keyReleased. Full-screen mode hides the soft-key title area.
     */
    public MainCanvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
        this.setFullScreenMode(true);
    }

    public MainCanvas(boolean suppressKeyEvents, WCP2010 midlet) {
        this(suppressKeyEvents);
        MainCanvas.midlet = midlet;
    }

    /**
     * Runs after every resize. Wider-than-tall dimensions pause the game and schedule a restart,
     * and portrait dimensions do nothing.
     */
    public static final void updateOrientation() {
        landscape = screenWidth > screenHeight;

        if (landscape) {
            pauseGame();
            scheduleInit();
        }

    }

    /**
     * Clears both bit masks and both timer arrays, so no key counts as held or newly pressed on
     * the next update.
     */
    public static final void resetKeys() {
        pressedKeys = 0;
        heldKeys = 0;

        for (int i = 0; i < keyTimers.length; ++i) {
            keyTimers[i] = 0;
            prevKeyTimers[i] = 0;
        }

    }

    /**
     * Called once per frame with the elapsed time. It returns 1 when the canvas is not ready and 2
     * otherwise.
     */
    public final int update(int delta) {
        int step;
        if (pendingInit) {
            game.requestTop();
            pendingInit = false;
        }

        if (ready) {
            stats[3] += delta;
            // The timer increment is 5% of delta, with a minimum of 1. For delta 50, step is 2, so
            // a held key reaches the 100 cap after 50 frames. For delta 10, 50/100 truncates to 0
            // and is raised to 1.
            step = delta * 5 / 100;
            if (step < 1) {
                step = 1;
            }

            int key;
            for (key = 20; key >= 0; --key) {
                prevKeyTimers[key] = keyTimers[key];
                // A key counts while it is held or was pressed since the last frame. Its pressed
                // bit is consumed here, and a key that is neither gets its timer reset to 0.
                if (((pressedKeys | heldKeys) & 1 << key) != 0) {
                    keyTimers[key] += step;
                    pressedKeys &= ~(1 << key);
                } else {
                    keyTimers[key] = 0;
                }
            }

            for (key = 20; key >= 0; --key) {
                if (keyTimers[key] != 0) {
                    if (keyTimers[key] > 100) {
                        keyTimers[key] = 100;
                    }

                    stats[3] = 0;
                    // The last queryAction argument is false on the first frame of a press and
                    // true on frames that repeat a hold.
                    if (prevKeyTimers[key] == 0) {
                        game.queryAction(key, keyTimers[key], false);
                    } else {
                        game.queryAction(key, keyTimers[key], true);
                    }
                }
            }

            // On flag 8192 the total pending work is re-read and progress restarts. barShown is
            // cleared only when there is work, which makes update wait for paint to draw the bar.
            if (game.hasStateFlags(8192)) {
                loadTotal = game.sumPendingValues();
                if (loadTotal > 0) {
                    barShown = false;
                }

                loadProgress = 0;
            }

            if (game.isAnimating()) {
                long start = System.currentTimeMillis();
                // Returns early until paint has drawn the bar at least once, so the user sees it
                // before any removal work starts.
                if (!barShown) {
                    return 2;
                }

                // While removal is unfinished, each frame advances progress by one, up to
                // loadTotal. Time spent on a finished removal is added to the MIDlet's frame time.
                if (!game.finishRemoval()) {
                    if (loadProgress < loadTotal) {
                        ++loadProgress;
                        return 2;
                    }

                    return 2;
                }

                WCP2010.lastFrameTime += System.currentTimeMillis() - start;
            }

            if (!game.isAnimating()) {
                game.tick(delta);
            }

            // Image reloads are timed by SceneNode, and their cost is added to the frame time.
            if (SceneNode.hasDirtyImages()) {
                WCP2010.lastFrameTime += SceneNode.reloadDirtyImages();
            }

            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Stores the new size and derives the dependent values. For 240x320, the centre is (120,160)
     * and the fade offset is 45. The game root and its first child are resized to match, then
     * orientation is rechecked.
     */
    private static void setSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        SplashScreen.fadeOffset = screenHeight / 7;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        if (game != null) {
            game.width = w;
            game.height = h;
            if (game.firstChild != null) {
                game.firstChild.width = w;
                game.firstChild.height = h;
            }
        }

        updateOrientation();
    }

    /**
     * Draws the scene, then the loading bar while the game is animating, and then the debug lines.
     * With no game yet, it fills the screen instead.
     */
    public final void paint(Graphics g) {
        SceneNode.setupClip(g, screenWidth, screenHeight);
        if (game != null) {
            game.paint(g, 0, 0, screenWidth, screenHeight, false);

            if (game.isAnimating()) {
                // progress bar near the bottom of the screen
                int width = screenWidth;
                int height = screenHeight;
                // The bar spans from 10% to 90% of the width, starts at 95% of the height and is
                // 4% tall. At 240x320 that gives x from 24 to 216 and y from 304 to 316.
                int left = width / 10;
                int top = height * 95 / 100;
                int bottom = top + height * 4 / 100;
                int right = width - left;
                SceneNode.pushClip(g, left, top, right, bottom);

                g.setColor(811858);
                g.fillRect(left, top, right - left, bottom - top);
                // The fill is scaled to the inner width of the frame, which is 2 pixels narrower.
                // At 240 wide with progress 5 of 10, it is 5*190/10 = 95 pixels.
                int barWidth = loadProgress * (right - left - 2) / loadTotal;
                g.setColor(10168874);
                g.fillRect(left + 1, top + 1, barWidth, bottom - (top + 2));
                SceneNode.popClip(g);
                barShown = true;
            }
        } else {
            g.setColor(16777215);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }

        if (false) {
            g.setColor(16777215);
            g.drawLine(0, 0, 0, screenHeight);
            g.drawLine(0, 0, screenWidth, 0);
        }

        // Debug lines start one line height down at x = 5, and each enabled line moves the next
        // one down by a line height.
        int textY = SceneNode.lineHeight;
        if ((debugFlags & DEBUG_FPS) != 0) {
            SceneNode.drawText(g, Integer.toString(WCP2010.fps).toCharArray(), -1, 5, textY, 20, 0);
            textY += SceneNode.lineHeight;
        }

        if ((debugFlags & DEBUG_MEMORY) != 0) {
            SceneNode.drawText(g, Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray(), -1, 5, textY,
                    20, 0);
            textY += SceneNode.lineHeight;
        }

        if ((debugFlags & DEBUG_TIMING) != 0) {
            SceneNode.drawText(g, Integer.toString(BattleScreen.getCurrentSlot().getAverage()).toCharArray(), -1, 5,
                    textY, 20, 0);
            textY += SceneNode.lineHeight;
        }

        // In mode 13 this also shows BilliardsScene.noneIndex and, when it is not -1, the x and y
        // position of that sprite.
        if (mode == 13) {
            SceneNode.drawText(g, (new StringBuffer()).append("").append(Integer.toString(BilliardsScene.noneIndex))
                    .toString().toCharArray(), -1, 5, textY, 20, 0);
            textY += SceneNode.lineHeight;
            if (BilliardsScene.noneIndex != -1) {
                SceneNode.drawText(g,
                        (new StringBuffer()).append("").append(Integer.toString(BilliardsScene.sprites[BilliardsScene.noneIndex].position.x))
                                .toString().toCharArray(), -1, 5, textY, 20, 0);
                textY += SceneNode.lineHeight;
                SceneNode.drawText(g,
                        (new StringBuffer()).append("").append(Integer.toString(BilliardsScene.sprites[BilliardsScene.noneIndex].position.y))
                                .toString().toCharArray(), -1, 5, textY, 20, 0);
            }
        }

    }

    /**
     * Sets the MIDlet state to 2 only if input is enabled. The game itself is only brought back to
     * the top on the next update.
     */
    private static void scheduleInit() {
        if (WCP2010.inputEnabled) {
            WCP2010.state = 2;
        }

        pendingInit = true;
    }

    /**
     * Any exception while pausing is swallowed, so hideNotify never throws.
     */
    private static void pauseGame() {
        try {
            resetKeys();
            WCP2010.state = 3;
            SceneNode.stopAllSounds();
            if (game != null && GameField.mode == 0 && 0 == 0) {
                // The simulated key leaves its pressed bit set after release, so the next update
                // delivers exactly one action for it.
                WCP2010.canvas.simulateKey(-7);
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Sizes the canvas to its current dimensions and clears every stats entry. The GameField is
     * created and put in state 0 only if none exists, so a repeat call keeps the running game.
     */
    public final void initGame() {
        this.setSize(this.getWidth(), this.getHeight());
        int i;
        if (-1 >= 0 && -1 < stats.length) {
            stats[-1] = 0;
        } else {
            for (i = 0; i < stats.length; ++i) {
                stats[i] = 0;
            }
        }

        MenuEntry.setHost(this);
        if (game == null) {
            game = new GameField(0, 0, screenWidth, screenHeight);
            game.enterState(0);
        }

    }

    /**
     * Detaches the scene and drops the reference. paint then shows a plain fill and the accessors
     * return null.
     */
    public static final void disposeGame() {
        if (game != null) {
            game.detach();
            game = null;
        }

    }

    /**
     * serviceRepaints blocks until the queued repaint has been painted, so the frame is on screen
     * when this returns.
     */
    public final void refresh() {
        this.repaint();
        this.serviceRepaints();
    }

    // Reads a length-prefixed int array from a string; chars above 127 encode negative values.
    public static int[] decodeInts(int offset, String counterString) {
        int count = counterString.charAt(offset++);
        int[] result = new int[count];

        for (int idx = 0; idx < count; ++idx) {
            int value = counterString.charAt(offset++);
            if (value > 127) {
                value = 127 - value;
            }

            result[idx] = value;
        }

        return result;
    }

    public final void showDisplay(WCP2010 midlet) {
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Produces a press followed by a release. heldKeys ends up unchanged, but the pressed bit
     * stays set for the next update.
     */
    public final void simulateKey(int keyCode) {
        this.keyPressed(keyCode);
        this.keyReleased(keyCode);
    }

    /**
     * Returns true when the platform needs the MIDlet to exit before it can handle the request.
     */
    public static final boolean openUrl(WCP2010 midlet) throws ConnectionNotFoundException {
        return midlet.platformRequest(WCP2010.catalogUrl);
    }

    public static final GameField getWorld() {
        return game;
    }

    static {
        // There are 24 timer slots, although update only reads and writes the first 21.
        keyTimers = new int[24];
        prevKeyTimers = new int[24];
        stats = new int[11];
        cheatSequence = new int[]{55, 51, 57, 49, 55, 51, 57, 49, 48, 48, 48, 48};
        cheatIndex = 0;
        debugFlags = 0;
        recentKeys = new int[5];
        cheatCodes = new int[][]{{57, 57, 48, 48}, {57, 57, 48, 49}, {57, 57, 48, 50}, {57, 57, 48, 51}, {57, 57, 48, 52}, {57, 57, 48, 53}, {57, 57, 48, 54}, {57, 57, 48, 55}, {57, 57, 48, 56}, {57, 57, 48, 57}, {57, 57, 49, 48}, {57, 57, 49, 49}, {57, 57, 49, 50}};
        messageTexts = new int[][]{   };
        messageArgs = new int[][]{   };
        mode = -1;
        messageIndex = 0;
        messageSubIndex = 0;
        landscape = false;
        barShown = false;
    }
}
