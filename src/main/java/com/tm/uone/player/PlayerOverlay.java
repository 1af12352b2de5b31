/*
 * Creates the shared overlay views of a player inside a FrameLayout parent: a center play/pause
 * icon, a hint text for seek, volume and brightness feedback, and, in mode 0 only, a loading
 * spinner with a text beneath it. addViews must run first. Every setter checks its view for null,
 * so calls made before addViews, and loading calls in other modes, do nothing. Play state is kept
 * as a Boolean tag on the center icon, and the icon-switch helpers read it through isPlaying so
 * they change the image only when the state really flips. Sizes follow a scale set through
 * setScale or scaleForWidth and applied by refreshLayout.
 */
package com.tm.uone.player;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.util.AppUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * VideoView 的通用覆盖层 Views，包括：
 * 中心播放按钮、提示文字、加载进度条、加载文字。
 */
public class PlayerOverlay {

    // 中心播放按钮的状态，用于 setPlayState()
    public static final int STATE_PAUSE_ICON = 0;
    /**
     * STATE_PAUSE_ICON and STATE_PLAY_ICON switch only the image; the _SHOWN and _HIDDEN variants
     * also set the icon's visibility.
     */
    public static final int STATE_PLAY_ICON = 1;
    public static final int STATE_PAUSE_ICON_SHOWN = 2;
    public static final int STATE_PAUSE_ICON_HIDDEN = 3;
    public static final int STATE_PLAY_ICON_SHOWN = 4;
    public static final int STATE_PLAY_ICON_HIDDEN = 5;

    private Context context;

    private ProgressBar loadingBar;
    private TextView loadingText;		// 正在拼命加载 Textview
    private ImageView playPauseIcon;	// VideoView 中心的 圆形播放按钮
    private TextView hintText;			// 快进、快退、音量、亮度等的提示 Textview


    /**
     * Unscaled side length in pixels of the center icon and the spinner, as given to addViews.
     */
    private int iconSize;
    /**
     * Only mode 0 creates the loading views, both here and when refreshLayout resizes them.
     */
    private int layoutMode;
    // View 是否可以交互
    private boolean interactionEnabled = false;

    // 当前播放器显示的缩放比例
    private float scale = 1.0f;

    public PlayerOverlay(Context context){
        this.context = context;
    }

    // 添加 PlayerView 的 View 到 parent
    public void addViews(FrameLayout parent,int mode,int _iconSize){
        this.iconSize = _iconSize;
        this.layoutMode = mode;

        // 读取进度条的样式属性
        XmlResourceParser xml = context.getResources().getXml(R.layout.progress_bar_media_loading);
        // Once the parser is moved to the first start tag below, the ProgressBar constructor reads
        // that element's attributes through this set.
        AttributeSet attributes = Xml.asAttributeSet(xml);
        try {
            int type = xml.next();
            // Advances past anything before the first element so the attribute set points at its
            // attributes; reaching the end instead only logs an error, and building continues.
            while(type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT){
                type = xml.next();
            }
            if(type != XmlPullParser.START_TAG ){
                CrashLogger.logError("seekbar",(Object) "the xml file is error!\n");
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // View 居中摆放
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(
                iconSize,
                iconSize
        );
        // The spinner and the center icon both get this one params object, so a size written
        // through either view's params applies to both.
        iconLayoutParams.gravity = Gravity.CENTER;

        // 只有 mode 为 0 时才有加载进度条和加载文字
        if(mode == 0){
            loadingBar = new ProgressBar(context, attributes);
            loadingBar.setLayoutParams(iconLayoutParams);
            parent.addView(loadingBar);

            loadingText = new TextView(context);
            FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            textLayoutParams.gravity = Gravity.CENTER;
            // Pushes the text below the center; with iconSize 100 its top margin is 80 pixels.
            textLayoutParams.topMargin = (int)(iconSize * 0.8);
            loadingText.setLayoutParams(textLayoutParams);
            // Starting wording only; setLoadingState(VISIBLE) replaces it before the text is
            // shown.
            loadingText.setText("正在为您切换清晰度...");
            loadingText.setTextColor(context.getResources().getColor(R.color.white));
            loadingText.setTextSize(18);
            loadingText.setVisibility(View.GONE);
            parent.addView(loadingText);
        }
        // Closed only after the ProgressBar has been built from the attributes this parser
        // supplies.
        xml.close();
        // 中心播放按钮
        playPauseIcon = new ImageView(context);
        playPauseIcon.setImageResource(R.mipmap.media_player_pause_center);
        playPauseIcon.setLayoutParams(iconLayoutParams);
        playPauseIcon.setVisibility(View.GONE);
        // Starts in the playing state, which matches the pause image set above.
        playPauseIcon.setTag(true); // true 表示正在播放还未暂停
        parent.addView(playPauseIcon);

        // 提示 text view
        hintText = new TextView(context);
        FrameLayout.LayoutParams tLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                AppUtils.dpToPx(context, 32)
        );
        tLayoutParams.gravity = Gravity.CENTER;
        hintText.setLayoutParams(tLayoutParams);
        hintText.setTextColor(context.getResources().getColor(R.color.white));
        hintText.setTextSize(15);
        hintText.setVisibility(View.GONE);
        hintText.setPadding(AppUtils.dpToPx(context, 12), 0, AppUtils.dpToPx(context, 15), 0);
        hintText.setAlpha(0.8f);
        hintText.setBackgroundResource(R.drawable.corners_black_bg_6dp);
        hintText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        parent.addView(hintText);

        // Applies the current scale right away. Views that are still GONE are skipped there, so
        // they keep their full size until refreshLayout runs while they are shown.
        refreshLayout(); // 刷新 iconSize，缩放显示的控件
    }


    /**
     * 设置 LoadingView 的显示
     * @param state
     */
    public void setLoadingState(int state){
        // No spinner exists outside mode 0 or before addViews, and in that case the text is left
        // alone too.
        if(loadingBar == null){
            return;
        }
        switch (state){
            case View.VISIBLE:
                if(loadingText != null){
                    // Overwrites the clarity-switch wording set in addViews.
                    loadingText.setText("拼命加载中...");
                    loadingText.setVisibility(View.VISIBLE);
                }
                loadingBar.setVisibility(View.VISIBLE);
                break;
            case View.GONE:
                if(loadingText != null){
                    loadingText.setVisibility(View.GONE);
                }
                loadingBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    /**
     * 停止或终止 PlayerView 正在进行的工作时，需要调用此方法隐藏相关的 视图
     */
    public void hideAll(){
        // Each call hides one part and skips views that do not exist, so this is also safe to call
        // in modes without loading views.
        setPlayIconVisibility(View.GONE);
        setLoadingTextVisibility(View.GONE);
        setLoadingState(View.GONE);
    }
    /**
     * 获取正在加载的 View 的显示状态
     */
    public boolean isLoadingShowing(){
        // False in modes other than 0, and also while the spinner is detached or it or an ancestor
        // is hidden.
        return loadingBar != null? loadingBar.isShown():false;
    }
    /**
     * 设置中心播放按钮显示或隐藏
     * @param visibility
     */
    public void setPlayIconVisibility(int visibility){
        if(playPauseIcon != null){
            playPauseIcon.setVisibility(visibility);
        }
    }

    /**
     * 设置播放按钮的 播放/暂停 状态
     * @param state
     */
    public void setPlayState(int state){
        if(playPauseIcon == null){
            return;
        }
        // 按状态切换图标，并决定是否显示
        switch (state) {
            case STATE_PAUSE_ICON:
                showPauseIcon();
                break;
            case STATE_PLAY_ICON:
                showPlayIcon();
                break;
            case STATE_PAUSE_ICON_SHOWN:
                showPauseIcon();
                setPlayIconVisibility(View.VISIBLE);
                break;
            case STATE_PAUSE_ICON_HIDDEN:
                showPauseIcon();
                setPlayIconVisibility(View.GONE);
                break;
            case STATE_PLAY_ICON_SHOWN:
                showPlayIcon();
                setPlayIconVisibility(View.VISIBLE);
                break;
            case STATE_PLAY_ICON_HIDDEN:
                showPlayIcon();
                setPlayIconVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 播放 图标 变为 暂停按钮
     */
    private void showPauseIcon(){
        // A tag of true means playing, so the image and tag change only when coming from the
        // paused state; repeated calls change nothing.
        if(!isPlaying()){
            playPauseIcon.setImageResource(R.mipmap.media_player_pause_center);
            playPauseIcon.setTag(true);
        }
    }

    /**
     * 暂停按钮 变为 播放 图标
     */
    private void showPlayIcon(){
        // Switches only when the tag says playing, so calling this twice leaves the play image and
        // a false tag.
        if(isPlaying()){
            playPauseIcon.setImageResource(R.mipmap.media_player_play_center);
            playPauseIcon.setTag(false);
        }
    }

    public boolean isPlaying(){
        // False before addViews or when there is no tag; otherwise it returns the Boolean stored
        // by addViews and the switch helpers.
        return playPauseIcon != null && playPauseIcon.getTag() != null ? (boolean)playPauseIcon.getTag():false;
    }

    /**
     * 设置加载文字的显示状态，VISIBLE 时不做处理
     * @param visibility
     */
    public void setLoadingTextVisibility(int visibility){
        if(loadingText!= null){
            // Showing the text is left to setLoadingState(VISIBLE), which also sets its wording
            // and shows the spinner.
            if(visibility != View.VISIBLE){
                loadingText.setVisibility(visibility);
            }
        }
    }

    /**
     * 显示提示，主要用于 快进，快退，音量，亮度
     * @param visibility
     * @param text
     */
    public void showHint(int visibility, String text){
        if(hintText != null){
            // Visibility is changed only when it differs, but the text is always replaced.
            if(hintText.getVisibility() != visibility){
                hintText.setVisibility(visibility);
            }
            hintText.setText(text);
        }
    }

    /**
     * 显示带图标的提示，用于快进、快退、亮度和音量
     * @param visibility 显示隐藏
     * @param text 显示的文本
     * @param positive 是否控制正向的数值增量，如 快进、快退或者亮度正向增加
     * @param iconType 图标分类
     */
    public void showHintWithIcon(int visibility, String text, boolean positive, final int iconType){
        if(hintText != null) {
            hintText.setText(text);
            hintText.setCompoundDrawablePadding(AppUtils.dpToPx(context, 10));

            Drawable drawable = null;
            // Type 4 picks the sound or mute icon by positive, type 5 always picks the light icon,
            // and any other value picks the forward or back icon.
            switch (iconType){
                case 4: // 声音图标
                    if(positive){
                        drawable = context.getResources().getDrawable(R.mipmap.media_player_sound);
                    }else {
                        drawable = context.getResources().getDrawable(R.mipmap.media_player_nosound);
                    }
                    break;
                case 5: // 灯的图标
                    drawable = context.getResources().getDrawable(R.mipmap.media_player_light);
                    break;
                default: // 快进、快退图标
                    if(positive){
                        drawable = context.getResources().getDrawable(R.mipmap.media_player_fast_forward);
                    }else {
                        drawable = context.getResources().getDrawable(R.mipmap.media_player_fast_back);
                    }
                    break;
            }

            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Only the left slot is filled, so any drawable earlier set on another side is
            // removed.
            hintText.setCompoundDrawables(drawable,null, null, null);

            if(hintText.getVisibility() != visibility){
                hintText.setVisibility(visibility);
            }
        }
    }

    /**
     * 重新调整 Views 的大小
     */
    public void refreshLayout(){
        // Views never grow past their addViews size, even when scaleForWidth produced a factor
        // above 1.
        if(scale > 1.0f){
            scale =1.0f;
        }
        // 得到相应的缩放 View 大小
        int finalIconSize = (int)(this.iconSize * scale);
        // Example: iconSize 120 at scale 0.5 gives 60, which is raised to
        // BaseVideoView.defaultMargin if that is larger.
        finalIconSize = finalIconSize < BaseVideoView.defaultMargin ? BaseVideoView.defaultMargin: finalIconSize; // 最小 iconSize 依然不能太小
        // 中心的播放按钮大小
        if(playPauseIcon != null && playPauseIcon.isShown()){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)playPauseIcon.getLayoutParams();
            layoutParams.width = finalIconSize;
            layoutParams.height = finalIconSize;
            playPauseIcon.setLayoutParams(layoutParams);
        }
        // 提示 view
        if(hintText != null && hintText.isShown()){
            // The hint text shrinks from a 15sp base, e.g. to 7.5sp at scale 0.5.
            float finalHintSize = 15 * scale;
            hintText.setTextSize(finalHintSize);
        }

        // 只有 mode 为 0 时才有加载进度条和加载文字
        if(layoutMode == 0){
            if(loadingBar != null && loadingBar.isShown()){
                // 加载播放进度条，设大小
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)loadingBar.getLayoutParams();
                lp.width = finalIconSize;
                lp.height = finalIconSize;
                loadingBar.setLayoutParams(lp);
            }
            // 加载进度条的的提示 Text
            if(loadingText != null && loadingText.isShown()){
                // The base here is 14sp, so a refresh at scale 1 sets 14sp rather than the 18sp
                // from addViews.
                float finalTextSize = 14 * scale;
                loadingText.setTextSize(finalTextSize);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)loadingText.getLayoutParams();
                // The params are edited in place, keeping the text 0.8 icon sizes below center,
                // e.g. 48 pixels for a 60-pixel icon.
                lp.topMargin = (int)(finalIconSize * 0.8);
            }
        }
    }

    public void setScale(float scale){
        // Only stores the value; refreshLayout must be called afterwards to resize the views.
        this.scale = scale;
    }

    public void scaleForWidth(int width){
        // Width over screen height times 0.8. A 1000-pixel width with screenHeight 1250 gives
        // 0.64, and any width of 1.25 × screenHeight or more ends up capped to 1 by refreshLayout.
        setScale((float)width / BrowserActivity.screenHeight * 0.8f);
    }

    public void setInteractionEnabled(boolean enabled){
        this.interactionEnabled = enabled;
    }

    public boolean isInteractionEnabled(){
        return interactionEnabled;
    }

    public void setPlayIconClickListener(View.OnClickListener listener){
        if(playPauseIcon != null){
            // Has effect only after addViews has created the icon.
            playPauseIcon.setOnClickListener(listener);
        }
    }

}
