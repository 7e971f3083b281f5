/*
 * Creates the action that opens the supporter dialog, taking no parameters. Only an image is set,
 * and title and description are left to the base class. It adds no fields and no sameness rule, so
 * parcelling and matching are entirely base behaviour.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;

public class ShowSupporterDialogAction extends Action {

    public ShowSupporterDialogAction() {
        super(1006, 0);
        image = R.drawable.star;
    }

    public static final Parcelable.Creator<ShowSupporterDialogAction> CREATOR
            = new Parcelable.Creator<ShowSupporterDialogAction>() {
        public ShowSupporterDialogAction createFromParcel(Parcel in) {
            return new ShowSupporterDialogAction(in);
        }

        public ShowSupporterDialogAction[] newArray(int size) {
            return new ShowSupporterDialogAction[size];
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

    protected ShowSupporterDialogAction(Parcel in) {
        super(in);
    }
}
