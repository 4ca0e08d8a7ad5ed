/*
 * Shows the financial-planning zero state and starts the first-use forecast setup from its button.
 * onCreateView takes the view built by ZeroDataFragment and fills in the icon, message and button
 * text. onClick opens the forecast prompts screen, or shows a dialog to delegate users instead.
 * When that screen returns RESULT_OK for the first-use request, onActivityResult tells the
 * activity-scoped FPNavigationViewModel to update the screen. The view model is assigned in
 * onCreateView, so it must run before a result arrives.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.zerostate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.ui.widget.PCZeroStateView;
import com.bridezo.pcapandroid.core.ui.zerostate.ZeroDataFragment;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.ForecastEditPromptsActivity;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.ForecastEditPromptsActivityDialog;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.ForecastEditType;
import com.bridezo.pcapandroid.util.DeviceUtils;

public class FPZeroDataFragment extends ZeroDataFragment {
    /**
     * Shared with other fragments of the host activity through the activity-scoped
     * ViewModelProvider; null until onCreateView runs.
     */
    private FPNavigationViewModel mNavigationViewModel = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(R.string.financial_planning);

        // Scoping to requireActivity() rather than this fragment is what lets other screens of the
        // same activity observe the update sent from onActivityResult.
        mNavigationViewModel = new ViewModelProvider(requireActivity()).get(FPNavigationViewModel.class);

        // The cast requires the base class to inflate a PCZeroStateView; any other view type would
        // throw ClassCastException here.
        PCZeroStateView view = (PCZeroStateView) super.onCreateView(inflater, container, savedInstanceState);
        view.setIcon(R.drawable.icon_zero_forecast);
        view.setTitleText(-1);
        view.setMessageText(R.string.zero_state_forecast_message);
        view.setButtonText(R.string.get_started);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Delegate users cannot start a forecast, so they get the generic retirement-planner
        // message dialog and no activity is launched.
        if (!PersonManager.getInstance().isDelegate()) {
            GAManager.didInteractForecastMultiStepForm("Start");
            Intent intent = null;
            // Tablets get the dialog-styled activity and phones the full-screen one; both receive
            // the same extra and request code.
            if (DeviceUtils.isTablet(v.getContext())) {
                intent = new Intent(v.getContext(), ForecastEditPromptsActivityDialog.class);
            } else {
                intent = new Intent(v.getContext(), ForecastEditPromptsActivity.class);
            }
            // The extra key is the simple class name and the value is the enum ordinal as an int,
            // so the receiving activity must read it with that key as an int.
            String extraType = ForecastEditType.class.getSimpleName();
            intent.putExtra(extraType, ForecastEditType.FIRST_USE.ordinal());
            // Using the FIRST_USE ordinal as the request code is what lets onActivityResult
            // recognise this launch.
            startActivityForResult(intent, ForecastEditType.FIRST_USE.ordinal());
        } else {
            AlertUtils.displayGenericDialog(v.getContext(), R.string.retirement_planner_delegate_message, null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The base class's menu items are added only for the PC flavor; in other flavors this
        // fragment contributes no menu items.
        if (FlavorUtils.isPC()) {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results count, and a NONE request code is never acted on; among the
        // remaining codes only FIRST_USE triggers an update.
        if (resultCode == Activity.RESULT_OK && requestCode != ForecastEditType.NONE.ordinal()) {
            if (requestCode == ForecastEditType.FIRST_USE.ordinal()) {
                mNavigationViewModel.updateScreenForAction(R.drawable.icon_zero_forecast);
            }
        }
    }
}
