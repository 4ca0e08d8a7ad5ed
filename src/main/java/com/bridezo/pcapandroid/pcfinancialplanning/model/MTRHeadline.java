/*
 * Serializable holder for title strings, takeaway strings and a list of UserMessageAction items,
 * with value equality and hashing over all three lists.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.model.messages.UserMessageAction;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class MTRHeadline implements Serializable {
    public List<String> titles;
    public List<String> takeaways;
    public List<UserMessageAction> actions;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        MTRHeadline that = (MTRHeadline) o;
        // Equality of actions depends on UserMessageAction.equals for each element, and a null
        // list matches only another null list.
        return Objects.equals(titles, that.titles) &&
                Objects.equals(takeaways, that.takeaways) &&
                Objects.equals(actions, that.actions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(titles, takeaways, actions);
    }

    @NonNull
    @Override
    public String toString() {
        return "MTRHeadline{" +
                "titles=" + titles +
                ", takeaways=" + takeaways +
                ", actions=" + actions +
                '}';
    }
}
