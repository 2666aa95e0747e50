/*
 * Drives WelcomeActivity, which brings the game's main and patch OBB files into the external obb
 * folder before starting GameActivity. It runs against a stub auth server and a stub download
 * server; the download stub records each request's Range header in ranges. start creates and
 * registers the obb folder and makes Wi-Fi the active network, while network(-1) removes the
 * network. answerPermissions replies to the storage request, runs pending services and idles the
 * main looper so download work can react. Tests cover the first screen and permission denial, the
 * mobile-data confirm dialog, data already complete, pause and resume from the partial file,
 * offline and low-space messages, retry after repeated failures, and the market install closing
 * the screen.
 */
package cc.lanvario.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import lib.obb.core.common.widget.CircleProgressBar;
import stubs.AndroidHost;
import stubs.AuthServer;
import stubs.DownloadServer;
import testutil.Views;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * These are the file names the activity writes into obbDir and the stub serves.
     */
    private static final String MAIN = "main.1.com.evrivel.ue4.obb";
    private static final String PATCH = "patch.1.com.evrivel.ue4.obb";
    private static final String RETRY_OR_CONTINUE = "数据包下载失败，请点击继续下载~";

    private Application app;
    private AuthServer authServer;
    private DownloadServer downloadServer;
    private File obbDir;
    private WelcomeActivity activity;
    private boolean gameStarted;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AndroidHost.reset();
        authServer = new AuthServer(Clock.systemDefaultZone());
        authServer.useAsHttpProxy();
        downloadServer = new DownloadServer();
        obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        obbDir.mkdirs();
        AndroidHost.registerStorage(obbDir);
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stop() {
        if (activity != null) {
            // Finishing the activity and running services lets any work started by the finish run
            // before both servers stop.
            activity.finish();
            AndroidHost.runServices();
        }
        downloadServer.stop();
        authServer.stop();
        // StatFs stats are static, and one test registers them, so they are reset here.
        ShadowStatFs.reset();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network, which is a null NetworkInfo.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void launch() {
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private void answerPermissions(boolean allow) {
        if (allow) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        // The activity must have asked for exactly these two permissions. When allow is true they
        // are granted before the result is delivered, so permission checks agree with the answer.
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int answer = allow ? 0 : -1;
        activity.onRequestPermissionsResult(2000, STORAGE, new int[]{answer, answer});
        AndroidHost.runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(String text) {
        return Views.withText(activity.getWindow().getDecorView(), text);
    }

    private boolean shows(String text) {
        TextView view = text(text);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private void click(String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        text(text).performClick();
        AndroidHost.runServices();
    }

    private boolean gameStarted() {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // getNextStartedActivity removes each intent as it is read, so |= keeps a launch seen
            // on an earlier call counted.
            gameStarted |= next.getComponent() != null && "com.evrivel.ue4.GameActivity".equals(next.getComponent().getClassName());
        }
        return gameStarted;
    }

    private long broadcasts(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    private void writeFile(String name, byte[] content, int length) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(obbDir, name))) {
            // Writes only the first length bytes, so a value smaller than the content leaves a
            // partial file.
            out.write(content, 0, length);
        }
    }

    private void assertDownloaded() throws Exception {
        assertArrayEquals(downloadServer.content(MAIN), Files.readAllBytes(new File(obbDir, MAIN).toPath()));
        assertArrayEquals(downloadServer.content(PATCH), Files.readAllBytes(new File(obbDir, PATCH).toPath()));
    }

    @Test
    public void startShowsScreenAndDeniedPermissionCloses() {
        // Stalling at byte 0 holds the transfer at its start, so the initial figures can be read.
        downloadServer.stallAt(0);
        launch();
        assertTrue(shows("游戏"));
        answerPermissions(true);
        assertTrue(shows(RETRY_OR_CONTINUE));
        // The two files total 500000 bytes, and 500000/1024 = 488.28, shown as 488K. The
        // percentage has two decimals.
        assertTrue(shows("0B/488K"));
        assertTrue(shows("0.00%"));
        assertTrue(shows("继续"));
        assertEquals(0, Views.ofType(activity.getWindow().getDecorView(), CircleProgressBar.class).getProgress());
        // on Wi-Fi the download has started at once
        AndroidHost.runUntil(() -> downloadServer.ranges.size() == 1);
        activity.finish();
        // This ends the first run before the second launch, where the permission is denied.
        AndroidHost.runServices();

        // With storage denied and answered -1, the activity finishes without starting the game.
        shadowOf(app).denyPermissions(STORAGE);
        launch();
        answerPermissions(false);
        assertTrue(activity.isFinishing());
        assertFalse(gameStarted());
    }

    @Test
    public void downloadOnMobileAfterConfirmThenStartsGame() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        launch();
        answerPermissions(true);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // On mobile data a confirm dialog comes first, and no request goes out until it is
        // accepted.
        assertTrue(downloadServer.ranges.isEmpty());
        Views.withText(confirm.getWindow().getDecorView(), "确定").performClick();
        AndroidHost.runUntil(this::gameStarted);
        assertTrue(activity.isFinishing());
        // Once everything has finished, the bar is at 100 and both files match the server's bytes.
        assertEquals(100, Views.ofType(activity.getWindow().getDecorView(), CircleProgressBar.class).getProgress());
        assertTrue(shows("488K/488K"));
        assertTrue(shows("100.00%"));
        assertDownloaded();
    }

    @Test
    public void completeDataAtStartGoesStraightToGame() throws Exception {
        DownloadServer content = downloadServer;
        writeFile(MAIN, content.content(MAIN), content.content(MAIN).length);
        writeFile(PATCH, content.content(PATCH), content.content(PATCH).length);
        shadowOf(app).grantPermissions(STORAGE);
        launch();
        // With both files complete and the permission already granted, the game starts during
        // launch and no request is made.
        assertTrue(activity.isFinishing());
        assertTrue(gameStarted());
        assertTrue(downloadServer.ranges.isEmpty());
    }

    @Test
    public void pauseStopsTransferAndContinueResumesFromDisk() throws Exception {
        downloadServer.stallAt(100000);
        launch();
        answerPermissions(true);
        AndroidHost.runUntil(() -> shows("暂停"));
        click("暂停");
        // The pause is clicked while the server is held at 100000 bytes. Releasing the server
        // afterwards lets the paused transfer wind down.
        downloadServer.release();
        AndroidHost.runUntil(() -> shows("数据包下载暂停中，请点击继续下载~"));
        long onDisk = new File(obbDir, MAIN).length();
        assertTrue(onDisk >= 100000 && onDisk < downloadServer.content(MAIN).length);

        click("继续");
        AndroidHost.runUntil(this::gameStarted);
        // The first request has no range. The resume asks from the exact on-disk length, and the
        // last request again has no range.
        assertEquals(Arrays.asList("", "bytes=" + onDisk + "-", ""), downloadServer.ranges);
        assertDownloaded();
    }

    @Test
    public void offlineToastAndShortStorageMessage() {
        network(-1);
        launch();
        answerPermissions(true);
        assertEquals("网络连接失败，请检查网络试试~", ShadowToast.getTextOfLatestToast());
        // Offline, only the toast appears, and no request is made.
        assertTrue(downloadServer.ranges.isEmpty());

        network(ConnectivityManager.TYPE_WIFI);
        // With 10 free blocks of 4096 bytes, 40960 bytes are free. 500000 - 40960 = 459040, and
        // 459040/1024 = 448.28, shown as 448K.
        ShadowStatFs.registerStats(obbDir, 10, 10, 10);
        click("继续");
        // 500000 bytes needed, 40960 free
        AndroidHost.runUntil(() -> shows("空间不足448K，无法下载数据包，请先清理手机~"));
        assertTrue(downloadServer.ranges.isEmpty());
    }

    @Test
    public void repeatedFailuresOfferRetryWhichDownloadsFromNothing() throws Exception {
        // A 1000-byte partial main file makes every attempt resume from byte 1000.
        writeFile(MAIN, downloadServer.content(MAIN), 1000);
        downloadServer.failing = true;
        launch();
        answerPermissions(true);
        AndroidHost.runUntil(() -> broadcasts("action_down_load_fail") == 1);
        assertTrue(shows(RETRY_OR_CONTINUE));
        // After the first failure only continue is offered. The retry button and its hint appear
        // after the third failed attempt.
        assertFalse(shows("重试"));
        click("继续");
        AndroidHost.runUntil(() -> broadcasts("action_down_load_fail") == 2);
        click("继续");
        AndroidHost.runUntil(() -> shows("重试"));
        assertTrue(shows("若多次下载失败，请重试（重新下载）~"));
        assertEquals(Arrays.asList("bytes=1000-", "bytes=1000-", "bytes=1000-"), downloadServer.ranges);

        downloadServer.failing = false;
        click("重试");
        AndroidHost.runUntil(this::gameStarted);
        // Retry discards the partial data: the fourth request has no range, and both files still
        // end up complete.
        assertEquals("", downloadServer.ranges.get(3));
        assertDownloaded();
    }

    @Test
    public void installingMarketClosesScreen() {
        network(ConnectivityManager.TYPE_MOBILE);
        launch();
        answerPermissions(true);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        shadowOf(Looper.getMainLooper()).idle();
        // A package added for any other app leaves the screen open; only com.lion.market closes
        // it.
        assertFalse(activity.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.lion.market")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
