/*
 * Builds action 1003, with zero distance, for one user. It stores the user's id, name and species,
 * and shows that species' image with the show-user title and description. Parceling adds no fields
 * of its own. writeToParcel and the Parcel constructor both defer to Action, so only what Action
 * writes survives a round trip.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.R;

public class ShowUserDialogAction extends Action {

    public ShowUserDialogAction(long userId, String userName, int species) {
        super(1003, 0);
        this.user = userId;
        this.userName = userName;
        this.species = species;
        title = R.string.actionShowUser;
        description = R.string.actionDescShowUser;
        // species is used directly as an index into Constants.SPECIES_IMAGE, so it must be a valid
        // index into that array or the constructor throws ArrayIndexOutOfBoundsException.
        image = Constants.SPECIES_IMAGE[species];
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
        super.writeToParcel(dest, flags);
    }

    protected ShowUserDialogAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ShowUserDialogAction> CREATOR = new Parcelable.Creator<ShowUserDialogAction>() {
        public ShowUserDialogAction createFromParcel(Parcel in) {
            return new ShowUserDialogAction(in);
        }

        public ShowUserDialogAction[] newArray(int size) {
            return new ShowUserDialogAction[size];
        }
    };

}
