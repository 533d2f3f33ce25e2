package com.selvitia.utils.views;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.selvitia.utils.R;
import com.selvitia.utils.utils.LogUtils;

import java.io.IOException;

/**
 * Abstract Camera View for the Barcode Scanner and Face detection View, where you must provide
 * the layout to be inflated, and the layout camera source id. <br>
 * <br>
 *
 */
public abstract class CameraPreview extends CameraView {

    private static final String TAG = LogUtils.makeLogTag(CameraPreview.class);

    /**
     * Instance of camera source for controlling and use of Camera.
     */
    private CameraSource mCameraSource;

    /**
     * Preview view that shows the camera source.
     */
    private CameraSourcePreview mCameraSourcePreview;

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        // Inflated with no parent. The subclass layout must contain a CameraSourcePreview under
        // getCameraSourcePreviewId(), or the cast fails or the preview stays null.
        mRootView = inflate(context, getCameraPreviewLayout(), null);
        setRootView(mRootView);

        mCameraSourcePreview = mRootView.findViewById(getCameraSourcePreviewId());
    }

    /**
     * Check to see if the detector dependencies are available on this device yet. If they are not
     * available and the device has low storage, a message is shown to the user.
     *
     * @param detector must be an instance of a supported detector such as the Barcode or Face detector.
     */
    public void checkDetectorOperational(Detector detector) {
        if (!detector.isOperational()) {
            LogUtils.LOGW(TAG, "Detector dependencies are not yet available");
            // Check for low storage.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // With a null receiver, registerReceiver only returns the current sticky intent. A
            // non-null result means the low-storage broadcast is in effect.
            boolean hasLowStorage = getContext().registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(getContext(), getContext().getString(R.string.low_storage_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates the camera source for the given detector, if it was not created yet.
     *
     * @param detector must be an instance of a supported detector such as the Barcode or Face detector.
     */
    public void setupCameraSource(Detector detector) {
        // Only the first detector is used. Later calls are ignored until a failed start clears the
        // source.
        if (mCameraSource == null) {
            // The application context is used, so the source does not hold this view's context.
            mCameraSource = new CameraSource.Builder(getContext().getApplicationContext(), detector)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedPreviewSize(REQUESTED_CAMERA_PREVIEW_WIDTH, REQUESTED_CAMERA_PREVIEW_HEIGHT)
                    .setRequestedFps(REQUESTED_CAMERA_FPS)
                    .setAutoFocusEnabled(true)
                    .build();
        }
    }

    /**
     * Starts or restarts the camera source, if it exists. On failure the camera source is released.
     */
    public void startCameraSource() {
        if (mCameraSource != null) {
            try {
                // Requires init() to have run and release() not yet called, since both leave
                // mCameraSourcePreview unusable.
                mCameraSourcePreview.start(mCameraSource);
            } catch (IOException | SecurityException e) {
                LogUtils.LOGE(TAG, "Unable to start camera source", e);
                // Released and cleared so the next setupCameraSource() builds a new source instead
                // of reusing the failed one.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Stops the camera.
     */
    public void stop() {
        if (mCameraSourcePreview != null) {
            // Only stops the preview, so startCameraSource() can resume with the same source.
            mCameraSourcePreview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera source preview.
     */
    public void release() {
        if (mCameraSourcePreview != null) {
            mCameraSourcePreview.release();
            // After this, starting again requires init() to look the preview up again.
            mCameraSourcePreview = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching only stops the camera. Freeing the resources is left to an explicit release()
        // call.
        stop();
    }

    /**
     * Gets the camera layout.
     *
     * @return camera layout id to be inflated.
     */
    public abstract int getCameraPreviewLayout();

    /**
     * Gets the camera source preview view id. From the inflated layout.
     *
     * @return camera layout id.
     */
    public abstract int getCameraSourcePreviewId();

    /**
     * Requested preview of 1280 x 1024 at 15 fps, used by setupCameraSource().
     */
    private static final int REQUESTED_CAMERA_PREVIEW_WIDTH = 1280;
    private static final int REQUESTED_CAMERA_PREVIEW_HEIGHT = 1024;
    private static final float REQUESTED_CAMERA_FPS = 15.0f;
}
