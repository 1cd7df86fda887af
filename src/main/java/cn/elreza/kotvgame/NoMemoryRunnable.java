package cn.elreza.kotvgame;

import cn.elreza.PokemonEmerald.R;
import cn.elreza.common.util.ToastHelper;

/**
 * Shows the no-memory toast on the UI thread, reaching the activity through the extract thread.
 */
final class NoMemoryRunnable implements Runnable {
    final ExtractThread extractThread;

    NoMemoryRunnable(ExtractThread extractThread) {
        this.extractThread = extractThread;
    }

    @Override
    public final void run() {
        ToastHelper.showMessage(extractThread.activity, R.string.no_memory);
    }
}
