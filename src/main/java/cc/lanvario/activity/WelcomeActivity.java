/*
 * Shows a white screen with the app icon and game name while the game's OBB files are fetched,
 * then opens the game's launch activity once every file is complete. onCreate loads the game info
 * and closes at once if there is none, or if storage access is already granted and the files are
 * complete. Otherwise it builds a portrait or landscape layout and checks storage permissions, and
 * initData then registers the receivers, starts DownloadObbService and asks it to download. The
 * service reports back through broadcasts, which DownloadReceiver turns into progress, status text
 * and button states. The buttons send ACTION intents back to the service, and the shared
 * downloading flag decides whether the main button pauses or starts.
 */
package cc.lanvario.activity;

import lib.crash.core.common.base.report.handler.ExceptionReporter;
import lib.obb.core.common.util.AppTracker;
import lib.obb.core.common.util.DensityUtil;
import lib.obb.core.common.util.Logger;
import lib.obb.core.common.util.NetworkUtil;
import lib.obb.core.common.util.PermissionUtil;
import lib.obb.core.common.util.ThrottledClickListener;
import lib.obb.core.common.widget.ButtonView;
import lib.obb.core.common.widget.CircleProgressBar;
import lib.obb.core.common.widget.DialogUtil;
import lib.obb.core.common.widget.InstallProgressView;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.lanvario.download.DownloadObbService;
import cc.lanvario.download.DownloadPreferences;
import cc.lanvario.download.GameObbUtils;
import cc.lanvario.init.SdkInitializer;
import cc.lanvario.init.ToolInitializer;
import cc.lanvario.model.GameObbInfo;
import cc.lanvario.obb.GameInfoStore;
import cc.lanvario.stats.AnalyticsInitializer;

public class WelcomeActivity extends Activity {

    /**
     * Tag passed to every Logger.log call in this class.
     */
    private final String logTag = "zeus";

    /**
     * Assigned only when the files were already complete as the layout was built, and then the
     * download widgets below are never created. onPause and onResume forward to it only when it is
     * non-null.
     */
    private InstallProgressView splashView;
    /**
     * Weighted area that holds the download widgets. checkPermissions makes it INVISIBLE while
     * storage permission is pending, and initData makes it VISIBLE again.
     */
    private LinearLayout contentLayout;
    /**
     * Row or column holding the two buttons. In landscape, setButtonWidths resizes it between
     * one-button and two-button widths.
     */
    private LinearLayout buttonLayout;
    /**
     * This field and the text views, buttons and hint below are assigned only on the incomplete
     * branch of the layout builders. updateProgress and DownloadReceiver use them without null
     * checks.
     */
    private CircleProgressBar progressBar;
    private TextView sizeText;
    private TextView percentText;
    private TextView statusText;
    private ButtonView continueButton;
    private ButtonView retryButton;
    private TextView retryHintText;
    /**
     * Read from GameInfoStore in onCreate. When it is null, onCreate finishes before anything else
     * runs, so later code can use it freely. Its obbList and obbPath feed every size and
     * completeness check.
     */
    private GameObbInfo gameInfo;

    /**
     * Both receivers stay null until registerReceivers runs; finish unregisters them and sets them
     * back to null.
     */
    private PackageReceiver packageReceiver;
    private DownloadReceiver downloadReceiver;

    private boolean loaded = false;
    private boolean needsInit = true;
    /**
     * Becomes true only on an "action_down_load_ing" broadcast. updateProgress and the other
     * broadcast branches reset it. The continue handler reads it at click time to choose between
     * pause and start.
     */
    private boolean downloading = false;

    /**
     * Created in onCreate after the layout is built and before checkPermissions, which needs it to
     * request permissions.
     */
    private PermissionUtil permissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the helper so the callback given in requestPermissions (request code
        // 2000) runs. The null check covers a result arriving when onCreate finished early and
        // never created the helper.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the portrait screen. A RelativeLayout root holds a vertical column with the icon, the
     * title and a weighted content area. Either an InstallProgressView is attached to the root, or
     * the download widgets are added in order: status, bar, sizes, buttons, hint.
     */
    private void buildPortraitLayout(Context context) {
        RelativeLayout.LayoutParams layoutParams;

        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundResource(android.R.color.white);

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        root.addView(containerLayout, layoutParams);

        addAppIcon(context, containerLayout);

        addTitleText(context, containerLayout);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 makes the content area take all vertical space left below
        // the icon and title.
        containerLayout.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        // Only one of the two branches runs, so splashView and the download widgets never both
        // exist.
        if (GameObbUtils.isAllComplete(gameInfo.obbList, gameInfo.obbPath)) {
            splashView = InstallProgressView.attach(context, root);
        } else {
            addStatusText(context, contentLayout);
            addProgressBar(context, contentLayout);
            addSizeTexts(context, contentLayout);
            // The buttons must come after the status, bar and size views. addPortraitButtons ends
            // by calling applyButtonLayout, which reads the button fields assigned inside it.
            addPortraitButtons(context, contentLayout);
            addRetryHint(context, contentLayout);
        }

        setContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Same as buildPortraitLayout apart from the landscape button row, so changes to one builder
     * usually belong in both.
     */
    private void buildLandscapeLayout(Context context) {
        RelativeLayout.LayoutParams layoutParams;

        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundResource(android.R.color.white);

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        root.addView(containerLayout, layoutParams);

        addAppIcon(context, containerLayout);

        addTitleText(context, containerLayout);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        if (GameObbUtils.isAllComplete(gameInfo.obbList, gameInfo.obbPath)) {
            splashView = InstallProgressView.attach(context, root);
        } else {
            addStatusText(context, contentLayout);
            addProgressBar(context, contentLayout);
            addSizeTexts(context, contentLayout);
            addLandscapeButtons(context, contentLayout);
            addRetryHint(context, contentLayout);
        }

        setContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds the app's own launcher icon, 80dp square and centred. Any exception is reported, and
     * the icon view is then never added to the parent.
     */
    private void addAppIcon(Context context, ViewGroup parent) {
        ImageView iconView = new ImageView(context);
        Drawable applicationIcon = null;

        try {
            applicationIcon = context.getApplicationContext().getPackageManager().getApplicationIcon(context.getApplicationContext().getPackageName());

            // Adaptive icons are rendered into a bitmap first
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !(applicationIcon instanceof BitmapDrawable)) {
                if (applicationIcon instanceof AdaptiveIconDrawable) {
                    Bitmap bitmap = Bitmap.createBitmap(applicationIcon.getIntrinsicWidth(), applicationIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // The bounds cover the whole canvas so that draw fills the new bitmap.
                    applicationIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    applicationIcon.draw(canvas);
                    applicationIcon = new BitmapDrawable(getResources(), bitmap);
                } else {
                    applicationIcon = null;
                }
            } else {
                // Below API 26, a non-bitmap icon makes this cast throw ClassCastException, which
                // the catch reports, and the icon is not added.
                applicationIcon = (BitmapDrawable) applicationIcon;
            }

            int width = DensityUtil.dp2px(context, 80);
            int height = DensityUtil.dp2px(context, 80);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(width, height);
            iconParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // getRequestedOrientation returns the orientation the activity asked for, not the
            // device's current rotation. Only the exact SCREEN_ORIENTATION_LANDSCAPE value gets
            // the smaller 32dp top margin; every other value gets 96dp.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                iconParams.topMargin = DensityUtil.dp2px(context, 32);
            } else {
                iconParams.topMargin = DensityUtil.dp2px(context, 96);
            }
            parent.addView(iconView, iconParams);
            iconView.setImageDrawable(applicationIcon);

        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Bold 17sp game name with a 9dp top margin. In portrait it is fixed at 276dp wide, so long
     * names wrap; in landscape it wraps its content.
     */
    private void addTitleText(Context context, ViewGroup parent) {
        TextView textView = new TextView(context);
        TextPaint textPaint = textView.getPaint();
        textPaint.setFakeBoldText(true);
        textView.setTextSize(17);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        int width = DensityUtil.dp2px(context, 276);
        LinearLayout.LayoutParams titleParams;
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            titleParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        titleParams.gravity = Gravity.CENTER;
        titleParams.topMargin = DensityUtil.dp2px(this, 9);
        parent.addView(textView, titleParams);
        textView.setText(gameInfo.gameName);
    }

    /**
     * Status line used by updateProgress and DownloadReceiver, reached through statusText.
     */
    private void addStatusText(Context context, ViewGroup parent) {
        TextView textView;
        LinearLayout.LayoutParams statusParams;

        textView = new TextView(context);
        textView.setTextSize(15);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        int width = DensityUtil.dp2px(context, 276);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            statusParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // In portrait, exactly two lines are reserved, so a one-line or two-line message keeps
            // the widgets below in place.
            textView.setLines(2);
            statusParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        statusParams.gravity = Gravity.CENTER;
        statusParams.topMargin = DensityUtil.dp2px(this, 20);
        parent.addView(textView, statusParams);
        statusText = textView;
    }

    /**
     * Progress bar 276 by 11dp, starting at 0. Callers pass a whole percentage from 0 to 100.
     */
    private void addProgressBar(Context context, ViewGroup parent) {
        progressBar = new CircleProgressBar(context);
        progressBar.setProgress(0);
        int width = DensityUtil.dp2px(this, 276);
        int height = DensityUtil.dp2px(this, 11);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(width, height);
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressParams.topMargin = DensityUtil.dp2px(context, 29);

        parent.addView(progressBar, progressParams);
    }

    /**
     * Row 276dp wide that holds two equal-weight labels: downloaded/total sizes on the left and
     * the percentage on the right.
     */
    private void addSizeTexts(Context context, ViewGroup parent) {
        int width = DensityUtil.dp2px(this, 276);
        LinearLayout sizeLayout = new LinearLayout(context);
        sizeLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        sizeParams.topMargin = DensityUtil.dp2px(this, 9);
        sizeParams.gravity = Gravity.CENTER_HORIZONTAL;

        parent.addView(sizeLayout, sizeParams);

        TextView sizeLabel = new TextView(context);
        sizeLabel.setTextSize(15);
        sizeLabel.setTextColor(Color.parseColor("#5297F7"));
        sizeLabel.setGravity(Gravity.TOP | Gravity.LEFT);
        // Both labels use weight 1.0 with wrap width, so they share the row's spare space equally
        // and sit at opposite ends.
        LinearLayout.LayoutParams sizeLabelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        sizeLabelParams.gravity = Gravity.LEFT;
        sizeLayout.addView(sizeLabel, sizeLabelParams);
        sizeText = sizeLabel;

        TextView percentLabel = new TextView(context);
        percentLabel.setTextSize(15);
        percentLabel.setTextColor(Color.parseColor("#5297F7"));
        percentLabel.setGravity(Gravity.TOP | Gravity.RIGHT);
        LinearLayout.LayoutParams percentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        percentParams.gravity = Gravity.RIGHT;
        sizeLayout.addView(percentLabel, percentParams);
        percentText = percentLabel;
    }

    /**
     * Portrait buttons are stacked in a 276dp column with a 41dp top margin. The filled continue
     * button sits on top, and the outlined retry button sits 24dp below it, hidden at first.
     */
    private void addPortraitButtons(Context context, ViewGroup parent) {
        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        int width = DensityUtil.dp2px(this, 276);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = DensityUtil.dp2px(context, 41);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        parent.addView(buttonLayout, buttonParams);

        ButtonView continueBtn = new ButtonView(context);
        continueBtn.setTextSize(15);
        continueBtn.setTextColor(Color.parseColor("#FFFFFF"));
        continueBtn.setGravity(Gravity.CENTER);
        continueBtn.setTextColorPressed(Color.parseColor("#FFFFFF"));
        continueBtn.setFillet(true);
        continueBtn.setRadius(DensityUtil.dp2px(context, 21.0f));
        continueBtn.setBackColor(Color.parseColor("#5297F7"));
        continueBtn.setBackColorSelected(Color.parseColor("#4680d2"));
        continueBtn.setStroke(DensityUtil.dp2px(context, 1.0f), Color.parseColor("#5297F7"));
        int continueHeight = DensityUtil.dp2px(this, 42);
        LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(width, continueHeight);
        buttonLayout.addView(continueBtn, continueParams);
        continueButton = continueBtn;
        continueButton.setText("继续");
        continueButton.setVisibility(View.VISIBLE);
        // The label switches between continue and pause in DownloadReceiver, but the action comes
        // from the downloading flag read at click time.
        continueButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick() {
                if (downloading) {
                    pauseDownload();
                } else {
                    startDownload();
                }
            }
        });

        ButtonView retryBtn = new ButtonView(context);
        retryBtn.setTextSize(15);
        retryBtn.setTextColor(Color.parseColor("#5297F7"));
        retryBtn.setGravity(Gravity.CENTER);
        retryBtn.setTextColorPressed(Color.parseColor("#5297F7"));
        retryBtn.setFillet(true);
        retryBtn.setRadius(DensityUtil.dp2px(context, 21.0f));
        retryBtn.setBackColor(Color.parseColor("#FFFFFF"));
        retryBtn.setBackColorSelected(Color.parseColor("#e5e5e5"));
        retryBtn.setStroke(DensityUtil.dp2px(context, 1.0f), Color.parseColor("#5297F7"));
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(width, continueHeight);
        retryParams.topMargin = DensityUtil.dp2px(this, 24.0f);
        buttonLayout.addView(retryBtn, retryParams);
        retryButton = retryBtn;
        retryButton.setText("重试");
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick() {
                retryDownload();
            }
        });

        // In portrait this reaches the empty applyPortraitButtons, so nothing changes here.
        applyButtonLayout(false);
    }

    /**
     * Landscape buttons sit in a 373 by 42dp horizontal row. Retry is added first so it sits on
     * the left, and continue goes on the right with a 27dp left margin. The widths add up as 173 +
     * 27 + 173 = 373dp.
     */
    private void addLandscapeButtons(Context context, ViewGroup parent) {
        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        int buttonWidth = DensityUtil.dp2px(this, 373);
        int buttonHeight = DensityUtil.dp2px(this, 42);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        buttonParams.topMargin = DensityUtil.dp2px(context, 20);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        parent.addView(buttonLayout, buttonParams);

        ButtonView retryBtn = new ButtonView(context);
        retryBtn.setTextSize(17);
        retryBtn.setTextColor(Color.parseColor("#5297F7"));
        retryBtn.setGravity(Gravity.CENTER);
        retryBtn.setTextColorPressed(Color.parseColor("#5297F7"));
        retryBtn.setFillet(true);
        retryBtn.setRadius(DensityUtil.dp2px(context, 21.0f));
        retryBtn.setBackColor(Color.parseColor("#FFFFFF"));
        retryBtn.setBackColorSelected(Color.parseColor("#e5e5e5"));
        retryBtn.setStroke(DensityUtil.dp2px(context, 1.0f), Color.parseColor("#5297F7"));
        // MATCH_PARENT height fills the 42dp row.
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 173), ViewGroup.LayoutParams.MATCH_PARENT);
        retryParams.gravity = Gravity.CENTER;
        buttonLayout.addView(retryBtn, retryParams);
        retryButton = retryBtn;
        retryButton.setText("重试");
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick() {
                retryDownload();
            }
        });

        ButtonView continueBtn = new ButtonView(context);
        continueBtn.setTextSize(17);
        continueBtn.setTextColor(Color.parseColor("#FFFFFF"));
        continueBtn.setGravity(Gravity.CENTER);
        continueBtn.setTextColorPressed(Color.parseColor("#FFFFFF"));
        continueBtn.setFillet(true);
        continueBtn.setRadius(DensityUtil.dp2px(context, 21.0f));
        continueBtn.setBackColor(Color.parseColor("#5297F7"));
        continueBtn.setBackColorSelected(Color.parseColor("#4680d2"));
        continueBtn.setStroke(DensityUtil.dp2px(context, 1.0f), Color.parseColor("#5297F7"));
        LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 173), ViewGroup.LayoutParams.MATCH_PARENT);
        continueParams.leftMargin = DensityUtil.dp2px(this, 27.0f);
        buttonLayout.addView(continueBtn, continueParams);
        continueButton = continueBtn;
        continueButton.setText("继续");
        continueButton.setVisibility(View.VISIBLE);
        continueButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick() {
                if (downloading) {
                    pauseDownload();
                } else {
                    startDownload();
                }
            }
        });

        // Narrows the row straight away to the one-button form (276dp, retry width 0), since retry
        // starts hidden.
        applyButtonLayout(false);
    }

    /**
     * Hint under the buttons with a 15dp top margin in landscape and 22dp in portrait. It starts
     * GONE, and only the "action_down_load_fail_more" broadcast shows it.
     */
    private void addRetryHint(Context context, ViewGroup parent) {
        TextView hintView = new TextView(context);
        hintView.setTextSize(13);
        hintView.setTextColor(Color.parseColor("#5297F7"));
        hintView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            hintParams.topMargin = DensityUtil.dp2px(context, 15);
        } else {
            hintParams.topMargin = DensityUtil.dp2px(context, 22);
        }
        hintParams.gravity = Gravity.CENTER_HORIZONTAL;
        parent.addView(hintView, hintParams);
        retryHintText = hintView;
        retryHintText.setText("若多次下载失败，请重试（重新下载）~");
        retryHintText.setVisibility(View.GONE);
    }

    /**
     * Picks the landscape width logic or the portrait no-op from the requested orientation. Pass
     * true when the retry button is about to be shown.
     */
    private void applyButtonLayout(boolean isDownloadFail) {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setButtonWidths(isDownloadFail);
        } else {
            applyPortraitButtons(isDownloadFail);
        }
    }

    /**
     * With true, the row is 373dp and both buttons are 173dp, with continue offset 27dp. With
     * false, the row and continue are 276dp with no margin and retry gets width 0, so it takes no
     * space. The casts hold because both buttons and the row were added to LinearLayouts.
     */
    private void setButtonWidths(boolean hasRetryButton) {
        LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
        LinearLayout.LayoutParams continueParams = (LinearLayout.LayoutParams) continueButton.getLayoutParams();
        LinearLayout.LayoutParams retryParams = (LinearLayout.LayoutParams) retryButton.getLayoutParams();
        if (hasRetryButton) {
            parentParams.width = DensityUtil.dp2px(this, 373);
            buttonLayout.setLayoutParams(parentParams);
            retryParams.width = DensityUtil.dp2px(this, 173);
            retryButton.setLayoutParams(retryParams);
            continueParams.width = DensityUtil.dp2px(this, 173);
            continueParams.leftMargin = DensityUtil.dp2px(this, 27.0f);
            continueButton.setLayoutParams(continueParams);
        } else {
            parentParams.width = DensityUtil.dp2px(this, 276);
            buttonLayout.setLayoutParams(parentParams);
            continueParams.width = DensityUtil.dp2px(this, 276);
            continueParams.leftMargin = 0;
            continueButton.setLayoutParams(continueParams);
            retryParams.width = 0;
            retryButton.setLayoutParams(retryParams);
        }
    }

    /**
     * The argument is ignored; callers change visibility themselves after calling
     * applyButtonLayout.
     */
    private void applyPortraitButtons(boolean hasRetryButton) {
        // Portrait buttons are already vertical, no need to adjust widths
    }

    /**
     * Uses integer division, so the result is truncated rather than rounded. For example, 1023
     * gives "1023B", 1536 gives "1K", and 2,040,109,465 gives "1945M". Anything of 1 MiB or more
     * stays in M with no decimals.
     */
    public static String formatSize(long bytes) {
        if (bytes >= 0L && bytes < 1024L) {
            return String.format("%sB", bytes);
        } else if (bytes >= 1024L && bytes < 1048576L) {
            return String.format("%sK", bytes / 1024L);
        }
        return String.format("%sM", bytes / 1024L / 1024L);
    }

    /**
     * Calls setVisibility only when the value actually changes, and ignores a null view.
     */
    private static void setVisibilityIfChanged(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Without a network it shows a long toast and returns without contacting the service.
     * Otherwise confirmDownload may ask first on mobile data, and on confirmation
     * DownloadObbService receives ACTION_DOWN with the game info as an extra.
     */
    private void startDownload() {
        if (!NetworkUtil.isAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络试试~", Toast.LENGTH_LONG).show();
            return;
        }

        confirmDownload(new Runnable() {
            @Override
            public void run() {
                Logger.log(logTag, "startDownload");
                Intent service = new Intent(WelcomeActivity.this, DownloadObbService.class);
                service.putExtra("ACTION", "ACTION_DOWN");
                service.putExtra("ACTION_DOWN", "nba");
                service.putExtra("GAME_OBB_INFO", gameInfo);
                startService(service);
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Works like startDownload but sends ACTION_RETRY with a short toast. Passing null for cancel
     * means the dialog's negative button does nothing.
     */
    private void retryDownload() {
        if (!NetworkUtil.isAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络试试~", Toast.LENGTH_SHORT).show();
            return;
        }

        confirmDownload(new Runnable() {
            @Override
            public void run() {
                Intent service = new Intent(WelcomeActivity.this, DownloadObbService.class);
                service.putExtra("ACTION", "ACTION_RETRY");
                service.putExtra("GAME_OBB_INFO", gameInfo);
                startService(service);
            }
        }, null);
    }

    /**
     * Sends ACTION_PAUSE straight away, with no network or mobile-data check, since pausing uses
     * no data.
     */
    private void pauseDownload() {
        Intent service = new Intent(this, DownloadObbService.class);
        service.putExtra("ACTION", "ACTION_PAUSE");
        service.putExtra("GAME_OBB_INFO", gameInfo);
        startService(service);
    }

    /**
     * On a mobile connection it shows a dialog whose buttons run onConfirm or onCancel, each only
     * when non-null. On any other connection onConfirm runs at once, and when onConfirm is null
     * nothing happens.
     */
    private void confirmDownload(final Runnable onConfirm, final Runnable onCancel) {
        if (NetworkUtil.isMobile(getApplicationContext())) {
            new DialogUtil.Builder(this).setTitle("提示").setMessage("您当前使用数据流量，请注意流量消耗，建议使用wifi下载～").setNegativeText("取消").setPositiveText("确定").setNegativeTextColor(Color.parseColor("#999999")).setPositiveTextColor(Color.parseColor("#FFD33D3E")).setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                }
            }).setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onConfirm != null) {
                        onConfirm.run();
                    }
                }
            }).create().show();
        } else if (onConfirm != null) {
            onConfirm.run();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes through the overridden finish, so back also stops the service and may open the
        // game; it never just moves the task to the background.
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // init must run before getGameInfo reads the store.
        GameInfoStore.init(getApplicationContext());
        gameInfo = GameInfoStore.getGameInfo();
        if (gameInfo == null) {
            // finish checks for a null gameInfo, so this early exit is fine and only ends the
            // activity.
            finish();
            return;
        }

        AppTracker.getInstance().init(this);

        // When storage access is already granted, stored progress is loaded first. If every file
        // is then complete, finish opens the game before any layout is built.
        if (PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            GameInfoStore.loadFromStorage(getApplicationContext());
            if (GameObbUtils.isAllComplete(this.gameInfo.obbList, this.gameInfo.obbPath)) {
                finish();
                return;
            }
        }

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            buildLandscapeLayout(this);
        } else {
            buildPortraitLayout(this);
        }

        // The helper must exist before checkPermissions, because requestPermissions calls it.
        permissionHelper = new PermissionUtil();
        checkPermissions();
    }

    /**
     * If both storage permissions are held, it loads stored data and calls initData. Otherwise it
     * hides the content and requests them, and the callback in requestPermissions carries on from
     * there.
     */
    private void checkPermissions() {
        if (PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            Logger.log(logTag, "checkPermissions initData initData");
            AppTracker.getInstance().log("checkPermissions initData initData");
            GameInfoStore.loadFromStorage(getApplicationContext());
            initData();
        } else {
            // Content stays hidden until storage permissions are granted
            contentLayout.setVisibility(View.INVISIBLE);
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, false);
        }
    }

    /**
     * Requests the permissions with request code 2000. onSuccess loads stored data and calls
     * initData. onFail checks the real grant state again and continues the same way if both are
     * held; otherwise it finishes, and with incomplete files no game is opened.
     */
    private void requestPermissions(String[] permissions, final boolean isReboot) {
        permissionHelper.requestPermissions(this, permissions, 2000, new PermissionUtil.Callback() {
            @Override
            public void onSuccess(int requestCode) {
                Logger.log(logTag, "requestPermission onSuccess initData");
                AppTracker.getInstance().log("requestPermission onSuccess initData");
                GameInfoStore.loadFromStorage(getApplicationContext());
                initData();
            }

            @Override
            public void onFail(int requestCode) {
                if (PermissionUtil.hasPermissions(WelcomeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    Logger.log(logTag, "requestPermission onSuccess onFail");
                    AppTracker.getInstance().log("requestPermission onSuccess onFail");
                    GameInfoStore.loadFromStorage(getApplicationContext());
                    initData();
                    return;
                }
                finish();
            }
        });
    }

    /**
     * Runs once storage access is granted. It shows the content, starts the SDKs and registers the
     * receivers before starting the service, so broadcasts sent after that start can reach
     * DownloadReceiver.
     */
    private void initData() {
        contentLayout.setVisibility(View.VISIBLE);
        SdkInitializer.init(getApplication());
        ToolInitializer.init(getApplication());
        AnalyticsInitializer.getInstance().init(getApplication());
        registerReceivers();
        startService(new Intent(this, DownloadObbService.class));
        // Oversized files are deleted before the completeness check, so the check sees what is
        // left on disk.
        GameObbUtils.deleteOversizedFiles(gameInfo.obbList, gameInfo.obbPath);
        // When files are still missing, the saved state is set to false, the bar shows what is on
        // disk, and a download is requested. When everything is complete, finish opens the game.
        if (!GameObbUtils.isAllComplete(gameInfo.obbList, gameInfo.obbPath)) {
            DownloadPreferences.saveDownloadState(this, false);
            updateProgress();
            startDownload();
            needsInit = false;
            return;
        }
        finish();
    }

    /**
     * Shows progress measured from files on disk and puts the screen in its idle state with a
     * single continue button. For example, 300 MiB of 1200 MiB gives "25.00%", "300M/1200M" and
     * bar value 25.
     */
    private void updateProgress() {
        long downloadedSize = GameObbUtils.downloadedSize(gameInfo.obbList, gameInfo.obbPath);
        long totalSize = GameObbUtils.totalSize(gameInfo.obbList);
        // Both the text and the bar use downloaded * 100 / total in float, and the bar value
        // truncates to a whole number.
        String progressPercent = String.format("%.2f%%", (downloadedSize * 100.0f) / totalSize);
        String downloadedSizeStr = String.format("%s/%s", formatSize(downloadedSize), formatSize(totalSize));
        int currentProgress = (int) ((downloadedSize * 100.0f) / totalSize);
        progressBar.setProgress(currentProgress);
        sizeText.setText(downloadedSizeStr);
        percentText.setText(progressPercent);
        statusText.setText("数据包下载失败，请点击继续下载~");
        downloading = false;
        // The layout is chosen from the retry button's visibility on entry, before the lines below
        // set it to GONE.
        if (retryButton.getVisibility() == View.GONE) {
            applyButtonLayout(false);
        } else {
            applyButtonLayout(true);
        }
        setVisibilityIfChanged(continueButton, View.VISIBLE);
        setVisibilityIfChanged(retryButton, View.GONE);
        setVisibilityIfChanged(retryHintText, View.GONE);
        continueButton.setText("继续");
    }

    /**
     * Package broadcasts carry package: URIs, so the "package" data scheme is needed for them to
     * match the filter. The download filter lists every action the service sends that
     * DownloadReceiver handles, including the unzip actions, which only get the shared progress
     * update.
     */
    public void registerReceivers() {
        packageReceiver = new PackageReceiver();
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);

        downloadReceiver = new DownloadReceiver();
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("action_down_load_ing");
        downloadFilter.addAction("action_down_load_fail");
        downloadFilter.addAction("action_down_load_fail_more");
        downloadFilter.addAction("action_down_load_success");
        downloadFilter.addAction("action_down_load_pause");
        downloadFilter.addAction("action_down_load_retry");
        downloadFilter.addAction("ACTION_UNZIP_ING");
        downloadFilter.addAction("ACTION_UNZIP_FAIL");
        downloadFilter.addAction("ACTION_UNZIP_SUCCESS");
        downloadFilter.addAction("ACTION_STORAGE_NOT_ENOUGH");
        downloadFilter.addAction("ACTION_NET_UNAVAILABLE");
        downloadFilter.addAction("ACTION_DONE");
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, downloadFilter);
        }
    }

    @Override
    public void finish() {
        Logger.log(logTag, "WelcomeActivity finish");
        // The service is stopped on every finish, whether or not the download ended.
        stopService(new Intent(this, DownloadObbService.class));
        // The game is opened only when every file is complete. Its class name is read from
        // GameInfoStore again, and it starts in a new task.
        if (this.gameInfo != null && GameObbUtils.isAllComplete(this.gameInfo.obbList, this.gameInfo.obbPath)) {
            try {
                Intent intent = new Intent();
                intent.setClassName(this, GameInfoStore.getGameInfo().launchActivity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
        // Unregistering here and setting the fields to null means later broadcasts no longer reach
        // this screen once it is finishing.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(this.logTag, "WelcomeActivity onDestroy");
        // The catch absorbs the exception from unregistering receivers that finish already
        // removed, or that were never registered.
        try {
            unregisterReceiver(this.packageReceiver);
            unregisterReceiver(this.downloadReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The splash view only exists when the files were complete as the layout was built.
        if (splashView != null) {
            splashView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (splashView != null) {
            splashView.resume();
        }
    }

    /**
     * Closes the screen through finish when ACTION_PACKAGE_ADDED arrives for one fixed package
     * name, compared without case. Removals and other package actions are ignored. An intent
     * without data throws, and the catch reports it.
     */
    public class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                String marketPackageName = intent.getData().getSchemeSpecificPart();
                if (!Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    if (Intent.ACTION_PACKAGE_ADDED.equals(action) && marketPackageName.equalsIgnoreCase("com.lion.market")) {
                        finish();
                    }
                }
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
    }

    /**
     * Every broadcast first refreshes the bar, sizes and percentage from the extras
     * "action_down_load_progress" (default 0) and "action_down_load_total" (default 100). The
     * action then picks the status text and button state. For example, 52,428,800 of 209,715,200
     * shows "25.00%", "50M/200M" and bar value 25.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        private long lastProgress = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(logTag, "DownloadReceiver action:" + action);
            long currentProgress = intent.getLongExtra("action_down_load_progress", 0);
            long totalTraffic = intent.getLongExtra("action_down_load_total", 100);
            Logger.log(logTag, "DownloadReceiver progress:" + currentProgress, "total:" + totalTraffic);
            AppTracker.getInstance().log("DownloadReceiver progress:" + currentProgress, "total:" + totalTraffic);
            String progressPercent = String.format("%.2f%%", (currentProgress * 100.0f) / totalTraffic);
            String downloadedSizeStr = String.format("%s/%s", formatSize(currentProgress), formatSize(totalTraffic));
            Logger.log(logTag, "DownloadReceiver downloading:" + progressPercent);
            AppTracker.getInstance().log("DownloadReceiver downloading:" + progressPercent);
            int barProgress = (int) ((currentProgress * 100.0f) / totalTraffic);
            progressBar.setProgress(barProgress);
            sizeText.setText(downloadedSizeStr);
            percentText.setText(progressPercent);
            if ("action_down_load_ing".equalsIgnoreCase(action)) {
                statusText.setText("数据包下载中，请保证网络畅通~下载过程中请勿关闭游戏~");
                AppTracker.getInstance().log("数据包下载中，请保证网络畅通~下载过程中请勿关闭游戏~");
                // The flag and layout change only on the switch into downloading; repeated
                // progress broadcasts just refresh the widgets.
                if (!downloading) {
                    downloading = true;
                    applyButtonLayout(false);
                }
                setVisibilityIfChanged(continueButton, View.VISIBLE);
                setVisibilityIfChanged(retryButton, View.GONE);
                setVisibilityIfChanged(retryHintText, View.GONE);
                continueButton.setText("暂停");
            } else if ("action_down_load_success".equalsIgnoreCase(action)) {
                statusText.setText("数据包下载成功~");
                AppTracker.getInstance().log("数据包下载成功~");
                downloading = false;
                setVisibilityIfChanged(continueButton, View.GONE);
                setVisibilityIfChanged(retryButton, View.GONE);
                setVisibilityIfChanged(retryHintText, View.GONE);
            } else if ("action_down_load_fail".equalsIgnoreCase(action) || "ACTION_NET_UNAVAILABLE".equalsIgnoreCase(action)) {
                statusText.setText("数据包下载失败，请点击继续下载~");
                AppTracker.getInstance().log("数据包下载失败，请点击继续下载~");
                downloading = false;
                applyButtonLayout(false);
                setVisibilityIfChanged(continueButton, View.VISIBLE);
                setVisibilityIfChanged(retryButton, View.GONE);
                setVisibilityIfChanged(retryHintText, View.GONE);
                continueButton.setText("继续");
                if ("ACTION_NET_UNAVAILABLE".equalsIgnoreCase(action)) {
                    Toast.makeText(context, "网络连接失败，请检查网络试试~", Toast.LENGTH_LONG).show();
                }
            } else if ("action_down_load_fail_more".equalsIgnoreCase(action)) {
                statusText.setText("数据包下载失败，请点击继续下载~");
                AppTracker.getInstance().log("数据包下载失败，请点击继续下载~");
                downloading = false;
                applyButtonLayout(true);
                setVisibilityIfChanged(continueButton, View.VISIBLE);
                setVisibilityIfChanged(retryButton, View.VISIBLE);
                setVisibilityIfChanged(retryHintText, View.VISIBLE);
                continueButton.setText("继续");
            } else if ("ACTION_DONE".equalsIgnoreCase(action)) {
                downloading = false;
                progressBar.setProgress(100);
                DownloadPreferences.saveDownloadState(WelcomeActivity.this, true);
                needsInit = true;
                finish();
            } else if ("action_down_load_pause".equalsIgnoreCase(action)) {
                statusText.setText("数据包下载暂停中，请点击继续下载~");
                AppTracker.getInstance().log("数据包下载暂停中，请点击继续下载~");
                downloading = false;
                continueButton.setText("继续");
                applyButtonLayout(false);
                setVisibilityIfChanged(continueButton, View.VISIBLE);
                setVisibilityIfChanged(retryButton, View.GONE);
                setVisibilityIfChanged(retryHintText, View.GONE);
            } else if ("action_down_load_retry".equalsIgnoreCase(action)) {
                DownloadPreferences.saveDownloadState(WelcomeActivity.this, false);
            } else if ("ACTION_STORAGE_NOT_ENOUGH".equalsIgnoreCase(action)) {
                // The shortfall is total minus progress. For example, 209,715,200 - 52,428,800 =
                // 157,286,400 bytes, which shows as "150M".
                String storageMessage = String.format("空间不足%s，无法下载数据包，请先清理手机~", formatSize(totalTraffic - currentProgress));
                AppTracker.getInstance().log(storageMessage);
                statusText.setText(storageMessage);
                downloading = false;
                continueButton.setText("继续");
                applyButtonLayout(false);
                setVisibilityIfChanged(continueButton, View.VISIBLE);
                setVisibilityIfChanged(retryButton, View.GONE);
                setVisibilityIfChanged(retryHintText, View.GONE);
            }
        }
    }
}
