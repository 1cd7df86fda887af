package cn.elreza.kotvgame;

/**
 * Closes the launcher once the game has been handed to the gamebox.
 */
final class PostLaunchThread extends Thread {
    final LaunchGameThread launchGameThread;

    PostLaunchThread(LaunchGameThread launchGameThread) {
        this.launchGameThread = launchGameThread;
    }

    @Override
    public final void run() {
        launchGameThread.activity.finish();
    }
}
