/*
 * Runs the game's main screen: a fragment container switched by seven bottom buttons, a top bar
 * summarising the player, and the dialogs the game opens. The shared state lives in the
 * DominantApplication singleton (data, selected world, active activity, action queue); this
 * activity reads it and registers itself there while in the foreground. Server replies reach
 * refreshData, which redraws the top bar and hands the reply to every DataListener fragment;
 * sensor, location and colony filter changes are fanned out the same way to their listener
 * fragments. handleAction routes each Action: view actions open fragments or dialogs, actions
 * missing input open a dialog built from the action, and complete actions are queued in the
 * application. Setup runs in onCreate, sign-in and loading in onPostResume, and onPause releases
 * the receiver, sensor and location updates.
 */
package eu.obdalia.antdomination;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.ApplyItemAction;
import eu.obdalia.antdomination.actions.ColonizeAction;
import eu.obdalia.antdomination.actions.ColonyNameAction;
import eu.obdalia.antdomination.actions.ColonySettingsAction;
import eu.obdalia.antdomination.actions.CopyToClipboardAction;
import eu.obdalia.antdomination.actions.DropAction;
import eu.obdalia.antdomination.actions.EventIsReadAction;
import eu.obdalia.antdomination.actions.FoundColonyAction;
import eu.obdalia.antdomination.actions.GainControlAction;
import eu.obdalia.antdomination.actions.GiveFoodAction;
import eu.obdalia.antdomination.actions.LoadAction;
import eu.obdalia.antdomination.actions.LoadDominationDataAction;
import eu.obdalia.antdomination.actions.NavigateToPosAction;
import eu.obdalia.antdomination.actions.ShowAttackDialogAction;
import eu.obdalia.antdomination.actions.ShowColonyDialogAction;
import eu.obdalia.antdomination.actions.ShowOnMapAction;
import eu.obdalia.antdomination.actions.ShowScoreAction;
import eu.obdalia.antdomination.actions.ShowSupporterDialogAction;
import eu.obdalia.antdomination.actions.ShowUserDialogAction;
import eu.obdalia.antdomination.actions.TagUserAction;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.Event;
import eu.obdalia.antdomination.data.Mission;
import eu.obdalia.antdomination.data.User;
import eu.obdalia.antdomination.data.World;
import eu.obdalia.antdomination.fragments.BaseFragment;
import eu.obdalia.antdomination.fragments.ChatFragment;
import eu.obdalia.antdomination.fragments.ColoniesFragment;
import eu.obdalia.antdomination.fragments.EventsFragment;
import eu.obdalia.antdomination.fragments.HelpFragment;
import eu.obdalia.antdomination.fragments.MapFragment;
import eu.obdalia.antdomination.fragments.ScoreFragment;
import eu.obdalia.antdomination.fragments.SettingsFragment;
import eu.obdalia.antdomination.gcm.GcmPreferences;
import eu.obdalia.antdomination.gcm.RegistrationIntentService;
import eu.obdalia.antdomination.ui.AmountDialog;
import eu.obdalia.antdomination.ui.AttackDialog;
import eu.obdalia.antdomination.ui.BlockedActionsDialog;
import eu.obdalia.antdomination.ui.ColonyDialog;
import eu.obdalia.antdomination.ui.ColonyNameDialog;
import eu.obdalia.antdomination.ui.ColonySettingsDialog;
import eu.obdalia.antdomination.ui.ConfirmDialog;
import eu.obdalia.antdomination.ui.EventDialog;
import eu.obdalia.antdomination.ui.FoundColonyDialog;
import eu.obdalia.antdomination.ui.InventoryPickerDialog;
import eu.obdalia.antdomination.ui.MissionsDialog;
import eu.obdalia.antdomination.ui.RegisterDialog;
import eu.obdalia.antdomination.ui.SelectSpeciesDialog;
import eu.obdalia.antdomination.ui.SplashDialog;
import eu.obdalia.antdomination.ui.SupporterDialog;
import eu.obdalia.antdomination.ui.UserDialog;
import eu.obdalia.antdomination.ui.UserdataDialog;
import eu.obdalia.antdomination.ui.WorldSelectDialog;
import eu.obdalia.antdomination.util.FusedSimpleLocationListener;
import eu.obdalia.antdomination.util.OrientationSensor;

import java.util.ArrayList;
import java.util.List;

public class DominantActivity extends FragmentActivity implements SensorEventListener {

    /**
     * Log tag; only checkPlayServices logs with it.
     */
    private static final String TAG = "DominantActivity";

    /**
     * The seven bottom buttons wired in onCreate; setActiveFragmentButton walks this array, so a
     * new button must be added here to be enabled and highlighted like the others.
     */
    private static final int[] fragmentButtonIds = new int[] {
            R.id.mainBottomMap,
            R.id.mainBottomColonies,
            R.id.mainBottomChat,
            R.id.mainBottomScore,
            R.id.mainBottomEvents,
            R.id.mainBottomSettings,
            R.id.mainBottomHelp
    };

    /**
     * Request code given to the Play Services error dialog; onActivityResult has no branch for it,
     * so its result goes to the superclass.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Last fragment shown through showFragment or showMapFragment; onBackPressed gives it the
     * first chance to handle Back.
     */
    BaseFragment activeFragment;
    /**
     * Created in onCreate; registered in onPostResume when the show_direction setting is on or
     * through setShowDirection, and unregistered in onPause.
     */
    OrientationSensor orientationSensor;

    /**
     * Guards registerReceiver, which runs from both onCreate and onResume; onPause clears it so
     * the next onResume registers again.
     */
    private boolean isReceiverRegistered;
    /**
     * Local receiver for GcmPreferences.REGISTRATION_COMPLETE, registered through registerReceiver
     * and unregistered in onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Driven by this activity's lifecycle: onCreate, onResume and onPause are forwarded to it.
     */
    FusedSimpleLocationListener fusedSimpleLocationListener = new FusedSimpleLocationListener();

    /**
     * Tap handler for the top user area, attached by updateTop only while a user is known. It
     * picks one dialog from the state: no data yet gives a loading toast, no user gives
     * RegisterDialog, species 0 gives SelectSpeciesDialog, and anything else gives UserdataDialog.
     */
    View.OnClickListener userDataClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Data data = DominantApplication.getInstance().getData();

            if (data == null) {
                Toast.makeText(DominantActivity.this, ((DominantApplication)getApplication()).getLocalizedString(R.string.loading), Toast.LENGTH_SHORT).show();
            }
            else {
                FragmentManager fm = getSupportFragmentManager();

                // Each dialog is shown only if none with its tag exists, so repeated taps never
                // stack copies.
                if (data.getUser() == null) {
                    if (fm.findFragmentByTag(RegisterDialog.class.getName()) == null)
                        RegisterDialog.newInstance().show(fm, RegisterDialog.class.getName());
                }
                else if (data.getUser().species == 0) {
                    if (fm.findFragmentByTag(SelectSpeciesDialog.class.getName()) == null)
                        SelectSpeciesDialog.newInstance().show(fm, SelectSpeciesDialog.class.getName());
                }
                else {
                    if (fm.findFragmentByTag(UserdataDialog.class.getName()) == null)
                        UserdataDialog.newInstance().show(fm, UserdataDialog.class.getName());
                }
            }
        }
    };

    /**
     * Called from outside with no arguments; passes the notice to every fragment the support
     * manager holds that implements LocationListener. getFragments can return null in the support
     * library, hence the check.
     */
    public void onLocationChanged() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof LocationListener) {
                    ((LocationListener) fragment).onLocationChanged();
                }
            }
        }
    }


    /**
     * Installs or updates the Play Services security provider on every start; any failure is only
     * logged, so the activity keeps running with the platform's provider.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Ensure that the google play ssl provider is installed or up-to-date.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (Exception e) {
            Log.e("INIT SSL", "Error using googles ssl library", e);
        }
    }

    /**
     * Setup order: sensor and location helpers, screen orientation, layout, registration as the
     * active activity, bottom button listeners, then the broadcast receiver and GCM registration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        orientationSensor = new OrientationSensor(sensorManager, this);

        // Passes request code 1004 and the application to the location helper.
        fusedSimpleLocationListener.onCreate(this, 1004, (DominantApplication) getApplication());

        // The user's rotation setting, defaulting to sensor-driven orientation; it is applied only
        // when it differs from the current request, so an unchanged setting causes no call.
        int orientation = Util.getIntSetting("rotation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        if (getRequestedOrientation() != orientation)
            setRequestedOrientation(orientation);

        setContentView(R.layout.activity_main);
        // Done after setContentView so the application sees an activity whose views already exist.
        DominantApplication.setActiveActivity(this);

        // The map button goes through showMapFragment, which reuses an existing map instead of
        // creating one; every other button builds a fresh fragment on each tap.
        bottomMap = findViewById(R.id.mainBottomMap);
        bottomMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapFragment();
            }
        });

        bottomColonies = findViewById(R.id.mainBottomColonies);
        bottomColonies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new ColoniesFragment());
            }
        });

        bottomScore = findViewById(R.id.mainBottomScore);
        bottomScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new ScoreFragment());
            }
        });

        bottomHelp = findViewById(R.id.mainBottomHelp);
        bottomHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new HelpFragment());
            }
        });

        bottomChat = findViewById(R.id.mainBottomChat);
        bottomChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new ChatFragment());
            }
        });

        bottomEvents = findViewById(R.id.mainBottomEvents);
        bottomEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new EventsFragment());
            }
        });


        bottomSettings = findViewById(R.id.mainBottomSettings);
        bottomSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new SettingsFragment());
            }
        });


        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // Registers the receiver before the GCM service starts, so the completion broadcast can be
        // received.
        registerReceiver();
        // checkPlayServices may show a resolution dialog or finish the activity; the registration
        // service starts only when it returns true.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

    }

    /**
     * Returns whatever fragment the main container holds, or null before the first fragment is
     * attached.
     */
    public BaseFragment getCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();

        return (BaseFragment)fm.findFragmentById(R.id.mainContainer);
    }

    /**
     * Keeps the map as the container's root: it is added with no back stack entry, while
     * showFragment adds every other fragment with one. If the map is already current it is
     * returned as is. Otherwise every back stack entry is popped and the pops are executed at
     * once, which leaves the map in the container again. Example: Map then Score gives one entry,
     * and one pop brings back the map. With an empty container a new map is added under its class
     * name as tag.
     */
    public MapFragment showMapFragment() {
        FragmentManager fm = getSupportFragmentManager();
        BaseFragment curFragment = getCurrentFragment();

        if (curFragment != null) {
            if (curFragment instanceof MapFragment)
                return (MapFragment)curFragment;

            int i = fm.getBackStackEntryCount();
            while(i > 0) {
                fm.popBackStack();
                i--;
            }

            fm.executePendingTransactions();

            activeFragment = (MapFragment)fm.findFragmentById(R.id.mainContainer);
            return (MapFragment)fm.findFragmentById(R.id.mainContainer);
        }

        MapFragment mapFragment = new MapFragment();
        // commitAllowingStateLoss lets this run from onPostResume or action handlers even after
        // the state has been saved; the tag is what getMapFragment and getDummyLoadAction search
        // for.
        fm.beginTransaction().replace(R.id.mainContainer, mapFragment, MapFragment.class.getName()).commitAllowingStateLoss();
        activeFragment = mapFragment;

        return mapFragment;
    }

    /**
     * Lookup by tag, so it can find the map while another fragment covers it on the back stack;
     * null if no map was ever added.
     */
    public MapFragment getMapFragment(){
        FragmentManager fm = getSupportFragmentManager();
        return (MapFragment)fm.findFragmentByTag(MapFragment.class.getName());
    }


    /**
     * Keeps at most one back stack entry above the map: existing entries are popped first, then
     * the new fragment replaces the container content with its own entry. Example: Map, then Chat
     * (one entry), then Score pops Chat and adds Score, so Back returns to the map. The pops are
     * queued before this transaction, so they take effect first.
     */
    protected void showFragment(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        // Pops only when the container holds something; with an empty container the new fragment
        // becomes the first back stack entry.
        if (getSupportFragmentManager().findFragmentById(R.id.mainContainer) != null) {
            int i = fm.getBackStackEntryCount();
            while(i > 0) {
                fm.popBackStack();
                i--;
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(fragment.getClass().getName());
        // Plain commit, unlike showMapFragment, so this must not run after the state has been
        // saved.
        transaction.replace(R.id.mainContainer, fragment).commit();
        activeFragment = fragment;
    }

    View bottomMap, bottomColonies, bottomScore, bottomHelp, bottomEvents, bottomChat, bottomSettings;

    /**
     * Marks one bottom button as current: it is disabled and tinted with translucent white, while
     * every other button is enabled with a transparent background. An id outside fragmentButtonIds
     * leaves all buttons enabled.
     */
    public void setActiveFragmentButton(int viewId) {
        for (int id : fragmentButtonIds) {
            findViewById(id).setEnabled(id != viewId);
            findViewById(id).setBackgroundColor(id == viewId ? 0x44ffffff : 0);
        }
    }

    @Override
    protected void onResume() {
        // The receiver is registered again here because onPause unregistered it; billing is set up
        // on every resume.
        super.onResume();
        // Register the registration receiver.
        registerReceiver();

        DominantApplication app = DominantApplication.getInstance();
        app.setUpBilling();

        DominantApplication.debugLog("act:onResume");
    }

    /**
     * Sets the active activity before calling super and before anything else runs.
     */
    @Override
    protected void onPostResume() {
        DominantApplication.setActiveActivity(this);
        DominantApplication.debugLog("act:onPostResume");
        super.onPostResume();

        DominantApplication app = DominantApplication.getInstance();

        // Without a selected account only the splash dialog is shown and the method returns, so
        // sign-in, location, sensor and loading all wait until an account exists.
        if (!app.hasSelectedAccount()) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag(SplashDialog.class.getName()) == null)
                SplashDialog.newInstance().show(fm, SplashDialog.class.getName());

            return;
        }

        // activeSignIn is read from the application, so a sign-in already under way is not started
        // again.
        if (!app.activeSignIn)
            signIn();

        // Reopens the registration dialog on each resume while the application still waits for
        // registration, unless it is already shown.
        if (app.waitingForRegistration){
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag(RegisterDialog.class.getName()) == null)
                RegisterDialog.newInstance().show(fm, RegisterDialog.class.getName());
        }

        fusedSimpleLocationListener.onResume();

        // The compass is registered only when the show_direction setting is on; setShowDirection
        // switches it while running.
        if (Util.getBooleanSetting("show_direction", false))
            orientationSensor.register(this, SensorManager.SENSOR_DELAY_NORMAL);

        // Clear notifications.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, since the user is now looking at the
        // game.
        notificationManager.cancelAll();

        // Redraws the top bar from whatever data the application already holds, showing the
        // loading state if there is none.
        updateTop();

        // Runs a load action through handleAction: the map's own one when a map exists, otherwise
        // a LoadAction with null and 0.
        handleAction(getDummyLoadAction());

        // Queues a domination reload when there is no data, no domination part, or that part
        // reports itself old.
        if (app.getData() == null || app.getData().dominate == null || app.getData().dominate.isOld())
            app.addActionToQueue(new LoadDominationDataAction());

        // On first start the container is empty, so the map becomes the root fragment here.
        if (getCurrentFragment() == null)
            showMapFragment();

        // Runs the queued fragment transactions now, so the container holds its fragment when this
        // method returns.
        getSupportFragmentManager().executePendingTransactions();

        // Checked on every resume, so the prompt returns each time until location is turned on;
        // Yes opens the system location settings and Cancel just closes it.
        if (!isLocationEnabled(this)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.locationsDisabledTitle);
            builder.setMessage(R.string.locationsDisabledMessage);
            builder.setPositiveButton(app.getLocalizedString(R.string.dialogYes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            builder.setNegativeButton(app.getLocalizedString(R.string.dialogCancel), null);
            builder.create().show();

        }
    }

    /**
     * Starts the application's sign-in intent with request code 1005; onActivityResult hands that
     * result to trySignIn. handleLoginStatus status 8 also calls this.
     */
    public void signIn() {
        DominantApplication app = DominantApplication.getInstance();
        Intent signIntent = app.getSignInIntent();


        startActivityForResult(signIntent, 1005);
    }


    /**
     * On KitKat and later it reads the location mode, and a missing setting counts as disabled.
     * Older versions report enabled when the list of allowed providers is non-empty, so a null or
     * empty list means disabled.
     */
    public static boolean isLocationEnabled(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { // KITKAT (Android 4.4) or higher
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * The map's own load action when a map fragment exists, else a LoadAction with null and 0.
     */
    public Action getDummyLoadAction() {
        MapFragment map = (MapFragment)getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
        if (map != null)
            return map.getLoadAction();

        return new LoadAction(null, 0);
    }

    /**
     * Dismisses every DialogFragment the support fragment manager currently holds.
     */
    public void closeAllDialogs() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();

        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment) {
                DialogFragment dfragment = (DialogFragment)fragment;
                dfragment.dismiss();
            }
        }

    }

    @Override
    protected void onPause() {
        // Clears the active activity so the application stops targeting this one while it is
        // paused; onPostResume sets it again.
        DominantApplication.setActiveActivity(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        // Reset so the next onResume registers the receiver again.
        isReceiverRegistered = false;
        orientationSensor.unregister();
         fusedSimpleLocationListener.onPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1002 goes to the billing helper first; the superclass gets it when the
        // helper reports it unhandled.
        if (requestCode == 1002) {
            DominantApplication app = DominantApplication.getInstance();

            // Pass on the activity result to the helper for handling
            if (!app.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                Log.d("PAY", "onActivityResult handled by IABUtil.");
            }
        }

        // 1005 is the sign-in request started by signIn.
        if (requestCode == 1005) {
            DominantApplication app = DominantApplication.getInstance();
            // The result arrives before onResume, while onPause has cleared the active activity;
            // without it the failure toast of trySignIn would not show.
            DominantApplication.setActiveActivity(this);
            app.trySignIn(data);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Top bar views, looked up on the first updateTop call and kept afterwards.
     */
    TextView topUserinfo;
    TextView topSpeciesText;
    TextView topLevel;
    ProgressBar topLevelProgress;
    TextView topEnergy;
    ProgressBar topEnergyProgress;
    ImageView topSpeciesImage;
    TextView topInventory;
    ImageView topMission;
    View userInfoViewGroup;
    View worldView;

    /**
     * On its first call it looks up the top bar views and attaches their tap handlers; the null
     * checks keep later calls from binding twice. It then draws one of three states: no data
     * (loading text, parts hidden), data without a user (loading text, no tap handler), or a full
     * user view. Level, energy and the mission icon appear only in the default world.
     */
    void updateTop() {
        DominantApplication app = DominantApplication.getInstance();

        Data data = app.getData();

        if (worldView == null) {
            worldView = findViewById(R.id.mainTopWorld);
            worldView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();

                    if (fm.findFragmentByTag(WorldSelectDialog.class.getName()) == null)
                        WorldSelectDialog.newInstance().show(fm, WorldSelectDialog.class.getName());

                }
            });
        }

        if (userInfoViewGroup == null) {
            userInfoViewGroup = findViewById(R.id.mainTopUser);
        }
        if (topUserinfo == null)
            topUserinfo = (TextView)findViewById(R.id.mainTopUserinfo);
        if (topSpeciesText == null)
            topSpeciesText = (TextView)findViewById(R.id.mainTopSpeciesText);
        if (topLevel == null)
            topLevel = (TextView)findViewById(R.id.mainTopLevel);
        if (topLevelProgress == null)
            topLevelProgress = (ProgressBar)findViewById(R.id.mainTopLevelProgress);
        if (topEnergy == null)
            topEnergy = (TextView)findViewById(R.id.mainTopEnergy);
        if (topMission == null) {
            topMission = (ImageView)findViewById(R.id.mainTopMission);
            topMission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    if (fm.findFragmentByTag(MissionsDialog.class.getName()) == null)
                        MissionsDialog.newInstance().show(fm, MissionsDialog.class.getName());
                }
            });
        }

        if (topEnergyProgress == null) {
            topEnergyProgress = (ProgressBar)findViewById(R.id.mainTopEnergyProgress);
            // mutate gives this bar its own drawable, so the yellow multiply tint does not spread
            // to other progress bars built from the same resource.
            Drawable progressDrawable = topEnergyProgress.getProgressDrawable().mutate();
            progressDrawable.setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
            topEnergyProgress.setProgressDrawable(progressDrawable);
        }
        if (topSpeciesImage == null)
            topSpeciesImage = (ImageView)findViewById(R.id.mainTopSpeciesImage);

        if (topInventory == null) {
            topInventory = (TextView)findViewById(R.id.mainTopInventory);
            topInventory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InventoryPickerDialog.newInstance().show(getSupportFragmentManager(), InventoryPickerDialog.class.getName());
                }
            });
        }

        // Without data the user area loses its tap handler and the world selector is hidden.
        if (data == null) {
            userInfoViewGroup.setOnClickListener(null);
            topUserinfo.setText(app.getLocalizedString(R.string.loading));
            topSpeciesText.setText("");
            topLevel.setText("");
            topLevelProgress.setProgress(0);
            topSpeciesImage.setVisibility(View.GONE);
            topInventory.setText("");
            topMission.setVisibility(View.INVISIBLE);
            worldView.setVisibility(View.GONE);
        }
        else {
            World currentWorld = app.getSelectedWorld();
            // True when no world is selected or the selected one is of the default type; the other
            // world types hide missions, level and energy.
            boolean defaultWorld = currentWorld == null || currentWorld.isDefaultType();

            // The world selector appears only when the data says there are more worlds to choose
            // from.
            worldView.setVisibility(data.hasMoreWorlds() ? View.VISIBLE : View.GONE);
            topMission.setVisibility((data.hasMissions() && defaultWorld) ? View.VISIBLE : View.INVISIBLE);

            if (data.hasMissions() && defaultWorld) {
                // Mission ids already shown, and ids already shown as done, are kept as strings in
                // user preferences. A mission counts as new if it was never shown, or is done but
                // not yet shown as done. Example: shown [1,2], shown done [1], mission 2 now done
                // gives a new mark.
                ArrayList<Integer> displayedList = Util.stringToInts(app.getStringUserPreference("mission_displayed", null));
                ArrayList<Integer> displayedDoneList = Util.stringToInts(app.getStringUserPreference("mission_displayed_done", null));

                boolean newDisplayed = false;

                for (Mission mission : data.getMissionList()) {
                    if (!displayedList.contains(mission.id)) {
                        newDisplayed = true;
                        break;
                    }

                    if (mission.isDone() && !displayedDoneList.contains(mission.id)) {
                        newDisplayed = true;
                        break;
                    }
                }

                // The badge is set only for new or updated missions; otherwise its current
                // background is left as it is.
                if (newDisplayed || data.missionsUpdated) {
                    setMissionMarkedStatus(newDisplayed, data.missionsUpdated);
                }
            }

            User user = data.getUser();
            if (user == null) {
                userInfoViewGroup.setOnClickListener(null);
                topUserinfo.setText(R.string.loading);
                topLevel.setText("");
                topLevelProgress.setProgress(0);
                topSpeciesText.setText("");
                topSpeciesImage.setVisibility(View.GONE);
                topInventory.setText("");
            }
            else {
                userInfoViewGroup.setOnClickListener(userDataClickListener);
                topUserinfo.setText(user.getTopName());

                if (defaultWorld) {
                    if (user.species > 0) {
                        topLevel.setText(Integer.toString(user.experienceLevel));

                        // Level thresholds start at 1000 experience and double for each level.
                        int levelExperience = 0;
                        int nextLevelExperience = 1000;

                        // Example with 2500 experience: 1000 ≤ 2500 makes the base 1000 and the
                        // next 2000; 2000 ≤ 2500 makes the base 2000 and the next 4000; the loop
                        // stops. The bar then has a maximum of 2000 and a progress of 500. Below
                        // 1000 the base stays 0.
                        while (nextLevelExperience <= user.experience) {
                            levelExperience = nextLevelExperience;
                            nextLevelExperience *= 2;
                        }

                        topLevelProgress.setMax(nextLevelExperience - levelExperience);
                        topLevelProgress.setProgress(user.experience - levelExperience);
                        topLevel.setVisibility(View.VISIBLE);
                        topLevelProgress.setVisibility(View.VISIBLE);
                    }
                    else {
                        topLevel.setVisibility(View.GONE);
                        topLevelProgress.setVisibility(View.GONE);
                    }

                    // Energy needs both a positive maximum and a chosen species.
                    if (user.energyMax > 0 && user.species > 0) {
                        topEnergy.setVisibility(View.VISIBLE);
                        topEnergyProgress.setVisibility(View.VISIBLE);
                        topEnergy.setText(Integer.toString(user.energy));
                        topEnergyProgress.setMax(user.energyMax);
                        topEnergyProgress.setProgress(user.energy);
                    }
                    else {
                        topEnergyProgress.setVisibility(View.GONE);
                        topEnergy.setVisibility(View.GONE);
                    }
                }
                else {
                    topLevel.setVisibility(View.GONE);
                    topLevelProgress.setVisibility(View.GONE);
                    topEnergy.setVisibility(View.GONE);
                    topEnergyProgress.setVisibility(View.GONE);
                }

                if (user.species > 0) {
                    // The species value is used directly as an index into SPECIES_IMAGE, so it
                    // must lie inside that array.
                    topSpeciesImage.setImageResource(Constants.SPECIES_IMAGE[user.species]);
                    topSpeciesImage.setVisibility(View.VISIBLE);
                    topSpeciesText.setText("");
                }
                else {
                    topSpeciesImage.setVisibility(View.INVISIBLE);
                    topSpeciesText.setText(app.getLocalizedString(R.string.speciesSelect));
                }

                topInventory.setText(data.getTopInventory());
            }
        }
    }

    /**
     * New missions win over updated ones: yellow for new, white for updated, and only when neither
     * applies is the badge cleared and the data's missionsUpdated flag reset. It does nothing
     * before updateTop has bound topMission.
     */
    public void setMissionMarkedStatus(boolean newMarked, boolean updatedMarked) {
        if (topMission == null)
            return;

        if (newMarked) {
            topMission.setBackgroundColor(0x77ffff00);
        }
        else {
            if (updatedMarked) {
                topMission.setBackgroundColor(0x77ffffff);
            }
            else {
                topMission.setBackgroundColor(0);
                DominantApplication app = DominantApplication.getInstance();
                Data data = app.getData();
                if (data != null && data.missionsUpdated)
                    data.missionsUpdated = false;
            }
        }
    }

    /**
     * Null when no fragment has that tag; the cast assumes the tag names a DialogFragment.
     */
    public DialogFragment getDialog(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    /**
     * No-op when no dialog has that tag.
     */
    public void dismissDialog(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialog =  (DialogFragment) fm.findFragmentByTag(tag);
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Status 1 dismisses the registration dialog, 3 makes sure it is shown, 4 shows it if needed
     * and reports the name as taken, and 8 starts sign-in again. Any other value is ignored.
     */
    public void handleLoginStatus(int status) {

        switch(status) {
            case 1:
                dismissDialog(RegisterDialog.class.getName());
                break;

            case 3:
                RegisterDialog registerDialog = (RegisterDialog)getDialog(RegisterDialog.class.getName());

                if (registerDialog == null) {
                    RegisterDialog.newInstance().show(getSupportFragmentManager(), RegisterDialog.class.getName());
                }

                break;

            case 4:
                registerDialog = (RegisterDialog)getDialog(RegisterDialog.class.getName());

                if (registerDialog == null) {
                    registerDialog = RegisterDialog.newInstance();
                    registerDialog.show(getSupportFragmentManager(), RegisterDialog.class.getName());
                }

                registerDialog.userNameOccupied();
                break;

            case 8:
                signIn();
                break;

        }
    }

    /**
     * A reply with a bad status only shows a toast with the status and returns, so no fragment
     * sees it. Otherwise the top bar is redrawn when the reply carries a user or items, or when
     * the held data has updated missions. The reply itself, not the application's data, goes to
     * every DataListener fragment, and then its events are shown.
     */
    public void refreshData(Data data) {
        if (!data.isStatusOk()) {
            Toast.makeText(this, "Some kind of error in reply from server:" + data.status, Toast.LENGTH_SHORT).show();

            return;
        }

        Data currentData = DominantApplication.getInstance().getData();

        boolean updateTop = data.getUser() != null || data.hasItemData() || (currentData != null && currentData.missionsUpdated);
        if (updateTop)
            updateTop();

        FragmentManager fm = getSupportFragmentManager();

        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DataListener) {
                DataListener listener = (DataListener)fragment;

                listener.onDataChanged(data);
            }
        }

        if (data.hasEventData()) {
            ArrayList<Event> summary = new ArrayList<Event>();
            // Events not to be displayed are skipped; those that may not be summarised each get
            // their own dialog at once.
            for(Event event : data.getEvents()) {
                if (event.shallBeDisplayed()) {
                    if (event.mayBeInSummary())
                        summary.add(event);
                    else
                        EventDialog.newInstance(event).show(getSupportFragmentManager(), EventDialog.class.getName());
                }
            }

            // Three or more summary events become one combined dialog, and each of them is queued
            // as read. One or two are shown singly and are not queued as read here. Example: three
            // events give one dialog and three EventIsReadAction entries.
            if (summary.size() > 0) {
                if (summary.size() > 2) {
                    EventDialog.newInstance(new Event(summary)).show(getSupportFragmentManager(), EventDialog.class.getName());
                    for (Event event : summary)
                        DominantApplication.getInstance().addActionToQueue(new EventIsReadAction(event.id));
                }
                else {
                    for (Event event : summary)
                        EventDialog.newInstance(event).show(getSupportFragmentManager(), EventDialog.class.getName());
                }
            }
        }

    }



    /**
     * The flag keeps the receiver from being registered twice between two onPause calls.
     */
    private void registerReceiver(){
        if(!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(GcmPreferences.REGISTRATION_COMPLETE));
            isReceiverRegistered = true;
        }
    }

    /**
     * Returns true only when Play Services report SUCCESS. A problem the user can fix shows
     * Google's resolution dialog; any other problem logs and finishes the activity. Both of those
     * return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * The checks run in order, and the first match wins. View actions come first, then actions
     * missing a colony name or an item, then confirmation, amount, colony settings and colony
     * name; only an action that passes all of them is queued. So an action lacking both
     * confirmation and a colony name reaches ConfirmDialog first, unless it is a
     * FoundColonyAction.
     */
    public void handleAction(Action action) {
        if (action instanceof ShowOnMapAction) {
            // showMapFragment may pop the back stack to bring the map forward before it scrolls.
            MapFragment map = showMapFragment();

            map.scrollTo(action.pos);
        }
        else if (action instanceof NavigateToPosAction) {
            // Without a position there is nothing to navigate to, so the action is dropped.
            if (action.pos == null)
                return;

            // Walking-mode navigation intent limited to the Google Maps package; when no installed
            // activity resolves it, a toast is shown instead.
            String uri = "google.navigation:mode=w&q="+action.pos.latitude+","+action.pos.longitude;
            Intent googleMaps = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            googleMaps.setPackage("com.google.android.apps.maps");
            if (googleMaps.resolveActivity(getPackageManager()) != null) {
                startActivity(googleMaps);
            }
            else {
                Toast.makeText(this, ((DominantApplication)getApplication()).getLocalizedString(R.string.actionNavigateToNoApp), Toast.LENGTH_SHORT).show();
            }
        }
        else if (action instanceof ShowScoreAction) {
            ScoreFragment scoreFragment = new ScoreFragment();

            // The area is selected on the new fragment right after its transaction is scheduled.
            showFragment(scoreFragment);


            scoreFragment.selectArea(action.getAreaLevel(), action.getAreaId());
        }
        else if (action instanceof ShowColonyDialogAction) {
            ColonyDialog dialog = ColonyDialog.newInstance(action.colony);
            dialog.show(getSupportFragmentManager(), ColonyDialog.class.getName());
        }
        else if (action instanceof ShowUserDialogAction) {
            UserDialog dialog = UserDialog.newInstance(action.getUser(), action.getUserName(), action.getSpecies());
            dialog.show(getSupportFragmentManager(), UserDialog.class.getName());
        }
        else if (action instanceof ShowAttackDialogAction) {
            AttackDialog dialog = AttackDialog.newInstance(action.colony);
            dialog.show(getSupportFragmentManager(), AttackDialog.class.getName());
        }
        else if (action instanceof CopyToClipboardAction) {


            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", action.getText());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(this, ((DominantApplication)getApplication()).getLocalizedString(R.string.actionCopyDone), Toast.LENGTH_SHORT).show();

        }
        else if (action instanceof TagUserAction) {
            BaseFragment baseFragment = getCurrentFragment();

            // Reuses the chat already in the container; otherwise a new chat fragment is shown,
            // and either way the message entry opens pre-filled with "@name ".
            ChatFragment chatFragment = baseFragment instanceof ChatFragment ? (ChatFragment)baseFragment : null;

            if (chatFragment == null) {
                chatFragment = new ChatFragment();
                showFragment(chatFragment);
            }

            chatFragment.openAddMessage("@" + action.getUserName() + " ");
        }
        else if (action instanceof ShowSupporterDialogAction) {
            SupporterDialog dialog = SupporterDialog.newInstance();
            dialog.show(getSupportFragmentManager(), SupporterDialog.class.getName());
        }
        else if (action instanceof FoundColonyAction && !action.hasColonyName()) {
            FoundColonyDialog dialog = FoundColonyDialog.newInstance((FoundColonyAction)action);
            dialog.show(getSupportFragmentManager(), FoundColonyDialog.class.getName());
        }
        else if (action instanceof  DropAction && !action.hasItem()) {
            InventoryPickerDialog dialog = InventoryPickerDialog.newInstance(action, ((DropAction)action).getPossibleTypes());
            dialog.show(getSupportFragmentManager(), InventoryPickerDialog.class.getName());
        }
        else if (action instanceof ApplyItemAction && !action.hasItem()) {
            InventoryPickerDialog dialog = InventoryPickerDialog.newInstance(action, ((ApplyItemAction)action).getPossibleTypes());
            dialog.show(getSupportFragmentManager(), InventoryPickerDialog.class.getName());
        }

        else if (!action.isConfirmed()) {
            ConfirmDialog dialog = ConfirmDialog.newInstance(action);
            dialog.show(getSupportFragmentManager(), ConfirmDialog.class.getName());
        }

        else if (action.needToSetAmount()) {
            AmountDialog dialog = AmountDialog.newInstance(action);
            // Shown with ConfirmDialog's class name as tag, so a lookup by that tag finds this
            // dialog as well.
            dialog.show(getSupportFragmentManager(), ConfirmDialog.class.getName());
        }

        else if ((action instanceof ColonySettingsAction) && !((ColonySettingsAction) action).hasSettings()) {

            ColonySettingsDialog dialog = ColonySettingsDialog.newInstance((ColonySettingsAction)action);
            dialog.show(getSupportFragmentManager(), ColonySettingsDialog.class.getName());
        }

        else if (((action instanceof ColonyNameAction) || (action instanceof ColonizeAction) || (action instanceof GainControlAction)) && !action.hasColonyName()) {
            ColonyNameDialog dialog = ColonyNameDialog.newInstance(action);
            dialog.show(getSupportFragmentManager(), ColonyNameDialog.class.getName());
        }
        else {
            // Final defaults before queueing: a GiveFoodAction without an item takes the first
            // inventory item of type 1, and a DropAction without a position takes the player's
            // position. DropActions without an item were already sent to the picker above.
            if (action instanceof GiveFoodAction && !action.hasItem()) {
                action.setItem(DominantApplication.getInstance().getData().getFirstInInventory(1));
            }
            if (action instanceof  DropAction && !action.hasPosition()) {
                action.setPosition(DominantApplication.getInstance().getPlayerPos());
            }
            DominantApplication.getInstance().addActionToQueue(action);
        }
    }


    /**
     * Refreshes an open blocked-actions dialog with the current data, or opens a new one.
     */
    public void handleBlockedActions() {
        FragmentManager fm = getSupportFragmentManager();
        BlockedActionsDialog dialog =(BlockedActionsDialog) fm.findFragmentByTag(BlockedActionsDialog.class.getName());
        if (dialog != null)
            dialog.onDataChanged(DominantApplication.getInstance().getData());
        else
            BlockedActionsDialog.newInstance().show(fm, BlockedActionsDialog.class.getName());



    }
    /**
     * The active fragment handles Back first; the default behaviour runs only when there is no
     * active fragment or it returns false.
     */
    @Override
    public void onBackPressed() {
        if (activeFragment != null && !activeFragment.onBackPressed())
            super.onBackPressed();
    }

    /**
     * Each sensor event sends the current azimuth to every fragment implementing
     * DirectionListener.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        FragmentManager fm = getSupportFragmentManager();

        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DirectionListener) {
                DirectionListener directionListener = (DirectionListener)fragment;

                directionListener.onDirectionChanged(orientationSensor.azimuth());
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Turning direction off also sends Float.NaN to the map, if one exists, in place of a heading.
     */
    public void setShowDirection(boolean showDirection) {
        if (showDirection)
            orientationSensor.register(this, SensorManager.SENSOR_DELAY_NORMAL);
        else {
            orientationSensor.unregister();

            MapFragment map = getMapFragment();
            if (map != null)
                map.onDirectionChanged(Float.NaN);
        }
    }

    /**
     * Tells every fragment implementing ColonyFilterListener that the colony filter has changed.
     */
    public void onColonyFilterUpdated() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ColonyFilterListener) {
                ColonyFilterListener colonyFilterListener = (ColonyFilterListener)fragment;

                colonyFilterListener.onColonyFilterChanged();
            }
        }
    }
}
