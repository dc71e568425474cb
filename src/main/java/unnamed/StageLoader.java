/*
 * A task whose run loads every resource through Game.resources.
 */
package unnamed;

public final class StageLoader extends Task {
    public final void run() throws Exception {
        Game.resources.loadAll();
    }
}
