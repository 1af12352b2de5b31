/*
 * Binds a list of HomepageUnit entries to rows of a layout the caller chooses; each row shows a
 * title, an image loaded by Universal Image Loader, and a favorite icon. Rows are recycled through
 * a ViewHolder kept in the row's tag. Taps on the image or the favorite icon go to the
 * OnItemActionListener given to setListener, and nothing happens when none is set.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.HomepageUnit;

import java.util.ArrayList;
import java.util.List;

public class HomepageAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor argument and by setUnits; it may become null, which getCount
     * reports as zero rows.
     */
    private List<HomepageUnit> units = new ArrayList<HomepageUnit>();
    private DisplayImageOptions options;
    private int layoutId = -1;
    private Context context;
    private LayoutInflater inflater;
    private OnItemActionListener listener;

    /**
     * layoutId must contain the views tv_discoverytext, iv_discoveryimage and
     * iv_discovery_favorite, because getView looks them up by these ids.
     */
    public HomepageAdapter(Context context, int layoutId, List<HomepageUnit> units){
        this.context = context;
        // Built once per adapter, so isRuntimeFlag is read only at construction; changing the
        // preference later does not affect this adapter.
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.icon_default_findmore)
                    .showImageOnFail(R.mipmap.icon_default_findmore).showImageForEmptyUri(R.mipmap.icon_default_findmore).cacheInMemory(!AppPreferences.isRuntimeFlag())
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
        this.layoutId = layoutId;
        this.units = units;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return units == null ? 0 : units.size();
    }

    @Override
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final HomepageUnit unit = (HomepageUnit) getItem(position);

        // A new row is inflated only when the list has none to recycle; otherwise the holder
        // stored in the tag saves the three findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_discoverytext);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_discoveryimage);
            holder.favoriteView = (ImageView) convertView.findViewById(R.id.iv_discovery_favorite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String url = unit.getImageUrl();

        holder.titleView.setText(unit.getTitle());
        ImageLoader.getInstance().displayImage(url, holder.imageView, options);
        // The position is stored on the image and read back in the click handler, so a recycled
        // row reports the position it was last bound to.
        holder.imageView.setTag(position);
        // Both listeners are set again on every bind so the captured unit matches the row's
        // current position; otherwise a recycled row would fire with the unit it first showed.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                if (listener != null){
                    listener.onItemImageClick(position, unit);
                }
            }
        });
        holder.favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击了收藏LOGO
                if (listener != null){
                    listener.onFavoriteClick(unit);
                }
            }
        });
        return convertView;
    }

    /**
     * Only swaps the list reference; the list view shows the new data after the adapter's
     * notifyDataSetChanged is called.
     */
    public void setUnits(List<HomepageUnit> items) {
        this.units = items;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    private static class ViewHolder {
        TextView titleView;
        ImageView imageView;
        ImageView favoriteView;
    }

    public interface OnItemActionListener {

        void onFavoriteClick(HomepageUnit item);

        void onItemImageClick(int position, HomepageUnit item);
    }
}
