/*
 * Fetches education-planning data from the financial-planner web endpoints and caches the results
 * in public fields. It also keeps a LiveData status set that tells observers whether the cached
 * college-planner run is fresh, being refreshed or stale. Requests run as WebServiceTasks on the
 * AsyncTask thread pool. Every completion callback except the person-accounts one drops its result
 * once the user is no longer authenticated; otherwise it stores the result and forwards it to the
 * caller's listener. Saving a goal is a chain of calls: an optional preview run,
 * saveCollegePlanner, a splice of the returned goal into ForecastManager's cached what-if goals,
 * then a MyLife preview and save, after which the status is marked stale. Session start and end
 * broadcasts clear the cached run and attach or detach the PERSON_REFRESH observer.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.manager;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseLoginManager;
import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.person.PersonAccount;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.classes.GetPersonAccountsEntity;
import com.bridezo.pcapandroid.core.util.PersonUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegeList;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.StateAverageTuitions;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.GetCollegePlannerEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.GetSearchCollegeEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.GetStateAverageTuitionsEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.util.ForecastUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.EnumSet;
import java.util.List;

/**
 * One shared instance is normally reached through getInstance, but the constructor is public, and
 * each construction registers its own set of broadcast observers.
 */
public class EducationPlannerManager {
    /**
     * Created on the first getInstance call and reused afterwards; the static isLegacyGoal methods
     * also reach the manager through it.
     */
    public static EducationPlannerManager instance;

    /**
     * Overwritten by each successful getStateAverageTuitions response.
     */
    public StateAverageTuitions.AverageTuitions averageTuitions;
    /**
     * Holds the list from the most recent successful college search.
     */
    public List<CollegeList.CollegeDescription> collegeList;
    /**
     * Cached full planner run, set only by runCollegePlanner and cleared on session start and end;
     * it is returned without a server call while the status contains REFRESHED.
     */
    public CollegePlanner collegePlannerData;
    /**
     * Preview runs land here, so a what-if run never replaces the cached full run in
     * collegePlannerData.
     */
    public CollegePlanner collegePlannerDataPreview;
    public MyLifeGoal goal;

    public static EducationPlannerManager getInstance() {
        if (instance == null) {
            instance = new EducationPlannerManager();
        }

        return instance;
    }

    /**
     * The status starts as NEEDS_REFRESH, so the first runCollegePlanner call always goes to the
     * server.
     */
    public EducationPlannerManager() {
        PCBroadcastUtils.observe("USER_SESSION_DID_START", onUserSessionDidStart);
        PCBroadcastUtils.observe("USER_SESSION_DID_END", handleUserSessionDidEnd);
        collegePlannerDataStatusLiveData = new MutableLiveData<>();
        collegePlannerDataStatusLiveData.setValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
        // Immediately set up refresh listeners if user is authenticated
        if (BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            // Removing before observing keeps this observer from being registered twice for
            // PERSON_REFRESH.
            PCBroadcastUtils.removeObserver("PERSON_REFRESH", onRequestCollegePlannerDataStatusRefresh);
            PCBroadcastUtils.observe("PERSON_REFRESH", onRequestCollegePlannerDataStatusRefresh);
        }
    }

    public interface GetStateAverageTuitionListener {
        void onGetStateAverageTuitionComplete(StateAverageTuitions.AverageTuitions averageTuitions);

        void onGetStateAverageTuitionError(int errorType, String errorId, List<PCError> errors);
    }

    public interface SearchCollegeListener {
        void onSearchCollegeComplete(List<CollegeList.CollegeDescription> collegeList);

        void onSearchCollegeError(int errorType, String errorId, List<PCError> errors);
    }

    public interface RunCollegePlannerListener {
        void onRunCollegePlannerComplete(CollegePlanner runData);
        void onRunCollegePlannerError(int errorType, String errorId, List<PCError> errors);
    }

    public interface SaveCollegePlannerListener {
        void onSaveCollegePlannerComplete();
        void onSaveCollegePlannerError(int errorType, String errorId, List<PCError> errors);
    }

    public interface SaveCollegeGoalDetailListener {
        void onSaveCollegeGoalDetailComplete();
        void onSaveCollegeGoalDetailError(int errorType, String errorId, List<PCError> errors);
    }

    public interface GetAccountsListener {
        void onGetAccountsComplete(List<PersonAccount> accounts);
        void onGetAccountsError(int errorType, String errorId, List<PCError> errors);
    }

    public interface GetEducationGoalListener {
        void onGetEducationGoalComplete(MyLifeGoal goal);
        void onGetEducationGoalError(int errorType, String errorId, List<PCError> errors);
    }

    /**
     * A new session discards the previous user's run and marks the status stale. postValue is used
     * because it may be called from any thread, and the new value is applied later on the main
     * thread.
     */
    public PCObserver<Intent> onUserSessionDidStart = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            // Clear out cached data
            collegePlannerData = null;
            collegePlannerDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
            PCBroadcastUtils.observe("PERSON_REFRESH", onRequestCollegePlannerDataStatusRefresh);
        }
    };

    /**
     * The status is not reset here; the session-start handler sets it to NEEDS_REFRESH before the
     * next run.
     */
    public PCObserver<Intent> handleUserSessionDidEnd = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            PCBroadcastUtils.removeObserver("PERSON_REFRESH", onRequestCollegePlannerDataStatusRefresh);
            // Clear out cached data
            collegePlannerData = null;
        }
    };

    /**
     * If a run is in flight, NEEDS_REFRESH is added to the current set in place, which notifies no
     * observers but is checked when the run completes. Example: the set {REFRESHING} becomes
     * {REFRESHING, NEEDS_REFRESH}, and the completed run then posts {NEEDS_REFRESH} instead of
     * {REFRESHED}.
     */
    public PCObserver<Intent> onRequestCollegePlannerDataStatusRefresh = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            if (getCollegePlannerDataStatus().contains(DataStatus.REFRESHING)) {
                getCollegePlannerDataStatus().add(DataStatus.NEEDS_REFRESH);
            }
            else {
                collegePlannerDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
            }
        }
    };

    /**
     * setValue applies the value at once but, under LiveData's rules, must be called on the main
     * thread.
     */
    public void setCollegePlannerDataStatusDirty() {
        collegePlannerDataStatusLiveData.setValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
    }

    /**
     * Usually holds a one-element set; the combined REFRESHING plus NEEDS_REFRESH set appears only
     * through the in-place add in the PERSON_REFRESH observer.
     */
    public MutableLiveData<EnumSet<DataStatus>> collegePlannerDataStatusLiveData;

    /**
     * Returns the last applied value; a postValue that has not yet run on the main thread is not
     * visible here.
     */
    public EnumSet<DataStatus> getCollegePlannerDataStatus() {
        return collegePlannerDataStatusLiveData.getValue();
    }

    public MutableLiveData<EnumSet<DataStatus>> getCollegePlannerDataStatusLiveData() {
        return collegePlannerDataStatusLiveData;
    }

    /**
     * The request is sent without a state parameter.
     */
    public void getStateAverageTuitions(GetStateAverageTuitionListener listener) {
        getStateAverageTuitions(null, listener);
    }

    public void getStateAverageTuitions(String state, final GetStateAverageTuitionListener listener) {
        int serverTaskID = ServerTaskId.GET_STATE_AVERAGE_TUITIONS.ordinal();
        String endpoint = "api/financialplanner/getStateAverageTuitions";
        WebRequest request = new WebRequest(serverTaskID, endpoint, GetStateAverageTuitionsEntity.class);
        // The state parameter is added only when one is given, so null and the one-argument
        // overload produce the same request.
        if (state != null) {
            request.setParameter("state", state);
        }

        WebServiceTask wst = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                // A response that arrives after logout is discarded, and the listener is then
                // never called.
                if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                GetStateAverageTuitionsEntity responseEntity = (GetStateAverageTuitionsEntity) response;
                averageTuitions = responseEntity.spData.averageTuitions;
                if (listener != null) {
                    listener.onGetStateAverageTuitionComplete(averageTuitions);
                }
            }

            @Override
            public void onRemoteCallError(int errorType, String errorId, List<PCError> errors) {
                if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                if (listener != null) {
                    listener.onGetStateAverageTuitionError(errorType, errorId, errors);
                }
            }
        });
        // The thread-pool executor lets this request run alongside other tasks instead of queueing
        // behind them.
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    public void getCollegeList(String collegeSearchString, final SearchCollegeListener listener) {
        int serverTaskID = ServerTaskId.GET_COLLEGE_LIST.ordinal();
        String endpoint = "api/financialplanner/searchCollege";
        WebRequest request = new WebRequest(serverTaskID, endpoint, GetSearchCollegeEntity.class);
        // The search string is passed through unchanged.
        request.setParameter("collegeSearchString", collegeSearchString);

        WebServiceTask wst = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                GetSearchCollegeEntity responseEntity = (GetSearchCollegeEntity) response;
                collegeList = responseEntity.spData.collegeList;
                // The listener is called here without a null check, so callers must pass one.
                listener.onSearchCollegeComplete(collegeList);
            }

            @Override
            public void onRemoteCallError(int errorType, String errorId, List<PCError> errors) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                if (listener != null) {
                    listener.onSearchCollegeError(errorType, errorId, errors);
                }
            }
        });
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Serves the cached run synchronously when the status contains REFRESHED and a listener is
     * given; with a null listener it always goes to the server.
     */
    public void runCollegePlanner(final RunCollegePlannerListener listener) {
        if (collegePlannerDataStatusLiveData.getValue().contains(DataStatus.REFRESHED) &&
                listener != null) {
            listener.onRunCollegePlannerComplete(collegePlannerData);
            return;
        }

        // The post is applied later, so for a short time getCollegePlannerDataStatus can still
        // report the previous status.
        collegePlannerDataStatusLiveData.postValue(EnumSet.of(DataStatus.REFRESHING));

        int serverTaskID = ServerTaskId.RUN_COLLEGE_PLANNER.ordinal();
        String endpoint = "api/financialplanner/runCollegePlanner";
        WebRequest request = new WebRequest(serverTaskID, endpoint, GetCollegePlannerEntity.class);

        WebServiceTask wst = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                GetCollegePlannerEntity responseEntity = (GetCollegePlannerEntity) response;
                collegePlannerData = responseEntity.spData;

                // A PERSON_REFRESH that arrived during the run leaves NEEDS_REFRESH in the set.
                // The fresh data is still stored but stays marked stale, so the next call fetches
                // again.
                if (getCollegePlannerDataStatus().contains(DataStatus.NEEDS_REFRESH)) {
                    collegePlannerDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                }
                else {
                    collegePlannerDataStatusLiveData.postValue(EnumSet.of(DataStatus.REFRESHED));
                }

                // Hands the response header to AccountManager.checkForServerChanges before the
                // listener runs.
                AccountManager.getInstance(ApplicationUtils.getApplicationContext()).checkForServerChanges(responseEntity.spHeader, false);

                if (listener != null) {
                    listener.onRunCollegePlannerComplete(collegePlannerData);
                }
            }

            @Override
            public void onRemoteCallError(int errorType, String errorId, List<PCError> errors) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                // A failed run marks the status stale, so the next runCollegePlanner call retries
                // instead of serving an old cache.
                collegePlannerDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                if (listener != null) {
                    listener.onRunCollegePlannerError(errorType, errorId, errors);
                }
            }
        });
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Uses the same endpoint as the full run but never reads or sets the success status; only an
     * error changes the shared status.
     */
    public void runCollegePlannerPreview(final RunCollegePlannerListener listener, MyLifeGoal whatIfGoal) {
        int serverTaskID = ServerTaskId.RUN_COLLEGE_PLANNER.ordinal();
        String endpoint = "api/financialplanner/runCollegePlanner";
        WebRequest request = new WebRequest(serverTaskID, endpoint, GetCollegePlannerEntity.class);

        // Without a what-if goal, the request carries no whatIfGoal parameter.
        if(whatIfGoal != null) {
            String whatIfGoalString = whatIfGoal.getJsonString();
            request.setParameter("whatIfGoal", whatIfGoalString);
        }

        WebServiceTask wst = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {

            @Override
            public void onRemoteCallComplete(Object response) {
                if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                GetCollegePlannerEntity responseEntity = (GetCollegePlannerEntity) response;
                collegePlannerDataPreview = responseEntity.spData;
                if (listener != null) {
                    listener.onRunCollegePlannerComplete(collegePlannerDataPreview);
                }
            }

            @Override
            public void onRemoteCallError(int errorType, String errorId, List<PCError> errors) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                // A preview failure also marks the full run stale, which forces the next
                // runCollegePlanner call to the server.
                collegePlannerDataStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                if (listener != null) {
                    listener.onRunCollegePlannerError(errorType, errorId, errors);
                }
            }
        });
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Does nothing, and never calls the listener, unless a full run is cached and collegePlanner
     * is non-null. With shouldRunPreview set, the planner's what-if goal is first re-run as a
     * preview, and the preview's returned data is saved instead of the caller's object.
     */
    public void saveEducationGoal(final SaveCollegePlannerListener listener, CollegePlanner collegePlanner, boolean shouldRunPreview) {
        // Updating goal
        if (collegePlannerData != null && collegePlanner != null) {
            if (shouldRunPreview) {
                MyLifeGoal updatedGoal = collegePlanner.whatIfGoal;

                // Don't attempt to save until we run preview
                runCollegePlannerPreview(new RunCollegePlannerListener() {
                    @Override
                    public void onRunCollegePlannerComplete(CollegePlanner runData) {
                        // The server's preview output is saved, so the stored result matches the
                        // updated goal.
                        saveCollegePlanner(listener, runData);
                    }

                    @Override
                    public void onRunCollegePlannerError(int errorType, String errorId, List<PCError> errors) {
                        if (listener != null) {
                            listener.onSaveCollegePlannerError(errorType, errorId, errors);
                        }
                    }
                }, updatedGoal);
            }
            else {
                saveCollegePlanner(listener, collegePlanner);
            }
        }
    }

    /**
     * Fetches MyLife asynchronously, then scans the what-if goals for the key. goalKey must be
     * non-null, because equals is called on it. The listener receives null when no goal matches.
     */
    public void getLifeGoalByKey(String goalKey, GetEducationGoalListener listener) {
        ForecastManager.getInstance().getMyLife(new ForecastManager.GetMyLifeListener() {
            @Override
            public void onGetMyLifeComplete(MyLife myLifeData) {
                MyLifeGoal foundGoal = null;
                for (MyLifeGoal checkGoal : myLifeData.whatIf.goals) {
                    if (goalKey.equals(checkGoal.goalKey)) {
                        // Works on the clone instead of the cached entry in the what-if list.
                        foundGoal = (MyLifeGoal)checkGoal.clone();

                        if (!TextUtils.isEmpty(foundGoal.personId)) {
                            // personId must be numeric; otherwise Long.parseLong throws
                            // NumberFormatException inside the callback.
                            foundGoal.setPerson(PersonUtils.getPersonManager().getPeoplePersonWithId(Long.parseLong(foundGoal.personId)));
                        }

                        break;
                    }
                }

                if (listener != null) {
                    listener.onGetEducationGoalComplete(foundGoal);
                }
            }
            @Override
            public void onGetMyLifeError(int errorType, String errorId, List<PCError> errors) {
                // This error path calls the listener without a null check.
                listener.onGetEducationGoalError(errorType, errorId, errors);
            }
        });
    }

    /**
     * Synchronous variant that reads ForecastManager's already-cached MyLife, so that data must be
     * loaded first. A null or empty key returns null without a scan.
     */
    public MyLifeGoal getLifeGoalByKey(String goalKey) {
        if (TextUtils.isEmpty(goalKey)) {
            return null;
        }

        MyLifeGoal foundGoal = null;
        MyLife myLifeData = ForecastManager.getInstance().getMyLifeData();

        for (MyLifeGoal checkGoal : myLifeData.whatIf.goals) {
            if (goalKey.equals(checkGoal.goalKey)) {
                foundGoal = (MyLifeGoal)checkGoal.clone();

                // Reads personId from the cached goal; the clone carries the same value.
                if (!TextUtils.isEmpty(checkGoal.personId)) {
                    foundGoal.setPerson(PersonUtils.getPersonManager().getPeoplePersonWithId(Long.parseLong(checkGoal.personId)));
                }

                break;
            }
        }

        return foundGoal;
    }

    /**
     * Looks the goal up in the cached what-if goals, stores the detail as JSON in its
     * additionalAttributes, and saves through the splice-and-save path. When no goal matches, the
     * listener gets errorType -1 and a null error list.
     */
    public void saveCollegePlannerGoalDetail(CollegePlannerProfile.CollegePlannerGoalDetail goalDetail, final SaveCollegeGoalDetailListener listener) {
        MyLifeGoal collegePlannerGoal = getLifeGoalByKey(goalDetail.mylifeGoalKey);

        if (collegePlannerGoal != null) {
            String jsonString = goalDetail.getJsonString();
            collegePlannerGoal.additionalAttributes.collegeGoalDetail = jsonString;

            saveMyLifeChanges(collegePlannerGoal, new SaveCollegePlannerListener() {
                @Override
                public void onSaveCollegePlannerComplete() {
                    // The goal change makes the cached planner run outdated, so it is marked stale
                    // on the main thread.
                    collegePlannerDataStatusLiveData.setValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                    if (listener != null) {
                        listener.onSaveCollegeGoalDetailComplete();
                    }
                }

                @Override
                public void onSaveCollegePlannerError(int errorType, String errorId, List<PCError> errors) {
                    if (listener != null) {
                        listener.onSaveCollegeGoalDetailError(errorType, errorId, errors);
                    }
                }
            });
        }
        else {
            if (listener != null) {
                listener.onSaveCollegeGoalDetailError(-1, "No matching MyLifeGoals", null);
            }
        }
    }

    /**
     * Requires collegePlanner.result and whatIfGoal to be non-null, since both are serialized
     * unconditionally. The request is tagged with requestSource USER and the goal's planId.
     */
    public final void saveCollegePlanner(final SaveCollegePlannerListener listener, CollegePlanner collegePlanner) {
        int serverTaskID = ServerTaskId.SAVE_COLLEGE_PLANNER.ordinal();
        String endpoint = "api/financialplanner/saveCollegePlanner";
        WebRequest request = new WebRequest(serverTaskID, endpoint, GetCollegePlannerEntity.class);

        request.setParameter("requestSource", "USER");

        MyLifeGoal whatIfGoal = collegePlanner.whatIfGoal;
        String resultString = collegePlanner.result.getJsonString();
        request.setParameter("result", resultString);
        String whatIfGoalString = whatIfGoal.getJsonString();
        request.setParameter("whatIfGoal", whatIfGoalString);
        request.setParameter("myLifePlanId", whatIfGoal.planId);

        WebServiceTask wst = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {

            @Override
            public void onRemoteCallComplete(Object response) {
                if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                CollegePlanner responseCollegePlannerData = ((GetCollegePlannerEntity) response).spData;

                // We will modify the cached myLife data with updated goal info
                MyLifeProfile whatIfData = ForecastManager.getInstance().getMyLifeData().whatIf;
                // The goal returned by the server replaces the cached goal with the same key or is
                // appended. Example: cached keys [A, B] with returned key B replaces index 1;
                // returned key C gives [A, B, C].
                MyLifeGoal updatedGoal = responseCollegePlannerData.whatIfGoal;
                boolean isNewGoal = true;

                for (int i = 0; i < whatIfData.goals.size(); i++) {
                    MyLifeGoal testGoal = whatIfData.goals.get(i);
                    // updatedGoal.goalKey must be non-null here, because equals is called on it.
                    if (updatedGoal.goalKey.equals(testGoal.goalKey)) {
                        isNewGoal = false;
                        whatIfData.goals.set(i, updatedGoal);
                        break;
                    }
                }

                if (isNewGoal) {
                    whatIfData.goals.add(updatedGoal);
                }

                // Persists the edited cached MyLife through the preview-then-save chain; the
                // listener is notified only after that chain ends.
                saveMyLifeChanges(listener);
            }

            @Override
            public void onRemoteCallError(int errorType, String errorId, List<PCError> errors) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                if (listener != null) {
                    listener.onSaveCollegePlannerError(errorType, errorId, errors);
                }
            }
        });
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Same splice as in saveCollegePlanner, but for a goal supplied by the caller. A goal with a
     * null key is always appended as new.
     */
    public void saveMyLifeChanges(MyLifeGoal myLifeGoal, final SaveCollegePlannerListener listener) {
        // We will modify the cached myLife data with updated goal info
        MyLifeProfile whatIfData = ForecastManager.getInstance().getMyLifeData().whatIf;

        boolean isNewGoal = true;
        if (myLifeGoal.goalKey != null) {
            for (int i = 0; i < whatIfData.goals.size(); i++) {
                MyLifeGoal testGoal = whatIfData.goals.get(i);

                if (myLifeGoal.goalKey.equals(testGoal.goalKey)) {
                    isNewGoal = false;
                    whatIfData.goals.set(i, myLifeGoal);
                    break;
                }
            }
        }

        if (isNewGoal) {
            whatIfData.goals.add(myLifeGoal);
        }

        saveMyLifeChanges(listener);
    }

    /**
     * Runs a MyLife preview, and only after it succeeds, a MyLife save. On success the planner
     * status is marked stale and the listener is told. A preview failure skips the save, and
     * errors are dropped after logout.
     */
    public final void saveMyLifeChanges(final SaveCollegePlannerListener listener) {
        ForecastManager.getInstance().getMyLifePreview(new ForecastManager.GetMyLifeListener() {
            @Override
            public void onGetMyLifeComplete(MyLife myLifeData) {
                // The boolean arguments are passed through unchanged to
                // ForecastManager.saveMyLifeChanges.
                ForecastManager.getInstance().saveMyLifeChanges(false, true, true, new ForecastManager.GetMyLifeListener() {
                    @Override
                    public void onGetMyLifeComplete(MyLife myLifeData) {
                        setCollegePlannerDataStatusDirty();
                        if (listener != null) {
                            listener.onSaveCollegePlannerComplete();
                        }
                    }
                    @Override
                    public void onGetMyLifeError(int errorType, String errorId, List<PCError> errors) {
                        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                        if (listener != null) {
                            listener.onSaveCollegePlannerError(errorType, errorId, errors);
                        }
                    }
                });
            }
            @Override
            public void onGetMyLifeError(int errorType, String errorId, List<PCError> errors) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                if (listener != null) {
                    listener.onSaveCollegePlannerError(errorType, errorId, errors);
                }
            }
        });
    }

    /**
     * Holds the value last passed to setUpdateSource and starts as null.
     */
    public UpdateSource updateSource;
    public enum UpdateSource {
        RETIREMENT_PLANNER,
        EDUCATION_PLANNER
    }

    public void setUpdateSource(UpdateSource updateSource) {
        this.updateSource = updateSource;
    }

    public CollegePlanner getCollegePlannerData() {
        return collegePlannerData;
    }

    /**
     * Requests the person's accounts, filtered by the education roles query parameter. Results are
     * not cached. A response with a missing spData or result never reaches the listener.
     */
    public void getPersonAccounts(final GetAccountsListener listener) {
        int serverTaskID = ServerTaskId.GET_PERSON_ACCOUNTS.ordinal();
        String endpoint = "api/newaccount/getPersonAccounts";
        WebRequest request = new WebRequest(serverTaskID, endpoint, GetPersonAccountsEntity.class);
        request.setParameter("roles", PersonAccount.queryParamEducationRoles());

        WebServiceTask wst = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                // The instanceof check means a response of any other type is ignored and the
                // listener is not called.
                if (response instanceof GetPersonAccountsEntity) {
                    GetPersonAccountsEntity.SpData spData = ((GetPersonAccountsEntity) response).spData;

                    if (spData != null && spData.result != null) {
                        listener.onGetAccountsComplete(spData.result);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorType, String errorId, List<PCError> errors) {
                if (listener != null) {
                    listener.onGetAccountsError(errorType, errorId, errors);
                }
            }
        });
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Searches the cached run's profile for the college goal linked to the MyLife key and returns
     * the live entry, not a copy. collegePlannerData must be non-null when the key is non-empty.
     */
    public CollegePlannerProfile.CollegePlannerGoal getCollegePlannerGoalByMyLifeGoalKey(String goalKey) {
        if (TextUtils.isEmpty(goalKey)) {
            return null;
        }

        CollegePlannerProfile.CollegePlannerGoal foundGoal = null;
        CollegePlannerProfile profile = collegePlannerData.profile;
        for (CollegePlannerProfile.CollegePlannerGoal checkCollegeGoal : profile.collegeGoals) {
            String checkGoalKey = checkCollegeGoal.collegeGoal.mylifeGoalKey;
            // Each college goal's mylifeGoalKey must be non-null, because equals is called on it.
            if (checkGoalKey.equals(goalKey)) {
                foundGoal = checkCollegeGoal;
                break;
            }
        }

        return foundGoal;
    }

    /**
     * The college goal is judged through the MyLife goal linked by its mylifeGoalKey.
     */
    public static boolean isLegacyGoal(CollegePlannerProfile.CollegePlannerGoal collegePlannerGoal) {
        return isLegacyGoal(collegePlannerGoal.collegeGoal.mylifeGoalKey);
    }

    /**
     * A goal counts as legacy unless its version attribute equals "2". Example: "1" or null
     * returns true, and "2" returns false. The goal must exist in the MyLife profile, or
     * goal.additionalAttributes is dereferenced on null.
     */
    public static boolean isLegacyGoal(String goalKey) {
        MyLifeGoal goal = getInstance().getMyLifeGoalByGoalKey(goalKey);

        String version = goal.additionalAttributes.version;
        return (version == null || !version.equals("2"));
    }

    /**
     * Searches the MyLife profile goals rather than the what-if goals and returns the cached
     * object itself. A null or empty key returns null.
     */
    public MyLifeGoal getMyLifeGoalByGoalKey(String goalKey) {
        if (TextUtils.isEmpty(goalKey)) {
            return null;
        }

        MyLifeGoal foundGoal = null;
        MyLife myLifeData = ForecastUtils.getForecastManager().getMyLifeData();
        MyLifeProfile profile = myLifeData.profile;
        for (MyLifeGoal checkGoal : profile.goals) {
            String checkGoalKey = checkGoal.goalKey;
            if (goalKey.equals(checkGoalKey)) {
                foundGoal = checkGoal;
                break;
            }
        }

        return foundGoal;
    }

    /**
     * Removes the first what-if goal with the key from ForecastManager's cache. It persists
     * through saveMyLifeChanges only if a goal was removed; otherwise it reports completion at
     * once without a server call. The listener must be non-null on that path.
     */
    public void removeMyLifeGoal(String goalKey, SaveCollegePlannerListener listener) {
        MyLifeProfile whatIfData = ForecastManager.getInstance().getMyLifeData().whatIf;
        boolean foundGoal = false;

        if (goalKey != null) {
            for (int i = 0; i < whatIfData.goals.size(); i++) {
                MyLifeGoal testGoal = whatIfData.goals.get(i);

                if (goalKey.equals(testGoal.goalKey)) {
                    foundGoal = true;
                    whatIfData.goals.remove(i);
                    break;
                }
            }
        }

        if (foundGoal) {
            saveMyLifeChanges(listener);
        } else {
            listener.onSaveCollegePlannerComplete();
        }
    }

    /**
     * When this instance is garbage-collected, its three broadcast observers are detached.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_START", onUserSessionDidStart);
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_END", handleUserSessionDidEnd);
        PCBroadcastUtils.removeObserver("PERSON_REFRESH", onRequestCollegePlannerDataStatusRefresh);
    }
}
