/*
 * Draws the floating overlay form of the meter as a pie slice coloured by the reading's sign, with
 * the average text on top. The newest instance is kept statically, so OverlayView can push size
 * and scale changes through sizeChanged and scaleUpdate. Nothing is drawn while the text widget
 * setting is on.
 */
package dk.torlatra.ampere;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import dk.torlatra.ampere.preferences.Settings;

public class MeterViewOverlay extends MeterView implements View.OnLayoutChangeListener {
    private static final Rect dst = new Rect(0, 0, 0, 0);
    private static float middle;
    private static float bitmapHeight;

    private static final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        paintText.setStyle(Paint.Style.FILL_AND_STROKE);
        paintText.setTextAlign(Paint.Align.CENTER);
    }

    private static MeterViewOverlay instance;
    /**
     * pointer is assigned in the MeterView constructor body, which completes before this subclass
     * initializer runs, so it is already set here.
     */
    protected int pointerY = pointer.getHeight() / 2;
    private float strokeWidth1;
    private float strokeWidth2;

    public MeterViewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
        addOnLayoutChangeListener(this);
    }

    public static MeterViewOverlay getListener() {
        return instance;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The listener removes itself, so only the first layout loads bitmapHeight and the digit
        // sizes. sizeChg divides by bitmapHeight and relies on this having run.
        removeOnLayoutChangeListener(this);
        bitmapHeight = BitMaps.overlay_0_5.getHeight();

        Segment.layoutChanged();
        sizeChg();
    }

    @Override
    protected Bitmap[] getBitmaps() {
        return new Bitmap[]{BitMaps.overlay_0_5, BitMaps.overlay_1_0, BitMaps.overlay_2_0, BitMaps.overlay_5_0};
    }

    public static float getScaledHeight() {
        return 130f + Ampere.sizeBarPosition * 5;
    }

    private void sizeChg() {
        // For example, sizeBarPosition 20 gives a height of 230, a middle of 115, a text size of
        // 57.5 and stroke widths of about 19.2 and 3.8.
        middle = getScaledHeight() / 2;
        float scale = getScaledHeight() / bitmapHeight;
        dst.right = (int) (pointerX * scale);
        dst.bottom = (int) (pointerY * scale);
        paintText.setTextSize(middle / 2);
        strokeWidth1 = middle / 6;
        strokeWidth2 = middle / 30;
    }

    public static void sizeChanged() {
        if (instance != null) {
            instance.sizeChg();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (!Settings.isTextWidget()) super.onDraw(canvas);
    }

    @Override
    protected void drawPointer(Canvas canvas) {

        canvas.save();
        canvas.translate(middle, middle);
        drawBackground(canvas);

        canvas.save();
        if (Settings.showAverage()) drawAverage(canvas);
        canvas.restore();
    }

    private void drawBackground(Canvas canvas) {
        // A rotation of 180 means a reading of zero, so angle is the offset from it. Positive m
        // gives a negative angle, a red slice swept anticlockwise from the top (-90 degrees).
        // Negative m gives a green slice swept clockwise.
        float angle = getPointerRotation() - 180;
        paint.setColor(angle >= 0 ? Color.GREEN : Color.RED);
        float rad = middle;
        canvas.drawArc(-rad, -rad, rad, rad, -90, angle, true, paint);
    }

    private void drawAverage(Canvas canvas) {
        if (averageText != null) {
            // The text is drawn twice at the same spot, first with a wide black stroke and then
            // with a thin white one, giving white text with a dark outline. CENTER alignment
            // centres it on the origin, with its baseline there.
            paintText.setStrokeWidth(strokeWidth1);
            paintText.setColor(Color.BLACK);
            canvas.drawText(averageText, 0, 0, paintText);
            paintText.setStrokeWidth(strokeWidth2);
            paintText.setColor(Color.WHITE);
            canvas.drawText(averageText, 0, 0, paintText);
        }
    }

    public static void scaleUpdate() {
        if (instance != null) instance.scaleUpdated();
    }
}
