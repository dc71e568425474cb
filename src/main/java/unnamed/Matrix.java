/*
 * 4x4 float matrix whose public fields are named by row, then column, and which starts as
 * identity. set(float[]) reads a row-major array, so the index is row * 4 + column. setTranslation
 * writes the last column, and scale multiplies rows 0, 1 and 2 by x, y and z, leaving the
 * translation untouched. The static lookAt writes a camera transform straight into a float array
 * in the same layout, reusing three static scratch vectors on every call.
 */
package unnamed;

public final class Matrix {
	public float	m00;
	public float	m01;
	public float	m02;
	public float	m03;

	public float	m10;
	public float	m11;
	public float	m12;
	public float	m13;

	public float	m20;
	public float	m21;
	public float	m22;
	public float	m23;

	public float	m30;
	public float	m31;
	public float	m32;
	public float	m33;

	static {
		Matrix m = new Matrix();
	}

	public Matrix() {
		this.m00 = 1.0f;
		this.m01 = 0.0f;
		this.m02 = 0.0f;
		this.m03 = 0.0f;

		this.m10 = 0.0f;
		this.m11 = 1.0f;
		this.m12 = 0.0f;
		this.m13 = 0.0f;

		this.m20 = 0.0f;
		this.m21 = 0.0f;
		this.m22 = 1.0f;
		this.m23 = 0.0f;

		this.m30 = 0.0f;
		this.m31 = 0.0f;
		this.m32 = 0.0f;
		this.m33 = 1.0f;
	}

	public Matrix(
		float m00,
		float m01,
		float m02,
		float m03,
		float m10,
		float m11,
		float m12,
		float m13,
		float m20,
		float m21,
		float m22,
		float m23,
		float m30,
		float m31,
		float m32,
		float m33) {
		this.m00 = m00;
		this.m01 = m01;
		this.m02 = m02;
		this.m03 = m03;

		this.m10 = m10;
		this.m11 = m11;
		this.m12 = m12;
		this.m13 = m13;

		this.m20 = m20;
		this.m21 = m21;
		this.m22 = m22;
		this.m23 = m23;

		this.m30 = m30;
		this.m31 = m31;
		this.m32 = m32;
		this.m33 = m33;
	}

	public final void set(Matrix other) {
		m00 = other.m00;
		m01 = other.m01;
		m02 = other.m02;
		m03 = other.m03;

		m10 = other.m10;
		m11 = other.m11;
		m12 = other.m12;
		m13 = other.m13;

		m20 = other.m20;
		m21 = other.m21;
		m22 = other.m22;
		m23 = other.m23;

		m30 = other.m30;
		m31 = other.m31;
		m32 = other.m32;
		m33 = other.m33;
	}

	public final void set(float[] matrix) {
		m00 = matrix[0];
		m01 = matrix[1];
		m02 = matrix[2];
		m03 = matrix[3];

		m10 = matrix[4];
		m11 = matrix[5];
		m12 = matrix[6];
		m13 = matrix[7];

		m20 = matrix[8];
		m21 = matrix[9];
		m22 = matrix[10];
		m23 = matrix[11];

		m30 = matrix[12];
		m31 = matrix[13];
		m32 = matrix[14];
		m33 = matrix[15];
	}

	public final void setIdentity() {
		m00 = 1.0f;
		m01 = 0.0f;
		m02 = 0.0f;
		m03 = 0.0f;

		m10 = 0.0f;
		m11 = 1.0f;
		m12 = 0.0f;
		m13 = 0.0f;

		m20 = 0.0f;
		m21 = 0.0f;
		m22 = 1.0f;
		m23 = 0.0f;

		m30 = 0.0f;
		m31 = 0.0f;
		m32 = 0.0f;
		m33 = 1.0f;
	}

	public final void setTranslation(float x, float y, float z) {
		m03 = x;
		m13 = y;
		m23 = z;
		m33 = 1;
	}


	public final void scale(float x, float y, float z) {
		m00 *= x;
		m10 *= y;
		m20 *= z;

		m01 *= x;
		m11 *= y;
		m21 *= z;

		m02 *= x;
		m12 *= y;
		m22 *= z;
	}

	private static Vector3 zAxis = new Vector3();
	private static Vector3 xAxis = new Vector3();
	private static Vector3 yAxis = new Vector3();

	/**
	 * Columns 0, 1 and 2 receive the x, y and z axes, column 3 receives the eye, and the bottom
	 * row becomes 0, 0, 0, 1. Camera.updateLookAt later reads column 1 as up, negated column 2 as
	 * the view direction and column 3 as the position.
	 */
	public static void lookAt(float[] matrix, Vector3 eye, Vector3 target, Vector3 up) {
		Vector3.subtract(zAxis, eye, target);
		zAxis.normalize();

		matrix[2]  = zAxis.x;
		matrix[6]  = zAxis.y;
		matrix[10] = zAxis.z;
		matrix[14] = 0.0f;

		Vector3.cross(xAxis, up, zAxis);
		xAxis.normalize();

		matrix[0]  = xAxis.x;
		matrix[4]  = xAxis.y;
		matrix[8]  = xAxis.z;
		matrix[12] = 0.0f;

		// Not normalized again, because it is the cross product of two unit vectors that were
		// built perpendicular to each other.
		Vector3.cross(yAxis, zAxis, xAxis);

		matrix[1] = yAxis.x;
		matrix[5] = yAxis.y;
		matrix[9] = yAxis.z;
		matrix[13] = 0.0f;

		matrix[3] = eye.x;
		matrix[7] = eye.y;
		matrix[11] = eye.z;
		matrix[15] = 1.0f;
	}
}
