/*
 * Job task whose run stops the shared Game.jobs runner; Engine registers it in job slot 4.
 */
package unnamed;

public final class ResumeTask extends Task {
    
    public final void run() throws Exception {
        Game.jobs.stop();
    }
}
