/*
 * Shows the application's debug log in a scrollable dialog with a copy button. The log is read
 * when the dialog is built, and the copy button reads it again at click time. The button hands the
 * log to the hosting activity as a clipboard action.
 */
package eu.obdalia.antdomination.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.CopyToClipboardAction;

public class DebugDialog extends DialogFragment
{
    /**
     * Needs no arguments, because the content comes from the application when the dialog is
     * created.
     */
    public static DebugDialog newInstance()
    {
        return new DebugDialog();
    }

    TextView content;
    Button copy;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final DominantApplication app = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        View v = inflater.inflate(R.layout.dialog_debug_log, null);

        TextView tv = (TextView)v.findViewById(R.id.debugTitle);
        tv.setText(app.getLocalizedString(R.string.settingsDebug));

        content = (TextView)v.findViewById(R.id.debugContent);
        copy = (Button)v.findViewById(R.id.debugCopy);
        copy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final DominantApplication app = DominantApplication.getInstance();
                // The cast requires the dialog to be shown from a DominantActivity.
                DominantActivity activity = (DominantActivity)getActivity();
                {
                    // Copying goes through the activity's action handling rather than the
                    // clipboard service, and the toast follows right away.
                    activity.handleAction(new CopyToClipboardAction(app.getDebugLog()));
                    Toast.makeText(DebugDialog.this.getContext(), app.getLocalizedString(R.string.actionCopyDone), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Lets the TextView scroll its own text so a long log stays inside the dialog.
        content.setMovementMethod(new ScrollingMovementMethod());
        content.setText(app.getDebugLog());

        builder.setView(v);
        builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
