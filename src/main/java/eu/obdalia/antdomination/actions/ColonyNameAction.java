/*
 * Wraps a request to set a colony's name as an action of kind 18 for one colony, with no distance,
 * inventory or busy checks. No name field is held here. Title, description and image come from
 * fixed resources, and parceling carries only base-class state.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;

public class ColonyNameAction extends Action {

  public ColonyNameAction(Colony colony) {
    super(18, 0);

    this.colony = colony.id;

    title = R.string.actionSetColonyName;
    description = R.string.actionDescSetColonyName;
    image = R.drawable.action_colony_name;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  protected ColonyNameAction(Parcel in) {
    super(in);
  }

  public static final Creator<ColonyNameAction> CREATOR =
      new Creator<ColonyNameAction>() {
        @Override
        public ColonyNameAction createFromParcel(Parcel in) {
          return new ColonyNameAction(in);
        }

        @Override
        public ColonyNameAction[] newArray(int size) {
          return new ColonyNameAction[size];
        }
      };
}
