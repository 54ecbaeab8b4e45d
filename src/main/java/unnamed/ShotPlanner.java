/*
 * Plans one shot for the cue ball, ballBodies[0], and leaves it in shared static state: the
 * direction in workVectors[9], the value aimDelay and a score in lastResult. setup must run first,
 * since it stores the table points and balls and creates the angle tables, the placement grid and
 * the scratch vectors. adjustError first tries straight pots of allowed object balls into each
 * pocket; if none works it aims at the widest unblocked angular window of a ball, direct or
 * mirrored in a cushion, and in the case that BattleScreen.hasFlag262144 selects it simply aims at
 * ball 1. searchShot repeats that plan from each grid placement, and sendShot hands the result to
 * a Ball.
 */
package unnamed;

import java.util.Random;

public final class ShotPlanner {
    /**
     * Read both by setup, which sizes aimPoints from it, and by searchShot, so it must be a
     * multiple of three and must not grow after setup.
     */
    public static int aimSamples = 9;
    /**
     * Passed as the first argument of Ball.initFromVector; every planning path clamps it to at
     * most 1500, except the break branch, whose value comes from scaleByLevel.
     */
    private static int aimDelay;
    /**
     * Flattened x,y pairs: the pair for sample s sits at indices 2s and 2s+1.
     */
    private static int[] aimPoints;
    /**
     * Indexed [image][ball], where image 0 is the direct position and 1 to 4 are the cushion
     * mirrors; entry [image][0] is never filled.
     */
    private static int[][] angleLow;
    private static int[][] angleHigh;
    private static int[][] angleDist;
    private static Ball[] ballBodies;
    private static int ballCount;
    /**
     * Serves both as the half-width of the lane another ball must stay out of and as the base
     * offset of the contact point behind the target.
     */
    private static int errorLimit;
    /**
     * adjustError sets this true only when no straight pot was found and the angular-window search
     * ran; searchShot uses it to reject such placements.
     */
    public static boolean foundShot;
    /**
     * After planning it holds the best score: negative for a usable shot, and more negative for a
     * straighter pot or a wider window.
     */
    private static int lastResult;
    private static int pocketCount;
    private static Point[] pocketPoints;
    private static Point[] railPoints;
    private static final int tableHalfH;
    private static final int tableHalfW;
    /**
     * Scratch vectors shared by all methods; [8] holds the saved cue position and [9] the chosen
     * aim direction.
     */
    private static Point[] workVectors;

    /**
     * Plans from the cue ball's current position and reports nothing through the return value;
     * results come from the static state.
     */
    public static final int adjustAim(int pocketMask, int unusedFirst, int difficulty, int unusedLast) {
        adjustError(pocketMask, difficulty);
        return 0;
    }

    public static final int getAimAngle() {
        return FixedMath.phase(workVectors[9].x, workVectors[9].y);
    }

    /**
     * Uses the direction from the last plan and the aimDelay it left, with the remaining three
     * arguments zero.
     */
    public static final void sendShot(Ball ball) {
        ball.initFromVector(aimDelay, workVectors[9].x, workVectors[9].y, 0, 0, 0);
    }

    public static final void resetCue() {
        // nextInt() % 256 lies in -255..255, so 51 times it shifted right by 8 spans -51..50; 256
        // - 50 = 206 gives 206000 >> 8 = 804, and 256 + 51 = 307 gives 1199, so delay falls
        // between 804 and 1199.
        int delay = 1000 * (256 - (51 * (new Random().nextInt() % 256) >> 8)) >> 8;
        workVectors[9].x = 0;
        workVectors[9].y = 256;
        aimDelay = delay;
    }

    /**
     * Tries each grid point as a cue-ball placement and keeps the one whose plan has the lowest
     * negative lastResult; with none, the cue ball goes back where it was and aims from there. The
     * return value is always 0.
     */
    public static final int searchShot(int pocketMask, int unusedFirst, int difficulty, int unusedLast) {
        // Stays true only while every free placement has ended in the angular-window search.
        boolean allFound = true;
        int bestIndex = 1;
        int bestResult = 1;
        int sampleCount;
        // With three samples only the first row of the grid, y = -tableHalfH, is tried.
        if (BattleScreen.decodeKind(-1) == 2) {
            sampleCount = 3;
        } else {
            sampleCount = aimSamples;
        }
        Point point = new Point();
        Point start = new Point();
        start.set(ballBodies[0].position);
        int sample = 0;
        while (sample < sampleCount) {
            int base = sample * 2;
            ballBodies[0].position.x = aimPoints[base];
            ballBodies[0].position.y = aimPoints[base + 1];
            // the cue ball may only be placed where it touches no other ball
            int placeFree = 1;
            for (int other = 1; other < ballCount; other++) {
                // Balls with any of bits 0xe set are left out here, as they are everywhere else in
                // the planner.
                if ((ballBodies[other].flags & 0xe) == 0 && ballBodies[0].checkCollision(ballBodies[other], false) != -1) {
                    placeFree = 0;
                    break;
                }
            }
            int result;
            if (placeFree != 0) {
                adjustError(pocketMask, difficulty);
                result = lastResult;
                if (allFound) {
                    allFound = foundShot;
                }
                // A lower score replaces the best one only when it came from a straight pot;
                // window-based results never win a placement.
                if (result < bestResult) {
                    if (!foundShot) {
                        bestIndex = base;
                        point.set(workVectors[9]);
                    } else {
                        result = bestResult;
                    }
                } else {
                    result = bestResult;
                }
            } else {
                result = bestResult;
            }
            sample++;
            bestResult = result;
        }
        // Only a placement that produced a pot makes bestResult negative. Otherwise the cue ball
        // goes back to its start, and the aim is planned from there.
        if (bestResult < 0) {
            // bestIndex is the even index of the winning pair, so it and the next index give its x
            // and y.
            foundShot = allFound;
            ballBodies[0].position.x = aimPoints[bestIndex];
            ballBodies[0].position.y = aimPoints[bestIndex + 1];
            workVectors[9].set(point);
        } else {
            ballBodies[0].position.set(start);
            adjustError(pocketMask, difficulty);
        }
        return 0;
    }

    public static final void setup(int totalBalls, int totalPockets, Point[] rails, Point[] pockets, Ball[] balls, int clearance) {
        railPoints = rails;
        pocketPoints = pockets;
        ballBodies = balls;
        ballCount = totalBalls;
        pocketCount = totalPockets;
        // A clearance of 10 gives errorLimit 20.
        errorLimit = clearance * 2;
        angleLow = new int[5][ballCount];
        angleHigh = new int[5][ballCount];
        angleDist = new int[5][ballCount];
        aimPoints = new int[aimSamples * 2];
        // Rows sit at y = -halfH, 0 and +halfH, each with x = -halfW, 0 and +halfW, so nine
        // samples cover a three-by-three grid. base advances by 6, one row of three pairs.
        int x = -tableHalfW;
        int y = -tableHalfH;
        // three placement points per row of the table
        for (int sample = 0; sample < aimSamples; sample += 3) {
            int base = sample * 2;
            aimPoints[base + 0] = x;
            aimPoints[base + 1] = y;
            int middleX = x + tableHalfW;
            aimPoints[base + 2] = middleX;
            aimPoints[base + 3] = y;
            int rightX = middleX + tableHalfW;
            aimPoints[base + 4] = rightX;
            aimPoints[base + 5] = y;
            x = -tableHalfW;
            y += tableHalfH;
        }
        lastResult = 0;
        workVectors = new Point[10];
        for (int index = 0; index < 10; index++) {
            workVectors[index] = new Point();
        }
    }

    static {
        // Halving the table size puts the grid's outer points on the table edges and its middle
        // point on the centre.
        tableHalfW = BilliardsScene.sizes[0] >> 1;
        tableHalfH = BilliardsScene.sizes[1] >> 1;
    }

    private static int adjustError(int pocketMask, int difficulty) {
        int minCorrection = 0;
        foundShot = false;
        // nextInt() % (120 - difficulty) can be negative, so the abs keeps the error at or below
        // zero: with difficulty 100 the error is 0..19 and errorComponent 237..256, so a higher
        // difficulty narrows the spread.
        int errorComponent = 256 - Math.abs(new Random().nextInt() % (120 - difficulty));
        new StringBuffer().append("error_adjust: ").append(errorComponent).toString();
        // Saved so the same cue position is written back at the end.
        workVectors[8].set(ballBodies[0].position);
        if (!BattleScreen.hasFlag262144()) {
            // In the first pass a failed pot search falls through to the window search, which
            // always leaves minCorrection negative; a second pot search then only replaces it with
            // a straighter pot.
            for (int pass = 0; pass < 2; pass++) {
                for (int target = 1; target < ballCount; target++) {
                    if ((ballBodies[target].flags & 0xe) == 0 && (pocketMask & (1 << target)) != 0) {
                        for (int pocketIdx = 0; pocketIdx < pocketCount; pocketIdx++) {
                            // workVectors[0] becomes the unit direction from railPoints[pocketIdx]
                            // to the target, and its dot with pocketPoints[pocketIdx] tells how
                            // well that line fits the pocket.
                            ballBodies[target].position.subtract(railPoints[pocketIdx], workVectors[0]);
                            workVectors[0].normalize();
                            int alignment = workVectors[0].dot(pocketPoints[pocketIdx]);
                            lastResult = alignment;
                            // Pockets 1 and 4 need an alignment above 205; every other pocket
                            // accepts anything above 120.
                            if (alignment > 120 && pocketIdx != 1 && pocketIdx != 4 || (pocketIdx == 1 || pocketIdx == 4) && alignment > 205) {
                                // The contact point lies behind the target on the pocket line,
                                // errorLimit scaled by errorComponent/256 away from it, so a
                                // smaller errorComponent moves the aim closer to the ball.
                                workVectors[0].scale(errorLimit * errorComponent >> 8, workVectors[1]);
                                workVectors[1].add(ballBodies[target].position, workVectors[2]);
                                workVectors[2].subtract(workVectors[8], workVectors[3]);
                                workVectors[3].normalize();
                                // Adding 48 makes only fairly straight cuts negative; the dot is
                                // most negative when the cue line points straight down the pocket
                                // line.
                                int forwardError = workVectors[3].dot(workVectors[0]) + 48;
                                // minCorrection keeps the most negative value seen, so the
                                // straightest unblocked pot is the one left in workVectors[9].
                                if (forwardError < 0 && forwardError < minCorrection) {
                                    Point aimPoint = workVectors[8];
                                    Point cueDir = workVectors[3];
                                    Point contactPoint = workVectors[2];
                                    Point targetPos = ballBodies[target].position;
                                    Point pocketDir = workVectors[0];
                                    Point pocket = railPoints[pocketIdx];
                                    // workVectors[5] is perpendicular to the cue line, used to
                                    // measure how far another ball sits to the side of it.
                                    workVectors[5].x = cueDir.y;
                                    workVectors[5].y = -cueDir.x;
                                    contactPoint.subtract(aimPoint, workVectors[7]);
                                    int pocketDistance = 0;
                                    // cueDistance is how far the contact point lies along the cue
                                    // line; a ball counts as blocking only between the cue ball
                                    // and that point.
                                    int cueDistance = workVectors[7].dot(cueDir);
                                    if (targetPos != null) {
                                        workVectors[6].x = pocketDir.y;
                                        workVectors[6].y = -pocketDir.x;
                                        pocket.subtract(targetPos, workVectors[7]);
                                        pocketDistance = -workVectors[7].dot(pocketDir);
                                    }
                                    // look for a ball blocking the cue path (1) or the path to the pocket (2)
                                    int other = 1;
                                    while (true) {
                                        int blocker;
                                        if (other < ballCount) {
                                            if (other == target || (ballBodies[other].flags & 0xe) != 0) {
                                                other++;
                                                continue;
                                            }
                                            ballBodies[other].position.subtract(aimPoint, workVectors[7]);
                                            int side = workVectors[7].dot(workVectors[5]);
                                            int along;
                                            // Blocks the cue path when its sideways offset is
                                            // within ±errorLimit and it lies ahead of the cue ball
                                            // but short of the contact point.
                                            if (side > -errorLimit && side < errorLimit && (along = workVectors[7].dot(cueDir)) > 0 && along < cueDistance) {
                                                blocker = 1;
                                            } else {
                                                if (targetPos == null) {
                                                    other++;
                                                    continue;
                                                }
                                                ballBodies[other].position.subtract(targetPos, workVectors[7]);
                                                int pocketSide = workVectors[7].dot(workVectors[6]);
                                                int pocketAlong;
                                                // Any ball outside the pocket lane, behind the
                                                // target or beyond the pocket is skipped; a ball
                                                // inside it blocks the pot.
                                                if (pocketSide <= -errorLimit || pocketSide >= errorLimit || (pocketAlong = -workVectors[7].dot(pocketDir)) <= 0 || pocketAlong >= pocketDistance) {
                                                    other++;
                                                    continue;
                                                }
                                                blocker = 2;
                                            }
                                        } else {
                                            // All balls checked without a blocker, so the pot is
                                            // taken; a blocked pot leaves minCorrection and the
                                            // aim untouched.
                                            blocker = 0;
                                        }
                                        if (blocker == 0) {
                                            workVectors[9].set(workVectors[3]);
                                            workVectors[2].subtract(workVectors[8], workVectors[4]);
                                            int cueLength = workVectors[3].dot(workVectors[4]);
                                            ballBodies[target].position.subtract(railPoints[pocketIdx], workVectors[4]);
                                            // With cueLength 600, a pocket leg of 400 and
                                            // forwardError -100: (600+400)/2 = 500, 500 × 412 >> 8
                                            // = 804, so aimDelay is 1104; anything above 1500 is
                                            // clamped below.
                                            aimDelay = 300 + ((cueLength + workVectors[0].dot(workVectors[4])) / 2 * (512 + forwardError) >> 8);
                                            if (aimDelay <= 1500) {
                                                minCorrection = forwardError;
                                                break;
                                            }
                                            minCorrection = forwardError;
                                            aimDelay = 1500;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when the first pass found no pot; every ball's window is then
                // measured from the cue ball.
                if (minCorrection == 0) {
                    foundShot = true;
                    // angular window of every ball, direct and mirrored in the four cushions
                    for (int mirror = 0; mirror < 5; mirror++) {
                        for (int ballIdx = 1; ballIdx < ballCount; ballIdx++) {
                            if ((ballBodies[ballIdx].flags & 0xe) == 0) {
                                int x = ballBodies[ballIdx].position.x;
                                int y = ballBodies[ballIdx].position.y;
                                switch (mirror) {
                                    case 1:
                                        // Mirrors reflect the ball across the x of railPoints[0]
                                        // or railPoints[5], or across their y, so a cushion shot
                                        // is aimed at the reflected position.
                                        x = railPoints[0].x - (x - railPoints[0].x);
                                        break;
                                    case 2:
                                        x = railPoints[5].x + (railPoints[5].x - x);
                                        break;
                                    case 3:
                                        y = railPoints[0].y - (y - railPoints[0].y);
                                        break;
                                    case 4:
                                        y = railPoints[5].y + (railPoints[5].y - y);
                                        break;
                                    default:
                                        break;
                                }
                                int radius = errorLimit;
                                int dx = x - ballBodies[0].position.x;
                                int dy = y - ballBodies[0].position.y;
                                int scale = 1;
                                // Dividing large offsets by 16 keeps dx*dx + dy*dy within int
                                // range; scale restores the true distance stored below.
                                if (dx > 4096 || dx < -4096 || dy > 4096 || dy < -4096) {
                                    dx /= 16;
                                    dy /= 16;
                                    scale = 16;
                                    radius /= 16;
                                }
                                // Angles wrap at 4096, so the mask folds the result into 0..4095.
                                int direction = 1024 - FixedMath.phase(dx, dy) & 0xfff;
                                int distance = FixedMath.isqrt(dx * dx + dy * dy >> 8);
                                // The half-width of the ball's window is the angle its radius
                                // subtends at that distance, folded below 2048.
                                int halfWidth = FixedMath.phase(radius, distance);
                                if (halfWidth >= 2048) {
                                    halfWidth = 4096 - halfWidth;
                                }
                                angleLow[mirror][ballIdx] = direction - halfWidth;
                                angleHigh[mirror][ballIdx] = direction + halfWidth;
                                angleDist[mirror][ballIdx] = distance * scale;
                            }
                        }
                    }
                    // bestBall and bestMirror follow the farthest allowed image, which is used
                    // only if no window survives.
                    int bestBall = 0;
                    int bestMirror = 0;
                    int bestDistance = 0;
                    for (int mirror = 0; mirror < 5; mirror++) {
                        for (int ballIdx = 1; ballIdx < ballCount; ballIdx++) {
                            if ((ballBodies[ballIdx].flags & 0xe) == 0 && (pocketMask & (1 << ballIdx)) != 0) {
                                int low = angleLow[mirror][ballIdx];
                                int high = angleHigh[mirror][ballIdx];
                                int distance = angleDist[mirror][ballIdx];
                                int nextMirror;
                                if (distance <= bestDistance) {
                                    nextMirror = bestMirror;
                                } else {
                                    bestBall = ballIdx;
                                    nextMirror = mirror;
                                    bestDistance = distance;
                                }
                                bestMirror = nextMirror;
                                // narrow the window by nearer balls covering it
                                for (int other = 1; other < ballCount && low != high; other++) {
                                    if (ballIdx != other && (ballBodies[other].flags & 0xe) == 0) {
                                        // Starting at 2*mirror and subtracting mirror checks the
                                        // other ball's image in the same mirror first, then its
                                        // direct position, and checks a single image when mirror
                                        // is 0.
                                        int checkMirror = mirror + mirror;
                                        do {
                                            checkMirror -= mirror;
                                            if (distance > angleDist[checkMirror][other]) {
                                                // Only nearer images narrow the window: full cover
                                                // empties it and partial overlap trims one edge,
                                                // with each test repeated at ±4096 to handle windows
                                                // that wrap.
                                                if (angleLow[checkMirror][other] <= low && angleHigh[checkMirror][other] >= high) {
                                                    low = high;
                                                } else if (angleLow[checkMirror][other] + 4096 <= low && angleHigh[checkMirror][other] + 4096 >= high) {
                                                    low = high;
                                                } else if (angleLow[checkMirror][other] <= low + 4096 && angleHigh[checkMirror][other] >= high + 4096) {
                                                    low = high;
                                                } else if (angleLow[checkMirror][other] >= low && angleLow[checkMirror][other] <= high) {
                                                    high = angleLow[checkMirror][other];
                                                } else if (angleLow[checkMirror][other] + 4096 >= low && angleLow[checkMirror][other] + 4096 <= high) {
                                                    high = angleLow[checkMirror][other] + 4096;
                                                } else if (angleLow[checkMirror][other] >= low + 4096 && angleLow[checkMirror][other] <= high + 4096) {
                                                    high = angleLow[checkMirror][other] - 4096;
                                                } else if (angleHigh[checkMirror][other] >= low && angleHigh[checkMirror][other] <= high) {
                                                    low = angleHigh[checkMirror][other];
                                                } else if (angleHigh[checkMirror][other] + 4096 >= low && angleHigh[checkMirror][other] + 4096 <= high) {
                                                    low = angleHigh[checkMirror][other] + 4096;
                                                } else if (angleHigh[checkMirror][other] >= low + 4096 && angleHigh[checkMirror][other] <= high + 4096) {
                                                    low = angleHigh[checkMirror][other] - 4096;
                                                }
                                            }
                                        } while (checkMirror != 0 && low != high);
                                    }
                                }
                                // Cushion windows count a third of their width, so a direct window
                                // of 400 (-50) beats a cushion window of 900 (300, -37).
                                if (low != high) {
                                    int width = high - low;
                                    if (mirror != 0) {
                                        width /= 3;
                                    }
                                    int correction = -width / 8;
                                    // Even a window narrower than 8 still counts as a shot when
                                    // nothing better exists.
                                    if (minCorrection == 0 && correction >= 0) {
                                        correction = -1;
                                    }
                                    if (correction < minCorrection) {
                                        if (mirror != 0) {
                                            mirror = mirror + 1 - 1;
                                        }
                                        int center = (low + high) / 2;
                                        workVectors[9].x = FixedMath.sinRaw(1024 - center);
                                        workVectors[9].y = FixedMath.cosine(1024 - center);
                                        if (mirror == 0) {
                                            // For a cushion image the distance is to the mirrored
                                            // position.
                                            aimDelay = 750 + distance / 512;
                                        } else {
                                            aimDelay = 375 + distance / 32;
                                        }
                                        if (aimDelay <= 1500) {
                                            minCorrection = correction;
                                        } else {
                                            aimDelay = 1500;
                                            minCorrection = correction;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // No window survived, so the aim goes at the centre of the farthest allowed
                    // image even though a nearer ball covers it.
                    if (minCorrection == 0) {
                        int center = (angleLow[bestMirror][bestBall] + angleHigh[bestMirror][bestBall]) / 2;
                        int distance = angleDist[bestMirror][bestBall];
                        workVectors[9].x = FixedMath.sinRaw(1024 - center);
                        workVectors[9].y = FixedMath.cosine(1024 - center);
                        aimDelay = 128 + distance / 32;
                        minCorrection = -1;
                        if (aimDelay > 1500) {
                            aimDelay = 1500;
                        }
                    }
                }
            }
            // Replaces the alignment values written during the pocket search with the final score.
            lastResult = minCorrection;
            ballBodies[0].position.set(workVectors[8]);
        } else {
            // Aims at ball 1 from the cue ball with the same error offset; lastResult and
            // foundShot keep the values they had, so searchShot's choice rests on earlier state.
            ballBodies[1].position.subtract(ballBodies[0].position, workVectors[0]);
            workVectors[0].normalize();
            workVectors[0].scale(errorLimit * errorComponent >> 8);
            workVectors[0].add(ballBodies[1].position, workVectors[2]);
            workVectors[2].subtract(workVectors[8], workVectors[3]);
            workVectors[3].normalize();
            workVectors[9].set(workVectors[3]);
            // The break takes full power, raised by player 1's power stat.
            aimDelay = BattleScreen.getPlayer(1).scaleByLevel(1500);
        }
        return 0;
    }
}
