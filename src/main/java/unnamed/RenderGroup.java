/*
 * Keeps a list of cameras. updateAll calls updateLookAt on each camera, and releaseAll clears each
 * camera's position and then drops the list. Both loops skip null entries. init must run first,
 * and again after releaseAll, because add and both loops read the list.
 */
package unnamed;

public final class RenderGroup extends Subsystem {
    private ObjectList items;

    public final int init() {
        this.items = new ObjectList();

        return 0;
    }

    public final int releaseAll() {
        int size = this.items.size;

        for (int i = 0; i < size; i++) {
            Camera cam = (Camera) this.items.get(i);
            if (cam != null) {
                cam.clearPosition();
            }
        }
        this.items.clear();

        this.items = null;

        return 0;
    }

    public final int updateAll() {
        int size = this.items.size;

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Camera cam = (Camera) this.items.get(i);
                if (cam != null) {
                    cam.updateLookAt();
                }
            }
        }

        return 0;
    }

    public final int add(Camera cam) {
        this.items.add(cam);

        return 0;
    }
}
