/*
 * Adapts a typed observer to an untyped channel: each instance owns one wrapper that casts
 * incoming values to T and forwards them to onChanged.
 */
package com.bridezo.pcapandroid.util.broadcast;

import androidx.lifecycle.Observer;

import com.bridezo.pcapandroid.util.broadcast.wrappers.ObserverWrapper;

public abstract class PCObserver<T> implements Observer<T> {
    public ObserverWrapper<Object> wrapper = new ObserverWrapper<Object>() {
        @SuppressWarnings("unchecked")
        @Override
        public void onChanged(Object t) {
            PCObserver.this.onChanged((T) t);
        }
    };
}
