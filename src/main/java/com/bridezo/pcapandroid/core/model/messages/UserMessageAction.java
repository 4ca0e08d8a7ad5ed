/*
 * An action attached to a user message, with type, label, key, url and optional data. The url is
 * turned into a navigation Uri through UriUtils, or into a NavigationCode through
 * AppNavigationUtils. isFeatureUnavailable combines that code with data.apiPath.
 */
package com.bridezo.pcapandroid.core.model.messages;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.util.UriUtils;

import java.io.Serializable;

public class UserMessageAction implements Serializable, Cloneable {
    public String type = "";
    public String label = "";
    public String key = "";
    public String url = "";
    public UserMessageActionData data;

    /**
     * A null string in the source leaves the copy's "" default. data is cloned only when present.
     */
    @Override
    public UserMessageAction clone() {
        UserMessageAction action = new UserMessageAction();
        if (this.type != null) {
            action.type = new String(this.type);
        }
        if (this.label != null) {
            action.label = new String(this.label);
        }
        if (this.key != null) {
            action.key = new String(this.key);
        }
        if (this.url != null) {
            action.url = new String(this.url);
        }
        if (data != null) {
            action.data = data.clone();
        }
        return action;
    }

    public boolean isRedirect() {
        return type != null &&
                type.equals("REDIRECT");
    }

    @Nullable
    public Uri getUri() {
        // Returns null for a null or empty url; otherwise UriUtils decides the Uri.
        Uri uri = null;
        if (!TextUtils.isEmpty(this.url)) {
            uri = UriUtils.buildNavigationUri(this.url);
        }
        return uri;
    }

    public NavigationCode getNavigationCode(boolean isPcb) {
        return AppNavigationUtils.getNavigationCodeByPath(this.url, isPcb);
    }

    /**
     * Reports the action as unavailable when it has no data apiPath and its url maps to
     * AppNavigationScreenNone for the given isPcb flag. An action with a non-empty apiPath is
     * never unavailable.
     */
    public boolean isFeatureUnavailable(boolean isPcb) {
        return (data == null || TextUtils.isEmpty(data.apiPath)) &&
               getNavigationCode(isPcb) == NavigationCode.AppNavigationScreenNone;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return ModelUtils.isEqual(this, obj);
    }
}
