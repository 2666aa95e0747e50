/*
 * Exercises the floating overlay and its cheat menu in Robolectric. LocalSocket is shadowed by
 * RecordingLocalSocket, which collects the bytes sent to the engine in SENT and counts failed
 * writes in FAILED. overlay finds the FloatLayout window view that belongs to a given activity,
 * and openMenu taps its icon. rows and names read menu rows purely by child position, so they
 * depend on the menu's view layout. Tests cover icon placement, dragging and snapping, the stored
 * position that later activities reuse, localised names and collapsing, and toggles that need the
 * market package. They also check the packet format, reconnecting after a lost write, and group
 * panels.
 */
package app.floatwindow.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.cheat.CheatOptions;
import app.core.CoreInitializer;
import app.icons.SocketClient;
import app.icons.StatusBarHelper;
import app.model.CheatEntry;
import cc.lanvario.init.ToolInitializer;
import testutil.RecordingLocalSocket;
import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingLocalSocket.class)
public class CheatMenuTest {

    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // SENT and FAILED are static, so they are cleared here; otherwise bytes or failures from
        // one test would leak into the next.
        RecordingLocalSocket.SENT.reset();
        RecordingLocalSocket.FAILED.set(0);
    }

    private void installMarket() {
        PackageInfo market = new PackageInfo();
        // Installing this package through the shadow package manager is what lets a row click
        // toggle its entry instead of showing the market dialog.
        market.packageName = "com.lion.market";
        shadowOf(app.getPackageManager()).installPackage(market);
    }

    private static FloatLayout overlay(Activity activity) {
        // Idling first lets pending window additions happen before the scan. The loop keeps the
        // last match for the activity.
        shadowOf(Looper.getMainLooper()).idle();
        FloatLayout found = null;
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof FloatLayout && view.getContext() == activity) {
                found = (FloatLayout) view;
            }
        }
        return found;
    }

    private static <T extends View> T child(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static WindowManager.LayoutParams params(FloatLayout layout) {
        return (WindowManager.LayoutParams) layout.getLayoutParams();
    }

    /** Rows of a menu or panel: its scroll view's content. */
    private static LinearLayout rows(ViewGroup menu) {
        // Depends on the menu's structure: child 0 is the header (clicked to collapse, and used as
        // the panel title), and child 1 is a scroll view whose first child holds the rows.
        return (LinearLayout) ((ViewGroup) menu.getChildAt(1)).getChildAt(0);
    }

    private static List<String> names(LinearLayout rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The label of each row is that row's first child, a TextView.
            names.add(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return names;
    }

    private static MenuView openMenu(FloatLayout layout) {
        FloatIcon icon = child(layout, FloatIcon.class);
        // A down and an up at the same point with no move counts as a tap. The drag test below
        // shows that a release after moving opens no menu.
        touch(icon, MotionEvent.ACTION_DOWN, 50, 50);
        touch(icon, MotionEvent.ACTION_UP, 50, 50);
        return child(layout, MenuView.class);
    }

    private static byte[] packet(String key, int type) {
        // Layout: a 4-byte little-endian key length, the key bytes, then a 4-byte little-endian
        // type. For example, ("again", 2) gives 5,0,0,0, a,g,a,i,n, 2,0,0,0, which is 13 bytes.
        // key.length() serves as the byte count, which matches for the ASCII keys used here.
        return ByteBuffer.allocate(8 + key.length()).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(key.length()).put(key.getBytes()).putInt(type).array();
    }

    private static void waitForSent(byte[] expected) {
        // Waits for at least the expected number of bytes and then compares them exactly, so extra
        // bytes also fail. Resetting afterwards makes the next wait start from empty.
        AndroidHost.runUntil(() -> RecordingLocalSocket.SENT.size() >= expected.length);
        assertArrayEquals(expected, RecordingLocalSocket.SENT.toByteArray());
        RecordingLocalSocket.SENT.reset();
    }

    @Test
    public void iconStartsAtRightCenterDragsSnapsAndTapOpensMenu() {
        ToolInitializer.init(app);
        FloatLayout layout = overlay(Robolectric.buildActivity(Activity.class).setup().get());
        int w = app.getResources().getDisplayMetrics().widthPixels;
        int h = app.getResources().getDisplayMetrics().heightPixels;
        int statusBar = StatusBarHelper.getStatusBarHeight();
        // The icon starts at RIGHT_CENTER: x is the full screen width and y is half the height
        // left below the status bar. For example, h=1920 with a 60px status bar gives 930.
        int startY = (h - statusBar) / 2;
        assertEquals(w, params(layout).x);
        assertEquals(startY, params(layout).y);

        FloatIcon icon = child(layout, FloatIcon.class);
        assertEquals(View.VISIBLE, icon.getVisibility());
        touch(icon, MotionEvent.ACTION_DOWN, 200, 200);
        touch(icon, MotionEvent.ACTION_MOVE, 100, 220);
        // The layout moves by the finger's delta. Going from (200,200) to (100,220) is -100 in x
        // and +20 in y, giving w-100 and startY+20.
        assertEquals(w - 100, params(layout).x);
        assertEquals(startY + 20, params(layout).y);
        touch(icon, MotionEvent.ACTION_UP, 100, 220);
        // nearer to the right edge than to the bottom: snaps right
        assertEquals(w - icon.getWidth(), params(layout).x);
        assertEquals(startY + 20, params(layout).y);
        // PositionStore holds the snapped position, and a new activity's overlay starts from it.
        assertArrayEquals(new int[]{w - icon.getWidth(), startY + 20}, PositionStore.getInstance().getPosition());
        assertNull(child(layout, MenuView.class));

        FloatLayout next = overlay(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(w - icon.getWidth(), params(next).x);
        assertEquals(startY + 20, params(next).y);
        // a second drag starts where the first one left the icon
        touch(icon, MotionEvent.ACTION_DOWN, 100, 220);
        // The icon still belongs to the first layout. Moving 10px down from the stored startY+20
        // gives startY+30, so the drag is measured from where the icon now sits.
        touch(icon, MotionEvent.ACTION_MOVE, 100, 230);
        assertEquals(startY + 30, params(layout).y);
        touch(icon, MotionEvent.ACTION_UP, 100, 230);

        MenuView menu = openMenu(layout);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Opening the menu hides the icon until the menu collapses.
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void menuListsEntriesInLocaleLanguageAndCollapses() {
        ToolInitializer.init(app);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        FloatLayout layout = overlay(controller.get());
        MenuView menu = openMenu(layout);
        List<String> english = new ArrayList<>();
        List<String> chinese = new ArrayList<>();
        for (CheatEntry entry : CheatOptions.ALL_OPTIONS) {
            english.add(entry.englishName);
            chinese.add(entry.chineseName);
        }
        // Under the default locale the rows show the English names, in ALL_OPTIONS order.
        assertEquals(english, names(rows(menu)));

        // Clicking the header collapses the menu and brings the icon back. A down far outside the
        // menu, at (5000,5000), collapses it as well.
        menu.getChildAt(0).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, child(layout, FloatIcon.class).getVisibility());
        openMenu(layout);
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5000, 5000, 0));
        assertEquals(View.GONE, menu.getVisibility());

        // the overlay stays through a pause and resume, and goes with the activity
        controller.pause().resume();
        assertEquals(layout, overlay(controller.get()));
        controller.destroy();
        // Destroying the activity detaches the overlay, and no window view is left for it.
        assertNull(layout.getParent());
        assertNull(overlay(controller.get()));

        // Changing the qualifiers to zh-rCN makes the next activity's menu list the Chinese names.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals(chinese, names(rows(openMenu(overlay(Robolectric.buildActivity(Activity.class).setup().get())))));
    }

    @Test
    public void toggleNeedsMarketThenFlipsAndSendsKeyAndState() {
        ToolInitializer.init(app);
        MenuView menu = openMenu(overlay(Robolectric.buildActivity(Activity.class).setup().get()));
        CheatEntry entry = CheatOptions.ALL_OPTIONS[0];
        View row = rows(menu).getChildAt(0);

        // Without the market package, a click only shows an AlertDialog and leaves the entry off.
        // The negative button dismisses it once the looper idles.
        row.performClick();
        AlertDialog market = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(market.isShowing());
        assertFalse(entry.enabled);
        market.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(market.isShowing());

        installMarket();
        row.performClick();
        assertTrue(entry.enabled);
        // Turning the entry on sends its key with type 1; turning it off elsewhere sends type 0.
        waitForSent(packet(entry.key, 1));
        // another activity's menu shows the entry on, and a click turns it off
        View rowElsewhere = rows(openMenu(overlay(Robolectric.buildActivity(Activity.class).setup().get()))).getChildAt(0);
        rowElsewhere.performClick();
        // enabled is read from the shared ALL_OPTIONS entry, so every activity's menu sees the
        // same state.
        assertFalse(entry.enabled);
        waitForSent(packet(entry.key, 0));
    }

    @Test
    public void sendWritesLengthKeyAndTypeLittleEndian() {
        SocketClient.getInstance().init(app);
        SocketClient.getInstance().send("openEngram", 0x01020304);
        // "openEngram" is 10 characters, hence 10,0,0,0. 0x01020304 in little-endian is 4,3,2,1,
        // and the packet is 18 bytes in all.
        waitForSent(new byte[]{10, 0, 0, 0, 'o', 'p', 'e', 'n', 'E', 'n', 'g', 'r', 'a', 'm', 4, 3, 2, 1});

        // the engine closes its end: that write fails, and the next send connects again
        RecordingLocalSocket.closeByPeer();
        SocketClient.getInstance().send("lost", 1);
        // FAILED reaching 1 shows that the "lost" write failed. Only the "again" packet is
        // expected afterwards, so the lost bytes must not be in SENT.
        AndroidHost.runUntil(() -> RecordingLocalSocket.FAILED.get() == 1);
        SystemClock.sleep(100);
        SocketClient.getInstance().send("again", 2);
        waitForSent(packet("again", 2));
    }

    @Test
    public void groupOpensPanelOfChildrenAndActionSendsKey() {
        CheatEntry group = new CheatEntry("group", "分组", 2, "group");
        group.children = Arrays.asList(new CheatEntry("inner", "内部", 0, "inner"), new CheatEntry("boost", "加速", 1, "boost"));
        CheatEntry action = new CheatEntry("launchKey", "启动", 1, "launch");
        // This call builds the menu from this two-entry list instead of ALL_OPTIONS, so row 0 is
        // the group and row 1 the action.
        CoreInitializer.init(app, Arrays.asList(group, action), true, true);
        installMarket();
        FloatLayout layout = overlay(Robolectric.buildActivity(Activity.class).setup().get());
        MenuView menu = openMenu(layout);

        rows(menu).getChildAt(0).performClick();
        // Clicking a group row adds an ItemPanel to the same layout. The panel lists the
        // children's names in order and shows the group's name in child 0.
        ItemPanel panel = child(layout, ItemPanel.class);
        assertNotNull(panel);
        assertEquals(Arrays.asList("inner", "boost"), names(rows(panel)));
        assertEquals("group", ((TextView) panel.getChildAt(0)).getText().toString());
        panel.getChildAt(0).performClick();
        // Clicking the panel title removes the panel again.
        assertNull(child(layout, ItemPanel.class));

        rows(menu).getChildAt(1).performClick();
        AndroidHost.runUntil(() -> RecordingLocalSocket.SENT.size() >= 13);
        byte[] sent = RecordingLocalSocket.SENT.toByteArray();
        // Only 13 bytes are compared: the 4-byte length plus the 9 bytes of "launchKey". The type
        // field that follows is not checked.
        assertArrayEquals(Arrays.copyOf(packet("launchKey", 0), 13), Arrays.copyOf(sent, 13));
    }
}
