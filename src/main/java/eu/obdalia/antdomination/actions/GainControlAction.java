/*
 * Defines an action that gains control of a colony. The constructor stores the colony id, adds the
 * inner-radius requirement and sets fixed resources. Equality groups actions by colony, and
 * parceling adds nothing to the base layout.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;

public class GainControlAction extends Action {
    public GainControlAction(Colony colony, float distance) {
        super(8, distance);
        this.colony = colony.id;
        // The inner radius is used here, while most colony actions in this package use the outer
        // one.
        requireInnerRadius();
        title = R.string.actionGainControl;
        description = R.string.actionDescGainControl;
        image = R.drawable.action_gain_control;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // Two gain-control actions on the same colony id are duplicates. Otherwise the base
        // comparison decides.
        return (action instanceof GainControlAction && action.colony == colony)
                || super.isTheSameAction(action);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected GainControlAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GainControlAction> CREATOR = new Parcelable.Creator<GainControlAction>() {
        public GainControlAction createFromParcel(Parcel source) {
            return new GainControlAction(source);
        }

        public GainControlAction[] newArray(int size) {
            return new GainControlAction[size];
        }
    };
}
