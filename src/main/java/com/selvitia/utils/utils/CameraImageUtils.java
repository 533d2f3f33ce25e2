/*
 * Turns a full camera frame into the bitmap region under an on-screen focus frame.
 * getFocusedBitmap scales the source to 0.55 of the given size, centre-cropping to keep the aspect
 * ratio, and recycles the source. It then maps the frame's position and size, taken as fractions
 * of the screen resolution, onto the scaled bitmap and cuts that region out. The two rect helpers
 * choose which part of the source is drawn and where it lands.
 */
package com.selvitia.utils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class CameraImageUtils {
    public enum ScalingLogic {
        CROP, FIT

    }

    /*
     * Using dst as a bounding box to crop src,
     * so that dst is filled as much as possible without changing the aspect ratio
     */
    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        // For CROP, take src 4000x3000 (aspect 1.33) into dst 1000x1000 (aspect 1). The source is
        // wider, so srcRectWidth is 3000 and left is 500, giving Rect(500,0,3500,3000).
        if (scalingLogic == ScalingLogic.CROP) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                final int srcRectWidth = (int) (srcHeight * dstAspect);
                final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                // When the source is taller or equally shaped, the full width is kept and the
                // height is cut to width divided by dstAspect, centred vertically.
                final int srcRectHeight = (int) (srcWidth / dstAspect);
                final int scrRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight);
            }
        } else {
            // FIT draws the whole source.
            return new Rect(0, 0, srcWidth, srcHeight);
        }
    }

  /*
   * Optimally scale src to fit into dst
   */

    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        // For FIT, src 4000x3000 into 1000x1000 gives Rect(0,0,1000,750), so the output is smaller
        // than dst in one dimension.
        if (scalingLogic == ScalingLogic.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
            } else {
                return new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
            }
        } else {
            // CROP fills the whole destination, since the cropped source already has the
            // destination's aspect ratio.
            return new Rect(0, 0, dstWidth, dstHeight);
        }
    }

  /*
   * Optimally scale src to fit into dst and then create a new Bitmap size of dst
   */

    private static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        Rect srcRect = calculateSrcRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scalingLogic);
        final Rect dstRect = calculateDstRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scalingLogic);
        // The bitmap is sized from dstRect, so with CROP it is exactly dstWidth x dstHeight.
        final Bitmap b = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(b);
        // FILTER_BITMAP_FLAG turns on bilinear filtering for smoother downscaling.
        canvas.drawBitmap(src, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return b;
    }

    /**
     * before is the size the 0.55 factor applies to, and rect is the focus frame in screen pixels.
     * src is recycled here and must not be used afterwards.
     */
    public static Bitmap getFocusedBitmap(Context context, Point before, Bitmap src, Rect rect) {


        Point focusedScreenPoint = FocusBoxUtils.getScreenResolution(context);

        int screenWidth = focusedScreenPoint.x;
        int screenHeight = focusedScreenPoint.y;

        int frameWidth = rect.width();
        int frameHeight = rect.height();

        // The frame's height is extended by 60 dp, converted to pixels, while its top stays where
        // it was.
        frameHeight = (int) (frameHeight +
                ScreenUtils.convertDpToPixel(context.getResources(), 60));

        int rectLeft = rect.left;
        int rectTop = rect.top;

        // Math.pow(x, -1) is 1/x, so these values are the frame's share of the screen. For
        // example, an 800 px frame on a 1080 px screen gives 0.74.
        float widthScaleFactor = (float) (frameWidth * Math.pow(screenWidth, -1));
        float heightScaleFactor = (float) (frameHeight * Math.pow(screenHeight, -1));

        float marginLeftPercent = (float) (rectLeft * Math.pow(screenWidth, -1));
        float marginHeightPercent = (float) (rectTop * Math.pow(screenHeight, -1));

        // reduce image size
        float bitmapScaleFactor = (float) 0.55;
        // For example, before = 1920x1080 gives a 1056x594 target.
        int desiredWidth = (int) (before.x * bitmapScaleFactor);
        int desiredHeight = (int) (before.y * bitmapScaleFactor);


        // create bitmap and recycle
        Bitmap scaledBitmap = createScaledBitmap(src, desiredWidth, desiredHeight, ScalingLogic.CROP);
        src.recycle();

        int scaledBitmapWidth = scaledBitmap.getWidth();
        int scaledBitmapHeight = scaledBitmap.getHeight();

        int left = (int) (scaledBitmapWidth * marginLeftPercent);
        int top = (int) (scaledBitmapHeight * marginHeightPercent);
        int width = (int) (scaledBitmapWidth * widthScaleFactor);
        // Clamping keeps top plus height inside the bitmap, which the 60 dp extension could
        // otherwise push past. createBitmap throws if the region exceeds the bitmap.
        int height = Math.min((int) (scaledBitmapHeight * heightScaleFactor), scaledBitmapHeight - top);

        // crop image, recycle and return
        Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, left, top, width, height);
        scaledBitmap.recycle();
        return croppedBitmap;
    }
}
