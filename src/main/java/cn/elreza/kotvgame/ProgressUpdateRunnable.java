/*
 * Shows the loading view and sets the percent text to progress over requiredSpace in whole
 * percent, by integer division; e.g. 512 of 2048 gives 25%. Until a positive total is known it
 * shows 0%.
 */
package cn.elreza.kotvgame;

import android.view.View;

import cn.elreza.PokemonEmerald.R;

final class ProgressUpdateRunnable implements Runnable {
    final MainActivity activity;
    final long progress;

    ProgressUpdateRunnable(MainActivity activity, long progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (activity.loadingView.getVisibility() == View.GONE) {
            activity.loadingView.setVisibility(View.VISIBLE);
        }

        if (activity.requiredSpace <= 0L) {
            activity.progressText.setText(activity.getString(R.string.loaded, "0%"));
        } else {
            String percent = String.valueOf((int) (progress * 100L / activity.requiredSpace));
            activity.progressText.setText(activity.getString(R.string.loaded, percent + "%"));
        }
    }
}
