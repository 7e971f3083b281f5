/*
 * Creates the action that rebuilds a colony at a given distance, requiring the inner radius rather
 * than the outer one. Instances match only when they target the same colony id. writeToParcel adds
 * nothing beyond the base class.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;

public class RebuildAction extends Action {

    public RebuildAction(Colony colony, float distance) {
        super(39, distance);
        // Only the colony id is kept; a null colony throws here.
        this.colony = colony.id;
        requireInnerRadius();
        title = R.string.actionRebuild;
        description = R.string.actionDescRebuild;
        image = R.drawable.action_build_nest;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // Colony ids decide sameness, so rebuilds of two different colonies stay separate.
        return (action instanceof RebuildAction && action.colony == colony)
                || super.isTheSameAction(action);
    }

    public static final Parcelable.Creator<RebuildAction> CREATOR
            = new Parcelable.Creator<RebuildAction>() {
        public RebuildAction createFromParcel(Parcel in) {
            return new RebuildAction(in);
        }

        public RebuildAction[] newArray(int size) {
            return new RebuildAction[size];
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

    protected RebuildAction(Parcel in) {
        super(in);
    }
}
