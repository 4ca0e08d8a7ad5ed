/*
 * Shows the profile form step. createViewModel takes the activity-scoped controller view model and
 * a fragment-scoped step view model, links them, reads the person and edit type from the
 * arguments, sets the FORECAST source and then calls init. That order matters because init builds
 * the prompts from promptPerson. The menu has a single accept item whose icon reads "next" when
 * the edit adds a spouse and "done" otherwise; choosing it logs analytics and submits. Ending an
 * edit of the marital status prompt updates the married and new-spouse flags, refreshes the menu
 * and rewrites the tax filing status part.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.ui.forms.PCEditPersonFragment;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListGroupFooterView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.pcfinancialplanning.R;

import java.util.List;

public class ForecastEditProfileStepFragment extends PCEditPersonFragment implements ForecastEditProfileStepListAdapter.ForecastEditProfileStepDelegate {

    public ForecastEditProfileStepCoordinatorViewModel mEditProfileStepViewModel;
    public ForecastEditPromptsControllerViewModel mControllerViewModel;

    @Override
    public PCFormFieldListCoordinatorViewModel createViewModel() {
        // The controller is scoped to the activity so it is shared with the other steps, while the
        // step model below belongs to this fragment alone.
        mControllerViewModel = new ViewModelProvider(requireActivity()).get(ForecastEditPromptsControllerViewModel.class);
        mEditProfileStepViewModel = new ViewModelProvider(this).get(ForecastEditProfileStepCoordinatorViewModel.class);
        mEditProfileStepViewModel.setControllerViewModel(mControllerViewModel);
        // This must run after the step model exists and before init, since init reads the person
        // it sets.
        readArguments();
        mEditProfileStepViewModel.setUpdateSource(Person.PersonUpdateSource.FORECAST);
        mEditProfileStepViewModel.init();
        return mEditProfileStepViewModel;
    }

    @Override
    public PCFormFieldListView createListView(PCFormFieldListViewModel viewModel) {
        PCFormFieldListView listView = new PCFormFieldListView(requireActivity());
        listView.setViewModel(viewModel);
        return listView;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Rebuilt whenever invalidateOptionsMenu is called, so the icon follows the current
        // isNewSpouse value.
        initializeNavigationItem(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both ids submit, although only menu_accept is added by this fragment.
        if (itemId == R.id.menu_accept || itemId == R.id.menu_next) {
            onSubmit();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public MenuItem initializeNavigationItem(Menu menu) {
        // The title is empty, so the icon alone tells "next" from "done".
        MenuItem doneNavItem = menu.add(Menu.NONE, R.id.menu_accept, Menu.CATEGORY_CONTAINER, "");
        setMenuItemIcon(doneNavItem, mEditProfileStepViewModel.isNewSpouse() ? R.drawable.ic_action_next : R.drawable.ic_action_done);
        doneNavItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return doneNavItem;
    }

    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // getLong returns 0 when the key is absent, so a missing or non-positive id leaves
            // promptPerson null, which is add-child mode.
            long personId = args.getLong("personId");
            if (personId > 0) {
                Person thePerson = PersonManager.getInstance().getPeoplePersonWithId(personId);
                if (thePerson != null) {
                    // The step edits the result of clone() rather than the instance held by the
                    // manager.
                    mEditProfileStepViewModel.setPromptPerson((Person) thePerson.clone());
                    // The married flag is seeded only for the primary user; for other people it
                    // stays false.
                    if (mEditProfileStepViewModel.getPromptPerson().isSelf()) {
                        mEditProfileStepViewModel.setMarried(mEditProfileStepViewModel.getPromptPerson().isMarried());
                    }
                }
            }
            // The edit type defaults to the EDIT_PROFILE ordinal when the argument is absent, and
            // is not set at all when there are no arguments.
            mEditProfileStepViewModel.setEditType(args.getInt(ForecastEditType.class.getSimpleName(), ForecastEditType.EDIT_PROFILE.ordinal()));
        }
    }

    @Override
    public void didClickPromptListGroupFooterViewButton(int theIndex) {
        // Only the primary footer button, which the view model titles "remove child" for an
        // existing child, triggers removal.
        if (theIndex == PCFormFieldListGroupFooterView.PCFormFieldListGroupFooterViewButtons.PCFormFieldListGroupFooterViewButtonPrimary.ordinal()) {
            mEditProfileStepViewModel.onRemove();
        }
    }

    @Override
    public void onSubmit() {
        // The analytics event is chosen by whether this submit moves on to the spouse screen or
        // saves.
        if (mEditProfileStepViewModel.isNewSpouse()) {
            AnalyticsManager.clickForecastNextProfile(getActivity());
        } else {
            AnalyticsManager.clickForecastSaveProfile(getActivity());
        }
        super.onSubmit();
    }

    @Override
    public void didEndEditing(@NonNull FormEditPromptView editPromptView, String promptId) {
        // Marital status is handled here; every other prompt goes to the base class.
        if (promptId.equals("maritalStatus")) {
            FormField prompt = editPromptView.prompt;
            String maritalStatus;

            FormFieldPart part = null;
            // The loop stops at the part whose id matches. If none matches, part ends as the last
            // part rather than null, so its value is used; null is possible only when there are no
            // parts. For example, with parts [a, b] and no match, b's value is read.
            for (int i = 0; i < prompt.parts.size(); i++) {
                part = prompt.parts.get(i);
                if (part.id.equals(promptId)) {
                    break;
                }
            }
            if (part == null) return;
            maritalStatus = part.value;

            onForecastEditProfileStepMaritalStatusChanged(maritalStatus);
        } else {
            super.didEndEditing(editPromptView, promptId);
        }
    }

    @Override
    public void onForecastEditProfileStepMaritalStatusChanged(String status) {
        boolean isMarried = status.equals("MARRIED");
        // This is true only when the primary user was unmarried on the edited copy and now picks
        // MARRIED. For example, an unmarried user choosing MARRIED sets it, and the accept icon
        // turns to "next".
        boolean isNewSpouse = (
                mEditProfileStepViewModel.getPromptPerson() != null && mEditProfileStepViewModel.getPromptPerson().isSelf() &&
                        !mEditProfileStepViewModel.getPromptPerson().isMarried() &&
                        isMarried
        );
        // The menu is rebuilt only when the flag actually changes.
        if (mEditProfileStepViewModel.isNewSpouse() != isNewSpouse) {
            mEditProfileStepViewModel.setNewSpouse(isNewSpouse);
            getActivity().invalidateOptionsMenu();
        }
        // The tax filing part is rewritten only when the married state flips. Only the first
        // taxFilingStatus part found is updated, and the return stops the scan.
        if (mEditProfileStepViewModel.isMarried() != isMarried) {
            mEditProfileStepViewModel.setMarried(isMarried);
            List<FormField> prompts = mEditProfileStepViewModel.getListViewModels().get(0).getPrompts();
            for (FormField prompt : prompts) {
                for (int i = 0; i < prompt.parts.size(); i++) {
                    FormFieldPart part = prompt.parts.get(i);
                    if (part.id.equals("taxFilingStatus")) {
                        mEditProfileStepViewModel.getPromptPerson().updateTaxFilingStatusPromptPart(part, status);
                        // Notifying and forcing a refresh makes the form redraw the rewritten
                        // part.
                        mEditProfileStepViewModel.notifyFormFieldChanged();
                        forceRefresh();
                        return;
                    }
                }

            }
        }
    }

}
