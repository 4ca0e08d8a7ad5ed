/*
 * Adds saving to the education goal overview. save() raises the loading flag and passes the
 * current college planner to the manager, with this object as the listener. The manager's
 * completion callback clears the flag and posts true to finishedSaving; the error callback only
 * clears the flag.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import androidx.lifecycle.MutableLiveData;

import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner.EPEducationGoalOverviewViewModel;

import java.util.List;

@SuppressWarnings("unused")
public final class RPEducationGoalOverviewViewModel extends EPEducationGoalOverviewViewModel implements EducationPlannerManager.SaveCollegePlannerListener {
    private final MutableLiveData<Boolean> finishedSaving = new MutableLiveData<>(false);

    public final MutableLiveData<Boolean> getFinishedSaving() {
        return finishedSaving;
    }

    @SuppressWarnings("ConstantConditions")
    public final void save() {
        // setValue is the main-thread form of a LiveData update, so save() must be called on the
        // main thread.
        isLoading().setValue(true);
        CollegePlanner collegePlanner = getCollegePlanner().getValue();
        EducationPlannerManager.getInstance().saveEducationGoal(this, collegePlanner, false);
    }

    @Override
    public void onSaveCollegePlannerComplete() {
        isLoading().setValue(false);
        // postValue queues the update for the main thread, so observers see the change after this
        // callback returns.
        finishedSaving.postValue(true);
    }

    @Override
    public void onSaveCollegePlannerError(int status, String description, List<PCError> errors) {
        // On failure, finishedSaving keeps its last value; only the loading flag changes.
        isLoading().setValue(false);
    }
}
