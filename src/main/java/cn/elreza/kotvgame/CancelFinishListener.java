package cn.elreza.kotvgame;

import android.content.DialogInterface;

/**
 * Any cancel of the install dialog closes the activity.
 */
final class CancelFinishListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    CancelFinishListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
