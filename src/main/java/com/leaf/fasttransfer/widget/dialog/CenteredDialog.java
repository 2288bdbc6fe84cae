/*
 * Base for dialogs whose subclasses only build a content view. On creation it wraps that view in a
 * full-width RelativeLayout that centers its child. The layout is shown in a title-less window
 * with a transparent background. Subclasses supply the body through createContentView, which
 * onCreate calls each time the dialog is created.
 */
package com.leaf.fasttransfer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import supershare.file.transfer.R;

public abstract class CenteredDialog extends Dialog {
	/**
	 * Default style for the one-argument constructor; because it is static, every instance built
	 * that way shares it.
	 */
	private static int theme = R.style.DialogNoTitle;
	
	public CenteredDialog(Context context) {
		this(context, theme);
	}

	public CenteredDialog (Context context, int theme) {
		super (context, theme);
	}
	
	/**
	 * Called from onCreate to build the dialog body; the returned view is added full width and as
	 * tall as its content.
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
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER);
		// A transparent window background leaves only the content view visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
