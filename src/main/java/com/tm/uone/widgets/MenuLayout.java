/*
 * Builds a pop-up browser menu: a grey backdrop plus a panel holding two horizontal RecyclerViews,
 * one row of browser actions and one row of share targets. initView fills the shared menuItems
 * list first and then wires MenuAdapter to it, while ShareAdapter builds its own fixed list.
 * enableMenuItem and disableMenuItem change entries in menuItems and rebind the row. Taps are sent
 * to a single OnMenuItemClickListener: menu taps arrive as onItemClick and share taps as
 * onItemLongClick, each with the item index. show and hideWithAnimation run separate enter and
 * exit animations on the backdrop and on the panel.
 */
package com.tm.uone.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuLayout extends RelativeLayout {

    /**
     * These values are both positions in menuItems and indices into MENU_TITLES, MENU_ICONS and
     * MENU_DISABLED_ICONS, and they are the position passed to onItemClick.
     */
    public static final int ITEM_ADD_BOOKMARK = 0;
    public static final int ITEM_HISTORY = 1;
    public static final int ITEM_REFRESH = 2;
    public static final int ITEM_EXIT = 3;
    public static final int ITEM_DOWNLOAD_MANAGEMENT = 4;
    public static final int ITEM_NIGHT_MODE = 5;
    public static final int ITEM_FULLSCREEN = 6;

    /**
     * Indices into SHARE_TITLES and SHARE_ICONS, reported to the listener through onItemLongClick.
     */
    public static final int SHARE_WECHAT = 0;
    public static final int SHARE_FRIEND_CIRCLE = 1;
    public static final int SHARE_QQ = 2;
    public static final int SHARE_QQ_ZONE = 3;
    public static final int SHARE_WEIBO = 4;
    public static final int SHARE_SMS = 5;
    public static final int SHARE_QR_CODE = 6;
    public static final int SHARE_COPY_LINK = 7;

    private static final int MENU_COLUMN_COUNT = 3;

    /**
     * The order must match the ITEM_ constants, and the length sets how many menu items
     * createMenuItems builds.
     */
    private static final String[] MENU_TITLES = {"添加书签", "书签/历史", "刷新",
        "退出", "下载管理", "夜间模式", "全屏模式"};

    private static final int[] MENU_ICONS = {R.mipmap.favorite, R.mipmap.footprint, R.mipmap.refresh,
        R.mipmap.close_uone, R.mipmap.download_management, R.mipmap.nightmode_open, R.mipmap.fullscreen_enable};

    /**
     * Parallel to MENU_ICONS; the bookmark/history and download entries reuse their normal icon,
     * so those two items look the same when disabled. For night mode and fullscreen this is the
     * "off" icon.
     */
    private static final int[] MENU_DISABLED_ICONS = {R.mipmap.favorite_disable, R.mipmap.footprint, R.mipmap.refresh_disable,
        R.mipmap.close_uone_disable, R.mipmap.download_management, R.mipmap.nightmode_close, R.mipmap.fullscreen_disable};

    private static final String SHARE_TITLES[] = {"微信好友","朋友圈","QQ好友",
        "QQ空间","微博", "短信", "二维码","复制链接"};

    /**
     * ShareAdapter loops over SHARE_TITLES.length, so this array must have at least as many
     * entries as SHARE_TITLES.
     */
    private static final int[] SHARE_ICONS = {R.mipmap.ic_share_wechat_normal, R.mipmap.ic_share_friendcircle_normal,
        R.mipmap.ic_share_qq, R.mipmap.ic_share_qqzone, R.mipmap.ic_share_weibo, R.mipmap.ic_share_sms, R.mipmap.ic_share_code,
        R.mipmap.ic_copylink_normal};

    private Context context;
    private RecyclerView menuRecyclerView;
    private RecyclerView shareRecyclerView;
    private MenuAdapter menuAdapter;
    private ShareAdapter shareAdapter;

    private RelativeLayout greyBgLayout;
    private RelativeLayout menuLayout;

    private View rootView;
    /**
     * Shared state: created in initView, read by MenuAdapter at bind time and changed by
     * enableMenuItem and disableMenuItem.
     */
    private List<MenuItem> menuItems;

    public MenuLayout(Context context) {
        super(context);
        initView(context);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Sets the listener only if the inflated layout contains the grey backdrop view.
     */
    public void setOnBackgroundClickListener(View.OnClickListener listener) {
        if (greyBgLayout != null) {
            greyBgLayout.setOnClickListener(listener);
        }
    }

    /**
     * One listener serves both rows; tell them apart by callback, because menu taps call
     * onItemClick and share taps call onItemLongClick. A null listener leaves the previous one in
     * place.
     */
    public void setMenuItemOnClickListener(OnMenuItemClickListener listener) {
        if (menuAdapter != null) {
            menuAdapter.setOnItemClickListener(listener);
            shareAdapter.setOnItemClickListener(listener);
        }
    }

    /**
     * menuItems must exist before initMenuRecycler, because MenuAdapter reads it when it counts
     * and binds items.
     */
    private void initView(Context context) {
        this.context = context;

        menuItems = createMenuItems();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns this layout itself, so rootView and the
        // found children all sit under the MenuLayout.
        rootView = inflater.inflate(R.layout.menu_layout, this, true);

        menuLayout = (RelativeLayout)rootView.findViewById(R.id.menu_layout);
        greyBgLayout = (RelativeLayout)rootView.findViewById(R.id.grey_bg_layout);
        menuRecyclerView = (RecyclerView) rootView.findViewById(R.id.menu_recyclerview);
        shareRecyclerView = (RecyclerView) rootView.findViewById(R.id.share_recyclerview);

        initMenuRecycler();
        initShareRecycler();
    }

    public View getView() {
        return rootView;
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE and GONE both return false.
     */
    public boolean isMenuVisible() {
        return (getVisibility() == View.VISIBLE);
    }

    /**
     * Visibility is set before the animations start so that they run on views that are shown; the
     * backdrop and the panel each get their own enter animation.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        Animation animEnter = AnimationUtils.loadAnimation(context, R.anim.dialog_tran_enter);
        greyBgLayout.startAnimation(animEnter);
        animEnter = AnimationUtils.loadAnimation(context, R.anim.dialog_enter);
        menuLayout.startAnimation(animEnter);
    }

    /**
     * Hides at once with no animation; it is called only after the panel's exit animation has
     * ended.
     */
    private void hide() {
        setVisibility(View.GONE);
    }

    /**
     * The view becomes GONE only after the panel's exit animation finishes, so isMenuVisible still
     * returns true while the menu slides out.
     */
    public void hideWithAnimation() {

        Animation animEnter = AnimationUtils.loadAnimation(context, R.anim.dialog_tran_exit);
        greyBgLayout.startAnimation(animEnter);

        final Animation exitAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_exit);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The hide is posted through a new Handler and then runOnUiThread, so the context
                // passed to the constructor must be a BrowserActivity or this cast throws.
                new Handler().postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        ((BrowserActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any exception raised while hiding is printed and swallowed, so
                                // the caller is never told about it.
                                try {
                                    if (exitAnim != null) {
                                        if (greyBgLayout != null) {
                                            hide();
                                        }
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, 100L);
            }
        });

        menuLayout.startAnimation(exitAnim);
    }

    /**
     * An out-of-range position is ignored. notifyDataSetChanged rebinds every item, so the new
     * icon, text color and clickability all appear. For ITEM_NIGHT_MODE or ITEM_FULLSCREEN this
     * switches the item to its "on" look.
     */
    public void enableMenuItem(int position)
    {
        if (menuItems == null || position < 0 || position >= menuItems.size()) {
            return;
        }
        menuItems.get(position).setEnabled(true);
        //enable the color
        menuItems.get(position).setIcon(MENU_ICONS[position]);

        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For example, disableMenuItem(ITEM_REFRESH) sets the refresh_disable icon. The rebind then
     * greys the title and disables the item view, so Android does not deliver taps on it.
     */
    public void disableMenuItem(int position) {

        if (menuItems == null || position < 0 || position >= menuItems.size()) {
            return;
        }

        menuItems.get(position).setEnabled(false);
        //gray the color
        menuItems.get(position).setIcon(MENU_DISABLED_ICONS[position]);

        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false for an invalid position too, so a false result does not prove the item exists.
     */
    public boolean isMenuItemEnabled(int position) {
        if (menuItems == null || position < 0 || position >= menuItems.size()) {
            return false;
        }
        return menuItems.get(position).isEnabled();
    }

    /**
     * Because && binds tighter than ||, the test reads as (night mode and not enabled) or
     * (fullscreen and not enabled). Those two toggles start "off" according to AppPreferences, and
     * every other item starts enabled.
     */
    private List<MenuItem> createMenuItems() {
        List<MenuItem> menuItems = new ArrayList<>();
        for (int i = 0; i < MENU_TITLES.length; i++) {
            MenuItem menuItem = new MenuItem();
            if (i == 5 && !AppPreferences.isNightModeEnabled()
                ||(i == 6 && !AppPreferences.isFullScreenEnabled())) {
                menuItem.setEnabled(false);
                //gray the color
                menuItem.setIcon(MENU_DISABLED_ICONS[i]);
            } else {
                //enable the color
                menuItem.setEnabled(true);
                menuItem.setIcon(MENU_ICONS[i]);
            }
            menuItem.setTitle(MENU_TITLES[i]);
            menuItems.add(menuItem);
        }
        return menuItems;
    }

    /**
     * A horizontal LinearLayoutManager puts all menu items in one scrolling row.
     */
    private void initMenuRecycler() {
        if (menuRecyclerView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            menuRecyclerView.setLayoutManager(linearLayoutManager);

            menuAdapter = new MenuAdapter(context);
            menuRecyclerView.setAdapter(menuAdapter);
        }
    }

    /**
     * The share targets use the same one-row horizontal layout.
     */
    private void initShareRecycler() {
        if (shareRecyclerView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            shareRecyclerView.setLayoutManager(linearLayoutManager);

            shareAdapter = new ShareAdapter(context);
            shareRecyclerView.setAdapter(shareAdapter);
        }
    }

    /**
     * The first item gets a 3dp left margin and every other item gets zero. The zero must be set
     * explicitly, because a recycled holder may still carry the 3dp margin from position 0. When
     * the view has no params yet, new ones are made with menu_item_width as the width and
     * MATCH_PARENT as the height.
     */
    private void adjustItemMargin(ItemViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            return;
        }
        RecyclerView.LayoutParams layoutParams;
        if (viewHolder.itemView.getLayoutParams() != null) {
            layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        } else {
            layoutParams = new RecyclerView.LayoutParams((int) getResources().getDimension(R.dimen.menu_item_width),
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (position == 0) {
            layoutParams.setMargins(AppUtils.dpToPx(context, 3), 0, 0, 0);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        viewHolder.itemView.setLayoutParams(layoutParams);
    }

    public static interface OnMenuItemClickListener {
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }

    /**
     * Unlike MenuAdapter, it holds its own list, built once from SHARE_TITLES and SHARE_ICONS. It
     * serves as the click listener for every item view it binds.
     */
    class ShareAdapter extends RecyclerView.Adapter<ItemViewHolder> implements OnClickListener {

        private LayoutInflater inflater;
        private List<ShareItem> items = new ArrayList<>();
        private OnMenuItemClickListener listener = null;

        public ShareAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            for (int i = 0; i < SHARE_TITLES.length; i++) {
                items.add(new ShareItem(SHARE_TITLES[i], SHARE_ICONS[i]));
            }
        }

        @Override
        public int getItemCount() {
            return (items != null) ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
            bindShareItem(viewHolder, position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createShareViewHolder(viewGroup, viewType);
        }

        /**
         * The margin is adjusted even when the position is out of range and no data was bound.
         */
        public void bindShareItem(ItemViewHolder viewHolder, int position) {
            if (items != null && position >= 0 && position < items.size()) {
                ShareItem item = items.get(position);
                viewHolder.icon.setBackgroundResource(item.getIcon());
                viewHolder.label.setText(item.getTitle());
                // The position is stored as a tag so the shared onClick can tell which item was
                // tapped.
                viewHolder.itemView.setTag(Integer.valueOf(position));
                viewHolder.itemView.setOnClickListener(this);
            }
            adjustItemMargin(viewHolder, position);

        }

        public ItemViewHolder createShareViewHolder(ViewGroup viewGroup, int position) {
            View itemView = inflater.inflate(R.layout.share_item, viewGroup, false);

            final ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
            itemViewHolder.icon = (ImageView) itemView.findViewById(R.id.menu_icon);
            itemViewHolder.label = (TextView) itemView.findViewById(R.id.menu_text);
            return itemViewHolder;
        }

        public void setOnItemClickListener(OnMenuItemClickListener listener) {
            if (listener != null) {
                this.listener = (OnMenuItemClickListener)listener;
            }
        }

        /**
         * Share taps are reported through onItemLongClick; for example, tapping the third share
         * item calls onItemLongClick(v, 2), which is SHARE_QQ.
         */
        @Override
        public void onClick(View v) {
            if (listener != null && (v.getTag() != null) && (v.getTag() instanceof Integer)) {
                listener.onItemLongClick(v, ((Integer)v.getTag()).intValue());
            }
        }
    }

    public class ShareItem {
        private String title;
        private int icon;

        public ShareItem(String title, int icon) {
            this.title = title;
            this.icon = icon;

        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getIcon() {
            return icon;
        }
    }

    /**
     * Has no list of its own; it reads the outer menuItems on every count and bind, so changes
     * show up after notifyDataSetChanged.
     */
    class MenuAdapter extends RecyclerView.Adapter<ItemViewHolder> implements OnClickListener {

        private LayoutInflater inflater;
        private OnMenuItemClickListener listener = null;

        public MenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return (menuItems != null) ? menuItems.size() : 0;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
            bindMenuItem(viewHolder, position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createMenuViewHolder(viewGroup, viewType);
        }

        /**
         * The binding order matters: first the enabled state sets the color and clickability, then
         * the label is positioned, then the margin is set, and last the toggle items override the
         * earlier settings.
         */
        public void bindMenuItem(ItemViewHolder viewHolder, int position) {

            if (menuItems != null && position >= 0 && position < menuItems.size()) {
                MenuItem item = menuItems.get(position);
                viewHolder.icon.setBackgroundResource(item.getIcon());
                viewHolder.label.setText(item.getTitle());
                viewHolder.itemView.setTag(Integer.valueOf(position));
                viewHolder.itemView.setOnClickListener(this);

                if (item.isEnabled()) {
                    viewHolder.label.setTextColor(MenuLayout.this.getResources().getColor(R.color.menu_text_black_normal_2));
                    viewHolder.itemView.setEnabled(true);
                } else {
                    viewHolder.label.setTextColor(MenuLayout.this.getResources().getColor(R.color.menu_text_black_disable));
                    viewHolder.itemView.setEnabled(false);
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.menu_icon);
                // The ITEM_EXIT label is aligned to the icon's left edge with a -1dp margin
                // instead of being centered under the icon.
                if (position == 3) {
                    params.addRule(RelativeLayout.ALIGN_LEFT, R.id.menu_icon);
                    params.setMargins(AppUtils.dpToPx(context, -1), 0, 0, 0);
                } else {
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                viewHolder.label.setLayoutParams(params);

                adjustItemMargin(viewHolder, position);
                // Night mode and fullscreen stay tappable even when "disabled"; their state shows
                // through the highlight color for on and the normal color for off.
                if (position == MenuLayout.ITEM_NIGHT_MODE
                    || position == MenuLayout.ITEM_FULLSCREEN) {
                    // Toggle items stay clickable; the title color shows the on/off state
                    viewHolder.itemView.setEnabled(true);

                    if (item.isEnabled()) {
                        viewHolder.label.setTextColor(MenuLayout.this.getResources().getColor(R.color.homepage_discovery_titletext_sel));
                    } else {
                        viewHolder.label.setTextColor(MenuLayout.this.getResources().getColor(R.color.menu_text_black_normal_2));
                    }
                }
            }
        }

        public ItemViewHolder createMenuViewHolder(ViewGroup viewGroup, int position) {
            View itemView = inflater.inflate(R.layout.menu_item, viewGroup, false);

            final ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
            itemViewHolder.icon = (ImageView) itemView.findViewById(R.id.menu_icon);
            itemViewHolder.label = (TextView) itemView.findViewById(R.id.menu_text);
            return itemViewHolder;
        }

        public void setOnItemClickListener(OnMenuItemClickListener listener) {
            if (listener != null) {
                this.listener = listener;
            }
        }

        /**
         * Reports the bound position, which equals the matching ITEM_ constant.
         */
        @Override
        public void onClick(View v) {
            if (listener != null && (v.getTag() != null) && (v.getTag() instanceof Integer)) {
                listener.onItemClick(v, ((Integer)v.getTag()).intValue());
            }
        }
    }

    /**
     * icon and label are filled in by createMenuViewHolder and createShareViewHolder, from the
     * menu_icon and menu_text ids.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * enabled is false until it is set; createMenuItems always sets it explicitly.
     */
    public class MenuItem {
        private int icon;
        private String title;
        private boolean enabled;

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public MenuItem() {

        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
