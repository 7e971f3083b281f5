/*
 * Shows the welcome screen with the app name, intro text and a link to the license agreement. Its
 * only button is Sign in, which hands control to the hosting activity's sign-in.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;

public class SplashDialog extends DialogFragment {

    public static SplashDialog newInstance() {
        return new SplashDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        DominantApplication app = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_splash, null);

        TextView title = (TextView) contentView.findViewById(R.id.splashTitle);
        TextView text = (TextView) contentView.findViewById(R.id.splashText);
        TextView eula = (TextView) contentView.findViewById(R.id.splashEula);

        title.setText( app.getLocalizedString(R.string.app_name) );
        text.setText( app.getLocalizedString(R.string.splashText) );
        eula.setText( app.getLocalizedString(R.string.splashEula) );

        // Adds the underline flag to the existing paint flags, so the link text is underlined
        // while other flags are kept.
        eula.setPaintFlags(eula.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        eula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in whatever app handles a view intent for a web
                // address.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://game.example/da-wiki/index.php?title=End_User_License_Agreement"));
                startActivity(intent);
            }
        });

        builder.setView(contentView);

        builder.setPositiveButton(app.getLocalizedString(R.string.splashSignIn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The hosting activity must be a DominantActivity, or this cast fails.
                DominantActivity activity = (DominantActivity) getActivity();
                activity.signIn();
            }
        });

        AlertDialog dialog = builder.create();

        // Turns off cancelling on the dialog itself, including touches outside it, so Sign in is
        // the way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
