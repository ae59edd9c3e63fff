/*
 * Starts view animations picked by an integer id. Each animation is built at most once, cached in
 * a static map and reused as the same Animation object on later calls. Ids -1 to 6 are built in
 * code as translations or a spin; any other id is loaded from the context as an animation
 * resource. Because cached objects are shared, the listener set on each call replaces the one set
 * on the previous call for that id.
 */
package com.solmelor.common;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.solmelor.base.JSONParseLayout;

import java.util.HashMap;

public class AnimationExecuter {
	/**
	 * Keyed by animation id and never cleared, so the pixel sizes for ids 5 and 6 come from the
	 * context of the first call.
	 */
	public static HashMap<Integer,Animation> animation = new HashMap<Integer,Animation>();
	// when true, the pop-in interpolator skips its bounce
	public static boolean s = false;

	/**
	 * 执行动画
	 * 
	 * @param mContext
	 *            上下文
	 * @param animationId
	 *            动画编号
	 * @param animationTarget
	 *            播放动画的视图
	 * @param listener
	 *            播放监听器
	 */
	public static void execute(Context mContext, int animationId, View animationTarget,
			AnimSimpleListener listener) {
		Animation anim = animation.get(animationId);
		if (anim == null) {
			switch (animationId) {
			// Offsets are relative to the view's own size, and each of these runs 500 ms. -1 holds
			// the view one width to the right, 0 slides it right by one width and 1 slides it down
			// by one height. 3 slides it in from one width right, and 4 slides it in from one
			// height below.
			case -1:
				anim = new TranslateAnimation(
		                Animation.RELATIVE_TO_SELF,
		                1.0f, 
		                Animation.RELATIVE_TO_SELF,
		                1.0f,
		                Animation.RELATIVE_TO_SELF,
		                0.0f, 
		                Animation.RELATIVE_TO_SELF,
		                0.0f);
				anim.setDuration(500);
				animation.put(animationId, anim);
				break;
			case 0:
				anim = new TranslateAnimation(
		                Animation.RELATIVE_TO_SELF,
		                0.0f, 
		                Animation.RELATIVE_TO_SELF,
		                1.0f,
		                Animation.RELATIVE_TO_SELF,
		                0.0f, 
		                Animation.RELATIVE_TO_SELF,
		                0.0f);
				anim.setDuration(500);
				animation.put(animationId, anim);
				break;
			case 1:
				anim = new TranslateAnimation(
		                Animation.RELATIVE_TO_SELF,
		                0.0f, 
		                Animation.RELATIVE_TO_SELF,
		                0.0f,
		                Animation.RELATIVE_TO_SELF,
		                0.0f, 
		                Animation.RELATIVE_TO_SELF,
		                1.0f);
				anim.setDuration(500);
				animation.put(animationId, anim);
				break;
			case 2:
				// Turns once every 500 ms around the view centre at constant speed and repeats
				// until cleared.
				anim = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, .5f,
						Animation.RELATIVE_TO_SELF, .5f);
				anim.setDuration(500);
				anim.setRepeatCount(Animation.INFINITE);
				anim.setInterpolator(new LinearInterpolator());
				animation.put(animationId, anim);
				break;
			case 3:
	            anim = new TranslateAnimation(
		                Animation.RELATIVE_TO_SELF,
		                1.0f, 
		                Animation.RELATIVE_TO_SELF,
		                0.0f,
		                Animation.RELATIVE_TO_SELF,
		                0.0f, 
		                Animation.RELATIVE_TO_SELF,
		                0.0f); //fromXValue, toXValue, fromYValue, toYValue
				anim.setDuration(500);
				animation.put(animationId, anim);
				break;
			case 4:
				anim = new TranslateAnimation(
		                Animation.RELATIVE_TO_SELF,
		                0.0f, 
		                Animation.RELATIVE_TO_SELF,
		                0.0f,
		                Animation.RELATIVE_TO_SELF,
		                1.0f, 
		                Animation.RELATIVE_TO_SELF,
		                0.0f); //fromXValue, toXValue, fromYValue, toYValue
				anim.setDuration(500);
				animation.put(animationId, anim);
				break;
			case 5:
				
				JSONParseLayout parse1 = new JSONParseLayout(mContext);
				// Moves down by an absolute pixel distance taken from the layout parser; fillAfter
				// keeps the view at the end position.
				anim = new TranslateAnimation(0, 0, 0, parse1.getMarginSize("15|auto", 1)); //fromXValue, toXValue, fromYValue, toYValue
				anim.setDuration(500);
				anim.setInterpolator(new Interpolator() {
					@Override
					public float getInterpolation(float i) {
						// With i = t - 1, the curve gives 0 at t = 0 and 1 at t = 1 and overshoots
						// in between. Values strictly between 1 and 1.3 are remapped by bounce
						// unless s is true. For t = 0.9 the curve gives 1.089, and bounce(0.142)
						// returns about 0.080. s is read on every frame, so changing it also
						// affects the cached animation.
						i -= 1.0f;
						float ret = i*i*(11.0f*i + 10.0f) + 1.0f;
						if(ret>1&&ret<1.3f&&!s){
							ret = bounce(ret-0.94719f);
						}
						return ret;
					}
				});
				anim.setFillAfter(true);
				animation.put(animationId, anim);

				break;
			case 6:
				JSONParseLayout parse2 = new JSONParseLayout(mContext);
	            // Moves from the margin distance below the start position to the parsed height
	            // above it.
	            anim = new TranslateAnimation(0, 0 , parse2.getMarginSize("15|auto", 1), -parse2.getRealSize("82|auto",1)); //fromXValue, toXValue, fromYValue, toYValue
				anim.setDuration(500);
				animation.put(animationId, anim);
				break;
			default:
				// Any other id must name an animation resource.
				anim = AnimationUtils.loadAnimation(mContext,
						animationId);
				animation.put(animationId, anim);
				break;
			}
		}
		anim.setAnimationListener(listener);
		animationTarget.startAnimation(anim);
	}
    private static float bounce(float i) {
        return i*i*4;
    }
	public static class AnimSimpleListener implements
			Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}
}
