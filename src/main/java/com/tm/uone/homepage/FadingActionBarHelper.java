package com.tm.uone.homepage;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

/**
 * Holds a view background and its alpha; while locked, alpha changes are stored but not applied.
 */
public class FadingActionBarHelper {

    private static final String LOG_TAG = "FadingActionBarHelper";

    private final View view;
    private Drawable background;

    private boolean alphaLocked;
    private int alpha = 255;

    public FadingActionBarHelper(View view){
        this.view = view;
    }

    public FadingActionBarHelper(View view, Drawable drawable){
        this.view = view;
        setBackground(drawable);
    }

    public void setBackground(Drawable drawable){
        applyBackground(drawable, true);
    }

    @SuppressLint("NewApi")
    public void applyBackground(Drawable background, boolean varyAlphaPerSdkVersion){

        // mutate gives this background its own state, so alpha changes do not reach other users of
        // the same drawable.
        this.background = varyAlphaPerSdkVersion ? background.mutate() : background;
        view.setBackgroundDrawable(this.background);

        // 255 is taken as the untouched value; from API 19 the drawable's own alpha replaces it.
        if (alpha == 255){
            // Probably in initial state, set alpha according to sdk version
            if (Build.VERSION.SDK_INT >= 19){
                alpha = this.background.getAlpha();
            }
        } else {
            // Not in initial state, make sure alpha is applied
            setAlpha(alpha);
        }
    }

    public Drawable getBackground(){
        return background;
    }

    public void setAlpha(int alpha){
        // Without a background the value is not stored either, so it is lost.
        if (background == null){
            Log.w(LOG_TAG, "Set action bar background before setting the alpha level!");
            return;
        }
        // Only apply the alpha to the background while it is not locked
        if (!alphaLocked){
            background.setAlpha(alpha);
        }
        this.alpha = alpha;
    }

    public int getAlpha(){
        return alpha;
    }

    public void setAlphaLocked(boolean locked){
        boolean prevLocked = this.alphaLocked;
        this.alphaLocked = locked;
        if (prevLocked != this.alphaLocked){
            // On unlock the stored value is applied, so changes made while locked take effect
            // then.
            if (!this.alphaLocked){
                // Unlocking, ensure that the alpha is set in the background
                setAlpha(alpha);
            }
        }
    }

    public boolean isAlphaLocked(){
        return alphaLocked;
    }

}
