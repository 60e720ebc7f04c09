/*
 * Fixes ImageSpan's alignment to ALIGN_BASELINE, so callers pass only a context and a bitmap.
 */
package com.solnevik.healthcare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * An image span drawn from a bitmap, aligned to the text's baseline.
 */
public class BitmapImageSpan extends ImageSpan {
    public BitmapImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap, ImageSpan.ALIGN_BASELINE);
    }
}
