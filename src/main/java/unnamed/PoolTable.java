/*
 * Runs a pool table scene: it loads its images and table geometry in stages, simulates and
 * predicts ball motion in fixed-point table units, and paints the table, balls, aim guide, cue and
 * a tuning overlay. getPendingTime queues each loading step not yet done, and isReady then runs
 * one step per call; the layout step derives tableDims[0] and the screen scale, then calls
 * createSprites before showOverlay, because resetBoard reads railOffsets. During play,
 * startPowerBar and onTimerTick swing powerLevel up and down, computeAim runs a trial shot on
 * simBalls to fill trajectory and GameState.hitIndex, and advanceSimulation moves cueBalls in time
 * slices. All of this state is static and shared, and paintScene reads it every frame.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PoolTable extends SceneNode
{

  // Loading steps still to run and loading steps already done, one bit per
  // step.
  private int pendingFlags;

  /**
   * getPendingTime queues only the bits that are clear here, so a step that has finished is not
   * run again when loading is restarted.
   */
  private int doneFlags;

  public PoolTable(int x, int y, int w, int h)
  {
    super(0, 10, x, y, w, h, 0);
  }

  public final void onPaint(Graphics g)
  {
  }

  public void releaseResources()
  {
    // Only the pooled Actor vectors are released; the static images stay referenced.
    Actor.clearPool();
  }

  public void setActive()
  {
    // onTimerTick clears this same bit on the current scene when the power bar runs out, and
    // paintScene tests a mask that contains it.
    setStateFlag(8192, true);
    markTopDirty();
  }

  public void onExit()
  {
  }

  public static void deactivateAdvance()
  {
  }

  /**
   * advanceSimulation recomputes speedMultiplier from GameState.speedBoost on every call, so
   * clearing the boost is what keeps later calls at normal speed.
   */
  public static final void resetSpeed()
  {
    speedMultiplier = 1;
    GameState.speedBoost = false;
  }

  /**
   * Drives the power bar: while shotPhase is positive, powerLevel rises by powerStep; once it
   * passes maxPowerStep the phase turns negative and the step doubles. With the start values step
   * 1 and level 0, the level goes 1 to 6, flips at 6 with step 2, then falls 4, 2, 0, -2, and the
   * negative value ends the shot. When shotPhase is 0, ticks change nothing.
   */
  public void onTimerTick(int i)
  {
    // gameOver starts true, so ticks do nothing until startPowerBar clears it.
    if (gameOver)
    {
      return;
    }
    if (shotPhase > 0)
    {

      powerLevel += powerStep;
      if (powerLevel > maxPowerStep)
      {

        shotPhase = -1;
        // Doubling the step makes the fall about twice as fast as the rise.
        powerStep <<= 1;
        return;

      }
    }
    else if (shotPhase < 0)
    {

      powerLevel -= powerStep;
      if (powerLevel < 0)
      {

        // Ends the stroke: this undoes the bit setActive sets, hides the cue and puts the level
        // back to zero for the next startPowerBar.
        BattleState.currentScene().clearStateFlag(8192);
        gameOver = true;
        GameState.cueActive = false;
        needsRedraw = false;
        powerLevel = 0;
        return;

      }
    }
  }

  public static final void clearBoard()
  {
    GameState.cueActive = false;
  }

  public static final boolean isFinished()
  {
    return false;
  }

  public static final void showOverlay()
  {
    // The 43 slots are filled by resetBoard with indices 0 to 42.
    if (cuePath == null)
    {
      cuePath = new Actor[43];
    }
    // resetBoard reads tableDims and railOffsets, so hideOverlay, the layout step and
    // createSprites must have run first.
    resetBoard();
  }

  public static void startPowerBar(InputState inputstate)
  {
    inputstate.applyMask(24576);
    // Starts a rising sweep from zero with step 1; clearing gameOver lets onTimerTick act again.
    shotPhase = 1;
    powerStep = 1;
    powerLevel = 0;
    gameOver = false;
  }

  public static void requestAim(InputState inputstate)
  {
    // Only the first call while flag 1 is unset has an effect; repeated calls leave the side and
    // cueActive as they are.
    if (!inputstate.hasFlag(1))
    {
      inputstate.setFlag(1);
      GameState.setSide(-1);
      GameState.cueActive = true;
    }
  }

  /**
   * Fills tableDims entries 1 to 8 with fixed sizes in table units and leaves entry 0 for isReady
   * to derive from entry 1 and tableScale. Elsewhere, entries 0 and 1 are the half-extents of the
   * playfield in x and y, 2 to 4 place rail ends and cushion points, 5 to 7 push the pocket
   * centres outward, and 8 is the pocket circle size.
   */
  public static final void hideOverlay()
  {
    if (tableDims == null)
    {
      tableDims = new int[9];
    }
    tableDims[1] = 21680;
    tableDims[2] = 1232;
    tableDims[3] = 999;
    tableDims[4] = 1788;
    tableDims[5] = 1272;
    tableDims[6] = 1471;
    tableDims[7] = 2307;
    tableDims[8] = 1973;
  }

  public int queryTarget(int i, int j, boolean flag)
  {
    return 0;
  }

  /**
   * Places aimPoint at the predicted cue position and then shifts it by a random amount in a
   * random direction, so the aim-assist circle in paintScene wanders. The spread, ballRenderScale,
   * shrinks as the current unit's looked-up value grows and widens with GameState.powerValue, and
   * it never falls below 60.
   */
  public static final void jitterAimPoint()
  {
    aimPoint.set(simBalls[0].position);
    new StringBuffer().append("pphPos.x : ").append(aimPoint.x).append(" pphPos.y : ").append(aimPoint.y).toString();

    // Shifts bind looser than + and -, so this is (256 - A*256/100 + P*128/1500) >> 1. With A = 50
    // and P = 0 that gives (256 - 128) >> 1 = 64; with A = 60 it gives 51, which the clamp below
    // raises to 60.
    ballRenderScale = 256 - (ScoreCounter.lookup(BattleState.getCurrentUnit().value, 3) << 8) / 100 + (GameState.powerValue << 7) / 1500 >> 1;
    if (ballRenderScale < 60)
    {
      ballRenderScale = 60;
    }
    new StringBuffer().append("pphScale: ").append(ballRenderScale).toString();
    Random random = new Random();
    // nextInt() % 4096 lies in -4095..4095, and negating gives a direction in 0..4095, one full
    // turn in TrigMath units. j likewise ends up in 0..255 and sets the distance, so j = 0 leaves
    // aimPoint unmoved.
    int i = random.nextInt() % 4096;
    if (i < 0)
    {
      i = -i;
    }
    int j = random.nextInt() % 256;
    if (j < 0)
    {
      j = -j;
    }
    // Sine drives x and cosine drives y, so angle 0 points along +y, the same convention that
    // selectNearestBall uses with atan2(dx, dy).
    aimPoint.x
      += ((TrigMath.sin(i) * 1000 >> 8) * ballRenderScale * j >> 16);
    aimPoint.y += (TrigMath.cos(i) * 1000 >> 8) * ballRenderScale * j >> 16;
    // Clamps the jittered point to the playfield rectangle, ±tableDims[0] by ±tableDims[1], so the
    // circle never centres beyond the rails.
    if (aimPoint.x < -tableDims[0])
    {
      aimPoint.x = -tableDims[0];
    }
    else if (aimPoint.x > tableDims[0])
    {
      aimPoint.x = tableDims[0];
    }
    if (aimPoint.y < -tableDims[1])
    {
      aimPoint.y = -tableDims[1];
    }
    else if (aimPoint.y > tableDims[1])
    {
      aimPoint.y = tableDims[1];
    }
  }

  /**
   * Predicts the shot by simulating simBalls from the current aim until the balls stop, five path
   * points are recorded, or a ball is pocketed. The first physics event counts as the hit: the cue
   * velocity at that moment becomes trajectory[0], and every ball other than the cue and the
   * struck one is stopped and flagged out of play so it cannot disturb the rest of the prediction.
   * The struck ball's index goes to GameState.hitIndex, or -1 if nothing was hit, and paintScene
   * draws from these fields.
   */
  public static final void computeAim()
  {
    int i = -1;
    if (BattleState.activeSlots > 1)
    {

      int i1 = TrigMath.sinOf(aimAngle);
      int j1 = TrigMath.cosAlt(aimAngle);
      Physics.step(25600, 1);
      GameState.clearAim();
      GameState.commitAim();
      int l1 = BattleState.getCurrentUnit().
        levelFor(GameState.powerValue);
      boolean pathFull = false;
      boolean hit = false;
      int j2 = 0;
      trajectoryCount = 0;
      // These pooled vectors must be recycled below; any Exception thrown while stepping is caught
      // so that this still happens.
      Actor delta = Actor.obtain();
      Actor hitPos = Actor.obtain();
      simBalls[0].reset(l1, aimAngle, Viewport.originX,
        Viewport.originY, Viewport.scale);
      // If stepping throws, the loop stops and whatever trajectory points and hit index were
      // reached so far are kept.
      try
      {
        while (!pathFull && GameState.stepBalls(simBalls, BattleState.activeSlots, true) != 0)
        {

          if (Physics.pendingEvents() != 0 && !hit)
          {

            hit = true;
            hitPos.set(simBalls[0].position);
            trajectory[trajectoryCount++].set(simBalls[0].velocity);
            i = BattleState.findFirstTaskIndex();
            j2 = BattleState.countMatching(0);
            for (int i2 = BattleState.activeSlots - 1; i2 >= 0; i2--)
            {
              if (i2 != 0 && i2 != i)
              {

                simBalls[i2].applyImpulse(0, 0);
                simBalls[i2].
                  state |= 0xe;

              }
            }

          }
          // A rise in countMatching(0) after the hit ends the prediction at once.
          if (BattleState.countMatching(0) > j2)
          {
            break;
          }
          if (hit && trajectoryCount <= 5)
          {

            simBalls[0].position.subtract(hitPos, delta);
            // 4,000,000 is 2000 squared, so this tests a distance of at least 2000 units from the
            // hit point without a square root. hitPos stays fixed, so once the cue is that far
            // away each later step adds a point: the previous entry plus delta is stored ahead,
            // and the previous slot then takes delta itself, until five entries exist and pathFull
            // stops the loop.
            if (delta.x * delta.x
              + delta.y * delta.y >= 4000000)
            {

              if (trajectoryCount < 5)
              {

                trajectory[trajectoryCount - 1].addTo(delta, trajectory[trajectoryCount]);
              }
              else
              {

                pathFull = true;

              }
              trajectory[trajectoryCount - 1].set(delta);
              if (!pathFull)
              {
                trajectoryCount++;
              }
            }
          }
        }
      }

      catch (Exception exception)
      {
        exception.getMessage();
      }
      Actor.recycle(hitPos);
      Actor.recycle(delta);
      GameState.hitIndex = i;
      if (GameState.hitIndex != -1)
      {

        // Stores the unit aim direction and the struck ball's unit contact vector for drawing.
        cueDrawPos.x = i1;
        cueDrawPos.y = j1;
        cueDrawPos.normalize();
        targetDrawPos.set(simBalls[GameState.hitIndex].contact());
        targetDrawPos.normalize();

      }

      // paintScene treats ballsMoving as meaning that a prediction is ready to draw.
      GameState.ballsMoving = true;

    }
    else
    {

      // With fewer than two active balls there is nothing to hit, so no prediction is shown.
      GameState.hitPending = false;
      GameState.ballsMoving = false;

    }

  }

  /**
   * Keeps the angle in (-2048, 2048] on a 4096-unit turn by removing one turn at most: 3000
   * becomes -1096, -2048 becomes 2048, and 2048 stays. Input must lie in (-6144, 6144] to end up
   * in range.
   */
  public static final void setAimAngle(int i)
  {
    aimAngle = i;
    if (aimAngle <= 2048)
    {
      if (aimAngle <= -2048)
      {
        aimAngle += 4096;
      }
    }
    else
    {
      aimAngle -= 4096;
    }
    // While a prediction is displayed, changing the angle marks it as needing an update.
    if (GameState.ballsMoving)
    {
      GameState.hitPending = true;
    }
  }

  /**
   * Advances the live balls by elapsed time i and returns true when no ball reported movement.
   * Time becomes ticks as speedMultiplier * i * 256 / 100, so i = 50 gives 128 ticks normally and
   * 1024 with the speed boost. Each slice ends at the next 256-tick frame boundary or the next
   * physics event, whichever comes first, so at most one boundary is crossed per slice. Any
   * Throwable makes the call return true.
   */
  public static final boolean advanceSimulation(int i)
  {
    if (GameState.speedBoost)
    {
      speedMultiplier = 8;
    }
    else
    {
      speedMultiplier = 1;
    }
    int committed = 0;
    int moving;
    try
    {
      int j = speedMultiplier * (i << 8) / 100;
      // k is the position of frameClock inside its 256-tick frame.
      int k = frameClock & 0xff;
      moving = 0;
      int l = BattleState.activeSlots;
      while (j > 0)
      {
        if (GameState.needsReload)
        {

          // Set when the previous slice crossed a frame boundary: the balls are reinitialised
          // before any more time passes.
          cueBalls[0].resetTrail();
          for (int i1 = l - 1; i1 >= 0; i1--)
          {
            cueBalls[i1].init(i1);
          }

          GameState.needsReload = false;

        }
        int j1;
        // Example: with k = 100 and j = 128, 228 < 251, so the whole 128 ticks run at once; with k
        // = 200 the slice is cut to 56 ticks, reaching the boundary.
        if (k + j < 251)
        {
          j1 = j;
        }
        else
        {
          j1 = 256 - k;
        }
        if (Physics.peekEvent() - frameClock <= j1)
        {
          j1 = Physics.peekEvent() - frameClock;
        }
        for (int k1 = l - 1; k1 >= 0; k1--)
        {
          moving |= cueBalls[k1].advance(j1);
        }

        j -= j1;
        Physics.commit(cueBalls, frameClock, j1);
        frameClock += j1;
        k += j1;
        // frameCount follows frameClock >> 8; each crossing raises it by one and sets the flag
        // that both the settle pass below and the reinit at the top of the next slice use.
        if (frameClock >> 8 != GameState.frameCount)
        {
          GameState.needsReload = true;
          GameState.frameCount++;
        }
        if (GameState.needsReload)
        {
          for (int k2 = l - 1; k2 >= 0; k2--)
          {
            // Only balls without state bit 4 that report being settled are settled at the
            // boundary.
            if ((cueBalls[k2].state & 4) == 0
              && cueBalls[k2].isSettled())
            {
              cueBalls[k2].settle();
            }
          }

          // Keeps k as an offset inside the new frame after the boundary.
          k -= 256;

        }

      }
      committed = moving;
      BattleState.flushPendingEvents(frameClock);

    }
    catch (Throwable throwable)
    {

      moving = committed;

    }
    if (moving != 0)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Points aimAngle from the cue ball at ball i, or, when i <= 0, at the nearest ball that is in
   * play (state bits 0xe clear) and has its bit set in the status flags. The search covers balls 1
   * to 7 when the adjusted slot is 16, 9 to 15 when it is 17, and 1 to 15 otherwise; the slot
   * drops by 4 first when level field -1 equals 1. If no ball qualifies, it returns 0 and leaves
   * the aim alone.
   */
  public static final int selectNearestBall(int i)
  {
    Actor delta = new Actor();
    Actor cuePos = new Actor();
    int j = 0x7fffffff;
    Actor ballPos = new Actor();
    int candidate = 0;
    if (i <= 0)
    {
      int k = GameState.selectedSlot;
      if (BattleState.getLevelField(-1) == 1)
      {
        k -= 4;
      }
      i = 0;
      int first = 1;
      int last;
      if (k == 16)
      {
        last = 7;
      }
      else
      {
        last = 15;
        if (k == 17)
        {
          first = 9;
        }
      }

      for (candidate = first; candidate <= last; candidate++)
      {
        if ((cueBalls[candidate].state & 0xe) == 0
          && (BattleState.getStatusFlags() & 1 << candidate) != 0)
        {
          cuePos.set(cueBalls[0].position);
          // Halving both points halves their difference, so the sum of squares stays inside int
          // range for positions twice as far apart.
          cuePos.x /= 2;
          cuePos.y /= 2;
          ballPos.set(cueBalls[candidate].position);
          ballPos.x /= 2;
          ballPos.y /= 2;
          cuePos.subtract(ballPos, delta);
          int i2 = TrigMath.isqrt(delta.x * delta.x + delta.y * delta.y);
          if (i2 < j)
          {
            j = i2;
            i = candidate;
          }
        }
      }

      if (i == 0)
      {
        return 0;
      }

    }
    cuePos.set(cueBalls[0].position);
    cuePos.x /= 2;
    cuePos.y /= 2;
    ballPos.set(cueBalls[i].position);
    ballPos.x /= 2;
    ballPos.y /= 2;
    cuePos.subtract(ballPos, delta);
    // This second subtraction overwrites the first, so delta runs from the cue ball to the target,
    // and atan2(x, y) gives the matching angle on the 4096 scale.
    ballPos.subtract(cuePos, delta);
    aimAngle = TrigMath.atan2(delta.x, delta.y);
    if (GameState.ballsMoving)
    {

      // A new target makes the shown prediction need an update and hides the aim-assist circle.
      GameState.hitPending = true;
      GameState.aimReady = true;
      GameState.showAim = false;

    }

    return candidate;
  }

  // Projects a table point onto the screen and returns the given length
  // scaled to screen pixels.
  public static final int projectToScreen(Actor actor, Actor actor1, int i)
  {
    // cueScaleDivisor is negative, so the division mirrors the axis and also sets table units per
    // pixel. Example: divisor -4, screen width 240, x = 400: (102400 / -4 + 30720) >> 8 = 20,
    // which is 100 pixels left of centre before tableOffsetX is added. A length of 400 returns
    // 100. Callers that pass -1 ignore the result.
    actor1.x = (actor.x << 8) / cueScaleDivisor
      + ((MainCanvas.screenWidth >> 1) << 8) >> 8;
    actor1.x += tableOffsetX;
    actor1.y = (actor.y << 8) / cueScaleDivisor
      + ((tableHeight >> 1) << 8) >> 8;
    actor1.y += 0;
    return (i << 8) / -cueScaleDivisor >> 8;
  }

  /**
   * Builds the cushion path cuePath as a loop around the table: straight rail points alternate
   * with arcs taken from an eight-point circle of size tableDims[8] - 1000. The circle is moved
   * onto one pocket with offsetByRail, points are copied, and it is moved back with
   * unoffsetByRail. The shifts build up on the same array, so each shift must be undone before the
   * next one or later arcs land in the wrong place.
   */
  public static final void resetBoard()
  {
    System.gc();
    tableOutline = new Actor[9];
    int i;
    for (i = 0; i < 8; i++)
    {
      // i * 512 steps an eighth of a 4096-unit turn, and the >> 8 treats TrigMath results as 8-bit
      // fractions.
      int j = i * 4096 / 8;
      int l = TrigMath.sinOf(j);
      int k = TrigMath.cosAlt(j);
      tableOutline[i] = new Actor(l * (tableDims[8] - 1000) >> 8, k * (tableDims[8] - 1000) >> 8, 0);
    }

    // The loop leaves i at 8; this closing copy of point 0 lets arcs run past index 7.
    tableOutline[i] = new Actor(tableOutline[0].x, tableOutline[0].y, 0);
    offsetByRail(tableOutline, 2);
    cuePath[0] = new Actor(tableOutline[1].x, tableOutline[1].y, 0);
    unoffsetByRail(tableOutline, 2);
    // Top rail: the ends sit tableDims[2] in from each corner along y = +tableDims[1].
    cuePath[1] = new Actor(-tableDims[0] + tableDims[2], tableDims[1], 0);
    cuePath[2] = new Actor(tableDims[0] - tableDims[2], tableDims[1], 0);
    offsetByRail(tableOutline, 5);
    cuePath[3] = new Actor(tableOutline[7].x, tableOutline[7].y, 0);
    cuePath[4] = new Actor(tableOutline[0].x, tableOutline[0].y, 0);
    cuePath[5] = new Actor(tableOutline[1].x, tableOutline[1].y, 0);
    cuePath[6] = new Actor(tableOutline[2].x, tableOutline[2].y, 0);
    cuePath[7] = new Actor(tableOutline[3].x, tableOutline[3].y, 0);
    cuePath[8] = new Actor(tableDims[0], cuePath[1].y - tableDims[3], 0);
    unoffsetByRail(tableOutline, 5);
    offsetByRail(tableOutline, 4);
    cuePath[9] = new Actor(tableDims[0], tableDims[4], 0);
    cuePath[10] = new Actor(tableOutline[0].x, tableOutline[0].y, 0);
    cuePath[11] = new Actor(tableOutline[1].x, tableOutline[1].y, 0);
    cuePath[12] = new Actor(tableOutline[2].x, tableOutline[2].y, 0);
    cuePath[13] = new Actor(tableOutline[3].x, tableOutline[3].y, 0);
    cuePath[14] = new Actor(tableOutline[4].x, tableOutline[4].y, 0);
    cuePath[15] = new Actor(tableDims[0], -tableDims[4], 0);
    unoffsetByRail(tableOutline, 4);
    offsetByRail(tableOutline, 3);
    // From here, many points mirror earlier ones with a sign change, so editing an earlier point
    // also moves its opposite partner.
    cuePath[16] = new Actor(cuePath[8].x, -cuePath[8].y, 0);
    cuePath[17] = new Actor(tableOutline[1].x, tableOutline[1].y, 0);
    cuePath[18] = new Actor(tableOutline[2].x, tableOutline[2].y, 0);
    cuePath[19] = new Actor(tableOutline[3].x, tableOutline[3].y, 0);
    cuePath[20] = new Actor(tableOutline[4].x, tableOutline[4].y, 0);
    cuePath[21] = new Actor(tableOutline[5].x, tableOutline[5].y, 0);
    cuePath[22] = new Actor(cuePath[2].x, -cuePath[2].y, 0);
    unoffsetByRail(tableOutline, 3);
    offsetByRail(tableOutline, 0);
    cuePath[23] = new Actor(-cuePath[22].x, cuePath[22].y, 0);
    cuePath[24] = new Actor(tableOutline[3].x, tableOutline[3].y, 0);
    cuePath[25] = new Actor(tableOutline[4].x, tableOutline[4].y, 0);
    cuePath[26] = new Actor(tableOutline[5].x, tableOutline[5].y, 0);
    cuePath[27] = new Actor(tableOutline[6].x, tableOutline[6].y, 0);
    cuePath[28] = new Actor(tableOutline[7].x, tableOutline[7].y, 0);
    cuePath[29] = new Actor(-cuePath[16].x, cuePath[16].y, 0);
    unoffsetByRail(tableOutline, 0);
    offsetByRail(tableOutline, 1);
    cuePath[30] = new Actor(-cuePath[15].x, cuePath[15].y, 0);
    cuePath[31] = new Actor(tableOutline[4].x, tableOutline[4].y, 0);
    cuePath[32] = new Actor(tableOutline[5].x, tableOutline[5].y, 0);
    cuePath[33] = new Actor(tableOutline[6].x, tableOutline[6].y, 0);
    cuePath[34] = new Actor(tableOutline[7].x, tableOutline[7].y, 0);
    cuePath[35] = new Actor(tableOutline[8].x, tableOutline[8].y, 0);
    cuePath[36] = new Actor(-cuePath[9].x, cuePath[9].y, 0);
    unoffsetByRail(tableOutline, 1);
    offsetByRail(tableOutline, 2);
    cuePath[37] = new Actor(-cuePath[8].x, cuePath[8].y, 0);
    cuePath[38] = new Actor(tableOutline[5].x, tableOutline[5].y, 0);
    cuePath[39] = new Actor(tableOutline[6].x, tableOutline[6].y, 0);
    cuePath[40] = new Actor(tableOutline[7].x, tableOutline[7].y, 0);
    cuePath[41] = new Actor(tableOutline[0].x, tableOutline[0].y, 0);
    cuePath[42] = new Actor(tableOutline[1].x, tableOutline[1].y, 0);
    unoffsetByRail(tableOutline, 2);
    // tableOutline is back at the origin here; path, outline and pocket centres go to
    // Ball.buildOutline together.
    Ball.buildOutline(cuePath, tableOutline, railOffsets);
    System.gc();
  }

  /**
   * Places the six pockets in table units. Indices 0 to 2 are on the -x side and 3 to 5 on the +x
   * side, ordered -y, middle, +y. railPoints are the corner and side points; railOffsets push the
   * corners outward by tableDims[5] and [6], while the side pockets match railPoints. tableDims[0]
   * must already be set.
   */
  public static final void createSprites()
  {
    railPoints = new Actor[6];
    railNormals = new Actor[6];
    railOffsets = new Actor[6];
    railPoints[0] = new Actor(-tableDims[0], -tableDims[1], 0);
    railPoints[1] = new Actor(-(tableDims[0] + tableDims[7]), 0, 0);
    railPoints[2] = new Actor(-tableDims[0], tableDims[1], 0);
    railPoints[3] = new Actor(tableDims[0], -tableDims[1], 0);
    railPoints[4] = new Actor(tableDims[0] + tableDims[7], 0, 0);
    railPoints[5] = new Actor(tableDims[0], tableDims[1], 0);
    railOffsets[0] = new Actor(-(tableDims[0] + tableDims[5]), -(tableDims[1] + tableDims[6]), 0);
    railOffsets[1] = new Actor(-(tableDims[0] + tableDims[7]), 0, 0);
    railOffsets[2] = new Actor(-(tableDims[0] + tableDims[5]), tableDims[1] + tableDims[6], 0);
    railOffsets[3] = new Actor(tableDims[0] + tableDims[5], -(tableDims[1] + tableDims[6]), 0);
    railOffsets[5] = new Actor(tableDims[0] + tableDims[5], tableDims[1] + tableDims[6], 0);
    railOffsets[4] = new Actor(tableDims[0] + tableDims[7], 0, 0);

    // 181 and 256 give diagonal and axis directions before normalising; each normal points from
    // its pocket toward the table centre.
    railNormals[0] = new Actor(181, 181, 0);
    railNormals[0].normalize();
    railNormals[1] = new Actor(256, 0, 0);
    railNormals[1].normalize();
    railNormals[2] = new Actor(181, -181, 0);
    railNormals[2].normalize();
    railNormals[3] = new Actor(-181, 181, 0);
    railNormals[3].normalize();
    railNormals[4] = new Actor(-256, 0, 0);
    railNormals[4].normalize();
    railNormals[5] = new Actor(-181, -181, 0);
    railNormals[5].normalize();
  }

  /**
   * Queues every loading step whose done bit is clear and returns how many were queued: 7 on a
   * fresh object, 0 once all have finished. It only sets pending bits and never clears them.
   */
  public int getPendingTime()
  {
    int i = 0;
    if ((doneFlags & 1) == 0)
    {
      pendingFlags |= 1;
      i++;
    }
    if ((doneFlags & 2) == 0)
    {
      pendingFlags |= 2;
      i++;
    }
    if ((doneFlags & 4) == 0)
    {
      pendingFlags |= 4;
      i++;
    }
    if ((doneFlags & 0x10) == 0)
    {
      i++;
      pendingFlags |= 0x10;
    }
    if ((doneFlags & 0x40) == 0)
    {
      i++;
      pendingFlags |= 0x40;
    }
    if ((doneFlags & 0x80) == 0)
    {
      pendingFlags |= 0x80;
      i++;
    }
    if ((doneFlags & 0x100) == 0)
    {
      pendingFlags |= 0x100;
      i++;
    }
    return i;
  }

  /**
   * Runs at most one loading step per call and returns false until the last one, in the order bit
   * 1, 0x10 images, 4 layout, 2, 0x40, then 0x100 sound. The sound step repeats on later calls
   * until allSoundsReady holds; once it passes, bit 0x80 is cleared in the same call and true is
   * returned.
   */
  public boolean isReady()
  {
    int i = pendingFlags;
    if ((i & 1) != 0)
    {
      pendingFlags = i & 0xfffffffe;
      doneFlags |= 1;
      return false;
    }
    if ((i & 0x10) != 0)
    {
      // Images are loaded only while ballImage is null, so a later pass keeps the ones already
      // loaded. ballScreenPos holds x and y for up to 16 balls.
      if (ballImage == null)
      {
        ballScreenPos = new int[32];

        System.gc();
        try
        {
          System.gc();
          ballImage = Table.loadImage("/balls.png");
          System.gc();
          // paintScene clips to one ballSize square and moves the strip left by frame * ballSize,
          // so balls.png holds square frames side by side.
          ballSize = ballImage.getHeight();
          stripeImage = Table.loadImage("/stripes.png");
          System.gc();
          stripeImage.getWidth();
          shadowImage = Table.loadImage("/shadow.png");
        }
        catch (Throwable _ex2)
        {
        }
      }
      // The step counts as done even if loading threw.
      doneFlags |= 0x10;
      pendingFlags &= 0xffffffef;
      doneFlags |= 0x10;
      return false;
    }
    if ((i & 4) != 0)
    {
      try
      {
        // A first offset from the table image width; it is replaced below once the image height is
        // known.
        tableOffsetX = (width - (getImageWidth(1073741842) >> 1)) - (width >> 1) + 1;
        int j = getImageWidth(1073741842);
        int k = getImageHeight(1073741842);
        boolean flag = false;
        if (k != -1)
        {
          tableHeight = k;
          // tableHalfDim is 200/256 of half the image height: 200 gives 100 * 200 >> 8 = 78.
          tableHalfDim = (tableHeight >> 1) * 200 >> 8;
          if (j == -1)
          {
            tableRadius = (tableHalfDim << 8) / tableScale;
          }
          else
          {
            // Example: with a 240 by 200 image, radius = 120 - (100 - 78) = 98 and scale = 78 *
            // 256 / 98 = 203.
            tableRadius = (j >> 1) - ((tableHeight >> 1) - tableHalfDim);
            tableScale = (tableHalfDim << 8) / tableRadius;
          }
          tableOffsetX = (width >> 1) - (j >> 1);
          hideOverlay();
        }
        int l = 0;
        int i1 = 0;
        // Derives the x half-extent from the y one: 21680 * 256 / 203 = 27340, or 13536 with the
        // default scale 410.
        tableDims[0] = (tableDims[1] << 8) / tableScale;
        if (flag)
        {
          l = (tableDims[1] << 8) / tableRadius;
          i1 = (tableDims[0] << 8) / tableHalfDim;
        }
        else
        {
          // l and i1 are table units per pixel needed to fit x and y. In the example, l = 71418
          // and i1 = 71154; the larger is used so both axes fit, and -71418 >> 8 = -279, which
          // maps 27340 units to 98 pixels.
          l = (tableDims[0] << 8) / tableRadius;
          i1 = (tableDims[1] << 8) / tableHalfDim;
        }
        if (l < i1)
        {
          cueScaleDivisor = -i1;
        }
        else
        {
          cueScaleDivisor = -l;
        }
        cueScaleDivisor >>= 8;
        // In the example cueScale is 213, so the three cue segments become 213 * 1 / 40 = 5, 213 *
        // 26 / 40 = 138 and 213 * 13 / 40 = 69.
        cueScale = tableDims[0] >> 7;
        rangeDivisions[0] = cueScale * ballWeights[0] / 40;
        rangeDivisions[1] = cueScale * ballWeights[1] / 40;
        rangeDivisions[2] = cueScale * ballWeights[2] / 40;
        BattleState.initLayout();
        // createSprites must precede showOverlay because resetBoard offsets by railOffsets.
        createSprites();
        showOverlay();

        // Projects points just outside the table edges to find the screen
        // rectangle of the playfield.

        Actor actor = new Actor(0, tableDims[1] + 1000, 0);
        Actor projected = new Actor();
        projectToScreen(actor, projected, -1);
        pocketBounds[1] = projected.y;
        actor = new Actor(0, -tableDims[1] - 1000, 0);
        projectToScreen(actor, projected, -1);
        pocketBounds[3] = projected.y;
        actor = new Actor(tableDims[0] + 1000, 0, 0);
        projectToScreen(actor, projected, -1);
        pocketBounds[0] = projected.x;
        actor = new Actor(-tableDims[0] - 1000, 0, 0);
        projectToScreen(actor, projected, -1);
        pocketBounds[2] = projected.x;
        // The negative divisor mirrors the axes, so the bounds are sorted into min x, min y, max
        // x, max y; paintScene uses them as a clip rectangle.
        if (pocketBounds[2] < pocketBounds[0])
        {
          l = pocketBounds[2];
          pocketBounds[2] = pocketBounds[0];
          pocketBounds[0] = l;
        }
        if (pocketBounds[3] < pocketBounds[1])
        {
          l = pocketBounds[3];
          pocketBounds[3] = pocketBounds[1];
          pocketBounds[1] = l;
        }
        // Five entries, the limit computeAim fills.
        trajectory = new Actor[5];
        for (int j1 = 0; j1 < 5; j1++)
        {
          trajectory[j1] = new Actor();
        }

        int k1 = tableRadius / 5;
        radiusPx = tableRadius;
        int i2 = radiusPx / 3;
        doneFlags |= 4;

      }
      catch (Throwable _ex)
      {
      }
      // As with the images, the step is marked done even after a caught Throwable.
      pendingFlags &= 0xfffffffb;
      doneFlags |= 4;
      return false;
    }
    if ((i & 2) != 0)
    {
      pendingFlags = i & 0xfffffffd;
      doneFlags |= 2;
      return false;
    }
    if ((i & 0x40) != 0)
    {
      pendingFlags = i & 0xffffffbf;
      doneFlags |= 0x40;
      return false;
    }
    if ((i & 0x100) != 0)
    {
      SceneNode.initPlayers();
      // Bit 0x100 stays pending, so the next call runs initPlayers and checks again.
      if (!allSoundsReady())
      {
        return false;
      }
      pendingFlags &= 0xfffffeff;
      doneFlags |= 0x100;
    }
    if ((pendingFlags & 0x80) != 0)
    {
      pendingFlags &= 0xffffff7f;
      doneFlags |= 0x80;
    }
    // Clears every remaining bit, including any not handled above.
    pendingFlags = 0;
    return true;
  }

  /**
   * Adds pocket offset i to every point in place; an index outside 0..5 changes nothing. A
   * matching unoffsetByRail call subtracts the same vector, which restores the points exactly.
   */
  public static synchronized void offsetByRail(Actor points[], int i)
  {
    if (i < 6 && i >= 0)
    {
      for (int j = 0; j < points.length; j++)
      {
        points[j].x += railOffsets[i].x;
        points[j].y += railOffsets[i].y;
      }
    }
  }

  /**
   * Reinitialises every active ball and then plays out one 256-tick frame. Each pass steps motion
   * and updates all balls, checks collisions for the remaining ticks, advances only up to the next
   * event if there was one (or the whole remainder if not), then resolves it. frameClock is moved
   * forward by the same amount that advanceSimulation uses.
   */
  public static final void simulate(Ball balls[], boolean flag)
  {
    for (int j = BattleState.activeSlots - 1; j >= 0; j--)
    {
      balls[j].init(j);
    }
    int k = 256;
    while (k > 0)
    {
      int l;
      if (flag)
      {
        l = 1;
      }
      else
      {
        l = 5;
      }
      Physics.step(k, l);
      for (int j1 = BattleState.activeSlots - 1; j1 >= 0; j1--)
      {
        balls[j1].motion.stepMotion(j1, balls[j1], k);
      }
      for (int k1 = BattleState.activeSlots - 1; k1 >= 0; k1--)
      {
        balls[k1].update(balls, k1, k);
      }
      boolean collided = Physics.checkCollisions(balls, frameClock, k);
      int i1;
      if (collided)
      {
        i1 = Physics.nextEventTime() - frameClock;
      }
      else
      {
        i1 = k;
      }
      for (int l1 = BattleState.activeSlots - 1; l1 >= 0; l1--)
      {
        balls[l1].advance(i1);
      }
      frameClock += i1;
      k -= i1;
      if (collided)
      {

        Physics.resolve(balls);
      }

    }
    return;
  }

  /**
   * Reverses offsetByRail for the same index.
   */
  public static synchronized void unoffsetByRail(Actor points[], int i)
  {
    if (i < 6 && i >= 0)
    {
      for (int j = 0; j < points.length; j++)
      {
        points[j].x -= railOffsets[i].x;
        points[j].y -= railOffsets[i].y;
      }
    }
  }

  /**
   * The first call after needsRedraw has been cleared widens the area to the whole node and sets
   * the flag. Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT, so the table image is right-aligned to
   * the node width, matching the tableOffsetX computed from its width.
   */
  public final void drawBackground(Graphics graphics, int x, int y, int w, int h)
  {
    if (!needsRedraw)
    {
      w = width;
      h = height;
      needsRedraw = true;
      x = 0;
      y = 0;
    }
    SceneNode.clipTo(graphics, x, y, w, h);
    graphics.setColor(0);
    graphics.fillRect(0, 0, width, height);
    SceneNode.drawResource(graphics, 1073741848, 0, 0, 20);
    SceneNode.drawResource(graphics, 1073741842, width, 0, 24);
    SceneNode.resetClip(graphics);
  }

  /**
   * Paints in layers: background, aim-assist circle, then screen positions for every ball,
   * background erased under last frame's balls in mode 5, shadows, balls with stripes, the
   * prediction guide, the tutorial marker, the cue, and the tuning overlay when MainCanvas.state
   * is 11.
   */
  public void paintScene(Graphics graphics, int x, int y, boolean full)
  {
    if (isVisible() && !hasStateFlag(9216))
    {
      boolean aiming = GameState.ballsMoving;
      PoolTable.aimDx = TrigMath.sinOf(aimAngle) << 3;
      PoolTable.aimDy = TrigMath.cosAlt(aimAngle) << 3;
      SceneNode.pushClip(graphics, 0, 0, width, height);
      needsRedraw = false;
      // needsRedraw was cleared just above, so this test always passes and drawBackground repaints
      // the whole node.
      if (GameState.mode != 5 || !needsRedraw)
      {
        drawBackground(graphics, 0, 0, width, height);
      }
      if (GameState.showAim && Options.aimAssist)
      {
        // At the minimum scale of 60 the circle is 60 * 15000 >> 8 = 3515 table units across each
        // radius before projection.
        int radius = ballRenderScale * 15000 >> 8;
        Actor center = new Actor();
        int projected = projectToScreen(aimPoint, center, radius);
        int left = center.x - projected;
        int top = center.y - projected;
        SceneNode.pushClip(graphics, pocketBounds[0], pocketBounds[1], pocketBounds[2] - pocketBounds[0], pocketBounds[3] - pocketBounds[1]);
        graphics.setColor(282127);
        int diameter = projected << 1;
        graphics.fillArc(left, top, diameter, diameter, 0, 360);
        SceneNode.popClip(graphics);
      }
      Actor screen = Actor.obtain();
      Actor spare1 = Actor.obtain();
      Actor spare2 = Actor.obtain();
      // The 3-pixel margin on each side covers the shadow offsets below, which reach ±2 in x and
      // ±3 in y.
      int cellSize = ballSize + 6;
      int half = ballSize >> 1;
      for (int n = BattleState.activeSlots - 1; n >= 0; n--)
      {
        Ball ball = cueBalls[n];
        ball.updateFrame();
        projectToScreen(ball.position, screen, ball.radius);
        // Two ints per ball, x then y, at indices 2n and 2n + 1.
        screenPositions[(n << 1) + 0] = screen.x;
        screenPositions[(n << 1) + 1] = screen.y;
      }
      for (int n = BattleState.activeSlots - 1; n >= 0; n--)
      {
        // State bits 0xe all set mark a ball that is not drawn; other balls have their previous
        // cell cleared in mode 5.
        if ((cueBalls[n].state & 0xe) != 14 && GameState.mode == 5)
        {
          drawBackground(graphics, ballScreenPos[n << 1] - 3, ballScreenPos[(n << 1) + 1] - 3, cellSize, cellSize);
        }
      }
      SceneNode.resetClip(graphics);
      // Shadows are offset away from the table centre.
      for (int n = BattleState.activeSlots - 1; n >= 0; n--)
      {
        Ball ball = cueBalls[n];
        if ((ball.state & 0xe) != 14)
        {
          int bx = ball.position.x;
          int by = ball.position.y;
          int sx = screenPositions[(n << 1) + 0] - half;
          int sy = screenPositions[(n << 1) + 1] - half;
          int quarter = tableDims[1] >> 1;
          int dyA = -1;
          int dyB = 1;
          int dx = 0;
          // q is half of tableDims[1]: x beyond 2q gives shadow dx -2, q to 2q gives -1, -q to q
          // gives 0, -2q to -q gives +1, and below -2q gives +2. With q = 10840, x = 15000 gives
          // -1.
          if (bx <= quarter << 1)
          {
            if (bx <= quarter)
            {
              if (bx >= -quarter << 1)
              {
                if (bx < -quarter)
                {
                  dx = 1;
                }
              }
              else
              {
                dx = 2;
              }
            }
            else
            {
              dx = -1;
            }
          }
          else
          {
            dx = -2;
          }
          // Two shadow copies are offset by dyA and dyB. Near y = 0 they sit at -1 and +1; past
          // one eighth-step they shift toward the centre, for example y above eighth gives -3 and
          // 0, and above 3 * eighth the second becomes -1.
          int eighth = quarter >> 1;
          if (by <= eighth)
          {
            if (by >= -eighth)
            {
              if (by <= 0)
              {
                if (by < 0)
                {
                  dyB = 2;
                }
              }
              else
              {
                dyA = -2;
              }
            }
            else
            {
              dyA = 0;
              dyB = 3;
            }
          }
          else
          {
            dyB = 0;
            dyA = -3;
          }
          if (by <= eighth * 3)
          {
            if (by < -eighth * 3)
            {
              dyA = 1;
            }
          }
          else
          {
            dyB = -1;
          }
          graphics.drawImage(shadowImage, sx + dx, sy + dyB, 20);
          graphics.drawImage(shadowImage, sx + dx, sy + dyA, 20);
        }
      }
      for (int n = BattleState.activeSlots - 1; n >= 0; n--)
      {
        Ball ball = cueBalls[n];
        if ((ball.state & 0xe) != 14)
        {
          int frame = ball.frame;
          int index = n << 1;
          int sx = screenPositions[index + 0] - half;
          int sy = screenPositions[index + 1] - half;
          // Clipping to one cell shows a single frame of the strip.
          graphics.setClip(sx, sy, ballSize, ballSize);
          graphics.drawImage(ballImage, sx - frame * ballSize, sy, 20);
          ballScreenPos[index] = sx;
          ballScreenPos[index + 1] = sy;
          // Kind 1 balls get a stripe overlay chosen as a grid cell of stripes.png by stripeCol
          // and stripeRow.
          if (cueBalls[n].kind == 1)
          {
            int col = cueBalls[n].stripeCol;
            int row = cueBalls[n].stripeRow;
            int stripeX = sx - col * ballSize;
            int stripeY = sy - row * ballSize;
            graphics.drawImage(stripeImage, stripeX, stripeY, 20);
          }
          SceneNode.resetClip(graphics);
        }
        else if ((pocketedMask & 1 << n) != 0)
        {
          drawBackground(graphics, ballScreenPos[n << 1], ballScreenPos[(n << 1) + 1], ballSize, ballSize);
          pocketedMask ^= 1 << n;
        }
      }
      Actor.recycle(screen);
      Actor.recycle(spare1);
      Actor.recycle(spare2);
      SceneNode.resetClip(graphics);
      if (aiming)
      {
        Actor from = Actor.obtain();
        Actor to = Actor.obtain();
        Actor fromScreen = Actor.obtain();
        Actor toScreen = Actor.obtain();
        Actor spin = Actor.obtain();
        Actor cueDir = Actor.obtain();
        Actor targetDir = Actor.obtain();
        // The guide length is scaled by the dot product of cue and target directions (8-bit
        // fraction) and kept at no less than 20: with 80 and a dot of 128 it becomes 40.
        int length = 100 * ScoreCounter.lookup(0, 1) / 100;
        int target = GameState.hitIndex;
        Actor contactPoint;
        // The guide ends at the first recorded path point, or at the cue's current position when
        // there is none.
        if (simBalls[0].pathLength() > 0)
        {
          contactPoint = simBalls[0].motion.pointAt(0);
        }
        else
        {
          contactPoint = simBalls[0].position;
        }
        cueDir.set(simBalls[0].velocity);
        cueDir.normalize();
        if (target != -1)
        {
          targetDir.set(simBalls[target].velocityAt(0));
          targetDir.normalize();
          length = length * cueDir.dot(targetDir) >> 8;
        }
        if (length < 20)
        {
          length = 20;
        }
        spin.set(simBalls[0].motion.directionAt(0));
        boolean showDeflection = true;
        // The deflection line is drawn only when the path has points and the direction has a
        // component of at least 16.
        if (Math.abs(spin.x) < 16 && Math.abs(spin.y) < 16 || simBalls[0].pathLength() == 0)
        {
          showDeflection = false;
        }
        spin.normalize();
        spin.scale(length << 8);
        from.set(cueBalls[0].position);
        to.set(contactPoint);
        projectToScreen(from, fromScreen, -1);
        projectToScreen(to, toScreen, -1);
        graphics.setColor(16777215);
        graphics.drawLine(fromScreen.x, fromScreen.y, toScreen.x, toScreen.y);
        int ghost = ballSize >> 1;
        graphics.setColor(cueBalls[0].color);
        graphics.drawArc(toScreen.x - ghost, toScreen.y - ghost, ballSize, ballSize, 0, 360);
        graphics.fillArc(toScreen.x - ghost, toScreen.y - ghost, ballSize, ballSize, 0, 360);
        SceneNode.pushClip(graphics, pocketBounds[0], pocketBounds[1], pocketBounds[2] - pocketBounds[0], pocketBounds[3] - pocketBounds[1]);
        if (showDeflection)
        {
          from.set(contactPoint);
          to.set(from);
          to.add(spin);
          projectToScreen(from, fromScreen, -1);
          projectToScreen(to, toScreen, -1);
          graphics.drawLine(fromScreen.x, fromScreen.y, toScreen.x, toScreen.y);
        }
        if (target != -1)
        {
          graphics.setColor(16777215);
          // Bit 512 of the millisecond clock flips every 512 ms, so the target line blinks between
          // white and the ball's colour.
          if ((System.currentTimeMillis() & 512) != 0L)
          {
            graphics.setColor(cueBalls[target].color);
          }
          from.set(cueBalls[target].position);
          targetDir.scale(length << 8);
          to.set(from);
          to.add(targetDir);
          projectToScreen(from, fromScreen, -1);
          projectToScreen(to, toScreen, -1);
          graphics.drawLine(fromScreen.x, fromScreen.y, toScreen.x, toScreen.y);
        }
        SceneNode.popClip(graphics);
        graphics.setColor(4210752);
        Actor.recycle(from);
        Actor.recycle(to);
        Actor.recycle(fromScreen);
        Actor.recycle(toScreen);
        Actor.recycle(spin);
        Actor.recycle(cueDir);
        Actor.recycle(targetDir);
      }
      if (GameState.mode == 6 && Tutorial.step == 0)
      {
        Actor marker = new Actor();
        Ball cue = cueBalls[0];
        projectToScreen(cueBalls[0].position, marker, cue.radius);
        requestResource(1073741848);
        if (GameState.ballInHand)
        {
          SceneNode.drawResource(graphics, 1073741827, marker.x, marker.y, 3);
        }
        else
        {
          SceneNode.drawResource(graphics, 1073741828, marker.x, marker.y, 3);
        }
      }
      // Draws the cue behind the cue ball as three segments whose lengths come from rangeDivisions
      // and colours from trailColors. In mode 4 it is pulled back by powerLevel + 1 aim steps, so
      // it moves with the power bar; otherwise it stays two steps back.
      if (GameState.cueActive && GameState.mode != 6)
      {
        Actor start = Actor.obtain();
        Actor end = Actor.obtain();
        scratchA.set(cueBalls[0].position);
        int pull = powerLevel + 1;
        int dx = PoolTable.aimDx;
        int dy = PoolTable.aimDy;
        boolean vertical = true;
        if (GameState.mode != 4)
        {
          scratchA.x -= dx << 1;
          scratchA.y -= dy << 1;
        }
        else
        {
          scratchA.x -= dx * pull;
          scratchA.y -= dy * pull;
        }
        // Mostly vertical cues are thickened sideways and mostly horizontal ones up and down,
        // three lines each.
        if (Math.abs(dy) <= Math.abs(dx))
        {
          vertical = false;
        }
        int length = rangeDivisions.length;
        projectToScreen(scratchA, start, -1);
        for (int s = 0; s < length; s++)
        {
          scratchB.x = -dx;
          scratchB.y = -dy;
          scratchB.scale(rangeDivisions[s] << 5);
          scratchB.add(scratchA);
          projectToScreen(scratchB, end, -1);
          graphics.setColor(trailColors[s]);
          for (int d = -1; d <= 1; d++)
          {
            if (vertical)
            {
              graphics.drawLine(start.x + d, start.y, end.x + d, end.y);
            }
            else
            {
              graphics.drawLine(start.x, start.y + d, end.x, end.y + d);
            }
          }
          scratchA.set(scratchB);
          start.set(end);
        }
        Actor.recycle(start);
        Actor.recycle(end);
      }
      // Tuning view: pocket discs, the cushion path, the clip outline, and the name and value of
      // tableDims[menuIndex].
      if (MainCanvas.state == 11)
      {
        SceneNode.drawFrame(graphics, width, height);
        Actor screenA = new Actor();
        Actor screenB = new Actor();
        Actor worldA = new Actor();
        Actor worldB = new Actor();
        graphics.setColor(16711680);
        graphics.setColor(16777215);
        for (int k = 0; k < 6; k++)
        {
          worldA.set(railOffsets[k]);
          projectToScreen(worldA, screenA, -1);
          if (screenA.x >= 0 && screenA.x <= width && screenA.y >= 0 && screenA.y <= height)
          {
            // Same conversion as the length in projectToScreen, applied to tableDims[8].
            int pocketRadius = (tableDims[8] << 8) / -cueScaleDivisor >> 8;
            graphics.fillArc(screenA.x - pocketRadius, screenA.y - pocketRadius, pocketRadius << 1, pocketRadius << 1, 0, 360);
          }
        }
        graphics.setColor(16719904);
        for (int k = 0; k < cuePath.length - 1; k++)
        {
          worldA.set(cuePath[k]);
          worldB.set(cuePath[k + 1]);
          projectToScreen(worldA, screenA, -1);
          projectToScreen(worldB, screenB, -1);
          // A segment is drawn only when both its ends fall inside the node.
          if (screenA.x >= 0 && screenA.x <= width && screenB.x >= 0 && screenB.x <= width && screenA.y >= 0 && screenA.y <= height && screenB.y >= 0
            && screenB.y <= height)
          {
            graphics.drawLine(screenA.x, screenA.y, screenB.x, screenB.y);
            graphics.fillArc(screenA.x - 1, screenA.y - 1, 2, 2, 0, 360);
          }
        }
        graphics.setColor(65280);
        graphics.drawRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth() - 1,
          graphics.getClipHeight() - 1);
        if (MainCanvas.state == 11)
        {
          SceneNode.drawText(graphics, TuningLabels.names[menuIndex], -1, MainCanvas.centerX, MainCanvas.centerY, 33, 0);
          SceneNode.drawText(graphics, Integer.toString(tableDims[menuIndex]).toCharArray(), -1, MainCanvas.centerX, MainCanvas.centerY, 17, 0);
        }
      }
    }
  }

  static
  {
    new Actor();
    new Actor();
  }

  /**
   * Relative cue segment lengths; isReady multiplies them by cueScale and divides by 40.
   */
  private static final int[] ballWeights = {
    1, 26, 13
  };
  /**
   * Colour of each cue segment, indexed like rangeDivisions.
   */
  public static final int trailColors[] = {
    0x4040ff, 0xffc000, 0x806000
  };
  /**
   * Shared scratch vectors for the cue drawing; their contents are overwritten on every frame.
   */
  private static Actor scratchA = new Actor();
  private static Actor scratchB = new Actor();
  /**
   * +1 while the power bar rises, -1 while it falls, 0 when idle.
   */
  private static int shotPhase;
  private static Image ballImage;
  private static Image shadowImage;
  private static Image stripeImage;
  private static int ballSize;
  private static int ballScreenPos[];
  /**
   * powerLevel above this value turns the bar around.
   */
  private static int maxPowerStep = 5;
  private static int powerStep = 1;
  private static int powerLevel;
  public static int screenPositions[] = new int[32];
  /**
   * Replaced by a five-entry array during loading.
   */
  public static Actor trajectory[] = new Actor[10];
  public static int trajectoryCount;
  /**
   * One bit per ball whose last drawn cell still needs erasing.
   */
  public static int pocketedMask;
  public static Actor railPoints[];
  public static Actor railNormals[];
  public static Actor railOffsets[];
  public static Actor cuePath[];
  public static Actor tableOutline[];
  public static int tableDims[];
  public static int menuIndex;
  /**
   * Min x, min y, max x, max y on screen once loading has sorted them.
   */
  public static int pocketBounds[] = new int[4];
  public static int ballRenderScale = 60;
  public static Actor aimPoint = new Actor();
  public static Actor aimPointAlt = new Actor();
  public static boolean needsRedraw;
  /**
   * Simulation time in ticks, 256 per frame; the low byte is the position inside the current
   * frame.
   */
  public static int frameClock;
  /**
   * 4096 units per turn; setAimAngle keeps it in (-2048, 2048].
   */
  public static int aimAngle;
  public static int spareValue;
  public static int cueScale;
  public static int rangeDivisions[] = new int[3];
  /**
   * advanceSimulation overwrites this with 1 or 8 on every call.
   */
  public static int speedMultiplier = 0x100;
  public static int speedLimit = -1;
  /**
   * Negative table units per pixel; the sign mirrors both projected axes.
   */
  public static int cueScaleDivisor;
  /**
   * Balls moved by advanceSimulation and drawn by paintScene.
   */
  public static Ball cueBalls[];
  /**
   * Balls used only for computeAim's trial shot.
   */
  public static Ball simBalls[];
  public static Physics ballLayers[];
  public static int radiusPx;
  public static int tableHeight;
  public static int tableRadius;
  public static int tableHalfDim;
  /**
   * Used to derive tableRadius when the table image width is unknown.
   */
  public static int tableScale = 410;
  public static int tableOffsetX;
  public static Actor cueDrawPos = new Actor();
  public static Actor targetDrawPos = new Actor();
  /**
   * True until startPowerBar runs, which keeps onTimerTick idle.
   */
  public static boolean gameOver = true;
  public static int aimDx;
  public static int aimDy;
}
