package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Cameras, render layers and particle spawning, on the objects the race uses, outside a race. */
public class SceneTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.toMainMenu();
	}

	/** A car at (x, y, z) heading the given degrees round the y axis (0 = +z). */
	private static CarInfo car(float x, float y, float z, float degrees) {
		CarInfo car = new CarInfo();
		place(car, x, y, z, degrees);
		return car;
	}

	private static void place(CarInfo car, float x, float y, float z, float degrees) {
		Matrix m = car.matrix;
		m.setIdentity();
		float s = (float) Math.sin(Math.toRadians(degrees)), c = (float) Math.cos(Math.toRadians(degrees));
		// Columns: right, up, forward, position.
		m.m00 = c;
		m.m20 = -s;
		m.m02 = s;
		m.m22 = c;
		m.m03 = x;
		m.m13 = y;
		m.m23 = z;
	}

	private static float[] eye(ListCamera camera) {
		return new float[]{camera.matrix[3], camera.matrix[7], camera.matrix[11]};
	}

	@Test
	public void theChaseCameraSitsBehindAndAboveTheCarAndTurnsWithIt() {
		CarInfo car = car(1000, 0, 500, 90);
		ListCamera camera = new ListCamera();
		camera.setProjection(1.0F, 60.0F, 0.004F, 1.0F);
		Track track = new Track();
		track.init();
		// As GameScene sets it up: eye 100 behind and 70 above, looking at 10 above the car.
		track.setLookOffset(0.0F, 70.0F, -100.0F);
		track.setOffset(0.0F, 10.0F, 0.0F);
		camera.addActor(track);
		track.follow(car);
		camera.updateLookAt();
		float[] eye = eye(camera);
		assertEquals(900, eye[0], 0.01);
		assertEquals(70, eye[1], 0.01);
		assertEquals(500, eye[2], 0.01);
		// The camera's z axis points from the target (10 above the car) back to the eye.
		float len = (float) Math.sqrt(100 * 100 + 60 * 60);
		assertEquals(-100 / len, camera.matrix[2], 1e-4);
		assertEquals(60 / len, camera.matrix[6], 1e-4);
		assertEquals(0, camera.matrix[10], 1e-4);
		// The car drives on and turns to head along -x: the eye eases round behind it, always 100
		// away on the ground plane.
		place(car, 1050, 0, 520, 270);
		for (int frame = 0; frame < 40; frame++) {
			camera.updateLookAt();
			eye = eye(camera);
			assertEquals(100, Math.hypot(eye[0] - 1050, eye[2] - 520), 0.01);
		}
		assertEquals(1150, eye[0], 0.5);
		assertEquals(70, eye[1], 0.5);
		assertEquals(520, eye[2], 0.5);
	}

	@Test
	public void theCountdownPathCameraCirclesTheCarLookingAtIt() {
		long remaining = AppSettings.remainingTime;
		try {
			ListCamera camera = new ListCamera();
			camera.setProjection(1.0F, 60.0F, 0.004F, 1.0F);
			CameraPath path = new CameraPath();
			camera.addActor(path);
			CarInfo car = car(200, 10, -300, 0);
			CameraPath.update(car);
			// Two moves of 2.5 s each: 4000 ms left is 60% through the first, 1000 ms 60%
			// through the second; offsets are 20 times the keyframes, z negated.
			float[][] expected = {{12, 128, -68}, {96, 76, -8}};
			long[] times = {4000, 1000};
			for (int i = 0; i < 2; i++) {
				AppSettings.remainingTime = times[i];
				camera.updateLookAt();
				float[] eye = eye(camera);
				assertEquals(200 + expected[i][0], eye[0], 0.01);
				assertEquals(10 + expected[i][1], eye[1], 0.01);
				assertEquals(-300 + expected[i][2], eye[2], 0.01);
				float len = (float) Math.sqrt(expected[i][0] * expected[i][0] + expected[i][1] * expected[i][1]
						+ expected[i][2] * expected[i][2]);
				for (int axis = 0; axis < 3; axis++) {
					assertEquals("looks at the car", expected[i][axis] / len, camera.matrix[2 + 4 * axis], 1e-4);
				}
			}
			// A car heading elsewhere: the same heights and distances round it.
			place(car, 200, 10, -300, 135);
			AppSettings.remainingTime = 4000;
			camera.updateLookAt();
			float[] eye = eye(camera);
			assertEquals(138, eye[1], 0.01);
			assertEquals(Math.hypot(12, 68), Math.hypot(eye[0] - 200, eye[2] + 300), 0.01);
		} finally {
			AppSettings.remainingTime = remaining;
		}
	}

	@Test
	public void opponentsMoveBetweenTheNearAndFarLayersWithTheirDistance() {
		Enemy enemy = new Enemy();
		enemy.init(null, 3);
		enemy.loadModel();
		Node model = new Node();
		enemy.setModel(model, 3);
		Node far = GameData.stageModel.renderer;
		Node near = GameData.renderer;
		assertTrue("opponents start far", Emulator.contains(far, model) && !Emulator.contains(near, model));
		enemy.setLevel(3);
		assertTrue(Emulator.contains(far, model) && !Emulator.contains(near, model));
		enemy.setLevel(2);
		assertTrue("two checkpoints away is near", Emulator.contains(near, model) && !Emulator.contains(far, model));
		enemy.setLevel(0);
		assertTrue(Emulator.contains(near, model) && !Emulator.contains(far, model));
		enemy.setLevel(7);
		assertTrue(Emulator.contains(far, model) && !Emulator.contains(near, model));
		enemy.detach();
		enemy.setLevel(1);
		assertFalse("a detached car stays out", Emulator.contains(near, model) || Emulator.contains(far, model));
	}

	@Test
	public void anEmittingGroupStartsOneParticlePerDelay() throws Exception {
		// Five particles of the kind that fly round the player (type 2), one every 300 ms.
		AgentGroup group = Sprite3D.create(5, new TextureSlot(), 300L, 0L, 45, 0, 67, 22);
		group.initAgents(2, AppSettings.engine, car(0, 0, 0, 0));
		EffectManager effects = EffectManager.get();
		effects.add(group);
		effects.update(0.073F);
		assertEquals("nothing while not emitting", 0, active(group));
		group.emitting = true;
		long start = System.currentTimeMillis();
		effects.update(0.073F);
		assertEquals(1, active(group));
		effects.update(0.073F);
		assertEquals("the next waits for the delay", 1, active(group));
		while (active(group) < 2) {
			effects.update(0.073F);
		}
		assertTrue(System.currentTimeMillis() - start >= 300);
		group.emitting = false;
		long stop = System.currentTimeMillis() + 700;
		while (System.currentTimeMillis() < stop) {
			effects.update(0.073F);
		}
		assertEquals("no more once it stops emitting", 2, active(group));
	}

	private static int active(AgentGroup group) {
		int n = 0;
		for (ParticleBase p : group.particles) {
			n += p.active ? 1 : 0;
		}
		return n;
	}
}
