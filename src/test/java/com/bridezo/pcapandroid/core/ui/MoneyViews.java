package com.bridezo.pcapandroid.core.ui;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/** Finding and tapping views of the screens the app built, for the money part's tests. */
public final class MoneyViews {
    private MoneyViews() {
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The visible views of a type, in layout order. */
    public static <T> List<T> all(View v, Class<T> type) {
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

    public static <T> T first(Activity activity, Class<T> type) {
        List<T> found = all(root(activity), type);
        assertNotNull("no " + type.getSimpleName() + " on screen", found.isEmpty() ? null : found.get(0));
        return found.get(0);
    }

    /** The visible text view showing exactly this text. */
    public static TextView text(Activity activity, String text) {
        return text(root(activity), text);
    }

    /** The visible text view under root showing exactly this text. */
    public static TextView text(View root, String text) {
        List<String> seen = new ArrayList<>();
        for (TextView t : all(root, TextView.class)) {
            if (text.contentEquals(t.getText())) return t;
            seen.add(t.getText().toString());
        }
        throw new AssertionError("no text '" + text + "' on screen: " + seen);
    }

    /** The visible input field with this hint. */
    public static android.widget.EditText input(Activity activity, String hint) {
        for (android.widget.EditText e : all(root(activity), android.widget.EditText.class)) {
            if (e.getHint() != null && hint.contentEquals(e.getHint())) return e;
        }
        throw new AssertionError("no field '" + hint + "' on screen: " + texts(activity));
    }

    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (TextView t : all(root(activity), TextView.class)) {
            if (t.getText().length() > 0) out.add(t.getText().toString());
        }
        return out;
    }

    /** The texts of the dialog shown last (alerts, pickers), or an empty list when none is showing. */
    public static List<String> dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        if (dialog == null || !dialog.isShowing()) return out;
        for (TextView t : all(dialog.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().length() > 0) out.add(t.getText().toString());
        }
        return out;
    }

    /** Taps a view, or the nearest parent of it that takes taps. */
    public static void tap(View v) {
        View target = v;
        while (!target.hasOnClickListeners() && !target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /** A finger tap (down and up) on a view that reacts to touches rather than clicks. */
    public static void touch(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Taps an item of the screen's toolbar menu (icon, text or overflow entry). */
    public static void menu(Activity activity, int itemId) {
        androidx.appcompat.widget.Toolbar toolbar = first(activity, androidx.appcompat.widget.Toolbar.class);
        if (!toolbar.getMenu().performIdentifierAction(itemId, 0)) {
            throw new AssertionError("no menu item " + activity.getResources().getResourceName(itemId) + " on " + activity);
        }
    }

    /** Taps a list row as a user would (the list's item click listener). */
    public static void tapRow(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** Taps the visible list row (under root, e.g. a dialog's window) that shows this text. */
    public static void tapRowShowing(View root, String text) {
        for (android.widget.ListView list : all(root, android.widget.ListView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                for (TextView t : all(row, TextView.class)) {
                    if (text.contentEquals(t.getText())) {
                        int position = list.getFirstVisiblePosition() + i;
                        list.performItemClick(row, position, list.getAdapter().getItemId(position));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no row showing '" + text + "'");
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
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

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity);
    }
}
