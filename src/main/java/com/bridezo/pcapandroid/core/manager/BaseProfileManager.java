/*
 * Holds the signed-in user's profile state and runs the inactivity lock. The cached state covers
 * UI preferences and feature flags, devices, funnel attributes and the LiveData load statuses.
 * getInstance reflectively builds a subclass named ProfileManager under the app package, or falls
 * back to this class. startTimedSession builds a countdown whose ticks consume the flag set by
 * onUserInteraction; if the countdown finishes with no interaction, it calls signOut(false).
 * signOut stops the timer, sends a switch-user or soft-logout request, resets the login manager
 * and, 500 ms later on the main thread, broadcasts USER_SESSION_DID_END and clears the cached
 * state through initializeSession. The query methods store server results in the public fields and
 * broadcast refresh intents.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.messaging.RemoteMessagingManager;
import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.model.FunnelAttributes;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.PushNotificationPreference;
import com.bridezo.pcapandroid.core.model.profile.UserContact;
import com.bridezo.pcapandroid.core.model.profile.UserDevice;
import com.bridezo.pcapandroid.core.model.profile.UserPreferences;
import com.bridezo.pcapandroid.core.model.uipreference.UIPreferences;
import com.bridezo.pcapandroid.core.model.uipreference.UIPreferencesParticipantPreferences;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.core.net.entity.LoginEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetFunnelAttributesEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetUIPreferencesEntity;
import com.bridezo.pcapandroid.core.ui.PCSessionDelegate;
import com.bridezo.pcapandroid.core.util.CancellableCountDownTimer;
import com.bridezo.pcapandroid.core.util.PCCoreUtils;
import com.bridezo.pcapandroid.core.util.PreferenceUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A singleton for managing features and session information for the mobile client.
 */
public class BaseProfileManager {
    /**
     * Created lazily by getInstance; because it is public, other code can also assign it directly.
     */
    public static BaseProfileManager instance;
    /**
     * Replaced as a whole by setUIPreferences. The feature getters read it through
     * getUIPreferences and treat null, or a null features block, as disabled.
     */
    public UIPreferences uiPreferences = new UIPreferences();
    public String currentDeviceName;
    /**
     * Null until a device list is stored; getBoundDevice treats null as having no devices.
     */
    public ArrayList<UserDevice> devices;
    public UserPreferences preferences;

    public String countryCode;
    /**
     * initializeSession posts NEEDS_REFRESH here. Because postValue delivers on the main thread
     * later, a getValue call made straight after it can still return the old status.
     */
    public MutableLiveData<DataStatus> advisorInfoDataStatus = new MutableLiveData<>();
    public MutableLiveData<DataStatus> profileInfoDataStatus = new MutableLiveData<>();
    public ArrayList<PushNotificationPreference> pushNotificationPreferences;

    public UserContact currentPhoneContact;

    //Session Management
    public static final String TAG = "ProfileManager";
    /**
     * 5 * 60 * 1000 = 300000 ms. Used for auto-lock preferences 0 and 1 and for any value other
     * than 2.
     */
    public static final int DEFAULT_TIMEOUT = 5 * 60 * 1000;
    /**
     * 10 * 60 * 1000 = 600000 ms, used only when the auto-lock preference is 2.
     */
    public static final int EXTENDED_TIMEOUT = 10 * 60 * 1000;
    /**
     * 12000 ms between ticks, so user interaction is checked about 25 times during a 300000 ms
     * countdown.
     */
    public static final int TICK_INTERVAL = 12 * 1000;
    /**
     * Set to true by initializeTimer once the session is authenticated, and reset by
     * endTimedSession.
     */
    public boolean isTimedSession;
    /**
     * True when the auto-lock preference is 0. onActvityStopped then signs out as soon as the app
     * leaves the foreground.
     */
    public boolean lockImmediately;
    /**
     * One-shot flag. The next takeTempDisableLockImmediately call reads it and clears it.
     */
    public boolean tempDisableLockImmediately;
    /**
     * Set by onActvityResumed and cleared by onActvityPaused; onActvityStopped reads it to tell a
     * real backgrounding from a switch between activities.
     */
    public boolean isResumed;
    /**
     * Written by onUserInteraction and read-and-cleared by takeUserInteraction on each timer tick.
     */
    public boolean userInteracted;

    public PCSessionDelegate sessionDelegate = null;
    public CancellableCountDownTimer timer;
    /**
     * Set only after a successful UI preference response; initializeSession resets it.
     */
    public boolean uiPreferencesLoaded = false;
    /**
     * Guards sendUIPreferenceRequest so only one preference request runs at a time.
     * initializeSession does not reset it.
     */
    public boolean uiPreferencesLoading = false;

    public FunnelAttributes funnelAttributes = null;

    /**
     * Extra key on the USER_SESSION_DID_END broadcast; it carries isInForeground as it is when the
     * delayed broadcast runs.
     */
    public static final String EXTRA_IN_FOREGROUND = "extra.IN_FOREGROUND";
    public boolean isInForeground;

    /**
     * Intent action strings for broadcasts. Of these, only UI_PREFERENCE_REFRESH is sent in this
     * class.
     */
    public static final class Action {
        public static final String PROFILE_REFRESH = "action.PROFILE_REFRESH";
        public static final String ADVISOR_REFRESH = "action.ADVISOR_REFRESH";
        public static final String DEVICES_REFRESH = "action.DEVICES_REFRESH";
        public static final String DELETE_USER = "action.DELETE_USER";
        public static final String UI_PREFERENCE_REFRESH = "action.UI_PREFERENCE_REFRESH";
    }

    /**
     * Request parameter names passed to WebRequest.setParameter.
     */
    public static final class Param {
        public static final String USERNAME = "username";
        public static final String FIRST_NAME = "firstName";
        public static final String LAST_NAME = "lastName";
        public static final String EMAIL = "email";
        public static final String DEVICE_ID = "deviceId";
        public static final String PHONE_NUMBER = "phoneNumber";
        public static final String SUBJECT = "subject";
        public static final String DESCRIPTION = "description";
        public static final String DESTINATION = "destination";
        public static final String CONTACT_ID = "contactId";
        public static final String INCLUDE_APPOINTMENTS = "includeAppointments";
        public static final String SHOW_INVESTMENT_INCOME_IN_CASH_FLOW = "showInvestmentIncomeInCashFlow";
        public static final String PNS_DEVICE_TOKEN = "pnsDeviceToken";
        public static final String PUSH_NOTIFICATION_PREFERENCES = "pushNotificationPreferences";
    }

    public static final class Flag {
        public static final String WIDGET = "Wd";
        public static final String PASSWORD = "Pw";
        public static final String VALUE = "v";
    }

    /**
     * Relative endpoint paths passed to the WebRequest constructor.
     */
    public static final class Api {
        public static final String KEEP_ALIVE = "api/login/keepalive";
        public static final String GET_USER_PROFILE = "api/profile/getUserProfile";
        public static final String GET_ADVISOR = "api/profile/getAdvisor";
        public static final String GET_UI_PREFERENCES = "api/profile/getUIPreferences";
        public static final String GET_PUSH_NOTIFICATION_PREFERENCES = "api/profile/getPushNotificationPreferences";
        public static final String UPDATE_UI_PREFERENCES = "api/profile/updateUIPreferences";
        public static final String UPDATE_PUSH_NOTIFICATION_PREFERENCES = "api/profile/updatePushNotificationPreferences";
        public static final String UPDATE_USER_EMAIL = "api/profile/updateUserEmail";
        public static final String UPDATE_USER_CONTACT = "api/profile/updateUserContact";
        public static final String UPDATE_USER_PROFILE = "api/profile/updateUserProfile";
        public static final String UPDATE_PREFERENCES = "api/profile/updatePreferences";
        public static final String SOFT_LOGOUT = "api/login/softLogout";
        public static final String SWITCH_USER = "api/login/switchUser";
        public static final String EMAIL_US = "api/profile/emailUs";
        public static final String GET_FUNNEL_ATTRIBUTES = "api/profile/getFunnelAttributes";
        public static final String UNBIND_DEVICE = "api/profile/unbindDevice";
        public static final String DELETE_USER = "api/profile/deleteUser";
        public static final String IS_USER_DELETION_ELIGIBLE = "api/profile/isUserDeletionEligible";
    }

    /**
     * Listener for send result from get UI Preferences.
     */
    public interface UIPreferenceRequestListener {
        /**
         * Called after any successful UI preference response, including one whose entity is not a
         * GetUIPreferencesEntity.
         */
        void onUIPreferenceRequestComplete();

        void onUIPreferenceRequestError(int errorCode, String message, List<PCError> errorList);
    }

    /**
     * Listener for query funnel attribute.
     */
    public interface GetFunnelAttributesListener {
        /**
         * Receives the funnelAttributes field, which keeps its previous value if the response
         * entity was of another type.
         */
        void onGetFunnelAttributesComplete(FunnelAttributes funnelAttributes);

        void onGetFunnelAttributesError(int errorCode, String message, List<PCError> errorList);
    }

    /**
     * Get singleton instance.
     */
    public static BaseProfileManager getInstance() {
        // For example, a package name of com.example.app makes this look up
        // com.example.app.manager.ProfileManager. That class needs a no-argument constructor;
        // setAccessible lets it be private.
        if (instance == null) {
            Class profileManagerClass;
            try {
                profileManagerClass = Class.forName(ApplicationUtils.getApplicationContext().getPackageName() + ".manager.ProfileManager");
                Constructor constructor = profileManagerClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = (BaseProfileManager) constructor.newInstance();
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                // Any failure to find or build the subclass, including an exception thrown by its
                // constructor, falls back to a plain BaseProfileManager.
                instance = new BaseProfileManager();
            }
        }
        return instance;
    }

    public BaseProfileManager() {
        // initializeSession is an overridable method. A subclass override therefore runs before
        // that subclass's own field initializers.
        initializeSession();
    }

    /**
     * Resets the cached profile state to its empty values. It leaves the timer, isTimedSession,
     * uiPreferencesLoading and sessionDelegate untouched.
     */
    public void initializeSession() {
        this.setUIPreferences(new UIPreferences());
        this.devices = null;
        this.preferences = null;
        this.currentPhoneContact = null;
        this.currentDeviceName = null;
        this.pushNotificationPreferences = null;
        this.uiPreferencesLoaded = false;
        this.funnelAttributes = null;

        //Mark advisor and profile information as needing a refresh
        this.advisorInfoDataStatus.postValue(DataStatus.NEEDS_REFRESH);
        this.profileInfoDataStatus.postValue(DataStatus.NEEDS_REFRESH);
        // countryCode stays null until something stores it; getCountryCode then returns null.
        this.countryCode = null;
    }

    /**
     * End the timed session.
     */
    public synchronized void endTimedSession() {
        //Clear session authentication
        BaseLoginManager.getInstance().clearSessionAuthentication();

        if (isTimedSession) {
            Log.d(TAG, "endTimedSession");
            timer.cancel();
            timer = null;
            isTimedSession = false;
        }
    }

    /**
     * Switch the current login session.
     */
    public void signOut(boolean closeSessionComplete) {
        // Make a copy of the authenticated state prior to clearing the session
        final boolean isSessionAuthenticated = BaseLoginManager.getInstance().isSessionAuthenticated();

        // Make sure we stop watching for inactivity before doing anything else.
        this.endTimedSession();

        // if we are going to switch user, clear our current saved username.
        if (closeSessionComplete && PCCoreUtils.isPC()) {
            // Only a full close with isPC true forgets the saved username and zeroes the app
            // badge.
            PreferenceUtils.setCurrentUsername(ApplicationUtils.getApplicationContext(), null, null);
            //Clear badge
            RemoteMessagingManager.getInstance().setApplicationBadgeValue(0, false);
        }

        // Notify server that we are logging out
        final WebRequest request = new WebRequest(ServerTaskId.SWITCH_USER.ordinal(), closeSessionComplete ? Api.SWITCH_USER : Api.SOFT_LOGOUT, BaseWebEntity.class);

        // Send the push device token along if we are deleting the current session
        if (closeSessionComplete) {
            if (PCCoreUtils.isPC()) {
                // When isPC is true, sign-out continues inside the token callback, and a token is
                // attached only if it is non-empty. When isPC is false, no token is requested.
                RemoteMessagingManager.getInstance().getInstanceIdToken(new RemoteMessagingManager.RemoteMessagingManagerDelegate() {
                    @Override
                    public void onGetInstanceIdTokenSuccess(String gcmToken) {
                        if (!TextUtils.isEmpty(gcmToken)) {
                            request.setParameter(Param.PNS_DEVICE_TOKEN, gcmToken);
                        }
                        _signOut(isSessionAuthenticated, true, request);
                    }
                });
            } else {
                _signOut(isSessionAuthenticated, true, request);
            }
        } else {
            //soft logout, the local session is not cleared.
            _signOut(isSessionAuthenticated, false, request);
        }
    }

    /**
     * The logout request goes out only if the session was authenticated when signOut started, and
     * its results are ignored. Resetting the username and status and broadcasting happen in every
     * case, with closeSessionComplete passed for both reset flags.
     */
    public void _signOut(boolean isSessionAuthenticated, boolean closeSessionComplete, WebRequest request) {
        if (isSessionAuthenticated) {
            if (closeSessionComplete) {
                // For a full close, a new session is started before the logout request is sent.
                BaseLoginManager.getInstance().startNewSession();
            }
            //Send the logout request to the server
            WebServiceTask webServiceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
                @Override
                public void onRemoteCallComplete(Object entity) {
                }

                @Override
                public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errorList) {
                }
            });

            // Uses plain execute, unlike the other requests here, which pass AsyncTask's thread
            // pool executor.
            webServiceTask.execute(request);
        }

        // Clear out or reset the current username and session null out session identifiers and credentials
        BaseLoginManager.getInstance().resetUsernameAndStatus(closeSessionComplete, closeSessionComplete);

        // Broadcast switch user
        broadcastSwitchUser();
    }

    /**
     * Listener for send result from sending email us form.
     */
    public interface EmailUsListener {
        void onEmailUsComplete();

        void onEmailUsError(String message);
    }

    /**
     * Send "Email Us" form.
     * api/profile/emailUs
     */
    public void emailUs(String fName, String lName, String phoneNumber, String subject, String description, String destination, final EmailUsListener listener) {
        WebRequest request = new WebRequest(ServerTaskId.EMAIL_US.ordinal(), Api.EMAIL_US, LoginEntity.class);
        request.setParameter(Param.FIRST_NAME, fName);
        request.setParameter(Param.LAST_NAME, lName);
        request.setParameter(Param.PHONE_NUMBER, phoneNumber);
        request.setParameter(Param.SUBJECT, subject);
        request.setParameter(Param.DESCRIPTION, description);
        request.setParameter(Param.DESTINATION, destination);

        WebServiceTask task = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entity) {
                // If the user is no longer logged in when the reply arrives, no listener method is
                // called.
                if (BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess() == false) {
                    return;
                }

                listener.onEmailUsComplete();
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errorList) {
                listener.onEmailUsError(errorMessage);
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Runs on the main looper after 500 ms. It sends the end-of-session intent first and then
     * calls initializeSession in the same callback, so the cached state is cleared after the
     * broadcast is sent.
     */
    public void broadcastSwitchUser() {
        // broadcast on the main thread after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("USER_SESSION_DID_END");
                intent.putExtra(EXTRA_IN_FOREGROUND, isInForeground);
                PCBroadcastUtils.sendBroadcast(intent);

                initializeSession();
            }
        }, 500);
    }

    public boolean uiPreferencesLoaded() {
        return this.uiPreferencesLoaded;
    }

    public UIPreferences getUIPreferences() {
        return this.uiPreferences;
    }

    public void setUIPreferences(UIPreferences uiPreferences) {
        this.uiPreferences = uiPreferences;
    }

    public String getCurrentDeviceName() {
        return currentDeviceName;
    }

    /**
     * Scans devices in order and returns the first whose deviceName equals the argument. Returns
     * null when the list is not loaded or no device matches.
     */
    public UserDevice getBoundDevice(String deviceName) {
        if (devices == null) {
            return null;
        }

        for (UserDevice device : devices) {
            if (device.deviceName.equals(deviceName)) {
                return device;
            }
        }

        return null;
    }

    /**
     * Disable the immediate lock session until resume
     */
    public synchronized void onTempDisableLockImmediately() {
        tempDisableLockImmediately = true;
        Log.d(TAG, "Temporarily disabled immediate timeout");
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean isAdvisorInfoLoaded() {
        // Any status other than REFRESHED, including the NEEDS_REFRESH posted by
        // initializeSession, counts as not loaded.
        return (advisorInfoDataStatus.getValue() == DataStatus.REFRESHED);
    }

    public boolean isProfileInfoLoaded() {
        return (profileInfoDataStatus.getValue() == DataStatus.REFRESHED);
    }

    public boolean isAccountTransactionRefetchEnabled() {
        // This getter and the feature getters below follow one pattern: false unless both
        // uiPreferences and its features block are present and the flag is set.
        return (getUIPreferences() != null && getUIPreferences().features != null && getUIPreferences().features.REFETCH_TRANSACTION);
    }

    public boolean firstTimeForecastExperience() {
        return (getUIPreferences() != null && getUIPreferences().uiPreferences != null && getUIPreferences().uiPreferences.firstTimeForecastExperience);
    }

    public boolean isOpenPCBAccountEnabled() {
        return (getUIPreferences() != null && getUIPreferences().features != null && getUIPreferences().features.PCB_OPEN_ACCOUNT);
    }

    public boolean isTransferFundsRecurringEnabled() {
        return (getUIPreferences() != null && getUIPreferences().features != null && getUIPreferences().features.ENABLE_RECURRING_TRANSFER);
    }

    public boolean isTransferFundsACATWithdrawalEnabled() {
        return (getUIPreferences() != null && getUIPreferences().features != null && getUIPreferences().features.ENABLE_ACAT_WITHDRAWAL_MOBILE);
    }

    /**
     * Move loan/mortgage into a different household
     */
    public boolean isMoveLoanMortgageEnabled() {
        return (getUIPreferences() != null && getUIPreferences().features != null && getUIPreferences().features.WEB_LOAN_EDIT_ACCOUNT);
    }

    public boolean cryptocurrencyEnabled() {
        return (getUIPreferences() != null && getUIPreferences().features != null && getUIPreferences().features.CRYPTO_CURRENCY);
    }

    public boolean isShowPersonalStrategy() {
        // Also false on tablets, whatever the preference says.
        return (getUIPreferences() != null && getUIPreferences().isShowPersonalStrategy() && !DeviceUtils.isTablet(ApplicationUtils.getApplicationContext()));
    }

    /**
     * Changes only the local copy of the flag; nothing is sent to the server. It does nothing if
     * the features block is missing.
     */
    public void setCompletenessMeterEnabled(boolean enabled) {
        if (getUIPreferences() != null && getUIPreferences().features != null) {
            getUIPreferences().features.COMPLETENESS_METER = enabled;
        }
    }

    public boolean isCompletenessMeterEnabled() {
        return (getUIPreferences() != null && getUIPreferences().features != null && getUIPreferences().features.COMPLETENESS_METER);
    }

    public void onActvityResumed() {
        isResumed = true;
        isInForeground = true;
    }

    public void onActvityPaused() {
        isResumed = false;
    }

    public void onActvityStopped() {
        // When one activity starts another, the new activity resumes before the old one stops.
        // isResumed is then still true here, so switching screens neither marks the app as
        // background nor locks it.
        if (!isResumed) {
            isInForeground = false;
            // Because && short-circuits, the one-shot temporary flag is consumed only when the
            // session is timed and set to lock immediately.
            if (isTimedSession && lockImmediately && !takeTempDisableLockImmediately()) {
                signOut(false);
            }
        }
    }

    /**
     * Extend our session keep alive on the server behalf.
     */
    public void keepAlive() {
        if (BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess() == false) {
            return;
        }

        WebRequest request = new WebRequest(ServerTaskId.KEEP_ALIVE.ordinal(), Api.KEEP_ALIVE, LoginEntity.class);

        WebServiceTask task = new WebServiceTask(ApplicationUtils.getApplicationContext(), null);
        task.execute(request);
    }

    /**
     * Get the current temporary disable lock refreshing on resume status.
     */
    public synchronized boolean takeTempDisableLockImmediately() {
        boolean status = tempDisableLockImmediately;
        tempDisableLockImmediately = false;
        return status;
    }

    /**
     * Only records the interaction and notifies the delegate. The countdown is restarted at the
     * next timer tick, not here.
     */
    public synchronized void onUserInteraction() {
        // If this is a timed session then restart the count down timer
        userInteracted = true;
        //Notify session delegate
        if (sessionDelegate != null) {
            sessionDelegate.onUserInteraction();
        }
    }

    public void setSessionDelegate(PCSessionDelegate delegate) {
        this.sessionDelegate = delegate;
    }

    /**
     * Start the timed session.
     */
    public synchronized void startTimedSession() {
        Log.d(TAG, "startTimedSession");
        initializeTimer();
        if (isTimedSession) {
            timer.start();
        }
    }

    /**
     * Maps the auto-lock preference to timer settings: 0 locks immediately on stop with a 300000
     * ms countdown, 1 (the default) uses 300000 ms, and 2 uses 600000 ms. Any older timer is
     * cancelled first, even if the session is unauthenticated and no new timer is built.
     */
    public final void initializeTimer() {
        if (timer != null) timer.cancel();

        // Do not initialize session timer if we are not authenticated
        if (BaseLoginManager.getInstance().isSessionAuthenticated() == false) {
            return;
        }

        isTimedSession = true;

        int autoLockPreference = getAutoLockPreference();
        lockImmediately = (autoLockPreference == 0);

        int timeout = DEFAULT_TIMEOUT;
        if (autoLockPreference == 2) {
            timeout = EXTENDED_TIMEOUT;
        }

        Log.d(TAG, String.format("Initialize timer: timeout = %dms, immediate = %b", timeout, lockImmediately));
        // Set our timed session to the timeout
        timer = new CancellableCountDownTimer(timeout, TICK_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Every 12000 ms, an interaction since the last tick restarts the countdown. For
                // example, an interaction at 100 s is noticed at the tick near 108 s.
                if (takeUserInteraction()) {
                    restartTimer();
                }
            }

            @Override
            public void onFinish() {
                // Gives a last check for an interaction before locking with a soft logout, which
                // keeps the local session.
                if (takeUserInteraction()) {
                    restartTimer();
                } else {
                    signOut(false);
                }
            }
        };
    }

    public int getAutoLockPreference() {
        // Read per user under the key auto_lock, with 1 as the default.
        return PreferenceUtils.getIntForCurrentUser(ApplicationUtils.getApplicationContext(), "auto_lock", 1);
    }

    /**
     * Get the current user interaction status if a user has interacted with the device.
     */
    public synchronized boolean takeUserInteraction() {
        boolean status = userInteracted;
        userInteracted = false;
        return status;
    }

    public final void restartTimer() {
        // Does nothing when no timer exists, for example before any timed session or after
        // endTimedSession.
        if (timer != null) {
            timer.cancel();
            timer.start();
        }
    }

    public boolean isDCCustomer() {
        // False while funnel attributes have not been loaded, including after initializeSession.
        return funnelAttributes != null && funnelAttributes.isDCCustomer();
    }

    public boolean isUserProfileLoading() {
        return (profileInfoDataStatus.getValue() == DataStatus.REFRESHING);
    }

    public UIPreferencesParticipantPreferences.AggregationLevel getAggregationLevel() {
        // Stays null when participant preferences are absent; the static getAggregationLevel
        // decides what null maps to.
        String aggLevelString = null;
        if (uiPreferences != null && uiPreferences.participantPreferences != null) {
            aggLevelString = uiPreferences.participantPreferences.aggregationLevel;
        }
        return UIPreferencesParticipantPreferences.getAggregationLevel(aggLevelString);
    }

    /**
     * Overload of the getter above that fetches preferences from the server instead of returning
     * the cached copy.
     */
    public void getUIPreferences(final UIPreferenceRequestListener requestListener) {
        sendUIPreferenceRequest(new WebRequest(ServerTaskId.GET_UI_PREFERENCES.ordinal(), Api.GET_UI_PREFERENCES, GetUIPreferencesEntity.class), requestListener);
    }

    public void queryUserProfile() {

    }

    public void queryAdvisor() {

    }

    public void updateUIPreference(String key, boolean status, final UIPreferenceRequestListener requestListener) {
        WebRequest request = new WebRequest(ServerTaskId.UPDATE_UI_PREFERENCES.ordinal(), Api.UPDATE_UI_PREFERENCES, GetUIPreferencesEntity.class);
        // The value is sent as the string true or false.
        request.setParameter(key, Boolean.toString(status));
        sendUIPreferenceRequest(request, requestListener);
    }

    public void updateUIPreferences(@NonNull Map<String, Boolean> preferenceMap, @Nullable final UIPreferenceRequestListener requestListener) {
        WebRequest request = new WebRequest(ServerTaskId.UPDATE_UI_PREFERENCES.ordinal(), Api.UPDATE_UI_PREFERENCES, GetUIPreferencesEntity.class);
        // Each map entry becomes one request parameter. An empty map sends the update with no
        // parameters.
        for (Map.Entry<String, Boolean> entry : preferenceMap.entrySet()) {
            request.setParameter(entry.getKey(), Boolean.toString(entry.getValue()));
        }
        sendUIPreferenceRequest(request, requestListener);
    }

    public void sendUIPreferenceRequest(final WebRequest request, final UIPreferenceRequestListener requestListener) {
        // A request made while another is in flight is dropped, and its listener is never called.
        if (uiPreferencesLoading) {
            return;
        }

        uiPreferencesLoading = true;

        WebServiceTask webServiceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entity) {
                if (BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess() == false) {
                    // The loading flag is cleared so that later requests are not blocked, but the
                    // response is discarded and the listener is not told.
                    uiPreferencesLoading = false;
                    return;
                }

                if (entity instanceof GetUIPreferencesEntity) {
                    GetUIPreferencesEntity uiPreferencesEntity = (GetUIPreferencesEntity) entity;
                    setUIPreferences(uiPreferencesEntity.spData);
                    uiPreferencesLoaded = true;
                    uiPreferencesLoading = false;
                    // The response header is passed to AccountManager before the refresh
                    // broadcast, so it can check for server changes.
                    AccountManager.getInstance(ApplicationUtils.getApplicationContext()).checkForServerChanges(uiPreferencesEntity.spHeader, false);
                    PCBroadcastUtils.sendBroadcast(new Intent(Action.UI_PREFERENCE_REFRESH));
                }

                if (requestListener != null) {
                    requestListener.onUIPreferenceRequestComplete();
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errorList) {
                // Clears the guard before reporting, so a listener may retry from inside its error
                // callback.
                uiPreferencesLoading = false;
                if (requestListener != null) {
                    requestListener.onUIPreferenceRequestError(errorCode, errorMessage, errorList);
                }
            }
        });

        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    public void queryFunnelAttributes(final GetFunnelAttributesListener listener) {
        // Unlike the UI preference requests, nothing stops several funnel queries from running at
        // once; the last response to arrive wins.
        final WebRequest request = new WebRequest(ServerTaskId.GET_FUNNEL_ATTRIBUTES.ordinal(), Api.GET_FUNNEL_ATTRIBUTES, GetFunnelAttributesEntity.class);

        WebServiceTask webServiceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entity) {
                // A reply that arrives after logout is dropped without calling the listener, so
                // the cached field is not refilled.
                if (BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess() == false) {
                    return;
                }

                if (entity instanceof GetFunnelAttributesEntity) {
                    GetFunnelAttributesEntity getFunnelAttributesEntity = (GetFunnelAttributesEntity) entity;
                    funnelAttributes = getFunnelAttributesEntity.spData;
                    // The attributes go to the analytics manager before the success broadcast,
                    // whose extra names the endpoint that was queried.
                    GAManager.setFunnelAttributes(funnelAttributes);
                    Intent intent = new Intent("QUERY_API_SUCCESS");
                    intent.putExtra("QUERY_API_SUCCESS", Api.GET_FUNNEL_ATTRIBUTES);
                    PCBroadcastUtils.sendBroadcast(intent);
                }
                if (listener != null) {
                    listener.onGetFunnelAttributesComplete(funnelAttributes);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errorList) {
                if (listener != null) {
                    listener.onGetFunnelAttributesError(errorCode, errorMessage, errorList);
                }
            }
        });

        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    @Nullable
    public FunnelAttributes getFunnelAttributes() {
        return funnelAttributes;
    }
}
