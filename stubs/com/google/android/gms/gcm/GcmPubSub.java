// Stand-in for Google Play services' GcmPubSub: keeps the subscribed topics in SharedPreferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private static final String KEY_TOPICS = "topics";

    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("gms_gcm", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    /**
     * The token and extras are ignored and nothing is sent; unlike GcmPubSub, this stub only
     * records the topic locally.
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        Set<String> topics = new HashSet<>(getTopics());
        topics.add(topic);
        prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
    }

    public Set<String> getTopics() {
        return prefs.getStringSet(KEY_TOPICS, new HashSet<String>());
    }
}
