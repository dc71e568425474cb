/*
 * Car entity that adds flame and smoke particle sprites and moves the camera during the start.
 * loadModel creates the sprites and a texture slot shared by every Stage, setModel fills the slot
 * with the track's texture and attaches the sprites, and detach undoes both. Each update runs the
 * one-shot smoke start, turns the smoke off once stopTime passes, and re-enables the scene agents
 * after a type-3 record with id 7.
 */
package unnamed;

public final class Stage extends Enemy {
	private static long effectTime;
	public static TextureSlot	slot;
	/**
	 * Static, so one trigger per enable covers every Stage until clearStarted resets it.
	 */
	private static boolean started = false;

	private CarInfo car;

	public int state = 0;

	/**
	 * 0 means no smoke timer is running.
	 */
	private long stopTime;

	public Sprite3D flame;
	public Sprite3D smoke;

	private float   steer;

	public final void detach() {
		slot.clear();

		// flame exists only after loadModel and node only after setModel; smoke is created
		// alongside flame.
		if (flame != null && node != null) {
			node.removeChild(flame.getNode());
			node.removeChild(smoke.getNode());
		}

		super.detach();
	}

	public final void updateCamera() {
		AppSettings.scene.camera.updateTransform();
	}

	public final void setModel(Node scene, int layer) {
		super.setModel(scene, layer);

		long textureId = GameData.levels[AppSettings.scene.trackIndex][1];
		slot.load(textureId, 12);

		flame.emitting = false;
		smoke.emitting = false;

		node.addChild(flame.getNode());
		node.addChild(smoke.getNode());
	}

	public final void enable() {
		super.enable();
		clearStarted();

		// far-future sentinel; adding 500 must not overflow
		effectTime = Long.MAX_VALUE - 501L;
		state = 0;

		flame.emitting = false;
		flame.setEmitting(false);

		smoke.emitting = false;
		smoke.setEmitting(false);

		AppSettings.scene.agents.emitting = false;

		steer = 0;
	}

	public final void startSequence() {
		// Needs a throttle of at least 0.5 and no earlier start since the last enable.
		if (car.getThrottle() < 0.5f || started) {
			return;
		}

		if (stopTime == 0) {
			stopTime = AppSettings.elapsed + 1500L;
			AppSettings.audio.playOnce(16);
		}

		smoke.emitting = true;
		started = true;
	}

	public final boolean loadModel() {
		if (super.loadModel()) {
			if (slot == null) {
				slot = new TextureSlot();
			}

			flame = Sprite3D.create(40, slot, 10L, 0L, 224, 130, 253, 159);
			flame.initAgents(1, AppSettings.engine, GameData.cars.get(index));
			flame.getNode().scale(0.1f, 0.1f, 0.1f);
			flame.setSize(60.0f);

			EffectManager.get().add(flame);

			smoke = Sprite3D.create(8, slot, 10L, 0L, 239, 179, 253, 191);
			smoke.initAgents(3, AppSettings.engine, GameData.cars.get(index));
			smoke.getNode().scale(0.1f, 0.1f, 0.1f);
			smoke.setSize(15.0f);

			EffectManager.get().add(smoke);
		}

		return true;
	}
	public final void onEvent(Record record) {
		super.onEvent(record);

		if (record.getType() == 3) {

			flame.emitting = false;
			AppSettings.scene.agents.emitting = false;

			short id = ((ShortValue) record).value;
			// Every type-3 record first turns the flame and agents off; only ids 6 and 7 go on to
			// turn the flame back on.
			if (id < 4 || id > 7) {
				return;
			}
			if (id == 4 || id == 5) {
				return;
			}

			flame.emitting = true;
			flame.setAgentsActive(false);

			flame.setSize(60.0f);
			if (id == 5) {
				flame.setRect(224,  130, 253, 159);
				return;
			}

			if (id == 6) {
				flame.setRect(239,  161, 253, 175);
				return;
			}

			if (id == 7) {
				flame.setRect(239,  161, 253, 175);
				flame.setSize(75.0f);
				flame.emitting = true;

				// update re-enables the agents once elapsed passes this value plus 500, then
				// restores the sentinel.
				effectTime = AppSettings.elapsed;

				AppSettings.audio.playOnce(4);
				active = false;
				return;
			}

			return;
		}
	}

	public static void clearStarted() {
		started = false;
	}

	public final void update(CarInfo car) {
		super.update(car);
		if (this.car == null) {
			this.car = car;
		}
		this.startSequence();

		// A start at elapsed 1000 sets stopTime to 2500, and the smoke stops on the first update
		// after 2500.
		if (AppSettings.elapsed > stopTime) {
			smoke.emitting = false;
			smoke.setEmitting(false);
			stopTime = 0L;
		}

		if (AppSettings.elapsed > effectTime + 500L) {
			AppSettings.scene.agents.emitting = true;
			AppSettings.scene.agents.setEmitting(true);
			effectTime = Long.MAX_VALUE - 501L;
		}

		switch (state) {
		case 0:
			// A throttle of 1 gives steer 0.5 and a camera z of -100 - 25 = -125.
			steer = car.getThrottle() * 0.5f;
			AppSettings.scene.camera.setPosition(0.0f, 70.0f, -100.0f + -50.0f * steer);

			if (AppSettings.state == 2) {
				car.brake = 0.0f;

				if (car.getSpeed() > 0.0f) {
					car.boost = 5000.0f;
				} else {
					car.reset();
				}
			}
			break;
		}
	}
}
