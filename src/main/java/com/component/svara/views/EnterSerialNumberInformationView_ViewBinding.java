/*
 * Wires a TextView from the layout into the informationText field of an
 * EnterSerialNumberInformationView when it is constructed, and nulls that field again in unbind.
 * The held target is the only state, and a null target means the bindings were already cleared.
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
 * Looks up the instruction text an EnterSerialNumberInformationView animates. unbind() clears it
 * and may run only once.
 */
public class EnterSerialNumberInformationView_ViewBinding implements Unbinder {
  private EnterSerialNumberInformationView target;

  @UiThread
  public EnterSerialNumberInformationView_ViewBinding(EnterSerialNumberInformationView target) {
    // With no separate source, the lookup runs over the target's own view tree.
    this(target, target);
  }

  @UiThread
  public EnterSerialNumberInformationView_ViewBinding(EnterSerialNumberInformationView target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails rather than returning null when the id is absent or the view is
    // not a TextView, and the description names the field in that error.
    target.informationText = Utils.findRequiredViewAsType(source, R.id.keyboard_text_explanation, "field 'informationText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterSerialNumberInformationView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.informationText = null;
  }
}
