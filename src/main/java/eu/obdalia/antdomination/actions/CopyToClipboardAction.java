/*
 * Defines an action that carries a text payload, with fixed title, description and image resources
 * and no fields of its own beyond the base Action. Parceling delegates in both directions to the
 * base class, and CREATOR rebuilds instances through the Parcel constructor.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;

public class CopyToClipboardAction extends Action {
    /**
     * Type code 1004 with zero distance and no radius requirement; the given text is the only
     * payload this constructor sets.
     */
    public CopyToClipboardAction(String text) {
        super(1004, 0);
        this.text = text;
        title = R.string.actionCopyToClipboard;
        description = R.string.actionDescCopyToClipboard;
        image = R.drawable.none;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes no extra fields, so the parcel layout is exactly the base one that the Parcel
        // constructor reads back.
        super.writeToParcel(dest, flags);
    }

    protected CopyToClipboardAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needed for Parcelable unmarshalling; each array slot starts null.
     */
    public static final Parcelable.Creator<CopyToClipboardAction> CREATOR = new Parcelable.Creator<CopyToClipboardAction>() {
        public CopyToClipboardAction createFromParcel(Parcel source) {
            return new CopyToClipboardAction(source);
        }

        public CopyToClipboardAction[] newArray(int size) {
            return new CopyToClipboardAction[size];
        }
    };
}
