/*
 * Lists the goal categories that can be added to a forecast, either income events or spending
 * goals, and opens the next screen for the one tapped. The edit type is read from the fragment
 * arguments at attach time, before the view is built, so the title and the adapter's income flag
 * follow it. Tapping an education category starts the education goal detail activity for a result.
 * Any other category pushes an edit fragment carrying the edit type ordinal and the category key.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner.EducationGoalDetailActivity;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner.EducationGoalDetailType;

public class ForecastAddGoalFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private DefaultListView listView;
    /**
     * Stays NONE only when the stored ordinal is out of range; a missing argument falls back to
     * ADD_GOAL_INCOME in readArguments.
     */
    private ForecastEditType editType = ForecastEditType.NONE;

    private ForecastAddGoalListAdapter listAdapter = null;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read here so that editType is set before onCreateView uses it for the
        // title and the list.
        readArguments();
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        Window window = activity.getWindow();
        // Set on every resume, so pan mode and the hidden keyboard state apply again whenever this
        // screen returns to the front.
        window.setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        FragmentActivity c = getActivity();
        // Any type other than ADD_GOAL_INCOME, including NONE, titles the screen as a spending
        // goal.
        setTitle(editType == ForecastEditType.ADD_GOAL_INCOME ? R.string.add_income_event : R.string.add_spending_goal);

        listView = new DefaultListView(c);
        ViewUtils.setDefaultBackgroundColor(listView);
        listView.setId(android.R.id.list);
        AutomationUtils.setAutomationTagForComponent("ForecastAddGoalTableView", listView);
        rootView.addView(listView, ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT);

        listAdapter = new ForecastAddGoalListAdapter(c);
        listView.setAdapter(listAdapter);

        // Setting the income flag is what fills the adapter, so the list stays empty until this
        // call.
        listAdapter.setIsIncome(editType == ForecastEditType.ADD_GOAL_INCOME);

        listView.setOnItemClickListener(this);
        return rootView;
    }

    public void readArguments() {
        Bundle arguments = getArguments();
        // The type is stored as an enum ordinal keyed by the enum's simple class name. Arguments
        // must be set, because they are read without a null check.
        int typeInt = arguments.getInt(ForecastEditType.class.getSimpleName(), ForecastEditType.ADD_GOAL_INCOME.ordinal());
        ForecastEditType[] types = ForecastEditType.values();
        // Only the upper bound is checked; an ordinal past the last constant leaves editType at
        // NONE.
        if (typeInt < types.length) {
            editType = types[typeInt];
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Items are the category strings the adapter built from the goal enums.
        String category = (String) listAdapter.getItem(position);
        // Uses the same rule as the title: anything but ADD_GOAL_INCOME is reported as EXPENSE.
        AnalyticsManager.selectForecastNewGoal(getActivity(), editType == ForecastEditType.ADD_GOAL_INCOME ? "INCOME" : "EXPENSE", category);

        Bundle args = new Bundle();

        if(MyLifeGoal.isEducationGoal(category)) {
            Intent intent = EducationGoalDetailActivity.startNewGoal(getContext(), false);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The SELECT_PERSON ordinal is used as the request code for the result.
            startActivityForResult(intent, EducationGoalDetailType.SELECT_PERSON.ordinal());
        } else {
            // The type is stored under the same key and in the same ordinal form that
            // readArguments reads.
            args.putInt(ForecastEditType.class.getSimpleName(), editType.ordinal());
            args.putString("goalCategoryKey", category);

            ForecastEditGoalFragment fragment = new ForecastEditGoalFragment();
            ((TimeoutToolbarActivity) getActivity()).addFragment(fragment, args);
        }
    }

}
