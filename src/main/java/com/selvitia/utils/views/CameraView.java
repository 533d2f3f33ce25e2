package com.selvitia.utils.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Base of the views that show the camera: a BaseView whose subclasses inflate a layout holding a
 * CameraSourcePreview.
 */
public abstract class CameraView extends BaseView {

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
