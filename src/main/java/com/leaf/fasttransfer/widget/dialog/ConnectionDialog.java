/*
 * Shows a title, an HTML-formatted message and a single OK button. Pressing OK runs the callback,
 * if there is one, and then dismisses. It builds on ContextDialog, whose context field is used to
 * inflate the layout.
 */
package com.leaf.fasttransfer.widget.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import supershare.file.transfer.R;

public class ConnectionDialog extends ContextDialog{

	private String title;
	private String message;
	private Runnable callback;

	public ConnectionDialog(Context context, String title, String message, Runnable cb) {
		super(context);
		this.title = title;
		this.message = message;
		this.callback = cb;
	}

	@Override
	protected View createContentView() {
		View layout = View.inflate(context,R.layout.dialog_connection_layout, null);
		TextView titleV = (TextView) layout.findViewById(R.id.title);
		TextView msgV = (TextView) layout.findViewById(R.id.message);
		titleV.setText(title);
		// The message is parsed as HTML, so any markup in it is rendered.
		msgV.setText(Html.fromHtml(message));
		Button ok = (Button) layout.findViewById(R.id.ok_bnt);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, while the dialog is still showing.
				if(callback != null){
					callback.run();
				}
				dismiss();
			}
		});
		
		return layout;
	}

}
