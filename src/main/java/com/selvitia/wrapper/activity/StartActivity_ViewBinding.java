/*
 * Connects StartActivity's title and description fields to their views and lets them go again. The
 * second constructor does the lookups, and unbind may run only once.
 */
package com.selvitia.wrapper.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvitia.wrapper.R;

/**
 * Binds textViewTitle and textViewDescription. findRequiredViewAsType throws if a view is missing
 * or is not a TextView.
 */
public class StartActivity_ViewBinding implements Unbinder {
  private StartActivity target;

  /**
   * The decor view holds the whole window, so the activity's layout must be set before this runs.
   */
  public StartActivity_ViewBinding(StartActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StartActivity_ViewBinding(StartActivity target, View source) {
    this.target = target;

    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'mTitleTextView'", TextView.class);
    target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.textViewDescription, "field 'mDescriptionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    StartActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because target is cleared before the fields, any later unbind throws instead of clearing
    // them twice.
    this.target = null;

    target.mTitleTextView = null;
    target.mDescriptionTextView = null;
  }
}
