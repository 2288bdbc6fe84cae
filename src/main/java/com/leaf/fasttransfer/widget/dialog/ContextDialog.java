/*
 * Base dialog that keeps the constructor's Context in a protected field so subclasses can inflate
 * layouts with it. onCreate wraps the subclass's view in a full-width RelativeLayout with centered
 * gravity. The layout is placed in a title-less window with a transparent background.
 */
package com.leaf.fasttransfer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import supershare.file.transfer.R;

public abstract class ContextDialog extends Dialog {
	/**
	 * The same object passed to the constructor. It is set before createContentView can run,
	 * because that call happens in onCreate.
	 */
	protected Context context;
	private static int theme = R.style.DialogNoTitle;
	
	public ContextDialog(Context context) {
		this(context, theme);
	}

	public ContextDialog (Context context, int theme) {
		super (context, theme);
		this.context = context;
	}
	
	/**
	 * Invoked from each onCreate; the view is added full width with a wrap-content height.
	 */
	protected abstract View createContentView();
	
	/** Create the dialog and its views. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		RelativeLayout layout = new RelativeLayout(getContext());
		layout.addView(
				createContentView(),
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER);
		// The window background is transparent, so only the content view is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(layout, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

}
