package unnamed;

/**
 * One ball on the table. The scratch points and path arrays are static and shared by every ball,
 * so the physics methods must never run for two balls at the same time.
 */
public final class Ball {

  /**
   * Static output of applyPhysics. It holds the direction of the last wall segment that was hit.
   */
  public static Point direction;

  /**
   * Contact distance squared used by resolveCollisions. It is shared by all balls, so the most
   * recent setWeight call sets it for every ball.
   */
  public static int radiusSq;

  // pocket centres a ball is steered towards
  private static Point[] checkpoints;

  // shared scratch points
  private static Point scratchA;
  private static Point scratchB;
  private static Point scratchC;
  private static Point scratchD;
  private static Point scratchE;

  // cushion outline used for wall collisions
  public static Point[] innerPath;
  // outline used instead while state bit 0x8 is set
  public static Point[] outerPath;

  static {
    direction = new Point();
    scratchA = new Point();
    scratchB = new Point();
    scratchC = new Point();
    scratchD = new Point();
    scratchE = new Point();
  }

  // pocket index the ball is heading into, or -1
  public int targetIndex = -1;

  /**
   * 7 is the centre frame, which updateHeading gives when the orientation's x and y are 0.
   */
  public int frameX = 7;
  public int frameY = 7;

  /**
   * The sine becomes the x factor of the launch direction and the cosine the y factor.
   */
  public final void initFromAngle(final int pullSpeed, final int angle, final int velX, final int velY, final int spinSpeed) {
    final int sin = FixedMath.sinRaw(angle);
    final int cos = FixedMath.cosine(angle);

    initFromVector(pullSpeed, sin, cos, velX, velY, spinSpeed);
  }

  public Physics track;

  public int accumX;
  public int accumY;

  // kinematic state
  public Point position;
  public Point velocity;

  public int spriteIndex;
  public int color;

  public int radius;
  public int diameter;

  public int velX;
  public int velY;
  public int spin;

  // state bits: 0x1 moving, all of 0xE set once the ball is pocketed
  public int flags;
  /**
   * Distance rolled since the last resetRollBase. stepRotation turns it into a rotation angle.
   */
  private int distanceTravelled;

  // unit axis perpendicular to the velocity, used for rolling
  private int rollAxisX;
  private int rollAxisY;

  public int type;
  public int slot;

  private Point orientation;
  private Point axis;

  public final int getPointCount() {
    return this.track.entryCount;
  }

  /**
   * Maps a cushion segment index to a side 0-5. Each side owns three consecutive segments, and the
   * groups start seven indices apart. Any other index returns -1, which applyPhysics treats as a
   * pocket jaw.
   */
  public static int sectorOf(final int index) {
    switch (index) {
    case 0:
    case 1:
    case 2: {
      return 3;
    }
    case 7:
    case 8:
    case 9: {
      return 2;
    }
    case 14:
    case 15:
    case 16: {
      return 1;
    }
    case 21:
    case 22:
    case 23: {
      return 0;
    }
    case 28:
    case 29:
    case 30: {
      return 5;
    }
    case 35:
    case 36:
    case 37: {
      return 4;
    }
    default: {
      return -1;
    }
    }
  }

  /**
   * Stored statically, so every ball shares the same outlines and pocket centres.
   */
  public static final void setTrackData(Point[] inner, Point[] outer, Point[] pockets) {
    // cache track geometry so collision routines can reuse it
    innerPath = inner;
    outerPath = outer;
    checkpoints = pockets;
  }

  public final Point getFirstNode() {
    return this.track.getStart(0);
  }

  public final Point getNode(final int index) {
    return this.track.getStart(index);
  }

  /**
   * Copies delta into position, so the argument is an absolute location, not an offset.
   */
  public final void moveTo(final Point delta) {
    this.position.set(delta);
  }

  public final void setSpin(final int x, final int y) {
    this.velX = x;
    this.velY = y;
  }

  public final void setSprite(final int spriteIndex) {
    this.spriteIndex = spriteIndex;
    // spriteIndex must be a valid index into BattleScreen.BALL_COLORS.
    this.color = BattleScreen.BALL_COLORS[spriteIndex];
  }

  /**
   * Values use 8 fraction bits. Example: radius 256 gives diameter 512 and radiusSq 512*512>>8 =
   * 1024.
   */
  public final void setWeight(final int radius) {
    this.radius = radius;
    this.diameter = this.radius + this.radius;
    radiusSq = this.diameter * this.diameter >> 8;
  }

  public final void setPosition(int x, int y, int z) {
    this.position.x = x;
    this.position.y = y;
    this.position.z = z;
  }

  public final void refresh() {
    this.targetIndex = -1;
    this.track.clearEntries();
  }

  /**
   * Needs orientation and axis, which only type 1 balls allocate. Zeroing distanceTravelled makes
   * stepRotation rotate from this new base.
   */
  public final void resetRollBase() {
    // remember the current orientation as the rotation base
    this.axis.set(this.orientation);
    this.distanceTravelled = 0;

    // rolling axis perpendicular to the velocity
    scratchA.x = -this.velocity.y;
    scratchA.y = this.velocity.x;

    scratchA.normalize();

    this.rollAxisX = scratchA.x;
    this.rollAxisY = scratchA.y;
  }

  public final void setPosition(int x, int y) {
    this.position.x = x;
    this.position.y = y;
  }

  /**
   * Each call takes 20 off the speed. Example: speed 100 leaves 80, and both components are scaled
   * by 80/100. Once the speed or the result is 5 or less, the ball stops and bit 0x1 is cleared.
   */
  public final void limitSpeed() {
    int dx = this.velocity.x;
    int dy = this.velocity.y;
    if (dx < 0) {
      dx = -dx;
    }

    if (dy < 0) {
      dy = -dy;
    }

    final int speedSq = dx * dx + dy * dy;
    final int speed = FixedMath.lookupExp(speedSq >> 8);
    final int newSpeed = speed - Math.min(speed, 20);
    if (speed > 5 && newSpeed > 5) {
      this.velocity.x = this.velocity.x * newSpeed / speed;
      this.velocity.y = this.velocity.y * newSpeed / speed;
      this.flags |= 1;
    } else {
      this.velocity.x = 0;
      this.velocity.y = 0;
      this.flags &= ~1;
    }
  }

  public final void applyDrag() {

    // Skipped while bit 0x4 or bit 0x8 is set.
    if ((this.flags & 0xC) == 0) {
      final int oldVelX = this.velX;
      final int oldVelY = this.velY;
      if (this.velX != 0 || this.velY != 0) {
        int maxV = this.velX;
        int minV = this.velY;
        if (maxV < 0) {
          maxV = -maxV;
        }

        if (minV < 0) {
          minV = -minV;
        }

        // Estimates the magnitude by weighting the smaller component by 350/256 and adding it to
        // the larger.
        if (maxV >= minV) {
          minV = minV * 350 >> 8;
        } else {
          maxV = maxV * 350 >> 8;
        }

        final int magnitude = maxV + minV;
        // Removes 256 of magnitude per call. Example: velX 1000, velY 0 gives diff 744, fx
        // 744*256/1000 = 190, and a new velX of 1000*190>>8 = 742.
        final int diff = magnitude - 256;
        if (diff > 0) {
          final int fx = (diff << 8) / magnitude;
          this.velX = this.velX * fx >> 8;
          this.velY = this.velY * fx >> 8;
          this.flags |= 1;
        } else {
          this.velY = 0;
          this.velX = 0;
        }

        final int deltaX = oldVelX - this.velX;
        final int deltaY = oldVelY - this.velY;
        // A third of the spin velocity removed is also taken off the linear velocity, so spin
        // bends the path.
        this.velocity.x -= deltaX / 3;
        this.velocity.y -= deltaY / 3;
      }

      if (this.spin != 0) {
        this.spin -= this.spin >> 8;
      }
    }
  }

  /**
   * Keeps bit 0x1 in step with the velocity. Zero velocity always clears it.
   */
  public final void setMotion(final int x, final int y) {
    this.velocity.x = x;
    this.velocity.y = y;
    if (this.velocity.x == 0 && this.velocity.y == 0) {
      this.flags &= ~1;
    } else {
      this.flags |= 1;
    }
  }

  public final boolean isMoving() {
    if ((this.flags & 1) != 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * True only when 0x2, 0x4 and 0x8 are all set.
   */
  public final boolean isFinished() {
    if ((this.flags & 0xE) == 0xE) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Square test with inclusive bounds, not a circle. A point at (distance, distance) counts as
   * near.
   */
  public final boolean isNear(final int distance, final Point point) {
    int x = this.position.x - point.x;
    if (x <= distance && x >= -distance) {
      final int y = this.position.y - point.y;
      return y <= distance && y >= -distance;
    } else {
      return false;
    }
  }

  /**
   * Bounding-square test against the summed radii. Returns -1 when the balls are apart. Otherwise
   * it returns 1, or the centre distance when returnDistance is set.
   */
  public final int checkCollision(final Ball other, boolean returnDistance) {
    int distance = this.position.x - other.position.x;
    int radii = this.radius + other.radius;
    if (distance <= radii && distance >= -radii) {
      final int dy = this.position.y - other.position.y;
      if (dy <= radii && dy >= -radii) {
        if (returnDistance) {
          radii = FixedMath.isqrt((distance * distance + dy * dy) >> 8);
          return radii;
        }

        return 1;
      }
    }

    return -1;
  }

  /**
   * velocity is (dx, dy) scaled by magnitude, and velX/velY are that vector expressed in the
   * (tangentX, tangentY) frame. All three values, and spin, are doubled. Example: magnitude 256,
   * dx 256, dy 0 gives n 256 and velocity.x 512.
   */
  public final void initFromVector(final int magnitude, final int dx, final int dy, final int tangentX, final int tangentY, final int spinSpeed) {

    final int n = dx * magnitude >> 8;
    final int m = dy * magnitude >> 8;
    this.velX = tangentY * n + tangentX * m >> 8;
    this.velY = tangentY * m - tangentX * n >> 8;
    this.velX <<= 1;
    this.velY <<= 1;
    this.spin = spinSpeed;
    this.spin <<= 1;
    this.velocity.x = n << 1;
    this.velocity.y = m << 1;
    this.flags |= 1;
  }

  private final void updateHeading() {
    // pick the sprite frame from the orientation's x/y components
    int ox = this.orientation.x;
    int oy = this.orientation.y;
    // Mirroring x and y when z is positive makes an orientation and its opposite pick the same
    // frame.
    if (this.orientation.z > 0) {
      ox = -ox;
      oy = -oy;
    }

    final int distance = FixedMath.isqrt(ox * ox + oy * oy >> 8);

    this.frameX = (ox * ((distance << 8) / 256) >> 8) / 36 + 7;
    this.frameY = (oy * ((distance << 8) / 256) >> 8) / 36 + 7;
  }

  public Ball(final int type, final int slot, Physics track) {
    // pre-allocate frequently used point objects
    this.position = new Point();
    this.velocity = new Point();

    this.type = type;
    this.slot = slot;
    this.track = track;
    // Only type 1 gets orientation and axis. resetRollBase uses them without a check.
    if (type == 1) {
      this.orientation = new Point();
      this.axis = new Point();

      // initialize the point objects
      this.orientation.set(this.axis);

      // compute the sprite frame
      this.updateHeading();
    }
  }

  public final void setGroup(final int type) {
    // assign new visual type
    this.type = type;

    if (this.type == 1) {
      // Every call allocates fresh points, so any roll built up so far is discarded.
      this.orientation = new Point();
      this.axis = new Point();

      // set initial view direction and update
      this.axis.set(256, 0, 0);
      this.orientation.set(this.axis);

      // compute the sprite frame
      this.updateHeading();
    }
  }

  public final void setPositionFull(int x, int y, int z) {
    this.position.x = x;
    this.position.y = y;
    this.position.z = z;
  }

  public final void stepRotation() {
    // update visuals only for type 1 balls that have moved
    if (this.type == 1 && (this.accumX != 0 || this.accumY != 0)) {
      scratchA.set(this.rollAxisX, this.rollAxisY, 0);

      // approximate distance traveled via accumX/Y
      this.distanceTravelled += FixedMath.isqrt((this.accumX * this.accumX + this.accumY * this.accumY) >> 8);

      // convert accumulated distance back to an angle
      final int angle = (this.distanceTravelled * '\u1000' / 6281) & 4095;

      // prepare trig values for the rotation
      final int oneMinusCos = 256 - FixedMath.cosine(angle);
      final int sinVal = FixedMath.sinRaw(angle);
      final int cosVal = FixedMath.cosine(angle);

      // Axis-angle rotation with 8 fraction bits. scratchA.z is 0, so the terms using it vanish. A
      // new Matrix3 is allocated on every call.
      Matrix3 m = new Matrix3();
      // build rotation matrix around scratchA axis
      m.m00 = ((scratchA.x * scratchA.x >> 8) * oneMinusCos >> 8) + cosVal;
      m.m01 = ((scratchA.x * scratchA.y >> 8) * oneMinusCos >> 8) + (scratchA.z * sinVal >> 8);
      m.m02 = ((scratchA.x * scratchA.z >> 8) * oneMinusCos >> 8) - (scratchA.y * sinVal >> 8);
      m.m10 = ((scratchA.x * scratchA.y >> 8) * oneMinusCos >> 8) - (scratchA.z * sinVal >> 8);
      m.m11 = ((scratchA.y * scratchA.y >> 8) * oneMinusCos >> 8) + cosVal;
      m.m12 = ((scratchA.y * scratchA.z >> 8) * oneMinusCos >> 8) + (scratchA.x * sinVal >> 8);
      m.m20 = ((scratchA.x * scratchA.z >> 8) * oneMinusCos >> 8) + (scratchA.y * sinVal >> 8);
      m.m21 = ((scratchA.y * scratchA.z >> 8) * oneMinusCos >> 8) - (scratchA.x * sinVal >> 8);
      m.m22 = ((scratchA.z * scratchA.z >> 8) * oneMinusCos >> 8) + cosVal;

      // rotate the base axis by the rotation matrix
      this.orientation.x = this.axis.x * m.m00 + this.axis.y * m.m10 + this.axis.z * m.m20 >> 8;
      this.orientation.y = this.axis.x * m.m01 + this.axis.y * m.m11 + this.axis.z * m.m21 >> 8;
      this.orientation.z = this.axis.x * m.m02 + this.axis.y * m.m12 + this.axis.z * m.m22 >> 8;

      // keep rotation vector normalized
      this.orientation.normalize();

      // clear accumulators for next frame
      this.accumY = 0;
      this.accumX = 0;

      // refresh the sprite frame
      this.updateHeading();
    }
  }

  /**
   * Moves by velocity scaled by deltaTimeFx and keeps the displacement for stepRotation. Returns 1
   * << track.source if the ball moved and 0 if not, so callers can OR the results into a mask.
   */
  public final int advance(final int deltaTimeFx) {
    if ((this.flags & 1) != 0) {
      this.velocity.scale(deltaTimeFx, scratchA);
      this.position.add(scratchA);
      this.accumX += scratchA.x;
      this.accumY += scratchA.y;
      return 1 << this.track.source;
    } else {
      return 0;
    }
  }

  public final void setVelocity(Point point) {
    this.velocity.set(point);
    if (this.velocity.x == 0 && this.velocity.y == 0) {
      this.flags &= ~1;
    } else {
      this.flags |= 1;
    }
  }

  /**
   * Pocket layout: x < -sizes[0] gives 0, 1, 2 for low y, the middle band and high y; x > sizes[0]
   * gives 3, 4, 5. The middle band is |y| < threshold. A candidate counts only if it lies within
   * threshold of its checkpoint, and all bounds are strict.
   */
  private final int findNearbyNode(final int threshold) {
    int index = -1;

    int halfWidth;
    int halfHeight;
    if (this.position.x > (halfWidth = BilliardsScene.sizes[0])) {
      if (this.position.y > (halfHeight = BilliardsScene.sizes[1])) {
        index = 5;
      } else if (this.position.y < -halfHeight) {
        index = 3;
      } else if (this.position.y < threshold && this.position.y > -threshold) {
        index = 4;
      }
    } else if (this.position.x < -halfWidth) {
      if (this.position.y > (halfHeight = BilliardsScene.sizes[1])) {
        index = 2;
      } else if (this.position.y < -halfHeight) {
        index = 0;
      } else if (this.position.y < threshold && this.position.y > -threshold) {
        index = 1;
      }
    }

    if (index == -1) {
      return index;
    } else {
      final int dx = checkpoints[index].x - this.position.x;
      final int dy = checkpoints[index].y - this.position.y;
      if (dx * dx + dy * dy >> 8 < threshold * threshold >> 8) {
        return index;
      } else {
        return -1;
      }
    }
  }

  /**
   * Half of sizes[8] captures the ball, while the full sizes[8] only pulls it. Once targetIndex is
   * set, here or by applyPhysics at a pocket jaw, the search is skipped and the ball is captured
   * at that pocket.
   */
  public final void updatePocketCapture(final int deltaTimeFx) {
    if ((this.flags & 1) != 0) {
      // A pocketed ball that still has bit 0x1 set is stopped here.
      if ((this.flags & 0xE) == 0xE) {
        this.setMotion(0, 0);
      }

      int pocket;
      if (this.targetIndex == -1) {
        // check for entering the inner sector first
        this.targetIndex = this.findNearbyNode(BilliardsScene.sizes[8] >> 1);
        if (this.targetIndex == -1) {
          // then check the outer sector
          pocket = this.findNearbyNode(BilliardsScene.sizes[8]);
        } else {
          // inside the inner sector
          pocket = this.targetIndex;
        }
      } else {
        // already in the sector
        pocket = this.targetIndex;
      }

      if (pocket != -1 && (this.flags & 0xE) != 0xE) {
        // ball is near a pocket; begin sinking
        this.flags |= 4;
        final Point dir = new Point();
        dir.x = checkpoints[pocket].x - this.position.x;
        dir.y = checkpoints[pocket].y - this.position.y;
        dir.normalize();
        if (this.targetIndex == -1) {
          // on the outer rim; accelerate toward center
          this.velocity.x = dir.x >> 1;
          this.velocity.y = dir.y >> 1;
        } else {
          if (BattleScreen.findGroupWith(0, deltaTimeFx) == -1) {
            BattleScreen.recordPocket(this.targetIndex, deltaTimeFx, BilliardsScene.tick, checkpoints[this.targetIndex]);
          }

          // mark that this ball is being pocketed
          this.flags |= 14;
          // freeze horizontal movement and drop vertically
          this.setMotion(0, 0);
          // z 5000 is the same value ScoreSlot.load gives balls absent from a record.
          this.setPositionFull(this.position.x, this.position.y, 5000);
          if (MatchScreen.mode == 5) {
            SceneNode.touchTime();
          }
        }
      } else {
        if ((this.flags & 0xE) != 0xE) {
          // clear sinking command; ball is far from pockets
          this.flags &= ~4;
        }
      }
    }
  }

  /**
   * sector is the index of the segment hit, so point[sector + 1] must exist. Cushion sides keep
   * 3/4 of the rebound. Pocket-jaw segments, and every hit once bit 0x8 is set, keep only 1/4 and
   * set targetIndex from getSector.
   */
  public final void applyPhysics(final int sector, final Point[] point) {

    // Ensure points are released at the end of this method
    final Point pointA = Point.obtain();
    final Point pointB = Point.obtain();
    final Point pointC = Point.obtain();
    final Point pointD = Point.obtain();

    final int sectorIndex = sectorOf(sector);
    int phase = sectorIndex;
    if ((this.flags & 8) != 0) {
      phase = -1;
    }

    // direction of the wall segment that was hit
    pointC.set(point[sector]);
    pointD.set(point[sector + 1]);
    pointC.subtract(pointD, direction);
    final Point outward = this.track.position;
    final Point tangent = direction;
    scratchA.x = -tangent.y;
    scratchA.y = tangent.x;
    scratchA.normalize();
    // Twice the normal component of track.position. outward is that same object, so subtract
    // changes track.position in place.
    final int dot = outward.x * scratchA.x + outward.y * scratchA.y >> 8 << 1;
    scratchA.scale(dot);
    outward.subtract(scratchA);
    if (phase != -1) {
      // Example: x 400 becomes 300 here, but only 100 on a jaw.
      this.track.position.x = this.track.position.x * 3 >> 2;
      this.track.position.y = this.track.position.y * 3 >> 2;

      if (this.spin != 0) {
        // spin may bend the outward motion
        final int px = this.position.x;
        final int py = this.position.y;
        final int sp = this.spin;
        // Sides 0 and 3 get the spin kick along x, signed by y. The others get it along y, signed
        // by x. Spin halves on each hit, and velX/velY drop to 10/64.
        if (phase == 3 || phase == 0) {
          if (py < 0) {
            this.track.position.x += sp << 1;
          } else {
            this.track.position.x -= sp << 1;
          }

          this.spin >>= 1;
        } else if (phase == 2 || phase == 1 || phase == 4 || phase == 5) {
          if (px > 0) {
            this.track.position.y += sp << 1;
          } else {
            this.track.position.y -= sp << 1;
          }

          this.spin >>= 1;
        }

        this.velX = this.velX * 10 >> 6;
        this.velY = this.velY * 10 >> 6;
      }
    } else {
      this.targetIndex = FixedMath.getSector(this.position);
      // Bit 0x8 switches later wall tests to outerPath and sends every later hit through this
      // branch.
      this.flags |= 8;
      this.track.position.x = this.track.position.x >> 2;
      this.track.position.y = this.track.position.y >> 2;
    }

    // Release temporary points
    Point.release(pointA);
    Point.release(pointB);
    Point.release(pointC);
    Point.release(pointD);
  }

  // predicts ball-to-ball contacts, then cushion contacts, within the given time span
  public final int resolveCollisions(final Ball[] units, final int count, final int timeSpan) {

    boolean moving = false;

    // Balls with any of 0x2, 0x4 or 0x8 set predict no ball contacts.
    if ((this.flags & 0xE) == 0) {
      if ((this.flags & 1) != 0) {
        moving = true;
      }

      final Point offset = scratchA;
      final Point relative = scratchB;
      for (int index = count - 1; index >= 0; --index) {
        final Ball unit = units[index];
        // track.source is this ball's index in units, so the ball skips itself. Pocketed balls are
        // skipped too.
        if (((unit.flags & 0xF) != 0 || moving) && index != this.track.source && (unit.flags & 0xE) != 0xE) {
          this.position.subtract(unit.position, offset);
          this.velocity.subtract(unit.velocity, relative);
          final long dot = offset.dot(relative);
          long magVelSq = (long) relative.x * relative.x + (long) relative.y * relative.y >> 8;
          final long dotSq = dot * dot >> 8;
          // Zero relative speed is forced to 1 so the division below never divides by zero.
          if (magVelSq == 0L) {
            magVelSq = 1L;
          }

          final long magPosSq = (long) offset.x * offset.x + (long) offset.y * offset.y >> 8;
          // Quadratic for the time at which the squared centre distance reaches radiusSq; the
          // earlier root is the contact.
          final long discriminantBase = dotSq - (magVelSq * (magPosSq - radiusSq) >> 8);
          final long roughTime = (-dot - FixedMath.lookupExp((int) discriminantBase) << 8) / magVelSq;
          // A loose window of 100 either side is checked first. The exact root must then lie in
          // [0, timeSpan + 5), and the event is scheduled 5 units early.
          if (roughTime > -100L && roughTime <= timeSpan + 100) {
            final long contactTime = (-dot - FixedMath.isqrt((int) discriminantBase) << 8) / magVelSq;
            if (contactTime >= 0L && contactTime < timeSpan + 5) {
              Physics.addDoubleEvent(this.track.source, index, (int) (contactTime - 5));
            }
          }
        }
      }
    }

    // Wall tests run after the ball loop because collideWalls overwrites scratchA and scratchB.
    if ((this.flags & 1) != 0) {
      if ((this.flags & 8) == 8) {
        // outerPath is shared, so addOffset and removeOffset must stay paired.
        BilliardsScene.addOffset(outerPath, this.targetIndex);
        this.collideWalls(outerPath, timeSpan);
        BilliardsScene.removeOffset(outerPath, this.targetIndex);
      } else {
        this.collideWalls(innerPath, timeSpan);
      }
    }

    return this.track.time;
  }

  /**
   * Intersects the step from position to position + velocity with each consecutive pair of path
   * points.
   */
  private final void collideWalls(final Point[] point, final int timeSpan) {
    final Point pointA = scratchB;
    final Point pointB = scratchC;
    scratchA.set(this.velocity);

    final int x = this.position.x + scratchA.x;
    final int y = this.position.y + scratchA.y;
    // Skipped when timeSpan is at most 256 and the next full step stays strictly inside
    // ±sizes[0] and ±sizes[1].
    if (timeSpan > 256 || x >= BilliardsScene.sizes[0] || x <= -BilliardsScene.sizes[0] || y >= BilliardsScene.sizes[1]
        || y <= -BilliardsScene.sizes[1]) {
      final int predictedSteps = point.length - 1;

      final int currentX = x;
      final int currentY = y;
      final Point prev = scratchD;
      prev.set(this.position.x, this.position.y, 0);

      final Point cur = scratchE;
      cur.set(currentX, currentY, 0);

      for (int index = 0; index < predictedSteps; index++) {
        pointA.set(point[index]);
        pointB.set(point[index + 1]);

        final long mu = (pointB.y - pointA.y) * (cur.x - prev.x) - (pointB.x - pointA.x) * (cur.y - prev.y);
        if (mu != 0L) {
          // ua is where the hit lies along the step, in 1/256 units. ub is where it lies along the
          // segment, with 2^32 as its end, so 0 to 2^32 includes both endpoints. Example: a hit
          // halfway along the step gives ua 128.
          final long ua = (int) (((long) ((pointB.x - pointA.x) * (prev.y - pointA.y) - (pointB.y - pointA.y) * (prev.x - pointA.x)) << 32) / mu * 256 / 4294967296L);
          final long ub = ((long) ((cur.x - prev.x) * (prev.y - pointA.y) - (cur.y - prev.y) * (prev.x - pointA.x)) << 32) / mu;
          if (ua >= 0L && ua < timeSpan + 5 && ub >= 0L && ub <= 4294967296L) {
            // The event carries the segment index and is scheduled 5 units early, as ball contacts
            // are.
            Physics.addSingleEvent(this.track.source, index, (int) (ua - 5));
          }
        }
      }

    }
  }
}
