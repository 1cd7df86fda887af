/*
 * Checks MainActivity's start-up paths in Robolectric: extracting the bundled game.zip into
 * KOGameBox/GBA/roms, copying the gamebox APK and prompting to install it, handing a stored game
 * to the gamebox, asking for an update, reporting storage and extraction errors, the progress text
 * and GameInfo equality. Before each test, mountStorage gives the primary storage 1 GiB free.
 * start() then runs the activity lifecycle through resume and waits for its worker threads. The
 * helpers share romDir, the folder where the game and the APK copy are expected.
 */
package cn.elreza.kotvgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.elreza.PokemonEmerald.R;
import cn.elreza.common.util.CacheHelper;
import cn.elreza.kotvgame.info.GameInfo;
import cn.elreza.kotvgame.install.ZipExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private File storage;
    private File romDir;

    @Before
    public void mountStorage() {
        storage = Environment.getExternalStorageDirectory();
        // The install folder the activity writes into; intents and cached records carry it with a
        // trailing slash.
        romDir = new File(storage, "KOGameBox/GBA/roms");
        Launcher.mountStorage(storage, 1 << 30);
    }

    private static MainActivity start() throws Exception {
        // setup() drives create, start and resume, so any dialog posted during start-up is already
        // visible once settle returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.settle();
        return activity;
    }

    private void putGameOnStorage(String fileName, String content) throws Exception {
        romDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(romDir, fileName))) {
            // The content is written as UTF-8, so the file length equals its character count;
            // "12345" gives the size 5 that gameOnStorageIsHandedToTheGamebox expects.
            out.write(content.getBytes("UTF-8"));
        }
    }

    private static void assertDialog(Activity activity, int messageId, int buttonId) {
        // Every prompt shares the install_prompt_tilte title; only the message and the negative
        // button text vary from case to case.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.install_prompt_tilte), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(messageId), shadowOf(dialog).getMessage());
        assertEquals(activity.getString(buttonId), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    }

    private static void clickDialogButton() {
        // Idling after the click lets the tasks that the button handler posted run before the
        // caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertGameLaunched(MainActivity activity, int id, String fileName, long size) {
        // Takes the next started intent, so each call checks one launch; the launcher must also be
        // finishing after the hand-off.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.elreza.tv.gamebox.GamePrepareActivity", intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("KOExtenal_Game_ID", 0));
        assertEquals(romDir.getPath() + "/", intent.getStringExtra("KOExtenal_Game_PATH"));
        assertEquals(fileName, intent.getStringExtra("KOExtenal_Game_FILE_NAME"));
        assertEquals(4, intent.getIntExtra("KOExtenal_Game_TYPE", 0));
        assertEquals(size, intent.getLongExtra("KOExtenal_Game_FILE_SIZE", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartExtractsTheGameCopiesTheApkAndPromptsToInstall() throws Exception {
        MainActivity activity = start();

        String bundled;
        // Compares the extracted file with the first entry of the bundled zip, so the test relies
        // on sample.gba being that entry.
        try (ZipInputStream zip = new ZipInputStream(activity.getAssets().open("game.zip"))) {
            zip.getNextEntry();
            bundled = new String(zip.readAllBytes(), "UTF-8");
        }
        File game = new File(romDir, "sample.gba");
        assertEquals(bundled, new String(Files.readAllBytes(game.toPath()), "UTF-8"));
        assertEquals(activity.getString(R.string.loaded, "100%"), activity.progressText.getText().toString());
        // The record saved under "gameInfo" keeps the install folder with its trailing slash and
        // the size of the extracted file.
        GameInfo cached = (GameInfo) CacheHelper.readObject(activity, "gameInfo");
        assertEquals(romDir.getPath() + "/", cached.getFilePath());
        assertEquals(game.length(), cached.getFileSize());
        assertTrue(new File(romDir, "KoTvGameBox.apk").exists());
        assertDialog(activity, R.string.prompt_message, R.string.install);
    }

    @Test
    public void channelLogoShowsForARegisteredChannelOnly() throws Exception {
        MainActivity activity = start();
        ImageView logo = activity.findViewById(R.id.main_iv_channel_logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // With the channel the manifest declares, the logo is visible and uses logo_dangbei.
        assertEquals(R.drawable.logo_dangbei, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // Changing UMENG_CHANNEL in the stored package info to a value with no logo makes a second
        // start hide the logo entirely.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "unknown");
        logo = start().findViewById(R.id.main_iv_channel_logo);
        assertEquals(View.GONE, logo.getVisibility());
    }

    @Test
    public void gameOnStorageIsHandedToTheGamebox() throws Exception {
        putGameOnStorage("sample.gba", "12345");
        Launcher.installGamebox(15);

        MainActivity activity = start();

        // An existing game is neither overwritten nor re-extracted, and with gamebox version 15 no
        // APK copy is made; the launch carries id 1001 and the file's 5 bytes.
        assertEquals("12345", new String(Files.readAllBytes(new File(romDir, "sample.gba").toPath()), "UTF-8"));
        assertFalse(new File(romDir, "KoTvGameBox.apk").exists());
        assertGameLaunched(activity, 1001, "sample.gba", 5);
    }

    @Test
    public void olderGameboxAsksForAnUpdate() throws Exception {
        Launcher.installGamebox(14);
        MainActivity activity = start();
        // Version 14 brings the update dialog instead of a launch, and the activity stays open.
        assertDialog(activity, R.string.re_install_prompt_message, R.string.updata);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void installButtonOpensTheInstallerAndItsResultDecides() throws Exception {
        MainActivity withoutGamebox = start();
        clickDialogButton();
        ShadowActivity.IntentForResult request = shadowOf(withoutGamebox).getNextStartedActivityForResult();
        // Install opens the copied APK with ACTION_VIEW for result code 1, without
        // FLAG_ACTIVITY_NEW_TASK; the same intent appears exactly once in the started list.
        assertEquals(1, request.requestCode);
        assertEquals(Intent.ACTION_VIEW, request.intent.getAction());
        assertEquals(Uri.fromFile(new File(romDir, "KoTvGameBox.apk")), request.intent.getData());
        assertEquals("application/vnd.android.package-archive", request.intent.getType());
        assertEquals(0, request.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(request.intent, shadowOf(withoutGamebox).getNextStartedActivity());
        assertNull(shadowOf(withoutGamebox).getNextStartedActivity());
        // A cancelled installer result closes the launcher.
        shadowOf(withoutGamebox).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(withoutGamebox.isFinishing());

        // The game extracted by the first start is still on storage, so only the missing gamebox
        // triggers the prompt again.
        MainActivity installed = start();
        clickDialogButton();
        request = shadowOf(installed).getNextStartedActivityForResult();
        // Installing version 15 before the OK result makes the result handler launch the game; 75
        // is the byte length of the extracted sample.gba.
        Launcher.installGamebox(15);
        shadowOf(installed).receiveResult(request.intent, Activity.RESULT_OK, null);
        Launcher.settle();
        assertGameLaunched(installed, 1001, "sample.gba", 75);
    }

    @Test
    public void copyFinishedWhilePausedPromptsAtTheNextResumeOnce() throws Exception {
        // Stops short of resume, so the worker copies the APK while no dialog may appear yet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        Launcher.settle();
        assertTrue(new File(romDir, "KoTvGameBox.apk").exists());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // The pending prompt shows on the first resume only; a later pause and resume keeps the
        // shown-dialog count at 1.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertDialog(controller.get(), R.string.prompt_message, R.string.install);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void installDialogSwallowsBackAndHomeAndACancelFinishes() throws Exception {
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int keyCode : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            // Key-up events for Back and Home are consumed by the dialog, which stays open and
            // leaves the activity running.
            assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Cancelling the dialog by any means other than these keys finishes the activity.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noStorageShowsTheInsufficientSpaceDialogWhoseButtonCloses() throws Exception {
        // With the primary storage removed and no other volume, no root qualifies; the OK button
        // closes the activity and no KOGameBox folder is ever created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity activity = start();
        assertDialog(activity, R.string.insufficient_storage_space, R.string.ok);

        clickDialogButton();
        assertTrue(activity.isFinishing());
        assertFalse(new File(storage, "KOGameBox").exists());
    }

    @Test
    public void cachedRecordWithoutFileNameCloses() throws Exception {
        GameInfo record = new GameInfo();
        // An empty file name in the cached record makes start-up show "file name not exist" and
        // close.
        record.setFileName("");
        CacheHelper.saveObject(RuntimeEnvironment.getApplication(), "gameInfo", record);

        MainActivity activity = start();
        assertTrue(ShadowToast.showedToast("file name not exist"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartReadsTheCachedRecord() throws Exception {
        // A cached record replaces the bundled defaults: id 7, cached.gba, and a size of 3 taken
        // from "abc" on storage.
        GameInfo record = new GameInfo();
        record.setId(7);
        record.setType(4);
        record.setFileName("cached.gba");
        CacheHelper.saveObject(RuntimeEnvironment.getApplication(), "gameInfo", record);
        putGameOnStorage("cached.gba", "abc");
        Launcher.installGamebox(15);

        assertGameLaunched(start(), 7, "cached.gba", 3);
    }

    @Test
    public void extractionErrorsShowToasts() throws Exception {
        // With 0 free bytes, extraction stops with the out-of-space toast; romDir may be missing,
        // which list() reports as null, or empty.
        Launcher.mountStorage(storage, 0);
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.zip_fail_out_of_space), ShadowToast.getTextOfLatestToast());
        String[] left = romDir.list();
        assertEquals(0, left == null ? 0 : left.length);

        // Asking for an asset that does not exist returns false at once, and the can't-read toast
        // is posted, which is why the looper is idled.
        assertFalse(ZipExtractor.unzipAsset(activity, romDir.getPath(), "missing.zip", activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.zip_fail_file_can_not_read), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressIsTheTruncatedPercentOfTheKnownTotal() throws Exception {
        // Removing storage keeps extraction from running, so the progress text changes only
        // through the direct calls below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity activity = start();

        // 25 of 200 is 12.5%, shown truncated as 12%; after an unknown total of -1, the same
        // progress shows 0%.
        activity.onTotalSize(200);
        activity.onProgress(25);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(activity.getString(R.string.loaded, "12%"), activity.progressText.getText().toString());

        activity.onTotalSize(-1);
        activity.onProgress(25);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.loaded, "0%"), activity.progressText.getText().toString());
    }

    @Test
    public void gameInfoEqualsOnIdElseOnFileName() {
        // Records are equal when their ids match or their file names match, but two records with
        // id 0 and empty names are not; each later record in the set equals the first, so only the
        // first is kept.
        assertEquals(game(5, "a.gba"), game(5, "b.gba"));
        assertEquals(game(5, "a.gba"), game(7, "a.gba"));
        assertNotEquals(game(5, "a.gba"), game(7, "b.gba"));
        assertNotEquals(game(0, ""), game(0, ""));
        assertEquals(1, new HashSet<>(Arrays.asList(game(5, "a.gba"), game(5, "b.gba"), game(7, "a.gba"))).size());
    }

    private static GameInfo game(int id, String fileName) {
        GameInfo info = new GameInfo();
        info.setId(id);
        info.setFileName(fileName);
        return info;
    }
}
