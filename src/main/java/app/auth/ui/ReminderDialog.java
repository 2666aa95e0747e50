/*
 * Builds a non-cancellable notice that play is not allowed now, with a single exit button. The
 * message is the constructor's tipText, or a built-in default about permitted play hours when that
 * is null or empty. Tapping exit runs exitCallback through DismissClickListener, then dismisses
 * the dialog, which removes it from DialogManager.
 */
package app.auth.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.auth.util.DisplayUtil;

/**
 * 防沉迷时段限制提示弹窗
 */
public class ReminderDialog extends BaseDialog {

    private final Context context;
    private String tipText;
    /**
     * Package-private so that DismissClickListener can read it. When it is null, exit just
     * dismisses.
     */
    ExitCallback exitCallback;

    public ReminderDialog(Context context, String tipText) {
        super(context);
        this.context = context;
        this.tipText = tipText;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        int w286 = DisplayUtil.getInstance().dpToPxScaled(286);
        int r12 = DisplayUtil.getInstance().dpToPxScaled(12);
        int m18 = DisplayUtil.getInstance().dpToPxScaled(18);
        int m20 = DisplayUtil.getInstance().dpToPxScaled(20);
        int p25 = DisplayUtil.getInstance().dpToPxScaled(25);
        int r36 = DisplayUtil.getInstance().dpToPxScaled(36);

        // Root LinearLayout
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(UiHelper.createRoundedDrawable(Color.WHITE, r12));
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(rootParams);

        root.removeAllViews();

        // Title "温馨提示"
        TextView title = UiHelper.createTextView(context, "温馨提示",
                0xFF333333, Gravity.CENTER, true, 16);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(title, titleParams);
        titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        titleParams.topMargin = m20;
        title.setLayoutParams(titleParams);

        // ScrollView
        ScrollView scroll = new ScrollView(context);
        ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(scroll, scrollParams);

        // Content
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Content is fixed at 286dp wide. Minus 25dp padding on each side, 236dp remains for the
        // text and button.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                w286, LinearLayout.LayoutParams.WRAP_CONTENT);
        content.setPadding(p25, 0, p25, 0);
        content.setLayoutParams(contentParams);
        scroll.addView(content, contentParams);

        // Notice text
        TextView notice = UiHelper.createTextView(context,
                !TextUtils.isEmpty(tipText) ? tipText : "根据未成年人防沉迷保护法，您今日不\n允许进行登陆，您可在周五，周六，周\n日及节假日20:00-21:00进行游戏。",
                0xFF333333, -1, false, 14);
        LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        content.addView(notice, noticeParams);
        noticeParams = (LinearLayout.LayoutParams) notice.getLayoutParams();
        noticeParams.topMargin = m20;
        notice.setLayoutParams(noticeParams);

        // Exit button
        TextView exit = UiHelper.createTextView(context, "退出",
                Color.WHITE, Gravity.CENTER, false, 14);
        exit.setPadding(0, r12, 0, r12);
        exit.setBackground(UiHelper.createRoundedDrawable(0xFF46D692, r36));
        LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        content.addView(exit, exitParams);
        exitParams = (LinearLayout.LayoutParams) exit.getLayoutParams();
        exitParams.topMargin = m20;
        // 20dp above the exit button and 18dp below it, which ends the card.
        exitParams.bottomMargin = m18;
        exit.setLayoutParams(exitParams);

        exit.setOnClickListener(new DismissClickListener(this));

        setContentView(root);
    }

    /**
     * Returns this for chaining. DismissClickListener reads the field when clicked, so setting it
     * after show still takes effect.
     */
    public ReminderDialog setExitCallback(ExitCallback callback) {
        this.exitCallback = callback;
        return this;
    }
}
