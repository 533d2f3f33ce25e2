/*
 * Drives the scanning screen of the setup flow. init picks one of four layouts from the stored
 * device type and tints its background image, and attaching to a window fades the content in and
 * then starts the repeating scan animation. When a device is found,
 * foundDeviceStopScanningAnimation fades the scan out, stops it and fades the product in. The
 * information text can then rise in and later sink out. Each step reports completion through an
 * OnAnimationDoneListener, so callers chain the steps one after another.
 */
package com.component.svara.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.component.svara.R;
import com.component.svara.animations.ScanningForDeviceAnimation;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.utils.listeners.OnAnimationDoneListener;
import com.selvitia.utils.listeners.OnAnimationDoneListenerAdapter;
import com.selvitia.utils.utils.ScreenUtils;
import com.selvitia.utils.views.BaseView;

/**
 * DeviceScanView that will manage the view for the first screen shown to the user in the setup
 * process, which does the scanning for the device.
 */

public class DeviceScanView extends BaseView {

    @BindView(R.id.scanning_for_device_animation)
    protected ScanningForDeviceAnimation scanningForDeviceAnimation;

    @BindView(R.id.device_scan_product)
    protected RelativeLayout mDeviceProduct;

    @BindView(R.id.device_scan_information)
    protected TextView mInformationView;

    /**
     * The fade lasts this long, and the rise waits slideUpDelay and then runs for the same time.
     */
    private final int fadeInAndSlideUpDuration = 1000;
    private final int slideUpDelay = 1000;

    public DeviceScanView(Context context) {
        super(context);
    }

    public DeviceScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {

        mContext = context;

        boolean isDeviceTypeCalima = SharedPreferencesManager.getInstance().isDeviceTypeCalima();
        boolean isDeviceTypeZirconia = SharedPreferencesManager.getInstance().isDeviceTypeZirconia();
        boolean isDeviceTypeSky = SharedPreferencesManager.getInstance().isDeviceTypeSky();

        // The flags are checked in the order Calima, Sky, Zirconia, so Calima wins if more than
        // one is set. With none set, the device_scan_mom_view layout is used.
        if(isDeviceTypeCalima) {
            mRootView = inflate(context, R.layout.device_scan_view, null);
        } else if(isDeviceTypeSky){
            mRootView = inflate(context, R.layout.device_scan_view_sky, null);
        } else if(isDeviceTypeZirconia) {
            mRootView = inflate(context, R.layout.device_scan_view_zirconia, null);
        } else {
            mRootView = inflate(context, R.layout.device_scan_mom_view, null);
        }

        // Whichever layout was inflated must contain this image id, because it is used without a
        // null check. SRC_ATOP paints colorPrimary only over the image's non-transparent pixels.
        ImageView backgroundImageView = mRootView.findViewById(R.id.fan_speed_animation_image_background);
        backgroundImageView.setColorFilter(
                getResources().getColor(com.component.zirconia.R.color.colorPrimary),
                PorterDuff.Mode.SRC_ATOP);

        // For Zirconia the image is also swapped, to the FCU or MZCU drawable depending on the
        // stored subtype.
        if(isDeviceTypeZirconia) {
            backgroundImageView.setImageResource(SharedPreferencesManager.getInstance().isDeviceTypeZirconiaFCU() ?
                    R.drawable.ic_zirconia_device_fan : R.drawable.ic_zirconia_device_mzcu);
        }

        setRootView(mRootView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This runs on every attach, so re-adding the view replays the one-second fade and
        // restarts scanning.
        animateFadeIn(() -> scanningForDeviceAnimation.start());
    }

    public void startScanning() {
        scanningForDeviceAnimation.start();
    }

    public void stopScanning() {
        scanningForDeviceAnimation.stop();
    }

    /**
     * Fade out the scan repeating animation, which will bring back the product back into view.
     */
    public void foundDeviceStopScanningAnimation(OnAnimationDoneListener listener) {

        // The sequence is a 500 ms scan fade-out, a 100 ms pause, the stop, then a 1000 ms product
        // fade-in, so the listener fires about 1.6 s after the call.
        scanAnimationFadeOut(() -> {
            scanningForDeviceAnimation.stop();
            productFadeIn(listener);
        });
    }

    /**
     * Shows a fixed "Found your device" text that fades in, then rises 40dp into place.
     */
    public void informationFadeInAndSlideUp(OnAnimationDoneListener listener) {

        mInformationView.setVisibility(VISIBLE);
        mInformationView.setAlpha(1);
        mInformationView.setText("Found your device");

        // delta is 40dp converted to pixels. The start and end offsets come from this view's own
        // translation, not from the text view's.
        float delta = ScreenUtils.convertDpToPixel(getResources(), 40);

        TranslateAnimation slideUp = new TranslateAnimation(getTranslationX(), getTranslationX(), getTranslationY() + delta, getTranslationY());
        slideUp.setDuration(fadeInAndSlideUpDuration);
        // The fade and the rise each take 1000 ms, but the rise starts only when the fade ends.
        // The text is fully shown before it moves, and the listener fires about 2000 ms after the
        // call.
        slideUp.setStartOffset(slideUpDelay);

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(fadeInAndSlideUpDuration);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(slideUp);
        animationSet.addAnimation(fadeIn);
        // Fill-after keeps the last frame. View animations do not change the view's real alpha or
        // position, so without it the text would jump back when the set ends.
        animationSet.setFillAfter(true);

        mInformationView.startAnimation(animationSet);

        animationSet.setAnimationListener(new OnAnimationDoneListenerAdapter(listener));
    }

    public void informationFadeOutAndSlideDown(OnAnimationDoneListener listener) {
        float delta = ScreenUtils.convertDpToPixel(getResources(), 40);

        // This reverses the rise: over 500 ms the text fades out while dropping 40dp.
        TranslateAnimation slideUp = new TranslateAnimation(getTranslationX(), getTranslationX(), getTranslationY(), getTranslationY() + delta);
        slideUp.setDuration(500);

        AlphaAnimation fadeIn = new AlphaAnimation(1, 0);
        fadeIn.setDuration(500);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(slideUp);
        animationSet.addAnimation(fadeIn);
        animationSet.setFillAfter(true);

        mInformationView.startAnimation(animationSet);

        // The adapter gets both a step that sets the text GONE and the caller's listener, so the
        // faded text stops taking up layout space.
        animationSet.setAnimationListener(new OnAnimationDoneListenerAdapter(
                () -> mInformationView.setVisibility(GONE),
                listener));
    }

    /**
     * Make the product image view fade in.
     */
    private void productFadeIn(OnAnimationDoneListener listener) {

        mDeviceProduct.setVisibility(VISIBLE);

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeIn);
        animationSet.setFillAfter(true);

        mDeviceProduct.startAnimation(animationSet);

        animationSet.setAnimationListener(new OnAnimationDoneListenerAdapter(listener));
    }

    /**
     * Make the whole scan view fade in.
     */
    private void animateFadeIn(OnAnimationDoneListener listener) {

        RelativeLayout contentFrame = mRootView.findViewById(R.id.device_scan_content_frame);

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeIn);
        animationSet.setFillAfter(true);

        contentFrame.startAnimation(animationSet);

        animationSet.setAnimationListener(new OnAnimationDoneListenerAdapter(listener));
    }

    private void scanAnimationFadeOut(OnAnimationDoneListener listener) {
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);

        // The Handler is tied to the looper of the thread that calls this method, and the delayed
        // listener runs there.
        Handler handler = new Handler();

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeOut);
        animationSet.setFillEnabled(true);
        // Both fill flags keep the scan animation transparent after its fade, while the product
        // fades in over it.
        animationSet.setFillAfter(true);

        scanningForDeviceAnimation.startAnimation(animationSet);

        animationSet.setAnimationListener(new OnAnimationDoneListenerAdapter(
                () -> handler.postDelayed(listener::onAnimationDone, 100)));
    }

}
