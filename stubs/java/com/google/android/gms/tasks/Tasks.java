// Stand-in for Google Play services' Tasks (com.google.android.gms:play-services-tasks): makes
// the completed tasks the Firebase stand-ins return.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    /** A task that has already completed successfully with the given result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(true, result);
    }
}
