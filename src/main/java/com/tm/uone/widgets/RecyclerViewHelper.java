/*
 * Finds the attached RecyclerView child that covers the list's midpoint, either across or down. It
 * compares each child's screen coordinates with the list's center. The find methods return the
 * first matching child in child order, or null. The position methods return that child's
 * getChildPosition value, or the child count when no child matches.
 */
package com.tm.uone.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewHelper {

	public static View findCenterChildHorizontal(RecyclerView recyclerView) {
		int count = recyclerView.getChildCount();
		if(count>0) {
			for(int i = 0; i < count; i++) {
				View child = recyclerView.getChildAt(i);
				if(isChildHorizontallyCentered(recyclerView, child)) {
					return child;
				}
			}
		}
		return null;
	}
	
	/**
	 * When no child covers the center, the child count is returned, e.g. 3 attached children with
	 * none centered return 3.
	 */
	public static int getCenterPositionHorizontal(RecyclerView recyclerView) {
		int count = recyclerView.getChildCount();
		if(count>0) {
			for(int i = 0; i < count; i++) {
				View child = recyclerView.getChildAt(i);
				if(isChildHorizontallyCentered(recyclerView, child)) {
					return recyclerView.getChildPosition(child);
				}
			}
		}
		
		return count;
	}
	
	public static View findCenterChildVertical(RecyclerView recyclerView) {
		int count = recyclerView.getChildCount();
		if(count>0) {
			for(int i = 0; i < count; i++) {
				View child = recyclerView.getChildAt(i);
				if(isChildVerticallyCentered(recyclerView, child)) {
					return child;
				}
			}
		}
		return null;
	}
	
	public static int getCenterPositionVertical(RecyclerView recyclerView) {
		int count = recyclerView.getChildCount();
		if(count>0) {
			for(int i = 0; i < count; i++) {
				View child = recyclerView.getChildAt(i);
				if(isChildVerticallyCentered(recyclerView, child)) {
					return recyclerView.getChildPosition(child);
				}
			}
		}
		return count;
	}
	
	/**
	 * Both locations come from getLocationOnScreen, so parent offsets cancel out. E.g. a list at x
	 * = 0 with width 1080 has center 540, and a child at 400 with width 300 spans 400..700 and
	 * matches.
	 */
	public static boolean isChildHorizontallyCentered(RecyclerView recyclerView, View child) {
		int count = recyclerView.getChildCount();
		int[] location = new int[2];
		int[] childLocation = new int[2];
		recyclerView.getLocationOnScreen(location);
		int center = location[0]+recyclerView.getWidth()/2;
		// With no attached children the result is false without measuring the child.
		if(count>0) {
			child.getLocationOnScreen(childLocation);
			// Both edges are inclusive, so two children meeting exactly at the center both match;
			// the callers' loops then return the earlier one.
			if(childLocation[0]<=center&&childLocation[0]+child.getWidth()>=center) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The same test as the horizontal one, using y and height.
	 */
	public static boolean isChildVerticallyCentered(RecyclerView recyclerView, View child) {
		int count = recyclerView.getChildCount();
		int[] location = new int[2];
		int[] childLocation = new int[2];
		recyclerView.getLocationOnScreen(location);
		int center = location[1]+recyclerView.getHeight()/2;
		if(count>0) {
			child.getLocationOnScreen(childLocation);
			if(childLocation[1]<=center&&childLocation[1]+child.getHeight()>=center) {
				return true;
			}
		}
		return false;
	}
	
}
