/*
 * Describes colonizing a colony, kind 4, at a given distance. The constructor adds radius and
 * spacing requirements from the base class, and it looks up item kind 2 in the inventory to pick
 * the item. Duplicates are matched per colony id, and parceling carries only base-class state.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.Data;

public class ColonizeAction extends Action {

  public ColonizeAction(Colony colony, float dist) {
    super(4, dist);

    this.colony = colony.id;

    requireInnerRadius();
    requireDistanceFromExistingColonies(colony.id, colony.pos);

    Data d = DominantApplication.getInstance().getData();
    if (d != null) {
      item = d.getFirstInInventory(2);
    }
    // This check runs whether or not data was loaded, so any item id of zero or below leaves the
    // action inactive with this message set.
    if (item <= 0) {
      inactiveMessage = DominantApplication.getInstance().getLocalizedString(
          R.string.actionColonizeNeedSwarmingColony);
    }
    title = R.string.actionColonize;
    description = R.string.actionDescColonize;
    image = R.drawable.action_colonize;
  }

  @Override
  public boolean isTheSameAction(Action a) {
    if ((a instanceof ColonizeAction) && (a.colony == colony)) return true;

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

  protected ColonizeAction(Parcel in) {
    super(in);
  }

  public static final Creator<ColonizeAction> CREATOR =
      new Creator<ColonizeAction>() {
        @Override
        public ColonizeAction createFromParcel(Parcel in) {
          return new ColonizeAction(in);
        }

        @Override
        public ColonizeAction[] newArray(int size) {
          return new ColonizeAction[size];
        }
      };

}
