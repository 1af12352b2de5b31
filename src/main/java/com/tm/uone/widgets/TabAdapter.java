/*
 * Lists browser tabs in a RecyclerView as cards showing a snapshot, a title and a close button.
 * Snapshots live in bitmapCache at the same index as their tab, filled lazily when a card is bound
 * or eagerly through cacheBitmap; closing a tab recycles and removes its entry so later entries
 * shift along with the tabs. currentIndex marks the selected tab for highlight colors and moves
 * when tabs before or at it close. The context must be a BrowserActivity, since it is cast to one
 * and receives closeTab calls.
 */
package com.tm.uone.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.recyclerview.helper.ItemTouchAdapter;
import com.tm.recyclerview.helper.OnPageSelectedListener;
import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.browser.webView.VideoEnabledWebView;
import com.tm.uone.browser.webView.WebPageManager;
import com.tm.uone.homepage.HomePageViewFactory;
import com.tm.uone.ordercenter.widgets.PageIndicatorView;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;

import java.util.ArrayList;
import java.util.List;

import org.xwalk.core.XWalkView;

public class TabAdapter extends RecyclerView.Adapter implements ItemTouchAdapter{

    private List<WebPageManager> tabs;
    private LayoutInflater inflater;
    private Context context;
    private OnTabClickListener tabClickListener;
    private OnPageSelectedListener listener;
    private BrowserActivity activity;
    /**
     * Index i holds the snapshot of tab i; the list may be shorter than tabs, meaning the
     * remaining tabs have not been captured yet.
     */
    private ArrayList<Bitmap> bitmapCache = new ArrayList<>();
    private SharedPreferences prefs;
    private int currentIndex;
    private int screenWidth;
    /**
     * 10 dp in pixels, trimmed from the bottom of each drawing-cache capture.
     */
    private int cropHeight;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTabViewHolder((TabViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabViewHolder(parent, viewType);
    }

    public TabAdapter(List<WebPageManager> list, PageIndicatorView indicatorView,
                      int currentWebPageManager, Context context, SharedPreferences prefs) {
        this.context = context;
        activity = (BrowserActivity)context;
        this.tabs = list;
        this.currentIndex = currentWebPageManager;
        this.prefs = prefs;
        inflater = LayoutInflater.from(context);
        cropHeight = AppUtils.dpToPx(this.context, 10);
        screenWidth = BrowserUtils.getScreenWidth(activity);

    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public void setPageSelectedListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    public void bindTabViewHolder(final TabViewHolder holder, final int position) {
        holder.closeButton.setTag(position);
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of the bound one, so it matches the
                // holder's current place in the list.
                int index = holder.getAdapterPosition();
                onItemDismiss(index);
            }
        });
        // Every card gets side padding of screenWidth/24 and the last a right padding of
        // screenWidth/4, e.g. 45 px and 270 px on a 1080 px screen; a single tab is both first and
        // last and takes the first branch.
        if(position==0) {
            holder.listContainer.setPadding(screenWidth/24, 0, screenWidth/24, 0);
        }else if(position==getItemCount()-1){
            holder.listContainer.setPadding(screenWidth/24, 0, screenWidth/4, 0);
        }else {
            holder.listContainer.setPadding(screenWidth/24, 0, screenWidth/24, 0);
        }

        View view = tabs.get(position).getCurrentView();
        Bitmap bitmap = null;
        if (position < bitmapCache.size())
            bitmap = bitmapCache.get(position);
        // On a cache miss the tab's current view is captured: a VideoEnabledWebView through
        // BrowserUtils.captureWebView, anything else through its drawing cache.
        if (bitmap == null) {
            if (view instanceof VideoEnabledWebView) {
                bitmap = BrowserUtils.captureWebView(((XWalkView) view));
            } else {
                bitmap = captureView(view);
            }
            if (bitmap != null) {
                // A position already in the cache is replaced. add() extends the cache, so
                // position must not exceed its size.
                if (position < bitmapCache.size())
                    bitmapCache.set(position, bitmap);
                else
                    bitmapCache.add(position, bitmap);
            }else {
                // When capture returns null, page view 3 from HomePageViewFactory is captured
                // instead and cached in the tab's place.
                bitmap = captureView(HomePageViewFactory.getPageView(3));
                if (position < bitmapCache.size())
                    bitmapCache.set(position, bitmap);
                else
                    bitmapCache.add(position, bitmap);
            }
        }
        holder.container.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
        // The no-trace preference picks the title bar color and, for the current tab only, a
        // matching text color and close icon.
        if (prefs.getBoolean("isNotraceBrowsing", false)){
            holder.titleBar.setBackgroundColor(activity.getResources().getColor(R.color.page_swipeview_notrance_title_bg));
            if(position == currentIndex){
                holder.titleView.setTextColor(activity.getResources().getColor(R.color.page_swipeview_notrance));
                holder.closeButton.setImageResource(R.mipmap.close_notrance_tab);
            }
        }else {
            holder.titleBar.setBackgroundColor(activity.getResources().getColor(R.color.page_swipeview_trance_title_bg));
            if(position == currentIndex){
                holder.titleView.setTextColor(activity.getResources().getColor(R.color.page_swipeview_trance));
                holder.closeButton.setImageResource(R.mipmap.close_trance_tab);
            }
        }
        // Since holders are recycled, every bind sets both text color and close icon, so no card
        // keeps the highlight of a tab it showed earlier.
        if(position!=currentIndex){
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.page_swipeview_text));
            holder.closeButton.setImageResource(R.mipmap.close_normal);
        }
        holder.titleView.setText(tabs.get(position).getCurrentTitle());

    }

    /**
     * Forces a fresh drawing cache of the view, crops it, and switches the cache off again; a null
     * drawing cache gives a null result.
     */
    private Bitmap captureView(View view){
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap src = view.getDrawingCache(true);
        Bitmap bitmap = cropBitmap(src);
        // cropBitmap has normally recycled src already; the isRecycled check skips a second
        // recycle.
        if (src != null && !src.isRecycled()) {
            src.recycle();
        }
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    // copies the bitmap without its bottom cropHeight pixels and recycles the source
    private Bitmap cropBitmap(Bitmap src){
        Bitmap bitmap = null;
        if(src!=null){
            int width = src.getWidth();
            int height = src.getHeight();
            // RGB_565 drops alpha and halves memory; a 1080x1920 capture with cropHeight 30 gives
            // 1080x1890, and the source must be taller than cropHeight for createBitmap to accept
            // the size.
            bitmap = Bitmap.createBitmap(width, height - cropHeight, Bitmap.Config.RGB_565);
            if(bitmap!=null) {
                Canvas canvas = new Canvas(bitmap);
                Rect rect = new Rect(0, 0, width, height - cropHeight);
                canvas.drawBitmap(src, rect, rect, null);
                src.recycle();
            }
        }
        return bitmap;
    }

    public TabViewHolder createTabViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_newtab_item, parent, false);
        TabViewHolder tabViewHolder = new TabViewHolder(view, tabClickListener);
        tabViewHolder.listContainer = (LinearLayout) view.findViewById(R.id.ll_recycleitem);
        tabViewHolder.container = (RelativeLayout) view.findViewById(R.id.container);
        // Each card is half the size of TabSwipeController's static viewWidth and viewHeight,
        // which must be set before holders are created.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(TabSwipeController.viewWidth / 2, TabSwipeController.viewHeight / 2);
        tabViewHolder.container.setLayoutParams(params);
        tabViewHolder.closeButton = (ImageView) view.findViewById(R.id.addtab_delimage);
        tabViewHolder.titleView = (TextView) view.findViewById(R.id.addtab_titletext);
        tabViewHolder.titleBar = view.findViewById(R.id.view_title);
        return tabViewHolder;
    }

    public void setListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }



    @Override
    public void onItemDismiss(int position) {
        // The count is taken before closeTab runs, so the checks below use the number of tabs from
        // before the close.
        int count = tabs.size();
        activity.closeTab(position);
        if (bitmapCache != null && position >= 0 && position < bitmapCache.size()) {
            Bitmap bitmap = bitmapCache.get(position);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmapCache.remove(position);
        }
        // With a single tab, the index adjustment, listener call and refresh are all skipped.
        if (count > 1) {
            // Closing a tab left of the current one shifts it down; closing the current tab when
            // it is last moves selection to the new last tab, e.g. with 4 tabs and current 3,
            // closing 3 leaves current 2.
            if(position < currentIndex)
                currentIndex--;
            else if(position == currentIndex && position == count - 1)
                currentIndex--;
            if(listener!=null)
                listener.onItemRemoved(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return true;
    }

    public static class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnTabClickListener listener;
        LinearLayout listContainer;
        RelativeLayout container;
        DragLayout dragLayout;
        ImageView closeButton;
        TextView titleView;
        View titleBar;
        public TabViewHolder(View itemView, OnTabClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener!=null)
                listener.onTabClick(v, getAdapterPosition());
        }
    }

    public interface OnTabClickListener {
        public void onTabClick(View v, int pos);
    }

    /**
     * Does not refresh the list; the caller must notify the adapter for highlight colors to
     * change.
     */
    public void setCurrentIndex(int index){
        this.currentIndex = index;
    }

    /**
     * Recaptures tab index and stores it, replacing an existing entry; unlike binding, a null
     * capture is stored as it is.
     */
    public void cacheBitmap(int index){
        View view = tabs.get(index).getCurrentView();
        Bitmap bitmap = null;
        if (view instanceof VideoEnabledWebView) {
            bitmap = BrowserUtils.captureWebView((XWalkView) view);
        } else {
            bitmap = captureView(view);
        }
        if(index>=bitmapCache.size()) {
            // add() at index size appends, but a larger index throws IndexOutOfBoundsException;
            // e.g. cache size 2 and index 4 leads the filler below to capture tabs 2 and 3 before
            // inserting tab 4.
            try {
                bitmapCache.add(index, bitmap);
            }catch (IndexOutOfBoundsException e){
                // fill the missing entries before index, then insert
                for(int i=bitmapCache.size();i<index;i++){
                    View pageView = tabs.get(i).getCurrentView();
                    Bitmap pageBitmap;
                    if (pageView instanceof VideoEnabledWebView) {
                        // Video web view tabs in the gap get the page view 3 capture rather than
                        // their own snapshot.
                        pageBitmap = captureView(HomePageViewFactory.getPageView(3));
                    } else {
                        pageBitmap = captureView(pageView);
                    }

                    bitmapCache.add(i, pageBitmap);
                }
                bitmapCache.add(index, bitmap);
            }
        }else {
            bitmapCache.set(index, bitmap);
        }
    }
}
