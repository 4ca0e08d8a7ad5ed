package com.bridezo.pcapandroid.pcfinancialplanning.educationplanner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bridezo.pcapandroid.core.ui.account.AccountsApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** The education planner as a user drives it: the accounts helper's taps and typing, plus spinners and icons. */
public class EducationApp extends AccountsApp {

    /** Signs in, starts the planning hub as the host does and taps its education card. */
    public EducationApp openEducationPlanner() throws Exception {
        signIn();
        start("startFinancialPlanning");
        tap("Education");
        return this;
    }

    /** The education goals the stub server keeps in the user's plan. */
    public List<JsonObject> storedGoals() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement g : user().data().getAsJsonObject("_plan").getAsJsonArray("goals")) {
            if ("EDUCATION".equals(g.getAsJsonObject().get("goalCategoryKey").getAsString())) out.add(g.getAsJsonObject());
        }
        return out;
    }

    /** The stored education goal of that description. */
    public JsonObject storedGoal(String description) {
        for (JsonObject g : storedGoals()) if (description.equals(g.get("goalDescription").getAsString())) return g;
        throw new AssertionError("No stored goal " + description + " in " + storedGoals());
    }

    /** One of a stored goal's additional attributes that the app sends as a JSON string. */
    public static JsonElement attribute(JsonObject goal, String name) {
        return JsonParser.parseString(goal.getAsJsonObject("additionalAttributes").get(name).getAsString());
    }

    public View root() {
        return app.screen.getWindow().getDecorView();
    }

    /** Picks the option in the selector under the label. */
    public void select(String label, String option) throws Exception {
        AbsSpinner spinner = following(label, AbsSpinner.class);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (String.valueOf(spinner.getAdapter().getItem(i)).equals(option)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("No option " + option + " under " + label);
    }

    /** The options of the selector under the label. */
    public List<String> options(String label) {
        AbsSpinner spinner = following(label, AbsSpinner.class);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) out.add(String.valueOf(spinner.getAdapter().getItem(i)));
        return out;
    }

    /** Types into the text field under the label. */
    public void enter(String label, String text) throws Exception {
        EditText e = following(label, EditText.class);
        e.requestFocus();
        e.setText(text);
        settle();
    }

    /** Ticks the check box of the row that shows the text. */
    public void check(String rowText) throws Exception {
        View v = textView(rowText);
        CheckBox box = null;
        while (box == null && v.getParent() instanceof View) {
            v = (View) v.getParent();
            box = find(v, CheckBox.class);
        }
        if (box == null) throw new AssertionError("No check box by " + rowText);
        box.performClick();
        settle();
    }

    /** Taps the first view of that type on the screen (an icon button). */
    public void tapView(Class<? extends View> type) throws Exception {
        View v = find(root(), type);
        if (v == null) throw new AssertionError("No " + type.getSimpleName() + " in " + texts());
        v.performClick();
        settle();
    }

    public void back() throws Exception {
        app.screen.onBackPressed();
        settle();
    }

    public String textContaining(String part) {
        for (String t : texts()) if (t.contains(part)) return t;
        throw new AssertionError("No text with \"" + part + "\": " + texts());
    }

    public TextView textView(String text) {
        List<View> views = new ArrayList<>();
        collect(root(), views);
        for (View v : views) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        }
        throw new AssertionError("No " + text + " in " + texts());
    }

    private <T extends View> T following(String label, Class<T> type) {
        List<View> views = new ArrayList<>();
        collect(root(), views);
        boolean seen = false;
        for (View v : views) {
            if (!seen && v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().equals(label)) {
                seen = true;
            } else if (seen && type.isInstance(v)) {
                return type.cast(v);
            }
        }
        throw new AssertionError("No field under \"" + label + "\": " + texts());
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
