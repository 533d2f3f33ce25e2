/*
 * Binds the activity's required momento_image view and clears it again on unbind. The one-argument
 * constructor looks the view up in the window's decor view. unbind nulls the field and throws if
 * it is called a second time.
 */
package com.component.svara.activities.calima;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.svara.R;

public class MomentoHeatActivity_ViewBinding implements Unbinder {
    private MomentoHeatActivity target;

    public MomentoHeatActivity_ViewBinding(MomentoHeatActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MomentoHeatActivity_ViewBinding(MomentoHeatActivity target, View source) {
        this.target = target;

        target.mMomentoImage = Utils.findRequiredViewAsType(source, R.id.momento_image, "field 'mMomentoImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        MomentoHeatActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMomentoImage = null;
    }
}
