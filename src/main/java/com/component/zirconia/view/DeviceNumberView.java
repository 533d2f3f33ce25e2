/*
 * Small badge showing an image and a number. Only a Context constructor exists, so it is built
 * from code; the constructor inflates the layout into the view itself and binds both children
 * before any setter runs.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;

import java.util.Locale;

public class DeviceNumberView extends RelativeLayout {
    @BindView(R.id.image)
    protected ImageView mImageView;
    @BindView(R.id.text)
    protected TextView mTextView;

    public DeviceNumberView(Context context) {
        super(context);
        View view = inflate(context, R.layout.device_number, this);
        ButterKnife.bind(this, view);
    }

    public void updateUploadingState(boolean isUploading) {
        // The flag drives both the image's enabled state and the text colour: uploading gives an
        // enabled image and black text, otherwise a disabled image and white text.
        mImageView.setEnabled(isUploading);
        mTextView.setTextColor(isUploading ? Color.BLACK : Color.WHITE);
    }

    public void setDeviceNumber(int deviceNumber) {
        // Formats with the default locale, so the digits follow that locale's conventions.
        mTextView.setText(String.format(Locale.getDefault(), "%d", deviceNumber));
    }
}
