package com.bridezo.pcapandroid.pcfinancialplanning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridezo.pcapandroid.core.ui.widget.PCSlider;
import com.bridezo.pcapandroid.pcinvestmentcheckup.ScreenTest;
import com.zalromex.Pcap.host.HostExample;
import com.zalromex.Pcap.server.UserState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The checkup tests' screen actions, with the activity stack a device keeps: a screen the app
 * starts (for a result) pauses the one below, and when it finishes the one below resumes and
 * receives its result, as the planner's edit screens need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PlanningScreenTest extends ScreenTest {
    private final List<Activity> stack = new ArrayList<>();
    private final List<Intent> started = new ArrayList<>();

    // The screen actions these tests were written on (the checkup driver before it moved to AccountsApp).
    @Override
    protected HostExample.Result start(UserState user, String method) throws Exception {
        useThisTestsApplication();
        app.signIn(user.samlResponse());
        return app.call(method);
    }

    @Override
    protected void tap(String text) throws Exception {
        View v = null;
        for (View view : views()) {
            if (view instanceof TextView && !(view instanceof EditText)) {
                String t = ((TextView) view).getText().toString();
                if (t.equals(text) || t.equals("* " + text)) { v = view; break; }
            }
        }
        if (v == null) throw new AssertionError("No \"" + text + "\" on " + app.screen.getClass().getSimpleName() + ": " + texts());
        View target = v;
        while (target != null && !target.isClickable()) {
            if (target.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) target.getParent();
                list.performItemClick(target, list.getPositionForView(target), 0);
                settle();
                return;
            }
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        (target != null ? target : v).performClick();
        settle();
    }

    @Override
    protected void menu(String idName) throws Exception {
        shadowOf(app.screen).clickMenuItem(app.screen.getResources().getIdentifier(idName, "id", app.screen.getPackageName()));
        settle();
    }

    @Override
    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Override
    protected void settle() throws Exception {
        app.waitForLoading();
        for (int i = 0; i < 10; i++) {
            if (stack.isEmpty()) stack.add(app.screen);
            Intent intent = shadowOf(app.screen).getNextStartedActivity();
            if (intent == null) intent = shadowOf(app.host).getNextStartedActivity();
            if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity below = app.screen;
                if (below != app.host) lifecycle(below, "performPause", "performStop");
                app.screen = Robolectric.buildActivity(type, intent).setup().visible().get();
                stack.add(app.screen);
                started.add(intent);
            } else if (app.screen.isFinishing() && stack.size() > 1) {
                Activity done = stack.remove(stack.size() - 1);
                Intent request = started.remove(started.size() - 1);
                Activity below = stack.get(stack.size() - 1);
                lifecycle(done, "performPause", "performStop");
                if (below != app.host) {
                    lifecycle(below, "performRestart");
                    shadowOf(below).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    lifecycle(below, "performResume");
                }
                app.screen = below;
            } else {
                break;
            }
            app.waitForLoading();
        }
    }

    /** Taps the first view of that type on screen (icon buttons without text). */
    protected void tapView(Class<? extends View> type) throws Exception {
        List<View> views = new ArrayList<>();
        flatten(app.screen.getWindow().getDecorView(), views);
        for (View v : views) {
            if (type.isInstance(v)) {
                v.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " on screen: " + texts());
    }

    /** Moves the slider under the label to the value, as a user dragging it. */
    protected void slide(String label, float value) throws Exception {
        List<View> views = new ArrayList<>();
        flatten(app.screen.getWindow().getDecorView(), views);
        boolean seen = false;
        for (View v : views) {
            if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) seen = true;
            else if (seen && v instanceof PCSlider) {
                ((PCSlider) v).setValue(value);
                settle();
                return;
            }
        }
        throw new AssertionError("No slider under \"" + label + "\": " + texts());
    }

    private static void flatten(View v, List<View> out) {
        if (!v.isShown()) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) flatten(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The texts of each row of the screen's list (android.R.id.list), laid out or not. */
    protected List<List<String>> rows() {
        ListView list = app.screen.findViewById(android.R.id.list);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> row = new ArrayList<>();
            collectAll(list.getAdapter().getView(i, null, list), row);
            out.add(row);
        }
        return out;
    }

    /** Taps the row of the screen's list that shows the text (scrolled to, as a user would). */
    protected void tapRow(String text) throws Exception {
        ListView list = app.screen.findViewById(android.R.id.list);
        List<List<String>> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.setSelection(i);
                app.waitForLoading();
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("No row \"" + text + "\": " + rows);
    }

    private static void collectAll(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectAll(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the button (or row) of the dialog on screen that shows the text. */
    protected void tapInDialog(String text) throws Exception {
        View v = find(dialog().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("No \"" + text + "\" in the dialog: " + dialogTexts());
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** The texts of the dialog on screen (none when no dialog shows). */
    protected List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Dialog d = dialog();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Runs the activity's own lifecycle steps (with its fragments) as the system does. */
    private static void lifecycle(Activity a, String... steps) throws Exception {
        for (String step : steps) {
            switch (step) {
                case "performPause":
                    call(a, step, new Class<?>[0]);
                    break;
                case "performStop":
                    call(a, step, new Class<?>[]{boolean.class, String.class}, false, "test");
                    break;
                case "performRestart":
                    call(a, step, new Class<?>[]{boolean.class}, true);
                    break;
                default:
                    call(a, step, new Class<?>[]{boolean.class, String.class}, false, "test");
            }
        }
    }

    private static void call(Activity a, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = Activity.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(a, args);
    }
}
