/*
 * Creates the action that navigates to a map position, storing the LatLng in the base class with
 * distance 0. It adds no sameness override, so matching follows the base rule only. Parcelling
 * relies on the base fields.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.antdomination.R;

public class NavigateToPosAction extends Action {

    public NavigateToPosAction(LatLng position) {
        super(1008, 0);
        // The position is stored as given and is not checked for null here.
        pos = position;
        title = R.string.actionNavigateTo;
        description = R.string.actionDescNavigateTo;
        image = R.drawable.menu_map;
    }

    public static final Parcelable.Creator<NavigateToPosAction> CREATOR
            = new Parcelable.Creator<NavigateToPosAction>() {
        public NavigateToPosAction createFromParcel(Parcel in) {
            return new NavigateToPosAction(in);
        }

        public NavigateToPosAction[] newArray(int size) {
            return new NavigateToPosAction[size];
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

    protected NavigateToPosAction(Parcel in) {
        super(in);
    }
}
