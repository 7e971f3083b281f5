/*
 * Carries four ratio settings for one colony, or for a list of colonies, as an action of kind 5.
 * Callers create it and then call setSettings, which fills the ratios, marks them set and returns
 * the same object for chaining. hasSettings reports whether that call happened. The ratios go into
 * the JSON request and, together with the flag, through parcels.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Colony;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ColonySettingsAction extends Action {
  boolean settingsSet = false;
  double warrior;
  double breed;
  double expand;
  double secret;

  /**
   * Reads the four ratios and then the flag, in the exact order writeToParcel writes them.
   * Changing only one side misreads every later value.
   */
  protected ColonySettingsAction(Parcel in) {
    super(in);

    warrior = in.readDouble();
    breed = in.readDouble();
    expand = in.readDouble();
    secret = in.readDouble();

    settingsSet = in.readByte() != 0;
  }

  public ColonySettingsAction(Colony colony) {
    super(5, 0);

    this.colony = colony.id;

    title = R.string.actionSetColonySettings;
    description = R.string.actionDescSetColonySettings;
    image = R.drawable.action_colony_settings;
  }

  public ColonySettingsAction(ArrayList<Colony> colonies) {
    super(5, 0);

    // Stores one id per colony, in list order. An empty list gives a zero-length array, and this
    // constructor leaves the single colony field untouched.
    this.colonies = new long[colonies.size()];
    for (int i = 0; i < colonies.size(); i++) {
      this.colonies[i] = colonies.get(i).id;
    }

    title = R.string.actionSetColonySettings;
    description = R.string.actionDescSetColonySettings;
    image = R.drawable.action_colony_settings;
  }

  public ColonySettingsAction setSettings(double ratioWarrior, double ratioBreed, double ratioExpand, double ratioSecret) {
    warrior = ratioWarrior;
    breed = ratioBreed;
    expand = ratioExpand;
    secret = ratioSecret;

    settingsSet = true;

    return this;
  }

  public boolean hasSettings() { return settingsSet; }

  @Override
  public JSONObject toJSON() throws JSONException {
    // The ratios are written even when setSettings was never called, in which case they hold the
    // default 0.0.
    JSONObject obj = super.toJSON();

    obj.put("rw", warrior);
    obj.put("rb", breed);
    obj.put("re", expand);
    obj.put("rs", secret);

    return obj;
  }

  @Override
  public boolean replacesAction(Action a) {
    return a instanceof ColonySettingsAction && this.colony == a.colony;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeDouble(warrior);
    dest.writeDouble(breed);
    dest.writeDouble(expand);
    dest.writeDouble(secret);
    dest.writeByte((byte)(settingsSet ? 1 : 0));
  }

  public static final Creator<ColonySettingsAction> CREATOR =
      new Creator<ColonySettingsAction>() {
        @Override
        public ColonySettingsAction createFromParcel(Parcel in) {
          return new ColonySettingsAction(in);
        }

        @Override
        public ColonySettingsAction[] newArray(int size) {
          return new ColonySettingsAction[size];
        }
      };
}
