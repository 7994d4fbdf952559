/*
 * An ImageView that covers its area like a centre crop, but cuts the top 20% off the image instead
 * of centring vertically. The matrix is computed only when the size changes, so a drawable set
 * later is not rescaled until the next size change.
 */
package com.melvetra.realm;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class TopCropImageView extends ImageView {
    private static final float TITLE_CROP_FRACTION = 0.2F;

    TopCropImageView(Context context) {
        super(context);
    }

    // Scales the image to cover the view with its top part cut off.
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        float visibleHeight = drawableHeight - drawableHeight * TITLE_CROP_FRACTION;
        // Example: a 1000×800 image shows 640 rows; in a 1080×1920 view the scale is max(1.08,
        // 3.0) = 3.0, x moves by (1080 − 3000)/2 = −960, and y moves by −800·0.2·3 = −480.
        float scale = Math.max(width / drawableWidth, height / visibleHeight);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - drawableWidth * scale) / 2f, -drawableHeight * TITLE_CROP_FRACTION * scale);
        setImageMatrix(matrix);
    }
}
