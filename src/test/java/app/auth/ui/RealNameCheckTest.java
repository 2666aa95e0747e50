/*
 * Runs the real-name SDK against a stub AuthServer that acts as the HTTP proxy and answers with a
 * fixed clock; each check happens inside Robolectric activities. start initialises the SDK and
 * waits for the stored auth mode to become force_auth, so every test begins after the server's
 * config has been saved. Resuming an activity shows a tip dialog, and its button opens the form.
 * Helpers fill the form and wait for the request's round trip. Tests cover the stored tips, local
 * input checks, adult and minor outcomes, and recovery after a server error.
 */
package app.auth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.auth.config.AuthPrefs;
import cc.lanvario.init.SdkInitializer;
import stubs.AuthServer;
import stubs.AndroidHost;
import testutil.Views;

@RunWith(RobolectricTestRunner.class)
public class RealNameCheckTest {

    private static final String ADULT_ID = "110101199001011234";
    private static final String MINOR_ID = "110101201501011234";
    private static final String WRONG_ID = "110101199013451234";

    private AuthServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        // A Monday morning: outside the hours minors may play.
        server = new AuthServer(Clock.fixed(LocalDateTime.of(2026, 12, 14, 10, 0).atZone(zone).toInstant(), zone));
        server.useAsHttpProxy();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        // The config request runs asynchronously, so reading AuthPrefs before this condition holds
        // could still see values from before the fetch.
        AndroidHost.runUntil(() -> "force_auth".equals(AuthPrefs.getInstance().getGameNeedAuth()));
    }

    @After
    public void stop() {
        server.stop();
    }

    private Dialog resumeActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting up the activity lets the SDK show its dialog on resume; the latest dialog is
        // that tip (checked as RealNameTipDialog below).
        return ShadowDialog.getLatestDialog();
    }

    private RealNameAuthDialog openForm() {
        click(resumeActivity(), "实名认证");
        // The form opened from the tip's button becomes the latest shown dialog.
        return (RealNameAuthDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, String text) {
        Views.withText(dialog.getWindow().getDecorView(), text).performClick();
    }

    private void submit(RealNameAuthDialog form, String name, String id) {
        form.nameInput.setText(name);
        form.idInput.setText(id);
        form.submitButton.performClick();
    }

    private void submitAndWait(RealNameAuthDialog form, String name, String id) {
        // The call count is taken before submitting. The wait needs both a new recorded call and
        // the submit button enabled again, so assertions run only after the response has been
        // handled.
        int calls = server.calls.size();
        submit(form, name, id);
        AndroidHost.runUntil(() -> server.calls.size() > calls && form.submitButton.isEnabled());
    }

    @Test
    public void startAsksServerAndStoresForcedStateAndTips() {
        assertEquals(AuthServer.VISITOR_TIPS, AuthPrefs.getInstance().getVisitorNotice());
        assertEquals(AuthServer.FORBID_TIME_TIPS, AuthPrefs.getInstance().getTeenagerNotice());
        // The first recorded call is the config request; the stub stores each request's fields as
        // a map.
        assertEquals("v4.config.getPackageRealName", server.calls.get(0).get("method"));
        assertEquals("127.0.0.1", server.calls.get(0).get("ip"));
        assertEquals("com.evrivel.ue4", server.calls.get(0).get("packageName"));
    }

    @Test
    public void visitorTipShowsStoredTipAndExitFinishesActivity() {
        Dialog tip = resumeActivity();
        assertTrue(tip instanceof RealNameTipDialog);
        assertTrue(tip.isShowing());
        assertTrue(Views.withText(tip.getWindow().getDecorView(), AuthServer.VISITOR_TIPS) != null);
        click(tip, "退出");
        assertFalse(tip.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void realNameFormChecksInputThenAuthenticates() {
        RealNameAuthDialog form = openForm();
        int calls = server.calls.size();
        submit(form, "", ADULT_ID);
        assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
        submit(form, "张三", "");
        assertEquals("请输入18位真实有效的身份证号", ShadowToast.getTextOfLatestToast());
        // Both failed checks show the same text, so the toast is cleared first; this way the next
        // assertion can only pass on a newly shown toast.
        ShadowToast.reset();
        submit(form, "张三", "11010119900101");
        assertEquals("请输入18位真实有效的身份证号", ShadowToast.getTextOfLatestToast());
        // None of the three invalid inputs reached the server.
        assertEquals(calls, server.calls.size());

        submitAndWait(form, "张三", WRONG_ID);
        assertEquals("身份信息有误，请重新填写", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        // A rejected ID keeps the form open and leaves the stored auth data empty.
        assertEquals("", AuthPrefs.getInstance().getDataAuth());

        submitAndWait(form, "张三", ADULT_ID);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isShowing());
        // After success, every dialog shown so far must be closed, including the tip that sat
        // under the form.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        assertFalse(AuthPrefs.getInstance().getDataAuth().isEmpty());
    }

    @Test
    public void minorOutsideAllowedHoursGetsReminderAndExitFinishes() {
        RealNameAuthDialog form = openForm();
        submit(form, "李四", MINOR_ID);
        // For a minor at this hour the SDK does not close the form. It calls playGame and then
        // shows a ReminderDialog carrying the stored forbidden-time tip.
        AndroidHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ReminderDialog);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(Views.withText(reminder.getWindow().getDecorView(), AuthServer.FORBID_TIME_TIPS) != null);
        assertEquals("v4.config.playGame", server.calls.get(server.calls.size() - 1).get("method"));
        click(reminder, "退出");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorGoesToFailureAndFormStaysUsable() {
        RealNameAuthDialog form = openForm();
        // With failing set, the stub answers with an error. The toast carries that message and the
        // form stays up. Clearing the flag and resubmitting then closes the form, which shows the
        // error left it usable.
        server.failing = true;
        submitAndWait(form, "张三", ADULT_ID);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("server error"));
        assertTrue(form.isShowing());

        server.failing = false;
        submitAndWait(form, "张三", ADULT_ID);
        assertFalse(form.isShowing());
    }
}
