// Stand-in for Firebase Cloud Messaging's RemoteMessage: the members this app calls, plus a
// public constructor from the data payload so a host can build a message.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    /** A message built from a data payload carries no notification part. */
    public Notification getNotification() {
        return null;
    }

    /** The notification part of a message (the app only passes it along). */
    public static class Notification {
        Notification() {
        }
    }
}
