/*
 * Shows the user's supporter status and three purchase buttons whose labels carry store prices.
 * onCreateDialog keeps the text views and buttons as fields and calls update once. onDataChanged
 * calls update again when data arrives, so the status and prices fill in later. update returns
 * quietly while the app data or its user is missing. Each price label changes only for a SKU whose
 * details the billing inventory holds. Each button passes its SKU and the current user's id to the
 * app's purchase flow.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.billing.Inventory;
import eu.obdalia.antdomination.billing.SkuDetails;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.User;

public class SupporterDialog extends DialogFragment implements DataListener {

    /**
     * Kept as fields so update can rewrite them after creation.
     */
    TextView becomeText;
    TextView statusText;
    Button weekButton;
    Button monthButton;
    Button yearButton;

    public static SupporterDialog newInstance() {
        return new SupporterDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        DominantApplication app = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_supporter, null);

        TextView title = (TextView) contentView.findViewById(R.id.supporterTitle);
        title.setText(app.getLocalizedString(R.string.supporterTitle));

        TextView supporterText = (TextView) contentView.findViewById(R.id.supporterText);
        supporterText.setText(app.getLocalizedString(R.string.supporterText));

        becomeText = (TextView) contentView.findViewById(R.id.supporterBecome);
        statusText = (TextView) contentView.findViewById(R.id.supporterStatus);

        weekButton = (Button) contentView.findViewById(R.id.supporterWeek);
        monthButton = (Button) contentView.findViewById(R.id.supporterMonth);
        yearButton = (Button) contentView.findViewById(R.id.supporterYear);

        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indices 0, 1 and 2 of billingsSkus belong to the week, month and year buttons,
                // matching the lookups in update.
                buy(DominantApplication.billingsSkus[0]);
            }
        });
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(DominantApplication.billingsSkus[1]);
            }
        });
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(DominantApplication.billingsSkus[2]);
            }
        });

        update();

        builder.setView(contentView);

        builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);

        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Expects the app data and its user to be present at tap time; the id is read then, not when
     * the dialog is built.
     */
    void buy(String sku) {
        DominantApplication.getInstance().launchPurchaseFlow(sku, DominantApplication.getInstance().getData().getUser().id);
    }

    /**
     * Null data is ignored, and update reads the app's current data rather than this parameter.
     */
    public void onDataChanged(Data data) {
        if (data != null) {
            update();
        }
    }

    /**
     * Can run any number of times; each run overwrites the same texts.
     */
    void update() {

        DominantApplication app = DominantApplication.getInstance();

        Data data = app.getData();
        if (data == null) {
            return;
        }

        User user = data.getUser();
        if (user == null) {
            return;
        }

        // Become/extend supporter
        if (user.isSupporter()) {
            statusText.setText(app.getLocalizedString(R.string.supporterStatusUntil, user.getSupporterUntil()));
            becomeText.setText(app.getLocalizedString(R.string.supporterExtend));
        } else {
            statusText.setText(app.getLocalizedString(R.string.supporterStatusNot));
            becomeText.setText(app.getLocalizedString(R.string.supporterBecome));
        }

        // Billing
        Inventory inventory = DominantApplication.getInstance().getBillingInventory();
        // Without an inventory every button keeps its current text.
        if (inventory != null) {
            SkuDetails details;
            details = inventory.getSkuDetails(DominantApplication.billingsSkus[0]);
            // Each SKU is checked on its own. Example: if only the month details exist, only
            // monthButton shows a price.
            if (details != null) {
                weekButton.setText(app.getLocalizedString(R.string.supporterWeek, details.getPrice()));
            }
            details = inventory.getSkuDetails(DominantApplication.billingsSkus[1]);
            if (details != null) {
                monthButton.setText(app.getLocalizedString(R.string.supporterMonth, details.getPrice()));
            }
            details = inventory.getSkuDetails(DominantApplication.billingsSkus[2]);
            if (details != null) {
                yearButton.setText(app.getLocalizedString(R.string.supporterYear, details.getPrice()));
            }
        }
    }
}
