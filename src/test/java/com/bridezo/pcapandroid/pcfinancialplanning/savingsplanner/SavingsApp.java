package com.bridezo.pcapandroid.pcfinancialplanning.savingsplanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.ui.MoneyViews;
import com.bridezo.pcapandroid.core.ui.account.AccountsApp;
import com.bridezo.pcapandroid.core.ui.widget.PCSpinner;
import com.bridezo.peacock.chart.PCXYChart;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowActivity;

/**
 * The savings planner as a user drives it: the accounts helper's taps and typing, plus what these
 * screens need besides: a screen that finishes with a result hands it to the one below (as Android
 * does), the edit icon next to a text, and a planner link followed from inside the app.
 */
public class SavingsApp extends AccountsApp {

    /** The user's first visit to the planner: the savings-strategy wizard is offered. */
    public SavingsApp firstVisit() {
        JsonObject prefs = user().data().getAsJsonObject("uiPreferences");
        prefs.getAsJsonObject("uiPreferences").addProperty("firstTimePersonalSavingsStrategyWizard", true);
        prefs.getAsJsonArray("enabledFPTopicsList").add("Personal Savings Strategy");
        return this;
    }

    /** Follows a planner link (a message or takeaway action) from the current screen. */
    public void follow(String link) throws Exception {
        Activity from = app.screen;
        AppNavigationManager.getInstance().broadcastPendingNavigation(app.screen, link);
        for (int i = 0; i < 10 && app.screen == from; i++) settle();
    }

    /** Taps the image button beside the text (the edit pencil of a value). */
    public void tapIconBeside(String text) throws Exception {
        View t = find(app.screen.getWindow().getDecorView(), text);
        if (t == null) throw new AssertionError("No " + text + " in " + texts());
        ViewGroup row = (ViewGroup) t.getParent();
        row.getChildAt(row.indexOfChild(t) + 1).performClick();
        settle();
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Does a step on a screen the app opened for a result; when it closes, its result reaches the screen below. */
    public void returning(Step step) throws Exception {
        Activity top = app.screen;
        step.run();
        if (top.isFinishing() && app.screen != top) {
            ShadowActivity shadow = shadowOf(top);
            shadowOf(app.screen).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            settle();
        }
    }

    /** Chooses a menu item of a screen the app opened for a result. */
    public void menuAndReturn(int id) throws Exception {
        returning(() -> menu(id));
    }

    /** Types into the form's first (or only) input, ending with the enter key as a keyboard does. */
    public void typeAmount(String text) throws Exception {
        EditText e = firstEdit(app.screen.getWindow().getDecorView());
        MoneyViews.touch(e);
        e.setText(text);
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** The most points any chart of the screen plots in one series (0 for an empty chart). */
    public int plotted() {
        int most = 0;
        for (PCXYChart chart : MoneyViews.all(app.screen.getWindow().getDecorView(), PCXYChart.class)) {
            for (PCDataSeries series : chart.getDataSeries()) most = Math.max(most, series.getDataPoints().size());
        }
        return most;
    }

    /** The visible spinners of the screen's form, in layout order. */
    public java.util.List<PCSpinner> spinners() {
        return MoneyViews.all(app.screen.getWindow().getDecorView(), PCSpinner.class);
    }

    public void tapView(Class<? extends View> type) throws Exception {
        find(app.screen.getWindow().getDecorView(), type).performClick();
        settle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
