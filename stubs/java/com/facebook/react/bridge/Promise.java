// Stand-in for the React Native bridge's promise (the host app's): the callback a module
// settles once with a result or an error.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
