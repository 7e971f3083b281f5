/*
 * Shows a read-only profile of another user, identified by the uid, name and species passed in
 * through the fragment arguments. onCreateDialog reads those arguments, fills the name and species
 * image at once, and wires three tabs whose panes are switched by onTabSelected. It queues a
 * LoadUserAction when Data has no entry for the uid, then calls onDataChanged to fill the
 * remaining fields from whatever Data already holds. onDataChanged reads the user from the
 * application's Data again on each call and rebuilds the action list and badge views. The chosen
 * tab is kept in the "user_tab" preference and selected again when the dialog is shown.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.LoadUserAction;
import eu.obdalia.antdomination.actions.TagUserAction;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.User;

import java.util.ArrayList;

public class UserDialog extends DialogFragment implements DataListener, ActionAdapter.ActionListener {

    /**
     * Bundle keys; newInstance writes them and onCreateDialog reads them back.
     */
    static final String ARG_UID = "uid";
    static final String ARG_NAME = "name";
    static final String ARG_SPECIES = "species";

    String name;
    int species;
    long uid;
    TextView nameView;
    TextView levelView;
    TextView supporterView;
    TextView activeView;
    TextView countryView;
    TextView descriptionView;
    LinearLayout badgeList;
    TextView nestsView;
    ImageView speciesView;
    ListView actionsView;
    ActionAdapter actionsAdapter;
    BadgeAdapter badgeAdapter;

    TabLayout tabs;
    /**
     * Index into tabContent of the pane to show; the tab listener sets it and onTabSelected reads
     * it.
     */
    int selectedTab = 0;
    /**
     * Three panes in tab order: 0 status, 1 description, 2 badges.
     */
    View[] tabContent;
    AlertDialog alertDialog;

    /**
     * Values travel in the arguments Bundle rather than in fields, so they are still there when
     * the framework recreates the fragment.
     */
    public static UserDialog newInstance(long uid, String name, int species) {
        UserDialog f = new UserDialog();

        // Supply info input as an argument.
        Bundle args = new Bundle();
        args.putLong(ARG_UID, uid);
        args.putString(ARG_NAME, name);
        args.putInt(ARG_SPECIES, species);
        f.setArguments(args);

        return f;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must have been set by newInstance; without them args is null and the next line
        // throws.
        Bundle args = getArguments();
        name = args.getString(ARG_NAME);
        species = args.getInt(ARG_SPECIES);
        uid = args.getLong(ARG_UID);

        final DominantApplication app = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_user, null);
        nameView = (TextView)view.findViewById(R.id.userName);
        levelView = (TextView)view.findViewById(R.id.userLevel);
        supporterView = (TextView)view.findViewById(R.id.userSupporter);
        activeView = (TextView)view.findViewById(R.id.userActive);
        countryView = (TextView)view.findViewById(R.id.userCountry);
        descriptionView = (TextView)view.findViewById(R.id.userDescription);
        nestsView = (TextView)view.findViewById(R.id.userNests);
        speciesView = (ImageView)view.findViewById(R.id.userSpecies);
        actionsView = (ListView)view.findViewById(R.id.userActions);
        nameView.setText(name);
        // species is used as an index into SPECIES_IMAGE, so it must lie within that array.
        speciesView.setImageResource(Constants.SPECIES_IMAGE[species]);

        // For tabs
        badgeList = (LinearLayout)view.findViewById(R.id.userContentBadges);
        tabs = (TabLayout)view.findViewById(R.id.userTabs);
        tabs.getTabAt(0).setText(app.getLocalizedString(R.string.userdataTabStatus));
        tabs.getTabAt(1).setText(app.getLocalizedString(R.string.userdataDescription));
        tabs.getTabAt(2).setText(app.getLocalizedString(R.string.userdataTabBadges));
        tabContent = new View[3];
        tabContent[0] = view.findViewById(R.id.userContentStatus);
        tabContent[1] = view.findViewById(R.id.userContentDescription);
        tabContent[2] = view.findViewById(R.id.userContentBadges);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The stored value always comes from getSelectedTabPosition, so it stays within
                // 0..2 and the later getTabAt in onShow finds a tab.
                selectedTab = tabs.getSelectedTabPosition();
                DominantApplication.getInstance().setIntUserPreference("user_tab", selectedTab, false);
                UserDialog.this.onTabSelected();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Showing the dialog on the tab already selected (tab 0) lands here.
                UserDialog.this.onTabSelected();
            }
        });

        Data data = app.getData();
        // A load is queued only when the user is missing; onDataChanged still runs right after, so
        // a cached user shows immediately.
        if (data == null || data.getUser(uid) == null) {
            app.addActionToQueue(new LoadUserAction(uid));
        }
        // onDataChanged checks only this argument for null and then reads app.getData() itself.
        onDataChanged(DominantApplication.getInstance().getData());

        builder.setView(view);
        builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);
        alertDialog = builder.create();
        // Touching outside does not close the dialog; the Close button does.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Restores the last tab; if that is tab 0, which is already selected, the reselect
                // callback shows its pane.
                TabLayout.Tab tab = tabs.getTabAt(app.getIntUserPreference("user_tab", 0));
                tab.select();

            }
        });

        return alertDialog;
    }

    @Override
    public void onDataChanged(Data data) {
        // Any null here returns early and leaves the fields as the layout or an earlier call left
        // them.
        if (data == null) return;
        DominantApplication app = DominantApplication.getInstance();

        data = app.getData();
        if (data == null) return;
        User user = data.getUser(uid);
        if (user == null) return;

        levelView.setText(app.getLocalizedString(R.string.userLevel, user.experienceLevel, user.experience));
        activeView.setText(app.getLocalizedString(user.isActiveLastWeek()? R.string.userdataActiveLastWeek : R.string.userdataInactiveLastWeek));
        // A null or empty country shows a blank instead of looking up a name.
        if (user.country == null || user.country.equals("")) {
            countryView.setText("");
        } else {
            countryView.setText(Constants.getCountryName(user.country));
        }

        // Supporter logotype
        if (user.isSupporter()) {
            supporterView.setVisibility(View.VISIBLE);
            SpannableStringBuilder supporter = new SpannableStringBuilder();
            Util.appendImage(supporter, R.drawable.star, 12).append(" ");
            supporter.append(app.getLocalizedString(R.string.userIsSupporter));
            supporterView.setText(supporter);
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // the supporter status changes.
            supporterView.setVisibility(View.INVISIBLE);
        }

        descriptionView.setText(user.description);
        nestsView.setText(app.getLocalizedString(R.string.userNests, user.statNests, user.statNestsLocation));


        // Actions
        ArrayList<Action> actions = new ArrayList<Action>();
        // The list always holds exactly one action, tagging this user by name, and it is rebuilt
        // with a new adapter on every call.
        actions.add(new TagUserAction(user.name));

        // Passing this as the listener routes a tapped action back to onActionSelected.
        actionsAdapter = new ActionAdapter(this, actions);
        actionsView.setAdapter(actionsAdapter);

        // The badge adapter is created once; later calls only give it the new badge list.
        if (badgeAdapter == null)
            badgeAdapter = new BadgeAdapter(user.badges, getFragmentManager());
        else
            badgeAdapter.setList(user.badges);
        if (badgeList != null)
            badgeAdapter.updateOnLinearView(badgeList);

    }


    /**
     * Shows only the pane at selectedTab; the others become GONE so they take no space.
     */
    void onTabSelected() {
        for (int i = 0; i < tabContent.length; i++) {
            tabContent[i].setVisibility(i == selectedTab ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActionSelected(Action action) {
        ((DominantActivity)getActivity()).handleAction(action);
        dismiss();
    }

}
