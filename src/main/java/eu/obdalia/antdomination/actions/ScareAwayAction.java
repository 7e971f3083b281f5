/*
 * Creates the action that scares away an item at a given distance, storing its id and requiring
 * the outer radius, as PickUpAction does. It adds no sameness or amount rules, so those follow the
 * base class. Parcelling relies on base fields only.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Item;

public class ScareAwayAction extends Action {

    public ScareAwayAction(Item itm, float distance) {
        super(15, distance);
        // A null item throws here, since its id is read directly.
        item = itm.id;
        title = R.string.actionScareAway;
        description = R.string.actionDescScareAway;
        image = R.drawable.action_scare_off;
        requireOuterRadius();
    }

    public static final Parcelable.Creator<ScareAwayAction> CREATOR
            = new Parcelable.Creator<ScareAwayAction>() {
        public ScareAwayAction createFromParcel(Parcel in) {
            return new ScareAwayAction(in);
        }

        public ScareAwayAction[] newArray(int size) {
            return new ScareAwayAction[size];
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

    protected ScareAwayAction(Parcel in) {
        super(in);
    }
}
