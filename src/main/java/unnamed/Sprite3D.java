/*
 * A particle group whose scene node is its mesh. create builds the EffectParticles subclass,
 * passing the pool and timing values to the group along with the rectangle values.
 */
package unnamed;

public abstract class Sprite3D extends AgentGroup {

    public static Sprite3D create(int maxParticles, TextureSlot slot, long spawnDelay, long spawnJitter, int left, int top, int right, int bottom) {
        return new EffectParticles(maxParticles, slot, spawnDelay, spawnJitter, left, top, right, bottom);
    }
    public MeshPart mesh;
    public float size;
    public boolean customSize;

    public abstract void setRect(int left, int top, int right, int bottom);

    public abstract void onSpawn(int index);

    public abstract void setParticle(int index, Vector3 position, float size);

    public abstract void setSize(float size);

    public Sprite3D(int maxParticles, TextureSlot slot, long spawnDelay, long spawnJitter) {
        super(maxParticles, slot, spawnDelay, spawnJitter);
    }

    public final Node getNode() {
        return mesh;
    }
}
