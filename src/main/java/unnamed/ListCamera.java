/*
 * Camera that also owns a list of FloatTable actors. addActor makes each actor share the camera's
 * matrix array, updateLookAt updates every actor before the look-at is derived, and clearPosition
 * releases all actors and drops the list.
 */
package unnamed;

public final class ListCamera extends Camera {
	private ObjectList actors;

	/**
	 * The list is created on the first call, and again after clearPosition; later calls keep the
	 * actors.
	 */
	public final void setProjection(float aspect, float angle, float near, float far) {
		super.setProjection(aspect, angle, near, far);
		if (actors == null)
			actors = new ObjectList();
	}

	public final void clearPosition() {
		for (int i = 0, size = actors.size; i < size; i++) {
			FloatTable actor = (FloatTable) actors.get(i);
			actor.release();
		}
		actors.clear();
		actors = null;
		super.clearPosition();
	}

	public final void updateLookAt() {
		for (int i = 0, size = actors.size; i < size; i++) {
			FloatTable actor = (FloatTable) actors.get(i);
			actor.update();
		}
		super.updateLookAt();
	}

	/**
	 * Empties the list without releasing the actors.
	 */
	public final void clearActors() {
		actors.clear();
	}

	public final void addActor(FloatTable actor) {
		actors.add(actor);
		actor.matrix = matrix;
	}
}
