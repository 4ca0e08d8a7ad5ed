/*
 * Singleton that caches the Firebase Messaging token and pushes the app badge count to Samsung or
 * Sony launchers. getInstanceIdToken returns the cached token at once, or fetches one, stores it
 * when non-empty and hands it to the delegate. setApplicationBadgeValue records the count, then
 * broadcasts a vendor-specific intent chosen by the two badging probes. Their results are cached
 * in nullable Booleans after the first call. The two-argument form also broadcasts an in-app
 * APP_BADGE_UPDATED notice.
 */
package com.bridezo.pcapandroid.core.messaging;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;

public class RemoteMessagingManager {
    public interface RemoteMessagingManagerDelegate {
        void onGetInstanceIdTokenSuccess(String token);
    }

    public static RemoteMessagingManager instance;

    public String instanceIdToken;
    public int applicationBadgeValue;
    /**
     * Null means not yet probed; once checked, the result is reused for the life of the instance.
     */
    public Boolean samsungBadgingSupported = null;
    public Boolean sonyBadgingSupported = null;

    public static RemoteMessagingManager getInstance() {
        if (instance == null) {
            instance = new RemoteMessagingManager();
        }
        return instance;
    }

    @Override
    public void finalize() {
    }

    /**
     * On a failed fetch the delegate is never called. On success it receives the token even when
     * empty, though only a non-empty token is cached.
     */
    public void getInstanceIdToken(@NonNull RemoteMessagingManagerDelegate delegate) {
        if (TextUtils.isEmpty(instanceIdToken)) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    String token = task.getResult();
                    Log.d(getClass().getSimpleName(), String.format("getInstanceIdToken: token not initialized: %s", token));
                    if (!TextUtils.isEmpty(token)) {
                        RemoteMessagingManager.this.setInstanceIdToken(token);
                    }
                    delegate.onGetInstanceIdTokenSuccess(token);
                }
            });
        } else {
            delegate.onGetInstanceIdTokenSuccess(instanceIdToken);
        }
    }

    public void setInstanceIdToken(String token) {
        instanceIdToken = token;
    }

    public int getApplicationBadgeValue() {
        return applicationBadgeValue;
    }

    /**
     * Samsung wins when both probes pass; on other devices only the field changes. Both intents
     * name the StartActivity class under the app package as the badged component.
     */
    public final void setApplicationBadgeValue(int value) {
        applicationBadgeValue = value;

        Context context = ApplicationUtils.getApplicationContext();
        String packageName = ApplicationUtils.getApplication().getPackageName();
        String className = packageName + ".ui.loginregistration.StartActivity";

        if (isSamsungBadgingSupported()) {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", value);
            intent.putExtra("badge_count_package_name", packageName);
            intent.putExtra("badge_count_class_name", className);
            context.sendBroadcast(intent);
        } else if (isSonyBadgingSupported()) {
            Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
            // Sony takes the count as a string; SHOW_MESSAGE is false for zero or negative counts,
            // which hides the badge.
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", value+"");
            if (value > 0) {
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
            } else {
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", false);
            }
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", packageName);
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", className);
            context.sendBroadcast(intent);
        }
    }

    /**
     * The in-app notice follows the launcher update and is sent only when broadcast is true.
     */
    public void setApplicationBadgeValue(int value, boolean broadcast) {
        setApplicationBadgeValue(value);
        if (broadcast) {
            PCBroadcastUtils.sendBroadcast(new Intent("action.APP_BADGE_UPDATED"));
        }
    }

    /**
     * Samsung counts as supported only when the manufacturer matches and the com.sec.badge
     * provider returns a cursor; a null cursor or any exception records false.
     */
    public final boolean isSamsungBadgingSupported() {
        if (samsungBadgingSupported == null) {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.contains("samsung") || manufacturer.contains("SAMSUNG")) {
                ContentResolver contentResolver = ApplicationUtils.getApplicationContext().getContentResolver();
                Uri mUri = Uri.parse("content://com.sec.badge/apps");
                try {
                    Cursor mCur = contentResolver.query(mUri, null, null, null, null);
                    samsungBadgingSupported = mCur != null;
                    if (mCur != null) {
                        mCur.close();
                    }
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                    samsungBadgingSupported = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    samsungBadgingSupported = false;
                }
            } else {
                samsungBadgingSupported = false;
            }
        }
        return samsungBadgingSupported;
    }

    public final boolean isSonyBadgingSupported() {
        if (sonyBadgingSupported == null) {
            // Case-sensitive, so only manufacturer strings containing Sony exactly pass.
            sonyBadgingSupported = Build.MANUFACTURER.contains("Sony");
        }
        return sonyBadgingSupported;
    }
}
