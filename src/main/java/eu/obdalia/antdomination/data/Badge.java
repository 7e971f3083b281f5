/*
 * Models a player achievement, which is either read from a JSON object with short keys or is a
 * title-only header row made from a string resource and marked by id -1. The numeric type picks
 * the title, description, icon layer and threshold array through parallel switches. The level in
 * value indexes those thresholds to find the next target, which getListDescription shows as
 * progress. Parceling writes and reads the same fields in the same order, and compareTo sorts
 * higher levels first, then older dates first. Resolving text and images needs the
 * DominantApplication singleton.
 */
package eu.obdalia.antdomination.data;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.res.ResourcesCompat;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comparable is used raw, so compareTo takes any Object and places anything that is not a Badge
 * with -1.
 */
public class Badge implements Parcelable, Comparable {
    /**
     * The value -1 (TITLE_ONLY_ID) marks a header row; every getter checks it before using the
     * type-specific fields.
     */
    public long id;

    int area1;
    int country;
    /**
     * Current level, used as an index into the threshold arrays and into
     * Constants.BADGE_VALUE_IMAGES.
     */
    public int value;
    public int max;
    public int current;
    public boolean currentBest;
    public Date datetime;
    @StringRes
    private int titleId;
    /**
     * Built on first use by getImage and cached, so later calls return the same drawable.
     */
    LayerDrawable image = null;


    private int type;
    private String text;

    /**
     * Each array is indexed by level, so th[value + 1] is the next target. The first three entries
     * are zero, so at levels 0 and 1 no target is shown. For example, a killer badge at level 3
     * needs 10 next, and level 6 has no next entry.
     */
    final int[] founderThresholds = new int[] {0,0,0,10,30,100,1000};
    final int[] helperThresholds = new int[] {0,0,0,10,30,100,1000};
    final int[] popularThresholds = new int[] {0,0,0,10,30,100,1000};
    final int[] killerThresholds = new int[] {0,0,0,3,10,30,300};
    final int[] saboteurThresholds = new int[] {0,0,0,10,30,100,1000};
    final int[] countryThresholds = new int[] {0,0,0,1000,20000,500000,10000000};
    final int[] area1Thresholds = new int[] {0,0,0,100,2000,50000,1000000};
    final int[] translatorThresholds = new int[] {0,0,0,2,20,200,1000};
    final int[] supporterThresholds = new int[] {0,0,0,7,31,365,1000};

    /**
     * Type codes as they arrive in the JSON "ty" field; getTitle, getTypeDescription, getImage and
     * getThresholds each switch on them.
     */
    private static final int BADGE_FOUNDER = 10;
    private static final int BADGE_HELPER = 11;
    private static final int BADGE_KILLER = 12;
    private static final int BADGE_SABOTEUR = 13;
    private static final int BADGE_POPULAR = 15;
    private static final int BADGE_COUNTRY = 1;
    private static final int BADGE_AREA1 = 2;
    private static final int BADGE_TRANSLATOR = 17;
    private static final int BADGE_SUPPORTER = 16;

    private static final int TITLE_ONLY_ID = -1;

    /**
     * Builds a header row: only the title resource is set, while type stays 0 and datetime stays
     * null.
     */
    public Badge(@StringRes int titleId)
    {
        id = TITLE_ONLY_ID;
        this.titleId = titleId;
    }

    /**
     * "dt" is in seconds and is scaled to milliseconds for Date. For "cb" only the key's presence
     * counts, not its value. "te" is optional and becomes null when absent. Missing "ma", "cu",
     * "a0" or "a1" default to 0.
     */
    public Badge(JSONObject o) throws JSONException
    {
        id = o.getLong("i");
        type = o.getInt("ty");
        text = o.optString("te",null);

        datetime = new Date(o.getLong("dt") *1000);
        value = o.getInt("va");
        max = o.optInt("ma",0);
        current = o.optInt("cu",0);
        currentBest = o.has("cb");
        country = o.optInt("a0",0);
        area1 = o.optInt("a1",0);
    }

    /**
     * The header-row branch runs before the null check on the application, so it needs the
     * singleton to exist. Country and area badges return the text supplied in the JSON rather than
     * a localized resource.
     */
    @NonNull
    public CharSequence getTitle()
    {
        DominantApplication app = DominantApplication.getInstance();

        if (this.id == TITLE_ONLY_ID) {
            return app.getLocalizedString(this.titleId);
        }

        if (app == null) {
            return "Unknown " + this.type;
        }

        switch (this.type) {
            case BADGE_FOUNDER:
                return app.getLocalizedString(R.string.badgeFounder);
            case BADGE_HELPER:
                return app.getLocalizedString(R.string.badgeHelper);
            case BADGE_KILLER:
                return app.getLocalizedString(R.string.badgeKiller);
            case BADGE_SABOTEUR:
                return app.getLocalizedString(R.string.badgeSaboteur);
            case BADGE_POPULAR:
                return app.getLocalizedString(R.string.badgePopular);
            case BADGE_COUNTRY:
                return text;
            case BADGE_AREA1:
                return text;
            case BADGE_TRANSLATOR:
                return app.getLocalizedString(R.string.badgeTranslator);
            case BADGE_SUPPORTER:
                return app.getLocalizedString(R.string.badgeSupporter);
            default:
                return app.getLocalizedString(R.string.unknown) + " " + this.type;
        }
    }

    /**
     * Gives progress as current over the next threshold, for example "12k/20k" for a country badge
     * at level 3 with 12345 current, or just the current count when no next threshold exists.
     */
    public CharSequence getListDescription()
    {
        if (id == TITLE_ONLY_ID) return null;

        int nextv = getNextValueThreshold();
        if (nextv > 0) {
            return formatInt(current) + "/" + formatInt(nextv);
        }
        return formatInt(current);
    }

    /**
     * Header rows give null. Most types add the shared check-interval sentence, but supporter and
     * translator do not.
     */
    public CharSequence getTypeDescription()
    {
        if (id == TITLE_ONLY_ID) return null;

        DominantApplication app = DominantApplication.getInstance();
        switch (this.type) {
            case BADGE_FOUNDER:
                return app.getLocalizedString(R.string.badgeFounderDesc) + " " + app.getLocalizedString(R.string.badgeDescCheckInterval);
            case BADGE_HELPER:
                return app.getLocalizedString(R.string.badgeHelperDesc) + " " + app.getLocalizedString(R.string.badgeDescCheckInterval);
            case BADGE_KILLER:
                return app.getLocalizedString(R.string.badgeKillerDesc) + " " + app.getLocalizedString(R.string.badgeDescCheckInterval);
            case BADGE_SABOTEUR:
                return app.getLocalizedString(R.string.badgeSaboteurDesc) + " " + app.getLocalizedString(R.string.badgeDescCheckInterval);
            case BADGE_SUPPORTER:
                return app.getLocalizedString(R.string.badgeSupporterDesc);
            case BADGE_POPULAR:
                return app.getLocalizedString(R.string.badgePopularDesc) + " " + app.getLocalizedString(R.string.badgeDescCheckInterval);
            case BADGE_COUNTRY:
                return app.getLocalizedString(R.string.badgePopulateCountryDesc) + " " + app.getLocalizedString(R.string.badgeDescCheckInterval);
            case BADGE_AREA1:
                return app.getLocalizedString(R.string.badgePopulateArea1Desc) + " " + app.getLocalizedString(R.string.badgeDescCheckInterval);
            case BADGE_TRANSLATOR:
                return app.getLocalizedString(R.string.badgeTranslatorDesc);
            default:
                return app.getLocalizedString(R.string.unknown);
        }
    }

    public boolean isCountryBadge() {
        return this.type == BADGE_COUNTRY;
    }

    public boolean isArea1Badge() {
        return this.type == BADGE_AREA1;
    }

    /**
     * Layer 0 is the level frame, or the "none" drawable when value is 0 or past the image table.
     * Layer 1 is the type icon and is added only for known types, so an unknown type yields a
     * one-layer drawable.
     */
    public Drawable getImage()
    {
        if (id==TITLE_ONLY_ID) return null;

        if (image==null) {
            Resources res = DominantApplication.getInstance().getResources();
            ArrayList<Drawable> layers = new ArrayList<>();

            if (this.value > 0 && this.value < Constants.BADGE_VALUE_IMAGES.length) {
                layers.add(ResourcesCompat.getDrawable(res, getValueImage(), null));
            } else {
                layers.add(ResourcesCompat.getDrawable(res, R.drawable.none, null));
            }
            switch (this.type) {
                case BADGE_FOUNDER:
                    layers.add(ResourcesCompat.getDrawable(res, R.drawable.action_build_nest_badge, null));
                    break;
                case BADGE_HELPER:
                    layers.add(ResourcesCompat.getDrawable(res, R.drawable.action_help_expand_badge, null));
                    break;
                case BADGE_SABOTEUR:
                    layers.add(ResourcesCompat.getDrawable(res, R.drawable.action_destroy_badge, null));
                    break;
                case BADGE_KILLER:
                    layers.add(ResourcesCompat.getDrawable(res, R.drawable.action_attack_badge, null));
                    break;
                case BADGE_POPULAR:
                    layers.add(ResourcesCompat.getDrawable(res, R.drawable.mis_popular, null));
                    break;
                case BADGE_COUNTRY:
                    layers.add(ResourcesCompat.getDrawable(res, R.drawable.mis_icon_map, null));
                    break;
                case BADGE_AREA1:
                    layers.add(ResourcesCompat.getDrawable(res, R.drawable.mis_icon_dommedium, null));
                    break;
                case BADGE_SUPPORTER:
                    layers.add(ResourcesCompat.getDrawable(res, R.drawable.mis_icon_support, null));
                    break;
                case BADGE_TRANSLATOR:
                    layers.add(ResourcesCompat.getDrawable(res, R.drawable.mis_translator, null));
                    break;
            }
            image = new LayerDrawable(layers.toArray(new Drawable[layers.size()]));

            // Only these four action types are inset. Each of them always has a second layer, so
            // index 1 exists.
            if (this.type == BADGE_FOUNDER|| this.type == BADGE_HELPER|| this.type == BADGE_SABOTEUR|| this.type == BADGE_KILLER) {
                // make action badges little smaller
                image.setLayerInset(1, 136, 144, 152, 144);
            }
        }

        return image;
    }

    /**
     * Returns 0 for an unknown type or for a level outside the array, so callers never get an
     * index error.
     */
    public int getThresholdForValue(int val)
    {
        int [] th = getThresholds();
        if (th==null || val >= th.length || val < 0) return 0;
        return th[val];
    }

    /**
     * Returns the shared per-instance arrays themselves, so a caller that writes into them changes
     * this badge's thresholds.
     */
    public int[] getThresholds()
    {
        switch (this.type) {
            case BADGE_FOUNDER:
                return founderThresholds;
            case BADGE_HELPER:
                return helperThresholds;
            case BADGE_SABOTEUR:
                return saboteurThresholds;
            case BADGE_KILLER:
                return killerThresholds;
            case BADGE_POPULAR:
                return popularThresholds;
            case BADGE_COUNTRY:
                return countryThresholds;
            case BADGE_AREA1:
                return area1Thresholds;
            case BADGE_SUPPORTER:
                return supporterThresholds;
            case BADGE_TRANSLATOR:
                return translatorThresholds;
        }
        return null;
    }

    public boolean isCurrentBest()
    {
        return this.currentBest;
    }

    /**
     * Returns 0 at the top level or for an unknown type. With value 5 and the area1 thresholds,
     * the result is th[6] = 1000000.
     */
    public int getNextValueThreshold()
    {
        int [] th = getThresholds();
        if (th != null && value < th.length-1) {
            return th[value+1];
        }
        return 0;
    }

    /**
     * Truncates rather than rounds: 12345 becomes "12k", 9999 stays "9999", and 25000000 becomes
     * "25M". Negative numbers fall through to the plain string.
     */
    public static String formatInt(int val)
    {
        if (val > 9999999) {
            return (val/1000000) + "M";
        } else if (val > 9999) {
            return (val/1000) + "k";
        }
        return Integer.toString(val);
    }

    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    public boolean getTitleOnly()
    {
        return this.id==TITLE_ONLY_ID;
    }

    /**
     * Does no bounds check of its own; getImage calls it only after checking that value is in
     * range.
     */
    @DrawableRes
    public int getValueImage()
    {
        return Constants.BADGE_VALUE_IMAGES[this.value];
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. A datetime of -1 restores
     * as null, which preserves header rows.
     */
    protected Badge(Parcel in) {
        id = in.readLong();
        this.titleId = in.readInt();
        this.type = in.readInt();
        this.text = in.readString();
        long time = in.readLong();
        this.datetime = time != -1? new Date(time) : null;
        this.value = in.readInt();
        this.max = in.readInt();
        this.current = in.readInt();
        this.currentBest = in.readByte() != 0;
        this.country = in.readInt();
        this.area1 = in.readInt();
    }

    /**
     * Two badges count as the same achievement when type and both area fields match, regardless of
     * id or level.
     */
    public boolean isSame(Badge badge)
    {
        return badge.type == this.type && badge.country == this.country && badge.area1 == this.area1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null datetime is written as -1, the sentinel the Parcel constructor checks for.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(this.titleId);
        dest.writeInt(this.type);
        dest.writeString(this.text);
        dest.writeLong(datetime != null? datetime.getTime() : -1);
        dest.writeInt(this.value);
        dest.writeInt(this.max);
        dest.writeInt(this.current);
        dest.writeByte((byte) (currentBest ? 1 : 0));
        dest.writeInt(this.country);
        dest.writeInt(this.area1);
    }

    /**
     * Higher levels sort first: if this has value 3 and the other has 5, the result is 2, so this
     * goes after. When levels tie, the earlier datetime goes first, which needs both datetimes to
     * be set.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        if (!(o instanceof Badge)) {
            return -1;
        }
        final Badge badge = (Badge) o;
        final int c = badge.value - this.value;
        if (c!=0) {
            return c;
        }
        return this.datetime.compareTo(badge.datetime);
    }
}
