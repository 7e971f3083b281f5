/*
 * Builds an action that loads a map area from a bounds rectangle and a zoom level, with distance
 * 0. Any other area load counts as replaced by it. The parcel holds nothing beyond the base class
 * fields, so CREATOR rebuilds it through the protected Parcel constructor.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLngBounds;

import eu.obdalia.antdomination.R;

public class LoadAreaAction extends Action {

    public LoadAreaAction(LatLngBounds area, int zoom) {
        super(51, 0);
        this.area = area;
        // Stores two levels below the given zoom, so a zoom of 15 is kept as 13.
        this.zoom = zoom - 2;
        title = R.string.actionLoadArea;
        description = R.string.actionDescLoadArea;
        image = R.drawable.menu_map;
    }

    @Override
    public boolean replacesAction(Action action) {
        // Matches any LoadAreaAction whatever its area or zoom, so one area load displaces
        // another; other types defer to the base rule.
        return action instanceof LoadAreaAction || super.replacesAction(action);
    }

    public static final Parcelable.Creator<LoadAreaAction> CREATOR
            = new Parcelable.Creator<LoadAreaAction>() {
        public LoadAreaAction createFromParcel(Parcel in) {
            return new LoadAreaAction(in);
        }

        public LoadAreaAction[] newArray(int size) {
            return new LoadAreaAction[size];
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

    protected LoadAreaAction(Parcel in) {
        super(in);
    }
}
