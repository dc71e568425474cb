package unnamed;

/**
 * Turns the Engine's key bits (1 up, 2 down, 4 left, 8 right, 16 fire) into the player's car
 * inputs: up or fire accelerates, down brakes, left and right steer.
 */
public final class PlayerController extends Updatable {
    public static CarInfo car;

    public static void setCar(CarInfo playerCar) {
        car = playerCar;
    }

    /**
     * Clears the car's inputs before the car is put on the grid.
     */
    public final void prepare() {
        car.throttle = 0.0F;
        car.brake = 0.0F;
        car.steering = 0.0F;
    }

    public final void update() {
        int keys = Game.readKeys();
        car.throttle = (keys & 17) != 0 ? 1.0F : 0.0F;
        car.brake = (keys & 2) != 0 ? 1.0F : 0.0F;
        car.steering = ((keys & 8) != 0 ? 1.0F : 0.0F) - ((keys & 4) != 0 ? 1.0F : 0.0F);
    }

    /**
     * EntityGroup runs this once a frame.
     */
    public final void attach() {
        update();
    }
}
