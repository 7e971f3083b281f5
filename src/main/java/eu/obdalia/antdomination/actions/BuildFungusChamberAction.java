/*
 * Describes the colony action of kind 68, which costs 500 workers and 500 food over 24 hours. The
 * constructor follows the same pattern as the other build actions: a resource threshold check,
 * then a busy check that can override it. The display getters and the per-colony duplicate test
 * read only fields set here, and parceling carries only base-class state.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.text.SpannableStringBuilder;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.Colony;

public class BuildFungusChamberAction extends Action {

  public BuildFungusChamberAction(Colony colony) {
    super(68, 0);

    this.colony = colony.id;

    // The action is inactive unless population and food both exceed 500. For example, population
    // 800 with food 300 fails, and the message shows the floored values against the thresholds.
    if ((colony.population <= 500) || (colony.food <= 500)) {
      inactiveMessage = DominantApplication.getInstance().getLocalizedString(
          R.string.actionSwarmNotBigEnough,
          Math.floor(colony.population),
          500,
          Math.floor(colony.food),
          500);
    }

    // A running kind-68 job puts the ready-time message in place of any resource message. A job of
    // another kind only sets confirmed to false.
    if (colony.isBusy(68)) {
      inactiveMessage = DominantApplication.getInstance().getLocalizedString(
          R.string.nestBuildFungusChamberAt,
          colony.actionReady);
    } else if (colony.isBusy()) {
      confirmed = false;
    }
    title = R.string.actionBuildFungusChamber;
    description = R.string.actionDescBuildFungusChamber;
    image = R.drawable.item_fungus;
  }

  @Override
  public CharSequence getDescription() {
    return super.getDescription() + "\n" + DominantApplication.getInstance().getLocalizedString(
        R.string.actionColonyAlreadyBusyConfirm);
  }

  @Override
  public boolean isTheSameAction(Action a) {
    if ((a instanceof BuildFungusChamberAction) && (a.colony == colony)) return true;

    return super.isTheSameAction(a);
  }

  @Override
  public SpannableStringBuilder getCostText() {
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
    stringBuilder.append("500 ");
    Util.appendImage(stringBuilder, R.drawable.prop_worker, 16, true);
    stringBuilder.append("500 ");
    Util.appendImage(stringBuilder, R.drawable.item_food, 16, true);
    return stringBuilder;
  }

  @Override
  public CharSequence getTimeText() {
    return DominantApplication.getInstance().getLocalizedString(R.string.actionTimeHours, 24);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  protected BuildFungusChamberAction(Parcel in) {
    super(in);
  }

  public static final Creator<BuildFungusChamberAction> CREATOR =
      new Creator<BuildFungusChamberAction>() {
        @Override
        public BuildFungusChamberAction createFromParcel(Parcel in) {
          return new BuildFungusChamberAction(in);
        }

        @Override
        public BuildFungusChamberAction[] newArray(int size) {
          return new BuildFungusChamberAction[size];
        }
      };
}
