// Stand-in for the React Native bridge (the host app's native-module base class): a plain
// class holding the bridge context. The host example builds the module with it.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    public final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    /** The name the host's JavaScript looks the module up by. */
    public abstract String getName();
}
