package com.tm.uone.homepage;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A grid laid out in horizontal pages of rowCount x colCount cells, filled from a ListAdapter. A
 * sideways swipe turns the page; a tap is an item click; a long press is an item long click and
 * then picks the cell up, and dropping it on another cell reports the move to the rearrange
 * listener. With a SelectableListAdapter only selectable cells are picked up or dropped on.
 */
public class DraggableGridViewPager extends ViewGroup {

	public interface OnRearrangeListener {
		void onRearrange(int oldIndex, int newIndex);
	}

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private static final int EDGE_DELAY_MS = 800;
	private int rowCount = 3;
	private int colCount = 4;
	private int defaultGridHeight = 0;
	private ListAdapter adapter;
	private int currentItem = 0;
	private final Scroller scroller;
	private final int touchSlop;
	private AdapterView.OnItemClickListener itemClickListener;
	private AdapterView.OnItemLongClickListener itemLongClickListener;
	private OnRearrangeListener rearrangeListener;
	private OnPageChangeListener pageChangeListener;
	private float downX, downY, lastX;
	private boolean pageDragging = false;
	private int dragIndex = -1;
	private long lastEdgeFlip = 0;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildChildren();
		}

		@Override
		public void onInvalidated() {
			rebuildChildren();
		}
	};

	public DraggableGridViewPager(Context context) {
		this(context, null);
	}

	public DraggableGridViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setChildrenDrawingOrderEnabled(true);
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = indexAt(downX, downY);
				if (index >= 0 && itemClickListener != null) {
					itemClickListener.onItemClick(null, getChildAt(index), index, adapter.getItemId(index));
				}
			}
		});
		super.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int index = indexAt(downX, downY);
				if (index < 0) {
					return false;
				}
				if (itemLongClickListener != null) {
					itemLongClickListener.onItemLongClick(null, getChildAt(index), index, adapter.getItemId(index));
				}
				if (isSelectable(index)) {
					dragIndex = index;
					getParent().requestDisallowInterceptTouchEvent(true);
					getChildAt(index).setScaleX(1.2f);
					getChildAt(index).setScaleY(1.2f);
					invalidate();
				}
				return true;
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		removeAllViews();
		rebuildChildren();
	}

	/** One child per adapter item; the old children are handed back to the adapter for reuse. */
	private void rebuildChildren() {
		int count = adapter == null ? 0 : adapter.getCount();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, i < old.length ? old[i] : null, this);
			child.setScaleX(1f);
			child.setScaleY(1f);
			child.setTranslationX(0);
			child.setTranslationY(0);
			addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
		}
		dragIndex = -1;
		if (currentItem >= getPageCount()) {
			currentItem = Math.max(0, getPageCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setRowCount(int rowCount) {
		this.rowCount = Math.max(1, rowCount);
		requestLayout();
	}

	public void setColCount(int colCount) {
		this.colCount = Math.max(1, colCount);
		requestLayout();
	}

	/** The height of one row in dp; set, the grid is as tall as its rows. */
	public void setDefaultGridHeight(int heightDp) {
		this.defaultGridHeight = heightDp;
		requestLayout();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		this.rearrangeListener = listener;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public int getPageCount() {
		int pageSize = rowCount * colCount;
		return (getChildCount() + pageSize - 1) / pageSize;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int item) {
		item = Math.max(0, Math.min(item, getPageCount() - 1));
		scroller.forceFinished(true);
		int dx = item * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 400));
		invalidate();
		if (item != currentItem) {
			currentItem = item;
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(item);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			if (pageChangeListener != null && getWidth() > 0) {
				int x = scroller.getCurrX();
				pageChangeListener.onPageScrolled(x / getWidth(), (x % getWidth()) / (float) getWidth(), x % getWidth());
			}
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (defaultGridHeight > 0) {
			height = rowCount * Math.round(defaultGridHeight * getResources().getDisplayMetrics().density)
					+ getPaddingTop() + getPaddingBottom();
		}
		setMeasuredDimension(width, height);
		int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / colCount;
		int cellHeight = (height - getPaddingTop() - getPaddingBottom()) / rowCount;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pageSize = rowCount * colCount;
		int width = r - l;
		int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / colCount;
		int cellHeight = (b - t - getPaddingTop() - getPaddingBottom()) / rowCount;
		for (int i = 0; i < getChildCount(); i++) {
			int page = i / pageSize;
			int cell = i % pageSize;
			int left = page * width + getPaddingLeft() + (cell % colCount) * cellWidth;
			int top = getPaddingTop() + (cell / colCount) * cellHeight;
			getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
		}
		if (scroller.isFinished()) {
			scrollTo(currentItem * width, 0);
		}
	}

	/** The dragged cell is drawn last, above the others. */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (dragIndex < 0 || dragIndex >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return dragIndex;
		}
		return i >= dragIndex ? i + 1 : i;
	}

	/** The cell under a point given in this view's coordinates, or -1. */
	private int indexAt(float x, float y) {
		int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / colCount;
		int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / rowCount;
		if (cellWidth <= 0 || cellHeight <= 0) {
			return -1;
		}
		int col = (int) (x - getPaddingLeft()) / cellWidth;
		int row = (int) (y - getPaddingTop()) / cellHeight;
		if (x < getPaddingLeft() || y < getPaddingTop() || col >= colCount || row >= rowCount) {
			return -1;
		}
		int index = currentItem * rowCount * colCount + row * colCount + col;
		return index < getChildCount() ? index : -1;
	}

	private boolean isSelectable(int index) {
		return !(adapter instanceof SelectableListAdapter) || ((SelectableListAdapter<?>) adapter).isItemSelectable(index);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				lastX = downX;
				pageDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				startPageDragIfSideways(ev);
				break;
		}
		return pageDragging || dragIndex >= 0;
	}

	private void startPageDragIfSideways(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		if (!pageDragging && dragIndex < 0 && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
			pageDragging = true;
			lastX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			lastX = downX;
			pageDragging = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			startPageDragIfSideways(ev);
		}
		if (dragIndex >= 0) {
			return dragCell(ev, action);
		}
		if (pageDragging) {
			if (action == MotionEvent.ACTION_MOVE) {
				int max = Math.max(0, (getPageCount() - 1) * getWidth());
				scrollTo((int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX())), 0);
				lastX = ev.getX();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				pageDragging = false;
				float moved = ev.getX() - downX;
				int target = currentItem;
				if (Math.abs(moved) > getWidth() / 4f) {
					target += moved < 0 ? 1 : -1;
				}
				setCurrentItem(target);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Moves the picked-up cell with the finger; on release reports where it was dropped. */
	private boolean dragCell(MotionEvent ev, int action) {
		View child = getChildAt(dragIndex);
		if (action == MotionEvent.ACTION_MOVE) {
			child.setTranslationX(ev.getX() - downX);
			child.setTranslationY(ev.getY() - downY);
			long now = System.currentTimeMillis();
			int edge = getWidth() / 10;
			if (now - lastEdgeFlip > EDGE_DELAY_MS && (ev.getX() < edge || ev.getX() > getWidth() - edge)) {
				lastEdgeFlip = now;
				setCurrentItem(currentItem + (ev.getX() < edge ? -1 : 1));
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int from = dragIndex;
			int to = action == MotionEvent.ACTION_UP ? indexAt(ev.getX(), ev.getY()) : -1;
			dragIndex = -1;
			child.setTranslationX(0);
			child.setTranslationY(0);
			child.setScaleX(1f);
			child.setScaleY(1f);
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			invalidate();
			if (to >= 0 && to != from && isSelectable(to) && rearrangeListener != null) {
				rearrangeListener.onRearrange(from, to);
			}
		}
		return true;
	}
}
