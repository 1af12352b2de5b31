/*
 * Declares the start, stop and refresh callbacks each home page task implements.
 */
package com.tm.uone.homepage;

public abstract class HomePageTask {
	public abstract void onStart();
	public abstract void onStop();
	public abstract void onRefresh();
}
