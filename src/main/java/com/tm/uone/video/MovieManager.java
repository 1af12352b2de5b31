package com.tm.uone.video;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open movie screens, newest last.
 */
public class MovieManager {

	private static final MovieManager instance = new MovieManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static MovieManager getInstance() {
		return instance;
	}

	public void register(Activity activity) {
		removeFinished();
		activities.add(activity);
	}

	private void removeFinished() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
	}

	/**
	 * Closes the newest movie screen.
	 */
	public void goBack() {
		removeFinished();
		finishActivity(activities.size() - 1);
	}

	/**
	 * Closes the movie screen at the given place, counted from the oldest.
	 */
	public void finishActivity(int index) {
		if (index >= 0 && index < activities.size()) {
			activities.remove(index).finish();
		}
	}
}
