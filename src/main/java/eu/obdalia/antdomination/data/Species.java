/*
 * Parses a species' population statistics for one area: nest counts, user figures and a breakdown
 * by sub-area. It records its parse time so callers can test for staleness with isOld. statAnts
 * sums the sub-area sizes, and locationList turns each sub-area into a localized line showing its
 * share of that total, with area names taken from the app's Data.
 */
package eu.obdalia.antdomination.data;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Species {

    long updated;
    public int id;

    public int areaLevel;
    public int area;
    public int statNests;
    public String statNestsLocation;

    public int statUserCount;
    public double statUserAvgExpLevel;

    public SubArea[] subAreas;

    public class SubArea {
        public int id;
        public int number;
        public double size;

        public SubArea(JSONObject s) throws JSONException {
            this.id = s.getInt("i");
            this.number = s.optInt("n");
            this.size = s.optDouble("s", 0);
        }
    }

    public Species(JSONObject j) throws JSONException {
        // The parse time is the only base for isOld.
        this.updated = System.currentTimeMillis();
        this.id = j.getInt("i");

        // -1 marks an absent area level or count, which is kept apart from a real zero.
        this.areaLevel = j.optInt("al", -1);
        this.area = j.optInt("ai", 0);
        this.statNests = j.optInt("snc", -1);
        this.statNestsLocation = j.optString("snl");

        this.statUserCount = j.optInt("sauc", -1);
        this.statUserAvgExpLevel = j.optDouble("saue", 0);

        // The "sc" array is a required key, and each element must have an "i" id.
        JSONArray a = j.getJSONArray("sc");
        if (a != null) {
            this.subAreas = new SubArea[a.length()];
            for (int i = 0; i < a.length(); i++)
                this.subAreas[i] = new SubArea(a.getJSONObject(i));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Species)
            return ((Species) o).id == id;
        return super.equals(o);
    }

    public boolean isOld() {
        // 15 * 60 * 1000 is 900000 ms, so the data counts as old once it is more than fifteen
        // minutes past its parse time.
        return updated < System.currentTimeMillis() - 15 * 60 * 1000;
    }

    // calculate ant count from sub areas
    public double statAnts() {
        // Adds up the sub-area sizes; no sub-areas gives 0.
        double totalSize = 0;
        if (subAreas != null) {
            for (SubArea subArea : subAreas)
                totalSize += subArea.size;
        }
        return totalSize;
    }

    // create list of location for population stats
    public String locationList() {
        if (subAreas == null)
            return "";

        double totalSize = statAnts();

        DominantApplication app = DominantApplication.getInstance();
        Data data = app.getData();

        StringBuilder list = new StringBuilder();

        if (data != null) {
            for (SubArea subArea : subAreas) {
                // Each share is size over the total, times 100. Sizes 30 and 10 give 75 and 25.
                double percent = subArea.size / totalSize * 100;
                // Sub-areas are one level below this species' area, so their names are looked up
                // at areaLevel + 1.
                list.append(app.getLocalizedString(R.string.speciesCountryLine, percent, subArea.number, data.getScoreAreaName(subArea.id, areaLevel + 1))).append("\n");
            }
        }

        return list.toString();
    }

}
