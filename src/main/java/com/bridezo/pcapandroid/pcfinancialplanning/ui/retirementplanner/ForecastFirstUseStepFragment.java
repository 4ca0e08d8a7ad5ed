/*
 * Fragment that shows one step of the first-use forecast form and drives the coordinator view
 * model defined alongside it. createViewModel takes a controller view model scoped to the
 * activity, so it is shared across steps, and a step view model scoped to this fragment. It links
 * the two, reads the step from the arguments, and then loads that step's prompts. The menu action
 * submits the form. A marital status edit switches which prompts are required. A footer shows
 * step-specific text, and analytics records completion of the last step.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.ui.forms.PCEditPersonFragment;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.List;

public class ForecastFirstUseStepFragment extends PCEditPersonFragment {
    public ForecastFirstUseStepCoordinatorViewModel mFirstUseStepViewModel;
    public ForecastEditPromptsControllerViewModel mControllerViewModel;

    /**
     * Kept so that createContainerView adds the footer only once to a given container.
     */
    private View footer = null;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);

        // mFirstUseStepViewModel must already be set when super.onCreate returns. The observer is
        // tied to this fragment's lifecycle and ignores null values.
        mFirstUseStepViewModel.getPostSubmitLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean succeeded) {
                if(succeeded != null) {
                    postSubmitFormAnalytics(succeeded.booleanValue());
                }
            }
        });
    }

    @Override
    public PCFormFieldListCoordinatorViewModel createViewModel() {
        FragmentActivity activity = requireActivity();
        // Activity scope lets every step fragment share one controller, while each fragment gets
        // its own step view model.
        mControllerViewModel = new ViewModelProvider(activity).get(ForecastEditPromptsControllerViewModel.class);

        mFirstUseStepViewModel = new ViewModelProvider(this).get(ForecastFirstUseStepCoordinatorViewModel.class);
        mFirstUseStepViewModel.setControllerViewModel(mControllerViewModel);

        // Must run after the step view model exists and before init, because init loads prompts
        // for the current step.
        readArguments();

        // Default to forecast update source
        mFirstUseStepViewModel.setUpdateSource(Person.PersonUpdateSource.FORECAST);
        mFirstUseStepViewModel.init();
        return mFirstUseStepViewModel;
    }

    @Override
    public PCFormFieldListView createListView(PCFormFieldListViewModel viewModel) {
        PCFormFieldListView listView = new ForecastFirstUseListView(requireActivity());

        listView.setViewModel(viewModel);
        return listView;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        initializeNavigationItem(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_accept || id == R.id.menu_next)
        {
            onSubmit();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    public MenuItem initializeNavigationItem(Menu menu)
    {
        // The item always uses the id menu_accept whatever its icon, and onOptionsItemSelected
        // treats it and menu_next alike as a submit.
        MenuItem addTransactionMenuItem = menu.add(Menu.NONE, R.id.menu_accept, Menu.CATEGORY_CONTAINER, "");
        // The last step shows a done icon, and every other step shows a next icon.
        setMenuItemIcon(addTransactionMenuItem, (mFirstUseStepViewModel.getCurrentStep() == ForecastManager.ForecastFirstUseStep.INCOME_SOURCES ? R.drawable.ic_action_done : R.drawable.ic_action_next));
        addTransactionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return addTransactionMenuItem;
    }

    public void readArguments(){
        Bundle args = getArguments();
        String tag = ForecastManager.ForecastFirstUseStep.class.getSimpleName();

        // The arguments bundle must be present. The key is the enum's simple name. A missing key
        // (-1), a value of 0, or an index of values.length or more leaves the step unchanged, so
        // only indexes 1 through values.length - 1 change it.
        int stepIndex = args.getInt(tag, -1);
        if (stepIndex > 0) {
            ForecastManager.ForecastFirstUseStep[] values = ForecastManager.ForecastFirstUseStep.values();
            if (stepIndex < values.length) {
                mFirstUseStepViewModel.setCurrentStep(values[stepIndex]);
            }
        }
    }

    @Override
    public LinearLayout createContainerView() {
        LinearLayout container = super.createContainerView();

        // A new footer is built on the first call, or when the container returned by super does
        // not already hold the cached one.
        if(footer == null || container.indexOfChild(footer) == -1)
        {
            footer = createFooter();
            container.addView(footer);
        }

        return container;
    }

    private View createFooter() {
        LinearLayout footerView = new LinearLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        footerView.setLayoutParams(layoutParams);
        final int padding = 2 * UIUtils.getDimension(requireContext(), R.dimen.gutter);
        final int verticalPadding = ViewUtils.verticalGroupingInnerPadding(requireContext());

        DefaultTextView textView = new DefaultTextView(getContext());
        textView.setBackgroundColor(PCColors.defaultBackgroundColor());
        textView.setInputFormFooterTextSize();
        textView.setText(StringUtils.getDynamicStringWithPrefix("form_footer_forecast", String.valueOf(mFirstUseStepViewModel.getCurrentStep().ordinal())));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setPadding(padding, verticalPadding, padding, verticalPadding);

        AbsListView.LayoutParams textParams = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textParams);

        footerView.addView(textView);
        // The footer is hidden only when getText returns null.
        footerView.setVisibility(textView.getText() == null?View.GONE:View.VISIBLE);

        return footerView;
    }

    @Override
    public void didEndEditing(FormEditPromptView promptView, String promptId) {
        PCFormFieldListViewModel formFieldListViewModel = mFirstUseStepViewModel.getListViewModels().get(0);
        final List<FormField> prompts = formFieldListViewModel.getPrompts();
        // This is the required count before the edit, used below to tell whether the marital
        // status change alters which prompts are shown.
        int priorNumPrompts = mFirstUseStepViewModel.getNumPrompts();

        FormFieldPart certainField = null;
        FormField certainPrompt = promptView.prompt;

        // Find the field with the matching ID; otherwise the last part is used
        for (int i = 0; i < certainPrompt.parts.size(); i++)
        {
            certainField = certainPrompt.parts.get(i);
            if (certainField.id.equals(promptId))
            {
                break;
            }
        }

        // No parts, nothing to do
        if (certainField == null) return;

        if (promptId.equals("maritalStatus"))
        {
            // A non-married value leaves only prompt 0 required, and MARRIED makes every prompt
            // required. For example, with 4 prompts, choosing MARRIED changes the count from 1 to
            // 4 and flags prompts 1 to 3 as required; leaving MARRIED clears them again.
            int updatedNumPrompts = 1;
            if (certainField.value.equals("MARRIED"))
            {
                updatedNumPrompts = prompts.size();
            }
            if (priorNumPrompts != updatedNumPrompts)
            {
                // Show or hide personEditPrompts based on marital status
                for (int i = 1; i < prompts.size(); i++)
                {
                    // Prompt 0 is never changed here, so the marital status prompt itself stays as
                    // it was.
                    prompts.get(i).isRequired = i < updatedNumPrompts;
                }

                // Refresh only when the required prompts count changes
                mFirstUseStepViewModel.notifyFormFieldChanged();
                // Both the view model and the view are refreshed, and only when the required count
                // actually changed.
                forceRefresh();
            }
        }
        else
        {
            // All prompts other than marital status follow the base edit handling.
            super.didEndEditing(promptView, promptId);
        }
    }

    @Override
    public void onSubmit() {
        // The keyboard is hidden before the base submit runs validation and the update.
        UIUtils.hideSoftKeyboard(getActivity());
        super.onSubmit();
    }

    @Override
    public void postSubmitFormAnalytics(boolean succeeded)
    {
        // Only a successful submit while the controller reports INCOME_SOURCES logs the Complete
        // interaction; all other results log nothing.
        if(succeeded && mControllerViewModel.getCurrentStep() == ForecastManager.ForecastFirstUseStep.INCOME_SOURCES)
            GAManager.didInteractForecastMultiStepForm("Complete");
    }
}
