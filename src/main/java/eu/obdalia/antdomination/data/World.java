/*
 * Describes a game world parsed from JSON: its type, server, id, optional start and end times in
 * milliseconds, a size, and an optional list of allowed action commands. The text methods build
 * localized titles, descriptions and warnings from these fields, and the time checks compare start
 * and end with the current clock. getDefaultWorld makes a bare normal world on server 0. Two
 * worlds are equal when server and type match, whatever their ids.
 */
package eu.obdalia.antdomination.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.Action;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class World {

    private int type;
    private int server;
    private int id;
    private long start;
    private long end;
    /**
     * A positive size marks a repeating world; 0 is the full world.
     */
    private double worldSize; // 0 is full world

    /**
     * Null means every action is allowed; a list limits actions to the commands it holds.
     */
    private ArrayList<Integer> availableActions;

    /**
     * Sets only type and server, leaving id, times and size at zero, so the default world has no
     * start or end and is the full world.
     */
    private World(int type, int server) {
        this.type = type;
        this.server = server;
    }

    World(JSONObject j) throws JSONException {
        this.id = j.getInt("i");
        this.server = j.optInt("server", 0);
        // Start and end come in seconds and are stored in milliseconds; 0 means no limit.
        this.start = j.optLong("tstart", 0) * 1000;
        this.end = j.optLong("tend", 0) * 1000;
        this.type = j.getInt("type");
        this.worldSize = j.optDouble("size", 0);

        // A missing "aa" key leaves availableActions null, which means all actions are allowed.
        JSONArray aa = j.optJSONArray("aa");
        if (aa != null) {
            availableActions = new ArrayList<>();
            for (int i = 0; i < aa.length(); ++i)
                availableActions.add(aa.getInt(i));
        }
    }

    /**
     * Server 2 and 1 add a development or testing prefix; other values add none. The type then
     * picks the world name, and unlisted types fall back to the unknown string.
     */
    public CharSequence getTitle() {
        DominantApplication app = DominantApplication.getInstance();

        SpannableStringBuilder name = new SpannableStringBuilder();
        if (server == 2)
            name.append(app.getLocalizedString(R.string.worldTypeDevelopment)).append(" - ");
        if (server == 1)
            name.append(app.getLocalizedString(R.string.worldTypeTesting)).append(" - ");

        switch (type) {
            case 0: // world
                name.append(app.getLocalizedString(R.string.worldTypeNormal));
                break;
            case 1: // red quest
                name.append(app.getLocalizedString(R.string.worldTypeQuestRed));
                break;
            case 2: // green quest
                name.append(app.getLocalizedString(R.string.worldTypeQuestGreen));
                break;
            case 3: // blue quest
                name.append(app.getLocalizedString(R.string.worldTypeQuestBlue));
                break;
            case 4: // all quest
                name.append(app.getLocalizedString(R.string.worldTypeQuestAll));
                break;
            default:
                name.append(app.getLocalizedString(R.string.unknown));
        }
        return name;
    }

    public CharSequence getDescription() {
        DominantApplication app = DominantApplication.getInstance();

        SpannableStringBuilder desc = new SpannableStringBuilder();
        // Lines are added in a fixed order: size, server, rules, action limits, and finally the
        // remaining time. The remaining time is shown only when an end is set and has not yet
        // passed.
        if (worldSize > 0)
            desc.append(app.getLocalizedString(R.string.worldRepeating)).append("\n");
        else
            desc.append(app.getLocalizedString(R.string.worldFull)).append("\n");
        if (server == 2)
            desc.append(app.getLocalizedString(R.string.worldServerDevelopment)).append("\n");
        if (server == 1)
            desc.append(app.getLocalizedString(R.string.worldServerTesting)).append("\n");
        // Any type above 0 gets the no-user-properties and shared-colonies rules, and type 0 gets
        // the default rules. A negative type gets neither.
        if (type > 0)
            desc.append(app.getLocalizedString(R.string.worldRulesNoUserProperties)).append("\n")
                    .append(app.getLocalizedString(R.string.worldRulesSharedColonies)).append("\n");
        if (type == 0)
            desc.append(app.getLocalizedString(R.string.worldRulesDefault)).append("\n");
        if (availableActions != null)
            desc.append(app.getLocalizedString(R.string.worldActionsLimites)).append("\n");
        if (hasEnd() && !isEnded())
            desc.append(app.getLocalizedString(R.string.worldTimeEnd, getTimeToEnd())).append("\n");
        return desc;
    }

    public CharSequence getWarning() {
        DominantApplication app = DominantApplication.getInstance();

        // Ended is checked first, so a world that has both started and ended shows only the ended
        // message.
        if (isEnded())
            return app.getLocalizedString(R.string.worldTimeEnded);
        else if (!isStarted())
            return app.getLocalizedString(R.string.worldTimeStart, getTimeToStart());
        else
            return "";
    }

    public Bitmap getImage() {
        // Types 0 and 4 share colony image 0, the three colored quests use their own type as the
        // image index, and any other type decodes the "none" drawable.
        switch (type) {
            case 0:
            case 4:
                return Colony.getColonyImage(0);
            case 1:
            case 2:
            case 3:
                return Colony.getColonyImage(type);
            default:
                return BitmapFactory.decodeResource(DominantApplication.getInstance().getResources(), R.drawable.none);
        }
    }

    public boolean isActive() {
        return isStarted() && !isEnded();
    }

    public boolean isStarted() {
        // A start of 0 counts as already started.
        return start == 0 || System.currentTimeMillis() > start;
    }

    public boolean isEnded() {
        // An end of 0 means the world never ends.
        return end != 0 && System.currentTimeMillis() > end;
    }

    public String getTimeToStart() {
        // Formats the milliseconds left before the start, for example start minus now = 3600000 ms
        // for one hour; it is empty once started.
        return isStarted() ? "" : Util.timeFromMilliSec(start - System.currentTimeMillis(), false);
    }

    public boolean hasEnd() {
        return end != 0;
    }

    public String getTimeToEnd() {
        return isEnded() ? "" : Util.timeFromMilliSec(end - System.currentTimeMillis(), false);
    }

    public boolean isRepeating() {
        return worldSize > 0;
    }

    public double getWorldSize() {
        return worldSize;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isDefaultType() {
        return type == 0;
    }

    public boolean hasSharedColonies() {
        return type != 0;
    }

    public int getServer() {
        return server;
    }

    public boolean hasAllActions() {
        return availableActions == null;
    }

    public boolean isActionAllowed(@NonNull Action action) {
        // Compares the action's command against the list, so an empty list blocks every action
        // while null allows all.
        return availableActions == null || availableActions.contains(action.getCommand());
    }

    public static World getDefaultWorld() {
        return new World(0, 0);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof World) {
            World world = (World)o;
            // The id, times and size are ignored, so two worlds on the same server with the same
            // type are equal.
            return world.server == server && world.type == type;
        }
        return super.equals(o);
    }
}
