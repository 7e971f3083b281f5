/*
 * Holds one colony record parsed from a JSON object with short keys, and derives from it what the
 * app shows and offers: ownership and control checks, warnings and an attention level, list text,
 * marker images, and the actions available per action group. Marker images are built by layering
 * drawable resources onto a base bitmap and kept in two static caches that share one string key,
 * one for bitmaps and one for map descriptors. Most checks read the current user and the selected
 * world through the application singleton, so their results follow whatever those hold at call
 * time. Equality and hashing use only the id, so a fresh record for the same id matches the old
 * one. A record without coordinates marks a colony to remove.
 */
package eu.obdalia.antdomination.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.ApplyItemAction;
import eu.obdalia.antdomination.actions.BuildEnergyBarAction;
import eu.obdalia.antdomination.actions.BuildFoodPackageAction;
import eu.obdalia.antdomination.actions.BuildFungusChamberAction;
import eu.obdalia.antdomination.actions.CleanFungusAntsAction;
import eu.obdalia.antdomination.actions.CleanFungusUserAction;
import eu.obdalia.antdomination.actions.ColonizeAction;
import eu.obdalia.antdomination.actions.DestroyAction;
import eu.obdalia.antdomination.actions.DropAction;
import eu.obdalia.antdomination.actions.ExtractFungusAction;
import eu.obdalia.antdomination.actions.GainControlAction;
import eu.obdalia.antdomination.actions.GetWarriorsAction;
import eu.obdalia.antdomination.actions.GiveFoodAction;
import eu.obdalia.antdomination.actions.HelpExpandAction;
import eu.obdalia.antdomination.actions.InsertFungusAction;
import eu.obdalia.antdomination.actions.NavigateToPosAction;
import eu.obdalia.antdomination.actions.RebuildAction;
import eu.obdalia.antdomination.actions.ReleaseControlAction;
import eu.obdalia.antdomination.actions.ShowAttackDialogAction;
import eu.obdalia.antdomination.actions.ShowOnMapAction;
import eu.obdalia.antdomination.actions.ShowUserDialogAction;
import eu.obdalia.antdomination.actions.SwarmAction;
import eu.obdalia.antdomination.actions.TriggerScentTracksAction;
import eu.obdalia.antdomination.actions.WipeOutAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled once by the constructor. Absent numbers become -1 for amounts and ratios, NaN
 * for the fungus values, and 0 for ids, species and area codes, and later checks test against
 * these defaults.
 */
public class Colony {
    /**
     * Joins the area names in getAreaString, from the smallest area up to the country.
     */
    public static final String AREA_DIVIDER = ", ";

    /** Group of actions requested from getActions */
    public static final int ACTIONS_DEFAULT = 1;
    /** Group of actions requested from getActions */
    public static final int ACTIONS_POPULATION = 2;
    /** Group of actions requested from getActions */
    public static final int ACTIONS_LOCATION = 3;
    /** Group of actions requested from getActions */
    public static final int ACTIONS_PROJECT = 4;
    /** Group of actions requested from getActions */
    public static final int ACTIONS_OWNER = 5;

    /**
     * Shared by all colonies and keyed by getImageCacheKey. Nothing in this class removes entries,
     * so each distinct combination of species and flags is composed only once.
     */
    private static HashMap<String, Bitmap> imageCache = new HashMap<>();
    /**
     * Uses the same keys as imageCache. An entry is missing when descriptor creation failed, and
     * getMapImage then returns null for that call and retries on the next.
     */
    private static HashMap<String, BitmapDescriptor> imageDescriptorCache = new HashMap<>();

    private static final Date dummyDate = new Date();

    // Colony data
    public long id;
    /**
     * Null when the JSON has no "lat". isToBeRemoved relies on this.
     */
    public LatLng pos;
    private long owner;
    private String ownerName;
    public int species;
    public double population;
    public double workers;
    public double warriors;
    private int country;
    private int area1;
    private int area2;
    public String name;
    public double capacity;
    /**
     * Integer flag, and only the value 1 counts in isRuin.
     */
    private int capacityRuin;
    public double capacitySecret;
    public double food;
    public Date founded;
    public Date ordersExpire;
    public int action;
    public Date actionReady;
    public Date interaction;
    public double ratioWarrior;
    public double ratioWorker;
    public double ratioBreed;
    public double ratioExpand;
    public double ratioFood;
    public double ratioSecret;
    private String animals;
    public double foodEfficiency;
    public double fungusSize;
    public double fungusPollution;

    // Internal data
    public float distanceFromPlayer = Float.NaN; // Distance from current player pos

    /**
     * "i" is required and getLong throws JSONException without it. If "lat" is present, "lng" must
     * be too. Timestamps arrive in seconds and are multiplied by 1000 for Date.
     */
    public Colony(JSONObject colony) throws JSONException {
        id = colony.getLong("i");
        if (colony.has("lat"))
            pos = new LatLng(colony.getDouble("lat"), colony.getDouble("lng"));
        owner = colony.optLong("o", 0);
        ownerName = colony.optString("on");
        species = colony.optInt("s", 0);
        population = colony.optDouble("w", 0);
        workers = colony.optDouble("wo", -1);
        warriors = colony.optDouble("wa", -1);
        country = colony.optInt("a0", 0);
        area1 = colony.optInt("a1", 0);
        area2 = colony.optInt("a2", 0);
        // optString without a fallback yields an empty string when the key is absent.
        name = colony.optString("n");
        capacity = colony.optDouble("c", -1);
        capacityRuin = colony.optInt("cr", 0);
        capacitySecret = colony.optDouble("cs", -1);
        food = colony.optDouble("f", -1);
        if (colony.has("df"))
            founded = new Date(colony.getLong("df")*1000);
        if (colony.has("de"))
            ordersExpire = new Date(colony.getLong("de")*1000);
        action = colony.optInt("ac", 0);
        if (colony.has("acr"))
            actionReady = new Date(colony.getLong("acr")*1000);
        if (colony.has("ai"))
            interaction = new Date(colony.getLong("ai")*1000);
        ratioWarrior = colony.optDouble("rw", -1);
        // The worker share is the complement of the warrior share, e.g. rw 0.3 gives 0.7. -1 is
        // kept when the warrior ratio is unknown.
        ratioWorker = ratioWarrior>=0 ? (1-ratioWarrior) : -1;
        ratioBreed = colony.optDouble("rb", -1);
        ratioExpand = colony.optDouble("re", -1);
        // Food gets whatever breeding and expansion leave, e.g. rb 0.2 and re 0.1 give 1 - 0.2 -
        // 0.1 = 0.7.
        ratioFood = ratioBreed>=0 ? (1-ratioBreed-ratioExpand) : -1;
        ratioSecret = colony.optDouble("rs", -1);
        // Null fallback, so a non-null value alone signals an animal attack in the checks below.
        animals = colony.optString("anim", null);
        foodEfficiency = colony.optDouble("fe", -1);
        // NaN stands for no fungus chamber, see hasFungusChamber.
        fungusSize = colony.optDouble("fus", Double.NaN);
        fungusPollution = colony.optDouble("fup", Double.NaN);
    }

    @Override
    public boolean equals(Object obj) {
        // Two colonies are equal when their ids match, whatever their other fields hold. Other
        // types fall back to identity.
        if (obj instanceof  Colony) {
            // Compared by id only
            Colony o = (Colony)obj;
            return o.id == id;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the id alone.
        return Long.valueOf(id).hashCode();
    }

    /**
     * True exactly when the record came without coordinates.
     */
    boolean isToBeRemoved() {
        // Removed entries are included with new data without most data, including coordinates
        return (pos == null);
    }

    /**
     * Returns false whenever no data or user is loaded. In a shared world only species equality
     * decides. Otherwise the owner must be positive and equal to the user id.
     */
    public boolean isControlled() {
        DominantApplication dominantApplication = DominantApplication.getInstance();
        Data data = dominantApplication.getData();
        if (data == null)
            return false;
        User user = data.getUser();
        if (user == null)
            return false;

        World world = dominantApplication.getSelectedWorld();
        if (world != null && world.hasSharedColonies()) {
            // In shared worlds all colonies of the user's species count as controlled
            return (species == user.species);
        } else {
            // No owner
            if (owner <= 0)
                return false;

            // Simple check by owner
            return (owner == data.getUser().id);
        }
    }

    /**
     * A colony without species (0 or less) never counts as the user's species, even for a user
     * without one.
     */
    public boolean isSameSpecies() {
        if (species <= 0)
            return false;

        Data data = DominantApplication.getInstance().getData();
        return (species > 0 && data != null
                && data.getUser() != null && species == data.getUser().species);
    }

    /**
     * True when the user has picked a species. This gates every default action.
     */
    private boolean userHasSpecies() {
        Data data = DominantApplication.getInstance().getData();
        return (data != null && data.getUser() != null
            && data.getUser().species > 0);
    }

    public boolean isPopulated() {
        return (population > 0);
    }

    /**
     * In a standard world, or before a world is selected, only owner exactly 0 counts as unowned.
     */
    private boolean isNoOwner() {
        World world = DominantApplication.getInstance().getSelectedWorld();
        if (world != null && world.hasSharedColonies()) {
            // A shared world never has unowned colonies
            return false;
        } else {
            // Not loaded or it is a standard world
            return (owner == 0);
        }
    }

    /**
     * A populated colony is never a ruin, even when the ruin flag is set.
     */
    private boolean isRuin() {
        return (!isPopulated() && capacityRuin == 1);
    }

    /**
     * A missing expiry counts as expired. The comparison is strict, so an expiry equal to now is
     * not yet expired.
     */
    public boolean isOrdersExpired() {
        if (ordersExpire == null)
            return true;
        return (ordersExpire.getTime() < System.currentTimeMillis());
    }

    /**
     * Checks expiry against now plus msTime, e.g. 3600000 is true when the orders run out within
     * the next hour.
     */
    public boolean isOrdersExpiredIn(long msTime) {
        if (ordersExpire == null)
            return true;
        return (ordersExpire.getTime() < System.currentTimeMillis() + msTime);
    }

    /**
     * The first bitmap sets the size and config of the result. Each image is drawn at the origin
     * in list order, so later entries cover earlier ones and larger ones are clipped. The list
     * must not be empty, and the caller always adds the base first.
     */
    private static Bitmap mergeImages(ArrayList<Bitmap> images) {
        Bitmap result = Bitmap.createBitmap(images.get(0).getWidth(), images.get(0).getHeight(), images.get(0).getConfig());
        Canvas canvas = new Canvas(result);

        for (int index = 0; index < images.size(); index++) {
            canvas.drawBitmap(images.get(index), 0f, 0f, null);
        }

        return result;
    }

    /**
     * Returns the key rather than a bitmap so callers can pick either the bitmap or the descriptor
     * cache. On a miss it composes and stores the image first. Example: species 2, controlled,
     * owned, no interaction gives the key "2truefalsetrue". The user's species is not part of the
     * key, so the overlay chosen when an entry is first built is reused by later calls.
     */
    private static String getImageCacheKey(int species, boolean isControlled, boolean noOwner,
                                    Date interaction) {
        DominantApplication dominantApplication = DominantApplication.getInstance();

        // Cache key
        String key = Integer.toString(species)
                + Boolean.toString(isControlled)
                + Boolean.toString(noOwner)
                + Boolean.toString(interaction == null);

        Bitmap image = imageCache.get(key);
        if (image == null) {
            ArrayList<Bitmap> images = new ArrayList<>();

            // Base
            images.add(BitmapFactory.decodeResource(dominantApplication.getResources(), R.drawable.colony0));

            // Flag
            if (species > 0) {
                // Added before the species flag, so the species flag is drawn over it.
                if (isControlled)
                    images.add(BitmapFactory.decodeResource(dominantApplication.getResources(), R.drawable.colony_flag_mine));

                // Flag with color
                int imageId;
                // Both arrays are indexed by species, so species must lie within their bounds.
                if (noOwner)
                    imageId = Constants.COLONY_FLAG_UNOWNED_IMAGE[species];
                else
                    imageId = Constants.COLONY_FLAG_IMAGE[species];
                images.add(BitmapFactory.decodeResource(dominantApplication.getResources(), imageId));
            }

            // Available user action if any
            if ((interaction == null) && (species > 0)) {
                Data data = dominantApplication.getData();
                User user = (data != null) ? data.getUser() : null;
                if (user != null) {
                    if (user.species == species) {
                        images.add(BitmapFactory.decodeResource(dominantApplication.getResources(), R.drawable.colony_expand));
                    } else if (user.species > 0) {
                        images.add(BitmapFactory.decodeResource(dominantApplication.getResources(), R.drawable.colony_sabotage));
                    }
                }
            }

            imageCache.put(key, mergeImages(images));
        }

        // Store a descriptor as well
        BitmapDescriptor descriptor = imageDescriptorCache.get(key);
        if (descriptor == null) {
            // The bitmap was put in imageCache above, so only descriptor creation can be missing
            // here. The key is returned even when it fails.
            try {
                // It crashes if a map is not ready
                descriptor = BitmapDescriptorFactory.fromBitmap(imageCache.get(key));
                imageDescriptorCache.put(key, descriptor);
            } catch (NullPointerException e) {
                Log.d("IMG", "Ignoring that maps not loaded when generating image for colony");
            }
        }

        return key;
    }

    /**
     * Ruins share one lazily decoded bitmap. Other colonies pass controlled false and dummyDate,
     * so list images show the unowned flag but never the own-colony flag or the action overlay.
     */
    public Bitmap getImage() {
        if (isRuin()) {
            if (ruinImage == null)
                ruinImage = BitmapFactory.decodeResource(DominantApplication.getInstance()
                        .getResources(), R.drawable.colony_ruin);
            return ruinImage;
        } else
            return imageCache.get(getImageCacheKey(species, false, isNoOwner(), dummyDate));
    }

    /**
     * Image for a species alone, drawn with the owned-style flag and no overlays.
     */
    public static Bitmap getColonyImage(int species) {
        return imageCache.get(getImageCacheKey(species, false, false, dummyDate));
    }

    /**
     * Lazily filled on first use and then shared by every ruin.
     */
    private static Bitmap ruinImage;
    private static BitmapDescriptor mapRuinImage;
    /**
     * Unlike getImage, this uses real control and interaction state. It returns null when the
     * descriptor could not be created.
     */
    public BitmapDescriptor getMapImage() {
        if (isRuin()) {
            if (mapRuinImage == null)
                mapRuinImage = BitmapDescriptorFactory.fromResource(R.drawable.colony_ruin);
            return mapRuinImage;
        } else
            return imageDescriptorCache.get(getImageCacheKey(species, isControlled(), isNoOwner(), interaction));
    }

    public CharSequence getListTitle() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(name);

        return ssb;
    }

    /**
     * Numbers are truncated to int and grouped by the default locale, e.g. population 12345.6
     * shows as "12,345". Warriors appear only when above 0. Secret capacity appears in brackets
     * only from 1 upward, so its -1 default hides it.
     */
    public CharSequence getListDescription() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Number of ants
        ssb.append(String.format("%,d", (int)(population)));
        Util.appendImage(ssb, R.drawable.prop_population, 12);

        // Warriors
        if (warriors > 0) {
            ssb.append(" (").append(String.format("%,d", (int)(warriors)));
            Util.appendImage(ssb, R.drawable.prop_warrior, 12).append(")");
        }

        // Food
        ssb.append(" ").append(String.format("%,d", (int)(food)));
        Util.appendImage(ssb, R.drawable.item_food, 12);

        // Size
        ssb.append(" / ").append(String.format("%,d", (int)(capacity)));
        if (capacitySecret >= 1)
            ssb.append(" (").append(String.format("%,d", (int)(capacitySecret))).append(")");

        // Action ready
        CharSequence actionDescription = getActionDescription();
        if (actionDescription != null) {
            ssb.append(" ").append(actionDescription);
        }

        return ssb;
    }

    /**
     * Returns null for action 0. Known action codes get a 16-pixel icon followed by a text built
     * with actionReady. Any other code gets only the generic busy text, without an icon.
     */
    public CharSequence getActionDescription() {
        DominantApplication dominantApplication = DominantApplication.getInstance();
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        switch (action) {
            case 0:
                // Default
                return null;

            case 14: // Nest: Swarm
                // Image
                Util.appendImage(ssb, R.drawable.action_swarm, 16, true);

                // Text
                ssb.append(dominantApplication.getLocalizedString(R.string.nestSwarmingAt, actionReady));
                break;

            case 48: // Nest: Package food
                // Image
                Util.appendImage(ssb, R.drawable.item_food, 16, true);

                // Text
                ssb.append(dominantApplication.getLocalizedString(R.string.nestPackageFoodAt, actionReady));
                break;

            case 49: // Nest: Build Energy Bar
                // Image
                Util.appendImage(ssb, R.drawable.item_energybar, 16, true);

                // Text
                ssb.append(dominantApplication.getLocalizedString(R.string.nestBuildEnergyBarAt, actionReady));
                break;

            case 68: // Nest: Build Fungus Chamber
                // Image
                Util.appendImage(ssb, R.drawable.item_fungus, 16, true);

                // Text
                ssb.append(dominantApplication.getLocalizedString(R.string.nestBuildFungusChamberAt, actionReady));
                break;

            case 69: // Nest: Clean Fungus
                // Image
                Util.appendImage(ssb, R.drawable.prop_pollution, 16, true);

                // Text
                ssb.append(dominantApplication.getLocalizedString(R.string.nestCleanFungusAntsAt, actionReady));
                break;

            default:
                ssb.append(dominantApplication.getLocalizedString(R.string.nestBusyWithUnknown, actionReady));
                break;
        }

        return ssb;
    }

    /**
     * No chamber gives factor 1. Otherwise clean fungus raises food, e.g. size 0.5 and pollution
     * 0.2 give 1 + 0.5 * 0.8 = 1.4.
     */
    public double getFungusFoodFactor() {
        if (Double.isNaN(fungusSize))
            return 1;
        else
            return (1 + fungusSize*(1-fungusPollution));
    }

    public boolean hasFungusChamber() {
        return !Double.isNaN(fungusSize);
    }

    public boolean hasFungusInserted() {
        // A chamber with size 0 exists but holds no fungus.
        return hasFungusChamber() && fungusSize > 0;
    }

    /**
     * Each warning is prefixed with a space. Starving replaces the milder food warning. With no
     * warnings the builder comes back empty, not null.
     */
    public CharSequence getWarning() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (isOrdersExpired()) {
            ssb.append(" ").append(DominantApplication.getInstance()
                    .getLocalizedString(R.string.nestOrdersExpired));
        }
        if (animals != null) {
            ssb.append(" ").append(DominantApplication.getInstance()
                    .getLocalizedString(R.string.nestAnimalsAttacking));
        }
        if (highFungusPollution()) {
            ssb.append(" ").append(DominantApplication.getInstance()
                    .getLocalizedString(R.string.nestFungusChamberPollutionHigh));
        }
        if (isStarving()) {
            ssb.append(" ").append(DominantApplication.getInstance()
                    .getLocalizedString(R.string.nestSettingsFoodStarveWarning));
        } else if (willStarve()) {
            ssb.append(" ").append(DominantApplication.getInstance()
                    .getLocalizedString(R.string.nestSettingsFoodWarning));
        }
        return ssb;
    }

    /**
     * Needs the willStarve condition, under 10 food, and food income below a tenth of all ants.
     * Example: 100 workers, 50 warriors, ratioFood 0.05, efficiency 1, factor 1 give 5 against 15,
     * so the income test is true.
     */
    public boolean isStarving() {
        return willStarve()
                && food < 10
                && workers*ratioFood*foodEfficiency*getFungusFoodFactor() < (workers+warriors)*0.1;
    }

    private boolean hasFungusPollution() {
        // The 0.01 threshold gates both fungus cleaning actions in getActions.
        return (!Double.isNaN(fungusPollution) && fungusPollution >= 0.01);
    }

    public boolean highFungusPollution() {
        // The 0.8 threshold drives the pollution warning and attention level 4.
        return !Double.isNaN(fungusPollution) && fungusPollution >= 0.8;
    }

    public boolean willStarve() {
        // Example: ratioWorker 0.7, ratioFood 0.1, efficiency 1 and factor 1 give 0.07, which is
        // below 0.1, so the colony will starve.
        return ratioWorker * ratioFood * foodEfficiency * getFungusFoodFactor() < 0.1;
    }

    /**
     * Checked in this order: controlled, then ruin, then owned species text with the owner name,
     * then generic species text. Species 4 has no owned text and falls through to the generic one,
     * and unknown species give an empty string.
     */
    public CharSequence getTitleDescription() {
        DominantApplication dominantApplication = DominantApplication.getInstance();
        if (isControlled()) {
            return dominantApplication.getLocalizedString(R.string.nestTitleDescControlled);
        } else if (isRuin()) {
            return dominantApplication.getLocalizedString(R.string.nestTitleDescRuin);
        } else {
            if (ownerName != null && owner > 0) {
                // Owned - localized if known species
                String result = null;
                // Species 0 returns the uninhabited text at once. Species outside 1 to 3 leave
                // result null and fall through to the generic switch.
                switch (species) {
                    case 0:
                        return dominantApplication.getLocalizedString(R.string.nestTitleDescUninhabited);
                    case 1:
                        result = dominantApplication.getLocalizedString(R.string.nestTitleDescSpecies1Owned, ownerName);
                        break;
                    case 2:
                        result = dominantApplication.getLocalizedString(R.string.nestTitleDescSpecies2Owned, ownerName);
                        break;
                    case 3:
                        result = dominantApplication.getLocalizedString(R.string.nestTitleDescSpecies3Owned, ownerName);
                        break;
                }
                if (result != null) {
                    return result;
                }
            }
            switch (species) {
                case 0:
                    return dominantApplication.getLocalizedString(R.string.nestTitleDescUninhabited);
                case 1:
                    return dominantApplication.getLocalizedString(R.string.nestTitleDescSpecies1);
                case 2:
                    return dominantApplication.getLocalizedString(R.string.nestTitleDescSpecies2);
                case 3:
                    return dominantApplication.getLocalizedString(R.string.nestTitleDescSpecies3);
                case 4:
                    return dominantApplication.getLocalizedString(R.string.nestTitleDescSpeciesSystem);
                default:
                    return "";
            }
        }
    }

    /**
     * The player distance is computed once and handed to the distance-based actions. The list goes
     * through Util.filterAvailableActionsOnWorld before it is returned. An unknown group value
     * gives the filtered empty list.
     */
    public ArrayList<Action> getActions(int types) {
        DominantApplication dominantApplication = DominantApplication.getInstance();
        float distance = Util.distance(dominantApplication.getPlayerPos(), pos);

        Data data = dominantApplication.getData();
        User user = (data != null) ? data.getUser() : null;
        ArrayList<Action> result = new ArrayList<>();
        Action action;
        switch (types) {
            case ACTIONS_DEFAULT:
                // A user without a species gets an empty list for this group, returned before the
                // world filter.
                if (!userHasSpecies())
                    return result;
                // For the user's own species: help expand, scent tracks, and gain control when the
                // colony is unowned.
                if (isSameSpecies()) {
                    // Expanding action
                    action = new HelpExpandAction(this, distance);
                    result.add(action);

                    // Proxy help action
                    action = new TriggerScentTracksAction(this, distance);
                    result.add(action);

                    // No owner
                    if (isNoOwner()) {
                        action = new GainControlAction(this, distance);
                        result.add(action);
                    }
                } else {
                    // Colony of another species
                    if (isPopulated()) {
                        // Attack
                        action = new DestroyAction(this, distance);
                        result.add(action);

                        // Drop
                        action = new DropAction(this, distance);
                        if (action.isActive())
                            result.add(action);

                        action = new ShowAttackDialogAction(id, distance);
                        result.add(action);
                    } else {
                        // No colony - it can be a ruin that can be rebuilt
                        if (isRuin()) {
                            action = new RebuildAction(this, distance);
                            result.add(action);

                            action = new WipeOutAction(this, distance);
                            result.add(action);

                            return result;
                        }

                        // An empty non-ruin site can be colonized or destroyed.
                        action = new ColonizeAction(this, distance);
                        result.add(action);

                        action = new DestroyAction(this, distance);
                        result.add(action);
                    }
                }

                // Apply item
                action = new ApplyItemAction(this, distance);
                if (action.isActive())
                    result.add(action);
                break;

            case ACTIONS_POPULATION:
                // Population actions only if own species and controlled
                if (isPopulated() && isSameSpecies()) {
                    action = new GiveFoodAction(this, distance);
                    result.add(action);

                    if (user != null && user.experienceLevel >= 10 && hasFungusInserted() && hasFungusPollution()) {
                        action = new CleanFungusUserAction(this, distance);
                        result.add(action);
                    }
                }
                // The fungus actions exclude each other: extract when fungus is inserted, insert
                // when only an empty chamber exists.
                if (isControlled()) {
                    action = new GetWarriorsAction(this, distance);
                    result.add(action);
                    if (user != null && user.experienceLevel >= 10) {
                        if (hasFungusInserted()) {
                            action = new ExtractFungusAction(this, distance);
                            result.add(action);
                        } else if (hasFungusChamber()) {
                            action = new InsertFungusAction(this, distance);
                            result.add(action);
                        }
                    }
                }
                break;

            case ACTIONS_LOCATION:
                // Use geo-position of colony
                action = new ShowOnMapAction(pos, id);
                result.add(action);
                if( Util.getBooleanSetting("navigate_to", true)) {
                    action = new NavigateToPosAction(pos);
                    result.add(action);
                }
                break;

            case ACTIONS_PROJECT:
                // Project actions need control. Food packages unlock at level 4, energy bars at 6,
                // and chamber building and ant cleaning at 10. Building needs no chamber yet, and
                // cleaning needs pollution of at least 0.01.
                if (isControlled()) {
                    action = new SwarmAction(this);
                    result.add(action);
                    if (user != null) {
                        if (user.experienceLevel >= 4) {
                            action = new BuildFoodPackageAction(this);
                            result.add(action);
                        }
                        if (user.experienceLevel >= 6) {
                            action = new BuildEnergyBarAction(this);
                            result.add(action);
                        }
                        if (user.experienceLevel >= 10 && !hasFungusChamber()) {
                            action = new BuildFungusChamberAction(this);
                            result.add(action);
                        }
                        if (user.experienceLevel >= 10 && hasFungusPollution()) {
                            action = new CleanFungusAntsAction(this);
                            result.add(action);
                        }
                    }
                }
                break;

            case ACTIONS_OWNER:
                // The two conditions exclude each other. A user dialog is offered for someone
                // else's populated colony, and release for a controlled one.
                if (isPopulated() && !isControlled()) {
                    action = new ShowUserDialogAction(owner, ownerName, species);
                    result.add(action);
                }
                if (isControlled()) {
                    action = new ReleaseControlAction(this);
                    result.add(action);
                }
                break;
        }

        return Util.filterAvailableActionsOnWorld(result);
    }

    /**
     * Empty when all three area codes are 0. Otherwise the names are joined from the smallest area
     * to the country.
     */
    public String getAreaString() {
        // Area string for listings etc
        return (country==0 && area1==0 && area2==0) ? "" : getArea2Name() + AREA_DIVIDER + getArea1Name() + AREA_DIVIDER + getCountryName();
    }

    /**
     * The name is looked up once per instance and reused, and a null result makes the next call
     * look it up again. Data must be loaded, since getData() is dereferenced without a check.
     */
    public String getCountryName() {
        if (countryName == null) {
            countryName = DominantApplication.getInstance().getData().getScoreAreaName(country, 0);
        }
        return countryName;
    }

    public String getArea1Name() {
        if (area1Name == null) {
            area1Name = DominantApplication.getInstance().getData().getScoreAreaName(area1, 1);
        }
        return area1Name;
    }

    public String getArea2Name() {
        if (area2Name == null) {
            area2Name = DominantApplication.getInstance().getData().getScoreAreaName(area2, 2);
        }
        return area2Name;
    }

    private String countryName;
    private String area1Name;
    private String area2Name;

    /**
     * Example: population 10000 gives radius 100, and 0 gives 0.
     */
    public double getMapRadius() {
        // Radius grows with the square root of the population
        return Math.sqrt(population);
    }

    /**
     * The most urgent condition wins, e.g. animals attacking with expired orders gives 5, not 1.
     */
    public int getAttentionLevel() {
        if (animals != null)
            return 5;
        else if (highFungusPollution())
            return 4;
        else if (isStarving())
            return 3;
        else if (willStarve())
            return 2;
        else if (isOrdersExpired())
            return 1;
        else
            return 0;
    }

    public boolean isAnimalsAttacking() {
        return animals != null;
    }

    /**
     * Any positive action code means busy.
     */
    public boolean isBusy() {
        return action > 0;
    }

    /**
     * An exact code match, so isBusy(0) is true for an idle colony.
     */
    public boolean isBusy(int type) {
        return action == type;
    }
}
