/*
 * Runs on the UI thread after extraction: shows 100% loaded, then launches the game if the game
 * box package is installed, otherwise starts the install check.
 */
package cn.elreza.kotvgame;

import cn.elreza.PokemonEmerald.R;
import cn.elreza.kotvgame.install.ApkUtils;

final class LoadFinishedRunnable implements Runnable {
    final MainActivity activity;

    LoadFinishedRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.progressText.setText(activity.getString(R.string.loaded, "100%"));

        if(ApkUtils.isPackageInstalled(activity.getApplicationContext(), "cn.elreza.tv.gamebox")) {
            activity.launchGame();
        } else {
            activity.startInstallCheck();
        }
    }
}
