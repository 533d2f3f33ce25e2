/*
 * Links ProductSelectItemView's icon, name and selector fields to views with matching ids in a
 * source view, and sets them back to null on unbind.
 */
package com.selvitia.wrapper.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvitia.wrapper.R;

public class ProductSelectItemView_ViewBinding implements Unbinder {
  private ProductSelectItemView target;

  @UiThread
  public ProductSelectItemView_ViewBinding(ProductSelectItemView target) {
    // Searches the item view itself for the ids.
    this(target, target);
  }

  @UiThread
  public ProductSelectItemView_ViewBinding(ProductSelectItemView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the type does not match.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.product_select_item_icon, "field 'mIcon'", ImageView.class);
    target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.product_select_item_name, "field 'mNameTextView'", TextView.class);
    target.mSelector = Utils.findRequiredView(source, R.id.product_select_item_selector, "field 'mSelector'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductSelectItemView target = this.target;
    // Binding can be cleared only once; a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mNameTextView = null;
    target.mSelector = null;
  }
}
