package cn.elreza.kotvgame;

import android.content.DialogInterface;

/**
 * Any cancel of the install dialog closes the activity. The byte argument only selects the
 * package-visible constructor.
 */
final class CancelFinishListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    private CancelFinishListener(MainActivity activity) {
        this.activity = activity;
    }

    CancelFinishListener(MainActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
