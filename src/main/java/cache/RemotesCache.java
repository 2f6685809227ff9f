/*
 * Adds in-memory maps in front of the file cache for layouts and remotes, keyed by name or host
 * name. Each key is stored on disk under a prefix, so getLayout("Main") reads the entry
 * "Layout_Main". Reads fill the maps on first use, and writes go to disk and then to the map.
 * Clearing empties the maps at once while file deletion runs in the background.
 */
package cache;

import android.content.Context;

import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Remotes;

import java.util.HashMap;

public class RemotesCache extends FileCache
{
    final String baseKey = "RemotesBase";
    final String remotesPrefix = "Remotes_";
    final String layoutPrefix = "Layout_";

    private HashMap remotesCache;
    private HashMap layoutCache;
    private Remotes baseRemotes;

    public RemotesCache(Context context)
    {
        super(context);

        remotesCache = new HashMap();
        layoutCache = new HashMap();
    }

    @Override
    public synchronized void clear()
    {
        // Memory is emptied before files are deleted, so later reads fall through to disk and may
        // still see files the background task has not removed.
        remotesCache.clear();
        layoutCache.clear();

        super.clear();
    }

    public synchronized void clearUserCache()
    {
        remotesCache.clear();
        layoutCache.clear();

        super.deleteFiles(false);
    }

    public synchronized Layout getLayout(String name)
    {
        // A null load result is stored too, so containsKey stays true and a missing file is not
        // re-read until the key is put or the maps are cleared.
        if(! layoutCache.containsKey(name))
            layoutCache.put(name, (Layout)loadObject(layoutPrefix + name, Layout.class));

        return (Layout)layoutCache.get(name);
    }

    public synchronized Remotes getRemotes(String hostName)
    {
        if(! remotesCache.containsKey(hostName))
            remotesCache.put(hostName, (Remotes)loadObject(remotesPrefix + hostName, Remotes.class));

        return (Remotes)remotesCache.get(hostName);
    }

    public Remotes getBaseRemotes()
    {
        // Loads only while the field is null, so a failed load is retried on each call, unlike the
        // map-backed getters.
        if(baseRemotes == null)
            baseRemotes = (Remotes)loadObject(baseKey, Remotes.class);

        return baseRemotes;
    }

    public synchronized void putLayout(String name, Layout layout)
    {
        // The map is updated even if saving failed, so the in-memory value can differ from the
        // file.
        saveObject(layoutPrefix + name, layout);
        layoutCache.put(name, layout);
    }

    public synchronized void removeLayout(String name)
    {
        deleteObject(layoutPrefix + name);
        layoutCache.remove(name);
    }

    public synchronized void putRemotes(String hostName, Remotes remotes)
    {
        saveObject(remotesPrefix + hostName, remotes);
        remotesCache.put(hostName, remotes);
    }
}
