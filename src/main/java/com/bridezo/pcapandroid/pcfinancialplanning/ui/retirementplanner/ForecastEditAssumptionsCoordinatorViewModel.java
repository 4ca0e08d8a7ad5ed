/*
 * Builds the edit-assumptions form from the what-if profile and, on submit, writes the edited
 * values back into that profile and requests a forecast preview. init creates exactly one form
 * list, and onSubmit reads only that list. Validation errors and request errors are posted to
 * errorMessageLiveData. The loading flag is set before the asynchronous preview request and
 * cleared in both callbacks. The success callback uses the controller view model, so
 * setControllerViewModel must run before a submit completes. The isPreview flag, set by the
 * fragment before each submit, decides which screen action the controller receives.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.PersonUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.BaseForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.util.ForecastUtils;

import java.util.Collections;
import java.util.List;

public class ForecastEditAssumptionsCoordinatorViewModel extends PCFormFieldListCoordinatorViewModel {
    /**
     * Read only inside the success callback, so its value at the time the request finishes decides
     * the routing, not its value when submit started.
     */
    private boolean isPreview;
    /**
     * Controller shared with the other edit screens. It receives the person-update flag and the
     * next screen action after a successful preview.
     */
    public ForecastEditPromptsControllerViewModel mControllerViewModel;

    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean preview) {
        this.isPreview = preview;
    }

    public void setControllerViewModel(ForecastEditPromptsControllerViewModel controllerViewModel) {
        mControllerViewModel = controllerViewModel;
    }

    /**
     * Wraps the single top-level list in a singleton list. The header is shown only when the
     * current person manager reports a delegate.
     */
    public void init(){
        PCFormFieldListViewModel viewModel = new PCFormFieldListViewModel();
        viewModel.setIsSubList(false);
        viewModel.setShowHeader(PersonUtils.getPersonManager().isDelegate());
        setListViewModels(Collections.singletonList(viewModel));
        initializePrompts(viewModel);
    }

    public void initializePrompts(PCFormFieldListViewModel viewModel) {
        MyLifeProfile data = ForecastUtils.getForecastManager().getMyLifeData().whatIf;
        Person mainPerson = PersonManager.getInstance().getMainPerson();
        // -1 is passed when there is no main person, so the prompts are still built without a
        // person id.
        long mainPersonId = (mainPerson != null ? mainPerson.id : -1);
        List<FormField> prompts = data.getEditAssumptionPrompts(mainPersonId);
        viewModel.setPrompts(prompts);
    }

    @Nullable
    @Override
    public String getTitle() {
        return StringUtils.getResourceString(R.string.edit_assumptions);
    }

    @Nullable
    @Override
    public String getGroupListFooterPrimaryTitle() {
        return StringUtils.getResourceString(R.string.preview);
    }

    @Override
    public void onSubmit() {
        BaseForecastManager forecastManager = ForecastUtils.getForecastManager();
        MyLifeProfile myLifeProfile = forecastManager.getMyLifeData().whatIf;
        // A null return means every prompt was accepted. Index 0 is the only list that init
        // creates.
        String errorMessage = myLifeProfile.updateValuesWithPrompts(getListViewModels().get(0).getPrompts());
        if (errorMessage != null) {
            errorMessageLiveData.postValue(errorMessage);
        } else {
            // Raised before the asynchronous request. Both the success and error callbacks lower
            // it again.
            isLoadingLiveData.postValue(true);
            forecastManager.getMyLifePreview(new ForecastManager.GetMyLifeListener() {
                @Override
                public void onGetMyLifeComplete(MyLife myLife) {
                    isLoadingLiveData.postValue(false);
                    // Marks the person data as changed before routing, so the controller sees the
                    // update whichever action follows.
                    mControllerViewModel.setHasPersonUpdate(true);
                    if(isPreview) {
                        mControllerViewModel.updateScreenForAction(ForecastEditType.ASSUMPTIONS_PREVIEW);
                    }
                    else {
                        mControllerViewModel.updateScreenForAction(ForecastEditType.GOAL_SAVE);
                    }
                }

                @Override
                public void onGetMyLifeError(int errorCode, String errorMessage, List<PCError> errors) {
                    isLoadingLiveData.postValue(false);
                    errorMessageLiveData.postValue(errorMessage);
                }
            });

        }
    }
}
