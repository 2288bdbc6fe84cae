/*
 * Shows a progress layout as a centered dialog, with no buttons or text of its own; the caller
 * dismisses it, as DeleteFilesTask does when its work ends.
 */
package com.leaf.fasttransfer.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import supershare.file.transfer.R;

public class LoadingDialog extends CenteredDialog {
	private Context context;
	public LoadingDialog(Context context) {
		super(context);
		this.context=context;
	}

	protected View createContentView() {
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.loading_progress_dialog, null);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return contentView;
	}

}
