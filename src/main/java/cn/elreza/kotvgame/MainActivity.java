/*
 * Launcher screen that puts the bundled game's file on storage and hands it to the separate game
 * box app. onCreate checks storage and loads the game info from the cache or the raw JSON
 * resource. It then launches directly when the file already sits on some storage, or starts
 * ExtractThread, which reports total size, progress, errors and completion back through the
 * ExtractListener callbacks. When the game box is missing or older than version code 15, the
 * install check copies the bundled APK and shows the install dialog. Worker threads touch the UI
 * only through runOnUiThread, and the resumed and pendingInstall flags hold the install prompt
 * back until the activity is in the foreground.
 */
package cn.elreza.kotvgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.PokemonEmerald.R;
import cn.elreza.common.log.Logger;
import cn.elreza.common.util.CacheHelper;
import cn.elreza.common.util.ChannelHelper;
import cn.elreza.common.util.StorageHelper;
import cn.elreza.common.util.ToastHelper;
import cn.elreza.common.model.StorageEntry;
import cn.elreza.kotvgame.channel.LogoRegistry;
import cn.elreza.kotvgame.info.GameInfo;
import cn.elreza.kotvgame.install.ApkUtils;
import cn.elreza.kotvgame.install.ExtractListener;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements ExtractListener {

    private static final Logger logger = Logger.getLogger(MainActivity.class);

    /**
     * Loading container and percent label, updated on the UI thread by ProgressUpdateRunnable and
     * LoadFinishedRunnable.
     */
    View loadingView;
    TextView progressText;
    private ImageView channelLogo;

    private String startGameAction = "ko.intent.action.START_GAME";

    /**
     * Taken from the cache or the raw resource; filePath is set once the game file's folder is
     * known. Stays null when onCreate stops at the insufficient-space dialog.
     */
    GameInfo gameInfo;
    /**
     * Archive total reported by onTotalSize, -1 until then; it is the percent denominator and,
     * times 1.1, the free-space bar in findInstallPath.
     */
    long requiredSpace = -1L;

    /**
     * resumed is true between onResume and onPause; pendingInstall marks a prompt raised while in
     * the background, to be shown on the next onResume.
     */
    boolean resumed = false;
    boolean pendingInstall = false;
    private ActivityHolder holder;

    /**
     * Maps the game type to its folder under /KOGameBox/, e.g. type 4 gives
     * "/KOGameBox/GBA/roms/"; a type outside 0 to 6 leaves just "/KOGameBox/".
     */
    private static String getRomDir(int type){
        String romDir = "/KOGameBox/";
        switch (type){
            case 0:
                //MAME/roms
                romDir += "MAME/roms/";
                break;
            case 1:
                //MAME4/roms
                romDir += "MAME4/roms/";
                break;
            case 2:
                //FC/roms
                romDir += "FC/roms/";
                break;
            case 3:
                //SFC/roms
                romDir += "SFC/roms/";
                break;
            case 4:
                //GBA/roms
                romDir += "GBA/roms/";
                break;
            case 5:
                //FBA/roms
                romDir += "FBA/roms/";
                break;
            case 6:
                //PSP/roms
                romDir += "PSP/roms/";
                break;
        }

        return romDir;
    }

    /**
     * Called on the UI thread, both for install prompts and for the insufficient-space notice with
     * an OK label; the one button runs InstallClickListener, cancelling closes the activity, and
     * Back and Home are consumed.
     */
    final void showInstallDialog(int messageId, int buttonTextId) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.install_prompt_tilte)
                .setMessage(messageId)
                .setOnKeyListener(new BackKeyListener(this))
                .setNegativeButton(buttonTextId, new InstallClickListener(this))
                .setOnCancelListener(new CancelFinishListener(this))
                .create();

        dialog.show();
    }

    /**
     * Fills a new GameInfo key by key; a missing key or a wrong type raises JSONException, which
     * is only logged, so the returned object keeps the fields set before the failure. The preview
     * URL reuses mIconUrl, screenshots are mScreenshots split on ';', and markCompleted runs
     * before the last four fields are read.
     */
    private GameInfo readGameInfo(){
        GameInfo mGame = new GameInfo();
        String content = readRawGame();
        logger.debug("read content:" + content);
        try {
            JSONObject object = new JSONObject(content);

            mGame.setId(object.getInt("mID"));
            mGame.setNameCn(object.getString("mName"));
            mGame.setType(object.getInt("mType"));
            mGame.setNameEn(object.getString("mNameEn"));
            mGame.setFileName(object.getString("mFileName"));
            mGame.setFileSize(object.getLong("mFileSize"));
            mGame.setIconUrl(object.getString("mIconUrl"));
            mGame.setPreviewUrl(object.getString("mIconUrl"));
            mGame.setGuideImageUrl(object.getString("mGuideUrl"));
            mGame.setKeyCount(object.getInt("mButtonNum"));
            mGame.setDownloadUrl(object.getString("mFileUrl"));
            mGame.markCompleted();

            mGame.setScreenshots(object.getString("mScreenshots").split(";"));
            mGame.setTags(object.getString("mTag"));
            mGame.setLanguage(object.getString("mLanguage"));

            mGame.setDescription(object.getString("mDescription"));

            logger.debug("read mGame:" + mGame.getFileName());
            logger.debug("read mGame:" + mGame.getDescription());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mGame;
    }

    /**
     * Reads the raw game resource as UTF-8 and ends each line with a newline; on a missing
     * resource, an encoding error or a read error it shows a toast and returns what it read so
     * far. Both streams are closed in finally.
     */
    private String readRawGame(){
        Resources r = this.getResources();
        InputStream is = null;

        StringBuffer sb = new StringBuffer();

        BufferedReader br = null;
        try {
            is = r.openRawResource(R.raw.game);
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String line = "";

            while( (line = br.readLine()) != null ) {
                sb.append(line);
                sb.append("\n");

                logger.debug("read file:" + line);
            }
        } catch (Resources.NotFoundException e1) {
            // 加载文件不存在
            ToastHelper.showMessage(this, R.string.file_missing);
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            ToastHelper.showMessage(this, R.string.encoding_error);
            e.printStackTrace();
        } catch (IOException e) {
            ToastHelper.showMessage(this, R.string.read_error);
            e.printStackTrace();
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (IOException e) {
                    // ignored
                }

            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return sb.toString();
    }

    /**
     * Can be called from worker threads because the view update is posted to the UI thread.
     */
    final void updateProgress(long progress) {
        runOnUiThread(new ProgressUpdateRunnable(this, progress));
    }

    /**
     * pendingInstall is cleared at once, so the next onResume does not show the same prompt again.
     */
    final void showInstallPrompt() {
        runOnUiThread(new InstallPromptRunnable(this));
        pendingInstall = false;
    }

    final void startInstallCheck() {
        new InstallCheckThread(this).start();
    }

    /**
     * Needs the game box at version code 15 or higher; with a lower version or none it falls back
     * to the install check.
     */
    final void launchGame() {
        boolean isInstalled = ApkUtils.getVersionCode(this, "cn.elreza.tv.gamebox") >= 15;
        if (isInstalled) {
            // Refreshes fileSize from the file on disk, so the size sent below matches the actual
            // file; a missing file gives length 0.
            File tmpFile=new File(gameInfo.getFilePath() + gameInfo.getFileName());
            long fileSize = tmpFile.length();

            gameInfo.setFileSize(fileSize);

            logger.debug("read startGameActivity:" + gameInfo.toString());
            //先把gamebox里的文件删除
            String fname = getRomDir(gameInfo.getType()) + gameInfo.getFileName();
            File f = new File(fname);
            if(f.exists()){
                f.delete();
            }
            // The extras below are read by the game box's GamePrepareActivity, so their key names
            // must match what it looks up, character for character.
            Intent intent = new Intent();

            // 是否显示无手柄提示框
            intent.putExtra("show_no_game_pad_dialog",false);
            // 如果手柄未映射，是否显示提示框
            intent.putExtra("show_game_pad_no_map_dialog",false);

            // 预先设置要启动的 Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("cn.elreza.tv.gamebox", "cn.elreza.tv.gamebox.GamePrepareActivity");
            // 游戏启动相关参数
            intent.putExtra("KOExtenal_Game_ID", gameInfo.getId());
            intent.putExtra("KOExtenal_Game_NAME", gameInfo.getNameCn());
            intent.putExtra("KOExtenal_Game_PATH", gameInfo.getFilePath());
            intent.putExtra("KOExtenal_Game_FILE_NAME", gameInfo.getFileName());
            intent.putExtra("KOExtenal_Game_ICON_URL", gameInfo.getIconUrl());
            intent.putExtra("KOExtenal_Game_HD_URL", gameInfo.getIconUrl());

            intent.putExtra("KOExtenal_Game_FILE_SIZE", gameInfo.getFileSize());
            intent.putExtra("KOExtenal_Game_GUIDE_URL", gameInfo.getGuideImageUrl());
            intent.putExtra("KOExtenal_Game_LANG", gameInfo.getLanguage());
            intent.putExtra("KOExtenal_Game_NAME_EN", gameInfo.getNameEn());
            intent.putExtra("KOExtenal_Game_TAG", gameInfo.getTags());
            intent.putExtra("KOExtenal_Game_TYPE", gameInfo.getType());
            intent.putExtra("KOExtenal_Game_DESCRIPTION", gameInfo.getDescription());
            intent.putExtra("KOExtenal_Game_SCREEN_SHOTS ", gameInfo.getScreenshots());
            intent.putExtra("KOExtenal_Game_STATUS ", gameInfo.getStatus());


            logger.debug("read mGame:" + gameInfo.getFileName());
            logger.debug("read mGame:" + gameInfo.getNameCn());
            logger.debug("read mGame:" + gameInfo.getNameEn());
            logger.debug("read mGame:" + gameInfo.getDescription());


            // The intent is started off the UI thread after LaunchGameThread's 1.5-second wait.
            new LaunchGameThread(this, intent).start();
        } else {
            startInstallCheck();
        }
    }

    /**
     * Returns the first listed storage whose free space is more than 1.1 times requiredSpace, with
     * the game's folder appended; e.g. with requiredSpace 1000 a storage needs more than 1100
     * free. Matches fill installPaths in list order, so index 0 is the first match, and null means
     * no storage qualified. It reads gameInfo's type, so gameInfo must already be set.
     */
    static String findInstallPath(MainActivity activity) {
        List<StorageEntry> storageEntries = StorageHelper.getStorageList(activity);
        String[] installPaths = new String[storageEntries.size()];

        if (storageEntries != null && !storageEntries.isEmpty()) {
            int pathsCount = 0;
            for (StorageEntry entry : storageEntries) {
                if (entry != null && entry.getAvailableSize() > activity.requiredSpace * 1.1) {

                    installPaths[pathsCount++] = entry.getPath();

                }
            }
        }

        // 没有足够空间的存储时返回 null
        return installPaths.length > 0 && installPaths[0] != null
                ? installPaths[0] + getRomDir(activity.gameInfo.getType()) : null;
    }

    /**
     * Completion callback: re-reads the extracted file's size and caches gameInfo under
     * "gameInfo", so the next onCreate skips the raw resource. It then continues through
     * LoadFinishedRunnable on the UI thread.
     */
    @Override
    public final void onFinished() {
        File tmpFile=new File(gameInfo.getFilePath() + gameInfo.getFileName());
        long fileSize = tmpFile.length();

        gameInfo.setFileSize(fileSize);
        CacheHelper.saveObject(this, "gameInfo", gameInfo);

        runOnUiThread(new LoadFinishedRunnable(this));
    }

    @Override
    public final void onTotalSize(long size) {
        // Becomes the progress denominator and the space bar for any later findInstallPath call.
        requiredSpace = size;
    }

    @Override
    public final void onError(String message) {
        runOnUiThread(new ShowMessageRunnable(this, message));
    }

    @Override
    public final void onProgress(long progress) {
        updateProgress(progress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1: launch if the game box package is now installed, otherwise close;
        // launchGame still checks the version code.
        switch (requestCode) {
            case 1:
                if (ApkUtils.isPackageInstalled(this, "cn.elreza.tv.gamebox")) {
                    launchGame();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.info("oncreate");

        UmengUpdateAgent.update(this);
        holder = new ActivityHolder(this);

        setContentView(R.layout.main_activity);

        loadingView = findViewById(R.id.main_lyt_loading);
        progressText = (TextView) findViewById(R.id.main_tv_loading_progress);
        progressText.setText(getString(R.string.loaded, "0%"));

        channelLogo = (ImageView) findViewById(R.id.main_iv_channel_logo);

        // A channel with a registered logo shows it, and an unregistered channel hides the view;
        // an empty channel id leaves the layout's default visibility.
        String cId = ChannelHelper.getChannelId(MainActivity.this);

        if (!TextUtils.isEmpty(cId)) {
            int logoResourceId = LogoRegistry.getLogoResId(cId);

            if (logoResourceId > 0) {
                channelLogo.setImageResource(logoResourceId);
                channelLogo.setVisibility(View.VISIBLE);
            } else {
                channelLogo.setVisibility(View.GONE);
            }
        }

        // Setup goes on only if some listed storage has more free space than requiredSpace as it
        // stands before any extraction; an empty list shows the insufficient-space dialog and
        // stops, with gameInfo still null.
        List<StorageEntry> storageEntries = StorageHelper.getStorageList(this);
        boolean isEnoughSpace = false;

        for (StorageEntry entry : storageEntries) {
            if ((entry != null) && (entry.getAvailableSize() > requiredSpace)) {
                isEnoughSpace = true;
                break;
            }
        }

        if (!isEnoughSpace) {
            showInstallDialog(R.string.insufficient_storage_space, R.string.ok);
            return;
        }

        //判断内存是否存在游戏
        gameInfo = (GameInfo) CacheHelper.readObject(this, "gameInfo");
        if(gameInfo == null){
            gameInfo = readGameInfo();
        }

        // Checks each storage's game folder for the file in list order; the first hit sets
        // filePath, and then no extraction is needed.
        String gamePath = null;
        storageEntries = StorageHelper.getStorageList(this);
        String romFileName = gameInfo.getFileName();
        if ((storageEntries != null) && !storageEntries.isEmpty()) {
            for (StorageEntry entry : storageEntries) {

                String tmpPath = entry.getPath() + getRomDir(gameInfo.getType());
                File f = new File(tmpPath + romFileName);
                if(f.exists()){
                    gamePath = tmpPath;
                    gameInfo.setFilePath(gamePath);
                    break;
                }

            }
        }

        // An empty file name cannot be located, so the activity closes; otherwise it launches the
        // file found on storage or extracts the bundled one.
        if(gameInfo.getFileName().equals("")){
            ToastHelper.showText(this, "file name not exist");
            finish();
        }else{
            if(gamePath != null){
                launchGame();
            }else{
                //需要下载
                new ExtractThread(this).start();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        holder = null;
    }

    @Override
    protected void onPause() {
        // resumed is cleared before the superclass pause, so an install check that finishes now
        // defers its prompt to onResume.
        resumed = false;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        MobclickAgent.onResume(this);

        // A prompt that was deferred while the activity was in the background is shown once it is
        // resumed.
        if (pendingInstall) {
            showInstallPrompt();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
