/*
 * Base of a game command sent to the server. Each instance snapshots the player's position and
 * takes a serial at construction, then holds the optional targets its subclass fills in. Subclass
 * constructors set their fields and call the require… checks, which mark the action inactive by
 * setting a localized inactiveMessage, after which isActive() reports false. toJSON emits only the
 * fields that are set, under short keys, and ends with a checksum. The action can also be passed
 * through a Parcel: the Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.Data;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Action implements Parcelable
{
	int     command;
    LatLng  userPos;
    float   userPosAccuracy;
    long    item;
	public long    colony;
    long[]  colonies;
	long    event;
	long    mission;
	long    user;
	int     amount;
	public  LatLng  pos;
	LatLngBounds area;
    int     zoom;       /* Used together with area. */
    String  colonyName;
    String  userName;
	int     species;
    String  text;
    /**
     * MIN_VALUE marks areaLevel and areaId as unset, and toJSON leaves them out in that case, so 0
     * stays a usable value.
     */
    int     areaLevel = Integer.MIN_VALUE;
    int     areaId = Integer.MIN_VALUE;
    /**
     * Serial number of the action, taken from a static generator.
     */
    long serial;

    long scentTrack;

    /**
     * Shared by all subclasses and starting at 0 in each process. Actions rebuilt from a Parcel
     * keep their stored serial and don't draw a new one.
     */
    static long serialGenerator = 0;

    /**
     * Counts send attempts; canBeSent() allows sending while this is below 3.
     */
    int sendCounter = 0;
    boolean confirmed = true;
	/**
	 * toJSON sends the age of the action, not this timestamp itself.
	 */
	long time = System.currentTimeMillis();     // Time when action was created.

    /**
     * UI resource ids; the constructor sets placeholders, which ApplyItemAction overwrites with
     * its own.
     */
    public int image;
    public int title;
    public int description;
    String inactiveMessage;         // If set, the action is not active and this message explain why.
    float distance;                 // Distance to target.

    /**
     * The player's position and accuracy are captured now, not at send time, and each construction
     * consumes the next serial.
     */
    public Action(int command, float distance) {
        // We need user position to send game action.
        userPos = DominantApplication.getInstance().getPlayerPos();
        userPosAccuracy = DominantApplication.getInstance().getPlayerPosAccuracy();
        this.command = command;
        this.distance = distance;
        this.serial = serialGenerator++;
        this.image = R.drawable.none;
        this.title = R.string.unknown;
        this.description = R.string.unknown;
    }

    /* Constructor used by parcelable. */
    protected Action(Parcel in) {
        command = in.readInt();
        item = in.readLong();
        colony = in.readLong();
        colonies = in.createLongArray();
        event = in.readLong();
        mission = in.readLong();
        user = in.readLong();
        amount = in.readInt();
        serial = in.readLong();
        pos = in.readParcelable(LatLng.class.getClassLoader());
        area = in.readParcelable(LatLngBounds.class.getClassLoader());
        zoom = in.readInt();
        colonyName = in.readString();
        userName = in.readString();
        species = in.readInt();
        text = in.readString();
        scentTrack = in.readLong();
        userPos = in.readParcelable(LatLng.class.getClassLoader());
        userPosAccuracy = in.readFloat();
        time = in.readLong();
        sendCounter = in.readInt();
        inactiveMessage = in.readString();
        title = in.readInt();
        description = in.readInt();
        image = in.readInt();
        distance = in.readFloat();
        confirmed = in.readByte() != 0;
        areaLevel = in.readInt();
        areaId = in.readInt();
    }

	/**
	 * Builds a string from the command, the position scaled by 10000 and truncated to int, the
	 * serial and the installation key. It then sums each character's low 7 bits times its index,
	 * so the first character has weight 0. Example: for "ab" the sum is 'a'*0 + 'b'*1 = 98,
	 * returned as the hex "62".
	 */
	public String hash() {
		// Create string of action, followed by the installation key.
		String s = Integer.toString(this.command);
		if ( this.pos != null ) {
			s += Integer.toString( (int)(this.pos.latitude * 10000) );
			s += Integer.toString( (int)(this.pos.longitude * 10000) );
		}
		s += Long.toString(serial);
		s += DominantApplication.getInstance().getInstallationKey();
		// Calculate some kind of hash with this string.
		long result = 0;
		long mul = 0;
		for ( char c : s.toCharArray() ) {
			result += (c & 0x7f) * mul;
			++mul;
		}
		s = Long.toHexString( result );
		return s;
	}

    /**
     * Copies the longs in order; toJSON checks for null before calling it.
     */
    JSONArray makeLongJsonArray( long[] la ) {
        JSONArray jar = new JSONArray();
        for ( long l :la ) {
            jar.put(l);
        }
        return jar;
    }

	/**
	 * Ids, amount and species count as set when positive; item and scentTrack count as set when
	 * non-zero.
	 */
	public JSONObject toJSON() throws JSONException
	{
		JSONObject jo = new JSONObject();
		jo.put( "c", this.command );
		jo.put( "s", this.serial );
		if ( this.colony > 0 )
			jo.put( "n", this.colony );
        // colony and colonies share the key "n"; when both are set, the array replaces the single
        // id because put overwrites.
        if ( this.colonies != null )
            jo.put( "n", makeLongJsonArray( this.colonies ) );
        if ( this.colonyName != null )
            jo.put( "nn", this.colonyName);
        if ( this.item != 0 )
			jo.put( "o", this.item );
        if ( this.scentTrack != 0 )
            jo.put( "st", this.scentTrack );
		if ( this.amount > 0 )
			jo.put( "a", this.amount );
		if ( this.pos != null ) {
            jo.put( "pt", this.pos.latitude );
            jo.put( "pn", this.pos.longitude );
        }
        // The area is sent as its south-west and north-east corners plus the zoom level.
        if ( this.area != null ) {
            JSONObject ar = new JSONObject();
            jo.put( "pa", ar
                    .put( "s", this.area.southwest.latitude )
                    .put( "w", this.area.southwest.longitude )
                    .put( "n", this.area.northeast.latitude )
                    .put( "e", this.area.northeast.longitude )
                    .put( "z", this.zoom )
            );
        }

		if ( this.user > 0 )
			jo.put( "uu", this.user );
		if ( this.species > 0 )
			jo.put( "ss", this.species );
		if ( this.event > 0 )
			jo.put( "e", this.event );
		if ( this.mission > 0 )
			jo.put( "mi", this.mission );
        if ( this.areaLevel != Integer.MIN_VALUE )
            jo.put( "al", this.areaLevel );
        if ( this.areaId != Integer.MIN_VALUE )
            jo.put( "ai", this.areaId );
		// User position.
        if ( this.userPos != null ) {
            jo.put("ut", this.userPos.latitude);
            jo.put("un", this.userPos.longitude);
            jo.put("ua", this.userPosAccuracy);
        }
		// "ti" is the number of milliseconds between construction and this call.
		if ( this.time > 0 )
			jo.put( "ti", System.currentTimeMillis() - this.time );
		// Generate hash.
		String hash = hash();
		jo.put( "h", hash );

		return jo;
	}

	public int getCommand() { return command; }
    public CharSequence getTitle() {
        return DominantApplication.getInstance().getLocalizedString( title );
    }
    public CharSequence getDescription() {
        return DominantApplication.getInstance().getLocalizedString( description );
    }
    public long getSerial() { return serial; }

    public boolean needToSetAmount() { return false; } // Override if it sets amount in action.
    public int initialAmountToSet() { return 0; }      // Override if it sets amount in action.
    public int maxAmountToSet() { return 0; }          // Override if it sets amount in action.

    /**
     * Both default to false, so the base class never treats two actions as duplicates or
     * replacements.
     */
    public boolean isTheSameAction( Action action ) {
        return false;
    }
    public boolean replacesAction( Action action ) { return false; }

    public void addToSendCounter() { sendCounter++; }
    public void resetSendCounter() { sendCounter = 0; }
    /**
     * Allows three sends: counts 0, 1 and 2 pass, and 3 blocks sending until resetSendCounter().
     */
    public boolean canBeSent() { return sendCounter < 3; }
    public boolean isActive() { return inactiveMessage == null; }

    public CharSequence getInactiveMessage() { return inactiveMessage; }


    public CharSequence getCostText() {
        return null;
    }

    public CharSequence getTimeText() {
        return null;
    }

    /**
     * Mark action with maximum radius from device position then it is not active.
     */
    void requireInnerRadius() {
        float radius = DominantApplication.getInstance().getUserRadiusInner();
        if ( distance > radius ) {
            this.inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string.actionInnerRadiusTooFar, Math.ceil(distance), radius);
        }
    }

    /**
     * Mark action with maximum radius from device position then it is not active.
     */
    void requireOuterRadius() {
        float radius = DominantApplication.getInstance().getUserRadiusOuter();
        if ( distance > radius ) {
            this.inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string.actionOuterRadiusTooFar, Math.ceil(distance), radius);
        }
    }

    /**
     * Stops at the first colony that blocks the spot: inside its map radius, within 100 m of a
     * controlled colony, or within 25 m of an uncontrolled one. The colony with colonyId is
     * skipped so it never blocks itself. With no data or colony map loaded the check passes. A
     * colony with no position never blocks, since Util.distance returns infinity for null.
     */
    void requireDistanceFromExistingColonies( long colonyId, LatLng where) {
        // Check if the position is too close to existing colonies.
        DominantApplication app = DominantApplication.getInstance();
        Data data = app.getData();
        if ( data == null )
            return;
        ConcurrentHashMap<Long,Colony> colonies = data.getColonies();
        if ( colonies == null )
            return;
        for ( Colony other : colonies.values() ) {
            if (colonyId == other.id)
                continue;
            float distance = Util.distance(where, other.pos);
            if ( distance < other.getMapRadius() ) {
                // Position within other colonies ZoC is not allowed.
                this.inactiveMessage = app.getLocalizedString(R.string.rs_within_zoc);
                break;
            }
            if ( other.isControlled() ) {
                // Position within other colonies boundary.
                if ( distance < 100 ) {
                    this.inactiveMessage = app.getLocalizedString(R.string.rs_within_controlled_boundary);
                    break;
                }
            } else {
                if ( distance < 25 ) {
                    this.inactiveMessage = app.getLocalizedString(R.string.rs_within_zoc);
                    break;
                }
            }
        }
    }

    /**
     * Keeps the action inactive while the home colony has an interaction value, and shows that
     * value in the message.
     */
    void requireInteraction() {
        DominantApplication app = DominantApplication.getInstance();
        Colony home = app.getData().getColony( this.colony);
        if ( home.interaction != null ) {
            this.inactiveMessage = app.getLocalizedString(R.string.actionWaitUntilTime, home.interaction );
        }
    }

    public boolean hasPosition() { return this.pos != null; }
    public Action setPosition( LatLng position ) {
        this.pos = position;
        return this;
    }

    public boolean hasItem() { return this.item > 0; }
    public Action setItem( long item ) { this.item = item; return this; }

    /**
     * Check if action is confirmed.
     */
    public boolean isConfirmed() { return confirmed; }
    public void setConfirmed( boolean confirmed ) { this.confirmed = confirmed; }

	public void setAmount( int amount )
	{
		this.amount = amount;
	}
    public void setColonyName( String name ) {
        this.colonyName = name;
    }
    public boolean hasColonyName() { return this.colonyName != null; }
    public long getUser() { return this.user; }
    public String getUserName() { return this.userName; }
    public int getSpecies() { return this.species; }
    public String getText() { return this.text; }
	public int getAreaLevel() {
		return areaLevel;
	}
	public int getAreaId() {
		return areaId;
	}

    /**
     * Colony id 0 means no colony. It also returns null when no data is loaded yet.
     */
    public Colony getColony() {
        if ( colony == 0 )
            return null;
        Data data = DominantApplication.getInstance().getData();
        if ( data == null )
            return null;
        return data.getColony(colony);
    }

	@Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them; ApplyItemAction calls
     * this and adds nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(command);
        dest.writeLong(item);
        dest.writeLong(colony);
        dest.writeLongArray(colonies);
        dest.writeLong(event);
        dest.writeLong(mission);
        dest.writeLong(user);
        dest.writeInt(amount);
        dest.writeLong(serial);
        dest.writeParcelable(pos, flags);
        dest.writeParcelable(area, flags);
        dest.writeInt(zoom);
        dest.writeString(colonyName);
        dest.writeString(userName);
        dest.writeInt(species);
        dest.writeString(text);
        dest.writeLong(scentTrack);
        dest.writeParcelable(userPos, flags);
        dest.writeFloat(userPosAccuracy);
        dest.writeLong(time);
        dest.writeInt(sendCounter);
        dest.writeString(inactiveMessage);
        dest.writeInt(title);
        dest.writeInt(description);
        dest.writeInt(image);
        dest.writeFloat(distance);
        dest.writeByte((byte) (confirmed ? 1 : 0));
        dest.writeInt(areaLevel);
        dest.writeInt(areaId);
    }
}
