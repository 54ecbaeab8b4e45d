package unnamed;

/**
 * A 3x3 matrix of 8.8 fixed-point ints.
 */
public final class Matrix3
{

	public int m00;
	public int m01;
	public int m02;
	public int m10;
	public int m11;
	public int m12;
	public int m20;
	public int m21;
	public int m22;

	public Matrix3()
	{
	}
}
