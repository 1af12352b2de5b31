/*
 * Shows bookmark rows in a RecyclerView, wrapping each inflated row in a ListItemView and turning
 * taps into check, open or delete callbacks on the registered ItemActionListener. The list given
 * to the constructor is the adapter's backing list, and removeItem, moveItem and insertItem change
 * it in place before or after notifying the RecyclerView. In selection mode a row shows a checkbox
 * and a sort handle whose touch-down asks the DragStartListener to start a drag, and taps on the
 * favicon or title open the item. Otherwise those taps check the item and the delete area deletes
 * it. Favicons are fetched per host through a shared image cache.
 */
package com.tm.uone.browser.bookmark;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.common.touch.ItemTouchAdapter;
import com.tm.common.touch.ItemTouchViewHolder;
import com.tm.uone.R;
import com.tm.uone.image.ImageCache;
import com.tm.uone.image.ImageFetcher;
import com.tm.uone.image.ImageResizer;
import com.tm.uone.entity.BaseURLListItem;
import com.tm.uone.entity.BookmarkItem;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.ListItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, so edits made here are also
     * seen by the caller.
     */
    private List<BookmarkItem> items = new ArrayList<BookmarkItem>();;

    private ImageResizer imageLoader;

    private final Context context;
    private final DragStartListener dragStartListener;

    /**
     * Decides which controls bindItem shows and which listeners it attaches; changing it affects a
     * row only when that row is bound again.
     */
    private boolean selectionMode;

    private ItemActionListener listener;

    /**
     * Positions passed to these callbacks are layout positions that dispatchAction has already
     * checked against the current item count.
     */
    public interface ItemActionListener {
        void onItemCheck(int position);

        void onItemOpen(int position);

        void onItemDelete(int position);

        /**
         * Action codes that dispatchAction maps to the three callbacks; fields in an interface are
         * implicitly public static final.
         */
        static final int ACTION_CHECK = 1;
        static final int ACTION_OPEN = 2;
        static final int ACTION_DELETE = 3;
    }

    public BookmarkAdapter(Context context, DragStartListener dragStartListener,
                           List<BookmarkItem> items, boolean selectionMode) {
        this.context = context;
        this.dragStartListener = dragStartListener;
        this.items = items;
        this.selectionMode = selectionMode;
        // One fetcher per adapter shows the webpage icon while a favicon loads and stores results
        // in the instance returned by ImageCache.getInstance().
        imageLoader = new ImageFetcher(context, 40, 40);
        imageLoader.loadLoadingBitmap(R.mipmap.ic_webpage);
        imageLoader.setCache(ImageCache.getInstance());
    }

    /**
     * Returns an instance of {@link android.support.v7.widget.RecyclerView.ViewHolder} from the given parameters.
     *
     * @param parent   The parent view group of the new view
     * @param viewType The view type of the new view
     * @return The created view holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Binds the data to a {@link android.support.v7.widget.RecyclerView.ViewHolder} given the type.
     *
     * @param holder   The view holder containing the view to bind our data
     * @param position The position of the data to bind
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BookmarkViewHolder) holder, position);
    }

    @Override
    public void removeItem(int position) {
        // The removal is announced before the list shrinks, then every remaining row is marked
        // changed. For example, removing index 2 from 5 items leaves 4, and rows 0 to 3 are
        // rebound.
        notifyItemRemoved(position);
        items.remove(position);
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Moves the item at fromPos to toPos and gives the item now at fromPos
     * a sort time next to the one of the moved item.
     *
     * @param fromPos The position the item is moved from
     * @param toPos   The position the item is moved to
     * @return true if the item was moved
     */
    @Override
    public boolean moveItem(int fromPos, int toPos) {
        // Adjacent swaps shift every item between the two positions by one. For [A,B,C,D] with
        // fromPos 1 and toPos 3, the swaps give [A,C,B,D] and then [A,C,D,B]. Equal positions take
        // the else branch: nothing is swapped, but the item's time still drops by one. Any
        // exception, such as an out-of-range index, returns false without notifying.
        try {
            int direction;
            if (fromPos < toPos) {
                for (int i = fromPos; i < toPos; i++) {
                    Collections.swap(items, i, i + 1);
                }
                direction = 1;
            } else {
                for (int i = fromPos; i > toPos; i--) {
                    Collections.swap(items, i, i - 1);
                }
                direction = -1;
            }

            BookmarkItem from = items.get(fromPos);
            BookmarkItem to = items.get(toPos);
            // In the example above, C (now at fromPos) gets B's time plus 1, so it sorts right
            // next to the moved item B.
            from.getBookmarkItem().setTime(to.getBookmarkItem().getTime() + direction);
            notifyItemMoved(fromPos, toPos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * position may equal the current size to append; a larger value throws from List.add.
     */
    public void insertItem(int position, BookmarkItem item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(final BookmarkViewHolder holder, int position) {
        BookmarkItem item = items.get(position);
        final BaseURLListItem bookmarkItem = item.getBookmarkItem();

        View view = holder.itemView;
        // Holders are recycled, so the ListItemView wrapper is reset before each bind, just as it
        // is after creation in inflateViewHolder.
        if (view != null && view instanceof ListItemView) {
            ((ListItemView) view).reset();
        }

        // Both branches set or clear each of the four listeners, so a recycled row keeps no
        // listener left over from the other mode.
        if (selectionMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.sortView.setVisibility(View.VISIBLE);
            holder.sortView.setImageDrawable(this.context.getResources().getDrawable(R.mipmap.sort));
            if (item.isSelected()) {
                holder.selectBox.setImageResource(R.mipmap.checkbox_checked);
            } else {
                holder.selectBox.setImageResource(R.mipmap.checkbox_normal);
            }
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // stays correct after moves and removals that do not rebind this row.
                    dispatchAction(ItemActionListener.ACTION_CHECK, holder.getLayoutPosition());
                }
            });
            holder.faviconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchAction(ItemActionListener.ACTION_OPEN, holder.getLayoutPosition());
                }
            });
            holder.urlTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchAction(ItemActionListener.ACTION_OPEN, holder.getLayoutPosition());
                }
            });
            // Only touch-down on the handle starts a drag, because long-press drag is turned off
            // in ItemTouchCallback. Returning false leaves the event to other handlers.
            holder.sortView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN
                            && dragStartListener != null) {
                        dragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
            holder.deleteLayout.setOnClickListener(null);
        } else {
            holder.selectBox.setVisibility(View.GONE);
            holder.sortView.setVisibility(View.GONE);
            holder.selectBox.setOnClickListener(null);
            // Outside selection mode, tapping the favicon or the title checks the item instead of
            // opening it.
            holder.faviconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchAction(ItemActionListener.ACTION_CHECK, holder.getLayoutPosition());
                }
            });
            holder.urlTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchAction(ItemActionListener.ACTION_CHECK, holder.getLayoutPosition());
                }
            });
            holder.sortView.setOnTouchListener(null);
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchAction(ItemActionListener.ACTION_DELETE, holder.getLayoutPosition());
                }
            });
        }

        holder.titleView.setText(bookmarkItem.getTitle());
        holder.urlView.setText(bookmarkItem.getUrl());
        imageLoader.loadImage("http://" + BrowserUtils.getHostName(bookmarkItem.getUrl()) + "/favicon.ico", holder.faviconView);
    }

    public BookmarkViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_list_item, parent, false);
        // thin divider line at the bottom of the row
        View gap = new View(context);
        // The height is half a dp in whole pixels, using integer division. For example, 3 px per
        // dp gives 1 px.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(context, 1) / 2
        );
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        gap.setLayoutParams(param);
        gap.setBackgroundColor(context.getResources().getColor(R.color.feedback_popview_bottom_line));
        ((ViewGroup) view).addView(gap);

        // The holder's itemView is this wrapper, not the inflated layout, which is why bindItem
        // checks for ListItemView.
        ListItemView listItemView = new ListItemView(context);
        listItemView.setContentView(view);
        listItemView.reset();
        return new BookmarkAdapter.BookmarkViewHolder(listItemView);
    }

    /**
     * Only stores the flag. Rows already on screen keep their old controls until the adapter
     * rebinds them.
     */
    public void setSelectionMode(boolean mode) {
        this.selectionMode = mode;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    private void dispatchAction(int action, int pos) {
        // Stale positions are dropped, such as -1 from a holder no longer laid out, or an index
        // past the end after a removal.
        if (listener == null || pos < 0 || pos > getItemCount() - 1) {
            return;
        }

        switch (action) {
            case ItemActionListener.ACTION_CHECK:
                listener.onItemCheck(pos);
                break;
            case ItemActionListener.ACTION_DELETE:
                listener.onItemDelete(pos);
                break;
            case ItemActionListener.ACTION_OPEN:
                listener.onItemOpen(pos);
                break;
            default:
                break;
        }
    }

    /**
     * The view lookups below are field initializers. They run after super(itemView) has set
     * itemView, so they search inside the ListItemView wrapper.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchViewHolder {
        public BookmarkViewHolder(View itemView) {
            super(itemView);
        }

        ImageView selectBox = (ImageView) itemView.findViewById(R.id.select);
        LinearLayout urlTitleLayout = (LinearLayout) itemView.findViewById(R.id.ll_url_title);
        TextView titleView = (TextView) itemView.findViewById(R.id.title);
        TextView urlView = (TextView) itemView.findViewById(R.id.url);
        ImageView faviconView = (ImageView) itemView.findViewById(R.id.favicon1);
        ImageView sortView = (ImageView) itemView.findViewById(R.id.favicon2);
        ViewGroup deleteLayout = (ViewGroup) itemView.findViewById(R.id.rl_delete);
        View divider = itemView.findViewById(R.id.divider);

        /**
         * ItemTouchCallback calls this hook when a drag or swipe starts, and onItemClear when it
         * ends; here neither does anything.
         */
        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    /**
     * Receives the holder whose sort handle was pressed, so that it can start the drag.
     */
    public interface DragStartListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
