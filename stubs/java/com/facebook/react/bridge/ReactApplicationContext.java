// Stand-in for the React Native bridge context (the host app's): a Context wrapper that also
// holds the host's current activity, which the host (here the host example) sets.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** The activity the host currently shows, or null if none was set. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Called by the host when one of its activities comes to the front. */
    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }
}
