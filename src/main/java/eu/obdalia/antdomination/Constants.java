/*
 * Each array is a lookup table read by a small integer code: the species, item type, badge level
 * or result reason is used directly as the array position. Arrays that share a code range must
 * stay the same length and in the same order, or the same code would mean different things in
 * each. Index 0 holds a placeholder in every resource table. getCountryName is the only method. It
 * maps a code to a display name through the matching positions of COUNTRY_CODES and COUNTRY_NAMES.
 */
package eu.obdalia.antdomination;

/**
 * Tables indexed by species (0 none, 1 red, 2 green, 3 blue, 4 system), item type (0..16), badge
 * level (0..6) and command result reason (cr.rs), plus the country and language lists. Colours are
 * 24-bit RGB; callers add the alpha byte. LANG_SPINNER follows the settings language spinner.
 */
public class Constants {

    /**
     * There are five entries, one for each species code 0..4. SPECIES_DESC, SPECIES_IMAGE, both
     * colour arrays and both flag arrays follow the same positions, so a new species needs an
     * entry in each of them.
     */
    public static final int[] SPECIES_NAME = {
            R.string.species_none, R.string.species_red, R.string.species_green,
            R.string.species_blue, R.string.species_system};

    public static final int[] SPECIES_DESC = {
            R.string.species_desc_none, R.string.species_desc_red, R.string.species_desc_green,
            R.string.species_desc_blue, R.string.species_desc_system};

    public static final int[] SPECIES_IMAGE = {
            R.drawable.none, R.drawable.species_red, R.drawable.species_green,
            R.drawable.species_blue, R.drawable.species_system};

    /**
     * Species 2 is 0x22AA22 here. A caller builds an opaque colour by adding the alpha byte on
     * top, for example 0xFF22AA22.
     */
    public static final int[] SPECIES_COLOR = {0x808080, 0xCC2222, 0x22AA22, 0x2244CC, 0x666666};

    /**
     * These are alternative colours at the same species positions as SPECIES_COLOR. Position 0 is
     * darker here than in SPECIES_COLOR.
     */
    public static final int[] SPECIES_COLOR_BRIGHT = {0x303030, 0xFF5555, 0x44DD44, 0x5577FF, 0x999999};

    public static final int[] COLONY_FLAG_IMAGE = {
            R.drawable.none, R.drawable.colony_flag_red, R.drawable.colony_flag_green,
            R.drawable.colony_flag_blue, R.drawable.colony_flag_system};

    /**
     * This is the same species order as COLONY_FLAG_IMAGE. Callers choose between the two arrays,
     * and the index is the same in both.
     */
    public static final int[] COLONY_FLAG_UNOWNED_IMAGE = {
            R.drawable.none, R.drawable.colony_flag_red_unowned, R.drawable.colony_flag_green_unowned,
            R.drawable.colony_flag_blue_unowned, R.drawable.colony_flag_system_unowned};

    /**
     * There are 17 entries for item types 0..16. ITEM_DESC and ITEM_IMAGE list the same types in
     * the same order, and type 0 falls back to the unknown string.
     */
    public static final int[] ITEM_NAME = {
            R.string.unknown,
            R.string.item_food,
            R.string.item_swarmingcolony,
            R.string.item_anteater,
            R.string.item_spider,
            R.string.item_beetle,
            R.string.item_caterpillar,
            R.string.item_aphid,
            R.string.item_warrior,
            R.string.item_honeydew,
            R.string.item_sugar,
            R.string.item_seeds,
            R.string.item_energybar,
            R.string.item_backpack,
            R.string.item_poison,
            R.string.item_fungus,
            R.string.item_crown};

    public static final int[] ITEM_DESC = {
            R.string.unknown,
            R.string.item_desc_food,
            R.string.item_desc_swarmingcolony,
            R.string.item_desc_anteater,
            R.string.item_desc_spider,
            R.string.item_desc_beetle,
            R.string.item_desc_caterpillar,
            R.string.item_desc_aphid,
            R.string.item_desc_warrior,
            R.string.item_desc_honeydew,
            R.string.item_desc_sugar,
            R.string.item_desc_seeds,
            R.string.item_desc_energybar,
            R.string.item_desc_backpack,
            R.string.item_desc_poison,
            R.string.item_desc_fungus,
            R.string.item_desc_crown};

    public static final int[] ITEM_IMAGE = {
            R.drawable.none,
            R.drawable.item_food,
            R.drawable.item_swarmingcolony,
            R.drawable.item_anteater,
            R.drawable.item_spider,
            R.drawable.item_beetle,
            R.drawable.item_caterpillar,
            R.drawable.item_aphid,
            R.drawable.item_warrior,
            R.drawable.item_honeydew,
            R.drawable.item_sugar,
            R.drawable.item_seeds,
            R.drawable.item_energybar,
            R.drawable.item_backpack,
            R.drawable.item_poison,
            R.drawable.item_fungus,
            R.drawable.item_crown};

    /**
     * This assignment shares the same array object rather than making a copy. Writing to either
     * name changes both.
     */
    public static final int[] ITEM_MAP_IMAGE = ITEM_IMAGE;

    /**
     * The swarm picture is chosen by species, not by item type. Codes 1..3 get a coloured swarm,
     * while codes 0 and 4 reuse the generic swarming colony drawable.
     */
    public static final int[] ITEM_MAP_IMAGE_SWARM = {
            R.drawable.item_swarmingcolony, R.drawable.item_swarm_red, R.drawable.item_swarm_green,
            R.drawable.item_swarm_blue, R.drawable.item_swarmingcolony};

    /**
     * There are seven entries for badge levels 0..6. Level 0 shows the empty drawable.
     */
    public static final int[] BADGE_VALUE_IMAGES = {
            R.drawable.none, R.drawable.badge_level1, R.drawable.badge_level2, R.drawable.badge_level3,
            R.drawable.badge_level4, R.drawable.badge_level5, R.drawable.badge_level6};

    /**
     * There are 18 entries, so result reasons 1..17 each have a message and reason 0 falls back to
     * the unknown string. A reason above 17 would throw ArrayIndexOutOfBoundsException.
     */
    public static final int[] CR_MESSAGES = {
            R.string.unknown,
            R.string.rs_not_enough_energy,
            R.string.rs_too_far,
            R.string.rs_within_zoc,
            R.string.rs_within_controlled_boundary,
            R.string.rs_in_water,
            R.string.rs_attack_on_non_enemy,
            R.string.rs_not_enough_items,
            R.string.rs_colony_not_found,
            R.string.rs_item_not_found,
            R.string.rs_colony_busy,
            R.string.rs_not_owner,
            R.string.rs_wrong_species,
            R.string.rs_colony_full,
            R.string.rs_level_too_low,
            R.string.rs_name_invalid,
            R.string.rs_world_closed,
            R.string.rs_colony_defeated};

    /**
     * This array runs in parallel with COUNTRY_NAMES: both have 32 entries, and position i of one
     * names position i of the other. The tests pick country spinner rows with indexOf on this
     * array, so a spinner position is read as a position here.
     */
    public static final String[] COUNTRY_CODES = {
            "", "AT", "AU", "BE", "BR", "CA", "CH", "CZ", "DE", "DK", "ES", "FI", "FR", "GB", "GR", "HU",
            "IE", "IN", "IT", "JP", "LU", "MX", "NL", "NO", "NZ", "PL", "PT", "RU", "SE", "SK", "TR", "US"};

    public static final String[] COUNTRY_NAMES = {
            "No country", "Austria", "Australia", "Belgium", "Brazil", "Canada", "Switzerland",
            "Czech Republic", "Germany", "Denmark", "Spain", "Finland", "France", "United Kingdom",
            "Greece", "Hungary", "Ireland", "India", "Italy", "Japan", "Luxembourg", "Mexico",
            "Netherlands", "Norway", "New Zealand", "Poland", "Portugal", "Russia", "Sweden",
            "Slovakia", "Turkey", "United States"};

    /**
     * The method scans the codes in order and returns the name at the first position that matches,
     * ignoring case, so "at" gives "Austria". A code that is not in the list comes back unchanged,
     * so "ZA" gives "ZA". A null code matches nothing because equalsIgnoreCase(null) is false, so
     * null is returned.
     */
    public static String getCountryName(String code) {
        for (int i = 0; i < COUNTRY_CODES.length; i++) {
            if (COUNTRY_CODES[i].equalsIgnoreCase(code)) return COUNTRY_NAMES[i];
        }
        return code;
    }

    /**
     * Position 0 holds null rather than a language code, so a caller must handle null when the
     * first spinner row is selected.
     */
    public static final String[] LANG_SPINNER = {null, "en", "de"};
}
