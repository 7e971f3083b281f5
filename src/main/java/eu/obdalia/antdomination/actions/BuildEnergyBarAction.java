/*
 * Describes the colony action of kind 49, which costs 100 workers and 100 food and takes one hour.
 * The constructor works out eligibility once, from the colony snapshot it receives. The text
 * getters feed the display, isTheSameAction lets callers spot a duplicate for the same colony, and
 * parceling carries only base-class state.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.text.SpannableStringBuilder;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.Colony;

public class BuildEnergyBarAction extends Action {

  public BuildEnergyBarAction(Colony colony) {
    super(49, 0);

    this.colony = colony.id;

    // Both values must exceed 100. For example, population 100 with food 500 still fails, and the
    // message shows the floored values next to the two 100 thresholds.
    if ((colony.population <= 100) || (colony.food <= 100)) {
      inactiveMessage = DominantApplication.getInstance().getLocalizedString(
          R.string.actionSwarmNotBigEnough,
          Math.floor(colony.population),
          100,
          Math.floor(colony.food),
          100);
    }

    // This runs after the resource check, so when the colony is already busy with kind 49, its
    // ready-time message replaces any resource message. When the colony is busy with another kind,
    // only confirmed is cleared.
    if (colony.isBusy(49)) {
      inactiveMessage = DominantApplication.getInstance().getLocalizedString(
          R.string.nestBuildEnergyBarAt,
          colony.actionReady);
    } else if (colony.isBusy()) {
      confirmed = false;
    }
    title = R.string.actionBuildEnergyBar;
    description = R.string.actionDescBuildEnergyBar;
    image = R.drawable.item_energybar;
  }

  @Override
  public CharSequence getDescription() {
    // The busy-confirmation text is appended on every call, whether or not the colony is busy.
    return super.getDescription() + "\n" + DominantApplication.getInstance().getLocalizedString(
        R.string.actionColonyAlreadyBusyConfirm);
  }

  @Override
  public boolean isTheSameAction(Action a) {
    if ((a instanceof BuildEnergyBarAction) && (a.colony == colony)) return true;

    return super.isTheSameAction(a);
  }

  @Override
  public SpannableStringBuilder getCostText() {
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
    stringBuilder.append("100 ");
    Util.appendImage(stringBuilder, R.drawable.prop_worker, 16, true);
    stringBuilder.append("100 ");
    Util.appendImage(stringBuilder, R.drawable.item_food, 16, true);
    return stringBuilder;
  }

  @Override
  public CharSequence getTimeText() {
    return DominantApplication.getInstance().getLocalizedString(R.string.actionTimeHours, 1);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  protected BuildEnergyBarAction(Parcel in) {
    super(in);
  }

  public static final Creator<BuildEnergyBarAction> CREATOR =
      new Creator<BuildEnergyBarAction>() {
        @Override
        public BuildEnergyBarAction createFromParcel(Parcel in) {
          return new BuildEnergyBarAction(in);
        }

        @Override
        public BuildEnergyBarAction[] newArray(int size) {
          return new BuildEnergyBarAction[size];
        }
      };
}
