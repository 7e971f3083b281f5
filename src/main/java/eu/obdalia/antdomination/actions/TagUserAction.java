/*
 * Builds action 1005, which carries a user name with the tag-user title, description and chat menu
 * image. Parceling defers entirely to Action.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;

public class TagUserAction extends Action {

    /**
     * Only the user name is set. Colony is left unset and the distance is 0.
     */
    public TagUserAction(String userName) {
        super(1005, 0);
        this.userName = userName;
        title = R.string.actionTagUser;
        description = R.string.actionDescTagUser;
        image = R.drawable.menu_chat;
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
        // Nothing beyond Action's state is written. A field added here needs a matching read in
        // the Parcel constructor, in the same order.
        super.writeToParcel(dest, flags);
    }

    protected TagUserAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TagUserAction> CREATOR = new Parcelable.Creator<TagUserAction>() {
        public TagUserAction createFromParcel(Parcel in) {
            return new TagUserAction(in);
        }

        public TagUserAction[] newArray(int size) {
            return new TagUserAction[size];
        }
    };

}
