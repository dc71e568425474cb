/*
 * Base type for objects that fill in both update and attach.
 */
package unnamed;

public abstract class Updatable
{
    public abstract void update();

    public abstract void attach();
}
