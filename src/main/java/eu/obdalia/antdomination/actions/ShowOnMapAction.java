/*
 * Creates the action that moves the map to a position, optionally tied to a colony. The
 * two-argument constructor builds on the one-argument one, then swaps in a colony-specific title
 * and description. So the text the user sees depends on which constructor was used. Parcelling
 * relies on base fields.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.antdomination.R;

public class ShowOnMapAction extends Action {

    public ShowOnMapAction(LatLng position) {
        super(1001, 0);
        pos = position;
        title = R.string.actionShowOnMap;
        description = R.string.actionDescShowOnMap;
        image = R.drawable.menu_map;
    }

    public ShowOnMapAction(LatLng position, long colonyId) {
        // Must come first: the one-argument constructor sets the generic title and description,
        // which the following lines then replace.
        this(position);
        colony = colonyId;
        title = R.string.actionMoveMapToColony;
        description = R.string.actionDescMoveMapToColony;
    }

    public static final Parcelable.Creator<ShowOnMapAction> CREATOR
            = new Parcelable.Creator<ShowOnMapAction>() {
        public ShowOnMapAction createFromParcel(Parcel in) {
            return new ShowOnMapAction(in);
        }

        public ShowOnMapAction[] newArray(int size) {
            return new ShowOnMapAction[size];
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

    protected ShowOnMapAction(Parcel in) {
        super(in);
    }
}
