/*
 * A RelativeLayoutBase that inflates layout_tag_list_item into itself during every constructor,
 * then keeps the text and image views it contains. Callers fill the item through getmTvTagListItem
 * and getmImgTagListItem.
 */
package com.tm.uone.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.baseclass.RelativeLayoutBase;

public class TagListItemLayout extends RelativeLayoutBase {

    private ImageView imgTagListItem;
    private TextView tvTagListItem;


    public TagListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public TagListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagListItemLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated views become children of this layout, and
        // layout is this layout itself.
        View layout = inflater.inflate(R.layout.layout_tag_list_item, this, true);
        tvTagListItem = (TextView)layout.findViewById(R.id.tv_taglist_item);
        imgTagListItem = (ImageView)layout.findViewById(R.id.img_taglist_item);
    }

    public TextView getmTvTagListItem(){
        return tvTagListItem;
    }

    public ImageView getmImgTagListItem(){
        return imgTagListItem;
    }

}
