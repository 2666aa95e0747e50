/*
 * Builds a non-cancellable prompt that asks an unverified user to complete real-name
 * authentication, with exit and verify buttons side by side. Each button calls verifyCallback
 * (onExit or onVerify) if one is set, then dismisses the dialog, which also removes it from
 * DialogManager. The message is the constructor's tipText, or a built-in default when that is null
 * or empty.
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
 * 实名认证提示弹窗
 */
public class RealNameTipDialog extends BaseDialog {

    private final Context context;
    private String tipText;
    /**
     * Package-private so that ExitClickListener and VerifyClickListener can read it. When it is
     * null, both buttons just dismiss.
     */
    VerifyCallback verifyCallback;

    public RealNameTipDialog(Context context, String tipText) {
        super(context);
        this.context = context;
        this.tipText = tipText;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Sizes here use dpToPx, while the other two dialogs use dpToPxScaled.
        int w286 = DisplayUtil.getInstance().dpToPx(286);
        int r12 = DisplayUtil.getInstance().dpToPx(12);
        int m18 = DisplayUtil.getInstance().dpToPx(18);
        int m20 = DisplayUtil.getInstance().dpToPx(20);
        int p25 = DisplayUtil.getInstance().dpToPx(25);
        int r36 = DisplayUtil.getInstance().dpToPx(36);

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
        // Content is fixed at 286dp wide. Minus 25dp padding on each side, that leaves 236dp for
        // the text and buttons.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                w286, LinearLayout.LayoutParams.WRAP_CONTENT);
        content.setPadding(p25, 0, p25, 0);
        content.setLayoutParams(contentParams);
        scroll.addView(content, contentParams);

        // Notice text
        TextView notice = UiHelper.createTextView(context,
                !TextUtils.isEmpty(tipText) ? tipText : "游客（未实名用户）请完成实名认证才\n可游戏。",
                0xFF333333, -1, false, 14);
        LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        content.addView(notice, noticeParams);
        noticeParams = (LinearLayout.LayoutParams) notice.getLayoutParams();
        noticeParams.topMargin = m20;
        notice.setLayoutParams(noticeParams);

        // Button row (exit + verify)
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonRow.setLayoutParams(buttonRowParams);
        content.addView(buttonRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonRowParams = (LinearLayout.LayoutParams) buttonRow.getLayoutParams();
        // 20dp above the button row and 18dp below it, which closes off the card.
        buttonRowParams.topMargin = m20;
        buttonRowParams.bottomMargin = m18;
        buttonRow.setLayoutParams(buttonRowParams);

        // Exit button
        TextView exit = UiHelper.createTextView(context, "退出",
                0xFF46D692, Gravity.CENTER, false, 14);
        exit.setPadding(0, r12, 0, r12);
        exit.setBackground(UiHelper.createRoundedDrawable(0xFFDEFFEF, r36));
        exit.setOnClickListener(new ExitClickListener(this));
        buttonRow.addView(exit, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams exitParams = (LinearLayout.LayoutParams) exit.getLayoutParams();
        // Both buttons ask for MATCH_PARENT with weight 1, so LinearLayout shrinks each by half
        // the overflow and they end up equal. For a 236dp row with the 12dp gap, each button gets
        // (236 - 12) / 2 = 112dp.
        exitParams.weight = 1;
        exit.setLayoutParams(exitParams);

        // Verify button
        TextView verify = UiHelper.createTextView(context, "实名认证",
                Color.WHITE, Gravity.CENTER, false, 14);
        verify.setPadding(0, r12, 0, r12);
        verify.setBackground(UiHelper.createRoundedDrawable(0xFF46D692, r36));
        verify.setOnClickListener(new VerifyClickListener(this));
        buttonRow.addView(verify, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams verifyParams = (LinearLayout.LayoutParams) verify.getLayoutParams();
        verifyParams.weight = 1;
        // The 12dp left margin on the verify button is the gap between the two buttons.
        verifyParams.leftMargin = r12;
        verify.setLayoutParams(verifyParams);

        setContentView(root);
    }

    /**
     * Returns this for chaining. The listeners read the field when clicked, so setting it after
     * show still takes effect.
     */
    public RealNameTipDialog setVerifyCallback(VerifyCallback callback) {
        this.verifyCallback = callback;
        return this;
    }
}
