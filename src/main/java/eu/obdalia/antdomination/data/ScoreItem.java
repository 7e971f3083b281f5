/*
 * Holds one leaderboard row, parsed from JSON or created as a named divider. The row is a divider,
 * a player (positive uid) or a species (positive species id, no uid). Its display, description,
 * score text and filter methods check those kinds in that order. Its rank is not in the JSON;
 * ScoreList sets it when a player row is added.
 */
package eu.obdalia.antdomination.data;

import android.text.SpannableStringBuilder;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreItem {

    public int species;
    String name;
    int order;
    long uid;
    public double score;
    long supporterUntil;
    public int experienceLevel;

    public int country;
    public int area1;
    public int area2;

    /**
     * A divider row uses name only as a heading. Every display method checks this flag first and
     * returns a blank or fixed value.
     */
    boolean divider = false;

    /**
     * Used for section headings; no JSON is read, so all numeric fields stay zero.
     */
    public ScoreItem(String name) throws JSONException {
        this.name = name;
        this.divider = true;
    }

    public ScoreItem(JSONObject j) throws JSONException {
        this.score = j.getDouble("w");
        this.species = j.getInt("s");
        this.name = j.optString("n");
        this.uid = j.optLong("ip");
        // The supporter expiry comes in seconds and is stored in milliseconds to compare with
        // System.currentTimeMillis; a missing key gives 0.
        this.supporterUntil = j.optLong("ps", 0) * 1000;
        this.country = j.optInt("ia0");
        this.area1 = j.optInt("ia1");
        this.area2 = j.optInt("ia2");
        this.experienceLevel = j.optInt("el");
    }

    /**
     * A species row shows its localized species name with no rank or star. A player row is built
     * as "3. ", an optional star image, then the name.
     */
    public CharSequence getNameWithOrder() {
        if (divider)
            return "";

        if (isSpecies())
            return DominantApplication.getInstance().getLocalizedString(Constants.SPECIES_NAME[species]);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (hasOrder())
            builder.append(Integer.toString(order)).append(". ");
        if (isSupporter())
            Util.appendImage(builder, R.drawable.star, 18).append(" ");
        builder.append(name);
        return builder;
    }

    public String getPlayerName() {
        return name;
    }

    public String getDescription() {
        if (divider)
            return name;

        if (isPlayer())
            return "Level " + experienceLevel;

        return "";
    }

    public String getScore() {
        if (divider)
            return "";
        // Prints the score with grouping and no decimals, so 12345.6 shows as "12,346" in an
        // English locale.
        return String.format("%,.0f", score);
    }

    public int getImage() {
        return Constants.SPECIES_IMAGE[species];
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean hasOrder() {
        return order > 0;
    }

    /**
     * Player status wins: a row with both a uid and a species counts as a player, not a species.
     */
    public boolean isSpecies() {
        return !divider && !isPlayer() && species > 0;
    }

    public boolean isPlayer() {
        return !divider && uid > 0;
    }

    /**
     * An expiry of 0 means never a supporter; otherwise the row is a supporter only while the
     * expiry is still in the future.
     */
    public boolean isSupporter() {
        if (supporterUntil == 0)
            return false;
        return supporterUntil > System.currentTimeMillis();
    }

    public long getUserId() {
        return uid;
    }

    public int getSpecies() {
        return species;
    }

    public boolean isDivider() {
        return divider;
    }

    // 0 for country
    public int getAreaLevel() {
        // The most specific non-zero area wins. With country 4, area1 9 and area2 0 the level is
        // 1; all zero gives -1.
        if (area2 != 0)
            return 2;
        else if (area1 != 0)
            return 1;
        else if (country != 0)
            return 0;
        else
            return -1;
    }

    // country id / area1 id / area2 id
    public int getAreaId() {
        // Follows the same order as getAreaLevel, so the same example returns 9, and all zero
        // returns 0.
        if (area2 != 0)
            return area2;
        else if (area1 != 0)
            return area1;
        else if (country != 0)
            return country;
        else
            return 0;
    }

    /**
     * The filter must already be lower case, because only the row text is lowered before the
     * contains check. Divider rows always match, so section headings stay visible while filtering.
     */
    public boolean filterMatch(String lowerCaseFilter) {
        if (divider)
            return true;

        if (isSpecies()) {
            String n = DominantApplication.getInstance().getLocalizedString(Constants.SPECIES_NAME[species]);
            return n.toLowerCase().contains(lowerCaseFilter);
        }

        if (name != null)
            return name.toLowerCase().contains(lowerCaseFilter);

        return false;
    }


}
