/*
 * Keeps a list of CarHandle jobs and steps each non-null active one on every run; open must come
 * before add and run, and close empties and drops the list.
 */
package unnamed;

public final class JobQueue extends Subsystem {
	private ObjectList jobs;

	public final int open(int count, int delta) {
		super.state = 1;

		jobs = new ObjectList(count, delta);

		super.state = 2;
		return 0;
	}

	public final int close() {
		super.state = 5;
		jobs.clear();
		jobs = null;
		super.state = 0;

		return 0;
	}

	public final int run() {
		for (int i = 0, size = jobs.size; i < size; i++) {
			CarHandle job = (CarHandle) jobs.get(i);
			if (job != null && job.active) {
				job.step();
			}
		}
		return 0;
	}

	public final int add(CarHandle job) {
		jobs.add(job);
		return 0;
	}
}
