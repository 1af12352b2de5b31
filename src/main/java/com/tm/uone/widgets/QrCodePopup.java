/*
 * Shows a full-screen, focusable popup over the host activity's decor view holding a QR code for a
 * given URL, or a fixed default when the URL is empty. The code is rendered only after the layout
 * is measured, so its size follows the container width. Tapping the background or the close image
 * dismisses the popup and resets the requested orientation; the context must be a BaseActivity, as
 * it is cast to one.
 */
package com.tm.uone.widgets;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.util.NightModeUtils;
import com.zxing.QrCodeUtils;

public class QrCodePopup {

    private Context context;
    private PopupWindow popupWindow;
    /**
     * Set by show() before the layout listener runs, which reads it when it builds the code.
     */
    private String url ="";
    private Bitmap qrBitmap;

    public QrCodePopup(Context context) {
        this.context = context;
    }

    /**
     * Each call inflates a new view and PopupWindow and replaces popupWindow, so dismiss() reaches
     * only the latest one.
     */
    public void show(String qrurl) {
        if (TextUtils.isEmpty(qrurl)) {
            this.url = "http://wx.server.example/pms/is/platform/downloadQuery?app=uone&source=Uwyynfxxz";
        }else
            this.url = qrurl;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = layoutInflater.inflate(R.layout.layout_popview_qcode,
                null);
        final ImageView qrImage = (ImageView) popView.findViewById(R.id.img_qcode);
        RelativeLayout qrBackground = (RelativeLayout) popView.findViewById(R.id.rlv_qcode_bg);
        final RelativeLayout qrLayout = (RelativeLayout) popView.findViewById(R.id.rlv_qcode);

        NightModeUtils.addNightModeView(context, popView);

        qrLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the code is built once; getWidth() is 0 before the first layout
                // pass, which is why generation waits here.
                qrLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                qrBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_qcode_ic);
                try {
                    // The code is square at the container width less 34 px, e.g. 334 px gives 300
                    // by 300; on WriterException the image stays empty.
                    Bitmap bitmap = QrCodeUtils.createQrCode(url, qrBitmap, BarcodeFormat.QR_CODE, qrLayout.getWidth() - 34, qrLayout.getWidth() - 34);
                    qrImage.setImageBitmap(bitmap);

                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });

        qrBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                ((BaseActivity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });

        // consume clicks on the code itself so the popup stays open
        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ImageView imgClose = (ImageView) popView.findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                ((BaseActivity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setFocusable(true);
        // A non-null background, together with focus, lets outside touches and the back key
        // dismiss the popup on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(((BaseActivity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }

    public void dismiss(){
        if(popupWindow!=null)
        popupWindow.dismiss();
    }
}
