/*
 * Creates the action that loads one species within an area given by level and id. Sameness is
 * judged by species only, so two loads of one species in different areas match. All three values
 * live in base class fields and are parcelled by the base class.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;

public class LoadSpeciesAction extends Action {

    public LoadSpeciesAction(int species, int areaLevel, int areaId) {
        super(38, 0);
        this.areaLevel = areaLevel;
        this.areaId = areaId;
        this.species = species;
        title = R.string.actionLoadSpecies;
        description = R.string.actionDescLoadSpecies;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        // areaLevel and areaId are left out of the comparison, so species 3 in area 10 matches
        // species 3 in area 20.
        return (action instanceof LoadSpeciesAction && action.species == species)
                || super.isTheSameAction(action);
    }

    public static final Parcelable.Creator<LoadSpeciesAction> CREATOR
            = new Parcelable.Creator<LoadSpeciesAction>() {
        public LoadSpeciesAction createFromParcel(Parcel in) {
            return new LoadSpeciesAction(in);
        }

        public LoadSpeciesAction[] newArray(int size) {
            return new LoadSpeciesAction[size];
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

    protected LoadSpeciesAction(Parcel in) {
        super(in);
    }
}
