/*
 * An ImageView subclass with no added behaviour; both constructors pass straight to ImageView, the
 * attribute one letting layout XML inflate it.
 */
package com.minobex.mydigitalpen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the drawing board's bitmap.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
