/*
 * Creates the action that shows scores for one dominated area, copying the area's id and level
 * into base fields. It sets no title, description or image, so those keep whatever the base class
 * leaves.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.data.DominateArea;

public class ShowScoreAction extends Action {

    public ShowScoreAction(DominateArea area) {
        super(1007, 0);
        // A null area throws here.
        areaId = area.id;
        areaLevel = area.level;
    }

    public static final Parcelable.Creator<ShowScoreAction> CREATOR
            = new Parcelable.Creator<ShowScoreAction>() {
        public ShowScoreAction createFromParcel(Parcel in) {
            return new ShowScoreAction(in);
        }

        public ShowScoreAction[] newArray(int size) {
            return new ShowScoreAction[size];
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

    protected ShowScoreAction(Parcel in) {
        super(in);
    }
}
