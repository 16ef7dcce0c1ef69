/*
 * Stores Serializable values as Java-serialized files under the app cache directory and reads them
 * back. Failures on either side are printed and swallowed rather than thrown.
 */
package example.com.dayconvertcloud.asimplecache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Small file cache of serialized objects in cacheDir/ACache, one file per key.
 */
public class ACache {
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        // The directory is created on every get, so put can open its file without further checks.
        mDir.mkdirs();
    }

    public static ACache get(Context ctx) {
        return new ACache(new File(ctx.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        // The file is named after the key's String.hashCode in decimal, which is the same across
        // runs, so a key finds its file again later.
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
