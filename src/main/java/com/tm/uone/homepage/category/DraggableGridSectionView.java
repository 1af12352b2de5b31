/*
 * Wraps a FavoriteGridController as a home page section whose draggable grid is built by the
 * controller rather than by this class. createView builds the controller on first use, takes its
 * view, pager and adapter, and exposes them through getters. bindSection adds nothing, since the
 * grid's content comes from the controller.
 */
package com.tm.uone.homepage.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tm.uone.entity.SectionEntity;
import com.tm.uone.homepage.DraggableGridViewPager;
import com.tm.uone.homepage.FavoriteAdapter;
import com.tm.uone.homepage.FavoriteGridController;
import com.tm.uone.homepage.HomePageView;
import com.tm.uone.log.CrashLogger;

import java.util.List;

public class DraggableGridSectionView implements SectionView {

    private LayoutInflater inflater;
    private ViewGroup parent;
    private Context context;
    private HomePageView homePageView;

    private FavoriteGridController gridHelper;
    private DraggableGridViewPager gridPager;
    private FavoriteAdapter gridManager;

    public DraggableGridSectionView(LayoutInflater inflater, ViewGroup parent,Context context) {
        this.inflater = inflater;
        this.parent = parent;
        this.context=context;
    }

    @Override
    public View createView() {
        View convertView;
        try {
            // The controller is created once and kept, so it receives whatever HomePageView was
            // set before the first createView; later setHomePageView calls do not reach it.
            if (gridHelper == null) {
                gridHelper = new FavoriteGridController(context, homePageView);
            }
            convertView = gridHelper.createView();
            gridPager = gridHelper.getGridPager();
            gridManager = gridHelper.getAdapter();
            convertView.setTag(this);

        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError an empty View is returned, and the pager and adapter fields keep
            // their previous values, which are null on a first call.
            CrashLogger.logError("OutOfMemoryError", (Object) "OutOfMemoryError gethotAppView");
            convertView = new View(context);
        }
        return convertView;
    }

    @Override
    public void bindSection(List<SectionEntity> entities, int position) {

    }

    @Override
    public void setHomePageView(HomePageView homePageView) {
        this.homePageView = homePageView;
    }

    public FavoriteAdapter getGridManager() {
        return gridManager;
    }

    public FavoriteGridController getGridHelper() {
        return gridHelper;
    }

    public DraggableGridViewPager getGridPager() {
        return gridPager;
    }
}
