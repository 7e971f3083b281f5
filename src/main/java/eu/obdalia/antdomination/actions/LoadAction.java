/*
 * Defines an action that asks for map content in an area. It stores the bounds and an adjusted
 * zoom, needs no distance, and supersedes any earlier load action. Parceling uses the base layout.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLngBounds;

import eu.obdalia.antdomination.R;

public class LoadAction extends Action {
    public LoadAction(LatLngBounds area, int zoom) {
        super(16, 0);
        this.area = area;
        // Stores two levels below the given zoom, so a zoom of 15 becomes 13.
        this.zoom = zoom - 2;
        title = R.string.actionLoad;
        description = R.string.actionDescLoad;
        image = R.drawable.menu_events;
    }

    @Override
    public boolean replacesAction(Action action) {
        // True for any other LoadAction, whatever its area or zoom. Otherwise the base rule
        // decides.
        return action instanceof LoadAction
                || super.replacesAction(action);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LoadAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LoadAction> CREATOR = new Parcelable.Creator<LoadAction>() {
        public LoadAction createFromParcel(Parcel source) {
            return new LoadAction(source);
        }

        public LoadAction[] newArray(int size) {
            return new LoadAction[size];
        }
    };
}
