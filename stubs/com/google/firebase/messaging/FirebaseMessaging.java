// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served here).
// There is no push service on this host: getToken() fails as it does on a device without one, so the
// app's own failure path runs. Only the members the app calls.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private boolean autoInitEnabled = false;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    public Task<String> getToken() {
        // Always fails, unlike Firebase, which yields a token.
        return Tasks.forException(new IOException("No push service is available"));
    }
}
