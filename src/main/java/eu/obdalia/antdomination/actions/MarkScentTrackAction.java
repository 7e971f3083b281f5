/*
 * Creates the action that marks one scent track, keeping only the track's id rather than the
 * object. Instances match when they refer to the same track id. writeToParcel adds nothing of its
 * own, so the id is parcelled through the base class.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.ScentTrack;

public class MarkScentTrackAction extends Action {

    public MarkScentTrackAction(ScentTrack scentTrack) {
        super(66, 0);
        // A null track throws here, before any title or image is set.
        this.scentTrack = scentTrack.id;
        title = R.string.actionMarkScentTrack;
        description = R.string.actionDescMarkScentTrack;
        image = R.drawable.action_scent_tracks;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // Compares track ids, so marking tracks 7 and 8 gives distinct actions; other types defer
        // to the base rule.
        return (action instanceof MarkScentTrackAction && action.scentTrack == scentTrack)
                || super.isTheSameAction(action);
    }

    public static final Parcelable.Creator<MarkScentTrackAction> CREATOR
            = new Parcelable.Creator<MarkScentTrackAction>() {
        public MarkScentTrackAction createFromParcel(Parcel in) {
            return new MarkScentTrackAction(in);
        }

        public MarkScentTrackAction[] newArray(int size) {
            return new MarkScentTrackAction[size];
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

    protected MarkScentTrackAction(Parcel in) {
        super(in);
    }
}
