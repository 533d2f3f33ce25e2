/*
 * Shows an instruction text and plays a one-off exit animation on it. The text slides down by 40
 * dp over one second, and a separate one-second fade from opaque to transparent starts after a
 * one-second offset. When the slide ends, the text's alpha is set to 0. After a further 100 ms it
 * is set back to 1 and the optional callback runs. The three animations are kept in fields so
 * resetAnimation can rewind whichever were last built.
 */
package com.component.svara.views;

import android.content.Context;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.component.svara.R;
import com.selvitia.utils.listeners.OnAnimationDoneListener;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.utils.ScreenUtils;
import com.selvitia.utils.views.BaseView;

public class EnterSerialNumberInformationView extends BaseView {

    private static final String TAG = LogUtils.makeLogTag(EnterSerialNumberInformationView.class);

    @BindView(R.id.keyboard_text_explanation)
    protected TextView informationText;
    /**
     * Length in ms of the downward slide.
     */
    private static final int TOP_MARGIN_DURATION = 1000;
    /**
     * Start offset in ms of the fade, so with a 1000 ms slide the fade begins as the slide
     * finishes.
     */
    private static final int FADE_TO_GREY_DELAY = 1000;
    /**
     * Slide distance in dp, converted to pixels when the animation is built.
     */
    private static final int FINAL_TOP_MARGIN = 40;

    private static final int ANIMATION_DURATION_MILLIS = 1000;

    /**
     * Null until animateTextDownAndFadeOut first runs, and replaced on each later run.
     */
    private TranslateAnimation mTranslateAnimation;
    private AlphaAnimation mAlphaAnimation;
    private AnimationSet mAnimationSet;

    public EnterSerialNumberInformationView(Context context) {
        super(context);
    }

    @Override
    public void init(@NonNull Context context) {
        mContext = context;
        mRootView = inflate(context, R.layout.serial_number_information_view, null);
        setRootView(mRootView);
    }

    /**
     * Lengthy animation that moves the instruction text down and fades it out
     *
     * @param animationDone callback when the animation is done
     */
    public void animateTextDownAndFadeOut(OnAnimationDoneListener animationDone) {

        // Calculate animation distance
        float finalTopMargin = ScreenUtils.convertDpToPixel(getResources(), FINAL_TOP_MARGIN);

        //handler to create discrete animation steps
        final Handler waitHandler = new Handler();

        // Create animation
        mTranslateAnimation = new TranslateAnimation(getTranslationX(), getTranslationX(), getTranslationY(), getTranslationY() + finalTopMargin);
        // The slide starts at this container's current translation and ends finalTopMargin pixels
        // lower, but it is played on informationText.
        mTranslateAnimation.setDuration(TOP_MARGIN_DURATION);
        mTranslateAnimation.setRepeatCount(Animation.ZORDER_NORMAL);
        mTranslateAnimation.setRepeatMode(Animation.ZORDER_NORMAL);
        mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Restores full opacity when the slide starts, in case an earlier run left the
                // text at alpha 0.
                informationText.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Hides the text as soon as the slide ends; the null checks cover the text having
                // been unbound while the animation ran.
                if (informationText != null) {
                    informationText.setAlpha(0.0f);
                }

                // Create a step where nothing happens
                waitHandler.postDelayed(() -> {
                    if (informationText != null) {
                        informationText.setAlpha(1.0f);
                    }
                    // Notify that the animation is done to the listener if needed
                    if (animationDone != null) {
                        animationDone.onAnimationDone();
                    }
                }, 100);
            }
        });

        // Fade out
        mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        mAlphaAnimation.setStartOffset(FADE_TO_GREY_DELAY);
        mAlphaAnimation.setDuration(ANIMATION_DURATION_MILLIS);
        mAlphaAnimation.setRepeatMode(Animation.ZORDER_NORMAL);
        mAlphaAnimation.setRepeatCount(Animation.ZORDER_NORMAL);

        // false gives each child its own interpolator; the set's 1000 ms duration is also given to
        // both children.
        mAnimationSet = new AnimationSet(false);
        mAnimationSet.setDuration(ANIMATION_DURATION_MILLIS);
        mAnimationSet.setRepeatMode(Animation.ZORDER_NORMAL);
        mAnimationSet.setRepeatCount(Animation.ZORDER_NORMAL);
        mAnimationSet.addAnimation(mTranslateAnimation);
        mAnimationSet.addAnimation(mAlphaAnimation);

        //These parameters will be applied to the view after the animation, keeping it in its current state
        mAnimationSet.setFillAfter(true);
        // With fill enabled and fill-after set, the final slid-down, faded transform stays on the
        // text once the set ends.
        mAnimationSet.setFillEnabled(true);

        // Start the animation
        informationText.startAnimation(mAnimationSet);
    }

    /**
     * Reset the transform animation, Alpha animation and the animation set
     */
    public void resetAnimation() {
        // Each animation is null if animateTextDownAndFadeOut has never run, so each is checked
        // before it is reset.
        if (mAnimationSet != null) {
            mAnimationSet.reset();
        }
        if (mAlphaAnimation != null) {
            mAlphaAnimation.reset();
        }
        if (mTranslateAnimation != null) {
            mTranslateAnimation.reset();
        }
    }
}
