package unnamed;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class TextureSlot {
    public Texture texture;
    public Effect3D effect = new Effect3D();

    /**
     * source selects the load: 12 copies both texture and effect from a loaded slot, 1 uses the
     * texture cache, and 13 loads a texture. Any other value leaves the slot unchanged.
     */
    public final void load(long id, int source) {
        switch (source) {
        case 12:
            TextureSlot info = Game.resources.getTexture(id);
            texture = info.texture;
            effect = info.effect;
            break;

        case 1:
            texture = TextureCache.getTexture(id);
            break;

        case 13:
            texture = Game.resources.loadTexture(id);
            break;
        }
    }

    public final void clear() {
        texture = null;
    }
}
