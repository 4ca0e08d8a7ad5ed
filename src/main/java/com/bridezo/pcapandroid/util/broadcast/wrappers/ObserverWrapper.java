/*
 * Channel observer that holds its filtering LiveData observer and registration sequence.
 */
package com.bridezo.pcapandroid.util.broadcast.wrappers;

import androidx.lifecycle.Observer;

public abstract class ObserverWrapper<T>{
    public Observer<ValueWrapper<T>> mObserver;
    public int mSequence;

    public abstract void onChanged(T t);
}
