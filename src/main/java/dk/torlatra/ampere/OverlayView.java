/*
 * Puts an inflated layout in its own window above other apps, which the user can drag, or tap to
 * open the main activity. The constructor adds the window at the Prefs position and sizes it.
 * destroy stores the position back into Prefs and removes the window. The static instance links
 * these, so the static methods act only while a window exists.
 */
package dk.torlatra.ampere;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import dk.torlatra.ampere.preferences.Settings;

@SuppressLint("ViewConstructor")
public class OverlayView extends FrameLayout {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private float initialX;
    private float initialY;
    private int initialLayoutX;
    private int initialLayoutY;
    private static OverlayView instance;
    private long lastTime;

    public OverlayView(Context context, int resource) {
        super(context);
        instance = this;
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(resource, this);

        windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Not focusable and not touch-modal, so key input and touches outside this window go to
        // whatever lies beneath it.
        layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        layoutParams.x = Prefs.getPosX();
        layoutParams.y = Prefs.getPosY();
        windowManager.addView(instance, layoutParams);
        sizeChanged();
    }

    public static void destroy() {

        // Ampere.saveSize runs even when no window exists. The position goes only into Prefs'
        // in-memory fields.
        Ampere.saveSize();
        if (instance != null) {
            Prefs.savePosition(getPosX(), getPosY());
            instance.windowManager.removeView(instance);
            // Clearing instance makes a second destroy skip the removal, and turns sizeChanged
            // into a no-op.
            instance = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The press records its time, the raw screen point and the window position, and later
            // moves are measured against these.
            lastTime = event.getEventTime();
            initialX = event.getRawX();
            initialY = event.getRawY();
            initialLayoutX = layoutParams.x;
            initialLayoutY = layoutParams.y;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            long eventTime = event.getEventTime();
            // a short tap opens the main activity
            if (eventTime - lastTime < 100) {
                // The interval is timed from the press whatever happened in between, so a drag
                // that ends within 100 ms also opens the activity.
                Intent intent = new Intent(getContext(), Ampere.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float x = event.getRawX();
            float y = event.getRawY();
            // The window moves by the finger's raw travel. Pressed at (300, 400) with the window
            // at (10, 20), a move to (350, 380) places it at (60, 0).
            layoutParams.x = (int) (initialLayoutX + x - initialX);
            layoutParams.y = (int) (initialLayoutY + y - initialY);
            windowManager.updateViewLayout(this, layoutParams);
        }
        // The press is always taken, so the moves and the lift of the same touch come here too.
        super.onTouchEvent(event);
        return true;
    }

    public static void viewChanged() {

        sizeChanged();
    }

    public static void sizeChanged() {
        if (instance != null) {
            int size;
            // Segment's sizes are recomputed first, because the text widget branch reads
            // digitHeight and dispWidth straight after.
            Segment.sizeChg();
            if (Settings.isTextWidget()) {
                size = (int)Segment.digitHeight;
                instance.layoutParams.height = size;
                instance.layoutParams.width = (int)Segment.dispWidth;
            } else {
                // In meter mode the window is a square whose side is the overlay's scaled height.
                size = (int) MeterViewOverlay.getScaledHeight();
                instance.layoutParams.height = size;
                instance.layoutParams.width = size;
            }
            instance.windowManager.updateViewLayout(instance, instance.layoutParams);
            // The overlay meter then recomputes its radius, text size and stroke widths for the
            // new height.
            MeterViewOverlay.sizeChanged();
        }
    }

    private static int getPosX() {
        return instance == null ? 0 : instance.layoutParams.x;
    }

    private static int getPosY() {
        return instance == null ? 0 : instance.layoutParams.y;
    }
}
