/*
 * Computes ball collision frames ahead of time and replays them. The two add methods gather events
 * into a static queue of up to 15 entries kept near the earliest time, baseTime. schedule hands
 * them to each ball's own Physics as steps and marks the balls in the current frame, and endFrame
 * turns the steps into velocities, contact reports and per-ball entries before opening the next
 * frame. After reset or resetCursors, advance replays one finished frame per call once its end
 * time is due.
 */
package unnamed;

public final class Physics
{

	/**
	 * baseTime is the earliest queued time, or begin's cutoff; the four queue arrays run in
	 * parallel, queueFlag 1 marking a contact between two balls and 0 an event on one ball.
	 */
	private static int baseTime;
	private static int queueSize;
	private static int mode = 5;
	private static byte[] queueFrom = new byte[15];
	private static byte[] queueTo = new byte[15];
	private static byte[] queueFlag = new byte[15];
	private static int[] queueTime = new int[15];
	/**
	 * Per frame: its end tick and a mask with one bit per ball index it touches; both grow by 5
	 * when full.
	 */
	private static int[] frameEnd = new int[50];
	private static int[] frameMask = new int[50];
	private static int frameIndex;

	private static int playIndex;

	private Ball unit;

	private byte size;

	/**
	 * Steps of the current collision for this ball, at most mode of them: the other ball or event
	 * value, its flag and its time.
	 */
	private byte[] flags;

	private final byte[] values;

	private int[] times;
	public int time = 512;

	private Point[] startPoints;

	private Point[] endPoints;

	/**
	 * Per entry: kind 1 for a ball contact, 0 otherwise, and the contacted ball or sector, or -1.
	 */
	private int[] kinds;

	private int[] targets;
	public int entryCount;
	private int cursor;
	public Point position;
	public int source;

	/**
	 * Events 5 or more ticks past baseTime are ignored. An earlier event becomes baseTime after
	 * dropping queued ones more than mark ticks after it. Example in mode 5: baseTime 100 with
	 * events at 100 and 103; an event at 98 keeps both, as 103 is within 98 + 5, while one at 90
	 * removes them. In mode 1 an earlier event empties the queue, and a later one is dropped once
	 * anything is queued.
	 */
	public static final int addDoubleEvent(int x, int y, int t)
	{
		if (mode == 1 && frameIndex > 0) return baseTime;
		int mark = mode == 1 ? 0 : 5;
		if (t >= baseTime + 5) return baseTime;
		if (t < baseTime)
		{
			int d = pruneQueue(t + mark);
			if (queueSize < 15)
			{
				if (mode == 1) queueSize = 0;
			}
			else
			{
				// The queue is full, so the event is dropped unless some queued time at or below t
				// + mark is later than t; the entries at the latest such time then make room.
				if (d <= t) return baseTime;
				pruneQueue(d - 1);
			}
			baseTime = t;
		}
		else if (mode == 1)
			if (queueSize >= mode || frameIndex >= mode) return baseTime;
		if (queueSize == 15) return baseTime;
		queueFrom[queueSize] = (byte)x;
		queueTo[queueSize] = (byte)y;
		queueFlag[queueSize] = 1;
		queueTime[queueSize] = t;
		queueSize++;
		return baseTime;
	}

	public static final int addSingleEvent(int x, int y, int t)
	{
		if (mode == 1 && frameIndex > 0) return baseTime;
		int mark = mode == 1 ? 0 : 5;
		// Here the upper bound follows mark, so mode 1 accepts only events at or before baseTime.
		if (t > baseTime + mark) return baseTime;
		if (t < baseTime)
		{
			int d = pruneQueue(t + mark);
			if (queueSize < 15)
			{
				if (mode == 1) queueSize = 0;
			}
			else
			{
				if (d <= t) return baseTime;
				pruneQueue(d - 1);
			}
			baseTime = t;
		}
		else if (mode == 1)
			if (queueSize >= mode || frameIndex >= mode) return baseTime;
		if (queueSize == 15) return baseTime;
		queueFrom[queueSize] = (byte)x;
		queueTo[queueSize] = (byte)y;
		queueFlag[queueSize] = 0;
		queueTime[queueSize] = t;
		queueSize++;
		return baseTime;
	}

	/**
	 * Returns the latest queued time not above limit, or -256 when no entry qualifies.
	 * Entries later than limit are removed from the queue.
	 */
	private static int pruneQueue(int limit)
	{
		int maxValue = -256;
		for (int idx = 0; idx < queueSize; idx++)
		{
			if (queueTime[idx] > limit)
			{
				int shift = idx;
				while (shift < queueSize - 1)
				{
					shift++;
					queueFrom[shift - 1] = queueFrom[shift];
					queueTo[shift - 1] = queueTo[shift];
					queueFlag[shift - 1] = queueFlag[shift];
					queueTime[shift - 1] = queueTime[shift];
				}
				queueSize--;
				// Steps back so the entry shifted into this slot is checked too.
				idx--;
			}
			else if (maxValue < queueTime[idx]) maxValue = queueTime[idx];
		}
		return maxValue;
	}

	/**
	 * Below capacity, a single event (flag 0) replaces the latest held single event only if sooner
	 * and is otherwise discarded, so at most one is held; other events are appended. At capacity,
	 * the last held step later than the new time is overwritten, or the event is dropped.
	 */
	private int recordStep(int time, int index, int flag)
	{
		this.time = time;
		if (size < mode)
		{
			if (flag == 0)
			{
				int scan = size - 1;
				while (scan >= 0)
					if (flags[scan] == 0)
					{
						if (times[scan] > time)
						{
							values[scan] = (byte)index;
							flags[scan] = (byte)flag;
							times[scan] = time;
						}
						return this.time;
					}
					else scan--;
			}
			values[size] = (byte)index;
			flags[size] = (byte)flag;
			times[size] = time;
			size++;
		}
		else
			for (int scan = size - 1; scan >= 0; scan--)
				if (times[scan] > time)
				{
					values[scan] = (byte)index;
					flags[scan] = (byte)flag;
					times[scan] = time;
					break;
				}
		return this.time;
	}

	public static final int getFrameIndex()
	{
		return frameIndex;
	}

	public static final int getPlayTime()
	{
		return frameEnd[playIndex];
	}

	public static final int getFrameTime()
	{
		return frameEnd[frameIndex];
	}

	public static final void reset()
	{
		playIndex = frameIndex = 0;
		// A far-off end time keeps advance from playing the open frame.
		frameEnd[0] = 2147482647;
		frameMask[0] = 0;
	}

	public final void clearEntries()
	{
		entryCount = cursor = 0;
	}

	public final Point getStart(int i)
	{
		return startPoints[i];
	}

	public final Point getEnd(int i)
	{
		return endPoints[i];
	}

	public static final void begin(int time, int newMode)
	{
		// begin(100, 5) sets the cutoff to 105, so double events from tick 110 on are rejected
		// until an earlier event lowers baseTime.
		baseTime = time + 5;
		queueSize = 0;
		mode = newMode;
	}

	public final void attach(int idx, Ball unit, int delay)
	{
		source = idx;
		this.unit = unit;
		time = delay + 5;
		size = 0;
		// position keeps the velocity at attach time; endFrame adjusts it and then applies it.
		position.set(this.unit.velocity);
	}

	public Physics()
	{
		super();
		values = new byte[5];
		flags = new byte[5];
		times = new int[5];
		kinds = new int[10];
		targets = new int[10];
		position = new Point();
	}

	/**
	 * endFrame reads startPoints and endPoints, so this has to run first.
	 */
	public final void allocatePoints()
	{
		int i = 0;
		if (startPoints == null)
		{
			startPoints = new Point[10];
			for (i = 0; i < 10; i++)
				startPoints[i] = new Point();
		}
		if (endPoints == null)
		{
			i = 0;
			endPoints = new Point[10];
			for (; i < 10; i++)
				endPoints[i] = new Point();
		}
	}

	/**
	 * Returns false while baseTime has not fallen below maxTime. Otherwise each event becomes a
	 * step at baseTime on both balls for a contact, or on the first ball only, and the frame ends
	 * at startTick plus baseTime.
	 */
	public static final boolean schedule(Ball[] balls, int startTick, int maxTime)
	{
		if (baseTime < maxTime)
		{
			for (int i = queueSize - 1; i >= 0; i--)
			{
				frameMask[frameIndex] |= 1 << queueFrom[i];
				if (queueFlag[i] == 1)
				{
					balls[queueFrom[i]].track.recordStep(baseTime, queueTo[i], 1);
					balls[queueTo[i]].track.recordStep(baseTime, queueFrom[i], 1);
					frameMask[frameIndex] |= 1 << queueTo[i];
				}
				else
				balls[queueFrom[i]].track.recordStep(baseTime, queueTo[i], 0);
			}
			frameEnd[frameIndex] = startTick + baseTime;
			return true;
		}
		return false;
	}

	public static final void resetCursors(Ball[] balls, int count)
	{
		playIndex = 0;
		for (int i = count - 1; i >= 0; i--)
			balls[i].track.cursor = 0;
	}

	/**
	 * Plays at most one frame per call, once its end tick is at or before delta plus maxTime. Each
	 * marked ball takes the velocity of its next entry; balls whose entries are used up are
	 * skipped.
	 */
	public static final void advance(Ball[] balls, int delta, int maxTime)
	{
		if (frameEnd[playIndex] <= delta + maxTime)
		{
			for (int i = BattleScreen.ballCount - 1; i >= 0; i--)
				if ((frameMask[playIndex] & 1 << i) != 0)
				{
					Physics physics = BilliardsScene.bodies[i].track;
					Ball ball = balls[i];
					if (physics.cursor < physics.entryCount)
					{
						ball.setVelocity(physics.startPoints[physics.cursor]);
						if (physics.kinds[physics.cursor] == 0)
						{
							if (physics.targets[physics.cursor] != -1)
							{
								int unitIndex = BattleScreen.findGroupByFlag131072(ball.slot);
								int freeSlot = BattleScreen.findGroupStartingAt(0);
								// The group gets flag 16777216; touchTime fires only when it was
								// clear and the group value equals the recorded target.
								if (unitIndex != -1 && freeSlot == -1)
								{
									if (BattleScreen.getGroupValue(unitIndex) == physics.targets[physics.cursor]
											&& (BattleScreen.groupAt(unitIndex).flags & 16777216) == 0) SceneNode
													.touchTime();
									BattleScreen.groupAt(unitIndex).addFlags(16777216);
								}
							}
							else
							{
								ball.flags |= 8;
								ball.targetIndex = FixedMath.getSector(ball.position);
							}
							SceneNode.touchTime();
							if (physics.source == 0
									&& ball.spin != 0)
							{
								ball.spin >>= 1;
								ball.velX /= 7;
								ball.velY /= 7;
							}
						}
						else SceneNode.touchTime();
						physics.cursor++;
						ball.flags |= 1;
						if (ball.type == 1) ball.resetRollBase();
					}
				}
			playIndex++;
		}
	}

	/**
	 * The first pass resolves every step: a ball contact removes from the other ball's stored
	 * velocity its part along the normal between the centres, relative to this ball's velocity,
	 * and a single event bounces the ball along the path chosen by its flag 8. The second pass
	 * applies stored velocities and saves velocity and position as a new entry, so no velocity is
	 * replaced while contacts are still being resolved.
	 */
	public static final void endFrame(Ball[] balls)
	{
		int idx;
		int entry;
		for (idx = BattleScreen.ballCount - 1; idx >= 0; idx--)
			if ((1 << idx & frameMask[frameIndex]) != 0)
			{
				Physics physics = balls[idx].track;
				if (physics.entryCount >= physics.kinds.length)
				{
					int[] grown = new int[physics.kinds.length + 5];
					System.arraycopy(physics.kinds, 0, grown, 0, physics.kinds.length);
					physics.kinds = grown;
					grown = new int[physics.targets.length + 5];
					System.arraycopy(physics.targets, 0, grown, 0, physics.targets.length);
					physics.targets = grown;
				}
				physics.kinds[physics.entryCount] = 1;
				entry = 0;
				while (entry < physics.size)
				{
					if (physics.flags[entry] == 1)
					{
						Physics other = balls[physics.values[entry]].track;
						Point center = physics.unit.position;
						Point anchor = physics.unit.velocity;
						other.unit.flags |= 1;
						long dx = (long) other.unit.position.x - center.x;
						long dy = (long) other.unit.position.y - center.y;
						// isqrt returns 16 times the root, so dist is the center distance and nx and ny
						// form a normal about 256 long. Example: dx 768 and dy 1024 give dist 1280,
						// nx 153 and ny 204. Equal centers give dist 0 and the
						// divisions throw ArithmeticException.
						long dist = FixedMath.isqrt((int) (dx * dx + dy * dy >> 8));
						long nx = (dx << 8) / dist;
						long ny = (dy << 8) / dist;
						long dot = (other.position.x - anchor.x) * nx + (other.position.y - anchor.y) * ny >> 8;
						Point otherPos = other.position;
						otherPos.x = (int) ((long) otherPos.x - (nx * dot >> 8));
						otherPos.y = (int) ((long) otherPos.y - (ny * dot >> 8));
						// Both balls hold the same contact, so only the lower index reports it.
						if (physics.source < physics.values[entry])
						{
							if (0 == 0) BattleScreen.recordBallContact(
									physics.source, physics.values[entry],
									BilliardsScene.tick, physics.unit.position,
									balls[physics.source].radius,
									balls[physics.values[entry]].radius);
						}
						physics.targets[physics.entryCount] = physics.values[entry];
					}
					else
					{
						physics.kinds[physics.entryCount] = 0;
						if ((physics.unit.flags & 8) == 0) physics.unit
								.applyPhysics(physics.values[entry], Ball.innerPath);
						else physics.unit.applyPhysics(physics.values[entry], Ball.outerPath);
						int lookup = Ball.sectorOf(physics.values[entry]);
						// A target of -1 makes advance set flag 8 and look up the sector again.
						if ((physics.unit.flags & 8) != 0) lookup = -1;
						if (lookup != -1)
						{
							if (0 == 0) BattleScreen.recordRailContact(lookup, physics.source,
									BilliardsScene.tick, physics.unit.position, physics.unit.radius);
						}
						physics.targets[physics.entryCount] = lookup;
					}
					entry++;
				}
			}
		for (idx = BattleScreen.ballCount - 1; idx >= 0; idx--)
			if ((1 << idx & frameMask[frameIndex]) != 0)
			{
				Physics physics = balls[idx].track;
				physics.unit.setVelocity(physics.position);
				Point anchor = physics.unit.velocity;
				Point center = physics.unit.position;
				if (physics.entryCount >= physics.startPoints.length)
				{
					Point[] grown = new Point[physics.startPoints.length + 5];
					System.arraycopy(physics.startPoints, 0, grown, 0, physics.startPoints.length);
					for (int newIndex = physics.startPoints.length; newIndex < grown.length; newIndex++)
						grown[newIndex] = new Point();
					physics.startPoints = grown;
					grown = new Point[physics.endPoints.length + 5];
					System.arraycopy(physics.endPoints, 0, grown, 0, physics.endPoints.length);
					for (int newIndex = physics.endPoints.length; newIndex < grown.length; newIndex++)
						grown[newIndex] = new Point();
					physics.endPoints = grown;
				}
				physics.startPoints[physics.entryCount].set(anchor);
				physics.endPoints[physics.entryCount].set(center);
				physics.entryCount++;
			}
		// The next frame starts open, with the far-off end time and an empty mask.
		frameIndex++;
		if (frameIndex >= frameEnd.length)
		{
			int[] grown = new int[frameEnd.length + 5];
			System.arraycopy(frameEnd, 0, grown, 0, frameEnd.length);
			frameEnd = grown;
			grown = new int[frameMask.length + 5];
			System.arraycopy(frameMask, 0, grown, 0, frameMask.length);
			frameMask = grown;
		}
		frameEnd[frameIndex] = 2147482647;
		frameMask[frameIndex] = 0;
	}
}
