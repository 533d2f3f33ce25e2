/*
 * Looks up the serial field, camera button, connect label and connect frame of an
 * EnterSerialNumberKeyboardView from a source view into its fields, and unbind sets them back to
 * null, succeeding only once. No listeners are attached here, because the view wires its own
 * clicks.
 */
package com.component.svara.views;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.svara.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class EnterSerialNumberKeyboardView_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private EnterSerialNumberKeyboardView target;

  @UiThread
  public EnterSerialNumberKeyboardView_ViewBinding(EnterSerialNumberKeyboardView target) {
    this(target, target);
  }

  @UiThread
  public EnterSerialNumberKeyboardView_ViewBinding(EnterSerialNumberKeyboardView target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has another type, and the quoted string
    // names the field in the error.
    target.mSerialInput = Utils.findRequiredViewAsType(source, R.id.keyboard_view_serial_text, "field 'mSerialInput'", EditText.class);
    target.fabCameraButton = Utils.findRequiredViewAsType(source, R.id.camera_scan_button, "field 'fabCameraButton'", FloatingActionButton.class);
    target.pulsatingTextView = Utils.findRequiredViewAsType(source, R.id.keyboard_connect_textView, "field 'pulsatingTextView'", TextView.class);
    target.connectFrame = Utils.findRequiredViewAsType(source, R.id.keyboard_connect_frame, "field 'connectFrame'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterSerialNumberKeyboardView target = this.target;
    // Throws on a second unbind instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSerialInput = null;
    target.fabCameraButton = null;
    target.pulsatingTextView = null;
    target.connectFrame = null;
  }
}
