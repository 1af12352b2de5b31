/*
 * Moves a view along a parabola while fading it out. The constructor fits a ParabolaCurve through
 * three points: the start, a peak at half the span between the edges, and a point 50 below the
 * start just past the far edge. start samples that curve into keyframes, with translationX rising
 * one pixel per keyframe, and runs them together with an alpha fade over 500 ms.
 */
package com.tm.uone.browser;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * 类描述：     透明、抛物线动画
 */

public class ParabolaAnimator {
	private View targetView;
	private float halfWidth;
	private int frameCount;
	private ParabolaCurve curve;
	/**
	 * Example: edges 0 and 100 give halfWidth 50 and frameCount 110, so the curve passes through
	 * (0,0), (50,curvetop) and (110,-50). If the edges are equal, the first two x values coincide
	 * and the fit produces non-finite coefficients.
	 */
	ParabolaAnimator(View targetView, float screenEdgeleft, float screenEdgeRight, float curvetop) {
		super();
		this.targetView = targetView;
		halfWidth = (screenEdgeRight-screenEdgeleft)/2;
		frameCount = (int)(screenEdgeRight-screenEdgeleft)+10;
		curve = new ParabolaCurve();
		curve.fitCurve(new float[][]{{0,0},{halfWidth,curvetop},{frameCount,-50}});
	}
	/**
	 * Only attached if set before start is called.
	 */
	private Animator.AnimatorListener animatorListener;
	public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
		this.animatorListener = animatorListener;
	}
	public void start(){
		// Keyframe i sits at fraction (i+1)/frameCount, built by repeated float addition, so the
		// last one lands near 1.
		float step = 1.0f/frameCount,nowstep;
		//画抛物线
		nowstep = step;
		Keyframe[] keyPointsx = new Keyframe[frameCount];
		for (int i = 0; i < frameCount; i++) {
			keyPointsx[i] = Keyframe.ofFloat(nowstep,i+1);
			nowstep+=step;
		}
		PropertyValuesHolder propertyXKF = PropertyValuesHolder.ofKeyframe("translationX", keyPointsx);

		nowstep = step;
		Keyframe[] keyPointsY = new Keyframe[frameCount];
		for (int i = 0; i < frameCount; i++) {
			// Negated because translationY grows downward, so a positive curvetop lifts the view.
			keyPointsY[i] = Keyframe.ofFloat(nowstep,-curve.evaluate(i+1));
			nowstep+=step;
		}
		PropertyValuesHolder propertyYKF = PropertyValuesHolder.ofKeyframe("translationY", keyPointsY);
		//渐淡
		PropertyValuesHolder propertyAlphaFrom1To0 = PropertyValuesHolder.ofFloat("alpha", 1,0);
		
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(targetView, propertyYKF, propertyXKF,propertyAlphaFrom1To0).setDuration(500);
		if(animatorListener !=null)
			animator.addListener(animatorListener);
		
		animator.start();
	}
	static class ParabolaCurve {
		float curveA,curveB,curveC;
		ParabolaCurve() {
			curveA = curveB = curveC = 0f;
		}
		/**
		 * Solves for the quadratic through three points with distinct x values: A in closed form,
		 * B from the slope between the first two points, and C from the first point.
		 */
		private void fitCurve(float points[][]) {
			float x1 = points[0][0], y1 = points[0][1];
			float x2 = points[1][0], y2 = points[1][1];
			float x3 = points[2][0], y3 = points[2][1];
			curveA = (y3 * (x1 - x2) + ((x2 - x3) * y1 + (x3 - x1) * y2)) / 
					 (x3 * x3 * (x1 - x2) + (x1 * x1 * (x2 - x3) + x2 * x2 * (x3 - x1)));
			curveB = (y1 - y2) / (x1 - x2) - (x2 + x1) * curveA;
			curveC = y1 - x1 * x1 * curveA - x1 * curveB;
		}
		private float evaluate(float a){
			return curveA*a*a+curveB*a+curveC;
		}
	}
}
