/*
 * Fixed-point math helpers built on lookup tables that loadTables reads from a resource. Angles
 * use 4096 units per full turn: bits 0x3FF index a quarter wave, 0x400 marks odd quarters, 0x800
 * the negative half. sin, atan2 and sqrtFast read the tables, so loadTables must have run first.
 * Also holds big-endian int packing, a bounded random helper, a six-zone position test, and a
 * small oscillator that drawHatch uses to jiggle its arrows.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class TrigMath {

    /**
     * Oscillator state: oscillate advances it and drawHatch offsets its drawing by s_oscPos.
     */
    private static int s_oscVel;
    private static int s_oscPos;
    private static int s_oscDir = 1;

    /**
     * All null until loadTables reads them, in the order curve, sin, atan, sqrt.
     */
    private static short[] sqrtTable;
    private static short[] sinTable;
    private static short[] atanTable;
    public static short[] curveTable;

    private static boolean loaded;
    private static Random random = new Random();

    /**
     * Layout unit set by loadTables as screenWidth / 35 + 1, e.g. 240 pixels give 7; unitMargin
     * adds 3.
     */
    public static int unit;

    /**
     * Stores value big-endian in four bytes from pos; readInt reverses it. The pos increments only
     * change the local copy.
     */
    public static final void writeInt(byte[] buf, int pos, int value)
    {
        buf[pos++] = (byte)(value >> 24 & 0xFF);
        buf[pos++] = (byte)(value >> 16 & 0xFF);
        buf[pos++] = (byte)(value >> 8 & 0xFF);
        buf[pos++] = (byte)(value & 0xFF);
    }

    public static final int readInt(byte[] buf, int pos)
    {
        return (buf[pos++] & 0xFF) << 24 |
            (buf[pos++] & 0xFF) << 16 |
            (buf[pos++] & 0xFF) << 8 |
            (buf[pos++] & 0xFF);
    }

    public static final boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Adding 1024, a quarter turn, shifts sine into cosine.
     */
    public static final int cos(int angle)
    {
        return sin(angle + 1024);
    }

    public static final int cosAlt(int angle)
    {
        return sin(angle + 1024);
    }

    public static final int sinOf(int angle)
    {
        return sin(angle);
    }

    public static final int unitMargin()
    {
        return unit + 3;
    }

    /**
     * isqrt returns 16 times the square root, so isqrt((x*x + y*y) >> 8) is about the hypotenuse.
     * It is given y's sign and passed with x to atanRatio. E.g. x 300, y 400: 250000 >> 8 = 976,
     * isqrt gives 499, ratio 300*256/499 = 153. Inputs with x*x + y*y below 256 give 0 and hit the
     * zero-divisor case.
     */
    public static final int atan2(int x, int y)
    {
        if(y < 0)
        {
            return atanRatio(x, -isqrt(x * x + y * y >> 8));
        } else
        {
            return atanRatio(x, isqrt(x * x + y * y >> 8));
        }
    }

    /**
     * E.g. angle 1500: bit 0x400 is set, so index 476 reads sinTable[547]; bit 0x800 is clear, so
     * the value stays positive. sinTable needs 1024 entries.
     */
    public static final int sin(int angle)
    {
        int index = angle & 0x3FF;
        int value;
        // the table holds one quarter wave: mirrored in odd quarters, negated in the second half
        if((angle & 0x400) == 0)
        {
            value = sinTable[index];
        } else
        {
            value = sinTable[0x3FF - index];
        }
        if((angle & 0x800) != 0)
        {
            return -value;
        } else
        {
            return value;
        }
    }

    /**
     * A zero divisor gives a quarter turn, 1024 for positive num and 3072 otherwise. Else the
     * magnitude of num*256/den, capped at 256 (so atanTable needs 257 entries), is looked up and
     * moved into the quadrant given by the signs. E.g. num 100, den -100 gives index 256 and 2048
     * minus the table value.
     */
    private static int atanRatio(int num, int den)
    {
        if(den == 0)
        {
            if(num > 0)
                return 1024;
            else
                return 3072;
        }
        int ratio = (num << 8) / den;
        boolean neg = ratio < 0;
        if(neg)
            ratio = -ratio;
        if(ratio > 256)
            ratio = 256;
        int value = atanTable[ratio];
        if(num < 0)
        {
            if(den < 0)
                return value - 2048;
            else
                return -value;
        }
        if(den < 0)
            return 2048 - value;
        else
            return value;
    }

    /**
     * The loop runs 20 times, taking 40 bits, and the last four pairs are zeros. The result is
     * therefore floor(16 * sqrt(value)) with value read as unsigned, e.g. isqrt(1) = 16.
     */
    public static final int isqrt(int value)
    {
        int root = 0;
        int remainder = 0;
        int steps = 19;
        // bitwise integer square root, two input bits per step
        do
        {
            remainder = remainder << 2 | value >>> 30;
            root <<= 1;
            int trial = (root << 1) + 1;
            value <<= 2;
            if(remainder >= trial)
            {
                remainder -= trial;
                root++;
            }
        } while(steps-- != 0);
        return root;
    }

    /**
     * The remainder takes the sign of nextInt and lies strictly inside ±range; unsigned calls fold
     * it to 0..range-1. A zero range returns 0 rather than dividing by zero.
     */
    public static final int randomInt(int range, boolean signed)
    {
        if(range != 0)
        {
            int value = random.nextInt() % range;
            if(!signed)
            {
                return Math.abs(value);
            } else
            {
                return value;
            }
        } else
        {
            return 0;
        }
    }

    /**
     * Values from 256 up are shifted down by 2k bits into the 256-entry table and the result
     * scaled by 2^k, e.g. 1000 reads sqrtTable[250] << 1. Low bits are dropped, so precision falls
     * as values grow; negatives give 0.
     */
    public static final int sqrtFast(int value)
    {
        if(value < 0)
            return 0;
        else
        if(value < 256)
            return sqrtTable[value];
        else
        if(value < 1024)
            return sqrtTable[value >> 2] << 1;
        else
        if(value < 4096)
            return sqrtTable[value >> 4] << 2;
        else
        if(value < 0x4000)
            return sqrtTable[value >> 6] << 3;
        else
        if(value < 0x10000)
            return sqrtTable[value >> 8] << 4;
        else
        if(value < 0x40000)
            return sqrtTable[value >> 10] << 5;
        else
        if(value < 0x100000)
            return sqrtTable[value >> 12] << 6;
        else
        if(value < 0x400000)
            return sqrtTable[value >> 14] << 7;
        else
        if(value < 0x1000000)
            return sqrtTable[value >> 16] << 8;
        else
        if(value < 0x4000000)
            return sqrtTable[value >> 18] << 9;
        else
        if(value < 0x10000000)
            return sqrtTable[value >> 20] << 10;
        else
        if(value < 0x40000000)
            return sqrtTable[value >> 22] << 11;
        else
            return sqrtTable[value >> 24] << 12;
    }

    /**
     * Zone 0 to 2 when vel <= 0, 3 to 5 when moving, by lateral below, within or above plus or
     * minus half of tableDims[1]; the bounds count as within. E.g. half-width 50, vel 5, lateral
     * 60 gives 5.
     */
    public static final int classifyPoint(Actor actor)
    {
        int v = 0;
        if(actor.vel <= 0)
        {
            if(actor.lateral >= -PoolTable.tableDims[1] / 2)
            {
                if(actor.lateral <= PoolTable.tableDims[1] / 2)
                    v = 1;
                else
                    v = 2;
            } else
            {
                v = 0;
            }
        } else
        if(actor.lateral >= -PoolTable.tableDims[1] / 2)
        {
            if(actor.lateral > PoolTable.tableDims[1] / 2)
                v = 5;
            else
                v = 4;
        } else
        {
            v = 3;
        }
        return v;
    }

    /**
     * Velocity steps toward the direction and, past ±1, is reset while the direction flips. From
     * rest the position cycles 1, 2, 2, 1, 0, 0 every six calls.
     */
    public static final void oscillate()
    {
        s_oscVel += 1 * s_oscDir;
        if(s_oscVel > 1 || s_oscVel < -1)
        {
            s_oscVel = 1 * s_oscDir;
            s_oscDir *= -1;
        }
        s_oscPos += s_oscVel;
    }

    /**
     * Draws size - 3 lines that widen by two pixels per step, forming a triangle that points by
     * the sign of dx or dy. Directions 1 and 3 draw vertical lines jiggled along x, the rest
     * horizontal lines jiggled along y. Size 3 or less draws nothing. The clip is opened to the
     * full screen and restored afterwards.
     */
    public static final void drawHatch(Graphics g, int x, int y, int direction, int size, int color)
    {
        int count = size - 3;
        int dx = 1;
        int dy = 1;
        boolean vertical = false;
        g.setColor(color);
        switch(direction)
        {
        default:
            break;
        case 1: // '\001'
            dy = -1;
            break;
        case 2: // '\002'
            dx = -1;
            break;
        case 3: // '\003'
        case 4: // '\004'
            dx = -1;
            dy = -1;
            break;
        }
        if(direction == 1 || direction == 3)
        {
            x += s_oscPos * dx;
            vertical = true;
        } else
        {
            y += s_oscPos * dy;
        }
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int step = 0;
        while(step < count) 
        {
            if(vertical)
                g.drawLine(x + step * dx, y + step * dy, x + step * dx, y - step * dy);
            else
                g.drawLine(x + step * dx, y + step * dy, x - step * dx, y + step * dy);
            step++;
        }
        SceneNode.restoreClip(g);
    }

    /**
     * Runs once: a loaded curveTable makes later calls return at once. After a header int come
     * four blocks, each a short count followed by that many shorts. Read errors are caught and the
     * stream is still closed. unit and the loaded flag are set afterwards either way.
     */
    public static final void loadTables()
    {
        if(curveTable != null)
            return;
        InputStream stream = null;
        try
        {
            stream = BoundedInputStream.openResource(WCP2010.instance.getClass(), "/misc.bin");
            DataInputStream in = new DataInputStream(stream);
            // leading header value is not used
            in.readInt();
            int count = in.readShort();
            curveTable = new short[count];
            for(int i = 0; i < count; i++)
                curveTable[i] = in.readShort();

            count = in.readShort();
            sinTable = new short[count];
            for(int j = 0; j < count; j++)
                sinTable[j] = in.readShort();

            count = in.readShort();
            atanTable = new short[count];
            for(int k = 0; k < count; k++)
                atanTable[k] = in.readShort();

            count = in.readShort();
            sqrtTable = new short[count];
            for(int l = 0; l < count; l++)
                sqrtTable[l] = in.readShort();

        }
        catch(Throwable t)
        {
        }
        if(stream != null)
            try
            {
                stream.close();
            }
            catch(IOException e) { }
        unit = MainCanvas.screenWidth / 35 + 1;
        loaded = true;
        System.gc();
    }
}
