/*
 * Defines a parameterless action that frees a swarm, using type 63 with zero distance and fixed
 * resources. Its equality treats every instance as the same action, and parceling uses only the
 * base layout.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;

public class FreeSwarmAction extends Action {
    public FreeSwarmAction() {
        super(63, 0);
        title = R.string.actionFreeSwarm;
        description = R.string.actionDescFreeSwarm;
        image = R.drawable.item_swarmingcolony;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // True for any other FreeSwarmAction, whatever its fields. The base comparison is never
        // consulted, so only one such action counts as distinct.
        return action instanceof FreeSwarmAction;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected FreeSwarmAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FreeSwarmAction> CREATOR = new Parcelable.Creator<FreeSwarmAction>() {
        public FreeSwarmAction createFromParcel(Parcel source) {
            return new FreeSwarmAction(source);
        }

        public FreeSwarmAction[] newArray(int size) {
            return new FreeSwarmAction[size];
        }
    };
}
