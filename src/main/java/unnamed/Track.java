/*
 * Builds a camera matrix that follows one car: follow stores the car, and each update reads the
 * car's transform to place two points, optionally sways the up vector, adds jitter or swaps in a
 * fixed point for the current track, then writes Matrix.lookAt into the inherited matrix. init
 * must run first, since it creates the vectors and calls reset, and follow must run before update.
 * The boolean flags choose between a mode anchored behind the car and a mode driven by offset and
 * lookOffset.
 */
package unnamed;

public final class Track extends FloatTable {
    
    /**
     * One row per trackIndex; update scales x and z by 10 and raises y by 60 when useTrackPoint is
     * set.
     */
    private static final float[][] trackPoints = {
        {-270.0F, -2.0F, -100.0F},
        {481.0F, -2.0F, 366.0F},
        {-301.0F, -2.0F, -52.0F},
        {-572.0F, -5.0F, -63.0F},
        {-419.0F, 16.0F, 363.0F},
        {-511.0F, -2.0F, 181.0F},
        {632.0F, -2.0F, 345.0F},
        {-515.0F, -10.0F, -155.0F},
        {215.0F, 12.0F, 291.0F}
    };
    
    private CarInfo carInfo;
    private Matrix carTransform;
    public Vector3 position;
    public Vector3 look;
    private Vector3 offset;
    private Vector3 smoothedLook;
    private Vector3 smoothedPosition;
    private Vector3 lookOffset;
    private Vector3 upVector;
    private Vector3 tempVector;
    
    private boolean shaking = false;
    private boolean behindSubject = false;
    /**
     * Static, so it applies to every instance at once.
     */
    public static boolean jitter = false;
    private boolean useTrackPoint = false;
    
    public final void init() {
        this.position = new Vector3();
        this.offset = new Vector3(0.0F, 10.0F, 20.0F);
        this.smoothedPosition = new Vector3();
        this.smoothedLook = new Vector3();
        this.look = new Vector3();
        this.lookOffset = new Vector3();
        this.tempVector = new Vector3();
        this.upVector = new Vector3(0.0F, 1.0F, 0.0F);
        this.reset();
    }
    
    public final void release() {
        this.carTransform = null;
        this.position = null;
        this.offset = null;
        this.tempVector = null;
        this.smoothedPosition = null;
        this.lookOffset = null;
        this.upVector = null;
        this.carInfo = null;
    }
    
    public final void reset() {
        // An all-zero smoothedPosition makes the next offset-mode update snap to its targets
        // instead of easing.
        this.smoothedPosition.set(0.0F, 0.0F, 0.0F);
        this.useTrackPoint = false;
        this.behindSubject = true;
        this.resetShake();
    }
    
    public final void follow(CarInfo target) {
        this.carInfo = target;
        // update reads carTransform's fields on every call.
        this.carTransform = target.carTransform;
    }
    
    /**
     * Offsets are in the car's own axes: x along the first column, y along the second, z along the
     * third.
     */
    public final void setOffset(float x, float y, float z) {
        this.offset.set(x, y, z);
    }
    
    public final void setLookOffset(float x, float y, float z) {
        this.lookOffset.set(x, y, z);
    }
    
    public final void update() {
        if (this.behindSubject) {
            // Starts from the car position raised by 1.75, then adds 20 along the car's third axis
            // in x and z and 10 straight up.
            this.smoothedPosition.set(this.carTransform.m03, this.carTransform.m13 + 1.75F, this.carTransform.m23);
            this.smoothedPosition.add(this.carTransform.m02 * 20.0F, 10.0F, this.carTransform.m22 * 20.0F);
            // position lies a further 10 along the same axis, and its y eases by 35% per update
            // toward smoothedPosition.y + 20 * m12.
            this.position.x = this.smoothedPosition.x + this.carTransform.m02 * 10.0F;
            this.position.z = this.smoothedPosition.z + this.carTransform.m22 * 10.0F;
            this.position.y = MathUtil.lerp(0.35F, this.position.y, this.smoothedPosition.y + this.carTransform.m12 * 20.0F);
        } else {
            // Transform the offsets from car space into world space
            this.look.set(this.carTransform.m03, this.carTransform.m13, this.carTransform.m23);
            
            this.tempVector.set(this.carTransform.m02, this.carTransform.m12, this.carTransform.m22);
            this.tempVector.scale(this.offset.z);
            this.look.add(this.tempVector);
            
            this.tempVector.set(this.carTransform.m00, this.carTransform.m10, this.carTransform.m20);
            this.tempVector.scale(this.offset.x);
            this.look.add(this.tempVector);
            
            this.tempVector.set(this.carTransform.m01, this.carTransform.m11, this.carTransform.m21);
            this.tempVector.scale(this.offset.y);
            this.look.add(this.tempVector);
            
            // Same car-space transform applied to lookOffset, giving the point smoothedPosition
            // eases toward.
            this.smoothedLook.set(this.carTransform.m03, this.carTransform.m13, this.carTransform.m23);
            
            this.tempVector.set(this.carTransform.m02, this.carTransform.m12, this.carTransform.m22);
            this.tempVector.scale(this.lookOffset.z);
            this.smoothedLook.add(this.tempVector);
            
            this.tempVector.set(this.carTransform.m00, this.carTransform.m10, this.carTransform.m20);
            this.tempVector.scale(this.lookOffset.x);
            this.smoothedLook.add(this.tempVector);
            
            this.tempVector.set(this.carTransform.m01, this.carTransform.m11, this.carTransform.m21);
            this.tempVector.scale(this.lookOffset.y);
            this.smoothedLook.add(this.tempVector);
            
            // All zero right after reset, so that frame snaps both points instead of easing from
            // the origin.
            if (this.smoothedPosition.x == 0.0F && this.smoothedPosition.y == 0.0F && this.smoothedPosition.z == 0.0F) {
                this.smoothedPosition.set(this.smoothedLook);
                this.position.set(this.look);
            } else {
                // Eases 35% per update in x and z and 80% in y; for example, moving from 0 toward
                // 10 in x gives 3.5.
                this.smoothedPosition.x = MathUtil.lerp(0.35F, this.smoothedPosition.x, this.smoothedLook.x);
                this.smoothedPosition.y = MathUtil.lerp(0.8F, this.smoothedPosition.y, this.smoothedLook.y);
                this.smoothedPosition.z = MathUtil.lerp(0.35F, this.smoothedPosition.z, this.smoothedLook.z);
                
                // Keep the camera at a fixed horizontal distance from the car
                this.tempVector.set(this.smoothedPosition.x - this.carTransform.m03, this.smoothedPosition.z - this.carTransform.m23, 0.0F);
                // x and z are packed into tempVector's x and y; after normalising and scaling by
                // -lookOffset.z the horizontal distance equals |lookOffset.z|, so lookOffset.z =
                // -30 keeps it 30 units away.
                this.tempVector.normalize();
                this.tempVector.scale(-this.lookOffset.z);
                this.smoothedPosition.x = this.carTransform.m03 + this.tempVector.x;
                this.smoothedPosition.z = this.carTransform.m23 + this.tempVector.y;
                
                this.position.set(this.look);
            }
        }
        
        // Up-vector sway: x and z decay by 0.8 per update and tiny values flush to 0, then speed
        // times throttle pushes them along (-m22, m02), across the car's heading in the horizontal
        // plane; behind mode reverses the push.
        if (this.shaking) {
            if (this.upVector.x > -1.0E-6F && this.upVector.x < 1.0E-6F) {
                this.upVector.x = 0.0F;
            }
            
            if (this.upVector.z > -1.0E-6F && this.upVector.z < 1.0E-6F) {
                this.upVector.z = 0.0F;
            }
            
            this.upVector.x *= 0.8F;
            this.upVector.z *= 0.8F;
            
            float speed = this.carInfo.getSpeed() * 1.0F * this.carInfo.throttle;
            
            if (speed > -1.0E-6F && speed < 1.0E-6F) {
                speed = 0.0F;
            }
            
            if (this.behindSubject) {
                speed = -speed;
            }
            
            this.upVector.x += -this.carTransform.m22 * speed;
            this.upVector.z += this.carTransform.m02 * speed;
        }
        
        if (jitter) {
            // nextFloat lies in [0, 1), so the shift stays below 0.1 in x and z and below 0.25 in
            // y.
            this.smoothedPosition.add(Game.random.nextFloat() / 10.0F, Game.random.nextFloat() / 4.0F, Game.random.nextFloat() / 10.0F);
        }
        
        if (this.useTrackPoint) {
            // Overrides smoothedPosition; for example trackIndex 4 gives (-4190, 16 + 60 + 200 =
            // 276, 3630). trackIndex must be 0 to 8 to index a row.
            this.smoothedPosition.set(trackPoints[AppSettings.scene.trackIndex][0] * 10.0F, trackPoints[AppSettings.scene.trackIndex][1] + 60.0F, trackPoints[AppSettings.scene.trackIndex][2] * 10.0F);
            
            if (AppSettings.scene.trackIndex == 4) {
                this.smoothedPosition.y += 200.0F;
            } else if (AppSettings.scene.trackIndex == 8) {
                this.smoothedPosition.y += 50.0F;
            }
        }
        
        Matrix.lookAt(super.matrix, this.smoothedPosition, this.position, this.upVector);
    }
    
    public final void resetShake() {
        this.behindSubject = false;
        if (this.behindSubject) {
            SceneView.setYOffset(-0.15F);
        } else {
            SceneView.setYOffset(-0.25F);
        }
    }
    
    /**
     * Sets useTrackPoint, after which every update places smoothedPosition at this track's fixed
     * point.
     */
    public final void activate() {
        this.useTrackPoint = true;
        this.behindSubject = true;
        this.resetShake();
    }
}
