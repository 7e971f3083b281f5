/*
 * Wraps a mission id in an action of kind 64 so the mission can be claimed. It uses no colony,
 * distance or inventory check, and it adds no fields of its own to the parcel.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;

import eu.obdalia.antdomination.R;

public class ClaimMissionAction extends Action {

  public ClaimMissionAction(long missionId) {
    super(64, 0);

    mission = missionId;

    title = R.string.actionClaimMission;
    description = R.string.actionDescClaimMission;
    image = R.drawable.none;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  protected ClaimMissionAction(Parcel in) {
    super(in);
  }

  public static final Creator<ClaimMissionAction> CREATOR =
      new Creator<ClaimMissionAction>() {
        @Override
        public ClaimMissionAction createFromParcel(Parcel in) {
          return new ClaimMissionAction(in);
        }

        @Override
        public ClaimMissionAction[] newArray(int size) {
          return new ClaimMissionAction[size];
        }
      };
}
