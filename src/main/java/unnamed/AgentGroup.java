/*
 * Keeps a fixed pool of particle agents and paces how they come alive: each update first tries to
 * activate one idle agent, then steps every active one. initAgents must fill the pool through the
 * engine before setEmitting or update run, because both walk every slot. Subclasses supply the
 * scene node and the per-particle hooks.
 */
package unnamed;

public abstract class AgentGroup {
    public boolean emitting;
    public ParticleBase particles[];
    public TextureSlot slot;
    public int agentCount;
    public long spawnDelay;
    public long spawnJitter;
    private long lastSpawnTime;
    private long nextSpawnDelay;
    /**
     * Where the next idle-agent search starts, one past the last spawn, so activations rotate
     * through the pool.
     */
    private int nextIndex;

    public abstract Node getNode();

    public abstract void onSpawn(int index);

    public final void initAgents(int type, Engine engine, Object parent) {
        for (int i = 0; i < agentCount; i++) {
            particles[i] = engine.createEffect(type, parent);
            particles[i].init(this, i);
        }

    }

    public AgentGroup(int maxParticles, TextureSlot slot, long spawnDelay, long spawnJitter) {
        emitting = false;
        this.spawnDelay = spawnDelay;
        this.spawnJitter = spawnJitter;
        nextIndex = 0;
        agentCount = maxParticles;
        particles = new ParticleBase[agentCount];
        this.slot = slot;
    }

    /**
     * Stops or resumes spawning and switches every agent off or on with it.
     */
    public final void setEmitting(boolean enabled) {
        this.emitting = enabled;
        setAgentsActive(enabled);
    }

    public final void setAgentsActive(boolean active) {
        for (int i = 0; i < agentCount; i++)
            particles[i].setActive(active);

    }

    public final void update(float delta) {
        trySpawn();
        updateAgents(delta);
    }

    public abstract void setParticle(int index, Vector3 position, float size);

    public final void trySpawn() {
        if (!emitting)
            return;
        long currentTime;
        boolean searching = true;
        // lastSpawnTime starts at 0, so the first call after emitting begins passes this test at
        // once. If no idle agent is found, neither time changes, so the next call tries again.
        if ((currentTime = System.currentTimeMillis()) - lastSpawnTime > nextSpawnDelay) {
            for (int i = nextIndex; i < agentCount; i++)
                if (!particles[i].active) {
                    spawn(i, currentTime);
                    searching = false;
                    break;
                }

            if (searching) {
                for (int i = 0; i < nextIndex - 1; i++)
                    if (!particles[i].active) {
                        spawn(i, currentTime);
                        searching = false;
                        break;
                    }

                // Every searched slot was busy, so the next search starts from slot 0.
                if (searching)
                    nextIndex = 0;
            }
        }
    }

    public final void updateAgents(float delta) {
        for (int i = 0; i < agentCount; i++)
            if (particles[i].active)
                particles[i].update();

    }

    private void spawn(int index, long time) {
        particles[index].setActive(true);
        nextIndex = index + 1;
        lastSpawnTime = time;
        // With spawnDelay 100 and spawnJitter 50, the next delay falls between about 50 and 150
        // ms.
        nextSpawnDelay = (long) (spawnJitter * (Game.random.nextFloat() * 2.0F - 1.0F)) + spawnDelay;

    }
}
