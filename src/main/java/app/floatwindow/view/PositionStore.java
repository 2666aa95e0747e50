/*
 * Keeps the floating window's top-left position in the shared preferences file "FW", through one
 * static instance. init must run first, because every read and write goes through the preferences
 * it opens. The first time, computePosition places the window from the configured DialogPosition
 * and records that this happened. After that, it returns the saved x and y, as getPosition does.
 * FloatIcon writes each dragged and snapped position through savePosition.
 */
package app.floatwindow.view;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import mod.menu.app.DialogPosition;
import app.core.CoreInitializer;
import app.icons.Logger;

public class PositionStore {

    private static PositionStore instance = new PositionStore();

    public static PositionStore getInstance() {
        return instance;
    }


    private Application application;
    private SharedPreferences prefs;
    /**
     * Loaded from the "first" key, so the default placement happens only until that key has been
     * written as false.
     */
    private boolean mFirstShow;

    public void savePosition(int x, int y) {
        // apply writes to disk in the background, but the in-memory values change at once, so an
        // immediate getPosition sees the new x and y.
        prefs.edit().putInt("x", x).putInt("y", y).apply();
    }

    public void init(Application application) {
        this.application = application;
        prefs = this.application.getSharedPreferences("FW", Context.MODE_PRIVATE);
        mFirstShow = prefs.getBoolean("first", true);
    }

    public int[] getPosition() {
        int x = prefs.getInt("x", 0);
        int y = prefs.getInt("y", 0);
        return new int[]{x, y};
    }


    public int[] computePosition(int screenW, int screenH, int statusBarHeight) {
        int[] targetPos = new int[2];
        Logger.log("mFirstShow==", mFirstShow);
        if (mFirstShow) {
            mFirstShow = false;
            DialogPosition direction = CoreInitializer.instance.getPosition();

            Logger.log( "Direction==", direction);
            prefs.edit().putBoolean("first", false).apply();
            // left and right
            if (DialogPosition.CENTER_TOP.equals(direction) || DialogPosition.CENTER_BOTTOM.equals(direction)) {
                targetPos[0] = screenW / 2;
            } else if (DialogPosition.RIGHT_TOP.equals(direction) || DialogPosition.RIGHT_CENTER.equals(direction) || DialogPosition.RIGHT_BOTTOM.equals(direction)) {
                targetPos[0] = screenW;
            }
            //top and bottom
            if (DialogPosition.LEFT_CENTER.equals(direction) || DialogPosition.RIGHT_CENTER.equals(direction)) {
                // Half the height left after the status bar, for example (1920 - 60) / 2 = 930.
                targetPos[1] = (screenH - statusBarHeight) / 2;
            } else if (DialogPosition.LEFT_BOTTOM.equals(direction) || DialogPosition.CENTER_BOTTOM.equals(direction) || DialogPosition.RIGHT_BOTTOM.equals(direction)) {
                targetPos[1] = screenH;
            }
            savePosition(targetPos[0], targetPos[1]);
        } else {
            targetPos[0] = prefs.getInt("x", 0);
            targetPos[1] = prefs.getInt("y", 0);
        }
        Logger.log(targetPos[0], targetPos[1], screenW, screenH);
        return targetPos;
    }

}
