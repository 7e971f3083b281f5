/*
 * Looks up the administrative subdivision for one position through the GeoNames
 * countrySubdivisionJSON service in the background and hands the parsed JSON to the
 * colony-founding dialog if it is currently shown. A failure, a non-200 status, no active activity
 * or a dialog that is not shown each drop the result.
 */
package eu.obdalia.antdomination.network;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.ui.FoundColonyDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GeoLookup extends AsyncTask<Void, Void, Void> {
    final String URL="https://api.geonames.org/countrySubdivisionJSON?username=GEONAMES_USERNAME&level=2";
    
    JSONObject resp=null;
    /**
     * Must be non-null; its coordinates are read in doInBackground.
     */
    LatLng pos;

    public GeoLookup(LatLng pos) {
        super();
        this.pos=pos;
    }


    @Override
    protected Void doInBackground(Void... params) {
        // Coordinates use Java's default double formatting, e.g. 52.1 and 5.3 give
        // "&lat=52.1&lng=5.3".
        String lookUrl=URL+"&lat="+pos.latitude+"&lng="+pos.longitude;
        URL url = null;

        InputStream in = null;
        try {
            url = new URL(Util.serverUrl(lookUrl));
            Log.d("GEO", "Looking up location at: " + lookUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A one-second connect limit and a four-second read limit bound how long the task can
            // block.
            conn.setReadTimeout(4000 /* milliseconds */);
            conn.setConnectTimeout(1000 /* milliseconds */);
            
            // Starts the query
            conn.connect();

            // Non-200 responses are dropped without reading the body.
            if (conn.getResponseCode() != 200)
                return null;

            // Handle set of data
            in = conn.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));

            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = reader.readLine()) != null)
                responseStrBuilder.append(inputStr);

            final JSONObject resp = new JSONObject(responseStrBuilder.toString());

            Log.d("GEO","Got geo lookup: " + resp.toString());

            // Without an active activity there is no dialog to update, so the result is discarded.
            final DominantActivity activity = DominantApplication.getActiveActivity();
            if (activity == null) return null;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // The dialog is found by its class-name tag; the runnable does nothing if no
                    // dialog with that tag is found.
                    FoundColonyDialog fcd = (FoundColonyDialog)activity.getSupportFragmentManager().findFragmentByTag(FoundColonyDialog.class.getName());
                    if(fcd==null)
                        return;
                    Log.d("GEO","Setting geo lookup: " + resp.toString());
                    fcd.setGeoLookup(resp);
                }
            });

        } catch (Exception e) {
                // Any error, including malformed JSON, is logged and the lookup ends without a
                // result.
                Log.e("GEO", "Lookup failed: ", e);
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
        return null;
    }
}
