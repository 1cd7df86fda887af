/*
 * Shows an extraction error message as a toast; the activity's onError posts it to the UI thread.
 */
package cn.elreza.kotvgame;

import cn.elreza.common.util.ToastHelper;

final class ShowMessageRunnable implements Runnable {
    final MainActivity activity;
    final String message;

    ShowMessageRunnable(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        ToastHelper.showText(activity, message);
    }
}
