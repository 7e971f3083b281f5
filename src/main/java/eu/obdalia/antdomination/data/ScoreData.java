/*
 * Turns a compact JSON score snapshot into named leaderboards. The constructor fills optional
 * world, quest and player lists and groups the "a0" entries into one list per country; each "a1"
 * entry is then filed into a sub-list of its country's list. getList flattens everything into one
 * display order: world, quest, the country lists sorted by name, then players. Any key absent from
 * the JSON leaves its field null, and getList skips those fields.
 */
package eu.obdalia.antdomination.data;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreData {

    public Date time;

    ScoreList world;
    ScoreList quest;
    ScoreList players;
    HashMap<Integer, ScoreList> countries;

    public ScoreData(JSONObject o) throws JSONException {

        // The timestamp arrives in seconds; multiplying by 1000 gives the milliseconds Date
        // expects, so 1500 becomes 1500000 ms.
        if (o.has("t"))
            time = new Date(o.getLong("t") * 1000);

        if (o.has("w"))
            world = new ScoreList("w", DominantApplication.getInstance().getLocalizedString(R.string.scoreWorld), true, o.getJSONArray("w"));

        if (o.has("q"))
            quest = new ScoreList("q", DominantApplication.getInstance().getLocalizedString(R.string.scoreQuest), true, o.getJSONArray("q"));

        if (o.has("p"))
            players = new ScoreList("p", DominantApplication.getInstance().getLocalizedString(R.string.scorePlayers), true, o.getJSONArray("p"));
        
        // a0
        if (o.has("a0")) {
            // Country lists are keyed by the country id on each item, so many "a0" entries with
            // the same id collapse into one list.
            countries = new HashMap<>();
            JSONArray a = o.optJSONArray("a0");
            if (a != null) {
                for (int i = 0; i < a.length(); i++) {
                    ScoreItem item = new ScoreItem(a.getJSONObject(i));
                    ScoreList list = countries.get(item.country);
                    if (list == null) {
                        // The first item seen for a country supplies the list's display name and
                        // its "a0-" identifier, and is added as its first entry.
                        list = new ScoreList("a0-" + item.country, item.name, true);
                        list.add(item);
                        countries.put(item.country, list);
                    } else
                        list.add(item);
                }
            }
            // a1
            if (o.has("a1")) {
                // The "a1" block is only read inside the "a0" block, because it looks up the
                // country lists built above. It expects each "a1" item's country to already have a
                // list from "a0".
                a = o.optJSONArray("a1");
                if (a != null) {
                    for (int i = 0; i < a.length(); i++) {
                        ScoreItem item = new ScoreItem(a.getJSONObject(i));
                        // Sub-lists are keyed by the item's area1 id, so entries that share a
                        // country and area1 end up in one sub-list.
                        countries.get(item.country).addToSubList("a1-" + item.area1, item.area1, item);
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh list on each call. Country lists are copied and sorted with
     * ScoreList.compareTo, which compares by name, so the stored map is never reordered.
     */
    public ArrayList<ScoreList> getList() {
        ArrayList<ScoreList> a = new ArrayList<>();

        if (world != null)
            a.add(world);

        if (quest != null)
            a.add(quest);

        if (countries != null) {
            ArrayList<ScoreList> list = new ArrayList<>(countries.values());
            Collections.sort(list);
            a.addAll(list);
        }

        if (players != null)
            a.add(players);

        return a;
    }
}
