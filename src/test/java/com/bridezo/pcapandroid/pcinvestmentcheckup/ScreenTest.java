package com.bridezo.pcapandroid.pcinvestmentcheckup;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.TextView;

import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.ui.account.AccountsApp;
import com.zalromex.Pcap.host.HostExample;
import com.zalromex.Pcap.server.UserState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the checkup part's tests share: the host example (sign-in and module calls) and a user's
 * actions on the screen the app shows (tap a text, type into the field under a label, pick an
 * option, a menu item, back, a deep link).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class ScreenTest {
    /** The accounts tests' driver (taps, menus, dialogs, following the screens the app opens and closes). */
    protected final AccountsApp ui = new AccountsApp();
    protected final HostExample app = ui.app;

    /** Activities the test opened; torn down afterwards so the next test starts without them. */
    private final List<Activity> opened = new ArrayList<>();
    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity a, Bundle b) { opened.add(a); }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { opened.remove(a); }
    };

    @Before
    public void trackActivities() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
    }

    @After
    public void stopServer() throws Exception {
        // Signed out, as a user leaving, so the app's managers start the next test without this session.
        if (app.module != null) app.module.signOut();
        app.waitForLoading();
        Instrumentation instrumentation = new Instrumentation();
        for (Activity a : new ArrayList<>(opened)) {
            try {
                instrumentation.callActivityOnPause(a);
                instrumentation.callActivityOnStop(a);
                instrumentation.callActivityOnDestroy(a);
            } catch (RuntimeException e) {
                // already paused or stopped
            }
        }
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(tracker);
        app.stopServer();
    }

    protected UserState user(String key) {
        return app.server.state().user(key);
    }

    /**
     * Managers keep in static fields the application context of the first test that used them;
     * this test's application holds the live session (csrf), so they get it before signing in.
     */
    private static final String[] CONTEXT_HOLDERS = {"core.manager.AccountManager", "core.manager.TransactionManager",
            "core.manager.MessageManager", "core.manager.QuoteManager", "core.manager.HoldingsManager",
            "core.manager.AccountHistoryManager", "core.manager.GrantManager", "util.ApplicationUtils#applicationContext"};

    protected static void useThisTestsApplication() throws ReflectiveOperationException {
        for (String holder : CONTEXT_HOLDERS) {
            String[] parts = holder.split("#");
            Field f = Class.forName("com.bridezo.pcapandroid." + parts[0]).getField(parts.length > 1 ? parts[1] : "context");
            if (f.get(null) != null) f.set(null, RuntimeEnvironment.getApplication());
        }
    }

    /** Signs the user in and calls the module's start method. */
    protected HostExample.Result start(UserState user, String method) throws Exception {
        useThisTestsApplication();
        app.signIn(user.samlResponse());
        return ui.start(method);
    }

    protected List<String> texts() {
        return app.texts();
    }

    protected boolean shows(String text) {
        return texts().contains(text);
    }

    protected List<View> views() {
        List<View> out = new ArrayList<>();
        collect(app.screen.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the (last) text shown, in a dialog first: its row or button; a screen the app starts is opened. */
    protected void tap(String text) throws Exception {
        ui.tap(text);
    }

    /** Types into the nth text field that follows the label. */
    protected void type(String label, int nth, String value) {
        EditText field = following(label, nth, EditText.class);
        field.requestFocus();
        field.setText(value);
        app.waitForLoading();
    }

    protected void type(String label, String value) {
        type(label, 0, value);
    }

    /** Picks the option in the nth selector that follows the label. */
    protected void select(String label, int nth, String option) {
        AbsSpinner spinner = following(label, nth, AbsSpinner.class);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (String.valueOf(spinner.getAdapter().getItem(i)).equals(option)) {
                spinner.setSelection(i);
                app.waitForLoading();
                return;
            }
        }
        throw new AssertionError("No option " + option + " under " + label);
    }

    private <T extends View> T following(String label, int nth, Class<T> type) {
        boolean seen = false;
        for (View v : views()) {
            if (!seen && v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().equals(label)) {
                seen = true;
            } else if (seen && type.isInstance(v) && nth-- == 0) {
                return type.cast(v);
            }
        }
        throw new AssertionError("No field under \"" + label + "\": " + texts());
    }

    /** The menu item with the id of that name (toolbar or overflow). */
    protected void menu(String idName) throws Exception {
        ui.menu(app.screen.getResources().getIdentifier(idName, "id", app.screen.getPackageName()));
    }

    protected void back() throws Exception {
        app.screen.onBackPressed();
        settle();
    }

    /** A deep link arriving while the screen is shown. */
    protected void open(String url) throws Exception {
        AppNavigationManager.getInstance().broadcastPendingNavigation(app.screen, url);
        settle();
    }

    protected Dialog dialog() {
        return ui.dialog();
    }

    /** The visible clickable views without text of the screen (icon buttons), in layout order. */
    protected List<View> iconButtons() {
        List<View> out = new ArrayList<>();
        for (View v : views()) {
            if (v.hasOnClickListeners() && !(v instanceof TextView) && !(v instanceof ViewGroup)) out.add(v);
        }
        return out;
    }

    /** Lets (real and looper) time pass until the condition holds, as a user waiting; false on timeout. */
    protected boolean waitUntil(java.util.function.BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(100);
        }
        settle();
        return true;
    }

    /** Waits (up to 30 s) for the text to be shown, as a user waiting for the next screen. */
    protected void expect(String text) throws Exception {
        if (!waitUntil(() -> shows(text), 30)) throw new AssertionError("\"" + text + "\" never shown: " + texts());
    }

    protected void settle() throws Exception {
        ui.settle();
    }

    /** Texts containing the part. */
    protected String textContaining(String part) {
        for (String t : texts()) if (t.contains(part)) return t;
        throw new AssertionError("No text with \"" + part + "\": " + texts());
    }
}
