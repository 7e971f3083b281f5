/*
 * Defines the action for dropping something, either an item at an optional position or an animal
 * into a colony. The constructors set different targets and radius requirements. getSelectedItem
 * resolves the item id through the application data, and the three amount overrides build on it to
 * ask for, cap and prefill a quantity. getPossibleTypes offers a different type list depending on
 * whether a colony is set.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.Item;

public class DropAction extends Action {
    public DropAction(Item item, LatLng pos, float distance) {
        super(3, distance);
        // A null item is stored as id 0, so getSelectedItem later returns null and no amount is
        // requested.
        this.item = (item != null) ? item.id : 0;
        this.pos = pos;
        // Without a position, no outer-radius requirement is added.
        if (pos != null)
            requireOuterRadius();
        title = R.string.actionDrop;
        description = R.string.actionDescDrop;
        image = R.drawable.action_drop;
    }

    public DropAction(Colony colony, float distance) {
        super(3, distance);
        this.colony = colony.id;
        requireInnerRadius();
        title = R.string.actionDropAnimal;
        description = R.string.actionDescDropAnimal;
        image = R.drawable.action_drop;
        final Data data = DominantApplication.getInstance().getData();
        // When no data is loaded, or the inventory lookup for type 3 returns 0, the action carries
        // the no-animal message.
        if (data == null || data.getFirstInInventory(3) == 0)
            inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string.actionDropAnimalNoAnimal);
    }

    public int[] getPossibleTypes() {
        // A positive colony id selects the 5-entry list; otherwise the 11-entry list is returned.
        // Each call builds a new array.
        if (colony > 0) {
            return new int[]{3, 4, 5, 6, 7};
        } else {
            return new int[]{1, 2, 8, 12, 3, 4, 5, 6, 7, 14, 15};
        }
    }


    @Override
    public boolean needToSetAmount() {
        // An amount that is already positive means no prompt. Otherwise the prompt appears only
        // for a countable item with more than one unit: 5 units gives true, 1 unit gives false.
        if (amount > 0) return false;
        final Item item = getSelectedItem();
        if (item == null) return false;
        return item.isCountable() && item.getAmount() > 1;
    }

    @Override
    public int maxAmountToSet() {
        final Item item = getSelectedItem();
        if (item == null) return 0;
        else
            return item.getAmount();
    }

    @Override
    public int initialAmountToSet() {
        final Item item = getSelectedItem();
        if (item == null) return 0;
        else
            return item.getAmount();
    }

    /**
     * Returns null for an id of 0 or below, or when no data is loaded. Package-private so that
     * only this package uses it.
     */
    Item getSelectedItem() {
        if (item <= 0) return null;
        final Data data = DominantApplication.getInstance().getData();
        if (data == null) return null;
        return data.getItem(item);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected DropAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DropAction> CREATOR = new Parcelable.Creator<DropAction>() {
        public DropAction createFromParcel(Parcel source) {
            return new DropAction(source);
        }

        public DropAction[] newArray(int size) {
            return new DropAction[size];
        }
    };
}
