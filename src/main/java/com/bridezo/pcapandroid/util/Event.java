package com.bridezo.pcapandroid.util;

import androidx.annotation.Nullable;

/**
 * Used as a wrapper for data that is exposed via a LiveData that represents an event.
 */
public class Event<T> {

    public final T content;
    public boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * Returns the content on the first call only, and null after that. peekContent ignores this
     * flag.
     */
    public final @Nullable
    T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        } else {
            hasBeenHandled = true;
            return content;
        }
    }

    public final T peekContent() {
        return content;
    }
}
