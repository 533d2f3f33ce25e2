/*
 * ButterKnife binding that fills the four @BindView fields of a SkyFanSpeedView from a view tree,
 * and nulls them again on unbind. findRequiredViewAsType throws when an id is missing or has the
 * wrong view type.
 */
package com.component.svara.activities.calima;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.svara.R;
import com.component.svara.views.discreteseekbar.DiscreteSeekBar;

import pl.droidsonroids.gif.GifImageView;

public class SkyFanSpeedView_ViewBinding implements Unbinder {
  private SkyFanSpeedView target;

  public SkyFanSpeedView_ViewBinding(SkyFanSpeedView target) {
    // Uses the target view itself as the tree to search.
    this(target, target);
  }

  public SkyFanSpeedView_ViewBinding(SkyFanSpeedView target, View source) {
    this.target = target;

    target.mFanAnimation1ImageView = Utils.findRequiredViewAsType(source, R.id.fan_speed_animation_image_animation, "field 'mFanAnimation1ImageView'", GifImageView.class);
    target.mFanSpeedSeekBar = Utils.findRequiredViewAsType(source, R.id.fan_speed_seek_bar, "field 'mFanSpeedSeekBar'", DiscreteSeekBar.class);
    target.mLowestAmountTextView = Utils.findRequiredViewAsType(source, R.id.heat_distribution_above_seek_bar_lowest_amount_text, "field 'mLowestAmountTextView'", TextView.class);
    target.mHighestAmountTextView = Utils.findRequiredViewAsType(source, R.id.heat_distribution_above_seek_bar_highest_amount_text, "field 'mHighestAmountTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SkyFanSpeedView target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFanAnimation1ImageView = null;
    target.mFanSpeedSeekBar = null;
    target.mLowestAmountTextView = null;
    target.mHighestAmountTextView = null;
  }
}
