/*
 * Holds a score area's id and name from JSON. The area is leftover whenever a "lo" key is present.
 */
package eu.obdalia.antdomination.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreArea {
    public int id;
    public String name;
    boolean leftover;

    public ScoreArea (JSONObject json) throws JSONException {
        id= json.getInt("i");
        name= json.getString("n");
        leftover = json.has("lo");
    }
}
