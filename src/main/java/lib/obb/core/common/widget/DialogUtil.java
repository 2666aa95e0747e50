/*
 * Builds a plain dialog in code: a white, rounded panel holding a centred title, a message and a
 * row of two equal buttons, negative on the left and positive on the right. The Builder's setters
 * only store values and return the builder for chaining. create assembles new views on each call,
 * so one builder can make several dialogs. Sizes go through DensityUtil so they scale with screen
 * density.
 */
package lib.obb.core.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.obb.core.common.util.DensityUtil;

public class DialogUtil {

    /**
     * A dialog with a title, a message and two buttons; a button runs its listener and closes the
     * dialog.
     */
    public static class Builder {
        /**
         * Creates the Dialog as well as every view inside it.
         */
        private final Context context;
        private String title;
        private String message;
        private String negativeText;
        private String positiveText;
        /**
         * Defaults used when no colour is set: grey for the negative button, black for the
         * positive one.
         */
        private int negativeTextColor = Color.GRAY;
        private int positiveTextColor = Color.BLACK;
        /**
         * Optional: with a null listener, the button still closes the dialog.
         */
        private View.OnClickListener negativeListener;
        private View.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeTextColor(int color) {
            this.negativeTextColor = color;
            return this;
        }

        public Builder setPositiveTextColor(int color) {
            this.positiveTextColor = color;
            return this;
        }

        public Builder setNegativeListener(View.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveListener(View.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Dialog create() {
            final Dialog dialog = new Dialog(context);
            // No title bar; the title is drawn as a text view in the panel instead. The feature
            // must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int padding = DensityUtil.dp2px(context, 16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // No bottom padding, so the button row sits on the panel's bottom edge.
            root.setPadding(padding, padding, padding, 0);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(DensityUtil.dp2px(context, 8));
            root.setBackground(background);
            // A null title or message leaves an empty text view in its place.
            root.addView(text(title, Color.parseColor("#333333"), 17));
            TextView messageView = text(message, Color.parseColor("#666666"), 14);
            messageView.setPadding(0, padding, 0, padding);
            root.addView(messageView);
            LinearLayout buttons = new LinearLayout(context);
            // The button row spans the panel width and is 48 dp tall.
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 48)));
            // Width 0 with weight 1 on each button splits the row evenly between the two.
            buttons.addView(button(dialog, negativeText, negativeTextColor, negativeListener), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            buttons.addView(button(dialog, positiveText, positiveTextColor, positiveListener), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            dialog.setContentView(root);
            return dialog;
        }

        private TextView text(String text, int color, float size) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(color);
            view.setTextSize(size);
            view.setGravity(Gravity.CENTER);
            return view;
        }

        /**
         * The parameters are final so the anonymous listener can capture them.
         */
        private TextView button(final Dialog dialog, String text, int color, final View.OnClickListener listener) {
            // Buttons are text views at 15 sp, centred like the title and message.
            TextView button = text(text, color, 15);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                    // Runs after the listener, so the listener still sees the dialog showing.
                    // Dismissal happens even when the listener is null.
                    dialog.dismiss();
                }
            });
            return button;
        }
    }
}
