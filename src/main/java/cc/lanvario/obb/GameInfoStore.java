package cc.lanvario.obb;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cc.lanvario.model.GameObbInfo;
import lib.crash.core.common.base.report.handler.ExceptionReporter;

/**
 * The game info that ships with the app (assets/game_info.json).
 */
public class GameInfoStore {

    private static GameObbInfo gameInfo;

    /**
     * Reads the shipped game info; leaves no info when the data file is missing or broken.
     */
    public static void init(Context context) {
        gameInfo = null;
        try {
            InputStream in = context.getAssets().open("game_info.json");
            JSONObject json = new JSONObject(new String(readAll(in), "UTF-8"));
            in.close();
            GameObbInfo info = new GameObbInfo();
            info.gameName = json.getString("gameName");
            info.launchActivity = json.getString("launchActivity");
            info.obbPath = obbDir(context).getPath();
            info.obbList = new ArrayList<GameObbInfo.ObbFile>();
            JSONArray files = json.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                JSONObject file = files.getJSONObject(i);
                GameObbInfo.ObbFile obb = new GameObbInfo.ObbFile();
                obb.name = file.getString("name");
                obb.url = file.getString("url");
                obb.size = file.getLong("size");
                info.obbList.add(obb);
            }
            gameInfo = info;
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    public static GameObbInfo getGameInfo() {
        return gameInfo;
    }

    /**
     * Once storage is readable: makes sure the game's OBB folder exists and points the info at it.
     */
    public static void loadFromStorage(Context context) {
        if (gameInfo == null) {
            return;
        }
        File obbDir = obbDir(context);
        obbDir.mkdirs();
        gameInfo.obbPath = obbDir.getPath();
    }

    /** The game's OBB folder on the device's shared storage. */
    private static File obbDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
