/*
 * Displays loaded images through a drawable that first paints the base displayer's rounded image
 * and then strokes a white rounded ring around it, as wide as the margin.
 */
package plugin.main.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the image rounded (360 gives a circle) with a coloured ring drawn in the margin.
 */
public class ColorRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    public ColorRoundedBitmapDisplayer(int cornerRadius, int margin) {
        super(cornerRadius, margin);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new RingDrawable(bitmap, cornerRadius, margin));
    }

    static class RingDrawable extends RoundedDrawable {
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        RingDrawable(Bitmap bitmap, int cornerRadius, int margin) {
            super(bitmap, cornerRadius, margin);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(margin);
            ringPaint.setColor(Color.WHITE);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // A stroke is centred on its path, so the ring rectangle is grown by half the margin
            // on each side: margin 4 gives half 2, a ring that spans from mRect's edge to 4 px
            // outside it, and a corner radius of cornerRadius + 2 so the curve stays parallel to
            // the image's corners.
            float half = margin / 2f;
            RectF ring = new RectF(mRect.left - half, mRect.top - half, mRect.right + half, mRect.bottom + half);
            canvas.drawRoundRect(ring, cornerRadius + half, cornerRadius + half, ringPaint);
        }
    }
}
