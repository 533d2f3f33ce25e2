package com.selvitia.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

/**
 * A custom view built from a layout: subclasses inflate their root in init and hand it to
 * setRootView, which adds it and binds their fields.
 */
public abstract class BaseView extends FrameLayout {

    protected Context mContext;
    protected View mRootView;

    public BaseView(Context context) {
        super(context);
        init(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public abstract void init(Context context);

    public void setRootView(View rootView) {
        mRootView = rootView;
        addView(rootView);
        ButterKnife.bind(this, rootView);
    }
}
