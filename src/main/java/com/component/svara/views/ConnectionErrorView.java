/*
 * Inflates the connection error layout and fills in its fourth tip, with the brand name
 * substituted into the tip text.
 */
package com.component.svara.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.component.svara.R;
import com.selvitia.utils.views.BaseView;

/**
 * ConnectionErrorView that shows tips in case of a connection error.
 */

public class ConnectionErrorView extends BaseView {

    @BindView(R.id.intro_view_fourth_tip)
    TextView fourthTipTextView;

    public ConnectionErrorView(Context context) {
        super(context);
    }

    public ConnectionErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectionErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {

        mContext = context;

        mRootView = inflate(context, R.layout.connection_error_view, null);
        setRootView(mRootView);

        // The brand name string is the format argument of connection_error_fourth_tip. This runs
        // only after setRootView, like every use of a bound field in these views.
        fourthTipTextView.setText(context.getString(
                R.string.connection_error_fourth_tip,
                context.getString(R.string.brand_company_name)));
    }
}
