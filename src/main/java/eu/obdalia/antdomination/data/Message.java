/*
 * Holds one message parsed from server JSON, with its id, time, text, read flag and an optional
 * sender object. getUserName turns the sender into a display name: an explicit name, the system
 * user for id 0, "you" for the current user, or unknown. getUserTextColor picks the text colour
 * from the sender's species.
 */
package eu.obdalia.antdomination.data;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    public long id;
    public Date time;
    public String text;
    int species;
    public boolean isRead;
    long user;
    String userName;
    int userSpecies;

    public Message(JSONObject json) throws JSONException {
        id = json.getLong("i");
        // The server sends seconds, which are converted to milliseconds.
        time = new Date(json.getLong("t") * 1000);
        text = json.getString("m");
        species = json.optInt("s", 0);
        // A missing "r" key means unread.
        isRead = json.optInt("r") > 0;
        // Without a "u" object, user stays 0 and the message is shown as coming from the system.
        JSONObject userJson = json.optJSONObject("u");
        if (userJson != null) {
            user = userJson.getLong("i");
            userName = userJson.optString("n", null);
            userSpecies = userJson.optInt("s");
        }
    }

    public String getUserName() {
        DominantApplication app = DominantApplication.getInstance();
        if (userName != null) return userName;
        if (user == 0) {
            return app.getLocalizedString(R.string.userSystem);
        } else {
            Data data = app.getData();
            if (data != null && data.getUser() != null && user == data.getUser().id)
                return app.getLocalizedString(R.string.userYou);
            return app.getLocalizedString(R.string.unknown);
        }
    }

    public long getUserId() {
        return user;
    }

    public int getUserSpecies() {
        return userSpecies;
    }

    /**
     * Takes the species' bright colour and subtracts 0x01000000, which lowers its top byte by one.
     */
    public int getUserTextColor() {
        return Constants.SPECIES_COLOR_BRIGHT[userSpecies] - 0x01000000;
    }

    /**
     * Only unread messages are shown.
     */
    public boolean shallBeDisplayed() {
        return !isRead;
    }
}
