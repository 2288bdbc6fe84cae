package com.leaf.fasttransfer.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round ImageView, used for album art.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
