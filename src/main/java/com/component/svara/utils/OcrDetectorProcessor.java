/*
 * Turns text read by a Mobile Vision text detector into scanned codes. Each detected block has its
 * spaces removed, and it is posted on the default EventBus as a ScannedCodeEvent when what is left
 * is 6 to 9 digits.
 */
package com.component.svara.utils;

import android.text.TextUtils;
import android.util.SparseArray;

import com.component.svara.events.ScannedCodeEvent;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.selvitia.utils.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class OcrDetectorProcessor implements Detector.Processor<TextBlock> {

    private static final String TAG = LogUtils.makeLogTag(OcrDetectorProcessor.class);

    private static final int RECOGNIZED_DIGITS_DIFF_ERROR = 2;

    private String mResult;

    public OcrDetectorProcessor() {
        mResult = "";
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        final SparseArray<TextBlock> items = detections.getDetectedItems();
        // Each block is checked on its own, so one frame can post several events or none.
        for (int i = 0; i < items.size(); ++i) {
            TextBlock item = items.valueAt(i);
            if (item != null && item.getValue() != null) {
                processDetectedText(item.getValue());
            }
        }
    }

    private void processDetectedText(String detectedText) {
        LogUtils.LOGI(TAG, "Text detected! " + detectedText);
        // Example: "12 345 678" becomes "12345678", eight digits, so it is posted. A line break
        // inside a block is kept and fails the digit test, and empty text passes isDigitsOnly but
        // fails the length test.
        mResult = detectedText.replace(" ", "").trim();

        // Only codes of 6 to 9 digits are accepted
        if (TextUtils.isDigitsOnly(mResult) &&
                mResult.length() >= 6 &&
                mResult.length() < 10) {
            EventBus.getDefault().post(new ScannedCodeEvent(mResult));
        }
    }

    @Override
    public void release() {
        mResult = null;
    }
}
