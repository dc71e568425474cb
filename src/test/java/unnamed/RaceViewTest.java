/*
 * Starts one quick race and checks its view in tests that run in name order, each continuing from
 * the race state the previous one left behind. For example, the UP key pressed during the
 * countdown test is never released, so the throttle stays held in the later tests. Uncaught
 * exceptions from game threads are collected and asserted empty after the class. eye() and angle()
 * turn camera and car matrices into positions and bearings, active() counts live particles, and
 * record() builds the track records passed to onEvent. Tests that read the world pause the race
 * first and resume it in the end, so positions stay still while they are read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.mascotcapsule.micro3d.v3.AffineTrans;

/**
 * The race view in a quick race started from the menus: cameras, render layers, the scene render
 * and the particle and track animations, each checked on the race's own objects. The tests run in
 * name order along one race; snapshots are taken in the pause menu, where the race stands still.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceViewTest {
	/**
	 * Synchronized because the default handler adds to it from game threads; noErrors fails the
	 * class if it holds anything.
	 */
	private static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
	private static GameScene scene;

	@BeforeClass
	public static void startRace() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
		Emulator.toMainMenu();
		for (int menu : new int[]{30, 31, 72}) {
			Emulator.press(Emulator.FIRE);
			// Each press waits for the timer's menu id to change first, so the next press lands on
			// the right menu.
			Emulator.waitFor("menu " + menu, () -> AppSettings.timer.getMenuId() == menu);
		}
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("race", 60000, () -> Game.state == 9);
		// Read only once Game.state is 9, so it is the race's own scene.
		scene = AppSettings.scene;
	}

	@AfterClass
	public static void noErrors() {
		assertEquals("uncaught in the game: " + errors, 0, errors.size());
	}

	private static CarInfo player() {
		return GameData.cars.get(0);
	}

	/**
	 * The camera matrix is row-major, so indexes 3, 7 and 11 are its translation column, which is
	 * the eye position.
	 */
	private static float[] eye() {
		float[] m = scene.camera.matrix;
		return new float[]{m[3], m[7], m[11]};
	}

	/** Degrees between two directions on the ground plane. */
	private static double angle(double x1, double z1, double x2, double z2) {
		// Takes the bearing of each vector from +z, since atan2 gets x first. The difference is
		// wrapped into 0..360 and then folded to 0..180; for example, bearings of 170 and -170
		// give 340, which folds to 20.
		double a = Math.toDegrees(Math.atan2(x1, z1) - Math.atan2(x2, z2));
		a = (a % 360 + 360) % 360;
		return a > 180 ? 360 - a : a;
	}

	@Test
	public void a_theCountdownPathCameraCirclesTheCarLookingAtIt() throws Exception {
		assertEquals(0, AppSettings.state);
		// UP is pressed but never released here; the next tests rely on the throttle still being
		// held.
		AppSettings.engine.keyPressed(Emulator.UP);
		List<Double> bearings = new ArrayList<Double>();
		while (AppSettings.remainingTime > 300) {
			Thread.sleep(250);
			Matrix car = player().matrix;
			float[] e = eye();
			float[] m = scene.camera.matrix;
			double dx = e[0] - car.m03, dy = e[1] - car.m13, dz = e[2] - car.m23;
			double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
			// Samples after the countdown, or while remainingTime is still above 4800, are
			// skipped.
			if (AppSettings.state != 0 || AppSettings.remainingTime > 4800) {
				continue;
			}
			// The camera's z axis points from the car to the eye: it looks at the car itself.
			assertEquals(dx / len, m[2], 0.01);
			assertEquals(dy / len, m[6], 0.01);
			assertEquals(dz / len, m[10], 0.01);
			assertTrue("above the car", dy > 20 && dy < 210);
			bearings.add(Math.toDegrees(Math.atan2(dx, dz)));
		}
		// At least 8 samples, taken 250 ms apart, must fall inside the checked window.
		assertTrue(bearings.size() >= 8);
		double turned = 0;
		// Each bearing is compared with the first one through sin and cos, so angle() can fold it;
		// the largest turn must exceed 60 degrees.
		for (int i = 1; i < bearings.size(); i++) {
			turned = Math.max(turned, angle(Math.sin(Math.toRadians(bearings.get(i))), Math.cos(Math.toRadians(bearings.get(i))),
					Math.sin(Math.toRadians(bearings.get(0))), Math.cos(Math.toRadians(bearings.get(0)))));
		}
		assertTrue("it moves round the car: " + bearings, turned > 60);
	}

	@Test
	public void b_theStartSmokeStartsAgesAndEnds() throws Exception {
		// Continues from the previous test, with UP still held.
		Emulator.waitFor("start", () -> AppSettings.state == 1);
		AgentGroup smoke = scene.player.smoke;
		EffectParticles particles = (EffectParticles) smoke;
		// Throttle held at the start: smoke for 1.5 s of race time, from particles that drift.
		Emulator.waitFor("smoke", () -> smoke.emitting && active(smoke) > 0);
		// Positions are cloned and compared, so the wait ends only once a particle has actually
		// moved.
		int[] before = particles.positions.clone();
		Emulator.waitFor("smoke drifting", () -> !java.util.Arrays.equals(before, particles.positions));
		Emulator.waitFor("smoke over", () -> AppSettings.elapsed > 1600);
		assertFalse(smoke.emitting);
		assertEquals(0, active(smoke));
	}

	private static int active(AgentGroup group) {
		int n = 0;
		for (ParticleBase p : group.particles) {
			n += p.active ? 1 : 0;
		}
		return n;
	}

	@Test
	public void c_theChaseCameraSitsBehindAndAboveTheCarAndTurnsWithIt() throws Exception {
		Thread.sleep(1000);
		double[] heading = new double[3];
		for (int step = 0; step < 3; step++) {
			// Step 1 is taken right after an 800 ms left turn, when the eye may still be easing
			// round, so only its distance and height are checked there.
			if (step == 1) {
				Emulator.hold(Emulator.LEFT, 800);
			} else if (step == 2) {
				Thread.sleep(2500);
			}
			Emulator.pauseRace();
			Matrix car = player().matrix;
			float[] e = eye();
			assertEquals("100 behind on the ground", 100, Math.hypot(e[0] - car.m03, e[2] - car.m23), 0.5);
			assertEquals("70 above", 70, e[1] - car.m13, 10);
			// The forward column (m02, m22) gives the car's heading; steps 0 and 2 must differ by
			// more than 20 degrees.
			heading[step] = Math.toDegrees(Math.atan2(car.m02, car.m22));
			// This is the angle between the eye-to-car direction and the car's forward axis; under
			// 12 degrees means the eye is behind the car.
			double behind = angle(car.m03 - e[0], car.m23 - e[2], car.m02, car.m22);
			if (step != 1) {
				assertTrue("looking along the car: " + behind, behind < 12);
			}
			Emulator.resumeRace();
		}
		assertTrue("the car turned", angle(Math.sin(Math.toRadians(heading[0])), Math.cos(Math.toRadians(heading[0])),
				Math.sin(Math.toRadians(heading[2])), Math.cos(Math.toRadians(heading[2]))) > 20);
	}

	@Test
	public void d_opponentsAreOnTheNearLayerWithinTwoCheckpointsAndOnTheFarOneBeyond() throws Exception {
		boolean near = false, far = false;
		long end = System.currentTimeMillis() + 60000;
		// Samples every 1.5 s, for up to 60 s, until one opponent has been seen on each layer.
		while (!(near && far) && System.currentTimeMillis() < end) {
			Thread.sleep(1500);
			Emulator.pauseRace();
			for (int i = 1; i < 6; i++) {
				Node node = scene.enemies[i].node;
				int distance = player().distanceTo(GameData.cars.get(i));
				boolean isNear = distance <= 2;
				// Each opponent must sit on exactly one layer: GameData.renderer at two
				// checkpoints or fewer, and the stage renderer beyond that.
				assertEquals("car " + i + " at " + distance, isNear, Emulator.contains(GameData.renderer, node));
				assertEquals("car " + i + " at " + distance, !isNear, Emulator.contains(GameData.stageModel.renderer, node));
				near |= isNear;
				far |= !isNear;
			}
			Emulator.resumeRace();
		}
		assertTrue(near && far);
	}

	@Test
	public void e_theSceneRenderGoesOverEveryNodeAndMesh() throws Exception {
		Emulator.pauseRace();
		try {
			// Renders into an offscreen image, so the world transforms checked next are the ones
			// this render left.
			Image image = Image.createImage(Game.width, Game.height);
			GameData.viewport.render(image.getGraphics(), GameData.sceneRenderer);
			Camera camera = GameData.renderer.owner;
			assertTrue(camera == scene.camera);
			List<Node> all = new ArrayList<Node>();
			check(GameData.renderer, camera.layout.getAffineTrans(), all);
			// The track, every racing car with its model, the player's mesh and particles.
			assertTrue(all.contains(GameData.stageModel.renderer));
			for (int i = 0; i < 6; i++) {
				assertTrue("car " + i, all.contains(scene.enemies[i].node));
			}
			assertTrue(all.contains(scene.enemies[0].meshPart));
			assertTrue(all.contains(scene.player.flame.getNode()));
			assertTrue(all.contains(scene.player.smoke.getNode()));
			assertTrue(all.contains(scene.agents.getNode()));
			// The backdrop figure follows the view.
			assertNotNull(Engine.sceneView.node);
			assertNotNull(Engine.sceneView.node.figure);
		} finally {
			// The race is resumed even if an assertion fails, so the later tests do not start in a
			// paused race.
			Emulator.resumeRace();
		}
	}

	/** Every node's world transform is its parent's times its own, as the render left it. */
	private static void check(Node node, AffineTrans parent, List<Node> all) {
		all.add(node);
		AffineTrans expected = new AffineTrans();
		// Each node's world transform must equal its parent's world times its own local transform;
		// the 12 ints of the two 3x4 matrices are compared.
		expected.mul(parent, node.localTrans);
		AffineTrans world = node.worldTrans;
		int[] a = {world.m00, world.m01, world.m02, world.m03, world.m10, world.m11, world.m12, world.m13, world.m20, world.m21, world.m22, world.m23};
		int[] b = {expected.m00, expected.m01, expected.m02, expected.m03, expected.m10, expected.m11, expected.m12, expected.m13,
			expected.m20, expected.m21, expected.m22, expected.m23};
		org.junit.Assert.assertArrayEquals(a, b);
		// Children are checked against this node's actual world transform, so an error shows at
		// the node where it first appears.
		for (int i = 0; i < node.children.size; i++) {
			check(node.children.get(i), world, all);
		}
	}

	@Test
	public void f_theFlameSparksOnATrackRecordAndStopsOnTheNext() throws Exception {
		AgentGroup flame = scene.player.flame;
		// The records the track gives at its checkpoints: id 6 lights the flame, id 4 puts it out.
		scene.player.onEvent(record(3, 6));
		assertTrue(flame.emitting);
		// Sparks fly while the car slides: steer hard.
		AppSettings.engine.keyPressed(Emulator.LEFT);
		try {
			// LEFT is released in finally, even if the wait for sparks times out.
			Emulator.waitFor("sparks", () -> active(flame) > 0);
			EffectParticles particles = (EffectParticles) flame;
			int[] before = particles.positions.clone();
			Emulator.waitFor("sparks flying", () -> !java.util.Arrays.equals(before, particles.positions));
		} finally {
			AppSettings.engine.keyReleased(Emulator.LEFT);
		}
		scene.player.onEvent(record(3, 4));
		assertFalse(flame.emitting);
		// Each spark lives at most half a second.
		Emulator.waitFor("sparks out", 2000, () -> active(flame) == 0);
	}

	private static Record record(int type, int value) {
		// Type 3 gives a 2-byte ShortValue; any other type gives a 3-byte TaggedRecord. In both,
		// the value is the last byte and is read from offset 0.
		if (type == 3) {
			return new ShortValue(new byte[]{0, (byte) value}, 0);
		}
		return new TaggedRecord(new byte[]{0, 0, (byte) value}, 0);
	}

	@Test
	public void g_trackAnimationsStepTheirFramesAndOneShotsEnd() throws Exception {
		EffectScheduler animations = EffectScheduler.getInstance();
		// Waits up to 60 s for exactly one effect in the scheduler.
		Emulator.waitFor("the looping animation of checkpoint 5", 60000, () -> animations.effects.size == 1);
		Node trackNode = Game.resources.getNode(GameData.levels[scene.trackIndex][2]);
		// Reads the figure's private frame field through reflection; shifting right by 16 drops
		// the low 16 bits and leaves the whole frame number.
		java.lang.reflect.Field frame = com.mascotcapsule.micro3d.v3.Figure.class.getDeclaredField("frame");
		frame.setAccessible(true);
		List<Integer> frames = new ArrayList<Integer>();
		// Only changes of frame are recorded, until 12 have been seen.
		while (frames.size() < 12) {
			int f = frame.getInt(trackNode.figure) >> 16;
			if (frames.isEmpty() || frames.get(frames.size() - 1) != f) {
				frames.add(f);
			}
			Thread.sleep(10);
		}
		// Seeing 7 next to 0 and 1 shows the frames wrap around, not stop.
		assertTrue("frames 0..7 round and round: " + frames, frames.contains(7) && frames.contains(0) && frames.contains(1));
		// One-shot records (chance 100) play their 8 frames once; two that end together both go.
		animations.onEvent(record(4, 100));
		animations.onEvent(record(4, 100));
		// Two one-shots on top of the looping effect make 3; both must go within 3 s, leaving only
		// the loop.
		assertEquals(3, animations.effects.size);
		Emulator.waitFor("one-shots over", 3000, () -> animations.effects.size == 1);
	}
}
