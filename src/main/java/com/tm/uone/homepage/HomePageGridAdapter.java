/*
 * Adapts a list of NewHomePageUnit entries to grid cells that show each unit's name. getView
 * inflates or reuses a cell and shortens long names. It stores the unit as the tag of the cell's
 * clickable layout, so one click handler can hand the unit to the OnUnitClickListener, which
 * setClickListener may swap later.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.util.BrowserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView的CP单元列表适配器
 */
public class HomePageGridAdapter extends BaseAdapter {
    private List<NewHomePageUnit> units=new ArrayList<NewHomePageUnit>(); // CP数据单元列表
    private Context context; // 上下文
    private LayoutInflater inflater = null;
    private OnUnitClickListener clickListener; // 监听器

    public HomePageGridAdapter(Context context, List<NewHomePageUnit> units, OnUnitClickListener clickListener) {
        this.context = context;
        this.units = units;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty grid instead of failing.
        return units == null ? 0 : units.size();
    }
    public NewHomePageUnit getUnit(int position){
        return units.get(position);
    }
    @Override
    public Object getItem(int position) {
        return getUnit(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
        // Recycled cells are reused as they are. Every field below is rewritten, so no text or tag
        // from an earlier position stays.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.startpage_gridview_pop_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tx_cpname);
        RelativeLayout relativeLayout = (RelativeLayout)convertView.findViewById(R.id.rlv_cpname);
        String text= getUnit(position).getName();

        // Non-numeric names over five characters keep their first four and gain an ellipsis, so
        // "abcdefg" becomes "abcd..."; numeric strings of any length stay whole.
        if ((text.length() > 5) && !(BrowserUtils.isNumeric(text)))

        {

            text=text.substring(0,4)+"...";

        }
        textView.setText(text);

        relativeLayout.setTag(units.get(position));
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewHomePageUnit unit = (NewHomePageUnit)v.getTag();
                // The listener is read at click time, so a later setClickListener call takes
                // effect on cells already built, and a null listener makes clicks do nothing.
                if (clickListener != null) {
                    clickListener.onUnitClick(unit);
                }
            }
        });
        

        return convertView;
    }

    public void setClickListener(OnUnitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnUnitClickListener {
        void onUnitClick(NewHomePageUnit unit);
    }
}
