/*
 * Creates the action that loads the history of one colony, given by id, with no distance. Two such
 * actions count as the same only when they name the same colony, so history loads for different
 * colonies stay separate. When parcelled, all state goes through the base class.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;

public class LoadColonyHistoryAction extends Action {

    public LoadColonyHistoryAction(long colonyId) {
        super(62, 0);
        colony = colonyId;
        title = R.string.actionLoadColonyHistory;
        description = R.string.actionDescLoadColonyHistory;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // Compares colony ids, so loads for colonies 5 and 6 are distinct while two for colony 5
        // match; other cases use the base comparison.
        return (action instanceof LoadColonyHistoryAction && action.colony == colony)
                || super.isTheSameAction(action);
    }

    public static final Parcelable.Creator<LoadColonyHistoryAction> CREATOR
            = new Parcelable.Creator<LoadColonyHistoryAction>() {
        public LoadColonyHistoryAction createFromParcel(Parcel in) {
            return new LoadColonyHistoryAction(in);
        }

        public LoadColonyHistoryAction[] newArray(int size) {
            return new LoadColonyHistoryAction[size];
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

    protected LoadColonyHistoryAction(Parcel in) {
        super(in);
    }
}
