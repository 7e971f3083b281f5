package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;

public class EventIsReadAction extends Action {
    /**
     * Only the event id is carried. Type 21 with zero distance means no position or radius
     * requirement, and the events menu icon is reused as the image.
     */
    public EventIsReadAction(long eventId) {
        super(21, 0);
        event = eventId;
        title = R.string.actionEventIsRead;
        description = R.string.actionDescEventIsRead;
        image = R.drawable.menu_events;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected EventIsReadAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EventIsReadAction> CREATOR = new Parcelable.Creator<EventIsReadAction>() {
        public EventIsReadAction createFromParcel(Parcel source) {
            return new EventIsReadAction(source);
        }

        public EventIsReadAction[] newArray(int size) {
            return new EventIsReadAction[size];
        }
    };
}
