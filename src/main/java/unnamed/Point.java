/*
 * Holds a three-component 8.8 fixed-point vector, with in-place and out-parameter arithmetic and a
 * static stack of spare instances. obtain pops a spare or allocates one, release pushes one back,
 * and resetPool drops every held reference. Products widen to long before shifting right by 8 to
 * stay in 8.8.
 */
package unnamed;

/**
 * A vector of three ints with 8 fractional bits (256 = 1.0), and a small pool of temporaries.
 */
public final class Point
{

	private static final Point[] pool = new Point[32];
	private static int poolSize;

	public int x;
	public int y;
	public int z;

	public Point()
	{
	}

	public Point(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static final Point obtain()
	{
		// Spares come back last-in first-out and keep their old coordinates, so callers must set
		// them before use.
		return poolSize > 0 ? pool[--poolSize] : new Point();
	}

	public static final void release(Point p)
	{
		// Past 32 held instances, further releases are simply dropped.
		if (poolSize < pool.length) pool[poolSize++] = p;
	}

	public static final void resetPool()
	{
		while (poolSize > 0) pool[--poolSize] = null;
	}

	public final void set(Point p)
	{
		x = p.x;
		y = p.y;
		z = p.z;
	}

	public final void set(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Scales to length 256; a zero vector stays as it is. */
	public final void normalize()
	{
		int len = FixedMath.isqrt((int) (((long) x * x + (long) y * y + (long) z * z) >> 8));
		// A zero length returns early, which also avoids dividing by zero.
		if (len == 0) return;
		x = (int) (((long) x << 8) / len);
		y = (int) (((long) y << 8) / len);
		z = (int) (((long) z << 8) / len);
	}

	public final int dot(Point p)
	{
		// For example, (256,0,0)·(256,0,0) gives 65536 >> 8 = 256, i.e. 1.0.
		return (int) (((long) x * p.x + (long) y * p.y + (long) z * p.z) >> 8);
	}

	/** out = this - p */
	public final void subtract(Point p, Point out)
	{
		out.x = x - p.x;
		out.y = y - p.y;
		out.z = z - p.z;
	}

	/** out = this + p */
	public final void add(Point p, Point out)
	{
		out.x = x + p.x;
		out.y = y + p.y;
		out.z = z + p.z;
	}

	public final void add(Point p)
	{
		x += p.x;
		y += p.y;
		z += p.z;
	}

	public final void subtract(Point p)
	{
		x -= p.x;
		y -= p.y;
		z -= p.z;
	}

	public final void scale(int s)
	{
		// For example, s = 128 halves: 512 * 128 >> 8 = 256; negative values round toward negative
		// infinity.
		x = (int) ((long) x * s >> 8);
		y = (int) ((long) y * s >> 8);
		z = (int) ((long) z * s >> 8);
	}

	/** out = this * s >> 8 */
	public final void scale(int s, Point out)
	{
		out.x = (int) ((long) x * s >> 8);
		out.y = (int) ((long) y * s >> 8);
		out.z = (int) ((long) z * s >> 8);
	}
}
