/*
 * Asks the user to confirm deleting a list of files. On OK it deletes them in the background while
 * a LoadingDialog is shown. The prompt uses a singular or plural string with the count. Cancel
 * reports onCancel to the listener, and a finished deletion reports onDeleted. For each item, the
 * main path is deleted first, and only when that succeeds are its extra file and its database
 * record removed.
 */
package com.leaf.fasttransfer.widget.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.fasttransfer.db.FileDao;
import com.leaf.fasttransfer.service.FileItem;
import com.leaf.fasttransfer.util.FileUtils;

import java.io.File;
import java.util.List;

import supershare.file.transfer.R;

public class DeleteFilesDialog extends CenteredDialog {
	private Context context;
	private List<FileItem> files;
	private DeleteListener listener;
	private boolean deleteEnabled = true;

	public DeleteFilesDialog(Context context, List<FileItem> files, DeleteListener listener) {
		super(context);
		this.context = context;
		this.files = files;
		this.listener = listener;
	}
	
	public void setDeleteEnabled(boolean enabled){
		this.deleteEnabled  = enabled;
	}

	protected View createContentView() {
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_delete_file_layout,
				null);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView okBtn = (TextView) contentView.findViewById(R.id.dialog_ok);
		TextView cancelBtn = (TextView) contentView.findViewById(R.id.dialog_cancel);
		TextView content = (TextView) contentView.findViewById(R.id.confirm_content);
		// With one item, or none, the singular string is used; either way the count is passed as
		// text.
		if (files != null) {
			if (files.size() <= 1) {
				content.setText(context.getString(R.string.delete_one_comfirm_colon, String.valueOf(files.size())));
			} else {
				content.setText(context.getString(R.string.delete_comfirm_colon, String.valueOf(files.size())));
			}
		}
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onCancel();
				}
				dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (files != null) {
					// The task starts before dismiss, so its loading dialog opens as this one
					// closes; no listener call is made here, only when the task finishes.
					new DeleteFilesTask(context, files).execute();
				}
				dismiss();
			}
		});
		return contentView;
	}

	/**
	 * A non-static inner class, so onPostExecute reaches the outer dialog's listener. It is a raw
	 * AsyncTask, so parameters and result are Objects, and the result is always null.
	 */
	public class DeleteFilesTask extends AsyncTask {
		private Context context;
		private List<FileItem> files;
		private LoadingDialog progressDialog;

		public DeleteFilesTask(Context context, List<FileItem> files) {
			super();
			this.context = context;
			this.files = files;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the background work starts, and dismissed in
			// onPostExecute.
			progressDialog = new LoadingDialog(context);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			if (files != null)
				for (int i = 0; i < files.size(); i++) {
					FileItem fileItem = files.get(i);
					// Cleanup happens only after the main path is deleted; if that delete fails,
					// the item's extra file and record stay in place.
					if (FileUtils.deleteRecursively(fileItem.path)) {
						if(!TextUtils.isEmpty(fileItem.extraPath)){
							File file = new File(fileItem.extraPath);
							// The extra path is deleted only if it names a regular file, not a
							// folder.
							if (file != null && file.isFile()) {
								FileUtils.deleteRecursively(fileItem.extraPath);
							}
						}
						
						// The record is matched by path and by the recordId converted to text.
						FileDao.deleteRecord(fileItem.path, String.valueOf(fileItem.recordId));
					}
				}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Runs on the UI thread after every item has been tried, whether or not each delete
			// succeeded.
			progressDialog.dismiss();
			if (listener != null) {
				listener.onDeleted();
			}
		}
	}

	/**
	 * onDeleted follows a finished deletion task, and onCancel follows the cancel button.
	 */
	public interface DeleteListener {
		public void onDeleted();
		public void onCancel();
	}
}
