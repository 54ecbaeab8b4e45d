/*
 * Fixed-point maths for the game: sine, cosine and angle lookups in a 4096-unit full turn, an
 * integer square root, a scaled table lookup, big-endian int packing, random ints and a bobbing
 * arrow. sin, arctan and lookupExp read arrays that loadTables fills from /misc.bin, so it must
 * run before them. tick advances the small oscillator whose position drawArrowHead adds to the
 * arrow, so the arrow moves only while tick is called each frame.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class FixedMath {
   private static int step;
   private static int position;
   private static int direction = 1;
   private static short[] expTable;
   private static short[] sinTable;
   private static short[] arcTable;
   private static boolean loaded;
   private static Random random = new Random();
   
   public static int scale;
   public static short[] sampleTable;

   /**
    * Writes value big-endian into data[offset..offset+3]: 0x01020304 becomes bytes 1, 2, 3, 4, the
    * order readInt expects.
    */
   public static final void writeInt(byte[] data, int offset, int value) {
      data[offset++] = (byte)(value >> 24 & 255);
      data[offset++] = (byte)(value >> 16 & 255);
      data[offset++] = (byte)(value >> 8 & 255);
      data[offset] = (byte)(value & 255);
   }

   /**
    * Each byte is masked with 255 to stop sign extension, so a byte of -1 adds 0xFF rather than
    * all ones.
    */
   public static final int readInt(byte[] data, int offset) {
      return (data[offset++] & 255) << 24 | (data[offset++] & 255) << 16 | (data[offset++] & 255) << 8 | data[offset] & 255;
   }

   /**
    * Returns an angle in the 4096-per-turn units of sin. The ratio |y|*256/|x| is clamped to 256,
    * so arcTable needs 257 entries, and the signs of x and y pick the quadrant by mirroring about
    * 0 or 2048. When x is zero the result is 1024 for positive y and 3072 otherwise, including y
    * zero.
    */
   private static int arctan(int y, int x) {
      if(x != 0) {
         int ratio = (y << 8) / x;
         if(ratio < 0) {
            ratio = -ratio;
         }

         if(ratio > 256) {
            ratio = 256;
         }

         short angle = arcTable[ratio];
         return y < 0?(x >= 0?-angle:angle - 2048):(x >= 0?angle:2048 - angle);
      } else {
         return y > 0?1024:3072;
      }
   }

   /**
    * The low 10 bits index a quarter wave, bit 1024 mirrors it and bit 2048 negates it, so
    * negative angles wrap by masking. For 1500 the index is 476 and bit 1024 is set, so
    * sinTable[547] is read, positive.
    */
   public static final int sin(int angle) {
      int index = angle & 1023;
      short value = (angle & 1024) == 0?sinTable[index]:sinTable[1023 - index];
      return (angle & 2048) == 0?value:-value;
   }

   /**
    * Passes the hypotenuse r, with the sign of x, so arctan divides y*256 by r. isqrt returns 16
    * times the root, which cancels the shift by 8: x=300, y=400 gives 250000>>8=976, whose isqrt
    * is 499. y*y+x*x must fit in an int.
    */
   public static final int phase(int y, int x) {
      return x < 0?arctan(y, -isqrt(y * y + x * x >> 8)):arctan(y, isqrt(y * y + x * x >> 8));
   }

   /**
    * nextInt() % bound lies strictly inside ±|bound|, and unsigned callers get its absolute value,
    * so randomInt(10, false) gives 0..9. A bound of 0 returns 0 without dividing.
    */
   public static final int randomInt(int bound, boolean signed) {
      if(bound != 0) {
         int value = random.nextInt() % bound;
         if(!signed) {
            value = Math.abs(value);
         }

         return value;
      } else {
         return 0;
      }
   }

   /**
    * Sectors 0..2 lie at x <= 0 and 3..5 at x > 0, each ordered from below -sizes[1]/2, through
    * the middle band, to above +sizes[1]/2.
    */
   public static final int getSector(Point point) {
      return point.x > 0?(point.y >= -BilliardsScene.sizes[1] / 2?(point.y > BilliardsScene.sizes[1] / 2?5:4):3):(point.y >= -BilliardsScene.sizes[1] / 2?(point.y <= BilliardsScene.sizes[1] / 2?1:2):0);
   }

   /**
    * From the initial state, calls give position 1, 2, 2, 1, 0, 0 and then repeat, because step
    * saturates at ±1, flips direction and passes through zero at each end.
    */
   public static final void tick() {
      step += 1 * direction;
      if(step > 1 || step < -1) {
         step = 1 * direction;
         direction *= -1;
      }

      position += step;
   }

   /**
    * Bit-by-bit root reading the value as unsigned. After 16 passes consume all 32 bits, four more
    * shift in zeros, so the result is floor(16*sqrt(value)): isqrt(4) is 32.
    */
   public static final int isqrt(int value) {
      int root = 0;
      int remainder = 0;

      // two bits of the argument per pass
      for(int count = 20; count-- != 0; value <<= 2) {
         root <<= 1;
         int trial = (root << 1) + 1;
         remainder <<= 2;
         remainder |= value >>> 30;
         if(remainder >= trial) {
            remainder -= trial;
            ++root;
         }
      }

      return root;
   }

   public static final int getBorderWidth() {
      return scale + 3;
   }

   public static final boolean isLoaded() {
      return loaded;
   }

   public static final int cos(int angle) {
      return sin(angle + 1024);
   }

   public static final int cosine(int angle) {
      return sin(angle + 1024);
   }

   public static final int sinRaw(int angle) {
      return sin(angle);
   }

   // scales the argument into the table range and compensates the result
   public static final int lookupExp(int value) {
      // Dividing the index by 4^k and multiplying the result by 2^k fits a function that doubles
      // when its argument quadruples; every index stays below 256. 1000 reads expTable[250] << 1.
      if(value < 0) {
         return 0;
      } else if(value < 256) {
         return expTable[value];
      } else if(value < 1024) {
         return expTable[value >> 2] << 1;
      } else if(value < 4096) {
         return expTable[value >> 4] << 2;
      } else if(value < 16384) {
         return expTable[value >> 6] << 3;
      } else if(value < 65536) {
         return expTable[value >> 8] << 4;
      } else if(value < 262144) {
         return expTable[value >> 10] << 5;
      } else if(value < 1048576) {
         return expTable[value >> 12] << 6;
      } else if(value < 4194304) {
         return expTable[value >> 14] << 7;
      } else if(value < 16777216) {
         return expTable[value >> 16] << 8;
      } else if(value < 67108864) {
         return expTable[value >> 18] << 9;
      } else if(value < 268435456) {
         return expTable[value >> 20] << 10;
      } else if(value < 1073741824) {
         return expTable[value >> 22] << 11;
      } else {
         return expTable[value >> 24] << 12;
      }
   }

   /**
    * Draws size-3 lines, the first a point at the tip and each next one two pixels longer, forming
    * a triangle; size 3 or less draws nothing. Orientations 1 and 3 stack vertical lines along x
    * and the rest stack horizontal lines along y, and the whole shape is shifted by position along
    * that axis.
    */
   public static final void drawArrowHead(Graphics graphics, int x, int y, int orientation, int size, int color) {
      boolean vertical = false;
      int stepX = 1;
      graphics.setColor(color);
      int lineCount = size - 3;
      int stepY = 1;
      switch(orientation) {
      case 1:
         stepY = -1;
         break;
      case 2:
         stepX = -1;
         break;
      case 3:
      case 4:
         stepY = -1;
         stepX = -1;
      }

      if(orientation == 1 || orientation == 3) {
         vertical = true;
         x += position * stepX;
      } else {
         y += position * stepY;
      }

      graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

      for(int i = 0; i < lineCount; ++i) {
         if(vertical) {
            graphics.drawLine(x + i * stepX, y + i * stepY, x + i * stepX, y - i * stepY);
         } else {
            graphics.drawLine(x + i * stepX, y + i * stepY, x - i * stepX, y + i * stepY);
         }
      }

      SceneNode.reapplyClip(graphics);
   }

   /**
    * Works only while sampleTable is null. After a skipped int, the file holds four blocks, each a
    * short count followed by that many shorts, for the sample, sin, arc and exp tables in that
    * order.
    */
   public static final void loadTables() {
      if(sampleTable == null) {
         InputStream stream = null;

         try {
            stream = BoundedInputStream.openResource(WCP2010.instance.getClass(), "/misc.bin");
            DataInputStream input = new DataInputStream(stream);
            input.readInt();
            short count = input.readShort();
            sampleTable = new short[count];

            int i;
            for(i = 0; i < count; ++i) {
               sampleTable[i] = input.readShort();
            }

            count = input.readShort();
            sinTable = new short[count];

            for(i = 0; i < count; ++i) {
               sinTable[i] = input.readShort();
            }

            count = input.readShort();
            arcTable = new short[count];

            for(i = 0; i < count; ++i) {
               arcTable[i] = input.readShort();
            }

            count = input.readShort();
            expTable = new short[count];

            for(i = 0; i < count; ++i) {
               expTable[i] = input.readShort();
            }
         } catch (Throwable e) {
            // a failed read leaves the tables as far as they were filled
         } finally {
            try {
               stream.close();
            } catch (IOException e) {
            }

         }

         // A 240-pixel screen gives scale 7 and a border width of 10; scale and loaded are set
         // even if reading stopped early.
         scale = MainCanvas.screenWidth / 35 + 1;
         loaded = true;
         System.gc();
      }

   }
}
