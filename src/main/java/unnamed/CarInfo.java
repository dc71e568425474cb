package unnamed;

/**
 * One car. PhysicsWorld.add makes it for an Enemy and steps it with update(dt) once a frame. It
 * moves on the ground plane x/z (y is up) along the loaded track's closed point loop
 * (GameData.stageModel): checkpoint is the last point passed, distance how far the car is past it
 * along the segment to the next point, and the road reaches roadHalfWidth to each side of that
 * segment. Speed is in m/s (the HUD shows speed * 2.24 as mph); world units are tenths of a metre.
 * Inputs: throttle and brake 0 to 1, steering -1 (left) to 1 (right).
 * A row of GameData.m_aCarInfoAry is length, width, height, air density, drag area, turn rate in
 * degrees per second, 1 / mass, weight and top speed.
 */
public final class CarInfo {
    public boolean active;
    /**
     * Set while braking: in a collision a blocking car holds its place against a heavier one.
     */
    public boolean blocking;
    public float weight;
    public float throttle;
    public float brake;
    /**
     * Milliseconds left at full throttle, whatever the input.
     */
    public float boost;
    public float steering;
    /**
     * Seconds left at half drive after touching the road's edge.
     */
    public float penalty;
    public boolean reversed;
    public int index;
    public int checkpoint;
    public float distance;
    public float pairDistance;
    public float speedCap = 1.0F;
    public Vector3 position = new Vector3();
    /**
     * Columns are right, up, forward and position; one matrix under the three names its readers use.
     */
    public Matrix matrix = new Matrix(), carTransform = matrix, transform = matrix;
    /**
     * {minX, minZ, maxX, maxZ} on the ground plane, for Collision.overlaps.
     */
    public float[] bounds = new float[4];
    private float speed;
    private float slip;
    private float heading;
    private float rightX;
    private float rightZ;
    /**
     * Set once the car has backed over the start line, until it crosses it forward again.
     */
    private boolean owed;
    private float[] params = GameData.m_aCarInfoAry[0];
    private ObjectList<EventListener> listeners = new ObjectList<EventListener>(4, 4);

    /**
     * Collisions count only while the race runs, not in the countdown or the finish sequence.
     */
    public static boolean collisionsEnabled() {
        return AppSettings.state == 1;
    }

    /**
     * The car takes its enemy's slot index, which it reports to GameScene.recordPass.
     */
    public final void attach(Enemy enemy) {
        this.index = enemy.index;
    }

    public final void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public final void dispose() {
        listeners.clear();
    }

    /**
     * Lane offset from the centre line (positive to the right) and the share of top speed.
     */
    public final void setSpeed(float pairDistance, float speedCap) {
        this.pairDistance = pairDistance;
        this.speedCap = speedCap;
    }

    public final void setId(int carId) {
        params = GameData.m_aCarInfoAry[carId];
        weight = params[7];
    }

    public final float getSpeed() {
        return speed;
    }

    public final float getThrottle() {
        return throttle;
    }

    public final float getSlip() {
        return slip;
    }

    public final float getTopSpeed() {
        return params[8] * speedCap;
    }

    /**
     * Checkpoints between two cars either way round the loop.
     */
    public final int distanceTo(CarInfo other) {
        int d = Math.abs(checkpoint - other.checkpoint);
        return Math.min(d, GameData.stageModel.pointCount - d);
    }

    /**
     * Puts the car at rest on its grid slot: two cars a row behind the line, slots 0 and 1 at the
     * second last point, 2 and 3 one point further back, 4 and 5 one more, each in its lane.
     */
    public final void reset() {
        StageModel track = GameData.stageModel;
        checkpoint = track.pointCount - 2 - index / 2;
        Vector3 p = track.vertices[checkpoint];
        Vector3 next = track.vertices[checkpoint + 1];
        heading = (float)MathUtil.atan2(next.x - p.x, next.z - p.z);
        speed = 0.0F;
        slip = 0.0F;
        boost = 0.0F;
        penalty = 0.0F;
        reversed = false;
        owed = false;
        setPosition(p.x + (float)Math.cos(heading) * pairDistance, p.y, p.z - (float)Math.sin(heading) * pairDistance);
    }

    /**
     * Moves the car to a point, finds its place on the track and rebuilds its matrix and bounds;
     * y follows the road.
     */
    public final void setPosition(float x, float y, float z) {
        position.set(x, y, z);
        locate();
        place();
    }

    /**
     * Drive force is set so that drag (air density * drag area / 2 * speed squared) balances it at
     * top speed; braking takes twice the drive force, and held at a standstill it reverses at a
     * quarter. Cars keep their grid slots through the countdown (state 0).
     */
    public final void update(float dt) {
        if (!active || AppSettings.state == 0) {
            return;
        }
        float drag = 0.5F * params[3] * params[4];
        float drive = drag * getTopSpeed() * getTopSpeed();
        float power = throttle;
        if (boost > 0.0F) {
            power = 1.0F;
            boost -= dt * 1000.0F;
        }
        if (penalty > 0.0F) {
            drive *= 0.5F;
            penalty -= dt;
        }
        speed += (power * drive - brake * drive * (speed > 0.0F ? 2.0F : 0.25F) - drag * speed * Math.abs(speed)) * params[6] * dt;
        reversed = speed < 0.0F;
        blocking = brake > 0.0F;
        // Full turn rate from 10 m/s up, less below; reversing turns the other way.
        float turn = steering * params[5] * 0.017453292F * MathUtil.clamp(speed / 10.0F, -1.0F, 1.0F);
        heading += turn * dt;
        slip = Math.abs(speed * turn);
        position.x += (float)Math.sin(heading) * speed * 10.0F * dt;
        position.z += (float)Math.cos(heading) * speed * 10.0F * dt;
        float side = locate();
        float limit = GameData.stageModel.roadHalfWidth - params[1] * 0.5F;
        if (side > limit || side < -limit) {
            // At the road's edge the car is put back on the road, scrapes and loses drive a while.
            side -= MathUtil.clamp(side, -limit, limit);
            position.x -= rightX * side;
            position.z -= rightZ * side;
            slip = Math.abs(speed);
            penalty = 1.0F;
        }
        place();
    }

    /**
     * How far the car is past the plane through point k that halves the bend there.
     */
    private float past(int k) {
        StageModel track = GameData.stageModel;
        Vector3 p = track.wrap(track.vertices, k);
        Vector3 prev = track.wrap(track.vertices, k - 1);
        Vector3 next = track.wrap(track.vertices, k + 1);
        float ax = p.x - prev.x;
        float az = p.z - prev.z;
        float bx = next.x - p.x;
        float bz = next.z - p.z;
        float la = (float)Math.sqrt(ax * ax + az * az);
        float lb = (float)Math.sqrt(bx * bx + bz * bz);
        return (position.x - p.x) * (ax / la + bx / lb) + (position.z - p.z) * (az / la + bz / lb);
    }

    /**
     * Moves checkpoint on to the segment the car is in, handing each checkpoint reached going
     * forward its records and reporting the start line (point 0) to the scene. Returns the offset
     * to the right of the segment's centre line.
     */
    private float locate() {
        StageModel track = GameData.stageModel;
        int count = track.pointCount;
        while (past(checkpoint + 1) > 0.0F) {
            checkpoint = (checkpoint + 1) % count;
            if (checkpoint == 0 && !owed) {
                AppSettings.scene.recordPass(index);
            } else if (checkpoint == 0) {
                owed = false;
            }
            Record[] records = ModelParser.getInstance().getRecords(checkpoint);
            for (int i = 0; records != null && i < records.length; i++) {
                for (int j = 0; records[i] != null && records[i].active && j < listeners.size; j++) {
                    listeners.get(j).onEvent(records[i]);
                }
            }
        }
        while (past(checkpoint) < 0.0F) {
            // Backing over the start line: crossing it forward again only makes up for that.
            owed |= checkpoint == 0;
            checkpoint = (checkpoint + count - 1) % count;
        }
        Vector3 p = track.vertices[checkpoint];
        Vector3 next = track.wrap(track.vertices, checkpoint + 1);
        float length = (float)Math.sqrt((next.x - p.x) * (next.x - p.x) + (next.z - p.z) * (next.z - p.z));
        rightX = (next.z - p.z) / length;
        rightZ = (p.x - next.x) / length;
        distance = (position.x - p.x) * -rightZ + (position.z - p.z) * rightX;
        position.y = p.y + (next.y - p.y) * distance / length;
        return (position.x - p.x) * rightX + (position.z - p.z) * rightZ;
    }

    private void place() {
        float s = (float)Math.sin(heading);
        float c = (float)Math.cos(heading);
        matrix.m00 = c;
        matrix.m20 = -s;
        matrix.m02 = s;
        matrix.m22 = c;
        matrix.setTranslation(position.x, position.y, position.z);
        float halfX = Math.abs(c) * params[1] * 0.5F + Math.abs(s) * params[0] * 0.5F;
        float halfZ = Math.abs(s) * params[1] * 0.5F + Math.abs(c) * params[0] * 0.5F;
        bounds[0] = position.x - halfX;
        bounds[1] = position.z - halfZ;
        bounds[2] = position.x + halfX;
        bounds[3] = position.z + halfZ;
    }
}
