package unnamed;

/**
 * Drives a car along the track: an opponent's, and the player's once the race is over. It steers
 * for its lane two checkpoints ahead and holds the pace that the bends ahead allow, slowed by the
 * caution level (1 to 15, 0 for none) that type 2 records call out.
 */
public final class Driver extends Updatable {
    public CarInfo state;
    private float[] pace;
    private byte input;

    public final void setCar(CarInfo car) {
        this.state = car;
    }

    public final void setInput(byte input) {
        this.input = input;
    }

    /**
     * Reads the track ahead: for each checkpoint the share of top speed kept into the next two
     * bends, from 1 on a straight down to 0.4 at a right angle or sharper.
     */
    public final void plan() {
        StageModel track = GameData.stageModel;
        this.pace = new float[track.pointCount];
        for (int i = 0; i < this.pace.length; i++) {
            this.pace[i] = Math.min(bend(track, i + 1), bend(track, i + 2));
        }
    }

    private static float bend(StageModel track, int k) {
        Vector3 p = track.wrap(track.vertices, k);
        Vector3 prev = track.wrap(track.vertices, k - 1);
        Vector3 next = track.wrap(track.vertices, k + 1);
        float ax = p.x - prev.x;
        float az = p.z - prev.z;
        float bx = next.x - p.x;
        float bz = next.z - p.z;
        float cos = (ax * bx + az * bz) / (float)Math.sqrt((ax * ax + az * az) * (bx * bx + bz * bz));
        return MathUtil.clamp(0.4F + 0.6F * cos, 0.4F, 1.0F);
    }

    public final void update() {
        StageModel track = GameData.stageModel;
        Vector3 p = track.wrap(track.vertices, this.state.checkpoint + 2);
        Vector3 next = track.wrap(track.vertices, this.state.checkpoint + 3);
        float length = (float)Math.sqrt((next.x - p.x) * (next.x - p.x) + (next.z - p.z) * (next.z - p.z));
        // The aim point sits in the car's lane, right of the centre line by pairDistance.
        float x = p.x + (next.z - p.z) / length * this.state.pairDistance - this.state.position.x;
        float z = p.z - (next.x - p.x) / length * this.state.pairDistance - this.state.position.z;
        Matrix m = this.state.matrix;
        float error = (float)MathUtil.atan2(x * m.m00 + z * m.m20, x * m.m02 + z * m.m22);
        this.state.steering = MathUtil.clamp(error * 2.0F, -1.0F, 1.0F);
        float target = this.pace[this.state.checkpoint] * this.state.getTopSpeed() * (1.0F - this.input * 0.03F);
        this.state.throttle = this.state.getSpeed() < target ? 1.0F : 0.0F;
        this.state.brake = this.state.getSpeed() > target * 1.1F ? 1.0F : 0.0F;
    }

    /**
     * EntityGroup runs this once a frame.
     */
    public final void attach() {
        update();
    }
}
