/*
 * Describes the player's own fungus cleaning of a colony, kind 70, taken at a given distance. It
 * is gated by requireOuterRadius, not by the inner radius that the attack and colonize actions
 * use. It shows no cost or time text and adds no parcel fields. isTheSameAction treats another
 * instance for the same colony id as a duplicate.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;

public class CleanFungusUserAction extends Action {

  public CleanFungusUserAction(Colony colony, float dist) {
    super(70, dist);

    this.colony = colony.id;

    requireOuterRadius();

    title = R.string.actionCleanFungus;
    description = R.string.actionDescCleanFungus;
    image = R.drawable.prop_pollution;
  }

  @Override
  public boolean isTheSameAction(Action a) {
    if ((a instanceof CleanFungusUserAction) && (a.colony == colony)) return true;

    return super.isTheSameAction(a);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  protected CleanFungusUserAction(Parcel in) {
    super(in);
  }

  public static final Creator<CleanFungusUserAction> CREATOR =
      new Creator<CleanFungusUserAction>() {
        @Override
        public CleanFungusUserAction createFromParcel(Parcel in) {
          return new CleanFungusUserAction(in);
        }

        @Override
        public CleanFungusUserAction[] newArray(int size) {
          return new CleanFungusUserAction[size];
        }
      };
}
