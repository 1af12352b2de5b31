package com.tm.uone.homepage.category;

import android.view.View;

import com.tm.uone.entity.SectionEntity;
import com.tm.uone.homepage.HomePageView;

import java.util.List;

/**
 * One home page row type. createView builds its layout, and bindSection fills it for one position.
 */
public interface SectionView {

    View createView();

    void setHomePageView(HomePageView homePageView);

    /**
     * 为 SectionView 绑定 SectionEntity 数据
     * @param entities
     * @param position
     */
    void bindSection(List<SectionEntity> entities, int position);
}
