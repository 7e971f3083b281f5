/*
 * Defines an action that targets either an item or a colony. The two public constructors share
 * setup through a private constructor and then override the title and description where the target
 * calls for it. The equality override treats repeats on the same target as duplicates. Parceling
 * adds nothing to the base layout.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.Item;

public class DestroyAction extends Action {
    /**
     * Gives the sabotage texts as defaults and the outer-radius requirement to both public
     * constructors, which run this first and may then replace the texts.
     */
    private DestroyAction(float distance) {
        super(12, distance);
        title = R.string.actionSabotage;
        description = R.string.actionDescSabotage;
        image = R.drawable.action_destroy;
        requireOuterRadius();
    }

    public DestroyAction(Item item, float distance) {
        this(distance);
        // An item target always uses the destroy texts rather than the sabotage ones.
        title = R.string.actionDestroy;
        description = R.string.actionDescDestroy;
        this.item = item.id;
    }

    public DestroyAction(Colony colony, float distance) {
        this(distance);
        this.colony = colony.id;
        // A populated colony keeps the sabotage texts. An unpopulated one switches to the destroy
        // texts with the empty-nest description.
        if (!colony.isPopulated()) {
            title = R.string.actionDestroy;
            description = R.string.actionDescDestroyEmptyNest;
        }
        // Only the colony variant adds the interaction requirement.
        requireInteraction();
    }

    /**
     * Two destroy actions on the same colony id and item id count as one; otherwise the base
     * comparison decides.
     */
    @Override
    public boolean isTheSameAction(Action action) {
        return (action instanceof DestroyAction && action.colony == colony && action.item == item)
                || super.isTheSameAction(action);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Private, yet CREATOR below can still reach it because it is nested in this class.
     */
    private DestroyAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DestroyAction> CREATOR = new Parcelable.Creator<DestroyAction>() {
        public DestroyAction createFromParcel(Parcel source) {
            return new DestroyAction(source);
        }

        public DestroyAction[] newArray(int size) {
            return new DestroyAction[size];
        }
    };
}
