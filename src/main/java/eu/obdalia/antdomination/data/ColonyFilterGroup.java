/*
 * Keeps an ordered list of colony filters and applies them together: a colony passes only when
 * every filter in the list accepts it. The list is stored as a JSON array of each filter's toJson
 * object. getDefault builds a new group from the string preference colony_filter on every call, so
 * later calls see edits to a returned group only once its toJsonString output is saved under that
 * key. setFilter keeps one filter per id when adding, and filter can skip one id so ColonyFilter
 * can list options unaffected by its own selection.
 */
package eu.obdalia.antdomination.data;

import android.support.annotation.Nullable;
import android.util.Log;

import eu.obdalia.antdomination.DominantApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ColonyFilterGroup {

    // The list of filters
    ArrayList<ColonyFilter> list = new ArrayList<>();

    public ColonyFilterGroup() {
    }

    /**
     * A missing preference gives an empty group. Unreadable JSON is logged and also gives an empty
     * group, so callers never get null.
     */
    public static ColonyFilterGroup getDefault() {
        String jsonString = DominantApplication.getInstance()
                .getStringUserPreference("colony_filter", null);
        try {
            return new ColonyFilterGroup(jsonString);
        } catch (JSONException e) {
            Log.e("FILTER", "Could not read saved colony filter: " + jsonString, e);
            return new ColonyFilterGroup();
        }
    }

    /**
     * Filters are added in array order without checking for duplicate ids.
     */
    private ColonyFilterGroup(@Nullable String jsonString) throws JSONException {
        this();
        if (jsonString != null) {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new ColonyFilter(jsonArray.getJSONObject(i)));
            }
        }
    }

    public String toJsonString() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            jsonArray.put(i, list.get(i).toJson());
        }
        return jsonArray.toString();
    }

    /** Add this filter to the list, possibly replacing an existing filter of the same type. */
    public void setFilter(ColonyFilter filter) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == filter.id) {
                list.set(i, filter);
                return;
            }
        }
        list.add(filter);
    }

    public int size() {
        return list.size();
    }

    public ColonyFilter get(int i) {
        return list.get(i);
    }

    public ColonyFilter remove(int i) {
        return list.remove(i);
    }

    /** Returns true if there are any filters configured. */
    public boolean hasFilters() {
        return list.size() > 0;
    }

    public boolean hasFilter(ColonyFilter filter) {
        for (ColonyFilter f: list) {
            if (f.id == filter.id) {
                return true;
            }
        }
        return false;
    }

    /** Filter the input colonies and return a new list with selected colonies. */
    public ArrayList<Colony> filter(ArrayList<Colony> input) {
        // Excluding FILTER_UNKNOWN skips nothing that matters, because a filter with that id
        // accepts every colony.
        return filter(input, ColonyFilter.FILTER_UNKNOWN);
    }

    /**
     * Returns a new list in input order and leaves the input list unchanged.
     */
    public ArrayList<Colony> filter(ArrayList<Colony> input, int excludeFilterId) {
        ArrayList<Colony> output = new ArrayList<>();
        for (Colony colony: input) {
            if (isSelected(colony, excludeFilterId)) {
                output.add(colony);
            }
        }
        return output;
    }

    /** Returns true if this colony is within the selected parameters. */
    public boolean isSelected(Colony colony, int excludeFilterId) {
        // Stops at the first filter that rejects the colony. An empty list selects every colony.
        for (ColonyFilter filter: list) {
            if (filter.id != excludeFilterId && !filter.isSelected(colony)) {
                return false;
            }
        }
        return true;
    }
}
