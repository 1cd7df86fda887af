/*
 * Waits 1.5 seconds, then starts the prepared game intent and a follow-up thread; an interrupted
 * sleep is only logged, and the launch still happens.
 */
package cn.elreza.kotvgame;

import android.content.Intent;

final class LaunchGameThread extends Thread {
    final MainActivity activity;
    final Intent intent;

    LaunchGameThread(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        activity.startActivity(intent);

        new PostLaunchThread(this).start();
    }

}
