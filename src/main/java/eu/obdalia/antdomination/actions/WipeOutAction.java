/*
 * Builds action 46 targeting one colony at a given distance, requiring the inner radius. Any
 * wipe-out on the same colony id counts as the same action. Parceling defers entirely to Action.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;

public class WipeOutAction extends Action {

    public WipeOutAction(Colony colony, float distance) {
        super(46, distance);
        title = R.string.actionWipeOut;
        description = R.string.actionDescWipeOut;
        image = R.drawable.action_destroy;
        // colony must be non-null; only its id is stored.
        this.colony = colony.id;
        requireInnerRadius();
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // Any wipe-out on the same colony id matches, regardless of distance.
        return (action instanceof WipeOutAction && action.colony == colony) ||
                super.isTheSameAction(action);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Unlike the protected Parcel constructors of the other actions, this one is private, so only
     * CREATOR can rebuild the object and subclasses cannot call it.
     */
    private WipeOutAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<WipeOutAction> CREATOR = new Parcelable.Creator<WipeOutAction>() {
        public WipeOutAction createFromParcel(Parcel in) {
            return new WipeOutAction(in);
        }

        public WipeOutAction[] newArray(int size) {
            return new WipeOutAction[size];
        }
    };

}
