// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks): the
// result of an operation. The Firebase stand-ins only hand out tasks that are already
// complete, so a listener is called as soon as it is added.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final boolean successful;
    private final TResult result;

    Task(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
