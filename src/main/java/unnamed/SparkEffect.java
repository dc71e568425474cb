/*
 * A short-lived spark placed around the car while it slips. It drifts by an offset that decays
 * each update and switches off after its lifetime.
 */
package unnamed;

public final class SparkEffect extends ParticleBase
{
    public CarInfo car;
    private Vector3 offset;
    private long expireTime;
    public static boolean lowDetail = false;

    public SparkEffect(Object parent)
    {
        offset = new Vector3();
        car = (CarInfo)parent;
    }

    public final void update()
    {
        offset.scale(0.9F);
        move(offset.x, offset.y, offset.z);
        // In low detail the lifetime is never checked here, so sparks stay active.
        if(!lowDetail && System.currentTimeMillis() > expireTime)
            setActive(false);
    }

    public final void respawn()
    {
        if(car.getSlip() < 15F)
        {
            // With slip below 15 the expiry is 0, so the next update switches the spark off unless
            // low detail is on.
            expireTime = 0L;
            return;
        }
        setScale(1.0F, 1.0F, 1.0F);
        expireTime = System.currentTimeMillis() + 250L + (long)Game.random.nextInt(250);
        // Out of 30 outcomes, 5 give x -60, 5 give x 60, and the other 20 give x in -50 to 50
        // with z -120.
        int roll = Game.random.nextInt(30);
        float x;
        float z;
        if(roll < 5)
        {
            x = -60F;
            z = -70F + Game.random.nextFloat() * 140F;
        } else
        if(roll < 10)
        {
            x = 60F;
            z = -70F + Game.random.nextFloat() * 140F;
        } else
        {
            x = -50F + Game.random.nextFloat() * 100F;
            z = -120F;
        }
        // The drift is random within ±1.5 in x and z and shrinks by 0.9 per update, to about a
        // third after ten updates.
        offset.set(-1.5F + Game.random.nextFloat() * 3F, 0.0F, -1.5F + Game.random.nextFloat() * 3F);
        if(lowDetail)
            setPosition(x, -30F, z);
        else
            setPosition(x, 0.0F, z);
    }
}
