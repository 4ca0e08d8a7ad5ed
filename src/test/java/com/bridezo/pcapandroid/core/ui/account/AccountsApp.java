package com.bridezo.pcapandroid.core.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridezo.pcapandroid.core.model.Account;
import com.google.gson.JsonObject;
import com.facebook.react.bridge.Promise;
import com.zalromex.Pcap.PcapSSOUtilityModule;
import com.zalromex.Pcap.host.HostExample;
import com.zalromex.Pcap.server.UserState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The accounts jobs as a user drives them: the host example's sign-in and module calls, plus
 * taps on rows, buttons, menu items and dialog buttons, typing into a form's fields, and reading
 * the screen and the stub server's state.
 */
public class AccountsApp {
    public final HostExample app = new HostExample();

    /**
     * Managers keep the application context of the first test that used them in a static field;
     * later tests get the current application, whose session (csrf) is the live one.
     */
    private static final String[] MANAGERS = {"AccountManager", "TransactionManager", "MessageManager", "QuoteManager",
            "HoldingsManager", "AccountHistoryManager", "GrantManager"};

    public AccountsApp signIn() {
        for (String name : MANAGERS) {
            try {
                Field f = Class.forName("com.bridezo.pcapandroid.core.manager." + name).getField("context");
                if (f.get(null) != null) f.set(null, RuntimeEnvironment.getApplication());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        app.signIn();
        return this;
    }

    /** Ends the session as the host's sign-out does (the app resets its session state), then stops the server. */
    public void stop() {
        if (app.module != null) {
            app.module.signOut();
            app.waitForLoading();
        }
        app.stopServer();
    }

    public UserState user() {
        return app.server.state().mainUser();
    }

    /** Calls a module method (a promise, if it takes one, is the host's), then opens the screens it starts. */
    public HostExample.Result start(String method, Object... args) throws Exception {
        for (Method m : PcapSSOUtilityModule.class.getMethods()) {
            if (!m.getName().equals(method)) continue;
            HostExample.Result result = new HostExample.Result();
            Class<?>[] types = m.getParameterTypes();
            Object[] all = new Object[types.length];
            System.arraycopy(args, 0, all, 0, Math.min(args.length, types.length));
            if (types.length > 0 && types[types.length - 1] == Promise.class) all[types.length - 1] = result;
            m.invoke(app.module, all);
            settle();
            return result;
        }
        throw new IllegalArgumentException("No module method " + method);
    }

    /**
     * Waits for the server calls, opens the screens the app started meanwhile (the one below
     * pauses, as on a device) and goes back to the screen below when the top one finished.
     */
    public void settle() throws Exception {
        app.waitForLoading();
        for (int i = 0; i < 5; i++) {
            Intent intent = shadowOf(app.screen).getNextStartedActivity();
            if (intent == null) intent = shadowOf(app.host).getNextStartedActivity();
            if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null || intent.getComponent() == null) break;
            if (!screens.isEmpty()) screens.get(screens.size() - 1).pause();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup().visible();
            screens.add(c);
            app.screen = c.get();
            app.waitForLoading();
        }
        while (app.screen.isFinishing() && screens.size() > 1) {
            screens.remove(screens.size() - 1).pause().stop().destroy();
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
            below.resume();
            app.screen = below.get();
            app.waitForLoading();
        }
    }

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Lets time pass (polling timers), then settles. */
    public void wait(Duration d) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(d);
        settle();
    }

    public List<String> texts() {
        List<String> out = app.texts();
        Dialog d = dialog();
        if (d != null) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public ListView list() {
        return (ListView) app.screen.findViewById(android.R.id.list);
    }

    /** Taps the account row of that name in the screen's list. */
    public void tapAccount(String name) throws Exception {
        ListView list = list();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof Account && name.equals(((Account) o).name)) {
                list.performItemClick(null, i, a.getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("No account " + name + " in the list");
    }

    /** Taps the (last) visible text, in a dialog when one shows, else on the screen: its row or button. */
    public void tap(String text) throws Exception {
        Dialog d = dialog();
        View v = d != null ? find(d.getWindow().getDecorView(), text) : null;
        if (v == null) v = find(app.screen.getWindow().getDecorView(), text);
        if (v == null) {
            // Out of sight: scroll the screen's lists down, as a user would, and look again.
            scrollDown(app.screen.getWindow().getDecorView());
            app.waitForLoading();
            v = find(app.screen.getWindow().getDecorView(), text);
        }
        if (v == null) throw new AssertionError("No " + text + " in " + texts());
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView) && !row.isClickable()) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) row.getParent();
            int pos = av.getPositionForView(row);
            av.performItemClick(row, pos, av.getItemIdAtPosition(pos));
        } else {
            row.performClick();
        }
        settle();
    }

    public void menu(int id) throws Exception {
        shadowOf(app.screen).clickMenuItem(id);
        settle();
    }

    public void dialogButton(int which) throws Exception {
        Dialog d = dialog();
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
        settle();
    }

    public void positive() throws Exception {
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** The input of a form field by its label (a row of labels over a row of inputs pairs them by position). */
    public EditText field(String label) {
        View l = find(app.screen.getWindow().getDecorView(), label);
        if (l == null) throw new AssertionError("No field " + label + " in " + texts());
        View p = l;
        while (firstEdit(p) == null) p = (View) p.getParent();
        List<View> labels = new ArrayList<>(), edits = new ArrayList<>();
        split(p, labels, edits);
        int i = labels.indexOf(l);
        return (EditText) edits.get(Math.max(0, Math.min(i, edits.size() - 1)));
    }

    /** Touches the input of a form field (selectors that open a list of choices act on touch). */
    public void touchField(String label) throws Exception {
        EditText e = field(label);
        long t = android.os.SystemClock.uptimeMillis();
        e.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        e.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    public void type(String label, String text) throws Exception {
        EditText e = field(label);
        e.requestFocus();
        e.setText(text);
        settle();
    }

    public EditText firstEdit(View v) {
        if (v instanceof EditText && v.isShown()) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText f = firstEdit(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    public <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The account of that name as the screen's list holds it, or null. */
    public Account listed(String name) {
        ListAdapter a = list().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Account && name.equals(((Account) a.getItem(i)).name)) return (Account) a.getItem(i);
        }
        return null;
    }

    /** The names of the accounts the screen's list holds (open and closed). */
    public List<String> listedAccounts() {
        List<String> out = new ArrayList<>();
        ListAdapter a = list().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Account) out.add(((Account) a.getItem(i)).name);
        }
        return out;
    }

    private static void scrollDown(View v) {
        if (v instanceof android.widget.AbsListView) {
            android.widget.AbsListView l = (android.widget.AbsListView) v;
            l.setSelection(l.getCount() - 1);
        } else if (v instanceof android.widget.ScrollView) {
            ((android.widget.ScrollView) v).fullScroll(View.FOCUS_DOWN);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrollDown(((ViewGroup) v).getChildAt(i));
        }
    }

    public JsonObject account(String name) {
        return user().accountByName(name);
    }

    private static View find(View v, String text) {
        View found = null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) found = v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) found = f;
            }
        }
        return found;
    }

    private static void split(View v, List<View> labels, List<View> edits) {
        if (!v.isShown()) return;
        if (v instanceof EditText) edits.add(v);
        else if (v instanceof TextView) labels.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) split(((ViewGroup) v).getChildAt(i), labels, edits);
        }
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
