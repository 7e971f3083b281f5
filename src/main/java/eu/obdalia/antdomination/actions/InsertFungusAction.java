/*
 * Defines an action that puts fungus from the inventory into a colony. The constructor adds the
 * outer-radius requirement and then looks up the first inventory entry of type 15. When it finds
 * none, it sets the inactive message and leaves the item unset. Equality groups actions by colony,
 * and parceling uses only the base layout.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.Data;

public class InsertFungusAction extends Action {
    public InsertFungusAction(Colony colony, float distance) {
        super(75, distance);
        this.colony = colony.id;
        requireOuterRadius();
        final Data data = DominantApplication.getInstance().getData();
        // Missing data is treated the same as an empty lookup, giving id 0.
        long id = (data != null) ? data.getFirstInInventory(15) : 0;
        // The item field is set only when a fungus was found, so an inactive action keeps the base
        // item value.
        if (id == 0)
            inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string.actionInsertFungusNoFungus);
        else
            item = id;
        title = R.string.actionInsertFungus;
        description = R.string.actionDescInsertFungus;
        image = R.drawable.item_fungus;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // Two insert actions on the same colony are the same, even if they carry different fungus
        // item ids.
        return (action instanceof InsertFungusAction && action.colony == colony)
                || super.isTheSameAction(action);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected InsertFungusAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<InsertFungusAction> CREATOR = new Parcelable.Creator<InsertFungusAction>() {
        public InsertFungusAction createFromParcel(Parcel source) {
            return new InsertFungusAction(source);
        }

        public InsertFungusAction[] newArray(int size) {
            return new InsertFungusAction[size];
        }
    };
}
