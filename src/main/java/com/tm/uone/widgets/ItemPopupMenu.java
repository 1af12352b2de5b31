/*
 * A popup context menu that lists actions for a pressed image, link or both. The constructor puts
 * an empty vertical container in the popup. populateItems() then adds one TextView for each
 * action, and gives each view that action's resource id. A tap closes the popup and passes the
 * view to the listener, which can tell the actions apart by getId(). showAt() places the popup at
 * absolute window coordinates.
 */
package com.tm.uone.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tm.uone.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ItemPopupMenu extends PopupWindow {
    /**
     * These type values choose the item set for populateItems(): image only gives 2 items, image
     * with link gives 5, and link only gives 3.
     */
    public static final int TYPE_IMAGE = 1; //仅图片
    public static final int TYPE_IMAGE_LINK = 2; //图片和连接
    public static final int TYPE_LINK = 3; //仅连接

    private Context context = null;
    private LinearLayout container = null;
    private OnItemClickListener itemListener = null;

    public ItemPopupMenu(Context context) {
        super(context);
        this.context = context;

        buildLayout();
    }

    private void buildLayout() {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The rounded grey drawable is on the container. The popup's own background is the empty
        // BitmapDrawable set below.
        container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corners_grey));

        setContentView(container);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Being focusable and outside-touchable, with a background drawable set, lets a touch
        // outside the popup dismiss it. Older platform versions only dismiss on an outside touch
        // when the popup has a background.
        setBackgroundDrawable(new BitmapDrawable());
    }

    public void showAt(View anchor, int posX, int posY) {
        try {
            // With NO_GRAVITY, posX and posY are offsets from the window's top-left corner. Any
            // exception while showing is swallowed.
            showAtLocation(anchor, Gravity.NO_GRAVITY, posX, posY);
        } catch (Exception ex) {}
    }

    public void populateItems(final int type) {
        // A HashMap does not keep insertion order, so the menu rows follow the map's iteration
        // order, not the order of the put calls.
        Map<Integer, String> items = new HashMap<>();

        switch (type) {
            case TYPE_IMAGE:
                items.put(R.id.viewpicture, context.getResources().getString(R.string.view_photo));
                items.put(R.id.savepicture, context.getResources().getString(R.string.save_photo));
                break;
            case TYPE_IMAGE_LINK:
                items.put(R.id.viewpicture, context.getResources().getString(R.string.view_photo));
                items.put(R.id.savepicture, context.getResources().getString(R.string.save_photo));
                items.put(R.id.openbackground, context.getResources().getString(R.string.background_open));
                items.put(R.id.opennewtab, context.getResources().getString(R.string.newwindow_open));
                items.put(R.id.copylink, context.getResources().getString(R.string.copy_link));
                break;
            case TYPE_LINK:
                items.put(R.id.openbackground, context.getResources().getString(R.string.background_open));
                items.put(R.id.opennewtab, context.getResources().getString(R.string.newwindow_open));
                items.put(R.id.copylink, context.getResources().getString(R.string.copy_link));
                break;
            // An unknown type adds no entries, so nothing is appended to the menu.
            default:
                break;
        }

        // Each call appends rows to the container and nothing clears the earlier ones, so calling
        // this twice lists every item twice.
        if (items != null && items.size() > 0) {
            Iterator iterator = items.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry)iterator.next();

                TextView textView = new TextView(context);
                textView.setText((String)pair.getValue());
                // The row id is the action's resource id, which is how the item listener tells
                // which action was picked.
                textView.setId((Integer)pair.getKey());
                textView.setTextColor(context.getResources().getColor(R.color.white));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setOnClickListener(itemClickHandler);
                if (container != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The margins are raw pixels: 25 on each side and 10 above and below each row.
                    lp.leftMargin = 25;
                    lp.rightMargin = 25;
                    lp.topMargin = 10;
                    lp.bottomMargin = 10;
                    container.addView(textView, lp);
                }
            }
        }
    }

    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup closes before the listener runs, so the listener can open another window.
            dismiss();
            if (itemListener != null) {
                itemListener.onItemClick(v);
            }
        }
    };

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v);
    }
}
