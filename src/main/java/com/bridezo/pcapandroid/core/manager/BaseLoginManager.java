/*
 * Tracks one user's client-side sign-in state and holds the string constants (endpoint paths,
 * parameter names, challenge codes) used by login requests. Server responses come in through
 * updateStatus, which records the header's status and auth level, and processLoginEntity, which
 * turns a login payload into per-factor credential statuses. These flags and statuses are public
 * fields shared by every caller of getInstance. getInstance builds that one shared object,
 * preferring an app-specific subclass found by reflection. Push-token registration reads this
 * state and only sends a request once the session is authenticated and sign-in has finished.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.UserCredential;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.core.net.entity.LoginEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.PCHeader;
import com.bridezo.pcapandroid.core.util.PreferenceUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class BaseLoginManager {

    /**
     * Created lazily by getInstance. Being public and non-final, it can also be assigned directly,
     * and getInstance then returns whatever is stored here.
     */
    public static BaseLoginManager instance;

    public enum VerificationStatus {
        UNKNOWN,
        TRUE,
        FALSE,
    }

    public static final class ChallengeReason {
        public static final String ALWAYS_MFA = "ALWAYS_MFA";
        public static final String DEVICE_AUTH = "DEVICE_AUTH";
        public static final String PWD_RESET = "PWD_RESET";
        public static final String GET_CREDENTIALS = "GET_CREDENTIALS";
        public static final String REQUIRES_VERIFICATION = "REQUIRES_VERIFICATION";
        public static final String DELETE_USER = "DELETE_USER";
    }

    public static final class ChallengeMethod {
        public static final String PHONE = "OP";
        public static final String TOTP = "TP";
    }

    /**
     * Request parameter keys. The string value is the name sent to the server and can differ from
     * the constant name: PASSWORD is sent as passwd.
     */
    public static final class Param {
        public static final String USERNAME = "username";
        public static final String CHALLENGE_REASON = "challengeReason";
        public static final String BIND_DEVICE = "bindDevice";
        public static final String DEVICE_NAME = "deviceName";
        public static final String PASSWORD = "passwd";
        public static final String OLD_PASSWORD = "oldPasswd";
        public static final String TOKEN = "token";
        public static final String PHONE_NUMBER = "phoneNumber";
        public static final String CODE = "code";
        public static final String TERMS_VERSION = "termsVersion";
        public static final String CLIENT_AGREEMENT_ACCEPTED = "clientAgreementAccepted";
        public static final String EMAIL = "email";
        public static final String TIMEZONE = "timezone";
        public static final String INVESTABLE_ASSETS = "investableAssets";
        public static final String TOTP_CODE = "totpCode";
        public static final String CHALLENGE_METHOD = "challengeMethod";
    }

    public static final class Api {
        public static final String IDENTIFY_USER = "api/login/identifyUser";
        public static final String REGISTER_USER = "api/registration/registerUser";

        public static final String REGISTER_CREDENTIALS = "api/credential/registerCredentials";
        public static final String REGISTER_PNS_TOKEN = "api/credential/registerPNSToken";
        public static final String CHALLENGE_EMAIL = "api/credential/challengeEmail";
        public static final String CHALLENGE_PHONE = "api/credential/challengePhone";
        public static final String CHALLENGE_TOTP = "api/credential/challengeTotp";
		public static final String CHALLENGE_SMS = "api/credential/challengeSms";
        public static final String CHALLENGE_RESET_PASSWORD = "api/credential/challengeResetPassword";
        public static final String RESET_PASSWORD = "api/credential/resetPassword";
        public static final String AUTHENTICATE_EMAIL_BY_CODE = "api/credential/authenticateEmailByCode";
        public static final String AUTHENTICATE_PHONE = "api/credential/authenticatePhone";
        public static final String AUTHENTICATE_SMS_BY_CODE = "api/credential/authenticateSms";
        public static final String AUTHENTICATE_RESET_PASSWORD_TOKEN = "api/credential/authenticateResetPasswordToken";
        public static final String IDENTIFY_AND_AUTHENTICATE_PASSWORD = "api/credential/identifyAndAuthenticatePassword";
        public static final String AUTHENTICATE_PASSWORD = "api/credential/authenticatePassword";
        public static final String REMOVE_PNS_TOKEN = "api/credential/removeDevicePNSToken";
        public static final String AUTHENTICATE_TOTP = "api/credential/authenticateTotpCode";
        public static final String AUTHENTICATE_TOTP_PUSH = "api/credential/authenticateTotpPush";
        public static final String IDENTIFY_AND_AUTHENTICATE_FACEID = "api/credential/identifyAndAuthenticateFaceId";
        public static final String AUTHENTICATE_FACEID = "/api/credential/authenticateFaceId";

        public static final String IDENTIFY_AND_AUTHENTICATE_FINGERPRINT = "/api/credential/identifyAndAuthenticateTouchId";
        public static final String AUTHENTICATE_FINGERPRINT = "/api/credential/authenticateTouchId";
        public static final String VALIDATE_EMAIL_API = "/api/login/validateEmail";

        //Secure Device Token Endpoint
        public static final String RESET_SECURE_DEVICE_TOKEN = "api/credential/resetSecureDeviceToken";
    }

    public static final class Flag {
        public static final String PASSWORD = "Pw";
        public static final String PHONE_NUMBER = "Pn";
        public static final String DEVICE = "De";
        public static final String SECURE_DEVICE_TOKEN = "Sdt";
    }

    /**
     * Built once, when the class loads, from the Build fields joined by one space. A manufacturer
     * "maker" and model "X1" give "maker X1".
     */
    public static final String DEVICE_NAME = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;

    public static final Integer PASSWORD_MIN_LENGTH = 8;
    public static final Integer PASSWORD_MAX_LENGTH = 64;

    /**
     * The six login-factor statuses stay null until processLoginEntity or clearCredentials first
     * sets them. The two TOTP fields start as UNKNOWN from the constructor.
     */
    public UserCredential.UserCredentialStatus touchIdStatus, passwordStatus, phoneStatus, faceIdStatus, secureDeviceTokenStatus, passwordResetStatus, totpEnrollment, totpToken;

    public boolean userIdentified;
    public boolean sessionAuthenticatedSignInFinished;
    public String status;
    public String authLevel;
    public boolean authInProgress;
    public boolean deviceWasAuthenticated;
    /**
     * In this class it is set only by updateStatus, and there it only moves from false to true;
     * nothing here resets it.
     */
    public boolean deviceAuthorized;
    public boolean needsClientAgreement;
    public boolean totpPushEnabled;
    public boolean totpRecoveryCodeUsed;
    public String registrationPassword;

    /**
     * authLevel and status start as empty strings rather than null so that updateStatus and
     * isSessionAuthenticated can call string methods on authLevel before any server header has
     * arrived.
     */
    public BaseLoginManager(){
        authLevel = "";
        totpToken = UserCredential.UserCredentialStatus.UNKNOWN;
        totpEnrollment = UserCredential.UserCredentialStatus.UNKNOWN;
        status = "";
    }

    /**
     * Lazily creates the shared object. It looks for a class named manager.LoginManager under the
     * running app's package, so com.example.app loads com.example.app.manager.LoginManager. That
     * class needs a no-argument constructor, which may be private because setAccessible is called.
     * If the class is missing, lacks that constructor, or its constructor throws, the exception is
     * swallowed and a plain BaseLoginManager is used instead.
     */
    public static BaseLoginManager getInstance() {
        if (null == instance) {
            try {
                Class<?> loginMgr = Class.forName(ApplicationUtils.getApplicationContext().getPackageName() + ".manager.LoginManager");
                Constructor<?> ctr = loginMgr.getDeclaredConstructor();
                ctr.setAccessible(true);
                instance = (BaseLoginManager) ctr.newInstance();
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
                instance = new BaseLoginManager();
            }
        }
        return instance;
    }

    /**
     * Copies header values into local state. A null status, or a null or empty authLevel, keeps
     * the stored value, so a header without them does not erase it.
     */
    public void updateStatus(PCHeader pcHeader) {
        if (pcHeader != null) {
            if (pcHeader.status != null) {
                status = pcHeader.status;
            }
            if (pcHeader.authLevel != null && !pcHeader.authLevel.isEmpty()) {
                setAuthLevel(pcHeader.authLevel);
            }

            // Once deviceAuthorized is true it is not recomputed, so a later header with a lower
            // level leaves it true. Otherwise any of the four listed levels, compared ignoring
            // case, sets it: an authLevel of mfa_required makes it true, while an empty level
            // leaves it false.
            if (!deviceAuthorized) {
                deviceAuthorized = getAuthLevel().compareToIgnoreCase("DEVICE_AUTHORIZED") == 0
                    || getAuthLevel().compareToIgnoreCase("USER_REMEMBERED") == 0
                    || getAuthLevel().compareToIgnoreCase("MFA_REQUIRED") == 0
                    || getAuthLevel().compareToIgnoreCase("SESSION_AUTHENTICATED") == 0;
            }
        }
    }

    /**
     * Accepts two payload shapes. If the detailed credential list is present it is used: the six
     * factor statuses are reset to UNKNOWN, then each credential's status is copied by type. A
     * later entry of the same type overwrites an earlier one, and unrecognised types are skipped.
     * Otherwise a collection of credential names marks each named factor ACTIVE. A null entity,
     * null spData, or neither list leaves every status unchanged.
     */
    public void processLoginEntity(LoginEntity spLogin) {
        if(null != spLogin) {
            if (spLogin.spData != null) {
                if (spLogin.spData.allCredentials != null) {
                    touchIdStatus = UserCredential.UserCredentialStatus.UNKNOWN;
                    phoneStatus = UserCredential.UserCredentialStatus.UNKNOWN;
                    passwordStatus = UserCredential.UserCredentialStatus.UNKNOWN;
                    faceIdStatus = UserCredential.UserCredentialStatus.UNKNOWN;
                    secureDeviceTokenStatus = UserCredential.UserCredentialStatus.UNKNOWN;
                    passwordResetStatus = UserCredential.UserCredentialStatus.UNKNOWN;
                    for(UserCredential cred : spLogin.spData.allCredentials) {
                        if(cred.isTypePhone()){
                            phoneStatus = cred.getStatus();
                        } else if (cred.isTypePassword()){
                            passwordStatus = cred.getStatus();
                        } else if (cred.isTypeTouchId()){
                            touchIdStatus = cred.getStatus();
                        } else if(cred.isTypeFaceId()) {
                            faceIdStatus = cred.getStatus();
                        } else if(cred.isTypeSecureDeviceToken()) {
                            secureDeviceTokenStatus = cred.getStatus();
                        } else if(cred.isTypePasswordReset()) {
                            passwordResetStatus = cred.getStatus();
                        }
                    }
                } else if (spLogin.spData.credentials != null) {
                    // Resets every factor, including both TOTP statuses, so the name-only shape
                    // also clears TOTP state. The detailed branch does not.
                    clearCredentials(true);
                    // For example, names including PASSWORD and OOB_PHONE make passwordStatus and
                    // phoneStatus ACTIVE and leave the other four UNKNOWN.
                    phoneStatus = spLogin.spData.credentials.contains("OOB_PHONE") ? UserCredential.UserCredentialStatus.ACTIVE: UserCredential.UserCredentialStatus.UNKNOWN;
                    passwordStatus = spLogin.spData.credentials.contains("PASSWORD") ? UserCredential.UserCredentialStatus.ACTIVE: UserCredential.UserCredentialStatus.UNKNOWN;
                    touchIdStatus = spLogin.spData.credentials.contains("TOUCH_ID") ? UserCredential.UserCredentialStatus.ACTIVE: UserCredential.UserCredentialStatus.UNKNOWN;
                    faceIdStatus = spLogin.spData.credentials.contains("FACE_ID") ? UserCredential.UserCredentialStatus.ACTIVE : UserCredential.UserCredentialStatus.UNKNOWN;
                    secureDeviceTokenStatus = spLogin.spData.credentials.contains("SECURE_DEVICE_TOKEN") ? UserCredential.UserCredentialStatus.ACTIVE : UserCredential.UserCredentialStatus.UNKNOWN;
                    passwordResetStatus = spLogin.spData.credentials.contains("PASSWORD_RESET") ? UserCredential.UserCredentialStatus.ACTIVE : UserCredential.UserCredentialStatus.UNKNOWN;
                }
            }
        }
    }

    /**
     * With false, only the phone, secure device token and password reset statuses go back to
     * UNKNOWN. With true, touch ID, password, face ID and both TOTP statuses are reset as well.
     */
    public void clearCredentials(boolean clearAllFactors) {
        if (clearAllFactors) {
            touchIdStatus = passwordStatus = faceIdStatus = UserCredential.UserCredentialStatus.UNKNOWN;
            setTotpTokenStatus(UserCredential.UserCredentialStatus.UNKNOWN);
            setTotpEnrollment(UserCredential.UserCredentialStatus.UNKNOWN);
        }
        phoneStatus = UserCredential.UserCredentialStatus.UNKNOWN;
        secureDeviceTokenStatus = UserCredential.UserCredentialStatus.UNKNOWN;
        passwordResetStatus = UserCredential.UserCredentialStatus.UNKNOWN;
    }

    /**
     * Clears only the identified flag; the auth level, sign-in flag and credential statuses keep
     * their values.
     */
    public void startNewSession() {
        userIdentified = false;
    }

    public void setUserIdentified(boolean identified) {
        this.userIdentified = identified;
    }

    public boolean isUserIdentified() {
        return userIdentified;
    }

    /**
     * Always clears the sign-in-finished flag, so isUserAuthenticatedLoginSuccess becomes false
     * even when the auth level is kept. The level is blanked only when resetAuthLevel is true.
     */
    public void resetUsernameAndStatus(boolean clearUser, boolean resetAuthLevel) {
        if (resetAuthLevel) setAuthLevel("");
        setSessionAuthenticatedSignInFinished(false);
    }

    public String getAuthLevel() {
        return authLevel;
    }

    public void setAuthLevel(String authLevel) {
        this.authLevel = authLevel;
    }

    public void setSessionAuthenticatedSignInFinished(boolean sessionAuthenticatedSignInFinished) {
        this.sessionAuthenticatedSignInFinished = sessionAuthenticatedSignInFinished;
    }

    public void clearSessionAuthentication() {
        setSessionAuthenticatedSignInFinished(false);
    }

    /**
     * Needs a non-null authLevel. updateStatus never stores null, but a direct setAuthLevel(null)
     * would make this call throw.
     */
    public boolean isSessionAuthenticated() {
        return this.authLevel.equalsIgnoreCase("SESSION_AUTHENTICATED");
    }

    /**
     * True only after the server reports SESSION_AUTHENTICATED and the caller has also marked
     * sign-in finished. Either resetUsernameAndStatus or clearSessionAuthentication turns it false
     * again.
     */
    public boolean isUserAuthenticatedLoginSuccess() {
        return isSessionAuthenticated() && sessionAuthenticatedSignInFinished;
    }

    public UserCredential.UserCredentialStatus getTotpEnrollment() {
        return totpEnrollment;
    }

    public void setTotpEnrollment(UserCredential.UserCredentialStatus totpEnrollment) {
        this.totpEnrollment = totpEnrollment;
    }

    public UserCredential.UserCredentialStatus getTotpTokenStatus() {
        return totpToken;
    }

    public void setTotpTokenStatus(UserCredential.UserCredentialStatus totpToken) {
        this.totpToken = totpToken;
    }

    /**
     * Read from preferences on each call rather than kept in this object, so it reflects whichever
     * user was last stored there.
     */
    public String getUserGUID() {
        return PreferenceUtils.getCurrentUserGuid(ApplicationUtils.getApplicationContext());
    }

    public String getUsername() {
        return PreferenceUtils.getCurrentUsername(ApplicationUtils.getApplicationContext());
    }

    /**
     * Does nothing when the token is null or empty or the login has not fully succeeded. An early
     * call sends nothing and is not retried later. The request id is the ordinal of
     * REGISTER_PNS_TOKEN in ServerTaskId, and the response is parsed as a plain BaseWebEntity.
     */
    public void registerPushNotificationToken(Context context, String token) {
        if (!TextUtils.isEmpty(token) && isUserAuthenticatedLoginSuccess()) {
            WebRequest webRequest = new WebRequest(ServerTaskId.REGISTER_PNS_TOKEN.ordinal(),
                    Api.REGISTER_PNS_TOKEN, BaseWebEntity.class);
            webRequest.setParameter("pnsDeviceToken", token);
            // Result and errors are ignored.
            WebServiceTask webServiceTask = new WebServiceTask(context, new RemoteCallListener() {
                @Override
                public void onRemoteCallComplete(Object resultObj) {
                }

                @Override
                public void onRemoteCallError(int errorCode, String errorDetails, List<PCError> pcErrors) {
                }

            });
            webServiceTask.execute(webRequest);
        }
    }
}
