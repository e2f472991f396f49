// Sign-in stand-in for Firebase Auth (not served, not rebuilt): one anonymous user for this install.
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private final String uid = UUID.randomUUID().toString();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Never null; Firebase gives null when no user is signed in.
     */
    public String getUid() {
        return uid;
    }
}
