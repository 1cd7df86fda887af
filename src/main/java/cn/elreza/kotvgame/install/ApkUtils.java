/*
 * Wraps PackageManager and asset access for APK handling: starting the system installer on a file,
 * checking whether a package is installed, reading its version code, and copying an asset file to
 * a destination path. Each method is static and works on its own without calling another. The
 * asset copy treats a destination whose length equals the asset's as already present and rewrites
 * it otherwise.
 */
package cn.elreza.kotvgame.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ApkUtils {

    public static AppInstallHolder holder = null;

    /**
     * Opens the file through ACTION_VIEW with the APK MIME type under request code 1, so the
     * outcome reaches the activity's onActivityResult with requestCode 1.
     */
    public static void installApk(Activity context, String filePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        context.startActivityForResult(i, 1);
    }

    /**
     * Returns true only when getPackageInfo finds the package; a missing package throws
     * NameNotFoundException, which is printed and leaves the result false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    /**
     * The destination is dstPath + assetName with no separator added, so dstPath must end with
     * one, e.g. "/data/games/" + "a.apk". Returns true when a same-length copy already exists or a
     * fresh copy completes, false otherwise.
     */
    public static boolean copyAssetIfNeeded(Context context, String assetName, String dstPath) {
        boolean isExist = false;
        AssetFileDescriptor afd = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            long assetFileSize = 0;
            try {
                // openFd works only for assets stored uncompressed in the APK; for any other
                // asset, or a missing one, it throws and the method returns false before touching
                // the destination.
                afd = context.getAssets().openFd(assetName);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            File destFile = null;
            try {
                destFile = new File(dstPath + assetName);
                if (destFile.exists()) {
                    isExist = true;
                    //asset 存在,填充assetFileSize
                    if (afd != null) {
                        assetFileSize = afd.getLength();
                    }
                    // Length is the only check: a destination of equal size but different content
                    // is kept as is, while a size mismatch deletes it so it is recopied below.
                    if (assetFileSize != destFile.length()) {
                        isExist = false;
                        //如果在asset存在,但是长度和sd卡文件不一致,删除sd卡文件
                        destFile.delete();
                    }
                } else {
                    isExist = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            if (!isExist) {
                int bufferSize = 8 * 1024;
                try {
                    bis = new BufferedInputStream(afd.createInputStream(), bufferSize);
                    int avaliableCount = bis.available();
                    File dstDir = destFile.getParentFile();
                    if (!dstDir.exists()) {
                        dstDir.mkdirs();
                    }
                    // createNewFile returns false if the file still exists, e.g. when the delete
                    // above failed; then nothing is copied and the result stays false.
                    boolean createNewFile = destFile.createNewFile();
                    if (createNewFile) {
                        bos = new BufferedOutputStream(new FileOutputStream(destFile), bufferSize);
                        byte[] buff = new byte[bufferSize];
                        int read;
                        // Copies in 8 KB chunks until read reports end of stream with -1.
                        while ((read = bis.read(buff)) > 0) {
                            bos.write(buff, 0, read);
                        }
                        isExist = true;
                    }
                } catch (Exception e) {
                    isExist = false;
                    e.printStackTrace();
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (afd != null) {
                        try {
                            afd.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            isExist = false;
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isExist;
    }

    /**
     * Returns -1 when the package is not installed, otherwise PackageInfo.versionCode.
     */
    public static int getVersionCode(Context context, String packageName) {
        int versionCode = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
