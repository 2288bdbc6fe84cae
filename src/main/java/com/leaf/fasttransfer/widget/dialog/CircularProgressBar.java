/*
 * Indeterminate progress bar whose spinner is a CircularProgressDrawable configured from XML
 * attributes. Each attribute falls back to a default from app resources. In the layout editor it
 * reads no attributes and uses a drawable built only from the builder's defaults. A color array,
 * when one is given and non-empty, takes precedence over the single color attribute.
 */
package com.leaf.fasttransfer.widget.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import supershare.file.transfer.R;

public class CircularProgressBar extends ProgressBar {
	public CircularProgressBar(Context context){
		this(context, null);
	}

	public CircularProgressBar(Context context,AttributeSet attrs){
		this(context, attrs, 0);
	}

	public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Edit mode (layout previews) takes the builder's defaults directly and skips attribute
		// lookup.
		if (isInEditMode()) {
			setIndeterminateDrawable(new CircularProgressDrawable.Builder(context).build()); 
	    } else {
	    	Resources resources = context.getResources();
		    // defStyle is passed as the default style attribute, so a theme can supply values that
		    // the XML omits.
		    TypedArray arr = context.obtainStyledAttributes(attrs,R.styleable.CircularProgressBar, defStyle, 0);
			
		    int color = arr.getColor(R.styleable.CircularProgressBar_cpb_color, resources.getColor(R.color.cpb_default_color));
	        float strokeWidth = arr.getDimension(R.styleable.CircularProgressBar_cpb_stroke_width, resources.getDimension(R.dimen.cpb_default_stroke_width));
	        // The default speeds are stored as string resources and parsed to float here; the same
	        // applies to the rotation speed below.
	        float sweepSpeed = arr.getFloat(R.styleable.CircularProgressBar_cpb_sweep_speed, Float.parseFloat(resources.getString(R.string.cpb_default_sweep_speed)));
	        float rotationSpeed = arr.getFloat(R.styleable.CircularProgressBar_cpb_rotation_speed, Float.parseFloat(resources.getString(R.string.cpb_default_rotation_speed)));
	        // A result of 0 means no color array was set, which the check below relies on.
	        int colorsId = arr.getResourceId(R.styleable.CircularProgressBar_cpb_colors, 0);
	        int minSweepAngle = arr.getInteger(R.styleable.CircularProgressBar_cpb_min_sweep_angle, resources.getInteger(R.integer.cpb_default_min_sweep_angle));
	        int maxSweepAngle = arr.getInteger(R.styleable.CircularProgressBar_cpb_max_sweep_angle, resources.getInteger(R.integer.cpb_default_max_sweep_angle));
	    
	        // The TypedArray is recycled only after every value has been read; arr must not be
	        // used past this point.
	        arr.recycle();

	        int[] colors = null;
	        if (colorsId != 0) {
	        	colors = resources.getIntArray(colorsId);
	        }

	        CircularProgressDrawable.Builder builder = new CircularProgressDrawable.Builder(context)
	                .setSweepSpeed(sweepSpeed)
	                .setRotationSpeed(rotationSpeed)
	                .setStrokeWidth(strokeWidth)
	                .setMinSweepAngle(minSweepAngle)
	                .setMaxSweepAngle(maxSweepAngle);

	        // A non-empty array makes the arc cycle through several colors; otherwise the single
	        // color is used, whether it came from the attribute or the default.
	        if (colors != null && colors.length > 0) {
	            builder.setColors(colors);
	        } else {
	            builder.setColor(color);
	        }

	        setIndeterminateDrawable(builder.build());
	    }
		
	}
}
