/*
 * Defines the action for founding a colony at a map position. It may carry a geo lookup JSON
 * object that can mark the spot as water, and it needs a swarming colony from the inventory. The
 * constructor applies its checks in order, and later inactive messages overwrite earlier ones. The
 * geo object travels in toJSON and in the parcel as a string after the base fields.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class FoundColonyAction extends Action {
    /**
     * Optional; while null, checkLocation does nothing and neither toJSON nor the parcel carries
     * geo data.
     */
    JSONObject geoLookup = null;

    protected FoundColonyAction(Parcel in) {
        super(in);
        // Reads the string written after the base fields in writeToParcel, so both sides must keep
        // the same order.
        final String geo = in.readString();
        if (geo != null) {
            try {
                this.geoLookup = new JSONObject(geo);
            } catch (JSONException e) {
                // Malformed JSON is logged and geoLookup stays null instead of failing the
                // restore.
                Log.e("GEO", "Error restoring geo lookup in FoundColony action", e);
            }
        }
    }

    public FoundColonyAction(LatLng pos, float distance) {
        super(57, distance);
        this.pos = pos;
        requireDistanceFromExistingColonies(0, pos);
        // The inner-radius requirement is added only when the distance check left no message.
        if (this.inactiveMessage == null) requireInnerRadius();
        checkLocation();
        final Data data = DominantApplication.getInstance().getData();
        // The item is the first inventory entry of type 2, and the lookup is skipped when no data
        // is loaded.
        if (data != null)
            item = data.getFirstInInventory(2);
        // Runs last, so the need-swarming-colony message replaces any earlier message whenever no
        // item was found.
        if (item <= 0) {
            inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string.actionColonizeNeedSwarmingColony);
        }
        title = R.string.actionFoundColony;
        description = R.string.actionDescFoundColony;
        image = R.drawable.action_build_nest;
    }

    public void checkLocation() {
        if (geoLookup == null) return;
        // Only the presence of the "status" key matters, not its value, and a match sets the
        // in-water message.
        if (geoLookup.has("status")) {
            inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string.rs_in_water);
        }
    }

    /**
     * Does not re-run checkLocation, so call that afterwards for the new lookup to take effect.
     */
    public void setGeoLookup(JSONObject geoLookup) {
        this.geoLookup = geoLookup;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject ret = super.toJSON();
        if (geoLookup != null)
            ret.putOpt("geo", geoLookup);
        return ret;
    }

    @Override
    public SpannableStringBuilder getCostText() {
        // The cost is always a single swarming colony: "1 " followed by a 16-unit inline icon.
        SpannableStringBuilder ret = new SpannableStringBuilder();
        ret.append("1 ");
        Util.appendImage(ret, R.drawable.item_swarmingcolony, 16, true);
        return ret;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null string is written when there is no lookup, so the reader at restore gets null and
        // leaves the field unset.
        if (geoLookup != null)
            dest.writeString(geoLookup.toString());
        else
            dest.writeString(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FoundColonyAction> CREATOR = new Parcelable.Creator<FoundColonyAction>() {
        public FoundColonyAction createFromParcel(Parcel source) {
            return new FoundColonyAction(source);
        }

        public FoundColonyAction[] newArray(int size) {
            return new FoundColonyAction[size];
        }
    };
}
