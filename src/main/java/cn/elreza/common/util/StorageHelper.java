/*
 * Lists the mounted shared-storage roots with their free bytes, measures free space at any path
 * and deletes files or whole folders. getStorageList builds its list through addEntry, which
 * measures each root with getAvailableSize; delete works on its own by recursion.
 */
package cn.elreza.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import cn.elreza.common.model.StorageEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mounted shared-storage roots and measures and deletes files on them.
 */
public final class StorageHelper {

    /**
     * The primary shared storage first, then every other mounted volume (USB drive, SD card).
     */
    public static List<StorageEntry> getStorageList(Context context) {
        // Starts empty, so the result is an empty list when no root is mounted.
        List<StorageEntry> entries = new ArrayList<StorageEntry>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            addEntry(entries, Environment.getExternalStorageDirectory());
        }
        // StorageVolume.getDirectory exists only from API 30 (R), so older releases list just the
        // primary root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : manager.getStorageVolumes()) {
                // The primary volume was already added above, so it is skipped here to avoid a
                // duplicate entry.
                if (!volume.isPrimary() && Environment.MEDIA_MOUNTED.equals(volume.getState())
                        && volume.getDirectory() != null) {
                    addEntry(entries, volume.getDirectory());
                }
            }
        }
        return entries;
    }

    private static void addEntry(List<StorageEntry> entries, File root) {
        String path = root.getAbsolutePath();
        entries.add(new StorageEntry(path, getAvailableSize(path)));
    }

    public static long getAvailableSize(String path) {
        // Free bytes are available blocks times block size, both longs; for example, 262144 blocks
        // of 4096 bytes give 1 GiB.
        StatFs statFs = new StatFs(path);
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(String path) {
        File file = new File(path);
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // children go first because File.delete cannot remove a folder that still holds entries.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getPath());
            }
        }
        file.delete();
    }
}
