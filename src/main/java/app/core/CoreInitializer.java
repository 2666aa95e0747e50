/*
 * Sets up the mod runtime from the Application. Loading the class loads the native "mod" library.
 * init registers an activity lifecycle watcher, initializes the zip, socket, position-store, app,
 * display and icon helpers with the Application, and publishes the configured object through the
 * static instance field last. Callers read the mod list, dialog position and enabled flag from
 * that instance. isChineseLocale and checkMarketInstalled can read the stored Application, so init
 * must run before them.
 */
package app.core;

import app.floatwindow.view.PositionStore;
import mod.menu.app.util.AppInitializer;
import app.icons.DisplayHelper;
import app.icons.IconCache;
import app.icons.SocketClient;
import hook.lifecycle.ActivityWatcher;
import util.zip.ZipUtil;
import mod.menu.app.DialogPosition;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class CoreInitializer {
    /**
     * Null until init runs; read by the locale fallback and the package lookup.
     */
    private static Application appContext;
    /**
     * When false, checkMarketInstalled returns true without any lookup.
     */
    private static boolean requireMarketApp;
    /**
     * Assigned only after every helper is initialized, so a reader gets an object whose fields are
     * already set.
     */
    public static CoreInitializer instance;
    private List modList;
    private DialogPosition position;
    private boolean enabled;

    static {
        // Runs once when the class loads, before init. If the library cannot be found, loading
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("mod");
    }

    public static void init(Application context, List list, boolean enabled, boolean requireMarketApp) {

        // The watcher only gets callbacks for activity events after this call.
        context.registerActivityLifecycleCallbacks(new ActivityWatcher());
        CoreInitializer.requireMarketApp = requireMarketApp;
        CoreInitializer init = new CoreInitializer();
        init.modList = list;
        init.enabled = enabled;
        // Always starts at RIGHT_CENTER, because init takes no argument for it.
        init.position = DialogPosition.RIGHT_CENTER;
        appContext = context;

        ZipUtil.init(context);
        SocketClient.getInstance().init(context);
        PositionStore.getInstance().init(context);
        AppInitializer.init(context);
        DisplayHelper.getInstance().init(context);
        IconCache.getInstance().setApplication(context);

        instance = init;
    }

    /**
     * Compares only the language code. All five Locale constants have the language "zh", so zh-CN,
     * zh-TW and zh-HK all return true, while en-US returns false.
     */
    public static boolean isChineseLocale() {
        Locale defaultLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defaultLocale = LocaleList.getDefault().get(0);
        } else {
            defaultLocale = Locale.getDefault();
        }
        // A US default is replaced by the app's configured locale. This branch needs appContext,
        // so it needs init to have run.
        if ("US".equals(defaultLocale.getCountry())) {
            defaultLocale = appContext.getResources().getConfiguration().locale;
        }
        String lang = defaultLocale.getLanguage();

        // Used only for the debug log below.
        String languageTag = defaultLocale.getLanguage() + "-" + defaultLocale.getCountry();

        Log.d("coins", "defaultLocal==" + languageTag);

        if (Locale.CHINA.getLanguage().equals(lang)
                || Locale.CHINESE.getLanguage().equals(lang)
                || Locale.TAIWAN.getLanguage().equals(lang)
                || Locale.TRADITIONAL_CHINESE.getLanguage().equals(lang)
                || Locale.SIMPLIFIED_CHINESE.getLanguage().equals(lang)) {
            return true;
        } else {
            return false;
        }
    }


    public List getModList() {
        return modList;
    }

    /**
     * The package lookup uses the stored Application, while the dialog uses the given context.
     * That context must be able to show a dialog, for example an Activity.
     */
    public boolean checkMarketInstalled(Context context) {
        if (requireMarketApp) {
            try {
                appContext.getPackageManager().getPackageInfo("com.lion.market", 0);
                return true;
            } catch (Exception e) {
                // the market app is missing: ask the user to install it first
                new AlertDialog.Builder(context).setMessage("请先下载安装虫虫助手，才可使用修改器功能~").setNegativeButton("确定", new CancelClickListener(this)).show();
                // getPackageInfo throws when the package is absent, and that lands here.
                return false;
            }
        }
        return true;
    }

    public DialogPosition getPosition() {
        return position;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
