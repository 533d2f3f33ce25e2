/*
 * Binds the fourth-tip TextView of a ConnectionErrorView. The one-argument constructor searches
 * the target's own hierarchy, while the two-argument form searches a given source view.
 */
package com.component.svara.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.svara.R;

/**
 * Looks up the tip text a ConnectionErrorView fills in. unbind() clears it and may run only once.
 */
public class ConnectionErrorView_ViewBinding implements Unbinder {
  private ConnectionErrorView target;

  @UiThread
  public ConnectionErrorView_ViewBinding(ConnectionErrorView target) {
    this(target, target);
  }

  @UiThread
  public ConnectionErrorView_ViewBinding(ConnectionErrorView target, View source) {
    this.target = target;

    // This throws at construction if the id is missing or is not a TextView, and the error names
    // the field.
    target.fourthTipTextView = Utils.findRequiredViewAsType(source, R.id.intro_view_fourth_tip, "field 'fourthTipTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionErrorView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the field, so a second unbind() hits the check above and
    // throws.
    this.target = null;

    target.fourthTipTextView = null;
  }
}
