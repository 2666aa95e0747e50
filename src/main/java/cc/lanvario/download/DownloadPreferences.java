package cc.lanvario.download;

import android.content.Context;

public class DownloadPreferences {

    public static void saveDownloadState(Context context, boolean complete) {
        context.getSharedPreferences("download", Context.MODE_PRIVATE).edit().putBoolean("complete", complete).apply();
    }
}
