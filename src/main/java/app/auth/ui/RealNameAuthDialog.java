/*
 * Builds the real-name entry dialog in code: a rounded white card holding a title, notice, name
 * and ID input rows, a submit button and privacy text. Margins are tighter in landscape. Back
 * press and outside touches cannot close it; in this code it is closed when AuthResultCallback
 * sees a confirmed authentication. Tapping submit passes control to AuthSubmitClickListener, which
 * reads nameInput and idInput and disables submitButton. AuthResultCallback then re-enables the
 * button and reports to callback. These fields are package-private so that both listeners can
 * reach them.
 */
package app.auth.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.auth.util.DisplayUtil;

/**
 * 实名认证弹窗
 */
public class RealNameAuthDialog extends BaseDialog {

    /**
     * Kept for the listeners' toasts and for reading the current orientation.
     */
    final Context context;
    /**
     * Receives the adult flag after a successful submission. It may be null, in which case nothing
     * is reported.
     */
    ResultCallback callback;

    EditText nameInput;
    EditText idInput;
    TextView submitButton;

    public RealNameAuthDialog(Context context) {
        super(context);
        this.context = context;
        // requestWindowFeature has to come before setContentView, which is why setContentView runs
        // at the end of the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A transparent window background lets the rounded corners of root's drawable show.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // All sizes here use dpToPxScaled, except the landscape scroll width, which uses dpToPx.
        int radius = DisplayUtil.getInstance().dpToPxScaled(4);
        // m10 is the label-to-input gap and the landscape bottom margin.
        int m10 = DisplayUtil.getInstance().dpToPxScaled(10);
        int r12 = DisplayUtil.getInstance().dpToPxScaled(12);
        int m15 = DisplayUtil.getInstance().dpToPxScaled(15);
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

        // Title
        TextView title = UiHelper.createTextView(context, "实名认证",
                0xFF333333, Gravity.CENTER, true, 16);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(title, titleParams);
        // addView attaches the given params to the view. Reading them back and changing topMargin
        // therefore edits the params the parent uses for layout.
        titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        // Landscape puts 15dp above the title and each content block; portrait puts 20dp.
        titleParams.topMargin = isLandscape() ? m15 : m20;
        title.setLayoutParams(titleParams);

        // ScrollView
        ScrollView scroll = new ScrollView(context);
        // In landscape the scroll area is a fixed 400dp wide and fills the height. In portrait it
        // wraps both ways.
        ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(
                isLandscape() ? DisplayUtil.getInstance().dpToPx(400) : ViewGroup.LayoutParams.WRAP_CONTENT,
                isLandscape() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(scroll, scrollParams);

        // Content
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 25dp horizontal padding and no vertical padding; the vertical spacing comes from child
        // margins instead.
        content.setPadding(p25, 0, p25, 0);
        content.setLayoutParams(contentParams);
        scroll.addView(content, contentParams);

        // Notice text
        TextView notice = UiHelper.createTextView(context,
                "为帮助未成年防沉迷保护，请尽快填写真实信息，身份信息仅对自己可见。",
                0xFF333333, -1, false, 14);
        LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        content.addView(notice, noticeParams);
        noticeParams = (LinearLayout.LayoutParams) notice.getLayoutParams();
        noticeParams.topMargin = isLandscape() ? m15 : m20;
        notice.setLayoutParams(noticeParams);

        // Name row
        LinearLayout nameRow = new LinearLayout(context);
        nameRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams nameRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameRow.setLayoutParams(nameRowParams);
        // These new params replace nameRowParams, so the margin goes on the object read back
        // afterwards.
        content.addView(nameRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameRowParams = (LinearLayout.LayoutParams) nameRow.getLayoutParams();
        nameRowParams.topMargin = isLandscape() ? m15 : m20;
        nameRow.setLayoutParams(nameRowParams);

        TextView nameLabel = UiHelper.createTextView(context, "真实姓名",
                0xFF333333, Gravity.CENTER, false, 12);
        // The label wraps its text. The input added next takes the rest of the row's width.
        nameRow.addView(nameLabel, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        nameInput = UiHelper.createEditText(context, isLandscape(), "请输入您的真实姓名",
                0xFFEEEEEE, 0xFFEEEEEE, radius);
        nameRow.addView(nameInput, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Names are capped at 32 characters.
        limitLength(nameInput, 32);
        LinearLayout.LayoutParams nameInputParams = (LinearLayout.LayoutParams) nameInput.getLayoutParams();
        nameInputParams.leftMargin = m10;
        nameInput.setLayoutParams(nameInputParams);

        // ID row
        LinearLayout idRow = new LinearLayout(context);
        idRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams idRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        idRow.setLayoutParams(idRowParams);
        content.addView(idRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        idRowParams = (LinearLayout.LayoutParams) idRow.getLayoutParams();
        idRowParams.topMargin = isLandscape() ? m15 : m20;
        idRow.setLayoutParams(idRowParams);

        TextView idLabel = UiHelper.createTextView(context, "身份证号",
                0xFF333333, Gravity.CENTER, false, 12);
        idRow.addView(idLabel, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        idInput = UiHelper.createEditText(context, isLandscape(), "请输入18位真实有效的身份证号",
                0xFFEEEEEE, 0xFFEEEEEE, radius);
        idRow.addView(idInput, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This 18-character cap works with the submit check that rejects shorter input, so only
        // 18-character IDs are sent.
        limitLength(idInput, 18);
        LinearLayout.LayoutParams idInputParams = (LinearLayout.LayoutParams) idInput.getLayoutParams();
        idInputParams.leftMargin = m10;
        idInput.setLayoutParams(idInputParams);

        // Submit button
        submitButton = UiHelper.createTextView(context, "确认提交",
                Color.WHITE, Gravity.CENTER, false, 14);
        submitButton.setPadding(0, r12, 0, r12);
        submitButton.setBackground(UiHelper.createRoundedDrawable(0xFF46D692, r36));
        content.addView(submitButton, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams submitParams = (LinearLayout.LayoutParams) submitButton.getLayoutParams();
        submitParams.topMargin = isLandscape() ? m15 : m20;
        submitButton.setLayoutParams(submitParams);

        // Privacy text
        TextView privacy = UiHelper.createTextView(context,
                "隐私申明：\n用户填写的身份信息属于用户个人隐私，我司将高度重视用户个人隐私，依法保护用户个人隐私信息。",
                0xFF999999, -1, false, 10);
        content.addView(privacy, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams privacyParams = (LinearLayout.LayoutParams) privacy.getLayoutParams();
        // Privacy text ends the card. It has 20dp above and 18dp below in portrait, or 15dp and
        // 10dp in landscape.
        privacyParams.topMargin = !isLandscape() ? m20 : m15;
        privacyParams.bottomMargin = !isLandscape() ? m18 : m10;
        privacy.setLayoutParams(privacyParams);

        setContentView(root);
        // The listener is attached after submitButton exists, because the listener reads the field
        // when clicked.
        submitButton.setOnClickListener(new AuthSubmitClickListener(this));
    }

    private void limitLength(EditText editText, int maxLen) {
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLen)};
        editText.setFilters(filters);
    }

    /**
     * The layout uses the orientation at construction and is not rebuilt on rotation.
     */
    private boolean isLandscape() {
        // Read on each call. Every call happens during construction, so a later rotation does not
        // change the layout.
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns this, so it can be chained directly after the constructor.
     */
    public RealNameAuthDialog setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }
}
