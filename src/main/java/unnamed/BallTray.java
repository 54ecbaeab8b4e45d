/*
 * Draws a tray of balls and animates balls leaving it. Per-ball state lives in static arrays
 * indexed by ball number. markPocketed, clearBall and resetAll set that state, updateHints
 * advances it by the elapsed milliseconds, and paintExtra reads it to stack the visible balls
 * upward in clipped cells. setPendingState must run before the first update or paint, because it
 * sizes the node and sets maxOffset and ballSize. The timeLeft countdown, which resetAll restarts
 * at 1000, slides the whole stack from maxOffset to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BallTray extends SceneNode {

    private static int selectedBall;
    /**
     * pocketed marks a ball as shown. timers holds -1 when a ball is idle, or the milliseconds
     * since clearBall started its 1000 ms exit. offsets is how far, up to ballSize, the ball's
     * cell has closed.
     */
    private static boolean[] pocketed = new boolean[16];
    private static int[] timers = new int[16];
    private static int[] offsets = new int[16];
    private static int lastState = 6291456;
    private static int ballSize;
    private static int timeLeft;
    public static boolean animating;
    private int maxOffset;
    private int currentOffset;

    public final void deactivateChildren(boolean active) {
    }

    public final void paintOverlay(Graphics g) {
    }

    public final void onPrepare() {
    }

    public final void activateTarget() {
    }

    public final void onEnter() {
    }

    /**
     * The initial lastState matches none of the three values set here, so paintExtra adds no shift
     * until this runs. paintExtra reads lastState only when the kind decodes to 2, where it moves
     * the first sprite down by two, one or zero ballSizes.
     */
    public static final void setSelectedBall(int ball) {
        selectedBall = ball;
        if (!BattleScreen.isMarked(-1)) {
            if (!BattleScreen.isModeB(-1)) {
                lastState = 2097152;
            } else {
                lastState = 4194304;
            }
        } else {
            lastState = 8388608;
        }

    }

    public final int getBonus() {
        return 0;
    }

    public final int computeScore(int key, int step, boolean repeated) {
        return 0;
    }

    public final boolean isInteractable() {
        return true;
    }

    public final int resolveFlag(int flag) {
        return flag;
    }

    public BallTray(int x, int y, int w, int h, int anchor) {
        super(0, 8, x, y, w, h, anchor);
        this.setStateBit(66048, true);
    }

    public final void onRemove() {
    }

    public final void clearPending() {
    }

    public static void markPocketed(int ball) {
        pocketed[ball] = true;
        timers[ball] = -1;
        offsets[ball] = 0;
    }

    /**
     * Only a shown ball is changed. It leaves the shown set, but its timer starts at 0, so
     * paintExtra keeps drawing it for 1000 ms while its cell closes.
     */
    public static void clearBall(int ball) {
        if (pocketed[ball]) {
            timers[ball] = 0;
            pocketed[ball] = false;
            offsets[ball] = 0;
        }

    }

    public static void resetAll() {
        timeLeft = 1000;

        // Each ball is shown when its sprite's isFinished returns false, and every timer is
        // stopped.
        for (int ball = 0; ball < BattleScreen.ballCount; ++ball) {
            pocketed[ball] = !BilliardsScene.sprites[ball].isFinished();
            timers[ball] = -1;
            offsets[ball] = 0;
        }

    }

    public final void setPendingState() {
        for (int ball = 0; ball < BattleScreen.ballCount; ++ball) {
            offsets[ball] = 0;
            timers[ball] = -1;
        }

        if (BattleScreen.decodeKind(selectedBall) != 0) {
            super.width = SceneNode.getImageWidth(1073741830);
            super.height = SceneNode.getImageHeight(1073741830);
        } else {
            super.width = SceneNode.getImageWidth(1073741845);
            super.height = SceneNode.getImageHeight(1073741845);
        }

        maxOffset = -super.height;
        ballSize = SceneNode.getImageWidth(1073741840);
        // With a height of 80, maxOffset is -80, so a full timeLeft of 1000 starts the stack 80
        // pixels up.
        currentOffset = maxOffset * timeLeft / 1000;
        this.acquireBits(1081802944);
        this.setImage(571473920, super.width);
    }

    public final void updateHints(int elapsed) {
        animating = false;

        int ball;
        for (ball = BattleScreen.ballCount - 1; ball >= 0; --ball) {
            // animating ends up true only if some timer is still under 1000 after this step; a
            // timer that reaches 1000 returns to -1.
            if (timers[ball] != -1) {
                timers[ball] += elapsed;
                if (timers[ball] >= 1000) {
                    timers[ball] = -1;
                } else {
                    animating = true;
                }
            }
        }

        for (ball = BattleScreen.ballCount - 1; ball >= 0; --ball) {
            // In the second half of the exit the cell closes linearly: with ballSize 16 and a
            // timer of 750, the offset is 16 * 250 / 500 = 8.
            if (timers[ball] > 500) {
                offsets[ball] = ballSize * (timers[ball] - 500) / 500;
            }
        }

        timeLeft -= elapsed;
        if (timeLeft < 0) {
            timeLeft = 0;
        }

        // Because timeLeft is clamped at 0 first, currentOffset never passes 0; maxOffset -80 with
        // timeLeft 250 gives -20.
        currentOffset = maxOffset * timeLeft / 1000;
    }

    public final void paintExtra(Graphics g, int x, int y, boolean focused) {
        if (BattleScreen.decodeKind(selectedBall) != 0) {
            SceneNode.drawSprite(g, 1073741831, x, y, super.anchor);
        } else {
            SceneNode.drawSprite(g, 1073741846, x, y, super.anchor);
        }

        int highlightY = -1;
        int slotY = super.screenY + super.drawHeight + currentOffset - ((super.width >> 1) + (ballSize >> 1));
        int firstBall;
        // Index 0 is never drawn. For kinds 1 and 2, isModeB starts the range at 9 and isModeA
        // ends it at 7, and isMarked overrides both to draw only ball 8.
        if (BattleScreen.decodeKind(selectedBall) == 1 || BattleScreen.decodeKind(selectedBall) == 2) {
            if (BattleScreen.isModeB(selectedBall)) {
                firstBall = 9;
            } else {
                firstBall = 1;
            }
        } else {
            firstBall = 1;
        }

        int lastBall;
        if (BattleScreen.decodeKind(selectedBall) == 1 || BattleScreen.decodeKind(selectedBall) == 2) {
            if (BattleScreen.isModeA(selectedBall)) {
                lastBall = 7;
            } else {
                lastBall = BattleScreen.ballCount - 1;
            }
        } else {
            lastBall = BattleScreen.ballCount - 1;
        }

        if (BattleScreen.decodeKind(selectedBall) == 1 || BattleScreen.decodeKind(selectedBall) == 2) {
            if (BattleScreen.isMarked(selectedBall)) {
                firstBall = 8;
                lastBall = 8;
            }
        }

        // The sprite is drawn bottom-anchored (HCENTER|BOTTOM, 33) at spriteY while clipped to the
        // cell at slotY, so the distance between them decides which rows of the sprite show. For
        // kind 2, spriteY starts fifteen ballSizes down and moves up per drawn ball; otherwise it
        // moves down per ball visited.
        int spriteY = super.screenY + super.drawHeight + currentOffset - (super.width >> 1) + (ballSize >> 1) + 1 + (firstBall - 1) * ballSize;
        if (BattleScreen.decodeKind(selectedBall) == 2) {
            spriteY = super.screenY + super.drawHeight + currentOffset - (super.width >> 1) + (ballSize >> 1) + 1 + 15 * ballSize;
            if (lastState == 8388608) {
                spriteY += 2 * ballSize;
            } else if (lastState == 4194304) {
                spriteY += ballSize;
            }
        }

        for (int ball = firstBall; ball <= lastBall; ++ball) {
            // A ball that is neither shown nor animating is skipped, but for kinds other than 2
            // its sprite row is still stepped past.
            if (!pocketed[ball] && timers[ball] == -1) {
                if (BattleScreen.decodeKind(selectedBall) != 2) {
                    spriteY += ballSize;
                }
            } else {
                if (SceneNode.setClipRect(g, x + (super.width >> 1) - (ballSize >> 1), slotY, ballSize, ballSize)) {
                    // Past 500 ms into the exit this layer stops drawing; the focus ball's cell
                    // centre is recorded for the highlight.
                    if (timers[ball] <= 500) {
                        if (ball == MatchScreen.focusBall) {
                            highlightY = slotY + (ballSize >> 1);
                        }

                        SceneNode.drawSprite(g, 1073741840, x + (super.width >> 1), spriteY, 33);
                    }

                    // The focused ball blinks
                    if (ball != MatchScreen.focusBall || (System.currentTimeMillis() & 1024L) == 0L) {
                        SceneNode.drawSprite(g, 1073741843, x, spriteY, 33);
                    }
                }

                // Subtracting ballSize minus the offset lets the next cell move down over a
                // closing one until it fills the place completely.
                slotY -= ballSize - offsets[ball];
                if (BattleScreen.decodeKind(selectedBall) == 2) {
                    spriteY -= ballSize;
                }

                spriteY += offsets[ball];
            }
        }

        SceneNode.reapplyClip(g);
        if (BattleScreen.decodeKind(selectedBall) == 0) {
            SceneNode.drawSprite(g, 1073741845, x, y, super.anchor);
        } else {
            SceneNode.drawSprite(g, 1073741830, x, y, super.anchor);
        }

        if (highlightY != -1) {
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

            for (int frame = SceneNode.frameSpeed - 1; frame >= 0; --frame) {
                SceneNode.drawSprite(g, 1073741841, x + (super.width >> 1), highlightY, 3);
            }

            SceneNode.reapplyClip(g);
        }
    }
}
