/*
 * Lazily created singleton that fetches and caches My Total Retirement data and wraps the
 * enrollment and transaction endpoints under api/mtr. Each network method builds a WebRequest and
 * runs a WebServiceTask on the AsyncTask thread pool. Success responses are dropped unless login
 * is still authenticated; apart from the main fetch, they are also dropped unless they have the
 * expected entity type. The cached entity and its status LiveData work as a pair: the fetch serves
 * the cache only when both are set and the status lacks NEEDS_REFRESH. Session start and end
 * broadcasts clear the cache.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.manager;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bridezo.pcapandroid.core.manager.BaseLoginManager;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.model.FunnelAttributes;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.messages.UserMessageAction;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.EnrollmentStatus;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.EnrolledConfirmationBySponsorEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.EnrollmentConfirmationBySponsorEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.EnrollmentStatusBySponsorEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.ExecuteTransactionEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.MyTotalRetirementHeadline;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.PCMyTotalRetirementEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.PCUpdateEnrollmentStatusEntity;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;

public class PCMTRManager {

    /**
     * Public and static, so it can be read directly; getInstance creates it on the first call and
     * returns the same object afterwards.
     */
    public static PCMTRManager instance;

    /**
     * On session start both the cached entity and the implemented-advice flag are reset, so the
     * next getMyTotalRetirement call fetches instead of serving the previous session's data.
     */
    public final PCObserver<Intent> onUserSessionDidStart = new PCObserver<Intent>() {
        @Override
        public void onChanged(@Nullable Intent data) {
            myTotalRetirementEntity = null;
            isImplementedAdvice = false;
        }
    };

    /**
     * Session end clears only the cached entity; isImplementedAdvice keeps its value until the
     * next session start resets it.
     */
    public final PCObserver<Intent> handleUserSessionDidEnd = new PCObserver<Intent>() {
        @Override
        public void onChanged(@Nullable Intent data) {
            myTotalRetirementEntity = null;
        }
    };

    public PCMyTotalRetirementEntity myTotalRetirementEntity = null;
    public boolean isImplementedAdvice = false;

    /**
     * Starts with no value (null), which getMyTotalRetirement treats as nothing cached and which
     * therefore forces a network fetch.
     */
    public MutableLiveData<EnumSet<DataStatus>> myTotalRetirementStatusLiveData = new MutableLiveData<>();

    /**
     * Registers both session observers by broadcast name; finalize removes them using the same
     * names and the same observer objects.
     */
    public PCMTRManager() {
        PCBroadcastUtils.observe("USER_SESSION_DID_START", onUserSessionDidStart);
        PCBroadcastUtils.observe("USER_SESSION_DID_END", handleUserSessionDidEnd);
    }

    public static @NonNull
    PCMTRManager getInstance() {
        if (null == instance) {
            instance = new PCMTRManager();
        }

        return instance;
    }

    public @NonNull
    FunnelAttributes.EmpowerMTREnrollmentStatus getEnrollmentStatus() {
        // Falls back to the NONE status when the profile has no funnel attributes, so the @NonNull
        // promise holds whenever the attributes are missing.
        FunnelAttributes funnelAttributes = BaseProfileManager.getInstance().getFunnelAttributes();
        if (funnelAttributes != null) {
            return funnelAttributes.getEmpowerMTREnrollmentStatus();
        }

        return FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_NONE;
    }

    public void getMyTotalRetirement(@Nullable final GetMyTotalRetirementListener getMyTotalRetirementListener) {
        EnumSet<DataStatus> dataStatusEnumSet = myTotalRetirementStatusLiveData.getValue();

        // A cache hit needs a non-null status set without NEEDS_REFRESH and a non-null entity. For
        // example, {REFRESHED} with an entity returns at once, and so does {REFRESHING} when an
        // earlier entity exists. A null status on the first call, or {NEEDS_REFRESH}, falls
        // through to a network fetch.
        if (null != dataStatusEnumSet && !dataStatusEnumSet.contains(DataStatus.NEEDS_REFRESH) && null != myTotalRetirementEntity) {
            // Use cached MTR data.
            if (null != getMyTotalRetirementListener) {
                getMyTotalRetirementListener.onGetMyTotalRetirementComplete(myTotalRetirementEntity);
            }
            return;
        }

        // postValue applies on the main thread later, so a getValue right after may still see the
        // old set; the completion handler reads whatever set is current when it runs.
        myTotalRetirementStatusLiveData.postValue(EnumSet.of(DataStatus.REFRESHING));

        WebRequest webRequest = new WebRequest(ServerTaskId.GET_MY_TOTAL_RETIREMENT.ordinal(), "api/mtr/getMyTotalRetirement", PCMyTotalRetirementEntity.class);
        // Asks for only the headline and investment-strategy sections, sent as a JSON array
        // string.
        webRequest.setParameter("sections", "[\"headline\",\"investmentStrategy\"]");
        WebServiceTask webServiceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                // A response arriving after logout is dropped: the cache, the status and the
                // listener are left untouched.
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }

                myTotalRetirementEntity = (PCMyTotalRetirementEntity) response;

                // If a refresh was requested while this fetch was in flight,
                // requestMyTotalRetirementStatusRefresh added NEEDS_REFRESH to the {REFRESHING}
                // set. Posting {NEEDS_REFRESH} then makes the next call fetch again, even though
                // the entity was just stored. Otherwise the status becomes {REFRESHED}.
                if (myTotalRetirementStatusLiveData.getValue().contains(DataStatus.NEEDS_REFRESH)) {
                    myTotalRetirementStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                } else {
                    myTotalRetirementStatusLiveData.postValue(EnumSet.of(DataStatus.REFRESHED));
                }

                if (null != getMyTotalRetirementListener) {
                    getMyTotalRetirementListener.onGetMyTotalRetirementComplete(myTotalRetirementEntity);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }

                // On error the status becomes NEEDS_REFRESH so the next call retries; any entity
                // cached earlier is kept and still returned by getMyTotalRetirementEntity.
                myTotalRetirementStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));

                if (null != getMyTotalRetirementListener) {
                    getMyTotalRetirementListener.onGetMyTotalRetirementError(errorCode, errorMessage, errors);
                }
            }
        });
        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);
    }

    public @Nullable
    PCMyTotalRetirementEntity getMyTotalRetirementEntity() {
        return myTotalRetirementEntity;
    }

    public @NonNull
    LiveData<EnumSet<DataStatus>> getMyTotalRetirementStatusLiveData() {
        return myTotalRetirementStatusLiveData;
    }

    /**
     * While a fetch is running, the flag is added in place to the current set without posting, so
     * observers are not notified but the completion handler sees it. In every other case a new
     * {NEEDS_REFRESH} set is posted.
     */
    public void requestMyTotalRetirementStatusRefresh() {
        EnumSet<DataStatus> value = myTotalRetirementStatusLiveData.getValue();
        if (null != value && value.contains(DataStatus.REFRESHING)) {
            value.add(DataStatus.NEEDS_REFRESH);
        } else {
            myTotalRetirementStatusLiveData.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
        }
    }

    /**
     * Walks from the entity to spData to headline and returns null at the first missing link; the
     * actions list itself may also be null.
     */
    public @Nullable
    List<UserMessageAction> getActions() {
        if (null == myTotalRetirementEntity) {
            return null;
        }

        PCMyTotalRetirementEntity.SpData spData = myTotalRetirementEntity.spData;
        if (null == spData) {
            return null;
        }

        MyTotalRetirementHeadline headline = spData.headline;
        if (null == headline) {
            return null;
        }

        return headline.actions;
    }

    /**
     * ONLINE_ADVICE status uses onlineAdviceProgramName, and any other status, including NONE,
     * uses mtrProgramName. Each falls back to its default string resource when the funnel
     * attributes or the chosen name are null.
     */
    public @NonNull
    String getEmpowerMTRProgramName(FunnelAttributes.EmpowerMTREnrollmentStatus empowerMTREnrollmentStatus) {
        String programName;

        FunnelAttributes funnelAttributes = BaseProfileManager.getInstance().getFunnelAttributes();
        if (FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_ONLINE_ADVICE == empowerMTREnrollmentStatus) {
            if (funnelAttributes != null && funnelAttributes.onlineAdviceProgramName != null) {
                programName = funnelAttributes.onlineAdviceProgramName;
            } else {
                // Default
                programName = StringUtils.getResourceString(R.string.empower_mtr_online_advice_default_plan_name);
            }
        } else {
            if (funnelAttributes != null && funnelAttributes.mtrProgramName != null) {
                programName = funnelAttributes.mtrProgramName;
            } else {
                // Default
                programName = StringUtils.getResourceString(R.string.empower_mtr_my_total_retirement_default_plan_name);
            }
        }

        return programName;
    }

    /**
     * userAccountIds is sent only for a non-empty list, as a JSON array string, e.g. ids 12 and 34
     * give [12,34]. A null or empty list leaves the parameter out.
     */
    public void getEnrollmentConfirmationBySponsor(EnrollmentStatus enrollmentStatus,
                                                   @Nullable List<Long> userAccountIdList,
                                                   final RemoteCallListener listener) {

        WebRequest webRequest = new WebRequest(ServerTaskId.GET_MTR_ENROLLMENT_CONFIRMATION_BY_SPONSOR.ordinal(), "api/mtr/getEnrollmentConfirmationBySponsor", EnrollmentConfirmationBySponsorEntity.class);
        // The enrollment status is sent as its enum constant name.
        webRequest.setParameter("maEnrollmentStatus", enrollmentStatus.name());
        if (null != userAccountIdList && !userAccountIdList.isEmpty()) {
            JSONArray userAccountIds = new JSONArray(userAccountIdList);
            webRequest.setParameter("userAccountIds", userAccountIds.toString());
        }

        WebServiceTask webServiceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }

                // A success whose type is not the expected entity reaches neither listener
                // callback, so callers wait on nothing in that case.
                if (response instanceof EnrollmentConfirmationBySponsorEntity) {
                    if (null != listener) {
                        listener.onRemoteCallComplete(response);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                // Errors are forwarded without the login check that guards success.
                if (null != listener) {
                    listener.onRemoteCallError(errorCode, errorMessage, errors);
                }
            }
        });

        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);
    }

    /**
     * Delegates with the UNENROLL status; the id list is always sent.
     */
    public void unEnrollUserAccountIds(List<Long> userAccountIdList,
                                       final RemoteCallListener listener) {
        updateEnrollmentStatus(EnrollmentStatus.UNENROLL, userAccountIdList, listener);
    }

    public void updateEnrollmentStatus(EnrollmentStatus enrollmentStatus,
                                       @NonNull List<Long> userAccountIdList,
                                       final RemoteCallListener listener) {
        WebRequest webRequest = new WebRequest(ServerTaskId.UPDATE_MTR_ENROLLMENT_STATUS.ordinal(), "api/mtr/updateEnrollmentStatus", PCUpdateEnrollmentStatusEntity.class);
        // Unlike the confirmation calls, the ids are sent even when the list is empty, e.g. an
        // empty list gives [].
        JSONArray userAccountIds = new JSONArray(userAccountIdList);
        webRequest.setParameter("userAccountIds", userAccountIds.toString());
        webRequest.setParameter("maEnrollmentStatus", enrollmentStatus.name());

        WebServiceTask webServiceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }

                if (response instanceof PCUpdateEnrollmentStatusEntity) {
                    if (null != listener) {
                        listener.onRemoteCallComplete(response);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                if (null != listener) {
                    listener.onRemoteCallError(errorCode, errorMessage, errors);
                }
            }
        });

        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);
    }

    /**
     * Callback pair for getMyTotalRetirement. On a cache hit the complete callback runs
     * synchronously on the caller's thread; after a fetch it runs from the task's callback.
     */
    public interface GetMyTotalRetirementListener {
        void onGetMyTotalRetirementComplete(@Nullable PCMyTotalRetirementEntity pcMyTotalRetirementEntity);

        void onGetMyTotalRetirementError(int errorCode, @Nullable String errorMessage, @Nullable List<PCError> errors);
    }

    public void getEnrolledConfirmationBySponsor(@Nullable List<Long> userAccountIdList,
                                                 @Nullable final RemoteCallListener listener) {

        WebRequest webRequest = new WebRequest(ServerTaskId.GET_MTR_ENROLLED_CONFIRMATION_BY_SPONSOR.ordinal(), "api/mtr/getEnrolledConfirmationBySponsor", EnrolledConfirmationBySponsorEntity.class);
        // The status parameter is fixed to MTR here; ids are optional, with the same non-empty
        // rule as getEnrollmentConfirmationBySponsor.
        webRequest.setParameter("maEnrollmentStatus", EnrollmentStatus.MTR.name());

        if (null != userAccountIdList && !userAccountIdList.isEmpty()) {
            JSONArray userAccountIds = new JSONArray(userAccountIdList);
            webRequest.setParameter("userAccountIds", userAccountIds.toString());
        }

        WebServiceTask webServiceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }

                if (response instanceof EnrolledConfirmationBySponsorEntity) {
                    if (null != listener) {
                        listener.onRemoteCallComplete(response);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                if (null != listener) {
                    listener.onRemoteCallError(errorCode, errorMessage, errors);
                }
            }
        });

        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);
    }

    /**
     * Passes null ids, so the request carries no userAccountIds parameter.
     */
    public void getEnrollmentStatusBySponsor(final RemoteCallListener listener) {
        getEnrollmentStatusBySponsor(null, listener);
    }

    public void getEnrollmentStatusBySponsor(@Nullable List<Long> userAccountIds, @Nullable final RemoteCallListener listener) {
        WebRequest webRequest = new WebRequest(ServerTaskId.GET_MTR_ENROLLMENT_STATUS_BY_SPONSOR.ordinal(), "api/mtr/getEnrollmentStatusBySponsor", EnrollmentStatusBySponsorEntity.class);
        // Only null is skipped: an empty non-null list is still sent, as [].
        if (null != userAccountIds) {
            JSONArray uaIds = new JSONArray(userAccountIds);
            webRequest.setParameter("userAccountIds", uaIds.toString());
        }
        WebServiceTask webServiceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }

                if (response instanceof EnrollmentStatusBySponsorEntity) {
                    if (null != listener) {
                        listener.onRemoteCallComplete(response);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                if (null != listener) {
                    listener.onRemoteCallError(errorCode, errorMessage, errors);
                }
            }
        });
        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);
    }

    /**
     * Joins the takeaways in order with no separator, e.g. ["A.", "B."] gives "A.B.". When any
     * link in the chain is null it returns an empty string rather than null.
     */
    public @Nullable
    String getTakeawayString() {
        if (null != myTotalRetirementEntity
                && null != myTotalRetirementEntity.spData
                && null != myTotalRetirementEntity.spData.headline
                && null != myTotalRetirementEntity.spData.headline.takeaways) {
            StringBuilder takeaways = new StringBuilder();
            for (String takeaway : myTotalRetirementEntity.spData.headline.takeaways) {
                takeaways.append(takeaway);
            }
            return takeaways.toString();
        }

        return "";
    }

    public void executeTransaction(boolean isInsightSolicitedTradeFlag, @Nullable final RemoteCallListener listener) {
        WebRequest webRequest = new WebRequest(ServerTaskId.EXECUTE_TRANSACTION.ordinal(), "api/mtr/executeTransaction", ExecuteTransactionEntity.class);
        // The boolean is sent as the text "true" or "false".
        webRequest.setParameter("solicitedTradeFlagIndicator", String.valueOf(isInsightSolicitedTradeFlag));
        WebServiceTask webServiceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }

                if (response instanceof ExecuteTransactionEntity) {
                    // The flag is set only on a typed success while logged in; the session-start
                    // observer clears it.
                    isImplementedAdvice = true;
                    if (null != listener) {
                        listener.onRemoteCallComplete(response);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                if (null != listener) {
                    listener.onRemoteCallError(errorCode, errorMessage, errors);
                }
            }
        });
        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);
    }

    /**
     * Removes both session observers with the same names and objects that the constructor
     * registered, so the broadcast utility drops its references to them.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_START", onUserSessionDidStart);
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_END", handleUserSessionDidEnd);
    }
}
