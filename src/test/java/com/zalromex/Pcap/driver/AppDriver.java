package com.zalromex.Pcap.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.widget.PCSlider;
import com.bridezo.peacock.chart.PCXYChart;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.host.HostExample;
import com.zalromex.Pcap.server.UserState;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The tests' driver: the host example's steps (sign-in, module calls, waiting for loading, texts,
 * screenshots) on the activity stack a device keeps, and a user's actions on the screen shown (tap,
 * type, pick, menu, back, a link) and reads of it. Tests hold one ({@code a.tap("Save")}) or extend
 * it ({@code tap("Save")}); every action settles before it returns.
 */
public class AppDriver {
    /** The host example; the screens it opens go on this driver's activity stack. */
    public final HostExample app = new HostExample() {
        @Override
        public Result signIn(String samlResponse) {
            startAfresh();
            return super.signIn(samlResponse);
        }

        @Override
        public Activity openStartedScreen() throws Exception {
            return follow();
        }
    };

    /** The screens the app opened, bottom first. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Managers keep in static fields the application context of the first test that used them;
     * this test's application holds the live session (csrf), so they get it before signing in.
     */
    private static final String[] CONTEXT_HOLDERS = {"core.manager.AccountManager", "core.manager.TransactionManager",
            "core.manager.MessageManager", "core.manager.QuoteManager", "core.manager.HoldingsManager",
            "core.manager.AccountHistoryManager", "core.manager.GrantManager", "util.ApplicationUtils#applicationContext"};

    private void startAfresh() {
        closeScreens();
        for (String holder : CONTEXT_HOLDERS) {
            String[] parts = holder.split("#");
            try {
                Field f = Class.forName("com.bridezo.pcapandroid." + parts[0]).getField(parts.length > 1 ? parts[1] : "context");
                if (f.get(null) != null) f.set(null, RuntimeEnvironment.getApplication());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // Sign-in, module calls, sign-out

    /** Signs the data file's main user in. */
    public AppDriver signIn() {
        app.signIn();
        return this;
    }

    /** Calls a module method (its promise, if it takes one, is the returned result) and opens the screens it starts. */
    public HostExample.Result start(String method, Object... args) throws Exception {
        return app.call(method, args);
    }

    /** Signs the user in, then calls the module's start method. */
    public HostExample.Result start(UserState user, String method) throws Exception {
        app.signIn(user.samlResponse());
        return start(method);
    }

    /** Ends the session as the host's sign-out does, closes the screens and stops the server. */
    @After
    public void stop() {
        if (app.module != null) {
            app.module.signOut();
            app.waitForLoading();
        }
        closeScreens();
        app.stopServer();
    }

    private void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).close();
        screens.clear();
    }

    public UserState user() {
        return app.server.state().mainUser();
    }

    public UserState user(String key) {
        return app.server.state().user(key);
    }

    /** The stub server's account of that name (null when there is none). */
    public JsonObject account(String name) {
        return user().accountByName(name);
    }

    // Following the screens

    /** Waits for the server calls, then follows the screens the app opened and closed meanwhile. */
    public void settle() throws Exception {
        app.waitForLoading();
        app.openStartedScreen();
    }

    /**
     * The activity stack a device keeps: a screen the app starts covers the one below (paused, then
     * stopped); a screen that finished uncovers it (restarted, handed the result, resumed).
     */
    private Activity follow() throws Exception {
        for (int i = 0; i < 10; i++) {
            Intent intent = app.startedIntent();
            ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            if (intent != null) {
                if (below != null) below.pause();
                ActivityController<? extends Activity> opened = app.build(intent);
                if (below != null) below.stop();
                screens.add(opened);
                app.screen = opened.get();
            } else if (app.screen.isFinishing() && screens.size() > 1) {
                ActivityController<? extends Activity> done = screens.remove(screens.size() - 1);
                below = screens.get(screens.size() - 1);
                done.pause();
                below.restart();
                shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                below.resume();
                done.stop().destroy();
                app.screen = below.get();
            } else {
                break;
            }
            app.waitForLoading();
        }
        return app.screen;
    }

    /** Lets (looper) time pass, as polling timers need, then settles. */
    public void wait(Duration d) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(d);
        settle();
    }

    /** Lets (real and looper) time pass until the condition holds, as a user waiting, then settles; false on timeout. */
    public boolean waitUntil(BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        settle();
        return true;
    }

    /** Waits (up to 30 s) for the text to be shown, as a user waiting for the next screen. */
    public void expect(String text) throws Exception {
        if (!waitUntil(() -> shows(text), 30)) throw new AssertionError("\"" + text + "\" never shown: " + texts());
    }

    // Reading the screen

    /** The texts of the screen, then of the dialog over it. */
    public List<String> texts() {
        List<String> out = app.texts();
        out.addAll(dialogTexts());
        return out;
    }

    /** The texts of the dialog on screen (none when no dialog shows). */
    public List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        if (dialog() != null) for (TextView t : all(dialog().getWindow().getDecorView(), TextView.class)) {
            if (t.getText().length() > 0) out.add(t.getText().toString());
        }
        return out;
    }

    public boolean shows(String text) {
        return texts().contains(text);
    }

    /** The first text shown that contains the part. */
    public String textContaining(String part) {
        for (String t : texts()) if (t.contains(part)) return t;
        throw new AssertionError("No text with \"" + part + "\": " + texts());
    }

    /** The dialog on screen, or null. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The visible views of a type on the screen, in layout order. */
    public <T> List<T> all(Class<T> type) {
        return all(app.screen.getWindow().getDecorView(), type);
    }

    private static <T> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(v, type, out);
        return out;
    }

    private static <T> void collect(View v, Class<T> type, List<T> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** The visible clickable views without text of the screen (icon buttons), in layout order. */
    public List<View> iconButtons() {
        List<View> out = new ArrayList<>();
        for (View v : all(View.class)) if (v.hasOnClickListeners() && !(v instanceof TextView) && !(v instanceof ViewGroup)) out.add(v);
        return out;
    }

    /** The first visible view of a type on the screen. */
    public <T> T first(Class<T> type) {
        List<T> found = all(type);
        if (found.isEmpty()) throw new AssertionError("No " + type.getSimpleName() + " on " + app.screen.getClass().getSimpleName() + ": " + texts());
        return found.get(0);
    }

    /** The (last) text view showing the text, in the dialog when one shows it, else on the screen. */
    public TextView text(String text) {
        TextView found = null;
        if (dialog() != null) found = last(all(dialog().getWindow().getDecorView(), TextView.class), text);
        if (found == null) found = last(all(TextView.class), text);
        if (found == null) throw new AssertionError("No \"" + text + "\" on " + app.screen.getClass().getSimpleName() + ": " + texts());
        return found;
    }

    private static TextView last(List<TextView> views, String text) {
        TextView found = null;
        for (TextView t : views) if (text.contentEquals(t.getText())) found = t;
        return found;
    }

    /** The nth view of a type after the label, in layout order. */
    private <T extends View> T following(String label, int nth, Class<T> type) {
        boolean seen = false;
        for (View v : all(View.class)) {
            if (!seen && v instanceof TextView && label.contentEquals(((TextView) v).getText())) seen = true;
            else if (seen && type.isInstance(v) && nth-- == 0) return type.cast(v);
        }
        throw new AssertionError("No " + type.getSimpleName() + " under \"" + label + "\": " + texts());
    }

    /** The input of a form field by its label (or its hint). */
    public EditText field(String label) {
        return field(label, 0);
    }

    /**
     * The nth input of a form field by its (last shown) label, or the input with that hint. Labels
     * and inputs pair by position in the nearest part of the form that holds an input (a row of
     * labels over a row of inputs).
     */
    public EditText field(String label, int nth) {
        TextView l = null;
        for (TextView t : all(TextView.class)) {
            CharSequence shown = t instanceof EditText ? ((EditText) t).getHint() : t.getText();
            if (shown != null && label.contentEquals(shown)) l = t;
        }
        if (l == null) throw new AssertionError("No field " + label + " in " + texts());
        if (l instanceof EditText) return (EditText) l;
        View part = l;
        while (all(part, EditText.class).isEmpty()) part = (View) part.getParent();
        List<TextView> labels = new ArrayList<>();
        List<EditText> edits = new ArrayList<>();
        for (TextView t : all(part, TextView.class)) {
            if (t instanceof EditText) edits.add((EditText) t);
            else labels.add(t);
        }
        return edits.get(Math.min(labels.indexOf(l) + nth, edits.size() - 1));
    }

    /** The screen's list. */
    public ListView list() {
        return first(ListView.class);
    }

    /** The items of a list's adapter that are of a type. */
    public static <T> List<T> items(AdapterView<?> list, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (type.isInstance(item)) out.add(type.cast(item));
        }
        return out;
    }

    /** The texts of each row of the screen's list, laid out or not. */
    public List<List<String>> rows() {
        ListView list = list();
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> row = new ArrayList<>();
            for (TextView t : all(list.getAdapter().getView(i, null, list), TextView.class)) {
                if (t.getText().length() > 0) row.add(t.getText().toString());
            }
            out.add(row);
        }
        return out;
    }

    /** The account of that name as the screen's list holds it, or null. */
    public Account listed(String name) {
        for (Account a : items(list(), Account.class)) if (name.equals(a.name)) return a;
        return null;
    }

    /** The names of the accounts the screen's list holds (open and closed). */
    public List<String> listedAccounts() {
        List<String> out = new ArrayList<>();
        for (Account a : items(list(), Account.class)) out.add(a.name);
        return out;
    }

    /** The most points any chart of the screen plots in one series (0 for an empty chart). */
    public int plotted() {
        int most = 0;
        for (PCXYChart chart : all(PCXYChart.class)) {
            for (PCDataSeries series : chart.getDataSeries()) most = Math.max(most, series.getDataPoints().size());
        }
        return most;
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : ((FragmentActivity) app.screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("No " + type.getSimpleName() + " in " + app.screen);
    }

    /** The page at that URL, as a web view loading it gets it. */
    public static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // Acting on the screen

    /** Taps the (last) text shown, in the dialog when one shows it: the row or button it is on. */
    public void tap(String text) throws Exception {
        View v;
        try {
            v = text(text);
        } catch (AssertionError notInSight) {
            // Out of sight: scroll the screen's lists down, as a user would, and look again.
            scrollDown(app.screen.getWindow().getDecorView());
            app.waitForLoading();
            v = text(text);
        }
        tap(v);
    }

    /** Taps a view: the nearest one around it that takes taps, or its row in a list. */
    public void tap(View v) throws Exception {
        View target = v;
        while (!target.isClickable() && !target.hasOnClickListeners() && target.getParent() instanceof View
                && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        if (!target.isClickable() && !target.hasOnClickListeners() && target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
        settle();
    }

    /** Taps the first view of a type on the screen (an icon button). */
    public void tapView(Class<? extends View> type) throws Exception {
        tap(first(type));
    }

    /** Taps the row of a list at that position. */
    public void tapRow(AdapterView<?> list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        settle();
    }

    /** Taps the account row of that name in the screen's list. */
    public void tapAccount(String name) throws Exception {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Account && name.equals(((Account) row).name)) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("No account " + name + " in the list");
    }

    /** Taps the view beside the text (the edit pencil of a value). */
    public void tapIconBeside(String text) throws Exception {
        View t = text(text);
        ViewGroup row = (ViewGroup) t.getParent();
        tap(row.getChildAt(row.indexOfChild(t) + 1));
    }

    /** Ticks the check box of the row that shows the text. */
    public void check(String rowText) throws Exception {
        View v = text(rowText);
        List<CheckBox> boxes = new ArrayList<>();
        while (boxes.isEmpty() && v.getParent() instanceof View) {
            v = (View) v.getParent();
            boxes = all(v, CheckBox.class);
        }
        if (boxes.isEmpty()) throw new AssertionError("No check box by " + rowText);
        tap(boxes.get(0));
    }

    /** A finger's touch (down and up) on a view that acts on touches rather than taps. */
    public void touch(View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle();
    }

    /** Touches the input under the label (selectors that open a list of choices act on touch). */
    public void touchField(String label) throws Exception {
        touch(field(label));
    }

    /** Types into the input under the label (or with that hint). */
    public void type(String label, String text) throws Exception {
        type(label, 0, text);
    }

    /** Types into the nth input of the field by the label. */
    public void type(String label, int nth, String text) throws Exception {
        EditText e = field(label, nth);
        if (!e.isEnabled()) throw new AssertionError(label + " is read-only");
        e.requestFocus();
        e.setText(text);
        settle();
    }

    /** Types into the screen's first input as a keyboard does: touched, typed, ended with the enter key. */
    public void typeAmount(String text) throws Exception {
        EditText e = first(EditText.class);
        touch(e);
        e.setText(text);
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** Picks the option in the selector under the label. */
    public void select(String label, String option) throws Exception {
        select(label, 0, option);
    }

    /** Picks the option in the nth selector after the label. */
    public void select(String label, int nth, String option) throws Exception {
        AbsSpinner spinner = following(label, nth, AbsSpinner.class);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (String.valueOf(spinner.getAdapter().getItem(i)).equals(option)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("No option " + option + " under " + label);
    }

    /** Moves the slider under the label to the value, as a user dragging it. */
    public void slide(String label, float value) throws Exception {
        following(label, 0, PCSlider.class).setValue(value);
        settle();
    }

    /** Chooses the menu item: a toolbar's item as a user taps it, else the screen's options menu item. */
    public void menu(int id) throws Exception {
        Toolbar bar = null;
        for (Toolbar t : all(Toolbar.class)) if (t.getMenu().findItem(id) != null) bar = t;
        if (bar != null) bar.getMenu().performIdentifierAction(id, 0);
        else shadowOf(app.screen).clickMenuItem(id);
        settle();
    }

    /** The menu item with the id of that name. */
    public void menu(String idName) throws Exception {
        menu(app.screen.getResources().getIdentifier(idName, "id", app.screen.getPackageName()));
    }

    /** The positive button of the dialog on screen. */
    public void positive() throws Exception {
        Dialog d = dialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    public void back() throws Exception {
        app.screen.onBackPressed();
        settle();
    }

    /** The controller of the screen shown, to pause and resume it as a covering screen would. */
    public ActivityController<? extends Activity> shown() {
        return screens.get(screens.size() - 1);
    }

    /** A rotation: the system rebuilds the screen shown and the fragments it held. */
    public void rotate() throws Exception {
        app.screen = shown().recreate().get();
        settle();
    }

    /** Follows a link of the app (a message's or takeaway's action, a deep link) from the screen shown. */
    public void open(String link) throws Exception {
        Activity from = app.screen;
        AppNavigationManager.getInstance().broadcastPendingNavigation(app.screen, link);
        for (int i = 0; i < 10 && app.screen == from; i++) settle();
    }

    private static void scrollDown(View v) {
        if (v instanceof AbsListView) {
            ((AbsListView) v).setSelection(((AbsListView) v).getCount() - 1);
        } else if (v instanceof ScrollView) {
            ((ScrollView) v).fullScroll(View.FOCUS_DOWN);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrollDown(((ViewGroup) v).getChildAt(i));
        }
    }
}
