package app.widget.toggle;

import android.view.View;

public interface ToggleCheckListener {
    void onCheckedChanged(View view, boolean isChecked);
}
