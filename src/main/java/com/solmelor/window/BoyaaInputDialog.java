/*
 * Builds a text-entry panel as a plain View rather than a dialog: an edit field prefilled from a
 * JSON object, above a row holding an OK button and a cancel button. The Builder collects the
 * context, JSON, button labels and callback, and create() assembles the layout. Button presses go
 * to the InputDialog callback, with the entered text on OK. The caller places the returned View.
 */
package com.solmelor.window;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solmelor.base.JSONParseLayout;
import com.solmelor.client.Client;
import com.solmelor.data.StaticParameter;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * 输入框类型
 * ================================================
 ******************************************************************************/
public class BoyaaInputDialog extends AlertDialog {
	InputDialog callback;
	/**
	 * Receives the entered text on OK and a plain notification on cancel.
	 */
	public interface InputDialog{
		void CallBack(String content);
		void CancelBack();
	}
	public BoyaaInputDialog(Context context) {
		super(context);
	}
	public static class Builder {
		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
        InputDialog _callback;       
        private JSONObject _obj;
        /**
         * obj should hold a "return_content" string, which becomes the initial text.
         */
        public Builder(Context context,JSONObject obj) {
            this.context = context;
            _obj = obj;
        }
		/**
		 * Must be called before either button is pressed, because both click handlers call the
		 * callback without a null check.
		 */
		public Builder setCallback(InputDialog callback){
        	_callback = callback;
        	return this;
        }
        public Builder setPositiveButton(String setPositiveButton) {
            this.positiveButtonText = setPositiveButton;
            return this;
        }

        public Builder setNegativeButton(String setNegativeButton) {
            this.negativeButtonText = setNegativeButton;
            return this;
        }

        public View create() {
    		LinearLayout.LayoutParams view_params=new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				LinearLayout.LayoutParams.MATCH_PARENT);
    		final LinearLayout view=new LinearLayout(context);
    		view.setLayoutParams(view_params);
    		view.setOrientation(LinearLayout.VERTICAL);
    		Drawable drawable = null;
    		// A background cached under "inputdialog" is reused. Otherwise the layout parser makes
    		// one, which is not stored in the cache here.
    		if(StaticParameter.bitmap_hash.containsKey("inputdialog")){
    			drawable=StaticParameter.bitmap_hash.get("inputdialog");    			
    		}else{
    			JSONParseLayout jsonparselayout = new JSONParseLayout(context);
    			drawable=jsonparselayout.getInputDialogBG();    		
    		}
    		view.setBackgroundDrawable(drawable);

    		final EditText et = new EditText(context);
    		LinearLayout.LayoutParams et_params=new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				LinearLayout.LayoutParams.WRAP_CONTENT);

    		et.setLayoutParams(et_params);
    		// A missing key is printed and leaves the field empty.
    		try {
				et.setText(_obj.getString("return_content"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
    		// Client.inputtype "number", in any letter case, switches to the phone keypad; any
    		// other value keeps the default text input.
    		if(Client.inputtype.equalsIgnoreCase("number")){
    			et.setInputType(InputType.TYPE_CLASS_PHONE);
    		}
    		
    		view.addView(et);
    		LinearLayout.LayoutParams subview_params=new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				LinearLayout.LayoutParams.WRAP_CONTENT);
    		LinearLayout subview=new LinearLayout(context);
    		subview.setLayoutParams(subview_params);
    		subview.setOrientation(LinearLayout.HORIZONTAL);
    		subview.setWeightSum(2f);
    		// Both buttons share these params. Each starts at a fifth of the screen width and,
    		// with weight 1 out of a sum of 2, gets half of any leftover row width. On a
    		// 1080-pixel screen, each starts at 216 pixels.
    		LinearLayout.LayoutParams button_view_params=new LinearLayout.LayoutParams(
    				StaticParameter.screen_width/5,
    				LinearLayout.LayoutParams.WRAP_CONTENT,
    				1f);

    		Button ok_button = new Button(context);
    		ok_button.setLayoutParams(button_view_params);
    		ok_button.setText(positiveButtonText);
    		ok_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					_callback.CallBack(et.getText().toString());
				}
    			
    		});
    		Button cancel_button = new Button(context);
    		cancel_button.setLayoutParams(button_view_params);
    		cancel_button.setText(negativeButtonText);
    		cancel_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					_callback.CancelBack();
				}
    			
    		});
    		subview.addView(ok_button);
    		subview.addView(cancel_button);
    		view.addView(subview);
    		

            return view;
        }
	}
}
