/*
 * Singleton holding view animation helpers: three one-shot tween helpers (rotate, scale with
 * optional fade, translate) and two endless property animations that move a view around a circle
 * by keyframing translationX and translationY. The circle's centre, radius and keyframe count are
 * kept in fields that startAnimation sets before getCircleY reads them. Because there is one
 * instance, these calls share that state and each circular call overwrites it. Centre coordinates
 * are offsets applied through the translation properties, not absolute screen positions.
 */
package com.games.gp.sdks.account;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
	private int count;
	private static final int LOCATION_A = 0;
	private static final int LOCATION_B = 1;
	private static final int LOCATION_C = 2;
	private static final int LOCATION_D = 3;
	private float centerX = 0;
	private float centerY = 0;
	private float radius = 0;
	private static AnimationUtil instance;
	
	private AnimationUtil(){}
	public static AnimationUtil getInstance() {
		if (instance == null) {
			instance = new AnimationUtil();
		}
		return instance;
	}
	
	/**
	 * 图片旋转
	 * @param iv_view
	 * @param startAngle
	 * @param endAngle
	 * @param duration
	 * @param pivotWidth 宽度，取一半作为旋转中心X
	 * @param pivotHeight 高度，取一半作为旋转中心Y
	 * @param isRepeat
	 */
	public void rotateView(View iv_view, int startAngle, int endAngle, int duration, int pivotWidth, int pivotHeight, boolean isRepeat){
		try{
			// This constructor takes absolute pixel pivots, so integer halving gives, for example,
			// 37 for a width of 75; a repeat count of -1 repeats forever.
			RotateAnimation  ra =new RotateAnimation(startAngle, endAngle, (pivotWidth / 2), (pivotHeight / 2));
			ra.setDuration(duration);
			//设置动画重复次数
			if (isRepeat) {
				ra.setRepeatCount(-1);
			}
			AnimationSet animationSet = new AnimationSet(false);
			//选择一个线性的差值器
			ra.setInterpolator(new LinearInterpolator());
			
			animationSet.addAnimation(ra);
			if (iv_view != null) {
				iv_view.startAnimation(animationSet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void scaleView(View targetView, float scale, float pivot, long time, float endAlpha, 
			boolean withAlpha, boolean reverse, boolean isRepeat) {
		try {
			// Both pivots are relative to self and take the same value; 0.5 scales about the centre.
			ScaleAnimation sa = new ScaleAnimation(1f, scale, 1f, scale,
					Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, pivot);
			sa.setDuration(time); // 设置动画显示时间
			if (isRepeat) {
				sa.setRepeatCount(-1);
			}
			// REVERSE only affects the scale part: with isRepeat the view grows to scale and
			// shrinks back forever, while the fade runs for twice the time and restarts from full
			// opacity each cycle.
			if (reverse) {
				sa.setRepeatMode(Animation.REVERSE);
			}
			// 选择一个线性的差值器 
			sa.setInterpolator(new LinearInterpolator());
			AlphaAnimation alp = new AlphaAnimation(1f, endAlpha);
			alp.setDuration(time * 2);
			if (isRepeat) {
				alp.setRepeatCount(-1);
			}
			AnimationSet as = new AnimationSet(false);
			// Fill-after keeps the final scale and alpha once the set ends instead of snapping
			// back.
			as.setFillAfter(true);
			as.setFillBefore(false);

			as.addAnimation(sa);
			if (withAlpha) {
				as.addAnimation(alp);
			}
			if (targetView != null) {
				targetView.startAnimation(as);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void translateAnimation(View targetView, float fromx, float tox, float fromy, float toy, int time, boolean reverse, boolean isRepeat) {
		try {
			TranslateAnimation ta = new TranslateAnimation(fromx, tox, fromy, toy);
			ta.setDuration(time);
			// Each call adds a random start delay of 0 to 999 ms.
			ta.setStartOffset((long) (Math.random() * 1000));
			if (reverse) {
				ta.setRepeatMode(Animation.REVERSE);
			}
			ta.setFillAfter(true);
			ta.setFillBefore(false);
			if (isRepeat) {
				ta.setRepeatCount(-1);
			}
			AnimationSet as = new AnimationSet(false);
			ta.setInterpolator(new LinearInterpolator());
			as.addAnimation(ta);
			
			if (targetView != null) {
				targetView.startAnimation(ta);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 按type所指的起始位置，让view沿以(centerX, centerY)为圆心、radius为半径的圆循环移动
	@SuppressLint("NewApi")
	public void startAnimation(View currentView, int type, long duration, float[] xyr) {
		this.centerX = xyr[0];
		this.centerY = xyr[1];
		this.radius = xyr[2];
		// One keyframe per pixel of x travel: the path crosses the diameter twice, 2 * radius
		// steps each way, so radius 10 gives 40 keyframes at fractions 1/40, 2/40 up to 1.
		count = (int) (radius * 4);
		// 初始化数组
		Keyframe[] kf0 = new Keyframe[count];
		Keyframe[] kf1 = new Keyframe[count];
		float curFloat = 1f / count;
		// 统一kf0每次循环增加1个,kf1按比例增加
		for (int i = 0; i < count; i++) {
			// For A, x runs rightwards from centerX - radius on the side where getCircleY adds the
			// root (larger y), then leftwards from centerX + radius on the other side. With radius
			// 10, i = 0 gives centerX - 10 and i = 20 gives centerX + 10.
			if (type == LOCATION_A) {
				if (i < count / 2) {
					kf0[i] = Keyframe.ofFloat(curFloat, this.centerX + i - radius);
					kf1[i] = Keyframe.ofFloat(curFloat, getCircleY(this.centerX + i - radius, true));
				} else {
					kf0[i] = Keyframe.ofFloat(curFloat, this.centerX + radius - (i - 2 * radius));
					kf1[i] = Keyframe.ofFloat(curFloat, getCircleY(this.centerX + radius - (i - 2 * radius), false));
				}
			} else if (type == LOCATION_B) {
				// B starts at centerX on the larger-y side moving right, turns at centerX + radius
				// onto the other side, and returns along the first side from centerX - radius.
				if (i < count / 4) {
					kf0[i] = Keyframe.ofFloat(curFloat, this.centerX + i);
					kf1[i] = Keyframe.ofFloat(curFloat, getCircleY(this.centerX + i, true));
				} else if (i >= count / 4 && i < count * 3 / 4) {
					kf0[i] = Keyframe.ofFloat(curFloat, this.centerX + 2 * radius - i);
					kf1[i] = Keyframe.ofFloat(curFloat, getCircleY(this.centerX + 2 * radius - i, false));
				} else {
					kf0[i] = Keyframe.ofFloat(curFloat, this.centerX - 4 * radius + i);
					kf1[i] = Keyframe.ofFloat(curFloat, getCircleY(this.centerX - 4 * radius + i, true));
				}
			} else if (type == LOCATION_C) {
				// C starts at centerX + radius on the smaller-y side moving left, then runs
				// rightwards from centerX - radius on the larger-y side.
				if (i >= count / 2) {
					kf0[i] = Keyframe.ofFloat(curFloat, this.centerX + i - 3 * radius);
					kf1[i] = Keyframe.ofFloat(curFloat, getCircleY(this.centerX + i - 3 * radius, true));
				} else {
					kf0[i] = Keyframe.ofFloat(curFloat, this.centerX + radius - i);
					kf1[i] = Keyframe.ofFloat(curFloat, getCircleY(this.centerX + radius - i, false));
				}
			} else if (type == LOCATION_D) {
				// D mirrors B: it starts at centerX on the smaller-y side moving left.
				if (i < count / 4) {
					kf0[i] = Keyframe.ofFloat(curFloat, this.centerX - i);
					kf1[i] = Keyframe.ofFloat(curFloat, getCircleY(this.centerX - i, false));
				} else if (i >= count / 4 && i < count * 3 / 4) {
					kf0[i] = Keyframe.ofFloat(curFloat, this.centerX + i - 2 * radius);
					kf1[i] = Keyframe.ofFloat(curFloat, getCircleY(this.centerX + i - 2 * radius, true));
				} else {
					kf0[i] = Keyframe.ofFloat(curFloat, this.centerX + 4 * radius - i);
					kf1[i] = Keyframe.ofFloat(curFloat, getCircleY(this.centerX + 4 * radius - i, false));
				}
			}
			curFloat = curFloat + 1f / count;
		}
		PropertyValuesHolder holder1 = PropertyValuesHolder.ofKeyframe("translationX", kf0);
		PropertyValuesHolder holder2 = PropertyValuesHolder.ofKeyframe("translationY", kf1);
		ObjectAnimator translationAnimator = ObjectAnimator.ofPropertyValuesHolder(currentView, holder2, holder1).setDuration(duration);
		// Repeats forever with a linear interpolator, so the view moves at an even pace across the
		// keyframes.
		translationAnimator.setRepeatCount(-1);
		translationAnimator.setInterpolator(new LinearInterpolator());
		translationAnimator.start();
	}

	private float getCircleY(float mx, boolean topHalf) {
		double y = 0d;
		if (topHalf) {
			// Solves the circle equation for y at x = mx; mx must lie within radius of centerX for
			// the square root to be real.
			y = centerY + Math.sqrt(radius * radius - ((mx - centerX) * (mx - centerX)));
		} else {
			y = centerY - Math.sqrt(radius * radius - ((mx - centerX) * (mx - centerX)));
		}
		return (float) y;
	}
	
	
	/**
	 * 所有view按圆轨道转圈
	 * 绕指定原点、半径旋转
	 * @param currentView
	 * @param count
	 * @param duration
	 * @param xyr 圆心X、圆心Y、半径
	 * @param startAngle 起始角度（弧度值，直接加到每步角度上）
	 */
	@SuppressLint("NewApi")
	public void startAnimationRomate(View currentView, int count, long duration, float[] xyr, int startAngle) {
		
		this.centerX = xyr[0];
		this.centerY = xyr[1];
		this.radius = xyr[2];
		// One keyframe per degree, so a full circle is traced in each duration.
		this.count = 360;
		// 初始化数组
		Keyframe[] kf0 = new Keyframe[this.count];
		Keyframe[] kf1 = new Keyframe[this.count];
		float curFloat = 1f / this.count;
		// 统一kf0每次循环增加1个,kf1按比例增加
		for (int i = 0; i < this.count; i++) {
			// Point i lies i degrees past startAngle: with startAngle 0 and i = 90, x = centerX
			// and y = centerY + radius.
			kf0[i] = Keyframe.ofFloat(curFloat, this.centerX + (float) (radius * Math.cos(startAngle + i * (Math.PI / 180)))); 
			kf1[i] = Keyframe.ofFloat(curFloat, this.centerY + (float) (radius * Math.sin(startAngle + i * (Math.PI / 180)))); 
			curFloat = curFloat + 1f / this.count;
		}
		PropertyValuesHolder holder1 = PropertyValuesHolder.ofKeyframe("translationX", kf0);
		PropertyValuesHolder holder2 = PropertyValuesHolder.ofKeyframe("translationY", kf1);
		ObjectAnimator translationAnimator = ObjectAnimator.ofPropertyValuesHolder(currentView, holder2, holder1).setDuration(duration);
		translationAnimator.setRepeatCount(-1);
		translationAnimator.setInterpolator(new LinearInterpolator());
		translationAnimator.start();
	}
}
