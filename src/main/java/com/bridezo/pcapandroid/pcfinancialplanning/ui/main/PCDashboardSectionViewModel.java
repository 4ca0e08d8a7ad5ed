/*
 * A dashboard view model exposing LiveData flags derived from data cached behind FPUtils: whether
 * the screen is still loading, whether my-life data is refreshing, and whether recommendations can
 * be shown. The constructor wires them all at once. The loading and recommendation flags are
 * MediatorLiveData that recompute from the current cache whenever any source status changes, so
 * their values depend on cached data rather than the emitted status alone. Retired and client
 * status are read once at construction and decide which sources are attached; queryAPI requests
 * the main screen's data.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.main;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendations;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPScreen;
import com.bridezo.pcapandroid.pcfinancialplanning.util.FPUtils;

import java.util.EnumSet;

public class PCDashboardSectionViewModel extends ViewModel {

    public LiveData<Boolean> mTakeawayRefreshing = null;
    public LiveData<Boolean> mRPDataRefreshing = null;
    public MediatorLiveData<Boolean> mScreenLoading = null;
    /**
     * Stays null for client users because setupRecommendationLiveData returns before creating it,
     * so observers must check for null.
     */
    public MediatorLiveData<Boolean> mRecommendationDataAvailable = null;

    public PCDashboardSectionViewModel() {
        // Field initializers, including mScreenLoadingObserver, run before this body, so the
        // observer already exists when setupScreenLoadingLiveData registers it.
        setupScreenLoadingLiveData();
        setupTakeawayLiveData();
        setupRPLiveData();
        setupRecommendationLiveData();
        setupEducationPlanningLiveData();
    }

    /**
     * One observer shared by every loading source, so a change in any of them triggers the same
     * full recheck.
     */
    public Observer<EnumSet<DataStatus>> mScreenLoadingObserver = new Observer<EnumSet<DataStatus>>() {
        @Override
        public void onChanged(EnumSet<DataStatus> forecastStatuses) {
            mScreenLoading.setValue(onScreenLoadingChanged(forecastStatuses));
        }
    };

    /**
     * Example: a retired user with my-life and cash-flow planner data present but no retirement
     * cash-flow data yields true (still loading); for a non-retired user the retirement data is
     * ignored.
     */
    public boolean onScreenLoadingChanged(@NonNull EnumSet<DataStatus> forecastStatuses) {
        // The status set is not used; loading is derived from the currently cached data.
        return FPUtils.getMyLifeData() == null || FPUtils.getSavingsPlannerManager().getCashFlowPlanner() == null ||
                (FPUtils.getIsUserRetired() && FPUtils.getRetirementCashFlowData() == null);
    }

    public void setupTakeawayLiveData() {}

    public void setupScreenLoadingLiveData() {
        mScreenLoading = new MediatorLiveData<>();
        mScreenLoading.addSource(FPUtils.getForecastManagerManager().getMyLifeDataStatusLiveData(), mScreenLoadingObserver);
        mScreenLoading.addSource(FPUtils.getSavingsPlannerManager().getCashFlowPlannerStatus(), mScreenLoadingObserver);
        // Retirement is checked only here, so the retirement status source is attached only if the
        // user was retired when this model was built.
        if(FPUtils.getIsUserRetired()) {
            mScreenLoading.addSource(FPUtils.getForecastManagerManager().getRetirementCashflowStatusLiveData(), mScreenLoadingObserver);
        }
    }

    private void setupRPLiveData() {
        // Maps each status set to true only if it contains REFRESHING; a null set maps to false.
        mRPDataRefreshing = Transformations.map(FPUtils.getForecastManagerManager().getMyLifeDataStatusLiveData(), new Function<EnumSet<DataStatus>, Boolean>() {
            @Override
            public Boolean apply(EnumSet<DataStatus> input) {
                boolean isRefreshing = false;
                if (input != null) {
                    isRefreshing = input.contains(DataStatus.REFRESHING);
                }
                return isRefreshing;
            }
        });
    }

    public MyLife getMyLife() {
        return FPUtils.getMyLifeData();
    }


    private void setupRecommendationLiveData() {
        if(FPUtils.getIsUserClient()) {
            return;
        }

        // Wait until neither the my-life data nor the recommendations are refreshing before deciding
        // whether the recommendations section should be displayed.
        mRecommendationDataAvailable = new MediatorLiveData<>();

        final MutableLiveData<EnumSet<DataStatus>> myLifeDataStatus = FPUtils.getForecastManagerManager().getMyLifeDataStatusLiveData();
        final MutableLiveData<EnumSet<DataStatus>> recommendationsDataStatus = FPUtils.getForecastManagerManager().getMyLifeRecommendationsDataStatusLiveData();



        // Both sources call the same combiner, which reads both current values, so a change in
        // either one recomputes the flag from both.
        mRecommendationDataAvailable.addSource(myLifeDataStatus, new Observer<EnumSet<DataStatus>>() {
            @Override
            public void onChanged(EnumSet<DataStatus> dataStatuses) {
                mRecommendationDataAvailable.setValue(combineRecommendationDataLive(myLifeDataStatus, recommendationsDataStatus));
            }
        });
        mRecommendationDataAvailable.addSource(recommendationsDataStatus, new Observer<EnumSet<DataStatus>>() {
            @Override
            public void onChanged(EnumSet<DataStatus> dataStatuses) {
                mRecommendationDataAvailable.setValue(combineRecommendationDataLive(myLifeDataStatus, recommendationsDataStatus));
            }
        });
    }

    /**
     * A null status counts as not refreshing. Example: my-life status {REFRESHING} gives false
     * whatever is cached; with neither refreshing, a MyLife whose shouldDisplayRecommendations is
     * true plus loaded recommendations gives true, and a missing MyLife or missing recommendations
     * gives false.
     */
    private boolean combineRecommendationDataLive(MutableLiveData<EnumSet<DataStatus>> myLifeDataStatus, MutableLiveData<EnumSet<DataStatus>> recommendationsDataStatus) {
        boolean rpRefreshing = false;
        EnumSet<DataStatus> status = myLifeDataStatus.getValue();
        if (status != null) {
            rpRefreshing = status.contains(DataStatus.REFRESHING);
        }

        boolean forecastRefreshing = false;
        status = recommendationsDataStatus.getValue();
        if (status != null) {
            forecastRefreshing = status.contains(DataStatus.REFRESHING);
        }

        if(rpRefreshing || forecastRefreshing) {
            return false;
        }
        else {
            MyLife myLife = getMyLife();
            MyLifeRecommendations myLifeRecommendations = getMyLifeRecommendations();
            // available only if the user should see recommendations and they have been loaded
            return myLife != null && myLife.shouldDisplayRecommendations() && myLifeRecommendations != null;
        }
    }

    public MyLifeRecommendations getMyLifeRecommendations() {
        return FPUtils.getMyLifeRecommendationsData();
    }

    public void queryAPI() {
        FPUtils.requestData(FPScreen.MAIN);
    }

    private void setupEducationPlanningLiveData() {
    }

    /**
     * Always returns null, so callers must handle a missing message.
     */
    public String getTakeawayMessage() {
        return null;
    }
}
