/*
 * A numeric display node that draws an integer digit by digit. When the value changes, it rolls
 * the old digits out and the new ones in over 500 ms. It can also count down once per second and
 * blink in one of three modes. loadStringTable must run before any constructor. adjustValue starts
 * a roll, updateHints advances it and commits it through setValue, and paintExtra draws both digit
 * arrays offset by the roll progress. Some fields, including isActive and rollDirection, are
 * static and so are shared by every counter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DigitCounter extends SceneNode
{
    /**
     * One-character buffer reused for every drawText call; it is static and shared by all
     * counters.
     */
    private static char widget[] = new char[1];
    /**
     * -1 while the pending change raises the value and 1 while it lowers it; paintExtra multiplies
     * the slide offset by this sign.
     */
    private static int rollDirection = -1;
    private static int widgetCharWidth;
    private static int widgetHeight;
    /**
     * Overwritten by each constructor for all counters; while false, adjustValue ignores every
     * change.
     */
    private static boolean isActive = true;
    private boolean blinking;
    private boolean counting;
    private int blinkMode;
    private int blinkLimit;
    private boolean rolling;
    private int blinkTime;
    private int effectCounter;
    private int tickTime;
    /**
     * chars1 holds the shown value and chars2 the target value, both least significant digit
     * first, with '#' in unused slots.
     */
    private char chars1[];
    private char chars2[];
    private int currentSlot;
    private int targetSlot;
    private int maxSlots;
    private int length1;
    private int length2;

    /**
     * Must run before construction, because the constructor sizes the node as widgetCharWidth
     * times the digit count.
     */
    public static final void loadStringTable()
    {
        widgetCharWidth = SceneNode.charWidthOf('0');
        widgetHeight = SceneNode.lineHeight;
    }

    public final int getBonus()
    {
        return 0;
    }

    public final boolean isInteractable()
    {
        return false;
    }

    public final int computeScore(int unused, int p2, boolean p3)
    {
        return 0;
    }

    public final int resolveFlag(int dx)
    {
        return 0;
    }

    public final void activateTarget()
    {
    }

    public final void paintOverlay(Graphics g)
    {
    }

    public final void deactivateChildren(boolean p0)
    {
    }

    public final void updateHints(int deltaMs)
    {
        // Count down one unit per second while running
        if(counting && !hasStateFlags(16384))
        {
            // Subtracting 1000 keeps the remainder: with 40 ms frames, tickTime reaches 1040 on
            // the 26th frame, so one tick fires and 40 ms carry over.
            tickTime += deltaMs;
            if(tickTime > 1000)
            {
                tickTime -= 1000;
                if(targetSlot > 0)
                    adjustValue(-1, true);
            }
            // currentSlot only reaches 0 once the last roll commits; for node number 1 the match
            // node is then marked done on every update while the value stays 0.
            if(currentSlot == 0)
            {
                switch(number)
                {
                case 1:
                    BattleScreen.getMatchNode().markDone();
                    break;
                }
            }
        }

        // Digit roll animation lasts 500 ms
        if(rolling)
            effectCounter += deltaMs;
        // After a commit effectCounter is 0, so this stays false until the next roll has run 500
        // ms.
        if(effectCounter >= 500)
        {
            effectCounter = 0;
            setValue(targetSlot);
        }

        // Modes 2 and 3 blink depending on the value compared to the threshold
        switch(blinkMode)
        {
        case 2:
            if(currentSlot <= blinkLimit)
                blinking = true;
            else
                blinking = false;
            break;
        case 3:
            if(currentSlot < blinkLimit)
                blinking = false;
            else
                blinking = true;
            break;
        default:
            break;
        }

        // Blink timer; mode 1 stops after the given duration
        if(blinking)
        {
            // Mode 1 blinks until this exceeds blinkLimit ms. The same timer drives the blink phase.
            blinkTime += deltaMs;
            if(blinkMode == 1 && blinkTime > blinkLimit)
                blinking = false;
        }
    }

    public DigitCounter(int id, int x, int y, int anchor, int digits, boolean alwExpired)
    {
        super(id, 12, x, y, widgetCharWidth * digits + 0, SceneNode.lineHeight, anchor);

        isActive = alwExpired;

        maxSlots = digits;
        chars1 = new char[maxSlots];
        chars2 = new char[maxSlots];

        for(int j = 0; j < maxSlots; j++)
        {
            chars1[j] = '#';
            chars2[j] = '#';
        }
        chars1[0] = '0';
        chars2[0] = '0';
        length1 = 1;
        length2 = 1;

        currentSlot = 0;
        targetSlot = 0;
        rolling = false;
    }

    /**
     * Shows a plain "0" with no roll pending; blink mode and counting are left as they were.
     */
    public final void reset()
    {
        int j;
        for(j = 0; j < maxSlots; j++)
        {
            chars1[j] = '#';
            chars2[j] = '#';
        }
        chars1[0] = '0';
        chars2[0] = '0';
        length1 = 1;
        length2 = 1;

        currentSlot = 0;
        targetSlot = 0;
        rolling = false;
    }

    /**
     * Commits a value and ends any roll, e.g. 507 with five slots gives '7','0','5','#','#' in
     * both arrays.
     */
    private void setValue(int value)
    {
        currentSlot = value;

        String rs = Integer.toString(currentSlot);
        int j;
        length1 = length2 = rs.length();

        // Digits are stored least significant first, '#' marks an empty slot
        for(j = 0; j < maxSlots; j++)
            if(j < length1)
            {
                chars1[j] = rs.charAt(length1 - 1 - j);
                chars2[j] = rs.charAt(length1 - 1 - j);
            } else
            {
                chars1[j] = '#';
                chars2[j] = '#';
            }
        targetSlot = currentSlot;
        rolling = false;
    }

    public final void adjustValue(int slotDiff, boolean isRelative)
    {
        // Absolute mode turns the target into a delta, e.g. targetSlot 100 and value 120 give
        // slotDiff 20, which rolls upward.
        if(!isRelative)
            slotDiff -= targetSlot;

        if(isActive)
        {
            // Finishing an unfinished roll first makes chars1 hold the previous target, so the new
            // roll starts from the last requested value.
            if(rolling)
                setValue(targetSlot);
            rollDirection = -1;
            if(slotDiff < 0)
                rollDirection = 1;

            targetSlot += slotDiff;
            String rs = Integer.toString(targetSlot);
            length2 = rs.length();

            int j;
            for(j = 0; j < maxSlots; j++)
                if(j < length2)
                    chars2[j] = rs.charAt(length2 - 1 - j);
                else
                    chars2[j] = '#';

            // Restarts the 500 ms timer that updateHints advances.
            effectCounter = 0;
            rolling = true;
        }
    }

    public final void onPrepare()
    {
    }

    public final void clearPending()
    {
    }

    public final void startCounting()
    {
        counting = true;
        setStateBit(8, false);
    }

    public final void onEnter()
    {
    }

    public final void onRemove()
    {
    }

    public final void setPendingState()
    {
    }

    public final void setMeterValue(int mode, int limit)
    {
        blinking = false;
        // Mode 1 blinks at once. Modes 2 and 3 are decided on each update, with limit as the
        // threshold.
        if(mode == 1)
            blinking = true;
        blinkMode = mode;
        blinkTime = 0;
        blinkLimit = limit;
    }

    public final void paintExtra(Graphics g, int x, int y, boolean flag)
    {
        // Draws enough positions for the longer of the two values, e.g. 99 going to 100 gives
        // lastDigit 2.
        int lastDigit = length1 - 1;
        boolean rightAligned = false;
        if(length2 > length1)
            lastDigit = length2 - 1;

        int hAlign = Graphics.LEFT;
        if((anchor & Graphics.RIGHT) != 0)
        {
            hAlign = Graphics.RIGHT;
            rightAligned = true;
        } else
        if((anchor & Graphics.HCENTER) != 0)
            hAlign = Graphics.RIGHT;

        // Slide distance grows linearly over the roll: with a 16-pixel line and effectCounter 250,
        // off is 8.
        int off = widgetHeight * effectCounter / 500;
        int color = 0;
        // blinkTime bit 0x100 flips every 256 ms, so during a blink the colour switches between 0
        // and 2 at that rate.
        if(blinking && (blinkTime & 0x100) != 0)
            color = 2;

        if(rightAligned)
        {
            // Right-aligned: position i sits i digit widths left of x, and both arrays use the
            // same index, so units line up with units.
            for(int i = 0; i <= lastDigit; i++)
            {
                boolean drawOld = true;
                boolean changed = false;
                boolean drawNew = true;
                if(i < 0)
                {
                    changed = true;
                    drawOld = false;
                } else
                if(i < 0)
                {
                    changed = true;
                    drawNew = false;
                } else
                if(chars1[i] != chars2[i])
                    changed = true;

                int xPos = x - widgetCharWidth * i - 0;
                int yPos;
                if(!changed)
                    yPos = y + (widgetHeight >> 1);
                else
                    yPos = y + (widgetHeight >> 1) + off * rollDirection;

                if(drawOld && chars1[i] != '#')
                {
                    widget[0] = chars1[i];
                    SceneNode.drawText(g, widget, widgetCharWidth, xPos, yPos, Graphics.VCENTER | hAlign, color);
                }
                if(drawNew && chars2[i] != '#' && changed)
                {
                    widget[0] = chars2[i];
                    SceneNode.drawText(g, widget, widgetCharWidth, xPos, yPos + widgetHeight * -rollDirection, Graphics.VCENTER | hAlign, color);
                }
            }
        } else
        {
            // Left-aligned: the leftmost column holds the most significant digit of each value.
            // For 99 to 100 at i 2, oldIndex 1 gives '9' and newIndex 2 gives '1'; at i 0,
            // oldIndex is -1, so only the new '0' rolls in.
            for(int i = lastDigit; i >= 0; i--)
            {
                int oldIndex = length1 - 1 + (i - lastDigit);
                int newIndex = length2 - 1 + (i - lastDigit);
                boolean drawNew = true;
                boolean changed = false;
                boolean drawOld = true;
                // A negative index clears drawOld or drawNew, and the short-circuit tests below
                // then skip reading the array at that index.
                if(oldIndex >= 0)
                {
                    if(newIndex >= 0)
                    {
                        if(chars1[oldIndex] != chars2[newIndex])
                            changed = true;
                    } else
                    {
                        drawNew = false;
                        changed = true;
                    }
                } else
                {
                    changed = true;
                    drawOld = false;
                }

                // Column i is drawn lastDigit minus i widths right of x.
                int xPos = x + widgetCharWidth * (lastDigit - i);
                int yPos;
                if(!changed)
                    yPos = y + (widgetHeight >> 1);
                else
                    yPos = y + (widgetHeight >> 1) + off * rollDirection;

                if(drawOld && chars1[oldIndex] != '#')
                {
                    widget[0] = chars1[oldIndex];
                    SceneNode.drawText(g, widget, widgetCharWidth, xPos, yPos, Graphics.VCENTER | hAlign, color);
                }
                if(drawNew && chars2[newIndex] != '#' && changed)
                {
                    widget[0] = chars2[newIndex];
                    SceneNode.drawText(g, widget, widgetCharWidth, xPos, yPos + widgetHeight * -rollDirection, Graphics.VCENTER | hAlign, color);
                }
            }
        }
    }
}
