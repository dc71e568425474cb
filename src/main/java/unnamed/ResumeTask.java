package unnamed;

/**
 * Executing this task stops the shared job runner.
 */
public final class ResumeTask extends Task {
    
    public final void execute() throws Exception {
        Game.jobs.stop();
    }
}
