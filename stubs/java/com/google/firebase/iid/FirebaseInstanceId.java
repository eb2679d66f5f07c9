// Stand-in for Firebase's FirebaseInstanceId: the members this app calls. There is no instance-ID
// service here, so no token is ever issued and getToken() answers null ("no token yet").
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
