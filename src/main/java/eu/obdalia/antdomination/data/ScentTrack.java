/*
 * Represents a scent track that has an id and, when it is on the map, a position. It is parsed
 * from JSON or passed between components as a Parcelable. polygonPositions builds a small
 * rectangle around a given point, whose shape depends on whether the id is odd or even. A track
 * without a position is marked for removal, and equality depends only on the id.
 */
package eu.obdalia.antdomination.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent a scent track.
 */
public class ScentTrack implements Parcelable {
    public long id;
    LatLng pos; // null if not on map

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ScentTrack) return ((ScentTrack) obj).id == id;
        else return super.equals(obj);
    }

    public ScentTrack(JSONObject json) throws JSONException {
        id = json.optLong("i", 0);
        if (json.has("lat")) {
            pos = new LatLng(json.getDouble("lat"), json.getDouble("lng"));
        }
    }

    /**
     * A track with no position is to be removed.
     */
    public boolean isToBeRemoved() {
        return pos == null;
    }

    static BitmapDescriptor[] mapImage;
    static BitmapDescriptor[] swarmMapImage;

    public LatLng getPos() {
        return pos;
    }

    /**
     * For an even id, offset is 1, giving deltas of 0.00002 lat and 0.00006 lng. For an odd id,
     * offset is 2, giving 0.00004 and 0.00003. The corners go south-west, south-east, north-east,
     * then north-west.
     */
    public LatLng[] polygonPositions(LatLng pos) {
        int offset = (int)(id % 2)+1;
        double latDelta = 0.00002*offset;
        double longDelta= 0.00003*(3-offset);
        return new LatLng[] {
                new LatLng(pos.latitude-latDelta, pos.longitude-longDelta),
                new LatLng(pos.latitude-latDelta, pos.longitude+longDelta),
                new LatLng(pos.latitude+latDelta, pos.longitude+longDelta),
                new LatLng(pos.latitude+latDelta, pos.longitude-longDelta)
        };
    }

    /**
     * Returns the same four corners in the same order, as a list.
     */
    public ArrayList<LatLng> polygonPositionsAsList(LatLng pos) {
        ArrayList<LatLng> res = new ArrayList<>();
        LatLng[] latLngs = polygonPositions(pos);
        for (LatLng aLat: latLngs) res.add(aLat);
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeParcelable(this.pos, flags);
    }

    protected ScentTrack(Parcel in) {
        this.id = in.readLong();
        this.pos = in.readParcelable(LatLng.class.getClassLoader());
    }

    public static final Creator<ScentTrack> CREATOR = new Creator<ScentTrack>() {
        @Override
        public ScentTrack createFromParcel(Parcel source) {
            return new ScentTrack(source);
        }

        @Override
        public ScentTrack[] newArray(int size) {
            return new ScentTrack[size];
        }
    };
}
