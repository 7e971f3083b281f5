/*
 * Static helpers shared across the app, each reaching the application singleton for its selected
 * world, localized strings, context or preferences. Distance work wraps coordinates when the
 * selected world repeats and otherwise hands off to the platform's geodesic routine.
 * formatDistance and timeFromMilliSec turn raw numbers into localized text. The spannable helpers
 * append inline images and bold runs to a builder and return it for chaining. Preference helpers
 * all go through the "settings" file: colony presets are a "|"-joined name list under "cslist"
 * plus four integer keys per name, where add and remove edit list and keys together and update
 * rewrites only the keys.
 */
package eu.obdalia.antdomination;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.annotation.ArrayRes;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.data.World;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Util {

    /**
     * Calculates distance between two coordinates.
     */
    public static float distance(LatLng from, LatLng to)
    {
        // A missing endpoint counts as infinitely far, so a caller comparing the result against a
        // radius never treats it as near.
        if ( from == null || to == null )
            return Float.POSITIVE_INFINITY;

        World w = DominantApplication.getInstance().getSelectedWorld();
        // With no selected world, or a world that doesn't repeat, the plain geodesic distance in
        // meters between the real coordinates is returned.
        if ( w == null || !w.isRepeating() ) {
            // Just use the Android routine.
            float[] results = new float[1];
            Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
            return results[0];
        }
        double worldSize = w.getWorldSize();

        // Take care about repeating world: wrap both positions into the world size
        // and use the shortest way between them in each direction.
        double fromLat = (from.latitude + 90) % worldSize;
        double toLat = (to.latitude + 90) % worldSize;
        double fromLon = (from.longitude + 180) % worldSize;
        double toLon = (to.longitude + 180) % worldSize;
        // Example with worldSize 10: latitudes 3 and 11 wrap to 3 and 1, so latDiff is 2 and
        // latStep stays 2 rather than 8. Points near opposite edges of the world therefore come
        // out close, and each step is at most half the world size.
        double latDiff = Math.abs( fromLat - toLat );
        double latStep = worldSize - latDiff;
        if ( latDiff < latStep )
            latStep = latDiff;
        double lonDiff = Math.abs( fromLon - toLon );
        double lonStep = worldSize - lonDiff;
        if ( lonDiff < lonStep )
            lonStep = lonDiff;
        // The measured segment starts at the smaller wrapped coordinate on each axis and reaches
        // out by the chosen steps.
        if ( !(fromLat < toLat) )
            fromLat = toLat;
        if ( !(fromLon < toLon) )
            fromLon = toLon;
        // ... and then do normal location.distanceBetween().
        float[] results = new float[1];
        // The result is in meters, measured between wrapped coordinates rather than the caller's
        // original ones.
        Location.distanceBetween(fromLat, fromLon, fromLat + latStep, fromLon + lonStep, results);
        return results[0];
    }

    /* Format and convert meters to string of distance. */
    public static CharSequence formatDistance(float meters) {
        DominantApplication app = DominantApplication.getInstance();
        // Above 10 km the value is truncated to whole kilometres, so 12,345 m gives 12. Below 10 m
        // the raw float is passed to the format string. From 10 m up to exactly 10,000 m the
        // result shows truncated whole meters.
        if (meters > 10000) {
            meters = meters / 1000.f;
            int rounded = (int) meters;
            return app.getLocalizedString( R.string.distanceKilometers, rounded);
        } else if (meters < 10) {
            return app.getLocalizedString( R.string.distanceMetersPart, meters);
        } else {
            return app.getLocalizedString( R.string.distanceMeters, (int)meters);
        }
    }

    /**
     * Appends a square image of pics dp, baseline-aligned, with no trailing space.
     */
    public static SpannableStringBuilder appendImage( SpannableStringBuilder sb, int image, int pics ) {
        return appendImage( sb, image, pics, false );
    }

    public static SpannableStringBuilder appendImage( SpannableStringBuilder sb, int image, int pics, boolean addDoubleSpace ) {
        return appendImage( sb, image, pics, pics, addDoubleSpace );
    }

    public static SpannableStringBuilder appendImage( SpannableStringBuilder sb, int image, int picsx, int picsy, boolean addDoubleSpace ) {
        return appendImage( sb, image, picsx, picsy, addDoubleSpace, ImageSpan.ALIGN_BASELINE );
    }

    /**
     * A zero resource id appends nothing. Otherwise the sizes are converted from dp to pixels and
     * one space is appended. That space is then covered by an ImageSpan, so the image takes its
     * place. The optional second space carries no span and separates the image from the text that
     * follows.
     */
    public static SpannableStringBuilder appendImage( SpannableStringBuilder sb, int image, int picsx, int picsy, boolean addDoubleSpace, int alignment ) {
        if ( image == 0 )
            return sb;

        picsx = dpToPx( picsx );
        picsy = dpToPx( picsy );
        sb.append(" ");
        Drawable imageDrawable = ContextCompat.getDrawable(DominantApplication.getInstance(), image );
        imageDrawable.setBounds(0, 0, picsx, picsy);
        sb.setSpan(new ImageSpan(imageDrawable, alignment), sb.length() - 1, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if ( addDoubleSpace )
            sb.append( " " );
        return sb;
    }

    /**
     * The bold span covers exactly the newly appended text, from the old length to the new end.
     */
    public static SpannableStringBuilder appendBold( SpannableStringBuilder sb, String text ) {
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        int prevlen = sb.length();
        sb.append(text);
        sb.setSpan(bold, prevlen, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Convert dp to pixels
     */
    public static int dpToPx(int dp) {
        // Uses the system display density and truncates the product, so 15 dp at density 1.5 gives
        // 22 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Each getter returns defValue when the key is absent. A key stored with a different type
     * makes the platform getter throw ClassCastException.
     */
    public static String getStringSetting( String name, String defValue ) {
        SharedPreferences settings = getSettings();
        return settings.getString( name, defValue );
    }

    public static int getIntSetting( String name, int defValue ) {
        SharedPreferences settings = getSettings();
        return settings.getInt( name, defValue );
    }

    public static boolean getBooleanSetting( String name, boolean defValue ) {
        SharedPreferences settings = getSettings();
        return settings.getBoolean(name, defValue);
    }

    /**
     * A null value removes the key instead of storing null. apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public static void setStringSetting( String name, String value ) {
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor editor = settings.edit();
        if ( value == null )
            editor.remove(name);
        else
            editor.putString(name, value);
        editor.apply();
    }

    public static void setBooleanSetting( String name, boolean value ) {
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( name, value );
        editor.apply();
    }

    public static void setIntSetting( String name, int value ) {
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt( name, value );
        editor.apply();
    }

    /** Points a server URL at the host that the system property "server" names (e.g. http://127.0.0.1:8080), for runs and tests. */
    public static String serverUrl(String url) {
        String server = System.getProperty("server");
        return server == null ? url : url.replaceFirst("^https://[^/]+", server);
    }

    public static SharedPreferences getSettings() {
        return DominantApplication.getInstance().getSharedPreferences( "settings", Context.MODE_PRIVATE );
    }

    /**
     * Returns the preset names in stored order. A missing or empty list yields an empty array,
     * because splitting "" would give one empty name.
     */
    public static String[] getColonySettings() {
        SharedPreferences settings = getSettings();
        String cs = settings.getString( "cslist", null );
        if ( cs == null || cs.equals("") )
            return new String[0];
        return cs.split("\\|");
    }

    /**
     * One colony preset of four integers, each stored under the prefix plus a fixed suffix with no
     * separator. For example, the prefix "cs_Red" gives the keys "cs_Redwarriors", "cs_Redbreed",
     * "cs_Redexpand" and "cs_Redsecret".
     */
    public static class ColonySettings {
        public int warrior;
        public int breed;
        public int expand;
        public int secret;
        public ColonySettings( int warrior, int breed, int expand, int secret ) {
            this.warrior = warrior;
            this.breed = breed;
            this.expand = expand;
            this.secret = secret;
        }
        /**
         * Missing keys read as 0, so an unknown prefix yields an all-zero preset.
         */
        ColonySettings( SharedPreferences settings, String prefix ) {
            this.warrior = settings.getInt( prefix + "warriors", 0 );
            this.breed = settings.getInt( prefix + "breed", 0 );
            this.expand = settings.getInt( prefix + "expand", 0 );
            this.secret= settings.getInt( prefix + "secret", 0 );
        }
        /**
         * Only stages the values in the editor; the caller must apply or commit it.
         */
        public void set(SharedPreferences.Editor editor, String prefix ) {
            editor.putInt( prefix + "warriors", this.warrior );
            editor.putInt( prefix + "breed", this.breed );
            editor.putInt( prefix + "expand", this.expand );
            editor.putInt( prefix + "secret", this.secret );
        }
        public static void remove(SharedPreferences.Editor editor, String prefix ) {
            editor.remove( prefix + "warriors" );
            editor.remove( prefix + "breed" );
            editor.remove( prefix + "expand" );
            editor.remove( prefix + "secret" );
        }
    }

    /**
     * Doesn't check "cslist", so a name that was never added still returns a zero-filled preset.
     */
    public static ColonySettings getColonySettings( String colonyName ) {
        SharedPreferences settings = getSettings();
        return new ColonySettings( settings, "cs_" + colonyName );
    }

    /**
     * Names may hold only letters and digits, so they can never contain the "|" separator or regex
     * metacharacters, which removeColonySettings relies on. A name already in the list is appended
     * again. The list and the four keys go through one editor and are applied together.
     */
    public static boolean addColonySettings( String colonyName, ColonySettings cs ) {
        if ( !colonyName.matches("^[\\p{L}\\d]+$") )
            return false;
        SharedPreferences settings = getSettings();
        String cslist = settings.getString("cslist", null);
        if ( cslist == null || cslist.equals("") )
            cslist = colonyName;
        else
            cslist = cslist + "|" + colonyName;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("cslist", cslist);
        cs.set( editor, "cs_"+colonyName );
        editor.apply();
        return true;
    }

    /**
     * Rewrites only the four keys. A name that isn't in "cslist" gets keys but still won't appear
     * in getColonySettings().
     */
    public static void updateColonySettings( String colonyName, ColonySettings cs ) {
        SharedPreferences settings = getSettings();
        SharedPreferences.Editor editor = settings.edit();
        cs.set( editor, "cs_"+colonyName );
        editor.apply();
    }

    public static void removeColonySettings( String colonyName ) {
        SharedPreferences settings = getSettings();
        String cslist = settings.getString("cslist", null);
        // The first pass removes the name when it is the whole list, the first entry or the last
        // entry. The second pass collapses a middle entry. Example: removing "b" from "a|b|c"
        // matches nothing in the first pass, then "|b|" becomes "|", giving "a|c". Removing "a"
        // matches "^a\|" and gives "b|c".
        if ( cslist != null )
            cslist = cslist.replaceFirst( "^"+colonyName+"$|^"+colonyName+"\\||\\|"+colonyName+"$", "" ).replaceFirst("\\|"+colonyName+"\\|", "|");
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("cslist", cslist);
        ColonySettings.remove(editor, "cs_"+colonyName);
        editor.apply();
    }


    /**
     * Fills the spinner with a localized string array using the platform's simple item and
     * dropdown layouts. The view found by id must be a Spinner or the cast throws. The listener is
     * attached only when it is non-null.
     */
    public static Spinner getSpinner(Activity activity, View root, @IdRes int spinnerId, @ArrayRes int listId, AdapterView.OnItemSelectedListener listener ) {
        Spinner spinner = (Spinner) root.findViewById(spinnerId);
        List<String> list = Arrays.asList( DominantApplication.getInstance().getLocalizedStringArray(listId) );
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        if ( listener != null )
            spinner.setOnItemSelectedListener(listener);
        return spinner;
    }

    /**
     * Picks one format by size. Days alone are shown above 7 days, or for any whole day when
     * short; otherwise days with hours. Hours alone are shown above 5 hours, on an exact hour, or
     * when short; otherwise hours with minutes. Below an hour it shows minutes plus one, so 30 s
     * reads as 1 minute. Example: 9,000,000 ms is 2 h 30 min, giving timeHoursMinutes(2, 30), or
     * timeHours(2) when short.
     */
    public static String timeFromMilliSec( long ms, boolean _short ) {
        DominantApplication app = DominantApplication.getInstance();
        int sec = (int) (ms / 1000);
        int min = sec / 60;
        int hour = min / 60;
        int day = hour / 24;
        min = min % 60;
        hour = hour % 24;
        if (day > 7 || (_short && day > 0))
            return app.getLocalizedString(R.string.timeDays, day);
        if (day > 0)
            return app.getLocalizedString(R.string.timeDaysHours, day, hour);
        if (hour > 5 || (hour > 0 && min == 0) || (hour > 0 && _short))
            return app.getLocalizedString(R.string.timeHours, hour);
        if (hour > 0)
            return app.getLocalizedString(R.string.timeHoursMinutes, hour, min);
        return app.getLocalizedString(R.string.timeMinutes, min + 1);
    }

    /* Split comma separated string into list of ints. */
    static ArrayList<Integer> stringToInts( String ia ) {
        if ( ia == null || ia.length() == 0 ) {
            return new ArrayList<Integer>();
        }
        String[] ss = ia.split(",");
        ArrayList<Integer> ints = new ArrayList<Integer>();
        for (String s : ss) {
            try {
                ints.add( Integer.parseInt( s ) );
            } catch ( NumberFormatException ignored ) {}
        }
        return ints;
    }

    /* Remove actions that are not available on this world. */
    public static ArrayList<Action> filterAvailableActionsOnWorld( ArrayList<Action> allActions ) {
        World world = DominantApplication.getInstance().getSelectedWorld();
        if ( world != null && !world.hasAllActions() ) {
            for ( int i = allActions.size() - 1; i >= 0; i-- ) {
                if ( !world.isActionAllowed( allActions.get( i ) ) )
                    allActions.remove( i );
            }
        }
        return allActions;
    }

}
