/*
 * Hosts the assumptions form inside the shared form-list screen. createViewModel pairs an
 * activity-scoped controller with a fragment-scoped assumptions view model, wires them together
 * and calls init. The primary footer button submits in preview mode. The normal submit path clears
 * the preview flag first and then defers to the base class. Each path sets the flag before
 * submitting because the view model reads it only when the preview request returns.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorFragment;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListGroupFooterView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.util.UIUtils;

public class ForecastEditAssumptionsFragment extends PCFormFieldListCoordinatorFragment {
    public ForecastEditAssumptionsCoordinatorViewModel mEditAssumptionsViewModel;
    public ForecastEditPromptsControllerViewModel mControllerViewModel;

    @Override
    public PCFormFieldListCoordinatorViewModel createViewModel() {
        // Scoped to the activity, so every edit screen in that activity gets the same controller
        // instance and its navigation state.
        mControllerViewModel = new ViewModelProvider(requireActivity()).get(ForecastEditPromptsControllerViewModel.class);
        mEditAssumptionsViewModel = new ViewModelProvider(this).get(ForecastEditAssumptionsCoordinatorViewModel.class);
        mEditAssumptionsViewModel.setControllerViewModel(mControllerViewModel);
        mEditAssumptionsViewModel.init();
        return mEditAssumptionsViewModel;
    }

    @Override
    public PCFormFieldListView createListView(PCFormFieldListViewModel listViewModel) {
        PCFormFieldListView listView = new ForecastEditAssumptionsListView(requireActivity());
        listView.setViewModel(listViewModel);
        return listView;
    }

    @Override
    public void didClickPromptListGroupFooterViewButton(int buttonType) {
        // buttonType arrives as an ordinal, so it is compared with the primary button's enum
        // ordinal.
        if (buttonType == PCFormFieldListGroupFooterView.PCFormFieldListGroupFooterViewButtons.PCFormFieldListGroupFooterViewButtonPrimary.ordinal()) {
            AnalyticsManager.clickPreview(getActivity(), "Retirement Planner Edit Assumptions", null, null);
            mEditAssumptionsViewModel.setPreview(true);
            mEditAssumptionsViewModel.submit();
        }
    }

    @Override
    public void onSubmit() {
        UIUtils.hideSoftKeyboard(getActivity());
        AnalyticsManager.clickForecastSaveAssumptions(getActivity());
        // Clearing the flag stops an earlier preview click from routing a save to the preview
        // screen.
        mEditAssumptionsViewModel.setPreview(false);
        super.onSubmit();
    }
}
