/*
 * Holds app-wide state for the game client as a process singleton: the Google sign-in client and
 * session token, the player's last position, the data merged from server replies, the queue of
 * pending actions, billing helpers and a cache of localized resources. Actions enter through
 * addActionToQueue, which drops entries they replace, and handleActionQueue then checks crash,
 * account, registration, blocked actions, the running flag, sign-in and connectivity before
 * starting an ActionTask. Replies come back through setData, handleLoginStatus and
 * handleCommandResults, which merge data, toast per-command errors and remove answered actions by
 * serial. UI work is posted to the active activity's UI thread and is skipped when no activity is
 * registered. Preferences are kept in the private "user" shared preferences file.
 */
package eu.obdalia.antdomination;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.ArrayRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;

import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.AttackAction;
import eu.obdalia.antdomination.actions.MarkScentTrackAction;
import eu.obdalia.antdomination.actions.SyncPurchasesAction;
import eu.obdalia.antdomination.billing.IabHelper;
import eu.obdalia.antdomination.billing.IabResult;
import eu.obdalia.antdomination.billing.Inventory;
import eu.obdalia.antdomination.billing.Purchase;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.PurchaseData;
import eu.obdalia.antdomination.data.ScentTrack;
import eu.obdalia.antdomination.data.World;
import eu.obdalia.antdomination.gcm.MyGcmListenerService;
import eu.obdalia.antdomination.network.ActionTask;
import eu.obdalia.antdomination.ui.CrashDialog;
import eu.obdalia.antdomination.util.FusedSimpleLocationListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Application singleton.
 * Holds data that needs to be available between activities.
 */
public class DominantApplication extends Application implements FusedSimpleLocationListener.LocationListener {

    /**
     * SKUs passed as one list to every inventory query in setUpBilling.
     */
    public static final String[] billingsSkus = new String[]{
        "supportw",
        "supportm",
        "supporty"};

    /**
     * Name sent with the next ActionTask when non-null; login status 4 clears it, and while
     * waitingForRegistration is set a null name holds back the whole queue.
     */
    String userName;
    /**
     * Last known position; null, with infinite accuracy, until a fix arrives or after a null
     * location.
     */
    LatLng playerPos = null;
    float playerPosAccuracy = Float.POSITIVE_INFINITY;
    /**
     * Copy-on-write, so iterator loops work on a snapshot; index-based loops below catch
     * ArrayIndexOutOfBoundsException because the size can change between size() and get().
     */
    CopyOnWriteArrayList<Action> actionQueue = new CopyOnWriteArrayList<Action>(); // Will be accessed by thread and UI thread
    /**
     * Set by login status 3 or 4 and cleared by any other status; while true and userName is null,
     * handleActionQueue sends nothing.
     */
    boolean waitingForRegistration = false;
    /**
     * Set when a crash dialog is posted; handleActionQueue returns at once until setCrashed(false)
     * is called.
     */
    boolean crashed = false;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Cleared by login status 8 and set again by a successful trySignIn; while false the queue is
     * not sent.
     */
    boolean activeSignIn = true;

    /**
     * Random per-process token, replaced after each successful sign-in.
     */
    String sessionToken = UUID.randomUUID().toString();
    /**
     * One-shot flag consumed by getAndResetSendSignInToken; starts true and is raised again by
     * login status 8.
     */
    boolean sendSignInToken = true;

    /**
     * Set to true when handleActionQueue starts an ActionTask; while it stays true no further task
     * is started.
     */
    public boolean actionRunning = false;

    /**
     * Merged server data; null before the first reply and after clearData.
     */
    Data data;

    /**
     * The last toast shown.
     */
    Toast lastToast = null;

    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    static DominantApplication singleton;
    /**
     * Cached world, resolved lazily from preferences in getSelectedWorld and replaced by
     * selectWorld.
     */
    private World selectedWorld;
    /**
     * Static so any component can reach the foreground activity; every UI hop in this class checks
     * it for null first.
     */
    static DominantActivity activeActivity; // Currently active activity

    /**
     * True only while an activity is registered through setActiveActivity.
     */
    public boolean getIsRunning() {
        return activeActivity != null;
    }

    /**
     * Get the application
     */
    public static DominantApplication getInstance() {
        return singleton;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Assigned before anything else so getInstance returns this object from here on.
        singleton = this;

        // The receiver starts disabled; handleActionQueue enables it only when it finds no
        // network, and networkEnabled disables it again.
        disableNetworkStateListener();
        MyGcmListenerService.setupChannels(this);

        // Sign-in client requesting the email and an ID token; getSignInIntent and signOut both
        // use this one instance.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com")
                .build());
    }

    /**
     * Keeps the active activity.
     */
    public static void setActiveActivity(DominantActivity activity) {
        // Passing null marks no activity active, which silently suppresses toasts, crash dialogs,
        // data refreshes and login status callbacks.
        activeActivity = activity;
    }

    /**
     * Returns the active activity or null if none is active
     */
    public static DominantActivity getActiveActivity() {
        return activeActivity;
    }

    public boolean isActionRunning() {
        return actionRunning;
    }

    public boolean hasSelectedAccount() {
        // Account presence comes from the library's last signed-in account, not from the result of
        // trySignIn.
        return getSelectedAccount() != null;
    }

    public GoogleSignInAccount getSelectedAccount() {
        return GoogleSignIn.getLastSignedInAccount(this);
    }

    public Intent getSignInIntent() {
        return mGoogleSignInClient.getSignInIntent();
    }

    public boolean trySignIn(Intent data) {
        // Reads the result intent of the sign-in activity; getResult throws ApiException on
        // failure, which toasts the status code and returns false with all flags unchanged.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.d("SIGNIN", "SIGNED IN! account=" + account);
            // Success re-enables sending and issues a fresh session token before the queue is
            // flushed, so the next request carries the new token.
            activeSignIn = true;
            sessionToken = UUID.randomUUID().toString();
            // The queue may have been held back by a missing account or an inactive sign-in, so it
            // is retried now.
            handleActionQueue();
            return true;
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            toastEverywhere("Sign in to google account failed: " + e.getStatusCode());
            Log.w("SIGNIN", "signInResult:failed code=" + e.getStatusCode());
            return false;
        }
    }

    public void signOut() {
        // Only signs out the client; activeSignIn and the session token keep their values.
        mGoogleSignInClient.signOut();
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * This is a debug method for resetting the current installation so it has to register again.
     */
    public void setDebugResetDeviceKey() {
        // Committed synchronously so the removal is on disk before returning; putString with null
        // removes the key, and getInstallationKey then creates a new one.
        setStringUserPreference("key", null, true);
    }

    /**
     * Returns the key for this installation. Sets key if it doesn't exist.
     */
    public String getInstallationKey() {
        // A missing key is replaced by a random UUID; the key is written back with apply on every
        // call, so later calls read the same value from memory even before it reaches disk.
        String key = getStringUserPreference("key", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
        }

        setStringUserPreference("key", key, false);

        return key;
    }

    public boolean getAndResetSendSignInToken() {
        // Returns true on the first call after start or after login status 8, and false on every
        // call after that until the flag is raised again.
        boolean result = sendSignInToken;
        sendSignInToken = false;
        return result;
    }

    /**
     * Sets the data connected to this installation id.
     */
    public void setData(final Data data) {
        // An existing object absorbs the new one through merge, so partial replies update rather
        // than replace; the first reply is stored as is.
        if (this.data != null) {
            this.data.merge(data);
        } else {
            this.data = data;
        }

        PurchaseData purchaseData = this.data.purchaseData;
        // Consumption is attempted only once billing is set up; if another async billing call is
        // running, the tokens stay in the data and are retried on a later setData.
        if (purchaseData != null && purchaseData.hasTokensToBeConsumed() && billingHelper != null) {
            // We have code to consume
            try {
                Log.d("BILLING", "Calling consuming..." + purchaseData.getTokensToBeConsumed());
                billingHelper.consumeAsync(purchaseData.getTokensToBeConsumed());
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.d("BILLING", "Consume is already in progress, trying some other time");
            }
        }

        // Tests the incoming reply, not the merged data, so only replies that carry worlds trigger
        // the check; for example, a selected world with id 2 on server 1 missing from the new list
        // makes the UI thread select the default world, which clears data and queue and reloads.
        if (data.hasWorlds()) {
            // The received data contains world information
            World world = getSelectedWorld();
            if (world == null || data.getWorld(world.getId(), world.getServer()) == null) {
                // Selected world doesn't exist anymore in data. Just select the default world.
                if (activeActivity != null) {
                    activeActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            selectWorld(World.getDefaultWorld());
                        }
                    });
                }
            }
        }

        // The activity is tested again inside the runnable because it may unregister before the
        // runnable runs; refreshData receives the incoming reply, not the merged object.
        if (activeActivity != null) {
            activeActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (activeActivity != null) {
                        activeActivity.refreshData(data);
                    }
                }
            });
        }
    }

    /**
     * Select a world. It will be remembered for the next time the app is launched.
     */
    public void selectWorld(World world) {
        DominantApplication app = DominantApplication.getInstance();
        // Committed synchronously so the choice survives a restart; setData posts this method to
        // the UI thread because it closes dialogs on the activity.
        app.setIntUserPreference("world", world.getId(), true);
        app.setIntUserPreference("world_server", world.getServer(), true);
        // Data and queue are dropped so nothing loaded or queued for the previous world is shown
        // or sent.
        app.clearData();
        clearActionQueue();
        selectedWorld = world;
        DominantActivity activity = getActiveActivity();
        if (activity != null) {
            toastEverywhere(getLocalizedString(R.string.loading));
            activity.closeAllDialogs();
            // A dummy load action through the activity starts loading the new world; without an
            // activity nothing reloads until the next action.
            activity.handleAction(activity.getDummyLoadAction());
        }
    }

    /**
     * Clears the current data.
     */
    public void clearData() {
        data = null;
    }

    /**
     * Handle the login status received from server.
     */
    public void handleLoginStatus(int status) {
        // Status 3 waits for registration keeping the name; 4 also clears the name; 8 marks
        // sign-in inactive and asks for the sign-in token again while leaving
        // waitingForRegistration as it was; any other status ends the wait.
        switch (status) {
            case 3:
                waitingForRegistration = true;
                break;
            case 4:
                waitingForRegistration = true;
                setUserNameForRequest(null);
                break;
            case 8:
                activeSignIn = false;
                sendSignInToken = true;
                break;
            default:
                waitingForRegistration = false;
                break;
        }

        if (activeActivity != null) {
            final int userLoginStatus = status;
            activeActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (activeActivity != null) {
                        activeActivity.handleLoginStatus(userLoginStatus);
                    }
                }
            });
        }
    }

    public Data getData() {
        return data;
    }

    public int getIntUserPreference(String key, int defValue) {
        // Every preference accessor uses the same private "user" file; the default is returned
        // when the key is absent.
        android.content.SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    public String getStringUserPreference(String key, String defValue) {
        android.content.SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    @SuppressLint("CommitPrefEdits")
    public void setStringUserPreference(String key, String value, boolean sync) {
        android.content.SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // sync true uses commit, which writes to disk before returning; false uses apply, which
        // updates memory at once and writes later.
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void setIntUserPreference(String key, int value, boolean sync) {
        android.content.SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // Same commit-or-apply choice as the string setter.
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void setUserNameForRequest(String userName) {
        // Only stored; the next handleActionQueue passes it to ActionTask, and a non-null value
        // also lifts the registration hold.
        this.userName = userName;
    }

    /**
     * Will try to send pending commands to the server. If a request is currently running, won't do anything.
     */
    public synchronized void handleActionQueue() {
    	debugLog("app:handleActionQueue");
        if (crashed) {
        	debugLog("app:handleActionQueue:crashed");
        	return;
        }
        if (!hasSelectedAccount()) {
        	debugLog("app:handleActionQueue:noSelectedAccount");
        	return;
        }
        if (waitingForRegistration && userName == null) {
        	debugLog("app:handleActionQueue:waitingForReg");
        	return;
        }

        // One pass marks whether any action is blocked (canBeSent false) and whether any is
        // sendable; for a queue of one blocked and one sendable action both become true, the
        // activity is told about the blocked one and sending still goes ahead.
        boolean hasBlockedActions = false;
        boolean pendingA = false;
        Iterator<Action> it = actionQueue.iterator();
        while (it.hasNext()) {
            Action c = it.next();
            if (!c.canBeSent()) {
                hasBlockedActions = true;
            } else {
                pendingA = true;
            }
        }

        // Blocked actions are reported even when nothing is sent afterwards.
        if (hasBlockedActions) {
            final DominantActivity act = getActiveActivity();
            if (act != null) {
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        act.handleBlockedActions();
                    }
                });
            }
        }

        // Returns before the connectivity check when nothing is sendable, so an empty queue never
        // toasts a network warning.
        if (actionRunning || !pendingA) {
        	debugLog("app:handleActionQueue: actionRunning:" + actionRunning + " pendingA:" + pendingA);
            return;
        }
        if (!activeSignIn) {
        	debugLog("app:handleActionQueue:!activeSignIn");
        	return;
        }
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        // When offline, a toast is shown and the receiver is enabled so networkEnabled can retry;
        // actionRunning stays false.
        if (!isConnected) {
        	toastEverywhere(getLocalizedString(R.string.networkDisabled));
            enableNetworkStateListener();
            debugLog("app:handleActionQueue:network disabled");
            return;
        }

        // Raised before the task starts so calls arriving meanwhile return early.
        actionRunning = true;

        // The name is passed only while set, otherwise the task is built without one.
        if (userName != null) {
            new ActionTask(userName).execute();
        } else {
            new ActionTask().execute();
        }
    }

    /**
     * Enable the network state listener.
     */
    public void enableNetworkStateListener() {
        // Toggles the receiver component through the package manager; DONT_KILL_APP keeps the
        // running process alive during the change.
        ComponentName receiver = new ComponentName(this, eu.obdalia.antdomination.network.NetworkChangeReceiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Disable the network state listener.
     */
    public void disableNetworkStateListener() {
        ComponentName receiver = new ComponentName(this, eu.obdalia.antdomination.network.NetworkChangeReceiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public void networkEnabled() {
    	// Turns the receiver off again and retries the queue now that connectivity is back.
    	toastEverywhere(getLocalizedString(R.string.networkEnabled));
        disableNetworkStateListener();
        handleActionQueue();
    }

    /**
     * Adds the actions to the queue and tries to send the queue.
     */
    public void addActionToQueue(Action... actions) {
        // Null varargs are ignored; each new action is handled in argument order and one send
        // attempt follows after all of them are queued.
        if (actions == null) { return; }
        for (int i = 0; i < actions.length; i++) {
            Action currentCommand = actions[i];

            // Check if the command should be replaced instead of added (like the load action)
            for (int j = actionQueue.size() - 1; j >= 0; j--) {
                // Walks newest to oldest, removing every entry the new action replaces and
                // stopping at the first identical entry that can still be sent, so older entries
                // behind it are not checked; an index that went stale through concurrent removal
                // is skipped by the catch.
                try {
                    Action test = actionQueue.get(j);
                    if (currentCommand.replacesAction(test)) {
                        actionQueue.remove(j);
                    }

                    // Stop searching once the same command is found still waiting to be sent
                    if (currentCommand.isTheSameAction(test) && test.canBeSent()) {
                        break;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }

            // The new action is always appended at the tail, whether or not anything was replaced.
            actionQueue.add(currentCommand);
        }

        handleActionQueue();
    }

    public CopyOnWriteArrayList<Action> getActionQueue() {
        // Returns the live list, so callers' changes alter the queue itself.
        return actionQueue;
    }

    /**
     * Counts by command code and includes blocked actions.
     */
    public int getPendingActionsCount(int command) {
        int count = 0;
        Iterator<Action> it = actionQueue.iterator();
        while (it.hasNext()) {
            Action c = it.next();
            if (c.getCommand() == command) {
                count++;
            }
        }

        return count;
    }

    public boolean hasPendingAction(Action action) {
        // Only a sendable identical action counts; a blocked duplicate returns false, so
        // onLocationChanged queues a new one.
        for (int j = actionQueue.size() - 1; j >= 0; j--) {
            Action test = actionQueue.get(j);
            if (action.isTheSameAction(test) && test.canBeSent()) {
                return true;
            }
        }
        return false; // Didn't find anything
    }

    /**
     * Will try to remove a command with the same serial as the supplied.
     */
    public void removeCommand(long serial) {
        // Removes only the first entry with the serial; a concurrent shrink is absorbed by the
        // catch.
        for (int i = 0; i < actionQueue.size(); i++) {
            try {
                if (actionQueue.get(i).getSerial() == serial) {
                    actionQueue.remove(i);
                    break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }
    }

    /**
     * Returns the command with the supplied serial or null.
     */
    public Action getCommand(long serial) {
        // Returns the first match or null; get(i) is read twice, so the result can differ if the
        // list changes in between.
        for (int i = 0; i < actionQueue.size(); i++) {
            if (actionQueue.get(i).getSerial() == serial) {
                return actionQueue.get(i);
            }
        }

        return null;
    }

    /**
     * Each entry carries status "r", serial "s" and optional extended code "rs"; status 1 is
     * success, 2 a failed action, 3 a server error and anything else unexpected, and each answered
     * serial is removed from the queue.
     */
    public void handleCommandResults(JSONArray json) throws JSONException {
        if (json == null) { return; }

        // Colony of the latest successful attack earlier in this batch; for entries [attack on
        // colony 5 with r 1, attack on colony 5 with r 2 and rs 17] the second shows no toast.
        long lastSuccessfulAttackColony = 0;
        for (int i = 0; i < json.length(); i++) {
            int status = json.getJSONObject(i).getInt("r");
            // The action is null when it is no longer queued; then no toast is shown but removal
            // is still attempted.
            Action c = getCommand(json.getJSONObject(i).getInt("s"));

            if (status != 1) {
                int extendedStatus = json.getJSONObject(i).optInt("rs", 0);
                String message = null;
                // An absent or zero rs leaves message null, choosing the plain error string; a
                // code past the end of Constants.CR_MESSAGES shows as "Unknown" plus the number.
                if (extendedStatus > 0) {
                    if (extendedStatus >= Constants.CR_MESSAGES.length) {
                        message = "Unknown " + extendedStatus;
                    } else {
                        message = getLocalizedString(Constants.CR_MESSAGES[extendedStatus]);
                    }
                }
                if (c != null) {
                    String commandName = getLocalizedString(c.title);
                    if (status == 3) {
                        if (message == null) {
                            toastEverywhere(getLocalizedString(R.string.onActionServerError, commandName));
                        } else {
                            toastEverywhere(getLocalizedString(R.string.onActionServerErrorWithMessage, commandName, message));
                        }
                    } else if (status == 2) {
                        // Filter out same attack info if that attack is already successful
                        if (c instanceof AttackAction && c.colony == lastSuccessfulAttackColony && extendedStatus == 17) {
                            // already successful

                        } else {
                        	if (message == null) {
	                            toastEverywhere(getLocalizedString(R.string.onActionFailed, commandName));
                        		} else {
                        			toastEverywhere(getLocalizedString(R.string.onActionFailedWithMessage, commandName, message));
                        		}
                        }
                    } else { // Unexpected status
                        toastEverywhere(getLocalizedString(R.string.onActionUnexpectedError, commandName));
                    }
                }
            } else {
                // Only successful attacks update the colony used to silence later failures.
                if (c != null && c instanceof AttackAction) {
                    lastSuccessfulAttackColony = c.colony;
                }
            }

            // Removal should always occur
            removeCommand(json.getJSONObject(i).getLong("s"));
        }
    }

    public ArrayList<Action> getBlockedActions() {
        // Returns a new list, so later queue changes do not affect it.
        ArrayList<Action> blockedActions = new ArrayList<Action>();

        Iterator<Action> it = actionQueue.iterator();
        while (it.hasNext()) {
            Action c = it.next();
            if (!c.canBeSent()) {
                blockedActions.add(c);
            }
        }

        return blockedActions;
    }

    public void cancelBlockedActions() {
        // Blocked actions are collected first and removed in one removeAll call.
        Iterator<Action> it = actionQueue.iterator();
        ArrayList<Action> cancelList = new ArrayList<Action>();
        while (it.hasNext()) {
            Action c = it.next();
            if (!c.canBeSent()) {
                cancelList.add(c);
            }
        }

        if (!cancelList.isEmpty()) {
            actionQueue.removeAll(cancelList);
        }
    }

    public void retryBlockedActions() {
        // Only blocked actions get their send counter reset before the queue is retried;
        // resetActionCounters resets every action and sends nothing.
        Iterator<Action> it = actionQueue.iterator();
        while (it.hasNext()) {
            Action c = it.next();
            if (!c.canBeSent()) {
                c.resetSendCounter();
            }
        }
        handleActionQueue();
    }

    public void resetActionCounters() {
        Iterator<Action> it = actionQueue.iterator();
        while (it.hasNext()) {
            Action c = it.next();
            c.resetSendCounter();
        }
    }

    /**
     * Removes all actions from the queue.
     */
    public void clearActionQueue() {
        // Called by selectWorld so actions for the old world are never sent.
        actionQueue.clear();
    }

    @Override
    public void onLocationChanged(Location loc) {
        // A null location clears the position so a stale one is not used, and accuracy goes back
        // to infinity.
        if (loc == null) {
            playerPos = null; // Don't use existing playerPos
            playerPosAccuracy = Float.POSITIVE_INFINITY;
        } else {
            playerPos = new LatLng(loc.getLatitude(), loc.getLongitude());
            playerPosAccuracy = loc.getAccuracy();
        }

        // The activity is told about the new position before any scent track actions are queued.
        if (activeActivity != null) {
            activeActivity.onLocationChanged();
        }

        if (data != null) {
            // Nearby scent tracks become mark actions, skipping any with a sendable duplicate; for
            // 3 tracks with 1 already pending the toast reads "2" plus the label, and for a single
            // one only the label.
            List<ScentTrack> scentTrackList = data.getCloseScentTracks(playerPos);
            if (scentTrackList != null) {
                // ScentTracks detected
                List<MarkScentTrackAction> actionList = new ArrayList<MarkScentTrackAction>();
                Iterator<ScentTrack> it = scentTrackList.iterator();
                while (it.hasNext()) {
                    ScentTrack current = it.next();
                    MarkScentTrackAction action = new MarkScentTrackAction(current);
                    if (!hasPendingAction(action)) {
                        actionList.add(action);
                    }
                }

                if (actionList.size() > 0) {
                    toastEverywhere(actionList.size() > 1 ? actionList.size() + " " + getLocalizedString(R.string.actionMarkScentTrack) : getLocalizedString(R.string.actionMarkScentTrack));
                    addActionToQueue(actionList.toArray(new MarkScentTrackAction[actionList.size()]));
                }
            }
        }
    }

    @Override
    public void onMockLocation() {
        // Only shows a toast; the position fields are left unchanged.
        DominantApplication.getInstance().toastEverywhere(DominantApplication.getInstance().getLocalizedString(R.string.mockLocationsNotAllowed));
    }

    public LatLng getPlayerPos() {
        return playerPos;
    }

    public float getPlayerPosAccuracy() {
        return playerPosAccuracy;
    }

    /**
     * Tries to show message on screen. But if no activity is active nothing will happen. Use carefully.
     */
    public void toastEverywhere(final String message) {
        // Runs on the UI thread and cancels the previous toast first, so rapid messages replace
        // each other instead of stacking.
        final DominantActivity act = getActiveActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (lastToast != null) {
                        lastToast.cancel();
                    }
                    Toast toast = Toast.makeText(getInstance(), message, Toast.LENGTH_SHORT);
                    toast.show();
                    lastToast = toast;
                }
            });
        }
    }

    /**
     * Tries to show a crash dialog on screen. But if no activity is active nothing will happen. Use carefully.
     */
    public void crashEverywhere(final String message, final Exception e) {
        // The version code prefixes the message and stays 0 if the lookup fails, giving "v0 " plus
        // the message.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e2) { }
        final String messageWithVersion = "v" + versionCode + " " + message;

        final DominantActivity act = getActiveActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // crashed is set only when an activity exists to post to; without one the
                    // queue keeps working.
                    crashed = true;
                    // Only show if it isn't currently shown
                    if (act.getSupportFragmentManager().findFragmentByTag(CrashDialog.class.getName()) == null) {
                        CrashDialog.newInstance(messageWithVersion, e).show(act.getSupportFragmentManager(), CrashDialog.class.getName());
                    }
                }
            });
        }
    }

    public void setCrashed(boolean crashed) {
        this.crashed = crashed;
    }

    public int getUserRadiusOuter() {
        // Radius grows by 10 per experience level: level 3 gives 90, and no data or no user gives
        // 60.
        return 60 + (data != null && data.getUser() != null ? data.getUser().experienceLevel * 10 : 0); // Based on the level the action radius increases
    }

    public int getUserRadiusInner() {
        return 50;
    }

    // Billing ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Billing ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Billing ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Billing ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Billing ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    IabHelper billingHelper;
    /**
     * Null until a successful inventory query and cleared again by removeBillingData.
     */
    Inventory billingInventory;

    public Inventory getBillingInventory() {
        return billingInventory;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("BILLING", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.w("BILLING", "Failed to query inventory: " + result);
                return;
            }

            Log.d("BILLING", "Query inventory was successful.");

            billingInventory = inventory;

            // Sync server with purchase data
            List<Purchase> purchases = inventory.getAllPurchases();
            if (purchases != null && purchases.size() > 0) {
                DominantApplication.getInstance().addActionToQueue(new SyncPurchasesAction(purchases));
                Log.d("BILLING", "Sending " + purchases.size() + "purchases info to server");
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(Purchase purchase) {
            if (purchase != null) Log.d("PAY", purchase.getSku() + " " + purchase.getPackageName());
            if (purchase != null) {
                Log.d("BILLING", "Sending purchase:" + purchase);
                DominantApplication.getInstance().addActionToQueue(new SyncPurchasesAction(purchase));
            } else {
                Log.d("BILLING", "Purchase was null");
            }
        }
    };

    public void setUpBilling() {
        // The first call creates the helper and queries inventory once setup succeeds; later calls
        // only re-query while no inventory is stored, and any exception from the query is logged.
        if (billingHelper == null) {
            billingHelper = new IabHelper(this);
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d("BILLING", "Problem setting up In-app Billing: " + result);
                    } else {
                        Log.d("BILLING", "OK");
                        try {
                            billingHelper.queryInventoryAsync(true, Arrays.asList(billingsSkus), null, mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Log.d("BILLING", "Error querying inventory A. Another async operation in progress.");
                        } catch (IllegalStateException e) {
                            Log.w("BILLING", "Error querying inventory A. IllegalState.", e);
                        } catch (Exception e) {
                            Log.w("BILLING", "Error querying inventory A. Other.", e);
                        }
                    }
                }
            });
        } else {
            if (billingInventory == null) {
                try {
                    billingHelper.queryInventoryAsync(true, Arrays.asList(billingsSkus), null, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d("BILLING", "Error querying inventory N. Another async operation in progress.");
                } catch (IllegalStateException e) {
                    Log.w("BILLING", "Error querying inventory N. IllegalState.", e);
                } catch (Exception e) {
                    Log.w("BILLING", "Error querying inventory N. Other.", e);
                }
            }
        }
    }

    public void launchPurchaseFlow(String sku, long userId) {
        try {
            // billingHelper must already exist from setUpBilling; without an active activity
            // nothing is launched, and any exception is printed and swallowed.
            if (activeActivity != null) billingHelper.launchPurchaseFlow(activeActivity, sku, 1002, mPurchaseFinishedListener, Long.toString(userId));
        } catch (Exception e) {
            System.out.println("PAY ERROR LAUNCH:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        removeBillingData();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        // Dropping the helper and inventory on low memory means the next setUpBilling builds and
        // queries them again.
        removeBillingData();
        super.onLowMemory();
    }

    private void removeBillingData() {
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                System.out.println("ERROR DISPOSING billingHelper");
                e.printStackTrace();
            }
        }
        // Cleared even when dispose throws, so the inventory listener sees null and ignores late
        // results.
        billingHelper = null;
        billingInventory = null;
    }

    // Language //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * If set to a resource it will be used instead of getContext().getResources(). If set to
     * null getContext().getResources() will be used.
     */
    Resources res = null;

    /**
     * Clear the language settings. If this is set to null the resources will be initialized
     * again when they are needed.
     */
    public void resetLanguageSetting() {
        // The next localized lookup rebuilds resources from the current language setting.
        res = null;
    }

    public String getSelectedLang() {
        return Util.getStringSetting("lang", null);
    }

    /**
     * Creates the localized resources with the selected language. If no language is selected the
     * default app resources are used.
     */
    Resources initializeResources() {
        // The language comes from the "lang" setting; for "de" on API 17 or newer a configuration
        // context with that locale supplies the resources, while older versions or no setting use
        // the default ones.
        String selectedLang = getSelectedLang();
        if (selectedLang == null) {
            // Language not set, use default (locale based)
            return getResources();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Create new configuration
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocale(new Locale(selectedLang));

            // Create new context
            Context context = createConfigurationContext(configuration);

            return context.getResources();
        } else {
            // Unsupported, default resources used instead
            return getResources();
        }
    }

    /**
     * Uses the supplied resource to get the localized text.
     */
    public String getLocalizedString(@StringRes int textId) {
        // Resources are built once and cached; after changing the language resetLanguageSetting
        // must be called or the old language stays.
        if (res == null) {
            res = initializeResources();
        }

        return res.getString(textId);
    }

    /**
     * Uses the supplied resource to get the localized text.
     */
    public String getLocalizedString(@StringRes int textId, Object... args) {
        // Same cache as above, with arguments formatted into the string.
        if (res == null) {
            res = initializeResources();
        }

        return res.getString(textId, args);
    }

    public String[] getLocalizedStringArray(@ArrayRes int textId) {
        // Same cache, used for string arrays.
        if (res == null) {
            res = initializeResources();
        }

        return res.getStringArray(textId);
    }

    @Nullable
    public World getSelectedWorld() {
        // A cached world wins; otherwise preferences with default 0 and 0 pick it from data, and a
        // world missing from data stores null, so the lookup repeats on the next call.
        if (selectedWorld != null) { return selectedWorld; }
        if (data == null) {
            // No worlds at all
            return null;
        }

        // Select the world set by current preferences
        int worldId = getIntUserPreference("world", 0);
        int worldServer = getIntUserPreference("world_server", 0);
        selectedWorld = data.getWorld(worldId, worldServer);

        return selectedWorld;
    }

// Debugging ///////////////////////////////////////////////////////////////////////////////////////

    // In-memory log of the latest debug messages
	static ArrayList<String> debugLog = new ArrayList<>();

    /**
     * The pattern ends in a space so the message follows the timestamp directly.
     */
    static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

	/**
	 * Oldest entries are removed until 200 remain and then one is added, so the log holds at most
	 * 201 entries.
	 */
	public static void debugLog(String s) {
		try {
			while (debugLog.size() > 200) {
				debugLog.remove(0);
			}
			debugLog.add(simpleDateFormat.format(new Date()) + s);
		} catch (ConcurrentModificationException ex) {
			Log.d("DEBUG", "While adding to log:", ex);
		}
	}

	public String getDebugLog() {
		// Each entry is preceded by a newline, so a non-empty result starts with one and an empty
		// log returns an empty string.
		StringBuffer s = new StringBuffer();
		for (String l : debugLog) {
			s.append("\n");
			s.append(l);
		}
		return s.toString();
	}
}
