/*
 * Creates the action that opens the dialog for one colony, given only its id. It has no sameness
 * override and no extra parcel fields, so matching follows the base rule. The colony id is written
 * and read back by the base class, through CREATOR and the protected Parcel constructor.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;

public class ShowColonyDialogAction extends Action {

    /**
     * Passes distance 0 and requires neither radius, so only the colony id is carried.
     */
    public ShowColonyDialogAction(long colonyId) {
        super(1002, 0);
        colony = colonyId;
        title = R.string.actionShowColony;
        description = R.string.actionDescShowColony;
        image = R.drawable.menu_colonies;
    }

    public static final Parcelable.Creator<ShowColonyDialogAction> CREATOR
            = new Parcelable.Creator<ShowColonyDialogAction>() {
        public ShowColonyDialogAction createFromParcel(Parcel in) {
            return new ShowColonyDialogAction(in);
        }

        public ShowColonyDialogAction[] newArray(int size) {
            return new ShowColonyDialogAction[size];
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

    protected ShowColonyDialogAction(Parcel in) {
        super(in);
    }
}
