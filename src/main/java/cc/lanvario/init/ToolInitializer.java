package cc.lanvario.init;

import android.app.Application;

import java.util.Arrays;

import app.cheat.CheatOptions;
import app.core.CoreInitializer;

/**
 * Starts the cheat-menu tool with the entries of CheatOptions.
 */
public class ToolInitializer {

    public static void init(Application app) {
        CoreInitializer.init(app, Arrays.asList(CheatOptions.ALL_OPTIONS), true, true);
    }
}
