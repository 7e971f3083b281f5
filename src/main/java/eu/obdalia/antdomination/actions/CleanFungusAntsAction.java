/*
 * Describes the colony action of kind 69, in which 20 workers clean fungus over 24 hours. Unlike
 * the build actions, it has no resource threshold and every new instance starts unconfirmed. It
 * adds the busy-confirmation text to its description only when the colony, looked up at that
 * moment, is busy. Parceling carries only base-class state.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.text.SpannableStringBuilder;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.Colony;

public class CleanFungusAntsAction extends Action {

  public CleanFungusAntsAction(Colony colony) {
    super(69, 0);

    this.colony = colony.id;

    // This is set before any check, so every new instance needs confirmation regardless of what
    // the colony is doing.
    confirmed = false;

    // While the colony is already cleaning (kind 69), the ready time is shown as the inactive message.
    if (colony.isBusy(69)) {
      inactiveMessage = DominantApplication.getInstance().getLocalizedString(
          R.string.nestCleanFungusAntsAt,
          colony.actionReady);
    } else if (colony.isBusy()) {
      confirmed = false;
    }
    title = R.string.actionCleanFungus;
    description = R.string.actionDescCleanFungusAnts;
    image = R.drawable.prop_pollution;
  }

  @Override
  public CharSequence getDescription() {
    // This reads the colony again through getColony rather than using the constructor's snapshot.
    // It skips the extra line when that lookup returns null.
    Colony c = getColony();
    if ((c != null) && (c.isBusy())) {
      return super.getDescription() + "\n" +
          DominantApplication.getInstance().getLocalizedString(R.string.actionColonyAlreadyBusyConfirm);
    }

    return super.getDescription();
  }

  @Override
  public boolean isTheSameAction(Action a) {
    // Matches another instance for the same colony id; all other cases go to the base comparison.
    if ((a instanceof CleanFungusAntsAction) && (a.colony == colony)) return true;

    return super.isTheSameAction(a);
  }

  @Override
  public SpannableStringBuilder getCostText() {
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
    // The worker cost is fixed text, and no food is listed.
    stringBuilder.append("20 ");
    Util.appendImage(stringBuilder, R.drawable.prop_worker, 16, true);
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

  protected CleanFungusAntsAction(Parcel in) {
    super(in);
  }

  public static final Creator<CleanFungusAntsAction> CREATOR =
      new Creator<CleanFungusAntsAction>() {
        @Override
        public CleanFungusAntsAction createFromParcel(Parcel in) {
          return new CleanFungusAntsAction(in);
        }

        @Override
        public CleanFungusAntsAction[] newArray(int size) {
          return new CleanFungusAntsAction[size];
        }
      };
}
