/*
 * Base screen for choosing transaction options from a searchable list, with a footer button that
 * switches into and out of a manage mode. createViewModel wires the activity-scoped controller
 * into the subclass's options view model. onCreate observes the manage-mode flag, and every change
 * retitles the screen, relabels the button and refilters the options. In normal mode the button
 * enters manage mode; in manage mode it calls onClickCreate, and back leaves manage mode instead
 * of closing the screen.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldOptionsSearchFragment;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public abstract class PCTransactionOptionsFragment extends PCFormFieldOptionsSearchFragment {

    public PCTransactionDetailsControllerViewModel controllerViewModel;

    public PCTransactionOptionsViewModel optionsViewModel;
    private Button mManageButton;

    @Override
    public PCFormFieldListCoordinatorViewModel createViewModel() {
        // Activity scope, so this is the same controller instance the edit screens receive.
        controllerViewModel = new ViewModelProvider(requireActivity()).get(PCTransactionDetailsControllerViewModel.class);
        optionsViewModel = createOptionsViewModel();
        // Also clones the original form field into the list, so it must run before the list is
        // shown.
        optionsViewModel.setControllerViewModel(controllerViewModel);
        return optionsViewModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag starts without a value, so this observer first fires on the first toggle, which
        // comes from the button or back press after onCreateView has created mManageButton.
        optionsViewModel.getIsManageModeLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isManageMode) {
                onIsManageModeChanged();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        // Relies on the superclass to create rootView and scrollView, both used below.
        super.onCreateView(inflater, container, savedInstanceState);
        View manageFooterView = createManageFooter();
        RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        manageFooterView.setLayoutParams(footerLayoutParams);
        // The scroll view is then anchored above the footer by id, so the list does not sit under
        // the button; this needs the id generated in createManageFooter.
        rootView.addView(manageFooterView);
        ((RelativeLayout.LayoutParams) scrollView.getLayoutParams()).addRule(RelativeLayout.ABOVE, manageFooterView.getId());
        return rootView;
    }

    public boolean onBackPressed() {
        // Returns true when the back press was used to leave manage mode, false to let the caller
        // handle it.
        if (optionsViewModel.isManageMode()) {
            optionsViewModel.toggleManageMode();
            return true;
        }
        return false;
    }

    private void onIsManageModeChanged() {
        setTitle(viewModel.getTitle());
        // The managing title is shown while managing, the default title otherwise.
        mManageButton.setText(optionsViewModel.isManageMode() ? getManagingManageButtonTitleRes() : getDefaultManageButtonTitleRes());
        filterOptions();
    }

    public View createManageFooter() {
        FragmentActivity activity = requireActivity();
        LinearLayout containerLinearLayout = new LinearLayout(activity);
        containerLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // A generated id is required for the RelativeLayout.ABOVE rule in onCreateView.
        containerLinearLayout.setId(ViewUtils.generateViewId());
        containerLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        containerLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The separator line sits above the button inside the vertical container.
        ViewUtils.addSeparatorLine(containerLinearLayout);
        mManageButton = ButtonUtils.rectButtonWithTitle(activity, optionsViewModel.isManageMode()
                ? getManagingManageButtonTitleRes() : getDefaultManageButtonTitleRes()
                , ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true);
        ButtonUtils.setButtonLayoutParamMargins(mManageButton, false, false);
        mManageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same button, two actions: in manage mode it starts creating a new item,
                // otherwise it enters manage mode.
                if (optionsViewModel.isManageMode()) {
                    onClickCreate();
                } else {
                    optionsViewModel.toggleManageMode();
                }
            }
        });
        containerLinearLayout.addView(mManageButton);
        return containerLinearLayout;
    }

    public abstract int getDefaultManageButtonTitleRes();
    public abstract int getManagingManageButtonTitleRes();
    public abstract PCTransactionOptionsViewModel createOptionsViewModel();
    public abstract void onClickCreate();
}
