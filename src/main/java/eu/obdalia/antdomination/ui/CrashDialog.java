/*
 * Shows a crash report in a dialog fragment. The factory joins the caller's text and an optional
 * exception's stack trace into one string and stores it in the fragment arguments. onCreateDialog
 * reads that string back to fill the layout and the email and copy buttons. When the fragment is
 * destroyed, it clears the application's crashed flag and data and finishes the active activity,
 * so closing the report also ends the screen beneath it.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashDialog extends DialogFragment
{
	/**
	 * Bundle key that carries the full report text from newInstance to onCreateDialog.
	 */
	public static final String ARG_MESSAGE = "id";

    /**
     * Both button listeners read this field at click time, so it has to be filled in
     * onCreateDialog first.
     */
    String message;

    /**
     * Keeps the report in the arguments, which the framework restores on recreation, unlike
     * fields. A null text becomes empty. With an exception, the trace follows after a newline:
     * "Sync failed" becomes "Sync failed\n" followed by the printStackTrace output.
     */
    public static CrashDialog newInstance(String text, Exception ex)
    {
        CrashDialog frag = new CrashDialog();
        Bundle args = new Bundle();
        
        if(text == null) {
            text = "";
        }

        if(ex != null)
        {
            // The StringWriter collects what printStackTrace writes through the PrintWriter,
            // turning the trace into a String.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            text += '\n' + sw.toString();
        }
        args.putString(ARG_MESSAGE, text);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Get the arguments.
        message = getArguments().getString(ARG_MESSAGE, "");

        final DominantApplication app = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is given because the AlertDialog provides the container through setView.
        View v = inflater.inflate(R.layout.dialog_crash, null);

        TextView titleView = (TextView)v.findViewById(R.id.crashTitle);
        TextView subtitleView = (TextView)v.findViewById(R.id.crashSubtitle);
        TextView messageView = (TextView)v.findViewById(R.id.crashMessage);
        Button emailButton = (Button)v.findViewById(R.id.crashEmail);
        Button copyButton = (Button)v.findViewById(R.id.crashCopy);
        titleView.setText(app.getLocalizedString(R.string.crashTitle));
        subtitleView.setText(app.getLocalizedString(R.string.crashSubtitle));
        emailButton.setText(app.getLocalizedString(R.string.crashEmail));
        copyButton.setText(app.getLocalizedString(R.string.actionCopyToClipboard));
        messageView.setText(message);

        emailButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final DominantApplication app = DominantApplication.getInstance();
                // ACTION_SENDTO with a bare mailto URI offers only email apps; the recipient,
                // subject and report travel as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                String toEmail = "crashreports@support.example";
                String subject = "DominAnt crash report";
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {toEmail});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // Starts only when some app can handle the intent; otherwise the click does
                // nothing and startActivity is never called without a match.
                if(intent.resolveActivity(app.getPackageManager()) != null)
                {
                    startActivity(intent);
                }
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final DominantApplication app = DominantApplication.getInstance();
                ClipboardManager clipboard = (ClipboardManager)app.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", message);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(app, app.getLocalizedString(R.string.actionCopyDone), Toast.LENGTH_SHORT).show();
            }
        });


        builder.setView(v);
        // A null listener makes the button simply dismiss the dialog.
        builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDestroy()
    {
        // Runs whenever the fragment is destroyed, so every way of closing the report resets the
        // crashed state, drops the app data and finishes the active activity.
        super.onDestroy();
        // Reset the app.
        DominantApplication.getInstance().setCrashed(false);
        DominantApplication.getInstance().clearData();
        DominantApplication.getActiveActivity().finish();
    }
}
