/*
 * Shows a confirmation with a title, a message and a single button, and keeps a static flag saying
 * whether such a dialog is up.
 */
package com.solmelor.window;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/*******************************************************************************
 * 确认对话框类型
 ******************************************************************************/
public class BoyaaConfirmDialog extends AlertDialog {
	private Context _context;
	public String _title;
	public String _content;
	public static boolean is_showing = false;

	public BoyaaConfirmDialog(Context context) {
		super(context);
		_context = context;
	}

	public void set_title(String title) {
		_title = title;
	}

	public void set_content(String content) {
		_content = content;
	}

	@Override
	public void show() {
		// This instance itself is never displayed. A new AlertDialog is built from the current
		// title and content and shown, so the setters must be called before show().
		new AlertDialog.Builder(_context).setTitle(_title).setMessage(_content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // is_showing is static and shared by all instances. It is cleared here,
                        // when the OK button is pressed, and when the dialog is cancelled.
                        BoyaaConfirmDialog.is_showing = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        BoyaaConfirmDialog.is_showing = false;
                    }
                }).show();
		// Set after showing, so the flag stays true until one of the listeners clears it.
		is_showing = true;
	}
}
