// Stand-in for the React Native bridge's argument factory (the host app's): makes the maps a
// module hands back to the host.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
