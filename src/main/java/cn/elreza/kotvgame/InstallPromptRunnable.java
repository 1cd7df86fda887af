/*
 * Chooses the install dialog's text on the UI thread: a reinstall message with an update button if
 * the game box package is already installed, otherwise the first-install message with an install
 * button.
 */
package cn.elreza.kotvgame;

import cn.elreza.PokemonEmerald.R;
import cn.elreza.kotvgame.install.ApkUtils;

final class InstallPromptRunnable implements Runnable {
    final MainActivity activity;

    InstallPromptRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (ApkUtils.isPackageInstalled(activity.getApplicationContext(), "cn.elreza.tv.gamebox")) {
            //重装
            activity.showInstallDialog(R.string.re_install_prompt_message, R.string.updata);
        } else {
            activity.showInstallDialog(R.string.prompt_message, R.string.install);
        }
    }
}
