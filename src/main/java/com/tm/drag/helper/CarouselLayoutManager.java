package com.tm.drag.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays out the carousel of tab previews in one row.
 */
public class CarouselLayoutManager extends LinearLayoutManager {
    public CarouselLayoutManager(Context context) {
        super(context);
    }
}
