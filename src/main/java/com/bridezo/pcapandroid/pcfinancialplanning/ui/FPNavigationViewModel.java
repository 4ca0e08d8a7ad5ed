/*
 * Decides which forecast screen to show first, turns deep-link arguments into a pending redirect
 * screen plus leftover arguments, and maps clicked view or drawable ids to screen pushes.
 * handleArgument reads the incoming Bundle and, unless the empty first-time screen is current,
 * passes the path list to processRemainingPathComponent, which sets redirectScreen. Once
 * getArgument has handed out the stored redirect Bundle, handleDeeplink stops pushing
 * redirectScreen. Screen ids are FPScreen constants.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui;

import android.os.Bundle;

import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.util.FPUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FPNavigationViewModel extends PCViewModel {
    private String source;
    private Bundle redirectArgs;
    /**
     * Becomes true the first time getArgument returns redirectArgs and is never reset here. While
     * true, handleDeeplink does nothing.
     */
    private boolean shouldBypassDeepLink = false;
    /**
     * Null means no deep-link target. Only processRemainingPathComponent assigns it, and a later
     * non-matching path leaves an earlier value in place.
     */
    public Integer redirectScreen;

    @Override
    public void initializeModel() {
        // determine which screen to show at first
        if (FPUtils.showFirstTimeForecastExperience()) {
            pushScreen(FPScreen.EMPTY, true);
        } else {
            pushScreen(FPScreen.MAIN, true);
        }
    }

    public void handleArgument(Bundle args) {
        if (args != null) {
            // Each call starts a fresh Bundle, so redirect args from an earlier call are dropped.
            // The query and the source are taken only when the query is present.
            redirectArgs = new Bundle();

            Serializable param = args.getSerializable("NAVIGATION_URI_QUERY");
            if (param != null) {
                redirectArgs.putSerializable("NAVIGATION_URI_QUERY", param);
                source = BaseToolbarActivity.getSource(args);
            }
            List<String> remainingPathComponent = args.getStringArrayList("NAVIGATION_REMAINING_PATH_COMPONENT_STACK");

            // ignore deep linking if we did not set up the forecast score yet
            if ((getScreen() != FPScreen.EMPTY) && (remainingPathComponent != null) && !remainingPathComponent.isEmpty()) {
                processRemainingPathComponent(remainingPathComponent);
            }
        }
    }

    public void processRemainingPathComponent(List<String> remainingPathComponent) {
        //remove list items we have processed already and update redirectScreen
        List<String> remainingPathComponentCopy = null;
        // The first component is matched case-insensitively. For example, ["Education-Planner",
        // "x"] sets EDUCATION_PLANNER and keeps ["x"] as leftover.
        if (remainingPathComponent != null && !remainingPathComponent.isEmpty()) {
            String component = remainingPathComponent.get(0);
            if (component.equalsIgnoreCase("education-planner")) {
                redirectScreen = FPScreen.EDUCATION_PLANNER;
                remainingPathComponentCopy = new ArrayList<>(remainingPathComponent.subList(1, remainingPathComponent.size()));
            } else if (component.equalsIgnoreCase("retirement-planner")) {
                redirectScreen = FPScreen.RETIREMENT_PLANNER;
                remainingPathComponentCopy = new ArrayList<>(remainingPathComponent.subList(1, remainingPathComponent.size()));
            } else {
                // check sub section of the local path component
                if (remainingPathComponent.size() > 1) {
                    component = remainingPathComponent.get(1);
                    if (component.equalsIgnoreCase("retirement-planner")) {
                        redirectScreen = FPScreen.RETIREMENT_PLANNER;
                        remainingPathComponentCopy = new ArrayList<>(remainingPathComponent.subList(2, remainingPathComponent.size()));
                    } else if (component.equalsIgnoreCase("retirement-savings") ||
                            component.equalsIgnoreCase("retirement")) {
                        redirectScreen = FPScreen.RETIREMENT_SAVING;
                    } else if (component.equalsIgnoreCase("emergency-fund") && FPUtils.hasCashAccount()) {
                        redirectScreen = FPScreen.EMERGENCY_FUND;
                    } else if (component.equalsIgnoreCase("debt-paydown") && FPUtils.hasDebtAccount()) {
                        redirectScreen = FPScreen.DEBT_PAYDOWN;
                    } else if (component.equalsIgnoreCase("education-planner")) {
                        redirectScreen = FPScreen.EDUCATION_PLANNER;
                    }
                }
            }
        }

        // Only a non-empty leftover is stored, so ["education-planner"] alone adds no stack entry.
        // Storing needs redirectArgs, which handleArgument creates before it calls this method.
        if (remainingPathComponentCopy != null  && !remainingPathComponentCopy.isEmpty()) {
            redirectArgs.putStringArrayList("NAVIGATION_REMAINING_PATH_COMPONENT_STACK", new ArrayList<>(remainingPathComponentCopy));
        }


    }

    /**
     * Returns the stored Bundle instance itself when present, and marks the deep link as consumed.
     * Without redirect args it returns a new empty Bundle and leaves the flag unchanged.
     */
    public Bundle getArgument() {
        Bundle args = null;
        if (redirectArgs != null) {
            args = redirectArgs;
            if (!shouldBypassDeepLink) {
                shouldBypassDeepLink = true;
            }
        } else {
            args = new Bundle();
        }
        return args;
    }

    public void handleDeeplink() {
        // push the screen requested by the deep link unless it was already consumed
        if (redirectScreen != null && !shouldBypassDeepLink) {
            pushScreen(redirectScreen, false);
        }
    }

    /**
     * Returns true when the id matches one of the listed resource ids, and false with no push
     * otherwise. For recommendation, link account and create goal, onBackPressed runs right after
     * the push.
     */
    public boolean updateScreenForAction(Integer id) {
        if (id == R.drawable.icon_zero_forecast) {
            pushScreen(FPScreen.MAIN, true);
        } else if (id == R.id.fp_retirement_planner_detail) {
            pushScreen(FPScreen.RETIREMENT_PLANNER, false);
        } else if (id == R.id.fp_retirement_savings_detail) {
            pushScreen(FPScreen.RETIREMENT_SAVING, false);
        } else if (id == R.id.fp_emergency_fund_detail) {
            pushScreen(FPScreen.EMERGENCY_FUND, false);
        } else if (id == R.id.fp_debt_paydown_detail) {
            pushScreen(FPScreen.DEBT_PAYDOWN, false);
        } else if (id == R.id.forecast_button_more_improvement) {
            pushScreen(FPScreen.RECOMMENDATION, false);
            onBackPressed();
        } else if (id == R.id.fp_emergency_fund_button || id == R.id.fp_debt_paydown_button) {
            pushScreen(FPScreen.LINK_ACCOUNT, false);
            onBackPressed();
        } else if (id == R.id.fp_education_planning_detail) {
            pushScreen(FPScreen.EDUCATION_PLANNER, false);
        } else if (id == R.id.fp_education_planning_button) {
            pushScreen(FPScreen.EDUCATION_PLANNER_CREATE_GOAL, false);
            onBackPressed();
        } else {
            return false;
        }
        return true;
    }
}
