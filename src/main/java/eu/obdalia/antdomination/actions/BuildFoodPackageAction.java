/*
 * Describes the colony action of kind 48, which packages 50 food in one hour. The constructor
 * decides from the colony snapshot whether the action is inactive or needs confirmation. The text
 * getters supply cost, time and description for display, isTheSameAction matches per colony, and
 * parceling carries only base-class state.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.text.SpannableStringBuilder;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.Colony;

public class BuildFoodPackageAction extends Action {

  public BuildFoodPackageAction(Colony colony) {
    super(48, 0);

    this.colony = colony.id;

    // Food must exceed 50, so exactly 50 is too little. The message shows the floored food amount
    // next to the 50 threshold.
    if (colony.food <= 50) {
      inactiveMessage = DominantApplication.getInstance().getLocalizedString(
          R.string.actionBuildFoodPackageNotEnoughFood,
          Math.floor(colony.food),
          50);
    }

    // This check runs second, so a running kind-48 job overrides the food message with its ready
    // time. Any other running job leaves the action active but sets confirmed to false.
    if (colony.isBusy(48)) {
      inactiveMessage = DominantApplication.getInstance().getLocalizedString(R.string.nestPackageFoodAt,
          colony.actionReady);
    } else if (colony.isBusy()) {
      confirmed = false;
    }
    title = R.string.actionBuildFoodPackage;
    description = R.string.actionDescBuildFoodPackage;
    image = R.drawable.item_food;
  }

  @Override
  public CharSequence getDescription() {
    return super.getDescription() + "\n" + DominantApplication.getInstance().getLocalizedString(
        R.string.actionColonyAlreadyBusyConfirm);
  }

  @Override
  public boolean isTheSameAction(Action a) {
    // Another instance for the same colony id counts as the same action; anything else defers to
    // the base comparison.
    if ((a instanceof BuildFoodPackageAction) && (a.colony == colony)) return true;

    return super.isTheSameAction(a);
  }

  @Override
  public SpannableStringBuilder getCostText() {
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
    stringBuilder.append("50 ");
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

  protected BuildFoodPackageAction(Parcel in) {
    super(in);
  }

  public static final Creator<BuildFoodPackageAction> CREATOR =
      new Creator<BuildFoodPackageAction>() {
        @Override
        public BuildFoodPackageAction createFromParcel(Parcel in) {
          return new BuildFoodPackageAction(in);
        }

        @Override
        public BuildFoodPackageAction[] newArray(int size) {
          return new BuildFoodPackageAction[size];
        }
      };
}
