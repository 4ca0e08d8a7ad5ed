/*
 * Pairs a sent value with the channel sequence current at send time.
 */
package com.bridezo.pcapandroid.util.broadcast.wrappers;

public class ValueWrapper<T> {
    public T mValue;
    public int mSequence;

    public ValueWrapper(int mSequence, T value) {
        this.mValue = value;
        this.mSequence = mSequence;
    }
}
