/*
 * Wraps a chat message, with an optional species, as an action of kind 29. Both fields travel in
 * the JSON request and through parcels.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;

import eu.obdalia.antdomination.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAddMessageAction extends Action {
  String message;
  int species;

  public ChatAddMessageAction(int species,String message) {
    super(29, 0);
    title = R.string.actionChatAddMessage;
    description = R.string.actionDescChatAddMessage;
    image = R.drawable.menu_chat;

    this.species = species;
    this.message = message;
  }

  @Override
  public JSONObject toJSON() throws JSONException {
    // Builds a nested object and stores it under key "m" of the base JSON. Species is included
    // only when positive, so a species of 0 sends just the message.
    JSONObject o = new JSONObject();

    if (species > 0) o.put("s", species);
    o.put("m", message);

    return super.toJSON().put("m", o);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // The write order is message, then species, and the parcel constructor must read them in the
    // same order.
    dest.writeString(message);
    dest.writeInt(species);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  protected ChatAddMessageAction(Parcel in) {
    super(in);
    message = in.readString();
    species = in.readInt();
  }

  public static final Creator<ChatAddMessageAction> CREATOR =
      new Creator<ChatAddMessageAction>() {
        @Override
        public ChatAddMessageAction createFromParcel(Parcel in) {
          return new ChatAddMessageAction(in);
        }

        @Override
        public ChatAddMessageAction[] newArray(int size) {
          return new ChatAddMessageAction[size];
        }
      };
}
