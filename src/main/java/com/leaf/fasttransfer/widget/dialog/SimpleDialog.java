/*
 * Shows a title and a plain-text message with OK and cancel buttons. OK runs the optional callback
 * and then dismisses, while cancel only dismisses. The inflating context comes from ContextDialog.
 */
package com.leaf.fasttransfer.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import supershare.file.transfer.R;

public class SimpleDialog extends ContextDialog{

	private String title;
	private String message;
	private Runnable callback;

	public SimpleDialog(Context context, String title, String message, Runnable cb) {
		super(context);
		this.title = title;
		this.message = message;
		this.callback = cb;
	}

	@Override
	protected View createContentView() {
		View layout = View.inflate(context,R.layout.dialog_simple_layout, null);
		TextView titleV = (TextView) layout.findViewById(R.id.title);
		TextView msgV = (TextView) layout.findViewById(R.id.message);
		titleV.setText(title);
		// Set as plain text, with no HTML parsing.
		msgV.setText(message);
		
		Button ok = (Button) layout.findViewById(R.id.ok_bnt);
		Button cancel = (Button) layout.findViewById(R.id.cancel_bnt);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.run();
				}
				dismiss();
			}
		});
		
		// Cancel skips the callback entirely.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return layout;
	}

}
