package hook.lifecycle;

import android.view.View;

import app.model.CheatEntry;

/**
 * Callbacks of the menu and its panels: an entry was selected, or the header acted on a view.
 */
public interface CheatSelectListener {

    void onSelect(CheatEntry item);

    void onAction(View view);
}
