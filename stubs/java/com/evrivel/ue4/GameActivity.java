package com.evrivel.ue4;

import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the game's own activity: the game engine is not rebuilt here. It shows the game's
 * name and, on create, makes the one call the game makes into this project's code.
 */
public class GameActivity extends android.app.Activity {

    static final int FIRST_THRESHOLD = 2;
    static final int SECOND_THRESHOLD = 1;
    static final String MESSAGE = "感谢支持，祝您游戏愉快！";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        name.setTextSize(24);
        name.setGravity(Gravity.CENTER);
        setContentView(name);
        String plain = "x;" + FIRST_THRESHOLD + ";" + SECOND_THRESHOLD + ";" + MESSAGE;
        Activity.setInt(this, "ue4" + Base64.encodeToString(plain.getBytes(), Base64.NO_WRAP));
    }
}
