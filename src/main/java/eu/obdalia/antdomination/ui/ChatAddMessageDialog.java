/*
 * Lets the user write a chat message, prefilled with optional text, and on Send hands it to the
 * host activity as a ChatAddMessageAction. The species value travels through the fragment
 * arguments, picks the title and is passed unchanged into the action.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.ChatAddMessageAction;

public class ChatAddMessageDialog extends DialogFragment {

    public static final String ARG_SPECIES = "species";
    public static final String ARG_TEXT = "text";
    int selectedSpecies = 0;

    EditText message;

    /**
     * A null text is stored as an empty string, so the later insert into the edit field always
     * receives a string.
     */
    public static ChatAddMessageDialog newInstance(int species, String text) {
        ChatAddMessageDialog frag = new ChatAddMessageDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SPECIES, species);
        args.putString(ARG_TEXT, text == null ? "" : text);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        selectedSpecies = getArguments().getInt(ARG_SPECIES);
        String text = getArguments().getString(ARG_TEXT);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final DominantApplication applicationInstance = DominantApplication.getInstance();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_chat_add_message, null);
        TextView title = (TextView)view.findViewById(R.id.chatAddMessageTitle);
        message = (EditText)view.findViewById(R.id.chatAddMessageText);
        message.getText().insert(0, text);

        // Species 0 selects the public chat title; any other value selects the species chat title.
        title.setText(applicationInstance.getLocalizedString(selectedSpecies == 0 ? R.string.chatAddTitlePublic : R.string.chatAddTitleSpecies));

        builder.setPositiveButton(applicationInstance.getLocalizedString(R.string.dialogSend), new DialogInterface.OnClickListener() {
            // The host activity must be a DominantActivity; the text is sent exactly as typed, an
            // empty string included.
            public void onClick(DialogInterface dialog, int which) {
                ((DominantActivity)getActivity()).handleAction(new ChatAddMessageAction(selectedSpecies, message.getText().toString()));
            }
        });
        builder.setNeutralButton(applicationInstance.getLocalizedString(R.string.dialogCancel), null);

        builder.setView(view);

        AlertDialog alertDialog = builder.create();
        // A tap outside does not close the dialog, so typed text is not lost to a stray touch.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }
}
