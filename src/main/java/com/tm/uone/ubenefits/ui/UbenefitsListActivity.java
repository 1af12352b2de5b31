/*
 * Shows a list of giftable items with a pull-to-refresh list under a title bar that fades in as
 * the list scrolls. Data loads in a chain: the gift list, and then, only for a logged-in account,
 * the user's info and exchange history, before the gift adapter is bound. While a request runs, or
 * after any step fails, a second adapter takes its place that shows the same header row plus one
 * loading or failure row. Both adapters read the activity's shared lists and user fields and
 * record the header view they inflate. The scroll listener reads that header's position to set the
 * title bar's alpha.
 */
package com.tm.uone.ubenefits.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.image.ImageLoader;
import com.tm.uone.ordercenter.util.UserSession;
import com.tm.uone.ubenefits.task.ExchangeHistoryTask;
import com.tm.uone.ubenefits.task.GiftListTask;
import com.tm.uone.ubenefits.task.UserInfoTask;
import com.tm.uone.ubenefits.entity.ExchangeHistory;
import com.tm.uone.ubenefits.entity.GiftInfo;
import com.tm.uone.ubenefits.entity.UbenefitsUserInfo;
import com.tm.uone.widgets.DataLoadFailureLayout;
import com.tm.uone.widgets.pulltorefreshview.PullToRefreshListView;
import com.tm.uone.widgets.pulltorefreshview.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the shared state that both adapters read: the gift and state lists, the user id and
 * integral, and the header view. Each successful or failed load rebinds the list view with a newly
 * built adapter instead of updating the current one.
 */
public final class UbenefitsListActivity extends BaseActivity {
    /**
     * Title bar wrapper whose alpha, from 0 to 255, is driven by updateTitleAlpha.
     */
    private UbenefitListAbstractActivity.FadingActionBarHelper titleBar;
    private PullToRefreshListView listView;
    private GiftAdapter giftAdapter;
    private HeaderLoadingAdapter headerAdapter;

    // 定义头部条目高度
    private int headerHeight;

    // 记录偏移量的变量
    private int scrollOffset;
    /**
     * Assigned whenever either adapter inflates its position-0 row. It stays null until the first
     * such row is built, and until then the scroll listener skips the title update.
     */
    private View headerView;

    /**
     * Index 0 always holds a blank placeholder that GiftAdapter's constructor inserts for the
     * header row, so real gifts start at position 1. loadGifts replaces this reference with the
     * task's result list, and the placeholder is then added into that list.
     */
    private List<GiftInfo> giftList = new ArrayList<GiftInfo>();
    /**
     * Holds the header placeholder "" at index 0 and one state string at index 1: "loading" shows
     * the progress bar, and any other value shows the failure layout.
     */
    private List<String> stateList = new ArrayList<>();
    /**
     * Static, so the exchange records from the last successful history load are visible outside
     * this activity. purchaseGift matches them against gift ids, and binding the failure row
     * clears them.
     */
    public static List<ExchangeHistory> exchangeHistories = new ArrayList<ExchangeHistory>();

    /**
     * Extra listener that the list's own scroll listener forwards both callbacks to when it is
     * non-null.
     */
    private AbsListView.OnScrollListener scrollListener;

    private GiftListTask giftTask;
    private UserInfoTask userInfoTask;
    private ExchangeHistoryTask exchangeTask;

    /**
     * Set only by a successful user-info load. When it is empty, the header shows the check-points
     * prompt instead of the number, and purchaseGift sends the user to login.
     */
    private String userId;
    private String userIntegral;

    private ImageLoader imageLoader;

    /**
     * When any code sets this to true, the next onResume resets the title alpha to transparent and
     * reloads everything, then clears the flag so the reload happens only once.
     */
    public static boolean needRefresh = false;

    /**
     * Builds the screen in order: the 300dp header height, the title bar, the list with its
     * refresh listener, an initial empty GiftAdapter, a transparent title, and the scroll
     * listener. Then it starts the first load, which at once replaces the adapter with the loading
     * view.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ubenefit_list);

        // 设置ListView头部的高度
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                getResources().getDisplayMetrics());

        // Must run before updateTitleAlpha below, because that method dereferences titleBar.
        initTitleBar();

        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        // 下拉刷新
        listView.setScrollingWhileRefreshingEnabled(false);
        // Disables the platform overscroll glow and stretch on the list.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 设置刷新的监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadGifts();
            }
        });

        // 设置ListView的适配器
        giftAdapter = new UbenefitsListActivity.GiftAdapter(this);
        listView.setAdapter(giftAdapter);

        // With h = 0 and y = 0 the ratio is 0 / (0 - 48dp), which is -0.0. The cosine of that is
        // 1, so the eased value is 0 and the title starts fully transparent.
        updateTitleAlpha(0, 0);
        setupScrollListener();

        // The refresh listener, the failure row's retry and onResume all call this same loadGifts
        // entry point.
        loadGifts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Compares the static flag on each resume, so a reload happens only when the flag was
        // raised while this activity was away.
        if (needRefresh) {
            updateTitleAlpha(0, 0);
            loadGifts();
            needRefresh = false;
        }
    }

    /**
     * Binds the final list: position 0 is the user header, and each later position is a gift row
     * built from giftList at the same index.
     */
    private class GiftAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * Each construction builds a new ImageLoader on the application context with the app's
         * root and image directories. It also mutates giftList by inserting the header
         * placeholder, so constructing it twice on the same list would add two placeholders.
         */
        public GiftAdapter(Context context) {
            UbenefitsListActivity.this.imageLoader = new ImageLoader(BrowserApp.getAppContext(), AppConfig2.ROOT_DIR,
                    AppConfig2.IMAGE_DIR, true);
            UbenefitsListActivity.this.imageLoader.setDefaultImage(R.drawable.ubenifit_list_default);

            this.inflater = LayoutInflater.from(context);
            UbenefitsListActivity.this.giftList.add(0, new GiftInfo());
        }

        @Override
        public int getCount() {
            return UbenefitsListActivity.this.giftList.size();
        }

        @Override
        public Object getItem(int position) {
            return UbenefitsListActivity.this.giftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types, matching getViewTypeCount, let ListView hand back a recycled view of the
         * same type. This is why the holder taken from the tag always has the fields the switch
         * below expects.
         */
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        /**
         * Inflates and caches the views only when convertView is null. It then rebinds the content
         * and click listeners on every call, because a recycled view may have shown another
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int itemViewType = this.getItemViewType(position);

            GiftViewHolder holder;

            if (convertView == null) {
                holder = new GiftViewHolder();

                switch (itemViewType) {
                case 0:
                    convertView = this.inflater.inflate(R.layout.layout_ubenefits_headerview, parent, false);

                    // The scroll listener reads this reference to get the header's top offset.
                    UbenefitsListActivity.this.headerView = convertView;

                    holder.checkPointView = (TextView) convertView.findViewById(R.id.tv_check_point);

                    holder.pointNumberLayout = (LinearLayout) convertView.findViewById(R.id.tv_point_number);

                    holder.ubNumberView = (TextView) convertView.findViewById(R.id.tv_ub_number);
                    break;
                case 1:
                    convertView = this.inflater.inflate(R.layout.layout_ubenefitlist_item, parent, false);

                    holder.imageView = (ImageView) convertView.findViewById(R.id.ubenefitimage);
                    holder.nameView = (TextView) convertView.findViewById(R.id.ubenefit_name);
                    holder.priceView = (TextView) convertView.findViewById(R.id.ubenefit_price);
                    holder.detailButton = (TextView) convertView.findViewById(R.id.ubenefit_detailbtn);
                    break;
                default:
                    break;
                }
                convertView.setTag(holder);
            } else {
                holder = (GiftViewHolder) convertView.getTag();
            }

            switch (itemViewType) {
            case 0:
                if (TextUtils.isEmpty(UbenefitsListActivity.this.userId)) {
                    holder.checkPointView.setVisibility(View.VISIBLE);
                    holder.pointNumberLayout.setVisibility(View.GONE);
                } else {
                    holder.pointNumberLayout.setVisibility(View.VISIBLE);
                    holder.checkPointView.setVisibility(View.GONE);
                    // The text size depends on the length of the integral string. Empty shows "0"
                    // at the large size, up to 4 characters such as "1234" uses the large size,
                    // and 5 or more such as "12345" switches to the small dimension.
                    if (TextUtils.isEmpty(UbenefitsListActivity.this.userIntegral)) {
                        holder.ubNumberView.setText("0");
                        holder.ubNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UbenefitsListActivity.this.getResources()
                                .getDimensionPixelSize(R.dimen.ubenefits_txt_ub_large));
                    } else if (UbenefitsListActivity.this.userIntegral.length() <= 4) {
                        holder.ubNumberView.setText(UbenefitsListActivity.this.userIntegral);
                        holder.ubNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UbenefitsListActivity.this.getResources()
                                .getDimensionPixelSize(R.dimen.ubenefits_txt_ub_large));
                    } else {
                        holder.ubNumberView.setText(UbenefitsListActivity.this.userIntegral);
                        holder.ubNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UbenefitsListActivity.this.getResources()
                                .getDimensionPixelSize(R.dimen.ubenefits_txt_ub_small));
                    }

                }

                // Opens login only when no account is logged in. If an account exists but userId
                // is still empty, the click does nothing.
                holder.checkPointView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserSession.getLoginAccount())) {
                            Intent intent = new Intent(UbenefitsListActivity.this, UbenefitLoginActivity.class);
                            UbenefitsListActivity.this.startActivity(intent);
                        }
                    }
                });
                break;
            case 1:
                holder.nameView.setText(UbenefitsListActivity.this.giftList.get(position).getName());
                holder.priceView.setText(UbenefitsListActivity.this.giftList.get(position).getPrice());

                String imageUrl = UbenefitsListActivity.this.giftList.get(position).getImageUrl();
                if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http://")) {
                    UbenefitsListActivity.this.imageLoader.displayImage(imageUrl, holder.imageView);
                }

                // Tapping the image and tapping the detail text take the same path, with the
                // position captured by this call.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseGift(position);
                    }
                });

                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseGift(position);
                    }
                });

                break;
            default:
                break;
            }

            return convertView;
        }

        /**
         * Requires both a login account and a loaded userId. Otherwise it opens the login screen.
         * It passes the gift, which the cast requires to be Parcelable, together with the user id
         * and integral to the exchange screen.
         */
        private void purchaseGift(int position) {
            if (!TextUtils.isEmpty(UserSession.getLoginAccount()) && !TextUtils.isEmpty(UbenefitsListActivity.this.userId)) {
                Intent intent = new Intent(UbenefitsListActivity.this, IntegrationExchangeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("ubenefit_info", (Parcelable) UbenefitsListActivity.this.giftList.get(position));
                bundle.putString("userId", UbenefitsListActivity.this.userId);
                bundle.putString("userIntegral", UbenefitsListActivity.this.userIntegral);

                // Scans every history entry without stopping at a match. A gift bought before gets
                // isExchanged = true, and the last matching entry with a non-empty name and
                // password decides the credentials that are passed.
                for (int i = 0; i < UbenefitsListActivity.exchangeHistories.size(); i++) {
                    if (UbenefitsListActivity.exchangeHistories.get(i).getGiftID() == UbenefitsListActivity.this.giftList
                            .get(position).getId()) {
                        bundle.putBoolean("isExchanged", true);
                        if (!TextUtils.isEmpty(UbenefitsListActivity.exchangeHistories.get(i).getUserName()) && !TextUtils.isEmpty(UbenefitsListActivity.exchangeHistories.get(i).getUserPwd())) {
                            bundle.putString("userName", UbenefitsListActivity.exchangeHistories.get(i).getUserName());
                            bundle.putString("userPwd", UbenefitsListActivity.exchangeHistories.get(i).getUserPwd());
                        }
                    }
                }
                intent.putExtras(bundle);
                UbenefitsListActivity.this.startActivity(intent);
            } else {
                // 用户未登录
                Intent intent = new Intent(UbenefitsListActivity.this, UbenefitLoginActivity.class);
                UbenefitsListActivity.this.startActivity(intent);
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        class GiftViewHolder {
            ImageView imageView;
            TextView nameView;
            TextView priceView;
            TextView detailButton;

            // header
            TextView checkPointView;
            LinearLayout pointNumberLayout;
            TextView ubNumberView;
        }

    }

    /**
     * Stands in for the gift list while a request is pending or has failed. Row 0 repeats
     * GiftAdapter's header binding from the current userId and integral, and row 1 shows the state
     * from stateList.
     */
    private class HeaderLoadingAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public HeaderLoadingAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            // Inserts the header placeholder in front of the state that showState just added,
            // giving ["", state]. The constructor must therefore run after the list is refilled,
            // never before.
            UbenefitsListActivity.this.stateList.add(0, "");
        }

        @Override
        public int getCount() {
            return UbenefitsListActivity.this.stateList.size();
        }

        @Override
        public Object getItem(int position) {
            return UbenefitsListActivity.this.stateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        /**
         * Uses the same recycle-by-type pattern as GiftAdapter. Row 1 inflates a layout that holds
         * both a progress bar and a failure layout, and shows one of the two.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = this.getItemViewType(position);

            LoadingViewHolder holder;

            if (convertView == null) {
                holder = new LoadingViewHolder();

                switch (itemViewType) {
                case 0:
                    convertView = this.inflater.inflate(R.layout.layout_ubenefits_headerview, parent, false);

                    // Updates the shared header reference, so title fading keeps working while
                    // this adapter is bound.
                    UbenefitsListActivity.this.headerView = convertView;

                    holder.checkPointView = (TextView) convertView.findViewById(R.id.tv_check_point);
                    holder.pointNumberLayout = (LinearLayout) convertView.findViewById(R.id.tv_point_number);
                    holder.ubNumberView = (TextView) convertView.findViewById(R.id.tv_ub_number);
                    break;
                case 1:
                    convertView = this.inflater.inflate(R.layout.layout_ubenefitlist_loading_item, parent, false);

                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.common_progress);
                    holder.failureLayout = (DataLoadFailureLayout) convertView.findViewById(R.id.common_getfail_layout);
                    break;
                default:
                    break;
                }

                convertView.setTag(holder);
            } else {
                holder = (LoadingViewHolder) convertView.getTag();
            }

            switch (itemViewType) {
            case 0:
                if (TextUtils.isEmpty(UbenefitsListActivity.this.userId)) {
                    holder.checkPointView.setVisibility(View.VISIBLE);
                    holder.pointNumberLayout.setVisibility(View.GONE);
                } else {
                    holder.pointNumberLayout.setVisibility(View.VISIBLE);
                    holder.checkPointView.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(UbenefitsListActivity.this.userIntegral)) {
                        holder.ubNumberView.setText("0");
                        holder.ubNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UbenefitsListActivity.this.getResources()
                                .getDimensionPixelSize(R.dimen.ubenefits_txt_ub_large));
                    } else if (UbenefitsListActivity.this.userIntegral.length() <= 4) {
                        holder.ubNumberView.setText(UbenefitsListActivity.this.userIntegral);
                        holder.ubNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UbenefitsListActivity.this.getResources()
                                .getDimensionPixelSize(R.dimen.ubenefits_txt_ub_large));
                    } else {
                        holder.ubNumberView.setText(UbenefitsListActivity.this.userIntegral);
                        holder.ubNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UbenefitsListActivity.this.getResources()
                                .getDimensionPixelSize(R.dimen.ubenefits_txt_ub_small));
                    }
                }

                holder.checkPointView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserSession.getLoginAccount())) {
                            Intent intent = new Intent(UbenefitsListActivity.this, UbenefitLoginActivity.class);
                            UbenefitsListActivity.this.startActivity(intent);
                        }
                    }
                });
                break;
            case 1:
                // Anything other than the exact string "loading" counts as failure, which here
                // means the "error" state set by the callbacks.
                if (UbenefitsListActivity.this.stateList.get(position).equals("loading")) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.failureLayout.setVisibility(View.GONE);
                } else {
                    // Clears the stored exchange records each time the failure row is bound, so no
                    // earlier history stays in place after a failed load.
                    exchangeHistories.clear();

                    holder.progressBar.setVisibility(View.GONE);
                    holder.failureLayout.setVisibility(View.VISIBLE);
                    holder.failureLayout.bindActivity(UbenefitsListActivity.this);
                    // The retry goes back through loadGifts, which shows the loading row again and
                    // restarts the whole chain from the gift list.
                    holder.failureLayout.setOnClickListener(new DataLoadFailureLayout.OnRetryClickListener() {
                        @Override
                        public void onRetry() {
                            loadGifts();
                        }
                    });
                }
                break;
            default:
                break;
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        class LoadingViewHolder {
            ProgressBar progressBar;
            TextView checkPointView;
            LinearLayout pointNumberLayout;
            TextView ubNumberView;
            DataLoadFailureLayout failureLayout;
        }

    }

    /**
     * 根据头部View是否可见来决定标题联动效果
     */
    private void setupScrollListener() {
        // Replaces the list's scroll listener, forwards both callbacks to scrollListener, and
        // turns the header's position into a title offset.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (UbenefitsListActivity.this.scrollListener != null) {
                    UbenefitsListActivity.this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }

                // Before any header row has been inflated there is nothing to measure, so the
                // title keeps its current alpha.
                if (UbenefitsListActivity.this.headerView != null) {
                    // 首先获得第一个可见条目view
                    View firstVisbleItem = view.getChildAt(0);
                    assert firstVisbleItem != null;
                    int top = UbenefitsListActivity.this.headerView.getTop();
                    // The offset is exact only while the header is the first visible child, and
                    // then the header's top, for example -100px, is used directly. Otherwise it
                    // snaps to 0 when the header top is positive, or to -headerHeight, meaning
                    // fully scrolled past.
                    boolean isFirst = firstVisbleItem == headerView;
                    UbenefitsListActivity.this.scrollHeader(isFirst ? firstVisbleItem.getTop()
                            : (top > 0 ? 0 : -headerHeight));
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (UbenefitsListActivity.this.scrollListener != null) {
                    UbenefitsListActivity.this.scrollListener.onScrollStateChanged(view, scrollState);
                }
            }
        });

    }

    /**
     * 头部滚动
     * 
     * @param offset 偏移量
     */
    private void scrollHeader(int offset) {
        // Passes always = false, so the title is redrawn only when the clamped offset differs from
        // the one stored before.
        setHeaderOffset(offset, false);
    }

    /**
     * 设置头部滚动
     * 
     * @param offset 偏移量
     * @param always 是否一直更新界面
     */
    private void setHeaderOffset(int offset, boolean always) {
        // 使用Math包中min和max的方法限定offset的取值在0到-headerHeight之间
        // 如果外部传入的offset大于0，则最大只能为0
        // 小于-headerHeight，则最小只能为-headerHeight
        offset = Math.min(Math.max(offset, -headerHeight), 0);

        // Keeps the previous offset so that repeated scroll events at the same position skip the
        // alpha recalculation.
        final int preOffset = scrollOffset;
        scrollOffset = offset;

        // The non-short-circuit | evaluates both sides, and either a forced update or a changed
        // offset triggers a redraw. The negated offset turns a scroll of -150 into y = 150.
        if (always | (preOffset != offset)) {
            this.updateTitleAlpha(this.headerHeight, -offset);
        }
    }

    // 初始化显示状态
    private void showState(String state) {
        // Leaves exactly one state before the new adapter's constructor inserts the header
        // placeholder. Without the clear, old states would pile up as extra rows.
        this.stateList.clear();
        this.stateList.add(state);

        // A new adapter is set each time instead of notifying the old one, so the list always
        // reflects the state list that the constructor just rebuilt.
        this.headerAdapter = new HeaderLoadingAdapter(this);
        listView.setAdapter(this.headerAdapter);
    }

    /**
     * 设置头部动画比例
     * 
     * @param h 头部高度
     * @param y 当前偏移y值
     */
    private void updateTitleAlpha(int h, int y) {
        // Eases the ratio of scroll distance to the header height minus a 48dp bar. At density 1
        // the header is 300px, so the denominator is 252. With y = 126 the ratio is 0.5, the eased
        // value is 0.5 and the alpha is 127. Any y of 252 or more is capped at ratio 1 and gives
        // alpha 255.
        float ratio = (float) y / (h - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics()));
        if (ratio > 1.0f) {
            ratio = 1.0f;
        }
        // 余弦缓动，y(x) = 0.5 * (1 - cos(PI * x));
        // 将 x∈[0,1] 映射到 y∈[0,1] 之间
        float v = (1 - (float) Math.cos(Math.PI * ratio)) * 0.5f;
        // Both branches below produce 255 once the eased value reaches 1.0, and the separate
        // branch sets that fully opaque value explicitly.
        ratio = (v == 1.0f) ? 1.0f : v;

        if (ratio != 1.0f) {
            // 设置标题栏透明度
            this.titleBar.setAlpha((int) (ratio * 255));
        } else {
            this.titleBar.setAlpha(255);
        }

    }

    /**
     * 初始化自定义标题
     */
    private void initTitleBar() {
        // Brings the title container in front of its siblings so the list scrolling beneath cannot
        // cover it. The fading helper uses the actionbar background drawable for that container.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlv_title_view);
        rl.bringToFront();
        this.titleBar = new UbenefitListAbstractActivity.FadingActionBarHelper(rl, this.getResources().getDrawable(R.drawable.actionbar_bg));

        // 设置标题
        TextView title = (TextView) findViewById(R.id.commontitle_name);
        title.setText("U福利");

        TextView backTextView = (TextView) findViewById(R.id.commontitle_back);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 退出当前页面
                UbenefitsListActivity.this.finish();
            }
        });

        TextView exchangeHistory = (TextView) findViewById(R.id.commontitle_right);
        exchangeHistory.setVisibility(View.VISIBLE);
        exchangeHistory.setText("兑换记录");
        // The exchange-history screen opens only for a logged-in account. Without one, the user is
        // sent to login instead.
        exchangeHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(UserSession.getLoginAccount())) {
                    Intent intent = new Intent(UbenefitsListActivity.this, UbenefitLoginActivity.class);
                    UbenefitsListActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(UbenefitsListActivity.this, ExchangeHistoryActivity.class);
                    UbenefitsListActivity.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * Last step of the logged-in chain, called only after user info succeeds. A success stores the
     * records and finally binds the gift list, while an error switches to the failure row. Either
     * way the pull-to-refresh indicator is closed.
     */
    private void loadExchangeHistory(String userId) {
        UbenefitsListActivity.this.exchangeTask = new ExchangeHistoryTask(UserSession.getUserToken(), userId);
        UbenefitsListActivity.this.exchangeTask.setCallback(new ExchangeHistoryTask.ExchangeHistoryCallback() {
            @Override
            public void onSuccess(List<ExchangeHistory> result) {
                // Replaces the static list reference with the result, which purchaseGift then
                // scans.
                exchangeHistories = result;

                // Building the adapter here inserts the header placeholder into the gift list
                // loaded earlier, just before binding.
                UbenefitsListActivity.this.giftAdapter = new UbenefitsListActivity.GiftAdapter(UbenefitsListActivity.this);
                listView.setAdapter(UbenefitsListActivity.this.giftAdapter);
                // 刷新完成调用，则取消Header显示
                listView.onRefreshComplete();

                UbenefitsListActivity.this.giftAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {
                showState("error");
                // 刷新完成调用，则取消Header显示
                listView.onRefreshComplete();
            }
        });
        UbenefitsListActivity.this.exchangeTask.execute();
    }

    /**
     * Puts the loading row in place first, then fetches gifts. The adapter is bound only at the
     * end of the chain, so any step's error leaves the failure row on screen.
     */
    private void loadGifts() {
        showState("loading");

        UbenefitsListActivity.this.giftTask = new GiftListTask();
        UbenefitsListActivity.this.giftTask.setCallback(new GiftListTask.GiftListCallback() {
            @Override
            public void onSuccess(List<GiftInfo> result) {
                // The result list becomes the shared gift list, and it gets its placeholder only
                // when a GiftAdapter is built from it.
                giftList = result;

                // With an account logged in, binding is deferred until the user info and exchange
                // history have both loaded. A guest gets the list straight away, with an empty
                // userId that shows the check-points prompt.
                if (!TextUtils.isEmpty(UserSession.getLoginAccount())) {
                    loadUserInfo();
                } else {
                    UbenefitsListActivity.this.giftAdapter = new UbenefitsListActivity.GiftAdapter(UbenefitsListActivity.this);
                    listView.setAdapter(UbenefitsListActivity.this.giftAdapter);
                    // 刷新完成调用，则取消Header显示
                    listView.onRefreshComplete();

                    UbenefitsListActivity.this.giftAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String message) {
                showState("error");
                // 刷新完成调用，则取消Header显示
                listView.onRefreshComplete();
            }
        });
        UbenefitsListActivity.this.giftTask.load();
    }

    /**
     * Middle step of the logged-in chain. It stores the user id and integral that the header and
     * purchaseGift read, then hands the id to the history load.
     */
    private void loadUserInfo() {
        UbenefitsListActivity.this.userInfoTask = new UserInfoTask(UserSession.getUserToken());
        UbenefitsListActivity.this.userInfoTask.setCallback(new UserInfoTask.UserInfoCallback() {
            @Override
            public void onSuccess(UbenefitsUserInfo result) {
                // Set before loadExchangeHistory runs, so the header built by the next GiftAdapter
                // shows the new points value.
                UbenefitsListActivity.this.userId = result.getUserID();
                UbenefitsListActivity.this.userIntegral = result.getUserIntegral();

                loadExchangeHistory(UbenefitsListActivity.this.userId);
            }

            @Override
            public void onError(int code, String message) {
                showState("error");
                // 刷新完成调用，则取消Header显示
                listView.onRefreshComplete();
            }
        });
        // This task starts with execute(), while the gift task starts with load(). Each callback
        // path ends either in a bound adapter or in the error state.
        UbenefitsListActivity.this.userInfoTask.execute();
    }
}
