/*
 * Parses the stored past of one colony from a compact JSON object, where key i holds the colony
 * id, e a list of events and s a list of size samples. Each event is tied to this colony id and
 * marked read as it is built, and each size sample becomes a time and size pair. The getters
 * expose the events directly and split the samples into two arrays of equal length, where index k
 * in getSizeDates and getSizes describes the same sample.
 */
package eu.obdalia.antdomination.data;

import android.text.SpannableStringBuilder;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColonyHistory {

    long id;
    private ArrayList<Event> events = new ArrayList<>();
    private ArrayList<SizeDateTime> sizes = new ArrayList<>();

    ColonyHistory(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("i");
        JSONArray eventsJson = jsonObject.getJSONArray("e");
        if (eventsJson != null) {
            for (int i = 0; i < eventsJson.length(); i++) {
                events.add(new Event(eventsJson.getJSONObject(i))
                        .setColony(this.id)
                        .setIsRead());
            }
        }
        JSONArray sizesJson = jsonObject.getJSONArray("s");
        if (sizesJson != null) {
            for (int i = 0; i < sizesJson.length(); i++) {
                JSONObject sizeElem = sizesJson.getJSONObject(i);
                // Sample times arrive in seconds and are stored in milliseconds, so a t of 1500
                // becomes 1,500,000.
                sizes.add(new SizeDateTime(sizeElem.getLong("t") * 1000, sizeElem.getInt("s")));
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect this history.
     */
    public ArrayList<Event> getEvents() {
        return events;
    }

    /**
     * Builds a text with the colony id and one line per event, giving its formatted time followed
     * by its title, in list order.
     */
    public CharSequence getText() {
        DominantApplication app = DominantApplication.getInstance();
        SpannableStringBuilder sb = new SpannableStringBuilder("History:" + this.id);
        sb.append("\nEvents:");
        for (Event event: events) {
            sb.append("\n").append(app.getLocalizedString(R.string.eventDate, event.time))
                    .append(event.getTitle());
        }
        return sb;
    }

    public long[] getSizeDates() {
        long[] dts = new long[sizes.size()];
        for (int i = 0; i < sizes.size(); i++) {
            dts[i] = sizes.get(i).datetime;
        }
        return dts;
    }

    public int[] getSizes() {
        int[] szs = new int[sizes.size()];
        for (int i = 0; i < sizes.size(); i++) {
            szs[i] = sizes.get(i).size;
        }
        return szs;
    }

    class SizeDateTime {
        long datetime;
        int size;
        SizeDateTime(long datetime, int size) {
            this.datetime = datetime;
            this.size = size;
        }
    }
}
