/*
 * Loads, lays out, simulates and paints a billiards table. getBonus marks loading stages in
 * pendingFlags, and isInteractable is then polled, running one stage per call; the layout stage
 * derives sizes, ratio, bounds and shades, then builds the rail geometry through createHud and
 * createOutline. simulate and runPhysics advance balls in slices of 256-unit time steps, cut short
 * at the next Physics event, while updateTargets runs a shot preview whose results paintExtra
 * draws as aim lines. Nearly all state is static and shared, so the projection and geometry values
 * must be computed before any painting or simulation uses them.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BilliardsScene extends SceneNode {
   /**
    * Relative lengths of the three cue-bar segments; isInteractable turns them into shades by
    * multiplying by shadeUnit and dividing by 40.
    */
   private static final int[] barScale;
   /**
    * One color per cue-bar segment, indexed in step with shades.
    */
   public static final int[] barColors;
   /**
    * Scratch points for the cue bar: handOffset walks back from the cue ball, and tmpVecB holds
    * the far end of the current segment.
    */
   private static Point handOffset;
   private static Point tmpVecB;
   /**
    * Direction of the cue-bar pull animation: positive while phaseCounter climbs, negative while
    * it falls, zero before setup.
    */
   private static int phase;
   private static int phaseLimit;
   private static int phaseStep;
   /**
    * A horizontal strip of ball frames, each ballSize wide; paintExtra selects a frame by shifting
    * the image left under a square clip.
    */
   private static Image ballImage;
   private static Image stripeImage;
   /**
    * Taken from the ball strip's height and used as both the width and the height of each frame.
    */
   private static int ballSize;
   /**
    * Last top-left screen position drawn for each ball, two ints per ball, so the background under
    * it can be repainted once the ball moves or is hidden.
    */
   private static int[] ballPositions;
   private static int phaseCounter;
   /**
    * Filled by updateTargets: entry 0 takes the cue ball's velocity and later entries take
    * displacements; isInteractable replaces the array with five preallocated points.
    */
   public static Point[] trajectoryPoints;
   public static int trailCount;
   /**
    * One bit per ball index; a hidden ball whose bit is set gets its last square repainted once,
    * and the bit is then cleared.
    */
   public static int hitMask;
   public static Point[] offsets;
   public static Point[] normals;
   /**
    * Six anchor points around the table, set by createHud; layoutHud shifts the ring by them with
    * addOffset and removeOffset.
    */
   public static Point[] corners;
   /**
    * The 43-point table outline that layoutHud traces and hands to Ball.setTrackData.
    */
   public static Point[] outlinePoints;
   /**
    * Eight points on a circle plus a ninth that repeats the first, which closes the ring.
    */
   public static Point[] ringPoints;
   /**
    * Table dimensions. Index 0 is the half-width derived in isInteractable, index 1 the
    * half-height, and the rest are fixed by fillTableSizes.
    */
   public static int[] sizes;
   public static int spareCount;
   /**
    * Screen rectangle as {minX, minY, maxX, maxY}, kept ordered so it can serve directly as a clip
    * rect.
    */
   public static int[] bounds;
   public static int pphScale;
   /**
    * Jittered position around the cue ball, computed by updatePph and drawn as a disc in the debug
    * view.
    */
   public static Point pphPos;
   public static Point spareVector;
   /**
    * When false, the next drawBackground call widens its clip to the whole node and sets it back
    * to true.
    */
   public static boolean drawn;
   /**
    * Simulation clock. Each 256 ticks make one step, and runPhysics raises MatchScreen.turnCount
    * each time tick >> 8 moves on.
    */
   public static int tick;
   /**
    * Aim angle in units where 4096 is a full turn; setAngle keeps it within (-2048, 2048].
    */
   public static int angle;
   public static int timer;
   public static int shadeUnit;
   /**
    * Lengths of the three cue-bar segments, derived from shadeUnit and barScale.
    */
   public static int[] shades;
   /**
    * Multiplies the time budget in runPhysics, which sets it to 1 or 8 on each call.
    */
   public static int speedFactor;
   public static int noneIndex;
   /**
    * Negative divisor that maps table units to pixels in projectPoint; the sign flips both screen
    * axes.
    */
   public static int ratio;
   public static Ball[] sprites;
   public static Ball[] bodies;
   public static Physics[] solvers;
   public static int viewSpan;
   /**
    * Projected screen centre of each ball, two ints per ball, so it holds up to 16 balls.
    */
   public static int[] screenPos;
   /**
    * Height of the background sprite; projectPoint centres the table vertically at half of it.
    */
   public static int ballOffsetY;
   public static int viewWidth;
   public static int viewHeight;
   /**
    * Table height over width in 8.8 fixed point. It is recomputed from the sprite size when that
    * size is known and otherwise keeps its default.
    */
   public static int scaleFactor;
   public static int tableOffsetX;
   public static Point tmpPos;
   public static Point lastPosB;
   public static boolean idle;
   public static int stepX;
   public static int stepY;
   /**
    * Bits of the loading stages that are still to run; getBonus sets them and isInteractable
    * clears them one stage at a time.
    */
   private int pendingFlags;
   /**
    * Bits of the loading stages that are finished; getBonus skips any stage whose bit is set here.
    */
   private int doneFlags;

   static {
      new Point();
      new Point();
      screenPos = new int[32];
      trajectoryPoints = new Point[10];
      bounds = new int[4];
      pphScale = 60;
      pphPos = new Point();
      spareVector = new Point();
      barColors = new int[]{4210943, 16760832, 8413184};
      barScale = new int[]{1, 26, 13};
      shades = new int[3];
      handOffset = new Point();
      tmpVecB = new Point();
      phaseLimit = 5;
      phaseStep = 1;
      speedFactor = 256;
      noneIndex = -1;
      scaleFactor = 410;
      tmpPos = new Point();
      lastPosB = new Point();
      idle = true;
   }

   public final void paintOverlay(Graphics graphics) {
   }

   public void onRemove() {
   }

   public static void hideCueMarker() {
   }

   /**
    * Builds the six anchors around the half-extents sizes[0] by sizes[1]. Four sit at the corners,
    * and two sit on the x axis pushed out by sizes[7]. Each normal points from its anchor toward
    * the table centre, so anchor 0 at (-,-) gets (+,+). Since 181 is about 256 divided by the
    * square root of two, the diagonals start near unit length in 8.8 even before normalize. sizes
    * must be fully filled first, index 0 included.
    */
   public static final void createHud() {
      offsets = new Point[6];
      normals = new Point[6];
      corners = new Point[6];
      offsets[0] = new Point(-sizes[0], -sizes[1], 0);
      offsets[1] = new Point(-(sizes[0] + sizes[7]), 0, 0);
      offsets[2] = new Point(-sizes[0], sizes[1], 0);
      offsets[3] = new Point(sizes[0], -sizes[1], 0);
      offsets[4] = new Point(sizes[0] + sizes[7], 0, 0);
      offsets[5] = new Point(sizes[0], sizes[1], 0);
      // The corners sit further out than the offsets, by sizes[5] and sizes[6]; entries 1 and 4
      // match their offsets.
      corners[0] = new Point(-(sizes[0] + sizes[5]), -(sizes[1] + sizes[6]), 0);
      corners[1] = new Point(-(sizes[0] + sizes[7]), 0, 0);
      corners[2] = new Point(-(sizes[0] + sizes[5]), sizes[1] + sizes[6], 0);
      corners[3] = new Point(sizes[0] + sizes[5], -(sizes[1] + sizes[6]), 0);
      corners[5] = new Point(sizes[0] + sizes[5], sizes[1] + sizes[6], 0);
      corners[4] = new Point(sizes[0] + sizes[7], 0, 0);
      normals[0] = new Point(181, 181, 0);
      normals[0].normalize();
      normals[1] = new Point(256, 0, 0);
      normals[1].normalize();
      normals[2] = new Point(181, -181, 0);
      normals[2].normalize();
      normals[3] = new Point(-181, 181, 0);
      normals[3].normalize();
      normals[4] = new Point(-256, 0, 0);
      normals[4].normalize();
      normals[5] = new Point(-181, -181, 0);
      normals[5].normalize();
   }

   /**
    * Traces a 43-point outline: straight runs joined by arcs of one ring, shifted to each corner
    * in turn. Requires corners from createHud and outlinePoints from createOutline.
    */
   public static final void layoutHud() {
      // The collector runs before and after because this method allocates 52 small Point objects
      // in one go.
      System.gc();
      int index = 0;
      ringPoints = new Point[9];
      for (; index < 8; index++) {
         // Each step is 512 units, an eighth of a turn. The radius is sizes[8] - 1000, so with
         // sizes[8] = 1973 every ring point lies 973 units from the origin.
         int ringAngle = index * 4096 / 8;
         int sin = FixedMath.sinRaw(ringAngle);
         int cos = FixedMath.cosine(ringAngle);
         ringPoints[index] = new Point(sin * (sizes[8] - 1000) >> 8, cos * (sizes[8] - 1000) >> 8, 0);
      }

      // The duplicate of point 0 lets the corner arcs that end on index 8 close the ring.
      ringPoints[index] = new Point(ringPoints[0].x, ringPoints[0].y, 0);
      // Each addOffset moves the shared ring in place, so the matching removeOffset must follow
      // before the next corner, or the shifts pile up.
      addOffset(ringPoints, 2);
      outlinePoints[0] = new Point(ringPoints[1].x, ringPoints[1].y, 0);
      removeOffset(ringPoints, 2);
      outlinePoints[1] = new Point(-sizes[0] + sizes[2], sizes[1], 0);
      outlinePoints[2] = new Point(sizes[0] - sizes[2], sizes[1], 0);
      addOffset(ringPoints, 5);
      outlinePoints[3] = new Point(ringPoints[7].x, ringPoints[7].y, 0);
      outlinePoints[4] = new Point(ringPoints[0].x, ringPoints[0].y, 0);
      outlinePoints[5] = new Point(ringPoints[1].x, ringPoints[1].y, 0);
      outlinePoints[6] = new Point(ringPoints[2].x, ringPoints[2].y, 0);
      outlinePoints[7] = new Point(ringPoints[3].x, ringPoints[3].y, 0);
      // Straight points mix sizes with earlier outline points; 16, 22, 23, 29, 30, 36 and 37
      // mirror earlier points across an axis, so that order must be kept.
      outlinePoints[8] = new Point(sizes[0], outlinePoints[1].y - sizes[3], 0);
      removeOffset(ringPoints, 5);
      addOffset(ringPoints, 4);
      outlinePoints[9] = new Point(sizes[0], sizes[4], 0);
      outlinePoints[10] = new Point(ringPoints[0].x, ringPoints[0].y, 0);
      outlinePoints[11] = new Point(ringPoints[1].x, ringPoints[1].y, 0);
      outlinePoints[12] = new Point(ringPoints[2].x, ringPoints[2].y, 0);
      outlinePoints[13] = new Point(ringPoints[3].x, ringPoints[3].y, 0);
      outlinePoints[14] = new Point(ringPoints[4].x, ringPoints[4].y, 0);
      outlinePoints[15] = new Point(sizes[0], -sizes[4], 0);
      removeOffset(ringPoints, 4);
      addOffset(ringPoints, 3);
      outlinePoints[16] = new Point(outlinePoints[8].x, -outlinePoints[8].y, 0);
      outlinePoints[17] = new Point(ringPoints[1].x, ringPoints[1].y, 0);
      outlinePoints[18] = new Point(ringPoints[2].x, ringPoints[2].y, 0);
      outlinePoints[19] = new Point(ringPoints[3].x, ringPoints[3].y, 0);
      outlinePoints[20] = new Point(ringPoints[4].x, ringPoints[4].y, 0);
      outlinePoints[21] = new Point(ringPoints[5].x, ringPoints[5].y, 0);
      outlinePoints[22] = new Point(outlinePoints[2].x, -outlinePoints[2].y, 0);
      removeOffset(ringPoints, 3);
      addOffset(ringPoints, 0);
      outlinePoints[23] = new Point(-outlinePoints[22].x, outlinePoints[22].y, 0);
      outlinePoints[24] = new Point(ringPoints[3].x, ringPoints[3].y, 0);
      outlinePoints[25] = new Point(ringPoints[4].x, ringPoints[4].y, 0);
      outlinePoints[26] = new Point(ringPoints[5].x, ringPoints[5].y, 0);
      outlinePoints[27] = new Point(ringPoints[6].x, ringPoints[6].y, 0);
      outlinePoints[28] = new Point(ringPoints[7].x, ringPoints[7].y, 0);
      outlinePoints[29] = new Point(-outlinePoints[16].x, outlinePoints[16].y, 0);
      removeOffset(ringPoints, 0);
      addOffset(ringPoints, 1);
      outlinePoints[30] = new Point(-outlinePoints[15].x, outlinePoints[15].y, 0);
      outlinePoints[31] = new Point(ringPoints[4].x, ringPoints[4].y, 0);
      outlinePoints[32] = new Point(ringPoints[5].x, ringPoints[5].y, 0);
      outlinePoints[33] = new Point(ringPoints[6].x, ringPoints[6].y, 0);
      outlinePoints[34] = new Point(ringPoints[7].x, ringPoints[7].y, 0);
      outlinePoints[35] = new Point(ringPoints[8].x, ringPoints[8].y, 0);
      outlinePoints[36] = new Point(-outlinePoints[9].x, outlinePoints[9].y, 0);
      removeOffset(ringPoints, 1);
      addOffset(ringPoints, 2);
      outlinePoints[37] = new Point(-outlinePoints[8].x, outlinePoints[8].y, 0);
      outlinePoints[38] = new Point(ringPoints[5].x, ringPoints[5].y, 0);
      outlinePoints[39] = new Point(ringPoints[6].x, ringPoints[6].y, 0);
      outlinePoints[40] = new Point(ringPoints[7].x, ringPoints[7].y, 0);
      outlinePoints[41] = new Point(ringPoints[0].x, ringPoints[0].y, 0);
      outlinePoints[42] = new Point(ringPoints[1].x, ringPoints[1].y, 0);
      removeOffset(ringPoints, 2);
      // The finished outline, ring and corners go to Ball.setTrackData together, with the ring
      // back at the origin.
      Ball.setTrackData(outlinePoints, ringPoints, corners);
      System.gc();
   }

   // Projects a table point to screen coordinates; returns the projected height offset.
   public static final int projectPoint(Point source, Point target, int elevation) {
      // The source coordinate is divided by the negative ratio in 8.8 and added to half the screen
      // width before the shift. Example: ratio -100, x 1000 and screenWidth 240 give (-2560 +
      // 30720) >> 8 = 110, plus tableOffsetX. A ratio of zero would throw ArithmeticException, so
      // isInteractable must set it first.
      target.x = (source.x << 8) / ratio + (MainCanvas.screenWidth >> 1 << 8) >> 8;
      target.x += tableOffsetX;
      target.y = (source.y << 8) / ratio + (ballOffsetY >> 1 << 8) >> 8;
      // Gives the elevation as a pixel length. Callers pass a ball radius to get a draw radius, or
      // -1 when they only need the position.
      return (elevation << 8) / -ratio >> 8;
   }

   public BilliardsScene(int x, int y, int w, int h) {
      super(0, 10, x, y, w, h, 0);
   }

   public static final boolean isEnabled2() {
      return false;
   }

   public int computeScore(int first, int second, boolean flag) {
      return 0;
   }

   public void flush() {
      // Hands every pooled Point back so that Point.obtain can reuse it.
      Point.resetPool();
   }

   public void setPendingState() {
      setAeFlag(8192, true);
      requestTop();
   }

   /**
    * Starts the cue-pull animation that updateHints drives. Tag 24576 includes bit 8192, which
    * updateHints clears when the pull finishes.
    */
   public static void setup(EventNode board) {
      board.addTags(24576);
      phase = 1;
      // phaseStep is doubled when the pull reverses, so it must go back to 1 here.
      phaseStep = 1;
      phaseCounter = 0;
      idle = false;
   }

   public static final void enableFastMode() {
      // runPhysics resets speedFactor from MatchScreen.exitRequested on every call, so clearing
      // that flag is what keeps later steps at factor 1.
      speedFactor = 1;
      MatchScreen.exitRequested = false;
   }

   /**
    * Fills the fixed table dimensions. sizes[0] comes from the view in isInteractable.
    */
   public static final void fillTableSizes() {
      // The array is made on first use only, and index 0 is left alone for isInteractable to fill.
      if (sizes == null) {
         sizes = new int[9];
      }

      sizes[1] = 21680;
      sizes[2] = 1232;
      sizes[3] = 999;
      sizes[4] = 1788;
      sizes[5] = 1272;
      sizes[6] = 1471;
      sizes[7] = 2307;
      sizes[8] = 1973;
   }

   public static final void createOutline() {
      // The array is allocated once and then refilled on each call. layoutHud reads corners, so
      // createHud must have run.
      if (outlinePoints == null) {
         outlinePoints = new Point[43];
      }

      layoutHud();
   }

   public static final void clearPendingShot() {
      if (0 == 0) {
         MatchScreen.pendingShot = false;
      }
   }

   public static void begin(EventNode board) {
      // Tag 1 makes this run once per board; later calls change nothing.
      if (!board.isMarked(1)) {
         board.addTags(1);
         MatchScreen.chooseBall(-1);
         MatchScreen.pendingShot = true;
      }
   }

   // Wraps the angle into the range (-2048, 2048].
   public static final void setAngle(int value) {
      // Only one wrap is applied, so the result lands in range only for input in (-6144, 6144].
      // Example: 3000 becomes -1096, and -2048 becomes 2048.
      angle = value;
      if (angle <= 2048) {
         if (angle <= -2048) {
            angle += 4096;
         }
      } else {
         angle -= 4096;
      }

      // While a preview is shown, a new angle marks it for refresh.
      if (MatchScreen.hiding) {
         MatchScreen.needsRefresh = true;
      }
   }

   /**
    * Drives the pull used by the cue bar. phaseCounter climbs by phaseStep until it passes
    * phaseLimit, then falls at double the step until it drops below zero. That clears tag 8192,
    * which setup set on the event, and goes idle. Example with step 1: 1..6, then 4, 2, 0, -2.
    */
   public void updateHints(int delta) {
      if (!idle) {
         if (phase > 0) {
            phaseCounter += phaseStep;
            if (phaseCounter > phaseLimit) {
               phase = -1;
               phaseStep <<= 1;
               // Returning right after the turn means the first decrease comes on the next call.
               return;
            }
         } else if (phase < 0) {
            phaseCounter -= phaseStep;
            if (phaseCounter < 0) {
               // Ending the pull resets the shot flag and the full-background flag, and sets
               // phaseCounter to 0 so paintExtra's pull starts again at 1.
               BattleScreen.getRootNode().clearTags(8192);
               idle = true;
               MatchScreen.pendingShot = false;
               drawn = false;
               phaseCounter = 0;
            }
         }
      }
   }

   public final void drawBackground(Graphics graphics, int x, int y, int w, int h) {
      // The first call after drawn is cleared ignores the given area and repaints the whole node.
      if (!drawn) {
         h = height;
         w = width;
         y = 0;
         x = 0;
         drawn = true;
      }

      setClipRect(graphics, x, y, w, h);
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      // Anchors 20 and 24 are TOP|LEFT and TOP|RIGHT, so the two sprites hug the left edge and the
      // right edge at x = width.
      drawSprite(graphics, 1073741848, 0, 0, 20);
      drawSprite(graphics, 1073741842, width, 0, 24);
      reapplyClip(graphics);
   }

   /**
    * Schedules every loading stage that doneFlags does not yet mark and returns how many were
    * scheduled, leaving out the 0x100 sound stage. With doneFlags 0 it returns 6 and pendingFlags
    * becomes 0x1D7.
    */
   public int getBonus() {
      int count = 0;
      if ((this.doneFlags & 1) == 0) {
         count++;
         this.pendingFlags |= 1;
      }

      if ((this.doneFlags & 2) == 0) {
         count++;
         this.pendingFlags |= 2;
      }

      if ((this.doneFlags & 4) == 0) {
         count++;
         this.pendingFlags |= 4;
      }

      if ((this.doneFlags & 16) == 0) {
         count++;
         this.pendingFlags |= 16;
      }

      if ((this.doneFlags & 64) == 0) {
         this.pendingFlags |= 64;
         count++;
      }

      if ((this.doneFlags & 128) == 0) {
         count++;
         this.pendingFlags |= 128;
      }

      if ((this.doneFlags & 256) == 0) {
         this.pendingFlags |= 256;
      }

      return count;
   }

   // Runs one pending loading stage per call; returns true once all stages are done.
   public boolean isInteractable() {
      // Stages run in a fixed order: 1, then 0x10 for images, then 4 for layout, then 2, then
      // 0x40, and finally 0x100 with 0x80. Each call handles only the first pending one, so
      // callers must poll until true.
      int pending = this.pendingFlags;
      if ((pending & 1) == 0) {
         if ((pending & 0x10) == 0) {
            if ((pending & 4) == 0) {
               if ((pending & 2) == 0) {
                  if ((pending & 0x40) == 0) {
                     if ((pending & 0x100) != 0) {
                        initSoundPlayers();
                        // The sound stage is the only one that can stall. It returns false without
                        // clearing its bit until isSoundLoaded reports true.
                        if (!isSoundLoaded()) {
                           return false;
                        }
                        this.pendingFlags &= ~0x100;
                        this.doneFlags |= 0x100;
                     }

                     if ((this.pendingFlags & 0x80) != 0) {
                        this.pendingFlags &= ~0x80;
                        this.doneFlags |= 0x80;
                     }

                     // The stages run in a fixed order, so every earlier stage is finished by now
                     // and all pending bits can be dropped.
                     this.pendingFlags = 0;
                     return true;
                  }

                  this.pendingFlags = pending & ~0x40;
                  this.doneFlags |= 0x40;
                  return false;
               }

               this.doneFlags |= 2;
               this.pendingFlags &= ~2;
               this.doneFlags |= 2;
               return false;
            }

            try {
               tableOffsetX = width - (getImageWidth(1073741842) >> 1) - (width >> 1) + 1;
               int spriteW = getImageWidth(1073741842);
               int spriteH = getImageHeight(1073741842);
               if (spriteH != -1) {
                  ballOffsetY = spriteH;
                  // The view height is 200/256 of half the sprite height, and the width loses the
                  // same margin. Example: a 240x160 sprite gives viewHeight 62, viewWidth 120 - 18
                  // = 102 and scaleFactor 15872 / 102 = 155.
                  viewHeight = (spriteH >> 1) * 200 >> 8;
                  if (spriteW != -1) {
                     viewWidth = (spriteW >> 1) - ((spriteH >> 1) - viewHeight);
                     scaleFactor = (viewHeight << 8) / viewWidth;
                  } else {
                     viewWidth = (viewHeight << 8) / scaleFactor;
                  }

                  tableOffsetX = (width >> 1) - (spriteW >> 1);
                  fillTableSizes();
               }

               // sizes[0] comes from the fixed sizes[1] and the aspect ratio. With scaleFactor 155
               // it is 5550080 / 155 = 35806.
               sizes[0] = (sizes[1] << 8) / scaleFactor;
               int scaleX;
               int scaleY;
               if (0 == 0) {
                  scaleX = (sizes[0] << 8) / viewWidth;
                  scaleY = (sizes[1] << 8) / viewHeight;
               } else {
                  scaleX = (sizes[1] << 8) / viewWidth;
                  scaleY = (sizes[0] << 8) / viewHeight;
               }

               // The larger scale wins so that both axes fit the view. With the example, scaleX
               // 89866 beats scaleY 89517, and ratio becomes -89866 >> 8 = -352, so 35806 units
               // span about 102 pixels.
               if (scaleX < scaleY) {
                  ratio = -scaleY;
               } else {
                  ratio = -scaleX;
               }

               ratio >>= 8;
               // With sizes[0] = 35806, shadeUnit is 279, and the three shades are 6, 181 and 90.
               shadeUnit = sizes[0] >> 7;
               shades[0] = shadeUnit * barScale[0] / 40;
               shades[1] = shadeUnit * barScale[1] / 40;
               shades[2] = shadeUnit * barScale[2] / 40;
               // createHud must run before createOutline, because layoutHud shifts ring points by
               // corners.
               BattleScreen.initLayout();
               createHud();
               createOutline();
               // Points 1000 units beyond each edge are projected so that the clip rect includes a
               // margin around the table.
               Point probe = new Point(0, sizes[1] + 1000, 0);
               Point projected = new Point();
               projectPoint(probe, projected, -1);
               Point screen = projected;
               bounds[1] = screen.y;
               projectPoint(new Point(0, -sizes[1] - 1000, 0), screen, -1);
               bounds[3] = screen.y;
               projectPoint(new Point(sizes[0] + 1000, 0, 0), screen, -1);
               bounds[0] = screen.x;
               projectPoint(new Point(-sizes[0] - 1000, 0, 0), screen, -1);
               bounds[2] = screen.x;
               // A negative ratio mirrors the axes, so the projected edges can come out reversed;
               // the swaps keep min before max.
               if (bounds[2] < bounds[0]) {
                  int swap = bounds[2];
                  bounds[2] = bounds[0];
                  bounds[0] = swap;
               }

               if (bounds[3] < bounds[1]) {
                  int swap = bounds[3];
                  bounds[3] = bounds[1];
                  bounds[1] = swap;
               }

               // updateTargets calls set on these entries, so each one must already hold a Point.
               trajectoryPoints = new Point[5];
               for (int i = 0; i < 5; i++) {
                  trajectoryPoints[i] = new Point();
               }

               int segment = viewWidth / 5;
               viewSpan = viewWidth;
               int third = viewSpan / 3;
               this.doneFlags |= 4;
            } catch (Throwable ignored) {
            }

            // Any Throwable in the layout is swallowed, and the stage is still marked done here,
            // so it is never retried.
            this.pendingFlags &= ~4;
            this.doneFlags |= 4;
            return false;
         }

         // Images load only while ballImage is null, so running this stage again does not reload
         // them; a failed load is swallowed the same way.
         if (ballImage == null) {
            ballPositions = new int[32];
            System.gc();
            try {
               System.gc();
               ballImage = BoundedInputStream.loadImage("/balls.png");
               System.gc();
               ballSize = ballImage.getHeight();
               stripeImage = BoundedInputStream.loadImage("/stripes.png");
               System.gc();
               stripeImage.getWidth();
            } catch (Throwable ignored) {
            }
         }

         this.doneFlags |= 0x10;
         this.pendingFlags &= ~0x10;
         this.doneFlags |= 0x10;
         return false;
      }

      this.pendingFlags = pending & ~1;
      this.doneFlags |= 1;
      return false;
   }

   /**
    * Advances every ball through one 256-unit step. The loop stops at each collision Physics
    * schedules, resolves it, and carries on with the time left. fine chooses 1 substep instead of
    * 5.
    */
   public static final void simulate(Ball[] balls, boolean fine) {
      int index = BattleScreen.ballCount - 1;
      int remaining = 256;

      for (; index >= 0; index--) {
         // Pocket capture is checked once, before any motion in this step.
         balls[index].updatePocketCapture(index);
      }

      while (remaining > 0) {
         int substeps;
         if (!fine) {
            substeps = 5;
         } else {
            substeps = 1;
         }

         Physics.begin(remaining, substeps);
         for (int i = BattleScreen.ballCount - 1; i >= 0; i--) {
            balls[i].track.attach(i, balls[i], remaining);
         }

         for (int i = BattleScreen.ballCount - 1; i >= 0; i--) {
            balls[i].resolveCollisions(balls, i, remaining);
         }

         // A scheduled event shortens the slice to the gap between the event time and tick;
         // otherwise the whole remainder runs in one go.
         boolean collided = Physics.schedule(balls, tick, remaining);
         int step;
         if (collided) {
            step = Physics.getFrameTime() - tick;
         } else {
            step = remaining;
         }

         for (int i = BattleScreen.ballCount - 1; i >= 0; i--) {
            balls[i].advance(step);
         }

         tick += step;
         remaining -= step;
         if (collided) {
            // The event is handled only after every ball has reached its time.
            Physics.endFrame(balls);
         }
      }
   }

   /**
    * Shifts every point in place by corners[index]; an index outside 0 to 5 does nothing. It
    * undoes addOffset, and corners must already be built.
    */
   public static synchronized void removeOffset(Point[] points, int index) {
      if ((index < 6) && (index >= 0)) {
         for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            point.x -= corners[index].x;
            point.y -= corners[index].y;
         }
      }
   }

   public static synchronized void addOffset(Point[] points, int index) {
      if ((index < 6) && (index >= 0)) {
         for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            point.x += corners[index].x;
            point.y += corners[index].y;
         }
      }
   }

   /**
    * Places the debug marker at a random spot near the cue ball.
    */
   public static final void updatePph() {
      pphPos.set(bodies[0].position);
      new StringBuffer().append("pphPos.x : ").append(pphPos.x).append(" pphPos.y : ").append(pphPos.y).toString();
      // Shift binds looser than plus and minus, so the whole sum is halved. Example: a table value
      // of 50 and timeLeft 750 give (256 - 128 + 64) >> 1 = 96, and the result is never below 60.
      pphScale = 256 - (ScoreTracker.tableValue(BattleScreen.getCurrentSlot().level, 3) << 8) / 100 + (MatchScreen.timeLeft << 7) / 1500 >> 1;
      if (pphScale < 60) {
         pphScale = 60;
      }

      new StringBuffer().append("pphScale: ").append(pphScale).toString();
      Random random = new Random();
      // The remainder of a negative nextInt is negative, so it is flipped, giving a direction in
      // 0..4095 and a distance in 0..255.
      int direction = random.nextInt() % 4096;
      if (direction < 0) {
         direction = -direction;
      }

      int distance = random.nextInt() % 256;
      if (distance < 0) {
         distance = -distance;
      }

      pphPos.x += (FixedMath.sin(direction) * 1000 >> 8) * pphScale * distance >> 16;
      pphPos.y += (FixedMath.cos(direction) * 1000 >> 8) * pphScale * distance >> 16;
      // The jittered point is clamped to the table's half-extents on each axis.
      if (pphPos.x < -sizes[0]) {
         pphPos.x = -sizes[0];
      } else if (pphPos.x > sizes[0]) {
         pphPos.x = sizes[0];
      }

      if (pphPos.y < -sizes[1]) {
         pphPos.y = -sizes[1];
      } else if (pphPos.y > sizes[1]) {
         pphPos.y = sizes[1];
      }
   }

   /**
    * Previews the shot by striking bodies[0] and running the simulation. It records up to five
    * trajectory points and the first ball reached, then sets MatchScreen.hiding. With fewer than two
    * groups there is no preview.
    */
   public static final void updateTargets() {
      // Exits early and clears both preview flags.
      if (BattleScreen.ballCount <= 1) {
         MatchScreen.needsRefresh = false;
         MatchScreen.hiding = false;
         return;
      }

      boolean recording = false;
      int dirX = FixedMath.sinRaw(angle);
      int dirY = FixedMath.cosine(angle);
      Physics.begin(25600, 1);
      MatchScreen.prepareRack();
      MatchScreen.syncBalls();
      int power = BattleScreen.getCurrentSlot().scaleByLevel(MatchScreen.timeLeft);
      bodies[0].initFromAngle(power, angle, BladeAimScreen.spinX, BladeAimScreen.spinY, BladeAimScreen.spinSpeed);
      trailCount = 0;
      Point delta = Point.obtain();
      Point start = Point.obtain();
      boolean done = false;
      int target = -1;
      int visible = 0;

      try {
         while (!done && MatchScreen.settle(bodies, BattleScreen.ballCount, true) != 0) {
            // Recording starts on the first frame after the strike. Every ball except the cue and
            // the first one reached is then frozen and given bits 0xE, the value paintExtra and
            // pickNearest treat as out of play.
            if (Physics.getFrameIndex() != 0 && !recording) {
               start.set(bodies[0].position);
               trajectoryPoints[trailCount++].set(bodies[0].velocity);
               int pending = BattleScreen.getPendingValue();
               target = pending;
               visible = BattleScreen.countVisibleGroups(0);

               for (int i = BattleScreen.ballCount - 1; i >= 0; i--) {
                  if (i != 0 && i != pending) {
                     bodies[i].setMotion(0, 0);
                     bodies[i].flags |= 14;
                  }
               }

               recording = true;
            }

            // The preview stops as soon as the count of visible groups rises above the count seen
            // when recording began.
            if (BattleScreen.countVisibleGroups(0) > visible) {
               break;
            }

            if (recording && trailCount <= 5) {
               bodies[0].position.subtract(start, delta);
               // The trail grows only once the cue ball is at least 2000 units from where
               // recording started (2000 squared is 4,000,000); the fifth entry sets done.
               if (delta.x * delta.x + delta.y * delta.y >= 4000000) {
                  if (trailCount < 5) {
                     trajectoryPoints[trailCount - 1].add(delta, trajectoryPoints[trailCount]);
                  } else {
                     done = true;
                  }

                  trajectoryPoints[trailCount - 1].set(delta);
                  if (!done) {
                     ++trailCount;
                  }
               }
            }
         }
      } catch (Exception e) {
         // A failed preview is swallowed, and whatever was recorded up to that point is still
         // shown.
         e.getMessage();
      }

      Point.release(start);
      Point.release(delta);
      MatchScreen.focusBall = target;
      if (MatchScreen.focusBall != -1) {
         // tmpPos keeps the unit aim direction, and lastPosB the unit first-node vector of the
         // ball reached.
         tmpPos.x = dirX;
         tmpPos.y = dirY;
         tmpPos.normalize();
         lastPosB.set(bodies[MatchScreen.focusBall].getFirstNode());
         lastPosB.normalize();
      }

      MatchScreen.hiding = true;
   }

   public void paintExtra(Graphics graphics, int x, int y, boolean flag) {
      if (!isPaintable())
         return;
      // Mask 9216 includes bit 8192, the bit setup sets and updateHints clears.
      if (hasStateFlags(9216))
         return;

      boolean ready = MatchScreen.hiding;

      // One cue-bar step is the aim direction scaled by 8.
      stepX = FixedMath.sinRaw(angle) << 3;
      stepY = FixedMath.cosine(angle) << 3;

      pushClip(graphics, 0, 0, width, height);
      drawn = false;

      if (MatchScreen.mode != 5 || !drawn) {
         drawBackground(graphics, 0, 0, width, height);
      }

      if (MatchScreen.aiPending && BattleScreen.debugView) {
         int elevation = pphScale * 15000 >> 8;

         Point center = new Point();
         int radius = projectPoint(pphPos, center, elevation);
         int left = center.x - radius;
         int top = center.y - radius;

         pushClip(graphics, bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
         graphics.setColor(282127);

         int diameter = radius << 1;
         graphics.fillArc(left, top, diameter, diameter, 0, 360);
         popClip(graphics);
      }

      Point projected = Point.obtain();
      Point point2 = Point.obtain();
      Point point3 = Point.obtain();

      int drawSize = ballSize;
      int half = ballSize >> 1;

      // All projections are computed before any drawing, so the erase pass and the draw pass use
      // the same positions.
      for (int i = BattleScreen.ballCount - 1; i >= 0; i--) {
         Ball ball = sprites[i];
         ball.stepRotation();

         projectPoint(ball.position, projected, ball.radius);
         screenPos[(i << 1) + 0] = projected.x;
         screenPos[(i << 1) + 1] = projected.y;
      }

      for (int i = BattleScreen.ballCount - 1; i >= 0; i--) {
         if ((sprites[i].flags & 0xE) != 14) {
            int slot = i << 1;
            int left = screenPos[slot + 0] - half;
            int top = screenPos[slot + 1] - half;

            // In mode 5 the background is not repainted in full, so a moved ball's old square is
            // covered first.
            if (MatchScreen.mode == 5 && (ballPositions[slot] != left || ballPositions[slot + 1] != top)) {
               drawBackground(graphics, ballPositions[slot] + 0, ballPositions[slot + 1] + 0, drawSize, drawSize);
            }
         }
      }

      for (int i = BattleScreen.ballCount - 1; i >= 0; i--) {
         Ball ball = sprites[i];
         if ((ball.flags & 0xE) != 14) {
            int frame = ball.spriteIndex;
            int slot = i << 1;
            int left = screenPos[slot + 0] - half;
            int top = screenPos[slot + 1] - half;

            graphics.setClip(left, top, ballSize, ballSize);
            // The clip exposes a single ballSize square, and shifting the strip left by frame *
            // ballSize brings that frame into it.
            graphics.drawImage(ballImage, left - frame * ballSize, top, 20);

            ballPositions[slot] = left;
            ballPositions[slot + 1] = top;

            // Type 1 balls get a stripe overlay; frameX and frameY pick a cell in a grid of
            // ballSize squares.
            if (sprites[i].type == 1) {
               int stripeX = sprites[i].frameX;
               int stripeY = sprites[i].frameY;

               int stripeLeft = left - stripeX * ballSize;
               int stripeTop = top - stripeY * ballSize;

               graphics.drawImage(stripeImage, stripeLeft, stripeTop, 20);
            }
            reapplyClip(graphics);
         } else if ((hitMask & 1 << i) != 0) {
            drawBackground(graphics, ballPositions[i << 1], ballPositions[(i << 1) + 1], ballSize, ballSize);

            hitMask ^= 1 << i;
         }
      }

      Point.release(projected);
      Point.release(point2);
      Point.release(point3);

      reapplyClip(graphics);

      if (ready) {
         Point from = Point.obtain();
         Point to = Point.obtain();
         Point fromScreen = Point.obtain();
         Point toScreen = Point.obtain();
         Point bounce = Point.obtain();
         Point cueDir = Point.obtain();
         Point targetDir = Point.obtain();

         // The guide length scales a table value. When a ball will be hit, it shrinks by the dot
         // product of the cue and target directions (8.8, hence >> 8), but never below 20.
         int length = 100 * ScoreTracker.tableValue(0, 1) / 100;

         int target = MatchScreen.focusBall;

         Point contact;
         // The cue line ends at the first track point when there is one, and otherwise at the cue
         // ball.
         if (bodies[0].getPointCount() > 0) {
            contact = bodies[0].track.getEnd(0);
         } else {
            contact = bodies[0].position;
         }

         cueDir.set(bodies[0].velocity);
         cueDir.normalize();

         if (target != -1) {
            targetDir.set(bodies[target].getNode(0));
            targetDir.normalize();

            length = length * cueDir.dot(targetDir) >> 8;
         }

         if (length < 20) {
            length = 20;
         }
         bounce.set(bodies[0].track.getStart(0));

         boolean showBounce = true;
         // The rebound line is hidden when the track's start vector is under 16 on both axes or
         // there is no track point.
         if ((Math.abs(bounce.x) < 16 && Math.abs(bounce.y) < 16) || bodies[0].getPointCount() == 0) {
            showBounce = false;
         }

         bounce.normalize();
         bounce.scale(length << 8);

         from.set(sprites[0].position);
         to.set(contact);

         projectPoint(from, fromScreen, -1);
         projectPoint(to, toScreen, -1);

         graphics.setColor(16777215);
         graphics.drawLine(fromScreen.x, fromScreen.y, toScreen.x, toScreen.y);

         int radius = ballSize >> 1;
         graphics.setColor(sprites[0].color);
         graphics.drawArc(toScreen.x - radius, toScreen.y - radius, ballSize, ballSize, 0, 360);
         graphics.fillArc(toScreen.x - radius, toScreen.y - radius, ballSize, ballSize, 0, 360);

         // Rebound and target lines are clipped to the table bounds, but the cue line and the
         // contact disc are not.
         pushClip(graphics, bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
         if (showBounce) {
            from.set(contact);
            to.set(from);
            to.add(bounce);

            projectPoint(from, fromScreen, -1);
            projectPoint(to, toScreen, -1);

            graphics.drawLine(fromScreen.x, fromScreen.y, toScreen.x, toScreen.y);
         }

         if (target != -1) {
            graphics.setColor(16777215);
            // The target line switches color every 512 ms, following bit 9 of the clock.
            if ((System.currentTimeMillis() & 512L) != 0L) {
               graphics.setColor(sprites[target].color);
            }
            from.set(sprites[target].position);
            targetDir.scale(length << 8);
            to.set(from);
            to.add(targetDir);

            projectPoint(from, fromScreen, -1);
            projectPoint(to, toScreen, -1);

            graphics.drawLine(fromScreen.x, fromScreen.y, toScreen.x, toScreen.y);
         }

         popClip(graphics);
         graphics.setColor(4210752);

         Point.release(from);
         Point.release(to);
         Point.release(fromScreen);
         Point.release(toScreen);
         Point.release(bounce);
         Point.release(cueDir);
         Point.release(targetDir);
      }

      if (MatchScreen.mode == 6) {
         Point marker = new Point();
         Ball cue = sprites[0];
         projectPoint(sprites[0].position, marker, cue.radius);

         acquireBits(1073741848);
         if (!MatchScreen.kickoffPending) {
            // Anchor 3 is HCENTER|VCENTER, so the marker sits centred on the cue ball.
            drawSprite(graphics, 1073741828, marker.x, marker.y, 3);
         } else {
            drawSprite(graphics, 1073741827, marker.x, marker.y, 3);
         }
      }

      if (MatchScreen.pendingShot && MatchScreen.mode != 6) {
         Point start = Point.obtain();
         Point end = Point.obtain();

         handOffset.set(sprites[0].position);

         // pull follows updateHints, so in state 4 the bar slides back and forth; otherwise it
         // sits two steps behind the cue ball.
         int pull = phaseCounter + 1;

         int dx = stepX;
         int dy = stepY;

         boolean steep = true;
         if (MatchScreen.mode != 4) {
            handOffset.x -= (dx << 1);
            handOffset.y -= (dy << 1);
         } else {
            handOffset.x -= (dx * pull);
            handOffset.y -= (dy * pull);
         }

         // A line that moves more in y than in x is thickened sideways; otherwise it is thickened
         // vertically.
         if (Math.abs(dy) <= Math.abs(dx)) {
            steep = false;
         }

         int count = shades.length;

         projectPoint(handOffset, start, -1);

         for (int i = 0; i < count; i++) {
            tmpVecB.x = -dx;
            tmpVecB.y = -dy;

            // Each segment runs backwards along the aim for shades[i] << 5. The next segment
            // starts where this one ends, so the three sit end to end.
            tmpVecB.scale(shades[i] << 5);
            tmpVecB.add(handOffset);

            projectPoint(tmpVecB, end, -1);

            graphics.setColor(barColors[i]);
            for (int offset = -1; offset <= 1; offset++) {
               if (steep) {
                  graphics.drawLine(start.x + offset, start.y, end.x + offset, end.y);
               } else {
                  graphics.drawLine(start.x, start.y + offset, end.x, end.y + offset);
               }
            }
            handOffset.set(tmpVecB);
            start.set(end);
         }

         Point.release(start);
         Point.release(end);
      }
   }

   /**
    * Aims at a ball. When target is 0 or less, it picks the nearest ball that is in play and
    * allowed by BattleScreen.getFlags and returns its index, or 0 if none qualifies. A positive
    * target is aimed at directly, and 0 is returned.
    */
   public static final int pickNearest(int target) {
      Point delta = new Point();
      Point cuePos = new Point();
      Point ballPos = new Point();

      int best = Integer.MAX_VALUE;
      int last = 15;
      int index = 1;
      int result = 0;

      if (target <= 0) {
         int kind = MatchScreen.pickedIndex;
         if (BattleScreen.decodeKind(-1) == 1) {
            // The range is 1..15 by default, 1..7 for kind 16 and 9..15 for kind 17.
            kind -= 4;
         }
         target = 0;
         if (kind != 16) {
            if (kind == 17) {
               index = 9;
            }
         } else {
            last = 7;
         }

         for (; index <= last; index++) {
            if ((sprites[index].flags & 0xE) != 0) continue;
            if ((BattleScreen.getFlags() & 1 << index) == 0) continue;

            cuePos.set(sprites[0].position);
            // Halving the coordinates keeps the squared distance within int range. With sizes[0] =
            // 35806, a full-table dx of 71612 squared overflows, while halved it is about 1.28e9.
            cuePos.x /= 2;
            cuePos.y /= 2;

            ballPos.set(sprites[index].position);
            ballPos.x /= 2;
            ballPos.y /= 2;

            cuePos.subtract(ballPos, delta);
            int distance = FixedMath.isqrt(delta.x * delta.x + delta.y * delta.y);
            if (distance < best) {
               best = distance;
               target = index;
            }
         }

         if (target == 0) {
            return 0;
         }
         result = target;
      }

      cuePos.set(sprites[0].position);
      cuePos.x /= 2;
      cuePos.y /= 2;

      ballPos.set(sprites[target].position);
      ballPos.x /= 2;
      ballPos.y /= 2;

      cuePos.subtract(ballPos, delta);
      ballPos.subtract(cuePos, delta);
      // The angle is taken from the vector that runs from the cue ball to the chosen ball.
      angle = FixedMath.phase(delta.x, delta.y);
      if (MatchScreen.hiding) {
         MatchScreen.needsRefresh = true;
         MatchScreen.dirty = true;
         MatchScreen.aiPending = false;
      }

      return result;
   }

   public static final boolean runPhysics(int percent) {
      // The budget is speedFactor * percent * 256 / 100, so 100 percent gives one 256-tick step at
      // normal speed and eight steps while an exit is requested.
      if (!MatchScreen.exitRequested) {
         speedFactor = 1;
      } else {
         speedFactor = 8;
      }

      int saved = 0;
      int moving;
      try {
         int remaining = speedFactor * (percent << 8) / 100;
         int phaseTick = tick & 0xFF;
         int count = BattleScreen.ballCount;
         moving = 0;

         while (remaining > 0) {
            // When the previous slice ended a step, drag is applied to the cue ball and pocket
            // capture is checked for every ball before moving on.
            if (MatchScreen.paused) {
               int i = count - 1;
               sprites[0].applyDrag();
               for (; i >= 0; i--) {
                  sprites[i].updatePocketCapture(i);
               }
               MatchScreen.paused = false;
            }

            int slice;
            // A slice stops at the next step boundary and also at the next Physics event. Example:
            // tick 300 has phaseTick 44, so with 256 left the slice is 212 and ends at tick 512.
            if (phaseTick + remaining >= 251) {
               slice = 256 - phaseTick;
            } else {
               slice = remaining;
            }
            if (Physics.getPlayTime() - tick <= slice) {
               slice = Physics.getPlayTime() - tick;
            }

            for (int i = count - 1; i >= 0; i--) {
               moving |= sprites[i].advance(slice);
            }

            Physics.advance(sprites, tick, slice);
            tick += slice;
            remaining -= slice;
            phaseTick += slice;
            // Crossing a step boundary advances turnCount by one and caps the speed of moving
            // balls that lack flag 4; phaseTick drops by 256 to restart from the boundary.
            if (tick >> 8 != MatchScreen.turnCount) {
               MatchScreen.paused = true;
               MatchScreen.turnCount++;
            }

            if (MatchScreen.paused) {
               for (int i = count - 1; i >= 0; i--) {
                  if ((sprites[i].flags & 4) == 0 && sprites[i].isMoving()) {
                     sprites[i].limitSpeed();
                  }
               }

               phaseTick -= 256;
            }
         }

         saved = moving;
         BattleScreen.processQueue(tick);
      } catch (Throwable ignored) {
         // A failure inside the loop leaves saved at 0, so the method then reports that nothing is
         // moving.
         moving = saved;
      }

      // true means no ball reported motion during this call.
      if (moving != 0) {
         return false;
      }
      return true;
   }
}
