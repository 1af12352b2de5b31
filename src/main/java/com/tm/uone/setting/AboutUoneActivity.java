/*
 * Shows an about screen with the app version, a list of contact entries that copy their text to
 * the clipboard when tapped, and an image whose long press builds a dialog for saving a bundled
 * bitmap to the gallery. onCreate wires every part: the back title finishes the activity,
 * AboutAdapter renders the emails array, the item click listener copies the tapped row, and the
 * image gets the long-press handler. The adapter and the click listener both depend on the emails
 * array, so its length decides how many rows exist and which toast cases can ever run.
 */
package com.tm.uone.setting;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.util.BrowserUtils;

public class AboutUoneActivity extends BaseActivity {
    /**
     * Each entry becomes one list row; getCount, getItem and getView all index into this array, so
     * adding an entry adds a row with no other change.
     */
    private String[] emails = new String[]{"contact@mail.example"};

    private class AboutAdapter extends BaseAdapter {
        private AboutAdapter() {
        }

        @Override
        public int getCount() {
            return AboutUoneActivity.this.emails.length;
        }

        @Override
        public Object getItem(int i) {
            return AboutUoneActivity.this.emails[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row when one is passed in and takes its TextView from the holder
         * stored as the view's tag, so findViewById runs only once per inflated row.
         */
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            AboutViewHolder holder;
            LayoutInflater layoutInflater = AboutUoneActivity.this.getLayoutInflater();
            if (view == null) {
                view = layoutInflater.inflate(R.layout.layout_settinguone_item, null);
                holder = new AboutViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.settinguone_name);
                view.setTag(holder);
            } else {
                holder = (AboutViewHolder) view.getTag();
            }
            // The icon is applied on every bind, not only at inflation. setBounds to its minimum
            // size is needed because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
            // does not size the drawable itself.
            Drawable icon = AboutUoneActivity.this.getResources().getDrawable(R.mipmap.emailicon);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            holder.nameView.setCompoundDrawables(icon, null, null, null);
            holder.nameView.setCompoundDrawablePadding(10);
            holder.nameView.setText(AboutUoneActivity.this.emails[i]);
            return view;
        }

        class AboutViewHolder {
            TextView nameView;

            AboutViewHolder() {
            }
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Copies the row's visible text, trimmed, rather than the array entry. The toast then
            // depends on position: row 0 reports an email address, row 1 a QQ number, and any
            // other row copies silently. With the one-entry array only case 0 can occur.
            BrowserUtils.copyToClipboard(((TextView) view.findViewById(R.id.settinguone_name)).getText().toString().trim(), AboutUoneActivity.this);
            switch (i) {
                case 0:
                    BrowserUtils.showToast(AboutUoneActivity.this, "邮箱地址已复制！");
                    return;
                case 1:
                    BrowserUtils.showToast(AboutUoneActivity.this, "QQ号码已复制！");
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutuone);
        ((TextView) findViewById(R.id.commontitle_back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUoneActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.commontitle_name)).setText(getResources().getString(R.string.aboutuone));
        ((TextView) findViewById(R.id.versioninfo)).setText("V" + BrowserApp.getVersionName());
        ListView listView = (ListView) findViewById(R.id.about_listview);
        listView.setAdapter(new AboutAdapter());
        listView.setOnItemClickListener(itemClickListener);
        ((ImageView) findViewById(R.id.image_aboutuone)).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog is final so the commit and cancel listeners below can dismiss it. Its
                // close control is hidden, which leaves the two buttons as the ways out.
                final SmsOrderDialog dialog = new SmsOrderDialog(AboutUoneActivity.this);
                dialog.hideClose();
                dialog.setDescription("是否保存图片到本地？");
                dialog.setCommitText("保存");
                dialog.setCommitListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bitmap is loaded from resources on each commit press. If loading
                        // returns null, the dialog stays open and nothing is saved. The success
                        // toast appears only when saveBitmapToGallery returns true; a false result
                        // shows nothing.
                        Bitmap bitmap = BrowserUtils.loadRawBitmap(R.mipmap.uone_qrcode);
                        if (bitmap != null) {
                            dialog.dismiss();
                            if (BrowserUtils.saveBitmapToGallery(AboutUoneActivity.this, bitmap)) {
                                BrowserUtils.showToast(AboutUoneActivity.this, "保存成功");
                            }
                        }
                    }
                });
                dialog.setCancelText("取消");
                dialog.setCancelListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Returning false reports the long press as not consumed, so the view's default
                // long-click handling can still run afterwards.
                return false;
            }
        });
    }
}
