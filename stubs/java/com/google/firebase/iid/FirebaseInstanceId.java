// Stand-in for the push provider's instance-id client (com.google.firebase.iid.FirebaseInstanceId),
// which no registry here serves. Written from the app's calls only: getInstance().getToken().
// The token is made once per process from a random UUID and kept.
package com.google.firebase.iid;

import java.util.UUID;

/** Gives this install a push token. */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
        token = id + ":" + UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    /** The same token for every call in this process. */
    public String getToken() {
        return token;
    }
}
