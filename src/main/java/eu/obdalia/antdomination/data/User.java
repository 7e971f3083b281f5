/*
 * Holds a player's profile parsed from JSON: identity, species, experience, energy, supporter
 * status, badges and free-swarm timing. merge copies a newer User's values onto a long-lived
 * instance. Several fields arrive in seconds and are stored in milliseconds so the status checks
 * can compare them with the current time. isOld measures how long ago this object was built.
 */
package eu.obdalia.antdomination.data;

import android.text.SpannableStringBuilder;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    long updated;
    public long id;
    public String name;
    public boolean hasChangedName;

    public int species;
    public int experience;
    public int experienceLevel;

    public int energy;
    public int energyMax;

    public String country;

    public String description;

    long supporterUntil; // milliseconds, 0 for no supporter
    Date supporterUntilDate;

    public int statNests;
    public String statNestsLocation;
    boolean activeLastWeek;

    public ArrayList<Badge> badges;

    long nextFreeSwarm;

    public User(JSONObject j) throws JSONException {
        this.updated = System.currentTimeMillis();
        this.id = j.getLong("i");
        this.name = j.getString("n");
        // Name-change status and weekly activity come from whether "nc" and "aw" are present at
        // all, not from their values.
        this.hasChangedName = j.has("nc");

        this.species = j.optInt("s", 0);
        // A missing experience becomes -1, but a missing "el" key throws, because the level is
        // required.
        this.experience = j.optInt("e", -1);
        this.experienceLevel = j.getInt("el");

        this.energy = j.optInt("en", 0);
        this.energyMax = j.optInt("em", 0);

        this.country = j.optString("ac");

        this.description = j.optString("ad");

        this.supporterUntil = j.optLong("ps", 0) * 1000;

        this.statNests = j.optInt("snc", -1);
        this.statNestsLocation = j.optString("snl");

        this.activeLastWeek = j.has("aw");

        // Badges stay null when "ba" is missing, which merge reads as "keep the badges already
        // held".
        JSONArray ba = j.optJSONArray("ba");
        if (ba != null) {
            this.badges = new ArrayList<>();
            for (int i = 0; i < ba.length(); i++)
                this.badges.add(new Badge(ba.getJSONObject(i)));
        }

        // The next free swarm time is converted from seconds to milliseconds; a missing key gives
        // 0, which mayGetFreeSwarm treats as allowed now.
        this.nextFreeSwarm = j.optLong("fs", 0) * 1000;
    }

    /**
     * Leaves id and updated as they were, so isOld still measures from this object's own creation.
     */
    public void merge(User user) {
        name = user.name;
        hasChangedName = user.hasChangedName;

        species = user.species;
        experience = user.experience;
        experienceLevel = user.experienceLevel;

        energy = user.energy;
        energyMax = user.energyMax;

        country = user.country;

        description = user.description;

        statNests = user.statNests;
        statNestsLocation = user.statNestsLocation;

        // The cached Date is replaced only when the expiry changed; otherwise the existing cache
        // stays valid.
        if (supporterUntil != user.supporterUntil) {
            supporterUntil = user.supporterUntil;
            supporterUntilDate = user.supporterUntilDate;
        }

        activeLastWeek = user.activeLastWeek;

        // A null badge list in the incoming user keeps the current badges instead of clearing
        // them.
        if (user.badges != null)
            badges = user.badges;

        nextFreeSwarm = user.nextFreeSwarm;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof User)
            return ((User) o).id == id;
        return super.equals(o);
    }

    public CharSequence getTopName() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (isSupporter())
            Util.appendImage(builder, R.drawable.star, 18).append(" ");
        builder.append(name);
        return builder;
    }

    public boolean isOld() {
        return updated < System.currentTimeMillis() - 15 * 60 * 1000;
    }

    public boolean isSupporter() {
        return supporterUntil > System.currentTimeMillis();
    }

    public Date getSupporterUntil() {
        // Built lazily from supporterUntil and cached; merge replaces the cache when the expiry
        // changes.
        if (supporterUntilDate == null)
            supporterUntilDate = new Date(supporterUntil);
        return supporterUntilDate;
    }

    public boolean isActiveLastWeek() {
        return activeLastWeek;
    }

    public Badge getBadge(int id) {
        if (badges == null)
            return null;
        for (Badge badge : badges) {
            if (badge.id == id)
                return badge;
        }
        return null;
    }

    /**
     * True once the stored time has passed; a stored 0 always counts as passed.
     */
    public boolean mayGetFreeSwarm() {
        return nextFreeSwarm < System.currentTimeMillis();
    }

    public Date nextFreeSwarmDate() {
        return new Date(nextFreeSwarm);
    }
}
