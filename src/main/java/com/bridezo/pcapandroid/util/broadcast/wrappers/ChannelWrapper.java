package com.bridezo.pcapandroid.util.broadcast.wrappers;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.bridezo.pcapandroid.util.TestUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastManager;

/**
 * UpLevels {@link MutableLiveData} to allow setting values from any thread.
 * <p>
 * {@link MutableLiveData} can only set the values from the UI thread, whereas values may need to
 * be posted to the UI from various other threads. This class posts the value to a handler that is
 * using the main looper when called off the main thread.
 *
 * @param <T> The type of data that this LiveData holds.
 */
public class ChannelWrapper<T> {

    // Member Variables
    public final MutableLiveData<ValueWrapper<T>> mMutableLiveData = new MutableLiveData<>();
    /**
     * Incremented once per registration. Values are stamped with it, and observers see only values
     * stamped higher than their own number.
     */
    public int mSequence = 0;


    public void setValue(T value) {
        checkThread(new Runnable() {
            @Override
            public void run() {
                // The stamp is read when this runs, which for a call off the main thread is after
                // the post.
                mMutableLiveData.setValue(new ValueWrapper<T>(mSequence, value));
            }
        });
    }

    public void observe(LifecycleOwner owner, ObserverWrapper<T> observer) {
        observe(owner, observer, false);
    }

    public void observeForever(ObserverWrapper<T> observer) {
        observe(null, observer, false);
    }

    public final void observe(final LifecycleOwner owner, ObserverWrapper<T> observer, boolean observeAll) {
        final ObserverWrapper<T> observerWrapper = observer;
        // Takes the current number and then increments it. Example: registering at 0 leaves the
        // channel at 1, so the value LiveData replays at 0 is skipped and the next value at 1 is
        // delivered. With -1, every value, including the replay, is delivered.
        observerWrapper.mSequence = observeAll ? -1 : mSequence++;
        checkThread(new Runnable() {
            @Override
            public void run() {
                if (owner != null) {
                    mMutableLiveData.observe(owner, filterObserver(observerWrapper));
                } else {
                    mMutableLiveData.observeForever(filterObserver(observerWrapper));
                }
            }
        });
    }

    /**
     * Wrap {@link ObserverWrapper} to {@link Observer}<{@link ValueWrapper}<T>>>, and
     * the new {@link Observer}<{@link ValueWrapper}<T>>> will filter un expected value.
     *
     * @param observer an original {@link ObserverWrapper}<T>
     * @return a implementation of {@link Observer}<{@link ValueWrapper}<T>>>
     */
    public final Observer<ValueWrapper<T>> filterObserver(final ObserverWrapper<T> observer) {
        // The filter is cached so removeObserver passes LiveData the same instance that was
        // registered.
        if (observer.mObserver != null) {
            return observer.mObserver;
        }
        final ObserverWrapper<T> observerWrapper = observer;
        observerWrapper.mObserver = new Observer<ValueWrapper<T>>() {
            @Override
            public void onChanged(ValueWrapper<T> t) {
                if (t != null) {
                    if (observerWrapper.mSequence < t.mSequence) {
                        observerWrapper.onChanged(t.mValue);
                    }
                }
            }
        };
        return observer.mObserver;
    }


    public void removeObserver(final ObserverWrapper<T> observer) {
        checkThread(new Runnable() {
            @Override
            public void run() {
                mMutableLiveData.removeObserver(filterObserver(observer));
                // Clearing both fields lets the same wrapper be registered again with a fresh
                // sequence and filter.
                observer.mSequence = 0;
                observer.mObserver = null;
            }
        });
    }

    public final void checkThread(Runnable run) {
        if (isMainThread()) {
            run.run();
        } else {
            PCBroadcastManager.getInstance().getMainHandler().post(run);
        }
    }

    public final boolean isMainThread() {
        // During unit tests everything counts as the main thread and runs inline.
        return (TestUtils.INSTANCE.isUnitTestRunning() || Looper.getMainLooper().getThread() == Thread.currentThread());
    }
}
