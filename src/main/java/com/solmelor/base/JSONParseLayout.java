/*
 * Builds an Android view tree at run time from a JSON layout description read out of the app's
 * assets, and also hands out drawables made from fixed asset images. decodeJSONLayout reads the
 * asset text and creates a RelativeLayout or LinearLayout root from the "layout" object. It then
 * turns each entry of the "item" array into an ImageView, Button or TextView and adds it to that
 * root. The constructor stores the Context in a static field that every method here reads, so an
 * instance must be created before any static getter is called.
 */
package com.solmelor.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.data.StaticParameter;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParseLayout {
	/**
	 * Shared by the instance method and every static getter; until the constructor runs it is null
	 * and those getters cannot load assets.
	 */
	static Context _context;

	public JSONParseLayout(Context context) {
		_context = context;
	}

	/**
	 * Returns the built root view, or null if loading fails before the root is created; any
	 * exception part way through is printed and whatever was built so far is returned.
	 */
	public View decodeJSONLayout(String json_path) {

		View view = null;
		try {
			InputStream jsonInput = _context.getResources().getAssets()
					.open(json_path);
			// The buffer is sized from available() and filled by one read, so the method relies on
			// that read returning the whole asset.
			byte[] buffer = new byte[jsonInput.available()];
			jsonInput.read(buffer);
			// The layout file is decoded as GBK text, so assets must be saved in that encoding for
			// non-ASCII text to survive.
			String json = new String(buffer, "GBK");
			jsonInput.close();

			JSONObject obj = new JSONObject(json);

			// 根布局描述
			JSONObject layout_obj = obj.getJSONObject("layout");

			String width = layout_obj.getString("width");
			String height = layout_obj.getString("height");
			String background = "";
			
			if(layout_obj.has("background")){
				background = layout_obj.getString("background");
			}
			
			boolean is_relative = false;
			boolean is_linear = false;
			
			// Only "RelativeLayout" and "LinearLayout", in any letter case, set a root; the flag
			// chosen here later decides which child LayoutParams type and which addView cast are
			// used.
			if (layout_obj.getString("style").equalsIgnoreCase(
					"RelativeLayout")) {
				is_relative = true;
				// 加载RelativeLayout
				view = new RelativeLayout(_context);
				// Each dimension is "wrap_content", "fill_parent" or a pixel count, so width "720"
				// with height "wrap_content" gives LayoutParams(720, WRAP_CONTENT); any other text
				// fails parseInt and ends decoding through the catch.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width.equalsIgnoreCase("wrap_content") ? LayoutParams.WRAP_CONTENT
								: (width.equalsIgnoreCase("fill_parent") ? LayoutParams.FILL_PARENT
										: Integer.parseInt(width)), height
								.equalsIgnoreCase("wrap_content") ? LayoutParams.WRAP_CONTENT
								: (height.equalsIgnoreCase("fill_parent") ? LayoutParams.FILL_PARENT
										: Integer.parseInt(height)));
				
				view.setLayoutParams(params);
			} else if (layout_obj.getString("style").equalsIgnoreCase(
					"LinearLayout")) {
				is_linear = true;
				// 加载LinearLayout
				view = new LinearLayout(_context);
				// 定义自定义布局高和宽
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width.equalsIgnoreCase("wrap_content") ? LayoutParams.WRAP_CONTENT
								: (width.equalsIgnoreCase("fill_parent") ? LayoutParams.FILL_PARENT
										: Integer.parseInt(width)), height
								.equalsIgnoreCase("wrap_content") ? LayoutParams.WRAP_CONTENT
								: (height.equalsIgnoreCase("fill_parent") ? LayoutParams.FILL_PARENT
										: Integer.parseInt(height)));
				
				view.setLayoutParams(params);
			}
			// The root background is optional; an absent or empty "background" key leaves the root
			// without one.
			if(background.length()>0){	
				Bitmap bitmap = getImageFromAssetsFile(_context, background);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				view.setBackgroundDrawable(bd);
			}	

			// 遍历子控件
			JSONArray item_arr = obj.getJSONArray("item");

			for (int i = 0; i < item_arr.length(); i++) {
				JSONObject item_obj = item_arr.getJSONObject(i);
				
				String item_width = item_obj.getString("width");
				String item_height = item_obj.getString("height");

				// Margins are read in left, top, right, bottom order; Java zero-fills the array,
				// so a list with fewer than four entries such as [10, 5] gives margins 10, 5, 0,
				// 0.
				int[] margin = new int[4];
				JSONArray margin_arr = item_obj.getJSONArray("margin");

				if (margin_arr.length() != 0) {
					for (int j = 0; j < margin_arr.length(); j++) {
						margin[j] = margin_arr.getInt(j);
					}
				} else {
					margin[0] = 0;
					margin[1] = 0;
					margin[2] = 0;
					margin[3] = 0;
				}

				RelativeLayout.LayoutParams relative_item_params = null;
				LinearLayout.LayoutParams linear_item_params = null;
				
				
				// Child params are built to match the root type, because a RelativeLayout or
				// LinearLayout needs its own LayoutParams subclass for margins to apply.
				if(is_relative){
					relative_item_params = new RelativeLayout.LayoutParams(
							item_width.equalsIgnoreCase("wrap_content") ? LayoutParams.WRAP_CONTENT
									: (item_width.equalsIgnoreCase("fill_parent") ? LayoutParams.FILL_PARENT
											: Integer.parseInt(item_width)), item_height
									.equalsIgnoreCase("wrap_content") ? LayoutParams.WRAP_CONTENT
									: (item_height.equalsIgnoreCase("fill_parent") ? LayoutParams.FILL_PARENT
											: Integer.parseInt(item_height)));
					// margin left top right bottom
					relative_item_params.setMargins(margin[0], margin[1], margin[2],
							margin[3]);
				}else if(is_linear){
					linear_item_params = new LinearLayout.LayoutParams(
							item_width.equalsIgnoreCase("wrap_content") ? LayoutParams.WRAP_CONTENT
									: (item_width.equalsIgnoreCase("fill_parent") ? LayoutParams.FILL_PARENT
											: Integer.parseInt(item_width)), item_height
									.equalsIgnoreCase("wrap_content") ? LayoutParams.WRAP_CONTENT
									: (item_height.equalsIgnoreCase("fill_parent") ? LayoutParams.FILL_PARENT
											: Integer.parseInt(item_height)));
					// margin left top right bottom
					linear_item_params.setMargins(margin[0], margin[1], margin[2],
							margin[3]);
				}

		
				View item_view = null;
				
				if (item_obj.getString("style").equalsIgnoreCase("ImageView")) {
					item_view = new ImageView(_context);
			
					// Only one of the two params objects is non-null, so this picks the one built
					// for the root type.
					item_view.setLayoutParams(linear_item_params == null ? relative_item_params : linear_item_params);

					String item_src = item_obj.getString("src");
					Bitmap item_bitmap = getImageFromAssetsFile(_context, item_src);
					((ImageView) item_view).setImageBitmap(item_bitmap);
					
					// animation 字段必须存在，其值暂未使用
					item_obj.getBoolean("animation");
					
				} else if (item_obj.getString("style").equalsIgnoreCase("Button")) {
					item_view = new Button(_context);
					item_view.setLayoutParams(linear_item_params == null ? relative_item_params : linear_item_params);
					
					// Both background and text are optional for a Button; each is applied only
					// when present and non-empty.
					String item_background = "";
					if (item_obj.has("background")) {
						item_background = item_obj.getString("background");

					}
					if(item_background.length()>0){
						Bitmap bitmap = getImageFromAssetsFile(_context, item_background);
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						
						item_view.setBackgroundDrawable(bd);
					}
					String item_text = "";
					if (item_obj.has("text")) {
						item_text = item_obj.getString("text");

					}
					if(item_text.length()>0) ((Button)item_view).setText(item_text);
					
				} else if (item_obj.getString("style").equalsIgnoreCase("TextView")) {
					item_view = new TextView(_context);
					item_view.setLayoutParams(linear_item_params == null ? relative_item_params : linear_item_params);
					
					// Text size defaults to 12; setTextSize with one float argument treats the
					// value as scaled pixels.
					int size = 12;
					if(item_obj.has("size")){
						size = item_obj.getInt("size");
					}
					((TextView)item_view).setTextSize(size);

					// An optional "color" array is read as red, green and blue in that order, each
					// 0 to 255; without it the text is black.
					int color = Color.BLACK;
					if(item_obj.has("color")){
						JSONArray color_item_arr = item_obj.getJSONArray("color");
						color = Color.rgb(color_item_arr.getInt(0), color_item_arr.getInt(1),color_item_arr.getInt(2));
					}
					
					((TextView)item_view).setTextColor(color);
					// Unlike the Button case, "text" is required here and a missing key throws.
					String item_text = item_obj.getString("text");
					((TextView)item_view).setText(item_text);
					
					if(item_obj.has("gravity")){
						// Any gravity other than "left" or "right", in any letter case, centres
						// the text.
						String item_gravity = item_obj.getString("gravity");
						((TextView)item_view).setGravity(item_gravity.equalsIgnoreCase("left") ? Gravity.LEFT :( item_gravity.equalsIgnoreCase("right")? Gravity.RIGHT:Gravity.CENTER));
					}

				}
			
				if(is_relative){
					((RelativeLayout)view).addView(item_view);
				}else{
					((LinearLayout)view).addView(item_view);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Each getter wraps a fixed asset image in a new drawable per call; if the image cannot be
	 * read the bitmap passed in is null.
	 */
	public static Drawable getHuodongLayoutBG() {
		return new BitmapDrawable(
				getImageFromAssetsFile(_context,"image/activity_bg.jpg"));
	}
	
	public static Drawable getInputDialogBG() {

		// Builds its drawable from a class in the same package, passing the stored context, two
		// zero arguments and the background image path.
		return new BoyaaInputBitmap(_context, 0, 0,
				"image/activity_bg.jpg");
	}

	public static Drawable getSubHuodongLayoutBG() {
		return new BitmapDrawable(
				getImageFromAssetsFile(_context,"image/activity_popu.png"));
	}

	public static Drawable getCancelButton() {
		return new BitmapDrawable(
				getImageFromAssetsFile(_context,"image/01/loading_cancel.png"));
	}
	
	public static Drawable getRelatedCancelButton() {
		return new BitmapDrawable(
				getImageFromAssetsFile(_context,"image/related_cancel.png"));
	}

	public static Drawable getHuodongLayoutTop() {
		return new BitmapDrawable(
				getImageFromAssetsFile(_context,"image/activity_top.png"));
	}

	/**
	 * spec is "N|auto": N pixels of the 1280x720 design scaled to the screen, by width for axis 0
	 * and by height for axis 1.
	 */
	public int getRealSize(String spec, int axis) {
		// Only the number before the first "|" is used. Multiplying before dividing keeps
		// precision: with example values of screen width 1920 and standard width 1280, "64|auto"
		// on axis 0 gives 64 * 1920 / 1280 = 96, and integer division drops any fraction.
		int size = Integer.parseInt(spec.split("\\|")[0]);
		return axis == 0 ? size * StaticParameter.screen_width / StaticParameter.standard_width
				: size * StaticParameter.screen_height / StaticParameter.standard_height;
	}

	/**
	 * Margins use exactly the same screen scaling as sizes.
	 */
	public int getMarginSize(String spec, int axis) {
		return getRealSize(spec, axis);
	}

	/**
	 * Returns null when the asset cannot be opened or read, after printing the stack trace, so
	 * callers receive a null bitmap instead of an exception.
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
}
