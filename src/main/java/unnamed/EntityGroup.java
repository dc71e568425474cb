/*
 * Holds a growable list of Updatables and calls attach on each, in insertion order, when update
 * runs.
 */
package unnamed;

public class EntityGroup extends CarHandle {

    private ObjectList entities; // ObjectList of Updatables

    public EntityGroup() {
        entities = new ObjectList(8, 8);
    }

    public final void update() {
        // The size is read once, so items added during the loop wait for the next pass.
        int count = this.entities.size;

        for (int i = 0; i < count; i++) {
            Updatable cur;
            cur = (Updatable) this.entities.get(i);
            cur.attach();
        }
    }

    public final void addUpdatable(Updatable obj) {
        this.entities.add(obj);
    }

    public final void removeUpdatable(Updatable obj) {
        this.entities.remove(obj);
    }
}
