package cc.lanvario.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cc.lanvario.model.GameObbInfo;
import lib.obb.core.common.util.Logger;
import lib.obb.core.common.util.NetworkUtil;

/**
 * Downloads the game's data files on a worker thread, each incomplete file continued from where
 * it stopped, and tells WelcomeActivity how it goes through broadcasts that stay inside the app.
 */
public class DownloadObbService extends Service {

    private static final String TAG = "DownloadObbService";
    /** Failures in a row after which the user is offered a download from nothing. */
    private static final int MAX_FAILS = 3;
    /** Progress is broadcast once per this many bytes. */
    private static final int PROGRESS_STEP = 64 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GameObbInfo gameInfo;
    private Download current;
    private int failCount;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            GameObbInfo info = (GameObbInfo) intent.getSerializableExtra("GAME_OBB_INFO");
            if (info != null) {
                gameInfo = info;
            }
            String action = intent.getStringExtra("ACTION");
            if ("ACTION_DOWN".equals(action)) {
                if (current == null || !current.isAlive()) {
                    start(false);
                }
            } else if ("ACTION_PAUSE".equals(action)) {
                if (current != null && current.isAlive()) {
                    current.cancel(false);
                } else {
                    broadcast("action_down_load_pause");
                }
            } else if ("ACTION_RETRY".equals(action)) {
                start(true);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (current != null) {
            current.cancel(true);
        }
    }

    private void start(boolean retry) {
        Download previous = current;
        if (previous != null) {
            previous.cancel(true);
        }
        current = new Download(gameInfo, retry, previous);
        current.start();
    }

    void broadcast(String action) {
        long progress = gameInfo == null ? 0 : GameObbUtils.downloadedSize(gameInfo.obbList, gameInfo.obbPath);
        long total = gameInfo == null ? 0 : GameObbUtils.totalSize(gameInfo.obbList);
        broadcast(action, progress, total);
    }

    void broadcast(String action, long progress, long total) {
        final Intent intent = new Intent(action).setPackage(getPackageName());
        intent.putExtra("action_down_load_progress", progress);
        intent.putExtra("action_down_load_total", total);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(intent);
            }
        });
    }

    private class Download extends Thread {
        final GameObbInfo info;
        final boolean retry;
        final Download previous;
        volatile boolean cancelled;
        volatile boolean silent;

        Download(GameObbInfo info, boolean retry, Download previous) {
            this.info = info;
            this.retry = retry;
            this.previous = previous;
        }

        /** Stops the transfer at its next read; a silent stop sends no pause. */
        void cancel(boolean silent) {
            this.silent = silent;
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                if (previous != null) {
                    previous.join();
                }
            } catch (InterruptedException e) {
                return;
            }
            if (retry) {
                failCount = 0;
                for (GameObbInfo.ObbFile obb : info.obbList) {
                    GameObbUtils.fileOf(obb, info.obbPath).delete();
                }
                broadcast("action_down_load_retry");
            }
            if (!NetworkUtil.isAvailable(DownloadObbService.this)) {
                broadcast("ACTION_NET_UNAVAILABLE");
                return;
            }
            long needed = GameObbUtils.totalSize(info.obbList) - GameObbUtils.downloadedSize(info.obbList, info.obbPath);
            long available = new StatFs(info.obbPath).getAvailableBytes();
            if (available < needed) {
                broadcast("ACTION_STORAGE_NOT_ENOUGH", available, needed);
                return;
            }
            try {
                for (GameObbInfo.ObbFile obb : info.obbList) {
                    fetch(obb);
                }
            } catch (IOException e) {
                if (!cancelled) {
                    Logger.log(TAG, "download failed", e);
                    failCount++;
                    broadcast(failCount >= MAX_FAILS ? "action_down_load_fail_more" : "action_down_load_fail");
                }
            }
            if (cancelled) {
                if (!silent) {
                    broadcast("action_down_load_pause");
                }
                return;
            }
            if (GameObbUtils.isAllComplete(info.obbList, info.obbPath)) {
                failCount = 0;
                broadcast("action_down_load_success");
                broadcast("ACTION_DONE");
            }
        }

        private void fetch(GameObbInfo.ObbFile obb) throws IOException {
            File file = GameObbUtils.fileOf(obb, info.obbPath);
            long have = file.length();
            if (cancelled || have == obb.size) {
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(obb.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // the server sent the whole file
                have = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + obb.url);
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, have > 0);
            try {
                byte[] buf = new byte[8192];
                long sinceBroadcast = 0;
                for (int n; !cancelled && (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                    sinceBroadcast += n;
                    if (sinceBroadcast >= PROGRESS_STEP) {
                        sinceBroadcast = 0;
                        out.flush();
                        broadcast("action_down_load_ing");
                    }
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            if (cancelled) {
                return;
            }
            if (file.length() != obb.size) {
                throw new IOException("incomplete " + obb.name);
            }
            broadcast("action_down_load_ing");
        }
    }
}
