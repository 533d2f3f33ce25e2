/*
 * Binds the activity's view fields by id and clears them again later. The constructor finds each
 * view in the source view, the window's decor view by default, and assigns it to its field. It
 * fails if a view is missing or has the wrong type. unbind nulls every field and may run only
 * once.
 */
package com.component.zirconia.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.zirconia.R;
import com.component.zirconia.view.RadioPerformanceView;

public class RadioPerformanceActivity_ViewBinding implements Unbinder
{
    /**
     * Held until unbind; null marks the bindings as already cleared.
     */
    private RadioPerformanceActivity target;

    @UiThread
    public RadioPerformanceActivity_ViewBinding(RadioPerformanceActivity target)
    {
        // The decor view covers the whole window, so every id in the layout can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RadioPerformanceActivity_ViewBinding(RadioPerformanceActivity target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted field name appears in that error.
        target.mRadioPerformanceView = Utils.findRequiredViewAsType(source, R.id.radio_performance_view, "field 'mRadioPerformanceView'", RadioPerformanceView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRadioPerformanceLayout = Utils.findRequiredViewAsType(source, R.id.radio_performance_layout, "field 'mRadioPerformanceLayout'", RelativeLayout.class);
        target.mRepeaterSetupLayout = Utils.findRequiredViewAsType(source, R.id.repeater_setup_layout, "field 'mRepeaterSetupLayout'", RelativeLayout.class);
        target.mRepeaterSetupText = Utils.findRequiredViewAsType(source, R.id.repeater_setup_text, "field 'mRepeaterSetupText'", TextView.class);
        target.mRepeaterProgressBar = Utils.findRequiredViewAsType(source, R.id.repeater_progress_bar, "field 'mRepeaterProgressBar'", ProgressBar.class);
        target.mSearchText = Utils.findRequiredViewAsType(source, R.id.search_repeater_text, "field 'mSearchText'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind()
    {
        RadioPerformanceActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRadioPerformanceView = null;
        target.mSwipeRefreshLayout = null;
        target.mRadioPerformanceLayout = null;
        target.mRepeaterSetupLayout = null;
        target.mRepeaterSetupText = null;
        target.mRepeaterProgressBar = null;
        target.mSearchText = null;
    }
}
