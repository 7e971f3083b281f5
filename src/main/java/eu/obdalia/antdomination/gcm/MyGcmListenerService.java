package eu.obdalia.antdomination.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pushed game data. While the app runs, the data replaces the app's data; otherwise it
 * may raise one notification.
 */
public class MyGcmListenerService extends GcmListenerService {

    final static String CHANNEL_ID="all";
    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        DominantApplication app=DominantApplication.getInstance();


        try {
            JSONObject j=new JSONObject(message);
            Data d=new Data(j);
            // A running app takes the data directly, so no notification is raised then.
            if(app.getIsRunning())
            {
                app.setData(d);
            }
            else // We are out of the app so make a notification
            {
                SharedPreferences p=Util.getSettings();
                String title="DominAnt";
                StringBuilder notificationText=new StringBuilder();
                // Loop over all events and make notification messages. The title is taken from the last event that is shown
                for(Event e : d.getEvents())
                    if(e.showNotification(p))
                    {
                        // Each shown event overwrites the title, so the last shown event wins.
                        // Texts are appended with no separator added here.
                        title=e.getTitle();
                        notificationText.append(e.getListText());
                    }
                // If there is a notification event send it
                if(notificationText.length()>0) sendNotification(title, notificationText.toString(),0);
            }
        } catch (JSONException e) {
            // A malformed payload is only logged; nothing is shown or stored.
            Log.e("GCM",e.getMessage());
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param title GCM message title.
     * @param message GCM message body.
     * @param id The ID of the notification.
     */
    private void sendNotification(String title, String message, int id) {
        Intent intent = new Intent(this, DominantActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping reopens DominantActivity and clears activities above it; the pending intent can
        // fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // From Android O a notification needs a channel, and CHANNEL_ID must match the channel
        // made in setupChannels.
        NotificationCompat.Builder notificationBuilder =
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                        new NotificationCompat.Builder(this, CHANNEL_ID) :
                        new NotificationCompat.Builder(this);

        notificationBuilder
                     .setSmallIcon(R.drawable.logo)
                     .setContentTitle(title)
                     .setContentText(message)
                     .setAutoCancel(true)
                     .setSound(defaultSoundUri)
                     .setContentIntent(pendingIntent)
                ;

                Notification notification = notificationBuilder.build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // onMessageReceived always passes id 0, so each new notification replaces the previous
        // one.
        notificationManager.notify(id /* ID of notification */, notification);
    }

    /**
     * Must run before any notification is posted on O or later, or notifications to this channel
     * are not shown.
     */
    public static void setupChannels(Application application) {
        DominantApplication app=DominantApplication.getInstance();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Create a channel to put all the DA notifications in
            CharSequence name = app.getLocalizedString(R.string.notificationChannelAll);
            String description = app.getLocalizedString(R.string.notificationChannelAllDesc);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Creating a channel whose id already exists keeps its importance, so calling this
            // again does not change importance.
            NotificationChannel allChan = new NotificationChannel(CHANNEL_ID, name, importance);
            allChan.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = application.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(allChan);
        }
    }

}
