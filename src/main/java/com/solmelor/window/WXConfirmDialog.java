/*
 * Holds a title and a message, and on show builds and shows a separate two-button alert from them
 * instead of showing this dialog itself. The positive button dismisses that alert and opens a
 * fixed web address through an ACTION_VIEW intent; the negative button only dismisses it.
 */
package com.solmelor.window;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class WXConfirmDialog extends AlertDialog{
	private Context _context = null;
	public String _title = null;
	public String _content = null;
	public WXConfirmDialog(Context context) {
		super(context);
		_context = context;
	}	
	public void set_title(String _title) {
		this._title = _title;
	}
	public void set_content(String _content) {
		this._content = _content;
	}
	/**
	 * set_title and set_content must be called before show, because their values are read only
	 * when the builder is created here.
	 */
	@Override
	public void show(){
		new AlertDialog.Builder(_context).setTitle(_title).setMessage(_content)
			.setPositiveButton("\u786e\u5b9a",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.dismiss();
					Uri uri = Uri.parse("http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&fr=&lang=zh_CN&check=false&t=w_down");
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					_context.startActivity(intent);
				}
				})
				.setNegativeButton("\u53d6\u6d88",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
						int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
}
