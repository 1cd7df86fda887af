/*
 * Worker that copies the bundled APK to the install path when needed; if the copy reports true, it
 * prompts now when the activity is resumed, otherwise it flags the prompt for onResume.
 */
package cn.elreza.kotvgame;

import cn.elreza.kotvgame.install.ApkUtils;

final class InstallCheckThread extends Thread {

    final MainActivity activity;

    InstallCheckThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (ApkUtils.copyAssetIfNeeded(activity, "KoTvGameBox.apk", MainActivity.findInstallPath(activity))) {
            if (activity.resumed) {
                activity.showInstallPrompt();
            } else {
                activity.pendingInstall = true;
            }
        }
    }
}
