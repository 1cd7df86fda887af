package cn.elreza.kotvgame;

import cn.elreza.PokemonEmerald.R;
import cn.elreza.common.util.ToastHelper;

/**
 * Shows the no-memory toast on the UI thread, reaching the activity through the download thread.
 */
final class NoMemoryRunnable implements Runnable {
    final DownloadThread downloadThread;

    NoMemoryRunnable(DownloadThread downloadThread) {
        this.downloadThread = downloadThread;
    }

    @Override
    public final void run() {
        ToastHelper.showMessage(downloadThread.activity, R.string.no_memory);
    }
}
