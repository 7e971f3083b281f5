/*
 * Builds one row per user message, showing the sender name in its own colour, the time and date,
 * and the text. getView either inflates a fresh row and caches its text views in a ViewHolder
 * stored as the row's tag, or reuses a recycled row through that tag, then fills every field from
 * the message at that position.
 */
package eu.obdalia.antdomination.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Message;

import java.util.ArrayList;

/**
 * List adapter for the Message class, a user message.
 */
public class MessageAdapter
        extends ArrayAdapter<Message> {

    ArrayList<Message> list;

    /**
     * Constructor for item adapter, made to handle new Message classes.
     *
     * @param events Reference to generic object list
     */
    public MessageAdapter(ArrayList<Message> events) {
        super(DominantApplication.getInstance(), R.layout.list_event, events);
        list = events;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get data to show at this position
        final Message message = getItem(position);

        DominantApplication app = DominantApplication.getInstance();
        LayoutInflater vi = (LayoutInflater)DominantApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        // With no row to recycle, a new one is inflated without a parent, which is why the
        // InflateParams lint warning is suppressed above.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.list_message, null);

            holder = new ViewHolder();
            holder.user = (TextView) convertView.findViewById(R.id.messageUser);
            holder.time = (TextView) convertView.findViewById(R.id.messageTime);
            holder.date = (TextView) convertView.findViewById(R.id.messageDate);
            holder.text = (TextView) convertView.findViewById(R.id.messageText);

            convertView.setTag(holder);
        } else {
            // A recycled row must have come from this method, because only rows built in the
            // branch above carry a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each call, since a recycled row still shows the previous message's
        // values.
        holder.message = message;
        holder.user.setText(message.getUserName());
        holder.user.setTextColor(message.getUserTextColor());
        // Time and date both come from the same message.time, formatted through two different
        // localized strings.
        holder.time.setText(app.getLocalizedString(R.string.eventTime, message.time));
        holder.date.setText(app.getLocalizedString(R.string.eventDate, message.time));
        holder.text.setText(message.text);

        return convertView;
    }

    /**
     * Data presentation in a template row.
     */
    private class ViewHolder {
        Message message;
        TextView user;
        TextView time;
        TextView date;
        TextView text;
    }
}
