/*
 * Builds the attack action for a target colony at a given distance. The action stays inactive
 * unless the inventory lookup for item kind 8 returns a positive id. Parcel support only passes
 * through to the base class, so this action adds no fields of its own to the parcel.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Data;

public class AttackAction extends Action {

  public AttackAction(long colonyId, float dist) {
    super(10, dist);

    colony = colonyId;

    requireInnerRadius();

    // A missing data object and a lookup result of zero or below both set the same inactive
    // message and leave item unset. Only an id greater than zero is stored.
    Data d = DominantApplication.getInstance().getData();
    if (d != null) {
      long id = d.getFirstInInventory(8);
      if (id > 0) {
        item = id;
      } else {
        inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string.actionAttackNeedWarriors);
      }
    } else {
      inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string.actionAttackNeedWarriors);
    }
    title = R.string.actionAttack;
    description = R.string.actionDescAttack;
    image = R.drawable.action_attack;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  protected AttackAction(Parcel in) {
    super(in);
  }

  public static final Creator<AttackAction> CREATOR =
      new Creator<AttackAction>() {
        @Override
        public AttackAction createFromParcel(Parcel in) {
          return new AttackAction(in);
        }

        @Override
        public AttackAction[] newArray(int size) {
          return new AttackAction[size];
        }
      };

}
