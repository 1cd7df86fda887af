package cn.elreza.common.util;

import android.content.Context;

import cn.elreza.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects in the app's cache folder, one file per key.
 */
public final class CacheHelper {

    private static final Logger logger = Logger.getLogger(CacheHelper.class);

    public static void saveObject(Context context, String key, Serializable object) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(context.getCacheDir(), key)))) {
            out.writeObject(object);
        } catch (Exception e) {
            logger.error("save " + key + " failed: " + e);
        }
    }

    /**
     * Returns null when nothing is saved under the key or it can't be read.
     */
    public static Object readObject(Context context, String key) {
        File file = new File(context.getCacheDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            logger.error("read " + key + " failed: " + e);
            return null;
        }
    }
}
