/*
 * Shows home-page favourite entries in an editable paged grid. getView builds each cell from a
 * NewHomePageUnitRecord: a name field, an icon and a delete button that appears only in expanded
 * (edit) mode. The adapter keeps the same record list it hands to its superclass. NameTextWatcher
 * writes edited names back into that list, finding the record through the position stored in the
 * name field's tag. Removal goes through the inherited remove and is then reported to the
 * registered OnItemRemoveListener.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tm.uone.R;
import com.tm.uone.entity.NewHomePageUnitRecord;
import com.tm.uone.widgets.LetterIconDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Items whose status is 2000 or 0 are never selectable, never show a delete button and cannot be
 * renamed, even in edit mode.
 */
public class FavoriteAdapter extends SelectableListAdapter < NewHomePageUnitRecord > {

	private Context context;
	private DisplayImageOptions imageOptions;
	/**
	 * The same list instance passed to the superclass, so positions used here match getItem
	 * positions.
	 */
	private List < NewHomePageUnitRecord > records;

	public void setItemRemoveListener(OnItemRemoveListener removeListener) {
		this.itemRemoveListener = removeListener;
	}

	/**
	 * Told the position of a record just removed through its delete button; may be null, in which
	 * case the removal is silent.
	 */
	private OnItemRemoveListener itemRemoveListener;
	/**
	 * Rebuilt on every bind that needs a letter icon, not reused between cells.
	 */
	private LetterIconDrawable.Builder textDrawableBuilder;

	public FavoriteAdapter(Context context, int textViewResourceId, List < NewHomePageUnitRecord > objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		records = objects;
		imageOptions = buildImageOptions();
	}

	/**
	 * Every image the loader shows falls back to the default app icon while loading, for an empty
	 * URI and on failure. Images are cached in memory and on disk, left unscaled, decoded as
	 * RGB_565 and requested after a 100 ms delay.
	 */
	private DisplayImageOptions buildImageOptions() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.app_icon_default).showImageForEmptyUri(R.mipmap.app_icon_default).showImageOnFail(R.mipmap.app_icon_default).resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE).
				bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
	}

	/**
	 * Recycles rows through ViewHolder, then reapplies every edit-mode property on each call so
	 * that a recycled row never keeps a previous record's state.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		NewHomePageUnitRecord entity = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the layout's own root layout parameters are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myfavor_page, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon_new);
			holder.nameEdit = (EditText) convertView.findViewById(R.id.text_item);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.imageView1);
			// Only one watcher is attached for each inflated row; it reads the holder's current
			// tag, so it follows the row when the row is recycled for another position.
			NameTextWatcher textWatcher = new NameTextWatcher(holder);
			holder.nameEdit.addTextChangedListener(textWatcher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag must hold the current position before any setText below, or the watcher would
		// write into the record of the row's previous position.
		holder.nameEdit.setTag(position);
		if (entity != null) {
			// In edit mode the delete icon shows and the name becomes editable on a light
			// background; status 2000 and 0 items are then reverted to the read-only look.
			if (isExpanded()) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.nameEdit.setFocusable(true);
				holder.nameEdit.setFocusableInTouchMode(true);
				holder.nameEdit.setBackgroundColor(context.getResources().getColor(R.color.light));
				if (entity.getItemStatus() == 2000 || entity.getItemStatus() == 0) {
					holder.deleteIcon.setVisibility(View.GONE);
					holder.nameEdit.setBackgroundColor(context.getResources().getColor(R.color.transparent));
					holder.nameEdit.setFocusable(false);
					holder.nameEdit.setFocusableInTouchMode(false);
				}
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
				holder.nameEdit.setVisibility(View.VISIBLE);
				holder.nameEdit.setFocusable(false);
				holder.nameEdit.setFocusableInTouchMode(false);
				holder.nameEdit.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
			// The position is read back from the tag at click time rather than captured, because
			// the listener is replaced on every bind.
			holder.deleteIcon.setTag(position);
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					remove(records.get(position));
					if (itemRemoveListener != null) {
						itemRemoveListener.onItemRemove(position);
					}
				}
			});
			String name = entity.getName();
			if (!TextUtils.isEmpty(name)) {
				// Names longer than 4 characters show their first 3 plus "...", e.g. 6 characters
				// become 3 then "..."; a 4-character name shows in full.
				// The tag is cleared while the shortened text is set, so the watcher keeps the
				// full name in the record.
				if (name.length() > 4) {
					name = name.substring(0, 3) + "...";
					holder.nameEdit.setTag(null);
				}
				holder.nameEdit.setText(name);
				holder.nameEdit.setTag(position);
			} else if (entity.getItemStatus() != 2000) {
				// An unnamed record other than status 2000 shows a fixed placeholder. The tag is
				// cleared around setText so the placeholder is never stored as the record's name.
				name = "空";
				holder.nameEdit.setTag(null);
				holder.nameEdit.setText(name);
				holder.nameEdit.setTag(position);
			}
			String iconUrl = entity.getImgUrl();
			// Only http and https URLs go straight to the image loader; any other non-empty value
			// is first tried as an asset path.
			if (!TextUtils.isEmpty(iconUrl) && (iconUrl.startsWith("http://") || iconUrl.startsWith("https://"))) {
				ImageLoader.getInstance().displayImage(iconUrl, holder.iconView, imageOptions);
			} else if (!TextUtils.isEmpty(iconUrl)) {
				// The asset is decoded synchronously on the UI thread, and the stream is closed
				// whether or not decoding succeeded.
				Drawable bitmap = null;
				InputStream in = null;
				try {
					in = context.getAssets().open(iconUrl);
					bitmap = Drawable.createFromStream(in, null);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (bitmap != null) {
					holder.iconView.setImageDrawable(bitmap);
				} else {
					// If the asset could not be opened or decoded, the same string is handed to
					// the image loader, which shows the fallback icon if it cannot load it either.
					ImageLoader.getInstance().displayImage(iconUrl, holder.iconView, imageOptions);
				}
			} else {
				// With no image URL, a status 1001 record gets a rounded letter icon made from the
				// first character of the displayed name. An unnamed record here has already become
				// the placeholder, so charAt(0) has a character to read.
				if (entity.getItemStatus() == 1001) {
					int color = context.getResources().getColor(R.color.custom_app_icon_bg);
					int radius = (int) context.getResources().getDimension(R.dimen.radius);
					textDrawableBuilder = LetterIconDrawable.builder().roundRect(radius);
					Drawable textDrawable = textDrawableBuilder.buildRoundRect(String.valueOf(name.charAt(0)), color);
					holder.iconView.setImageDrawable(textDrawable);
				} else if (entity.getItemStatus() == 2000) {
					holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.my_favorite_add_bg));
				}
			}
		}
		return convertView;
	}

	/**
	 * Returns false for an out-of-range position, a null record, or status 2000 or 0; e.g. with 5
	 * records, position 5 is not selectable.
	 */
	@Override
	public boolean isItemSelectable(int position) {
		boolean selectable = false;
		if (records != null && position >= 0 && position < records.size()) {
			NewHomePageUnitRecord entity = getItem(position);
			if (entity != null) {
				selectable = (entity.getItemStatus() != 2000) && (entity.getItemStatus() != 0);
			}
		}
		return selectable;
	}

	public interface OnItemRemoveListener {
		void onItemRemove(int position);
	}

	private static class ViewHolder {
		ImageView iconView;
		ImageView deleteIcon;
		EditText nameEdit;
	}

	/**
	 * Copies edited text into the record at the position held in the name field's tag, so edits
	 * survive recycling and later saving.
	 */
	class NameTextWatcher implements TextWatcher {

		private ViewHolder holder;

		public NameTextWatcher(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text is ignored, so clearing the field leaves the record's stored name
			// unchanged.
			if (!TextUtils.isEmpty(s.toString())) {
				Object tag = holder.nameEdit.getTag();
				// A null tag means the adapter itself is setting display text (shortened or
				// placeholder), which must not overwrite the record.
				if (tag != null && tag instanceof Integer) {
					int position = (Integer) tag;
					if (records != null && records.size() > position && position >= 0) {
						NewHomePageUnitRecord entity = records.get(position);
						if (entity != null) {
							entity.setName(s.toString());
						}
					}
				}
			}
		}
	}
}
