/*
 * Represents a mission parsed from server JSON, with its series data and an optional deadline. Its
 * Task entries and reward Items are attached after construction through addTask and addReward. The
 * other methods build the series title, the time left, the done state, and a reward text with
 * clickable icons that open an item dialog. Two missions compare equal by id, series, deadline and
 * task contents.
 */
package eu.obdalia.antdomination.data;

import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.ui.FakeItemDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Mission {
    public int id;
    /**
     * Stored in milliseconds since the epoch.
     */
    long deadline = 0; // deadline == 0 means no time limit

    /**
     * One goal within a mission. Its keys m, t, p and x are all required.
     */
    public static class Task {
        int mission;
        int type;
        public int progress, max;

        public Task(JSONObject json) throws JSONException {
            mission = json.getInt("m");
            type = json.getInt("t");
            progress = json.getInt("p");
            max = json.getInt("x");
        }

        /**
         * Indexed by task type. Index 0 is the unknown placeholder.
         */
        final int[] taskTitles = {R.string.unknown, R.string.missionAttack, R.string.missionAttackKill,
                R.string.missionEatEnergyBars, R.string.missionFoundColonies, R.string.missionGiveFoodTimes,
                R.string.missionGiveFoodCount, R.string.missionHelpAllied, R.string.missionHelpControlled,
                R.string.missionMakeEnergyBars, R.string.missionMakeSwarms, R.string.missionSabotage,
                R.string.missionsScentMark, R.string.missionSolveWeeklyMissions};

        /**
         * Out-of-range types show unknown. Known types format their title with max as the
         * argument.
         */
        public CharSequence getText() {
            if (type < 0 || type >= taskTitles.length)
                return DominantApplication.getInstance().getLocalizedString(R.string.unknown);
            return DominantApplication.getInstance().getLocalizedString(taskTitles[type], max);
        }

        /**
         * Compares type, progress and max, but not the owning mission.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Task)) return false;
            Task t = (Task) o;
            return type == t.type && progress == t.progress && max == t.max;
        }
    }

    int seriesName, seriesIndex, seriesMax;

    public Mission(JSONObject json) throws JSONException {
        id = json.getInt("i");
        // Converts seconds to milliseconds. A missing key leaves 0, which means no limit.
        deadline = 1000 * json.optLong("d", 0);
        seriesName = json.getInt("sn");
        seriesIndex = json.optInt("si");
        seriesMax = json.optInt("sm");
    }

    public ArrayList<Task> tasks = new ArrayList<>();

    void addTask(Task task) {
        tasks.add(task);
    }

    ArrayList<Item> reward = new ArrayList<>();

    void addReward(Item item) {
        reward.add(item);
    }

    /**
     * Tasks are compared in order. Rewards and the series index and max are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Mission)) return false;
        Mission m = (Mission) o;

        if (id != m.id) return false;
        if (seriesName != m.seriesName) return false;
        if (deadline != m.deadline) return false;
        if (tasks.size() != m.tasks.size()) return false;
        for (int i = 0; i < tasks.size(); i++)
            if (!tasks.get(i).equals(m.tasks.get(i))) return false;

        return true;
    }


    /**
     * Indexed by seriesName. Values 0 or out of range fall back to the event title in getTitle.
     */
    final int[] seriesNameTitles = {R.string.unknown, R.string.missionTypeIntro,
            R.string.missionTypeProgress, R.string.missionTypeWeekly, R.string.missionSeriesSolstice,
            R.string.missionSeriesEquinox};

    /**
     * Example: seriesName 3, seriesIndex 2, seriesMax 5 gives the weekly title, a space, and " ( 2
     * / 5 ) ". An index without a max shows " ( 2 ) ".
     */
    public CharSequence getTitle() {
        DominantApplication app = DominantApplication.getInstance();

        StringBuilder builder = new StringBuilder();
        if (seriesName > 0 && seriesName < seriesNameTitles.length) {
            builder.append(app.getLocalizedString(seriesNameTitles[seriesName]));
            builder.append(" ");
        } else {
            builder.append(app.getLocalizedString(R.string.missionTypeEvent));
        }

        if (seriesIndex > 0 && seriesMax > 0)
            builder.append(String.format(" ( %1$d / %2$d ) ", seriesIndex, seriesMax));
        else if (seriesIndex > 0)
            builder.append(String.format(" ( %1$d ) ", seriesIndex));

        // The fallback is reached only when the localized title came out empty.
        if (builder.length() > 0) return builder.toString();
        return app.getLocalizedString(R.string.unknown);
    }

    public CharSequence getTimeLeft() {
        // Goes negative once the deadline has passed.
        long timeDiff = deadline - System.currentTimeMillis();
        return Util.timeFromMilliSec(timeDiff, false);
    }

    public Boolean hasTimeLimit() {
        return deadline != 0L;
    }

    /**
     * A mission with no tasks counts as done.
     */
    public boolean isDone() {
        for (Task t : tasks) if (t.progress < t.max) return false;
        return true;
    }

    /**
     * For each reward, adds the amount when it is above 1, then a 24-size image. A clickable span
     * over that stretch opens FakeItemDialog for that item in the active activity.
     */
    public CharSequence getRewardDisplay() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (final Item item : reward) {
            int begin = builder.length();
            if (item.amount > 1) {
                builder.append(item.amount + " ");
            }
            Util.appendImage(builder, item.getImage(), 24, true);
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    FakeItemDialog.newInstance(item).show(DominantApplication.getActiveActivity().getSupportFragmentManager(), FakeItemDialog.class.getName());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // keep the plain text look instead of link styling
                }
            };
            // The span starts before the amount text, so tapping the number also opens the dialog.
            builder.setSpan(clickSpan, begin, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;

    }
}
