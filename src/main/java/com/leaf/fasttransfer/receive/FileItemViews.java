/*
 * Builds one standalone row view for a received file. It inflates the row layout, shows the item's
 * name and the on-disk size of its path, and picks an icon. Video items (type 1) get their icon
 * through the shared image loader, and other files through the file-thumbnail helper. Tapping the
 * row opens the item.
 */
package com.leaf.fasttransfer.receive;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leaf.fasttransfer.image.ImageLoadCallback;
import com.leaf.fasttransfer.image.ImageLoader;
import com.leaf.fasttransfer.service.FileItem;
import com.leaf.fasttransfer.util.FileUtils;
import com.leaf.fasttransfer.util.FormatUtils;

import java.io.File;

import supershare.file.transfer.R;

public class FileItemViews {
    public static View createView(Context context, FileItem item) {
        View root = LayoutInflater.from(context).inflate(R.layout.home_rev_list_item, null, false);
        RelativeLayout itemLayout = (RelativeLayout)root.findViewById(R.id.item_layout);
        TextView name = (TextView) root.findViewById(R.id.name);
        TextView size = (TextView)root.findViewById(R.id.size);
        ImageView icon = (ImageView)root.findViewById(R.id.icon);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileUtils.openFileItem(item);
            }
        });
        if (item != null) {
            name.setText(item.name);
            if (!TextUtils.isEmpty(item.path)) {
                File file = new File(item.path);
                // The size is read from the file on disk when the row is built;
                // java.io.File.length gives 0 for a missing file, so a stale path shows a zero
                // size.
                size.setText(FormatUtils.formatFileSize(context, file.length()));
                if (item.type == 1) {
                    // The video placeholder icon is passed to the loader; both callbacks do
                    // nothing here, so the row itself reacts to neither a finished nor a failed
                    // load.
                    ImageLoader.getInstance().display(icon, item.path, R.mipmap.thumb_video_item_icon, new ImageLoadCallback() {
                        @Override
                        public void onLoadComplete(Bitmap icon) {
                        }

                        @Override
                        public void onLoadFailed(String path) {
                        }
                    });
                } else {
                    FileUtils.setFileThumbnail(icon, file, true);
                }
            } else {
                // With no path, no size is set and a generic text icon is shown.
                icon.setImageResource(R.mipmap.thumb_text_icon);
            }
        }
        return root;
    }
}
