/*
 * Sends the game's queued actions to the server in one background HTTPS POST and feeds the reply
 * back into the application. getPostData gathers session credentials, position, last seen event
 * and message ids, app version, chosen world and every sendable queued action into one JSON
 * object. doRequest posts it and returns the body or null. doInBackground parses the body into
 * Data, passes command results and login status to the application, and its finally block clears
 * actionRunning and then either continues the queue or resets action counters.
 */
package eu.obdalia.antdomination.network;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.util.RandomString;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionTask extends AsyncTask<Void, Void, Void> {
    /**
     * The parsed server reply, set only after a successful request and also pushed to the
     * application.
     */
    Data data;
    @SuppressWarnings("FieldCanBeLocal")
    final String URL="https://antgame.example/da/actiong.php";
    @SuppressWarnings("FieldCanBeLocal")
    final String TESTURL="https://antgame.example/da-test/actiong.php";

    JSONObject resp=null;

    String userName;

    /**
     * Login status from the reply's "ul" key; it stays 0 when no reply was parsed, and the finally
     * block in doInBackground treats 0 as a status that lets the queue continue.
     */
    int userLoginStatus = 0;

    public ActionTask() {
        super();
    }

    /**
     * A name given here is sent as "n" in the user object of the post this task builds.
     */
    public ActionTask(String userName) {
        super();
        this.userName=userName;
    }

    /**
     * Besides building the payload this has side effects: it consumes the sign-in token flag and
     * bumps the send counter of each action it includes, so it should run once per request.
     */
    JSONObject getPostData() throws JSONException {
        DominantApplication app=DominantApplication.getInstance();


        JSONObject o = new JSONObject();

        // All that user specific
        JSONObject u = new JSONObject();
        // The ID token goes out only on the first post after the flag is set, because the getter
        // resets it.
        if(app.getAndResetSendSignInToken())
            u.put("atoken", app.getSelectedAccount().getIdToken());
        u.put("as", app.getSessionToken());
        u.put("k", app.getInstallationKey());
        LatLng p=app.getPlayerPos();
        if(p!=null)
        {
            u.put("lat", p.latitude);
            u.put("lng", p.longitude);
        }
        if (userName != null)
            u.put("n", userName);

        o.put("u", u);


        Data d=app.getData();
        o.put("ei", d==null?0:d.lastEventId);
        o.put("mi", d==null?0:d.lastMessageId);

        // If the package lookup throws, version 0 is sent rather than failing the request.
        int versionCode = 0;
        try {
            versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        o.put("ver",versionCode);

        // add commands to put into the post
        JSONArray cs = new JSONArray();
        // Actions are only copied into the payload here, not removed from the queue; canBeSent
        // decides which go.
        for(Action a : app.getActionQueue()) {
            if(a.canBeSent()) {
                cs.put(a.toJSON());
                a.addToSendCounter();
            }
        }
        // The world is taken from the user preference
        o.put("w", app.getIntUserPreference("world",0));
        o.put("c", cs);

        return o;
    }

    /**
     * Returns the response body as one string, or null for any non-200 status or I/O failure; only
     * URL or payload building errors escape as exceptions.
     */
    protected String doRequest() throws JSONException, MalformedURLException {
        InputStream in=null;

        URL url;

        url=new URL(Util.serverUrl(URL));
        // Any nonzero world_server preference switches to the test endpoint.
        if (DominantApplication.getInstance().getIntUserPreference("world_server",0)!=0)
            url=new URL(Util.serverUrl(TESTURL));

        JSONObject o=getPostData();

        Log.d("NETW","URL: " + url);

        Log.d("NETW","SENDING: " + o.toString().length() + " chars");


        // Content-Length must count UTF-8 bytes, not characters, so the body is encoded once and
        // both header and write use this array; the log line above reports characters.
        byte[] outputInBytes = o.toString().getBytes(Charset.forName("UTF-8"));
        int postDataLength = outputInBytes.length;

        try {
            // Starts the query
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(6000 /* milliseconds */);
            conn.setConnectTimeout(4000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            String userAgent="Mozilla/5.0 DA "+RandomString.nextString();
            conn.setRequestProperty("User-Agent", userAgent);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            conn.setUseCaches(false);


            // Starts the query
            conn.connect();


            //Writes the JSON on the output stream of URLConnection.
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(outputInBytes);

            // Reading the status sends the written body; a non-200 status shows a toast on the UI
            // thread when an activity is active, and yields null.
            final int response = conn.getResponseCode();
            if (response != 200) {
                final DominantActivity activity = DominantApplication.getActiveActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DominantApplication.getInstance(), "NETWORK Error code:" + response, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return null;
            }

            in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));

            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = reader.readLine()) != null)
                responseStrBuilder.append(inputStr);

            Log.d("NETW", "Got data:" + responseStrBuilder.toString());


            return responseStrBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            try {
                // Makes sure that the InputStream is closed after the app is
                // finished using it.
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }

    }


    /**
     * A null reply ends early, but the finally block below still runs on every path, including the
     * rethrown URL error.
     */
    @Override
    protected Void doInBackground(Void... params) {

        String reply = null;
        DominantApplication app=DominantApplication.getInstance();
        try {
            try {
                reply = doRequest();
                if(reply==null) return null;
                resp = new JSONObject(reply);
                userLoginStatus=resp.optInt("ul",0);
                data=new Data(resp);
                app.setData(data);
                app.handleCommandResults(resp.optJSONArray("cr"));
                app.handleLoginStatus(userLoginStatus);
            } catch (MalformedURLException e) {
                throw new RuntimeException("Can not parse url", e);
            } catch (JSONException e) {
                // Payload-building errors and unparsable replies both land here; the report quotes
                // at most 200 characters of the reply, "[null]" when there was none, and the
                // player name if it can be read.
                String playerName = "[unknown]";
                if (reply == null) reply = "[null]";
                if (reply.length() > 200) reply = reply.substring(0, 200);
                try {
                    playerName = DominantApplication.getInstance().getData().getUser().name;
                } catch (Exception ignored) {
                }
                app.crashEverywhere("Error Parsing: " + playerName + " got data from server: " + reply,e);
            }

        } finally {
            app.actionRunning=false;
            // Statuses 0 and 1 keep the queue going; any other status resets the action counters
            // instead.
            if(userLoginStatus==0||userLoginStatus==1) app.handleActionQueue();
            else app.resetActionCounters();
        }


        return null;
    }

}
