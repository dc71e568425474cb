package unnamed;

/**
 * The tests' own driving of the player's car, through the Engine's arrow keys only: steer for the
 * point two checkpoints ahead, accelerate up to a pace for the bends ahead, brake above it.
 */
final class Autopilot {
	private static final boolean[] held = new boolean[16];

	static boolean held(int code) {
		return held[code + 8];
	}

	static void key(int code, boolean down) {
		if (held[code + 8] != down) {
			held[code + 8] = down;
			if (down) {
				AppSettings.engine.keyPressed(code);
			} else {
				AppSettings.engine.keyReleased(code);
			}
		}
	}

	static void releaseAll() {
		for (int code = -7; code < 0; code++) {
			key(code, false);
		}
	}

	/** Share of top speed to keep into the bend at point k. */
	private static float bend(StageModel track, int k) {
		Vector3 p = track.wrap(track.vertices, k);
		Vector3 prev = track.wrap(track.vertices, k - 1);
		Vector3 next = track.wrap(track.vertices, k + 1);
		float ax = p.x - prev.x;
		float az = p.z - prev.z;
		float bx = next.x - p.x;
		float bz = next.z - p.z;
		float cos = (ax * bx + az * bz) / (float) Math.sqrt((ax * ax + az * az) * (bx * bx + bz * bz));
		return Math.max(0.5F, Math.min(1.0F, 0.5F + 0.5F * cos));
	}

	/** One look at the car and the keys to hold for it; pace scales the speed kept. */
	static void drive(CarInfo car, float pace) {
		StageModel track = GameData.stageModel;
		Vector3 aim = track.wrap(track.vertices, car.checkpoint + 2);
		float x = aim.x - car.position.x;
		float z = aim.z - car.position.z;
		Matrix m = car.matrix;
		double error = Math.atan2(x * m.m00 + z * m.m20, x * m.m02 + z * m.m22);
		key(Emulator.LEFT, error < -0.05);
		key(Emulator.RIGHT, error > 0.05);
		float target = pace * Math.min(bend(track, car.checkpoint + 1), bend(track, car.checkpoint + 2)) * car.getTopSpeed();
		key(Emulator.UP, car.getSpeed() < target);
		key(Emulator.DOWN, car.getSpeed() > target * 1.15F);
	}
}
