/*
 * Creates the action that picks up an item, storing the item id and distance and requiring the
 * outer radius. Each amount query resolves the id to a live Item through the application's Data.
 * The answers therefore follow the current stack size, not a value taken at construction.
 * needToSetAmount, maxAmountToSet and initialAmountToSet all go through getSelectedItem and return
 * false or 0 when the item cannot be found.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.Item;

public class PickUpAction extends Action {

    public PickUpAction(Item itm, float distance) {
        super(2, distance);
        item = itm.id;
        title = R.string.actionPickUp;
        description = R.string.actionDescPickUp;
        image = R.drawable.action_pick_up;
        requireOuterRadius();
    }

    @Override
    public boolean needToSetAmount() {
        // An amount already chosen means there is no need to ask again.
        if (amount > 0) {
            return false;
        }
        Item itm = getSelectedItem();
        if (itm == null) {
            return false;
        }
        // Only countable stacks above one ask for an amount: a countable stack of 5 gives true,
        // while a single or uncountable item gives false.
        return itm.isCountable() && itm.getAmount() > 1;
    }

    @Override
    public int maxAmountToSet() {
        Item itm = getSelectedItem();
        if (itm == null) {
            return 0;
        }
        // The upper bound is the whole stack, or 0 when the item is missing.
        return itm.getAmount();
    }

    @Override
    public int initialAmountToSet() {
        Item itm = getSelectedItem();
        if (itm == null) {
            return 0;
        }
        // Starts at the full stack, so a stack of 5 proposes 5.
        return itm.getAmount();
    }

    Item getSelectedItem() {
        // Ids of zero or below mean no item, so no lookup is tried.
        if (item <= 0) {
            return null;
        }
        Data data = DominantApplication.getInstance().getData();
        // Without loaded data the id cannot be resolved, and callers see null.
        if (data == null) {
            return null;
        }
        return data.getItem(item);
    }

    public static final Parcelable.Creator<PickUpAction> CREATOR
            = new Parcelable.Creator<PickUpAction>() {
        public PickUpAction createFromParcel(Parcel in) {
            return new PickUpAction(in);
        }

        public PickUpAction[] newArray(int size) {
            return new PickUpAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    protected PickUpAction(Parcel in) {
        super(in);
    }
}
