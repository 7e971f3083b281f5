/*
 * Describes one condition a user places on colonies and tests colonies against it. The numeric id
 * picks the measured quantity and, through getType, how the settings are read: plain min and max,
 * percent min and max, or one selected option string. The same id drives the label, icon,
 * description, option list and edit dialog, so a new filter id needs a case in each of those
 * switches. Instances pass between components as a Parcel and are stored as JSON, and both forms
 * carry the same four fields. ColonyFilterGroup holds a list of these and asks each one through
 * isSelected whether a colony passes.
 */
package eu.obdalia.antdomination.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.ui.ColoniesFilterEditAbsoluteDialog;
import eu.obdalia.antdomination.ui.ColoniesFilterEditOptionsDialog;
import eu.obdalia.antdomination.ui.ColoniesFilterEditRelativeDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ColonyFilter implements Parcelable {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_ABSOLUTE = 1;  // Filter with a minimum and a maximum
    public static final int TYPE_RELATIVE = 2;  // Filter with %
    public static final int TYPE_OPTIONS = 3;  // Filter by given options.

    /**
     * Sentinel for an unset bound. Because it is Integer.MIN_VALUE, a real bound of that value
     * cannot be stored; hasMin, hasMax, toJson and isSelected all treat it as absent.
     */
    static final int NO_VALUE = Integer.MIN_VALUE;

    /** Unknown filter. */
    public static final int FILTER_UNKNOWN = 0;
    /** Filter by when orders expire. (TYPE_OPTIONS), OPTIONS: now, 4h, day, week, month */
    public static final int FILTER_ORDER_EXP = 1;
    /** Filter by attacking animals. (TYPE_OPTIONS), OPTIONS: 0 or 1+ */
    public static final int FILTER_ANIMALS = 2;
    /** Distance from the player. (TYPE_ABSOLUTE) */
    public static final int FILTER_DISTANCE = 3;
    /** Filter by known country names. (TYPE_OPTIONS) */
    public static final int FILTER_COUNTRY = 4;
    /** Filter by known area1 names. (TYPE_OPTIONS) */
    public static final int FILTER_AREA1 = 5;
    /** Filter by known area2 names. (TYPE_OPTIONS) */
    public static final int FILTER_AREA2 = 6;

    /** Filter by population. (TYPE_ABSOLUTE) */
    public static final int FILTER_POP = 10;
    /** Filter by population per capacity. (TYPE_RELATIVE) */
    public static final int FILTER_POP_CAP = 11;
    /** Filter by warriors. (TYPE_ABSOLUTE) */
    public static final int FILTER_WAR = 20;
    /** Filter by warriors per population  (TYPE_RELATIVE) */
    public static final int FILTER_WAR_POP = 21;

    // FOOD AND RESOURCES

    /** Filter by food. (TYPE_ABSOLUTE) */
    public static final int FILTER_FOOD = 30;
    /** Filter by food per capacity in %. (TYPE_RELATIVE) */
    public static final int FILTER_FOOD_CAP = 31;
    /** Filter by food efficiency in % (efficiency 0.4 = 100%). (TYPE_RELATIVE) */
    public static final int FILTER_FOOD_AVAIL = 32;

    /**
     * Filter kind, one of the FILTER_ constants. getType, getText, getImage, getOptions and
     * isSelected all switch on it, and ColonyFilterGroup uses it as the key when replacing a
     * filter.
     */
    int id = FILTER_UNKNOWN;
    /**
     * Bounds are read only for absolute and relative types. For relative types they are percents,
     * so 50 means half.
     */
    int minInt = ColonyFilter.NO_VALUE;
    int maxInt = ColonyFilter.NO_VALUE;
    /**
     * Chosen option, matching an Option.id from getOptions. It is null until set and is read only
     * for option-type filters.
     */
    String selectedOptionId = null;

    public ColonyFilter(int id) {
        this.id = id;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing either order alone
     * would put values into the wrong fields.
     */
    protected ColonyFilter(Parcel in) {
        id = in.readInt();
        minInt = in.readInt();
        maxInt = in.readInt();
        selectedOptionId = in.readString();
    }

    /**
     * Keys missing from the object leave the defaults, so a filter saved by toJson without bounds
     * comes back with NO_VALUE bounds and a null option. A missing id throws JSONException, which
     * ColonyFilterGroup.getDefault catches.
     */
    public ColonyFilter(JSONObject json) throws JSONException {
        id = json.getInt("id");
        if (json.has("min")) {
            minInt = json.getInt("min");
        }
        if (json.has("max")) {
            maxInt = json.getInt("max");
        }
        if (json.has("option")) {
            selectedOptionId = json.getString("option");
        }
    }

    /**
     * Lets Android rebuild filters from a Parcel through the Parcel constructor.
     */
    public static final Creator<ColonyFilter> CREATOR = new Creator<ColonyFilter>() {
        @Override
        public ColonyFilter createFromParcel(Parcel in) {
            return new ColonyFilter(in);
        }

        @Override
        public ColonyFilter[] newArray(int size) {
            return new ColonyFilter[size];
        }
    };

    /**
     * The bound setters store raw values: plain units for absolute filters and percent for
     * relative ones. Neither checks that min stays below max.
     */
    public void setMin(int min) {
        this.minInt = min;
    }

    public void setMax(int max) {
        this.maxInt = max;
    }

    /**
     * Clears the lower bound by restoring the sentinel, after which hasMin returns false.
     */
    public void setMinNone() {
        this.minInt = ColonyFilter.NO_VALUE;
    }

    public void setMaxNone() {
        this.maxInt = ColonyFilter.NO_VALUE;
    }

    public int getMin() {
        return minInt;
    }

    public int getMax() {
        return maxInt;
    }

    public boolean hasMin() {
        return minInt != ColonyFilter.NO_VALUE;
    }

    public boolean hasMax() {
        return maxInt != ColonyFilter.NO_VALUE;
    }

    public void setSelectedOption(String id) {
        this.selectedOptionId = id;
    }

    /**
     * Maps each known filter id to how its bounds or option are read. FILTER_UNKNOWN and any
     * unlisted id give TYPE_UNKNOWN, which showEditDialog answers with a toast instead of a
     * dialog.
     */
    public int getType() {
        switch (id) {
            case FILTER_ORDER_EXP:
            case FILTER_ANIMALS:
            case FILTER_COUNTRY:
            case FILTER_AREA1:
            case FILTER_AREA2:
                return TYPE_OPTIONS;
            case FILTER_DISTANCE:
                return TYPE_ABSOLUTE;
            case FILTER_POP:
                return TYPE_ABSOLUTE;
            case FILTER_POP_CAP:
                return TYPE_RELATIVE;
            case FILTER_WAR:
                return TYPE_ABSOLUTE;
            case FILTER_WAR_POP:
                return TYPE_RELATIVE;
            case FILTER_FOOD:
                return TYPE_ABSOLUTE;
            case FILTER_FOOD_CAP:
                return TYPE_RELATIVE;
            case FILTER_FOOD_AVAIL:
                return TYPE_RELATIVE;
            default:
                return TYPE_UNKNOWN;
        }
    }

    /** Get the localized text for this filter. */
    public String getText() {
        return getText(id);
    }

    /**
     * Static so callers can label a filter id without an instance. Country and area labels come
     * from entries 1 to 3 of the area array. Ratio filters join two labels with a slash, for
     * example population and capacity for FILTER_POP_CAP. Unlisted ids fall through to the unknown
     * string.
     */
    static String getText(int filterId) {
        DominantApplication app = DominantApplication.getInstance();
        switch (filterId) {
            case FILTER_ORDER_EXP:
                return app.getLocalizedString(R.string.nestsFilterOrderExpire);
            case FILTER_ANIMALS:
                return app.getLocalizedString(R.string.nestsFilterAnimals);
            case FILTER_DISTANCE:
                return app.getLocalizedString(R.string.nestsFilterDistance);
            case FILTER_COUNTRY:
                return app.getLocalizedStringArray(R.array.nestsFilterArea)[1];
            case FILTER_AREA1:
                return app.getLocalizedStringArray(R.array.nestsFilterArea)[2];
            case FILTER_AREA2:
                return app.getLocalizedStringArray(R.array.nestsFilterArea)[3];
            case FILTER_POP:
                return app.getLocalizedString(R.string.nestsFilterPopulation);
            case FILTER_POP_CAP:
                return app.getLocalizedString(R.string.nestsFilterPopulation) + "/" +
                        app.getLocalizedString(R.string.nestsFilterCapacity);
            case FILTER_WAR:
                return app.getLocalizedString(R.string.nestsFilterWarriors);
            case FILTER_WAR_POP:
                return app.getLocalizedString(R.string.nestsFilterWarriors) + "/" +
                        app.getLocalizedString(R.string.nestsFilterPopulation);
            case FILTER_FOOD:
                return app.getLocalizedString(R.string.nestsFilterFood);
            case FILTER_FOOD_CAP:
                return app.getLocalizedString(R.string.nestsFilterFood) + "/" +
                        app.getLocalizedString(R.string.nestsFilterCapacity);
            case FILTER_FOOD_AVAIL:
                return app.getLocalizedString(R.string.nestsFilterFoodAvailability);
        }
        return app.getLocalizedString(R.string.unknown);
    }

    /** Get the appropriate title with icons and text. */
    public CharSequence getTitle() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        Util.appendImage(sb, getImage(id), 36, true);
        sb.append(" ").append(getText(id));
        return sb;
    }

    /** Get the list text with icon, limits and selected option. */
    public CharSequence getListText() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        Util.appendImage(sb, getImage(id), 28, 28,  true, 0);
        // For a relative filter with min 20 and max 80, the text reads as the icon, then 20% <,
        // the label, then < 80%. An unset bound leaves out its side, and option filters append the
        // option text after a colon.
        if (minInt != ColonyFilter.NO_VALUE) {
            sb.append(Integer.toString(minInt));
            if (getType() == ColonyFilter.TYPE_RELATIVE) {
                sb.append("%");
            }
            sb.append(" < ");
        }
        sb.append(" ").append(getText(id));
        if (maxInt != ColonyFilter.NO_VALUE) {
            sb.append(" < ")
                    .append(Integer.toString(maxInt));
            if (getType() == ColonyFilter.TYPE_RELATIVE) {
                sb.append("%");
            }
        }
        // getOptionText rebuilds the whole option list, which for area filters means filtering all
        // controlled colonies, so this call costs more than the rest of the method.
        if (getType() == TYPE_OPTIONS && selectedOptionId != null) {
            sb.append(": ").append(getOptionText(selectedOptionId));
        }
        return sb;
    }

    /**
     * Returns null for filters with no explanatory text, namely the option filters plus FILTER_WAR
     * and FILTER_FOOD, so callers must handle null. Unlisted ids get the unknown string.
     */
    public CharSequence getDescription() {
        DominantApplication app = DominantApplication.getInstance();
        switch (id) {
            case FILTER_ORDER_EXP:
            case FILTER_ANIMALS:
            case FILTER_COUNTRY:
            case FILTER_AREA1:
            case FILTER_AREA2:
                return null;
            case FILTER_DISTANCE:
                return app.getLocalizedString(R.string.nestsFilterDistanceDesc);
            case FILTER_POP:
                return app.getLocalizedString(R.string.nestsFilterPopulationDesc);
            case FILTER_POP_CAP:
                return app.getLocalizedString(R.string.nestsFilterPopPerCapDesc);
            case FILTER_WAR:
                return null;
            case FILTER_WAR_POP:
                return app.getLocalizedString(R.string.nestsFilterWarPerPopDesc);
            case FILTER_FOOD:
                return null;
            case FILTER_FOOD_CAP:
                return app.getLocalizedString(R.string.nestsFilterFoodPerCapDesc);
            case FILTER_FOOD_AVAIL:
                return app.getLocalizedString(R.string.nestsFilterFoodAvailabilityDesc);
        }
        return app.getLocalizedString(R.string.unknown);
    }

    /**
     * Builds fresh choices for option filters, and other ids return an empty list. Fixed choices
     * keep their listed order. Country and area choices come from controlled colonies, are
     * deduplicated with a set and are sorted by id.
     */
    public ArrayList<Option> getOptions() {
        ArrayList<Option> list = new ArrayList<>();
        DominantApplication app = DominantApplication.getInstance();
        Data data = app.getData();
        String[] texts = null;
        switch (id) {
            case FILTER_ORDER_EXP:
                // Entries 1 to 5 of the array label the choices, and entry 0 is not used here. The
                // ids are the strings isSelected switches on.
                texts = app.getLocalizedStringArray(R.array.nestsFilterOrderExpireOptions);
                list.add(new Option("now", texts[1]));
                list.add(new Option("4h", texts[2]));
                list.add(new Option("day", texts[3]));
                list.add(new Option("week", texts[4]));
                list.add(new Option("month", texts[5]));
                break;
            case FILTER_ANIMALS:
                texts = app.getLocalizedStringArray(R.array.nestsFilterAnimalsOptions);
                list.add(new Option("0", texts[1]));
                list.add(new Option("1+", texts[2]));
                break;
            case FILTER_COUNTRY:
                // With no loaded data the choice list stays empty.
                if (data != null) {
                    HashSet<String> set = new HashSet<>();
                    // Filters through the saved default group but skips every filter with this
                    // same id. The choices are therefore narrowed by the other stored filters,
                    // never by the current country selection itself.
                    ArrayList<Colony> colonies = ColonyFilterGroup.getDefault()
                            .filter(data.getColoniesControlled(), FILTER_COUNTRY);
                    for (Colony colony: colonies) {
                        String countryName = colony.getCountryName();
                        if (!set.contains(countryName)) {
                            list.add(new Option(countryName, countryName));
                            set.add(countryName);
                        }
                    }
                    Collections.sort(list);
                }
                return list;
            case FILTER_AREA1:
                if (data != null) {
                    HashSet<String> set = new HashSet<>();
                    ArrayList<Colony> colonies = ColonyFilterGroup.getDefault()
                            .filter(data.getColoniesControlled(), FILTER_AREA1);
                    for (Colony colony: colonies) {
                        // Joining area1 and country with the divider keeps equal area1 names in
                        // two countries apart as separate choices. It also makes the id the tail
                        // of the colony's area string, which isSelected matches against.
                        String areaName = colony.getArea1Name() + Colony.AREA_DIVIDER + colony.getCountryName();
                        if (!set.contains(areaName)) {
                            list.add(new Option(areaName, areaName));
                            set.add(areaName);
                        }
                    }
                    Collections.sort(list);
                }
                break;
            case FILTER_AREA2:
                if (data != null) {
                    HashSet<String> set = new HashSet<>();
                    ArrayList<Colony> colonies = ColonyFilterGroup.getDefault()
                            .filter(data.getColoniesControlled(), FILTER_AREA2);
                    for (Colony colony: colonies) {
                        // Three levels are joined the same way, area2 first, so the id is again a
                        // tail of the colony's area string.
                        String areaName = colony.getArea2Name() + Colony.AREA_DIVIDER + colony.getArea1Name()
                                + Colony.AREA_DIVIDER + colony.getCountryName();
                        if (!set.contains(areaName)) {
                            list.add(new Option(areaName, areaName));
                            set.add(areaName);
                        }
                    }
                    Collections.sort(list);
                }
                break;
        }
        return list;
    }

    /**
     * Linear search of a freshly built option list. An id no longer offered, such as a country
     * with no remaining colony, shows the unknown string.
     */
    private CharSequence getOptionText(String id) {
        for (Option option : getOptions()) {
            if (option.id.equals(id)) {
                return option.text;
            }
        }
        return DominantApplication.getInstance().getLocalizedString(R.string.unknown);
    }

    /** Returns true if this colony is within the selected parameters. */
    boolean isSelected(Colony colony) {
        // All bounds below are inclusive, so a value equal to min or max passes, and an unset
        // bound never rejects.
        switch (id) {
            case FILTER_ORDER_EXP:
                long expTime = 0; // Now
                // An option id not listed here leaves expTime at zero, which is the same test as
                // now. For example, week gives DateUtils.WEEK_IN_MILLIS, 604,800,000 ms, and month
                // is a fixed 31 days rather than a calendar month.
                switch (selectedOptionId) {
                    case "now":
                        break;
                    case "4h":
                        expTime = 4 * DateUtils.HOUR_IN_MILLIS;
                        break;
                    case "day":
                        expTime = DateUtils.DAY_IN_MILLIS;
                        break;
                    case "week":
                        expTime = DateUtils.WEEK_IN_MILLIS;
                        break;
                    case "month":
                        expTime = 31 * DateUtils.DAY_IN_MILLIS;
                        break;
                }
                // The offset in milliseconds is handed to Colony.isOrdersExpiredIn, which performs
                // the actual test.
                return colony.isOrdersExpiredIn(expTime);
            case FILTER_ANIMALS:
                // Option 0 keeps colonies without an animal attack, 1+ keeps those with one, and
                // any other id keeps every colony.
                if (selectedOptionId.equals("0")) {
                    return ! colony.isAnimalsAttacking();
                } else if (selectedOptionId.equals("1+")) {
                    return colony.isAnimalsAttacking();
                } else {
                    return true;
                }
            case FILTER_DISTANCE:
                // Measured from the player position held by the application, in whatever unit
                // Util.distance returns, and compared with the bounds in that unit.
                float distance = Util.distance(DominantApplication.getInstance().getPlayerPos(),
                        colony.pos);
                if (minInt != NO_VALUE && distance < minInt) {
                    return false;
                }
                if (maxInt != NO_VALUE && distance > maxInt) {
                    return false;
                }
                return true;
            case FILTER_POP:
                if (minInt != NO_VALUE && colony.population < minInt) {
                    return false;
                }
                if (maxInt != NO_VALUE && colony.population > maxInt) {
                    return false;
                }
                return true;
            case FILTER_POP_CAP:
                // The ratio is scaled by 100 so it compares directly with percent bounds. The
                // other relative filters follow the same pattern.
                double populationPerCapacity = colony.population / colony.capacity
                        * 100.0;
                if (minInt != NO_VALUE && populationPerCapacity < minInt) {
                    return false;
                }
                if (maxInt != NO_VALUE && populationPerCapacity > maxInt) {
                    return false;
                }
                return true;

            case FILTER_WAR:
                if (minInt != NO_VALUE && colony.warriors < minInt) {
                    return false;
                }
                if (maxInt != NO_VALUE && colony.warriors > maxInt) {
                    return false;
                }
                return true;

            case FILTER_WAR_POP:
                double warriorsPerPop = colony.warriors / colony.population
                        * 100.0;
                if (minInt != NO_VALUE && warriorsPerPop < minInt) {
                    return false;
                }
                if (maxInt != NO_VALUE && warriorsPerPop > maxInt) {
                    return false;
                }
                return  true;

            case FILTER_FOOD:
                if (minInt != NO_VALUE && colony.food < minInt) {
                    return false;
                }
                if (maxInt != NO_VALUE && colony.food > maxInt) {
                    return false;
                }
                return true;
            case FILTER_FOOD_CAP:
                double foodCapacity = colony.food
                        / colony.capacity
                        * 100.0;
                if (minInt != NO_VALUE && foodCapacity < minInt) {
                    return false;
                }
                if (maxInt != NO_VALUE && foodCapacity > maxInt) {
                    return false;
                }
                return true;

            case FILTER_FOOD_AVAIL:
                // Efficiency is rescaled so that 0.4 counts as 100 percent. For example, 0.3 gives
                // 0.3 / 0.4 * 100 = 75, which passes a minimum of 50 and fails a maximum of 70.
                double foodEfficiency = colony.foodEfficiency
                        / 0.4
                        * 100.0;
                if (minInt != NO_VALUE && foodEfficiency < minInt) {
                    return false;
                }
                if (maxInt != NO_VALUE && foodEfficiency > maxInt) {
                    return false;
                }
                return true;
            case FILTER_COUNTRY:
            case FILTER_AREA1:
            case FILTER_AREA2:
                // Suffix match on the area string, whole names only, so an option id must be its
                // trailing part: country, or area1 plus country, or area2 plus area1 plus
                // country, as built in getOptions.
                return (Colony.AREA_DIVIDER + colony.getAreaString()).endsWith(Colony.AREA_DIVIDER + selectedOptionId);
        }
        // Unknown ids accept every colony, so they never narrow a group.
        return true;
    }

    /**
     * Picks the dialog class from getType, passes this filter instance to it and uses the class
     * name as the fragment tag.
     */
    public void showEditDialog(FragmentManager fm) {
        switch (getType()) {
            case TYPE_ABSOLUTE:
                ColoniesFilterEditAbsoluteDialog.newInstance(this)
                        .show(fm, ColoniesFilterEditAbsoluteDialog.class.getName());
                break;
            case TYPE_RELATIVE:
                ColoniesFilterEditRelativeDialog.newInstance(this)
                        .show(fm, ColoniesFilterEditRelativeDialog.class.getName());
                break;
            case TYPE_OPTIONS:
                ColoniesFilterEditOptionsDialog.newInstance(this)
                        .show(fm, ColoniesFilterEditOptionsDialog.class.getName());
                break;
            default:
                DominantApplication.getInstance().toastEverywhere("This should not occur." +
                        " Please tell the developer what you clicked on and your version (question mark, and then top right).");
        }
    }

    /**
     * Writes only the fields that are set, mirroring the JSON constructor, so reading the output
     * back restores the same fields.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        if (minInt != NO_VALUE) {
            json.put("min", minInt);
        }
        if (maxInt != NO_VALUE) {
            json.put("max", maxInt);
        }
        if (selectedOptionId != null) {
            json.put("option", selectedOptionId);
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor's order: id, min, max, then the option, which may be
        // null.
        dest.writeInt(id);
        dest.writeInt(minInt);
        dest.writeInt(maxInt);
        dest.writeString(selectedOptionId);
    }

    /**
     * Returns the drawable id of a filter's icon. Related filters share one icon, and unknown ids
     * get 0.
     */
    static int getImage(int filterId) {
        switch (filterId) {
            case FILTER_ORDER_EXP:
                return R.drawable.action_colony_settings;
            case FILTER_ANIMALS:
                return R.drawable.item_anteater;
            case FILTER_DISTANCE:
                return R.drawable.map_radius_outer;
            case FILTER_COUNTRY:
            case FILTER_AREA1:
            case FILTER_AREA2:
                return R.drawable.menu_map;
            case FILTER_POP:
            case FILTER_POP_CAP:
                return R.drawable.prop_population;
            case FILTER_WAR:
            case FILTER_WAR_POP:
                return R.drawable.prop_warrior;
            case FILTER_FOOD:
            case FILTER_FOOD_CAP:
            case FILTER_FOOD_AVAIL:
                return R.drawable.item_food;
        }
        return 0;
    }

    /**
     * One selectable choice. id is what gets stored in selectedOptionId and compared in
     * isSelected, and text is the label. As an inner class, each instance holds a reference to its
     * enclosing ColonyFilter.
     */
    public class Option implements Comparable {

        public String id;
        public CharSequence text;

        public Option(String id, CharSequence text) {
            this.id = id;
            this.text = text;
        }

        @Override
        public int compareTo(@NonNull Object another) {
            if (another instanceof Option) {
                return this.id.compareTo(((Option) another).id);
            }
            return 0;
        }
    }
}
