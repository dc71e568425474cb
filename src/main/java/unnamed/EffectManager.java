/*
 * Keeps a single shared list of at most ten agent groups and steps each of them once per update.
 * get creates the one instance on its first call. init must run before add: it allocates the
 * array, zeroes the count and sets state 2, and update only forwards delta, in add order, while
 * state is 2. release drops the groups and sets state 0, so later updates return -1.
 */
package unnamed;

public final class EffectManager extends Subsystem {
    private static final int MAX_AGENTS = 10;

    private int count;
    private AgentGroup[] agents;

    private static EffectManager instance = null;

    public static EffectManager get() {
        if (instance == null) {
            instance = new EffectManager();
        }

        return instance;
    }

    private EffectManager() {
    }

    public final int add(AgentGroup agentGroup) {
        // A full list rejects the group with -1 instead of growing.
        if (this.count == MAX_AGENTS) {
            return -1;
        }

        this.agents[this.count++] = agentGroup;
        return 0;
    }

    public final int init(Engine engine) {
        try {
            agents = new AgentGroup[MAX_AGENTS];
        } catch (Exception e) {
            return -1;
        }

        count = 0;
        state = 2;

        return 0;
    }

    public final int release() {
        for (int i = 0; i < MAX_AGENTS; i++) {
            this.agents[i] = null;
        }

        this.agents = null;
        state = 0;

        return 0;
    }

    public final int update(float delta) {
        if (state != 2) {
            return -1;
        }

        for (int i = 0; i < this.count; i++) {
            this.agents[i].update(delta);
        }

        return 0;
    }
}
