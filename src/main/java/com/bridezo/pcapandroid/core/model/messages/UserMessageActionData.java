/*
 * Holds three string values for a message action (an API path, its parameter and a status) as a
 * serializable, cloneable value whose equality check is delegated to ModelUtils.isEqual.
 */
package com.bridezo.pcapandroid.core.model.messages;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;

public class UserMessageActionData implements Serializable, Cloneable {

    //region Class Members
    public String apiPath;
    public String apiParam;
    public String status;
    //endregion

    //region Overrides

    @Override
    public UserMessageActionData clone() {
        // The copy starts from a fresh object, so any field that is null here stays null in the
        // copy.
        UserMessageActionData clone = new UserMessageActionData();
        if (apiPath != null) {
            clone.apiPath = new String(apiPath);
        }
        if (apiParam != null) {
            clone.apiParam = new String(apiParam);
        }
        if (status != null) {
            clone.status = new String(status);
        }
        return clone;
    }

    @Override
    public boolean equals(@Nullable Object object) {
        return ModelUtils.isEqual(this, object);
    }

    //endregion

}
