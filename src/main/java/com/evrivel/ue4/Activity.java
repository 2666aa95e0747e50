package com.evrivel.ue4;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

public class Activity {
    // Decodes a ";"-separated payload (after a 3-character prefix), counts calls up to the
    // first threshold, then shows the message up to the second threshold number of times.
    public static void setInt(Context context, String str) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("t", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Needs at least four fields, with fields 1 and 2 integers, or this throws.
        final String [] parts = new String(Base64.decode(str.substring(3), Base64.DEFAULT)).split(";");
        int firstKey = Integer.valueOf(parts[1]);
        final int secondKey = Integer.valueOf(parts[2]);
        int firstCount = sharedPreferences.getInt("k", 0);
        int secondCount = sharedPreferences.getInt("g", 0);
        if (firstCount < firstKey) {
            edit.putInt("k", firstCount + 1);
            edit.apply();
        }
        // apply() updates the in-memory value at once, so this read sees the increment above. With
        // firstKey 2 and secondKey 1, only the second call shows the message.
        if (sharedPreferences.getInt("k", 0) == firstKey && secondCount < secondKey) {
            edit.putInt("g", secondCount + 1);
            edit.apply();
            android.widget.Toast.makeText(context, parts[3], Toast.LENGTH_LONG).show();
        }
    }
}
