/*
 * Crops an image chosen by the caller into an avatar, stores it as a PNG file and uploads it.
 * onCreate loads the file path from the "url" extra into the clip view. The done button runs
 * saveAndUpload, which clips, compresses, writes the bytes to avatarPath and starts a
 * UserHeadUploadTask. On success the PNG bytes are returned to the caller with RESULT_CODE_AVATAR;
 * onDestroy cancels an upload task that is not already cancelled.
 */
package com.tm.uone.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.image.BitmapUtils;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.request.UserHeadUploadTask;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.FileUtil;
import com.tm.uone.util.UoneConstants;
import com.tm.uone.widgets.headImage.ClipImageLayout;
import com.tm.uone.widgets.headImage.ZoomImageView;

import java.io.ByteArrayOutputStream;

public class AvatarActivity extends BaseActivity {
    public static final String FILE_NAME = "avatar.png";
    /**
     * Uses the same file name as FILE_NAME inside the app's download directory, so each new avatar
     * overwrites the previous file.
     */
    public static final String avatarPath = (UoneConstants.UONE_DOWNLOAD_DIR + "/avatar.png");
    private static final int CLIP_MARGIN_DP = 60;
    /**
     * 262144 bytes is 256 KiB. It is passed to loadBitmapFromFile as its last argument, together
     * with the 300 dp bounds.
     */
    private static final int MAX_BYTES = 262144;
    private static final int MAX_HEIGHT = 300;
    private static final int MAX_WIDTH = 300;
    public static final int REQUEST_CODE_ALBUM = 11822;
    public static final int REQUEST_CODE_CAMERA = 11823;
    /**
     * Only RESULT_CODE_AVATAR is used within this class, as the result code after a successful
     * upload; the two request codes are public for other classes.
     */
    public static final int RESULT_CODE_AVATAR = 11839;
    private static final String TAG = AvatarActivity.class.getSimpleName();
    private ClipImageLayout clipLayout;
    private TextView doneButton;
    private String imageUrl;
    private TextView backButton;
    private RelativeLayout progressLayout;
    private UserHeadUploadTask uploadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);
        initViews();
        loadImage();
    }

    private void initViews() {
        this.clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        this.doneButton = (TextView) findViewById(R.id.done);
        this.backButton = (TextView) findViewById(R.id.bt_back);
        this.progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        this.doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarActivity.this.saveAndUpload();
            }
        });
        this.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarActivity.this.finish();
            }
        });
    }

    private void loadImage() {
        this.imageUrl = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(this.imageUrl)) {
            ZoomImageView zoomImageView = this.clipLayout.getZoomImageView();
            // Both bounds are 300 dp converted to pixels for this screen. A null bitmap leaves the
            // clip view empty and asks the user to choose another image.
            Bitmap bitmap = BitmapUtils.loadBitmapFromFile(this.imageUrl, AppUtils.dpToPx(this, 300), AppUtils.dpToPx(this, 300), MAX_BYTES);
            if (bitmap != null) {
                zoomImageView.setImageBitmap(bitmap);
            } else {
                BrowserUtils.showToast(this, R.string.select_annother_image);
            }
        }
    }

    public void saveAndUpload() {
        Bitmap bitmap = null;
        ByteArrayOutputStream out = null;
        // The progress overlay is shown before any work. Every path that does not start the upload
        // hides it again, and the two upload callbacks hide it otherwise.
        this.progressLayout.setVisibility(View.VISIBLE);
        try {
            bitmap = this.clipLayout.clip(AppUtils.dpToPx(this, CLIP_MARGIN_DP));
            out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 does not change the output. The byte
            // count that results is what the space check and the upload use.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            final byte[] bytes = out.toByteArray();
            // Space is checked for the exact compressed size before writing. The file is written
            // before the upload starts, so a failed upload still leaves the new local file in
            // place.
            if (FileUtil.hasEnoughExternalSpace(bytes.length)) {
                BitmapUtils.writeBytesToFile(bytes, avatarPath);
                this.uploadTask = new UserHeadUploadTask(FILE_NAME, bytes);
                this.uploadTask.setListener(new UserHeadUploadTask.HeadUploadCallback() {
                    @Override
                    public void onSuccess() {
                        AvatarActivity.this.progressLayout.setVisibility(View.GONE);
                        CrashLogger.logInfo(AvatarActivity.TAG, " headimage upload success");
                        Intent intent = new Intent();
                        // The final bytes array is captured by the callback, so the caller
                        // receives exactly the data that was written and uploaded.
                        intent.putExtra("byteArray", bytes);
                        AvatarActivity.this.setResult(AvatarActivity.RESULT_CODE_AVATAR, intent);
                        AvatarActivity.this.finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        AvatarActivity.this.progressLayout.setVisibility(View.GONE);
                        CrashLogger.logDebug(AvatarActivity.TAG, " headimage upload fail");
                        BrowserUtils.showToast(AvatarActivity.this, R.string.exception_net_slow);
                    }
                });
                this.uploadTask.execute(new Void[0]);
            } else {
                this.progressLayout.setVisibility(View.GONE);
                BrowserUtils.showToast(this, R.string.clipimage_failure_as_no_enough_space);
            }
        } catch (Exception e) {
            this.progressLayout.setVisibility(View.GONE);
            CrashLogger.logError(TAG, e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                CrashLogger.logError(TAG, e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task that was created and not yet cancelled is cancelled with interruption allowed, so
        // its callbacks are not left to act on a finished activity.
        if (this.uploadTask != null && !this.uploadTask.isCancelled()) {
            this.uploadTask.cancel(true);
        }
    }
}
