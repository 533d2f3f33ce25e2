/*
 * Connects SelectMomentoActivity's product list view. The one-argument constructor searches the
 * window's decor view, the other any given root, and both throw if the view is missing. unbind
 * nulls the field and throws if called a second time.
 */
package com.selvitia.wrapper.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvitia.wrapper.R;
import com.selvitia.wrapper.view.ProductSelectView;

public class SelectMomentoActivity_ViewBinding implements Unbinder {
  private SelectMomentoActivity target;

  public SelectMomentoActivity_ViewBinding(SelectMomentoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectMomentoActivity_ViewBinding(SelectMomentoActivity target, View source) {
    this.target = target;

    target.mProductSelectView = Utils.findRequiredViewAsType(source, R.id.product_select_view, "field 'mProductSelectView'", ProductSelectView.class);
  }

  @Override
  public void unbind() {
    SelectMomentoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProductSelectView = null;
  }
}
