package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.auth.config.AuthPrefs;

/**
 * The app's start, with Robolectric as the host (no device here): starts the stand-in servers,
 * starts the manifest's launcher activity, answers the storage permission request as a user
 * tapping Allow, runs until the launcher starts the game's activity, starts that, and saves a
 * screenshot of each screen under target/. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AuthServer authServer = new AuthServer(Clock.systemDefaultZone());
        authServer.useAsHttpProxy();
        DownloadServer downloadServer = new DownloadServer();
        try {
            // the device: on Wi-Fi, its storage, the launcher's icon
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
            obbDir.mkdirs();
            AndroidHost.registerStorage(obbDir);
            Drawable icon = app.getApplicationInfo().loadIcon(app.getPackageManager());
            shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("start: launching " + launch.getComponent().getClassName());
            ActivityController<? extends Activity> launcher = Robolectric.buildActivity(activityClass(launch), launch).setup();
            shadowOf(app).grantPermissions(STORAGE);
            launcher.get().onRequestPermissionsResult(2000, STORAGE, new int[]{0, 0});
            System.out.println("start: storage permission allowed");
            // hold the transfer a moment for the launcher's screenshot
            downloadServer.stallAt(100000);
            AndroidHost.runUntil(() -> new File(obbDir, "main.1.com.evrivel.ue4.obb").length() >= 100000);
            shadowOf(Looper.getMainLooper()).idle();
            screenshot("target/start-1-launcher.png");
            downloadServer.release();

            Intent[] game = new Intent[1];
            AndroidHost.runUntil(() -> (game[0] = shadowOf(app).getNextStartedActivity()) != null
                    && game[0].getComponent() != null && !game[0].getComponent().equals(launch.getComponent()));
            System.out.println("start: data files downloaded, launcher started " + game[0].getComponent().getClassName());
            launcher.pause().stop().destroy();
            AndroidHost.runUntil(() -> !AuthPrefs.getInstance().getGameNeedAuth().isEmpty());
            Robolectric.buildActivity(activityClass(game[0]), game[0]).setup();
            shadowOf(Looper.getMainLooper()).idle();
            screenshot("target/start-2-game.png");
            System.out.println("start: game activity shown with the tool's icon and the real-name check ("
                    + AuthPrefs.getInstance().getGameNeedAuth() + ")");
        } finally {
            downloadServer.stop();
            authServer.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Draws every window of the screen, by its type's layer, where the window manager places it. */
    private static void screenshot(String path) throws Exception {
        int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        int h = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        windows.sort(Comparator.comparingInt(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type));
        for (View view : windows) {
            if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
                continue;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            int x = Math.min(Math.max(lp.x, 0), w - view.getWidth());
            int y = Math.min(Math.max(lp.y, 0), h - view.getHeight());
            if ((lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL || lp.gravity == Gravity.CENTER) {
                x = (w - view.getWidth()) / 2;
            }
            if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL || lp.gravity == Gravity.CENTER) {
                y = (h - view.getHeight()) / 2;
            }
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate(x, y);
            view.draw(canvas);
            canvas.restore();
        }
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screenshot " + new File(path).getAbsolutePath());
    }
}
