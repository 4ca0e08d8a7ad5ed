/*
 * Caches three sets of forecast data for the signed-in user: the MyLife plan, its recommendations
 * and the retirement cash flow. It fetches them from web endpoints on the thread-pool executor.
 * Each cache has a DataStatus set held in live data. A request returns the cached value unless
 * NEEDS_REFRESH is present; otherwise it posts REFRESHING, fetches, and then posts REFRESHED or
 * NEEDS_REFRESH. A refresh requested while a fetch is in flight adds NEEDS_REFRESH to the current
 * REFRESHING set, so the finishing fetch reports the data as stale again instead of fresh. Session
 * broadcasts clear the caches, and saving edits chains the person update, goal removal, goal save
 * and plan save in that order.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.manager;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.lifecycle.Observer;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseLoginManager;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FunnelAttributes;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.model.person.PersonFlavorUtils;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.AnnualSavingCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendations;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeResult;
import com.bridezo.pcapandroid.pcfinancialplanning.model.retirementplanner.RetirementCashFlow;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.GetMyLifeEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.GetRecommendationsEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.RetirementCashFlowEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.util.FPUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide holder of the forecast caches. Its constructor subscribes to broadcasts, so each
 * new instance adds its own observers; finalize unsubscribes them.
 */
public class ForecastManager extends BaseForecastManager {
    /**
     * Lazily filled by getInstance; it stays null until the first call.
     */
    public static ForecastManager instance;

    /**
     * Statuses are set with setValue rather than postValue so that getValue returns NEEDS_REFRESH
     * immediately. The first getMyLife, getMyLifeRecommendations or queryRetirementCashFlow
     * therefore fetches instead of returning a null cache.
     */
    public ForecastManager() {
        PCBroadcastUtils.observe("USER_SESSION_DID_START", onUserSessionDidStart);
        PCBroadcastUtils.observe("USER_SESSION_DID_END", handleUserSessionDidEnd);
        myLifeDataStatusLiveData.setValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
        myLifeRecommendationsLiveDataStatus.setValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
        retirementCashflowStatusLiveData.setValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
        // The duplicate-transaction broadcast is only wired up here when a session is already
        // authenticated; otherwise onUserSessionDidStart subscribes later.
        if (BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            // Removing before observing keeps a single registration of this observer if it was
            // already attached.
            PCBroadcastUtils.removeObserver("USERTRANSACTION_MARKED_DUPLICATE", onRequestMyLifeDataStatusRefresh);
            PCBroadcastUtils.observe("USERTRANSACTION_MARKED_DUPLICATE", onRequestMyLifeDataStatusRefresh);
        }
        // Ties the cash-flow cache to the MyLife status: whenever MyLife becomes stale, the cash
        // flow is marked stale too, because it is derived from the same plan inputs.
        getMyLifeDataStatusLiveData().observeForever(new Observer<EnumSet<DataStatus>>() {
            @Override
            public void onChanged(EnumSet<DataStatus> dataStatusesCahnged) {
                if (dataStatusesCahnged.contains(DataStatus.NEEDS_REFRESH)) {
                    // A cached cash flow computed for the other retired state is dropped outright.
                    // For example, a cached isRetired of false while FPUtils now reports true
                    // clears the data, so getRetirementCashFlowData returns null until a new query
                    // lands.
                    if (retirementCashFlowData != null && retirementCashFlowData.isRetired != FPUtils.getIsUserRetired()) {
                        retirementCashFlowData = null;
                        retirementCashflowStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                    }
                    // If a cash-flow query is in flight, NEEDS_REFRESH is added to the same set
                    // object. The completion handler in queryRetirementCashFlow then sees it and
                    // posts NEEDS_REFRESH instead of REFRESHED. A posted value would not be
                    // visible to getValue yet.
                    if(retirementCashflowStatusLiveData.getValue().contains(DataStatus.REFRESHING)) {
                        retirementCashflowStatusLiveData.getValue().add(DataStatus.NEEDS_REFRESH);
                    } else {
                        retirementCashflowStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                    }
                }
            }
        });
    }

    /**
     * Creates the single instance on first use; later calls return the same object and never rerun
     * the constructor's broadcast wiring.
     */
    public static ForecastManager getInstance() {
        if (instance == null) {
            instance = new ForecastManager();
        }
        return instance;
    }
    /**
     * Receives the result of getMyLife, getMyLifePreview, saveMyLifePlan and saveMyLifeChanges. On
     * a cache hit, onGetMyLifeComplete runs synchronously inside the caller, possibly with a null
     * MyLife.
     */
    public interface GetMyLifeListener {
        void onGetMyLifeComplete(MyLife myLife);

        void onGetMyLifeError(int errorCode, String errorMessage,
                              List<PCError> entityErrors);
    }

    /**
     * Shared caches. They are replaced by each successful fetch and set to null when a session
     * starts or ends. Check the matching status before trusting them.
     */
    public MyLife myLife = null;
    public MyLifeRecommendations myLifeRecommendations = null;
    public RetirementCashFlow retirementCashFlowData = null;

    /**
     * Returns the cached MyLife unless its status holds NEEDS_REFRESH. Otherwise it fetches from
     * one of two endpoints, chosen by whether the first-time forecast experience is showing.
     */
    public void getMyLife(final GetMyLifeListener listener) {
        // The status set is read with getValue, so the constructor's initial setValue guarantees
        // it is never null here.
        if(!myLifeDataStatusLiveData.getValue().contains(DataStatus.NEEDS_REFRESH)) {
            if(listener != null) {
                listener.onGetMyLifeComplete(myLife);
            }
            return;
        } else {
            // Marks the fetch in flight. The value is posted, so it becomes visible to getValue
            // only once the main thread applies it.
            myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.REFRESHING));
        }

        // The first-time path fetches the input-only endpoint. After success it posts
        // NEEDS_REFRESH rather than REFRESHED, so every later getMyLife call fetches again until
        // the first-time flag is turned off.
        if (displayFirstTimeForecastExperience()) {
            WebRequest request = new WebRequest(ServerTaskId.GET_MYLIFE_INPUT.ordinal(),
                    "api/invest/getMyLifeInput", GetMyLifeEntity.class);
            request.setParameter("requestSource", "USER");

            WebServiceTask serviceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(),
                    new RemoteCallListener() {
                        @Override
                        public void onRemoteCallComplete(Object response) {
                            // A response that arrives after logout is dropped without calling the
                            // listener or changing the status, which stays REFRESHING until a
                            // session start resets it.
                            if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                                return;
                            }
                            GetMyLifeEntity myLifeEntity = (GetMyLifeEntity) response;
                            MyLife myLife = MyLifeResult.translateMyLife(myLifeEntity.spData);
                            ForecastManager.this.myLife = myLife;
                            // On this path the status always returns to NEEDS_REFRESH, even on
                            // success.
                            myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                            if (listener != null) {
                                listener.onGetMyLifeComplete(myLife);
                            }
                        }

                        @Override
                        public void onRemoteCallError(int errorCode, String errorMessage,
                                                      List<PCError> entityErrors) {
                            if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                                return;
                            }
                            myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                            if (listener != null) {
                                listener.onGetMyLifeError(errorCode, errorMessage,
                                        entityErrors);
                            }
                        }
                    });
            serviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        } else {

            // The regular path fetches the computed plan and can settle the status to REFRESHED.
            WebRequest request = new WebRequest(ServerTaskId.GET_MYLIFE.ordinal(),
                    "api/invest/getMyLife", GetMyLifeEntity.class);
            request.setParameter("requestSource", "USER");

            WebServiceTask serviceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(),
                    new RemoteCallListener() {
                        @Override
                        public void onRemoteCallComplete(Object response) {
                            if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                                return;
                            }
                            GetMyLifeEntity myLifeEntity = (GetMyLifeEntity) response;
                            MyLife myLife = MyLifeResult.translateMyLife(myLifeEntity.spData);
                            ForecastManager.this.myLife = myLife;
                            // NEEDS_REFRESH can only be present here if
                            // requestMyLifeDataStatusRefresh or the constructor's observer added
                            // it to the in-flight REFRESHING set. In that case the just-fetched
                            // data is reported stale. Example: the set is {REFRESHING}, a
                            // duplicate broadcast arrives and turns it into {REFRESHING,
                            // NEEDS_REFRESH}, and this then posts {NEEDS_REFRESH}.
                            if(ForecastManager.this.getMyLifeDataStatus().contains(DataStatus.NEEDS_REFRESH)) {
                                myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                            } else {
                                myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.REFRESHED));
                            }

                            // Passes the response header to AccountManager with false; only the
                            // regular path does this, not the first-time path.
                            AccountManager.getInstance(ApplicationUtils.getApplicationContext()).
                                    checkForServerChanges(myLifeEntity.spHeader, false);

                            if (listener != null) {
                                listener.onGetMyLifeComplete(myLife);
                            }
                        }

                        @Override
                        public void onRemoteCallError(int errorCode, String errorMessage,
                                                      List<PCError> entityErrors) {
                            if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                                return;
                            }
                            myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                            if (listener != null) {
                                listener.onGetMyLifeError(errorCode, errorMessage,
                                        entityErrors);
                            }
                        }
                    });
            serviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    /**
     * Sends the current what-if profile and replaces the cached MyLife with the computed preview.
     * It leaves the MyLife status untouched, so a preview does not mark the cache fresh or stale.
     */
    @Override
    public void getMyLifePreview(final GetMyLifeListener listener) {
        // Precondition: myLife and its whatIf must be non-null, or this throws before any request
        // is made.
        String whatIf = myLife.whatIf.getJsonString();
        WebRequest request = new WebRequest(ServerTaskId.GET_MYLIFE.ordinal(),
                "api/invest/getMyLife", GetMyLifeEntity.class);
        request.setParameter("requestSource", "USER");
        request.setParameter("whatIf", whatIf);

        WebServiceTask serviceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(),
                new RemoteCallListener() {
                    @Override
                    public void onRemoteCallComplete(Object response) {
                        if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                            return;
                        }
                        GetMyLifeEntity myLifeEntity = (GetMyLifeEntity) response;
                        MyLife myLife = MyLifeResult.translateMyLife(myLifeEntity.spData);
                        // The preview result overwrites the saved plan in the cache. A later
                        // getMyLife call without NEEDS_REFRESH returns this preview.
                        ForecastManager.this.myLife = myLife;
                        if (listener != null) {
                            listener.onGetMyLifeComplete(myLife);
                        }
                    }

                    @Override
                    public void onRemoteCallError(int errorCode, String errorMessage,
                                                  List<PCError> entityErrors) {
                        if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                            return;
                        }
                        if (listener != null) {
                            listener.onGetMyLifeError(errorCode, errorMessage,
                                    entityErrors);
                        }
                    }
                });
        serviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Delegates to the profile manager. This flag selects the input endpoint in getMyLife,
     * suppresses input errors in hasMyLifeInputError, and skips saving the plan in
     * saveMyLifeChanges.
     */
    public boolean displayFirstTimeForecastExperience() {
        return BaseProfileManager.getInstance().firstTimeForecastExperience();
    }

    /**
     * Changes only the in-memory UI preference. Nothing is sent to the server here.
     */
    @Override
    public void setShowfirstTimeForecastExperience(boolean showfirstTimeForecastExperience) {
        // When the preferences or their uiPreferences are not loaded yet, the request is ignored
        // silently.
        if (BaseProfileManager.getInstance().getUIPreferences() != null && BaseProfileManager.getInstance().getUIPreferences().uiPreferences != null) {
            BaseProfileManager.getInstance().getUIPreferences().uiPreferences.firstTimeForecastExperience = showfirstTimeForecastExperience;
        }
    }

    ///////////////////// NEEDS REFRESH LOGIC//////////////////////////////////////////

    // Resets cached data when a user session starts.
    public PCObserver<Intent> onUserSessionDidStart = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent argument) {
            // Drops every cache and marks all three statuses stale, so the new user's first
            // requests all fetch instead of returning the previous user's data.
            myLife = null;
            myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
            myLifeRecommendations = null;
            myLifeRecommendationsLiveDataStatus.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
            retirementCashFlowData = null;
            retirementCashflowStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
            // Set Broadcast that listens for marked duplicate transactions.
            PCBroadcastUtils.observe("USERTRANSACTION_MARKED_DUPLICATE", onRequestMyLifeDataStatusRefresh);
        }
    };

    // Clears cached data when the user session ends.
    public PCObserver<Intent> handleUserSessionDidEnd = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent argument) {
            // Unsubscribes first so no duplicate-transaction broadcast invalidates data after
            // logout. The statuses are left as they are; the next session start resets them.
            PCBroadcastUtils.removeObserver("USERTRANSACTION_MARKED_DUPLICATE", onRequestMyLifeDataStatusRefresh);
            myLife = null;
            myLifeRecommendations = null;
            retirementCashFlowData = null;
        }
    };

    /**
     * Bridges the duplicate-transaction broadcast to requestMyLifeDataStatusRefresh; the intent's
     * contents are not read.
     */
    public PCObserver<Intent> onRequestMyLifeDataStatusRefresh = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent argument) {
            requestMyLifeDataStatusRefresh();
        }
    };

    /**
     * Invalidates MyLife and its recommendations without fetching. The next getMyLife or
     * getMyLifeRecommendations call does the fetch.
     */
    public void requestMyLifeDataStatusRefresh() {
        // While a fetch is in flight, NEEDS_REFRESH is added to the live REFRESHING set instead of
        // replacing it. A posted {NEEDS_REFRESH} would be overwritten when the fetch posts
        // REFRESHED; the added flag makes that completion post NEEDS_REFRESH instead.
        if(getMyLifeDataStatus().contains(DataStatus.REFRESHING)) {
            getMyLifeDataStatus().add(DataStatus.NEEDS_REFRESH);
        } else {
            myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
        }
        if(getMyLifeRecommendationsDataStatus().contains(DataStatus.REFRESHING)) {
            getMyLifeRecommendationsDataStatus().add(DataStatus.NEEDS_REFRESH);
        } else {
            myLifeRecommendationsLiveDataStatus.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
        }
    }

    /**
     * Unregisters all three broadcast observers when this instance is finalized.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_START", onUserSessionDidStart);
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_END", handleUserSessionDidEnd);
        PCBroadcastUtils.removeObserver("USERTRANSACTION_MARKED_DUPLICATE", onRequestMyLifeDataStatusRefresh);

    }

    /**
     * True only outside the first-time experience, when the plan is missing or lacks a thermometer
     * or profile. In the first-time experience it is always false, however incomplete myLife is.
     */
    public boolean hasMyLifeInputError() {
        if (!displayFirstTimeForecastExperience() &&
                (myLife == null || myLife.thermometer == null || myLife.profile == null)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the server's main takeaway as the error text only when a MyLife exists but is
     * incomplete. If myLife is null, it returns null even though hasMyLifeInputError is true.
     */
    public String getMyLifeInputError() {
        if (hasMyLifeInputError() && myLife != null) {
            return myLife.mainTakeaway;
        }
        return null;
    }

    /**
     * Discards unsaved what-if edits by replacing whatIf with a clone of the saved profile. The
     * clone keeps later edits from altering profile, which getRemovedGoalKeys compares against.
     */
    public void resetWhatIfProfile() {
        if (!displayFirstTimeForecastExperience() &&
                (myLife != null && myLife.profile!= null)) {
            myLife.whatIf = (MyLifeProfile) myLife.profile.clone();
        }
    }

    /**
     * Builds the person update list for saveMyLifeChanges: a clone of the main person carrying the
     * what-if life expectancy. The list always holds exactly that one person.
     */
    public List<Person> getUpdatePeopleFromWhatIfProfile() {
        List<Person> people = new ArrayList<>(2);
        Person person = (Person) PersonManager.getInstance().getMainPerson().clone();
        people.add(person);
        // Life expectancy is the only what-if value copied to the person; other person fields keep
        // the main person's current values.
        person.lifeExpectancy = myLife.whatIf.lifeExpectancy;
        return people;
    }

    /**
     * Saves what-if edits in stages. Each stage calls back into this method with its own flag
     * cleared, so the order is person update, then goal removal, then goal save, then plan save.
     * Example: (true, true, true) runs updatePeople, then (false, true, true) removes goals, then
     * (false, true, false) saves goals, then (false, false, false) saves the plan. Any failing
     * stage posts NEEDS_REFRESH and stops the chain with an error callback.
     */
    public void saveMyLifeChanges(boolean savePerson, final boolean saveGoals, final boolean removeGoals, final GetMyLifeListener completionHandler) {

        // Recommendations depend on the saved plan, so they are invalidated before saving. This
        // repeats on every recursive stage, which is harmless because the flag is idempotent.
        if(getMyLifeRecommendationsDataStatus().contains(DataStatus.REFRESHING)) {
            getMyLifeRecommendationsDataStatus().add(DataStatus.NEEDS_REFRESH);
        } else {
            myLifeRecommendationsLiveDataStatus.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
        }

        // MyLife stays REFRESHING through all stages. Only the final stage or an error changes it.
        myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.REFRESHING));

        // The person update stage always returns here. Its callbacks re-enter with savePerson
        // false, so the later branches run only on the re-entry.
        if (savePerson) {
            List<Person> people = getUpdatePeopleFromWhatIfProfile();
            if (people != null && people.size() > 0) {
                PersonManager.getInstance().updatePeople(people, Person.PersonUpdateSource.sourceParamForPersonUpdate(Person.PersonUpdateSource.FORECAST, -1), new PersonManager.GetPersonsListener() {
                    @Override
                    public void onGetPersonsComplete() {
                        saveMyLifeChanges(false, saveGoals, removeGoals, completionHandler);
                    }

                    @Override
                    public void onGetPersonsError(int errorCode, String errorMessage, List<PCError> errors) {
                        myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                        if (completionHandler != null) {
                            completionHandler.onGetMyLifeError(errorCode, errorMessage, errors);
                        }
                    }
                });
            } else {
                saveMyLifeChanges(false, saveGoals, removeGoals, completionHandler);
            }
            return;
        }
        // When no goal was removed, no request is made and control falls through to the goal save
        // stage in the same call.
        if (removeGoals) {
            List<String> goalKeys = getRemovedGoalKeys();
            // Non-empty removals are sent first, and the chain resumes with removeGoals cleared.
            if (goalKeys.size() > 0) {
                removeMyLifeGoals(goalKeys, new UpdateMyLifeGoalsListener() {
                    @Override
                    public void onUpdateMyLifeGoalComplete() {
                        saveMyLifeChanges(savePerson, saveGoals, false, completionHandler);
                    }

                    @Override
                    public void onUpdateMyLifeGoalError(int errorCode, String errorMessage, List<PCError> entityErrors) {
                        myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                        if (completionHandler != null) {
                            completionHandler.onGetMyLifeError(errorCode, errorMessage, entityErrors);
                        }
                    }
                });
                return;
            }
        }
        // Saving goals sends the whole what-if goal list, then re-enters with saveGoals false so
        // the final stage runs next.
        if (saveGoals) {
            saveMyLifeGoals(new UpdateMyLifeGoalsListener() {
                @Override
                public void onUpdateMyLifeGoalComplete() {
                    saveMyLifeChanges(savePerson, false, removeGoals, completionHandler);
                }

                @Override
                public void onUpdateMyLifeGoalError(int errorCode, String errorMessage, List<PCError> entityErrors) {
                    myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                    if (completionHandler != null) {
                        completionHandler.onGetMyLifeError(errorCode, errorMessage, entityErrors);
                    }
                }
            });
        } else if (displayFirstTimeForecastExperience()) {
            // In the first-time experience no plan is saved. The status goes straight to REFRESHED
            // and the handler receives the current cached MyLife.
            myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.REFRESHED));
            if (completionHandler != null) {
                completionHandler.onGetMyLifeComplete(myLife);
            }
        } else {
            // Otherwise the what-if is saved as the plan, and saveMyLifePlan replaces the cached
            // MyLife with the server's result.
            saveMyLifePlan(new GetMyLifeListener() {
                @Override
                public void onGetMyLifeComplete(MyLife myLife) {
                    // The same in-flight check as getMyLife: a refresh requested during the save
                    // leaves the result marked stale.
                    if(getMyLifeDataStatus().contains(DataStatus.NEEDS_REFRESH)) {
                        myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                    } else {
                        myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.REFRESHED));
                    }
                    if (completionHandler != null) {
                        completionHandler.onGetMyLifeComplete(ForecastManager.this.myLife);
                    }
                }

                @Override
                public void onGetMyLifeError(int errorCode, String errorMessage, List<PCError> entityErrors) {
                    myLifeDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                    if (completionHandler != null) {
                        completionHandler.onGetMyLifeError(errorCode, errorMessage, entityErrors);
                    }
                }
            });
        }
    }

    /**
     * Lists keys of saved goals that have no goal with an equal key in the what-if profile.
     * Example: profile goals A, B and C against what-if goals A, C and D give [B]. New goals such
     * as D are not listed; they are sent by saveMyLifeGoals. Requires myLife, profile and whatIf
     * to be set, and profile goal keys to be non-null.
     */
    public List<String> getRemovedGoalKeys() {
        List<String> goalKeys = new ArrayList<>(myLife.profile.goals.size());
        for (MyLifeGoal goal : myLife.profile.goals) {
            boolean shouldRemove = true;
            // This is a nested scan, so the cost grows with profile goals times what-if goals; an
            // empty what-if list marks every saved goal for removal.
            for (MyLifeGoal goal2 : myLife.whatIf.goals) {
                if (goal.goalKey.equals(goal2.goalKey)) {
                    shouldRemove = false;
                    break;
                }
            }
            if (shouldRemove) {
                goalKeys.add(goal.goalKey);
            }
        }
        return goalKeys;
    }

    /**
     * Callback for the goal save and removal requests. Neither method carries data, because the
     * response body is not read.
     */
    public interface UpdateMyLifeGoalsListener {
        void onUpdateMyLifeGoalComplete();

        void onUpdateMyLifeGoalError(
                int errorCode, String errorMessage, List<PCError> entityErrors);
    }

    /**
     * Sends the full what-if goal list as JSON. On success only the listener is told; the cached
     * MyLife is not refreshed here.
     */
    public void saveMyLifeGoals(final UpdateMyLifeGoalsListener listener) {
        String goalsJson = myLife.whatIf.getGoalsJsonString();

        WebRequest request = new WebRequest(ServerTaskId.SAVE_MYLIFE_GOALS.ordinal(), "api/invest/saveMyLifeGoals", BaseWebEntity.class);
        request.setParameter("requestSource", "USER");
        request.setParameter("goals", goalsJson);

        WebServiceTask serviceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(),
                new RemoteCallListener() {
                    @Override
                    public void onRemoteCallComplete(Object response) {
                        if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                            return;
                        }
                        if (listener != null) {
                            listener.onUpdateMyLifeGoalComplete();
                        }
                    }

                    @Override
                    public void onRemoteCallError(int errorCode, String errorMessage,
                                                  List<PCError> entityErrors) {
                        if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                            return;
                        }
                        if (listener != null) {
                            listener.onUpdateMyLifeGoalError(errorCode, errorMessage,
                                    entityErrors);
                        }
                    }
                });
        serviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Sends the given goal keys, serialized as an array string, for removal. The response body is
     * ignored.
     */
    public void removeMyLifeGoals(List<String> goals, final UpdateMyLifeGoalsListener listener) {
        String goalsJson = StringUtils.getArrayString(goals);

        WebRequest request = new WebRequest(ServerTaskId.REMOVE_MYLIFE_GOALS.ordinal(), "api/invest/removeMyLifeGoals", BaseWebEntity.class);
        request.setParameter("requestSource", "USER");
        request.setParameter("goals", goalsJson);

        WebServiceTask serviceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(),
                new RemoteCallListener() {
                    @Override
                    public void onRemoteCallComplete(Object response) {
                        if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                            return;
                        }
                        if (listener != null) {
                            listener.onUpdateMyLifeGoalComplete();
                        }
                    }

                    @Override
                    public void onRemoteCallError(int errorCode, String errorMessage,
                                                  List<PCError> entityErrors) {
                        if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                            return;
                        }
                        if (listener != null) {
                            listener.onUpdateMyLifeGoalError(errorCode, errorMessage,
                                    entityErrors);
                        }
                    }
                });
        serviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Saves the what-if profile as the plan under the input parameter and caches the returned
     * MyLife. Status bookkeeping is left to the caller, saveMyLifeChanges.
     */
    public void saveMyLifePlan(final GetMyLifeListener listener) {
        String whatIf = myLife.whatIf.getJsonString();
        WebRequest request = new WebRequest(ServerTaskId.SAVE_MYLIFE.ordinal(),
                "api/invest/saveMyLifePlan", GetMyLifeEntity.class);
        request.setParameter("requestSource", "USER");
        request.setParameter("input", whatIf);

        WebServiceTask serviceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(),
                new RemoteCallListener() {
                    @Override
                    public void onRemoteCallComplete(Object response) {
                        if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                            return;
                        }
                        GetMyLifeEntity myLifeEntity = (GetMyLifeEntity) response;
                        MyLife myLife = MyLifeResult.translateMyLife(myLifeEntity.spData);
                        // After a successful save, the cached plan is the server's recomputed
                        // result rather than the what-if that was sent.
                        ForecastManager.this.myLife = myLife;
                        if (listener != null) {
                            listener.onGetMyLifeComplete(myLife);
                        }
                    }

                    @Override
                    public void onRemoteCallError(int errorCode, String errorMessage,
                                                  List<PCError> entityErrors) {
                        if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                            return;
                        }
                        if (listener != null) {
                            listener.onGetMyLifeError(errorCode, errorMessage,
                                    entityErrors);
                        }
                    }
                });
        serviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Same cache-or-fetch pattern as getMyLife. The cached value is read through
     * getMyLifeRecommendations rather than passed to the listener.
     */
    public void getMyLifeRecommendations(final GetMyLifeRecommendationsListener listener) {

        if(!myLifeRecommendationsLiveDataStatus.getValue().contains(DataStatus.NEEDS_REFRESH)) {
            if(listener != null) {
                listener.onGetMyLifeRecommendationsComplete();
            }
            return;
        } else {
            myLifeRecommendationsLiveDataStatus.postValue(EnumSet.of(DataStatus.REFRESHING));
        }

        WebRequest request = new WebRequest(ServerTaskId.GET_RECOMMENDATIONS.ordinal(),
                "api/invest/getRecommendation", GetRecommendationsEntity.class);
        // The server is told which screen the recommendations are for; the value is sent as
        // written.
        request.setParameter("source", "Retirement Planner");

        WebServiceTask serviceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(),
                new RemoteCallListener() {
                    @Override
                    public void onRemoteCallComplete(Object response) {
                        if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                            return;
                        }
                        GetRecommendationsEntity recommendationsEntity = (GetRecommendationsEntity) response;
                        myLifeRecommendations = recommendationsEntity.spData;

                        // A refresh requested while this fetch was running keeps the
                        // recommendations marked stale.
                        if(getMyLifeRecommendationsDataStatus().contains(DataStatus.NEEDS_REFRESH)) {
                            myLifeRecommendationsLiveDataStatus.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                        } else {
                            myLifeRecommendationsLiveDataStatus.postValue(EnumSet.of(DataStatus.REFRESHED));
                        }

                        if (listener != null) {
                            listener.onGetMyLifeRecommendationsComplete();
                        }
                    }

                    @Override
                    public void onRemoteCallError(int errorCode, String errorMessage,
                                                  List<PCError> entityErrors) {
                        if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                            return;
                        }
                        myLifeRecommendationsLiveDataStatus.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));

                        if (listener != null) {
                            listener.onGetMyLifeRecommendationsError(errorCode, errorMessage,
                                    entityErrors);
                        }
                    }
                });
        serviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Callbacks for getMyLifeRecommendations. On a cache hit the completion runs synchronously
     * inside the call.
     */
    public interface GetMyLifeRecommendationsListener {
        void onGetMyLifeRecommendationsComplete();

        void onGetMyLifeRecommendationsError(int errorCode, String errorMessage,
                                             List<PCError> entityErrors);
    }

    /**
     * Steps of the first-use forecast flow, each mapped to its prompt list by
     * getRPFirstUsePrompts.
     */
    public enum ForecastFirstUseStep {
        PERSONAL_INFO(0),
        SPOUSE_INFO(1),
        SAVING_SPENDING(2),
        INCOME_SOURCES(3);

        /**
         * The explicit numbers run 0 to 3 in declaration order.
         */
        public final int nativeInt;

        ForecastFirstUseStep(final int value) {
            this.nativeInt = value;
        }

    }

    /**
     * Picks the prompt builder for a step. A null step throws NullPointerException from the switch
     * on the enum.
     */
    @Override
    public List<FormField> getRPFirstUsePrompts(ForecastFirstUseStep step) {
        switch (step) {
            case PERSONAL_INFO:
                return getRPFirstUseYouPrompts();
            case SPOUSE_INFO:
                return getRPFirstUseSpousePrompts();
            case SAVING_SPENDING:
                return getRPFirstUseSavingSpendingPrompts();
            case INCOME_SOURCES:
                return getRPFirstUseIncomeSourcesPrompts();
            // Reachable only for a constant with no case above; it yields an empty form.
            default:
                return new ArrayList<>();
        }
    }

    public List<FormField> getRPFirstUseYouPrompts() {
        Person person = PersonManager.getInstance().getMainPerson();
        return person.getRPFirstUseYouPrompts();
    }


    /**
     * The marital status prompt comes first, followed by the spouse household prompts. A new
     * spouse object is used when none exists, so the prompts always appear.
     */
    public List<FormField> getRPFirstUseSpousePrompts() {
        List<FormField> fields = new ArrayList<>();
        Person person = PersonManager.getInstance().getMainPerson();
        fields.add(person.getMaritalStatusPrompt(Person.PersonUpdateSource.FORECAST));
        Person spouse = PersonManager.getInstance().getSpousePerson(true);
        if (spouse == null) {
            spouse = Person.newSpouse();
        }
        List<FormField> householdProfilePrompts = PersonManager.getInstance().getHouseholdProfilePrompts(spouse, Person.PersonUpdateSource.FORECAST);
        // Spouse prompts for a main person who is not married stay in the list but are marked not
        // required.
        if (!person.isMarried()) {
            Iterator it = householdProfilePrompts.iterator();
            while (it.hasNext()) {
                FormField field = (FormField) it.next();
                field.isRequired = false;
            }
        }
        fields.addAll(householdProfilePrompts);
        return fields;
    }

    /**
     * Investable assets prompts come first, then the annual saving prompt when the manager returns
     * one, then the monthly spending goal prompt, which is always added.
     */
    public List<FormField> getRPFirstUseSavingSpendingPrompts() {
        List<FormField> fieldSet = new ArrayList<FormField>();
        Person person = PersonManager.getInstance().getMainPerson();
        fieldSet.addAll(PersonFlavorUtils.getInvestableAssetsPrompts(person, Person.PersonUpdateSource.FORECAST));

        FormField annualSavingField = PersonManager.getInstance().getAnnualSavingPrompt(Person.PersonUpdateSource.FORECAST);
        if (annualSavingField != null) {
            fieldSet.add(annualSavingField);
        }

        FormField spendingPrompt = PersonManager.getInstance().getMonthlySpendingGoalPrompt(Person.PersonUpdateSource.FORECAST);
        fieldSet.add(spendingPrompt);

        return fieldSet;
    }

    /**
     * For each person, a retired person gets social security prompts and a working person gets
     * income prompts. The spouse is included only when the main person is married and a spouse
     * record exists.
     */
    public List<FormField> getRPFirstUseIncomeSourcesPrompts() {
        Person personSelf = PersonManager.getInstance().getMainPerson();
        List<FormField> fieldSet = new ArrayList<>();
        // Read once and applied to both people. The UI preferences and their features must be
        // loaded, or this throws.
        boolean showSSEstimatorInputs = BaseProfileManager.getInstance().getUIPreferences().features.SOCIAL_SECURITY_ESTIMATE_SSA;
        if (personSelf.isRetired) {
            fieldSet.addAll(personSelf.getSocialSecurityPrompts(Person.PersonUpdateSource.FORECAST, showSSEstimatorInputs));
        } else {
            fieldSet.addAll(personSelf.getIncomePrompts(Person.PersonUpdateSource.FORECAST));
        }
        if (personSelf.isMarried()) {
            Person personSpouse = PersonManager.getInstance().getSpousePerson(true);
            if (personSpouse != null) {
                if (personSpouse.isRetired) {
                    fieldSet.addAll(personSpouse.getSocialSecurityPrompts(Person.PersonUpdateSource.FORECAST, showSSEstimatorInputs));
                } else {
                    fieldSet.addAll(personSpouse.getIncomePrompts(Person.PersonUpdateSource.FORECAST));
                }
            }
        }
        return fieldSet;
    }

    /**
     * Cache-or-fetch entry point for the cash flow. It delegates the request to the two-argument
     * overload with no spending goal and keeps retirementCashFlowData and its status in step.
     */
    @Override
    public void queryRetirementCashFlow(final QueryRetirementCashFlowListener listener) {
        if (!retirementCashflowStatusLiveData.getValue().contains(DataStatus.NEEDS_REFRESH)) {
            if(listener != null) {
                listener.onQueryRetirementCashFlowComplete(retirementCashFlowData);
            }
            return;
        } else {
            retirementCashflowStatusLiveData.postValue(EnumSet.of(DataStatus.REFRESHING));
        }

        // On success the listener is called before the status is posted, so a listener that reads
        // the status still sees REFRESHING or the in-flight NEEDS_REFRESH.
        queryRetirementCashFlow(null, new QueryRetirementCashFlowListener() {
            @Override
            public void onQueryRetirementCashFlowComplete(RetirementCashFlow cashFlow) {
                retirementCashFlowData = cashFlow;
                if (listener != null) {
                    listener.onQueryRetirementCashFlowComplete(cashFlow);
                }
                // NEEDS_REFRESH here means the constructor's observer or setRetirementCashflow
                // invalidated the data mid-query, so the data just stored is kept but reported
                // stale.
                if(retirementCashflowStatusLiveData.getValue().contains(DataStatus.NEEDS_REFRESH)) {
                    retirementCashflowStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                } else {
                    retirementCashflowStatusLiveData.postValue(EnumSet.of(DataStatus.REFRESHED));
                }

            }

            @Override
            public void onQueryRetirementCashFlowError(int errorCode, String errorString,
                                                       List<PCError> entityErrors) {
                retirementCashflowStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                if (listener != null) {
                    listener.onQueryRetirementCashFlowError(errorCode, errorString, entityErrors);
                }
            }
        });
    }

    /**
     * Raw query with no caching, status change or login check. The spending goal is sent only when
     * non-null; for example, 60000 is sent as "60000.0" by Double.toString.
     */
    public void queryRetirementCashFlow(Double userAnnualRetirementSpendGoal, final QueryRetirementCashFlowListener listener) {
        WebRequest request = new WebRequest(ServerTaskId.GET_RETIREMENT_CASHFLOW.ordinal(),
                "api/account/getRetirementCashFlow", RetirementCashFlowEntity.class);
        if (userAnnualRetirementSpendGoal != null) {
            request.setParameter("annualRetirementSpending", Double.toString(userAnnualRetirementSpendGoal));
        }

        WebServiceTask serviceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object result) {
                // A null result or one of another type calls neither listener method, which leaves
                // the caller's status at REFRESHING.
                if (result != null && result instanceof RetirementCashFlowEntity) {
                    RetirementCashFlowEntity entity = (RetirementCashFlowEntity) result;
                    if (listener != null) {
                        listener.onQueryRetirementCashFlowComplete(entity.spData);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMsg, List<PCError> entityErrors) {
                if (listener != null) {
                    listener.onQueryRetirementCashFlowError(errorCode, errorMsg, entityErrors);
                }
            }
        });
        serviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Only the first form field is used, as the annual saving value. Validation failures are
     * reported through onRemoteCallComplete with an error message object, while success calls it
     * with null. Callers therefore tell the two apart by a null or non-null argument.
     */
    @Override
    public void setRetirementCashflow(List<FormField> fieldList, RemoteCallListener listener) {
        FormField annualSaving = null;
        if (fieldList != null && fieldList.size() > 0) {
            annualSaving = fieldList.get(0);
        }

        // A null or empty field list fails validation before any request is made.
        if (annualSaving == null) {
            if (listener != null) {
                listener.onRemoteCallComplete(AnnualSavingCalculatedOrUserValue.getErrorMessage());
            }
            return;
        }

        WebRequest request = new WebRequest(ServerTaskId.SET_RETIREMENT_CASHFLOW.ordinal(),
                "api/account/setRetirementCashFlow", BaseWebEntity.class);
        // RetirementCashFlow fills the request from the field and returns false when the value
        // cannot be sent.
        boolean validRequest = RetirementCashFlow.updateRequest(annualSaving, request);
        if (!validRequest) {
            if (listener != null) {
                listener.onRemoteCallComplete(AnnualSavingCalculatedOrUserValue.getErrorMessage());
            }
            return;
        }

        WebServiceTask serviceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(),
                new RemoteCallListener() {
                    @Override
                    public void onRemoteCallComplete(Object response) {
                        // Force a re-query so updated annualsaving value is
                        // available.
                        retirementCashflowStatusLiveData.getValue().add(DataStatus.NEEDS_REFRESH);
                        retirementCashflowStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                        // The in-place add above makes this query see NEEDS_REFRESH at once,
                        // because the posted value is not applied yet. It calls the cached
                        // overload with no listener, so only retirementCashFlowData and its status
                        // are refreshed.
                        queryRetirementCashFlow(null);
                        if (listener != null) {
                            // The caller is told of success before the re-query finishes, so
                            // retirementCashFlowData may still hold the old value at this point.
                            listener.onRemoteCallComplete(null);
                        }
                    }

                    @Override
                    public void onRemoteCallError(int errorCode, String errorString,
                                                  List<PCError> entityErrors) {
                        if (listener != null) {
                            listener.onRemoteCallError(errorCode, errorString, entityErrors);
                        }
                    }
                });
        serviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * True for the PC flavor, when no funnel attributes are loaded, or for anyone who is not a DC
     * customer. A DC customer gets true only when MTR enrolled or registered for online advice.
     */
    public boolean hasSpendingAbility() {
        FunnelAttributes funnelAttributes = BaseProfileManager.getInstance().getFunnelAttributes();
        return FlavorUtils.isPC() || funnelAttributes == null || !funnelAttributes.isDCCustomer()
                || funnelAttributes.isMTREnrolled() || funnelAttributes.isOnlineAdviceRegistered();
    }

    /**
     * Returns the cache as is: null before the first fetch and after a session starts or ends.
     */
    @Override
    public MyLife getMyLifeData() {
        return myLife;
    }

    public MyLifeRecommendations getMyLifeRecommendations() {
        return myLifeRecommendations;
    }

    /**
     * Either the last queried cash flow or null, including after the constructor's observer drops
     * it on a retired-state change.
     */
    public RetirementCashFlow getRetirementCashFlowData() {
        return retirementCashFlowData;
    }

}
