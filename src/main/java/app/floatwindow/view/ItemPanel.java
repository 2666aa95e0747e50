/*
 * Builds the panel as a header over a scrolling column of rows. The header shows the entry's name
 * in the current locale. Each child is bound by ListItemBinder according to its type. A header
 * click sends the panel to the callback, which for panels made by FloatManager.addItem removes it
 * from the layout.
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

/**
 * Panel for one entry's children. It has the same layout as MenuView, but with a black stroke and
 * content taken from entry.children.
 */
public class ItemPanel extends LinearLayout {


    private LinearLayout content;
    /**
     * Smaller screen side, passed in by FloatManager. The scroller is half of it in both
     * directions, for example 540x540 when the value is 1080.
     */
    private int size;
    private int headerHeight;
    /**
     * Read by ItemClickListener on header clicks and handed to panel-type rows, so selecting a
     * nested entry goes through onSelect and adds another ItemPanel.
     */
    CheatSelectListener callback;
    private CheatEntry entry;


    public ItemPanel(Context context, int size, CheatEntry entry, CheatSelectListener callback) {
        super(context);
        this.callback = callback;
        this.size = size;
        this.entry = entry;
        this.headerHeight = DisplayHelper.getInstance().dp2px(45.0F);
        setBackgroundDrawable(new RoundStrokeDrawable(0xff000000));
        setOrientation(LinearLayout.VERTICAL);
        HeaderView headerView = new HeaderView(context);
        headerView.setText(CoreInitializer.isChineseLocale() ? this.entry.chineseName : this.entry.englishName);
        headerView.setOnClickListener(new ItemClickListener(this));
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        headerView.setLayoutParams(headerLayoutParams);
        addView(headerView);
        ScrollView contentScroller = new ScrollView(context);
        contentScroller.setHorizontalScrollBarEnabled(false);
        contentScroller.setVerticalScrollBarEnabled(false);
        contentScroller.setFillViewport(true);
        content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER);
        contentScroller.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // children is iterated directly, so it must not be null. An empty list gives just the
        // header over an empty scroller.
        List<CheatEntry> items = this.entry.children;

        // Types 1, 0 and 2 bind a section, a plain entry and an entry that gets the callback. Any
        // other type adds no row.
        for (CheatEntry item : items) {
            int type = item.type;
            if (1 == type) {
                ListItemBinder.bindSection(content, item);
            } else if (0 == type) {
                ListItemBinder.bindEntry(content, item);
            } else if (2 == type) {
                ListItemBinder.bindPanel(content, item, this.callback);
            }
        }

        addView(contentScroller, new LinearLayout.LayoutParams(size / 2, size / 2));
    }


}
