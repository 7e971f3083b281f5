/*
 * Creates the action that releases control of a colony, storing its id and marking the action
 * unconfirmed. Unlike RebuildAction, sameness ignores the colony id, so any two release actions
 * match. Parcelling adds nothing beyond the base fields.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;

public class ReleaseControlAction extends Action {

    public ReleaseControlAction(Colony c) {
        super(9, 0);
        colony = c.id;
        title = R.string.actionReleaseControl;
        description = R.string.actionDescReleaseControl;
        image = R.drawable.action_release_control;
        // Runs after the base constructor, so the action starts unconfirmed whatever value the
        // base class left here.
        confirmed = false;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // Type alone decides, so releasing colony 1 and releasing colony 2 count as the same
        // action.
        return (action instanceof ReleaseControlAction) || super.isTheSameAction(action);
    }

    public static final Parcelable.Creator<ReleaseControlAction> CREATOR
            = new Parcelable.Creator<ReleaseControlAction>() {
        public ReleaseControlAction createFromParcel(Parcel in) {
            return new ReleaseControlAction(in);
        }

        public ReleaseControlAction[] newArray(int size) {
            return new ReleaseControlAction[size];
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

    protected ReleaseControlAction(Parcel in) {
        super(in);
    }
}
