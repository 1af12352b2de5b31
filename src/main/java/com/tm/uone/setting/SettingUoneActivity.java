/*
 * Shows a settings list with three rows, for checking for updates, giving feedback and opening the
 * about screen, and routes taps on them. The titles array drives the row count and row text in
 * SettingAdapter, while the click listener switches on the same positions. Reordering the array
 * therefore requires reordering the switch cases as well. Row 0 also shows the current version
 * name and, when preferences report a pending update, a marker icon on its right.
 */
package com.tm.uone.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.popwindow.AppUpdateDialog;
import com.tm.uone.usercenter.FeedBackActivity;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NetworkUtil;

public class SettingUoneActivity extends BaseActivity {
    /**
     * Positions are significant: index 0 starts the update check, 1 opens FeedBackActivity and 2
     * opens AboutUoneActivity.
     */
    private String[] titles = new String[]{"检测更新", "意见反馈", "关于U玩"};

    private class SettingAdapter extends BaseAdapter {
        private SettingAdapter() {
        }

        @Override
        public int getCount() {
            return SettingUoneActivity.this.titles.length;
        }

        @Override
        public Object getItem(int i) {
            return SettingUoneActivity.this.titles[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are inflated once and then recycled through the SettingViewHolder tag, so only the
         * text and icon setters run on rebinding.
         */
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            SettingViewHolder holder;
            LayoutInflater layoutInflater = SettingUoneActivity.this.getLayoutInflater();
            if (view == null) {
                view = layoutInflater.inflate(R.layout.layout_settinguone_item, null);
                holder = new SettingViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.settinguone_name);
                holder.descView = (TextView) view.findViewById(R.id.settinguone_desc);
                view.setTag(holder);
            } else {
                holder = (SettingViewHolder) view.getTag();
            }
            // Only row 0 receives the version text and, if AppPreferences reports that an update
            // is needed, a right-side badge. The badge is given bounds at its minimum size because
            // setCompoundDrawables draws only within explicit bounds.
            if (i == 0) {
                if (AppPreferences.isNeedUpdateVersion()) {
                    Drawable icon = SettingUoneActivity.this.getResources().getDrawable(R.mipmap.newicon);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, icon, null);
                    holder.nameView.setCompoundDrawablePadding(10);
                }
                holder.descView.setText(BrowserApp.getVersionName());
            }
            holder.nameView.setText(SettingUoneActivity.this.titles[i]);
            return view;
        }

        class SettingViewHolder {
            TextView descView;
            TextView nameView;

            SettingViewHolder() {
            }
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent;
            switch (i) {
                case 0:
                    // A network type of -1 is treated as no connection, and a toast is shown
                    // instead of starting the check. In every other case a new AppUpdateDialog is
                    // built with the flag true and checkVersion is called.
                    if (NetworkUtil.getNetworkType(SettingUoneActivity.this) == -1) {
                        BrowserUtils.showToast(SettingUoneActivity.this, R.string.check_version_failed_network_issue);
                        return;
                    } else {
                        new AppUpdateDialog(SettingUoneActivity.this, true).checkVersion();
                        return;
                    }
                // Feedback and about both use plain explicit intents with no extras.
                case 1:
                    intent = new Intent(SettingUoneActivity.this, FeedBackActivity.class);
                    SettingUoneActivity.this.startActivity(intent);
                    return;
                case 2:
                    intent = new Intent(SettingUoneActivity.this, AboutUoneActivity.class);
                    SettingUoneActivity.this.startActivity(intent);
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settinguone);
        ((TextView) findViewById(R.id.commontitle_back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingUoneActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.commontitle_name)).setText(getResources().getString(R.string.setting));
        ListView listView = (ListView) findViewById(R.id.setting_listview);
        listView.setAdapter(new SettingAdapter());
        // The listener is attached after the adapter, but both are set in onCreate before any row
        // can be tapped.
        listView.setOnItemClickListener(this.itemClickListener);
    }
}
