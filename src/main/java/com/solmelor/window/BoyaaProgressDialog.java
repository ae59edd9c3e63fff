/*
 * A loading dialog whose layout is read from a JSON file chosen by screen width and appid, and
 * whose window is resized each time it is shown. Callers either use the static show or construct
 * it and call show. show returns early if the owning activity is gone or finishing. Otherwise
 * super.show runs onCreate the first time, which builds the views, applies resource overrides from
 * StaticParameter and starts an optional animation. show then overrides the window size. The back
 * key and the cancel button both call cancelRequest to close one popup chosen by global flags,
 * then dismiss the dialog.
 */
package com.solmelor.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.base.JSONParseLayout;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.common.LogUtil;
import com.solmelor.data.StaticParameter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 加载框UI和动画
 */
public class BoyaaProgressDialog extends AlertDialog implements View.OnClickListener {
	private static final String TAG = "BoyaaProgressDialog";

	public interface onCancelListener {
		public void onCancel();
	}

	/**
	 * Called only from the back-key path in onKeyDown, after dismissing; the cancel button's
	 * onClick does not call it.
	 */
	private onCancelListener listener = null;

	public void setOnCancelListener(onCancelListener listen) {
		listener = listen;
	}

	/**
	 * Weak handle on the owning activity; show and dismiss check it and do nothing once the
	 * activity is collected or finishing.
	 */
	private WeakReference<Activity> weaker;

	private AnimationDrawable animation;

	private CharSequence mTitle;

	HashMap<String, HashMap<String, Integer>> _huodong_hashmap;
	private Context _context;

	public BoyaaProgressDialog(Activity context) {
		super(context);
		_context = context;
		weaker = new WeakReference<Activity>(context);
	}

	public BoyaaProgressDialog(Activity context, HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		super(context);
		_context = context;
		_huodong_hashmap = huodong_hashmap;
		weaker = new WeakReference<Activity>(context);
	}

	public BoyaaProgressDialog(Activity context, CharSequence title, HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		super(context);
		_context = context;
		mTitle = title;
		_huodong_hashmap = huodong_hashmap;
		weaker = new WeakReference<Activity>(context);
	}

	/**
	 * The title bar is removed before show because show runs onCreate, which sets the content
	 * view, and window features must be requested before content is added.
	 */
	public static BoyaaProgressDialog show(Activity context, CharSequence title) {
		BoyaaProgressDialog dialog = new BoyaaProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.mTitle = title;
		dialog.show();
		return dialog;
	}

	/**
	 * 加载框显示动画
	 */
	@Override
	public void show() {
		// Returns without showing when the activity is gone or finishing, so no window is added
		// for an activity that is going away.
		if (weaker.get() == null || weaker.get().isFinishing()) {
			return;
		}
		super.show();
		// These 142x98 defaults apply to widths of 860 or less and above 2560. Each band includes
		// its upper bound, so exactly 1280 falls in the 860-1280 band and 1281 in the next.
		int loading_height = 98;
		int loading_width = 142;
		// For appid 1001 only the height depends on the band; the width is later set to the full
		// screen width.
		if (StaticParameter.appid.equals("1001")) {
			loading_height = 66;
			if (StaticParameter.screen_width > 860 && StaticParameter.screen_width <= 1280) {
				loading_height = 93;
			} else if (StaticParameter.screen_width > 1280 && StaticParameter.screen_width <= 1920) {
				loading_height = 139;
			} else if (StaticParameter.screen_width > 1920 && StaticParameter.screen_width <= 2560) {
				loading_height = 200;
			}
		} else {
			if (StaticParameter.screen_width > 860 && StaticParameter.screen_width <= 1280) {
				loading_width = 256;
				loading_height = 172;
			} else if (StaticParameter.screen_width > 1280 && StaticParameter.screen_width <= 1920) {
				loading_width = 455;
				loading_height = 309;
			} else if (StaticParameter.screen_width > 1920 && StaticParameter.screen_width <= 2560) {
				loading_width = 714;
				loading_height = 516;
			}
		}

		// This runs after super.show, which has already built the content in onCreate, so these
		// attributes set the window size on every show.
		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		//设置对话框高宽
		if (StaticParameter.appid.equals("1001")) {
			// The height is scaled from the standard design height; with 93, screen_height 1080
			// and standard_height 720, integer math gives 93*1080/720 = 139.
			wl.height = loading_height * StaticParameter.screen_height / StaticParameter.standard_height;
			wl.width = StaticParameter.screen_width;
		} else {
			// Other appids use the band's pixel sizes unscaled, so a 1080-wide screen gets
			// 256x172.
			wl.height = loading_height;
			wl.width = loading_width;
		}
		LogUtil.d(TAG, "最终加载框计算结果:width:" + wl.width + "--height:"+ wl.height);
		window.setAttributes(wl);
	}

	@Override
	public void dismiss() {
		// Same guard as show: while the activity is finishing, dismiss does nothing.
		if (weaker.get() == null || weaker.get().isFinishing()) {
			return;
		}
		super.dismiss();
	}

	// 背景是用ImageView填充
	private View view;
	/**
	 * The root is null until onCreate runs, so setVisible and onStop need the dialog to have been
	 * shown first.
	 */
	private ImageView mImageView;
	/**
	 * Assigned only in the appid 9302 branch and null otherwise, which is why setVisible checks
	 * it.
	 */
	private TextView mTipsView;
	/**
	 * Assigned only for appids other than 1001; the 1001 layout gives no cancel button, so it
	 * stays null there.
	 */
	private Button loadingCancel;//加载框取消按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Non-1001 layouts are read by child index: 0 is the background image, 1 the animated
		// image, 2 the cancel button and 3 the tip text. The casts rely on the JSON layout keeping
		// that order.
		if (!StaticParameter.appid.equals("1001")) {
			// This default file covers widths of 860 or less and above 2560, matching the defaults
			// in show.
			String loading_path = "res/02/loading.json";

			if (StaticParameter.screen_width > 860 && StaticParameter.screen_width <= 1280) {
				loading_path = "res/01/loading.json";
			} else if (StaticParameter.screen_width > 1280 && StaticParameter.screen_width <= 1920) {
				loading_path = "res/03/loading.json";
			} else if (StaticParameter.screen_width > 1920 && StaticParameter.screen_width <= 2560) {
				loading_path = "res/02/loading_2k.json";
			}

			JSONParseLayout json = new JSONParseLayout(_context);
			view = json.decodeJSONLayout(loading_path);

			ImageView layout_bg = (ImageView) ((RelativeLayout) view).getChildAt(0);
			// A resource id of 0 means no override, so the image defined in the JSON layout stays.
			if (StaticParameter.loading_dialog_bg != 0) {
				layout_bg.setBackgroundResource(StaticParameter.loading_dialog_bg);
			}

			mImageView = (ImageView) ((RelativeLayout) view).getChildAt(1);
			if (StaticParameter.loading_dialog_show != 0) {
				mImageView.setImageResource(StaticParameter.loading_dialog_show);
			}

			// Centers the background and image and sizes the image to 320 design units per axis.
			// For example, screen_width 1920 with standard_width 1280 gives 320*1920/1280 = 480
			// pixels wide. The tip text is hidden for this appid.
			if (StaticParameter.appid.equalsIgnoreCase("9302")) {
				RelativeLayout.LayoutParams bg_param = (RelativeLayout.LayoutParams) layout_bg.getLayoutParams();
				bg_param.addRule(RelativeLayout.CENTER_IN_PARENT); //使对象居中
				layout_bg.setLayoutParams(bg_param);

				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
				param.addRule(RelativeLayout.CENTER_IN_PARENT); //使对象居中
				param.setMargins(0, 0, 0, 0);
				param.width = (320 * StaticParameter.screen_width / StaticParameter.standard_width);
				param.height = 320 * StaticParameter.screen_height / StaticParameter.standard_height;
				mImageView.setLayoutParams(param);

				mTipsView = (TextView) ((RelativeLayout) view).getChildAt(3);
				mTipsView.setVisibility(View.GONE);
			}

			loadingCancel = (Button) ((RelativeLayout) view).getChildAt(2);
			if (StaticParameter.loading_button_bg != 0) {
				loadingCancel.setBackgroundResource(StaticParameter.loading_button_bg);
			}
			// Visibility follows the global flag, and a click goes to onClick.
			loadingCancel.setVisibility(StaticParameter.is_show_loading_cancel ? View.VISIBLE : View.GONE);
			loadingCancel.setOnClickListener(this);
		} else {//无背景图
			// Only the image at child index 1 is taken from the 1001 layouts, so loadingCancel and
			// mTipsView stay null.
			String loading_path = "res/02/1001_loading_lower.json";

			if (StaticParameter.screen_width > 860 && StaticParameter.screen_width <= 1280) {
				loading_path = "res/01/1001_loading.json";
			} else if (StaticParameter.screen_width > 1280 && StaticParameter.screen_width <= 1920) {
				loading_path = "res/03/1001_loading.json";
			} else if (StaticParameter.screen_width > 1920 && StaticParameter.screen_width <= 2560) {
				loading_path = "res/02/1001_loading_2k.json";
			}

			JSONParseLayout json = new JSONParseLayout(_context);
			view = json.decodeJSONLayout(loading_path);

			mImageView = (ImageView) ((RelativeLayout) view).getChildAt(1);
		}
		//显示动画
		if (StaticParameter.loading_dialog_show_anim != -1) {
			AnimationExecuter.execute(_context, StaticParameter.loading_dialog_show_anim, mImageView, new AnimationExecuter.AnimSimpleListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}

		this.setContentView(view);
	}

	/*
	 * 加载框显示HIDE
	 */
	public void setVisible(boolean flag) {
		// Toggles the root and each child found in onCreate, skipping the optional children when
		// they are null.
		view.setVisibility(flag ? View.VISIBLE : View.GONE);
		mImageView.setVisibility(flag ? View.VISIBLE : View.GONE);
		if (mTipsView != null) {
			mTipsView.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
		if (loadingCancel != null) {
			loadingCancel.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (animation != null) {
			animation.stop();
		}

		//清除动画
		mImageView.clearAnimation();
		mImageView.setAnimation(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press (repeat count 0). It closes the popup picked by
		// cancelRequest, dismisses, then notifies the listener, and returns true so the default
		// back handling never runs. Held repeats and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			cancelRequest();
			this.dismiss();
			if (listener != null) listener.onCancel();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * The cancel-button path does the same close and dismiss as back, but does not notify the
	 * listener.
	 */
	public void onClick(View v) {
		cancelRequest();
		this.dismiss();
	}

	/**
	 * The flags are tested in order and the first true one picks the popup id to close; when none
	 * is set, popup 12 is closed. A lookup that returns null is skipped.
	 */
	private void cancelRequest() {
		if (StaticParameter.isHuodongWindow) {
			HuodongPopuWindow mHuodongPopuWindow = (HuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(11);
			if (mHuodongPopuWindow != null) {
				mHuodongPopuWindow.close(StaticParameter.huodong_anim_out);
			}
		} else if (StaticParameter.isLeftHuodongWindow) {
			LeftHuodongPopuWindow mLeftHuodongPopuWindow = (LeftHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(14);
			if (mLeftHuodongPopuWindow != null) {
				mLeftHuodongPopuWindow.close(StaticParameter.huodong_anim_out);
			}
		} else if (StaticParameter.isLeftRelatedHuodongWindow) {
			LeftRelatedHuodongPopuWindow mLeftRelatedHuodongPopuWindow = (LeftRelatedHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(13);
			if (mLeftRelatedHuodongPopuWindow != null) {
				mLeftRelatedHuodongPopuWindow.close(StaticParameter.huodong_anim_out);
			}
		} else {
			SubHuodongPopuWindow mSubHuodongPopuWindow = (SubHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(12);
			if (mSubHuodongPopuWindow != null) {
				mSubHuodongPopuWindow.close(StaticParameter.huodong_anim_out);
			}
		}
	}

}
