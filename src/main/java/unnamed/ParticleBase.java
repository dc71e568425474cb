package unnamed;

/**
 * Forwards rotation and lifetime to its AgentGroup slot. init must come first, or setRotation
 * fails on a null group.
 */
public abstract class ParticleBase
{
    public boolean active;
    private Vector3 rotation;
    private Vector3 scale;
    public AgentGroup group;
    private int index;
    private int rotationX;
    private int rotationY;
    private int rotationZ;
    private int lifetime;
    private Vector3 fixedRotation;

    public ParticleBase() {
        this.index = -1;
        this.rotation = new Vector3();
        this.scale = new Vector3(1.0f, 1.0f, 1.0f);
        this.lifetime = 0;
        this.rotationZ = 0;
        this.rotationY = 0;
        this.rotationX = 0;
        this.fixedRotation = new Vector3();
    }

    public final void init(final AgentGroup group, final int index) {
        // A particle binds to one group slot exactly once.
        if (this.group != null || this.index != -1) {
            throw new RuntimeException("initParticle called more than once!");
        }
        this.group = group;
        this.index = index;
    }

    public final void setRotation(final float x, final float y, final float z) {
        this.rotation.set(x, y, z);
        this.updateFixedRotation();
        this.group.setParticle(this.index, this.fixedRotation, this.lifetime);
    }

    public final void setPosition(final float dx, final float dy, final float dz) {
        this.rotation.add(dx, dy, dz);
        this.updateFixedRotation();
        this.group.setParticle(this.index, this.fixedRotation, this.lifetime);
    }

    public final Vector3 getRotation() {
        this.rotation.set(this.fixedRotation.x * 0.1f, this.fixedRotation.y * 0.1f, this.fixedRotation.z * 0.1f);
        return this.rotation;
    }

    public final void setScale(final float x, final float y, final float z) {
        this.scale.set(x, y, z);
    }

    // Stores the rotation in tenths, truncated to whole numbers
    private void updateFixedRotation() {
        // Truncates toward zero: 12.37 becomes 123 and -0.05 becomes 0.
        this.fixedRotation.x = (int)(this.rotation.x * 10.0f);
        this.fixedRotation.y = (int)(this.rotation.y * 10.0f);
        this.fixedRotation.z = (int)(this.rotation.z * 10.0f);
    }

    public final void setLifetime(final float lifetime) {
        // Stored in tenths: 1.5 becomes 15. It reaches the group only with the next rotation
        // change.
        this.lifetime = (int)(lifetime * 10.0f);
    }

    public abstract void update();

    public final void setActive(final boolean active) {
        // Activating calls respawn; deactivating releases the slot in the group.
        if (this.active = active) {
            this.respawn();
            return;
        }
        this.group.onSpawn(this.index);
    }

    public abstract void respawn();
}
