/*
 * Shows a cancellable progress dialog with a title, the current item name, a percentage label and
 * a progress bar. createContentView inflates the layout and keeps the label and bar views in
 * fields, and updateProgress then writes into them. The cancel button runs the optional callback
 * first, then dismisses.
 */
package com.leaf.fasttransfer.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import supershare.file.transfer.R;

public class ZipProgressDialog extends ContextDialog {
    private String title;
    private Runnable cancelAction;
    private TextView percentText;
    private TextView nameText;
    private ProgressBar progressBar;

    /**
     * cancelAction may be null; the click handler checks for it.
     */
    public ZipProgressDialog(Context context, String title, Runnable cancelAction) {
        super(context);
        this.title = title;
        this.cancelAction = cancelAction;
    }

    @Override
    protected View createContentView() {
        View view=View.inflate(context, R.layout.dialog_zip_layout,null);

        TextView titleText=view.findViewById(R.id.title);
        percentText=view.findViewById(R.id.progress);
        nameText=view.findViewById(R.id.name);
        progressBar=view.findViewById(R.id.zip_progress);
        titleText.setText(title);

        Button cancelBut= view.findViewById(R.id.cancel_bnt);
        cancelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelAction!=null){cancelAction.run();}
                dismiss();
            }
        });
        return view;
    }

    public void updateProgress(int percents,String name){
        // Before createContentView has run these fields are null, so updates are silently dropped.
        if (percentText!=null){
            percentText.setText(percents+"%");
        }
        if (nameText!=null){
            nameText.setText(name);
        }
        if (progressBar!=null){
            // At zero or below the bar switches to indeterminate, e.g. 0 animates while 35 shows
            // 35.
            if (percents>0){
                progressBar.setIndeterminate(false);
            }else {
                progressBar.setIndeterminate(true);
            }

            progressBar.setProgress(percents);
        }
    }
}
