package unnamed;

public abstract class Sprite3D extends AgentGroup {

    /**
     * Every Sprite3D made here is an EffectParticles.
     */
    public static Sprite3D create(int max, TextureSlot slot, long interval, long minDelay, int introDuration, int delayAfterLaunch, int particleParam, int particleOption) {
        return new EffectParticles(max, slot, interval, minDelay, introDuration, delayAfterLaunch, particleParam, particleOption);
    }
    public MeshPart mesh;
    public float size;
    public boolean customSize;

    public abstract void setRect(int i, int j, int k, int l);

    public abstract void onSpawn(int i);

    public abstract void setParticle(int i, Vector3 vector3, float f);

    public abstract void setSize(float f);

    public Sprite3D(int maxParticles, TextureSlot slot, long alphaFadeSpeed, long initialAlpha) {
        super(maxParticles, slot, alphaFadeSpeed, initialAlpha);
    }

    /**
     * Returns mesh, which stays null until something assigns it.
     */
    public final Node getNode() {
        return mesh;
    }
}
