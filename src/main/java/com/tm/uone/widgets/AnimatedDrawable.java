package com.tm.uone.widgets;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * A drawable moved by an animation: each draw applies the animation's transformation at the
 * current animation time.
 */
public class AnimatedDrawable extends DrawableWrapper {
    private final Animation animation;
    private final Transformation transformation = new Transformation();

    public AnimatedDrawable(Drawable drawable, Animation animation) {
        super(drawable);
        this.animation = animation;
    }

    @Override
    public void draw(Canvas canvas) {
        transformation.clear();
        animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
        canvas.save();
        canvas.concat(transformation.getMatrix());
        super.draw(canvas);
        canvas.restore();
    }
}
