/*
 * Draws a radar-style pulse of concentric circles that start at a fixed radius, grow outward from
 * the view's center and fade, then jump back and repeat. start() posts spawn steps on a
 * main-thread Handler that add up to AMOUNT_OF_CIRCLES circles at a size-dependent delay, and runs
 * a background thread that asks updateHandler every DELAY ms to grow and fade each circle and
 * request a redraw. onDraw paints the circles created so far. The view must be attached before
 * start(), because onAttachedToWindow builds the list and paint. Detaching stops the background
 * loop and nulls the list, so the spawn and update steps check it for null.
 */
package com.component.svara.animations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ScanningForDeviceAnimation extends View {

    /**
     * Starting and reset radius in pixels; a circle is reset once it grows more than the
     * half-height past this value.
     */
    private static final int RADIUS = 80;
    /**
     * Milliseconds between update ticks; it is also the time factor when the spawn delay is
     * derived.
     */
    private static final int DELAY = 8;
    private static final int ANIMATION_SPEED = 1;
    private static final int FRAMES_PER_SECOND = 120;
    private static final int AMOUNT_OF_CIRCLES = 5;

    /**
     * Set in onMeasure so the circles are spread evenly across one growth cycle; see the example
     * there.
     */
    private int mCircleSpawnDelay;
    private int mCenterOfViewX;
    private int mCenterOfViewY;
    /**
     * Written on the UI thread and read by the update thread's loop, so it is volatile to make
     * stop() and detach visible to that loop.
     */
    private volatile boolean mShouldAnimate;

    private ArrayList<Circle> circleArrayList;
    private Paint mCirclePaint;
    private RectF mArcRect;
    private Handler spawnHandler;
    /**
     * Both update() and updateCircle() loop up to this count rather than the list size, so stop()
     * must reset it together with clearing the list.
     */
    private int mCreatedCircles;


    /**
     * Created with the view, so messages sent from the update thread are handled on that Looper,
     * which runs update() there and then requests a redraw.
     */
    private final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            update();
            postInvalidate();
            super.handleMessage(msg);
        }
    };

    /**
     * The alpha field counts how far the circle has faded: it starts at 1 and is subtracted from
     * 255 when drawing.
     */
    private class Circle{

        public float radius;

        private int alpha;

        public Circle(int radius) {
            this.radius = radius;
            this.alpha = 1;
        }

        public int getAlpha() {
            return alpha;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }
    }

    /**
     * Adds one circle per run and reposts itself after mCircleSpawnDelay until AMOUNT_OF_CIRCLES
     * exist; the null check skips the step once the view has been detached.
     */
    private final Runnable mSpawnCirclesRunnable = new Runnable() {
        @Override
        public void run() {
            if(circleArrayList != null){
                circleArrayList.add(new Circle(RADIUS));
                mCreatedCircles++;
                if(mCreatedCircles < AMOUNT_OF_CIRCLES){
                    spawnHandler.postDelayed(this, mCircleSpawnDelay);
                }
            }
        }
    };

    public ScanningForDeviceAnimation(Context context) {
        super(context);
    }

    public ScanningForDeviceAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanningForDeviceAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScanningForDeviceAnimation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The list, paint and counter are built here, so start() called before attach spawns nothing,
     * because the spawn step sees a null list.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initAndCompose();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateCircle(canvas);
    }

    private void initAndCompose(){
        circleArrayList = new ArrayList<>();

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.parseColor("#cbcbcb"));
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2f);

        mArcRect = new RectF();

        mCreatedCircles = 0;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mCenterOfViewX = this.getMeasuredWidth() / 2;
        mCenterOfViewY = this.getMeasuredHeight() / 2;

        // Growing 1 px every DELAY ms, a circle needs centerY * DELAY ms to travel from RADIUS to
        // centerY + RADIUS. Dividing by the circle count spaces them evenly: a 400 px tall view
        // gives centerY 200, so 200 * 8 / 5 / 1 = 320 ms between spawns.
        mCircleSpawnDelay = ((mCenterOfViewY  * DELAY) / AMOUNT_OF_CIRCLES) / ANIMATION_SPEED;
    }

    private void updateCircle(Canvas canvas){
        for (int i = 0; i < mCreatedCircles; i++) {
            float currentCircleRadius = circleArrayList.get(i).radius;

            // The paint alpha falls as the stored fade value rises and is clamped at 0, so an old
            // circle becomes invisible before it resets.
            int newAlpha = 255 - circleArrayList.get(i).getAlpha();
            if (newAlpha <= 0) {
                newAlpha = 0;
            }
            mCirclePaint.setAlpha(newAlpha);

            int currentCenteredCircleX = mCenterOfViewX;
            int currentCenteredCircleY = mCenterOfViewY;

            mArcRect.left = currentCenteredCircleX - currentCircleRadius;
            mArcRect.top = currentCenteredCircleY - currentCircleRadius;
            mArcRect.right = currentCenteredCircleX + currentCircleRadius;
            mArcRect.bottom = currentCenteredCircleY + currentCircleRadius;

            canvas.drawCircle(currentCenteredCircleX, currentCenteredCircleY, currentCircleRadius, mCirclePaint);
        }
    }

    /**
     * The spawn Handler binds to the Looper of the calling thread. The update thread runs at
     * minimum priority and keeps polling the clock without sleeping while mShouldAnimate is true.
     */
    public void start(){
        mShouldAnimate = true;
        spawnHandler = new Handler();
        spawnHandler.post(mSpawnCirclesRunnable);
        mUpdateThread = new Thread(new UpdateThread());
        mUpdateThread.setPriority(Thread.MIN_PRIORITY);
        mUpdateThread.start();
    }

    /**
     * Clears all circles, ends the update loop on its next check and cancels pending spawns, so a
     * later start() begins again from zero circles.
     */
    public void stop(){
        if(circleArrayList != null) circleArrayList.clear();
        mCreatedCircles = 0;
        mShouldAnimate = false;
        if(spawnHandler != null) spawnHandler.removeCallbacks(mSpawnCirclesRunnable);
        mUpdateThread = null;
    }

    private void destroy(){
        circleArrayList.clear();
        circleArrayList = null;
        mUpdateThread = null;
        mCirclePaint = null;
        mArcRect = null;
    }

    private Thread mUpdateThread;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is cleared before destroy() nulls the fields, which ends the update loop.
        mShouldAnimate = false;
        destroy();
    }

    private class UpdateThread implements Runnable{

        @Override
        public void run() {
            long lastTick = System.currentTimeMillis();

            while (mShouldAnimate){
                long elapsed = System.currentTimeMillis() - lastTick;
                if (elapsed >= DELAY){
                    updateHandler.sendEmptyMessage(0);
                    // Carries any overshoot into the next period. With 10 ms elapsed, lastTick is set
                    // 2 ms into the past, so the next tick fires 6 ms later.
                    lastTick = System.currentTimeMillis() - (elapsed - DELAY);
                }
            }
        }
    }

    private void update(){
        if(circleArrayList != null){
            for (int i = 0; i < mCreatedCircles; i++) {
                // Integer division makes this 0 for any centerY under 255, which then becomes 2.
                // With centerY 200 the fade value gains 2 per tick, reaching 255 after about 127
                // of the 200 ticks a circle takes to reach its reset radius.
                int increaseAlpha = (mCenterOfViewY / 255) * ANIMATION_SPEED;
                if (increaseAlpha <= 0) {
                    increaseAlpha = 2;
                }
                circleArrayList.get(i).radius = circleArrayList.get(i).radius + ANIMATION_SPEED;
                circleArrayList.get(i).setAlpha(circleArrayList.get(i).getAlpha() + increaseAlpha);

                // Past centerY + RADIUS the circle goes back to its starting radius and is fully
                // visible again, which keeps the pulses cycling without creating new circles.
                if (circleArrayList.get(i).radius > mCenterOfViewY + RADIUS) {
                    circleArrayList.get(i).radius = RADIUS;
                    circleArrayList.get(i).setAlpha(1);
                }
            }
        }
    }

}
