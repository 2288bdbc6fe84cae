/*
 * Shows details for one path, or a summary for several. A single path gets a detailed layout with
 * name, absolute path, size, modification time, thumbnail, and an MD5 computed on a TaskExecutor
 * thread and posted back to its view. Several paths, no paths or a null list get a second layout;
 * when the list is not null, it shows file and folder counts and a total size from
 * FileUtils.summarize. The OK button only dismisses.
 */
package com.leaf.fasttransfer.widget.dialog;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.fasttransfer.task.TaskExecutor;
import com.leaf.fasttransfer.util.FileUtils;
import com.leaf.fasttransfer.util.FormatUtils;

import java.io.File;
import java.util.ArrayList;

import supershare.file.transfer.R;

public class FileInfoDialog extends CenteredDialog {
	private Context context;
	private ArrayList<String> filePaths;

	public FileInfoDialog(Context context, ArrayList<String> filePaths) {
		super(context);
		this.context = context;
		this.filePaths = filePaths;
	}

	protected View createContentView() {
		ViewGroup contentView = null;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Exactly one path selects the detail layout; zero paths, several paths or a null list
		// select the multi-file layout.
		if (filePaths != null && filePaths.size() == 1) {
			contentView = (ViewGroup) layoutInflater.inflate(R.layout.dialog_file_info_layout, null);
		} else {
			contentView = (ViewGroup) layoutInflater.inflate(R.layout.dialog_muti_files_info_layout, null);
		}

		contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// These four views are looked up in whichever layout was inflated, so both layouts must
		// contain these ids.
		TextView okBtn = (TextView) contentView.findViewById(R.id.dialog_ok);
		TextView fileName = (TextView) contentView.findViewById(R.id.dialog_name);
		ImageView thumbnail = (ImageView) contentView.findViewById(R.id.dialog_image);
		TextView fileSize = (TextView) contentView.findViewById(R.id.dialog_size);
		if (filePaths != null) {
			if (filePaths.size() == 1) {
				// These fields are looked up only here, because only the single-file layout is
				// used in this branch.
				TextView pathFolder = (TextView) contentView.findViewById(R.id.dialog_path);
				TextView modifyTime = (TextView) contentView.findViewById(R.id.dialog_modi_time);
				final TextView md5 = (TextView) contentView.findViewById(R.id.dialog_md5);
				TextView permission = (TextView) contentView.findViewById(R.id.dialog_permission);
				final File file = new File(filePaths.get(0));
				fileName.setText(file.getName());
				pathFolder.setText(file.getAbsolutePath());
				fileSize.setText(Formatter.formatFileSize(context, file.length()));
				modifyTime.setText(FormatUtils.formatTime(file.lastModified()));
				// Hashing reads the whole file, so it runs off the main thread and shows when done.
				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						final String sum = FileUtils.getFileMd5(file.getAbsolutePath());
						// post runs setText on the UI thread, because the hash was computed on a
						// worker thread.
						md5.post(new Runnable() {
							@Override
							public void run() {
								md5.setText(sum);
							}
						});
					}
				});
				FileUtils.setFileThumbnail(thumbnail, file, true);
			} else {
				TextView number = (TextView) contentView.findViewById(R.id.dialog_number);
				// [0] = file count, [1] = folder count, [2] = total size in bytes
				String[] nums = FileUtils.summarize(filePaths);
				// When both counts are positive, it shows files and folders together. Otherwise
				// only a count above one is shown: counts of 3 and 0 show just the file count,
				// while 1 and 0 leave the count text unset.
				if (Integer.parseInt(nums[0]) > 0 && Integer.parseInt(nums[1]) > 0) {
					StringBuilder sb = new StringBuilder();
					sb.append(context.getString(R.string.files_colon, nums[0]));
					sb.append(",");
					sb.append(context.getString(R.string.folders_colon, nums[1]));
					number.setText(sb.toString());
				} else if (Integer.parseInt(nums[0]) > 1) {
					number.setText(context.getString(R.string.files_colon, nums[0]));
				} else if (Integer.parseInt(nums[1]) > 1) {
					number.setText(context.getString(R.string.folders_colon, nums[1]));
				}

				// The total size arrives as text and is parsed to a long before formatting.
				fileSize.setText(Formatter.formatFileSize(context, Long.valueOf(nums[2])));
			}

		}
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return contentView;
	}

}
