/*
 * Creates the action that loads a user by id, with no distance and no image set. Two instances
 * match only when their user ids are equal. The id is carried across parcels by the base class.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;

public class LoadUserAction extends Action {

    public LoadUserAction(long userId) {
        super(31, 0);
        user = userId;
        title = R.string.actionLoadUser;
        description = R.string.actionDescLoadUser;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // User ids 42 and 42 match, while 42 and 43 stay separate; other types use the base check.
        return (action instanceof LoadUserAction && action.user == user)
                || super.isTheSameAction(action);
    }

    public static final Parcelable.Creator<LoadUserAction> CREATOR
            = new Parcelable.Creator<LoadUserAction>() {
        public LoadUserAction createFromParcel(Parcel in) {
            return new LoadUserAction(in);
        }

        public LoadUserAction[] newArray(int size) {
            return new LoadUserAction[size];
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

    protected LoadUserAction(Parcel in) {
        super(in);
    }
}
