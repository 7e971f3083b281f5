/*
 * Builds action 65 against one colony at a given distance, requiring both the outer radius and
 * interaction. Any scent-tracks action on the same colony counts as the same action. Parceling
 * adds nothing to Action's state.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;

public class TriggerScentTracksAction extends Action {

    public TriggerScentTracksAction(Colony colony, float distance) {
        // The distance goes to the base; then both the outer-radius and interaction requirements are
        // added.
        super(65, distance);
        // colony must be non-null. Only its id is kept, so later changes to the Colony object are
        // not seen by this action.
        this.colony = colony.id;
        requireOuterRadius();
        requireInteraction();
        title = R.string.actionTriggerScentTracks;
        description = R.string.actionDescTriggerScentTracks;
        image = R.drawable.action_scent_tracks;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // Any scent-tracks action on the same colony id matches, whatever distance it was built
        // with.
        return (action instanceof TriggerScentTracksAction && action.colony == colony) ||
                super.isTheSameAction(action);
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
        // Writes only Action's state, which the Parcel constructor reads back through super(in).
        super.writeToParcel(dest, flags);
    }

    protected TriggerScentTracksAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TriggerScentTracksAction> CREATOR = new Parcelable.Creator<TriggerScentTracksAction>() {
        public TriggerScentTracksAction createFromParcel(Parcel in) {
            return new TriggerScentTracksAction(in);
        }

        public TriggerScentTracksAction[] newArray(int size) {
            return new TriggerScentTracksAction[size];
        }
    };

}
