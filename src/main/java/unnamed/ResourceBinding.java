package unnamed;

public final class ResourceBinding extends Updatable
{
    private CarInfo car;
    public Enemy enemy;
    private Matrix matrix;
    public boolean active;

    public ResourceBinding() {
        this.active = true;
    }

    public final void update() {
    }

    /**
     * Binds the enemy to its car's matrix and info; enemy must be set first. Inactive bindings
     * skip this.
     */
    public final void attach() {
        if (!this.active) {
            return;
        }
        this.car = GameData.cars.get(this.enemy.index);
        this.matrix = this.car.matrix;
        this.enemy.applyMatrix(this.matrix);
        this.enemy.update(this.car);
    }
}
