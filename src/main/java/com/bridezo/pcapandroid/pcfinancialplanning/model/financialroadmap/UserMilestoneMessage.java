/*
 * Serializable message model holding parallel text lists (titles, headers, summaries, notes,
 * footers, takeaways), user actions and a view template name. Equality is decided by
 * ModelUtils.isEqual rather than by reference identity.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.financialroadmap;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.model.messages.UserMessageAction;
import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;
import java.util.List;

public class UserMilestoneMessage implements Serializable {
    public List<String> takeaways;
    public List<String> titles;
    public List<String> headers;
    public List<String> summaries;
    public List<String> notes;
    public List<String> footers;
    public List<UserMessageAction> actions;
    public String viewTemplate;

    @Override
    public boolean equals(@Nullable Object obj) {
        return ModelUtils.isEqual(this, obj);
    }
}
