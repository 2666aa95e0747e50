package app.icons;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * The floating icon's drawable, loaded once from the app's assets.
 */
public class IconCache {
    private static final IconCache INSTANCE = new IconCache();

    private Application application;
    private Drawable themeIcon;

    public static IconCache getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Drawable getThemeIcon() {
        if (themeIcon == null) {
            try {
                InputStream in = application.getAssets().open("float_icon.png");
                themeIcon = new BitmapDrawable(application.getResources(), BitmapFactory.decodeStream(in));
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return themeIcon;
    }
}
