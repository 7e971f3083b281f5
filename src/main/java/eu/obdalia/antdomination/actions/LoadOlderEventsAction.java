/*
 * Creates the action that loads events older than a given one, storing only that event's id. Any
 * two such actions count as the same whichever event they start from. The stored id crosses parcel
 * boundaries through the base class.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Event;

public class LoadOlderEventsAction extends Action {

    public LoadOlderEventsAction(Event event) {
        super(40, 0);
        // Only the id is kept, not the Event object; a null event throws here because its id is
        // read directly.
        this.event = event.id;
        title = R.string.actionLoadOlderEvents;
        description = R.string.actionDescLoadOlderEvents;
        image = R.drawable.menu_events;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // The event id is not compared, so loads starting from different events still match.
        return (action instanceof LoadOlderEventsAction) || super.isTheSameAction(action);
    }

    public static final Parcelable.Creator<LoadOlderEventsAction> CREATOR
            = new Parcelable.Creator<LoadOlderEventsAction>() {
        public LoadOlderEventsAction createFromParcel(Parcel in) {
            return new LoadOlderEventsAction(in);
        }

        public LoadOlderEventsAction[] newArray(int size) {
            return new LoadOlderEventsAction[size];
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

    protected LoadOlderEventsAction(Parcel in) {
        super(in);
    }
}
