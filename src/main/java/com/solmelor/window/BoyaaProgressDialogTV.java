/*
 * A loading dialog whose view tree is built in code: a background, then a centered vertical stack
 * holding an image and a text label. Each time the dialog is shown, both axes of the window are
 * scaled by screen over standard size. As in the phone variant, show and dismiss do nothing while
 * the owning activity is gone or finishing. The back key runs cancelRequest, which closes the
 * popup picked by global flags, then dismisses the dialog and notifies the listener.
 */
package com.solmelor.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.base.JSONParseLayout;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.data.StaticParameter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BoyaaProgressDialogTV extends AlertDialog implements View.OnClickListener
{
	public interface onCancelListener
	{
		public void onCancel();
	}
	/**
	 * Called only from the back-key path in onKeyDown; onClick does not call it.
	 */
	private onCancelListener listener = null;
	public void setOnCancelListener(onCancelListener listen)
	{
		listener = listen;
	}

	private WeakReference<Activity> weaker;

	private AnimationDrawable animation;
	private CharSequence mTitle;

	HashMap<String , HashMap<String , Integer>> _huodong_hashmap;
	private Context _context;

	public BoyaaProgressDialogTV(Activity context)
	{
		super(context);
		_context = context;
		weaker = new WeakReference<Activity>(context);
	}

	public BoyaaProgressDialogTV(Activity context , HashMap<String , HashMap<String , Integer>> huodong_hashmap)
	{
		super(context);

		_context = context;
		_huodong_hashmap = huodong_hashmap;
		weaker = new WeakReference<Activity>(context);

		// Only this constructor removes the title and turns off cancelling. Requesting the feature
		// here comes before show, so before onCreate sets the content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);//用户点空白不会消失加载框
	}

	public BoyaaProgressDialogTV(Activity context , CharSequence title)
	{
		super(context);
		_context = context;
		mTitle = title;
		weaker = new WeakReference<Activity>(context);
	}

	@Override
	public void show()
	{
		if(weaker.get() == null || weaker.get().isFinishing()){
			return;
		}
		super.show();
		// There are only two width bands here, so widths of 860 or less and above 1920 keep
		// 142x98.
		int loading_height = 98;
		int loading_width = 142;
		if(StaticParameter.screen_width > 860 && StaticParameter.screen_width <= 1280){
			loading_width = 238;
			loading_height = 162;
		}else if(StaticParameter.screen_width > 1280 && StaticParameter.screen_width <= 1920){
			loading_width = 426;
			loading_height = 294;
		}

		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Both axes scale by screen over standard size. On a 1920x1080 screen with a 1280x720
		// standard, 426*1920/1280 = 639 wide and 294*1080/720 = 441 high.
		wl.height = loading_height * StaticParameter.screen_height / StaticParameter.standard_height;
		wl.width = loading_width * StaticParameter.screen_width / StaticParameter.standard_width;
		window.setAttributes(wl);


	}

	@Override
	public void dismiss()
	{
		// Same activity guard as show.
		if(weaker.get() == null || weaker.get().isFinishing()){
			return;
		}
		super.dismiss();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		JSONParseLayout json = new JSONParseLayout(_context);

		// The root is a RelativeLayout whose background and child stack are set below; it fills
		// the window whose size show sets.
		RelativeLayout root = new RelativeLayout(_context);

		// The asset background is set first and then replaced when a non-zero resource override is
		// configured.
		Bitmap bm = JSONParseLayout.getImageFromAssetsFile(_context, "image/01/loading_bg.png");
		root.setBackgroundDrawable(new BitmapDrawable(bm));
		if (StaticParameter.loading_dialog_bg != 0) {
			root.setBackgroundResource(StaticParameter.loading_dialog_bg);
		}

		LinearLayout ll = new LinearLayout(_context);
		RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempParams.addRule(RelativeLayout.CENTER_IN_PARENT); //使对象居中
		ll.setLayoutParams(tempParams);
		ll.setOrientation(LinearLayout.VERTICAL);
		root.addView(ll);

		ImageView imv = new ImageView(_context);
		Bitmap load_pic = JSONParseLayout.getImageFromAssetsFile(_context, "image/01/loading.png");
		imv.setImageBitmap(load_pic);
		// Width and height use the same getRealSize arguments.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(json.getRealSize("100|auto", 0), json.getRealSize("100|auto", 0));
		imv.setLayoutParams(lp);
		// A non-zero resource id replaces the bitmap loaded from assets.
		if (StaticParameter.loading_dialog_show != 0) {
			imv.setImageResource(StaticParameter.loading_dialog_show);
		}
		ll.addView(imv);
		TextView loading_text = new TextView(_context);
		// The label text comes from StaticParameter.loading and is drawn at 12sp in a fixed gold
		// color.
		loading_text.setText(StaticParameter.loading);
		loading_text.setTextSize(12);
		loading_text.setTextColor(Color.parseColor("#f3cd47"));
		ll.addView(loading_text);


		//显示动画
		if (StaticParameter.loading_dialog_show_anim != -1) {
			AnimationExecuter.execute(_context, StaticParameter.loading_dialog_show_anim, imv, new AnimationExecuter.AnimSimpleListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}


		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		this.setContentView(root, params );
	}
	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	protected void onStop(){
		super.onStop();

		if (animation != null){
			animation.stop();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event)
	{
		// Handles only the first back press. It closes the chosen popup, dismisses, notifies the
		// listener and consumes the key; other keys and repeats go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			cancelRequest();
			this.dismiss();
			if(listener != null)listener.onCancel();
			return true;
		}

		return super.onKeyDown(keyCode , event);

	}


	@Override
	public void onClick(View v) {
		cancelRequest();
		this.dismiss();
	}
	private void cancelRequest()
	{
		// The first true flag picks the popup id, and popup 12 is closed when none is set; a null
		// lookup is skipped.
		if (StaticParameter.isHuodongWindow) {
			HuodongPopuWindow mHuodongPopuWindow = (HuodongPopuWindow)PopupwindowManager.getInstance().getPopupWindow(11);
			if (mHuodongPopuWindow != null){
				mHuodongPopuWindow.close(StaticParameter.huodong_anim_out);
			}
		}
		else if (StaticParameter.isLeftHuodongWindow) {
			LeftHuodongPopuWindow mLeftHuodongPopuWindow = (LeftHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(14);
			if (mLeftHuodongPopuWindow != null) {
				mLeftHuodongPopuWindow.close(StaticParameter.huodong_anim_out);
			}
		}
		else if (StaticParameter.isLeftRelatedHuodongWindow) {
			LeftRelatedHuodongPopuWindow mLeftRelatedHuodongPopuWindow = (LeftRelatedHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(13);
			if (mLeftRelatedHuodongPopuWindow != null){
				mLeftRelatedHuodongPopuWindow.close(StaticParameter.huodong_anim_out);
			}
		}
		else {
			SubHuodongPopuWindow mSubHuodongPopuWindow = (SubHuodongPopuWindow)PopupwindowManager.getInstance().getPopupWindow(12);
			if (mSubHuodongPopuWindow != null){
				mSubHuodongPopuWindow.close(StaticParameter.huodong_anim_out);
			}
		}
	}

}
