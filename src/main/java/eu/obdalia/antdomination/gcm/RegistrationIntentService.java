package eu.obdalia.antdomination.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.UserDataAction;

import java.io.IOException;

/**
 * Fetches a GCM token, queues it for the game server and subscribes to topics. It runs on the
 * IntentService worker thread, so blocking calls are fine here.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network and may throw; any throw lands in the catch below.
            String token = instanceID.getToken(DominantApplication.getInstance().getLocalizedString(R.string.gcm_defaultSenderId),
                    "GCM", null);

            Log.i(TAG, "GCM Registration Token received");

            // Provide the token to our server
            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);

            // Remember that the token has been handed on to the server
            sharedPreferences.edit().putBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, true).apply();

        } catch (Exception e) {
            // Any failure, including topic subscription, records the token as not sent, even if it
            // was already queued.
            Log.d(TAG, "Failed to complete token refresh", e);
            // Remember that the token has not reached the server
            sharedPreferences.edit().putBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent(GcmPreferences.REGISTRATION_COMPLETE);
        // Sent on success and failure alike; listeners read the preference flag for the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Queue the user's GCM registration token to be sent to the game server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // Only queued here. It goes out as a command when the action queue is next posted.
        DominantApplication.getInstance().addActionToQueue(new UserDataAction().setGCM(token));
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Topic names get a prefix, so "global" becomes "/topics/global".
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
