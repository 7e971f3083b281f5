/*
 * Parses area standings for three levels (country, area1 and area2) from one JSON object into maps
 * keyed by area id. For each level n, array an lists the areas and array wn holds scores that are
 * attached to areas already read, so areas must be parsed before scores. The parse time is kept so
 * isOld can tell when the data should be fetched again.
 */
package eu.obdalia.antdomination.data;

import android.text.format.DateUtils;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dominate {

    /** The last time these data were updated. */
    long updated;
    public HashMap<Integer, DominateArea> dominateCountry;
    public HashMap<Integer, DominateArea> dominateArea1;
    public HashMap<Integer, DominateArea> dominateArea2;

    public Dominate(JSONObject json) throws JSONException {
        dominateCountry = getLevel(json, 0);
        dominateArea1 = getLevel(json, 1);
        dominateArea2 = getLevel(json, 2);

        updated = System.currentTimeMillis();
    }

    /**
     * A missing area array yields an empty map, and a missing score array leaves the areas without
     * scores. Both cases are logged rather than thrown.
     */
    private HashMap<Integer, DominateArea> getLevel(JSONObject json, int level) throws JSONException {
        HashMap<Integer, DominateArea> list = new HashMap<>();
        JSONArray areaData = json.optJSONArray("a" + level);
        if (areaData == null) {
            Log.e("DOMINATE", "No area1 data for " + level);
            return list;
        }
        Log.i("DOMINATE", "Area data for " + level + " : " + areaData.length());
        for (int i = 0; i < areaData.length(); i++) {
            DominateArea area = new DominateArea(areaData.getJSONObject(i), level);
            list.put(area.id, area);
        }

        JSONArray scoreData = json.optJSONArray("w" + level);
        if (scoreData == null) {
            Log.e("DOMINATE", "No score data for " + level);
            return list;
        }
        for (int i = 0; i < scoreData.length(); i++) {
            JSONObject areaScore = scoreData.optJSONObject(i);
            // Scores whose ids are absent from the area array are skipped.
            DominateArea area = list.get(areaScore.getInt("i"));
            if (area != null) {
                area.set(areaScore.getInt("s"), areaScore.getDouble("w"));
            }
        }
        return list;
    }

    /**
     * Data count as old two hours after parsing: data updated at time T turn old once the clock
     * passes T plus 7,200,000 ms.
     */
    public boolean isOld() {
        return updated + 2 * DateUtils.HOUR_IN_MILLIS < System.currentTimeMillis();
    }
}
