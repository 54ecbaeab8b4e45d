/*
 * A vertical power gauge node. Keys 17 and 19 raise or lower GameState.power within 16 to 1500 and
 * mark a redraw when auto-fire is on. Painting clips a fill image to the power share under a frame
 * image. Key 12 returns an extra result bit unless netState is 2, and key 14 (15 counts as 14) on
 * a fresh press ends the turn through the battle side state. The high index is set to 4 on
 * activation only while there are no blocks and netState is not 2, and reset to -1 on update and
 * clearPending.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class VolumeSlider extends SceneNode {

    /**
     * Size given to every gauge by its constructor; baseHeight keeps the int default 0 unless set
     * elsewhere.
     */
    public static int baseWidth = 16;
    public static int baseHeight;

    public VolumeSlider(int x, int y)
    {
        super(1, 8, x, y, 0, 0, 10);
        height = baseHeight;
        width = baseWidth;
        kindFlags = 0x700AD524;
        // Layout bits with an anchor of twice the width; the timer starts full at 500.
        setFlagsWithMask(0x2A000000, width * 2);
        maxTimer = 500;
        timer = maxTimer;
        setAdFlag(0x10287, true);
    }

    public final int resolveFlag(int flag)
    {
        return flag;
    }

    public final boolean isVisible()
    {
        return true;
    }

    public final void onEnter()
    {
    }

    public final void clearPending()
    {
        setIndexHigh(-1);
    }

    public final void deactivateChildren(boolean force)
    {
    }

    public final void onPaint(Graphics g)
    {
    }

    public final void onTimerTick(int tick)
    {
    }

    /**
     * Always false, unlike MenuPanel, which always reports ready.
     */
    public final boolean isReady()
    {
        return false;
    }

    public final int getPendingTime()
    {
        return 0;
    }

    public final void onUpdate()
    {
        setIndexHigh(-1);
    }

    public final void onExit()
    {
    }

    public final void activateChild()
    {
        if(BattleState.getBlockCount() == 0 && GameState.netState != 2)
            setIndexHigh(4);
    }

    public final void setActive()
    {
        if(BattleState.getBlockCount() == 0 && GameState.netState != 2)
            setIndexHigh(4);
        acquireSlot(0x40000022);
    }

    public final void onPaintChild(Graphics g, int posX, int posY, boolean selected)
    {
        // the fill image is clipped to the share of the current power (maximum 1500)
        int fillHeight = (GameState.power * SceneNode.getImageHeight(0x40000005)) / 1500;
        // The clip is bottom-aligned to the fill image centred on the node, so the fill rises from
        // its bottom edge, e.g. power 750 with a 60-pixel image shows the lower 30 pixels. The
        // frame is drawn after the clip is popped, so it is not cut.
        g.setClip(screenX, screenY + (height >> 1) + (SceneNode.getImageHeight(0x40000005) >> 1) - fillHeight, width, fillHeight);
        SceneNode.drawFrameImage(g, 0x40000005, posX, posY, anchor);
        SceneNode.popClip(g);
        SceneNode.drawFrameImage(g, 0x40000001, posX, posY, anchor);
    }

    public final int queryTarget(int key, int step, boolean held)
    {
        // In stage 1, key 10 resets the panel and then still goes through the key handling below.
        switch(GameState.stage)
        {
        case 1: // '\001'
            switch(key)
            {
            case 10: // '\n'
                GameState.panel.reset();
                break;
            }
            break;
        }
        int result = 0x1000000;
        if(key == 15)
            key = 14;
        switch(key)
        {
        case 12: // '\f'
            if(GameState.netState != 2)
            {
                result = 0x1000000 | 0x10000000;
                Assets.audio.setLevel(6);
            }
            break;

        // Key 3 returns 0 and drops the 0x1000000 result bit.
        case 3: // '\003'
            result = 0;
            break;

        case 17: // '\021'
            GameState.power += step;
            if(GameState.power > 1500)
                GameState.power = 1500;
            if(GameState.autoFire)
                GameState.dirtyFlag = true;
            break;

        case 14: // '\016'
            // Acts only on a fresh press and returns early, skipping the redraw check.
            if(!held)
            {
                Assets.audio.setLevel(11);
                SceneNode.deactivateAdvance();
                BattleState.setSideState(5);
                setAeFlag(16, true);
                return 0x1000000;
            }
            break;

        default:
            if(key == 19)
            {
                GameState.power -= step;
                if(GameState.power < 16)
                    GameState.power = 16;
                if(GameState.autoFire)
                    GameState.dirtyFlag = true;
            }
            break;
        }
        // Checks the shared flag whatever set it, so a pending change from elsewhere also forces a
        // redraw and unpauses.
        if(GameState.dirtyFlag)
        {
            GameState.redraw = true;
            GameState.paused = false;
        }
        return result;
    }
}
