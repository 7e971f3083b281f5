package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Item;

public class EatAction extends Action {
    /**
     * Type code 50 with zero distance, so there is no radius check. The item must be non-null
     * because its id is read directly.
     */
    public EatAction(Item item) {
        super(50, 0);
        this.item = item.id;
        title = R.string.actionEat;
        description = R.string.actionDescEat;
        image = R.drawable.none;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Unparcelling is left entirely to the base class.
     */
    protected EatAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EatAction> CREATOR = new Parcelable.Creator<EatAction>() {
        public EatAction createFromParcel(Parcel source) {
            return new EatAction(source);
        }

        public EatAction[] newArray(int size) {
            return new EatAction[size];
        }
    };
}
