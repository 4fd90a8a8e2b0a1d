/*
 * Shows the current as three seven-segment digits and a decimal point, using the g or r bitmap
 * sets chosen by sign. The static Listener smooths each sample, stores its magnitude and sign
 * statically, then requests a redraw. onDraw splits the magnitude into digits, and sizeChg
 * provides the sizes OverlayView uses for its window.
 */
package dk.torlatra.ampere;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import dk.torlatra.ampere.currentprobe.CurrentListener;
import dk.torlatra.ampere.preferences.Settings;

public class Segment extends View {
    public static float digitHeight;
    public static float digitWidth;
    public static float dispWidth;

    private static Segment instance;

    /**
     * layoutChanged replaces these with r0's height and width.
     */
    private static float s7Height = BitMaps.g0.getHeight();
    private static float s7Width = BitMaps.g0.getWidth();

    private static final Rect dst7 = new Rect(0, 0, 0, 0);
    private static final Rect dst7p = new Rect(0, 0, 0, 0);

    public Segment(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
    }

    static Bitmap getPoint(boolean isPositive) {
        return isPositive ? BitMaps.gp : BitMaps.rp;
    }

    /**
     * Returns the bitmap for digits 0 to 9. Any other index leaves the result null.
     */
    static Bitmap get(int index, boolean isPositive) {
        Bitmap bitmap = null;
        switch (index) {
            case 0:
                bitmap = isPositive ? BitMaps.g0 : BitMaps.r0;
                break;
            case 1:
                bitmap = isPositive ? BitMaps.g1 : BitMaps.r1;
                break;
            case 2:
                bitmap = isPositive ? BitMaps.g2 : BitMaps.r2;
                break;
            case 3:
                bitmap = isPositive ? BitMaps.g3 : BitMaps.r3;
                break;
            case 4:
                bitmap = isPositive ? BitMaps.g4 : BitMaps.r4;
                break;
            case 5:
                bitmap = isPositive ? BitMaps.g5 : BitMaps.r5;
                break;
            case 6:
                bitmap = isPositive ? BitMaps.g6 : BitMaps.r6;
                break;
            case 7:
                bitmap = isPositive ? BitMaps.g7 : BitMaps.r7;
                break;
            case 8:
                bitmap = isPositive ? BitMaps.g8 : BitMaps.r8;
                break;
            case 9:
                bitmap = isPositive ? BitMaps.g9 : BitMaps.r9;
                break;
        }
        return bitmap;
    }

    public static void layoutChanged() {
        s7Height = BitMaps.r0.getHeight();
        s7Width = BitMaps.r0.getWidth();
    }

    public static void sizeChg() {
        // A size bar of 0 gives 0.2 of the bitmap size, 50 gives 0.6 and 100 gives full size.
        float scale = 0.2f + 0.8f * Ampere.sizeBarPosition / 100f;

        digitWidth = s7Width * scale;
        digitHeight = s7Height * scale;
        // dispWidth holds four digit widths, while onDraw lays out three digits plus a half-width
        // point, 3.5 widths in all.
        dispWidth = 4 * digitWidth;

        dst7.right = (int) digitWidth;
        dst7.bottom = (int)digitHeight;
        dst7p.right = dst7.right/2;
        dst7p.bottom = dst7.bottom;
    }

    private static boolean positive;
    private static int mA;

    public static CurrentListener getListener() {
        return listener;
    }

    /**
     * This is created during static initialisation, so getListener works before any Segment view
     * exists. With no view, samples still update mA and positive.
     */
    private static final CurrentListener listener = new Listener();

    @Override
    public void onDraw(Canvas canvas) {
        if (Settings.isTextWidget()) {
            super.onDraw(canvas);

            // An mA of 1234 splits into 1, 2 and 3 and is drawn as 1.23. The last digit is
            // dropped.
            int d1 = mA / 1000;
            int d2 = (mA % 1000) / 100;
            int d3 = (mA % 100) / 10;

            canvas.save();

            // Each bitmap is stretched into dst7 or dst7p, and the canvas then moves right by that
            // box's width for the next one.
            canvas.drawBitmap(get(d1, positive), null, dst7, MeterView.paint);
            canvas.translate(dst7.right, 0);
            canvas.drawBitmap(getPoint(positive), null, dst7p, MeterView.paint);
            canvas.translate(dst7p.right, 0);
            canvas.drawBitmap(get(d2, positive), null, dst7, MeterView.paint);
            canvas.translate(dst7.right, 0);
            canvas.drawBitmap(get(d3, positive), null, dst7, MeterView.paint);

            canvas.restore();
        }
    }

    private static class Listener implements CurrentListener {
        private final Filter filter = new Filter(0.99f);

        @Override
        public void currentValue(int val) {
            // A change of sign resets the filter, so readings of the opposite sign are not blended
            // in.
            if (positive != val <= 0) filter.reset();
            float uA = filter.get(val / 1000f);
            mA = Math.abs(Math.round(uA));
            // Zero counts as positive. For example, a val of -1,234,000 becomes -1234 before
            // filtering. If the filter returns that, mA is 1234 and the g bitmaps are used.
            positive = uA <= 0;
            if (instance != null) instance.postInvalidate();
        }
    }

}
