package app.floatwindow.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import app.core.CoreInitializer;
import ui.drawable.TopRoundDrawable;

/**
 * Title bar of the menu and of each panel; a click on it collapses or closes what it heads.
 */
public class HeaderView extends TextView {

    public HeaderView(Context context) {
        super(context);
        setBackgroundDrawable(new TopRoundDrawable());
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(16);
        setText(CoreInitializer.isChineseLocale() ? "菜单" : "Menu");
    }
}
