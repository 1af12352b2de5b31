/*
 * Extends ViewPager.OnPageChangeListener with calls to attach a ViewPager, refresh, register
 * another listener and select an item.
 */
package com.tm.uone.widgets;

import android.support.v4.view.ViewPager;

public interface PageChangeController extends ViewPager.OnPageChangeListener {
	public void refresh();

	public void setViewPager(ViewPager viewPager);

	public void onPagerScrolled(ViewPager viewPager, int prevAdapter);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void setCurrentItem(int item);

}
