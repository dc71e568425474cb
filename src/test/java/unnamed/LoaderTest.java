package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/** The loader steps Engine's own load script: one entry per step, commands run their task, phase ends at 2. */
public class LoaderTest {
	private final List<Long> done = new ArrayList<Long>();

	/** Notes the command's entry, then does what Engine's task in that slot does. */
	private Task command(final long entry, final Task task) {
		return new Task() {
			public void run() throws Exception {
				done.add(entry);
				if (task != null) {
					task.run();
				}
			}
		};
	}

	@Test
	public void levelScriptRunsItsEntriesInOrderUntilTheStopCommand() throws Exception {
		ResourceLoader loader = Game.jobs;
		loader.init(55619, 109, 33398, "");
		loader.setLimit(5);
		// Engine leaves slots 0 and 1 empty; here they only note when they run.
		loader.add(0, command(-4294967296L, null));
		loader.add(1, command(-4294967295L, null));
		loader.add(3, command(-4294967293L, new StageLoader()));
		loader.add(4, command(-4294967292L, new ResumeTask()));
		// Every id the loader reads is noted as it comes in.
		java.lang.reflect.Field data = ResourceLoader.class.getDeclaredField("data");
		data.setAccessible(true);
		data.set(loader, new Hashtable<Object, Object>() {
			public synchronized Object put(Object key, Object value) {
				done.add((Long) key);
				return super.put(key, value);
			}
		});

		long[] script = Engine.gameScript;
		loader.loadScript(script);
		assertEquals(1, loader.phase);
		assertEquals(0, loader.progress());
		// The first four steps: the command, then one id each.
		for (int i = 0; i < 4; i++) {
			loader.step();
			assertEquals(i + 1, done.size());
			assertEquals(script[i], (long) done.get(i));
			assertEquals(1, loader.phase);
			assertEquals((i + 1) * 100 / script.length, loader.progress());
		}
		// Command 3 loads the rest at once, up to command 4, which stops the script.
		loader.step();
		assertEquals(2, loader.phase);
		assertEquals(100, loader.progress());
		List<Long> expected = new ArrayList<Long>();
		int i = 0;
		for (; script[i] != -4294967292L; i++) {
			if (script[i] < 0 || script[i] != 0 && getClass().getResource("/res/" + script[i]) != null) {
				expected.add(script[i]);
			}
		}
		expected.add(script[i]);
		assertEquals(expected, done);
		loader.step();
		assertEquals(expected.size(), done.size());
	}
}
