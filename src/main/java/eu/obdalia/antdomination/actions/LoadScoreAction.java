/*
 * Creates the action that loads scores, taking no parameters and reusing the events menu image. No
 * target fields are set, so any two instances match by type alone. writeToParcel and the Parcel
 * constructor defer to the base class for all stored state.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;

public class LoadScoreAction extends Action {

    public LoadScoreAction() {
        super(17, 0);
        title = R.string.actionLoadScore;
        description = R.string.actionDescLoadScore;
        image = R.drawable.menu_events;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // Matches on type alone; other types defer to the base comparison.
        return (action instanceof LoadScoreAction) || super.isTheSameAction(action);
    }

    public static final Parcelable.Creator<LoadScoreAction> CREATOR
            = new Parcelable.Creator<LoadScoreAction>() {
        public LoadScoreAction createFromParcel(Parcel in) {
            return new LoadScoreAction(in);
        }

        public LoadScoreAction[] newArray(int size) {
            return new LoadScoreAction[size];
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

    protected LoadScoreAction(Parcel in) {
        super(in);
    }
}
