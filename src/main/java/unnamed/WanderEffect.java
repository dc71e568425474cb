/*
 * A particle placed behind the car while it moves. It drifts by a decaying offset scaled by
 * Game.worldScale.
 */
package unnamed;

public final class WanderEffect extends ParticleBase
{
    public CarInfo car;
    private Vector3 offset = new Vector3();
    private long expireTime;

    public WanderEffect(Object parent)
    {
        car = (CarInfo)parent;
    }

    public final void update()
    {
        offset.scale(0.9F);
        move(offset.x * Game.worldScale, offset.y * Game.worldScale, offset.z * Game.worldScale);
        if(System.currentTimeMillis() > expireTime)
            setActive(false);
    }

    public final void respawn()
    {
        // Below speed 0.5 the expiry is 0, so the next update switches the particle off.
        if(car.getSpeed() < 0.5F)
        {
            expireTime = 0L;
            return;
        }
        expireTime = System.currentTimeMillis() + 100000L;
        // x lies in -4.5 to -3.5, or 5.5 to 6.5 when reversed. The y drift starts between 48 and
        // 60, and the x and z drift between -6 and 6.
        float x = -4.5F + Game.random.nextFloat();
        if(car.reversed)
            x += 10F;
        offset.set((-0.5F + Game.random.nextFloat()) * 12F, (4F + Game.random.nextFloat()) * 12F, (-0.5F + Game.random.nextFloat()) * 12F);
        setPosition(x, 0.0F, -100F);
    }
}
