/*
 * Builds a video view whose controller is a PlayerPresenter created with this view and mode 1,
 * titles the media, and sizes its bar from the screen's short side. Landscape mode and orientation
 * refreshes post a runnable that reapplies system UI and the requested orientation, refreshes the
 * title and stretches the view to fill its parent. Media info is always read through the
 * controller, and exit also releases the surface.
 */
package com.tm.uone.player;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tm.uone.entity.MediaPlayerInfo;

public class MediaPlayerView extends BaseVideoView {

    public MediaPlayerView(@NonNull Context context, String title) {
        super(context);

        initPlayer(title);
    }

    private void initPlayer(String title) {
        controller = new PlayerPresenter(context, this, 1);

        getMediaInfo().setTitle(title);

        // The context must be an Activity because it is cast here; for example, a short side of
        // 1080 px gives a bar height of 162 px.
        barHeight = (int) (PlayerUtils.getShortSide((Activity) context) * 0.15);
    }

    @Override
    protected void setLandscapeMode() {
        super.setLandscapeMode();
        handler.post(layoutRunnable);
    }

    @Override
    public void refreshOrientation() {
        keepScreenOn();
        setLandscapeMode();
    }

    @Override
    public void releaseAndExit() {
        super.releaseAndExit();

        releaseSurface();
    }

    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            applySystemUi();
            applyRequestedOrientation();

            // update UI

            refreshTitleView();

            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        }
    };

    @Override
    public MediaPlayerInfo getMediaInfo() {
        return controller.getMediaInfo();
    }
}
