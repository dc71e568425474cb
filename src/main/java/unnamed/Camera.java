/*
 * Turns a camera's world transform, kept as a row-major 4x4 float array with the translation at
 * indices 3, 7 and 11, into a Micro3D look-at transform held by the FigureLayout. setPosition
 * fills only the translation, setProjection and setFar push fixed-point perspective values into
 * the layout, and updateLookAt reads the matrix columns into eye, direction and up vectors. The
 * static viewTrans is shared by every camera and receives a rotation-only copy of the latest
 * look-at.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class Camera extends Node {
	private AffineTrans	trans;

	public float[]	matrix = new float[16];

	public Vector3  position = new Vector3();

	/**
	 * Created by the first constructor call only; every later camera reuses it.
	 */
	public static AffineTrans  viewTrans;
	private float aspect;
	private float angle;
	private float near;
	private float far;

	private Vector3D  eye = new Vector3D();
	private Vector3D  target = new Vector3D();
	private Vector3D  up = new Vector3D();

	public FigureLayout  layout = new FigureLayout();


	public Camera() {
		new Matrix(+1,  0,  0,  0,
		            0, -1,  0,  0,
		            0,  0, -1,  0,
		            0,  0,  0,  1);
		new Matrix();
		new Matrix();

		trans = new AffineTrans();

		// The layout keeps this trans, so the lookAt in updateLookAt takes effect without setting
		// it again.
		layout.setAffineTrans(trans);

		if (viewTrans == null)
			viewTrans  = new AffineTrans();
	}

	public final void getMatrix(float[] dest) {
		System.arraycopy(matrix, 0, dest, 0, 16);
	}

	/**
	 * Values are scaled to 4096 fixed point and truncated, so near = 0.5 gives 2048 and anything
	 * below 1/4096 becomes 0.
	 */
	public final void setPerspective(float angle, float near, float far) {
		int zNear = (int) (4096 * near);
		int zFar = (int) (4096 * far);
		// The angle is scaled the same way: 90 gives (int) 1024.00002 = 1024.
		layout.setPerspective(zNear, zFar, (int) (11.377778f * angle));
	}

	/**
	 * Only far changes; angle and near keep their values from setProjection and stay 0 until
	 * it has been called.
	 */
	public final void setFar(float far) {
		this.far = far;
		setPerspective(angle, near, far);
	}

	public void setProjection(float aspect, float angle, float near, float far) {
		this.angle = angle;
		this.near = near;
		this.far = far;
		this.aspect = aspect;

		setPerspective(angle, near, far);
	}

	public void clearPosition() {
		position = null;
	}

	public void updateLookAt() {
		position.set(
				matrix[3],
				matrix[7],
				matrix[11]);

		up.set(
			(int) (matrix[1] * 4096),
			(int) (matrix[5] * 4096),
			(int) (matrix[9] * 4096));

		target.set(
			(int) (-matrix[2] * 4096),
			(int) (-matrix[6] * 4096),
			(int) (-matrix[10] * 4096));

		// Up and direction are 4096 fixed point, while the eye is scaled by Game.worldScale.
		eye.set(
			(int) (matrix[3] * Game.worldScale),
			(int) (matrix[7] * Game.worldScale),
			(int) (matrix[11] * Game.worldScale));

		trans.lookAt(eye, target, up);
		viewTrans.set(trans);
		// keep only the rotation part
		viewTrans.m03 = viewTrans.m13 = viewTrans.m23 = 0;
	}

	public final void setParent(Node parent) {
		// intentionally empty
	}

	public final void updateTransform() {
		// intentionally empty
	}

	public final void setPosition(float x, float y, float z) {
		matrix[3] = Game.unitScale * x;
		matrix[7] = Game.unitScale * y;
		matrix[11] = Game.unitScale * z;
	}
}
