/*
 * Defines an action that feeds a colony from the player's inventory. The constructor stores the
 * colony id and adds the outer-radius requirement. It then runs two checks in order, a full store
 * and no food in the inventory, each of which can set an inactive message. No food item id is
 * stored. Parceling uses the base layout.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.Data;

public class GiveFoodAction extends Action {
    public GiveFoodAction(Colony colony, float distance) {
        super(6, distance);
        this.colony = colony.id;
        requireOuterRadius();
        // The colony counts as full within one unit of capacity: with capacity 10, food 9.5 is
        // full and 9.0 is not.
        if (colony.food > colony.capacity - 1)
            inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string.actionGiveFoodAlreadyFull);
        final Data data = DominantApplication.getInstance().getData();
        // Runs after the capacity check, so when both apply, the no-food message wins. Missing
        // data counts as no food.
        if ((data != null ? data.getFirstInInventory(1) : 0) == 0)
            inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string.actionGiveFoodNoFood);
        title = R.string.actionGiveFood;
        description = R.string.actionDescGiveFood;
        image = R.drawable.action_give_food;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected GiveFoodAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GiveFoodAction> CREATOR = new Parcelable.Creator<GiveFoodAction>() {
        public GiveFoodAction createFromParcel(Parcel source) {
            return new GiveFoodAction(source);
        }

        public GiveFoodAction[] newArray(int size) {
            return new GiveFoodAction[size];
        }
    };
}
