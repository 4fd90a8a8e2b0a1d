/*
 * Turns current samples into a needle drawn over a dial bitmap, and into an averaged text reading.
 * currentValue smooths each sample into uA, formats a slower average into averageText and requests
 * a redraw. onDraw then lets ImageView paint the dial, and drawPointer rotates the needle from uA.
 * uA, averageText, paint, threshold and averageFilter are static, so all instances, subclasses
 * included, share the latest values. scaleUpdated has to run after Ampere.scale changes.
 */
package dk.torlatra.ampere;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import dk.torlatra.ampere.currentprobe.CurrentListener;

import java.text.DecimalFormat;

public class MeterView extends ImageView implements CurrentListener {

    protected static float uA;
    protected static String averageText;
    protected static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static int threshold = 500;
    private int sampleCount;
    private boolean working;

    static {
        paint.setColor(Color.WHITE);
        paint.setTextSize(50);
    }

    private static final Filter averageFilter = new Filter(0.99f);
    private final static DecimalFormat df = new DecimalFormat("0.00 A");

    private final Filter filter = new Filter(0.9f);
    protected Bitmap pointer;
    /**
     * This initializer calls getBitmaps by virtual dispatch, so a subclass override supplies its
     * own images. It runs before the constructor body, so bitmaps is filled before scaleUpdated
     * indexes it.
     */
    protected Bitmap[] bitmaps = getBitmaps();
    protected int pointerX;

    public MeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleUpdated();
        pointer = BitMaps.pointer;
        pointerX = pointer.getWidth() / 2;
    }

    protected Bitmap[] getBitmaps() {
        return new Bitmap[]{BitMaps.meter_0_5, BitMaps.meter_1_0, BitMaps.meter_2_0, BitMaps.meter_5_0};
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        drawPointer(canvas);
    }

    protected void drawPointer(Canvas canvas) {
        canvas.save();
        float scale = (float) canvas.getHeight() / BitMaps.meter_0_5.getHeight();
        int x = canvas.getWidth() / 2;
        int y = canvas.getHeight() / 2;
        // The origin moves to the view centre before rotating, so the needle pivots there. The
        // scale matches the needle to the dial's drawn height, and shifting left by half the
        // needle width puts its middle on the pivot.
        canvas.translate(x, y);
        canvas.rotate(getPointerRotation());
        canvas.scale(scale, scale);
        canvas.translate(-pointerX, 0);
        canvas.drawBitmap(pointer, 0, 0, null);
        canvas.restore();
    }

    protected float getPointerRotation() {
        // uA is divided by 1000 and clamped to ±threshold. With Ampere.scale 1, threshold is 500:
        // m = 500 gives 180 - (500*180/1330)*2 ≈ 44.7 degrees, and m = 0 gives 180.
        int m = Math.round(uA / 1000f);
        if (m > threshold) {
            m = threshold;
        } else if (m < -threshold) {
            m = -threshold;
        }
         return 180 - ((m * 180f) / 1330 / Ampere.scale) * 2;
    }

    /**
     * Only the four scale steps, 0.5 A to 5 A, change the dial bitmap. Any other value keeps the
     * previous image but still sets the threshold.
     */
    protected void scaleUpdated() {
        switch (Ampere.scale) {
            case Ampere._500mA:
                setImageBitmap(bitmaps[0]);
                break;
            case Ampere._1A:
                setImageBitmap(bitmaps[1]);
                break;
            case Ampere._2A:
                setImageBitmap(bitmaps[2]);
                break;
            case Ampere._5A:
                setImageBitmap(bitmaps[3]);
                break;
        }
        threshold = Ampere.scale * 500;
    }

    @Override
    public void currentValue(int val) {
        // Zero samples are counted only until the first nonzero one. The 50th zero calls
        // Ampere.notWorking once, and setting working stops all further checks.
        if (!working) {
            if (val != 0) {
                working = true;
            } else {
                if (++sampleCount >= 50) {
                    Ampere.notWorking();
                    working = true;
                }
            }
        }
        uA = filter.get(val);
        // The average is fed the negated value in amperes, so a uA of -1,250,000 feeds 1.25 into
        // averageFilter, whose output is shown in the form "1.25 A".
        averageText = df.format(averageFilter.get(-uA / 1000000f));
        postInvalidate();
    }
}
