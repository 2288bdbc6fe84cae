/*
 * Confirmation dialog that asks whether to quit. It reuses the delete-confirmation layout, with
 * the title and text replaced by quit strings. OK calls the listener's onConfirm and cancel calls
 * onCancel, each only when a listener was given, and both then dismiss the dialog.
 */
package com.leaf.fasttransfer.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import supershare.file.transfer.R;

public class QuitDialog extends CenteredDialog {
	private Context context;

	public QuitDialog(Context context, ConnectDialogListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Assigned in the constructor, so it is set before onCreate calls createContentView.
	 */
	private ConnectDialogListener listener;

	@Override
	protected View createContentView() {
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_delete_file_layout,
				null);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView title = (TextView) contentView.findViewById(R.id.title);
		TextView okBtn = (TextView) contentView.findViewById(R.id.dialog_ok);
		TextView cancelBtn = (TextView) contentView.findViewById(R.id.dialog_cancel);
		TextView content = (TextView) contentView.findViewById(R.id.confirm_content);
		// The layout is shared with DeleteFilesDialog, so its title and message are overwritten
		// here.
		content.setText(context.getString(R.string.quit_web));
		title.setText(context.getString(R.string.quit));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener)
					listener.onCancel();
				dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, while the dialog is still showing.
				if (null != listener)
					listener.onConfirm();
				dismiss();
			}
		});
		return contentView;
	}
}
