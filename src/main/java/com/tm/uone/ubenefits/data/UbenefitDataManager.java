package com.tm.uone.ubenefits.data;

import com.tm.uone.ubenefits.ui.UbenefitsListActivity;

/**
 * The points shop's data kept between its screens. refresh() drops what belongs to the previous
 * account (its exchange records) and has the gift list load again, as after a new sign-in.
 */
public class UbenefitDataManager {
    private static final UbenefitDataManager instance = new UbenefitDataManager();

    public static UbenefitDataManager getInstance() {
        return instance;
    }

    public void refresh() {
        UbenefitsListActivity.exchangeHistories.clear();
        UbenefitsListActivity.needRefresh = true;
    }
}
