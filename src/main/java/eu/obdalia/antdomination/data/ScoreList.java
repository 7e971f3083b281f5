/*
 * A named leaderboard that can hold its own rows plus area sub-lists keyed by an integer id. Rows
 * go in through the JSON constructor, add or addToSubList. Each player row gets the next rank from
 * this list's own counter, so a row placed in a sub-list is ranked within that sub-list.
 * getSubList returns an "all" entry followed by the sub-lists, for a second selector.
 */
package eu.obdalia.antdomination.data;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ScoreList implements Comparable<ScoreList> {

    public String identifier;
    public String name;
    public ArrayList<ScoreItem> list;
    public HashMap<Integer, ScoreList> subLists;
    public boolean setSubSpinner;

    /**
     * The next rank to hand out. It starts at 1 and goes up only for player rows, so species rows
     * do not use up ranks.
     */
    int currentOrderCount = 1;

    public ScoreList(String identifier, String name, boolean setSubSpinner) {
        this.identifier = identifier;
        this.name = name;
        this.setSubSpinner = setSubSpinner;
    }

    /**
     * Ranks player rows in array order, so the JSON must already be sorted by score for the ranks
     * to be meaningful.
     */
    public ScoreList(String identifier, String name, boolean setSubSpinner, JSONArray a) throws JSONException {
        this.identifier = identifier;
        this.name = name;
        this.setSubSpinner = setSubSpinner;
        if (a != null) {
            list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                ScoreItem item = new ScoreItem(a.getJSONObject(i));
                if (item.isPlayer())
                    item.setOrder(currentOrderCount++);
                list.add(item);
            }
        }
    }

    public void add(ScoreItem item) {
        if (list == null)
            list = new ArrayList<>();
        if (item.isPlayer())
            item.setOrder(currentOrderCount++);
        list.add(item);
    }

    /**
     * The first item added for a subIndex supplies the sub-list's name, and the new sub-list is
     * created with no second-level selector.
     */
    public void addToSubList(String identifier, int subIndex, ScoreItem item) {
        if (subLists == null)
            subLists = new HashMap<>();
        ScoreList list = subLists.get(subIndex);
        if (list == null) {
            list = new ScoreList(identifier, item.name, false);
            list.add(item);
            subLists.put(subIndex, list);
        } else
            list.add(item);
    }

    public ArrayList<ScoreList> getSubList() {
        if (subLists == null)
            return null;

        ArrayList<ScoreList> a = new ArrayList<>();
        // The "all" entry shares this list's row collection rather than copying it, and keeps this
        // list's identifier. It comes first; the sub-lists follow in HashMap order, not sorted.
        ScoreList all = new ScoreList(identifier, DominantApplication.getInstance().getLocalizedString(R.string.scoreAll), false);
        all.list = list;
        a.add(all);
        a.addAll(subLists.values());
        return a;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(ScoreList another) {
        // Orders lists alphabetically by name using String.compareTo, which is case-sensitive and
        // depends on name being non-null.
        return name.compareTo(another.name);
    }
}
