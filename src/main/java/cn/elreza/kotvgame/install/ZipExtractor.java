/*
 * Extracts the first entry of a zip stored in the app's assets into a destination directory,
 * reporting through an ExtractListener. unzipAsset opens the asset, makes sure the directory
 * exists and is writable, reads a single entry, reports its size, checks free space, streams the
 * data into a .temp file and renames it to the entry name before calling onFinished. Failures
 * report a localized message through onError and delete any path recorded for cleanup.
 * closeQuietly releases the streams in the finally block, logging rather than throwing close
 * errors.
 */
package cn.elreza.kotvgame.install;

import android.content.Context;

import cn.elreza.PokemonEmerald.R;
import cn.elreza.common.log.Logger;
import cn.elreza.common.util.StorageHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    private static final Logger log = Logger.getLogger(ZipExtractor.class);

    /**
     * Null-safe close that logs an IOException instead of propagating it, so closing cannot
     * replace the method's own return value or exception.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                log.error("close.error " + e.toString());
            }
        }
    }

    public static boolean unzipAsset(Context context, String destPath,
                                     String zipAssetName, ExtractListener listener) {

        ArrayList<String> errors = new ArrayList<String>();
        InputStream is = null;
        // A missing asset leaves is null; it is reported only at the end, as an unreadable file.
        try {
            is = context.getAssets().open(zipAssetName);
        } catch (Exception ignored) {
        }

        File dstDir = new File(destPath);
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        }
        boolean canWriteFile = dstDir.canWrite();
        // Both an opened asset and a writable directory are required; otherwise control skips to
        // the final unreadable-file error.
        if (is != null && canWriteFile) {
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            long totalSize = 0;
            byte[] buffer = new byte[8 * 1024];
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                String destAbsolutePath = dstDir.getAbsolutePath() + File.separator;
                ZipEntry zipEntry;
                int readCount = 0;
                long fileSize = 0;
                // getNextEntry is called once, so only the first entry of the archive is
                // extracted; an archive with no entries goes straight to onFinished and returns
                // true.
                zipEntry = zis.getNextEntry();
                if (zipEntry != null) {
                    // ZipEntry.getSize returns -1 when the entry header does not record the size;
                    // the listener then gets -1 and the space check below passes.
                    totalSize = zipEntry.getSize();
                    if (listener != null) {
                        listener.onTotalSize(totalSize);
                    }
                    String fileName = zipEntry.getName();
                    long remainSize = StorageHelper.getAvailableSize(dstDir.getAbsolutePath());
                    // Free space is compared with the uncompressed entry size, e.g. 30 MB free
                    // against a 40 MB entry fails before any file is created.
                    if (remainSize < zipEntry.getSize()) {
                        if (listener != null) {
                            listener.onError(context.getString(R.string.zip_fail_out_of_space));
                        }
                        for (String errorFilePath : errors) {
                            StorageHelper.delete(errorFilePath);
                        }
                        return false;
                    }

                    File newFile = new File(destAbsolutePath, fileName);
                    // The final path is recorded before writing so the exception handler can
                    // delete a partial result.
                    errors.add(newFile.getPath());
                    if (!zipEntry.isDirectory()) {
                        File parent = newFile.getParentFile();
                        if (parent != null && !parent.exists()) {
                            parent.mkdirs();
                        }
                        //当前zip包文件目标路径, 判断是否已存在,存在则删除
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                        // Data goes to name.temp first and is renamed only after the whole entry
                        // has been read and flushed, so the final name appears only once the write
                        // loop finishes.
                        String tempFileName = fileName + ".temp";
                        String tempFilePath = newFile.toString() + ".temp";
                        File tempDestFile = new File(tempFilePath);
                        if (tempDestFile.exists()) {
                            tempDestFile.delete();
                        }
                        fos = new FileOutputStream(destAbsolutePath + tempFileName);
                        bos = new BufferedOutputStream(fos, buffer.length);
                        int read;
                        while ((read = zis.read(buffer)) > 0) {
                            bos.write(buffer, 0, read);
                            //每读取125次通知一次进度
                            fileSize += read;
                            readCount++;
                            // Progress fires every 125 reads; with the 8 KB buffer that is at most
                            // 125 × 8192 = 1,024,000 bytes between calls, and fileSize is the
                            // running total rather than the amount since the last call.
                            if (readCount % 125 == 0) {
                                if (listener != null) {
                                    listener.onProgress(fileSize);
                                }
                            }
                        }
                        bos.flush();
                        if (tempDestFile.exists()) {
                            // The existing target was deleted above, so the rename goes to a name
                            // that is no longer taken.
                            tempDestFile.renameTo(newFile);
                        }
                        closeQuietly(fos);
                        closeQuietly(bos);
                    } else {
                        newFile.mkdirs();
                    }
                }
                if (listener != null) {
                    listener.onFinished();
                }
                return true;
            } catch (Exception e) {
                // Any read or write failure removes the recorded paths and reports a generic
                // failure, then control continues past the finally to the code below.
                log.error("zipDirectory.error " + e.toString());
                for (String errorFilePath : errors) {
                    StorageHelper.delete(errorFilePath);
                }
                if (listener != null) {
                    listener.onError(context.getString(R.string.zip_fail_exception_caught));
                }
            } finally {
                closeQuietly(bos);
                closeQuietly(fos);
                closeQuietly(is);
                closeQuietly(zis);
            }
        }
        // Reached when the asset could not be opened, when the directory is not writable, or after
        // the catch above, which has already sent its own onError.
        if (listener != null) {
            listener.onError(context.getString(R.string.zip_fail_file_can_not_read));
        }
        return false;
    }
}
