/*
 * Builds the swarm action (code 14) for one colony and decides, at construction time, whether it
 * can run and whether it still needs confirmation. The constructor sets inactiveMessage when the
 * colony is too small or is already swarming. It sets confirmed to false when the colony is busy
 * with something else. The other overrides supply the description, the same-action test, and fixed
 * cost and time texts. Parceling adds nothing beyond Action's state.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.Colony;

public class SwarmAction extends Action {

    /**
     * A colony needs strictly more than this amount of both population and food to swarm.
     */
    private static final int SWARM_AMOUNT = 30;

    public SwarmAction(Colony colony) {
        super(14, 0);
        this.colony = colony.id;
        // Example: population 30 with food 100 fails, because 30 <= 30, while 31 and 31 passes.
        // The values are floored only for display in the message.
        if (colony.population <= SWARM_AMOUNT || colony.food <= SWARM_AMOUNT) {
            inactiveMessage = DominantApplication.getInstance().getLocalizedString(
                    R.string.actionSwarmNotBigEnough,
                    Math.floor(colony.population),
                    SWARM_AMOUNT,
                    Math.floor(colony.food),
                    SWARM_AMOUNT);
        }
        // This check runs after the size check, so for a colony that is already swarming its
        // message replaces the too-small one; colony.actionReady is passed as the format argument.
        if (colony.isBusy(14)) {
            inactiveMessage = DominantApplication.getInstance().getLocalizedString(
                    R.string.actionSwarmIsAlreadySwarming,
                    colony.actionReady);
        } else if (colony.isBusy()) {
            // Reached only when the colony is busy with some other action: the action stays usable
            // but is marked unconfirmed.
            confirmed = false;
        }
        title = R.string.actionSwarm;
        description = R.string.actionDescSwarm;
        image = R.drawable.action_swarm;
    }

    @Override
    public CharSequence getDescription() {
        // The busy-confirm line is appended on every call, whether or not the colony is busy.
        return super.getDescription() + "\n" +
                DominantApplication.getInstance().getLocalizedString(R.string.actionColonyAlreadyBusyConfirm);
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // Any swarm action on the same colony id matches; otherwise the base comparison decides.
        return (action instanceof SwarmAction && action.colony == colony) ||
                super.isTheSameAction(action);
    }

    @Override
    public CharSequence getCostText() {
        // Builds the text "20 ", worker icon, "20 ", food icon, with the icons at size 16. The
        // amounts are literal text, so changing SWARM_AMOUNT does not change them.
        SpannableStringBuilder cost = new SpannableStringBuilder();
        cost.append("20 ");
        Util.appendImage(cost, R.drawable.prop_worker, 16, true);
        cost.append("20 ");
        Util.appendImage(cost, R.drawable.item_food, 16, true);
        return cost;
    }

    @Override
    public CharSequence getTimeText() {
        // Always reports one hour, passed as the argument to the actionTimeHours string.
        return DominantApplication.getInstance().getLocalizedString(R.string.actionTimeHours, 1);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected SwarmAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SwarmAction> CREATOR = new Parcelable.Creator<SwarmAction>() {
        public SwarmAction createFromParcel(Parcel in) {
            return new SwarmAction(in);
        }

        public SwarmAction[] newArray(int size) {
            return new SwarmAction[size];
        }
    };

}
