/*
 * Receives parsed records; EffectScheduler reacts to the type 4 ones.
 */
package unnamed;

public interface EventListener
{
    public abstract void onEvent(Record record);
}
