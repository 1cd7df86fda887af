/*
 * Worker that resets progress to zero, then unzips the bundled game archive into the first storage
 * path with enough room and records that path in the game info; with no such path it posts a
 * no-memory toast.
 */
package cn.elreza.kotvgame;

import cn.elreza.kotvgame.install.ZipExtractor;

final class ExtractThread extends Thread {
    final MainActivity activity;

    ExtractThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateProgress(0L);

        String installPath = MainActivity.findInstallPath(activity);
        if (installPath != null) {
            activity.gameInfo.setFilePath(installPath);
            ZipExtractor.unzipAsset(activity, installPath, "game.zip", activity);
        } else {
            activity.runOnUiThread(new NoMemoryRunnable(this));
        }
    }
}
