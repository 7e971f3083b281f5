/*
 * Wraps the fused location provider so a listener gets filtered position fixes, or a signal when
 * mock locations are detected. onCreate must run first: it stores the listener, builds the client
 * and a high-accuracy request, and asks the settings client whether the device settings satisfy
 * it. If they do not, it launches the system resolution dialog. onResume then starts updates and
 * onPause stops them. The class is itself the LocationCallback, so fixes arrive in
 * onLocationResult, which drops batches that contain mock fixes and drops low-accuracy fixes
 * before notifying the listener.
 */
package eu.obdalia.antdomination.util;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import eu.obdalia.antdomination.DominantApplication;

public class FusedSimpleLocationListener extends LocationCallback {

    public interface LocationListener {
        void onLocationChanged(Location location);
        void onMockLocation();
    }

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;

    private LocationListener listener;

    /**
     * enableLocationResult is the request code under which the settings resolution result returns
     * to the activity's onActivityResult.
     */
    public void onCreate(Activity activity, int enableLocationResult, LocationListener listener) {
        this.listener = listener;

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        this.mLocationRequest = createLocationRequest();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        SettingsClient client = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        // Success only logs; updates start in onResume, not here.
        task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Log.d("LOC2", "Location succ. You may start to listen");
            }
        });
        task.addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The failure is cast to ApiException to read its status code. Codes other than
                // RESOLUTION_REQUIRED are ignored.
                int statusCode = ((ApiException) e).getStatusCode();
                if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(activity, enableLocationResult);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }


    /**
     * Asks for fixes about every 1000 ms, accepts them as often as every 500 ms, and uses
     * high-accuracy priority.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    /**
     * Uses the client built in onCreate. When the mock-location setting is on, it only tells the
     * listener and starts nothing. Otherwise, starting updates needs fine or coarse permission.
     */
    public void onResume() {
        // Start by checking if mock locations are enabled.
        if (isMockLocationsEnabled()) {
            if (listener != null)
                listener.onMockLocation();
        } else {
            // Check permission to access location
            if (ActivityCompat.checkSelfPermission(DominantApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(DominantApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // With neither permission granted, API 23+ asks the active activity for fine
                // location under request code 1003. Either way it returns without starting
                // updates, so onResume has to run again once permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    DominantApplication.getActiveActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1003);
                return;
            }

            // A null looper makes callbacks arrive on the calling thread's looper.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, this, null);
        }
    }

    /**
     * Also reached from onLocationResult when a mock fix is seen. Sending null afterwards tells
     * the listener it has no current position.
     */
    public void onPause() {
        // Stop listening to location.
        mFusedLocationClient.removeLocationUpdates(this);

        // Avoid using old info.
        if (listener != null)
            listener.onLocationChanged(null);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // Check if mock location are enabled
        if (isMockLocationsEnabled()) {
            Log.d("LOC2", "Mock locations are enabled");
            return;
        }

        // Every fix in the batch is checked, not just the last. One mock fix anywhere stops
        // updates through onPause, which also sends the listener null. isFromMockProvider needs
        // API 18.
        for (Location location : locationResult.getLocations()) {
            // Check if a mock provider is enabled, and stop updates in that case
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (location.isFromMockProvider()) {
                    Log.d("LOC2", "Found mock location:" + location);
                    if (listener != null) listener.onMockLocation();
                    onPause();
                    return;
                }
            }
        }

        // Get the last location
        Location location = locationResult.getLastLocation();
        // Only the most recent fix is passed on, and a null one is skipped.
        if (location == null) return;
        // getAccuracy is an estimated radius in meters, so a fix of 250 is dropped and one of
        // exactly 200 passes.
        if (location.getAccuracy() > 200) {
            // Bad location
            return;
        }

        // Notify
        if (listener != null)
            listener.onLocationChanged(location);
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        Log.d("LOC2", "Location availability: " + locationAvailability.isLocationAvailable());
    }

    /**
     * Only below API 18 is the global mock-location setting read, and there any value other than
     * "0" counts as enabled. On 18 and above this returns false, and detection relies on
     * isFromMockProvider in onLocationResult.
     */
    private boolean isMockLocationsEnabled() {
        // Positioning through mock not detectable in API level 18+
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && !Settings.Secure.getString(DominantApplication.getInstance().getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION).equals("0"));
    }
}
