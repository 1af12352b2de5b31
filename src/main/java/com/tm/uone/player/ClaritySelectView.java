/*
 * Builds and places a vertical list of clarity choices over a BaseVideoView, with one TextView per
 * clarity tag from the MediaPlayerInfo's VideoUrlGroup. show() replaces any previous list, marks
 * the current tag in the selected color, and makes each item call switchClarity on the player with
 * its tag. highlightClarity later recolors the items by comparing their stored tags. The single
 * container field is the shared state: dismiss() detaches and clears it, and isShowing(),
 * setVisibility() and highlightClarity() only act once show() has built one.
 */
package com.tm.uone.player;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.entity.MediaPlayerInfo;
import com.tm.uone.entity.VideoUrlGroup;

import java.util.Set;

/**
 * 清晰度选择控件
 */

public class ClaritySelectView {

    /**
     * Raw pixel padding for each item, 17 above and below and 30 left and right, not scaled by
     * screen density.
     */
    private static final int V_PADDING = 17;
    private static final int H_PADDING = 30;

    private LinearLayout container;
    /**
     * Height reference used to lift the list above the bottom of the player; see the bottom margin
     * below.
     */
    private int baseSize;
    private int normalColor;
    private int selectedColor;

    private Context context;

    public ClaritySelectView(Context context, int baseSize){
        this.context = context;
        this.baseSize = baseSize;
        this.normalColor = context.getResources().getColor(R.color.white);
        this.selectedColor = context.getResources().getColor(R.color.common_btncolor_normal);
    }

    /**
     * 展示清晰度选择列表
     * @param info
     */
    public void show(final BaseVideoView playerView, MediaPlayerInfo info){
        // Detaches the previous list first, so even a call that returns early below leaves no old
        // list on screen.
        if(container != null && playerView!= null && playerView.indexOfChild(container) != -1){
            playerView.removeView(container);
        }
        if(info == null){
            return;
        }

        VideoUrlGroup videoUrlGroup = info.getVideoUrlGroup();
        // When there are no clarities nothing is added, so the old list is gone and no empty box
        // appears.
        if(videoUrlGroup == null || videoUrlGroup.isEmptry()){
            return;
        }

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(context.getResources().getColor(R.color.transparent_dark_gray));


        Set<Integer> tagSet = videoUrlGroup.getClarityTagMap().keySet();
        Log.i("VideoView", "init ClaritySelectView : viewgroup : " + videoUrlGroup);
        int currentTag = info.getCurrentClarityTag(); //默认选中标记

        if(tagSet != null && !tagSet.isEmpty()){
            for (Integer i: tagSet){
                // Tag 4 never gets an item, so it cannot be picked from this list, and
                // highlightClarity finds no item to match it.
                if(i != 4){ // 跳过标记 4
                    TextView textView = new TextView(context);
                    textView.setTextColor(currentTag == i ?selectedColor : normalColor);
                    textView.setText(ClarityNames.names[i]);
                    textView.setPadding(H_PADDING, V_PADDING, H_PADDING,V_PADDING);
                    textView.setTextSize(14f);
                    textView.setGravity(Gravity.CENTER);
                    // Both the click handler and highlightClarity read this tag back as an
                    // Integer.
                    textView.setTag(i);

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(playerView != null){
                                playerView.switchClarity(((Integer)v.getTag()).intValue());
                            }
                        }
                    });

                    container.addView(textView);
                }
            }
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        layoutParams.gravity = Gravity.BOTTOM;
        // 底部的高度为 baseSize + baseSize * 0.05
        layoutParams.bottomMargin = (int)(baseSize + baseSize * 0.05);
        // Starts the list at 83% of the screen width whatever the player's own width is, e.g. 896
        // pixels on a 1080-pixel-wide screen.
        layoutParams.leftMargin  = (int)(BrowserActivity.screenWidth * 0.83);
        container.setLayoutParams(layoutParams);

        container.setVisibility(View.VISIBLE);
        if(playerView != null){
            playerView.addView(container); // 把 ClaritySelectView 添加到 playerView
        }

    }

    /**
     * 隐藏清晰度列表和它的容器
     * @param playerView
     */
    public void dismiss(BaseVideoView playerView){
        if(container != null){
            container.setVisibility(View.GONE);
        }

        if(container!= null && playerView != null){
            playerView.removeView(container);
        }
        // Cleared so that the next show() starts fresh and isShowing() reports false.
        container = null;
    }

    public void setVisibility(int visibility){
        if(container != null){
            container.setVisibility(visibility);
        }
    }

    public boolean isShowing(){
        // isShown() is also false while the container is detached or an ancestor is hidden, not
        // only when the container itself is GONE.
        return container != null ? container.isShown():false;
    }


    /**
     * 把当前清晰度标记为高亮
     * @param tag
     */
    public void highlightClarity(int tag){
        if(container == null){
            return;
        }
        int childCount = container.getChildCount();
        if(childCount >= 1){
            for(int i=0;i<childCount;i++){
                View child = container.getChildAt(i);
                if(child != null && child instanceof TextView){
                    // show() tagged each item with its clarity tag, so only items whose tag equals
                    // the argument turn to the selected color and every other item goes back to
                    // normal.
                    int color = ((Integer)child.getTag()).intValue() == tag ? selectedColor:normalColor;
                    ((TextView)child).setTextColor(color);
                }
            }
        }
    }

    public LinearLayout getContainer() {
        return container;
    }

    /**
     * Replaces the field only; the new layout is not attached to any player here.
     */
    public void setContainer(LinearLayout container) {
        this.container = container;
    }
}
