/*
 * Creates the action that opens the attack dialog for a colony at a given distance, requiring the
 * inner radius. During construction it asks the application's Data for the first inventory entry
 * matching a fixed argument and stores that id as the item. When Data is absent or no entry is
 * found, it sets an inactive message instead. The lookup happens once, so later inventory changes
 * do not update the action.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Data;

public class ShowAttackDialogAction extends Action {

    public ShowAttackDialogAction(long colonyId, float distance) {
        super(1009, distance);
        colony = colonyId;
        requireInnerRadius();
        Data data = DominantApplication.getInstance().getData();
        if (data != null) {
            long id = data.getFirstInInventory(8);
            if (id > 0) {
                // Only a positive id counts as found.
                item = id;
            } else {
                // The empty-inventory path and the missing-data path both leave item unset and use
                // the same warning string.
                inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string
                        .actionAttackNeedWarriors);
            }
        } else {
            inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string
                    .actionAttackNeedWarriors);
        }
        title = R.string.actionAttack;
        description = R.string.actionDescAttack;
        image = R.drawable.action_attack;
    }

    public static final Parcelable.Creator<ShowAttackDialogAction> CREATOR
            = new Parcelable.Creator<ShowAttackDialogAction>() {
        public ShowAttackDialogAction createFromParcel(Parcel in) {
            return new ShowAttackDialogAction(in);
        }

        public ShowAttackDialogAction[] newArray(int size) {
            return new ShowAttackDialogAction[size];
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

    protected ShowAttackDialogAction(Parcel in) {
        super(in);
    }
}
