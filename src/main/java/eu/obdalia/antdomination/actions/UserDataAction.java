/*
 * Collects profile changes through chained setters on action 19 and sends only the values that
 * were set. toJSON nests them in an object under "u" inside the base JSON, leaving out null
 * strings and a species of zero or less. Parceling appends country, description, gcm and species
 * after Action's data. userName is not written here.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataAction extends Action {

    /**
     * Package-private. Null strings and a species of 0 mean "not set" and are skipped by toJSON.
     */
    String userDescription;
    String country;
    String gcm;
    int species;

    public UserDataAction() {
        super(19, 0);
        title = R.string.actionSetUserData;
        description = R.string.actionDescSetUserData;
        image = R.drawable.none;
    }

    public UserDataAction setCountry(String country) {
        this.country = country;
        return this;
    }

    public UserDataAction setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * The argument goes to userDescription, not to Action's description field, which keeps the
     * string resource id set in the constructor.
     */
    public UserDataAction setDescription(String description) {
        this.userDescription = description;
        return this;
    }

    public UserDataAction setGCM(String gcm) {
        this.gcm = gcm;
        return this;
    }

    public UserDataAction setSpecies(int species) {
        // A species of zero or less is ignored and leaves title and image unchanged. A positive
        // value must also be a valid index into both SPECIES_NAME and SPECIES_IMAGE.
        if(species > 0) {
            this.species = species;
            title = Constants.SPECIES_NAME[species];
            image = Constants.SPECIES_IMAGE[species];
        }
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Example: setCountry("x").setSpecies(3) gives "u": {"s":3,"dc":"x"}, with no "dd", "gcm"
        // or "n" keys.
        JSONObject userData = new JSONObject();
        if (species > 0)
            userData.put("s", species);
        if (country != null)
            userData.put("dc", country);
        if (userDescription != null)
            userData.put("dd", userDescription);
        if (gcm != null)
            userData.put("gcm", gcm);
        if (userName != null)
            userData.put("n", userName);
        // JSONObject.put returns the same object, so the base JSON with "u" added is returned.
        return super.toJSON().put("u", userData);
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
        // The order country, description, gcm, species must match the reads in the Parcel
        // constructor exactly.
        dest.writeString(country);
        dest.writeString(userDescription);
        dest.writeString(gcm);
        dest.writeInt(species);
    }

    protected UserDataAction(Parcel in) {
        super(in);
        country = in.readString();
        userDescription = in.readString();
        gcm = in.readString();
        species = in.readInt();
    }

    public static final Parcelable.Creator<UserDataAction> CREATOR = new Parcelable.Creator<UserDataAction>() {
        public UserDataAction createFromParcel(Parcel in) {
            return new UserDataAction(in);
        }

        public UserDataAction[] newArray(int size) {
            return new UserDataAction[size];
        }
    };

}
