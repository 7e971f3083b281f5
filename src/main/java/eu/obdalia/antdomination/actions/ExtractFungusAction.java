/*
 * Defines an action that extracts fungus from a colony. The constructor stores the colony id, adds
 * the outer-radius requirement, and marks the action inactive when the colony's fungus is too
 * small. It also sets confirmed to false explicitly. Two such actions on the same colony count as
 * the same, and parceling uses only the base layout.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;

public class ExtractFungusAction extends Action {
    public ExtractFungusAction(Colony colony, float distance) {
        super(71, distance);
        this.colony = colony.id;
        requireOuterRadius();
        // The threshold is 0.6, so a fungusSize of 0.5 sets the too-small message and 0.6 does
        // not.
        if (colony.fungusSize < 0.6)
            inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string.actionExtractFungusToSmall);
        confirmed = false;
        title = R.string.actionExtractFungus;
        description = R.string.actionDescExtractFungus;
        image = R.drawable.item_fungus;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // Any two extract actions with equal colony ids match. The base comparison is the
        // fallback.
        return (action instanceof ExtractFungusAction && action.colony == colony)
                || super.isTheSameAction(action);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ExtractFungusAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ExtractFungusAction> CREATOR = new Parcelable.Creator<ExtractFungusAction>() {
        public ExtractFungusAction createFromParcel(Parcel source) {
            return new ExtractFungusAction(source);
        }

        public ExtractFungusAction[] newArray(int size) {
            return new ExtractFungusAction[size];
        }
    };
}
