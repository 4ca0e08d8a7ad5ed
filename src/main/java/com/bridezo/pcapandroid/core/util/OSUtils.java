/*
 * Opens email and phone-dialer screens through implicit intents, first checking that some activity
 * can resolve each one. Every launch path follows the same order: build the intent, test it with
 * canHandleIntent, call the profile manager's temporary lock disable, then start the activity.
 * When nothing resolves the intent, a generic "cannot complete" dialog is shown instead.
 * getEmailIntent builds a prefilled support email whose body lists user, device, OS and app
 * version, and createSupportEmailIntent sends that intent through tryOpenEmailIntent.
 */
package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.util.AppUtils;

public class OSUtils {

    /**
     * True when the device declares the telephony feature; callPhoneNumber requires it, so devices
     * without it get the error dialog instead of a dialer.
     */
    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Queries matching activities with no flags; an empty list means startActivity would throw
     * ActivityNotFoundException, which is why every launcher here checks this first.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    public static void createSupportEmailIntent(Context context) {
        Intent sendIntent = getEmailIntent(context);
        tryOpenEmailIntent(context, sendIntent);
    }

    public static void tryOpenEmailIntent(Context context, Intent sendIntent) {
        if (OSUtils.canHandleIntent(context, sendIntent)) {
            // The lock disable runs only on the branch that actually leaves for another app, right
            // before startActivity.
            BaseProfileManager.getInstance().onTempDisableLockImmediately();
            context.startActivity(sendIntent);
        } else {
            AlertUtils.displayGenericErrorDialog(context, R.string.dialog_message_action_cannot_complete, false);
        }
    }

    public static Intent getEmailIntent(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        sendIntent.setType("message/rfc822");

        String username = "User: " + PreferenceUtils.getCurrentUsername(context) + "\n";

        String deviceName = "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n";

        String androidVersion = "OS: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n";

        String versionName = "App Version: " + AppUtils.getVersionName(context);

        // Two leading newlines leave empty lines at the top of the body, ahead of the four detail
        // lines; the version line is last and has no trailing newline.
        String body = "\n\n" + username + deviceName + androidVersion + versionName;

        // EXTRA_EMAIL expects a String array of recipients, not a single String.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@company.example" });
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Personal Capital Android Feedback");
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);

        // FLAG_ACTIVITY_NEW_DOCUMENT opens the target as its own entry in recents instead of on
        // top of this app's task.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        return sendIntent;
    }

    public static void launchEmailFromWeb(Context context, String email) {
        // The argument is parsed as the whole URI, so it must already carry its scheme, such as a
        // mailto: link; nothing is prefixed here.
        Intent newIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(email));

        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        if (canHandleIntent(context, newIntent)) {
            BaseProfileManager.getInstance().onTempDisableLockImmediately();
            context.startActivity(newIntent);
        } else {
            AlertUtils.displayGenericErrorDialog(context, R.string.dialog_message_action_cannot_complete, false);
        }
    }

    public static void launchPhoneFromWeb(Context context, String phoneLink) {
        // ACTION_DIAL only fills in the dialer and needs no call permission; like
        // launchEmailFromWeb, the link must already start with tel:.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneLink));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        if (canHandleIntent(context, intent)) {
            BaseProfileManager.getInstance().onTempDisableLockImmediately();
            context.startActivity(intent);
        } else {
            AlertUtils.displayGenericErrorDialog(context, R.string.dialog_message_action_cannot_complete, false);
        }
    }

    public static void callPhoneNumber(Context context, String number) {
        // A null or empty number returns silently, without the error dialog.
        if (!TextUtils.isEmpty(number)) {
            // Unlike launchPhoneFromWeb, the tel: scheme is added here, so the caller passes a
            // bare number: "5551234" becomes "tel:5551234".
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            if (OSUtils.hasTelephony(context) && OSUtils.canHandleIntent(context, intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                BaseProfileManager.getInstance().onTempDisableLockImmediately();
                context.startActivity(intent);
            } else {
                AlertUtils.displayGenericErrorDialog(context, R.string.dialog_message_action_cannot_complete, false);
            }
        }
    }
}
