package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * The one resource loader. Each resource is the classpath file /res/<id>, named by its id's
 * decimal digits; the caller decides what kind it is. A load script lists ids to load and command
 * entries (upper 32 bits all ones) whose low bits name the task to run from the task table; step()
 * runs one entry, and phase is 2 once the script is done or a task stopped it.
 */
public final class ResourceLoader {
    /** 0 idle, 1 running a script, 2 script done. */
    public int phase;
    public int language;
    /** The race's ids (add); GameScene unloads them from this very array. */
    public long[] raceIds;
    private long[] script;
    private int position;
    private Task[] tasks;
    private Hashtable data;
    private Hashtable objects;

    /**
     * The arguments described the single packed resource file of the phone build; here every
     * resource is a file of its own, so only the tables are set up.
     */
    public final void init(int first, int second, int third, String name) {
        data = new Hashtable();
        objects = new Hashtable();
        phase = 0;
    }

    /** Sizes the task table. */
    public final void setLimit(int count) {
        tasks = new Task[count];
    }

    public final void add(int command, Task task) {
        tasks[command] = task;
    }

    /** 1 drops the script and every loaded resource; either value leaves the loader idle. */
    public final void setState(int state) {
        script = null;
        phase = 0;
        if (state == 1) {
            data.clear();
            objects.clear();
        }
    }

    public final void loadScript(long[] ids) {
        script = ids;
        position = 0;
        phase = 1;
    }

    /** Loads the race's ids as a script and keeps them as the race's set. */
    public final void add(long[] ids) {
        loadScript(raceIds = ids);
    }

    /** Runs the next entry of the running script: a command runs its task, 0 is no resource. */
    public final void step() {
        if (phase != 1) {
            return;
        }
        long entry = script[position++];
        if ((entry >>> 32) == 0xFFFFFFFFL) {
            Task task = tasks[(int) entry];
            if (task != null) {
                try {
                    task.run();
                } catch (Exception e) {
                    throw new RuntimeException(e.toString());
                }
            }
        } else if (entry != 0L) {
            getData(entry);
        }
        if (phase == 1 && position == script.length) {
            phase = 2;
        }
    }

    /** Ends the running script here. */
    public final void stop() {
        position = script.length;
        phase = 2;
    }

    /** Runs the rest of the running script at once. */
    public final void loadAll() {
        while (phase == 1) {
            step();
        }
    }

    /** 0..100 through the running script. */
    public final int progress() {
        return phase == 2 ? 100 : phase == 1 ? position * 100 / script.length : 0;
    }

    /** Loads every id now rather than one per step. */
    public final void preload(long[] ids) {
        for (int i = 0; i < ids.length; i++) {
            getData(ids[i]);
        }
    }

    public final void unload(long[] ids) {
        for (int i = 0; i < ids.length; i++) {
            Long key = new Long(ids[i]);
            data.remove(key);
            objects.remove(key);
        }
    }

    /** The resource's bytes, read on first use; null when there is no such resource. */
    public final byte[] getData(long id) {
        Long key = new Long(id);
        byte[] bytes = (byte[]) data.get(key);
        if (bytes == null) {
            InputStream in = getClass().getResourceAsStream("/res/" + id);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            } catch (IOException e) {
                return null;
            }
            data.put(key, bytes = out.toByteArray());
        }
        return bytes;
    }

    public final Chunk getChunk(long id) {
        return new Chunk(getData(id), 0);
    }

    public final Image getImage(long id) {
        Image image = (Image) objects.get(new Long(id));
        byte[] bytes;
        if (image == null && (bytes = getData(id)) != null) {
            objects.put(new Long(id), image = Image.createImage(bytes, 0, bytes.length));
        }
        return image;
    }

    /** An image stored as a shared head resource followed by its own bytes. */
    public final Image loadImage(long headId, long id) {
        Image image = (Image) objects.get(new Long(id));
        if (image == null) {
            byte[] head = getData(headId);
            byte[] body = getData(id);
            byte[] bytes = new byte[head.length + body.length];
            System.arraycopy(head, 0, bytes, 0, head.length);
            System.arraycopy(body, 0, bytes, head.length, body.length);
            objects.put(new Long(id), image = Image.createImage(bytes, 0, bytes.length));
        }
        return image;
    }

    /** The shared node of a figure resource. */
    public final Node getNode(long id) {
        Node node = (Node) objects.get(new Long(id));
        if (node == null && (node = loadNode(id)) != null) {
            objects.put(new Long(id), node);
        }
        return node;
    }

    /** A node of its own for a figure resource. */
    public final Node loadNode(long id) {
        byte[] bytes = getData(id);
        return bytes == null ? null : new Node(new Figure(bytes));
    }

    public final ActionTable getActionTable(long id) {
        ActionTable table = (ActionTable) objects.get(new Long(id));
        byte[] bytes;
        if (table == null && (bytes = getData(id)) != null) {
            objects.put(new Long(id), table = new ActionTable(bytes));
        }
        return table;
    }

    public final Texture loadTexture(long id) {
        Texture texture = (Texture) objects.get(new Long(id));
        byte[] bytes;
        if (texture == null && (bytes = getData(id)) != null) {
            objects.put(new Long(id), texture = new Texture(bytes, true));
        }
        return texture;
    }

    /** A texture slot holding the texture resource. */
    public final TextureSlot getTexture(long id) {
        TextureSlot slot = new TextureSlot();
        slot.texture = loadTexture(id);
        return slot;
    }
}
