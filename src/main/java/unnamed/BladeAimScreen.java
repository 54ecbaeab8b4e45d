/*
 * Lets the player move an aim offset (pointX, pointY) inside a disc with the direction keys and
 * turns it into three spin values by bilinear blending of FixedMath.sampleTable. All state is held
 * in static fields, so every instance shares it and it lasts until reset() clears it. computeScore
 * is the input entry point: it updates the offset or mode, clamps the offset to a radius that
 * depends on the level, recomputes spinX, spinY and spinSpeed from the table, and flags
 * MatchScreen for a refresh. paintExtra then draws the disc, a mode icon and the marker from the
 * same static offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Aim selector (node type 8). Moves an offset inside a disc with the
 * direction keys and blends a colour from FixedMath.sampleTable for it.
 *
 * Cell mapping:
 *   pointX [-768..767] -> bin [-3..+3] (7 columns), fraction frac=|offset|&0xff
 *   pointY [-768..767] -> bin [-3..+3] (7 rows),    fraction frac=|offset|&0xff
 *   mode                 -> depth layer (stride 49 per layer)
 */
public final class BladeAimScreen extends SceneNode {

    /**
     * Horizontal aim offset. computeScore keeps it within ±maxRadius and pulls it back inside the
     * disc when the other axis moves.
     */
    public static int pointX;
    /**
     * Vertical aim offset, positive upward on screen, with the same limits as pointX.
     */
    public static int pointY;
    /**
     * Depth layer of the sample table. computeScore only ever sets it to 0 or 6.
     */
    public static int mode;
    /**
     * spinX, spinY and spinSpeed are the blended first, second and third entries of the four table
     * cells around the aim. They change only when computeScore accepts an aim or mode change.
     */
    public static int spinX;
    public static int spinY;
    public static int spinSpeed;

    // Drawing geometry of the selector
    public static int markerTravel;      // screen scale of the drawn offset (offset * markerTravel / 768)
    public static int modeIconHeight;
    public static int modeIconWidth;
    public static int discSize;

    /**
     * The node is sized to hold the mode icon and the disc side by side, with 30 pixels added
     * across and 20 added to the taller of icon and disc. For example, an icon 24 wide and 40 high
     * beside a disc of 60 gives 114 x 80.
     */
    public BladeAimScreen(int w, int h) {
        super(2, 8, w, h, 0, 0, 3);
        int aimDiameter = (modeIconHeight > discSize ? modeIconHeight : discSize) + 20;
        height = aimDiameter;
        width = modeIconWidth + discSize + 30;
        this.modeFlags = 0x600F5D75;
        setImage(0x22100000, (MainCanvas.screenWidth >> 1) + (width >> 1));
        setStateBit(0x2000, true);
        setStateBit(0x10287, true);
    }
    
    public final boolean isInteractable() {
        return false;}
    public final boolean isQueued() {
        return true;
    }
    /**
     * key selects the action, amount scales each step and repeated marks a held key. The result is
     * 0x1000000, or 0x11000000 for keys 12, 10 and 14. Keys other than 0, 12 and 16-19 leave the
     * aim and spin values untouched.
     */
    public final int computeScore(final int key, final int amount, final boolean repeated) {
        int result = 0x1000000;
        boolean changed = false;
        // The radius limit is a percentage taken from the current slot's level and scaled to the
        // 768 offset range. For example, 50 gives 50*768/100 = 384.
        final int maxRadius = ScoreTracker.tableValue(BattleScreen.getCurrentSlot().level, 4) * 768 / 100;
        switch (key) {
            case 0: {
                if (!repeated) {
                    // The toggle is skipped when repeated is set; mode 6 selects depth layer 6, which
                    // starts at table index 6*49*4 = 1176.
                    if (mode != 0) {
                        mode = 0;
                    } else {
                        mode = 6;
                    }
                }
                changed = true;
                if (MatchScreen.aiActive) {
                    MatchScreen.dirty = true;
                    break;
                }
                break;
            }
            // Centres the aim and selects layer 0, then still recomputes the spin values from that
            // cell.
            case 12: {
                pointY = 0;
                pointX = 0;
                mode = 0;
                changed = true;
                result = 0x1000000 | 0x10000000;
                break;
            }
            // These keys only return the extended result and change no aim state.
            case 10:
            case 14: {
                result = (0x1000000 | 0x10000000);
                break;
            }
            // Each direction key clamps the moved axis to the radius first. It then corrects the
            // other axis if the point is still outside the disc.
            case 16: {
                // Unary minus binds before the shift, so each step moves the offset by (-amount)*8.
                pointX += -amount << 3;
                if (pointX < -maxRadius) {
                    pointX = -maxRadius;
                }
                // The shift applies to the whole sum. When the point leaves the limit, the other
                // axis is recomputed from maxRadius and the moved axis, keeping its sign, so the key's
                // axis wins.
                if (FixedMath.isqrt(pointX * pointX + pointY * pointY >> 8) > maxRadius) {
                    pointY = ((pointY < 0) ? -1 : 1) * FixedMath.isqrt(maxRadius * maxRadius - pointX * pointX >> 8);
                }
                changed = true;
                if (MatchScreen.aiActive) {
                    MatchScreen.dirty = true;
                    break;
                }
                break;
            }
            case 17: {
                // Unlike x, positive amount raises y; paintExtra draws y inverted, so it moves the
                // marker up.
                pointY += amount << 3;
                if (pointY > maxRadius) {
                    pointY = maxRadius;
                }
                if (FixedMath.isqrt(pointX * pointX + pointY * pointY >> 8) > maxRadius) {
                    pointX = ((pointX < 0) ? -1 : 1) * FixedMath.isqrt(maxRadius * maxRadius - pointY * pointY >> 8);
                }
                changed = true;
                if (MatchScreen.aiActive) {
                    MatchScreen.dirty = true;
                    break;
                }
                break;
            }
            case 18: {
                pointX += amount << 3;
                if (pointX > maxRadius) {
                    pointX = maxRadius;
                }
                if (FixedMath.isqrt(pointX * pointX + pointY * pointY >> 8) > maxRadius) {
                    pointY = ((pointY < 0) ? -1 : 1) * FixedMath.isqrt(maxRadius * maxRadius - pointX * pointX >> 8);
                }
                changed = true;
                if (MatchScreen.aiActive) {
                    MatchScreen.dirty = true;
                    break;
                }
                break;
            }
            case 19: {
                pointY += -amount << 3;
                if (pointY < -maxRadius) {
                    pointY = -maxRadius;
                }
                if (FixedMath.isqrt(pointX * pointX + pointY * pointY >> 8) > maxRadius) {
                    pointX = ((pointX < 0) ? -1 : 1) * FixedMath.isqrt(maxRadius * maxRadius - pointY * pointY >> 8);
                }
                changed = true;
                if (MatchScreen.aiActive) {
                    MatchScreen.dirty = true;
                    break;
                }
                break;
            }
        }
        // The offsets are limited to -767..767, which bins -2..+2 and their outer neighbours
        // cover.
        if (changed) {
            int offsetX5 = pointX;
            int offsetY4 = pointY;
            int offsetX6;
            if (offsetX5 < 768) {
                offsetX6 = ((offsetX5 > -768) ? offsetX5 : -767);
            } else {
                offsetX6 = 767;
            }
            int offsetY5;
            if (offsetY4 < 768) {
                offsetY5 = ((offsetY4 > -768) ? offsetY4 : -767);
            } else {
                offsetY5 = 767;
            }
            int frac;
            // frac is the distance past the bin boundary, measured away from zero. For example,
            // -300 gives 300 & 0xFF, so frac = 44, which is 300 - 256; -256 gives 0.
            if (offsetX6 >= 0) {
                frac = (offsetX6 & 0xFF);
            } else {
                frac = (-offsetX6 & 0xFF);
            }
            int frac2;
            if (offsetY5 < 0) {
                frac2 = (-offsetY5 & 0xFF);
            } else {
                frac2 = (offsetY5 & 0xFF);
            }
            // The bin is the offset divided by 256, truncated toward zero, and the second bin is
            // its neighbour away from zero, so frac always blends outward. For example, 300 gives
            // bin 1, neighbour 2 and frac 44; -300 gives -1, -2 and 44; 0 gives 0, 1 and 0.
            int bin0;
            if (offsetX6 < 0) {
                bin0 = -(-offsetX6 >> 8);
            } else {
                bin0 = (offsetX6 >> 8);
            }
            int bin0a;
            if (bin0 < 3) {
                bin0a = ((bin0 > -3) ? bin0 : -2);
            } else {
                bin0a = 2;
            }
            int bin0b;
            if (offsetX6 >= 0) {
                bin0b = bin0a + 1;
            } else {
                bin0b = bin0a - 1;
            }
            int bin1;
            if (offsetY5 < 0) {
                bin1 = -(-offsetY5 >> 8);
            } else {
                bin1 = (offsetY5 >> 8);
            }
            int bin1a;
            if (bin1 < 3) {
                bin1a = ((bin1 > -3) ? bin1 : -2);
            } else {
                bin1a = 2;
            }
            int bin1b;
            if (offsetY5 >= 0) {
                bin1b = bin1a + 1;
            } else {
                bin1b = bin1a - 1;
            }
            // Indices of the four neighbouring table cells (4 entries per cell)
            final int[] array = new int[4];
            // Each cell index is ((column + 3) + (row + 3) * 7 + mode * 49) * 4. For example,
            // pointX = 300, pointY = -300 and mode 0 give columns 1 and 2 and rows -1 and -2, so
            // the indices are 72, 76, 44 and 48, with frac = frac2 = 44.
            final int n5 = bin1a + 3;
            array[0] = (bin0a + 3 + n5 * 7 + mode * 49) * 4;
            array[1] = (bin0b + 3 + n5 * 7 + mode * 49) * 4;
            final int n6 = bin1b + 3;
            array[2] = (bin0a + 3 + n6 * 7 + mode * 49) * 4;
            array[3] = (bin0b + 3 + n6 * 7 + mode * 49) * 4;
            // Only the table reads can throw. If one does, spinX, spinY and spinSpeed all keep
            // their previous values, and the refresh flags below are still set.
            try {
                final int[] array2 = new int[8];
                final int[] array3 = new int[8];
                final int[] array4 = new int[8];
                for (int i = 0; i < 4; ++i) {
                    array2[i] = FixedMath.sampleTable[array[i]];
                    array3[i] = FixedMath.sampleTable[array[i] + 1];
                    array4[i] = FixedMath.sampleTable[array[i] + 2];
                }
                // Bilinear blend: first along x, then along y
                array2[5] = array2[0] + ((array2[1] - array2[0]) * frac >> 8);
                array3[5] = array3[0] + ((array3[1] - array3[0]) * frac >> 8);
                array4[5] = array4[0] + ((array4[1] - array4[0]) * frac >> 8);
                array2[6] = array2[2] + ((array2[3] - array2[2]) * frac >> 8);
                array3[6] = array3[2] + ((array3[3] - array3[2]) * frac >> 8);
                array4[6] = array4[2] + ((array4[3] - array4[2]) * frac >> 8);
                // frac2 weights the far row, so frac2 = 0 gives the near row exactly. For example,
                // a near value of 100, a far value of 200 and frac2 = 128 give 100 + (100*128 >>
                // 8) = 150.
                spinX = array2[5] + ((array2[6] - array2[5]) * frac2 >> 8);
                spinY = array3[5] + ((array3[6] - array3[5]) * frac2 >> 8);
                spinSpeed = array4[5] + ((array4[6] - array4[5]) * frac2 >> 8);
            } catch (Throwable t) {}
            // Every accepted change marks the match screen for a redraw and clears its pending AI
            // flag, after the spin values are updated.
            MatchScreen.needsRefresh = true;
            MatchScreen.aiPending = false;
        }
        return result;
    }
        
    public final int getBonus() {
        return 0;
    }
    public final void updateHints(final int n) {
    }
    /**
     * clearPending and onPrepare set the secondary pocket to -1, and activateTarget sets it to 9.
     */
    public final void clearPending() {
        this.setSecondaryPocketId(-1);
    }
    /**
     * Acquires this node's bit set, then asks the match screen to issue action 11 on the battle
     * root node.
     */
    public final void setPendingState() {
        this.acquireBits(0x40000605);
        GameField.matchScreen.tryIssue(11, BattleScreen.getRootNode(), 8192, false);
    }
    public final void onRemove() {
    }
    public final void onPrepare() {
        this.setSecondaryPocketId(-1);
    }
    public final void activateTarget() {
        this.setSecondaryPocketId(9);
    }
    public final void paintOverlay(final Graphics graphics) {
    }
    public final void deactivateChildren(final boolean b) {
    }
    public final void onEnter() {
    }
    public final int resolveFlag(int flag) {
        return flag;
    }
   /**
    * n and y are the draw origin. The disc sprite sits 10 pixels right of n, the mode icon 10
    * pixels left of it and half an icon height lower, and the marker's x starts from the disc's
    * centre.
    */
   public final void paintExtra(final Graphics graphics, final int n, final int y, final boolean b) {
        SceneNode.drawSprite(graphics, 0x40000000, n + 10, y, 6);
		// Mode 0 has its own icon and every non-zero mode shares the other, so mode 6 shows the
		// second icon.
		if (mode==0) {
			SceneNode.drawSprite(graphics, 0x40000009, n - 10, y+(modeIconHeight>>1), 40);
		} else {
			SceneNode.drawSprite(graphics, 0x4000000A, n - 10, y+(modeIconHeight>>1), 40);
		}
        // The offset is scaled to pixels by markerTravel/768, so an offset of 384 with markerTravel = 40 moves
        // the marker 20 pixels. Screen y grows downward, hence the minus.
        SceneNode.drawSprite(graphics, 0x40000002, n + 10 + (discSize >> 1)+pointX*markerTravel/768, y-pointY*markerTravel/768, 3);
    }

    /**
     * Zeroes the aim, the mode and the three spin outputs directly, without reading the table as
     * key 12 does.
     */
    public static final void reset() {
        mode = (pointY = (pointX = 0));
		spinX=0;
		spinY=0;
		spinSpeed=0;
    }
}
