/*
 * Shows the values of a region map as adapter rows and highlights the row whose name matches a
 * selected region. The constructor copies the map's values into an array in the map's iteration
 * order and loads a text colour selector. getCount and getItem read that array, and getView binds
 * each row with either the highlight or the selector styling. setSelectedRegion only replaces the
 * name that getView compares against.
 */
package com.tm.uone.ordercenter.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tm.uone.R;

import java.util.Map;

/**
 * 地域选择适配器
 *
 */
public class RegionAdapter extends BaseAdapter {
    public RegionAdapter(Context context, Map<String, String> regionMap, String selectedRegion) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.regionMap = regionMap;

        if (this.regionMap != null) {
            // The values are copied into an array once, so later changes to the map are not seen.
            // A null map leaves regionNames null, which makes the list empty.
            this.regionNames = this.regionMap.values().toArray();
        }

        this.selectedRegion = selectedRegion;

        // If the selector XML cannot be read, the stack trace is printed and textColors stays
        // null, and getView then uses its fallback branch.
        try {
            XmlResourceParser parser = context.getResources().getXml(R.drawable.region_text_color_selector);
            try {
                textColors = ColorStateList.createFromXml(context.getResources(), parser);
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ColorStateList textColors;
    private Map<String, String> regionMap;

    private Object[] regionNames;

    private LayoutInflater inflater;
    private Context context;

    private String selectedRegion;

    @Override
    public int getCount() {
        return regionNames != null ? regionNames.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // A missing array or an out-of-range position returns an empty string rather than null, so
        // the cast to String in getView still works.
        return regionNames == null || position >= regionNames.length || position < 0 ? "" : regionNames[position];
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.region_item_view, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.region_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String item = (String) getItem(position);

        if (item != null) {
            holder.nameView.setText(item);

            // The match ignores case. Both branches set a background and a text colour, so a
            // recycled row never keeps the styling of the region it showed before.
            if (item.equalsIgnoreCase(selectedRegion)) {
                holder.nameView.setBackgroundResource(R.mipmap.region_yellow);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.isp_yellow_bg));
            } else {
                holder.nameView.setBackgroundResource(R.drawable.region_text_bg_selector);

                if (textColors != null) {
                    holder.nameView.setTextColor(textColors);
                } else {
                    holder.nameView.setTextColor(context.getResources().getColor(R.drawable.region_text_color_selector));
                }
            }
        }

        return convertView;
    }

    public void setSelectedRegion(String regionName) {
        // This does not refresh the list itself; rows show the change on their next getView call.
        selectedRegion = regionName;
    }

    private class ViewHolder {
        TextView nameView;
    }
}
