/*
 * Defines an action that takes warriors from a colony. The constructor marks the action inactive
 * when fewer than one warrior is available. The amount overrides make the user pick a count,
 * capped at the whole number of warriors the colony currently holds. Parceling uses the base
 * layout.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;

public class GetWarriorsAction extends Action {
    public GetWarriorsAction(Colony colony, float distance) {
        super(11, distance);
        this.colony = colony.id;
        requireOuterRadius();
        // The check uses a fractional count, so 0.7 warriors sets the no-warriors message and 1.0
        // does not.
        if (colony.warriors < 1)
            inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string.actionGetWarriorsNoAvailable);
        title = R.string.actionGetWarriors;
        description = R.string.actionDescGetWarriors;
        image = R.drawable.action_get_warriors;
    }

    @Override
    public boolean needToSetAmount() {
        // Keeps asking for a count until at least 1 is set.
        return amount < 1;
    }

    @Override
    public int maxAmountToSet() {
        // Looks the colony up again by id in the application data instead of using the constructor
        // argument.
        Colony col = DominantApplication.getInstance().getData().getColony(colony);
        // Rounds down, so 3.9 warriors allows at most 3.
        return (int) Math.floor(col.warriors);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected GetWarriorsAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GetWarriorsAction> CREATOR = new Parcelable.Creator<GetWarriorsAction>() {
        public GetWarriorsAction createFromParcel(Parcel source) {
            return new GetWarriorsAction(source);
        }

        public GetWarriorsAction[] newArray(int size) {
            return new GetWarriorsAction[size];
        }
    };
}
