/*
 * Creates the action that loads domination data, with no arguments and the app logo as its image.
 * It carries no target, so every instance counts as the same action as any other. Parcelling
 * relies wholly on the base class fields.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;

public class LoadDominationDataAction extends Action {

    public LoadDominationDataAction() {
        super(42, 0);
        title = R.string.actionLoadDominationData;
        description = R.string.actionDescLoadDominationData;
        image = R.drawable.logo;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // Type alone decides sameness, since there is no id to compare; other action types fall
        // back to the base rule.
        return (action instanceof LoadDominationDataAction) || super.isTheSameAction(action);
    }

    public static final Parcelable.Creator<LoadDominationDataAction> CREATOR
            = new Parcelable.Creator<LoadDominationDataAction>() {
        public LoadDominationDataAction createFromParcel(Parcel in) {
            return new LoadDominationDataAction(in);
        }

        public LoadDominationDataAction[] newArray(int size) {
            return new LoadDominationDataAction[size];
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

    protected LoadDominationDataAction(Parcel in) {
        super(in);
    }
}
