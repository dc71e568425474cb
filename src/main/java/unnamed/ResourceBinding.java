/*
 * Binds an Enemy to the car at its index in GameData.cars; attach, skipped while active is false,
 * applies that car's matrix to the owner and updates the owner with the car.
 */
package unnamed;

public final class ResourceBinding extends Updatable
{
    private CarInfo car;
    public Enemy owner;
    private Matrix matrix;
    public boolean active;

    public ResourceBinding() {
        this.active = true;
    }

    public final void update() {
    }

    public final void attach() {
        if (!this.active) {
            return;
        }
        this.car = GameData.cars.get(this.owner.index);
        this.matrix = this.car.matrix;
        this.owner.applyMatrix(this.matrix);
        this.owner.update(this.car);
    }
}
