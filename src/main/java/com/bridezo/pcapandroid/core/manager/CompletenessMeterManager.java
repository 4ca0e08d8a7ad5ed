/*
 * Fetches the profile completeness meter from the server and keeps the state that decides when its
 * banner shows and when its completion animation plays. Session-start and meter-updated broadcasts
 * trigger queryCompletenessMeter, and session end resets all state through initializeSession.
 * Query and update responses both go through translateCompletenessMeterInfo, which records
 * percentages, detects newly completed tips and sends the REFRESH broadcast. The first response of
 * a session fixes the login percentage, which later gates both the banner and the animation.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bridezo.pcapandroid.core.model.CompletenessMeterInfo;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.classes.GetMeterInfoEntity;
import com.bridezo.pcapandroid.delegate.delegate.PCCompletenessMeterManagerDelegate;
import com.bridezo.pcapandroid.util.AppUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.List;

/**
 * 1. Send Rest api to get information of completeness meter.
 * 2. Manage completeness meter animation.
 */

public class CompletenessMeterManager implements PCCompletenessMeterManagerDelegate {

    /**
     * Lazily created singleton; getNextTip reads the meter info through it.
     */
    public static CompletenessMeterManager instance;

    public static final String API_GET_METER_INFO = "api/completeness/getMeterInfo2";
    public static final String API_UPDATE_METER_INFO = "api/completeness/updateMeterInfo";

    /**
     * Broadcast action sent when the completeness meter info is refreshed
     */
    public static final String REFRESH = "COMPLETENESS_METER_REFRESH";

    /**
     * Latest meter from the server. It is null until the first response of a session and becomes
     * null again after session end.
     */
    public CompletenessMeterInfo mCompletenessMeterInfo;
    /**
     * Once set true, getCompletenessMeterInfoForAppNavigationScreen returns null until the next
     * session reset.
     */
    public boolean mClickedCompletedMeter;
    /**
     * Score from the first response of the session. isMeterCompletedWhenLogin treats both 0 and
     * 100 as completed.
     */
    public double mSessionLoginPercentage;
    /**
     * Score held just before the latest response replaced the meter. It stays 0 after the first
     * response of a session.
     */
    public double mPreviousPercentage;
    public boolean mHasCompletenessMeterStepUpdated = false;

    /**
     * Screen on which the completeness meter banner is shown
     */
    public NavigationCode bannerAppNavigationScreen;

    public PCObserver<Intent> onQueryCompletenessMeter = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            queryCompletenessMeter();
        }
    };

    public PCObserver<Intent> mSwitchUserObserver = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            initializeSession();
        }
    };
    public CompletenessMeterManager() {
        PCBroadcastUtils.observe("USER_SESSION_DID_START", onQueryCompletenessMeter);
        PCBroadcastUtils.observe("USER_SESSION_DID_END", mSwitchUserObserver);
        // Session start and a meter-updated broadcast both refetch the meter.
        PCBroadcastUtils.observe("COMPLETENESS_METER_UPDATED", onQueryCompletenessMeter);

        initializeSession();
    }

    public static CompletenessMeterManager getInstance() {
        if (instance == null)
            instance = new CompletenessMeterManager();
        return instance;
    }

    public final void initializeSession() {
        mCompletenessMeterInfo = null;
        mClickedCompletedMeter = false;
        mSessionLoginPercentage = 0;
        mPreviousPercentage = 0;
        // The banner defaults to the Accounts screen in each session until
        // setBannerAppNavigationScreen changes it.
        bannerAppNavigationScreen = NavigationCode.AppNavigationScreenAccounts;

        mHasCompletenessMeterStepUpdated = false;
    }

    @Override
    public void finalize() {
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_START", onQueryCompletenessMeter);
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_END", mSwitchUserObserver);
        PCBroadcastUtils.removeObserver("COMPLETENESS_METER_UPDATED", onQueryCompletenessMeter);
    }

    /**
     * Does nothing when the profile disables the meter. Otherwise it sends the app version code
     * when known and hands the response to translateCompletenessMeterInfo. Errors are ignored and
     * leave the current state unchanged.
     */
    public void queryCompletenessMeter() {
        final Context context = ApplicationUtils.getApplicationContext();
        if (!BaseProfileManager.getInstance().isCompletenessMeterEnabled()) {
            return;
        }
        WebRequest request = new WebRequest(ServerTaskId.GET_METER_INFO.ordinal(), API_GET_METER_INFO, GetMeterInfoEntity.class);

        String versionCode = AppUtils.getVersionCode(context);
        if (versionCode != null)
            request.setParameter("appVersion", versionCode);

        new WebServiceTask(context, new RemoteCallListener() {

            @Override
            public void onRemoteCallComplete(Object result) {
                translateCompletenessMeterInfo(context, result);
            }

            @Override
            public void onRemoteCallError(int status, String message, List<PCError> errors) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * You can mark to dismiss or update completeness meter.
     */
    public void updateCompletenessMeter(String action, String key) {
        final Context context = ApplicationUtils.getApplicationContext();
        if (!BaseProfileManager.getInstance().isCompletenessMeterEnabled()) {
            return;
        }
        // Sends action and key as given. The response carries the new meter and is processed the
        // same way as a query.
        WebRequest request = new WebRequest(ServerTaskId.UPDATE_METER_INFO.ordinal(), API_UPDATE_METER_INFO, GetMeterInfoEntity.class);

        request.setParameter("action", action);
        request.setParameter("key", key);

        new WebServiceTask(context, new RemoteCallListener() {

            @Override
            public void onRemoteCallComplete(Object result) {
                translateCompletenessMeterInfo(context, result);
            }

            @Override
            public void onRemoteCallError(int status, String message, List<PCError> errors) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Ignores responses without meterInfo. On the first meter of a session it stores the score as
     * the login percentage; otherwise it keeps the old score as the previous percentage. It sets
     * the step-updated flag if a tip in step 1 turned COMPLETED, then stores the new meter and
     * broadcasts REFRESH. Example: responses of 40 and then 60 give login 40 and previous 40. The
     * flag is never cleared here.
     */
    public final void translateCompletenessMeterInfo(Context context, Object result) {

        GetMeterInfoEntity completeMeterInfoEntity = (GetMeterInfoEntity) result;
        if (completeMeterInfoEntity.spData == null || completeMeterInfoEntity.spData.meterInfo == null)
            return;

        if (mCompletenessMeterInfo == null) {
            mSessionLoginPercentage = completeMeterInfoEntity.spData.meterInfo.scorePercentage;
        } else {
            mPreviousPercentage = mCompletenessMeterInfo.scorePercentage;
        }

        // Must run before the held meter is replaced, because it compares the held meter with the
        // new one. On the first response the held meter is null, so nothing is flagged.
        if (hasCompletenessMeterStepUpdated(mCompletenessMeterInfo, completeMeterInfoEntity.spData.meterInfo, 1)) {
            setCompletenessMeterStepUpdated(true);
        }
        mCompletenessMeterInfo = completeMeterInfoEntity.spData.meterInfo;

        Intent refreshIntent = new Intent(REFRESH);
        PCBroadcastUtils.sendBroadcast(refreshIntent);
    }

    public CompletenessMeterInfo getMeterInfo() {
        return mCompletenessMeterInfo;
    }

    public void setClickedCompletedMeter(boolean clickedCompletedMeter) {
        mClickedCompletedMeter = clickedCompletedMeter;
    }

    /**
     * True only when the meter reaches exactly 100 in a session that started incomplete. For
     * example, login 40 with percentage 100 gives true, while login 100 gives false.
     */
    public boolean needStartAnimation(double percentage) {
        return !isMeterCompletedWhenLogin() && percentage == 100;
    }

    public final boolean isMeterCompletedWhenLogin() {
        // A login score of 0 also counts as completed, so before any response the banner and the
        // animation stay off.
        return mSessionLoginPercentage == 0 || mSessionLoginPercentage == 100;
    }

    /**
     * Returns the meter only for the banner screen, and only when all of these hold: neither
     * screen is None, a meter is loaded, the login score is neither 0 nor 100, and the completed
     * meter was not clicked. Otherwise it returns null.
     */
    public CompletenessMeterInfo getCompletenessMeterInfoForAppNavigationScreen(NavigationCode appNavigationScreen) {
        if (bannerAppNavigationScreen != NavigationCode.AppNavigationScreenNone
                && appNavigationScreen != NavigationCode.AppNavigationScreenNone
                && mCompletenessMeterInfo != null
                && !isMeterCompletedWhenLogin()
                && !mClickedCompletedMeter
                && appNavigationScreen == bannerAppNavigationScreen) {
            return mCompletenessMeterInfo;
        }

        return null;
    }

    public double getPreviousPercentage() {
        return mPreviousPercentage;
    }

    /**
     * Compares the tips at one step position in the old and new meters, index by index. It returns
     * true when some tip changed from any other status to COMPLETED, ignoring case. It returns
     * false if either meter or its steps is missing, the index is out of range, or the tip counts
     * differ.
     */
    public final boolean hasCompletenessMeterStepUpdated(CompletenessMeterInfo previousMeterInfo, CompletenessMeterInfo currentMeterInfo, int targetStepIndex) {
        if (previousMeterInfo != null && previousMeterInfo.steps != null
                && targetStepIndex < previousMeterInfo.steps.size()
                && currentMeterInfo != null && currentMeterInfo.steps != null
                && targetStepIndex < currentMeterInfo.steps.size()) {

            List<CompletenessMeterInfo.CompletenessMeterStepTip> previousStepTips = previousMeterInfo.steps.get(targetStepIndex).tips;
            List<CompletenessMeterInfo.CompletenessMeterStepTip> currentStepTips = currentMeterInfo.steps.get(targetStepIndex).tips;

            if (previousStepTips.size() != currentStepTips.size()) {
                return false;
            }
            for (int i = 0; i < previousStepTips.size(); i++) {
                CompletenessMeterInfo.CompletenessMeterStepTip previousTip = previousStepTips.get(i);
                CompletenessMeterInfo.CompletenessMeterStepTip currentTip = currentStepTips.get(i);
                if (!"COMPLETED".equalsIgnoreCase(previousTip.status)
                        && "COMPLETED".equalsIgnoreCase(currentTip.status)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setBannerAppNavigationScreen(NavigationCode appNavigationScreen) {
        bannerAppNavigationScreen = appNavigationScreen;
    }

    /**
     * Whether Meter step is updated after we make a change from the account.
     * @return true if updated.
     */
    public boolean hasCompletenessMeterStepUpdated() {
        return mHasCompletenessMeterStepUpdated;
    }

    public void setCompletenessMeterStepUpdated(boolean hasCompletenessMeterStepUpdated) {
        this.mHasCompletenessMeterStepUpdated = hasCompletenessMeterStepUpdated;
    }

    /**
     * Walks the steps in order and returns the first visible tip of the first step that has one.
     * It returns null when there is no meter or no visible tip. The break leaves only the inner
     * loop, and the nextTip == null check keeps later steps from replacing the tip already found.
     */
    public CompletenessMeterInfo.CompletenessMeterStepTip getNextTip() {
        CompletenessMeterInfo.CompletenessMeterStepTip nextTip = null;
        // Get Completeness Meter info.
        CompletenessMeterInfo meterInfo = CompletenessMeterManager.getInstance().getMeterInfo();
        if (meterInfo != null && meterInfo.steps != null) {
            for (CompletenessMeterInfo.CompletenessMeterStep step : meterInfo.steps) {
                for (CompletenessMeterInfo.CompletenessMeterStepTip tip : step.tips) {
                    if (tip.isVisible() && nextTip == null) {
                        nextTip = tip;
                        break;
                    }
                }
            }
        }
        return nextTip;
    }
}
