// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), a remote
// push service: no server is asked; the token is made on the device, so code waiting for a
// token (sign-out) goes on.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = "local-" + UUID.randomUUID();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** A completed, successful task holding this device's (local) token. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
