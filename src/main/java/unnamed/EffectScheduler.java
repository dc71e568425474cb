/*
 * Runs frame animations on level nodes in response to records. onEvent turns a type 4 record into
 * an Effect and adds it to a shared list. removeFinished steps every listed effect and drops those
 * whose update reports false, and reset empties the list. One instance is shared through
 * getInstance.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;

public final class EffectScheduler implements EventListener {
    public ObjectList<Effect> effects;
    private static EffectScheduler instance = null;

    public static EffectScheduler getInstance() {
        if (instance == null) {
            instance = new EffectScheduler();
        }
        return instance;
    }

    private EffectScheduler() {
        effects = new ObjectList<Effect>(10, 3);
    }

    public final void reset() {
        effects.clear();
    }

    /**
     * Steps every effect once per call. update returning false marks an effect as finished, and
     * every finished effect is removed in the same call.
     */
    public final void removeFinished() {
        // Walking backward lets remove shift later entries down without skipping one that has not
        // been stepped yet.
        for (int i = effects.size - 1; i >= 0; i--) {
            Effect effect;
            if (!(effect = effects.get(i)).update()) {
                effects.remove(i);
            }
        }
    }

    public final void onEvent(Record record) {
        switch (record.getType()) {
        case 4:
            TaggedRecord tagged;
            // The node comes from column 2 of the current level's row in levels, and the
            // action table from column 3.
            Node node = Game.resources.getNode(GameData.levels[AppSettings.scene.trackIndex][2]);
            ActionTable actTable;
            // The frame count is shifted right 16 bits into whole frames, matching the frame << 16
            // in Node.setPosture.
            final int frames = (actTable = Game.resources.getActionTable(GameData.levels[AppSettings.scene.trackIndex][3])).getNumFrames(0) >> 16;
            
            // Tag 0 starts a looping animation and clears the record's active flag. Any other tag
            // starts a one-shot animation with a tag-in-100 chance; for example, tag 30 succeeds
            // on 30 of the 100 possible rolls. The node and table are looked up even when no
            // effect is added.
            if ((tagged = (TaggedRecord)record).tag == 0) {
                final Node tmpNode = node; 
                effects.add(new EffectScheduler.Effect() {

                    public Node node;
                    public boolean loop;
                    public int frame;
                    public int frameCount;
                    public long lastTime;
        
                    public final boolean update()
                    {
                        // Advances at most one frame per 50 ms of AppSettings.elapsed. Because lastTime
                        // starts at 0, the first eligible call steps at once.
                        if(AppSettings.elapsed < lastTime + 50L)
                            return true;
        
                        frame++;
                        // Because frame starts at 0 and is incremented first, the first posture
                        // set is frame 1. Looping runs through frameCount - 1 and then wraps to 0.
                        if(frame == frameCount)
                        {
                            if(!loop)
                                return false;
                            frame = 0;
                        }
        
                        node.setPosture(0, frame);
                        lastTime = AppSettings.elapsed;
        
                        return true;
                    }
                    {
                        frame = 0;
                        lastTime = 0L;
                        node = tmpNode;
                        frameCount = frames;
                        loop = true;
                    }
                });
                tagged.active = false;
            } else if (Game.random.nextInt(100) < tagged.tag) {
                final Node tmpNode = node; 
                effects.add(new EffectScheduler.Effect() {

                    public Node node;
                    public boolean loop;
                    public int frame;
                    public int frameCount;
                    public long lastTime;
        
                    public final boolean update()
                    {
                        if(AppSettings.elapsed < lastTime + 50L)
                            return true;
        
                        frame++;
                        if(frame == frameCount)
                        {
                            // A one-shot effect ends on reaching frameCount, without posing that
                            // frame, and removeFinished then drops it.
                            if(!loop)
                                return false;
                            frame = 0;
                        }
        
                        node.setPosture(0, frame);
                        lastTime = AppSettings.elapsed;
        
                        return true;
                    }
                    {
                        frame = 0;
                        lastTime = 0L;
                        node = tmpNode;
                        frameCount = frames;
                        loop = false;
                    }
                });
            }
            break;
        }
    }
    /**
     * Contract for scheduled animations: update returns false once the effect is done.
     */
    private interface Effect
    {
        public abstract boolean update();
    }

}
