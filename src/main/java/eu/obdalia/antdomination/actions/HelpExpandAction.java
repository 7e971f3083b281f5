/*
 * Defines an action that helps a colony expand. It needs both the outer radius and an interaction,
 * keeps fixed resources, and treats actions on the same colony as duplicates. Parceling adds
 * nothing to the base layout.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;

public class HelpExpandAction extends Action {
    public HelpExpandAction(Colony colony, float distance) {
        super(13, distance);
        this.colony = colony.id;
        // Both requirements are added, so the action is subject to each one.
        requireOuterRadius();
        requireInteraction();
        title = R.string.actionHelpExpand;
        description = R.string.actionDescHelpExpand;
        image = R.drawable.action_help_expand;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // Matching colony ids make two help-expand actions the same. Otherwise the base comparison
        // decides.
        return (action instanceof HelpExpandAction && action.colony == colony)
                || super.isTheSameAction(action);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected HelpExpandAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HelpExpandAction> CREATOR = new Parcelable.Creator<HelpExpandAction>() {
        public HelpExpandAction createFromParcel(Parcel source) {
            return new HelpExpandAction(source);
        }

        public HelpExpandAction[] newArray(int size) {
            return new HelpExpandAction[size];
        }
    };
}
