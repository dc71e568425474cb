/*
 * A particle that waits, then drifts away from the origin in x and y at a pace tied to the car's
 * speed. It switches off when it leaves the ±85 square or its time runs out.
 */
package unnamed;

public final class OrbitEffect extends ParticleBase
{
    private Vector3 current;
    private Vector3 velocity;
    private long expireTime;
    private long activateTime;
    private CarInfo car;

    public OrbitEffect(Object parent)
    {
        car = (CarInfo)parent;
        velocity = new Vector3();
    }

    public final void update()
    {
        if(AppSettings.elapsed < activateTime)
        {
            return;
        } else
        {
            current = getPosition();
            move(velocity.x * car.getSpeed(), velocity.y * car.getSpeed(), 0.0F);
            velocity.scale(1.01F);
            if(current.x > 85F || current.x < -85F || current.y > 85F || current.y < -85F || AppSettings.elapsed > expireTime)
                setActive(false);
            return;
        }
    }

    public final void respawn()
    {
        // A start at x 50 gives a velocity x of 1.5, pointing outward, and the velocity grows 1%
        // each update. Activation waits 2000 to 2999 ms, and the particle then lives 12000 ms.
        float x = -85F + Game.random.nextFloat() * 170F;
        float y = -85F + Game.random.nextFloat() * 170F;
        activateTime = AppSettings.elapsed + 2000L + (long)Game.random.nextInt(1000);
        expireTime = activateTime + 12000L;
        setSize(6F + Game.random.nextFloat() * 8F);
        velocity.set(0.03F * x, 0.03F * y, 0.0F);
        setPosition(x, y, 0.0F);
    }
}
