/*
 * About screen that shows the app version and a two-row list, an email address and a number, and
 * copies a tapped row's text to the clipboard. onCreate inflates the layout, wires the back button
 * to finish, and attaches AboutAdapter and itemClickListener to the list. The adapter and the
 * listener both go by row position, so the order of items decides which icon and which toast each
 * row gets.
 */
package com.tm.uone;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.uone.ordercenter.util.DeviceInfo;

public class AboutUoneActivity extends BaseActivity {
    /**
     * Order matters: index 0 gets the email icon and the first toast, index 1 the other icon and
     * the second toast. A third entry would get the second icon and no toast unless getView and
     * the switch below are changed too.
     */
    private String[] items = {"feedback@mail.example", "1234567890"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutuone);
        TextView btback = (TextView) findViewById(R.id.commontitle_back);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.commontitle_name)).setText(getResources().getString(R.string.aboutuone));
        ((TextView)findViewById(R.id.versioninfo)).setText(DeviceInfo.getVersion(this));

        ListView listview = (ListView) findViewById(R.id.about_listview);
        listview.setAdapter(new AboutAdapter());
        listview.setOnItemClickListener(itemClickListener);
    }

    /**
     * 点击条目时复制其内容
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The copied text is read back from the row's label and trimmed, not taken from items.
            // It equals items[position] because getView sets the label to that string.
            String s = ((TextView)view.findViewById(R.id.settinguone_name)).getText().toString().trim();
            ClipboardManager cmb = (ClipboardManager) getSystemService (Context.CLIPBOARD_SERVICE);
            cmb.setText(s);
            // Only positions 0 and 1 have a toast; any later row is copied without feedback.
            switch (position) {
                case 0:
                    ToastUtil.show(AboutUoneActivity.this, "邮箱地址已复制！");
                    break;
                case 1:
                    ToastUtil.show(AboutUoneActivity.this, "QQ号码已复制！");
                    break;
                default:
                    break;
            }
        }
    };

    private class AboutAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            ItemHolder holder = null;

            // A recycled row keeps the ItemHolder tagged on it when it was first inflated, so
            // findViewById runs once per inflated row instead of once per bind.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.layout_settinguone_item, null);

                holder = new ItemHolder();
                holder.label = (TextView) convertView
                        .findViewById(R.id.settinguone_name);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            Drawable drawable;
            // Position 0 gets the email icon; every other position gets the second icon.
            if(position == 0) {
                drawable = getResources().getDrawable(R.drawable.emailicon);
            } else {
                drawable = getResources().getDrawable(R.drawable.qqicon);
            }
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set here to the drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.label.setCompoundDrawables(drawable, null, null, null);
            holder.label.setCompoundDrawablePadding(10);
            holder.label.setText(items[position]);

            return convertView;
        }

        class ItemHolder {
            TextView label;
        }
    }
}
