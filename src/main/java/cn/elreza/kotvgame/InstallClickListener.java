package cn.elreza.kotvgame;

import android.content.DialogInterface;
import android.text.TextUtils;

import cn.elreza.kotvgame.install.ApkUtils;

final class InstallClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    InstallClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Looks for the APK in gameInfo's filePath, the ROM folder; with no gameInfo (no storage
        // was listed) there is none, and the activity closes.
        String filePath = activity.gameInfo == null ? null : activity.gameInfo.getFilePath()+"KoTvGameBox.apk";
        if(!TextUtils.isEmpty(filePath)) {
            ApkUtils.installApk(activity, filePath);
        } else {
            activity.finish();
        }

    }

}
