/*
 * Builds a group of tappable icons from a list of float buttons; each icon loads from its URL and
 * reports its button to a listener when clicked. buildButtons reuses one inflated LinearLayout and
 * clears it on each call. It gives the layout RelativeLayout params pinned to the parent's bottom
 * right, so the caller must add it to a RelativeLayout. release drops the container, and the next
 * buildButtons inflates a new one.
 */
package com.tm.uone.ordercenter.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.entity.PackageFloatBtn;
import com.tm.uone.util.AppUtils;

import java.util.List;

public class FloatButtonView {
    
    private Context context;
    
    private static final int ICON_TOP_MARGIN = 5;
    
    /**
     * All sizes and margins here are in dp and are converted with AppUtils.dpToPx before use.
     */
    private static final int ICON_SIZE = 45;
    
    private static final int ITEM_MARGIN_SINGLE = 150;
    
    private static final int ITEM_MARGIN = 100;
    
    private LinearLayout container;
    
    OnFloatButtonClickListener listener;
    
    public FloatButtonView(Context ctx) {
        super();
        this.context = ctx;
        inflateContainer();
    }
    
    private void inflateContainer() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (LinearLayout) inflater.inflate(R.layout.layout_linearlayout, null, true);
    }
    
    /**
     * Buttons with an empty icon URL are skipped and not counted. Any exception, such as one from
     * a null list, is logged and the container is still returned, possibly without new layout
     * params.
     */
    public LinearLayout buildButtons(List<PackageFloatBtn> btns) {
        int count = 0;
        
        if (container == null) {
            inflateContainer();
        }
        
        container.removeAllViewsInLayout();
        
        try {
            for (final PackageFloatBtn btn : btns) {
                if (!TextUtils.isEmpty(btn.getEventIcon())) {
                    ImageView imageView = new ImageView(context);
                    int size = AppUtils.dpToPx(context, ICON_SIZE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                    layoutParams.topMargin = AppUtils.dpToPx(context, ICON_TOP_MARGIN);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageViewAware imageViewAware = new ImageViewAware(imageView, false);
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .resetViewBeforeLoading(false)
                                    .cacheInMemory(AppPreferences.isRuntimeFlag())
                                    .cacheOnDisc(true)
                                    .imageScaleType(ImageScaleType.NONE)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .delayBeforeLoading(100)
                                    .build();
                    ImageLoader.getInstance().displayImage(btn.getEventIcon(), imageViewAware, options);
                    // The final loop variable is captured, so each icon reports its own button.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onFloatButtonClick(btn);
                            }
                        }
                    });
                    container.addView(imageView);
                    count++;
                }
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The bottom margin is 150 dp when exactly one icon was added and 100 dp for any other
            // count, including zero.
            layoutParams.bottomMargin = count == 1 ? AppUtils.dpToPx(context, ITEM_MARGIN_SINGLE) : AppUtils.dpToPx(context,
                            ITEM_MARGIN);
            // -1 is the value of RelativeLayout.TRUE, which switches these alignment rules on.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layoutParams.topMargin = AppUtils.dpToPx(context, ICON_TOP_MARGIN);
            container.setLayoutParams(layoutParams);

        }catch (Exception e){
            CrashLogger.logError("PackageFloatView",e.getMessage());

        }
        return container;
    }
    
    public void setOnFloatButtonClickListener(OnFloatButtonClickListener l) {
        this.listener = l;
    }
    
    public interface OnFloatButtonClickListener {
        void onFloatButtonClick(PackageFloatBtn btn);
    }
    
    /**
     * Only this reference is dropped; a parent that already holds the container keeps it.
     */
    public void release() {
        if(container!=null){
            container = null;
        }
    }
}
