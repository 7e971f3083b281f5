/*
 * Collects a user name and a country for registration, in a dialog that cannot be cancelled or
 * closed by touching outside. Submitting stores the trimmed name on the application and queues a
 * UserDataAction carrying the selected country code. userNameOccupied is the callback for a name
 * that is already taken.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.UserDataAction;

@SuppressWarnings("unused")
public class RegisterDialog extends DialogFragment {

	EditText nameEdit;
	TextView nameOccupied;
	Button submit;

	/**
	 * Country code of the current spinner selection; it is empty until something is selected, and
	 * again whenever nothing is selected.
	 */
	String country = "";

	public static RegisterDialog newInstance() {
		return new RegisterDialog();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dialogView = inflater.inflate(R.layout.dialog_register, null);
		nameEdit = dialogView.findViewById(R.id.registerName);
		nameOccupied = dialogView.findViewById(R.id.registerNameOccupied);
		Spinner countrySpinner = dialogView.findViewById(R.id.registerCountry);
		submit = dialogView.findViewById(R.id.registerSubmit);

		submit.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					DominantApplication app = DominantApplication.getInstance();
					// Surrounding whitespace is trimmed before the name is stored on the
					// application.
					app.setUserNameForRequest(nameEdit.getText().toString().trim());
					app.addActionToQueue(new UserDataAction().setCountry(country));
				}
			});

		// Names are shown and codes are stored by the same index, so COUNTRY_NAMES and
		// COUNTRY_CODES must line up entry for entry.
		countrySpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, Constants.COUNTRY_NAMES));
		countrySpinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> av, View v, int position, long id) {
					country = Constants.COUNTRY_CODES[position];
				}
				public void onNothingSelected(AdapterView<?> av) {
					country = "";
				}
			});

		builder.setView(dialogView);
		// Both the builder and the dialog are set non-cancelable, so the back key and outside
		// touches do not dismiss it.
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	/**
	 * Shows the name-taken notice and enables submit again; the null checks cover calls made
	 * before onCreateDialog has found the views.
	 */
	public void userNameOccupied() {
		if (nameOccupied != null) {
			nameOccupied.setVisibility(View.VISIBLE);
		}
		if (submit != null) {
			submit.setEnabled(true);
		}
	}


}
