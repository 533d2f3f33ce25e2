/*
 * Fills this view with a SurfaceView and starts a CameraSource on it once two conditions hold:
 * start has been requested and the surface exists. start and the surfaceCreated callback can
 * arrive in either order. Each calls startIfReady, and whichever comes second actually starts the
 * source. stop and release act on the source directly. release also drops the reference, so a
 * later start needs a new source passed in.
 */
package com.selvitia.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;
import com.selvitia.utils.utils.LogUtils;

import java.io.IOException;

/**
 * Shows the frames of a CameraSource on a SurfaceView that fills this view. The source is started
 * once the surface exists, so start() may be called before the view is laid out.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = LogUtils.makeLogTag(CameraSourcePreview.class);

    private final SurfaceView mSurfaceView;
    private CameraSource mCameraSource;
    /**
     * Set by start and cleared only after a successful start, so a later surfaceCreated does not
     * start the same source twice.
     */
    private boolean mStartRequested;
    /**
     * Follows the holder's lifecycle, so the camera is never handed a surface that does not exist
     * yet.
     */
    private boolean mSurfaceAvailable;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceAvailable = true;
                try {
                    // An error here has no caller to reach, so it is only logged.
                    startIfReady();
                } catch (IOException | SecurityException e) {
                    LogUtils.LOGE(TAG, "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared so a start requested after this waits for the next surfaceCreated.
                mSurfaceAvailable = false;
            }
        });
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException {
        mCameraSource = cameraSource;
        mStartRequested = true;
        startIfReady();
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable && mCameraSource != null) {
            mCameraSource.start(mSurfaceView.getHolder());
            // Cleared only after start returns. If start throws, the request stays pending and the
            // next surfaceCreated tries again.
            mStartRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The surface gets the full view size in its own coordinates; a view spanning 100 to 400
        // horizontally gets a surface 300 pixels wide at x 0.
        mSurfaceView.layout(0, 0, right - left, bottom - top);
    }
}
