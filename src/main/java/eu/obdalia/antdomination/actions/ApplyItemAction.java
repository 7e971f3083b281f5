/*
 * Action with command 45 that applies an inventory item to one colony. The constructor records the
 * colony, requires the inner radius, then looks for any item type that getPossibleTypes() allows.
 * If the inventory holds none, the action becomes inactive, and this message replaces any radius
 * message.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.Data;

public class ApplyItemAction extends Action {

    public ApplyItemAction( Colony colony, float distance ) {
        super( 45, distance );
        // Must come before getPossibleTypes(), which looks the colony up through this id.
        this.colony = colony.id;
        requireInnerRadius();

        // Only possible when we have any available items to apply.
        Data data = DominantApplication.getInstance().getData();
        int[] itemTypes = getPossibleTypes();
        boolean hasSome = false;
        for (int itemType : itemTypes) {
            if (data.getFirstInInventory( itemType ) != 0) {
                hasSome = true;
                break;
            }
        }
        if ( !hasSome ) {
            inactiveMessage = DominantApplication.getInstance().getLocalizedString( R.string.actionApplyItemNothingToApply );
        }

        title = R.string.actionApplyItem;
        description = R.string.actionDescApplyItem;
        image = R.drawable.action_apply;
    }

    public int[] getPossibleTypes() {
        Colony colony = getColony();
        if ( colony == null ) {
            return new int[] {};
        }
        // Same-species colonies accept types 9, 10 and 11, other colonies only 14. An unresolved
        // colony allows none, which leaves the action inactive.
        if ( colony.isSameSpecies() ) {
            return new int[] { 9, 10, 11 };
        } else {
            return new int[] { 14 };
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Rebuilds the action through the Parcel constructor, since this class adds no fields of its
     * own.
     */
    public static final Parcelable.Creator<ApplyItemAction> CREATOR = new Parcelable.Creator<ApplyItemAction>() {
        @Override
        public ApplyItemAction createFromParcel(Parcel in) {
            return new ApplyItemAction(in);
        }

        @Override
        public ApplyItemAction[] newArray(int size) {
            return new ApplyItemAction[size];
        }
    };

    protected ApplyItemAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
