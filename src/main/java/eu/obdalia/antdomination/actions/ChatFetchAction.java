/*
 * Represents the chat fetch request as an action of kind 30, with no colony, distance or extra
 * fields. Its title, description and image come from fixed resources, and parceling only passes
 * through base-class state.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;

import eu.obdalia.antdomination.R;

public class ChatFetchAction extends Action {

  public ChatFetchAction() {
    super(30, 0);

    title = R.string.actionChatFetch;
    description = R.string.actionDescChatFetch;
    image = R.drawable.menu_chat;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  protected ChatFetchAction(Parcel in) {
    super(in);
  }

  public static final Creator<ChatFetchAction> CREATOR =
      new Creator<ChatFetchAction>() {
        @Override
        public ChatFetchAction createFromParcel(Parcel in) {
          return new ChatFetchAction(in);
        }

        @Override
        public ChatFetchAction[] newArray(int size) {
          return new ChatFetchAction[size];
        }
      };
}
