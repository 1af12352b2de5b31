/*
 * Feeds the user's chosen channels to the draggable grid. Each cell shows a shortened name and is
 * highlighted when its code equals the selected code. It shows a delete icon while the
 * superclass's expanded flag is on. Tapping that icon reports the row position to the
 * DeleteClickListener. The constructor passes the list to the superclass and also keeps it here;
 * getCount and getView read this copy, and setChannels replaces only this copy.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.entity.ChannelpageUnit;
import com.tm.uone.entity.WebDiscoverypage;

import java.util.List;

public class UserChannelAdapter extends SelectableListAdapter<ChannelpageUnit> {

	private static class UserChannelViewHolder {
		TextView nameView;
		ImageView deleteView;
	}

	public interface DeleteClickListener {
		void onDelete(int position);
	}

	private DeleteClickListener deleteListener;
	private Context context;
	private List<ChannelpageUnit> channels;
	private String selectedCode;

	public UserChannelAdapter(Context context, int resource,
			List<ChannelpageUnit> objects, String selectedCode) {
		super(context, resource, objects);
		this.context = context;
		// Keeps the caller's list object, so items the caller adds or removes appear after
		// notifyDataSetChanged.
		this.channels = objects;
		this.selectedCode = selectedCode;

	}

	/**
	 * The count comes from this field, and getView reads its items from the same field, so both
	 * describe the same entries and a position cannot run past the end of the list.
	 */
	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The entry is read as WebDiscoverypage, a supertype of ChannelpageUnit, since only its
		// name and code are used.
		WebDiscoverypage item = channels.get(position);
		UserChannelViewHolder viewHolder = null;

		if (null == convertView) {
			viewHolder = new UserChannelViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_channnel_page, null);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.deleteView = (ImageView) convertView
					.findViewById(R.id.delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (UserChannelViewHolder) convertView.getTag();
		}

		// Set on every bind, because a recycled cell may still hold the other mode's state.
		if (isExpanded()) {
			viewHolder.deleteView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteView.setVisibility(View.GONE);
		}

		// The emptiness check means a null or empty selectedCode matches no channel. Both branches
		// set background and text color, so a recycled cell never keeps a stale highlight.
		if (!TextUtils.isEmpty(selectedCode)&&selectedCode.equals(item.getCode())) {
			viewHolder.nameView.setBackgroundResource(R.mipmap.orange_btn_border_selected);
			viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.titlebar_textcolor_press));
		}else {
			viewHolder.nameView.setBackgroundResource(R.mipmap.gray_btn_border_normal);
			viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.titlebar_textcolor_normal));
		}
		
		
		// The position is stored on the icon and read at click time, so a recycled cell reports
		// the row it currently shows.
		viewHolder.deleteView.setTag(position);
		viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int deletePosition = (Integer) v.getTag();
				if (null != deleteListener) {
					deleteListener.onDelete(deletePosition);
				}
			}
		});
		String name = item.getName();
		if (!TextUtils.isEmpty(name)) {
			// Same shortening as the hot grid: "Channel" becomes "Chan...", and names of five
			// characters or fewer are kept whole.
			if (name.length() > 5) {
				name = name.substring(0, 4) + "...";
			}
		} else {
			// A null or empty name gets fixed placeholder text so the cell is never blank.
			name = "空";
		}

		viewHolder.nameView.setText(name);
		return convertView;
	}

	public void setChannels(List<ChannelpageUnit> channels) {
		this.channels = channels;
	}

	public void setDeleteListener(DeleteClickListener deleteListener) {
		this.deleteListener = deleteListener;
	}
}
