/*
 * Builds the main menu panel: a header that dismisses the menu on click, over a half-size
 * scrolling column listing CoreInitializer's mod list. Rows are bound by ListItemBinder according
 * to each entry's type. Panel-type rows receive the item callback, so choosing one can add an
 * ItemPanel.
 */
package app.floatwindow.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

import hook.lifecycle.CheatSelectListener;
import app.core.CoreInitializer;
import app.floatwindow.view.widget.ListItemBinder;
import app.icons.DisplayHelper;
import app.model.CheatEntry;
import ui.drawable.RoundStrokeDrawable;

public class MenuView extends LinearLayout {

    private int size;
    private int headerHeight;
    private LinearLayout content;
    /**
     * Package-visible so MenuDismissListener can reach it. FloatManager supplies a MenuCallback.
     */
    CheatSelectListener itemCallback;

    public MenuView(Context context, int width, CheatSelectListener itemCallback) {
        super(context);
        this.itemCallback = itemCallback;
        this.size = width;
        this.headerHeight = DisplayHelper.getInstance().dp2px(45.0F);
        setBackgroundDrawable(new RoundStrokeDrawable());
        setOrientation(LinearLayout.VERTICAL);
        HeaderView headerView = new HeaderView(context);
        headerView.setOnClickListener(new MenuDismissListener(this));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        headerView.setLayoutParams(layoutParams);
        addView(headerView);
        ScrollView contentScroller = new ScrollView(context);
        contentScroller.setHorizontalScrollBarEnabled(false);
        contentScroller.setVerticalScrollBarEnabled(false);
        contentScroller.setFillViewport(true);
        content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER);
        contentScroller.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The list is read once, when the menu is built. FloatManager keeps one menu per activity,
        // so later changes to the list appear only when a new menu is created.
        List<CheatEntry> items = CoreInitializer.instance.getModList();

        // Type 1 is a section, 0 is a plain entry and 2 is an entry that receives the callback.
        // Other types add nothing.
        for (CheatEntry item : items) {
            int type = item.type;
            if (1 == type) {
                ListItemBinder.bindSection(content, item);
            } else if (0 == type) {
                ListItemBinder.bindEntry(content, item);
            } else if (2 == type) {
                ListItemBinder.bindPanel(content, item, itemCallback);
            }
        }
        // The scroller is a square half the given width, for example 540 pixels for a value of
        // 1080.
        addView(contentScroller, new LinearLayout.LayoutParams(size / 2, size / 2));
    }
}
