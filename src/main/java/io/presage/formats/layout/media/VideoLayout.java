/*
 * A FrameLayout that, once given a nonzero aspect ratio (width over height), shrinks one side of
 * its measured size so its shape matches that ratio, then measures itself and its children again
 * at that exact size.
 */
package io.presage.formats.layout.media;

import android.content.Context;
import android.widget.FrameLayout;

public final class VideoLayout extends FrameLayout {

    private float aspectRatio;

    public VideoLayout(Context context) {
        super(context);
    }

    /**
     * Requests layout only when the value changes; 0 turns the adjustment off.
     */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio != this.aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // measuredWidth and measuredHeight are the current view's size
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        if (this.aspectRatio != 0.0F) {
            float ratioMeasured = measuredWidth / (measuredHeight / 1.0f);
            // if measuredRatio is superior the displayRatio the measured with
            // has to be reduce.
            float displayRatio = aspectRatio;

            // delta compares the target ratio with the measured one, and within 1% nothing
            // changes. Example: measured 1000x1000 with ratio 1.777 gives delta 0.777, so height
            // becomes 562 and width stays 1000; a ratio below the measured one shrinks the width
            // instead.
            float delta = (displayRatio / ratioMeasured) - 1;

            if (!(Math.abs(delta) <= 0.01f)) {
                if (delta > 0) {
                    measuredHeight = (int) (measuredWidth / displayRatio);
                } else {
                    measuredWidth = (int) (measuredHeight * displayRatio);
                }
                super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth,
                        MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(measuredHeight,
                                MeasureSpec.EXACTLY));
            }
        }
    }

}
