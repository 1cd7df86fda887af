/*
 * Starts MainActivity in Robolectric on a mounted primary storage with 1 GiB free, and installs
 * the gamebox package only when the gamebox.version system property is set. It then prints the
 * progress text, the channel logo, the latest dialog, the toast count, every started intent with
 * its extras, and the files under KOGameBox. mountStorage, installGamebox and settle are shared
 * with MainActivityTest. settle must run after activity setup, because work started during setup
 * finishes on worker threads and posts its results back to the UI looper.
 */
package cn.elreza.kotvgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.elreza.PokemonEmerald.R;
import cn.elreza.common.util.ChannelHelper;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in Robolectric as the launcher icon does and prints what a person would
 * see. It is not in the default test run; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // Sends android.util.Log output, including the app's Logger messages, to standard output
        // next to the printed report.
        ShadowLog.stream = System.out;
        File storage = Environment.getExternalStorageDirectory();
        // 1 << 30 is 1073741824 bytes, 1 GiB of free space.
        mountStorage(storage, 1 << 30);
        String version = System.getProperty("gamebox.version");
        // Without the property, no gamebox package exists and the activity follows its path for a
        // missing gamebox.
        if (version != null) {
            installGamebox(Integer.parseInt(version));
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        System.out.println("==== What the screen shows");
        // Appends " (hidden)" when loadingView is not VISIBLE, so leftover progress text can be
        // told apart from progress that is still shown.
        System.out.println("progress: " + activity.progressText.getText()
                + (activity.loadingView.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        ImageView logo = activity.findViewById(R.id.main_iv_channel_logo);
        // The logo is shown by the resource entry name of the drawable it was created from, or
        // "none" when the view has no drawable.
        System.out.println("channel: " + ChannelHelper.getChannelId(activity) + ", logo "
                + (logo.getDrawable() == null ? "none" : activity.getResources().getResourceEntryName(
                        shadowOf(logo.getDrawable()).getCreatedFromResId()))
                + (logo.getVisibility() == View.VISIBLE ? ", shown" : ", hidden"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("dialog: [" + shadowOf(dialog).getTitle() + "] " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]"
                    + (dialog.isShowing() ? "" : " (closed)"));
        }
        System.out.println("toasts: " + ShadowToast.shownToastCount()
                + (ShadowToast.shownToastCount() > 0 ? ", the last: " + ShadowToast.getTextOfLatestToast() : ""));
        // getNextStartedActivity removes each intent as it returns it, so the loop prints every
        // started activity once, in order, and stops at null.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: action=" + intent.getAction() + " data=" + intent.getData()
                    + " type=" + intent.getType() + " component=" + intent.getComponent());
            Bundle extras = intent.getExtras();
            // Sorting the keys in a TreeSet keeps the output stable; wrapping each value for
            // deepToString makes arrays print their contents.
            for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
                System.out.println("    " + key + " = " + Arrays.deepToString(new Object[] {extras.get(key)}));
            }
        }
        System.out.println("files on storage:");
        printFiles(new File(storage, "KOGameBox"));
        System.out.println("MainActivity finishing: " + activity.isFinishing());
    }

    /**
     * A plain file prints with its length and a missing path prints as "(none)"; folders are
     * walked in sorted order, so an empty folder prints nothing.
     */
    private static void printFiles(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            System.out.println("    " + file + (file.exists() ? " (" + file.length() + " bytes)" : " (none)"));
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            printFiles(child);
        }
    }

    /** Mounts shared storage at root with the given free bytes. */
    static void mountStorage(File root, long freeBytes) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same block count is registered as total, free and available, so getAvailableSize
        // reports freeBytes rounded down to whole blocks; 0 gives no free space at all.
        int blocks = (int) (freeBytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(root, blocks, blocks, blocks);
    }

    /** Installs the gamebox package at the given version code. */
    static void installGamebox(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "cn.elreza.tv.gamebox";
        // The tests use 14 for a gamebox that is too old and 15 for one the game can be launched
        // with.
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .installPackage(info);
    }

    /** Runs the UI looper and waits until no worker thread of the app is left. */
    static void settle() throws InterruptedException {
        // Polls at most 200 times with 20 ms sleeps, about 4 seconds, then returns even if a
        // worker is still alive.
        for (int i = 0; i < 200; i++) {
            // The state is sampled before and after idle, because idling can run a posted task
            // that starts a new worker; only a quiet reading on both sides ends the wait.
            boolean busy = workerAlive();
            shadowOf(Looper.getMainLooper()).idle();
            if (!busy && !workerAlive()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private static boolean workerAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Counts as a worker any live thread whose class is in the cn.elreza.kotvgame package,
            // such as ExtractThread or PostLaunchThread.
            if (thread.isAlive() && thread.getClass().getName().startsWith("cn.elreza.kotvgame.")) {
                return true;
            }
        }
        return false;
    }
}
