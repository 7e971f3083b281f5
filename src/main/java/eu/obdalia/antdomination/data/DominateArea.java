/*
 * Models one rectangular map area for a zoom level, built from a server JSON box, and holds an ant
 * count per species. getPolygonOptions turns the box and counts into a map polygon: species 1 to 3
 * set the red, green and blue colour channels, and the alpha depends on isLeftOverArea, which
 * looks the area up in the app's shared Data. zIndex stacks smaller boxes above larger ones.
 * overlap and contains test the box against visible bounds and single points.
 */
package eu.obdalia.antdomination.data;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DominateArea {
    /**
     * Box corners in degrees, read from the JSON keys t0, n0, t1 and n1.
     */
    double minlat, minlng, maxlat, maxlng;
    /**
     * Indexed by species number. getPolygonOptions reads indexes 1 to 3, so it needs at least four
     * entries.
     */
    double[] ants = new double[Constants.SPECIES_COLOR.length];
    public int id, level;

    /**
     * Every key read here is required, so a missing key throws JSONException. The level is
     * supplied by the caller, not read from the JSON.
     */
    public DominateArea(JSONObject json, int level) throws JSONException {
        id = json.getInt("i");
        minlat = json.getDouble("t0");
        minlng = json.getDouble("n0");
        maxlat = json.getDouble("t1");
        maxlng = json.getDouble("n1");
        this.level = level;
    }

    /**
     * An index outside the ants array throws ArrayIndexOutOfBoundsException.
     */
    public void set(int specie, double count) {
        ants[specie] = count;
    }

    public PolygonOptions getPolygonOptions() {
        PolygonOptions o = new PolygonOptions();
        o.strokeWidth(Util.dpToPx(3));
        o.add(new LatLng(minlat, minlng));
        o.add(new LatLng(minlat, maxlng));
        o.add(new LatLng(maxlat, maxlng));
        o.add(new LatLng(maxlat, minlng));

        // species 1, 2 and 3 are mapped to the red, green and blue channels
        double max = ants[1];
        if (ants[2] > max) max = ants[2];
        if (ants[3] > max) max = ants[3];

        // Clamping to 1 prevents a division by zero when every count is zero, and keeps counts
        // below 1 from being scaled up to full brightness.
        if (max < 1) max = 1;
        if (level == 0 && id == 12) Log.d("DOMC", "Max:" + max);

        // Each channel is count * 255 / max, cut to an int. For counts 10, 5, 0 it gives 255, 127,
        // 0, which is 0xFF7F00.
        int color = (int) ((ants[1] * 255 / max)) * 256 * 256 +
                (int) (ants[2] * 255 / max) * 256 +
                (int) (ants[3] * 255 / max);

        int alpha;
        // Leftover areas get a much lower fill alpha (0x10 against 0x70 in the top byte), so they
        // look faint. The stroke below always uses 0x70.
        if (isLeftOverArea()) {
            alpha = 0x10000000;
        } else {
            alpha = 0x70000000;
        }

        o.fillColor(alpha + color);
        if (level == 0 && id == 12) Log.d("DOMC", "Color:" + String.format("%X", color));

        alpha = 0x70000000;
        o.strokeColor(alpha + color);
        o.zIndex(zIndex());

        return o;
    }

    /**
     * Smaller boxes get a higher z-index, so nested areas draw on top. A box of 0.1 by 0.2 degrees
     * has area 0.02, giving 50. Leftover areas sit at the bottom with 0.
     */
    public float zIndex() {
        if (isLeftOverArea()) return 0;
        else {
            return (float) (1 / ((maxlat - minlat) * (maxlng - minlng)));
        }
    }

    /**
     * Level-0 areas are never leftover. It also returns false when Data or the matching ScoreArea
     * is missing.
     */
    boolean isLeftOverArea() {
        Data data = DominantApplication.getInstance().getData();
        if (data == null) return false;
        if (level == 0) return false;
        ScoreArea area = data.getScoreArea(id, level);
        if (area == null) return false;
        return area.leftover;
    }

    /**
     * The comparisons are strict, so boxes that only share an edge do not count as overlapping.
     */
    public boolean overlap(LatLngBounds area) {
        if (minlat >= area.northeast.latitude) return false;
        if (maxlat <= area.southwest.latitude) return false;
        if (minlng >= area.northeast.longitude) return false;
        if (maxlng <= area.southwest.longitude) return false;
        return true;
    }

    /**
     * Points exactly on the border count as outside.
     */
    public boolean contains(LatLng pos) {
        if (pos.latitude >= maxlat || pos.latitude <= minlat) return false;
        if (pos.longitude >= maxlng || pos.longitude <= minlng) return false;
        return true;
    }
}
