/*
 * Represents a game item parsed from server JSON or restored from a Parcel. An item can lie on the
 * map (it has a position) or sit in a player's inventory (it has an owner). getActions uses the
 * type, species, owner and the player's own species to choose which actions to offer. Other
 * methods produce the map image, the icons and the localized texts. Map images are cached in
 * static arrays shared by all items and built on first use, and capacities come from the current
 * user's level in the shared Data.
 */
package eu.obdalia.antdomination.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.DestroyAction;
import eu.obdalia.antdomination.actions.DropAction;
import eu.obdalia.antdomination.actions.EatAction;
import eu.obdalia.antdomination.actions.PickUpAction;
import eu.obdalia.antdomination.actions.ScareAwayAction;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent an Item.
 */
public class Item implements Parcelable {
    public long id;
    private Date created;
    /**
     * The item is on the map exactly when pos is set.
     */
    private LatLng pos; // null if not on map
    /**
     * A value above zero means the item is in that player's inventory.
     */
    private long owner; // only defined if in inventory
    int type;
    int species;
    /**
     * Defaults to 1 when the JSON has no "a" key.
     */
    int amount;


    /**
     * Items are identified by id alone, so the same item with a different amount or position still
     * compares equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Item) return ((Item) obj).id == id;
        else return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, to match equals.
        return Long.valueOf(id).hashCode();
    }

    /**
     * Missing keys fall back to defaults. When "lat" is present, "lng" is required. The creation
     * time "c" is in seconds and is multiplied by 1000 to get milliseconds.
     */
    public Item(JSONObject json) throws JSONException {
        id = json.optLong("i", 0);
        if (json.has("lat")) {
            pos = new LatLng(json.getDouble("lat"), json.getDouble("lng"));
        }
        owner = json.optLong("o", 0);
        type = json.optInt("t", 0);
        species = json.optInt("s", 0);
        amount = json.optInt("a", 1);
        if (json.has("c")) created = new Date(1000 * json.optLong("c", 0));
    }

    /**
     * True for types beyond the known name table.
     */
    boolean isFutureUnknownItem() {
        return type >= Constants.ITEM_NAME.length;
    }

    /**
     * Items with type 0 or below, or amount 0 or below, are to be removed.
     */
    boolean isToBeRemoved() {
        if (type <= 0) return true;
        return amount <= 0;
    }


    public int getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public int getSpecies() {
        return species;
    }

    boolean isInInventory() {
        return owner > 0;
    }

    boolean isOnMap() {
        return pos != null;
    }

    /**
     * Builds the action list from where the item is. Inventory items can be eaten (type 12) or
     * dropped. Map items can be picked up or destroyed. ScareAway is added for type 4 in either
     * place. The list is passed through Util.filterAvailableActionsOnWorld before it is returned.
     */
    public ArrayList<Action> getActions() {
        DominantApplication app = DominantApplication.getInstance();
        float distance = Util.distance(app.getPlayerPos(), pos);

        Data data = app.getData();
        // Stays 0 when there is no user, so Destroy below is never offered, and own-species pickup
        // only matches species 0.
        int ant = 0;
        if (data != null && data.getUser() != null) {
            ant = data.getUser().species;
        }

        ArrayList<Action> actions = new ArrayList<>();

        if (isInInventory()) {
            if (type == 12) {
                actions.add(new EatAction(this));
            }
            // Types 13 and 16 cannot be dropped.
            if (type != 13 && type != 16) {
                actions.add(new DropAction(this, null, distance));
            }
        } else {
            // && binds tighter than ||, so types 2 and 8 can only be picked up when they match the
            // player's species.
            if (type == 1 ||
                    type == 9 ||
                    type == 10 ||
                    type == 11 ||
                    type == 14 ||
                    type == 15 ||
                    type == 2 && species == ant ||
                    type == 8 && species == ant ||
                    type == 12 ||
                    type == 3 ||
                    type == 7 ||
                    type == 6)
                actions.add(new PickUpAction(this, distance));

            // Example: a player of species 2 next to a type-2 item of species 1 gets Destroy but
            // not PickUp.
            if ((ant > 0 && species != ant && (type == 2 || type == 8))
                    || (type == 7 || type == 6))
                actions.add(new DestroyAction(this, distance));
        }

        if (type == 4) {
            actions.add(new ScareAwayAction(this, distance));
        }

        actions = Util.filterAvailableActionsOnWorld(actions);

        return actions;
    }

    /**
     * Types 3, 4, 5, 6 and 7 are single items. Their descriptions show a death date, and every
     * other type counts as countable.
     */
    private boolean isSingle() {
        return type == 3 ||
                type == 7 ||
                type == 6 ||
                type == 4 ||
                type == 5;
    }

    public boolean isCountable() {
        return !isSingle();
    }

    public LatLng getPos() {
        return pos;
    }

    private static BitmapDescriptor[] mapImage;
    private static BitmapDescriptor[] swarmMapImage;

    /**
     * Both caches are static and shared by all items. The type indexes mapImage, except type 2,
     * which uses swarmMapImage indexed by species. The type and species must fall within those
     * arrays.
     */
    public BitmapDescriptor getMapImage() {
        if (mapImage == null) {
            mapImage = new BitmapDescriptor[Constants.ITEM_MAP_IMAGE.length];
            for (int i = 0; i < Constants.ITEM_MAP_IMAGE.length; i++)
                mapImage[i] = BitmapDescriptorFactory.fromResource(Constants.ITEM_MAP_IMAGE[i]);
        }
        if (type != 2) return mapImage[type];

        if (swarmMapImage == null) {
            swarmMapImage = new BitmapDescriptor[Constants.ITEM_MAP_IMAGE_SWARM.length];
            for (int i = 0; i < Constants.ITEM_MAP_IMAGE_SWARM.length; i++)
                swarmMapImage[i] = BitmapDescriptorFactory.fromResource(Constants.ITEM_MAP_IMAGE_SWARM[i]);
        }
        return swarmMapImage[species];
    }

    /**
     * Types past the image table fall back to R.drawable.none.
     */
    public static int getImage(int type) {
        if (type < Constants.ITEM_IMAGE.length) return Constants.ITEM_IMAGE[type];
        return R.drawable.none;
    }

    public int getImage() {
        return getImage(type);
    }

    public static int getName(int type) {
        return Constants.ITEM_NAME[type];
    }

    /**
     * Gives the amount and then the localized name, for example "3 " plus the name. Unknown types
     * use R.string.unknown.
     */
    public CharSequence getTitle() {
        int stringId = type < Constants.ITEM_NAME.length ? Constants.ITEM_NAME[type] : R.string.unknown;
        return amount + " " + DominantApplication.getInstance().getLocalizedString(stringId);
    }

    /**
     * Countable items fill in only the capacity. Single items also pass the death date twice, once
     * for each of two format placeholders, and pass null when the creation time is unknown.
     */
    public CharSequence getDescription() {
        DominantApplication app = DominantApplication.getInstance();
        int stringId = type < Constants.ITEM_DESC.length ? Constants.ITEM_DESC[type] : R.string.unknown;
        if (!isSingle())
            return app.getLocalizedString(stringId, getCapacity(type));

        // single items die one week after creation
        Date deathDate = null;
        // deathDate stays null when the creation time is unknown.
        if (created != null) deathDate = new Date(created.getTime() + DateUtils.WEEK_IN_MILLIS);
        return app.getLocalizedString(stringId, getCapacity(type),
                deathDate, deathDate);
    }

    /**
     * Gives the same amount-plus-name text as getTitle.
     */
    public CharSequence getListTitle() {
        return amount + " " + DominantApplication.getInstance().getLocalizedString(Constants.ITEM_NAME[type]);
    }

    /**
     * Countable items get an empty string. Single items show a death date one week after creation.
     */
    public CharSequence getListDescription() {
        if (!isSingle()) return "";
        Date deathDate = new Date(created.getTime() + DateUtils.WEEK_IN_MILLIS);
        return DominantApplication.getInstance().getLocalizedString(R.string.item_desc_die, deathDate, deathDate);
    }

    /**
     * The level is the user's experience level plus the inventory count of type 13. At level 14,
     * type 1 gives 1400, type 12 gives 28, and type 15 gives (14+2-10)/2 = 3 by integer division.
     * Below level 10, type 15 gives 0. Other types are unlimited.
     */
    public static float getCapacity(int type) {
        DominantApplication app = DominantApplication.getInstance();
        try {
            Data data = app.getData();
            int level = data.user.experienceLevel + data.getInventoryCount(13);

            switch (type) {
                case 2:
                case 3:
                case 14:
                    return level;
                case 1:
                    return 100 * level;
                case 12:
                    return 2 * level;
                case 15:
                    return level < 10 ? 0 : (level + 2 - 10) / 2;
                default:
                    return Float.POSITIVE_INFINITY;
            }
        } catch (NullPointerException exception) {
            return Float.POSITIVE_INFINITY;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in Item(Parcel). A missing creation time is
     * written as -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(this.pos, flags);
        dest.writeInt(this.type);
        dest.writeInt(this.species);
        dest.writeInt(this.amount);
        dest.writeLong(this.owner);
        dest.writeLong(this.created != null ? this.created.getTime() : -1);
    }

    protected Item(Parcel in) {
        this.id = in.readLong();
        this.pos = in.readParcelable(LatLng.class.getClassLoader());
        this.type = in.readInt();
        this.species = in.readInt();
        this.amount = in.readInt();
        this.owner = in.readLong();
        long createdTime = in.readLong();
        this.created = createdTime == -1 ? null : new Date(createdTime);
    }

    /**
     * Lets Android rebuild Items from a Parcel through the protected constructor.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
