/*
 * Supplies the grid cells for a flat list of channels. Each cell shows a shortened channel name on
 * a gray border background, with its delete icon always hidden. A tap on the name is passed to an
 * optional ItemClickListener with the row position. The list can be swapped with setChannels,
 * after which the caller must call notifyDataSetChanged itself.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.entity.ChannelpageUnit;

import java.util.ArrayList;
import java.util.List;

public class ChannelGridAdapter extends BaseAdapter {

	/**
	 * Caches the two child views of a cell so findViewById runs only when a cell is first
	 * inflated, not each time a recycled cell is rebound.
	 */
	private static class ChannelViewHolder {
		TextView nameView;
		ImageView deleteView;
	}

	public interface ItemClickListener {
		void onItemClick(int position);
	}

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts as an empty list so the adapter works when the constructor gets null; setChannels may
	 * later store null, which getCount reports as zero.
	 */
	private List<ChannelpageUnit> channels = new ArrayList<ChannelpageUnit>();
	private GridView gridView;
	private ItemClickListener itemClickListener;

	public ChannelGridAdapter(Context context, GridView gridView,
			List<ChannelpageUnit> channels, int columnCount, int rowCount) {
		this.context = context;
		if (channels != null) {
			this.channels = channels;
		}
		this.gridView = gridView;
		inflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	public ChannelpageUnit getChannel(int position) {
		return channels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return getChannel(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelpageUnit item = getChannel(position);
		ChannelViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ChannelViewHolder();
			convertView = inflater.inflate(R.layout.item_channnel_page, null);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.deleteView = (ImageView) convertView
					.findViewById(R.id.delete);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChannelViewHolder) convertView.getTag();
		}

		// Set on every bind, because a recycled cell can come from a layout that showed the icon.
		viewHolder.deleteView.setVisibility(View.GONE);
		// The position is stored on the view because a recycled cell may now show another row; the
		// listener reads the tag at click time, so it reports the row the cell currently shows.
		viewHolder.nameView.setTag(position);
		viewHolder.nameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int clickPostion = (Integer) v.getTag();
				if (null != itemClickListener) {
					itemClickListener.onItemClick(clickPostion);
				}
			}
		});
		String name = item.getName();
		if (!TextUtils.isEmpty(name)) {
			// Names longer than five characters are cut to their first four plus an ellipsis:
			// "Channel" (7 characters) becomes "Chan...", while a five-character name is shown
			// whole.
			if (name.length() > 5) {
				name = name.substring(0, 4) + "...";
			}
		} else {
			// A null or empty name gets fixed placeholder text so the cell is never blank.
			name = "空";
		}
		viewHolder.nameView.setBackgroundResource(R.mipmap.gray_btn_border_normal);
		viewHolder.nameView.setText(name);

		return convertView;
	}

	public void setChannels(List<ChannelpageUnit> channels) {
		this.channels = channels;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
