package unnamed;

/**
 * Forwards position and size to its AgentGroup slot. init must come first, or setPosition
 * fails on a null group.
 */
public abstract class ParticleBase
{
    public boolean active;
    private Vector3 position;
    private Vector3 scale;
    public AgentGroup group;
    private int index;
    private int rotationX;
    private int rotationY;
    private int rotationZ;
    private int size;
    private Vector3 fixedPosition;

    public ParticleBase() {
        this.index = -1;
        this.position = new Vector3();
        this.scale = new Vector3(1.0f, 1.0f, 1.0f);
        this.size = 0;
        this.rotationZ = 0;
        this.rotationY = 0;
        this.rotationX = 0;
        this.fixedPosition = new Vector3();
    }

    public final void init(final AgentGroup group, final int index) {
        // A particle binds to one group slot exactly once.
        if (this.group != null || this.index != -1) {
            throw new RuntimeException("initParticle called more than once!");
        }
        this.group = group;
        this.index = index;
    }

    public final void setPosition(final float x, final float y, final float z) {
        this.position.set(x, y, z);
        this.updateFixedPosition();
        this.group.setParticle(this.index, this.fixedPosition, this.size);
    }

    public final void move(final float dx, final float dy, final float dz) {
        this.position.add(dx, dy, dz);
        this.updateFixedPosition();
        this.group.setParticle(this.index, this.fixedPosition, this.size);
    }

    public final Vector3 getPosition() {
        this.position.set(this.fixedPosition.x * 0.1f, this.fixedPosition.y * 0.1f, this.fixedPosition.z * 0.1f);
        return this.position;
    }

    public final void setScale(final float x, final float y, final float z) {
        this.scale.set(x, y, z);
    }

    // Stores the position in tenths, truncated to whole numbers
    private void updateFixedPosition() {
        // Truncates toward zero: 12.37 becomes 123 and -0.05 becomes 0.
        this.fixedPosition.x = (int)(this.position.x * 10.0f);
        this.fixedPosition.y = (int)(this.position.y * 10.0f);
        this.fixedPosition.z = (int)(this.position.z * 10.0f);
    }

    public final void setSize(final float size) {
        // Stored in tenths: 1.5 becomes 15. It reaches the group only with the next position
        // change.
        this.size = (int)(size * 10.0f);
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
