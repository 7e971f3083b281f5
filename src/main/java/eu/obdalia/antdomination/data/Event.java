/*
 * Models one event read from received JSON: the JSON constructor fills fields from short keys, and
 * getTitle, getDescription, getImage and getActions turn the numeric command, plus the data, nest
 * and user fields, into localized text, a drawable, and follow-up actions. Most rendering reads
 * the current player from DominantApplication's shared Data, so a title changes when the event's
 * user is the viewer. Two kinds are built locally instead of from JSON: command 40, a row for
 * loading older events, and command 37, which folds many events into one message. Instances move
 * between Android components as Parcelables.
 */
package eu.obdalia.antdomination.data;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.ShowColonyDialogAction;
import eu.obdalia.antdomination.actions.ShowOnMapAction;
import eu.obdalia.antdomination.actions.ShowUserDialogAction;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event.
 * The command codes used below are the ones received in the event JSON.
 */
public class Event implements Parcelable {

    /**
     * Identity used by equals; for the load-older-events row it holds the id of the first event in
     * the list it was built from.
     */
    public long id;
    /**
     * Event time as a Date; the JSON gives seconds and the constructor scales them to
     * milliseconds.
     */
    public Date time;
    /**
     * Selects the branch in every switch below; a code with no case there falls to each method's
     * default.
     */
    private int command;
    /**
     * When non-null, this text replaces both the list text and the description, so a summary event
     * always shows its built message.
     */
    private String message;
    /**
     * Meaning depends on the command: an item id passed to Item.getName and Item.getImage, a level
     * for command 20, a count for command 41, a 0/1 flag for attacks, or the loading flag for
     * command 40.
     */
    private int data;
    private boolean isRead;

    /**
     * Colony id; 0 means none, which suppresses the colony actions in getActions.
     */
    private long colony;
    private String nestName;
    /**
     * Null unless the JSON carried both coordinates; getActions uses it only when the colony is
     * not in local Data.
     */
    private LatLng nestPos;
    /**
     * Id of the user who caused the event; compared with the current player's id to choose the "by
     * you" or "by other" wording.
     */
    private long user;
    private int userSpecies;
    private String userName;

    /**
     * Badge id looked up in Data for command 60; 0 means no specific badge, so the generic text
     * and gold medal are used.
     */
    private int badge;

    @Override
    public boolean equals(Object o) {
        // Two events are equal when their ids match, whatever their other fields hold.
        if (o instanceof Event) {
            return ((Event)o).id == this.id;
        }
        return super.equals(o);
    }

    /**
     * Only sets the command; the factory fills in the id afterwards.
     */
    private Event(int command) {
        this.command = command;
    }

    /**
     * Request to load old events.
     */
    public static Event getLoadOldEventsEvent(ArrayList<Event> oldEvents) {
        // Takes the id of element 0, or 0 for a null or empty list. For a list whose first event
        // has id 500, the new row gets id 500.
        long oldEventId = (oldEvents!= null && oldEvents.size() > 0) ?
                oldEvents.get(0).id : 0;
        // Command 40 is what isLoadOldEvents tests and what getTitle shows as the load or loading
        // text.
        Event ret = new Event(40);
        ret.id = oldEventId;
        return ret;
    }

    /**
     * Keys "i", "t", "c" and the object "u" with its "i" are required and throw JSONException when
     * absent; the other keys are optional.
     */
    public Event(JSONObject json) throws JSONException {
        id = json.getLong("i");
        // The value is in seconds: "t" of 60 becomes 60000 ms.
        time = new Date(json.getLong("t") * 1000);
        command = json.getInt("c");
        // The explicit null fallback keeps message null when "m" is absent, so getListText and
        // getDescription fall through to the command-based text instead of an empty string.
        message = json.optString("m", null);
        data = json.optInt("d");

        // Any positive "r" marks the event read; a missing key reads as 0, so unread.
        isRead = json.optInt("r") > 0;

        colony = json.optLong("n");
        // Without a fallback, org.json gives an empty string when "nn" is missing, so nestName is
        // never null from this path.
        nestName = json.optString("nn");
        double nlat = json.optDouble("nlat", Double.NaN);
        double nlon = json.optDouble("nlng", Double.NaN);
        // A position is built only when both coordinates exist; one missing coordinate leaves
        // nestPos null.
        if (!Double.isNaN(nlat) && !Double.isNaN(nlon)) {
            nestPos = new LatLng(nlat, nlon);
        }

        JSONObject userObj = json.getJSONObject("u");
        user = userObj.getLong("i");
        userName = userObj.optString("n", null);
        userSpecies = userObj.optInt("s");

        badge = json.optInt("ba");
    }

    /**
     * Filter test used against lists of commands; a null or empty list matches every event.
     */
    public boolean hasCommandIn(int[] commands) {
        if (commands == null || commands.length == 0) {
            return true;
        }
        for (int possibleCommand : commands) {
            if (possibleCommand == command) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public Event setColony(long colonyId) {
        colony = colonyId;
        return this;
    }

    /**
     * Package-private and chainable; once set, shallBeDisplayed returns false.
     */
    Event setIsRead() {
        isRead = true;
        return this;
    }

    /**
     * Builds a summary event (id 0, command 37) whose message has one line per distinct command,
     * in the order SparseIntArray keeps its keys (ascending). For three events with commands 10,
     * 3, 10 the counts are {3:1, 10:2}, giving the command-3 line with 1, then the command-10 line
     * with 2, then the closing text. An empty list yields only the closing text.
     */
    public Event(ArrayList<Event> summary) {
        this.id = 0;
        this.command = 37;
        SparseIntArray commandCount = new SparseIntArray();
        for (Event event : summary) {
            // Missing keys read as 0, so the first event of a command stores a count of 1.
            int count = commandCount.get(event.command, 0);
            commandCount.put(event.command, ++count);
        }

        StringBuilder sb = new StringBuilder();
        DominantApplication app = DominantApplication.getInstance();
        for (int i = 0; i < commandCount.size(); i++) {
            // The count is passed as a format argument to the summary string chosen by
            // getSummaryDescription.
            sb.append(app.getLocalizedString(
                    getSummaryDescription(commandCount.keyAt(i)),
                    commandCount.valueAt(i)));
            sb.append("\n");
        }
        sb.append(app.getLocalizedString(R.string.eventSummaryPostDesc));
        message = sb.toString();
    }

    /**
     * Short text for a list row; the server or summary message wins over the generated title.
     */
    public String getListText() {
        return (message != null) ? message : getTitle();
    }

    /**
     * Maps the command to a localized title. isSelf is true only when Data holds a current user
     * whose id equals this event's user; with no user loaded it stays false and myName stays
     * empty, so the "by other" wording is used.
     */
    public String getTitle() {
        DominantApplication app = DominantApplication.getInstance();
        boolean isSelf = false;
        String myName = "";
        User user = getMe();
        if (user != null) {
            isSelf = user.id == this.user;
            myName = user.name;
        }
        switch (command) {
            case 1:
                if (isSelf) {
                    return app.getLocalizedString(R.string.eventBuildNest,
                        nestName);
                }
                return app.getLocalizedString(R.string.eventBuildNestByOther,
                        userName, nestName);
            case 3:
                return app.getLocalizedString(R.string.eventAnimalDropped,
                        userName,
                        app.getLocalizedString(Item.getName(data)),
                        nestName);
            case 4:
                if (isSelf) {
                    return app.getLocalizedString(R.string.eventColonize,
                            nestName);
                }
                return app.getLocalizedString(R.string.eventColonizeByOther,
                        userName, nestName);
            case 8: {
                    if (isSelf) {
                        return app.getLocalizedString(R.string.eventGainControl,
                            nestName);
                    }
                    return app.getLocalizedString(
                            R.string.eventGainControlByOther,
                            userName, nestName);
                }
            case 9: {
                    if (isSelf) {
                        return app.getLocalizedString(R.string.eventReleaseControl,
                                nestName);
                    }
                    return app.getLocalizedString(R.string.eventReleaseControlByOther,
                            userName, nestName);
                }
            case 10: {
                    if (isSelf) {
                        // For attacks data 1 picks the "killed" variant; any other value gives the
                        // plain attack text.
                        if (data == 1) {
                            return app.getLocalizedString(
                                    R.string.eventAttackYouKilled, nestName);
                        }
                        return app.getLocalizedString(R.string.eventAttackYou,
                            nestName);
                    }
                    if (data == 1) {
                        return app.getLocalizedString(
                                R.string.eventAttackKilled, userName, nestName);
                    }
                    return app.getLocalizedString(R.string.eventAttack,
                            userName, nestName);
                }
            case 12:
                if (isSelf) {
                    return app.getLocalizedString(R.string.eventDestroyByYou,
                            nestName);
                }
                return app.getLocalizedString(R.string.eventDestroy,
                        userName, nestName);
            case 13: {
                    return app.getLocalizedString(R.string.eventHelpExpand,
                            userName, nestName);
                }
            case 20:
                // Level 1 gets its own title, with no number; higher levels pass data as the level
                // number.
                if (data == 1) {
                    return app.getLocalizedString(R.string.eventLevelUpTitle1);
                }
                return app.getLocalizedString(R.string.eventLevelUpTitle, data);
            case 23: {
                    return app.getLocalizedString(R.string.eventColonyDied,
                            nestName);
                }
            case 24: {
                    return app.getLocalizedString(R.string.eventAnimalOccur,
                            app.getLocalizedString(Item.getName(data)),
                            nestName);
                }
            case 25: {
                    return app.getLocalizedString(R.string.eventAnimalAttack,
                            app.getLocalizedString(Item.getName(data)),
                            nestName);
                }
            case 26: {
                    return app.getLocalizedString(R.string.eventAnimalDiedInInv,
                            app.getLocalizedString(Item.getName(data)));
                }
            case 27: {
                    return app.getLocalizedString(R.string.eventAnimalDiedAtColony,
                            app.getLocalizedString(Item.getName(data)),
                            nestName);
                }
            case 28:
                return app.getLocalizedString(R.string.eventSystemEvent);
            case 32:
                return app.getLocalizedString(
                        R.string.eventAnimalKilledByWarriors,
                        app.getLocalizedString(Item.getName(data)),
                        nestName);
            case 35: {
                return app.getLocalizedString(R.string.eventChatTagged);
            }
            case 37: {
                    return app.getLocalizedString(R.string.eventSummary);
                }
            case 39: {
                    if (isSelf) {
                        return app.getLocalizedString(R.string.eventRebuildNest,
                                nestName);
                    }
                    return app.getLocalizedString(R.string.eventRebuildNestByOther,
                            userName, nestName);
                }
            case 40: {
                    // data is the flag set through setIsLoadingOldEvents, so the row shows the
                    // loading text while older events are requested.
                    return app.getLocalizedString((data > 0) ? R.string.loading
                            : R.string.eventLoadOldEvents);
                }
            case 41: {
                return app.getLocalizedString(R.string.eventOrdersExpired, data);
            }
            // Commands 45 and 67 share one title; getDescription and showNotification treat them
            // separately.
            case 45:
            case 67: {
                if (isSelf) {
                    return app.getLocalizedString(R.string.eventApplyItemByYou,
                            app.getLocalizedString(Item.getName(data)),
                            nestName);
                }
                return app.getLocalizedString(R.string.eventApplyItem,
                        app.getLocalizedString(Item.getName(data)),
                        userName, nestName);
            }
            case 52: {
                return app.getLocalizedString(R.string.eventJoinedSpecies,
                        app.getLocalizedString(Constants.SPECIES_NAME[getMySpecies()]));
            }
            case 53:
                return app.getLocalizedString(R.string.eventBuiltFirstNest);
            case 54:
                return app.getLocalizedString(R.string.eventColonizedFirstNest);
            case 55:
                return app.getLocalizedString(R.string.eventSetFirstOrders);
            case 56:
                return app.getLocalizedString(R.string.eventRegistered, myName);
            case 57:
                if (isSelf) {
                    return app.getLocalizedString(R.string.eventFoundNewColony,
                            nestName);
                }
                return app.getLocalizedString(R.string.eventFoundNewColonyByOther,
                        userName, nestName);
            case 58: {
                return app.getLocalizedString(R.string.eventRebellion, nestName);
            }
            case 59: {
                return app.getLocalizedString(R.string.eventRevolution, nestName);
            }
            case 60: {
                return app.getLocalizedString(R.string.eventBadgeReceived);
            }
            case 61: {
                return app.getLocalizedString(R.string.eventColonyIdle, nestName);
            }
            case 66: {
                return app.getLocalizedString(R.string.eventMarkScentTrack, userName, nestName);
            }
            case 70: {
                return app.getLocalizedString(R.string.eventCleanFungusChamber, userName, nestName);
            }
            case 71: {
                return app.getLocalizedString(R.string.eventFungusExtracted, nestName);
            }
            case 72: {
                return app.getLocalizedString(R.string.eventFungusTakeover, nestName);
            }
            case 73: {
                return app.getLocalizedString(R.string.eventFungusDiedPollution, nestName);
            }
            case 74: {
                return app.getLocalizedString(R.string.eventFungusDiedUncared, nestName);
            }
            case 75: {
                return app.getLocalizedString(R.string.eventFungusInserted, nestName);
            }
        }
        // Codes with no case still get a visible title that includes the raw number.
        return app.getLocalizedString(R.string.eventUnknown, command);
    }

    /**
     * Long text for the event. A set message is returned as is; otherwise the command chooses
     * either a fixed string or, for the intro commands 52 to 56 and level-ups, a
     * SpannableStringBuilder with inline images and bold action names. Commands with no case here,
     * such as 25, 28, 35 and 40 without a message, return an empty string.
     */
    public CharSequence getDescription() {
        DominantApplication app = DominantApplication.getInstance();
        if (message != null) {
            return message;
        }
        switch (command) {

            case 52: {
                SpannableStringBuilder intro = new SpannableStringBuilder();
                intro.append(app.getLocalizedString(
                        R.string.eventIntroWelcomeSpecies,
                        app.getLocalizedString(
                                Constants.SPECIES_DESC[getMySpecies()])))
                        .append("\n\n");
                intro.append(app.getLocalizedString(R.string.eventIntroStartKit));
                // Images are inserted at size 28 through Util.appendImage, interleaved with the
                // text they illustrate.
                Util.appendImage(intro, R.drawable.item_swarmingcolony, 28, true);
                intro.append("\n\n");
                intro.append(app.getLocalizedString(R.string.eventIntroAboutSwarmingColonies)).append("\n\n");
                intro.append(app.getLocalizedString(R.string.eventIntroBuildNestLocation)).append("\n\n");
                intro.append(app.getLocalizedString(R.string.eventIntroBuildNestInRange)).append("\n\n");
                intro.append(app.getLocalizedString(R.string.eventIntroBuildNestClick)).append("\n");
                Util.appendImage(intro, R.drawable.action_build_nest, 28, true);
                // Util.appendBold's result is returned directly, so the bold action name ends the
                // text.
                return Util.appendBold(intro, app.getLocalizedString(R.string.actionFoundColony));
            }

            case 53: {
                SpannableStringBuilder intro = new SpannableStringBuilder();
                intro.append(app.getLocalizedString(R.string.eventIntroColonizeText)).append("\n\n");
                Util.appendImage(intro, R.drawable.colony0, 28);
                intro.append(app.getLocalizedString(R.string.eventIntroColonizeClick)).append("\n");
                Util.appendImage(intro, R.drawable.action_colonize, 28, true);
                return Util.appendBold(intro, app.getLocalizedString(R.string.actionColonize));
            }

            case 54: {
                SpannableStringBuilder intro = new SpannableStringBuilder();
                intro.append(app.getLocalizedString(R.string.eventIntroSetOrders)).append("\n");
                Util.appendImage(intro, R.drawable.action_colony_settings, 28, true);
                Util.appendBold(intro, app.getLocalizedString(R.string.actionSetColonySettings));
                intro.append("\n\n");
                intro.append(app.getLocalizedString(R.string.eventIntroHelpExpand)).append("\n");
                Util.appendImage(intro, R.drawable.action_help_expand, 28, true);
                Util.appendBold(intro, app.getLocalizedString(R.string.actionHelpExpand));
                intro.append("\n\n");
                intro.append(app.getLocalizedString(R.string.eventIntroSwarm)).append("\n");
                Util.appendImage(intro, R.drawable.action_swarm, 28, true);
                Util.appendBold(intro, app.getLocalizedString(R.string.actionSwarm));
                intro.append("\n\n");
                return intro.append(app.getLocalizedString(R.string.eventIntroImmune));
            }

            case 55: {
                SpannableStringBuilder intro = new SpannableStringBuilder();
                intro.append(app.getLocalizedString(R.string.eventIntroExperience)).append("\n\n");
                intro.append(app.getLocalizedString(R.string.eventIntroLevelUp)).append("\n\n");
                intro.append(app.getLocalizedString(R.string.eventIntroConquer)).append("\n\n");
                return intro.append(app.getLocalizedString(R.string.eventIntroBeNice));
            }

            case 56: {
                SpannableStringBuilder intro = new SpannableStringBuilder();
                intro.append(app.getLocalizedString(R.string.eventIntroPreSelectSpecies)).append("\n\n");
                Util.appendImage(intro, R.drawable.menu_map, 28, true);
                intro.append(app.getLocalizedString(R.string.eventIntroSeeMap)).append("\n\n");
                Util.appendImage(intro, R.drawable.menu_score, 28, true);
                intro.append(app.getLocalizedString(R.string.eventIntroSeeScore)).append("\n\n");
                intro.append(app.getLocalizedString(R.string.eventIntroSelectSpeciesClick)).append("\n");
                return Util.appendBold(intro, app.getLocalizedString(R.string.speciesSelect));
            }

            case 20: {
                SpannableStringBuilder ds = new SpannableStringBuilder(app.getLocalizedString(R.string.eventLevelUpDescription));
                // Only levels 4, 5, 6 and 8 add an extra paragraph; every other level returns just
                // the base description.
                switch (data) {
                    case 4:
                        ds.append("\n\n");
                        Util.appendImage(ds, R.drawable.item_food, 28, true);
                        ds.append(app.getLocalizedString(R.string.eventLevelUpProduceFood));
                        break;
                    case 5:
                        ds.append("\n\n");
                        Util.appendImage(ds, R.drawable.item_warrior, 28, true);
                        ds.append(app.getLocalizedString(R.string.eventLevelUpWarrior));
                        break;
                    case 6:
                        ds.append("\n\n");
                        Util.appendImage(ds, R.drawable.item_energybar, 28, true);
                        ds.append(app.getLocalizedString(R.string.eventLevelUpEnergyBar));
                        break;
                    case 8:
                        ds.append("\n\n");
                        ds.append(app.getLocalizedString(R.string.eventLevelUpBuildSecret));
                        break;
                }
                return ds;
            }
            case 57:
                return app.getLocalizedString(R.string.eventColonizeDesc);
            case 8:
                return app.getLocalizedString(R.string.eventGainControlDesc);
            case 9:
                return app.getLocalizedString(R.string.eventReleaseControlDesc);
            case 23:
                return app.getLocalizedString(R.string.eventColonyDiedDesc);
            case 1:
                return app.getLocalizedString(R.string.eventBuildNestDesc);
            // Commands 4 and 57 share one description string.
            case 4:
                return app.getLocalizedString(R.string.eventColonizeDesc);
            case 13:
                return app.getLocalizedString(R.string.eventHelpExpandDesc);
            case 12:
                return app.getLocalizedString(R.string.eventDestroyDesc);
            case 10:
                if (data == 1) {
                    return app.getLocalizedString(R.string.eventAttackKilledDesc);
                }
                return app.getLocalizedString(R.string.eventAttackDesc);
            // Unlike the shared title, 45 and 67 get the positive and negative descriptions
            // respectively.
            case 45:
                return app.getLocalizedString(R.string.eventApplyItemPosDesc);
            case 67:
                return app.getLocalizedString(R.string.eventApplyItemNegDesc);
            case 32:
                return app.getLocalizedString(R.string.eventAnimalKilledByWarriorsDesc);
            case 3:
                return app.getLocalizedString(R.string.eventAnimalDroppedDesc,
                        app.getLocalizedString(Item.getName(data)));
            case 58:
                return app.getLocalizedString(R.string.eventRebellionDesc);
            case 59:
                return app.getLocalizedString(R.string.eventRevolutionDesc);
            case 39:
                return app.getLocalizedString(R.string.eventRebuildNestDesc);
            case 41:
                return app.getLocalizedString(R.string.eventOrdersExpiredDesc);
            case 24:
                return app.getLocalizedString(R.string.eventAnimalOccurDesc,
                        app.getLocalizedString(Item.getName(data)));
            case 26:
                return app.getLocalizedString(R.string.eventAnimalDiedInInvDesc);
            case 27:
                return app.getLocalizedString(R.string.eventAnimalDiedAtColonyDesc);
            case 60: {
                // This local shadows the int field data within this case only; badge and the
                // lookup use the app's Data.
                Data data = app.getData();
                // The badge's own title is used only when the id is set and known to Data;
                // otherwise the generic badge text is used.
                if (badge > 0 && data != null) {
                    Badge b = data.getBadge(badge);
                    if (b != null) {
                        return b.getTitle();
                    }
                }
                return app.getLocalizedString(R.string.eventBadgeReceivedDesc);
            }
            case 66:
                return app.getLocalizedString(R.string.eventMarkScentTrackDesc);
            case 61:
                return app.getLocalizedString(R.string.eventColonyIdleDesc);
            case 70:
                return app.getLocalizedString(R.string.eventCleanFungusChamberDesc);
            case 72:
                return app.getLocalizedString(R.string.eventFungusTakeoverDesc);
            case 73:
                return app.getLocalizedString(R.string.eventFungusDiedPollutionDesc);
            case 74:
                return app.getLocalizedString(R.string.eventFungusDiedUncaredDesc);
            case 71:
                return app.getLocalizedString(R.string.eventFungusExtractedDesc);
            case 75:
                return app.getLocalizedString(R.string.eventFungusInsertedDesc);
        }
        return "";
    }

    /**
     * Current player from the shared Data, or null when Data is not loaded.
     */
    private User getMe() {
        Data data = DominantApplication.getInstance().getData();
        return (data != null) ? data.getUser() : null;
    }

    /**
     * Falls back to species 0 when no user is loaded, so the species arrays are indexed at 0.
     */
    private int getMySpecies() {
        User user = getMe();
        return (user != null) ? user.species : 0;
    }

    /**
     * Commands that may be folded into a summary event. The 18 codes here are the same 18 that
     * getSummaryDescription maps to summary strings, so summaries built from events that pass this
     * test never hit its unknown fallback.
     */
    public boolean mayBeInSummary() {
        return
                command == 3
                        || command == 10
                        || command == 32
                        || command == 35
                        || command == 41
                        || command == 45
                        || command == 12
                        || command == 13
                        || command == 23
                        || command == 24
                        || command == 26
                        || command == 27
                        || command == 66
                        || command == 67
                        || command == 58
                        || command == 59
                        || command == 60
                        || command == 61
                ;
    }

    /**
     * Returns a drawable resource id for the event, R.drawable.none for any unlisted command.
     */
    public int getImage() {
        DominantApplication app = DominantApplication.getInstance();
        switch (command) {

            case 28:
                return R.drawable.menu_about;

            case 20:
                return (data == 1)
                        ? R.drawable.menu_help
                        : R.drawable.action_level_up;

            case 10:
                return R.drawable.action_attack;
            case 35:
                return R.drawable.menu_chat;

            case 1:
                return R.drawable.action_build_nest;
            case 8:
                return R.drawable.action_gain_control;
            case 9:
                return R.drawable.action_release_control;
            case 23:
                return R.drawable.action_destroy;
            case 12:
                return R.drawable.action_destroy;
            case 4:
                return R.drawable.action_colonize;
            case 13:
                return R.drawable.action_help_expand;
            case 58:
            case 59:
                return R.drawable.event_rebellion;
            case 61:
                return R.drawable.event_idle;

            // For item-related commands data is the item id, so the item's own image is shown.
            case 45:
            case 67:
                return Item.getImage(data);

            case 3:
                return R.drawable.action_drop;
            case 32:
            case 24:
            case 25:
            case 26:
            case 27:
                return Item.getImage(data);

            case 39:
                return R.drawable.action_build_nest;

            case 41:
                return R.drawable.action_colony_settings;

            case 52: {
                Data data = app.getData();
                if (data != null && data.getUser() != null) {
                    // The current player's species indexes the image array; with no data or user
                    // the empty drawable is used.
                    return Constants.SPECIES_IMAGE[data.getUser().species];
                }
                return R.drawable.none;
            }
            case 56: {
                return R.drawable.logo;
            }
            case 54:
                return R.drawable.action_colonize;
            case 55:
                return R.drawable.action_colony_settings;
            case 57:
                return R.drawable.action_build_nest;
            case 60: {
                Data data = app.getData();
                if (badge > 0 && data != null) {
                    Badge b = data.getBadge(badge);
                    if (b != null) {
                        // The badge's value image when the badge is known, else a gold medal as
                        // the default.
                        return b.getValueImage();
                    }
                }
                return R.drawable.mis_medal_gold;
            }
            case 53:
                return R.drawable.colony0;
            case 66:
                return R.drawable.action_scent_tracks;
            case 72:
            case 73:
                return R.drawable.prop_pollution;
            case 74:
            case 75:
            case 70:
            case 71:
                return R.drawable.item_fungus;

            case 37:
                return R.drawable.menu_events;
        }
        return R.drawable.none;
    }

    /**
     * Builds the actions offered for the event: a user dialog, a colony dialog and a show-on-map
     * action, then drops any the selected world rejects. Without Data the list is empty.
     */
    public ArrayList<Action> getActions() {
        ArrayList<Action> ret = new ArrayList<>();

        DominantApplication app = DominantApplication.getInstance();
        Data data = app.getData();
        if (data == null) {
            return ret;
        }

        // The user dialog is added only for another player: the id must be positive, the current
        // user known, and the ids different.
        if (user > 0 &&
                data.getUser() != null &&
                user != data.getUser().id) {
            ret.add(new ShowUserDialogAction(user, userName, userSpecies));
        }
        if (colony > 0) {
            ret.add(new ShowColonyDialogAction(colony));
            Colony c = data.getColony(colony);
            // Prefers the colony's position from Data; otherwise it falls back to nestPos from the
            // JSON, which may be null.
            ret.add((c != null) ? new ShowOnMapAction(c.pos, colony)
                    : new ShowOnMapAction(nestPos));
        }

        // Remove unusable actions.
        World world = app.getSelectedWorld();
        if (world != null) {
            // Walking from the end lets remove(i) shift only entries already checked, so none is
            // skipped.
            for (int i = ret.size() - 1; i >= 0; i--) {
                if (!world.isActionAllowed(ret.get(i))) {
                    ret.remove(i);
                }
            }
        }

        return ret;
    }

    /**
     * Read events are hidden; setIsRead is the only method here that sets the flag.
     */
    public boolean shallBeDisplayed() {
        return !isRead;
    }

    /**
     * Decides from user preferences whether this event raises a notification. Each listed command
     * reads one boolean key, defaulting to true when the key was never saved; command 28 always
     * notifies, and any unlisted command never does.
     */
    public boolean showNotification(SharedPreferences settings) {
        switch (command) {
            case 10:
            case 67:
                return settings.getBoolean("notify_e_attack", true);
            case 24:
            case 25:
            case 26:
            case 27:
            case 32:
                return settings.getBoolean("notify_animals", true);
            case 12:
                return settings.getBoolean("notify_e_interaction", true);
            case 66:
                return settings.getBoolean("notify_f_interaction", true);
            case 70:
                return settings.getBoolean("notify_f_interaction", true);
            case 60:
                return settings.getBoolean("notify_badge", true);
            case 23:
            case 74:
            case 73:
            case 72:
            case 58:
            case 59:
                return settings.getBoolean("notify_c_died", true);
            case 13:
                return settings.getBoolean("notify_f_interaction", true);
            case 35:
                return settings.getBoolean("notify_chat_tagged", true);
            case 45:
                return settings.getBoolean("notify_f_interaction", true);
            case 41:
                return settings.getBoolean("notify_c_orders", true);
            case 61:
                return settings.getBoolean("notify_colony_idle", true);
            case 28:
                return true;
        }

        return false;
    }

    public boolean isLoadOldEvents() {
        return command == 40;
    }

    /**
     * True for command 56 and for the level-1 event; isAccountCreated covers only the second case.
     */
    public boolean isRegistered() {
        return command == 56
                || (command == 20
                    && data == 1);
    }

    /**
     * Stores the loading flag in data, which getTitle reads for command 40.
     */
    public void setIsLoadingOldEvents(boolean val) {
        data = val ? 1 : 0;
    }

    public boolean getIsLoadingOldEvents() {
        return data > 0;
    }

    public boolean isAccountCreated() {
        return command == 20
                && data == 1;
    }

    /**
     * Parcelable factory; it delegates to the Parcel constructor, which must read fields in the
     * same order writeToParcel writes them.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel input) {
            return new Event(input);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(id);
        // -1 stands for a null time; the Parcel constructor turns -1 back into null.
        dest.writeLong(time != null ? time.getTime() : -1);
        dest.writeInt(command);
        dest.writeInt(data);
        dest.writeByte(isRead ? (byte) 1 : 0);
        dest.writeString(message);
        dest.writeLong(colony);
        dest.writeString(nestName);
        dest.writeLong(user);
        dest.writeString(userName);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every later field.
     */
    protected Event(Parcel input) {

        id = input.readLong();
        long time = input.readLong();
        // Reverses the -1 sentinel written for a null time.
        this.time = time == -1 ? null : new Date(time);
        command = input.readInt();
        data = input.readInt();
        isRead = input.readByte() != 0;
        message = input.readString();
        colony = input.readLong();
        nestName = input.readString();
        user = input.readLong();
        userName = input.readString();
    }

    /**
     * Maps a command to the string used for one summary line; the string takes the count as an
     * argument. Commands outside the summary set give R.string.unknown.
     */
    private int getSummaryDescription(int command) {
        switch (command) {
            case 10:
                return R.string.eventAttackSummary;
            case 3:
                return R.string.eventAnimalDroppedSummary;
            case 45:
                return R.string.eventApplyItemPosSummary;
            case 67:
                return R.string.eventApplyItemNegSummary;
            case 32:
                return R.string.eventAnimalKilledByWarriorsSummary;
            case 60:
                return R.string.eventBadgeReceivedSummary;
            case 35:
                return R.string.eventChatTaggedSummary;
            case 58:
                return R.string.eventRebellionSummary;
            case 59:
                return R.string.eventRevolutionSummary;
            case 41:
                return R.string.eventOrdersExpiredSummary;
            case 24:
                return R.string.eventAnimalOccurSummary;
            case 26:
                return R.string.eventAnimalDiedInInvSummary;
            case 27:
                return R.string.eventAnimalDiedAtColonySummary;
            case 12:
                return R.string.eventDestroySummary;
            case 13:
                return R.string.eventHelpExpandSummary;
            case 23:
                return R.string.eventColonyDiedSummary;
            case 61:
                return R.string.eventColonyIdleSummary;
            case 66:
                return R.string.eventMarkScentTrackSummary;
        }
        return R.string.unknown;
    }
}
