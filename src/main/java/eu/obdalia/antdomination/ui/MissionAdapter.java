/*
 * Renders mission cards. getView binds each Mission into a recycled view showing the title,
 * remaining time, reward, a claim button and one row per task, and getTaskView binds those task
 * rows with a progress bar. updateOnLinearView drives getView over a plain ViewGroup instead of a
 * ListView. It reuses existing children by position and trims extras, the same scheme getView uses
 * for task rows. The claim button queues a ClaimMissionAction through the application.
 */
package eu.obdalia.antdomination.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.ClaimMissionAction;
import eu.obdalia.antdomination.data.Mission;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")

public class MissionAdapter extends ArrayAdapter<Mission> {

	/**
	 * Caches a card's child views together with the mission currently bound to it; it is stored as
	 * the view's tag.
	 */
	private class ViewHolder {
		Mission mission;
		TextView title;
		TextView timeLeft;
		ImageView hourGlass;
		LinearLayout tasks;
		TextView reward;
		Button claim;
	}

	/**
	 * Caches a task row's child views and its bound task, stored as the row's tag.
	 */
	private class TaskViewHolder {
		Mission.Task task;
		TextView text;
		ProgressBar progressBar;
		TextView progressText;
	}

	ArrayList<Mission> list;

	public MissionAdapter(ArrayList<Mission> missions) {
		super(DominantApplication.getInstance(), R.layout.list_event, missions);

		list = missions;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Mission mission = getItem(position);

		final DominantApplication app = DominantApplication.getInstance();

		LayoutInflater vi = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ViewHolder holder;

		// For a new view, this finds the children, wires the click listener once and sets the
		// margins; a recycled view gets its holder back from the tag.
		if (view == null) {
			view = vi.inflate(R.layout.list_mission, null);

			holder = new ViewHolder();
			holder.title = view.findViewById(R.id.missionTitle);
			holder.timeLeft = view.findViewById(R.id.missionTimeLeft);
			holder.hourGlass = view.findViewById(R.id.missionHourGlass);
			holder.tasks = view.findViewById(R.id.missionTasks);
			holder.reward = view.findViewById(R.id.missionReward);
			holder.claim = view.findViewById(R.id.missionClaim);
			holder.claim.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The view may be reused for another mission, so use the one currently shown
						app.addActionToQueue(new ClaimMissionAction(holder.mission.id));
						// Disabled right after queuing, so a second tap cannot queue the same
						// claim twice; every bind below enables it again.
						holder.claim.setEnabled(false);
					}
				}
			);
			holder.claim.setText(app.getLocalizedString(R.string.actionClaimMission));

			view.setTag(holder);

			// Margins are 5 dp on the left, right and top and 10 dp at the bottom, converted with
			// Util.dpToPx; layout params are created when the inflated view has none.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			params.leftMargin = Util.dpToPx(5);
			params.rightMargin = Util.dpToPx(5);
			params.topMargin = Util.dpToPx(5);
			params.bottomMargin = Util.dpToPx(10);

			view.setLayoutParams(params);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Reset on each bind, because a recycled view may still carry the disabled state from a
		// mission claimed earlier.
		holder.claim.setEnabled(true);

		// Must be set on every bind, since the click listener reads it to pick the mission id.
		holder.mission = mission;

		if (mission.hasTimeLimit()) {
			holder.timeLeft.setText(mission.getTimeLeft());
			holder.hourGlass.setVisibility(View.VISIBLE);
		} else {
			holder.timeLeft.setText("");
			holder.hourGlass.setVisibility(View.INVISIBLE);
		}

		holder.title.setText(mission.getTitle());

		// The claim button is shown only once the mission is done; INVISIBLE still keeps its
		// layout space.
		holder.claim.setVisibility(mission.isDone() ? View.VISIBLE : View.INVISIBLE);

		holder.reward.setText(mission.getRewardDisplay());
		// Makes links inside the reward text clickable.
		holder.reward.setMovementMethod(LinkMovementMethod.getInstance());

		int missionTaskCount = 0;
		if (mission.tasks != null) {
			missionTaskCount = mission.tasks.size();

			// Task rows are reused by index: an existing child at i is re-bound in place,
			// otherwise a new row is appended. Example: a card that showed 3 tasks, now bound to a
			// 1-task mission, re-binds child 0, and the loop below removes index 1 twice, dropping
			// the old second and third rows.
			for (int i = 0; i < mission.tasks.size(); i++) {
				View taskView = holder.tasks.getChildAt(i);
				if (taskView != null) {
					//noinspection UnusedAssignment
					taskView = getTaskView(mission.tasks.get(i), taskView);
				} else {
					taskView = getTaskView(mission.tasks.get(i), null);

					holder.tasks.addView(taskView);
				}
			}
		}

		// A mission with null tasks leaves missionTaskCount at 0, so every task row is removed.
		while (holder.tasks.getChildCount() > missionTaskCount) {
			holder.tasks.removeViewAt(missionTaskCount);
		}

		return view;
	}

	View getTaskView(Mission.Task task, View view) {
		LayoutInflater vi = (LayoutInflater) DominantApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TaskViewHolder holder;

		if (view == null) {
			view = vi.inflate(R.layout.list_mission_task, null);

			holder = new TaskViewHolder();
			holder.text = view.findViewById(R.id.missionTaskText);
			holder.progressBar = view.findViewById(R.id.missionTaskProgressBar);

			// mutate gives this bar its own drawable state, so the color filter does not affect
			// other progress bars that share the same resource.
			Drawable resource = holder.progressBar.getProgressDrawable().mutate();
			resource.setColorFilter(0xFFFFFF00, PorterDuff.Mode.MULTIPLY);
			holder.progressBar.setProgressDrawable(resource);

			holder.progressText = view.findViewById(R.id.missionTaskProgressText);

			view.setTag(holder);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			params.leftMargin = Util.dpToPx(0);
			params.rightMargin = Util.dpToPx(0);
			params.topMargin = Util.dpToPx(3);
			params.bottomMargin = Util.dpToPx(3);

			view.setLayoutParams(params);

		} else {

			holder = (TaskViewHolder) view.getTag();
		}

		holder.task = task;
		holder.text.setText(task.getText());
		holder.progressBar.setMax(task.max);
		holder.progressBar.setProgress(task.progress);
		// For example, progress 3 of max 10 shows "3 / 10".
		holder.progressText.setText(String.format("%1$d / %2$d", task.progress, task.max));

		return view;
	}

	/**
	 * Lets a non-list container show the adapter's items. Example: 2 missions in a container with
	 * 4 children re-binds the first two children, then removes children until 2 remain; with 3
	 * missions and 1 child, it re-binds the child and appends two new views.
	 */
	public void updateOnLinearView(ViewGroup parentView) {
		for (int i = 0; i < getCount(); i++) {
			View viewFromView = parentView.getChildAt(i);
			if (viewFromView != null) {
				//noinspection UnusedAssignment
				viewFromView = getView(i, viewFromView, parentView);
			} else {
				viewFromView = getView(i, null, parentView);
				parentView.addView(viewFromView);
			}
		}

		while (parentView.getChildCount() > getCount()) {
			parentView.removeViewAt(getCount());
		}
	}
}
