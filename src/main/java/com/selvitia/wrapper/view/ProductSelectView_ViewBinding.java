/*
 * Binds ProductSelectView's RecyclerView field to the view with its id in a source view, and
 * clears it on unbind.
 */
package com.selvitia.wrapper.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvitia.wrapper.R;

public class ProductSelectView_ViewBinding implements Unbinder {
  private ProductSelectView target;

  @UiThread
  public ProductSelectView_ViewBinding(ProductSelectView target) {
    this(target, target);
  }

  @UiThread
  public ProductSelectView_ViewBinding(ProductSelectView target, View source) {
    this.target = target;

    // Throws if the source has no RecyclerView with this id.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.product_select_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductSelectView target = this.target;
    // Throws when unbind is called a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
